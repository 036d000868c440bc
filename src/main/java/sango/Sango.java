package sango;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameData;
import unnamed.StrategyCanvas;

/**
 * The MIDlet: creates the canvas and the game data, joins them and starts the game loop.
 */
public final class Sango extends MIDlet {

	private StrategyCanvas canvas;
	private GameData gameData;

	protected void startApp() {
		if (canvas == null)
			start();
		else
			Display.getDisplay(this).setCurrent(canvas);
	}

	/** A new canvas and game, shown, with the game loop started on them. */
	private void start() {
		canvas = new StrategyCanvas(this);
		gameData = new GameData(canvas);
		canvas.gameData = gameData;
		Display.getDisplay(this).setCurrent(canvas);
		new Thread(gameData).start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (gameData != null)
			gameData.stop();
		if (canvas != null && canvas.bgmPlayer != null)
			canvas.stopMusic();
	}

	/** Ends the game loop and the MIDlet. */
	public void exitGame() {
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * Drops the campaign and brings the title screen back: the running loop ends after its tick and
	 * a fresh canvas and game start over at the logo.
	 */
	public void returnToMenu() {
		destroyApp(false);
		start();
	}
}
