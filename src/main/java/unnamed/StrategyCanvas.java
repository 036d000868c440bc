package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import sango.Sango;

public final class StrategyCanvas extends GameCanvas {

	private byte actionCode = 0;
	private boolean debugEnabled = false;
	private Image[] images = new Image[10];
	private Image cursorImage;

	private Image dialogImage;

	private Image buttonImage;

	private Image headerImage;

	private Image bannerImage;

	private Image backgroundImage;

	private Image imageCursor;

	private Image titleImage;

	public byte mode = 0;

	public GameData gameData;

	private int canvasWidth, canvasHeight;

	private byte selectedIndex = 0, listRow = 0, menuRow = 0;

	private boolean messagePending = false;
	private boolean confirmingSelection = false;


	private boolean confirmFlag = false;


	private byte choice = 0;



	private byte confirmPending = 0;

	private byte buyState = 0;
	private byte cursorRow2 = 0;

	private byte cityValueA = 0;

	public int[] factionColors = new int[] { 16777215, 16776960, 16741219,
			3250840, 10232295, 11339784, 16753920, 2181863, 15147367, 2211047,
			9299745, 6513507 };

	public Font font = Font.getFont(0, 0, 8);

	public int fontHeight = font.getHeight();
	public int cjkCharWidth = font.charWidth('国');
	public String message = "";
	private String effectText = null;

	private String goldText = null;

	private String version = "V3.0";

	public Player bgmPlayer = null;

	public VolumeControl volumeControl = null;
	public byte currentMusic = 0;
	public byte classIndex = 1;
	public boolean isEmpty = false;

	public byte[] cityFlags = new byte[] { 0, 1, 0 };

	private byte counterIndex = 0;

	private byte mapModeB = 0;

	private byte unitCount = 4;

	private int buttonSpacing = 7;
	private byte[][] cityGrid = new byte[][] { new byte[30], new byte[30],
			new byte[30], new byte[30], new byte[30], new byte[30],
			new byte[30], new byte[30], new byte[30], new byte[30],
			new byte[30], new byte[30], new byte[30], new byte[30],
			new byte[30], new byte[30], new byte[30], new byte[30],
			new byte[30], new byte[30], new byte[30], new byte[30],
			new byte[30], new byte[30], new byte[30], new byte[30],
			new byte[30], new byte[30], new byte[30], new byte[30],
			new byte[30], new byte[30] };

	private byte mapStep = 0;
	private boolean animating3 = false;
	private short lastSelected = 0;
	private short[] mapUnitIds = new short[10];
	private byte auxCode = 0;

	public boolean active = false;

	private byte pageCount = 0;
	private byte pageIndex = 0;
	private boolean detailMode = false;
	private boolean editing = false;
	private boolean hasMoved = true;
	private byte digitIndex = 0;
	private byte[] amounts = new byte[4];
	private short pendingTotal = 0;
	private byte enemyNameIdx = 0;
	private byte[][] enemyLevelIdx = new byte[10][4];
	private short seasonDay = 0;
	private boolean confirmArmed = false;
	private short[] formation = new short[3];
	private short[] limitArray = new short[3];
	private short goldAmount = 0;
	private boolean listFocus = false;
	private boolean dirty = false;
	private int attackTarget = 0;
	private boolean allyCount = false;
	public byte industry = 0;

	public boolean busy2 = false;

	public boolean attackMode2 = false;

	public byte attackerId = 0;

	public byte centerCol = 0;
	public byte centerRow = 0;

	public byte cursorX = 0;
	public byte cursorY = 0;

	public byte armorLevel = 0;

	public byte horseLevel = 0;

	public byte cityIndexOfGeneral = 0;

	public byte activeUnit = 0;

	public short attackPower = 3;

	public short cursorRow = 3;

	public boolean attackPhase = false;

	public boolean defendPhase = false;

	public boolean flagF = false;

	public boolean attackMode = false;

	public boolean checked = false;

	public boolean confirmed = false;

	public boolean awaitingInput = false;

	public boolean actionActive = false;

	public boolean cityInfoShown = false;

	public byte menuIndex = 0;
	public byte foodAmount = 16;

	public byte command = 0;
	public boolean attackDone = false;

	public boolean defendDone = false;

	public byte rangeIndex = 0;

	public boolean animating = false;

	public boolean hasMessage = false;

	public boolean hasPending = false;

	public String caption;
	public byte effectCode = 0;

	private short bonusA;

	private short bonusB;

	private boolean selectionLocked;

	public short attackerX = 0;

