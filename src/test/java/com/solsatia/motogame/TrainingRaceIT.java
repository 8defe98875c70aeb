/*
 * Drives one training race with a single static game that all tests share, so each test starts
 * from where the previous one stopped and none can run alone. Screen 100 is polled for
 * loadProgress and screen 101 is the race. sub() marks the race's stage: 2 once the lights end, 3
 * or more at the finish and 4 once stopped. fewestAhead is collected in f and checked against
 * firstGet there, and g reads the rank and time that f left.
 */
package com.solsatia.motogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One training race on the first track: the job, then the race rules it rests on, in race order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrainingRaceIT {
	static Game game;
	/**
	 * Lowest rank minus one seen during f. Starting at 12 puts it above any value from ranks 1 to
	 * 12, so the first sample lowers it, and 0 means the player was first at some point.
	 */
	static int fewestAhead = 12;

	@BeforeClass
	public static void start() {
		game = Game.start();
		game.toMainMenu();
	}

	@Test
	public void a_theTrackLoadsWithProgressThenThreeSecondLights() {
		game.enterTrack(0, 0);
		Set<Integer> progress = new HashSet<>();
		// Each poll on screen 100 adds the current loadProgress to the set, so more than two
		// distinct values shows that the bar moved in steps.
		game.waitFor("the race", 20000, () -> {
			if (game.screen() == 100) {
				progress.add(game.num("loadProgress"));
			}
			return game.screen() == 101;
		});
		assertTrue("progress bar steps " + progress, progress.size() > 2);
		// The lights are timed from the first race frame to sub() == 2. The 2500 ms bound leaves
		// room for polling delay against three seconds.
		long lights = System.currentTimeMillis();
		// LEFT is held from before the start on purpose, so that the end of this test can check
		// the key was dropped.
		game.press(Game.LEFT);
		game.waitFor("the start", 6000, () -> game.sub() == 2);
		lights = System.currentTimeMillis() - lights;
		assertTrue("lights took " + lights, lights > 2500);
		assertEquals(12, game.playerNum("rank"));
		assertEquals(0, game.playerNum("lap"));
		Game.pause(300); // the first race frame drops the keys held through the lights
		game.release(Game.LEFT);
		game.nextFrame();
		game.nextFrame();
		assertEquals("a key held through the lights is let go", 0, game.num("heldKeys"));
	}

	@Test
	public void b_steeringMovesTheBikeAndRecentresWhenReleased() {
		// Needs a straight (phase 0) at over 50, still at least 600 distance units short of
		// trackTarget.
		game.drive("speed on a straight", 20000, () -> game.playerNum("currentSpeed") > 50 && game.playerNum("phase") == 0
				&& game.playerNum("distance") < game.playerNum("trackTarget") - 600);
		assertEquals("the line was crossed just after the start", 1, game.playerNum("lap"));
		int before = game.playerNum("position");
		game.press(Game.LEFT);
		// A steer value of -2 is the full left lean.
		game.waitFor("full lean", 2000, () -> game.playerNum("steer") == -2);
		Game.pause(200);
		game.release(Game.LEFT);
		assertTrue(game.playerNum("position") < before);
		game.waitFor("upright", 2000, () -> game.playerNum("steer") == 0);
		// Ends with the bike within 30 of position 185, so the next tests start from mid-road.
		game.drive("the middle", 5000, () -> Math.abs(game.playerNum("position") - 185) < 30);
	}

	@Test
	public void c_oneBoostRaisesTheSpeedUntilItRunsOutAndTheBarEmpties() {
		int[] before = game.frame();
		// Index 300 * 240 + 24 is pixel x 24, y 300 of the 240-wide frame.
		assertEquals("a full boost icon", 0xFFFF6600, before[300 * 240 + 24]);
		game.key(Game.UP);
		assertTrue((Boolean) Game.get(game.player(), "boosting"));
		// A single boost empties boostsLeft, so the race starts with exactly one.
		assertEquals(0, game.playerNum("boostsLeft"));
		int gauge = game.playerNum("gauge");
		int speed = game.playerNum("currentSpeed");
		// Boost speed must be within 3 of gauge / 20 + 20; a gauge of 2000 gives 120, so 117 to
		// 123 passes.
		assertTrue(speed + " with the gauge at " + gauge, Math.abs(speed - (gauge / 20 + 20)) <= 3);
		game.drive("the boost's end", 15000, () -> !(Boolean) Game.get(game.player(), "boosting"));
		game.key(Game.UP);
		assertFalse("no boost is left", (Boolean) Game.get(game.player(), "boosting"));
		assertNotEquals("the bar is empty", 0xFFFF6600, game.frame()[300 * 240 + 24]);
		assertTrue(game.playerNum("currentSpeed") <= 160);
	}

	@Test
	public void d_offTheRoadTheBikeSlowsToThirty() {
		game.drive("a straight", 30000, () -> game.playerNum("phase") == 0 && game.playerNum("currentSpeed") > 100
				&& game.playerNum("distance") < game.playerNum("trackTarget") - 600);
		game.press(Game.RIGHT);
		// RIGHT is held until the bike leaves the road.
		game.waitFor("off the road", 3000, () -> (Boolean) Game.get(game.player(), "outOfBounds"));
		game.release(Game.RIGHT);
		// Off the road the speed must settle at exactly 30, not just fall below it.
		game.waitFor("slowed", 3000, () -> game.playerNum("currentSpeed") == 30);
		assertFalse((Boolean) Game.get(game.player(), "noOut"));
		game.drive("back on the road at speed", 10000, () -> !(Boolean) Game.get(game.player(), "outOfBounds")
				&& game.playerNum("currentSpeed") > 60);
	}

	@Test
	public void e_placesChangeAsTheOtherBikesArePassed() {
		// Any rank under 12 means at least one bike was passed.
		game.drive("a bike passed", 60000, () -> game.playerNum("rank") < 12);
	}

	@Test
	public void f_threeLapsThenTheBikeRollsToAStopAndFinishes() {
		int[] laps = new int[4];
		// Counts polls per lap number; the array covers laps 0 to 3 only. Every poll also lowers
		// fewestAhead, and the drive ends once sub() reaches 3.
		game.drive("the last lap", 240000, () -> {
			laps[game.playerNum("lap")]++;
			fewestAhead = Math.min(fewestAhead, game.playerNum("rank") - 1);
			return game.sub() >= 3;
		});
		assertTrue("the third lap was run before the finish", laps[3] > 0);
		assertEquals(3, game.playerNum("lap"));
		assertFalse((Boolean) Game.get(game.player(), "boosting"));
		int time = game.num("raceTimeCentis");
		// The time is read at the finish and again after the bike stops, so an equal value proves
		// the clock stopped at the line.
		game.waitFor("a stop", 20000, () -> game.sub() == 4);
		assertEquals(0, game.playerNum("currentSpeed"));
		assertEquals("the clock stopped at the line", time, game.num("raceTimeCentis"));
		// firstGet must be true exactly when the player led at some sampled moment.
		assertEquals("the lead award", fewestAhead == 0, (Boolean) Game.get(game.player(), "firstGet"));
	}

	@Test
	public void g_theResultShowsPlaceAndTimeThenTheMainMenu() {
		int place = game.playerNum("rank");
		int time = game.num("raceTimeCentis");
		game.ready(7);
		assertEquals(place, game.num("placeRank"));
		// The result text must equal formatTime applied to the race's own time.
		assertEquals(game.call("formatTime", time), game.get("timeText"));
		assertEquals("no money in training", 0, game.num("money"));
		game.key(Game.SOFT_OK);
		game.ready(1);
	}

	@Test
	public void h_aBoughtCarIsRacedNotBoughtAgain() throws Exception {
		game.choose(1, 0);
		game.ready(3);
		// car 2 bought besides the first one, and money enough for car 1
		byte[] progress = Game.record(1);
		progress[2] = 0;
		// Each put returns the same buffer, so the chained writes all land in progress before it
		// is saved.
		ByteBuffer.wrap(progress).putInt(16, 60000).put(20, (byte) 1).put(27, (byte) 2);
		Game.writeRecord(1, progress);
		game.choose(3, 0);
		game.ready(5);
		game.key(Game.RIGHT);
		// RIGHT moves the selection to index 1, which must then race as car 2 with money and the
		// car 1 lock unchanged.
		game.waitFor("the slide", 3000, () -> game.num("selectedIndex") == 1);
		game.ready(5);
		game.key(Game.SOFT_OK);
		game.ready(6);
		assertEquals(2, game.num("selectedCar"));
		assertEquals("nothing bought", 60000, game.num("money"));
		assertTrue("car 1 still for sale", ((boolean[]) game.get("carLocked"))[1]);
	}
}
