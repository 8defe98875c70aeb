/*
 * Drives the network register and log-in screen against a local server process started through
 * StandIn. It checks the message the game shows for each case: empty and short entries, a new
 * registration, a taken name, a wrong password, a good log-in and a lost connection. After each
 * attempt the game lands on screen 10 or 13, and the test waits for that screen before sending
 * more keys.
 */
package com.solsatia.motogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class AccountIT {
	@Test
	public void registerLogInAndChangeUserWithEachMessage() throws Exception {
		StandIn server = StandIn.start();
		Game game = Game.start();
		game.toNetwork();

		assertEquals("empty entries", game.message(1), game.account(true, "", ""));
		game.ready(10);
		game.key(Game.SOFT_BACK);
		assertEquals("short entries", game.message(2), game.account(true, "abc", "abcdef"));
		game.ready(10);
		game.key(Game.SOFT_BACK);

		assertEquals("registered", game.message(3), game.account(true, "baabaa", "aabbaa"));
		game.ready(13);
		// Record 2 holds the account as DataOutputStream wrote it: name, password, a flag, then
		// the number the server assigned, read back in that order.
		DataInputStream user = new DataInputStream(new ByteArrayInputStream(Game.record(2)));
		assertEquals("baabaa", user.readUTF());
		assertEquals("aabbaa", user.readUTF());
		assertFalse("no need to register again", user.readBoolean());
		assertEquals("the number the server handed out", 1, user.readInt());

		game.choose(13, 2);
		assertEquals("the name is taken", game.message(5), game.account(true, "baabaa", "aabbaa"));
		game.ready(10);
		game.key(Game.SOFT_BACK);
		assertEquals("wrong password", game.message(6), game.account(false, "baabaa", "aabbab"));
		game.ready(10);
		game.key(Game.SOFT_BACK);
		assertEquals("logged in", game.message(4), game.account(false, "baabaa", "aabbaa"));
		game.ready(13);

		// With the server process gone, the next log-in cannot connect, so the game shows message
		// 0.
		server.stop();
		game.choose(13, 2);
		assertEquals("no connection", game.message(0), game.account(false, "baabaa", "aabbaa"));
		game.ready(10);
	}
}
