/*
 * Buys a car in the pro mode and races the one open track. Money is seeded by writing 60000 into
 * record 1 at offset 16 while the mode menu shows; choosing the mode then reads it. After the
 * race, the money must be what was left plus the four bonuses, plus 3000 for a top-three place.
 * Money (offset 16) and score (offset 22) must both be saved.
 */
package com.solsatia.motogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import org.junit.Test;

public class ProRaceIT {
	@Test
	public void buyACarRaceTheOpenTrackAndBankTheRewards() throws Exception {
		Game game = Game.start();
		game.toMainMenu();
		game.choose(1, 0);
		// 60000 saved in record 1; choosing the mode reads it
		game.ready(3);
		byte[] progress = Game.record(1);
		// ByteBuffer writes the int big-endian, the same byte order the game's saved record uses
		// at this offset.
		ByteBuffer.wrap(progress).putInt(16, 60000);
		Game.writeRecord(1, progress);
		game.choose(3, 1);
		game.ready(5);
		assertEquals(60000, game.num("money"));
		boolean[] locked = (boolean[]) game.get("carLocked");

		next(game, 5, Game.RIGHT);
		game.key(Game.SOFT_OK);
		// 60000 minus the 10000 left means car 1 cost 50000.
		assertEquals("the price of car 1 is paid", 10000, game.num("money"));
		assertFalse(locked[1]);
		assertEquals(1, game.num("boughtCount"));
		assertEquals(10000, ByteBuffer.wrap(Game.record(1)).getInt(16));

		next(game, 5, Game.RIGHT);
		game.key(Game.SOFT_OK);
		// The 10000 left is below car 2's price, so the money is unchanged and the car stays
		// locked.
		assertEquals("car 2 costs more than is left", 10000, game.num("money"));
		assertTrue(locked[2]);
		assertEquals(5, game.screen());

		next(game, 5, Game.LEFT);
		game.key(Game.SOFT_OK);
		game.ready(6);
		assertEquals(1, game.num("selectedCar"));
		next(game, 6, Game.RIGHT);
		game.key(Game.SOFT_OK);
		// A locked track changes no state that could be waited on, so a fixed pause gives the game
		// time to refuse it before the screen is checked.
		Game.pause(500);
		assertEquals("the second track is locked", 6, game.screen());
		next(game, 6, Game.LEFT);
		game.key(Game.SOFT_OK);
		game.waitFor("the race", 20000, () -> game.screen() == 101);
		assertEquals("the bought car's speed limit", 190, game.playerNum("speedLimit"));

		game.drive("the finish", 240000, () -> game.sub() >= 3);
		game.ready(7);
		int place = game.num("placeRank");
		int bonuses = game.num("bonusFirst") + game.num("bonusSecond") + game.num("bonusThird") + game.num("bonusFourth");
		assertEquals("the first track gives its full score to the first three", place <= 3 ? 600 : 0, game.num("scoreGain"));
		assertEquals(10000 + bonuses + (place <= 3 ? 3000 : 0), game.num("money"));
		game.key(Game.SOFT_OK);
		game.ready(8);
		ByteBuffer saved = ByteBuffer.wrap(Game.record(1));
		assertEquals(game.num("money"), saved.getInt(16));
		assertEquals(game.num("score"), saved.getInt(22));
		game.key(Game.SOFT_OK);
		game.ready(1);
	}

	/** Slides to the neighbouring car or track. */
	private static void next(Game game, int screen, int key) {
		// Waiting for selectedIndex to change, and then for the screen to be ready, lets the slide
		// finish before the next key.
		int before = game.num("selectedIndex");
		game.key(key);
		game.waitFor("the slide", 3000, () -> game.num("selectedIndex") != before);
		game.ready(screen);
	}
}