	public short attackerY = 0;

	public boolean cityHeld = false;

	private boolean cursorMoved = false;

	public byte pageCursor = 0;

	public short animX = 0;

	public short animY = 0;

	public short animTargetX = 0;

	public short animTargetY = 0;
	public byte listIndex = 1;
	private byte formationIndex = 0;
	public boolean leaving = false;
	public int attackTable = 0;
	public int defendTable = 0;
	public boolean animating2 = false;
	public boolean counterTable = false;
	public boolean hasSkill = false;
	private byte duelCounter = 0;
	private boolean duelReady = false;
	private boolean duelFinished = false;
	public byte duelStep = 0;
	public byte attackRound = 1;
	public byte animFrame = 0;

	public byte commandIndex = 0;

	public byte enemyCommandIndex = 0;

	public boolean busy = true;

	public byte duelSubStep = 0;

	public boolean enemyTurn = false;

	public byte animState = 0;

	public byte animStep = 0;
	public byte activeCity = 0;
	public boolean activeFaction = false;

	public String duelLabel = "请选择执行命令";

	public byte duelMessageIndex = -1;
	public boolean allyIndex = false;

	public int baseY = 110;

	private boolean endPending = false;
	private boolean flagDone = false;
	private byte lastCode;
	private Object resourceHost = new Object();

	private byte[] imageBuffer = new byte[20480];

	private int bufPosA, bufPosB, bufPosC;

	private int bufPosD;

	private int frameDelay = 1;

	public Sango game;


	/**
	 * Marks each numbered map position in a 32 by 30 grid; every other cell stays 0, meaning
	 * empty. The canvas size is fixed at 176 by 208 whatever size the device reports.
	 */
	public StrategyCanvas(Sango sango) {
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

		canvasWidth = 176;
		canvasHeight = 208;

		game = sango;
	}

	/**
	 * The count argument is ignored: all ten cached slots are always cleared before collection is
	 * requested, so the repeated calls for screen 9 just clear twice.
	 */
	private final void clearImageCache(int count) {
		for (int index = 0; index < 10; index++)
			images[index] = null;
		System.gc();
	}

	private final void resetState() {
		selectedIndex = 0;
		confirmingSelection = false;
		choice = 0;
		confirmPending = 0;
	}

