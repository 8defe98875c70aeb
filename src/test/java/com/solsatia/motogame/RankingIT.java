/*
 * Registers with the local server and opens the ranking menu (screen 15). It checks the empty
 * ranking first, then one filled by six other players plus this player's uploaded time, including
 * its second page. Finally, after server.next(), it checks the empty current ranking beside the
 * earlier tracks' list.
 */
package com.solsatia.motogame;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RankingIT {
	@Test
	public void currentAndEarlierRankingsWithOwnPlace() throws Exception {
		StandIn server = StandIn.start();
		Game game = Game.start();
		game.toNetwork();
		assertEquals(game.message(3), game.account(true, "baabaa", "aabbaa"));
		game.choose(13, 1);

		ranking(game, 0);
		assertEquals("no result yet", 0, game.num("netResultType"));
		assertEquals(0, ((String[]) game.get("rankEntries")).length);
		back(game);

		// six other players, and a time of this player's, on the current track
		for (int i = 0; i < 6; i++) {
			String name = "player" + (char) ('a' + i);
			server.register(name, "aabbaa");
			server.upload(name, "aabbaa", 5000 + 1000 * i, 1001);
		}
		server.upload("baabaa", "aabbaa", 7500, 1001);
		ranking(game, 0);
		assertEquals(1, game.num("netResultType"));
		// The others' times run from 5000 to 10000 in steps of 1000, so 7500 comes after 5000,
		// 6000 and 7000, in fourth place. 7500 centiseconds formats as 01:15:00.
		assertEquals("own place", 4, game.num("netRank"));
		assertEquals("01:15:00", game.get("netTimeText"));
		String[] list = (String[]) game.get("rankEntries");
		// rankEntries alternates name and time, so seven players give 14 entries, and the fourth
		// player's name sits at index 6.
		assertEquals(14, list.length);
		assertEquals("playera", list[0]);
		assertEquals("00:50:00", list[1]);
		assertEquals("baabaa", list[6]);
		assertEquals("a second page past five", 0, game.num("rankPage"));
		game.key(Game.SOFT_OK);
		assertEquals(1, game.num("rankPage"));
		game.frame();
		back(game);

		server.next();
		ranking(game, 0);
		assertEquals("nobody on the new track", 0, game.num("netResultType"));
		back(game);
		ranking(game, 1);
		assertEquals("earlier tracks", 1, game.num("netResultType"));
		assertEquals(14, ((String[]) game.get("rankEntries")).length);
	}

	private static void ranking(Game game, int which) {
		game.choose(15, which);
		game.ready(16);
	}

	private static void back(Game game) {
		game.key(Game.SOFT_BACK);
		game.ready(15);
	}
}
