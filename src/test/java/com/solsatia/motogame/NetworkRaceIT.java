/*
 * Registers with the local server, downloads the published track (1001), races it and uploads the
 * time, then checks that the server holds that same time. A second download with nothing new gives
 * message 8. After server.next() a new track, 1002, is downloaded and raced. A second next()
 * before its upload makes that track expired, so the game returns to the result screen with
 * message 11.
 */
package com.solsatia.motogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NetworkRaceIT {
	@Test
	public void downloadRaceAndUploadThenAnExpiredTrack() throws Exception {
		StandIn server = StandIn.start();
		Game game = Game.start();
		game.toNetwork();
		assertEquals(game.message(3), game.account(true, "baabaa", "aabbaa"));

		assertEquals("downloaded", game.message(9), download(game));
		assertEquals(1001, game.num("selectedTrack"));
		assertNotNull("the preview", game.get("trackImage"));
		assertEquals("road entries", 20, game.num("trackLengthUnits"));
		race(game);
		assertEquals("the server's car level", 190, game.playerNum("speedLimit"));
		game.ready(7);
		int time = game.num("lastRaceTime");
		assertEquals(game.call("formatTime", time), game.get("timeText"));
		game.key(Game.SOFT_OK);
		game.waitFor("the upload's answer", 10000, () -> game.screen() == 11);
		assertEquals("uploaded", game.message(10), game.get("netMessage"));
		game.ready(13);
		// Account 1 is the number the server hands the first registration, as AccountIT checks.
		assertEquals(time, server.ownCurrentTime(1));

		assertEquals("already the newest", game.message(8), download(game));
		game.key(Game.SOFT_BACK);
		game.ready(13);

		server.next();
		assertEquals(game.message(9), download(game));
		assertEquals(1002, game.num("selectedTrack"));
		race(game);
		game.ready(7);
		server.next();
		game.key(Game.SOFT_OK);
		// netMessage is compared by reference with the loginMessages entry, so this holds only
		// once the game has set that very string.
		game.waitFor("back to the result", 10000, () -> game.screen() == 7 && game.get("netMessage") == game.message(11));
		game.ready(7);
		// Counts the near-white pixels where the message text is drawn; more than 20 means the
		// notice is on screen.
		assertTrue("track expired is shown", Game.light(game.frame(), 60, 205, 180, 235) > 20);
	}

	/** Network menu "start" to the track screen; returns the message shown on the way. */
	private static String download(Game game) {
		game.choose(13, 0);
		game.waitFor("the answer", 10000, () -> game.screen() == 11);
		String message = (String) game.get("netMessage");
		game.ready(14);
		return message;
	}

	private static void race(Game game) {
		game.key(Game.SOFT_OK);
		game.waitFor("the race", 20000, () -> game.screen() == 101);
		game.drive("the finish", 240000, () -> game.sub() >= 3);
	}
}