	public final void changeScreen(byte screenId) {
		logMessage(new StringBuffer().append("curScreenID:")
				.append(actionCode).toString());
		switch (actionCode) {
		case 21:
			clearImageCache(10);
			break;
		case 14:
			clearImageCache(5);
			bonusA = 0;
			bonusB = 0;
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
			duelStep = 0;
			attackRound = 1;
			animFrame = 0;
			commandIndex = 0;
			enemyCommandIndex = 0;
			busy = true;
			duelSubStep = 0;
			enemyTurn = false;
			animState = 0;
			animStep = 0;
			activeCity = 0;
			activeFaction = false;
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
			buyState = 0;
			allyIndex = false;
			break;

		case 19:
			clearImageCache(2);
			break;
		case 12:
			clearImageCache(6);
			for (byte i = 0; i < 4; i++)
				amounts[i] = 0;
			goldAmount = 0;
			break;
		case 16:
			clearImageCache(5);
			for (byte i = 0; i < 4; i++)
				amounts[i] = 0;
			allyIndex = false;
			break;
		case 5:
			clearImageCache(3);
			listFocus = false;
			animating3 = false;
			break;
		case 0:
			clearImageCache(1);
			break;
		case 6:
			clearImageCache(4);
			confirmFlag = false;
			listRow = 0;
			menuRow = 0;
			// falls through to the list cleanup of screen 7
		case 7:
			clearImageCache(1);
			mapStep = 0;
			animating3 = false;
			lastSelected = 0;
			active = false;
			break;
		case 9:
			// Formation slots are cleared on leaving so the next entry starts with an empty
			// formation.
			for (byte i = 0; i < 3; i++)
				formation[i] = 0;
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
		// entered, so actionCode must be replaced between the two switches; moving this line would
		// free the new screen's images or load the old one's.
		actionCode = screenId;
		logMessage(new StringBuffer().append("nextScreenID:").append(
				actionCode).toString());

		switch (actionCode) {
		case 20:
			clearImages();
			images[0] = loadResourceImage(2);
			images[4] = loadResourceImage(31);
			images[5] = loadResourceImage(51);
			images[6] = loadResourceImage(52);

			 // Music only changes when isEmpty is set; with no track playing the first track
			 // starts, otherwise the current track is stopped and replaced only if it differs from
			 // the one this screen wants.
			 if (isEmpty) {
				if (currentMusic == 0)
					playMusic(1);
				else if (currentMusic != 3) {
					stopMusic();
					playMusic(3);
				}
			}
			break;

		case 13:
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);
			if (headerImage == null)
				headerImage = loadResourceImage(90);
			images[1] = loadAvatar(gameData.battleResult);
			message = new StringBuffer().append("将消耗金子")
					.append(gameData.selectedOption).toString();
			break;
		case 1:
			// The title screen waits two seconds before its images are loaded.
			sleepMillis(2000);
			images[0] = loadResourceImage(106);
			images[1] = loadResourceImage(107);
			if (cursorImage == null)
				cursorImage = loadResourceImage(109);
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);

			 if (isEmpty) {
				if (currentMusic == 0)
					playMusic(1);
				else if (currentMusic != 1) {
					stopMusic();
					playMusic(1);
				}
			}
			break;
		case 5:
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);
			if (bannerImage == null)
				bannerImage = loadResourceImage(303);
			images[0] = loadResourceImage(310);
			// With no stationed generals there is no avatar to show, so the screen opens straight
			// on the basic information view instead.
			if (gameData.stationedCounts[gameData.activeFaction] > 0) {
				images[1] = loadAvatar(gameData.generalIds[gameData.activeFaction][0]);
				images[2] = loadAvatar(gameData.generalIds[gameData.activeFaction][0]);
			} else {
				animating3 = true;
				message = "城市基本信息";
				choice = 1;
			}
			break;
		case 4:
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);
			images[0] = loadResourceImage(1);
			images[1] = loadResourceImage(2);
			updateStatusText();

			 if (isEmpty) {
				if (currentMusic == 0)
					playMusic(1);
				else if (currentMusic != 2) {
					stopMusic();
					playMusic(2);
				}
			}
			break;
		case 6:
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);
			if (bannerImage == null)
				bannerImage = loadResourceImage(303);
			images[0] = loadAvatar(gameData.cityPortraitIds[gameData.activeCity]);
			images[1] = loadResourceImage(10);
			images[2] = loadResourceImage(12);
			images[3] = loadResourceImage(307);
			 if (isEmpty) {
				if (currentMusic == 0)
					playMusic(1);
				else if (currentMusic != 2) {
					stopMusic();
					playMusic(2);
				}
			}
			break;
		case 16:
			for (byte i = 0; i < 4; i++)
				amounts[i] = 0;
			dirty = true;
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);
			if (headerImage == null)
				headerImage = loadResourceImage(90);
			images[1] = loadResourceImage(16);
			images[2] = loadResourceImage(308);
			images[3] = loadResourceImage(309);
			if (allyIndex) {
				// The 4/3 and 3/4 factors convert between the two values, and each limit is capped
				// so the converted amount plus the other value stays within 9999; for example with
				// attackValue 3000 and defenseValue 7000, 3000 * 4 / 3 + 7000 = 11000, so the
				// limit drops to (9999 - 7000) * 3 / 4 = 2249.
				limitArray[0] = gameData.attackValue * 4 / 3
						+ gameData.defenseValue > 9999 ? (short) ((9999 - gameData.defenseValue) * 3 / 4)
						: gameData.attackValue;
				limitArray[1] = gameData.defenseValue * 3 / 4
						+ gameData.attackValue > 9999 ? (short) ((9999 - gameData.attackValue) * 4 / 3)
						: gameData.defenseValue;
			} else {
				limitArray[0] = gameData.goldStock[gameData.activeCity] * 4
						/ 3
						+ gameData.foodStock[gameData.activeCity] > 9999 ? (short) ((9999 - gameData.foodStock[gameData.activeCity]) * 3 / 4)
						: gameData.goldStock[gameData.activeCity];
				limitArray[1] = gameData.foodStock[gameData.activeCity]
						* 3
						/ 4
						+ gameData.goldStock[gameData.activeCity] > 9999 ? (short) ((9999 - gameData.goldStock[gameData.activeCity]) * 4 / 3)
						: gameData.foodStock[gameData.activeCity];
			}
			break;
		case 18:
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
			// The first flag shows the inverse of isEmpty, so the settings screen displays the
			// current sound state.
			if (isEmpty)
				cityFlags[0] = 0;
			else
				cityFlags[0] = 1;
			break;
		case 8:
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);
			if (headerImage == null)
				headerImage = loadResourceImage(90);
			images[0] = loadResourceImage(89);
			images[1] = loadResourceImage(16);
			images[2] = loadResourceImage(96);
			detailMode = false;
			editing = false;
			hasMoved = true;
			digitIndex = 0;
			pendingTotal = 0;
			enemyNameIdx = 0;
			seasonDay = 0;
			for (byte i = 0; i < 4; i++)
				amounts[i] = 0;
			message = "征100兵 需 20金";
			// Lists show eight entries per page, so the count rounds up: 1 to 8 entries give one
			// page and 9 give two. A count of 0 also yields one page, since (0 - 1) / 8 truncates
			// to 0.
			pageCount = (byte) ((gameData.unitLevels[gameData.activeCity] - 1) / 8 + 1);
			pageIndex = 0;
			break;
		case 7:
			images[0] = loadResourceImage(13);
			if (gameData.useSelectedGeneral) {
				// The array is shared with gameData rather than copied, so changes made through
				// mapUnitIds are seen there too.
				mapUnitIds = gameData.generalIds[gameData.selectedGeneral];
				auxCode = gameData.unitLevels[gameData.selectedGeneral];
			} else if (gameData.mapMode == 3 && gameData.mapSubMode == 5) {
				active = true;
				mapUnitIds = gameData.pendingIds;
				auxCode = gameData.pendingCount;
			} else {
				mapUnitIds = gameData.defaultIds;
				auxCode = gameData.defaultCount;
			}
			// Same eight-per-page rounding as the recruit screen, applied to whichever unit list
			// was chosen above.
			pageCount = (byte) ((auxCode - 1) / 8 + 1);
			pageIndex = 0;
			break;
		case 0:
			images[0] = loadResourceImage(300);
			images[1] = loadResourceImage(0);
			break;
		case 10:
			if (bannerImage == null)
				bannerImage = loadResourceImage(303);
			images[0] = loadAvatar(gameData.effectType);
			message = "执行结果";
			break;
		case 22:
			images[0] = loadResourceImage(59);
			images[1] = loadResourceImage(60);
			images[2] = loadResourceImage(304);
			images[3] = loadAvatar(attackerX);
			break;
		case 21:
			listIndex = 1;
			formationIndex = 0;
			byte level;
			// A positive value picks the background image by number; zero or the negative result
			// for slot 2 falls back to the default image and the extra overlay, and sets
			// cursorMoved.
			if ((level = lookupSlotValue(gameData.cityLevel)) > 0)
				images[0] = loadResourceImage(level);
			else {
				images[0] = loadResourceImage(101);
				images[8] = loadResourceImage(306);
				cursorMoved = true;
			}
			images[9] = loadResourceImage(56);
			images[4] = loadResourceImage(63);
			images[2] = loadResourceImage(58);
			images[1] = loadResourceImage(305);
			images[5] = loadAvatar(attackerX);
			images[6] = loadAvatar(attackerY);
			break;
		case 11:
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);
			if (bannerImage == null)
				bannerImage = loadResourceImage(303);
			images[0] = loadAvatar(gameData.battleResult);
			message = "执行结果";
			break;
		case 15:
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);
			if (headerImage == null)
				headerImage = loadResourceImage(90);
			short slotValue = gameData.slotValues[gameData.slotIndex[gameData.selectedSlots[0]]];
			images[0] = loadAvatar(slotValue);
			message = "请选择势力进行操作";
			break;
		case 19:
			if (gameData.selectedOption < 14)
				images[1] = loadResourceImage(119);
			else if (dialogImage == null)
				dialogImage = loadResourceImage(20);
			updateEventText();
			break;

		case 23:
			gameData.prepareTurn();
			titleImage = loadResourceImage(119);
			if (gameData.selectedOption == 1) {
				images[0] = loadResourceImage(132);
				message = new StringBuffer()
						.append(
								gameData.generalNames[gameData.slotIndex[gameData.selectedGeneralIndex]])
						.append(GameStrings.prologueTexts[gameData.selectedOption])
						.toString();
				endPending = true;
			} else {
				images[0] = loadResourceImage(131);
				message = new StringBuffer()
						.append(
								gameData.generalNames[gameData.slotIndex[gameData.selectedGeneralIndex]])
						.append(GameStrings.prologueTexts[gameData.selectedOption])
						.toString();
				lastCode = gameData.currentOrder;
			}
			break;

		case 17:
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);
			images[0] = loadResourceImage(93);
			images[1] = loadResourceImage(16);
			message = "请选择购买的兵器";
			break;

		case 9:
			images[1] = loadResourceImage(16);
			images[2] = loadResourceImage(309);
			if (headerImage == null)
				headerImage = loadResourceImage(90);
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);
			message = new StringBuffer().append("城内金子:")
					.append(gameData.goldStock[gameData.activeCity]).append(
							"粮食: ").append(
							gameData.foodStock[gameData.activeCity]).append(
							"宝:").append(
							gameData.treasury[gameData.activeCity]).toString();
			// Each amount the city can hand over is capped so the faction's total stays within
			// 9999 for gold and food and 99 for treasure; with 5000 in the city and 6000 in the
			// faction the gold limit is 9999 - 6000 = 3999.
			limitArray[0] = gameData.goldStock[gameData.activeCity]
					+ gameData.goldStock[gameData.activeFaction] > 9999 ? (short) (9999 - gameData.goldStock[gameData.activeFaction])
					: gameData.goldStock[gameData.activeCity];
			limitArray[1] = gameData.foodStock[gameData.activeCity]
					+ gameData.foodStock[gameData.activeFaction] > 9999 ? (short) (9999 - gameData.foodStock[gameData.activeFaction])
					: gameData.foodStock[gameData.activeCity];
			limitArray[2] = gameData.treasury[gameData.activeCity]
					+ gameData.treasury[gameData.activeFaction] > 99 ? (short) (99 - gameData.treasury[gameData.activeFaction])
					: (short) gameData.treasury[gameData.activeCity];
			break;

		case 12:
			goldAmount = 0;
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);
			if (headerImage == null)
				headerImage = loadResourceImage(90);
			images[1] = loadResourceImage(16);
			images[4] = loadAvatar(gameData.battleResult);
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
			limitArray[0] = gameData.goldStock[gameData.activeCity];
			limitArray[1] = gameData.foodStock[gameData.activeCity];
			message = new StringBuffer().append("城内金子:")
					.append(limitArray[0]).append("粮食: ").append(
							limitArray[1]).toString();
			break;

		case 25:
			if (backgroundImage == null)
				backgroundImage = loadResourceImage(302);
			message = "上下键滚动屏幕";
			break;
		}
		// Every screen entry ends in mode 0 with the selection state cleared, whatever the case
		// above set.
		mode = 0;
		resetState();
	}

	/**
	 * Maps a slot number to an image resource number. Slot 2 gives -2, unlisted slots give 0, and
	 * callers treat anything not above zero as having no image of its own.
	 */
	private final byte lookupSlotValue(byte slot) {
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

	public final void initCenterPos() {
		logMessage("call initCenterPos()");
		// The view origin sits three cells up and left of the first cursor so that cursor lands
		// near the middle; the clamps keep the origin in 0..21 across and 0..6 down, so at a
		// cursor of (2, 30) the origin becomes (0, 6) rather than (-1, 27).
		centerCol = (byte) (gameData.cursorXs[0] - 3);
		centerRow = (byte) (gameData.cursorYs[0] - 3);
		if (centerCol < 0)
			centerCol = 0;
		else if (centerCol > 21)
			centerCol = 21;

		if (centerRow < 0)
			centerRow = 0;
		else if (centerRow > 6)
			centerRow = 6;
	}

	/**
	 * Returns every battle flag and cursor to its starting value, with attack power and cursor row
	 * reset to 3, before a new battle begins.
	 */
	public final void clearWarFlag() {
		logMessage("call clearWarFlag()");
		attackPhase = false;
		defendPhase = false;
		flagF = false;
		attackMode = false;
		checked = false;
		confirmed = false;
		awaitingInput = false;
		actionActive = false;
		cityInfoShown = false;

		busy2 = false;

		defendDone = false;

		attackMode2 = false;

		attackerId = 0;

		centerCol = 0;
		centerRow = 0;

		cursorX = 0;
		cursorY = 0;

		attackPower = 3;
		cursorRow = 3;

		animTargetX = 0;
		animTargetY = 0;

		confirmPending = 0;

		menuIndex = 0;
		rangeIndex = 0;

		animating = false;

		hasMessage = false;

		hasPending = false;
		effectCode = 0;
		cityHeld = false;
		cursorMoved = false;
	}

	/**
	 * Clears the per-move flags like clearWarFlag does, but leaves the screen waiting for input.
	 */
	public final void resetMoveFlags() {
		attackPhase = false;
		defendPhase = false;
		flagF = false;
		attackMode = false;
		checked = false;
		confirmed = false;
		awaitingInput = true;
		actionActive = false;
		cityInfoShown = false;
	}
}
