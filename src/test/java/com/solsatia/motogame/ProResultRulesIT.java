/*
 * Calls computeRaceResult directly in the pro mode after result() sets the open tracks, the track
 * raced, the score and zero money. It then checks money, score gain, the open and close flags, and
 * that record 1 matches. One game serves the whole class, so every test relies on result()
 * resetting each field these rules read.
 */
package com.solsatia.motogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import org.junit.BeforeClass;
import org.junit.Test;

/** The pro race's result rules: money, score, and the tracks that open and close, as saved. */
public class ProResultRulesIT {
	static Game game;

	@BeforeClass
	public static void start() {
		game = Game.start();
		game.toMainMenu();
		game.set("gameMode", (byte) 1);
	}

	/** Opens tracks 1 to open+1, then takes a result on the 1-based track. */
	private static void result(int open, int track, int score, boolean awards, int place) {
		boolean[] locked = (boolean[]) game.get("trackLocked");
		// Indexes 0 to open stay unlocked; with open 1 that is indexes 0 and 1, the 1-based tracks
		// 1 and 2. Index 9, the hidden track, starts locked.
		for (int i = 0; i < 9; i++) {
			locked[i] = i > open;
		}
		locked[9] = true;
		game.set("unlockedTrack", (byte) open);
		game.set("selectedTrack", (short) track);
		game.set("score", score);
		game.set("money", 0);
		game.set("newTrackUnlocked", false);
		game.set("hiddenTrackUnlocked", false);
		game.set("trackClosedNotice", false);
		// awards switches all four bonuses on or off together. 12345 centiseconds is 123 s and 45
		// cs, which formats as 02:03:45.
		game.call("computeRaceResult", awards, awards, awards, awards, (byte) place, 12345);
		assertEquals("02:03:45", game.get("timeText"));
	}

	private static void assertSaved() throws Exception {
		ByteBuffer saved = ByteBuffer.wrap(Game.record(1));
		assertEquals(game.num("money"), saved.getInt(16));
		assertEquals(game.num("unlockedTrack"), saved.get(21));
		assertEquals(game.num("score"), saved.getInt(22));
	}

	@Test
	public void theNewestTrackPaysItsPrizeAndScoreByPlace() throws Exception {
		result(1, 2, 2000, true, 2);
		assertEquals("four bonuses and the prize", 2000 + 2500 + 3000 + 3000 + 8000, game.num("money"));
		// Second place on the newest open track (track 2 with open 1) gives half of its 1500, 750,
		// so the score goes from 2000 to 2750.
		assertEquals(1500 / 2, game.num("scoreGain"));
		assertEquals(2750, game.num("score"));
		assertSaved();

		result(1, 2, 2000, false, 4);
		assertEquals("no prize past third", 0, game.num("money"));
		assertEquals(0, game.num("scoreGain"));
	}

	@Test
	public void anOlderTrackGivesLessAndTenthPlaceOrWorseCostsScore() throws Exception {
		result(1, 1, 3000, false, 1);
		assertEquals(600 / 3, game.num("scoreGain"));
		result(1, 1, 3000, false, 5);
		assertEquals("fourth to ninth neither gain nor lose", 0, game.num("scoreGain"));
		result(1, 1, 3000, false, 10);
		// On the track one behind, a win gains a third of 600, 200. Tenth place loses a third of
		// that: -200 / 3 truncates to -66.
		assertEquals(-600 / 3 / 3, game.num("scoreGain"));
		assertEquals(3000 - 600 / 3 / 3, game.num("score"));
		assertSaved();
		result(5, 1, 30000, false, 5);
		assertEquals("nor on a track four behind", 0, game.num("scoreGain"));
	}

	@Test
	public void aHiddenTrackPaysItsPrizeAndNoScore() throws Exception {
		result(8, 10, 50000, false, 2);
		assertEquals(40000, game.num("money"));
		assertEquals(0, game.num("scoreGain"));
		assertEquals(50000, game.num("score"));
		assertSaved();
	}

	@Test
	public void enoughScoreOpensTheNextTrackAndTooLittleClosesIt() throws Exception {
		// A score of 1500 and a win on track 1 with only track 1 open open the next track (index
		// 1).
		result(0, 1, 1500, false, 1);
		assertTrue((Boolean) game.get("newTrackUnlocked"));
		assertFalse(((boolean[]) game.get("trackLocked"))[1]);
		assertEquals(1, game.num("unlockedTrack"));
		assertSaved();

		// Twelfth place here closes index 1 again and drops unlockedTrack back to 0.
		result(1, 1, 2010, false, 12);
		assertTrue((Boolean) game.get("trackClosedNotice"));
		assertTrue(((boolean[]) game.get("trackLocked"))[1]);
		assertEquals(0, game.num("unlockedTrack"));
		assertSaved();
	}

	@Test
	public void winningTheFifthTrackOpensAHiddenOne() throws Exception {
		result(4, 5, 30000, false, 1);
		assertTrue((Boolean) game.get("hiddenTrackUnlocked"));
		assertFalse(((boolean[]) game.get("trackLocked"))[9]);
		assertSaved();

		result(4, 5, 30000, false, 2);
		assertFalse("only a win opens it", (Boolean) game.get("hiddenTrackUnlocked"));
	}
}
