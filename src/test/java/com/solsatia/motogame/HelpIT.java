/*
 * Opens each of the four help topics from the main menu's help item and pages down through every
 * page and then one past the last. It checks that the page counter wraps both ways, then backs out
 * to the topic list and finally to the main menu.
 */
package com.solsatia.motogame;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpIT {
	@Test
	public void fourTopicsPagedWithTheirCountersAndBack() {
		Game game = Game.start();
		game.toMainMenu();
		game.choose(1, 2);
		int[] pages = {3, 2, 3, 2};
		for (int topic = 0; topic < 4; topic++) {
			game.choose(2, topic);
			game.ready(17);
			assertEquals(pages[topic], game.num("helpPageCount"));
			for (int page = 2; page <= pages[topic]; page++) {
				game.key(Game.DOWN);
				assertEquals(page, game.num("helpPage"));
				// Each page moves the text on by nine lines, so page 3 sits at helpScroll 18.
				assertEquals(9 * (page - 1), game.num("helpScroll"));
			}
			game.key(Game.DOWN);
			assertEquals("past the last page comes the first", 1, game.num("helpPage"));
			game.key(Game.UP);
			assertEquals("before the first page comes the last", pages[topic], game.num("helpPage"));
			game.frame();
			game.key(Game.SOFT_BACK);
			game.ready(2);
		}
		String[] about = ((String[][]) game.get("helpTexts"))[3];
		assertEquals("版本号：Ver 1.0.0", about[10]);
		game.key(Game.SOFT_BACK);
		game.ready(1);
	}
}
