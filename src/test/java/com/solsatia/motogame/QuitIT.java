/*
 * Chooses the main menu's quit item (index 3, screen 4) and backs out once, checking that the
 * MIDlet is still there. It then chooses the item again, confirms, and waits for the MIDlet to be
 * destroyed.
 */
package com.solsatia.motogame;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class QuitIT {
	@Test
	public void quitItemAsksThenDestroysTheMidlet() {
		Game game = Game.start();
		game.toMainMenu();
		game.choose(1, 3);
		game.ready(4);
		game.key(Game.SOFT_BACK);
		game.ready(1);
		assertFalse(game.destroyed());
		game.choose(1, 3);
		game.ready(4);
		game.key(Game.SOFT_OK);
		game.waitFor("the MIDlet destroyed", 5000, game::destroyed);
	}
}
