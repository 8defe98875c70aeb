/*
 * Rebuilds the game's jar in a temporary directory without 99.road, copies the descriptor beside
 * it, and then enters the first track so that loading fails. The test checks that the game shows
 * the failure state (screen 99, sub-state 1), that SOFT_OK returns to the main menu, and that the
 * menu can still be painted.
 */
package com.solsatia.motogame;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class LoadFailureIT {
	@Test
	public void anUnreadableTrackShowsTheFailureAndTheRightSoftKeyReturns() throws Exception {
		// the game's jar without the first track's file
		File jar = new File(System.getProperty("midlet.jar"));
		File dir = Files.createTempDirectory("motogame").toFile();
		File copy = new File(dir, "motogame.jar");
		try (ZipFile in = new ZipFile(jar); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(copy))) {
			for (Enumeration<? extends ZipEntry> entries = in.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				if (!entry.getName().equals("99.road")) {
					out.putNextEntry(new ZipEntry(entry.getName()));
					out.write(in.getInputStream(entry).readAllBytes());
				}
			}
		}
		// Game.start finds the descriptor by replacing .jar with .jad in the path, so the copy
		// must be named motogame.jad.
		Files.copy(new File(jar.getPath().replace(".jar", ".jad")).toPath(), new File(dir, "motogame.jad").toPath());

		Game game = Game.start(copy.getPath());
		game.toMainMenu();
		game.enterTrack(0, 0);
		game.waitFor("the load failure", 10000, () -> game.screen() == 99 && game.sub() == 1);
		game.frame();
		game.key(Game.SOFT_OK);
		game.ready(1);
		// the menu's pictures, released for the load, are back: painting it throws no exception
		game.frame();
	}
}
