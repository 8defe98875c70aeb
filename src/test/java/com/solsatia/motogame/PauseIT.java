/*
 * Starts a race, waits for it to run (sub-state 2) and works through the pause menu. SOFT_OK, a
 * corner tap and pauseApp each pause the race, and while paused the clock and the music stop. The
 * menu items are found by menuIndex: 0 resumes, 1 asks and then restarts, 2 switches sound, 3
 * opens help, 4 leaves to the main menu and 5 destroys the MIDlet.
 */
package com.solsatia.motogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseIT {
	@Test
	public void thePauseMenuResumesRestartsSwitchesSoundHelpsLeavesAndQuits() {
		Game game = Game.start();
		game.toMainMenu();
		game.startRace(0, 0);
		game.waitFor("race music from the countdown", 3000, game::playing);
		assertEquals(0, game.playerNum("currentTrack"));
		assertEquals("looped", -1, game.playerNum("loopCount"));
		game.drive("the start", 6000, () -> game.sub() == 2);
		Game.pause(300); // the first race frame drops keys pressed before it

		game.key(Game.SOFT_OK);
		assertEquals(1, game.sub());
		game.waitFor("music paused", 2000, () -> !game.playing());
		int clock = game.num("raceTimeCentis");
		Game.pause(500);
		assertEquals("the clock stands still", clock, game.num("raceTimeCentis"));
		game.key(Game.SOFT_OK);
		assertEquals("resumed", 2, game.sub());
		game.waitFor("music again", 2000, game::playing);
		Game.pause(300);

		// The point (228, 310) lies in the lower right corner of the 240x320 screen, where the
		// pause triangle is drawn.
		game.tap(228, 310);
		assertEquals("the corner triangle pauses", 1, game.sub());
		game.pauseItem(2);
		assertFalse((Boolean) game.get("soundOn"));
		game.pauseItem(3);
		assertEquals("help", 2, game.num("pauseSelection"));
		game.key(Game.SOFT_OK);
		assertEquals(0, game.num("pauseSelection"));
		game.pauseItem(0);
		assertEquals(2, game.sub());
		Game.pause(300);
		assertFalse("no music while the sound is off", game.playing());

		// Keeps driving until the clock is two seconds (200 centiseconds) past the paused value,
		// so the later restart has a nonzero time to reset to 0.
		game.drive("some time", 5000, () -> game.num("raceTimeCentis") > clock + 200);
		game.access().pauseApp();
		assertEquals("hiding the MIDlet pauses", 1, game.sub());
		game.pauseItem(1);
		game.key(Game.SOFT_BACK);
		assertEquals("back from the restart question", 0, game.num("pauseSelection"));
		game.pauseItem(1);
		game.key(Game.SOFT_OK);
		game.waitFor("the restart", 3000, () -> game.sub() == 0);
		assertEquals(0, game.num("raceTimeCentis"));
		// A restart puts the player back at the starting distance of 2890.
		assertEquals(2890, game.playerNum("distance"));

		game.waitFor("the start", 6000, () -> game.sub() == 2);
		Game.pause(300);
		game.key(Game.SOFT_OK);
		game.pauseItem(4);
		game.key(Game.SOFT_OK);
		game.ready(1);

		game.startRace(0, 0);
		game.waitFor("the start", 6000, () -> game.sub() == 2);
		Game.pause(300);
		game.key(Game.SOFT_OK);
		game.pauseItem(5);
		assertFalse(game.destroyed());
		game.key(Game.SOFT_OK);
		game.waitFor("the MIDlet destroyed", 5000, game::destroyed);
		assertTrue(game.destroyed());
	}
}
