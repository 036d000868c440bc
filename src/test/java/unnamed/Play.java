package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once in a headless MicroEmulator and plays it through the canvas's keys.
 * MicroEmulator's MIDlet class loader is what lets the game read its own resources, so a test
 * body runs inside that loader: {@link #inMidlet} hands the call over and returns true, and the
 * handed-over copy runs the body.
 */
public final class Play {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, BACK = -7;

	/** The running MIDlet, set in the MIDlet loader's copy of this class. */
	public static MIDlet midlet;

	/** Runs test method {@code name} inside the MIDlet's class loader; false when already there. */
	static boolean inMidlet(Object test, String name) throws Throwable {
		// Only the system loader's copy hands over; the MIDlet loader's copy gets false and runs
		// the body.
		if (Play.class.getClassLoader() != ClassLoader.getSystemClassLoader())
			return false;
		// The emulator starts once, with an in-memory record store. Later tests find the running
		// MIDlet and share its game.
		MIDlet m = MIDletBridge.getCurrentMIDlet();
		if (m == null) {
			Headless.main(new String[] { "--appclassloader", "relaxed", "--rms", "memory", "sango.Sango" });
			m = MIDletBridge.getCurrentMIDlet();
		}
		ClassLoader loader = m.getClass().getClassLoader();
		// The static field is set on the MIDlet loader's copy of Play, a different class from this
		// one.
		loader.loadClass(Play.class.getName()).getField("midlet").set(null, m);
		Class<?> copy = loader.loadClass(test.getClass().getName());
		try {
			copy.getMethod(name).invoke(copy.newInstance());
		} catch (InvocationTargetException e) {
			// Rethrows the test's own failure instead of the reflection wrapper.
			throw e.getCause();
		}
		return true;
	}

	final StrategyCanvas canvas;
	final GameData data;

	Play() throws Exception {
		StrategyCanvas c = null;
		// Waits up to 200 × 20 ms = 4 s for the canvas and its game data; if they never come, the
		// next line throws.
		for (int i = 0; i < 200 && ((c = (StrategyCanvas) Display.getDisplay(midlet).getCurrent()) == null || c.gameData == null); i++)
			Thread.sleep(20);
		canvas = c;
		data = c.gameData;
	}

	/** Waits for the title screen once the logo has gone and the title takes keys. */
	Play atTitle() throws Exception {
		waitScreen(1);
		// The first title image stays null until it has loaded.
		while (((Object[]) get("images"))[0] == null)
			Thread.sleep(20);
		Thread.sleep(100);
		return this;
	}

	/** Paints one frame, as the emulator's window does; a headless emulator paints nothing. */
	void frame() {
		// Nothing else paints, so tests call this while waiting.
		canvas.paint(screen.getGraphics());
	}

	private final Image screen = Image.createImage(176, 208);

	/** Presses a key, waits until the game loop has handled it and paints the result. */
	void press(int key) throws InterruptedException {
		canvas.keyPressed(key);
		// The game loop clears pressedKey once it has handled the key. After 2 s the test goes on
		// anyway, then waits another 100 ms.
		for (int i = 0; i < 200 && canvas.pressedKey != 0; i++)
			Thread.sleep(10);
		Thread.sleep(100);
		frame();
	}

	void press(int key, int times) throws InterruptedException {
		for (int i = 0; i < times; i++)
			press(key);
	}

	/** On the command menu: opens category {@code row} and picks its item {@code column}. */
	void command(int row, int column) throws Exception {
		waitScreen(6);
		press(RIGHT, row);
		press(SELECT);
		press(RIGHT, column);
		press(SELECT);
	}

	/** Moves the strategic map's cursor onto city {@code city} and selects it. */
	void pickCity(int city) throws Exception {
		cursorTo(city);
		press(SELECT);
	}

	/** Moves the strategic map's cursor onto city {@code city}. */
	void cursorTo(int city) throws Exception {
		// The cursor moves rows first, then columns, one cell per press. A city not on the grid
		// leaves the cursor where it is.
		byte[][] grid = (byte[][]) get("cityGrid");
		for (int row = 0; row < grid.length; row++)
			for (int column = 0; column < grid[row].length; column++)
				if (grid[row][column] == city) {
					int dr = row - field("mapCursorRow"), dc = column - field("mapCursorColumn");
					press(dr < 0 ? UP : DOWN, Math.abs(dr));
					press(dc < 0 ? LEFT : RIGHT, Math.abs(dc));
					return;
				}
	}

	/** On the general list: marks the rows given, then confirms on the 决定 row below them. */
	void choose(int count, int... rows) throws InterruptedException {
		// Rows must rise, because a step back gives a negative count, which presses nothing.
		// Worked: choose(3, 1) presses DOWN 1, SELECT, then DOWN 2 onto 决定 at row 3, SELECT.
		int at = 0;
		for (int row : rows) {
			press(DOWN, row - at);
			press(SELECT);
			at = row;
		}
		press(DOWN, count - at);
		press(SELECT);
	}

	/** On the map: ends the player's month, his orders emptied until the next month refills them. */
	void endMonth() throws InterruptedException {
		data.ordersLeft = 0;
		press(BACK);
	}

	/** Waits until the other lords and the month's events are done and the player's map is up. */
	void nextMonth() throws InterruptedException {
		// Waits up to 1200 × 25 ms = 30 s for the orders to refill.
		for (int i = 0; i < 1200 && data.ordersLeft == 0; i++)
			Thread.sleep(25);
		waitScreen(4);
	}

	void waitScreen(int screen) throws InterruptedException {
		for (int i = 0; i < 500 && canvas.currentScreen != screen; i++)
			Thread.sleep(20);
		// After 10 s the error names the screen reached and the one expected.
		if (canvas.currentScreen != screen)
			throw new AssertionError("screen " + canvas.currentScreen + ", expected " + screen);
		Thread.sleep(100);
		frame();
	}

	/** Reads a private canvas field. */
	Object get(String name) throws Exception {
		// Only fields declared on StrategyCanvas itself are found.
		Field f = StrategyCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(canvas);
	}

	int field(String name) throws Exception {
		return ((Number) get(name)).intValue();
	}
}
