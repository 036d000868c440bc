/*
 * Runs every screen of a turn-based strategy game on one canvas fixed at 176 by 208 pixels in
 * full-screen mode. The byte in currentScreen selects the painter in paint() and the key handler
 * in dispatchState(). changeScreen() first frees the images and counters of the screen being left,
 * then loads the new screen's images, music and status text. keyPressed() stores each key as a bit
 * code in pressedKey, and the handlers act on that code. Rules and stored values live in the
 * shared GameData object: handlers call into it or change its arrays, and painters read them back
 * on every frame.
 */
package unnamed;

import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import sango.Sango;

/**
 * Holds only interface state: cursors, edit buffers, mode flags and animation counters. Many of
 * these are reused by several screens, so a field's meaning depends on currentScreen.
 * dispatchState does nothing for screens 19 to 22; the battle map, field battle and duel have
 * their own public key handlers instead.
 */
public final class StrategyCanvas extends GameCanvas {

	/**
	 * Number of the screen on show, matched by both paint() and dispatchState(); -1 draws the
	 * loading screen. Set it through changeScreen, so that the old screen's images and counters
	 * are released and the new screen's are loaded.
	 */
	byte currentScreen = 0;
	/**
	 * logMessage prints only while this is true. It starts false, so log calls still build their
	 * strings but print nothing.
	 */
	private boolean debugEnabled = false;
	/**
	 * Ten image slots whose contents depend on the screen: for example, slot 0 is the splash
	 * picture on screen 0 and the terrain background on screen 21. changeScreen empties every slot
	 * when a screen is left, so a painter may only use slots that its own screen loaded.
	 */
	private Image[] images = new Image[10];
	/**
	 * The named images from here down are shared by several screens and are not touched by
	 * clearImageCache. Each is loaded on first need and kept, except that releaseImages drops the
	 * banner and the background.
	 */
	private Image cursorImage;

	private Image dialogImage;

	private Image buttonImage;

	private Image headerImage;

	private Image bannerImage;

	private Image backgroundImage;

	private Image formationImage;

	private Image titleImage;

	/**
	 * Bit code of the last key: 1 up, 2 down, 4 left, 8 right, 16 select, 32 cancel, 0 none.
	 * changeScreen resets it to 0, so the key that caused a screen change is not handled a second
	 * time by the new screen.
	 */
	public byte pressedKey = 0;

	/**
	 * Shared game model. Most screens index its arrays both while painting and while handling
	 * keys, so it has to be set before such a screen is entered.
	 */
	public GameData gameData;

	/**
	 * The constructor fixes both values at 176 and 208 instead of reading them from the device,
	 * and every layout coordinate in this class assumes that size.
	 */
	private int canvasWidth, canvasHeight;

	/**
	 * selectedIndex is the row cursor reused by nearly every screen. commandCategory (0 to 5) and
	 * commandItem (0 to 3) pick an entry in the main command menu, and handleCommandKey turns each
	 * pair into its own GameData call.
	 */
	private byte selectedIndex = 0, commandCategory = 0, commandItem = 0;

	/**
	 * While this is set, paint() draws effectText in a dialog over the screen, and the key
	 * handlers that check it spend the next key on dismissing the dialog.
	 */
	private boolean messagePending = false;
	/**
	 * True while the yes/no buttons from drawPointer are shown. choice then says which button the
	 * cursor is on, and most handlers treat 0 as yes.
	 */
	private boolean confirmingSelection = false;


	/**
	 * True while the four-item row of the chosen command category is open on the main menu.
	 */
	private boolean submenuOpen = false;


	/**
	 * Button index, 0 or 1, for the prompts drawn by drawPointer. Left and right flip it with XOR
	 * 1.
	 */
	private byte choice = 0;



	/**
	 * Button index for the prompts drawn by drawDialogWithButtons: the battle village and heal
	 * prompts, and the abandon-city question on the general list.
	 */
	private byte promptChoice = 0;

	/**
	 * Shop category, 0 to 3. shopItem reads the weapons, armour, horses or books table for it.
	 */
	private byte shopShelf = 0;
	/**
	 * Column of the strategy-map cursor, 0 to 28 as bounded by handleMapKey. Each grid cell is 6
	 * pixels wide on screen.
	 */
	private byte mapCursorColumn = 0;

	/**
	 * Row of the strategy-map cursor, 0 to 29. Together with mapCursorColumn it indexes
	 * cityGrid[row][column].
	 */
	private byte mapCursorRow = 0;

	/**
	 * Flag colours as 0xRRGGBB integers, indexed by a faction colour code. drawFactionFlag fills
	 * the flag with entry v, and drawMap passes 0 for cities that have no lord.
	 */
	public int[] factionColors = new int[] { 16777215, 16776960, 16741219,
			3250840, 10232295, 11339784, 16753920, 2181863, 15147367, 2211047,
			9299745, 6513507 };

	/**
	 * paint() sets this font before drawing anything, so every width and height below is measured
	 * with it.
	 */
	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Line height that drawWrappedText uses to work out how many lines fit in a box.
	 */
	public int fontHeight = font.getHeight();
	/**
	 * drawWrappedText treats every character as this wide, so Latin text is split after the same
	 * number of characters per line as CJK text.
	 */
	public int cjkCharWidth = font.charWidth('国');
	/**
	 * Status line text, drawn at the bottom centre by drawStatusText. Many painters rewrite it on
	 * every frame, so a value set by a handler lasts only until the next paint of such a screen.
	 */
	public String message = "";
	/**
	 * Text for the messagePending dialog and for the event screen. It is filled by
	 * updateEventText, showFactionEvent and the battle handlers.
	 */
	private String effectText = null;

	/**
	 * The ending page text last fetched by advanceText.
	 */
	private String endingText = null;

	/**
	 * Drawn in the bottom-right corner of the splash screen.
	 */
	private String version = "V3.0";

	/**
	 * Player for the looping MIDI track. It is null when no player was created or after stopMusic
	 * closed it.
	 */
	public Player bgmPlayer = null;

	/**
	 * Cached by setMusicVolume each time it changes the level.
	 */
	public VolumeControl volumeControl = null;
	/**
	 * Number of the track now playing, 0 for none. getMusicPath sets it and stopMusic clears it,
	 * and changeScreen compares it with the track each screen wants.
	 */
	public byte currentMusic = 0;
	/**
	 * Volume step, 0 to 4. setMusicVolume turns step k into level 10 + 20k, so step 0 gives 10 and
	 * step 4 gives 90.
	 */
	public byte volumeLevel = 1;
	/**
	 * Screen changes start or switch tracks only while this is true.
	 */
	public boolean musicOn = false;

	/**
	 * Values edited on the settings screen. [0] is sound, where 0 means on and 1 means off. [1] is
	 * a second on/off toggle that is only shown and edited here. [2] is the volume step, 0 to 4.
	 */
	public byte[] settings = new byte[] { 0, 1, 0 };

	/**
	 * Row highlighted on the settings screen, 0 to 2.
	 */
	private byte settingRow = 0;

	/**
	 * Sub-view of the title screen: 0 the main menu, 1 the load list, 2 lord selection.
	 */
	private byte titleView = 0;

	/**
	 * Number of entries in the title menu. Left and right wrap selectedIndex within 0 to
	 * titleItemCount - 1.
	 */
	private byte titleItemCount = 4;

	/**
	 * Pixel step between neighbouring amount digits, with digit 0 (the ones) on the right.
	 */
	private int digitSpacing = 7;
	/**
	 * City numbers on the strategy map: 32 rows of 30 columns, 6 pixels per cell. Zero marks an
	 * empty cell, and the constructor writes each numbered city into its cell.
	 */
	private byte[][] cityGrid = new byte[][] { new byte[30], new byte[30],
			new byte[30], new byte[30], new byte[30], new byte[30],
			new byte[30], new byte[30], new byte[30], new byte[30],
			new byte[30], new byte[30], new byte[30], new byte[30],
			new byte[30], new byte[30], new byte[30], new byte[30],
			new byte[30], new byte[30], new byte[30], new byte[30],
			new byte[30], new byte[30], new byte[30], new byte[30],
			new byte[30], new byte[30], new byte[30], new byte[30],
			new byte[30], new byte[30] };

	/**
	 * Number of generals marked in a multi-select list. toggleGeneralSelected opens the confirm
	 * prompt only while this is above 0.
	 */
	private byte markedCount = 0;
	/**
	 * Used by three screens. On the city view it marks a city with no generals, on the general
	 * list it raises the abandon-city prompt, and on the supplies panel it shows the
	 * unguarded-city notice.
	 */
	private boolean cityEmpty = false;
	/**
	 * General id picked in a single-select list; 0 means nothing is picked.
	 */
	private short lastSelected = 0;
	/**
	 * Ids shown by the general list. changeScreen may point this at an array owned by gameData, so
	 * writing through listIds writes into gameData as well.
	 */
	private short[] listIds = new short[10];
	/**
	 * Number of valid entries in listIds. The row after the last entry is the confirm row.
	 */
	private byte listCount = 0;

	/**
	 * Set while the general list is asking for an army commander. drawCommandHint then shows that
	 * prompt ahead of any other.
	 */
	public boolean choosingCommander = false;

	/**
	 * Number of eight-row pages in a paged list, and the page on show, counting from 0.
	 */
	private byte pageCount = 0;
	private byte pageIndex = 0;
	/**
	 * Stage of the recruit screen: false while the number of new troops is entered, true while
	 * troops are shared out among the city's generals.
	 */
	private boolean detailMode = false;
	/**
	 * True while up and down change the digits in amounts, or the digits of a share row.
	 */
	private boolean editing = false;
	/**
	 * Recruit detail stage: true while up and down move between rows, false while they edit the
	 * current row's digits.
	 */
	private boolean browsingRows = true;
	/**
	 * Digit under the edit cursor, from 0 for the ones up to 3 for the thousands. stepUp moves it
	 * left to a higher digit.
	 */
	private byte digitIndex = 0;
	/**
	 * Four-digit edit buffer, ones first; toValue and toDigits convert between it and a number.
	 * Several handlers replace the whole array with a new one from toDigits.
	 */
	private byte[] amounts = new byte[4];
	/**
	 * Reserve troops not yet handed out in the recruit detail stage. A change to a general's share
	 * moves troops between that share and this count.
	 */
	private short reserveLeft = 0;
	/**
	 * Row on the current recruit page, 0 to 7, or the confirm row after the last general.
	 */
	private byte shareRow = 0;
	/**
	 * Each general's troop share on the recruit screen, as four digits, indexed by the general's
	 * position in the city's list.
	 */
	private byte[][] shareDigits = new byte[GameData.GENERALS][4];
	/**
	 * The edited share's value before the latest change, so that the change can be charged against
	 * reserveLeft.
	 */
	private short troopsBefore = 0;
	/**
	 * Set when a zero amount is confirmed. The next key clears it and returns to editing.
	 */
	private boolean zeroAmountWarning = false;
	/**
	 * Amounts of gold, food and treasure to send on the transport screen, for rows 0 to 2.
	 */
	private short[] transferAmounts = new short[3];
	/**
	 * Upper bounds for each amount row, worked out on entering the trade, transport and supplies
	 * screens. Any edit that would pass its bound is undone.
	 */
	private short[] amountLimits = new short[3];
	/**
	 * Gold amount entered on the reward screen.
	 */
	private short rewardAmount = 0;
	/**
	 * City view: true while single generals are paged through instead of the city summary.
	 */
	private boolean browsingGenerals = false;
	/**
	 * Trade screen: true while the conversion direction is being chosen, before any digits can be
	 * edited.
	 */
	private boolean choosingTrade = false;
	/**
	 * Amount received in the trade. paintTrade recomputes it on every frame, and the trade handler
	 * computes it again on confirming.
	 */
	private int tradeResult = 0;
	/**
	 * Set once the title screen has asked gameData for the save-slot list. Until then the load
	 * view ignores keys.
	 */
	private boolean slotsLoaded = false;
	/**
	 * Index into gameData's own-unit arrays of the unit being placed or commanded.
	 */
	public byte unitIndex = 0;

	/**
	 * False during the initial placement of units. finishMove sets it after the last unit is
	 * placed, and from then on each step costs mobility.
	 */
	public boolean deployed = false;

	/**
	 * Guards showStartPosition, so the unit being placed is captured only once.
	 */
	public boolean placing = false;

	/**
	 * Free steps left for the unit being placed. Each placement starts with 3.
	 */
	public byte freeSteps = 0;

	/**
	 * Map cell shown in the top-left corner of the battle view. Cursor and unit screen positions
	 * are offsets from this cell.
	 */
	public byte viewCol = 0;
	public byte viewRow = 0;

	/**
	 * Absolute map cell of the selected unit.
	 */
	public byte unitX = 0;
	public byte unitY = 0;

	/**
	 * Saved cursor used when cancelling. Moves store absolute map cells here, while tactic and
	 * scout commands store screen offsets; the cancel code restores each kind to the matching
	 * field.
	 */
	public byte savedX = 0;

	public byte savedY = 0;

	/**
	 * View origin saved when a tactic or scout command starts, and restored on cancel.
	 */
	public byte savedViewCol = 0;

	public byte savedViewRow = 0;

	/**
	 * Screen offset of the battle cursor inside the view: 0 to 10 for the column and 0 to 11 for
	 * the row. Both are written through byte casts.
	 */
	public short cursorCol = 3;

	public short cursorRow = 3;

	/**
	 * The flags from here down to generalInfoShown make up the battle map's input mode. The key
	 * handlers test them in a fixed order, so when several are set, the first one tested decides
	 * what a key does.
	 */
	public boolean moving = false;

	public boolean scouting = false;

	public boolean usingTactic = false;

	public boolean choosingTarget = false;

	public boolean commandBarOpen = false;

	public boolean tacticListOpen = false;

	public boolean pickingUnit = false;

	public boolean commandActive = false;

	public boolean generalInfoShown = false;

	/**
	 * Entry shown in the tactic list or in the field-battle strategy list.
	 */
	public byte menuIndex = 0;
	/**
	 * Number of tactics the current general may use. It bounds moveTacticCursor and decides which
	 * neighbour drawTacticPanel shows.
	 */
	public byte tacticCount = 16;

	/**
	 * Highlighted entry of the battle command bar, 0 to 5, which runMenuAction receives. 0 moves,
	 * 1 opens tactics, 2 picks an attack target, 3 scouts, 4 retreats, and 5 sets phase 1.
	 */
	public byte command = 0;
	public boolean tacticResultShown = false;

	public boolean choosingRetreatCity = false;

	/**
	 * Mobility before the current move, put back if the move is cancelled.
	 */
	public byte savedMobility = 0;

	/**
	 * Set once the moving unit has taken a step. Cancel uses it to choose between undoing the
	 * steps and dropping the move.
	 */
	public boolean unitMoved = false;

	public boolean villagePrompt = false;

	public boolean healPrompt = false;

	public String promptText;
	/**
	 * Battle notice code. While it is above 0, drawUnitsAndHud shows getStatusText(effectCode),
	 * and handleBattleKey acts on it and clears it.
	 */
	public byte effectCode = 0;

	/**
	 * Gold and food entered on the supplies screen. Both are cleared when that screen is left.
	 */
	private short warFood;

	private short warGold;

	/**
	 * When set, the supplies panel shows the new-governor dialog, and left and right flip choice
	 * instead of picking a field.
	 */
	private boolean governorPrompt;

	/**
	 * General ids of the player's general and the opposing general in a battle or duel. Scouting
	 * and shopping reuse general.
	 */
	public short general = 0;

	public short opponent = 0;

	/**
	 * A retreat the player cannot back out of: while it is set, cancel on the city choice does
	 * nothing.
	 */
	public boolean forcedRetreat = false;

	/**
	 * Set when the field battle's terrain has no background of its own, so drawTerrainTiles draws
	 * overlay tiles on the default picture. clearWarFlag resets it.
	 */
	private boolean terrainOverlay = false;

	/**
	 * Number of columns the field battle view is scrolled right, 0 to 5. Every tile x is shifted
	 * left by 16 pixels per step.
	 */
	public byte fieldScroll = 0;

	/**
	 * Pixel position of the moving icon. setMoveLine sets it, and its target, from grid cells at
	 * 16 pixels each.
	 */
	public short animX = 0;

	public short animY = 0;

	public short animTargetX = 0;

	public short animTargetY = 0;
	/**
	 * Field battle stage: 1 while the formation is chosen, 2 once the fight runs.
	 */
	public byte fieldStage = 1;
	/**
	 * Formation picked for the field battle, 0 to 3.
	 */
	private byte formationIndex = 0;
	/**
	 * drawFieldBattle sets this on the first frame of an ended battle, and handleFieldKey later
	 * reads it to finish the battle.
	 */
	public boolean leaving = false;
	/**
	 * Top-left corner of the minimap. drawGridFrame sets it before any marker is drawn.
	 */
	public int minimapX = 0;
	public int minimapY = 0;
	/**
	 * True while the icon started by setMoveLine is travelling. drawMovingIcon clears it on
	 * arrival.
	 */
	public boolean iconMoving = false;
	/**
	 * Set when strategy 5 succeeds. While it is set, handleFieldKey ignores keys and
	 * drawBattleGrid draws the marker from drawRightMarker; enemyBlastBurning does the same
	 * through drawLeftMarker.
	 */
	public boolean blastBurning = false;
	public boolean enemyBlastBurning = false;
	/**
	 * Keypad-style direction of the moving icon: 2 up, 8 down, 4 left, 6 right.
	 */
	private byte moveDirection = 0;
	/**
	 * Set when strategy 1 succeeds. Once its message is dismissed, handleFieldKey reports
	 * resultState 1.
	 */
	private boolean challengeAccepted = false;
	/**
	 * True while the field battle's strategy list is open.
	 */
	private boolean strategyListOpen = false;
	/**
	 * Duel phase: 0 while fighting. handleDuelKey copies duelResult into it, so that paintDuel can
	 * record the outcome.
	 */
	public byte duelStep = 0;
	/**
	 * Stage of the exchange being animated: 1 walk in, 2 strike, 3 walk back, as
	 * drawAnimationFrame reads it.
	 */
	public byte attackRound = 1;
	/**
	 * Frame counter inside the current animation stage; it goes back to 0 when the stage ends.
	 */
	public byte animFrame = 0;

	/**
	 * Duel command under the cursor, 0 to 5, laid out three to a row.
	 */
	public byte commandIndex = 0;

	/**
	 * Command chosen for the enemy by chooseEnemyCommand at the end of the player's exchange.
	 */
	public byte enemyCommandIndex = 0;

	/**
	 * True while the player is picking a duel command. Select clears it, and the round then runs.
	 */
	public boolean choosingCommand = true;

	/**
	 * 0 while the player's command plays, and non-zero while the enemy's does.
	 */
	public byte duelTurn = 0;

	/**
	 * Which side lost the duel or gave way. It has a meaning only once duelResult is set.
	 */
	public boolean playerLost = false;

	/**
	 * Duel outcome: 0 none yet, 1 a general fell, 2 surrender or successful persuasion, 3
	 * successful retreat, 100 a failed attempt whose notice is waiting to be dismissed.
	 */
	public byte duelResult = 0;

	/**
	 * Number of falling-animation frames already drawn. Drawing stops advancing once it reaches 3.
	 */
	public byte deathFrame = 0;
	/**
	 * Which strike knocked the general down. drawCasualtyReport shifts the fallen sprites by it.
	 */
	public byte fallSlot = 0;
	/**
	 * Set while the persuasion speech is on screen, before the persuade attempt itself runs.
	 */
	public boolean persuading = false;

	/**
	 * Text shown in the duel status line on every frame.
	 */
	public String duelLabel = "请选择执行命令";

	/**
	 * Index into GameStrings.weaponDescriptions of a duel message to show, or -1 for none.
	 */
	public byte duelMessageIndex = -1;
	/**
	 * The shop and the trade run for an army in the field rather than for a city: prices and
	 * trades use the campaign gold and food, and results go to gameData.resultState or
	 * gameData.stepResult.
	 */
	public boolean inVillage = false;

	/**
	 * Top edge of the duel sprites.
	 */
	public int baseY = 110;

	/**
	 * The ending screen shows the score page instead of the text pages, and one key then returns
	 * to the menu.
	 */
	private boolean showScore = false;
	/**
	 * Set after the last ending page, so that the next key goes back to the menu.
	 */
	private boolean endingDone = false;
	/**
	 * Next ending page to fetch. changeScreen sets it from gameData.currentOrder.
	 */
	private byte endingPage;
	/**
	 * Its class is used only to look up resources by path.
	 */
	private Object resourceHost = new Object();

	/**
	 * Scratch buffer that every loadResourceImage call reads into. One call reads at most its
	 * 20480 bytes.
	 */
	private byte[] imageBuffer = new byte[20480];

	/**
	 * Layout of the last wrapped text: characters per line, lines that fit in the box, and lines
	 * in all.
	 */
	private int charsPerLine, linesPerPage, totalLines;

	/**
	 * First text line that drawWrappedText shows. It is a single field shared by every wrapped
	 * text, so while it is non-zero it shifts any wrapped text that is drawn, not just the about
	 * page.
	 */
	private int scrollLine;

	/**
	 * Horizontal offset of the loading square from x 53.
	 */
	private int loadingProgress = 1;

	/**
	 * Owner of this canvas, called to return to the menu and to exit.
	 */
	public Sango game;


	/**
	 * Builds the city position map and fixes the canvas size. gameData is not set here and must be
	 * assigned before the game screens are used.
	 */
	public StrategyCanvas(Sango sango) {
		// With false, key events are not suppressed, so keyPressed receives them.
		super(false);

		// numbered map positions; zero marks an empty cell
		cityGrid[3][23] = 29;
		cityGrid[4][2] = 3;
		cityGrid[6][13] = 17;
		cityGrid[6][20] = 28;
		cityGrid[7][1] = 1;
		cityGrid[7][17] = 22;
		cityGrid[8][19] = 32;
		cityGrid[9][16] = 20;
		cityGrid[10][5] = 5;
		cityGrid[10][11] = 10;
		cityGrid[10][23] = 30;
		cityGrid[11][14] = 13;
		cityGrid[11][19] = 25;
		cityGrid[12][9] = 9;
		cityGrid[13][17] = 19;
		cityGrid[13][21] = 34;
		cityGrid[14][7] = 6;
		cityGrid[15][14] = 14;
		cityGrid[15][20] = 23;
		cityGrid[17][12] = 12;
		cityGrid[18][8] = 8;
		cityGrid[18][23] = 31;
		cityGrid[19][14] = 15;
		cityGrid[19][17] = 21;
		cityGrid[20][20] = 26;
		cityGrid[21][25] = 35;
		cityGrid[22][5] = 4;
		cityGrid[23][15] = 18;
		cityGrid[23][21] = 27;
		cityGrid[24][24] = 33;
		cityGrid[25][12] = 11;
		cityGrid[27][3] = 2;
		cityGrid[27][9] = 7;
		cityGrid[27][20] = 24;
		cityGrid[28][16] = 16;
		cityGrid[28][27] = 36;

		setFullScreenMode(true);

		// The size is fixed at 176 by 208 rather than taken from getWidth and getHeight.
		canvasWidth = 176;
		canvasHeight = 208;

		game = sango;
	}

	/**
	 * Empties all ten slots of images and asks the VM to collect garbage, so the old screen's
	 * pictures can be freed before the next screen loads its own.
	 */
	private final void clearImageCache(int count) {
		for (int index = 0; index < 10; index++)
			images[index] = null;
		System.gc();
	}

	/**
	 * Clears the shared row cursor and prompt state. It runs at the end of every screen change, so
	 * each screen opens on its first row with no prompt.
	 */
	private final void resetState() {
		selectedIndex = 0;
		confirmingSelection = false;
		choice = 0;
		promptChoice = 0;
	}

	/** An amount form (输送, 奖赏) opens afresh: no digit being edited, no confirm armed, all amounts 0. */
	private final void clearAmounts() {
		editing = false;
		zeroAmountWarning = false;
		digitIndex = 0;
		for (byte i = 0; i < 4; i++)
			amounts[i] = 0;
	}

	/**
	 * Leaves the current screen and enters screenId in three steps. The first switch clears the
	 * images and counters of the screen being left, the second loads the images, music and status
	 * text of the new one, and the last lines reset pressedKey and the shared cursor. Because
	 * screens reuse the images array, everything the new screen needs has to be loaded in the
	 * second switch.
	 */
	public final void changeScreen(byte screenId) {
		logMessage(new StringBuffer().append("curScreenID:")
				.append(currentScreen).toString());
		switch (currentScreen) {
		case 21:
			clearImageCache(10);
			break;
		case 14:
			clearImageCache(5);
			// Supplies amounts are cleared so that the next supplies screen starts at zero.
			warFood = 0;
			warGold = 0;
			break;
		case 20:
			clearImageCache(7);
			break;
		case 11:
		case 15:
			clearImageCache(1);
			break;

		case 22:
			clearImageCache(3);
			// Every duel counter goes back to its starting value, so the next duel opens with the
			// player choosing a command.
			duelStep = 0;
			attackRound = 1;
			animFrame = 0;
			commandIndex = 0;
			enemyCommandIndex = 0;
			choosingCommand = true;
			duelTurn = 0;
			playerLost = false;
			duelResult = 0;
			deathFrame = 0;
			fallSlot = 0;
			persuading = false;
			duelMessageIndex = -1;
			messagePending = false;
			break;

		case 8:
			clearImageCache(3);
			for (byte i = 0; i < 4; i++)
				amounts[i] = 0;
			break;

		case 13:
			clearImageCache(3);
			break;

		case 17:
			clearImageCache(2);
			// The shop reopens on its first shelf, with inVillage false.
			shopShelf = 0;
			inVillage = false;
			break;

		case 19:
			clearImageCache(2);
			break;
		case 12:
			clearImageCache(6);
			for (byte i = 0; i < 4; i++)
				amounts[i] = 0;
			rewardAmount = 0;
			break;
		case 16:
			clearImageCache(5);
			for (byte i = 0; i < 4; i++)
				amounts[i] = 0;
			inVillage = false;
			break;
		case 5:
			// Leaving the city view drops general browsing and the empty-city layout.
			clearImageCache(3);
			browsingGenerals = false;
			cityEmpty = false;
			break;
		case 0:
			clearImageCache(1);
			break;
		case 6:
			clearImageCache(4);
			submenuOpen = false;
			commandCategory = 0;
			commandItem = 0;
			// falls through to the list cleanup of screen 7
		case 7:
			clearImageCache(1);
			markedCount = 0;
			cityEmpty = false;
			lastSelected = 0;
			choosingCommander = false;
			break;
		case 9:
			// The transfer amounts are cleared on leaving so the next entry starts with empty
			// amounts.
			for (byte i = 0; i < 3; i++)
				transferAmounts[i] = 0;
			clearImageCache(4);
			clearImageCache(1);
			break;
		case 10:
			clearImageCache(1);
			break;
		case 4:
			clearImageCache(2);
			break;
		}
		// Cleanup above is keyed on the screen being left and loading below on the screen being
		// entered, so currentScreen must be replaced between the two switches; moving this line would
		// free the new screen's images or load the old one's.
		currentScreen = screenId;
		logMessage(new StringBuffer().append("nextScreenID:").append(
				currentScreen).toString());

		switch (currentScreen) {
		case 20:
			// The battle map frees the shared background and banner as well as the slots. It then
			// loads the cursor into slot 0, the terrain strip into 4, the unit sprites into 5 and
			// the command bar into 6.
			releaseImages();
			images[0] = loadResourceImage(2);
			images[4] = loadResourceImage(31);
			images[5] = loadResourceImage(51);
			images[6] = loadResourceImage(52);

			 // Music only changes when musicOn is set; with no track playing the first track
			 // starts, otherwise the current track is stopped and replaced only if it differs from
			 // the one this screen wants.
			 if (musicOn) {
				if (currentMusic == 0)
					playMusic(1);
				else if (currentMusic != 3) {
					stopMusic();
					playMusic(3);
				}
			}
			break;

		case 13:
			// The develop screen loads the chosen officer's avatar and a status line that gives
			// the gold the order will cost.
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);
			if (headerImage == null)
				headerImage = loadResourceImage(90);
			images[1] = loadAvatar(gameData.selectedOfficer);
			message = new StringBuffer().append("将消耗金子")
					.append(gameData.selectedOption).toString();
			break;
		case 1:
			// The splash stays up for two seconds: the calling thread sleeps before the title
			// images are loaded.
			sleepMillis(2000);
			images[0] = loadResourceImage(106);
			images[1] = loadResourceImage(107);
			if (cursorImage == null)
				cursorImage = loadResourceImage(109);
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);

