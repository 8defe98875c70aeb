package com.solsatia.motogame;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game as MicroEmulator runs it: the MIDlet jar loaded by the emulator's class loader, driven
 * through the canvas's own key and pointer handlers. Its state is read by reflection, since the
 * game's classes live in the emulator's class loader. One game per JVM.
 */
final class Game {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_BACK = -6, SOFT_OK = -7;

	final MIDlet midlet;
	final DisplayAccess display;
	final Object canvas;

	private Game(MIDlet midlet) {
		this.midlet = midlet;
		this.display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		// The canvas can appear some time after the MIDlet starts, so this waits up to 5 s for it.
		waitFor("the canvas shown", 5000, () -> display.getCurrent() != null);
		this.canvas = display.getCurrent();
	}

	static Game start() {
		return start(System.getProperty("midlet.jar"));
	}

	/** Starts the jar's MIDlet at 240x320, with the descriptor built beside it. */
	static Game start(String jar) {
		String path = new File(jar).getAbsolutePath();
		Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclasspath", path,
				"--propertiesjad", path.replace(".jar", ".jad"), "com.solsatia.motogame.GameMIDlet"});
		// The game is found as the emulator's current MIDlet, which is why only one game can run
		// in a JVM.
		return new Game(MIDletBridge.getCurrentMIDlet());
	}

	// ---- state

	Object get(String name) {
		return get(canvas, name);
	}

	static Object get(Object target, String name) {
		try {
			Field field = field(target.getClass(), name);
			return field.get(target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	int num(String name) {
		return ((Number) get(name)).intValue();
	}

	static int num(Object target, String name) {
		return ((Number) get(target, name)).intValue();
	}

	void set(String name, Object value) {
		set(canvas, name, value);
	}

	static void set(Object target, String name, Object value) {
		try {
			field(target.getClass(), name).set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		// Walks up from the runtime class, so fields declared in a superclass of the canvas are
		// found too. It throws only when no class in the chain has the field.
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	Object call(String name, Object... args) {
		return call(canvas, name, args);
	}

	static Object call(Object target, String name, Object... args) {
		// Matches by name and argument count only, and takes the first method found, starting with
		// the most derived class. Overloads with the same count are not told apart. Boxed
		// arguments are unwrapped by invoke.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() == args.length) {
					method.setAccessible(true);
					try {
						return method.invoke(target, args);
					} catch (ReflectiveOperationException e) {
						// An exception thrown inside the game arrives wrapped and fails the test
						// as an AssertionError.
						throw new AssertionError(e);
					}
				}
			}
		}
		throw new AssertionError("no method " + name);
	}

	int screen() {
		return num("screenState");
	}

	int sub() {
		return num("subState");
	}

	Object player() {
		return get("player");
	}

	int playerNum(String name) {
		return num(player(), name);
	}

	boolean destroyed() {
		// True once the emulator's current MIDlet is no longer this one.
		return MIDletBridge.getCurrentMIDlet() != midlet;
	}

	// ---- input

	void press(int keyCode) {
		call("keyPressed", keyCode);
	}

	void release(int keyCode) {
		call("keyReleased", keyCode);
	}

	/** A short press; waits until the game has taken it and finished that frame. */
	void key(int keyCode) {
		press(keyCode);
		release(keyCode);
		// pressedKeys back at 0 shows the loop has taken both the press and the release. The
		// following frame wait makes sure the frame that acted on the key has finished before
		// anything is read.
		waitFor("key " + keyCode + " taken", 3000, () -> num("pressedKeys") == 0);
		nextFrame();
	}

	/** Waits for the game loop to start another frame, so the one running now has finished. */
	void nextFrame() {
		Object frame = get("loopStart");
		// Compared with equals because the field comes back boxed. Also returns once the game is
		// destroyed, since no further frames start then.
		waitFor("the next frame", 5000, () -> !get("loopStart").equals(frame) || destroyed());
	}

	/** A touch held for two frames, as a finger is. */
	void tap(int x, int y) {
		call("pointerPressed", x, y);
		// 150 ms down and 100 ms after release keep the touch visible across frames, as the doc
		// comment asks.
		pause(150);
		call("pointerReleased", x, y);
		pause(100);
	}

	// ---- waiting

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static void waitFor(String what, long ms, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + ms;
		// The condition is checked before the deadline, so a condition that already holds returns
		// at once. It is polled every 20 ms.
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			pause(20);
		}
	}

	/** Waits for a menu screen whose items have slid in and that takes keys. */
	void ready(int screen) {
		// the name entry, help page, ranking list and network track screens take keys at once
		boolean slides = screen != 10 && screen != 14 && screen != 16 && screen != 17;
		// Both flags are read on every poll. 15 s leaves room for screens reached after a load.
		waitFor("screen " + screen, 15000, () -> screen() == screen
				&& (!slides || (Boolean) get("transitionReady")) && !(Boolean) get("ignoreFirstInput"));
	}

	// ---- journeys

	/** From the splash to the main menu. */
	void toMainMenu() {
		// Keys are sent only after the splash has ticked at least once. Then SOFT_OK is repeated,
		// since leaving screen 0 can take more than one press.
		waitFor("splash", 5000, () -> num("splashTicks") > 0);
		while (screen() == 0) {
			key(SOFT_OK);
		}
		ready(1);
	}

	/** From the splash to the register / log-in screen of the network mode. */
	void toNetwork() {
		toMainMenu();
		// Main menu item 0, then item 2 of the mode menu, leads to screen 9.
		choose(1, 0);
		choose(3, 2);
		ready(9);
	}

	/** Moves the menu selection down to index and confirms it. */
	void choose(int screen, int index) {
		ready(screen);
		for (int i = 0; i < index; i++) {
			int before = num("selectedIndex");
			key(DOWN);
			// Each move must show in selectedIndex before the next DOWN, or presses could run
			// together.
			waitFor("selection moves", 2000, () -> num("selectedIndex") != before);
		}
		key(SOFT_OK);
	}

	/** Mode menu entry, car and track: from the main menu to a race's countdown. */
	void startRace(int mode, int track) {
		enterTrack(mode, track);
		// Screen 101 is the race. The 20 s allow for the track load.
		waitFor("the race", 20000, () -> screen() == 101);
	}

	/** Mode menu entry, the first car and the given track, confirmed. */
	void enterTrack(int mode, int track) {
		choose(1, 0);
		choose(3, mode);
		ready(5);
		key(SOFT_OK);
		ready(6);
		for (int i = 0; i < track; i++) {
			int before = num("selectedIndex");
			key(RIGHT);
			waitFor("next track", 3000, () -> num("selectedIndex") != before);
			// The track list slides after each move, so the next RIGHT waits for screen 6 to take
			// keys again.
			ready(6);
		}
		key(SOFT_OK);
	}

	/**
	 * Races as a player would, holding left or right to stay near the middle of the road, until
	 * the condition holds.
	 */
	void drive(String what, long ms, BooleanSupplier until) {
		int held = 0;
		long end = System.currentTimeMillis() + ms;
		try {
			while (!until.getAsBoolean()) {
				assertTrue("timed out driving until " + what, System.currentTimeMillis() < end);
				Object player = player();
				int position = num(player, "position");
				int want = 0;
				// In phase 1 the bot steers by the sign of the current segment's curve, pulling
				// toward a position of 170 to 200. In any other phase it keeps the position
				// between 155 and 215.
				if (num(player, "phase") == 1) {
					short[] road = (short[]) get(get(player, "track"), "roadCurve");
					if (road[num(player, "currentSegment")] > 0) {
						want = position > 170 ? LEFT : 0;
					} else {
						want = position < 200 ? RIGHT : 0;
					}
				} else if (position > 215) {
					want = LEFT;
				} else if (position < 155) {
					want = RIGHT;
				}
				// A key is pressed or released only when the wanted direction changes, so a
				// steering key stays held across polls.
				if (want != held) {
					if (held != 0) {
						release(held);
					}
					if (want != 0) {
						press(want);
					}
					held = want;
				}
				pause(25);
			}
		} finally {
			// Releases any key still held, even when the wait fails, so the next step starts with
			// no key down.
			if (held != 0) {
				release(held);
			}
		}
	}

	/** Moves the pause menu to the item and confirms it. */
	void pauseItem(int index) {
		while (num("menuIndex") != index) {
			key(DOWN);
		}
		key(SOFT_OK);
	}

	/**
	 * From the register / log-in screen: picks register or log in, types the name and password
	 * (letters a to z), sends them, and returns the message the game shows.
	 */
	String account(boolean register, String name, String password) {
		choose(9, register ? 0 : 1);
		ready(10);
		type(name);
		key(FIRE);
		type(password);
		key(SOFT_OK);
		// The message is taken while screen 11 shows it. Waiting for the screen to change
		// afterwards lets the caller's next ready see the following screen.
		waitFor("the message", 10000, () -> screen() == 11);
		String message = (String) get("netMessage");
		waitFor("the next screen", 5000, () -> screen() != 11);
		return message;
	}

	private void type(String text) {
		for (char c : text.toCharArray()) {
			// Each letter starts from '_' and steps down through 'a' to 'z'; for example, 'c'
			// takes three DOWNs. RIGHT then moves on to the next place.
			for (char at = '_'; at != c; at = at == '_' ? 'a' : (char) (at + 1)) {
				key(DOWN);
			}
			key(RIGHT);
		}
	}

	String message(int index) {
		// Tests compare against the game's own message table rather than copies of its text.
		return ((String[]) get("loginMessages"))[index];
	}

	/** Draws the current frame into an image and returns its pixels. */
	int[] frame() {
		Image image = Image.createImage(240, 320);
		Graphics g = image.getGraphics();
		call("paint", g);
		// 240 by 320 matches the device size given to the emulator. Pixel (x, y) is at y * 240 +
		// x.
		int[] rgb = new int[240 * 320];
		image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		return rgb;
	}

	/** How many pixels of the rectangle are near white, as text is drawn. */
	static int light(int[] frame, int x0, int y0, int x1, int y1) {
		int count = 0;
		for (int y = y0; y < y1; y++) {
			for (int x = x0; x < x1; x++) {
				int p = frame[y * 240 + x];
				// Near white means red, green and blue are all above 200. The alpha byte is masked
				// out.
				if ((p >> 16 & 255) > 200 && (p >> 8 & 255) > 200 && (p & 255) > 200) {
					count++;
				}
			}
		}
		return count;
	}

	/** The saved record, read the way the game reads it; the store stays open for the game. */
	static byte[] record(int id) throws Exception {
		// With createIfNecessary false, this throws if the game has not yet created the store.
		return RecordStore.openRecordStore("Motor_5_0_6", false).getRecord(id);
	}

	static void writeRecord(int id, byte[] data) throws Exception {
		RecordStore.openRecordStore("Motor_5_0_6", false).setRecord(id, data, 0, data.length);
	}

	javax.microedition.media.Player media() {
		return (javax.microedition.media.Player) get(player(), "player");
	}

	boolean playing() {
		javax.microedition.media.Player media = media();
		// Null until the game has made a media player.
		return media != null && media.getState() == javax.microedition.media.Player.STARTED;
	}

	MIDletAccess access() {
		return MIDletBridge.getMIDletAccess(midlet);
	}
}
