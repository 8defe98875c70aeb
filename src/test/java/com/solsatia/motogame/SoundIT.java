/*
 * Switches sound with the main menu's item 1 and checks the flag saved at byte 31 of record 1. It
 * checks that no confirm sound plays while sound is off, and that switching it back on plays
 * /ok.mid. Finally it checks that confirming another menu item plays the sound again.
 */
package com.solsatia.motogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundIT {
	@Test
	public void theMenuSoundItemSwitchesTheConfirmSoundAndIsSaved() throws Exception {
		Game game = Game.start();
		game.toMainMenu();
		assertTrue((Boolean) game.get("soundOn"));

		game.choose(1, 1);
		game.waitFor("sound off, saved in record 1", 2000, () -> savedSound() == 0);
		assertFalse((Boolean) game.get("soundOn"));
		Game.pause(300);
		assertFalse("no confirm sound while off", game.playing());

		game.ready(1);
		game.key(Game.SOFT_OK);
		game.waitFor("sound on, saved in record 1", 2000, () -> savedSound() == 1);
		game.waitFor("the confirm sound", 2000, game::playing);
		// mediaSources holds two entries per track with the source at the even index, so
		// currentTrack is doubled to find it.
		assertEquals("/ok.mid", ((String[]) Game.get(game.player(), "mediaSources"))[2 * game.playerNum("currentTrack")]);

		game.waitFor("the sound's end", 5000, () -> !game.playing());
		game.ready(1);
		game.key(Game.DOWN);
		game.key(Game.SOFT_OK);
		game.waitFor("the confirm sound again", 2000, game::playing);
	}

	private static int savedSound() {
		try {
			return Game.record(1)[31];
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
