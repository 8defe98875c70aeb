/*
 * Loads every strip file through RoadRenderer.loadStrip, using the canvas's class loader, then
 * loads each of the eleven tracks through startLoad. For each track it checks the scenery stage, a
 * colour scheme that never falls and stays at most 4, and the shape of roadCurve. It also checks
 * that a painted frame shows the road, then leaves the race through item 4 of the pause menu.
 */
package com.solsatia.motogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

public class ResourcesIT {
	@Test
	public void everyTrackAndStripFileLoadsThroughTheGameAndItsRaceDraws() throws Exception {
		Game game = Game.start();
		game.toMainMenu();
		Class<?> renderer = game.canvas.getClass().getClassLoader().loadClass("com.solsatia.motogame.RoadRenderer");
		Method loadStrip = renderer.getDeclaredMethod("loadStrip", String.class, int.class);
		loadStrip.setAccessible(true);
		for (int strip = 0; strip < 6; strip++) {
			assertSize((int[]) loadStrip.invoke(null, "/moto.dat", strip), 108, 63);
		}
		for (int line = 1; line <= 6; line++) {
			assertSize((int[]) loadStrip.invoke(null, "/line_" + line + ".dat", 0), 370, 1);
		}

		int lastDifficulty = 0;
		for (int track = 1; track <= 11; track++) {
			game.call("startLoad", (short) track, (short) 0);
			game.waitFor("track " + track, 20000, () -> game.screen() == 101);
			Object road = Game.get(game.player(), "track");
			assertEquals("scenery", track - 1, Game.num(road, "stage"));
			int difficulty = Game.num(road, "colorScheme");
			assertTrue("rising difficulty", difficulty >= lastDifficulty && difficulty <= 4);
			lastDifficulty = difficulty;
			short[] curve = (short[]) Game.get(road, "roadCurve");
			assertEquals(0, curve.length % 2);
			assertTrue("the first straight holds the line", curve[0] > 3000);
			// Entries come in pairs; each odd index is checked to lie between 1 and 88 in
			// magnitude.
			for (int i = 1; i < curve.length; i += 2) {
				assertTrue("curve angle " + curve[i], Math.abs(curve[i]) >= 1 && Math.abs(curve[i]) <= 88);
			}
			int[] frame = game.frame();
			// Compares the middle column at y 280 with y 100; equal colours there would mean the
			// road was not drawn over the background.
			assertTrue("the road is drawn", frame[280 * 240 + 120] != frame[100 * 240 + 120]);
			game.key(Game.SOFT_OK);
			game.pauseItem(4);
			game.key(Game.SOFT_OK);
			game.ready(1);
		}
	}

	private static void assertSize(int[] pixels, int width, int height) {
		// loadStrip returns the pixels followed by the width and the height, so a 108x63 strip is
		// 6804 + 2 = 6806 ints.
		assertEquals(width * height + 2, pixels.length);
		assertEquals(width, pixels[pixels.length - 2]);
		assertEquals(height, pixels[pixels.length - 1]);
	}
}
