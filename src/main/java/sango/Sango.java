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
		if (canvas == null) {
			canvas = new StrategyCanvas(this);
			gameData = new GameData(canvas);
			canvas.gameData = gameData;
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(gameData).start();
		} else {
			Display.getDisplay(this).setCurrent(canvas);
		}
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

	/** Brings the title screen back; the game loop shows it on its next tick. */
	public void returnToMenu() {
		gameData.returnToTitle();
	}
}