			 if (musicOn) {
				if (currentMusic == 0)
					playMusic(1);
				else if (currentMusic != 1) {
					stopMusic();
					playMusic(1);
				}
			}
			break;
		case 5:
			// The city view loads a picture three panels wide (summary, general page, empty-city
			// page), plus the first general's avatar twice. images[1] serves the summary, and
			// images[2] is the browsing copy that handleCityInfoKey replaces for each general.
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);
			if (bannerImage == null)
				bannerImage = loadResourceImage(303);
			images[0] = loadResourceImage(310);
			// With no generals, the empty-city layout is used, and dispatchState closes it on any
			// key.
			if (gameData.generalCounts[gameData.targetCity] > 0) {
				images[1] = loadAvatar(gameData.cityGenerals[gameData.targetCity][0]);
				images[2] = loadAvatar(gameData.cityGenerals[gameData.targetCity][0]);
			} else {
				cityEmpty = true;
				message = "城市基本信息";
				choice = 1;
			}
			break;
		case 4:
			// The strategy map loads its overview picture and its cursor, then sets the status
			// text for the cell under the map cursor.
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);
			images[0] = loadResourceImage(1);
			images[1] = loadResourceImage(2);
			updateStatusText();

			 if (musicOn) {
				if (currentMusic == 0)
					playMusic(1);
				else if (currentMusic != 2) {
					stopMusic();
					playMusic(2);
				}
			}
			break;
		case 6:
			// The main menu loads the governor's avatar into slot 0, two frame pictures into slots
			// 1 and 2, and the submenu strip into slot 3.
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);
			if (bannerImage == null)
				bannerImage = loadResourceImage(303);
			images[0] = loadAvatar(gameData.cityGovernors[gameData.currentCity]);
			images[1] = loadResourceImage(10);
			images[2] = loadResourceImage(12);
			images[3] = loadResourceImage(307);
			 if (musicOn) {
				if (currentMusic == 0)
					playMusic(1);
				else if (currentMusic != 2) {
					stopMusic();
					playMusic(2);
				}
			}
			break;
		case 16:
			// The trade screen opens on the direction choice, with every digit at zero.
			for (byte i = 0; i < 4; i++)
				amounts[i] = 0;
			choosingTrade = true;
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);
			if (headerImage == null)
				headerImage = loadResourceImage(90);
			images[1] = loadResourceImage(16);
			images[2] = loadResourceImage(308);
			images[3] = loadResourceImage(309);
			if (inVillage) {
				// Each cap stops the bought resource from passing 9999. For example, with 3000
				// gold and 7000 food, 3000*4/3 + 7000 = 11000 is too much, so the gold spent is
				// capped at (9999-7000)*3/4 = 2249. That buys 2998 food and leaves 9998.
				amountLimits[0] = gameData.campaignGold * 4 / 3
						+ gameData.campaignFood > 9999 ? (short) ((9999 - gameData.campaignFood) * 3 / 4)
						: gameData.campaignGold;
				// Selling food works at 3:4. With 8000 food and 5000 gold, 6000 + 5000 passes
				// 9999, so the food cap is (9999-5000)*4/3 = 6665, which returns 4998 gold for a
				// total of 9998.
				amountLimits[1] = gameData.campaignFood * 3 / 4
						+ gameData.campaignGold > 9999 ? (short) ((9999 - gameData.campaignGold) * 4 / 3)
						: gameData.campaignFood;
			} else {
				// The same two caps, worked out from the current city's gold and food instead of
				// the campaign's.
				amountLimits[0] = gameData.cityGold[gameData.currentCity] * 4
						/ 3
						+ gameData.cityFood[gameData.currentCity] > 9999 ? (short) ((9999 - gameData.cityFood[gameData.currentCity]) * 3 / 4)
						: gameData.cityGold[gameData.currentCity];
				amountLimits[1] = gameData.cityFood[gameData.currentCity]
						* 3
						/ 4
						+ gameData.cityGold[gameData.currentCity] > 9999 ? (short) ((9999 - gameData.cityGold[gameData.currentCity]) * 4 / 3)
						: gameData.cityFood[gameData.currentCity];
			}
			break;
		case 18:
			// The save and load screen loads the frame, the background and the row cursor.
			if (headerImage == null)
				headerImage = loadResourceImage(90);
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);
			if (cursorImage == null)
				cursorImage = loadResourceImage(109);
			message = "请选择记录";
			break;
		case 24:
			if (headerImage == null)
				headerImage = loadResourceImage(90);
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);
			message = "系统环境设置";
			// The first flag shows the inverse of musicOn, so the settings screen displays the
			// current sound state.
			if (musicOn)
				settings[0] = 0;
			else
				settings[0] = 1;
			break;
		case 8:
			// The recruit screen opens in the entry stage with all share state cleared. Slot 0 is
			// the panel, slot 1 the digit marker and slot 2 the reserve icon.
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);
			if (headerImage == null)
				headerImage = loadResourceImage(90);
			images[0] = loadResourceImage(89);
			images[1] = loadResourceImage(16);
			images[2] = loadResourceImage(96);
			detailMode = false;
			editing = false;
			browsingRows = true;
			digitIndex = 0;
			reserveLeft = 0;
			shareRow = 0;
			troopsBefore = 0;
			for (byte i = 0; i < 4; i++)
				amounts[i] = 0;
			message = "征100兵 需 20金";
			// Lists show eight entries per page and the confirm row after the last: 0 to 7 entries
			// give one page, and 8 give two, the second holding only the confirm row.
			pageCount = (byte) (gameData.generalCounts[gameData.currentCity] / 8 + 1);
			pageIndex = 0;
			break;
		case 7:
			// The list background goes into slot 0; which ids get listed depends on why the list
			// was opened.
			images[0] = loadResourceImage(13);
			if (gameData.useSelectedGeneral) {
				// The array is shared with gameData rather than copied, so changes made through
				// listIds are seen there too.
				listIds = gameData.cityGenerals[gameData.currentCity];
				listCount = gameData.generalCounts[gameData.currentCity];
			} else if (gameData.mapMode == 3 && gameData.mapSubMode == 5) {
				choosingCommander = true;
				listIds = gameData.pendingIds;
				listCount = gameData.pendingCount;
			} else {
				listIds = gameData.defaultIds;
				listCount = gameData.defaultCount;
			}
			// Same eight-per-page count as the recruit screen, applied to whichever unit list
			// was chosen above.
			pageCount = (byte) (listCount / 8 + 1);
			pageIndex = 0;
			break;
		case 0:
			// The splash loads its centre picture and its bottom strip.
			images[0] = loadResourceImage(300);
			images[1] = loadResourceImage(0);
			break;
		case 10:
			// The result screen shows the result general's avatar under the shared banner.
			if (bannerImage == null)
				bannerImage = loadResourceImage(303);
			images[0] = loadAvatar(gameData.resultGeneral);
			message = "执行结果";
			break;
		case 22:
			// The duel loads the status background, the command panel, the sprite sheet and the
			// player's general's avatar, so general has to be set before the duel is entered.
			images[0] = loadResourceImage(59);
			images[1] = loadResourceImage(60);
			images[2] = loadResourceImage(304);
			images[3] = loadAvatar(general);
			break;
		case 21:
			// Every field battle starts at the formation choice, on formation 0.
			fieldStage = 1;
			formationIndex = 0;
			byte level;
			// A positive value picks the background image by number; zero or the negative result
			// for slot 2 falls back to the default image and the extra overlay, and sets
			// terrainOverlay.
			if ((level = terrainBackground(gameData.battleTerrain)) > 0)
				images[0] = loadResourceImage(level);
			else {
				images[0] = loadResourceImage(101);
				images[8] = loadResourceImage(306);
				terrainOverlay = true;
			}
			// Slot 9 holds the unit tile sheet, 4 the moving-icon strip, 2 the dirty-tile patch
			// and 1 the lower panels. Slots 5 and 6 hold the two generals' avatars.
			images[9] = loadResourceImage(56);
			images[4] = loadResourceImage(63);
			images[2] = loadResourceImage(58);
			images[1] = loadResourceImage(305);
			images[5] = loadAvatar(general);
			images[6] = loadAvatar(opponent);
			break;
		case 11:
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);
			if (bannerImage == null)
				bannerImage = loadResourceImage(303);
			images[0] = loadAvatar(gameData.selectedOfficer);
			message = "执行结果";
			break;
		case 15:
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);
			if (headerImage == null)
				headerImage = loadResourceImage(90);
			// The force panel opens on the first force in forceOrder, which matches selectedIndex
			// 0 after resetState.
			short slotValue = gameData.lordPortraits[gameData.lordIds[gameData.forceOrder[0]]];
			images[0] = loadAvatar(slotValue);
			message = "请选择势力进行操作";
			break;
		case 19:
			// Events below 14 get a full-screen page with a title image in slot 1. The rest are
			// shown as a dialog, so only the dialog image is loaded. updateEventText then sets the
			// picture and the text.
			if (gameData.eventType < 14)
				images[1] = loadResourceImage(119);
			else if (dialogImage == null)
				dialogImage = loadResourceImage(20);
			updateEventText();
			break;

		case 23:
			// prepareEnding runs before selectedOption is read. Option 1 shows the score page; any
			// other value shows the ending text pages, starting at gameData.currentOrder.
			gameData.prepareEnding();
			titleImage = loadResourceImage(119);
			if (gameData.selectedOption == 1) {
				images[0] = loadResourceImage(132);
				message = new StringBuffer()
						.append(
								gameData.generalNames[gameData.lordIds[gameData.playerSlot]])
						.append(GameStrings.outcomeTexts[gameData.selectedOption])
						.toString();
				showScore = true;
			} else {
				images[0] = loadResourceImage(131);
				message = new StringBuffer()
						.append(
								gameData.generalNames[gameData.lordIds[gameData.playerSlot]])
						.append(GameStrings.outcomeTexts[gameData.selectedOption])
						.toString();
				endingPage = gameData.currentOrder;
			}
			break;

		case 17:
			// The weapon shop loads its panel into slot 0 and the marker into slot 1.
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);
			images[0] = loadResourceImage(93);
			images[1] = loadResourceImage(16);
			message = "请选择购买的兵器";
			break;

		case 9:
			// Transport opens with the digits cleared. Each limit keeps the receiving city at or
			// below 9999 gold and food and 99 treasure.
			clearAmounts();
			images[1] = loadResourceImage(16);
			images[2] = loadResourceImage(309);
			if (headerImage == null)
				headerImage = loadResourceImage(90);
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);
			message = new StringBuffer().append("城内金子:")
					.append(gameData.cityGold[gameData.currentCity]).append(
							"粮食: ").append(
							gameData.cityFood[gameData.currentCity]).append(
							"宝:").append(
							gameData.treasury[gameData.currentCity]).toString();
			// For example, sending gold from a city with 5000 to one holding 7000 caps the amount
			// at 9999 - 7000 = 2999.
			amountLimits[0] = gameData.cityGold[gameData.currentCity]
					+ gameData.cityGold[gameData.targetCity] > 9999 ? (short) (9999 - gameData.cityGold[gameData.targetCity])
					: gameData.cityGold[gameData.currentCity];
			amountLimits[1] = gameData.cityFood[gameData.currentCity]
					+ gameData.cityFood[gameData.targetCity] > 9999 ? (short) (9999 - gameData.cityFood[gameData.targetCity])
					: gameData.cityFood[gameData.currentCity];
			amountLimits[2] = gameData.treasury[gameData.currentCity]
					+ gameData.treasury[gameData.targetCity] > 99 ? (short) (99 - gameData.treasury[gameData.targetCity])
					: (short) gameData.treasury[gameData.currentCity];
			break;

		case 12:
			// The reward screen opens with nothing entered. Slot 4 holds the officer's avatar and
			// slot 5 the label strip.
			rewardAmount = 0;
			clearAmounts();
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);
			if (headerImage == null)
				headerImage = loadResourceImage(90);
			images[1] = loadResourceImage(16);
			images[4] = loadAvatar(gameData.selectedOfficer);
			images[5] = loadResourceImage(309);
			message = "君主犒赏将士";
			break;

		case 14:
			images[0] = loadResourceImage(16);
			images[1] = loadResourceImage(308);
			if (headerImage == null)
				headerImage = loadResourceImage(90);
			images[4] = loadResourceImage(309);
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);
			// Here the supplies limits are simply the city's current gold and food.
			amountLimits[0] = gameData.cityGold[gameData.currentCity];
			amountLimits[1] = gameData.cityFood[gameData.currentCity];
			message = new StringBuffer().append("城内金子:")
					.append(amountLimits[0]).append("粮食: ").append(
							amountLimits[1]).toString();
			break;

		case 25:
			// The about screen needs only the background; drawAbout draws the rest.
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);
			message = "上下键滚动屏幕";
			break;
		}
		pressedKey = 0;
		// resetState runs last, so every screen opens with selectedIndex 0 and no prompt.
		resetState();
	}

	/**
	 * Gives the field battle background for a terrain code: 98, 99 or 100 for the listed codes, -2
	 * for code 2, and 0 for any other code. changeScreen treats any result that is not above 0 as
	 * the default background with overlay tiles.
	 */
	private final byte terrainBackground(byte slot) {
		int value = 0;
		switch (slot) {
		case 2:
			value = -2;
			break;
		case 0:
		case 1:
		case 3:
		case 4:
			value = 98;
			break;
		case 6:
			value = 99;
			break;
		case 5:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			value = 100;
			break;
		default:
			value = 0;
			break;
		}
		return (byte) value;
	}

	/**
	 * Places the battle view so that the first cursor position sits three cells in from its
	 * top-left corner, then clamps the origin to columns 0 to 21 and rows 0 to 6. For example, a
	 * cursor at column 2 gives -1, which becomes 0.
	 */
	public final void initCenterPos() {
		logMessage("call initCenterPos()");
		viewCol = (byte) (gameData.cursorXs[0] - 3);
		viewRow = (byte) (gameData.cursorYs[0] - 3);
		if (viewCol < 0)
			viewCol = 0;
		else if (viewCol > 21)
			viewCol = 21;

		if (viewRow < 0)
			viewRow = 0;
		else if (viewRow > 6)
			viewRow = 6;
	}

	/**
	 * Resets all battle map state before a new battle: mode flags, placement, view, cursors,
	 * prompts and the terrain overlay. Deployment starts over because deployed and placing are
	 * both cleared.
	 */
	public final void clearWarFlag() {
		logMessage("call clearWarFlag()");
		moving = false;
		scouting = false;
		usingTactic = false;
		choosingTarget = false;
		commandBarOpen = false;
		tacticListOpen = false;
		pickingUnit = false;
		commandActive = false;
		generalInfoShown = false;
		tacticResultShown = false;

		deployed = false;

		choosingRetreatCity = false;

		placing = false;

		freeSteps = 0;

		viewCol = 0;
		viewRow = 0;

		unitX = 0;
		unitY = 0;

		cursorCol = 3;
		cursorRow = 3;

		animTargetX = 0;
		animTargetY = 0;

		promptChoice = 0;

		menuIndex = 0;
		savedMobility = 0;

		unitMoved = false;

		villagePrompt = false;

		healPrompt = false;
		effectCode = 0;
		forcedRetreat = false;
		terrainOverlay = false;
	}

	/**
	 * Drops every command mode but leaves pickingUnit set, so the next select on the battle map
	 * picks a unit.
	 */
	public final void resetMoveFlags() {
		moving = false;
		scouting = false;
		usingTactic = false;
		choosingTarget = false;
		commandBarOpen = false;
		tacticListOpen = false;
		pickingUnit = true;
		commandActive = false;
		generalInfoShown = false;
	}


    // Drops the banner and background images.
    private final void releaseImages() {
        bannerImage = null;
        backgroundImage = null;
        clearImageCache(10);
    }

    /**
     * Develop screen: two city values chosen by categoryIndex (categories 3 and 4 share the first
     * of them), then the title, the status line and the yes/no buttons. Category 2 and unknown
     * categories draw no values.
     */
    private final void drawDevelopPanel(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(headerImage, canvasWidth >> 1, 40, 17);
        graphics.drawImage(images[1], 107, 59, 20);
        graphics.setColor(0xFFFFFF);
        // The name plate is cut from the button strip at x 58. buttonImage is loaded by
        // drawPointer.
        graphics.drawRegion(buttonImage, 58, 0, 29, 17, 0, 50, 62, 17);
        graphics.drawString(gameData.generalNames[gameData.selectedOfficer], 83, 65, 17);

        switch(gameData.categoryIndex) {
        case 0:
            graphics.drawString((new StringBuffer()).append("\u7CAE\u98DF: ").append(gameData.cityFood[gameData.currentCity]).toString(), 30, 82, 20);
            graphics.drawString((new StringBuffer()).append("\u519C\u4E1A: ").append(gameData.cityAgriculture[gameData.currentCity]).toString(), 30, 102, 20);
            break;

        case 1:
            graphics.drawString((new StringBuffer()).append("\u91D1\u5B50: ").append(gameData.cityGold[gameData.currentCity]).toString(), 30, 82, 20);
            graphics.drawString((new StringBuffer()).append("\u5DE5\u4E1A: ").append(gameData.cityCommerce[gameData.currentCity]).toString(), 30, 102, 20);
            break;

        case 3:
            graphics.drawString((new StringBuffer()).append("\u7EDF\u6CBB: ").append(gameData.cityMorale[gameData.currentCity]).toString(), 30, 82, 20);
            graphics.drawString((new StringBuffer()).append("\u9632\u707E: ").append(gameData.cityDefense[gameData.currentCity]).toString(), 30, 102, 20);
            break;

        case 4:
            graphics.drawString((new StringBuffer()).append("\u7EDF\u6CBB: ").append(gameData.cityMorale[gameData.currentCity]).toString(), 30, 82, 20);
            graphics.drawString((new StringBuffer()).append("\u4EBA\u53E3: ").append(gameData.cityPopulation[gameData.currentCity]).toString(), 30, 102, 20);
            break;

        case 2:
        default:
            break;
        }
        drawTitle(graphics, GameStrings.categoryTables[2][gameData.categoryIndex]);
        drawStatusText(graphics);
        drawPointer(graphics, choice);
    }

    /**
     * Reward screen: the officer's avatar and name, two label cells chosen by selectedIndex, and
     * either the digits being edited or the stored rewardAmount.
     */
    private final void drawRewardPanel(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(headerImage, canvasWidth >> 1, 40, 17);
        graphics.drawImage(images[4], 55, 55, 17);
        graphics.drawRegion(buttonImage, 58, 0, 29, 17, 0, 95, 58, 20);
        graphics.drawString(gameData.generalNames[gameData.selectedOfficer], 97, 86, 20);
        // The labels come from a strip of 15-pixel cells. The left label starts at
        // 15*selectedIndex and the right one at 75-15*selectedIndex, so row 0 shows cells 0 and 5,
        // and row 1 shows cells 1 and 4.
        graphics.drawRegion(images[5], 0, 15 * selectedIndex, 27, 15, 0, 30, 115, 20);
        graphics.drawRegion(images[5], 0, 75 - 15 * selectedIndex, 27, 15, 0, 120, 115, 20);
        if(editing) {
            // amounts[0] is the ones digit and sits rightmost. Each higher digit moves left by
            // digitSpacing. With a spacing of 7, digits 0..3 land at x 100, 93, 86 and 79.
            for(byte digit = 0; digit < 4; digit++) {
                if(digitIndex == digit)
                    graphics.setColor(0xf85952);
                else
                    graphics.setColor(0xffffff);
                graphics.drawString(String.valueOf(amounts[digit]), 100 - digitSpacing * digit, 117, 24);
            }

            // The edit marker sits 7 pixels left of the active digit's right edge; digitIndex 2
            // puts it at x 79.
            graphics.drawImage(images[1], 93 - digitSpacing * digitIndex, 111, 20);
        } else {
            graphics.drawString((new StringBuffer()).append(rewardAmount).toString(), 86, 117, 17);
        }
        drawTitle(graphics, GameStrings.categoryTables[1][2]);
        drawStatusText(graphics);
        if(zeroAmountWarning)
            drawDialog(graphics, "\u5956\u8D4F\u9EC4\u91D1\u4E0D\u80FD\u4E3A0!");
        if(confirmingSelection)
            drawPointer(graphics, choice);
    }

    /**
     * Recruit screen, in one of two layouts. In detailMode it draws the sharing list with page
     * arrows; otherwise it draws the entry panel with the city's gold, the troops held by
     * generals, the reserve and the amount digits.
     */
    private final void drawRecruitPanel(Graphics graphics) {
        if(detailMode) {
            graphics.setColor(0);
            graphics.drawImage(backgroundImage, 0, 0, 20);
            graphics.drawImage(images[2], 122, canvasHeight - 2, 36);
            graphics.drawString(String.valueOf(reserveLeft), 140, canvasHeight - 2, 36);
            graphics.drawString("\u8BF7\u5206\u914D\u540E\u5907\u5175", 60, canvasHeight - 2, 33);
            drawTitle(graphics, GameStrings.categoryTables[0][2]);
            graphics.drawImage(cursorImage, 22, 33 + 18 * shareRow, 0);
            // A single-page list draws every general and then the confirm row straight after the
            // last one.
            if(pageCount == 1) {
                for(byte index = 0; index < gameData.generalCounts[gameData.currentCity]; index++) {
                    if(index == shareRow) {
                        if(editing)
                            graphics.drawImage(images[1], 145 - 6 * digitIndex, 24 + 18 * index, 20);
                        graphics.setColor(0xf85952);
                    } else {
                        graphics.setColor(0);
                    }
                    graphics.drawString(gameData.generalNames[gameData.cityGenerals[gameData.currentCity][index]], 30, 30 + 18 * index, 20);
                    graphics.drawString(GameStrings.unitTypeNames[gameData.unitTypes[gameData.cityGenerals[gameData.currentCity][index]]], 80, 30 + 18 * index, 20);
                    for(byte digit = 0; digit < 4; digit++)
                        graphics.drawString(String.valueOf(shareDigits[index][digit]), 146 - 6 * digit, 30 + 18 * index, 20);

                }

                graphics.setColor(0);
                // The confirm row goes on the row after the last general.
                graphics.drawString("\u51B3\u5B9A", 30, 30 + 18 * gameData.generalCounts[gameData.currentCity], 20);
            } else
            if(pageIndex < pageCount - 1) {
                // This is a full page that is not the last one. Absolute index maps to
                // screen row index % 8. The loop variable is a byte, so absolute indices must stay
                // below 128.
                for(byte index = (byte)(pageIndex * 8); index < (pageIndex + 1) * 8; index++) {
                    int row = index % 8;
                    // shareRow is relative to the page, so it is shifted by pageIndex*8 before
                    // being compared with the absolute index.
                    if(index == shareRow + pageIndex * 8) {
                        if(editing)
                            graphics.drawImage(images[1], 145 - 6 * digitIndex, 24 + 18 * row, 20);
                        graphics.setColor(0xf85952);
                    } else {
                        graphics.setColor(0);
                    }
                    graphics.drawString(gameData.generalNames[gameData.cityGenerals[gameData.currentCity][index]], 30, 30 + 18 * row, 20);
                    graphics.drawString(GameStrings.unitTypeNames[gameData.unitTypes[gameData.cityGenerals[gameData.currentCity][index]]], 80, 30 + 18 * row, 20);
                    for(byte digit = 0; digit < 4; digit++)
                        graphics.drawString(String.valueOf(shareDigits[index][digit]), 146 - 6 * digit, 30 + 18 * row, 20);

                }

            } else
            if(pageIndex == pageCount - 1) {
                for(byte index = (byte)(pageIndex * 8); index < gameData.generalCounts[gameData.currentCity]; index++) {
                    int row = index % 8;
                    if(index == shareRow + pageIndex * 8) {
                        if(editing)
                            graphics.drawImage(images[1], 145 - 6 * digitIndex, 24 + 18 * row, 20);
                        graphics.setColor(0xf85952);
                    } else {
                        graphics.setColor(0);
                    }
                    graphics.drawString(gameData.generalNames[gameData.cityGenerals[gameData.currentCity][index]], 30, 30 + 18 * row, 20);
                    graphics.drawString(GameStrings.unitTypeNames[gameData.unitTypes[gameData.cityGenerals[gameData.currentCity][index]]], 80, 30 + 18 * row, 20);
                    for(byte digit = 0; digit < 4; digit++)
                        graphics.drawString(String.valueOf(shareDigits[index][digit]), 146 - 6 * digit, 30 + 18 * row, 20);

                }

                graphics.setColor(0);
                // On the last page the confirm row goes at row count % 8.
                graphics.drawString("\u51B3\u5B9A", 30, 30 + 18 * (gameData.generalCounts[gameData.currentCity] % 8), 20);
            }
            graphics.setColor(0xffffff);
            // Page counter "n/m", centred between the two arrows.
            graphics.drawString((new StringBuffer()).append(String.valueOf(pageIndex + 1)).append("/").append(pageCount).toString(), canvasWidth >> 1, 176, 17);
            graphics.drawImage(cursorImage, 104, 177, 20);
            // The mirrored cursor sprite serves as the left paging arrow next to
            // the unmirrored right arrow at x 104.
            graphics.drawRegion(cursorImage, 0, 0, 6, 8, Sprite.TRANS_MIRROR, 76, 177, 24);
            if(confirmingSelection)
                drawPointer(graphics, choice);
        } else {
            graphics.drawImage(backgroundImage, 0, 0, 20);
            graphics.drawImage(headerImage, canvasWidth >> 1, 40, 17);
            graphics.drawImage(images[0], canvasWidth >> 1, 56, 17);
            drawStatusText(graphics);
            drawTitle(graphics, GameStrings.categoryTables[0][2]);
            graphics.setColor(0xffffff);
            graphics.drawString(String.valueOf(gameData.cityGold[gameData.currentCity]), 92, 58, 20);
            // The middle value is the sum of the troops of all the city's generals, from
            // sumTroops.
            graphics.drawString(String.valueOf(gameData.sumTroops(gameData.cityGenerals[gameData.currentCity], gameData.generalCounts[gameData.currentCity])), 92, 81, 20);
            graphics.drawString(String.valueOf(gameData.reserveTroops[gameData.currentCity]), 92, 101, 20);
            // The marker steps left by digitSpacing per digit, in line with the four amount
            // digits drawn right-aligned (anchor 24) from x 127.
            graphics.drawImage(images[1], 120 - digitSpacing * digitIndex, 116, 20);
            graphics.setColor(0xffff00);
            for(byte digit = 0; digit < 4; digit++)
                graphics.drawString(String.valueOf(amounts[digit]), 127 - digitSpacing * digit, 121, 24);

            if(confirmingSelection)
                drawPointer(graphics, choice);
        }
    }

    /**
     * Splash: white background, a centred picture, the version in the bottom-right corner, and a
     * strip centred on the bottom edge.
     */
    private final void drawSplash(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
        graphics.drawImage(images[0], canvasWidth >> 1, 80, 3);
        graphics.setColor(0);
        graphics.drawString(version, canvasWidth, canvasHeight, 40);
        graphics.drawImage(images[1], canvasWidth >> 1, canvasHeight, 33);
    }

    /**
     * Loading screen: background, a caption, and one yellow square whose x depends on
     * loadingProgress.
     */
    private final void drawLoading(Graphics graphics) {
        // Garbage is collected on every frame while the loading screen is up.
        System.gc();
        graphics.drawImage(images[0], 0, 0, 0);
        graphics.drawString("\u8F7D\u5165\u4E2D...", canvasWidth >> 1, 40, 17);
        graphics.setColor(0xffff00);
        // loadingProgress shifts the progress square right from x 53, so it must be kept in range by
        // whoever advances it.
        graphics.fillRect(53 + loadingProgress, 89, 5, 5);
    }

    /**
     * General list: the officer rows, the prompt for the current command, and any confirm or
     * abandon-city prompt on top.
     */
    private final void drawGeneralList(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.drawImage(images[0], 0, 0, 20);
        drawOfficerRows(graphics);
        drawCommandHint(graphics);
        if(confirmingSelection)
            drawPointer(graphics, choice);
        if(cityEmpty)
            drawDialogWithButtons(graphics, "\u662F\u5426\u653E\u5F03\u6B64\u57CE\u5E02\uFF1F", (byte)0);
    }

    /**
     * Writes the list's status prompt on every frame. The commander choice comes first, then
     * prompts keyed on gameData.commandCode (with mapSubMode for codes 1 and 3), then a default
     * for other codes. The prompt is drawn here too, so it replaces whatever a handler left in
     * message.
     */
    private final void drawCommandHint(Graphics graphics) {
        logMessage((new StringBuffer()).append("select person cmd:").append(gameData.commandCode).toString());
        if(choosingCommander)
            message = "\u8BF7\u4EFB\u547D\u519B\u961F\u4E3B\u5C06";
        else
        if((gameData.commandCode == 3 && gameData.mapSubMode == 3) || gameData.commandCode == 9 || gameData.commandCode == 100 || (gameData.commandCode == 1 && gameData.mapSubMode == 2))
            message = "\u8BF7\u4EFB\u547D\u65B0\u592A\u5B88";
        else
        if(gameData.commandCode == 20)
            message = "\u8BF7\u9009\u62E9\u79BB\u95F4\u7684\u6B66\u5C06";
        else
        if(gameData.commandCode == 21)
            message = "\u8BF7\u9009\u62E9\u8981\u62DB\u63FD\u6B66\u5C06";
        else
        if(gameData.commandCode == 22)
            message = GameStrings.heirPrompt;
        else
            message = "\u9009\u62E9\u6267\u884C\u6B66\u5C06";
        drawStatusText(graphics);
    }

    /**
     * Yes/no buttons along the bottom, cut from the button strip, with the cursor 8 pixels left of
     * the chosen button: slot 0 at x 47, slot 1 at x 92. Both images are loaded here if they are
     * missing.
     */
    private final void drawPointer(Graphics graphics, byte slot) {
        if(buttonImage == null)
            buttonImage = loadResourceImage(14);
        if(cursorImage == null)
            cursorImage = loadResourceImage(109);
        graphics.drawImage(cursorImage, 47 + 45 * slot, 171, 0);
        graphics.drawRegion(buttonImage, 0, 0, 29, 17, 0, 55, 166, 20);
        graphics.drawRegion(buttonImage, 29, 0, 29, 17, 0, 100, 166, 20);
    }

    /**
     * Officer table: a name, four stat columns and the loyalty on each row, 18 pixels apart, plus
     * the page counter and arrows when there is more than one page.
     */
    private final void drawOfficerRows(Graphics graphics) {
        // This uses the same eight-row paging as the officer page, but the total here is listCount
        // and the ids come from listIds. listIds must hold at least listCount entries.
        if(pageCount == 1) {
            byte index;
            for(index = 0; index < listCount; index++) {
                // Officers already marked in selectedFlags are tinted to show they are chosen. Every
                // other row is white.
                if(gameData.selectedFlags[listIds[index]])
                    graphics.setColor(0xf85952);
                else
                    graphics.setColor(0xffffff);
                graphics.drawString(gameData.generalNames[listIds[index]], 15, 22 + 18 * index, 20);
                graphics.drawString(String.valueOf(gameData.leadership[listIds[index]]), 65, 22 + 18 * index, 17);
                graphics.drawString(String.valueOf(gameData.strength[listIds[index]]), 88, 22 + 18 * index, 17);
                graphics.drawString(String.valueOf(gameData.intellect[listIds[index]]), 111, 22 + 18 * index, 17);
                graphics.drawString(String.valueOf(gameData.politics[listIds[index]]), 134, 22 + 18 * index, 17);
                // A loyalty above 99 is shown as "--" instead of its number.
                if(gameData.generalLoyalty[listIds[index]] > 99)
                    graphics.drawString("--", 157, 22 + 18 * index, 17);
                else
                    graphics.drawString(String.valueOf(gameData.generalLoyalty[listIds[index]]), 157, 22 + 18 * index, 17);
            }

            graphics.setColor(0xffffff);
            // After the loop index equals listCount, so the confirm row follows the last listed
            // officer.
            graphics.drawString("\u51B3\u5B9A", 15, 22 + 18 * index, 20);
        } else {
            if(pageIndex < pageCount - 1) {
                for(byte index = (byte)(pageIndex * 8); index < (pageIndex + 1) * 8; index++) {
                    if(gameData.selectedFlags[listIds[index]])
                        graphics.setColor(0xf85952);
                    else
                        graphics.setColor(0xffffff);
                    int row = index % 8;
                    graphics.drawString(gameData.generalNames[listIds[index]], 15, 22 + 18 * row, 20);
                    graphics.drawString(String.valueOf(gameData.leadership[listIds[index]]), 65, 22 + 18 * row, 17);
                    graphics.drawString(String.valueOf(gameData.strength[listIds[index]]), 88, 22 + 18 * row, 17);
                    graphics.drawString(String.valueOf(gameData.intellect[listIds[index]]), 111, 22 + 18 * row, 17);
                    graphics.drawString(String.valueOf(gameData.politics[listIds[index]]), 134, 22 + 18 * row, 17);
                    if(gameData.generalLoyalty[listIds[index]] > 99)
                        graphics.drawString("--", 157, 22 + 18 * row, 17);
                    else
                        graphics.drawString(String.valueOf(gameData.generalLoyalty[listIds[index]]), 157, 22 + 18 * row, 17);
                }

            } else
            if(pageIndex == pageCount - 1) {
                for(byte index = (byte)(pageIndex * 8); index < listCount; index++) {
                    if(gameData.selectedFlags[listIds[index]])
                        graphics.setColor(0xf85952);
                    else
                        graphics.setColor(0xffffff);
                    int row = index % 8;
                    graphics.drawString(gameData.generalNames[listIds[index]], 15, 22 + 18 * row, 20);
                    graphics.drawString(String.valueOf(gameData.leadership[listIds[index]]), 65, 22 + 18 * row, 17);
                    graphics.drawString(String.valueOf(gameData.strength[listIds[index]]), 88, 22 + 18 * row, 17);
                    graphics.drawString(String.valueOf(gameData.intellect[listIds[index]]), 111, 22 + 18 * row, 17);
                    graphics.drawString(String.valueOf(gameData.politics[listIds[index]]), 134, 22 + 18 * row, 17);
                    if(gameData.generalLoyalty[listIds[index]] > 99)
                        graphics.drawString("--", 157, 22 + 18 * row, 17);
                    else
                        graphics.drawString(String.valueOf(gameData.generalLoyalty[listIds[index]]), 157, 22 + 18 * row, 17);
                }

                graphics.setColor(0xffffff);
                // The last-page confirm row uses listCount % 8. For an exact multiple of 8, it lands
                // on row 0 of an otherwise empty page.
                graphics.drawString("\u51B3\u5B9A", 15, 22 + 18 * (listCount % 8), 20);
            }
            graphics.setColor(0xffffff);
            graphics.drawString((new StringBuffer()).append(String.valueOf(pageIndex + 1)).append("/").append(pageCount).toString(), canvasWidth >> 1, 176, 17);
            graphics.drawImage(cursorImage, 104, 177, 20);
            graphics.drawRegion(cursorImage, 0, 0, 6, 8, Sprite.TRANS_MIRROR, 76, 177, 24);
        }
        // The row cursor is drawn last, at selectedIndex within the page.
        graphics.drawImage(cursorImage, 8, 24 + 18 * selectedIndex, 0);
    }

    /**
     * Title screen, chosen by titleView. The load list reuses paintSaveLoad and lord selection
     * uses drawLordSelect.
     */
    private final void drawTitleScreen(Graphics graphics) {
        switch(titleView) {
        case 0:
            graphics.drawImage(images[0], 0, 0, 20);
            // The menu strip holds one 65-pixel label per entry; the selected one is cut out and
            // centred.
            graphics.drawRegion(images[1], 65 * selectedIndex, 0, 65, 18, 0, canvasWidth >> 1, 185, 17);
            break;
        case 1: // the load list, as on the save and load screen
            if (headerImage == null)
                headerImage = loadResourceImage(90);
            paintSaveLoad(graphics);
            break;
        case 2:
            drawLordSelect(graphics);
            break;
        }
    }

    /**
     * Main menu: frame pictures, the governor's avatar, the highlight on the command icon, the
     * city status, and the submenu when it is open. Errors are logged here instead of reaching
     * paint().
     */
    private final void drawMainMenu(Graphics graphics) {
        try {
            graphics.drawImage(backgroundImage, 0, 0, 20);
            graphics.drawImage(bannerImage, canvasWidth >> 1, 27, 17);
            graphics.drawImage(images[1], 0, 0, 20);
            graphics.drawImage(images[2], 11, 194, 20);
            graphics.drawImage(images[0], 105, 53, 20);
            graphics.setColor(0xffff00);
            // The highlight box steps 27 pixels per commandCategory, starting at x 9. This matches the
            // icon bar drawn at x 11, y 194.
            graphics.drawRect(9 + 27 * commandCategory, 193, 25, 13);
            drawCityStatus(graphics);
            if(submenuOpen)
                drawSubmenu(graphics);
        }
        catch(Exception exception) {
            logMessage("error:");
            exception.printStackTrace();
        }
    }

    /**
     * Shows the result text of an executed order under the officer's avatar.
     */
    private final void drawExecuteScreen(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(bannerImage, canvasWidth >> 1, 27, 17);
        graphics.drawImage(images[0], canvasWidth >> 1, 40, 17);
        graphics.setColor(0xffffff);
        drawWrappedText(graphics, gameData.executeText, 28, 108, 120, 60);
        drawStatusText(graphics);
        drawTitle(graphics, "\u6267\u884C\u6307\u4EE4");
    }

    /**
     * Transport panel: the stored rows from drawResourceRows and, while no prompt is up, the four
     * digits in the selected row, with rows 25 pixels apart.
     */
    private final void drawTransportPanel(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(headerImage, canvasWidth >> 1, 40, 17);
        graphics.setColor(0xffff00);
        drawResourceRows(graphics);
        if(!confirmingSelection) {
            for(byte digit = 0; digit < 4; digit++) {
                if(digitIndex == digit && editing)
                    graphics.setColor(0xf85952);
                else
                    graphics.setColor(0xffffff);
                // Digits are drawn at 115 - 7*digit, so digit 0 is at x 115 and digit 3 at x 94.
                graphics.drawString(String.valueOf(amounts[digit]), 115 - digitSpacing * digit, 63 + selectedIndex * 25, 20);
            }

            if(editing)
                graphics.drawImage(images[1], 114 - 7 * digitIndex, 57 + selectedIndex * 25, 20);
        }
        drawTitle(graphics, GameStrings.categoryTables[0][3]);
        drawStatusText(graphics);
        if(zeroAmountWarning)
            drawDialog(graphics, "\u8F93\u9001\u6570\u91CF\u4E0D\u80FD\u5168\u4E3A\u7A7A!");
        if(confirmingSelection)
            drawPointer(graphics, choice);
    }

    private final void drawResourceRows(Graphics graphics) {
        // Whichever row selectedIndex names gets a different label sprite and no stored value.
        // drawTransportPanel draws the amount being edited in that row's place. An index of 3 or more
        // shows all three stored values.
        if(selectedIndex == 0) {
            graphics.drawRegion(images[2], 0, 0, 27, 15, 0, 50, 61, 17);
            graphics.drawRegion(images[2], 0, 45, 27, 15, 0, 50, 86, 17);
            graphics.drawRegion(images[2], 0, 75, 27, 15, 0, 50, 111, 17);
            graphics.drawString(String.valueOf(transferAmounts[1]), 110, 86, 17);
            graphics.drawString(String.valueOf(transferAmounts[2]), 110, 111, 17);
        } else
        if(selectedIndex == 1) {
            graphics.drawRegion(images[2], 0, 15, 27, 15, 0, 50, 61, 17);
            graphics.drawRegion(images[2], 0, 30, 27, 15, 0, 50, 86, 17);
            graphics.drawRegion(images[2], 0, 75, 27, 15, 0, 50, 111, 17);
            graphics.drawString(String.valueOf(transferAmounts[0]), 110, 61, 17);
            graphics.drawString(String.valueOf(transferAmounts[2]), 110, 111, 17);
        } else
        if(selectedIndex == 2) {
            graphics.drawRegion(images[2], 0, 15, 27, 15, 0, 50, 61, 17);
            graphics.drawRegion(images[2], 0, 45, 27, 15, 0, 50, 86, 17);
            graphics.drawRegion(images[2], 0, 60, 27, 15, 0, 50, 111, 17);
            graphics.drawString(String.valueOf(transferAmounts[0]), 110, 61, 17);
            graphics.drawString(String.valueOf(transferAmounts[1]), 110, 86, 17);
        } else {
            graphics.drawRegion(images[2], 0, 15, 27, 15, 0, 50, 61, 17);
            graphics.drawRegion(images[2], 0, 45, 27, 15, 0, 50, 86, 17);
            graphics.drawRegion(images[2], 0, 75, 27, 15, 0, 50, 111, 17);
            graphics.drawString(String.valueOf(transferAmounts[0]), 110, 61, 17);
            graphics.drawString(String.valueOf(transferAmounts[1]), 110, 86, 17);
            graphics.drawString(String.valueOf(transferAmounts[2]), 110, 111, 17);
        }
    }

    /**
     * Search result: categories 1 and 2 append gameData.resultCount after their text, and other
     * categories show the text alone.
     */
    private final void drawSearchResult(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(bannerImage, canvasWidth >> 1, 27, 17);
        graphics.drawImage(images[0], canvasWidth >> 1, 48, 17);
        drawTitle(graphics, GameStrings.categoryTables[1][0]);
        drawStatusText(graphics);
        graphics.setColor(0xffffff);
        if(gameData.categoryIndex == 1 || gameData.categoryIndex == 2) {
            graphics.drawString((new StringBuffer(String.valueOf(GameStrings.searchResults[gameData.categoryIndex]))).append(gameData.resultCount).toString(), canvasWidth >> 1, 108, 17);
        } else {
            graphics.drawString(GameStrings.searchResults[gameData.categoryIndex], canvasWidth >> 1, 108, 17);
        }
    }

    /**
     * Force panel: the selected force's name, its city count and its lord's portrait, with arrows
     * when more forces lie above or below.
     */
    private final void paintForceInfo(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(headerImage, canvasWidth >> 1, 40, 17);
        if (selectedIndex > 0) {
            graphics.drawRegion(cursorImage, 0, 0, 6, 8, Sprite.TRANS_ROT270, canvasWidth >> 1, 50, 17);
        }
        if (selectedIndex < gameData.forceCount - 1) {
            graphics.drawRegion(cursorImage, 0, 0, 6, 8, Sprite.TRANS_ROT90, canvasWidth >> 1, 142, 33);
        }
        graphics.drawImage(images[0], 105, 67, 20);
        graphics.setColor(16777215);
        graphics.drawString(new StringBuffer("\u52bf\u529b: ").append(gameData.factionNames[gameData.forceOrder[selectedIndex]]).toString(), 30, 67, 20);
        graphics.drawString(new StringBuffer("\u62e5\u6709\u57ce\u6c60\u6570: ").append(gameData.forceCityCounts[gameData.forceOrder[selectedIndex]]).toString(), 30,
                90, 20);
        drawTitle(graphics, GameStrings.categoryTables[3][0]);
        drawStatusText(graphics);
        if (confirmingSelection) {
            drawPointer(graphics, choice);
        }
    }

    /**
     * City view in three layouts, cut from a picture three panels wide: x 352 for an empty city, x
     * 0 for a general page and x 176 for the summary. Population is shown in thousands and food in
     * hundreds, so 12345 food shows as 123.
     */
    private final void paintCityInfo(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(bannerImage, canvasWidth >> 1, 27, 17);
        if (cityEmpty) {
            graphics.drawRegion(images[0], 352, 0, 176, 204, 0, 0, 0, 20);
            drawTitle(graphics, GameStrings.categoryTables[3][3]);
            graphics.setColor(16777215);
            graphics.drawString(gameData.cityNames[gameData.targetCity], 78, 39, 17);
            // The empty layout names the lord of gameData.targetForce, whereas the summary names
            // the city's owner.
            graphics.drawString(gameData.generalNames[gameData.lordIds[gameData.targetForce]], 76, 60, 17);
            graphics.drawString(gameData.generalNames[gameData.cityGovernors[gameData.targetCity]], 76, 77, 17);
            graphics.drawString(String.valueOf(gameData.cityLevels[gameData.targetCity]), 76, 92, 17);
            int population = gameData.cityPopulation[gameData.targetCity] / 1000;
            int food = gameData.cityFood[gameData.targetCity] / 100;
            graphics.drawString(String.valueOf(population), 65, 111, 17);
            graphics.drawString(String.valueOf(gameData.cityGold[gameData.targetCity]), 98, 111, 17);
            graphics.drawString(String.valueOf(food), 135, 111, 17);
            graphics.drawString(String.valueOf(gameData.cityAgriculture[gameData.targetCity]), 65, 127, 17);
            graphics.drawString(String.valueOf(gameData.cityCommerce[gameData.targetCity]), 98, 127, 17);
            graphics.drawString(String.valueOf(gameData.cityDefense[gameData.targetCity]), 135, 127, 17);
            graphics.drawString(String.valueOf(gameData.reserveTroops[gameData.targetCity]), 70, 142, 17);
            graphics.drawString(String.valueOf(gameData.cityMorale[gameData.targetCity]), 125, 142, 17);
        } else if (browsingGenerals) {
            drawTitle(graphics, GameStrings.categoryTables[3][3]);
            message = "\u8be5\u57ce\u6b66\u5c06\u4fe1\u606f,\u4e0a\u4e0b\u952e\u7ffb\u9875";
            graphics.drawRegion(images[0], 0, 0, 176, 204, 0, 0, 0, 20);
            graphics.drawImage(images[2], 37, 36, 20);
            // selectedIndex is the browsed general's position in the city's list.
            short generalId = gameData.cityGenerals[gameData.targetCity][selectedIndex];
            graphics.setColor(16777215);
            graphics.drawString(gameData.generalNames[generalId], 100, 49, 20);
            graphics.setColor(16275794);
            graphics.drawString(new StringBuffer("LV. ").append(gameData.generalLevels[generalId]).toString(), 115, 70, 20);
            graphics.drawString(String.valueOf(gameData.strength[generalId]), 60, 91, 20);
            graphics.drawString(String.valueOf(gameData.intellect[generalId]), 115, 91, 20);
            graphics.drawString(String.valueOf(gameData.leadership[generalId]), 60, 108, 20);
            graphics.drawString(String.valueOf(gameData.generalLoyalty[generalId]), 115, 108, 20);
            graphics.drawString(String.valueOf(gameData.generalTroops[generalId]), 60, 125, 20);
            graphics.drawString(String.valueOf(gameData.generalExperience[generalId] / 100), 115, 125, 20);
            graphics.drawString(gameData.itemNames[gameData.generalWeapons[generalId]], 55, 140, 20);
            graphics.drawString(gameData.itemNames[gameData.generalArmor[generalId]], 110, 140, 20);
            graphics.drawImage(cursorImage, 42 + choice * 48, 173, 0);
        } else {
            graphics.drawRegion(images[0], 176, 0, 176, 204, 0, 0, 0, 20);
            graphics.drawImage(images[1], 105, 53, 20);
            drawTitle(graphics, GameStrings.categoryTables[3][3]);
            graphics.setColor(16777215);
            graphics.drawString(gameData.cityNames[gameData.targetCity], 77, 36, 17);
            graphics.drawString(gameData.generalNames[gameData.cityOwners[gameData.targetCity]], 76, 56, 17);
            graphics.drawString(gameData.generalNames[gameData.cityGovernors[gameData.targetCity]], 76, 72, 17);
            graphics.drawString(String.valueOf(gameData.cityLevels[gameData.targetCity]), 76, 90, 17);
            int population = gameData.cityPopulation[gameData.targetCity] / 1000;
            int food = gameData.cityFood[gameData.targetCity] / 100;
            graphics.drawString(String.valueOf(population), 65, 109, 17);
            graphics.drawString(String.valueOf(gameData.cityGold[gameData.targetCity]), 98, 109, 17);
            graphics.drawString(String.valueOf(food), 135, 109, 17);
            graphics.drawString(String.valueOf(gameData.cityAgriculture[gameData.targetCity]), 65, 125, 17);
            graphics.drawString(String.valueOf(gameData.cityCommerce[gameData.targetCity]), 98, 125, 17);
            graphics.drawString(String.valueOf(gameData.cityDefense[gameData.targetCity]), 135, 125, 17);
            graphics.drawString(String.valueOf(gameData.reserveTroops[gameData.targetCity]), 70, 140, 17);
            graphics.drawString(String.valueOf(gameData.cityMorale[gameData.targetCity]), 125, 140, 17);
            graphics.drawImage(cursorImage, 42 + choice * 48, 171, 0);
        }
        drawStatusText(graphics);
    }

    /**
     * Trade screen: first the direction choice, then the amount digits with the computed result.
     * Both parts set message here.
     */
    private final void paintTrade(Graphics graphics) {
        if (!choosingTrade) {
            short amount = toValue(amounts);
            // 100 food trades for 75 gold
            if (selectedIndex == 0) {
                // Gold to food is 4:3, so 300 gold gives 400 food; food to gold is 3:4, so 400
                // food gives 300 gold. Integer division drops fractions, so 100 gold gives 133.
                tradeResult = amount * 4 / 3;
            } else {
                tradeResult = 3 * amount / 4;
            }
            graphics.drawImage(backgroundImage, 0, 0, 20);
            graphics.drawImage(headerImage, canvasWidth >> 1, 40, 17);
            message = "100\u7c73 \u53ef\u6613 75\u91d1";
            graphics.drawRegion(images[2], 32 * selectedIndex, 0, 32, 39, 0, 88, 60, 17);
            // The two label cells swap sides with the direction, moving 81 pixels.
            graphics.drawRegion(images[3], 0, 30, 27, 15, 0, 104 - 81 * selectedIndex, 118, 20);
            graphics.drawRegion(images[3], 0, 0, 27, 15, 0, 23 + 81 * selectedIndex, 118, 20);
            graphics.setColor(16777215);
            graphics.drawString("= ", 90, 119, 20);
            graphics.drawString(String.valueOf(tradeResult), 132, 121, 20);
            for (byte digit = 0; digit < 4; digit++) {
                if (digitIndex == digit) {
                    graphics.setColor(16275794);
                } else {
                    graphics.setColor(16777215);
                }
                graphics.drawString(String.valueOf(amounts[digit]), 80 - digitSpacing * digit, 121, 24);
            }
            graphics.drawImage(images[1], 73 - digitSpacing * digitIndex, 115, 20);
            if (zeroAmountWarning) {
                drawDialog(graphics, "\u8d2d\u4e70\u6570\u91cf\u4e0d\u80fd\u4e3a0!");
            }
            if (confirmingSelection) {
                drawPointer(graphics, choice);
            }
        } else {
            graphics.setColor(16777215);
            graphics.drawImage(backgroundImage, 0, 0, 20);
            graphics.drawImage(headerImage, canvasWidth >> 1, 40, 17);
            graphics.drawRegion(images[2], 0, 0, 32, 39, 0, 40, 70, 20);
            graphics.drawRegion(images[2], 32, 0, 32, 39, 0, 100, 70, 20);
            graphics.drawImage(cursorImage, 31 + 60 * selectedIndex, 86, 0);
            if (selectedIndex == 0) {
                message = "\u8d2d\u4e70\u7cae\u98df";
            } else {
                message = "\u8d2d\u4e70\u9ec4\u91d1";
            }
        }
        drawTitle(graphics, GameStrings.categoryTables[4][0]);
        drawStatusText(graphics);
    }

    /**
     * Shop: the category arrow, the item cursor, and four items with their prices from shopItem.
     */
    private final void paintShop(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(images[0], canvasWidth >> 1, 40, 17);
        drawTitle(graphics, GameStrings.categoryTables[4][1]);
        drawStatusText(graphics);
        graphics.drawRegion(cursorImage, 0, 0, 6, 8, Sprite.TRANS_ROT90, 30 + shopShelf * 36, 35, 20);
        graphics.drawImage(cursorImage, 35, 73 + 20 * selectedIndex, 0);
        for (byte slot = 0; slot < 4; slot++) {
            if (slot == selectedIndex) {
                graphics.setColor(16275794);
            } else {
                graphics.setColor(16777215);
            }
            // The item id is looked up on every frame, so changing shelf or shop table shows the
            // new items at once.
            byte itemId = shopItem(shopShelf, slot);
            graphics.drawString(new StringBuffer(String.valueOf(gameData.itemNames[itemId])).append("  \u9700\u91d1: ").append(gameData.itemPrices[itemId])
                    .toString(), 43, 71 + 20 * slot, 0);
        }
        if (confirmingSelection) {
            drawPointer(graphics, choice);
        }
    }

    /**
     * Item id for a shelf slot, using the shop type of the target city or of the current village.
     * An unknown category returns 0.
     */
    private final byte shopItem(byte category, byte slot) {
        byte itemId = 0;
        byte shopType;
        // inVillage takes the shop type from the village's shop table instead of the target
        // city's own.
        if (!inVillage) {
            shopType = gameData.cityShopTypes[gameData.targetCity];
        } else {
            shopType = gameData.villageShopTypes[gameData.villageIndex];
        }
        switch (category) {
            case 0:
                itemId = gameData.shopWeapons[shopType][slot];
                break;
            case 1:
                itemId = gameData.shopArmors[shopType][slot];
                break;
            case 2:
                itemId = gameData.shopHorses[shopType][slot];
                break;
            case 3:
                itemId = gameData.shopBooks[shopType][slot];
                break;
            default:
                break;
        }
        return itemId;
    }

    /**
     * menuType 22 picks the first title (save). Otherwise it is load, and when every slot is
     * empty a notice replaces the slot list.
     */
    private final void paintSaveLoad(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(headerImage, canvasWidth >> 1, 40, 17);
        drawStatusText(graphics);
        if (gameData.menuType == 22) {
            drawTitle(graphics, GameStrings.categoryTables[5][0]);
        } else {
            drawTitle(graphics, GameStrings.categoryTables[5][1]);
            if (noSaveRecords()) {
                graphics.setColor(16776960);
                graphics.drawString("\u65e0\u5b58\u8d2e\u8bb0\u5f55", canvasWidth >> 1, 90, 17);
                return;
            }
        }
        // Three slots, 22 pixels apart. An empty slot shows a placeholder; a used one shows the
        // saved name, year and month.
        for (byte slot = 0; slot < 3; slot++) {
            if (selectedIndex == slot) {
                graphics.setColor(16275794);
                graphics.drawImage(cursorImage, 38, 62 + 22 * slot, 20);
            } else {
                graphics.setColor(16777215);
            }
            if (gameData.saveSlotUsed[slot] == 0) {
                graphics.drawString("\u7a7a\u8bb0\u5f55", canvasWidth >> 1, 60 + 22 * slot, 17);
            } else {
                graphics.drawString(new StringBuffer(String.valueOf(gameData.saveSlotNames[slot])).append("  ")
                        .append(String.valueOf(gameData.saveSlotYears[slot])).append("\u5e74").append(String.valueOf(gameData.saveSlotMonths[slot]))
                        .append("\u6708").toString(), canvasWidth >> 1, 60 + 22 * slot, 17);
            }
        }
        if (confirmingSelection) {
            drawPointer(graphics, choice);
        }
    }

    /**
     * True when none of the three save slots is in use.
     */
    private final boolean noSaveRecords() {
        for (byte slot = 0; slot < 3; slot++) {
            if (gameData.saveSlotUsed[slot] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * messagePending is checked after the screen has been drawn, so the message box always lies on
     * top of it. Any exception while painting goes to showError instead of out of paint().
     */
    public final void paint(Graphics graphics) {
        try {
            graphics.setFont(font);
            switch (currentScreen) {
                case -1:
                    drawLoading(graphics);
                    break;
                case 0:
                    drawSplash(graphics);
                    break;
                case 1:
                    drawTitleScreen(graphics);
                    break;
                case 4:
                    drawMap(graphics);
                    break;
                case 5:
                    paintCityInfo(graphics);
                    break;
                case 6:
                    drawMainMenu(graphics);
                    break;
                case 7:
                    drawGeneralList(graphics);
                    break;
                case 8:
                    drawRecruitPanel(graphics);
                    break;
                case 9:
                    drawTransportPanel(graphics);
                    break;
                case 10:
                    drawExecuteScreen(graphics);
                    break;
                case 11:
                    drawSearchResult(graphics);
                    break;
                case 12:
                    drawRewardPanel(graphics);
                    break;
                case 13:
                    drawDevelopPanel(graphics);
                    break;
                case 14:
                    drawSuppliesPanel(graphics);
                    break;
                case 15:
                    paintForceInfo(graphics);
                    break;
                case 16:
                    paintTrade(graphics);
                    break;
                case 17:
                    paintShop(graphics);
                    break;
                case 18:
                    paintSaveLoad(graphics);
                    break;
                case 19:
                    drawEventScreen(graphics);
                    break;
                case 20:
                    drawBattleMap(graphics);
                    break;
                case 21:
                    drawFieldBattle(graphics);
                    break;
                case 22:
                    paintDuel(graphics);
                    break;
                case 23:
                    paintEnding(graphics);
                    break;
                case 24:
                    paintOptions(graphics);
                    break;
                case 25:
                    drawAbout(graphics);
                    break;
                default:
                    break;
            }
            if (messagePending) {
                drawDialog(graphics, effectText);
                return;
            }
        } catch (Exception e) {
            // The screen number goes into the report, to show which painter failed.
            showError(new StringBuffer("paint() screenid:").append(currentScreen).append("\n:error info:").append(e.toString()).toString());
        }
    }

    /**
     * Settings screen: three option rows, two on/off toggles highlighted by their settings values,
     * and five volume steps.
     */
    private final void paintOptions(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.drawImage(headerImage, canvasWidth >> 1, 40, 17);
        drawTitle(graphics, GameStrings.categoryTables[5][2]);
        graphics.setColor(16777215);
        for (byte row = 0; row < 3; row++) {
            if (settingRow == row) {
                graphics.setColor(16776960);
            } else {
                graphics.setColor(16777215);
            }
            graphics.drawString(GameStrings.soundOptionNames[row], 25, 60 + row * 30, 20);
        }
        for (byte value = 0; value < 2; value++) {
            // The value loop is the outer one, so each toggle row draws both choices; the one
            // equal to settings[row] is drawn yellow.
            for (byte row = 0; row < 2; row++) {
                if (settings[row] == value) {
                    graphics.setColor(16776960);
                } else {
                    graphics.setColor(16777215);
                }
                graphics.drawString(GameStrings.toggleNames[value], 60 + value * 30, 60 + row * 30, 20);
            }
        }
        for (byte level = 0; level < 5; level++) {
            if (settings[2] == level) {
                graphics.setColor(16776960);
            } else {
                graphics.setColor(16777215);
            }
            graphics.drawString(GameStrings.volumeNames[level], 55 + level * 20, 120, 20);
        }
        if (confirmingSelection) {
            drawPointer(graphics, choice);
        }
        drawStatusText(graphics);
    }

    private final void paintEnding(Graphics graphics) {
        // Ending screen: black background, title and picture, then the wrapped text in yellow.
        graphics.setColor(0);
        graphics.fillRect(0, 0, canvasWidth, canvasHeight);
        // With showScore set, message is rebuilt from the rate and score before it is wrapped.
        // Otherwise the text already in message is shown.
        if (showScore) {
            graphics.drawImage(titleImage, canvasWidth >> 1, 15, 17);
            graphics.drawImage(images[0], canvasWidth >> 1, 24, 17);
            message = new StringBuffer("\u7edf\u4e00\u5ea6:").append(gameData.unificationRate).append(" \u5206\u6570:").append(gameData.score).toString();
            graphics.setColor(16776960);
            drawWrappedText(graphics, message, 8, 135, 150, 70);
            return;
        }
        graphics.drawImage(titleImage, canvasWidth >> 1, 15, 17);
        graphics.drawImage(images[0], canvasWidth >> 1, 24, 17);
        graphics.setColor(16776960);
        drawWrappedText(graphics, message, 8, 135, 150, 70);
    }

    /**
     * duelStep 0 draws the running duel. Phases 1 to 3 only record the outcome in gameData and
     * set duelFinished. Whatever the phase, a duelMessageIndex of 0 or more shows that text over the
     * screen.
     */
    private final void paintDuel(Graphics graphics) {
        try {
            switch (duelStep) {
                case 0:
                    if (duelResult > 0) {
                        drawCasualtyReport(graphics);
                        break;
                    }
                    paintDuelRound(graphics);
                    break;
                case 1:
                    if (playerLost) {
                        gameData.duelOutcome = 2;
                    } else {
                        gameData.duelOutcome = 1;
                        // Each frame in this step asks gameData for the next event text.
                        // duelFinished is set only once that call returns a negative index.
                        duelMessageIndex = (byte) gameData.nextDuelEvent();
                    }
                    if (duelMessageIndex < 0) {
                        gameData.duelFinished = 1;
                    }
                    break;
                case 2:
                    if (playerLost) {
                        gameData.duelOutcome = 4;
                    } else {
                        gameData.duelOutcome = 3;
                    }
                    gameData.duelFinished = 1;
                    break;
                case 3:
                    if (playerLost) {
                        gameData.endDuel(false);
                    } else {
                        gameData.endDuel(true);
                    }
                    gameData.duelFinished = 1;
                    break;
                default:
                    break;
            }
            // duelMessageIndex indexes GameStrings.weaponDescriptions directly, so any value of 0 or more must be
            // a valid index there.
            if (duelMessageIndex > -1) {
                // The dialog is drawn after the phase's own drawing, so it sits on top.
                drawDialog(graphics, duelText(duelMessageIndex));
                return;
            }
        } catch (Exception e) {
            showError(new StringBuffer("Duel Paint() error!").append(e.toString()).toString());
        }
    }

    /**
     * Text for a duel message index.
     */
    private final String duelText(byte index) {
        return GameStrings.weaponDescriptions[index];
    }

    /**
     * One frame of a duel round. While choosingCommand is set it draws the command grid; otherwise
     * it runs the player's command when duelTurn is 0 and the enemy's command after that.
     */
    private final void paintDuelRound(Graphics graphics) {
        drawStatusBar(graphics);
        if (choosingCommand) {
            graphics.drawRegion(images[2], 300, 0, 60, 60, 0, 5, baseY, 20);
            graphics.drawRegion(images[2], 300, 0, 60, 60, 2, 115, baseY, 20);
            graphics.drawImage(images[1], 5, 37, 20);
            graphics.drawImage(images[3], 12, 42, 20);
            // Commands are laid out three to a row, so command 4 is column 1 of row 1, and its
            // cursor sits at (97, 76).
            int column = commandIndex % 3;
            int row = commandIndex / 3;
            if (cursorImage == null) {
                cursorImage = loadResourceImage(109);
            }
            graphics.drawImage(cursorImage, 60 + 37 * column, 52 + 24 * row, 0);
            return;
        }
        if (duelTurn == 0) {
            // Commands 0 to 2 are attacks, 3 persuade, 4 retreat and 5 surrender. playerLost
            // records whether the player's side lost or gave way.
            switch (commandIndex) {
                case 0:
                case 1:
                case 2:
                    duelLabel = "\u653b\u51fb\u654c\u65b9\u4e2d...";
                    drawAnimationFrame(graphics, attackRound, commandIndex, false);
                    return;
                case 3:
                    if (gameData.tryPersuade(general, opponent)) {
                        duelResult = 2;
                        playerLost = false;
                        duelLabel = "\u6210\u529f\u62db\u964d!";
                        return;
                    }
                    // A failed persuasion shows its notice (duelResult 100) and passes the turn to
                    // the enemy.
                    duelResult = 100;
                    duelLabel = "\u62db\u964d\u5931\u8d25!";
                    duelTurn++;
                    sleepMillis(500);
                    return;
                case 4:
                    if (gameData.tryRetreat(general, opponent)) {
                        duelResult = 3;
                        playerLost = true;
                        duelLabel = "\u81ea\u519b\u6210\u529f\u64a4\u79bb!";
                    } else {
                        duelResult = 100;
                        duelLabel = "\u64a4\u9000\u5931\u8d25...";
                    }
                    duelTurn++;
                    return;
                case 5:
                    // Surrender ends the duel at once, with the player as the loser.
                    duelResult = 2;
                    playerLost = true;
                    duelLabel = "\u6211\u65b9\u6295\u964d!";
                    return;
                default:
                    return;
            }
        }
        // Enemy turn: the same commands with the roles swapped. After a failed persuasion or
        // retreat, the player chooses again.
        switch (enemyCommandIndex) {
            case 0:
            case 1:
            case 2:
                duelLabel = "\u654c\u65b9\u6b66\u5c06\u653b\u51fb\u4e2d....";
                drawAnimationFrame(graphics, attackRound, enemyCommandIndex, true);
                return;
            case 3:
                if (gameData.tryPersuade(opponent, general)) {
                    duelResult = 2;
                    playerLost = true;
                    duelLabel = "\u6210\u529f\u62db\u964d!";
                    return;
                }
                duelResult = 100;
                duelLabel = "\u62db\u964d\u5931\u8d25!";
                commandIndex = 0;
                choosingCommand = true;
                duelTurn = 0;
                sleepMillis(500);
                return;
            case 4:
                if (gameData.tryRetreat(opponent, general)) {
                    duelResult = 3;
                    playerLost = false;
                    duelLabel = "\u654c\u65b9\u6b66\u5c06\u9003\u7a9c!";
                } else {
                    duelResult = 100;
                    duelLabel = "\u654c\u65b9\u9041\u9003\u5931\u8d25!";
                }
                commandIndex = 0;
                choosingCommand = true;
                duelTurn = 0;
                return;
            case 5:
                duelResult = 2;
                playerLost = false;
                duelLabel = "\u654c\u65b9\u6b66\u5c06\u5f52\u964d!";
                return;
            default:
                return;
        }
    }

    /**
     * Walk animation, one frame per call, 4 pixels a frame with a 20 ms pause. For the enemy it
     * brings the sprite in from x 115 to x 51 over 17 frames, then moves on to the strike stage.
     * For the player it takes the sprite back from x 75 over 20 frames, then ends the player's
     * exchange.
     */
    private final void drawChargeAnimation(Graphics graphics, boolean enemyTurn) {
        try {
            if (enemyTurn) {
                int x = 115 - animFrame * 4;
                if (animFrame < 17) {
                    graphics.drawRegion(images[2], 300, 0, 60, 60, 0, 5, baseY, 20);
                    // The sprite alternates between two cells 540 pixels apart on even and odd
                    // frames, which gives a two-step walk.
                    graphics.drawRegion(images[2], 300 + animFrame % 2 * 540, 0, 60, 60, 2, x, baseY, 20);
                    Thread.sleep(20L);
                    animFrame++;
                    return;
                }
                // Here the enemy increments attackRound, but the player's branch resets it to 1.
                // The next stage reads these values differently, so keep them distinct.
                attackRound++;
                animFrame = 0;
                graphics.drawRegion(images[2], 300, 0, 60, 60, 0, 5, baseY, 20);
                graphics.drawRegion(images[2], 300, 0, 60, 60, 2, 51, baseY, 20);
                return;
            }
            int x = 75 - animFrame * 4;
            if (animFrame < 20) {
                graphics.drawRegion(images[2], 300, 0, 60, 60, 2, 115, baseY, 20);
                graphics.drawRegion(images[2], 300 + animFrame % 2 * 540, 0, 60, 60, 2, x, baseY, 20);
                Thread.sleep(20L);
                animFrame++;
                return;
            }
            // The player's exchange ends here: the round counter restarts, the turn passes to the
            // enemy, and the enemy's command is picked.
            attackRound = 1;
            animFrame = 0;
            graphics.drawRegion(images[2], 300, 0, 60, 60, 0, 5, baseY, 20);
            graphics.drawRegion(images[2], 300, 0, 60, 60, 2, 115, baseY, 20);
            duelTurn++;
            enemyCommandIndex = gameData.chooseEnemyCommand(opponent, general);
            return;
        } catch (Exception e) {
            System.out.println(e.toString());
            return;
        }
    }

    /**
     * Walk animation in the other direction, one frame per call for 19 frames at 4 pixels each.
     * The enemy's sprite walks back right from x 55, which ends the enemy's exchange and returns
     * to command choice; the player's sprite walks forward from x 5 to x 77 and moves on to the
     * strike stage.
     */
    private final void drawScrollAnimation(Graphics g, boolean attacking) {
        try {
            if (attacking) { // attacker scroll (rightward)
                int sx = 55 + animFrame * 4;
                if (animFrame < 19) { g.drawRegion(images[2],300, 0, 60, 60, 0,5, baseY, 20); g.drawRegion(images[2],300 + animFrame%2*540, 0, 60, 60, 0,sx, baseY, 20); animFrame=(byte)(animFrame+1); }
                else { attackRound=1; animFrame=0; g.drawRegion(images[2],300, 0, 60, 60, 0,5, baseY, 20); g.drawRegion(images[2],300, 0, 60, 60, 2,115, baseY, 20); duelTurn=0; commandIndex=0; choosingCommand=true; duelLabel="\u8bf7\u9009\u62e9\u6267\u884c\u547d\u4ee4"; }
            } else { // defender scroll (leftward)
                int sx = 5 + animFrame * 4;
                if (animFrame < 19) { g.drawRegion(images[2],300, 0, 60, 60, 2,115, baseY, 20); g.drawRegion(images[2],300 + animFrame%2*540, 0, 60, 60, 0,sx, baseY, 20); animFrame=(byte)(animFrame+1); }
                else { g.drawRegion(images[2],300, 0, 60, 60, 2,115, baseY, 20); g.drawRegion(images[2],300, 0, 60, 60, 0,77, baseY, 20); attackRound++; animFrame=0; }
            }
        } catch (Exception e) { System.out.println(e.toString()); }
    }

    /**
     * Strike for command 0: three shake frames, then computeStrikeDamage. A hit that would leave
     * hit points below 1 sets them to 0 and ends the duel through generalFalls; otherwise the
     * points are taken and the round moves on to its walk-back stage.
     */
    private final void drawDamageAnimation(Graphics g, boolean attacking) {
        try { if (attacking) {
            // For the enemy's strike, the damage comes from the opponent and the defender's power
            // and skill values, and it lands on general.
            if (animFrame < 3) { byte cell=(byte)(animFrame+2); g.drawRegion(images[2],300, 0, 60, 60, 0,5, baseY, 20); g.drawRegion(images[2],60*cell, 0, 60, 60, 2,55-8*(cell%2), baseY, 20); animFrame=(byte)(animFrame+1); }
            else { byte damage=gameData.computeStrikeDamage(opponent, gameData.defenderPower, gameData.defenderSkill); if (gameData.hitPoints[general]-damage<1) { gameData.hitPoints[general]=0; generalFalls(true, 0); } else { g.drawRegion(images[2],300, 0, 60, 60, 0,5, baseY, 20); g.drawRegion(images[2],300, 0, 60, 60, 2,51, baseY, 20); gameData.hitPoints[general]-=damage; attackRound++; animFrame=0; } }
        } else {
            // For the player's strike, the damage comes from general and the attacker's values,
            // and it lands on opponent.
            if (animFrame < 3) { byte cell=(byte)(animFrame+2); g.drawRegion(images[2],300, 0, 60, 60, 2,115, baseY, 20); g.drawRegion(images[2],60*cell, 0, 60, 60, 0,73+8*(cell%2), baseY, 20); animFrame=(byte)(animFrame+1); }
            else { byte damage=gameData.computeStrikeDamage(general, gameData.attackerPower, gameData.attackerSkill); if (gameData.hitPoints[opponent]-damage<1) { gameData.hitPoints[opponent]=0; generalFalls(false, 1); } else { g.drawRegion(images[2],300, 0, 60, 60, 0,73, baseY, 20); g.drawRegion(images[2],300, 0, 60, 60, 2,115, baseY, 20); gameData.hitPoints[opponent]-=damage; attackRound++; animFrame=0; } }
        } } catch (Exception e) { System.out.println(e.toString()); }
    }

    /**
     * Strike for command 1: five frames from cells 0 to 4, then computeFireDamage, applied and
     * checked for a fall in the same way as drawDamageAnimation.
     */
    private final void drawFireAnimation(Graphics g, boolean attacking) {
        try { if (attacking) {
            if (animFrame < 5) { g.drawRegion(images[2],300, 0, 60, 60, 0,5, baseY, 20); g.drawRegion(images[2],60*animFrame, 0, 60, 60, 2,51, baseY, 20); animFrame=(byte)(animFrame+1); }
            else { byte damage=gameData.computeFireDamage(opponent, gameData.defenderPower, gameData.defenderSkill); if (gameData.hitPoints[general]-damage<1) { gameData.hitPoints[general]=0; generalFalls(true, 0); } else { g.drawRegion(images[2],300, 0, 60, 60, 0,5, baseY, 20); g.drawRegion(images[2],300, 0, 60, 60, 2,51, baseY, 20); gameData.hitPoints[general]-=damage; attackRound++; animFrame=0; } }
        } else {
            if (animFrame < 5) { g.drawRegion(images[2],300, 0, 60, 60, 2,115, baseY, 20); g.drawRegion(images[2],60*animFrame, 0, 60, 60, 0,75, baseY, 20); animFrame=(byte)(animFrame+1); }
            else { byte damage=gameData.computeFireDamage(general, gameData.attackerPower, gameData.attackerSkill); if (gameData.hitPoints[opponent]-damage<1) { gameData.hitPoints[opponent]=0; generalFalls(false, 1); } else { g.drawRegion(images[2],300, 0, 60, 60, 0,73, baseY, 20); g.drawRegion(images[2],300, 0, 60, 60, 2,115, baseY, 20); gameData.hitPoints[opponent]-=damage; attackRound++; animFrame=0; } }
        } } catch (Exception e) { System.out.println(e.toString()); }
    }

    /**
     * Strike for command 2: eleven frames (cells 5 to 10, then 0 to 4), then computeDuelDamage,
     * whose sign decides who is hurt. A positive result hurts the side being struck and a negative
     * one hurts the striker by its size, so -7 against 20 hit points leaves 13; zero takes
     * nothing.
     */
    public final void drawCombatAnimation(Graphics g, boolean attacking) {
        try { if (attacking) {
            if (animFrame < 11) { int cell=0; if (animFrame<6) cell=animFrame+5; else cell=animFrame-6; g.drawRegion(images[2],300, 0, 60, 60, 0,5, baseY, 20); g.drawRegion(images[2],60*cell, 0, 60, 60, 2,51, baseY, 20); animFrame=(byte)(animFrame+1); }
            else { byte damage=gameData.computeDuelDamage(opponent, gameData.defenderPower, gameData.defenderSkill);
                if (damage > 0) { if (gameData.hitPoints[general]-damage<1) { gameData.hitPoints[general]=0; generalFalls(true, 0); } else { g.drawRegion(images[2],300, 0, 60, 60, 0,5, baseY, 20); g.drawRegion(images[2],300, 0, 60, 60, 2,51, baseY, 20); gameData.hitPoints[general]-=damage; attackRound++; animFrame=0; } }
                else { if (gameData.hitPoints[opponent]+damage<1) { gameData.hitPoints[opponent]=0; generalFalls(false, 0); } else { g.drawRegion(images[2],300, 0, 60, 60, 0,5, baseY, 20); g.drawRegion(images[2],300, 0, 60, 60, 2,51, baseY, 20); gameData.hitPoints[opponent]+=damage; attackRound++; animFrame=0; } } }
        } else {
            if (animFrame < 11) { int cell=0; if (animFrame<6) cell=animFrame+5; else cell=animFrame-6; g.drawRegion(images[2],300, 0, 60, 60, 2,115, baseY, 20); g.drawRegion(images[2],60*cell, 0, 60, 60, 0,75, baseY, 20); animFrame=(byte)(animFrame+1); }
            else { byte damage=gameData.computeDuelDamage(general, gameData.attackerPower, gameData.attackerSkill);
                if (damage < 0) { if (gameData.hitPoints[general]+damage<1) { gameData.hitPoints[general]=0; generalFalls(true, 1); } else { g.drawRegion(images[2],300, 0, 60, 60, 0,73, baseY, 20); g.drawRegion(images[2],300, 0, 60, 60, 2,115, baseY, 20); gameData.hitPoints[general]+=damage; attackRound++; animFrame=0; } }
                else { if (gameData.hitPoints[opponent]-damage<1) { gameData.hitPoints[opponent]=0; generalFalls(false, 1); } else { g.drawRegion(images[2],300, 0, 60, 60, 0,73, baseY, 20); g.drawRegion(images[2],300, 0, 60, 60, 2,115, baseY, 20); gameData.hitPoints[opponent]-=damage; attackRound++; animFrame=0; } } }
        } } catch (Exception e) { System.out.println(e.toString()); }
    }

    /**
     * Ends the exchange in favour of one side: duelResult 1 hands drawing to
     * drawCasualtyReport, playerLost names the general who fell and slot offsets the fallen sprite
     * by 60 or 64 pixels per step.
     */
    private final void generalFalls(boolean attacker, int slot) {
        duelResult = 1; playerLost = attacker; fallSlot = (byte)slot;
    }

    /**
     * Runs one exchange in the three stages held in attackRound: 1 the striker walks toward the
     * other general, 2 plays the strike chosen by policyType and applies its damage, 3 walks back.
     * The player walks forward with drawScrollAnimation and back with drawChargeAnimation, and the
     * enemy the other way round. Each call draws one frame, and the helpers advance animFrame and
     * attackRound.
     */
    private final void drawAnimationFrame(Graphics g, int result, byte policyType, boolean attacking) {
        if (result == 1) { if (attacking) drawChargeAnimation(g, attacking); else drawScrollAnimation(g, attacking); }
        else if (result == 2) { switch (policyType) { case 0: drawDamageAnimation(g, attacking); break; case 1: drawFireAnimation(g, attacking); break; case 2: drawCombatAnimation(g, attacking); break; } }
        else if (result == 3) { if (attacking) drawScrollAnimation(g, attacking); else drawChargeAnimation(g, attacking); }
    }

    /**
     * End picture of the duel. For a fallen general, the falling pair is drawn; for the player's
     * general it advances one frame per call for three calls before the final pose. A surrender or
     * persuasion shows the yielding pose, a retreat shows both sprites facing one way, and any
     * other result shows both standing.
     */
    private final void drawCasualtyReport(Graphics g) {
        drawStatusBar(g);
        if (duelResult == 1) {
            if (!playerLost) { // defender fell
                duelLabel = new StringBuffer(String.valueOf(gameData.generalNames[opponent])).append("\u6218\u4ea1\u6c99\u573a.").toString();
                if (deathFrame < 3) {
                    g.drawRegion(images[2],660, 0, 60, 60, 0,5+60*fallSlot, baseY+10, 20); g.drawRegion(images[2],780, 0, 60, 60, 2,51+64*fallSlot, baseY+20, 20);
                    // For the enemy, the fall jumps straight to its last frame.
                    deathFrame = 3;
                    try { Thread.sleep(20L); return; } catch (Exception e) { System.out.println(e.toString()); return; }
                }
                g.drawRegion(images[2],660, 0, 60, 60, 0,5+60*fallSlot, baseY+10, 20); g.drawRegion(images[2],780, 0, 60, 60, 2,51+64*fallSlot, baseY+20, 20);
                return;
            }
            // attacker fell
            duelLabel = new StringBuffer(String.valueOf(gameData.generalNames[general])).append("\u6218\u4ea1\u6c99\u573a.").toString();
            if (deathFrame < 3) {
                g.drawRegion(images[2],660, 0, 60, 60, 0,5+60*fallSlot, baseY+20, 20); g.drawRegion(images[2],660, 0, 60, 60, 2,51+64*fallSlot, baseY+10, 20);
                deathFrame++;
                try { Thread.sleep(20L); return; } catch (Exception e) { System.out.println(e.toString()); return; }
            }
            g.drawRegion(images[2],780, 0, 60, 60, 0,5+60*fallSlot, baseY+20, 20); g.drawRegion(images[2],660, 0, 60, 60, 2,51+64*fallSlot, baseY+10, 20);
            return;
        }
        if (duelResult == 2) {
            // A finished strategy clears the end state and hands control back with commandIndex
            // set to 3 and no command awaited.
            if (persuading) { g.drawRegion(images[2],300, 0, 60, 60, 2,115, baseY, 20); g.drawRegion(images[2],300, 0, 60, 60, 0,5, baseY, 20); persuading=false; duelResult=0; commandIndex=3; choosingCommand=false; return; }
            if (!playerLost) { g.drawRegion(images[2],660, 0, 60, 60, 0,5, baseY, 20); g.drawRegion(images[2],720, 0, 60, 60, 2,115, baseY, 20); return; }
            g.drawRegion(images[2],720, 0, 60, 60, 0,5, baseY, 20); g.drawRegion(images[2],660, 0, 60, 60, 2,115, baseY, 20);
            return;
        }
        if (duelResult == 3) {
            if (!playerLost) { g.drawRegion(images[2],300, 0, 60, 60, 0,5, baseY, 20); g.drawRegion(images[2],300, 0, 60, 60, 0,115, baseY, 20); return; }
            g.drawRegion(images[2],300, 0, 60, 60, 2,5, baseY, 20); g.drawRegion(images[2],300, 0, 60, 60, 2,115, baseY, 20);
            return;
        }
        // normal
        g.drawRegion(images[2],300, 0, 60, 60, 0,5, baseY, 20); g.drawRegion(images[2],300, 0, 60, 60, 2,115, baseY, 20);
    }

    /**
     * Duel header: both names over the status picture, the status text from duelLabel, and two hit
     * point bars of 100 ticks each, red up to the current hit points.
     */
    private final void drawStatusBar(Graphics g) {
        g.drawImage(images[0], 0, 0, 20);
        g.setColor(0xffffff); g.drawString(gameData.generalNames[general], canvasWidth>>2, 2, 17);
        g.drawString(gameData.generalNames[opponent], canvasWidth*3>>2, 2, 17);
        g.setColor(0);
        message = duelLabel; drawStatusText(g);
        g.setColor(0xf85952);
        // Ticks are 3/4 of a pixel apart, so the left bar spans x 10 to 84; with 40 hit points,
        // ticks 0 to 39 are red. The right bar mirrors it from x 166.
        for (byte i=0;i<100;i++){ if(i<gameData.hitPoints[general]) g.setColor(0xf85952); else g.setColor(0xffffff); g.drawLine(10+i*3/4, 21, 10+i*3/4, 26); }
        for (byte i=0;i<100;i++){ if(i<gameData.hitPoints[opponent]) g.setColor(0xf85952); else g.setColor(0xffffff); g.drawLine(166-i*3/4, 21, 166-i*3/4, 26); }
    }

    /**
     * Field battle frame, by stage. In stage 2 it shows the end message once battleEndCode is set,
     * and otherwise runs the menu phases: phase 0 applies the formation once and moves to phase 1,
     * phase 1 draws the grid, and phase 2 draws the orders panel.
     */
    private final void drawFieldBattle(Graphics g) {
        switch (fieldStage) {
            case 1: drawFormationSelect(g); break;
            case 2:
                if (gameData.battleEndCode > 0) {
                    // Codes above 4 add the stamina loss to the message when there was one.
                    if (gameData.battleEndCode>4 && gameData.staminaLoss>0) effectText=new StringBuffer(String.valueOf(GameStrings.battleMessages[gameData.battleEndCode])).append(" \u4f53\u529b\u51cf\u5c11").append(String.valueOf(gameData.staminaLoss)).toString();
                    else effectText=GameStrings.battleMessages[gameData.battleEndCode];
                    // The first call only sets leaving; messagePending is set on the following
                    // call.
                    if(leaving) messagePending=true; leaving=true;
                    // The outcome is recorded for the winner on each frame while the end message
                    // stands: for the opponent when general has no hit points left, for general
                    // otherwise.
                    if(gameData.hitPoints[general]==0) gameData.battleOutcome[opponent]=gameData.computeOutcome(false); else gameData.battleOutcome[general]=gameData.computeOutcome(true);
                } else { switch(gameData.menuPhase){ case 0: gameData.menuPhase=1; gameData.applyFormation(formationIndex); gameData.activeSide=1; break; case 1: drawBattleGrid(g); break; case 2: drawOrdersPanel(g); break; } }
                break;
        }
    }

    /**
     * Orders panel: troop totals, the general's avatar, hit points, troops and campaign food, and
     * one stance per order row with the row cursor. The strategy list goes on top when it is open.
     */
    private final void drawOrdersPanel(Graphics g) {
        g.drawRegion(images[1], 0, 65, 170, 109, 0, 3, 88, 20);
        // The sums leave out index 0 of each troop array.
        short leftSum=0; short rightSum=0; for(int i=1;i<4;i++) { leftSum+=gameData.leftTroops[i]; rightSum+=gameData.rightTroops[i]; }
        g.setColor(0xf85952); g.drawString(String.valueOf(rightSum), 100, 179, 20); g.setColor(0xffffff);
        g.drawImage(images[5], 8, 89, 20); g.drawString(gameData.generalNames[general], 30, 140, 17);
        g.drawString(new StringBuffer(String.valueOf(gameData.hitPoints[general])).toString(), 43, 164, 20);
        g.drawString(new StringBuffer(String.valueOf(gameData.generalTroops[general])).toString(), 100, 164, 20);
        g.drawString(String.valueOf(gameData.campaignFood), 155, 164, 20); g.drawString(String.valueOf(leftSum), 43, 179, 20);
        for(int i=0;i<4;i++) g.drawString(GameStrings.stanceNames[gameData.menuColumns[i]], 125, 92+i*14, 20);
        g.drawImage(cursorImage, 115, 95+gameData.menuRow*14, 0);
        if(strategyListOpen) drawStrategyPanel(g);
    }

    /**
     * Formation choice: both avatars and names, and the formation picture with a box over
     * formationIndex, 33 pixels per step.
     */
    private final void drawFormationSelect(Graphics g) {
        if(backgroundImage==null) backgroundImage = loadResourceImage(302);
        if(headerImage==null) headerImage = loadResourceImage(0x5a);
        g.drawImage(backgroundImage, 0, 0, 20); g.drawImage(headerImage, canvasWidth>>1, 40, 17);
        if(formationImage==null) formationImage = loadResourceImage(0x31);
        g.drawImage(formationImage, canvasWidth>>1, 73, 17);
        drawTitle(g, GameStrings.categoryTables[0][1]);
        g.setColor(0xf85952);
        g.drawRect(25+formationIndex*33, 114, 27, 27); g.drawImage(images[5], 29, 52, 20); g.drawImage(images[6], 107, 52, 20);
        g.setColor(0xffffff); g.drawString(gameData.generalNames[general], 52, 102, 17);
        g.drawString(gameData.generalNames[opponent], 130, 102, 17); g.setColor(0);
        message = "\u9635\u578b\u9009\u62e9"; drawStatusText(g);
    }

    /**
     * Minimap frame, 3 pixels per grid cell plus a border. It also sets the origin that drawMarker
     * uses, so it must run before any marker is drawn.
     */
    private final void drawGridFrame(Graphics g) {
        g.setColor(0); minimapX=58; minimapY=108;
        g.drawRect(57, 107, gameData.gridWidth*3+2, gameData.gridHeight*3+2);
    }

    /**
     * Running field battle: terrain, lower panel, strategy marks, avatars and names, troop counts
     * per row, minimap and unit markers, then the moving icon and any blast markers.
     */
    private final void drawBattleGrid(Graphics g) {
        drawTerrainTiles(g);
        g.drawRegion(images[1], 0, 0, 170, 65, 0, 3, 134, 20);
        g.setColor(0xf85952);
        // The high nibble of each side's strategy code selects the mark shown for it.
        int leftMark=gameData.leftStrategyCode>>4, rightMark=gameData.rightStrategyCode>>4;
        g.drawString(GameStrings.strategyMarks[leftMark], 53, 180, 20); g.drawString(GameStrings.strategyMarks[rightMark], 125, 180, 24);
        g.setColor(0xffffff);
        g.drawImage(images[5], 3, 133, 20); g.drawImage(images[6], 131, 133, 20);
        g.setColor(0xffffff);
        g.drawString(gameData.generalNames[general], 24, 184, 17); g.drawString(gameData.generalNames[opponent], 152, 184, 17);
        // Troop counts are refreshed before they are drawn.
        gameData.updateTroopCounts();
        for(int i=0;i<4;i++){ g.drawString(String.valueOf(gameData.leftTroops[i]), 78, 140+i*14, 24); g.drawString(String.valueOf(gameData.rightTroops[i]), 101, 140+i*14, 20); }
        drawGridFrame(g);
        for(byte s=0;s<gameData.leftUnitCount;s++) drawMarkerIfVisible(g, (byte)0, s);
        for(byte s=0;s<gameData.rightUnitCount;s++) drawMarkerIfVisible(g, (byte)1, s);
        if(iconMoving) drawMovingIcon(g);
        if(blastBurning) drawRightMarker(g);
        if(enemyBlastBurning) drawLeftMarker(g);
    }

    private final void drawLeftMarker(Graphics g) {
        // The left marker sits one column left of the first right-side unit and is drawn only when
        // that column is above 1. It is offset by fieldScroll, and rows clamp at 0.
        if(gameData.unitColumns[1][0]>1){
            int gx=gameData.unitColumns[1][0]-1, gy=gameData.unitRows[1][0]-1; if(gy<0) gy=0;
            if(images[7]==null) images[7]=loadResourceImage(105);
            g.drawImage(images[7], 16*(gx-fieldScroll), 16*gy, 20);
        }
    }

    /**
     * Blast marker one column right of the first left-side unit, shown only while that column is
     * below 13. As in drawLeftMarker, the row clamps at 0.
     */
    private final void drawRightMarker(Graphics g) {
        if(gameData.unitColumns[0][0]<13){
            int gx=gameData.unitColumns[0][0]+1, gy=gameData.unitRows[0][0]-1; if(gy<0) gy=0;
            if(images[7]==null) images[7]=loadResourceImage(105);
            g.drawImage(images[7], 16*(gx-fieldScroll), 16*gy, 20);
        }
    }

    /**
     * Starts the icon moving from one grid cell to another, converting cells to pixels at 16 each,
     * and cuts the icon image for the direction. Only a move along one axis sets a direction.
     */
    public final void setMoveLine(byte fromC, byte fromR, byte toC, byte toR, boolean attacker) {
        animX=(short)(16*fromC); animY=(short)(16*fromR); animTargetX=(short)(16*toC); animTargetY=(short)(16*toR);
        // The icon frame at x 16 is used unless the moving side's strategy code has 5 in its high
        // nibble, which selects the frame at x 0.
        boolean ltr = (gameData.leftStrategyCode>>4==5 && attacker) || (gameData.rightStrategyCode>>4==5 && !attacker) ? false : true;
        // keypad-style direction: 2 up, 8 down, 4 left, 6 right
        if(animX==animTargetX && animY<animTargetY){
            moveDirection=8;
            // The icon is cut from images[4] with a transform per direction: turned for down and
            // up, as it is for right and mirrored for left.
            if(!ltr) images[3]=Image.createImage(images[4],0,0,16,16,Sprite.TRANS_ROT90);
            else images[3]=Image.createImage(images[4],16,0,16,16,Sprite.TRANS_ROT90);
        } else if(animX==animTargetX && animY>animTargetY){
            moveDirection=2;
            if(!ltr) images[3]=Image.createImage(images[4],0,0,16,16,Sprite.TRANS_ROT270);
            else images[3]=Image.createImage(images[4],16,0,16,16,Sprite.TRANS_ROT270);
        } else if(animX<animTargetX && animY==animTargetY){
            moveDirection=6;
            if(!ltr) images[3]=Image.createImage(images[4],0,0,16,16,Sprite.TRANS_NONE);
            else images[3]=Image.createImage(images[4],16,0,16,16,Sprite.TRANS_NONE);
        } else if(animX>animTargetX && animY==animTargetY){
            moveDirection=4;
            if(!ltr) images[3]=Image.createImage(images[4],0,0,16,16,Sprite.TRANS_MIRROR);
            else images[3]=Image.createImage(images[4],16,0,16,16,Sprite.TRANS_MIRROR);
        }
        iconMoving=true;
    }

    // Moves the icon 8 pixels per frame towards its target, stopping once it arrives
    private final void drawMovingIcon(Graphics graphics)
    {
        // Direction codes: 0x02 moves up, 0x08 down, 0x04 left and 0x06 right, by 8 pixels a
        // frame. The icon stops only when the coordinate equals the target exactly, so the
        // start-to-target distance must be a multiple of 8. Any other code leaves the position and
        // the iconMoving flag unchanged.
        switch (moveDirection) {
            case 0x02:

                if (animY != animTargetY) {
                    animY -= 8;
                } else {
                    iconMoving = false;
                }

                break;

            case 0x08:
                if (animY != animTargetY) {
                    animY += 8;
                } else {
                    iconMoving = false;
                }

                break;

            case 0x04:

                if (animX != animTargetX) {
                    animX -= 8;
                } else {
                    iconMoving = false;
                }

                break;

            case 0x06:

                if (animX != animTargetX) {
                    animX += 8;
                } else {
                    iconMoving = false;
                }

                break;

            default:
                break;
        }

        // Checked after the move, so the frame on which the target is reached draws nothing. The x
        // is shifted by fieldScroll whole 16-pixel columns to follow the scrolled view.
        if (iconMoving) {
            graphics.drawImage(images[3], animX - fieldScroll * 16, animY, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Minimap marker for one unit: white for side 0, red for side 1.
     */
    private final void drawMarker(Graphics graphics, byte side, byte index) {
        if (side == 0) {
            graphics.setColor(0xffffff);
        } else {
            graphics.setColor(0xf85952);
        }

        // Minimap scale is 3 pixels per grid cell, measured from (minimapX, minimapY). Index
        // 0 is drawn as a filled 3x3 square. Other indices are outlines; drawRect with size 2 also
        // covers 3x3 pixels, so both kinds take the same footprint.
        if (index == 0) {
            graphics.fillRect(minimapX + 3 * gameData.unitColumns[side][index],
                    minimapY + 3 * gameData.unitRows[side][index], 3, 3);
        } else {
            graphics.drawRect(minimapX + 3 * gameData.unitColumns[side][index],
                    minimapY + 3 * gameData.unitRows[side][index], 2, 2);
        }
    }

    /**
     * Draws a visible unit: its tile when its column falls inside the 11 visible columns, a
     * one-off patch when it is flagged dirty, and its minimap marker whether it is on screen or
     * not.
     */
    private final void drawMarkerIfVisible(Graphics graphics, byte side, byte index) {
        if (gameData.visibleFlag[side][index]) {
            int screenSx = gameData.unitColumns[side][index] - fieldScroll;
            if (screenSx >= 0 && screenSx < 11) {
                drawMarkerTile(graphics, side, index, screenSx);
                // The dirty flag is cleared as soon as the patch is drawn, so the patch appears on
                // one frame only.
                if (gameData.dirtyFlag[side][index]) {
                    gameData.dirtyFlag[side][index] = false;
                    graphics.drawImage(images[2], screenSx * 16, gameData.unitRows[side][index] * 16,
                            Graphics.LEFT | Graphics.TOP);
                }
            }
            drawMarker(graphics, side, index);
        }
    }

    /**
     * Picks the unit's tile from the sheet: kind 0 uses frames from 4 onward, kind 1 frames from 8
     * onward, and kinds 2 and 3 frames from 0, with kind 2 mirrored. The sheet row is the side, 16
     * pixels each.
     */
    private final void drawMarkerTile(Graphics graphics, byte side, byte index, int screenSx) {
        switch (gameData.markerKind[side][index]) {
            case 0:
                graphics.drawRegion(images[9], (gameData.markerFrame[side][index] + 4) * 16, side * 16, 16, 16,
                        Sprite.TRANS_NONE, screenSx * 16, gameData.unitRows[side][index] * 16, 0);
                break;

            case 1:
                graphics.drawRegion(images[9], (gameData.markerFrame[side][index] + 8) * 16, side * 16, 16, 16,
                        Sprite.TRANS_NONE, screenSx * 16, gameData.unitRows[side][index] * 16, 0);
                break;

            case 2:
                graphics.drawRegion(images[9], gameData.markerFrame[side][index] * 16, side * 16, 16, 16,
                        Sprite.TRANS_MIRROR, screenSx * 16, gameData.unitRows[side][index] * 16, 0);
                break;

            case 3:
                graphics.drawRegion(images[9], gameData.markerFrame[side][index] * 16, side * 16, 16, 16,
                        Sprite.TRANS_NONE, screenSx * 16, gameData.unitRows[side][index] * 16, 0);
                break;

            default:
                break;
        }
    }

    private final void drawTerrainTiles(Graphics graphics) {
        // Both branches draw the base image. The overlay frames are drawn on top only when
        // terrainOverlay is set.
        if (terrainOverlay == true) {
            graphics.drawImage(images[0], 0, 0, Graphics.LEFT | Graphics.TOP);

            // The view covers 11 columns by 7 rows. The tile table is indexed [row][column], with
            // the column offset by fieldScroll.
            for (byte terrainCol = 0; terrainCol < 11; terrainCol++) {
                for (byte terrainRow = 0; terrainRow < 7; terrainRow++) {
                    byte stepResult = 0;
                    // Only bits 0x20, 0x10 and 0x02 of a tile reach overlayFrame.
                    stepResult = overlayFrame((byte) (gameData.terrainTypes[terrainRow][terrainCol + fieldScroll] & 0x32));

                    if (stepResult > -1) {
                        graphics.drawRegion(images[8], stepResult * 16, 0, 16, 16, Sprite.TRANS_NONE,
                                terrainCol * 16, terrainRow * 16, Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
        } else {
            graphics.drawImage(images[0], 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    // Maps a masked tile flag to its frame in the overlay strip; -1 means nothing to draw
    private final byte overlayFrame(byte direction) {
        // Each of the three bits on its own has a frame; combinations such as 0x22 reach default
        // and give frame 0.
        int r = 0;
        switch (direction) {
            case 0x00:
                r = -1;
                break;
            case 0x20:
                r = 0;
                break;
            case 0x02:
                r = 1;
                break;
            case 0x10:
                r = 2;
                break;
            default:
                break;
        }
        return (byte) r;
    }

    /**
     * Supplies panel: food and gold icons, two labels swapped by selectedIndex, and the values.
     * While editing, the digits take the edited field's place and the other field's stored value
     * stays visible.
     */
    private final void drawSuppliesPanel(Graphics graphics) {
        graphics.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(headerImage, canvasWidth >> 1, 40, Graphics.HCENTER
                | Graphics.TOP);
        graphics.drawRegion(images[1], 32, 0, 32, 39, Sprite.TRANS_NONE, 52, 68,
                Graphics.HCENTER | Graphics.TOP);
        graphics.drawRegion(images[1], 0, 0, 32, 39, Sprite.TRANS_NONE, 128, 68,
                Graphics.HCENTER | Graphics.TOP);

        graphics.drawRegion(images[4], 0, selectedIndex * 15, 27, 15,
                Sprite.TRANS_NONE, 33, 118, Graphics.HCENTER | Graphics.TOP);
        graphics.drawRegion(images[4], 0, 45 - selectedIndex * 15, 27, 15,
                Sprite.TRANS_NONE, 104, 118, Graphics.HCENTER | Graphics.TOP);

        graphics.setColor(0xffffff);
        if (this.editing == true) {
            // Editing gold (row 0) leaves warFood shown on the right; editing food leaves warGold
            // shown on the left.
            if (selectedIndex == 0) {
                graphics.drawString(String.valueOf(warFood), 140, 121,
                        Graphics.HCENTER | Graphics.TOP);
            } else {
                graphics.drawString(String.valueOf(warGold), 66, 121,
                        Graphics.HCENTER | Graphics.TOP);
            }

            for (byte digitIdx = 0; digitIdx < 4; digitIdx++) {
                if (digitIndex == digitIdx) {
                    graphics.setColor(0xf85952);
                } else {
                    graphics.setColor(0xffffff);
                }
                // Digits start at x 75 for row 0 and x 145 for row 1, 8 pixels apart.
                graphics.drawString(String.valueOf(amounts[digitIdx]), 75
                        - 8 * digitIdx + 70 * selectedIndex, 121,
                        Graphics.LEFT | Graphics.TOP);
            }
            graphics.drawImage(images[0], 74 - 8 * digitIndex + 70
                    * selectedIndex, 115, Graphics.LEFT | Graphics.TOP);
        } else {
            graphics.drawString(String.valueOf(warFood), 140, 121,
                    Graphics.HCENTER | Graphics.TOP);
            graphics.drawString(String.valueOf(warGold), 66, 121,
                    Graphics.HCENTER | Graphics.TOP);
        }
        drawStatusText(graphics);

        if (confirmingSelection == true) {
            drawPointer(graphics, choice);
        }
        drawTitle(graphics, GameStrings.categoryTables[0][1]);

        // The empty-city notice takes precedence over the governor prompt.
        if (cityEmpty == true) {
            drawDialog(graphics, "该城已经无人把守!");
        } else if (governorPrompt == true) {
            drawDialog(graphics, "请任命新太守");
        }
    }

    /**
     * Battle map: terrain first, then the units and every overlay.
     */
    private final void drawBattleMap(Graphics graphics) {
        drawTerrainGrid(graphics);
        drawUnitsAndHud(graphics);
    }

    private final void drawTerrainGrid(Graphics graphics) {
        // The map view covers 13 rows by 11 columns of 16-pixel tiles, starting at (viewCol,
        // viewRow). The low nibble of each map tile selects the frame.
        for (byte terrainRow = 0; terrainRow < 13; terrainRow++) {
            for (byte terrainCol = 0; terrainCol < 11; terrainCol++) {
                // For example, code 2 draws frame 17, codes 7 to 12 draw frame 9, and code 5 draws
                // frame 5 and then frame 7 over it.
                int typeResult = gameData.mapTiles[terrainRow + viewRow][terrainCol + viewCol] & 0x0f;
                switch (typeResult) {
                    case 0:
                        typeResult = 6;
                        break;
                    case 1:
                    case 3:
                    case 4:
                        typeResult = 16;
                        break;
                    case 2:
                        typeResult = 17;
                        break;
                    case 5:
                        graphics.drawRegion(images[4], typeResult * 16, 0, 16, 16, Sprite.TRANS_NONE,
                                terrainCol * 16, terrainRow * 16, Graphics.LEFT | Graphics.TOP);
                        typeResult = 7;
                        break;
                    case 6:
                        typeResult = 13;
                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        typeResult = 9;
                        break;
                    // Codes 13 to 15 keep their own value as the frame.
                    default:
                        break;
                }
                graphics.drawRegion(images[4], typeResult * 16, 0, 16, 16,
                        Sprite.TRANS_NONE, terrainCol * 16, terrainRow * 16,
                        Graphics.LEFT | Graphics.TOP);
            }
        }
        graphics.setColor(0xffffff);
    }

    /**
     * True when the cell lies in the view of 11 by 13 cells; with viewCol 8 that covers columns 8
     * to 18.
     */
    private final boolean isInView(int col, int row) {
        if (col < viewCol || row < viewRow) {
            return false;
        }
        if (col - viewCol >= 11
                || row - viewRow >= 13) {
            return false;
        }
        return true;
    }

    /**
     * False only on castle tiles, so drawUnitsAndHud hides units standing on a castle.
     */
    private final boolean isPassable(int col, int row) {
        int typeResult = gameData.mapTiles[row][col] & 0x0f;
        if (typeResult == GameData.CASTLE)
        {
            return false;
        }
        return true;
    }

    /**
     * A 16-pixel red box. The colour goes back to white afterwards for the text that follows.
     */
    public final void drawSelectionBox(Graphics graphics, int col, int row) {
        graphics.setColor(0xf85952);
        graphics.drawRect(col, row, 15, 15);
        graphics.setColor(0xffffff);
    }

    /**
     * Card for the scouted general, drawn over the map. images[9] holds the avatar that
     * showGeneralInfo loaded.
     */
    public final void drawGeneralStats(Graphics graphics) {
        // The image is loaded on first use and kept. drawEventScreen and updateEventText also use
        // images[3]'s siblings, so the slot may already hold another image.
        if (images[3] == null) {
            images[3] = loadResourceImage(50);
        }

        graphics.drawImage(images[3], 0, 0, Graphics.LEFT | Graphics.TOP);

        graphics.drawImage(images[9], 35, 34, Graphics.LEFT | Graphics.TOP);
        graphics.setColor(0xffffff);
        // general is used as the index into all of the general's stat arrays.
        graphics.drawString(gameData.generalNames[general], 95, 43,
                Graphics.LEFT | Graphics.TOP);
        graphics.setColor(0xf85952);
        graphics.drawString("LV. " + String.valueOf(gameData.generalLevels[general]), 105,
                64, Graphics.LEFT | Graphics.TOP);
        graphics.drawString(String.valueOf(gameData.strength[general]), 55, 88,
                Graphics.LEFT | Graphics.TOP);
        graphics.drawString(String.valueOf(gameData.intellect[general]), 111, 88,
                Graphics.LEFT | Graphics.TOP);
        graphics.drawString(String.valueOf(gameData.leadership[general]), 55, 105,
                Graphics.LEFT | Graphics.TOP);
        graphics.drawString(String.valueOf(gameData.generalLoyalty[general]), 111, 105,
                Graphics.LEFT | Graphics.TOP);
        graphics.drawString(String.valueOf(gameData.generalTroops[general]), 55, 122,
                Graphics.LEFT | Graphics.TOP);
        graphics.drawString(String.valueOf(gameData.hitPoints[general]), 111, 122,
                Graphics.LEFT | Graphics.TOP);
        graphics.drawString(gameData.itemNames[gameData.generalWeapons[general]], 55,
                138, Graphics.LEFT | Graphics.TOP);
        graphics.drawString(gameData.itemNames[gameData.generalArmor[general]], 105,
                138, Graphics.LEFT | Graphics.TOP);

    }

    /**
     * Tactic list page: the tactic's name and wrapped description, with the neighbouring names as
     * arrows. images[7] holds the panel.
     */
    private final void drawTacticPanel(Graphics graphics) {
        if (images[7] == null) {
            images[7] = loadResourceImage(32);
        }
        graphics.drawImage(images[7], canvasWidth >> 1, 20, Graphics.HCENTER
                | Graphics.TOP);
        graphics.setColor(0xffff00);
        graphics.drawString(GameStrings.tacticNames[menuIndex], canvasWidth >> 1, 130,
                Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(0xffffff);
        drawWrappedText(graphics,
                GameStrings.tacticDescriptions[menuIndex], 15, 35, 150, 80);
        // tacticCount acts as the entry count here. The right-hand neighbour and arrow appear only
        // when there is a next entry, and the left-hand ones only when menuIndex is above 0.
        if (menuIndex < tacticCount - 1) {
            graphics.drawString(GameStrings.tacticNames[menuIndex + 1], 163, 135,
                    Graphics.RIGHT | Graphics.TOP);

            graphics.drawImage(cursorImage, 167, 135, Graphics.LEFT | Graphics.TOP);
        }
        if (menuIndex > 0) {
            graphics.drawString(GameStrings.tacticNames[menuIndex - 1], 13, 135,
                    Graphics.LEFT | Graphics.TOP);
            graphics.drawRegion(cursorImage, 0, 0, 6, 8, Sprite.TRANS_MIRROR, 9, 135,
                    Graphics.RIGHT | Graphics.TOP);
        }
        message = "请选择使用计策";
    }

    /**
     * Field strategy list: the same layout as the tactic list over six fixed entries, 0 to 5, plus
     * the tactic points left. It uses titleImage as its panel and loads it only if it is missing.
     */
    public final void drawStrategyPanel(Graphics graphics) {
        if (titleImage == null) {
            titleImage = loadResourceImage(32);
        }
        graphics.drawImage(titleImage, canvasWidth >> 1, 20, Graphics.HCENTER
                | Graphics.TOP);
        graphics.setColor(0xffff00);
        graphics.drawString(GameStrings.strategyNames[menuIndex], canvasWidth >> 1, 130,
                Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(0xffffff);
        drawWrappedText(graphics,
                GameStrings.strategyDescriptions[menuIndex], 15, 35, 140, 80);
        graphics.drawString("剩余计策点:" + String.valueOf(gameData.tacticPoints), canvasWidth >> 1, 80,
                Graphics.HCENTER | Graphics.TOP);
        if (menuIndex < 5) {
            graphics.drawString(GameStrings.strategyNames[menuIndex + 1], 163, 135,
                    Graphics.RIGHT | Graphics.TOP);

            graphics.drawImage(cursorImage, 167, 135, Graphics.LEFT | Graphics.TOP);
        }
        if (menuIndex > 0) {
            graphics.drawString(GameStrings.strategyNames[menuIndex - 1], 13, 135,
                    Graphics.LEFT | Graphics.TOP);
            graphics.drawRegion(cursorImage, 0, 0, 6, 8, Sprite.TRANS_MIRROR, 9, 135,
                    Graphics.RIGHT | Graphics.TOP);
        }
    }

    /**
     * Retreat city picker: cities four to a row, 35 by 30 pixels per cell, with the cursor at
     * selectedIndex.
     */
    public final void drawCityChoice(Graphics graphics) {
        if (images[8] == null) {
            images[8] = loadResourceImage(119);
        }

        graphics.drawImage(images[8], canvasWidth >> 1, 20, Graphics.HCENTER
                | Graphics.TOP);
        // The loop runs one slot past cityCount. That extra slot holds the 下野 option and is
        // drawn only when the retreating general's loyalty is not exactly 100.
        for (byte cityChoiceIdx = 0; cityChoiceIdx <= gameData.cityCount; cityChoiceIdx++) {
            int cityChoiceCol = cityChoiceIdx % 4;
            int cityChoiceRow = cityChoiceIdx / 4;
            if (cityChoiceIdx == gameData.cityCount) {
                if (gameData.generalLoyalty[gameData.attackerGeneral] != 100) {
                    graphics.setColor(0xf85952);

                    graphics.drawString("下野", 25 + 35 * cityChoiceCol,
                            30 + 30 * cityChoiceRow, Graphics.LEFT | Graphics.TOP);
                    graphics.setColor(0x000000);
                }
            } else {
                graphics.drawString(gameData.cityNames[gameData.cityIds[cityChoiceIdx]],
                        25 + 35 * cityChoiceCol, 30 + 30 * cityChoiceRow, Graphics.LEFT
                        | Graphics.TOP);
            }
        }

        {
            int cityChoiceCol = selectedIndex % 4;
            int cityChoiceRow = selectedIndex / 4;
            graphics.drawImage(cursorImage, 17 + 35 * cityChoiceCol,
                    34 + 30 * cityChoiceRow, 0);
        }

    }

    /**
     * Battle map overlay: units in view, the cursor or selection box on the player's turn, the
     * command bar, the stats of the side on turn, the day, then panels and prompts in a fixed
     * order, so that later ones cover earlier ones.
     */
    private final void drawUnitsAndHud(Graphics graphics) {
        try {
            int frame;
            for (byte enemy = 0x00; enemy < gameData.enemyUnitCount; enemy++)
            {
                // Units whose status is 1 to 3 are not drawn.
                if (gameData.enemyUnitStatus[enemy] != 0
                        && gameData.enemyUnitStatus[enemy] <= 3) {
                    continue;
                }

                if (isInView(gameData.enemyUnitX[enemy], gameData.enemyUnitY[enemy]) == true) {
                    if (isPassable(gameData.enemyUnitX[enemy], gameData.enemyUnitY[enemy]) == true) {
                        // The sprite column is troops/100, so 750 troops use column 7. Rows are
                        // unit type - 1 for enemy units and unit type + 2 for own units.
                        frame = gameData.generalTroops[gameData.enemyGeneralIds[enemy]] / 100;
                        graphics.drawRegion(images[5], frame * 15, (gameData.unitTypes[gameData.enemyGeneralIds[enemy]] - 1) * 15,
                                16, 16, 0, (gameData.enemyUnitX[enemy] - viewCol) * 16,
                                (gameData.enemyUnitY[enemy] - viewRow) * 16, 20);
                    }
                }
            }

            for (byte own = 0x00; own < gameData.ownUnitCount; own++)
            {
                if (gameData.ownUnitStatus[own] != 0
                        && gameData.ownUnitStatus[own] <= 3) {
                    continue;
                }

                if (isInView(gameData.ownUnitX[own], gameData.ownUnitY[own]) == true) {
                    if (isPassable(gameData.ownUnitX[own], gameData.ownUnitY[own]) == true) {
                        frame = gameData.generalTroops[gameData.ownGeneralIds[own]] / 100;
                        graphics.drawRegion(images[5], frame * 15, (gameData.unitTypes[gameData.ownGeneralIds[own]] + 2) * 15,
                                16, 16, 0, (gameData.ownUnitX[own] - viewCol) * 16,
                                (gameData.ownUnitY[own] - viewRow) * 16, 20);
                    }
                }
            }
            // The cursor image follows the screen cursor while no unit is moving; a moving unit
            // gets a selection box instead.
            if (gameData.ownTurn == true) {
                if (moving == false) {
                    graphics.drawImage(images[0], cursorCol * 16 + 8,
                            cursorRow * 16 + 8, 20);
                } else {
                    drawSelectionBox(graphics, (unitX - viewCol)
                            * 16, (unitY - viewRow) * 16);
                }
            }
            graphics.drawRegion(images[6], 0, 0, 176, 19, Sprite.TRANS_NONE, 0, canvasHeight, 36);

            if (commandBarOpen == true) {
                message = "";
                graphics.drawRegion(images[6], 0, 19, 176, 19, Sprite.TRANS_NONE, 0, canvasHeight, 36);
                graphics.setColor(0xffff00);
                // The highlight steps 27 pixels per command, starting at x 8.
                graphics.drawRect(9 + 27 * command - 1, 192, 25, 13);
                graphics.setColor(0xffffff);
            }
            if (gameData.ownTurn == true) {
                graphics.drawString(
                        "机动力:" + String.valueOf(gameData.ownMobility), 123, 5,
                        Graphics.LEFT | Graphics.TOP);
                graphics.drawString("粮食: " + String.valueOf(gameData.ownFood), 123, 25,
                        Graphics.LEFT | Graphics.TOP);
                graphics.drawString("金子: " + String.valueOf(gameData.ownGold), 123, 45,
                        Graphics.LEFT | Graphics.TOP);

            } else {
                graphics.drawString(
                        "机动力:" + String.valueOf(gameData.enemyMobility), 123, 5,
                        Graphics.LEFT | Graphics.TOP);
                graphics.drawString("粮食: " + String.valueOf(gameData.enemyFood), 123, 25,
                        Graphics.LEFT | Graphics.TOP);
                graphics.drawString("金子: " + String.valueOf(gameData.enemyGold), 123, 45,
                        Graphics.LEFT | Graphics.TOP);
            }
            String day;
            // Days past GameData.DAYS are shown as the last day.
            if (gameData.battleDay > GameData.DAYS) {
                day = GameStrings.formatDay(GameData.DAYS);
            } else {
                day = GameStrings.formatDay(gameData.battleDay);
            }
            graphics.drawString(day, 3, 3, Graphics.LEFT | Graphics.TOP);

            if (generalInfoShown == true) {
                drawGeneralStats(graphics);
            }

            if (tacticListOpen == true) {
                drawTacticPanel(graphics);
            }

            if (tacticResultShown == true) {
                graphics.drawImage(images[7], canvasWidth >> 1, 20, Graphics.HCENTER
                        | Graphics.TOP);
                graphics.drawImage(images[9], canvasWidth >> 1, 28, Graphics.HCENTER
                        | Graphics.TOP);

                graphics.drawString(getStatusText(100), canvasWidth >> 1,
                        125, Graphics.HCENTER | Graphics.TOP);
                // Painting this panel rewrites cursorCol and cursorRow from the map cursor every
                // frame. Both are narrowed through byte.
                cursorCol = (byte) (unitX - viewCol);
                cursorRow = (byte) (unitY - viewRow);
                message = "使用计策: " + GameStrings.tacticNames[menuIndex];
            }

            if (choosingRetreatCity == true) {
                drawCityChoice(graphics);
            }

            if (effectCode > 0) {
                drawDialog(graphics, getStatusText(effectCode));
            }

            // Slot 1 is emptied on every frame that has no yes/no prompt.
            if (villagePrompt == true || healPrompt == true) {
                drawDialogWithButtons(graphics, promptText, promptChoice);
            } else {
                images[1] = null;
            }
            drawStatusText(graphics);
        } catch (Exception ex) {
            logMessage(new StringBuffer().append("drawObject():").append(ex.toString()).toString());
        }
    }

    /**
     * Event screen: events below 14 get a black page with title, picture and wrapped text; the
     * rest get a dialog showing effectText.
     */
    private final void drawEventScreen(Graphics graphics) {
        if (gameData.eventType < 14) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, canvasWidth, canvasHeight);

            graphics.setColor(16777215);
            graphics.drawImage(images[1], canvasWidth >> 1, 15, 17);
            graphics.drawImage(images[0], canvasWidth >> 1, 24, 17);

            drawWrappedText(graphics, effectText, 10, 150, 150, 100);
        } else {
            drawDialog(graphics, effectText);
        }
    }

    /**
     * Sets images[0] and effectText for the current event type. drawEventScreen must run after
     * this.
     */
    public final void updateEventText() {
        logMessage(new StringBuffer("AI事件类型:").append(gameData.eventType).toString());
        switch (gameData.eventType) {
            // Types 1, 2, 4 and 5 name the owner of activeCityIndex and the city at
            // targetCityIndex; type 3 uses entry 0 of both name tables.
            case 0x01:

                images[0] = loadResourceImage(120);
                effectText = gameData.generalNames[gameData.cityOwners[gameData.activeCityIndex]]
                        + " 军攻打 " + gameData.cityNames[gameData.targetCityIndex] + "...";
                break;
            case 0x02:

                images[0] = loadResourceImage(121);
                effectText = gameData.generalNames[gameData.cityOwners[gameData.activeCityIndex]]
                        + " 占领空城 "
                        + gameData.cityNames[gameData.targetCityIndex] + "!";
                break;
            case 0x03:

                images[0] = loadResourceImage(120);
                effectText = gameData.generalNames[0] + " 军攻打 "
                        + gameData.cityNames[0] + "...";
                break;
            case 0x04:

                images[0] = loadResourceImage(122);
                effectText = gameData.generalNames[gameData.cityOwners[gameData.activeCityIndex]] + " 军攻占了 "
                        + gameData.cityNames[gameData.targetCityIndex] + "!";
                break;
            case 0x05:

                images[0] = loadResourceImage(123);
                effectText = gameData.generalNames[gameData.cityOwners[gameData.activeCityIndex]] + " 军攻打 "
                        + gameData.cityNames[gameData.targetCityIndex] + "失败了!";
                break;
            case 0x06:

                images[0] = loadResourceImage(124);
                effectText = " 发生旱灾!波及城市:";
                // With cityCount 0 the text is only the heading. The text grows by one
                // concatenation per city.
                for (byte rowIdx = 0; rowIdx < gameData.cityCount; rowIdx++) {
                    effectText += " " + gameData.cityNames[gameData.cityIds[rowIdx]];
                }

                break;
            case 0x07:

                images[0] = loadResourceImage(125);
                effectText = "发生水灾!波及城市:";
                for (byte rowIdx = 0; rowIdx < gameData.cityCount; rowIdx++) {
                    effectText += " " + gameData.cityNames[gameData.cityIds[rowIdx]];
                }

                break;
            case 0x08:

                images[0] = loadResourceImage(126);
                effectText = "发生蝗灾!波及城市:";
                for (byte rowIdx = 0; rowIdx < gameData.cityCount; rowIdx++) {
                    effectText += " " + gameData.cityNames[gameData.cityIds[rowIdx]];
                }

                break;
            case 0x09:

                images[0] = loadResourceImage(127);
                effectText = "发生瘟疫!波及城市:";
                for (byte rowIdx = 0; rowIdx < gameData.cityCount; rowIdx++) {
                    effectText += " " + gameData.cityNames[gameData.cityIds[rowIdx]];
                }

                break;

            case 0x0A:

                images[0] = loadResourceImage(128);
                effectText = "收金的季节到了!";
                break;
            case 0x0B:

                images[0] = loadResourceImage(129);
                effectText = "收粮的季节到了!";
                break;
            case 0x0C:

                images[0] = loadResourceImage(130);
                effectText = gameData.generalNames[gameData.resultGeneral] + "跟随 " + gameData.generalNames[gameData.eventGeneral]
                        + " 加入我军为君主效力!";
                break;
            case 0x0D:

                images[0] = loadResourceImage(136);
                effectText = "百姓发生骚乱,波及城市:";
                for (byte rowIdx = 0; rowIdx < gameData.cityCount; rowIdx++) {
                    effectText += " " + gameData.cityNames[gameData.cityIds[rowIdx]];
                }

                break;

            // Types 0x0E and above load no picture, matching drawEventScreen, which shows them as
            // a dialog.
            case 0x0E:

                effectText = gameData.factionNames[gameData.factionIndex] + "\u3000同盟解除!";
                break;

            // Type 0x0F leaves effectText as it was.
            case 0x0F:

                break;
            case 0x10:

                effectText = gameData.generalNames[gameData.eventGeneral] + "正与敌方会谈中...";
                break;
            case 0x11:

                effectText = "糟了," + gameData.generalNames[gameData.eventGeneral] + "投奔了" + gameData.generalNames[gameData.cityOwners[gameData.activeCityIndex]];

                break;
            case 0x12:

                effectText = gameData.factionNames[gameData.factionIndex] + " 势力灭亡了!";
                break;
            case 0x13:

                effectText = gameData.generalNames[gameData.eventGeneral] + "死亡,新君主 " + gameData.factionNames[gameData.factionIndex] + " 继位!";
                break;
            default:
                break;
        }
    }

    /**
     * Raises a dialog for a faction change: 2 a lord's death, 5 the end of a faction, 6 a death
     * with a successor named. messagePending is set for any type, so an unknown type shows the
     * previous effectText.
     */
    public final void showFactionEvent(byte type, short nameIndex, short newLeaderIndex) {
       messagePending = true;
       switch (type) {
       case 2: {
          effectText = new StringBuffer(String.valueOf(gameData.generalNames[nameIndex])).append("　君主死亡!").toString();
          return;
       }
       case 5: {
          effectText = new StringBuffer(String.valueOf(gameData.generalNames[nameIndex])).append(" 势力灭亡了!").toString();
          return;
       }
       case 6: {
          effectText = new StringBuffer(String.valueOf(gameData.generalNames[nameIndex])).append("死亡,新君主 ").append(gameData.generalNames[newLeaderIndex]).append(" 继位!").toString();
          return;
       }
       default:
          return;
       }
    }

    // Maps soft keys and the numeric keypad to direction/action bits.
    public final void keyPressed(int key) {
       // Nothing here clears pressedKey; changeScreen resets it on a screen change.
       switch(key) {
       case -7:
       case KEY_NUM7:
          pressedKey = 32;
          break;
       case -5:
       case KEY_NUM5:
          pressedKey = 16;
          return;
       case -4:
       case KEY_NUM6:
          pressedKey = 8;
          return;
       case -3:
       case KEY_NUM4:
          pressedKey = 4;
          return;
       case -2:
       case KEY_NUM8:
          pressedKey = 2;
          return;
       case -1:
       case KEY_NUM2:
          pressedKey = 1;
          return;
       default:
          break;
       }

    }

    /**
     * Runs the handler for the current screen. Case 11 has no return, so after the optional
     * closeResult it falls into case 12 and also runs handleRewardKey on the same key.
     */
    public final void dispatchState() {
       switch(currentScreen) {
       case 4:
          handleMapKey();
          return;
       case 5:
          // Any key closes the empty-city view.
          if (cityEmpty && pressedKey > 0) {
             gameData.closeEmptyCityView();
          } else {
             handleCityInfoKey();
          }
          return;
       case 6:
          handleCommandKey();
          return;
       case 7:
          handleGeneralListKey();
          return;
       case 8:
          handleRecruitKey();
          return;
       case 9:
          handleTransportKey();
          return;
       case 10:
          if (pressedKey > 0) {
             gameData.closeResult();
          }
          return;
       case 11:
          if (pressedKey > 0) {
             gameData.closeResult();
          }
       case 12:
          handleRewardKey();
          return;
       case 13:
          handleDevelopKey();
          return;
       case 14:
          handleSuppliesKey();
          return;
       case 15:
          handleAllianceKey();
          return;
       case 16:
          handleTradeKey();
          return;
       case 17:
          handleShopKey();
          return;
       case 18:
          handleSaveLoadKey();
          return;
       case 19:
       case 20:
       case 21:
       case 22:
       default:
          return;
       case 23:
          // advanceText does not look at pressedKey.
          advanceText();
          return;
       case 24:
          handleSettingsKey();
       }

    }

    /**
     * scrollLine is a scroll offset limited to 0 through totalLines - linesPerPage. For example, linesPerPage 4
     * and totalLines 10 allow offsets 0 to 6. Back resets the offset before leaving so the next visit
     * starts at the top.
     */
    private final void scrollAbout() {
       switch(pressedKey) {
       case 1:
          if (scrollLine > 0) {
             --scrollLine;
          }

          return;
       case 2:
          if (scrollLine < totalLines - linesPerPage) {
             ++scrollLine;
          }

          return;
       case 32:
          // Going back resets scrolling, so the next visit, and any other wrapped text, starts at
          // the top.
          scrollLine = 0;
          changeScreen((byte) 1);
          return;
       default:
          return;
       }
    }

    /**
     * Each call shows the next of ending texts 0 to 6. The call after the last one sets endingDone,
     * and the call after that returns to the menu. The end check is at the top, so that call still
     * reaches the text step below; endingPage is already 7 by then, so no new text is loaded.
     */
    private final void advanceText() {
       if (endingDone || showScore) {
          endingDone = false;
          gameData.resultState = 1;
          game.returnToMenu();
       }

       if (endingPage < 7) {
          endingText = gameData.getEndingText(endingPage);
          message = endingText;
          endingPage += 1;
       } else {
          endingDone = true;
       }

    }

    /**
     * Edits the army's supplies, where selectedIndex 0 is warGold and 1 is warFood. While editing,
     * up and down change the digit at digitIndex, and any change that would pass
     * amountLimits[selectedIndex] is undone at once. Outside editing, left and right pick the field,
     * or flip the yes/no choice while the confirm prompt is open.
     */
    private final void handleSuppliesKey() {
       // Any key clears the empty-city notice.
       if (cityEmpty) {
          cityEmpty = false;
          return;
       }
       switch(pressedKey) {
       case 1:
          if (editing) {
             incrementDigit(amounts, digitIndex);
             // For example, with limit 1500 and 1450 showing with the hundreds digit active, up
             // makes 1550, which passes the limit, so the step is undone and 1450 stays. Wrapping
             // a 9 to 0 lowers the value and is kept.
             if (exceedsLimit(amountLimits[selectedIndex], amounts)) {
                decrementDigit(amounts, digitIndex);
             }

             return;
          }

          if (confirmingSelection) {
             confirmingSelection = false;
             choice = 0;
             return;
          }
          // Up, with no editing and no prompt, selects the gold row.
          selectedIndex = 0;
          return;
       case 2:
          if (editing) {
             decrementDigit(amounts, digitIndex);
             if (exceedsLimit(amountLimits[selectedIndex], amounts)) {
                incrementDigit(amounts, digitIndex);
             }

             return;
          }

          if (confirmingSelection) {
             return;
          }
          // Down opens the confirm prompt.
          confirmingSelection = true;
          return;
       case 4:
          if (editing) {
             digitIndex = stepUp(digitIndex);
          } else if (!confirmingSelection && !cityEmpty && !governorPrompt) {
             selectedIndex = 0;
          } else {
             choice ^= 1;
          }

          return;
       case 8:
          if (editing) {
             digitIndex = stepDown(digitIndex);
          } else if (!confirmingSelection && !cityEmpty && !governorPrompt) {
             selectedIndex = 1;
          } else {
             choice ^= 1;
          }
          break;
       case 16:
          // With the prompt up, select sends both amounts and the choice (0 yes, 1 no) to
          // applySupplies.
          if (confirmingSelection) {
             if (choice == 0) {
                gameData.applySupplies(warGold, warFood, 0);
             } else {
                gameData.applySupplies(warGold, warFood, 1);
             }

             return;
          }

          if (!confirmingSelection) {
             // Leaving edit stores the digits into the current row's field; entering edit loads
             // that field into the digits and starts at the ones digit.
             if (editing) {
                if (selectedIndex == 0) {
                   warGold = toValue(amounts);
                } else {
                   warFood = toValue(amounts);
                }
             } else {
                if (selectedIndex == 0) {
                   amounts = toDigits(warGold);
                } else {
                   amounts = toDigits(warFood);
                }

                digitIndex = 0;
             }

             editing = !editing;
             return;
          }

          if (confirmingSelection) {
             confirmingSelection = false;
             if (choice == 0) {
                if (selectedIndex == 0) {
                   warGold = toValue(amounts);
                } else {
                   warFood = toValue(amounts);
                }
                gameData.applySupplies(warGold, warFood, 0);
                return;
             }
             gameData.applySupplies(warGold, warFood, 0);
          }
       }

    }

    /**
     * Reward keys. Row 0 is a gold amount typed in digits, and row 1 a fixed award offered only
     * while the city holds treasure. Up and down edit digits or close and open the prompt, and
     * select toggles editing on row 0 and acts on an open prompt.
     */
    private final void handleRewardKey() {
       // A zero-amount warning is dismissed by any key, which returns to editing the digits.
       if (zeroAmountWarning) {
          zeroAmountWarning = false;
          confirmingSelection = false;
          editing = true;
          return;
       } else {
          switch(pressedKey) {
          case 1:
             if (editing) {
                incrementDigit(amounts, digitIndex);
                short limit;
                // The reward limit is the city's gold or 100, whichever is smaller; a city with 60
                // gold caps it at 60.
                if ((limit = gameData.cityGold[gameData.currentCity]) > 100) {
                   limit = 100;
                }
                if (exceedsLimit(limit, amounts)) {
                   decrementDigit(amounts, digitIndex);
                }

                return;
             }

             if (confirmingSelection) {
                confirmingSelection = false;
             }

             return;
          case 2:
             if (editing) {
                decrementDigit(amounts, digitIndex);
                short limit;
                if ((limit = gameData.cityGold[gameData.currentCity]) > 100) {
                   limit = 100;
                }
                if (exceedsLimit(limit, amounts)) {
                   incrementDigit(amounts, digitIndex);
                }

                return;
             }

             if (confirmingSelection) {
                return;
             }
             // Down, outside editing, opens the confirm prompt.
             confirmingSelection = true;
             return;
          case 4:
             if (editing) {
                digitIndex = stepUp(digitIndex);
                return;
             }

             if (!confirmingSelection) {
                selectedIndex = 0;
                return;
             }
             if (confirmingSelection) {
                choice ^= 1;
                return;
             }
             break;
          case 8:
             if (editing) {
                digitIndex = stepDown(digitIndex);
                return;
             }

             if (!confirmingSelection) {
                // The second row exists only while the city holds treasure; moving there sets the
                // amount to 0.
                if (gameData.treasury[gameData.currentCity] > 0) {
                   selectedIndex = 1;
                   rewardAmount = 0;
                   amounts = toDigits(rewardAmount);
                }

                return;
             }

             if (confirmingSelection) {
                choice ^= 1;
                return;
             }
             break;
          case 16:
             // On the first row, select toggles editing and stores the current digits as
             // rewardAmount, even when it runs in the same call as the confirm branch below.
             if (selectedIndex == 0) {
                editing = !editing;
                digitIndex = 0;
                rewardAmount = toValue(amounts);
                logMessage(new StringBuffer("gold:").append(rewardAmount).toString());
             }

             if (confirmingSelection) {
                if (zeroAmountWarning) {
                   zeroAmountWarning = false;
                   confirmingSelection = false;
                   return;
                }

                if (choice == 0) {
                   if (selectedIndex == 0) {
                      if (rewardAmount == 0) {
                         zeroAmountWarning = true;
                         return;
                      }
                      zeroAmountWarning = false;
                      gameData.applyReward(rewardAmount, 0);
                      logMessage("go here");
                   } else {
                      // The second row sends a fixed 200 instead of a typed amount.
                      gameData.applyReward((short) 200, 0);
                   }
                } else {
                   gameData.applyReward((short) 0, 1);
                }

                return;
             }
             return;
          case 32:
             // Cancel sends the cancel code at once.
             gameData.applyReward((short) 0, 1);
             return;
          default:
             return;
          }
       }

    }

    /**
     * Edits transferAmounts, the gold, food and treasure for rows 0 to 2. Row 3 is the confirm
     * prompt. A pending empty-transfer warning takes priority and is cleared by any real key, which also moves back
     * to row 0.
     */
    private final void handleTransportKey() {
       if (zeroAmountWarning && pressedKey > 0) {
          zeroAmountWarning = false;
          confirmingSelection = false;
          selectedIndex = 0;
          return;
       } else {
          switch(pressedKey) {
          case 1:
             // Up from the confirm row closes the prompt and, in the same call, moves to row 2 and
             // loads its stored amount.
             if (selectedIndex == 3) {
                confirmingSelection = false;
             }

             if (editing || confirmingSelection) {
                if (editing) {
                   incrementDigit(amounts, digitIndex);
                   if (exceedsLimit(amountLimits[selectedIndex], amounts)) {
                      decrementDigit(amounts, digitIndex);
                   }

                   return;
                }

                return;
             }

             if (selectedIndex > 0) {
                --selectedIndex;
             }

             // Changing row loads that row's stored amount into the digits, so drawTransportPanel
             // shows it.
             amounts = toDigits(transferAmounts[selectedIndex]);
             return;
          case 2:
             if (editing || confirmingSelection) {
                if (editing) {
                   decrementDigit(amounts, digitIndex);
                   if (exceedsLimit(amountLimits[selectedIndex], amounts)) {
                      incrementDigit(amounts, digitIndex);
                   }

                   return;
                }

                return;
             }

             if (selectedIndex < 3) {
                ++selectedIndex;
             }

             // The fourth row is the confirm prompt.
             if (selectedIndex == 3) {
                confirmingSelection = true;
                return;
             }

             amounts = toDigits(transferAmounts[selectedIndex]);
             return;
          case 4:
             // Left moves the digit cursor to a higher digit and right to a lower one; with the
             // prompt up, both flip choice instead.
             if (!confirmingSelection && digitIndex < 3) {
                ++digitIndex;
             }

             if (confirmingSelection) {
                choice ^= 1;
             }

             return;
          case 8:
             if (!confirmingSelection && digitIndex > 0) {
                --digitIndex;
             }

             if (confirmingSelection) {
                choice ^= 1;
                return;
             }

             return;
          case 16:
             if (!confirmingSelection) {
                if (editing) {
                   // Leaving edit saves the digits to the row; entering edit loads the row into
                   // the digits.
                   transferAmounts[selectedIndex] = toValue(amounts);
                } else {
                   amounts = toDigits(transferAmounts[selectedIndex]);
                }

                editing = !editing;
                return;
             }

             if (choice == 0) {
                // An all-zero transfer raises the warning instead of confirming. Answering no
                // (choice 1) goes through with code 1.
                if (!allSlotsEmpty()) {
                   gameData.applyTransport(0, this.transferAmounts);
                } else {
                   zeroAmountWarning = true;
                }
             } else {
                gameData.applyTransport(1, this.transferAmounts);
             }

          case 32:
          default:
             return;
          }
       }

    }

    private final boolean allSlotsEmpty() {
       for(byte i = 0; i < 3; ++i) {
          if (transferAmounts[i] > 0) {
             return false;
          }
       }

       return true;
    }

    /**
     * Shop screen. Up and down pick an item within a category (selectedIndex 0 to 3). Left and
     * right change the category in shopShelf (0 to 3) and reset the item. Select first opens the
     * prompt and then acts on the yes/no choice. When inVillage is set, results go to
     * gameData.resultState; otherwise they go through finishPurchase.
     */
    private final void handleShopKey() {
       switch(pressedKey) {
       case 1:
          // Up and down move over the four items only while no prompt is up.
          if (!confirmingSelection && selectedIndex > 0) {
             --selectedIndex;
          }

          return;
       case 2:
          if (!confirmingSelection && selectedIndex < 3) {
             ++selectedIndex;
          }

          return;
       case 4:
          // Left and right change the shelf and return to its first item; with the prompt up they
          // flip choice.
          if (!confirmingSelection && shopShelf > 0) {
             --shopShelf;
             selectedIndex = 0;
             return;
          }

          if (confirmingSelection) {
             choice ^= 1;
          }

          return;
       case 8:
          if (!confirmingSelection && shopShelf < 3) {
             ++shopShelf;
             selectedIndex = 0;
          } else if (confirmingSelection) {
             choice ^= 1;
          }
          break;
       case 16:
          if (!confirmingSelection) {
             confirmingSelection = true;
             return;
          }

          if (choice == 0) {
             // Yes buys the item; no ends the shop.
             buyItem();
             return;
          }
          if (inVillage) {
             gameData.resultState = 2;
          } else {
             gameData.finishPurchase(1);
          }

          return;
       case 32:
          if (inVillage) {
             gameData.resultState = 2;
             return;
          }
          gameData.finishPurchase(1);
       }

    }

    /**
     * Result codes: 1 or 0 means bought, 3 or 2 means not enough gold, and 4 or 3 means skill too
     * low. The first of each pair is the inVillage path.
     */
    private final void buyItem() {
       byte order;
       // Items 15 and 23 need a high skill value.
       if ((order = shopItem(shopShelf, selectedIndex)) != 15
             && order != 23) {
          if (payAndEquip(order)) {
             if (inVillage) {
                gameData.resultState = 1;
             } else {
                gameData.finishPurchase(0);
             }
          } else if (inVillage) {
             gameData.resultState = 3;
          } else {
             gameData.finishPurchase(2);
          }
       } else if (gameData.generalSkill[gameData.currentGeneral] <= 95) {
          if (inVillage) {
             gameData.resultState = 4;
          } else {
             gameData.finishPurchase(3);
          }
       } else if (payAndEquip(order)) {
          if (inVillage) {
             // A special item, once bought, is flagged against the village or the city.
             gameData.villagePurchased[gameData.villageIndex] = 1;
             // This check always passes here, because the outer branch already tested inVillage.
             if (inVillage) {
                gameData.resultState = 1;
             }
          } else {
             gameData.cityPurchased[gameData.currentCity] = 1;
             gameData.finishPurchase(0);
          }
       } else if (inVillage) {
          gameData.resultState = 3;
       } else {
          gameData.finishPurchase(2);
       }
    }

    /**
     * Takes the price from the gold pool. Nothing is deducted when gold is short. Shelf 1 equips
     * armour, shelf 2 a mount, and the others a weapon. The ally path equips the general at
     * general, and the city path equips the current general.
     */
    private final boolean payAndEquip(byte unitType) {
       // The price is read before the gold check.
       short cost = gameData.itemPrices[unitType];
       if (inVillage) {
          // Village purchases spend campaign gold, and city purchases spend the city's gold.
          if (gameData.campaignGold < cost) {
             return false;
          }

          gameData.campaignGold -= cost;
          if (shopShelf == 1) {
             gameData.generalArmor[general] = unitType;
          } else if (shopShelf == 2) {
             gameData.generalMounts[general] = unitType;
          } else {
             gameData.generalWeapons[general] = unitType;
          }

          return true;
       } else if (gameData.cityGold[gameData.currentCity] < cost) {
          return false;
       } else {
          gameData.cityGold[gameData.currentCity] -= cost;
          if (shopShelf == 1) {
             gameData.generalArmor[gameData.currentGeneral] = unitType;
          } else if (shopShelf == 2) {
             gameData.generalMounts[gameData.currentGeneral] = unitType;
          } else {
             gameData.generalWeapons[gameData.currentGeneral] = unitType;
          }

          return true;
       }
    }

    /**
     * Settings screen with three counters. Counters 0 and 1 are on/off toggles limited to 0..1,
     * and counter 2 ranges over 0..4. Confirming copies counter 2 into volumeLevel and uses counter
     * 0 to decide whether music should play.
     */
    private final void handleSettingsKey() {
       switch(pressedKey) {
       case 1:
          if (settingRow > 0) {
             --settingRow;
          }

          return;
       case 2:
          if (settingRow < 2) {
             ++settingRow;
          }

          return;
       case 4:
          if (confirmingSelection) {
             choice = 0;
          } else {
             // settings is a byte array, and a value that goes below 0 is clamped back to 0.
             settings[settingRow]--;
             if (settings[settingRow] < 0) {
                settings[settingRow] = 0;
                return;
             }
          }
          break;
       case 8:
          if (confirmingSelection) {
             choice = 1;
          } else {
             settings[settingRow]++;
             // The toggles are held to 0 or 1 and the volume to 0 through 4.
             if (settingRow < 2 && settings[settingRow] > 1) {
                settings[settingRow] = 1;
             }

             if (settingRow == 2 && settings[settingRow] > 4) {
                settings[settingRow] = 4;
                return;
             }
          }
          break;
       case 16:
          if (!confirmingSelection) {
             confirmingSelection = true;
             return;
          } else {
             if (choice == 0) {
                // Yes copies the volume step and reads settings[0] as sound on when it is 0.
                volumeLevel = settings[2];

                if (settings[0] == 0) {
                   musicOn = true;
                } else {
                   musicOn = false;
                }

                // With music on, it starts track 1 if nothing is playing, or otherwise only sets
                // the volume. With music off and a track playing, it sets the volume and then
                // stops the track.
                if (musicOn) {
                   if (currentMusic == 0) {
                      playMusic(1);
                   } else {
                      setMusicVolume(volumeLevel);
                   }
                } else if (currentMusic > 0) {
                   setMusicVolume(volumeLevel);
                   stopMusic();
                }
             }

             // Either answer returns to the main menu, screen 6.
             changeScreen((byte) 6);
             return;
          }
       case 32:
          changeScreen((byte) 6);
       }

    }

    /**
     * Duel keys. Pending text is dismissed first, in this order: effect dialog, duel message,
     * failed-attempt notice. A finished duel then moves to its end phase on any key. Otherwise
     * left and right pick among the six commands, and select runs one.
     */
    public final void handleDuelKey() {
       if (messagePending) {
          messagePending = false;
       } else if (duelMessageIndex > -1) {
          duelMessageIndex = -1;
       } else if (duelResult == 100) {
          duelResult = 0;
       } else if (duelResult > 0) {
          // duelStep takes the value of duelResult, so 1 (fall), 2 (surrender) or 3 (retreat)
          // selects the paintDuel phase.
          duelStep = duelResult;
       } else {
          switch(pressedKey) {
          case 4:
             if (commandIndex > 0) {
                --commandIndex;
             }
             return;
          case 8:
             if (commandIndex < 5) {
                ++commandIndex;
             }
             return;
          case 16:
             // Command 5 is refused for a general whose loyalty is exactly 100.
             if (commandIndex == 5 && gameData.generalLoyalty[general] == 100) {
                effectText = GameStrings.lordCannotSurrender;
                messagePending = true;
                return;
             } else if (!persuading && choosingCommand && commandIndex == 3) {
                duelResult = 2;
                persuading = true;
                duelLabel = "良禽择木,何不趁此另投明主...";
                return;
             }
             // Any other command stops the choosing, so paintDuelRound runs it.
             choosingCommand = false;
             return;
          }
       }

    }

    /**
     * Moves the field battle order cursor. Up and down pick rows 0 to 3; left and right move the
     * row's column, 0 to 4 on row 0 and 0 to 3 on the others. Column 4 of row 0 is the entry that
     * opens the strategy list.
     */
    private final void moveOrderCursor(int key) {
       int majorLimit = 4;
       if (gameData.menuRow == 0) {
          majorLimit = 5;
       }

       switch(key) {
       case 2:
          if (gameData.menuRow > 0) {
             --gameData.menuRow;
             return;
          }
          return;
       case 4:
          if (gameData.menuColumns[gameData.menuRow] > 0) {
             gameData.menuColumns[gameData.menuRow]--;
          }
          return;
       case 6:
          if (gameData.menuColumns[gameData.menuRow] < majorLimit - 1) {
             gameData.menuColumns[gameData.menuRow]++;
          }
          return;
       case 8:
          if (gameData.menuRow < 3) {
             ++gameData.menuRow;
          }
          return;
       default:
          return;
       }

    }

    /**
     * Formation cursor, held within 0 to 3.
     */
    private final void moveFormationCursor(int key) {
       switch(key) {
       case 4:
          if (this.formationIndex > 0) {
             --this.formationIndex;
             return;
          }
          return;
       case 6:
          if (this.formationIndex < 3) {
             ++this.formationIndex;
             return;
          }
       default:
          return;
       }
    }

    /**
     * Field battle keys. A pending message is dismissed first. After the end message this reports
     * resultState 2; otherwise it returns to phase 1, reports resultState 1 if a challenge was
     * accepted, and sets row 0 back to column 1. Keys are ignored while a blast runs.
     */
    public final void handleFieldKey() {
       if (this.messagePending) {
          this.messagePending = false;
          if (this.leaving) {
             this.leaving = false;
             gameData.resultState = 2;
          } else {
             gameData.menuPhase = 1;
             if (this.challengeAccepted) {
                this.challengeAccepted = false;
                gameData.resultState = 1;
             }
             gameData.menuColumns[0] = 1;
          }

       } else if (blastBurning) {
          return;
       } else {
          switch(pressedKey) {
          case 1:
             // Up and down move the order rows only in stage 2, and only while the strategy list
             // is closed.
             if (this.fieldStage == 2 && !this.strategyListOpen) {
                this.moveOrderCursor(2);
             }
             return;
          case 2:
             if (this.fieldStage == 2 && !this.strategyListOpen) {
                this.moveOrderCursor(8);
             }
             return;
          case 4:
             if (this.fieldStage == 1) {
                this.moveFormationCursor(4);
                return;
             }

             // In phase 1, left and right page through fieldScroll (0 to 5) instead of moving the
             // grid.
             if (gameData.menuPhase == 1) {
                if (fieldScroll > 0) {
                   --fieldScroll;
                }
                return;
             }

             if (this.strategyListOpen && menuIndex > 0) {
                --menuIndex;
                return;
             }
             if (!this.strategyListOpen) {
                moveOrderCursor(4);
             }
             return;
          case 8:
             if (this.fieldStage == 1) {
                this.moveFormationCursor(6);
                return;
             }

             if (gameData.menuPhase == 1) {
                if (fieldScroll < 5) {
                   ++fieldScroll;
                }
                return;
             }

             // Right moves through the strategy list up to entry 5.
             if (this.strategyListOpen && menuIndex < 5) {
                ++menuIndex;
             } else if (!this.tacticListOpen) {
                this.moveOrderCursor(6);
             }

             return;
          case 16:
             handleStrategyConfirm();
             return;
          case 32:
             // Cancel steps back from phase 2 and closes the strategy list.
             if (gameData.menuPhase == 2) {
                gameData.menuPhase = 1;
             }

             if (this.strategyListOpen) {
                this.strategyListOpen = false;
                menuIndex = 0;
                return;
             }
          default:
             return;
          }
       }

    }

    /**
     * With fieldStage 1, select moves to the list step and drops the cursor image. With fieldStage
     * 2, select either runs the highlighted strategy, when the strategy list is open, or moves
     * through the menu phases.
     */
    private final void handleStrategyConfirm() {
       switch(this.fieldStage) {
       case 1:
          this.fieldStage += 1;
          formationImage = null;
          return;
       case 2:
          if (this.strategyListOpen) {
             this.strategyListOpen = false;
             this.messagePending = true;
             // The message is shown whether the strategy fails on cost, fails on use or succeeds.
             if (gameData.tacticPoints < gameData.strategyCost(menuIndex)) {
                effectText = "战术能力不够";
                return;
             }

             if (gameData.useStrategy(menuIndex)) {
                // Strategy names are cut to their first two characters.
                effectText = new StringBuffer("计策[").append(GameStrings.strategyNames[menuIndex].substring(0, 2)).append("] 施用成功！").toString();
                if (menuIndex == 1) {
                   this.challengeAccepted = true;
                   return;
                }

                if (menuIndex == 5) {
                   // A successful blast starts its timer at 40, skips the message, and resets the
                   // orders to row 0, column 0, in phase 1.
                   this.blastBurning = true;
                   gameData.strategyTimer = 40;
                   this.messagePending = false;
                   gameData.menuRow = 0;
                   gameData.menuColumns[0] = 0;
                   gameData.menuPhase = 1;
                   return;
                }

             } else {
                effectText = new StringBuffer("计策[").append(GameStrings.strategyNames[menuIndex].substring(0, 2)).append("] 施用失败！").toString();
             }

             return;
          }
          if (gameData.menuPhase == 1) {
             // The first select in phase 1 opens the orders panel (phase 2).
             gameData.menuPhase = 2;
             return;
          }

          // In phase 2, column 4 of row 0 opens the strategy list unless a strategy is already
          // active; any other entry returns to phase 1.
          if (gameData.menuColumns[0] == 4) {
             if (gameData.activeStrategy != 0) {
                this.messagePending = true;
                effectText = "计策使用中!";
                gameData.menuColumns[0] = 0;
                return;
             }

             this.strategyListOpen = true;
             menuIndex = 0;
          } else {
             gameData.menuPhase = 1;
          }

          gameData.menuRow = 0;
       default:
       }
    }

    /**
     * Text for a battle notice code; unknown codes give the empty string. Code 8 also sets
     * gameData.resultState to 1 on every call, so drawing that notice has this side effect.
     */
    private final String getStatusText(int code) {
       String text = "";
       switch(code) {
       case 2:
          text = "敌军攻打我军!";
          break;
       case 3:
          text = "敌将遁逃!";
          break;
       case 4:
          text = gameData.battleMessage;
          break;
       case 5:
          text = "敌方全军逃窜!";
          break;
       case 6:
          text = "敌方粮草耗竭,已全军逃窜!";
          break;
       case 7:
          text = "我军粮草耗竭,全军撤退!";
          break;
       case 8:
          text = "君主战亡!";
          gameData.resultState = 1;
          break;
       case 9:
          text = "君主所在城市被攻占,无可退城市!";
          break;
       case 10:
          text = "退出村庄!";
          break;
       case 11:
          text = "武器购买成功!";
          break;
       case 12:
          text = "金子不足,无法购买兵器!";
          break;
       case 13:
          text = "阁下无能力购买此兵器!";
          break;
       case 14:
          text = "购买成功!";
          break;
       case 15:
          text = "当前武将毋需治疗!";
          break;
       case 16:
          text = "金子不够,无法进行治疗!";
          break;
       case 17:
          text = "武将体力恢复了";
          break;
       case 18:
          text = "无城可退，背水一战吧";
          break;
       case 19:
          text = "武将中计,无法动弹!";
          break;
       case 20:
          text = "战争回合结束！";
          break;
       case 21:
          text = "敌军占领我方城池!";
          break;
       case 100:
          text = gameData.battleMessage;
       }

       return text;
    }
   
   /**
    * Battle map keys. A pending message, then a tactic result, is dismissed first. Next the notice
    * in effectCode is acted on: some codes end the call, while codes that break out of the switch
    * clear the notice and let the same key go on to normal handling. A scouting card is closed
    * after that, and only then do direction, select and cancel work.
    */
   public final void handleBattleKey() {
      if (this.messagePending) {
         this.messagePending = false;
      } else if (this.tacticResultShown) {
         this.tacticResultShown = false;
         this.commandBarOpen = true;
         this.pickingUnit = false;
      } else {
         switch (this.effectCode) {
            case 2:
            case 3:
               // Codes 2 and 3 hand control back with phase 1.
               this.gameData.phase = 1;
               this.effectCode = 0;
               return;
            case 4:
               this.effectCode = 0;
               break;
            case 5:
            case 6:
               this.effectCode = 0;
               // Codes 5 and 6 settle the battle and set phase 4.
               this.gameData.resolveOutcome();
               this.gameData.phase = 4;
               break;
            case 7:
            case 9:
            case 20:
            case 21:
               this.effectCode = 0;
               this.pickingUnit = false;
               this.commandActive = true;
               // Codes 7, 9, 20 and 21 force the retreat of the first own general.
               this.gameData.retreatGeneral(this.gameData.ownGeneralIds[0]);
               this.message = new StringBuffer("撤退武将 ").append(this.gameData.generalNames[this.gameData.ownGeneralIds[0]]).toString();
               return;
            case 8:
               this.effectCode = 0;
               this.gameData.phase = 1;
               return;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
               // Codes 10 to 14 set phase 1 and fall through to clearing the notice.
               this.gameData.phase = 1;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
               this.effectCode = 0;
               break;
            case 100:
               this.effectCode = 0;
               this.gameData.phase = 1;
               return;
            default:
         }

         if (this.generalInfoShown) {
            this.generalInfoShown = false;
            this.message = "请选择要侦察的武将";
         } else {
            switch (this.pressedKey) {
               case 1:
                  this.handleUpKey();
                  break;
               case 2:
                  this.handleDownKey();
                  break;
               case 4:
                  this.handleLeftKey();
                  break;
               case 8:
                  this.handleRightKey();
                  break;
               case 16:
                  this.handleBattleSelect();
                  break;
               case 32:
                  // Cancel undoes the current command, mostly by returning to the command bar;
                  // during placement it puts the unit back on its starting cell with three free
                  // steps. With only the command bar open, cancel goes back to picking a unit.
                  if (this.commandActive) {
                     if (this.scouting) {
                        this.commandBarOpen = true;
                        this.pickingUnit = false;
                        this.scouting = false;
                        this.commandActive = false;
                        this.cursorCol = this.savedX;
                        this.cursorRow = this.savedY;
                        this.viewCol = this.savedViewCol;
                        this.viewRow = this.savedViewRow;
                     } else if (this.moving) {
                        if (!this.deployed) {
                           this.gameData.ownUnitX[this.unitIndex] = this.savedX;
                           this.gameData.ownUnitY[this.unitIndex] = this.savedY;
                           this.freeSteps = 3;
                           this.unitX = this.savedX;
                           this.unitY = this.savedY;
                           // The screen cursor offset is rebuilt from absolute map coordinates.
                           // For example, unitX 15 with viewCol 8 gives offset 7, so the
                           // highlight stays on the restored unit.
                           this.cursorCol = (byte)(this.unitX - this.viewCol);
                           this.cursorRow = (byte)(this.unitY - this.viewRow);
                        } else if (this.unitMoved) {
                           this.unitMoved = false;
                           this.unitX = this.savedX;
                           this.unitY = this.savedY;
                           this.gameData.mobility = this.savedMobility;
                           this.gameData.ownUnitX[this.unitIndex] = this.unitX;
                           this.gameData.ownUnitY[this.unitIndex] = this.unitY;
                           this.cursorCol = (byte)(this.unitX - this.viewCol);
                           this.cursorRow = (byte)(this.unitY - this.viewRow);
                        } else {
                           this.commandActive = false;
                           this.moving = false;
                           this.commandBarOpen = true;
                           this.pickingUnit = false;
                           // Cancelling a move with no steps taken puts the OWN bit back on the
                           // starting tile.
                           this.gameData.mapTiles[this.savedY][this.savedX] = (byte)(this.gameData.mapTiles[this.savedY][this.savedX] | GameData.OWN);
                        }
                     } else if (this.usingTactic) {
                        this.tacticListOpen = false;
                        this.menuIndex = 0;
                        this.commandBarOpen = true;
                        this.pickingUnit = false;
                        this.usingTactic = false;
                        this.commandActive = false;
                        this.viewCol = this.savedViewCol;
                        this.viewRow = this.savedViewRow;
                        this.cursorCol = this.savedX;
                        this.cursorRow = this.savedY;
                     } else if (this.choosingTarget) {
                        this.choosingTarget = false;
                        this.commandBarOpen = true;
                        this.pickingUnit = false;
                     } else if (this.choosingRetreatCity && !this.forcedRetreat) {
                        this.choosingRetreatCity = false;
                        this.commandActive = false;
                        this.commandBarOpen = true;
                        this.pickingUnit = false;
                     }
                  } else if (this.commandBarOpen) {
                     this.command = 0;
                     this.commandBarOpen = false;
                     this.pickingUnit = true;
                     this.message = "选择武将下命令";
                  }
            }

         }
      }
   }

   /**
    * Healing is refused at full health (effect 15) or with less than 50 gold (effect 16).
    * Otherwise a yes/no prompt is raised, and handleBattleSelect applies it.
    */
   private final void confirmHeal() {
      if (this.gameData.hitPoints[this.general] == this.gameData.maxHitPoints[this.general]) {
         this.pickingUnit = true;
         this.effectCode = 15;
      } else if (this.gameData.campaignGold < 50) {
         this.pickingUnit = true;
         this.effectCode = 16;
      } else {
         this.promptText = "是否对武将进行治疗?";
         this.healPrompt = true;
      }
   }

   /**
    * Selects the own unit under the cursor and opens the command bar. Only units with status 0 or
    * above 3 match. The loop does not stop on a match, so if two units share the cell the last one
    * wins.
    */
   private final void selectUnitAt() {
      byte idx;
      // Map cells are indexed [row][col], and absolute position is view origin plus cursor offset.
      // For example, viewRow 5 with cursorRow 3 gives row 8. An occupant code of 1 is our side,
      // and 2 is the enemy side.
      if (this.gameData.tileOccupant(this.gameData.mapTiles[this.cursorRow + this.viewRow][this.cursorCol + this.viewCol]) == 1) {
         for(idx = 0; idx < this.gameData.ownUnitCount; ++idx) {
            if (this.gameData.ownUnitX[idx] == (byte)(this.cursorCol + this.viewCol) && this.gameData.ownUnitY[idx] == (byte)(this.cursorRow + this.viewRow) && (this.gameData.ownUnitStatus[idx] == 0 || this.gameData.ownUnitStatus[idx] > 3)) {
               this.pickingUnit = false;
               this.commandBarOpen = true;
               this.general = this.gameData.ownGeneralIds[idx];
               this.unitX = this.gameData.ownUnitX[idx];
               this.unitY = this.gameData.ownUnitY[idx];
               this.unitIndex = idx;
            }
         }

      }
   }

   /**
    * Starts the battle command given by action (the command bar index) and sets its status
    * message.
    */
   private final void runMenuAction(byte action) {
      switch (action) {
         case 0:
            this.moving = true;
            this.message = "武将移动";

            for(byte i = 0; i < this.gameData.ownUnitCount; ++i) {
               if (this.gameData.ownUnitX[i] == this.cursorCol + this.viewCol && this.gameData.ownUnitY[i] == this.cursorRow + this.viewRow) {
                  this.moving = true;
                  this.general = this.gameData.ownGeneralIds[i];
                  this.unitX = (byte)(this.cursorCol + this.viewCol);
                  this.unitY = (byte)(this.cursorRow + this.viewRow);
                  this.unitIndex = i;
                  this.savedX = this.unitX;
                  this.savedY = this.unitY;
                  this.savedMobility = this.gameData.mobility;
                  // &63 clears the top two bits of the unit's starting tile while it moves.
                  // finishMove sets GameData.OWN on the tile where the unit stops, and cancel sets
                  // it back on the starting tile.
                  this.gameData.mapTiles[this.unitY][this.unitX] = (byte)(this.gameData.mapTiles[this.unitY][this.unitX] & 63);
                  break;
               }
            }
            break;
         case 1:
            this.usingTactic = true;
            this.tacticListOpen = true;
            // Tactics and scouting save the screen cursor and the view, so that cancel can restore
            // them.
            this.savedX = (byte)this.cursorCol;
            this.savedY = (byte)this.cursorRow;
            this.savedViewCol = this.viewCol;
            this.savedViewRow = this.viewRow;
            this.tacticCount = this.gameData.tacticCount(this.general);
            break;
         case 2:
            // An attack needs bit 16 of neighborFlags at the unit's cell; otherwise the unit goes
            // back to picking.
            if ((this.gameData.neighborFlags(this.unitX, this.unitY) & 16) == 16) {
               this.choosingTarget = true;
               this.message = "选择欲攻击敌将";
            } else {
               this.message = "邻近无敌将!";
               this.pickingUnit = true;
               this.commandActive = false;
            }
            break;
         case 3:
            this.scouting = true;
            this.savedX = (byte)this.cursorCol;
            this.savedY = (byte)this.cursorRow;
            this.savedViewCol = this.viewCol;
            this.savedViewRow = this.viewRow;
            this.message = "请选择要侦察的武将";
            break;
         case 4:
            this.gameData.retreatGeneral(this.general);
            // effectCode 18 after retreatGeneral means there was no city to go to, so the command
            // ends.
            if (this.effectCode == 18) {
               this.choosingRetreatCity = false;
               this.commandActive = false;
               this.pickingUnit = true;
            } else {
               this.message = new StringBuffer("撤退武将 ").append(this.gameData.generalNames[this.general]).toString();
            }
            break;
         case 5:
            this.pickingUnit = true;
            this.commandActive = false;
            this.message = "我军待机中...";
            // Command 5 ends the orders with phase 1.
            this.gameData.phase = 1;
            break;
         default:
      }

   }

   public final void showStartPosition() {
      // Placement mode: the first call captures the unit and gives it 3 free steps. Later calls
      // with placing set only refresh the message.
      this.logMessage("call doSelPos()");
      if (!this.placing) {
         this.general = this.gameData.ownGeneralIds[this.unitIndex];
         this.unitX = this.gameData.ownUnitX[this.unitIndex];
         this.unitY = this.gameData.ownUnitY[this.unitIndex];
         this.savedX = this.gameData.ownUnitX[this.unitIndex];
         this.savedY = this.gameData.ownUnitY[this.unitIndex];
         this.cursorCol = (byte)(this.unitX - this.viewCol);
         this.cursorRow = (byte)(this.unitY - this.viewRow);
         this.commandActive = true;
         this.moving = true;
         this.gameData.mapTiles[this.unitY][this.unitX] = (byte)(this.gameData.mapTiles[this.unitY][this.unitX] & 63);
         this.freeSteps = 3;
         this.placing = true;
      }

      this.message = new StringBuffer("初始位置,可移三步(敌:").append(GameStrings.sideNames[this.gameData.enemySideIndex]).append(GameStrings.directionNames[this.gameData.enemyDirectionIndex]).append(")").toString();
   }

   /**
    * Commits the moving unit's position to gameData and marks its tile with GameData.OWN. During
    * placement it moves on to the next unit; after deployment a village tile raises the enter
    * prompt.
    */
   private final void finishMove() {
      this.gameData.ownUnitX[this.unitIndex] = this.unitX;
      this.gameData.ownUnitY[this.unitIndex] = this.unitY;
      this.gameData.mapTiles[this.unitY][this.unitX] = (byte)(this.gameData.mapTiles[this.unitY][this.unitX] | GameData.OWN);
      this.commandActive = false;
      this.moving = false;
      this.unitMoved = false;
      if (!this.deployed) {
         // During placement, each unit is placed in turn. After the last one, play switches to
         // normal command mode with deployed set.
         if (this.unitIndex == this.gameData.ownUnitCount - 1) {
            this.deployed = true;
            this.unitIndex = 0;
            this.pickingUnit = true;
            this.freeSteps = 3;
            this.gameData.phase = 1;
            this.message = "选择武将下命令";
         } else {
            this.commandActive = true;
            this.moving = true;
            ++this.unitIndex;
            this.placing = false;
            this.showStartPosition();
         }
      } else if (this.isVillage(this.gameData.mapTiles[this.unitY][this.unitX])) {
         this.promptText = "是否进入村庄?";
         this.villagePrompt = true;
      } else {
         this.pickingUnit = true;
         this.message = "选择武将下命令";
      }

   }

   private final boolean isVillage(byte tile) {
      byte terrain;
      // Only terrain codes 1, 3 and 4 count. handleBattleSelect gives 4 a heal, 1 phase 5, and 3
      // phase 6.
      if ((terrain = (byte)(tile & 15)) != GameData.MARKET && terrain != GameData.CLINIC && terrain != GameData.SHOP) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Shows the card of the general under the cursor: a live enemy unit on that cell (status 0 or
    * below, or above 3), or any own unit there. The avatar goes into images[9] for
    * drawGeneralStats.
    */
   private final void showGeneralInfo() {
      byte i;
      if (this.gameData.tileOccupant(this.gameData.mapTiles[this.cursorRow + this.viewRow][this.cursorCol + this.viewCol]) == 2) {
         for(i = 0; i < this.gameData.enemyUnitCount; ++i) {
            if ((this.gameData.enemyUnitStatus[i] <= 0 || this.gameData.enemyUnitStatus[i] > 3) && this.gameData.enemyUnitX[i] == (byte)(this.cursorCol + this.viewCol) && this.gameData.enemyUnitY[i] == (byte)(this.cursorRow + this.viewRow)) {
               this.general = this.gameData.enemyGeneralIds[i];
               this.images[9] = null;
               this.images[9] = this.loadAvatar(this.general);
               this.generalInfoShown = true;
               this.message = "武将信息";
               break;
            }
         }
      } else if (this.gameData.tileOccupant(this.gameData.mapTiles[this.cursorRow + this.viewRow][this.cursorCol + this.viewCol]) == 1) {
         for(i = 0; i < this.gameData.ownUnitCount; ++i) {
            if (this.gameData.ownUnitX[i] == (byte)(this.cursorCol + this.viewCol) && this.gameData.ownUnitY[i] == (byte)(this.cursorRow + this.viewRow)) {
               this.general = this.gameData.ownGeneralIds[i];
               this.images[9] = null;
               this.images[9] = this.loadAvatar(this.general);
               this.generalInfoShown = true;
               this.message = "武将信息";
               break;
            }
         }
      }

   }

   /**
    * Select on the battle map, in priority order: heal prompt, village prompt, unit picking,
    * command bar, then the command already running.
    */
   private final void handleBattleSelect() {
      if (this.healPrompt) {
         if (this.promptChoice == 0) {
            // Healing costs 50 gold and adds healAmount. A result above the maximum, or one that
            // wrapped below 0, is set to the maximum; for example, 90 + 30 with a maximum of 100
            // gives 100.
            this.gameData.campaignGold -= 50;
            this.gameData.hitPoints[this.general] += this.gameData.healAmount();
            if (this.gameData.hitPoints[this.general] > this.gameData.maxHitPoints[this.general] || this.gameData.hitPoints[this.general] < 0) {
               this.gameData.hitPoints[this.general] = this.gameData.maxHitPoints[this.general];
            }

            this.effectCode = 17;
         } else {
            this.promptChoice = 0;
         }

         this.pickingUnit = true;
         this.healPrompt = false;
      } else if (this.villagePrompt) {
         // Yes on a village prompt acts on the tile type: the clinic raises the heal question, and
         // the other two set phase 5 or 6.
         if (this.promptChoice == 0) {
            byte tile;
            if ((tile = (byte)(this.gameData.mapTiles[this.unitY][this.unitX] & 15)) == GameData.CLINIC) {
               this.confirmHeal();
            } else if (tile == GameData.SHOP) {
               this.gameData.phase = 5;
            } else if (tile == GameData.MARKET) {
               this.gameData.phase = 6;
            }
         } else {
            this.promptChoice = 0;
            this.pickingUnit = true;
         }

         this.villagePrompt = false;
      } else if (this.pickingUnit) {
         this.selectUnitAt();
      } else if (this.commandBarOpen) {
         this.commandBarOpen = false;
         // A unit with status above 3 may not move; notice 19 is shown instead.
         if (this.command == 0 && this.gameData.ownUnitStatus[this.unitIndex] > 3) {
            this.effectCode = 19;
            this.pickingUnit = true;
         } else {
            this.runMenuAction(this.command);
            this.command = 0;
            this.commandActive = true;
         }
      } else if (this.commandActive) {
         if (this.moving) {
            this.finishMove();
         } else if (this.scouting) {
            this.showGeneralInfo();
         } else if (this.choosingTarget) {
            this.startAttack();
         } else if (this.usingTactic) {
            this.executeTactic();
         } else if (this.choosingRetreatCity) {
            // The slot past the last city sends 0 to setRetreatCity.
            if (this.selectedIndex == this.gameData.cityCount) {
               this.gameData.setRetreatCity((byte)0);
            } else {
               this.gameData.setRetreatCity(this.gameData.cityIds[this.selectedIndex]);
            }

            this.selectedIndex = 0;
            if (!this.forcedRetreat) {
               this.commandActive = false;
               this.promptText = "选择武将下命令";
               this.pickingUnit = true;
            } else {
               this.message = new StringBuffer("撤退武将 ").append(this.gameData.generalNames[this.gameData.attackerGeneral]).toString();
            }
         }
      }

   }

   /**
    * Two-step tactic. The first select checks the mobility cost and switches from the list to
    * choosing a place; the second applies the tactic at the cursor. Tactic 11 is placed on a
    * forest tile instead of on an enemy.
    */
   private final void executeTactic() {
      byte cost;
      if (this.tacticListOpen) {
         if ((cost = this.gameData.tacticCost(this.menuIndex)) > this.gameData.mobility) {
            this.message = "机动力不足";
            this.tacticListOpen = false;
            this.usingTactic = false;
            this.menuIndex = 0;
            this.commandActive = false;
            this.pickingUnit = true;
         } else {
            this.tacticListOpen = false;
            this.savedX = (byte)this.cursorCol;
            this.savedY = (byte)this.cursorRow;
            this.savedViewCol = this.viewCol;
            this.savedViewRow = this.viewRow;
            this.message = "选择计策实施地点";
         }
      } else if (this.menuIndex != 11) {
         if (this.gameData.tileOccupant(this.gameData.mapTiles[this.cursorRow + this.viewRow][this.cursorCol + this.viewCol]) == 2) {
            for(byte i = 0; i < this.gameData.enemyUnitCount; ++i) {
               if ((this.gameData.enemyUnitStatus[i] <= 0 || this.gameData.enemyUnitStatus[i] > 3) && this.gameData.enemyUnitX[i] == (byte)(this.cursorCol + this.viewCol) && this.gameData.enemyUnitY[i] == (byte)(this.cursorRow + this.viewRow)) {
                  // If canUseTactic refuses, the command ends with the message that the tactic
                  // cannot be used there.
                  if (this.gameData.canUseTactic(this.unitIndex, i, this.menuIndex, true)) {
                     this.tacticResultShown = true;
                     this.images[9] = null;
                     // Tactic pictures are numbered from 33, so tactic 0 loads resource 33.
                     this.images[9] = this.loadResourceImage(this.menuIndex + 33);
                     this.opponent = this.gameData.enemyGeneralIds[i];
                     int result;
                     if ((result = this.gameData.tacticEffect(this.general, this.opponent, this.menuIndex, this.gameData.tacticModifier)) > 0) {
                        this.gameData.applyTacticEffect(result, this.menuIndex);
                        short saved = this.gameData.generalTroops[this.opponent];
                        this.gameData.applyTacticDamage(this.opponent, this.gameData.enemyUnitStatus, i, this.unitIndex, result, true);
                        
                        // Merit grows by the soldiers the tactic killed: the defender's troops
                        // before the call minus his troops after it.
                        this.gameData.generalExperience[this.general] += saved - this.gameData.generalTroops[this.opponent];
                        this.gameData.checkPromotion(this.general);
                     } else {
                        this.gameData.battleMessage = "计策实施失败!";
                     }

                     // Once canUseTactic has allowed the tactic, mobility is charged whether the
                     // tactic succeeds or not.
                     this.gameData.mobility -= this.gameData.tacticCost(this.menuIndex);
                     this.usingTactic = false;
                     this.commandActive = false;
                     this.pickingUnit = true;
                  } else {
                     this.message = "此地无法使用该计策";
                     this.usingTactic = false;
                     this.commandActive = false;
                     this.pickingUnit = true;
                     this.menuIndex = 0;
                  }
               }
            }
         }
      } else if (this.gameData.mapTiles[this.cursorRow + this.viewRow][this.cursorCol + this.viewCol] == GameData.FOREST && this.gameData.generalTroops[this.general] >= 100) {
         // Tactic 11 needs a forest tile and at least 100 troops. It costs 100 troops and marks
         // the tile with GameData.AMBUSH.
         this.tacticResultShown = true;
         this.gameData.mobility -= this.gameData.tacticCost(this.menuIndex);
         this.gameData.battleMessage = "埋伏完毕";
         this.usingTactic = false;
         this.menuIndex = 0;
         this.commandActive = false;
         this.pickingUnit = true;
         this.gameData.generalTroops[this.general] -= 100;
         this.gameData.mapTiles[this.cursorRow + this.viewRow][this.cursorCol + this.viewCol] = (byte)(this.gameData.mapTiles[this.cursorRow + this.viewRow][this.cursorCol + this.viewCol] | GameData.AMBUSH);
      }

   }

   /**
    * True when the target cell (view origin plus cursor offset) is exactly one orthogonal step
    * from the unit at unitX/unitY; diagonal cells give a distance of 2 and do not count.
    */
   private final boolean isAdjacent() {
      // the target lies one step away horizontally or vertically
      return Math.abs(this.unitX - this.viewCol - this.cursorCol) + Math.abs(this.unitY - this.viewRow - this.cursorRow) == 1;
   }

   /**
    * Begins an attack on an adjacent enemy. It needs an enemy occupant at the cursor, one step
    * away, and 2 mobility; it then records the terrain and both generals for the battle and sets
    * phase 2. Each failure returns to unit picking with a message.
    */
   private final void startAttack() {
      if (this.gameData.tileOccupant(this.gameData.mapTiles[this.cursorRow + this.viewRow][this.cursorCol + this.viewCol]) == 2 && this.isAdjacent()) {
         if (this.gameData.mobility >= 2) {
            byte i;
            for(i = 0; i < this.gameData.enemyUnitCount; ++i) {
               if ((this.gameData.enemyUnitStatus[i] <= 0 || this.gameData.enemyUnitStatus[i] > 3) && this.gameData.enemyUnitX[i] == (byte)(this.cursorCol + this.viewCol) && this.gameData.enemyUnitY[i] == (byte)(this.viewRow + this.cursorRow)) {
                  break;
               }
            }

            // No live enemy unit was found on the cell.
            if (i >= this.gameData.enemyUnitCount) {
               this.choosingTarget = false;
               this.commandActive = false;
               this.pickingUnit = true;
               return;
            }

            this.opponent = this.gameData.enemyGeneralIds[i];
            this.gameData.mobility -= 2;
            // The battle terrain is the low nibble of the defender's tile; changeScreen later maps
            // it to a background.
            this.gameData.battleTerrain = (byte)(this.gameData.mapTiles[this.cursorRow + this.viewRow][this.cursorCol + this.viewCol] & 15);
            this.gameData.attackerGeneral = this.general;
            this.gameData.defenderGeneral = this.opponent;
            this.gameData.phase = 2;
            return;
         }

         this.message = "机动力不足";
      } else {
         this.message = "攻击无效!";
      }

      this.choosingTarget = false;
      this.commandActive = false;
      this.pickingUnit = true;
   }

   /**
    * Command bar cursor, 0 to 5, wrapping at both ends.
    */
   private final void moveMenuCursor(int key) {
      switch (key) {
         case 4:
            if (this.command > 0) {
               --this.command;
            } else {
               this.command = 5;
            }
            break;
         case 6:
            if (this.command < 5) {
               ++this.command;
            } else {
               this.command = 0;
            }
      }

   }

   /**
    * Moves the battle cursor one cell. At the edge of the view the view scrolls instead, down to 0
    * or up to the map limits, and the hint is refreshed for the new cell.
    */
   private final void moveCursor(int key) {
      switch (key) {
         case 2:
            if (this.cursorRow > 0) {
               --this.cursorRow;
            } else if (this.viewRow > 0) {
               --this.viewRow;
            }
            break;
         case 4:
            if (this.cursorCol > 0) {
               --this.cursorCol;
            } else if (this.viewCol > 0) {
               --this.viewCol;
            }
            break;
         case 6:
            // The cursor can reach offset 10 on screen. After that the view scrolls instead, until
            // viewCol reaches mapWidth - 12.
            if (this.cursorCol < 10) {
               ++this.cursorCol;
            } else if (this.viewCol < this.gameData.mapWidth - 12) {
               ++this.viewCol;
            }
            break;
         case 8:
            // Rows scroll past offset 11, as in moveUnitDown, so the cursor reaches every row a
            // unit can stand on.
            if (this.cursorRow < 11) {
               ++this.cursorRow;
            } else if (this.viewRow < this.gameData.mapHeight - 13) {
               ++this.viewRow;
            }
      }

      this.updateHint();
   }

   private final void moveTacticCursor(int key) {
      switch (key) {
         case 4:
            // Wrapping is not done. Going past either end undoes the step, so menuIndex stays
            // within 0 to tacticCount - 1.
            if (--this.menuIndex < 0) {
               ++this.menuIndex;
            }
            break;
         case 6:
            if (++this.menuIndex > this.tacticCount - 1) {
               --this.menuIndex;
            }
      }

   }

   /**
    * Retreat city cursor: left stops at 0, and right moves through the cities and then onto the
    * extra slot when it is allowed.
    */
   private final void moveCityCursor(int key) {
      this.logMessage("go to selCity");
      switch (key) {
         case 4:
            if (--this.selectedIndex < 0) {
               this.selectedIndex = 0;
            }
            break;
         case 6:
            if (++this.selectedIndex < this.gameData.cityCount) {
               break;
            }

            // The extra "no city" slot at index cityCount can only be chosen when the general's
            // loyalty is not 100. Otherwise the index stays on the last real city.
            if (this.gameData.generalLoyalty[this.gameData.attackerGeneral] != 100) {
               this.selectedIndex = this.gameData.cityCount;
            } else {
               --this.selectedIndex;
            }
      }

   }

   /**
    * Left key on the battle map, routed by mode. A moving unit steps left, the command bar moves
    * its cursor, the tactic list or city choice moves its own cursor, and otherwise the map cursor
    * moves.
    */
   private final void handleLeftKey() {
      if (!this.villagePrompt && !this.healPrompt) {
         if (this.moving && this.unitX > 0) {
            this.moveUnitLeft();
         } else if (this.commandBarOpen) {
            this.moveMenuCursor(4);
         } else if (!this.pickingUnit && (!this.scouting || this.generalInfoShown) && (!this.usingTactic || this.tacticListOpen) && !this.choosingTarget) {
            if (this.tacticListOpen) {
               this.moveTacticCursor(4);
            } else if (this.choosingRetreatCity) {
               this.moveCityCursor(4);
            }
         } else {
            this.moveCursor(4);
         }
      } else {
         // While a yes/no prompt is up, left picks 0 (yes) and right picks 1 (no). handleBattleSelect
         // reads that choice and then resets it to 0.
         this.promptChoice = 0;
      }

   }

   /**
    * Right key, routed like handleLeftKey. A moving unit may not go past column mapWidth - 2.
    */
   private final void handleRightKey() {
      if (!this.villagePrompt && !this.healPrompt) {
         if (this.moving && this.unitX < this.gameData.mapWidth - 2) {
            this.moveUnitRight();
         } else if (this.commandBarOpen) {
            this.moveMenuCursor(6);
         } else if (!this.pickingUnit && (!this.scouting || this.generalInfoShown) && (!this.usingTactic || this.tacticListOpen) && !this.choosingTarget) {
            if (this.tacticListOpen) {
               this.moveTacticCursor(6);
            } else if (this.choosingRetreatCity) {
               this.moveCityCursor(6);
            }
         } else {
            this.moveCursor(6);
         }
      } else {
         this.promptChoice = 1;
      }

   }

   /**
    * Up key: a moving unit steps up, the tactic list ignores the key, and in the pointing modes
    * the map cursor moves. Unlike left and right, there is no prompt check.
    */
   private final void handleUpKey() {
      if (this.moving && this.unitY > 0) {
         this.moveUnitUp();
      } else if (this.tacticListOpen) {
         this.moveTacticCursor(2);
      } else if (this.pickingUnit || this.scouting && !this.generalInfoShown || this.usingTactic && !this.tacticListOpen || this.choosingTarget) {
         this.moveCursor(2);
      }

   }

   /**
    * Down key, like handleUpKey. A moving unit stops at row mapHeight - 2.
    */
   private final void handleDownKey() {
      if (this.moving && this.unitY < this.gameData.mapHeight - 2) {
         this.moveUnitDown();
      } else if (this.tacticListOpen) {
         this.moveTacticCursor(8);
      } else if (this.pickingUnit || this.scouting && !this.generalInfoShown || this.usingTactic && !this.tacticListOpen || this.choosingTarget) {
         this.moveCursor(8);
      }

   }

   /**
    * Steps the moving unit up when the cell has no occupant and its terrain cost fits the mobility
    * left; the screen cursor moves with the unit.
    */
   private final void moveUnitUp() {
      int step;
      if (this.gameData.tileOccupant(this.gameData.mapTiles[this.unitY - 1][this.unitX]) == 0) {
         step = this.gameData.moveCost(this.gameData.mapTiles[this.unitY - 1][this.unitX], this.gameData.unitTypes[this.general]);
         this.logMessage(new StringBuffer("aStep:").append(step).append("-").append(this.gameData.mobility).toString());
         if (step <= this.gameData.mobility) {
            // After deployment (deployed), each step costs terrain mobility. During initial
            // placement, freeSteps counts free steps instead: showStartPosition sets it to 3.
            if (this.deployed) {
               this.gameData.mobility -= step;
            } else {
               if (this.freeSteps <= 0) {
                  return;
               }

               --this.freeSteps;
            }

            if (this.cursorRow > 0) {
               --this.cursorRow;
            } else {
               // At offset 0 the view scrolls up instead. Because unitY > 0, viewRow is at
               // least 1 here.
               --this.viewRow;
            }

            this.unitMoved = true;
            --this.unitY;
            this.gameData.ownUnitY[this.unitIndex] = this.unitY;
         }
      }

      this.logMessage(new StringBuffer("curP:").append(this.gameData.ownUnitX[this.unitIndex]).append("-").append(this.gameData.ownUnitY[this.unitIndex]).toString());
   }

   /**
    * Same as moveUnitUp, one cell to the left.
    */
   private final void moveUnitLeft() {
      int step;
      if (this.gameData.tileOccupant(this.gameData.mapTiles[this.unitY][this.unitX - 1]) == 0 && (step = this.gameData.moveCost(this.gameData.mapTiles[this.unitY][this.unitX - 1], this.gameData.unitTypes[this.general])) <= this.gameData.mobility) {
         if (this.deployed) {
            this.gameData.mobility -= step;
         } else {
            if (this.freeSteps <= 0) {
               return;
            }

            --this.freeSteps;
         }

         if (this.cursorCol > 0) {
            --this.cursorCol;
         } else {
            // At offset 0 the view scrolls left instead. Because unitX > 0, viewCol is at
            // least 1 here.
            --this.viewCol;
         }

         --this.unitX;
         this.gameData.ownUnitX[this.unitIndex] = this.unitX;
         this.unitMoved = true;
      }

   }

   /**
    * Same as moveUnitUp, one cell to the right. At offset 10 the view scrolls if it can.
    */
   private final void moveUnitRight() {
      int step;
      if (this.gameData.tileOccupant(this.gameData.mapTiles[this.unitY][this.unitX + 1]) == 0 && (step = this.gameData.moveCost(this.gameData.mapTiles[this.unitY][this.unitX + 1], this.gameData.unitTypes[this.general])) <= this.gameData.mobility) {
         if (this.deployed) {
            this.gameData.mobility -= step;
         } else {
            if (this.freeSteps <= 0) {
               return;
            }

            --this.freeSteps;
         }

         if (this.cursorCol < 10) {
            ++this.cursorCol;
         } else if (this.viewCol < this.gameData.mapWidth - 12) {
            ++this.viewCol;
         }

         ++this.unitX;
         this.gameData.ownUnitX[this.unitIndex] = this.unitX;
         this.unitMoved = true;
      }

   }

   /**
    * Same as moveUnitUp, one cell down. At offset 11 the view scrolls if it can.
    */
   private final void moveUnitDown() {
      int step;
      if (this.gameData.tileOccupant(this.gameData.mapTiles[this.unitY + 1][this.unitX]) == 0 && (step = this.gameData.moveCost(this.gameData.mapTiles[this.unitY + 1][this.unitX], this.gameData.unitTypes[this.general])) <= this.gameData.mobility) {
         if (this.deployed) {
            this.gameData.mobility -= step;
         } else {
            if (this.freeSteps <= 0) {
               return;
            }

            --this.freeSteps;
         }

         if (this.cursorRow < 11) {
            ++this.cursorRow;
         } else if (this.viewRow < this.gameData.mapHeight - 13) {
            ++this.viewRow;
         }

         ++this.unitY;
         this.gameData.ownUnitY[this.unitIndex] = this.unitY;
         this.unitMoved = true;
      }

   }

   /**
    * Save and load slots. selectSlot(5) is the code that every leaving path sends. Up and down
    * move over slots 0 to 2 while no prompt is up.
    */
   private final void handleSaveLoadKey() {
      switch (this.pressedKey) {
         case 1:
            if (!this.confirmingSelection && this.selectedIndex > 0) {
               --this.selectedIndex;
            }
         default:
            break;
         case 2:
            if (!this.confirmingSelection && this.selectedIndex < 2) {
               ++this.selectedIndex;
            }
            break;
         case 4:
         case 8:
            if (this.confirmingSelection) {
               this.choice = (byte)(this.choice ^ 1);
            }
            break;
         case 16:
            // Loading with no records leaves on select.
            if (this.noSaveRecords() && this.gameData.menuType == 23) {
               this.gameData.selectSlot(5);
            }

            if (this.confirmingSelection) {
               if (this.choice == 0) {
                  if (this.gameData.menuType == 22) {
                     this.gameData.selectSlot(this.selectedIndex);
                  } else if (this.gameData.menuType == 23 && this.gameData.saveSlotUsed[this.selectedIndex] != 0) {
                     this.gameData.selectSlot(this.selectedIndex);
                  }
               } else {
                  this.gameData.selectSlot(5);
               }
            } else {
               this.logMessage(new StringBuffer(String.valueOf(this.gameData.menuType)).append("-").append(this.gameData.saveSlotUsed[this.selectedIndex]).toString());
               // The prompt opens on a used slot, or on any slot when saving.
               if (this.gameData.saveSlotUsed[this.selectedIndex] != 0 || this.gameData.menuType == 22) {
                  this.confirmingSelection = true;
               }
            }
            break;
         case 32:
            this.gameData.selectSlot(5);
      }

   }


   // ---- key handlers for the various screens ----
   private void handleTradeKey() {
      // Trade keys. Select moves through three steps: leave the direction choice, open the prompt,
      // then act on it.
      switch(this.pressedKey) {
      case 1:
         if(this.choosingTrade || this.confirmingSelection) {
            return;
         }

         // Up and down keys change the digit under the cursor, wrapping 9 to 0 and 0 to 9. If the
         // new amount is over this row's limit, the change is undone, so the amount never passes
         // amountLimits[selectedIndex].
         incrementDigit(this.amounts, this.digitIndex);
         if(exceedsLimit(this.amountLimits[this.selectedIndex], this.amounts)) {
            decrementDigit(this.amounts, this.digitIndex);
         }
         break;
      case 2:
         if(this.choosingTrade || this.confirmingSelection) {
            return;
         }

         decrementDigit(this.amounts, this.digitIndex);
         if(exceedsLimit(this.amountLimits[this.selectedIndex], this.amounts)) {
            incrementDigit(this.amounts, this.digitIndex);
         }
         break;
      case 4:
         if(this.choosingTrade) {
            // While choosingTrade is set, left and right only switch between the two conversion
            // directions. selectedIndex therefore stays 0 or 1.
            this.selectedIndex = (byte)(1 ^ this.selectedIndex);
         } else if(!this.confirmingSelection) {
            this.digitIndex = stepUp(this.digitIndex);
         } else {
            this.choice = (byte)(1 ^ this.choice);
         }
         break;
      case 8:
         if(this.choosingTrade) {
            this.selectedIndex = (byte)(1 ^ this.selectedIndex);
         } else if(!this.confirmingSelection) {
            this.digitIndex = stepDown(this.digitIndex);
         } else {
            this.choice = (byte)(1 ^ this.choice);
         }
         break;
      case 16:
         if(this.choosingTrade) {
            this.choosingTrade = false;
         } else if(!this.confirmingSelection) {
            this.confirmingSelection = true;
         } else if(this.confirmingSelection) {
            short amount;
            if(this.zeroAmountWarning) {
               this.zeroAmountWarning = false;
               this.confirmingSelection = false;
            } else {
               if(this.choice == 0) {
                  amount = toValue(this.amounts);
                  if(amount == 0) {
                     this.zeroAmountWarning = true;
                     break;
                  }

                  // one direction converts at 4:3, the other at 3:4
                  if(this.selectedIndex == 0) {
                     // For example, 300 gold buys 400 food, and selling 400 food gives 300 gold.
                     this.tradeResult = amount * 4 / 3;
                     if(this.inVillage) {
                        this.gameData.campaignGold -= amount;
                        this.gameData.campaignFood += (short)this.tradeResult;
                     } else {
                        this.gameData.cityGold[this.gameData.currentCity] -= amount;
                        this.gameData.cityFood[this.gameData.currentCity] += (short)this.tradeResult;
                     }
                  } else {
                     this.tradeResult = amount * 3 / 4;
                     if(this.inVillage) {
                        this.gameData.campaignFood -= amount;
                        this.gameData.campaignGold += (short)this.tradeResult;
                     } else {
                        this.gameData.cityFood[this.gameData.currentCity] -= amount;
                        this.gameData.cityGold[this.gameData.currentCity] += (short)this.tradeResult;
                     }
                  }
               }

               // With inVillage set, the result goes to stepResult as choice + 1: 1 means confirm
               // and 2 means cancel. Otherwise finishTrade receives the raw choice.
               if(this.inVillage) {
                  this.gameData.stepResult = (byte)(this.choice + 1);
               } else {
                  this.gameData.finishTrade(this.choice);
               }
            }
         }
         break;
      case 32:
         // Cancel sends code 2 in a village and code 1 in a city.
         if(this.inVillage) {
            this.gameData.stepResult = 2;
         } else {
            this.gameData.finishTrade(1);
         }
      }

   }

   /**
    * City view keys. Up and down page through the city's generals while browsing, loading each
    * avatar; left and right flip choice. Select switches between summary and browsing, or closes
    * the view when choice is 1.
    */
   private void handleCityInfoKey() {
      switch(this.pressedKey) {
      case 1:
         if(this.browsingGenerals) {
            --this.selectedIndex;
            // A move above the first general is undone.
            if(this.selectedIndex > -1) {
               this.images[2] = null;
               this.images[2] = loadAvatar(this.gameData.cityGenerals[this.gameData.targetCity][this.selectedIndex]);
            } else {
               ++this.selectedIndex;
            }
         }
         break;
      case 2:
         if(this.browsingGenerals) {
            ++this.selectedIndex;
            if(this.selectedIndex < this.gameData.generalCounts[this.gameData.targetCity]) {
               this.images[2] = null;
               this.images[2] = loadAvatar(this.gameData.cityGenerals[this.gameData.targetCity][this.selectedIndex]);
            } else {
               --this.selectedIndex;
            }
         }
         break;
      case 4:
      case 8:
         this.choice = (byte)(1 ^ this.choice);
         break;
      case 16:
         if(this.browsingGenerals) {
            this.browsingGenerals = false;
            if(this.choice == 1) {
               this.gameData.closeCityView();
            }
         } else if(this.choice == 0) {
            this.browsingGenerals = true;
         } else {
            this.gameData.closeCityView();
         }
         break;
      case 32:
         this.gameData.closeCityView();
      }

   }

   /**
    * Alliance keys: up and down pick a force and load its lord's portrait, and select opens the
    * prompt and then sends the answer.
    */
   private void handleAllianceKey() {
      switch(this.pressedKey) {
      case 1:
         if(!this.confirmingSelection) {
            if(this.selectedIndex > 0) {
               this.images[0] = null;
               this.selectedIndex = (byte)(this.selectedIndex - 1);
               short portrait = this.gameData.lordPortraits[this.gameData.lordIds[this.gameData.forceOrder[this.selectedIndex]]];
               this.images[0] = loadAvatar(portrait);
            }
         }
         break;
      case 2:
         if(!this.confirmingSelection) {
            // The index stays within 0 to forceCount - 1.
            if(this.selectedIndex < this.gameData.forceCount - 1) {
               this.images[0] = null;
               this.selectedIndex = (byte)(this.selectedIndex + 1);
               short portrait = this.gameData.lordPortraits[this.gameData.lordIds[this.gameData.forceOrder[this.selectedIndex]]];
               this.images[0] = loadAvatar(portrait);
            }
         }
         break;
      case 4:
      case 8:
         if(this.confirmingSelection) {
            this.choice = (byte)(1 ^ this.choice);
         }
         break;
      case 16:
         // The first confirm opens the yes/no prompt. The second passes the answer to
         // proposeAlliance. Cancel always passes 1.
         if(this.confirmingSelection) {
            this.gameData.proposeAlliance(this.gameData.forceOrder[this.selectedIndex], this.choice);
         } else {
            this.confirmingSelection = true;
         }
         break;
      case 32:
         this.gameData.proposeAlliance(this.gameData.forceOrder[this.selectedIndex], 1);
      }

   }

   /**
    * Develop prompt: left or right flip the answer, select sends it, and cancel sends 1.
    */
   private void handleDevelopKey() {
      switch(this.pressedKey) {
      case 4:
      case 8:
         this.choice = (byte)(1 ^ this.choice);
         break;
      case 16:
         this.gameData.answerDevelopPrompt(this.choice);
         break;
      case 32:
         this.gameData.answerDevelopPrompt(1);
      }

   }

   /**
    * Wraps 9 to 0, so the value can drop on an up key.
    */
   private void incrementDigit(byte[] digits, byte index) {
      if(digits[index] < 9) {
         ++digits[index];
      } else {
         digits[index] = 0;
      }

   }

   /**
    * Wraps 0 to 9, so the value can rise on a down key; the callers' limit checks catch that.
    */
   private void decrementDigit(byte[] digits, byte index) {
      if(digits[index] > 0) {
         --digits[index];
      } else {
         digits[index] = 9;
      }

   }

   /**
    * True when the digits' value is above limit; a value equal to the limit is allowed.
    */
   private boolean exceedsLimit(int limit, byte[] digits) {
      short value;
      return (value = toValue(digits)) > limit;
   }

   /**
    * {0,5,2,1} gives 1250. The largest value, 9999, fits in a short.
    */
   private short toValue(byte[] digits) {
      return (short)(digits[3] * 1000 + digits[2] * 100 + digits[1] * 10 + digits[0]);
   }

   /**
    * Moves the digit cursor to the next higher digit, stopping at 3.
    */
   private byte stepUp(byte index) {
      if(index < 3) {
         ++index;
      }

      return index;
   }

   /**
    * Moves the digit cursor to the next lower digit, stopping at 0.
    */
   private byte stepDown(byte index) {
      if(index > 0) {
         --index;
      }

      return index;
   }

   /**
    * The value is split into units, tens, hundreds and thousands. For example, 1250 becomes
    * {0,5,2,1}.
    */
   private byte[] toDigits(short value) {
      byte[] digits;
      (digits = new byte[4])[3] = (byte)(value / 1000);
      digits[2] = (byte)(value / 100 % 10);
      digits[1] = (byte)(value / 10 % 10);
      digits[0] = (byte)(value % 10);

      return digits;
   }

   /**
    * This screen has two stages. First an amount of new troops is entered. Then, in detailMode,
    * those troops are shared among the city's generals eight to a page, with reserveLeft holding
    * the reserve not yet given out.
    */
   private void handleRecruitKey() {
      switch(this.pressedKey) {
      case 1:
         int limit;
         if(this.detailMode && !this.confirmingSelection) {
            if(!this.browsingRows) {
               // The general being edited is shareRow + pageIndex * 8. troopsBefore holds that
               // general's value from before this change.
               incrementDigit(this.shareDigits[this.shareRow + this.pageIndex * 8], this.digitIndex);
               // A share may rise by at most the reserve left, and it cannot be raised above 1000.
               // With reserveLeft 300 and troopsBefore 500, the limit is 800.
               if((limit = this.reserveLeft + this.troopsBefore) > 1000) {
                  limit = 1000;
               }

               if(exceedsLimit(limit, this.shareDigits[this.shareRow + this.pageIndex * 8])) {
                  decrementDigit(this.shareDigits[this.shareRow + this.pageIndex * 8], this.digitIndex);
               }

               // The reserve pays for the change: raising a share from 500 to 600 with reserveLeft
               // 300 leaves 200.
               this.reserveLeft = (short)(this.reserveLeft - (toValue(this.shareDigits[this.shareRow + this.pageIndex * 8]) - this.troopsBefore));
               this.troopsBefore = toValue(this.shareDigits[this.shareRow + this.pageIndex * 8]);
            } else if(this.shareRow > 0) {
               --this.shareRow;
            }
            break;
         }

         if(!this.confirmingSelection) {
            // No recruiting once the reserve holds 9900.
            if(this.gameData.reserveTroops[this.gameData.currentCity] >= 9900) {
               return;
            }

            incrementDigit(this.amounts, this.digitIndex);
            // The limit is the smallest of the room left under 9900, five troops per gold, and the
            // city's recruit cap. With 9000 in reserve and 100 gold, that is min(900, 500, cap).
            if((limit = 9900 - this.gameData.reserveTroops[this.gameData.currentCity]) > this.gameData.cityGold[this.gameData.currentCity] * 5) {
               limit = this.gameData.cityGold[this.gameData.currentCity] * 5;
            }

            if(limit > this.gameData.recruitCaps[this.gameData.currentCity]) {
               limit = this.gameData.recruitCaps[this.gameData.currentCity];
            }

            if(exceedsLimit(limit, this.amounts)) {
               decrementDigit(this.amounts, this.digitIndex);
            }
         }
         break;
      case 2:
         if(this.detailMode && !this.confirmingSelection) {
            if(!this.browsingRows) {
               decrementDigit(this.shareDigits[this.shareRow + this.pageIndex * 8], this.digitIndex);
               short remaining;
               // A lowered share is kept only if the reserve stays between 0 and 9900 and the
               // share is at most 1000; a 0 that wrapped to 9 is caught this way.
               if((remaining = (short)(this.reserveLeft - toValue(this.shareDigits[this.shareRow + this.pageIndex * 8]) + this.troopsBefore)) <= 9900 && toValue(this.shareDigits[this.shareRow + this.pageIndex * 8]) <= 1000 && remaining >= 0) {
                  this.reserveLeft = remaining;
                  this.troopsBefore = toValue(this.shareDigits[this.shareRow + this.pageIndex * 8]);
               } else {
                  incrementDigit(this.shareDigits[this.shareRow + this.pageIndex * 8], this.digitIndex);
               }
            } else {
               // Last row the cursor may reach: the confirm row on a single page, row 7 on a full
               // page, and count % 8 on the last page.
               int lastIndex = 0;
               if(this.pageCount == 1) {
                  lastIndex = this.gameData.generalCounts[this.gameData.currentCity];
               } else if(this.pageIndex < this.pageCount - 1) {
                  lastIndex = 7;
               } else {
                  lastIndex = this.gameData.generalCounts[this.gameData.currentCity] % 8;
               }

               if(this.shareRow < lastIndex) {
                  ++this.shareRow;
               }
            }
            break;
         }

         if(!this.confirmingSelection) {
            if(this.gameData.reserveTroops[this.gameData.currentCity] >= 9900) {
               return;
            }

            decrementDigit(this.amounts, this.digitIndex);
            if((limit = 9900 - this.gameData.reserveTroops[this.gameData.currentCity]) > this.gameData.cityGold[this.gameData.currentCity] * 5) {
               limit = this.gameData.cityGold[this.gameData.currentCity] * 5;
            }

            if(limit > this.gameData.recruitCaps[this.gameData.currentCity]) {
               limit = this.gameData.recruitCaps[this.gameData.currentCity];
            }

            if(exceedsLimit(limit, this.amounts)) {
               incrementDigit(this.amounts, this.digitIndex);
            }
         }
         break;
      case 4:
         if(this.detailMode) {
            if(this.editing) {
               this.digitIndex = stepUp(this.digitIndex);
            } else if(this.pageIndex > 0) {
               --this.pageIndex;
               this.shareRow = 0;
            }

            if(this.confirmingSelection) {
               this.choice = (byte)(1 ^ this.choice);
               break;
            }
         } else {
            if(this.confirmingSelection) {
               this.choice = (byte)(1 ^ this.choice);
               break;
            }

            this.digitIndex = stepUp(this.digitIndex);
         }
         break;
      case 8:
         if(this.detailMode) {
            if(this.editing) {
               this.digitIndex = stepDown(this.digitIndex);
            } else if(this.pageIndex < this.pageCount - 1) {
               ++this.pageIndex;
               this.shareRow = 0;
            }

            if(this.confirmingSelection) {
               this.choice = (byte)(1 ^ this.choice);
               break;
            }
         } else {
            if(this.confirmingSelection) {
               this.choice = (byte)(1 ^ this.choice);
               break;
            }

            this.digitIndex = stepDown(this.digitIndex);
         }
         break;
      case 16:
         if(this.detailMode) {
            // The confirm row is reached when the absolute row equals the general count.
            if(!this.confirmingSelection && this.shareRow + 8 * this.pageIndex == this.gameData.generalCounts[this.gameData.currentCity]) {
               this.confirmingSelection = true;
            } else if(this.confirmingSelection) {
               if(this.choice == 0) {
                  // Yes writes every share back, recomputes the troops held by generals, and
                  // stores the reserve left; either answer then finishes with code 0.
                  this.gameData.deployedTroops[this.gameData.currentCity] = 0;

                  for(byte i = 0; i < this.gameData.generalCounts[this.gameData.currentCity]; ++i) {
                     this.gameData.generalTroops[this.gameData.cityGenerals[this.gameData.currentCity][i]] = toValue(this.shareDigits[i]);
                     this.gameData.deployedTroops[this.gameData.currentCity] = (short)(this.gameData.deployedTroops[this.gameData.currentCity] + this.gameData.generalTroops[this.gameData.cityGenerals[this.gameData.currentCity][i]]);
                  }

                  this.gameData.reserveTroops[this.gameData.currentCity] = this.reserveLeft;
               }

               this.gameData.finishRecruit(0);
            } else if(!this.editing) {
               this.editing = true;
               this.browsingRows = false;
               this.troopsBefore = toValue(this.shareDigits[this.shareRow + this.pageIndex * 8]);
            } else {
               this.digitIndex = 0;
               this.editing = false;
               this.browsingRows = true;
            }
         } else if(!this.confirmingSelection) {
            this.confirmingSelection = true;
         } else if(this.choice == 0) {
            // The new troops are recruited first. The sharing stage then opens with each general's
            // current troops and the new reserve.
            short recruits = toValue(this.amounts);
            this.gameData.recruitTroops(recruits, this.gameData.currentCity);
            this.digitIndex = 0;
            this.detailMode = true;
            this.confirmingSelection = false;

            for(byte i = 0; i < this.gameData.generalCounts[this.gameData.currentCity]; this.shareDigits[i] = this.toDigits(this.gameData.generalTroops[this.gameData.cityGenerals[this.gameData.currentCity][i]]), ++i) {
               ;
            }

            this.reserveLeft = this.gameData.reserveTroops[this.gameData.currentCity];
         } else {
            this.gameData.finishRecruit(1);
         }
         break;
      case 32:
         if(this.detailMode) {
            // Cancel after recruiting keeps the recruitment (code 0); cancel before it cancels
            // (code 1).
            this.gameData.finishRecruit(0);
         } else {
            this.gameData.finishRecruit(1);
         }
      }

   }

   /**
    * General list keys. Up and down move within the page; left and right change page or flip a
    * prompt; select picks or toggles a general; cancel works only when gameData allows it.
    */
   private void handleGeneralListKey() {
      switch(this.pressedKey) {
      case 1:
         if(!this.confirmingSelection && !this.cityEmpty) {
            if(this.selectedIndex > 0) {
               --this.selectedIndex;
            }
         }
         break;
      case 2:
         // The last row on a page is 7, except on the final page, where it is listCount % 8. With a
         // single page it is listCount itself.
         byte lastIndex = 0;
         if(this.pageCount == 1) {
            lastIndex = this.listCount;
         } else if(this.pageIndex < this.pageCount - 1) {
            lastIndex = 7;
         } else {
            lastIndex = (byte)(this.listCount % 8);
         }

         if(!this.confirmingSelection && !this.cityEmpty && this.selectedIndex < lastIndex) {
            ++this.selectedIndex;
         }
         break;
      case 4:
         if(this.cityEmpty) {
            this.promptChoice = (byte)(1 ^ this.promptChoice);
         } else if(this.confirmingSelection) {
            this.choice = (byte)(1 ^ this.choice);
         } else if(this.pageIndex > 0) {
            --this.pageIndex;
            this.selectedIndex = 0;
         }
         break;
      case 8:
         if(this.cityEmpty) {
            this.promptChoice = (byte)(1 ^ this.promptChoice);
         } else if(this.confirmingSelection) {
            this.choice = (byte)(1 ^ this.choice);
         } else if(this.pageIndex < this.pageCount - 1) {
            ++this.pageIndex;
            this.selectedIndex = 0;
         }
         break;
      case 16:
         // The abandon-city prompt takes select before any list action.
         if(this.cityEmpty) {
            if(this.promptChoice == 0) {
               this.gameData.answerAbandonPrompt(0);
            } else {
               this.gameData.answerAbandonPrompt(1);
            }
         } else if(this.gameData.singleSelect) {
            this.selectGeneral();
         } else {
            this.toggleGeneralSelected();
         }
         break;
      case 32:
         if(this.gameData.cancelAllowed) {
            if(this.cityEmpty) {
               this.gameData.answerAbandonPrompt(1);
            } else if(this.gameData.singleSelect) {
               this.gameData.finishSingleSelect(1);
            } else {
               this.gameData.finishMultiSelect(1);
            }
         }
      }

   }

   /**
    * Main menu keys. Left and right move within the open submenu or across the categories, select
    * opens the submenu or runs an entry, and cancel closes the submenu.
    */
   private void handleCommandKey() {
      switch(this.pressedKey) {
      case 4:
         // While submenuOpen is set, the keys move through the 4-item submenu, rows 0 to 3.
         // Otherwise they move through the 6-item main list, rows 0 to 5. Both lists wrap around.
         if(this.submenuOpen) {
            if(this.commandItem > 0) {
               --this.commandItem;
            } else {
               this.commandItem = 3;
            }
         } else if(this.commandCategory > 0) {
            --this.commandCategory;
         } else {
            this.commandCategory = 5;
         }
         break;
      case 8:
         if(this.submenuOpen) {
            if(this.commandItem < 3) {
               ++this.commandItem;
            } else {
               this.commandItem = 0;
            }
         } else if(this.commandCategory < 5) {
            ++this.commandCategory;
         } else {
            this.commandCategory = 0;
         }
         break;
      case 16:
         // The first confirm opens the submenu at row 0. After that, each (commandCategory, commandItem) pair
         // sends its own command code to gameData.
         if(!this.submenuOpen) {
            this.submenuOpen = true;
            this.commandItem = 0;
         } else if(this.submenuOpen && this.commandCategory == 0 && this.commandItem == 0) {
            this.gameData.commandMove((byte)1);
         } else if(this.submenuOpen && this.commandCategory == 0 && this.commandItem == 1) {
            this.gameData.commandWar((byte)3);
         } else if(this.submenuOpen && this.commandCategory == 0 && this.commandItem == 2) {
            this.gameData.openCommand((byte)2);
         } else if(this.submenuOpen && this.commandCategory == 0 && this.commandItem == 3) {
            this.gameData.commandTransport((byte)12);
         } else if(this.submenuOpen && this.commandCategory == 1 && this.commandItem == 0) {
            this.gameData.openCommand((byte)6);
         } else if(this.submenuOpen && this.commandCategory == 1 && this.commandItem == 1) {
            this.gameData.commandEmploy((byte)7);
         } else if(this.submenuOpen && this.commandCategory == 1 && this.commandItem == 2) {
            this.gameData.commandReward((byte)8);
         } else if(this.submenuOpen && this.commandCategory == 1 && this.commandItem == 3) {
            this.gameData.commandAppoint((byte)9);
         } else if(this.submenuOpen && this.commandCategory == 2 && this.commandItem == 0) {
            this.gameData.commandCultivate((byte)10);
         } else if(this.submenuOpen && this.commandCategory == 2 && this.commandItem == 1) {
            this.gameData.commandCommerce((byte)11);
         } else if(this.submenuOpen && this.commandCategory == 2 && this.commandItem == 2) {
            this.gameData.commandFloodControl((byte)13);
         } else if(this.submenuOpen && this.commandCategory == 2 && this.commandItem == 3) {
            this.gameData.commandPatrol((byte)14);
         } else if(this.submenuOpen && this.commandCategory == 3 && this.commandItem == 0) {
            this.gameData.commandAlliance((byte)5);
         } else if(this.submenuOpen && this.commandCategory == 3 && this.commandItem == 1) {
            this.gameData.openCommand((byte)20);
         } else if(this.submenuOpen && this.commandCategory == 3 && this.commandItem == 2) {
            this.gameData.commandWinOver((byte)21);
         } else if(this.submenuOpen && this.commandCategory == 3 && this.commandItem == 3) {
            this.gameData.openCommand((byte)4);
         } else if(this.submenuOpen && this.commandCategory == 4 && this.commandItem == 0) {
            this.gameData.commandMarket((byte)15);
         } else if(this.submenuOpen && this.commandCategory == 4 && this.commandItem == 1) {
            this.gameData.commandWeapons((byte)16);
         } else if(this.submenuOpen && this.commandCategory == 4 && this.commandItem == 2) {
            this.gameData.commandAcademy((byte)18);
         } else if(this.submenuOpen && this.commandCategory == 4 && this.commandItem == 3) {
            this.gameData.commandPhysician((byte)19);
         } else if(this.submenuOpen && this.commandCategory == 5 && this.commandItem == 0) {
            this.gameData.openCommand((byte)22);
         } else if(this.submenuOpen && this.commandCategory == 5 && this.commandItem == 1) {
            this.gameData.openCommand((byte)23);
         } else if(this.submenuOpen && this.commandCategory == 5 && this.commandItem == 2) {
            this.changeScreen((byte)24);
         } else if(this.submenuOpen && this.commandCategory == 5 && this.commandItem == 3) {
            this.game.exitGame();
         }
         break;
      case 32:
         if(this.submenuOpen) {
            this.submenuOpen = false;
         } else {
            // Cancel with the submenu closed calls openCommand with the current map mode.
            this.gameData.openCommand(this.gameData.mapMode);
         }
      }

   }

   /**
    * Strategy map keys. The map cursor moves over rows 0 to 29 and columns 0 to 28, and select
    * picks the city in that cell if the current map mode allows it; cancel sends pickCity(1, 1).
    * Dismissing a message sends stepResult 1 instead.
    */
   public final void handleMapKey() {
      if(this.messagePending) {
         this.messagePending = false;
         this.gameData.stepResult = 1;
      } else {
         switch(this.pressedKey) {
         case 1:
            if(this.mapCursorRow > 0) {
               --this.mapCursorRow;
            }
            break;
         case 2:
            if(this.mapCursorRow < 29) {
               ++this.mapCursorRow;
            }
            break;
         case 4:
            if(this.mapCursorColumn > 0) {
               --this.mapCursorColumn;
            }
            break;
         case 8:
            if(this.mapCursorColumn < 28) {
               ++this.mapCursorColumn;
            }
            break;
         case 16:
            // which cities may be picked depends on the current map mode
            byte city;
            switch(this.gameData.mapMode) {
            case 0:
               // Mode 0 accepts only the player's own cities.
               if(this.cityGrid[this.mapCursorRow][this.mapCursorColumn] > 0 && this.gameData.lordIds[this.gameData.playerSlot] == this.gameData.cityOwners[this.cityGrid[this.mapCursorRow][this.mapCursorColumn]]) {
                  city = this.cityGrid[this.mapCursorRow][this.mapCursorColumn];
                  this.gameData.pickCity(city, 0);
                  return;
               }
               break;
            case 1:
            case 12:
               if(this.cityGrid[this.mapCursorRow][this.mapCursorColumn] > 0) {
                  city = this.cityGrid[this.mapCursorRow][this.mapCursorColumn];
                  // Modes 1 and 12 accept another city with the same owner that is next to the
                  // current one.
                  if(this.gameData.currentCity != city && this.gameData.cityOwners[this.gameData.currentCity] == this.gameData.cityOwners[city] && this.gameData.areAdjacent(this.gameData.currentCity, city)) {
                     this.gameData.pickCity(city, 0);
                  }
                  return;
               }
               break;
            case 3:
               if(this.cityGrid[this.mapCursorRow][this.mapCursorColumn] > 0) {
                  city = this.cityGrid[this.mapCursorRow][this.mapCursorColumn];
                  // Mode 3 accepts a neighbouring city of another owner, unless isAttackBlocked
                  // forbids it.
                  if(this.gameData.cityOwners[this.gameData.currentCity] != this.gameData.cityOwners[city] && this.gameData.areAdjacent(this.gameData.currentCity, city) && !this.gameData.isAttackBlocked(city)) {
                     this.gameData.pickCity(city, 0);
                  }
                  return;
               }
               break;
            case 4:
               if(this.cityGrid[this.mapCursorRow][this.mapCursorColumn] > 0) {
                  city = this.cityGrid[this.mapCursorRow][this.mapCursorColumn];
                  // Mode 4 accepts any city.
                  this.gameData.pickCity(city, 0);
                  return;
               }
               break;
            case 20:
            case 21:
               if(this.cityGrid[this.mapCursorRow][this.mapCursorColumn] > 0) {
                  city = this.cityGrid[this.mapCursorRow][this.mapCursorColumn];
                  this.logMessage("objCity:" + city);
                  // Modes 20 and 21 accept a city that has an owner different from the current
                  // city's.
                  if(this.gameData.cityOwners[city] > 0 && this.gameData.cityOwners[this.gameData.currentCity] != this.gameData.cityOwners[city]) {
                     this.gameData.pickCity(city, 0);
                  }
                  return;
               }
               break;
            case 22:
               if(this.cityGrid[this.mapCursorRow][this.mapCursorColumn] > 0) {
                  city = this.cityGrid[this.mapCursorRow][this.mapCursorColumn];
                  // Mode 22 makes one of the player's cities current directly.
                  if(this.gameData.cityOwners[city] == this.gameData.lordIds[this.gameData.playerSlot]) {
                     this.gameData.currentCity = city;
                     this.gameData.stepResult = 1;
                     return;
                  }
               }
               break;
            case 111:
               // Mode 111 ignores select on a city.
               if(this.cityGrid[this.mapCursorRow][this.mapCursorColumn] > 0) {
                  return;
               }
            }
            break;
         case 32:
            this.gameData.pickCity((byte)1, 1);
         }

         // Keys that fall out of the switch refresh the status line for the new cell.
         this.updateStatusText();
      }
   }

   /**
    * Title screen keys; the about screen also comes through here.
    */
   public final void handleTitleKey() {
      if(this.currentScreen == 25) {
         this.scrollAbout();
      } else {
         switch(this.pressedKey) {
         case 1:
            if(this.confirmingSelection) {
               return;
            }

            if(this.titleView == 1) {
               if(this.slotsLoaded && !this.confirmingSelection && this.selectedIndex > 0) {
                  --this.selectedIndex;
               }
            } else if(this.titleView == 2) {
               // Lord selection wraps over entries 1 to 7 and reloads the portrait.
               --this.selectedIndex;
               if(this.selectedIndex < 1) {
                  this.selectedIndex = 7;
               }

               this.images[3] = null;
               this.images[3] = this.loadAvatar(this.gameData.lordPortraits[this.gameData.lordIds[this.selectedIndex]]);
            }
            break;
         case 2:
            if(this.confirmingSelection) {
               return;
            }

            if(this.titleView == 1) {
               if(this.slotsLoaded && !this.confirmingSelection && this.selectedIndex < 2) {
                  ++this.selectedIndex;
               }
            } else if(this.titleView == 2) {
               ++this.selectedIndex;
               if(this.selectedIndex > 7) {
                  this.selectedIndex = 1;
               }

               this.images[3] = null;
               this.images[3] = this.loadAvatar(this.gameData.lordPortraits[this.gameData.lordIds[this.selectedIndex]]);
            }
            break;
         case 4:
            if(this.titleView == 0) {
               // The title menu wraps over all its entries.
               --this.selectedIndex;
               if(this.selectedIndex < 0) {
                  this.selectedIndex = (byte)(this.titleItemCount - 1);
               }
               break;
            }
            // otherwise falls through: the choice toggle below is the same for both keys
         case 8:
            if(this.titleView == 0) {
               ++this.selectedIndex;
               if(this.selectedIndex > this.titleItemCount - 1) {
                  this.selectedIndex = 0;
               }
            } else if(this.titleView == 2 || this.confirmingSelection) {
               this.choice = (byte)(1 ^ this.choice);
            }
            break;
         case 16:
            switch(this.titleView) {
            case 0:
               switch(this.selectedIndex) {
               case 0:
                  // New game goes to lord selection, starting at entry 1.
                  this.titleView = 2;
                  this.selectedIndex = 1;
                  this.message = "请选择扮演君主";
                  // The lord card background goes into slot 2 and the portrait into slot 3.
                  this.images[2] = this.loadResourceImage(110);
                  this.images[3] = this.loadAvatar(this.gameData.lordPortraits[this.gameData.lordIds[this.selectedIndex]]);
                  break;
               case 1:
                  this.titleView = 1;
                  // Load reads the slot list first; the view then accepts keys.
                  this.slotsLoaded = true;
                  this.gameData.loadSaveSlotInfo();
                  break;
               case 2:
                  this.changeScreen((byte)25);
                  break;
               case 3:
                  this.game.exitGame();
               }
               break;
            case 1:
               if(this.slotsLoaded) {
                  if(this.confirmingSelection) {
                     this.logMessage("curDecide:" + this.choice);
                     // Yes loads a used slot; no leaves the load view through loadFromSlot(5).
                     if(this.choice == 0) {
                        if(this.gameData.saveSlotUsed[this.selectedIndex] != 0) {
                           this.gameData.loadFromSlot(this.selectedIndex);
                        }
                     } else {
                        this.titleView = 0;
                        this.confirmingSelection = false;
                        this.choice = 0;
                        this.gameData.loadFromSlot((byte)5);
                     }
                  } else if(this.gameData.saveSlotUsed[this.selectedIndex] != 0) {
                     this.confirmingSelection = true;
                  }
               }
               break;
            case 2:
               if(this.choice == 0) {
                  // Yes starts a game as the selected lord.
                  this.gameData.startNewGame(this.gameData.selectableLords[this.selectedIndex]);
               } else {
                  this.selectedIndex = 0;
                  this.choice = 0;
                  this.titleView = 0;
               }
            }
            break;
         case 32:
            if(this.titleView == 1) {
               if(this.confirmingSelection) {
                  this.confirmingSelection = false;
                  this.choice = 0;
               } else {
                  this.selectedIndex = 0;
                  this.titleView = 0;
                  if(this.slotsLoaded) {
                     this.gameData.loadFromSlot((byte)5);
                  }
               }
            }
         }
      }

   }

	/**
	 * 加载PNG图片资源
	 * @param resID 资源编号
	 * @return 图片,失败时为null
	 */
	private final Image loadResourceImage(int resID) {
		// Reads resource resID from "/res/lib<id>.jg" into imageBuffer in one read, sets the first
		// 16 bytes, and decodes the first length bytes. Any failure is printed and null is
		// returned; a missing resource leaves length at 0, so decoding fails and null comes back.
		logMessage(new StringBuffer("*****createImage:").append(resID).toString());
		Image image = null;
		byte[] buffer = imageBuffer;
		int length = 0;
		String resPath = new StringBuffer("/res/lib").append(resID).append(".jg").toString();
		try {
			InputStream is = resourceHost.getClass().getResourceAsStream(resPath);
			length = is.read(buffer);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(new StringBuffer("Load resource error - ").append(resPath).toString());
		}
		// 恢复PNG文件头
		buffer[0] = (byte) 0x89;
		buffer[1] = (byte) 0x50;
		buffer[2] = (byte) 0x4e;
		buffer[3] = (byte) 0x47;
		buffer[4] = (byte) 0x0d;
		buffer[5] = (byte) 0x0a;
		buffer[6] = (byte) 0x1a;
		buffer[7] = (byte) 0x0a;
		buffer[8] = 0;
		buffer[9] = 0;
		buffer[10] = 0;
		buffer[11] = (byte) 0x0d;
		buffer[12] = (byte) 0x49;
		buffer[13] = (byte) 0x48;
		buffer[14] = (byte) 0x44;
		buffer[15] = (byte) 0x52;
		try {
			// Only the bytes that the read returned are decoded.
			image = Image.createImage(buffer, 0, length);
		} catch(Exception ee) {
			System.out.println(new StringBuffer("Create Image Error!").append(resPath).toString());
		}
		return image;
	}
	
	/**
	 * Loads avatar resID from "/res/avatar/<id>.png", returning null if it cannot be loaded.
	 */
	private final Image loadAvatar(short resID) {
		logMessage(new StringBuffer("*****createAvatar:").append(resID).toString());
		Image image = null;
		String resPath = new StringBuffer("/res/avatar/").append(resID).append(".png").toString();

		try {
			image = Image.createImage(resPath);
		} catch (Exception e) {
			logMessage(new StringBuffer("Load avatar error - ").append(resID).toString());
		}
		
		return image;
	}
	
	/**
	 * 调试信息
	 * @param s 信息
	 */
	/**
	 * Reports a failure caught while painting; paint() carries on with the next frame.
	 */
	private final void showError(String s) {
		System.err.println(s);
	}

	/**
	 * Prints s only while debugEnabled is set.
	 */
	private final void logMessage(String s){
		if(debugEnabled)System.out.println(s);
	}

	/**
	 * 画出选择君主界面
	 * @param g 画布
	 */
	private final void drawLordSelect(Graphics g) {
		
		// Lord selection: factions 1 to 7 on the left with their values and flags, the selected
		// lord's card on the right, and the yes/no buttons.
		byte i = 0 ;
		int j = 0 ;
		
		// 背景
		g.drawImage(backgroundImage, 0, 0, 0);
		
		// 左侧文字背景
		g.drawImage(images[2],73,24,Graphics.LEFT|Graphics.TOP);
		
		// 列表的选择框
		g.setColor(0xBC956C);
		// The highlight follows selectedIndex at 18 pixels a row, matching the faction rows drawn
		// below.
		g.fillRect(11, 12 + 18 * selectedIndex, 62, fontHeight);
		
		//左侧项目列表
		for (i = 1; i < 8; i++){
			// 项目名称
			g.setColor(0x0);
			g.drawString(gameData.factionNames[i], 14, 12 + 18 * i, Graphics.TOP|Graphics.LEFT);
			// 特有值
			g.drawString(new StringBuffer("=").append(String.valueOf(gameData.factionValues[i])).toString(), 53, 13 + 18 * i, Graphics.TOP|Graphics.LEFT);
				
			//画小旗  
			drawFactionFlag(g,i,42,14 + 18 *i);
		}
		// 右侧文字大背景
		g.drawImage(images[3],80,31,Graphics.LEFT|Graphics.TOP);
		
		//武将名称
		g.setColor(0xFFFFFF);// 白色
		if (selectedIndex < 8){
			g.setColor(0xFFFFFF);
			// The card shows the general that the selected faction's lord refers to through
			// generalRefs.
			j = gameData.generalRefs[gameData.lordIds[selectedIndex]];
			g.drawString(gameData.generalNames[j],127,43,Graphics.TOP|Graphics.LEFT);
			
			g.setColor(0xF85952);//红色"LV."
			g.drawString(new StringBuffer("LV. ").append(String.valueOf(gameData.generalLevels[j])).toString(), 132, 65,Graphics.TOP|Graphics.LEFT);
			g.drawString(String.valueOf(gameData.strength[j]), 100, 90,Graphics.TOP|Graphics.LEFT);
			g.drawString(String.valueOf(gameData.generalDefense[j]), 143, 90,Graphics.TOP|Graphics.LEFT);
			g.drawString(String.valueOf(gameData.intellect[j]), 100, 107,Graphics.TOP|Graphics.LEFT);
			g.drawString(String.valueOf(gameData.politics[j]), 143, 107,Graphics.TOP|Graphics.LEFT);
			g.drawString(String.valueOf(gameData.leadership[j]), 100, 124,Graphics.TOP|Graphics.LEFT);
			g.drawString(String.valueOf(gameData.generalFunds[j]/100), 143, 124,Graphics.TOP|Graphics.LEFT);
			// 技能
			g.drawString(gameData.skillNames[gameData.generalSkillA[j]], 100, 145,Graphics.TOP|Graphics.LEFT);
			g.drawString(gameData.skillNames[gameData.generalSkillB[j]], 140, 145,Graphics.TOP|Graphics.LEFT);
		}
		// The cursor sits at 70 + 47*choice, next to the two buttons.
		g.drawImage(cursorImage, 70 + choice * 47, 174 , 0);
		// 菜单  确认取消    
		if (buttonImage ==  null)
			buttonImage = loadResourceImage(0x0e);
		g.drawRegion(buttonImage, 0, 0 ,29,17, Sprite.TRANS_NONE, 78, 168, Graphics.TOP | Graphics.LEFT);
		g.drawRegion(buttonImage, 29, 0 ,29,17, Sprite.TRANS_NONE, 125, 168, Graphics.TOP | Graphics.LEFT);
		drawTitle(g, "君主选择");
		//底部消息条
		drawStatusText(g);
	}

	/**
	 * 画出各个城池的小旗子
	 * 
	 * @param g 画布
	 * @param v 颜色代码
	 * @param j 坐标，X
	 * @param k 坐标，Y
	 */
	private final void drawFactionFlag(Graphics g,byte v,int j,int k){
		// An 8 by 7 white flag shape is drawn first, then the faction colour inside it, and the
		// colour is set back to white at the end.
		g.setColor(0xfcfcfc);
		g.fillRect(j + 2, k, 4, 2);
		g.fillRect(j, k + 2, 8, 5);

		//彩色的小旗子
		g.setColor(factionColors[v]);
		g.fillRect(j + 3, k + 1, 1, 2);
		g.fillRect(j + 1, k + 3, 6, 3);
		g.setColor(0xFFFFFF);
	}
	/**
	 * 滚动列表区
	 * 
	 * @param g 画布
	 */
	private final void drawSubmenu(Graphics g){
		// 画背景和当前行
		g.drawRegion(images[3], 0, 0, 148, 21, Sprite.TRANS_NONE,
				canvasWidth >> 1, 189,
				Graphics.HCENTER | Graphics.BOTTOM);
		// images[3] is a strip of 21-pixel rows. Row 0 is the background and row commandCategory+1 is
		// drawn over it as the highlighted bar.
		g.drawRegion(images[3], 0, (commandCategory + 1) * 21, 148, 21,
				Sprite.TRANS_NONE, canvasWidth >> 1, 189,
				Graphics.HCENTER | Graphics.BOTTOM);

		//高亮项目   
		g.setColor(0xFFFF00);
		// The item box moves 36 pixels per item, starting at x 21.
		g.drawRect(21 + 36 * commandItem, 171, 26, 14);
	}

	/**
	 * 城池信息状态条       
	 * 
	 * @param g 画布 
	 */
	private final void drawCityStatus(Graphics g) {
		// City status block for the main menu: date, orders left, city name, lord, governor and
		// the city's values.
		int population = 0;
		int food = 0;

		g.setColor(0xF85952);
		drawDate(g);

		// Orders left this month, in red beside the date.
		g.drawString(String.valueOf(gameData.ordersLeft), 135, 36, Graphics.TOP|Graphics.HCENTER);

		g.setColor(0xFFFFFF);
		// 首行信息
		g.drawString(gameData.cityNames[gameData.currentCity], 77, 36, Graphics.TOP|Graphics.HCENTER);
		// 次行信息
		g.drawString(gameData.generalNames[gameData.lordIds[gameData.currentFaction]], 76, 57, Graphics.TOP|Graphics.HCENTER);
		// 第三行信息
		g.drawString(gameData.generalNames[gameData.cityGovernors[gameData.currentCity]], 76, 72, Graphics.TOP|Graphics.HCENTER);

		g.drawString(String.valueOf(gameData.cityLevels[gameData.currentCity]), 76, 90, Graphics.TOP|Graphics.HCENTER);
		// Population is shown in thousands and food in hundreds.
		population = gameData.cityPopulation[gameData.currentCity] / 1000;
		food = gameData.cityFood[gameData.currentCity] / 100;
		g.drawString(String.valueOf(population), 65, 109, Graphics.TOP|Graphics.HCENTER);
		g.drawString(String.valueOf(gameData.cityGold[gameData.currentCity]), 98, 109, Graphics.TOP|Graphics.HCENTER);
		g.drawString(String.valueOf(food), 135, 109, Graphics.TOP|Graphics.HCENTER);
		g.drawString(String.valueOf(gameData.cityAgriculture[gameData.currentCity]), 65, 125, Graphics.TOP|Graphics.HCENTER);
		g.drawString(String.valueOf(gameData.cityCommerce[gameData.currentCity]), 98, 125, Graphics.TOP|Graphics.HCENTER);
		g.drawString(String.valueOf(gameData.cityDefense[gameData.currentCity]), 135, 125, Graphics.TOP|Graphics.HCENTER);

		g.drawString(String.valueOf(gameData.reserveTroops[gameData.currentCity]), 70, 140, Graphics.TOP|Graphics.HCENTER);
		g.drawString(String.valueOf(gameData.cityMorale[gameData.currentCity]), 125, 140, Graphics.TOP|Graphics.HCENTER);
	}

	/**
	 * 以地图为底图，画出现在的对战状况
	 * 
	 * @param g 画布
	 */
	private final void drawMap(Graphics g){
		// While another faction is taking its turn, the status line is replaced with that
		// faction's name, unless the player is picking his lord's heir (map mode 22).
		if(gameData.currentFaction!=gameData.playerSlot && gameData.mapMode != 22){
			this.message=gameData.factionNames[gameData.currentFaction]+" 战略中.....";
		}

		byte i,j,k;
		// 底图
		g.drawImage(backgroundImage, 0, 0, 0);
		// 战况示意图
		g.drawImage(images[0], 0, 18, Graphics.TOP | Graphics.LEFT);

		//标题
		if(gameData.mapMode==4){
			drawTitle(g, GameStrings.categoryTables[3][3]);
		} else if(gameData.mapMode==111||gameData.mapMode==112||gameData.mapMode==22){
			drawTitle(g, "选新君主继任");
		} else {
			drawDate(g);
		}
				
		// 画出图标    
		for (i = 0; i< 32; i++){
			// Rows 0 to 31 and columns 0 to 28 are scanned, with each cell 6 pixels across. A city
			// with a lord gets the colour of the slot, 1 to 8, whose lord owns it; a city without
			// a lord gets colour 0.
			for (j = 0; j< 29; j++){
				// 实体城池
				if (cityGrid[i][j] > 0){
					if(gameData.cityOwners[cityGrid[i][j]] > 0){ // 有君主
						// All eight slots are checked, so the flag colour comes from whichever
						// slot's lord owns the city.
						for (k = 1; k < 9; k++){
							if (gameData.cityOwners[cityGrid[i][j]] == gameData.lordIds[k]){
								drawFactionFlag(g,gameData.slotColors[k],j*6,i*6);
							}
						}
					} else { // 无君主
						drawFactionFlag(g,(byte)0,j*6,i*6);
					}
				}
			}
		}

		// 状态底部条
		drawStatusText(g);
		// 光标框放在最上层,否则无法看见    
		if(gameData.currentFaction == gameData.playerSlot || gameData.mapMode == 112 || gameData.mapMode == 22) {
			// The cursor is drawn 3 pixels into its 6-pixel cell.
			g.drawImage(images[1], 3 + mapCursorColumn * 6, 3 + mapCursorRow * 6,Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * 更新光标所在城池的提示信息
	 */
	private final void updateStatusText() {
		// Status text for the map cursor: a city's name, lord and alliance mark, or a prompt for
		// the map mode when the cell holds no city.
		logMessage(new StringBuffer("cmd:").append(gameData.mapMode).toString());
		String s=null;
		// mapCursorRow is the grid row and mapCursorColumn is the column, the same order as
		// cityGrid[row][col].
		if(cityGrid[mapCursorRow][mapCursorColumn]>0){ // 有城池
			s = new StringBuffer("城池: ").append(gameData.cityNames[cityGrid[mapCursorRow][mapCursorColumn]]).toString();
			if(gameData.cityOwners[cityGrid[mapCursorRow][mapCursorColumn]]>0){// 有君主
				s = new StringBuffer(String.valueOf(s)).append(" 君主:").append(gameData.generalNames[gameData.cityOwners[cityGrid[mapCursorRow][mapCursorColumn]]]).toString();
			}
			if(gameData.isAllied(gameData.cityOwners[cityGrid[mapCursorRow][mapCursorColumn]])){// 同盟
				s = new StringBuffer(String.valueOf(s)).append("(盟)").toString();
			}
		} else {
			switch(gameData.mapMode){
			case 1:
			case 20:
			case 12:
			case 21:
				s="请选择目的城池";
				break;
			case 22:
				s=GameStrings.heirPrompt;
				break;
			case 3:
				s="欲攻打何城?";
				break;
			case 4:
				s="请选择侦查的城池";
				break;
			default:
				s="对何州郡下令";
				break;
			}
		}
		message = s;
	}

	
	/**
	 * 绘制日期标题
	 * 
	 * @param g 图形画布
	 */
	private final void drawDate(Graphics g){
		int p = gameData.turnCount;  
		// The month is turnCount % 13 and the season is (month - 1) / 3, so turnCount 20 gives
		// month 7 and season 2. Month 0 gives (-1)/3, which Java truncates to 0.
		int q = (p % 13 - 1) / 3; // 季节					
		drawTitle(g, new StringBuffer(String.valueOf(gameData.yearNum)).append("年").append(String.valueOf(gameData.turnCount % 13)).append("月").append("(").append(GameStrings.seasonNames[q]).append(")").toString());
	}
		
	/**
	 * 绘制对话框-无按钮
	 * 
	 * @param g 画布
	 * @param s 对话中显示字符
	 */
	private final void drawDialog(Graphics g,String s){
		// Dialog box without buttons; the text wraps into 130 by 95 pixels at (20, 65).
		if(null == dialogImage)
		    dialogImage = loadResourceImage(0x14);
		g.drawImage(dialogImage, 88, 50, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xffffff);
		drawWrappedText(g,s,20,65,130,95);
	}
	
	/**
	 * 绘制对话框-有按钮
	 * 
	 * @param g 画布
	 * @param s 对话中显示字符
	 * @param k 选择数
	 */
	private final void drawDialogWithButtons(Graphics g,String s,byte k){
		// Dialog with yes/no buttons. The cursor is at 35 + 50k, so k 0 puts it at x 35 and k 1 at
		// x 85, beside the buttons at 46 and 96.
		if(null == dialogImage)
		    dialogImage = loadResourceImage(0x14);
		
		if(null == buttonImage)
		    buttonImage = loadResourceImage(0x0e);
		
		// 对话框
		g.drawImage(dialogImage, 88, 50, Graphics.TOP | Graphics.HCENTER);
		
		g.setColor(0xffffff);
		//描写文字
		drawWrappedText(g,s,20,65,130,95);
		
		// 按钮
		g.drawImage(cursorImage, 50 * promptChoice + 35, 105, 0);
		g.drawRegion(buttonImage, 0, 0 ,29,17, Sprite.TRANS_NONE, 46, 100, Graphics.TOP | Graphics.LEFT);
		g.drawRegion(buttonImage, 29, 0 ,29,17, Sprite.TRANS_NONE, 96, 100, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * 绘制标题条
	 * 
	 * @param g 画布
	 * @param title 标题文字
	 */
	private final void drawTitle(Graphics g, String title) {
		// Title, in red, centred at the top.
		g.setColor(0xF85952);
		g.drawString(title, canvasWidth >> 1, 3, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * 在地图中，定位至选中城池
	 */
	public final void centerOnCity(){
		// Moves the map cursor onto the cell that holds gameData.currentCity. The break leaves
		// only the inner loop, so scanning goes on and the cursor ends on the last matching cell.
		int m, j;
		for (m = 0; m < 32; m++){
			for (j = 0; j < 29; j++){
			if (cityGrid[m][j] == gameData.currentCity){
				mapCursorColumn = (byte) j;
				mapCursorRow = (byte) m;
				break;
				}
			}
		}
	}

	/**
	 * 武将选择:根据光标选择或取消某个武将
	 */
	private final void toggleGeneralSelected() {
		// Lists are paged 8 rows at a time. The index just past the last entry (listCount) is the
		// confirm row.
		int j = selectedIndex + pageIndex * 8;
		if (confirmingSelection==false && j < listCount){ 
			if (gameData.selectedFlags[listIds[j]] == false){
				gameData.selectedFlags[listIds[j]] = true;
				// markedCount counts how many generals are currently marked. Confirming is only
				// allowed when it is above 0.
				markedCount++;
			}else{
				gameData.selectedFlags[listIds[j]] = false;
				markedCount--;
			}
		} else if(confirmingSelection==true) { // 个数确认
			// With the prompt up, select sends choice to confirmGenerals.
			gameData.confirmGenerals(choice);
		} else { // 光标在确定菜单
			if(j==listCount){
				if (markedCount > 0){
					confirmingSelection = true;
				}
			}
		}
	}

	/**
	 * <p>武将选择</p>
	 * 选择菜单选择了某个武将
	 * 
	 */
	private final void selectGeneral() {
		// Single choice: picking the same general again clears the mark, and picking another
		// general moves it. On the confirm row, canConfirmDefault decides whether a prompt is
		// shown or the choice goes straight to confirmGeneral.
		int j = selectedIndex + pageIndex * 8;
		// 选择武将
		if (confirmingSelection==false && j < listCount){
			if (lastSelected > 0){// 非第一次
				gameData.selectedFlags[lastSelected] = false; // 去掉上次的选择
				if (listIds[j] == lastSelected){
					lastSelected = 0; // 第二次选择同一个
				}else{
					gameData.selectedFlags[listIds[j]] = true; // 置上本次
					lastSelected = listIds[j];
				}
			} else {// 第一次
				lastSelected = listIds[j];
				gameData.selectedFlags[lastSelected] = true;
			}
		} else if(confirmingSelection==true) { // 个数确认
			gameData.confirmGeneral(choice);
		} else { // 光标在确定菜单
			if(j==listCount){
				if (lastSelected > 0){
					if(!gameData.canConfirmDefault){
						gameData.confirmGeneral(choice);
					} else {
						confirmingSelection = true;
					}
				}
			}
		}
	}

	public final void markCityEmpty() {
		// Raises the empty-city state on the current screen.
		this.cityEmpty = true;
	}

	/**
	 *进程暂停,休息一段时间 
	 * 
	 * @param ms 暂停事件:毫秒
	 */
	public final void sleepMillis(final int ms) {
		// Blocks the calling thread; an interrupt is printed and ends the sleep early.
		try {
			Thread.sleep(ms);
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 画底部状态条
	 * 
	 * @param g 画布
	 */
	public final void drawStatusText(Graphics g) {
		// Status line in black at the bottom centre, 2 pixels above the edge.
		g.setColor(0x0);
		g.drawString(message, (canvasWidth >> 1), canvasHeight-2, Graphics.BOTTOM|Graphics.HCENTER);
	}

	/**
	 * 解析指令，显示相对光标的各种可操作提示
	 */
	public final void updateHint() {
		// Status hint for the battle cursor: the mode prompt first, then the own general under the
		// cursor, an enemy mark, or the default prompt.
		if (usingTactic){
			message = "选择计策实施地点";
		} else if (scouting) {
			message = "请选择要侦察的武将";
		} else if (choosingTarget) {
			message = "选择欲攻击敌将";
		} else if (gameData.tileOccupant(gameData.mapTiles[this.cursorRow + this.viewRow][this.cursorCol + this.viewCol]) == 1) { // 我方武将
			int v;
			for (v = 0; v < gameData.ownUnitCount; v++) {
				// Only generals in state 0 or above 3 are matched to the cursor cell. The byte
				// casts match the byte coordinates that ownUnitX and ownUnitY are stored in.
				if (gameData.ownUnitX[v] == (byte)(this.cursorCol + this.viewCol) && gameData.ownUnitY[v] == (byte)(this.cursorRow + this.viewRow) && (gameData.ownUnitStatus[v] == 0 || gameData.ownUnitStatus[v] > 3)) {
					message = "武将: "+ gameData.generalNames[gameData.ownGeneralIds[v]];
					break;
				}
			}
		} else if (gameData.tileOccupant(gameData.mapTiles[this.cursorRow + this.viewRow][this.cursorCol + this.viewCol]) == 2) { // 敌将
			message="敌将!";
		} else {
			message = "选择武将下命令";
		}
	}
	/**
	 * 渲染带CJK字符的文字，可自动换行
	 * @param g 画布
	 * @param str 要显示的字符串
	 * @param x 字符串在画布上的左上角X坐标
	 * @param y 字符串在画布上的左上角Y坐标
	 * @param w 字符串自动换行的宽度限制
	 * @param h 字符串自动换行的高度限制
	 */
	private final void drawWrappedText(Graphics g, String str, int x, int y, int w, int h) {
		// Wraps str into fixed chunks of charsPerLine characters inside a w by h box, starting at
		// line scrollLine. With w 120 and 12-pixel glyphs, a line holds 10 characters; with h 60
		// and a 15-pixel font, 4 lines fit; 25 characters make 3 lines. An empty string counts as
		// one empty line.
		g.setClip(x, y, w, h);
		//一行汉字的个数
		charsPerLine = w / cjkCharWidth;
		//画布高度能放下字符的行数
		linesPerPage = h / fontHeight;
		//总共要输出的行数
		totalLines=(str.length() - 1)/ charsPerLine + 1;

		// q is the line after the last one drawn.
		int q = (scrollLine + linesPerPage > totalLines) ? totalLines : (scrollLine + linesPerPage);
		for (int i = scrollLine; i < q;i++) {
			int start = (i) * charsPerLine;
			int end = start + charsPerLine > str.length() ? str.length() : start + charsPerLine;
			// Lines are centred on the canvas rather than on x; x only positions the clip.
			g.drawString(str.substring(start, end), canvasWidth >> 1, y
					+ fontHeight * ((i - scrollLine) % linesPerPage), Graphics.TOP | Graphics.HCENTER);
		}
		/* Clear clipping */
		g.setClip(0, 0, canvasWidth, canvasHeight);
		// Arrows appear only when the text is longer than the box: the up arrow when scrolled
		// down, the down arrow while lines remain below.
		if(totalLines>linesPerPage){
			if(null == cursorImage)
			    cursorImage = loadResourceImage(0x6d);
			if(scrollLine>0)
				g.drawRegion(cursorImage, 0 ,0 ,6,8, Sprite.TRANS_ROT270, canvasWidth>>1, 20, Graphics.HCENTER | Graphics.TOP);
			if(q<totalLines){
				g.drawRegion(cursorImage, 0 ,0 ,6,8, Sprite.TRANS_ROT90, canvasWidth>>1, canvasHeight-20, Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
	}
	/**
	 * we looped the mid music
	 * @param resID 音乐编号
	 */
	public final void playMusic(int resID){
		// Creates a MIDI player for the track, sets its volume after realize, and starts it with a
		// loop count of 10. getMusicPath records the track number even if playback then fails, and
		// failures are only logged.
		String path=getMusicPath((byte) resID);
		try {
			bgmPlayer = Manager.createPlayer(getClass().getResourceAsStream(path),
			"audio/midi");
			bgmPlayer.realize();
			setMusicVolume(volumeLevel);
			bgmPlayer.setLoopCount(10);
			bgmPlayer.start();
			System.gc();
		} catch (Exception e) {
			logMessage(new StringBuffer("music error:").append(e.toString()).toString());
		}
	}
	/**
	 * Records id as the current track and returns its path.
	 */
	public final String getMusicPath(byte id) {
		currentMusic = id;
		return new StringBuffer("/res/music/").append(id).append(".mid").toString();
	}
	
	/**
	 * Stops and closes the player. Clearing currentMusic lets the next screen start a track
	 * afresh.
	 */
	public final void stopMusic() {
		try {
			bgmPlayer.stop();
			bgmPlayer.close();
			bgmPlayer = null;
			currentMusic = 0;
		} catch (MediaException me) {
			logMessage(new StringBuffer("close Music error:").append(me.toString()).toString());
		}
	}
	public final void setMusicVolume(final byte k) {
		// Player states above 0 are all the states except CLOSED, so the level is set whenever a
		// player exists and is open.
		if (bgmPlayer != null && bgmPlayer.getState() > 0) {
			volumeControl = (VolumeControl) bgmPlayer.getControl("VolumeControl");
			// Level is 10 + 20k: step 0 gives 10, step 2 gives 50, and step 4 gives 90.
			volumeControl.setLevel(10 + k * 20);
		}
	}
	
	/**
	 * 关于界面绘制
	 * 
	 * @param g 画布
	 */
	private final void drawAbout(Graphics g) {
		// About screen: background, title, and a long wrapped help text that scrollAbout pages
		// through.
		if(backgroundImage == null)
			backgroundImage = loadResourceImage(0x12e);
		
		g.drawImage(backgroundImage, 0, 0, 0);
		// 画下方文字
		drawStatusText(g);
	
		// 画面标题
		drawTitle(g, "关于游戏");
		g.setColor(0x0);
		drawWrappedText(g, "《霸王的大陆Mobile》采用了指令牌游戏系统，君主拥有城数越多，每月可以发布指令的令牌越多。在只有一座城的情况下每月只可以做三件事。搜索武将主要取决于君主的德行，德行值越高越容易让武将加入旗下。游戏中还首创了以人望值决定行动力的概念。外交策略共有三项，分别为同盟、离间和招揽。同盟是与其它国家签定互不侵犯跳跃，离间用来降低敌方武将的忠诚度，招揽即将对方武将拉至麾下。游戏最大的亮点还是在于其战争系统，阵型的设定和重大作用让战争过程充满策略性。    游戏键盘操作设置:导航方向键或数字键盘2,8,4,6分别为'上下左右的方向选择',导航的确认键或数字键5为'确认',手机右软建或数字键7为'取消'.更多游戏信息,请访问官方网站http://www.studio.example", 15, 35,
				canvasWidth-30, canvasHeight-60);
	}
}
