package com.solsatia.motogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import org.junit.Test;

public class StartIT {
	@Test
	public void splashShowsVersionAndAKeyOpensTheMenuWithTheSavedProgress() throws Exception {
		Game game = Game.start();
		assertEquals("Ver 1.0.0", Game.get(game.midlet, "version"));
		// progress saved by an earlier session: record 1 of the store, money at byte 16
		game.waitFor("the store", 5000, () -> game.get("recordStore") != null);
		byte[] progress = Game.record(1);
		// ByteBuffer.wrap shares the array, so putInt writes the value big-endian into bytes 16 to
		// 19 of progress itself.
		ByteBuffer.wrap(progress).putInt(16, 12345);
		Game.writeRecord(1, progress);

		game.waitFor("the copyright frames", 10000, () -> game.num("splashTicks") >= 55);
		assertTrue("copyright lines", Game.light(game.frame(), 0, 100, 240, 220) > 100);
		game.waitFor("the last splash frame", 10000, () -> game.num("splashTicks") >= 85);
		assertTrue("the version at the top right", Game.light(game.frame(), 170, 0, 240, 20) > 20);
		game.tap(120, 160);
		game.ready(1);
		assertEquals(12345, game.num("money"));
	}
}
