package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

/**
 * The game's model and engine: the scenario, the campaign state and the rules. It also runs the
 * game loop (run()), started once by the MIDlet.
 */
public final class GameData implements Runnable {

	// ---- sizes ----
	static final int CITIES = 37;
	static final int SLOTS = 9;
	static final int GENERALS = 160;

	private final StrategyCanvas canvas;
	private volatile boolean running = true;

	// ---- factions (slot 1..7, 0 = none) ----
	public String[] factionNames = new String[SLOTS];
	public short[] factionValues = new short[SLOTS];
	public short[] forceCityCounts = new short[SLOTS];
	public byte[] forceOrder = new byte[SLOTS];
	public byte forceCount;
	public short[] lordIds = new short[SLOTS];
	public short[] lordPortraits = new short[GENERALS];
	public short[] generalRefs = new short[GENERALS];
	public byte[] selectableLords = { 0, 1, 2, 3, 4, 5, 6, 7 };
	public byte playerSlot;
	public byte currentFaction;
	public byte targetForce;
	public byte factionIndex;
	public byte[] slotColors = new byte[SLOTS];
	/** Which factions are allied, by slot. */
	public boolean[][] alliances = new boolean[SLOTS][SLOTS];

	// ---- cities (1..36) ----
	public String[] cityNames = GameStrings.cityNames;
	public short[] cityOwners = new short[CITIES];
	public short[] cityGovernors = new short[CITIES];
	public byte[] cityLevels = new byte[CITIES];
	public int[] cityPopulation = new int[CITIES];
	public short[] cityGold = new short[CITIES];
	public short[] cityFood = new short[CITIES];
	public short[] cityAgriculture = new short[CITIES];
	public short[] cityCommerce = new short[CITIES];
	public short[] cityDefense = new short[CITIES];
	public short[] cityMorale = new short[CITIES];
	public short[] reserveTroops = new short[CITIES];
	public short[] deployedTroops = new short[CITIES];
	public short[] recruitCaps = new short[CITIES];
	public byte[] treasury = new byte[CITIES];
	public byte[] cityShopTypes = new byte[CITIES];
	public byte[] cityPurchased = new byte[CITIES];
	public short[][] cityGenerals = new short[CITIES][GENERALS];
	public byte[] generalCounts = new byte[CITIES];
	public byte currentCity;
	public byte targetCity;
	public byte activeCityIndex;
	public byte targetCityIndex;
	public byte[] cityIds = new byte[CITIES];
	public byte cityCount;

	// ---- generals ----
	public String[] generalNames = new String[GENERALS];
	public byte[] generalLevels = new byte[GENERALS];
	public byte[] strength = new byte[GENERALS];
	public byte[] intellect = new byte[GENERALS];
	public byte[] leadership = new byte[GENERALS];
	public byte[] politics = new byte[GENERALS];
	public byte[] generalLoyalty = new byte[GENERALS];
	public byte[] generalDefense = new byte[GENERALS];
	public short[] generalFunds = new short[GENERALS];
	public byte[] generalSkillA = new byte[GENERALS];
	public byte[] generalSkillB = new byte[GENERALS];
	public byte[] generalSkill = new byte[GENERALS];
	public String[] skillNames = new String[0];
	public short[] generalTroops = new short[GENERALS];
	public short[] generalExperience = new short[GENERALS];
	public byte[] generalWeapons = new byte[GENERALS];
	public byte[] generalArmor = new byte[GENERALS];
	public byte[] generalMounts = new byte[GENERALS];
	public byte[] unitTypes = new byte[GENERALS];
	public byte[] hitPoints = new byte[GENERALS];
	public byte[] maxHitPoints = new byte[GENERALS];
	public boolean[] selectedFlags = new boolean[GENERALS];
	public byte[] battleOutcome = new byte[GENERALS];
	public short eventGeneral;
	public short selectedOfficer;
	public short resultGeneral;
	public short currentGeneral;

	// ---- date and state ----
	public short yearNum;
	public byte turnCount;
	public byte eventType;
	public int selectedOption;
	public byte currentOrder;
	public byte resultState;
	public byte stepResult;
	public byte phase;
	public byte mapMode;
	public byte mapSubMode;
	public byte commandCode;
	public byte categoryIndex;
	public int unificationRate;
	public int score;

	// ---- command results, general list ----
	public String executeText = "";
	public short resultCount;
	public boolean useSelectedGeneral;
	public short[] pendingIds = new short[GENERALS];
	public byte pendingCount;
	public short[] defaultIds = new short[GENERALS];
	public byte defaultCount;
	public boolean singleSelect;
	public boolean cancelAllowed;
	public boolean canConfirmDefault;
	public short ordersLeft;

	// ---- market ----
	/**
	 * The wares: 1-6 weapons, 7-12 armour, 13-16 horses, 17-23 books; 15 and 23 need a skill above
	 * 95. 24-27 are the famous weapons of GameStrings.weaponDescriptions, won in a duel, on no shelf.
	 */
	public String[] itemNames = { "无", "铁剑", "长枪", "大刀", "铁戟", "双股剑", "蛇矛", "皮甲", "铁甲", "锁子甲", "藤甲",
			"鱼鳞甲", "明光铠", "驽马", "良马", "赤兔", "的卢", "孝经", "论语", "六韬", "三略", "吴子", "孙子兵法", "孟德新书",
			"青釭剑", "倚天剑", "七星剑", "龙牙刀" };
	public short[] itemPrices = { 0, 100, 150, 200, 300, 400, 500, 100, 150, 200, 300, 400, 500, 100, 300, 900, 600, 50,
			80, 150, 200, 300, 500, 900 };
	/** The four kinds of shop (cityShopTypes), four wares of each sort. */
	public byte[][] shopWeapons = { { 1, 2, 3, 4 }, { 1, 2, 4, 5 }, { 2, 3, 5, 6 }, { 3, 4, 5, 6 } };
	public byte[][] shopArmors = { { 7, 8, 9, 10 }, { 7, 8, 10, 11 }, { 8, 9, 11, 12 }, { 9, 10, 11, 12 } };
	public byte[][] shopHorses = { { 13, 13, 14, 14 }, { 13, 14, 14, 16 }, { 13, 14, 16, 16 }, { 14, 16, 16, 15 } };
	public byte[][] shopBooks = { { 17, 18, 19, 20 }, { 17, 18, 20, 21 }, { 18, 19, 21, 22 }, { 19, 21, 22, 23 } };
	public byte[] villageShopTypes = new byte[0];
	public byte villageIndex;
	public byte[] villagePurchased = new byte[0];
	public short campaignGold;
	public short campaignFood;

	// ---- battle map ----
	public byte[][] mapTiles = new byte[0][0];
	public byte mapWidth;
	public byte mapHeight;
	public byte[] cursorXs = new byte[1];
	public byte[] cursorYs = new byte[1];
	public byte[] ownUnitX = new byte[10];
	public byte[] ownUnitY = new byte[10];
	public byte[] ownUnitStatus = new byte[10];
	public short[] ownGeneralIds = new short[10];
	public byte ownUnitCount;
	public byte[] enemyUnitX = new byte[10];
	public byte[] enemyUnitY = new byte[10];
	public byte[] enemyUnitStatus = new byte[10];
	public short[] enemyGeneralIds = new short[10];
	public byte enemyUnitCount;
	public byte mobility;
	public short ownMobility;
	public short enemyMobility;
	public short ownFood;
	public short enemyFood;
	public short ownGold;
	public short enemyGold;
	public boolean ownTurn;
	public short battleDay;
	public byte enemySideIndex;
	public byte enemyDirectionIndex;
	public byte tacticModifier;
	public String battleMessage = "";
	public byte battleTerrain;
	public short attackerGeneral;
	public short defenderGeneral;

	// ---- field battle ----
	public byte gridWidth;
	public byte gridHeight;
	public byte[][] terrainTypes = new byte[7][16];
	public byte[][] unitColumns = new byte[2][4];
	public byte[][] unitRows = new byte[2][4];
	public boolean[][] visibleFlag = new boolean[2][4];
	public boolean[][] dirtyFlag = new boolean[2][4];
	public byte[][] markerKind = new byte[2][4];
	public byte[][] markerFrame = new byte[2][4];
	public byte leftUnitCount;
	public byte rightUnitCount;
	public short[] leftTroops = new short[4];
	public short[] rightTroops = new short[4];
	public byte leftStrategyCode;
	public byte rightStrategyCode;
	public byte[] menuColumns = new byte[4];
	public byte menuRow;
	public byte menuPhase;
	public byte activeSide;
	public short tacticPoints;
	public byte strategyTimer;
	public byte activeStrategy;
	public byte battleEndCode;
	public byte staminaLoss;

	// ---- duel ----
	public byte attackerPower;
	public byte attackerSkill;
	public byte defenderPower;
	public byte defenderSkill;
	public byte duelOutcome;
	public byte duelFinished;

	// ---- save slots ----
	public byte[] saveSlotUsed = new byte[3];
	public String[] saveSlotNames = new String[3];
	public short[] saveSlotYears = new short[3];
	public byte[] saveSlotMonths = new byte[3];
	public byte menuType;


	// ---- the scenario ----

	/** The seven lords (general ids), by faction slot 1..7. */
	private static final short[] LORDS = { 0, 1, 5, 10, 15, 19, 24, 28 };
	/** Each lord's reputation (人望), shown beside his faction on the lord list. */
	private static final short[] REPUTATION = { 0, 90, 80, 85, 75, 40, 55, 65 };

	private static final String[] SKILLS = { "无", "仁德", "奸雄", "名门", "江东", "暴虐", "骁勇", "西凉", "神算", "鼓舞" };

	/** Generals by id: name, then level, strength, intellect, politics, leadership, troop type (1 平 2 水 3 山), skill, city. */
	private static final String[] NAMES = { "", "刘备", "关羽", "张飞", "简雍", "曹操", "夏侯惇", "曹仁", "荀彧", "夏侯渊",
			"袁绍", "颜良", "文丑", "田丰", "审配", "孙坚", "程普", "黄盖", "韩当", "董卓", "华雄", "李傕", "郭汜", "李儒",
			"丁原", "吕布", "张辽", "高顺", "马腾", "马超", "韩遂", "庞德", "赵云", "诸葛亮", "周瑜", "太史慈", "甘宁", "徐庶",
			"黄忠", "魏延", "张郃", "鲁肃", "法正", "姜维" };
	private static final byte[][] GENERAL_TABLE = {
		{ 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 5, 72, 74, 80, 78, 1, 1, 23 }, { 6, 97, 75, 62, 95, 1, 6, 23 }, { 5, 98, 30, 22, 85, 1, 6, 23 }, { 2, 40, 65, 72, 40, 1, 0, 23 },
		{ 6, 72, 91, 94, 96, 1, 2, 19 }, { 5, 90, 58, 60, 85, 1, 6, 19 }, { 4, 80, 60, 55, 84, 1, 0, 25 }, { 4, 20, 95, 96, 55, 1, 8, 25 },
		{ 5, 90, 55, 50, 82, 3, 6, 19 },
		{ 5, 68, 70, 74, 80, 1, 3, 20 }, { 5, 93, 40, 38, 80, 1, 6, 20 }, { 5, 94, 35, 30, 78, 1, 6, 28 }, { 3, 30, 92, 80, 60, 1, 8, 20 },
		{ 3, 55, 78, 70, 65, 1, 0, 28 },
		{ 5, 88, 70, 65, 90, 2, 4, 18 }, { 4, 75, 72, 68, 80, 2, 0, 18 }, { 4, 82, 60, 55, 78, 2, 0, 16 }, { 4, 80, 55, 50, 76, 2, 0, 16 },
		{ 5, 86, 60, 30, 85, 3, 5, 13 }, { 4, 91, 40, 30, 75, 3, 6, 13 }, { 3, 78, 45, 30, 70, 3, 0, 10 }, { 3, 76, 40, 28, 68, 3, 0, 10 },
		{ 3, 30, 88, 75, 50, 1, 8, 13 },
		{ 4, 70, 60, 65, 72, 1, 9, 17 }, { 7, 100, 30, 20, 96, 1, 6, 17 }, { 5, 92, 78, 60, 90, 1, 0, 17 }, { 4, 85, 50, 45, 82, 1, 0, 17 },
		{ 5, 85, 55, 60, 82, 3, 7, 3 }, { 5, 97, 40, 35, 88, 3, 6, 3 }, { 4, 75, 72, 60, 75, 3, 0, 5 }, { 4, 93, 60, 40, 82, 3, 0, 5 },
		{ 5, 96, 76, 65, 90, 1, 6, 22 }, { 6, 38, 100, 98, 92, 2, 8, 14 }, { 5, 72, 97, 88, 95, 2, 8, 27 }, { 4, 93, 60, 45, 82, 1, 6, 29 },
		{ 4, 90, 65, 40, 85, 2, 6, 21 }, { 4, 65, 92, 80, 75, 1, 8, 11 }, { 4, 93, 65, 55, 85, 3, 6, 15 }, { 4, 92, 68, 40, 84, 3, 0, 12 },
		{ 4, 90, 70, 55, 86, 1, 0, 32 }, { 4, 50, 92, 90, 80, 2, 8, 26 }, { 4, 40, 94, 82, 70, 3, 8, 4 }, { 4, 88, 90, 70, 88, 3, 6, 6 },
	};
	/** Where each lord starts: slot, then his cities. */
	private static final byte[][] START_CITIES = { {}, { 23 }, { 19, 25 }, { 20, 28 }, { 18, 16 }, { 13, 10 }, { 17 }, { 3, 5 } };
	/**
	 * Cities 1..36: level, population in thousands, gold, food, agriculture, commerce, flood
	 * control, order, soldiers, recruit cap, treasure, shop type.
	 */
	private static final short[][] CITY_TABLE = {
		{ 3, 68, 1500, 1100, 137, 520, 88, 36, 1600, 2800, 0, 1 },
		{ 1, 52, 1600, 3400, 135, 223, 31, 65, 1800, 1100, 0, 1 },
		{ 5, 45, 1500, 1100, 599, 213, 25, 65, 900, 1900, 3, 1 },
		{ 5, 60, 1200, 1900, 152, 397, 44, 53, 800, 2700, 0, 0 },
		{ 5, 82, 1800, 3500, 497, 260, 79, 67, 1900, 2100, 2, 1 },
		{ 2, 92, 500, 2700, 368, 353, 63, 76, 1900, 1900, 0, 0 },
		{ 5, 137, 800, 2900, 177, 577, 82, 56, 600, 1200, 2, 2 },
		{ 3, 157, 1700, 1200, 530, 147, 54, 60, 2700, 1200, 0, 2 },
		{ 5, 144, 1200, 3200, 554, 442, 64, 31, 1900, 2100, 1, 0 },
		{ 4, 45, 900, 2600, 166, 478, 51, 55, 1700, 2500, 0, 1 },
		{ 4, 132, 2000, 2500, 552, 170, 75, 85, 2200, 1800, 3, 2 },
		{ 4, 89, 700, 1300, 190, 177, 49, 72, 1200, 1000, 3, 1 },
		{ 3, 102, 300, 1700, 314, 373, 67, 69, 2300, 2000, 1, 0 },
		{ 4, 130, 1500, 3300, 301, 153, 81, 70, 1700, 1100, 1, 0 },
		{ 2, 142, 800, 1500, 274, 407, 26, 36, 500, 2800, 1, 0 },
		{ 3, 36, 500, 2100, 414, 292, 39, 70, 1300, 2100, 2, 3 },
		{ 1, 59, 1800, 3700, 345, 347, 59, 35, 900, 1300, 2, 2 },
		{ 4, 71, 1900, 900, 205, 586, 87, 53, 900, 2700, 0, 2 },
		{ 1, 96, 1900, 3100, 565, 185, 65, 79, 1200, 2700, 2, 1 },
		{ 5, 79, 1000, 3300, 478, 511, 49, 42, 2100, 2500, 2, 0 },
		{ 1, 101, 1800, 2400, 199, 454, 64, 58, 3000, 2100, 2, 0 },
		{ 2, 56, 1000, 3800, 200, 272, 46, 60, 2400, 2900, 0, 3 },
		{ 3, 51, 600, 3200, 500, 464, 45, 60, 1000, 2300, 2, 0 },
		{ 4, 148, 1500, 1300, 471, 181, 41, 38, 500, 1400, 3, 1 },
		{ 5, 151, 1400, 1700, 380, 380, 36, 31, 500, 3000, 0, 1 },
		{ 4, 79, 900, 900, 228, 208, 57, 62, 1200, 2800, 2, 2 },
		{ 5, 137, 700, 1100, 565, 478, 65, 87, 1900, 2800, 3, 1 },
		{ 5, 68, 1900, 4000, 109, 546, 76, 79, 1000, 2900, 0, 1 },
		{ 2, 66, 1800, 1500, 384, 131, 61, 73, 2100, 2600, 3, 0 },
		{ 5, 44, 1000, 2000, 241, 121, 32, 62, 1900, 2700, 0, 0 },
		{ 4, 113, 1900, 4000, 202, 454, 55, 58, 2100, 2700, 3, 1 },
		{ 5, 96, 2000, 2000, 530, 329, 37, 56, 800, 2200, 3, 2 },
		{ 1, 91, 1600, 1200, 208, 442, 58, 80, 800, 1400, 2, 1 },
		{ 3, 65, 1700, 2200, 482, 587, 32, 55, 2000, 1500, 1, 1 },
		{ 4, 133, 1300, 3400, 200, 282, 60, 35, 2800, 2100, 0, 2 },
		{ 5, 147, 1700, 900, 296, 269, 86, 69, 1400, 2600, 0, 0 },
	};
	/** Which cities border which, as on the strategic map. */
	private static final byte[][] NEIGHBOURS = { {}, { 3, 5 }, { 4, 7 }, { 1, 5 }, { 2, 7, 8 }, { 1, 3, 6, 9 }, { 5, 8, 9 },
			{ 2, 4, 11 }, { 4, 6, 12 }, { 5, 6, 10 }, { 9, 13, 17 }, { 7, 16, 18 }, { 8, 14, 15 }, { 10, 14, 19, 20 },
			{ 12, 13, 15, 19 }, { 12, 14, 18, 21 }, { 11, 18, 24 }, { 10, 20, 22 }, { 11, 15, 16, 21 }, { 13, 14, 23, 25 },
			{ 13, 17, 22, 32 }, { 15, 18, 26 }, { 17, 20, 28, 32 }, { 19, 25, 31, 34 }, { 16, 27, 33, 36 },
			{ 19, 23, 30, 32, 34 }, { 21, 27, 31 }, { 24, 26, 33, 35 }, { 22, 29, 32 }, { 28, 30, 32 }, { 25, 29, 32, 34 },
			{ 23, 26, 35 }, { 20, 22, 25, 28, 29, 30 }, { 24, 27, 35, 36 }, { 23, 25, 30 }, { 27, 31, 33, 36 },
			{ 24, 33, 35 } };
	/** The seven pages of the ending. */
	private static final String[] ENDING = { "群雄割据的乱世终于落下帷幕。", "百姓重归田园,四海之内再无烽烟。",
			"文武百官论功行赏,各得其位。", "新的律令颁行天下,仓廪渐实。", "边疆诸族遣使来朝,称臣纳贡。",
			"史官提笔,记下这一段征战岁月。", "一统天下的伟业,从此流传后世。" };

	/** Where a general without a lord is found, by general id; below 0 he is still hidden there. */
	public byte[] generalHomes = new byte[GENERALS];
	private final Random random = new Random();

	public GameData(StrategyCanvas canvas) {
		this.canvas = canvas;
		loadScenario();
	}

	/** Sets up the generals, the cities and the factions as a new campaign finds them. */
	private void loadScenario() {
		skillNames = SKILLS;
		for (short g = 1; g < NAMES.length; g++) {
			byte[] row = GENERAL_TABLE[g];
			generalNames[g] = NAMES[g];
			lordPortraits[g] = g;
			generalRefs[g] = g;
			generalLevels[g] = row[0];
			strength[g] = row[1];
			intellect[g] = row[2];
			politics[g] = row[3];
			leadership[g] = row[4];
			generalDefense[g] = (byte) ((row[4] + row[0] * 10) / 2);
			unitTypes[g] = row[5];
			generalSkillA[g] = row[6];
			generalSkill[g] = row[1];
			maxHitPoints[g] = hitPoints[g] = 100;
			generalTroops[g] = 0;
			generalLoyalty[g] = 0;
			generalExperience[g] = (short) (row[0] * 100);
			generalHomes[g] = row[7];
		}
		for (byte c = 1; c < CITIES; c++) {
			short[] row = CITY_TABLE[c - 1];
			cityOwners[c] = 0;
			cityGovernors[c] = 0;
			generalCounts[c] = 0;
			cityLevels[c] = (byte) row[0];
			cityPopulation[c] = row[1] * 1000;
			cityGold[c] = row[2];
			cityFood[c] = row[3];
			cityAgriculture[c] = row[4];
			cityCommerce[c] = row[5];
			cityDefense[c] = row[6];
			cityMorale[c] = row[7];
			reserveTroops[c] = row[8];
			recruitCaps[c] = row[9];
			treasury[c] = (byte) row[10];
			cityShopTypes[c] = (byte) row[11];
		}
		for (byte slot = 1; slot < 8; slot++) {
			short lord = LORDS[slot];
			lordIds[slot] = lord;
			for (int k = 0; k < SLOTS; k++)
				alliances[slot][k] = false;
			factionNames[slot] = NAMES[lord];
			factionValues[slot] = REPUTATION[slot];
			slotColors[slot] = slot;
			generalFunds[lord] = (short) (2000 + REPUTATION[slot] * 20);
			generalSkillB[lord] = (byte) (slot % 3 == 0 ? 9 : 8);
			for (int i = 0; i < START_CITIES[slot].length; i++)
				cityOwners[START_CITIES[slot][i]] = lord;
		}
		// every general of a lord's city serves that lord; the others wait to be found
		for (short g = 1; g < NAMES.length; g++) {
			byte c = generalHomes[g];
			if (cityOwners[c] > 0) {
				generalLoyalty[g] = (byte) (cityOwners[c] == g ? 100 : 80);
				generalTroops[g] = (short) (leadership[g] * 8);
				station(g, c);
				generalHomes[g] = 0;
			} else {
				generalHomes[g] = (byte) -c; // hidden until a search in that city finds him
			}
		}
		for (byte c = 1; c < CITIES; c++)
			if (generalCounts[c] > 0)
				cityGovernors[c] = isLord(cityGenerals[c][0]) ? cityGenerals[c][0] : bestOf(c);
	}


	/**
	 * The game loop: the logo, then the title; each tick hands a pressed key to the current
	 * screen's handler and repaints, since the battle and duel animations advance in paint.
	 */
	public void run() {
		canvas.changeScreen((byte) 0);
		canvas.repaint();
		canvas.serviceRepaints();
		canvas.changeScreen((byte) 1);
		while (running)
			tick();
	}

	/** One tick of the game loop. */
	private void tick() {
		if (canvas.pressedKey != 0) {
			switch (canvas.currentScreen) {
			case 1:
			case 25:
				canvas.handleTitleKey();
				break;
			case 20:
				canvas.handleBattleKey();
				break;
			case 21:
				canvas.handleFieldKey();
				break;
			case 22:
				canvas.handleDuelKey();
				break;
			default:
				canvas.dispatchState();
			}
			canvas.pressedKey = 0;
		}
		canvas.repaint();
		canvas.serviceRepaints();
		canvas.sleepMillis(50);
	}

	/** Ends the game loop. */
	public void stop() {
		running = false;
	}

	// ---- title, save and load ----
	/** Starts a campaign as the lord of slot {@code lord}: the map in the first month. */
	public void startNewGame(byte lord) {
		loadScenario();
		playerSlot = lord;
		currentFaction = lord;
		yearNum = 190;
		turnCount = 1;
		ordersLeft = commandTokens(lord);
		currentCity = START_CITIES[lord][0];
		showMap((byte) 0);
	}

	/** The three save slots' headers: the lord's name, the year and the month; an empty slot is 0. */
	public void loadSaveSlotInfo() {
		for (int slot = 0; slot < 3; slot++) {
			saveSlotUsed[slot] = 0;
			try {
				DataInputStream in = openSlot(slot);
				saveSlotNames[slot] = in.readUTF();
				saveSlotYears[slot] = in.readShort();
				saveSlotMonths[slot] = in.readByte();
				saveSlotUsed[slot] = 1;
			} catch (Exception e) {
				// no record in this slot
			}
		}
	}

	/** The title's load list: slot 0..2 is loaded; 5 means the list was left. */
	public void loadFromSlot(byte slot) {
		if (slot != 5)
			load(slot);
	}

	/** Screen 18: save into (22) or load from (23) slot 0..2; 5 leaves the list. */
	public void selectSlot(int slot) {
		if (slot != 5 && menuType == 23) {
			load(slot);
			return;
		}
		if (slot != 5)
			save(slot);
		backToCommands();
	}

	/** The campaign's state as the save slots keep it, array by array in this order. */
	private byte[][] savedBytes() {
		return new byte[][] { generalLevels, strength, intellect, leadership, politics, generalLoyalty, generalDefense,
				generalSkillA, generalSkillB, generalSkill, generalWeapons, generalArmor, generalMounts, unitTypes,
				hitPoints, maxHitPoints, generalHomes, generalCounts, cityLevels, treasury, cityShopTypes, cityPurchased };
	}

	private short[][] savedShorts() {
		return new short[][] { factionValues, lordIds, generalFunds, generalTroops, generalExperience, cityOwners,
				cityGovernors, cityGold, cityFood, cityAgriculture, cityCommerce, cityDefense, cityMorale, reserveTroops,
				deployedTroops, recruitCaps };
	}

	/** Writes the whole campaign, after a header of the lord's name, the year and the month, to the slot's record store. */
	void save(int slot) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(generalNames[lordIds[playerSlot]]);
			out.writeShort(yearNum);
			out.writeByte(turnCount);
			out.writeByte(playerSlot);
			out.writeShort(ordersLeft);
			out.writeByte(currentCity);
			byte[][] b = savedBytes();
			for (int i = 0; i < b.length; i++)
				out.write(b[i]);
			short[][] s = savedShorts();
			for (int i = 0; i < s.length; i++)
				for (int j = 0; j < s[i].length; j++)
					out.writeShort(s[i][j]);
			for (int c = 0; c < CITIES; c++) {
				out.writeInt(cityPopulation[c]);
				for (int i = 0; i < generalCounts[c]; i++)
					out.writeShort(cityGenerals[c][i]);
			}
			for (int k = 0; k < SLOTS; k++) {
				out.writeUTF(k > 0 && k < 8 ? factionNames[k] : "");
				for (int j = 0; j < SLOTS; j++)
					out.writeBoolean(alliances[k][j]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("sango" + slot, true);
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
			System.err.println("save: " + e);
		}
	}

	DataInputStream openSlot(int slot) throws Exception {
		RecordStore store = RecordStore.openRecordStore("sango" + slot, false);
		byte[] data = store.getRecord(1);
		store.closeRecordStore();
		return new DataInputStream(new ByteArrayInputStream(data));
	}

	/** Puts the campaign back exactly as slot {@code slot} kept it, at the strategic map. */
	void load(int slot) {
		try {
			DataInputStream in = openSlot(slot);
			in.readUTF();
			yearNum = in.readShort();
			turnCount = in.readByte();
			playerSlot = currentFaction = in.readByte();
			ordersLeft = in.readShort();
			currentCity = in.readByte();
			byte[][] b = savedBytes();
			for (int i = 0; i < b.length; i++)
				in.readFully(b[i]);
			short[][] s = savedShorts();
			for (int i = 0; i < s.length; i++)
				for (int j = 0; j < s[i].length; j++)
					s[i][j] = in.readShort();
			for (int c = 0; c < CITIES; c++) {
				cityPopulation[c] = in.readInt();
				for (int i = 0; i < generalCounts[c]; i++)
					cityGenerals[c][i] = in.readShort();
			}
			for (int k = 0; k < SLOTS; k++) {
				String name = in.readUTF();
				if (k > 0 && k < 8)
					factionNames[k] = name;
				for (int j = 0; j < SLOTS; j++)
					alliances[k][j] = in.readBoolean();
			}
		} catch (Exception e) {
			System.err.println("load: " + e);
			return;
		}
		showMap((byte) 0);
	}
	/** Works out the ending: 0 victory or 1 defeat, the unification rate and the score. */
	public void prepareEnding() {
		int owned = cityCount(playerSlot);
		selectedOption = owned == 0 ? 1 : 0;
		unificationRate = owned * 100 / 36;
		score = unificationRate * 100 - (yearNum - 190) * 120 - turnCount * 10;
		if (score < 0)
			score = 0;
		currentOrder = 0;
	}

	public String getEndingText(int page) {
		return ENDING[page];
	}

	// ---- strategic map and commands ----
	/** A city picked on the strategic map in the current map mode, or back (choice 1). */
	public void pickCity(byte city, int choice) {
		if (choice == 1) {
			if (mapMode == 0)
				endMonth();
			else if (mapMode != 22)
				backToCommands();
			return;
		}
		switch (mapMode) {
		case 0:
			currentCity = city;
			canvas.changeScreen((byte) 6);
			break;
		case 1:
		case 3:
			targetCity = city;
			openList(false, true);
			break;
		case 12:
			targetCity = city;
			canvas.changeScreen((byte) 9);
			break;
		case 20:
		case 21:
			// the list shows the generals of the target city until the choice is made
			actingCity = currentCity;
			currentCity = targetCity = city;
			openList(true, true);
			break;
		case 4:
			targetCity = city;
			targetForce = slotOf(cityOwners[city]);
			canvas.changeScreen((byte) 5);
			break;
		}
	}

	public boolean areAdjacent(byte a, byte b) {
		for (int i = 0; i < NEIGHBOURS[a].length; i++)
			if (NEIGHBOURS[a][i] == b)
				return true;
		return false;
	}

	public boolean isAttackBlocked(byte city) {
		return isAllied(cityOwners[city]);
	}

	public boolean isAllied(short owner) {
		return isAlliedWith(playerSlot, owner);
	}

	/** Opens the first screen of command {@code code}; 0 is the strategic map. */
	public void openCommand(byte code) {
		switch (code) {
		case 0:
		case 4:
			showMap(code);
			break;
		case 2:
			commandCode = code;
			canvas.changeScreen((byte) 8);
			break;
		case 6:
			search();
			break;
		case 20:
			pickEnemyCity(code);
			break;
		case 22:
		case 23:
			menuType = code;
			loadSaveSlotInfo();
			canvas.changeScreen((byte) 18);
			break;
		}
	}

	/** 移动: pick a neighbouring city of one's own on the map, then the generals who go. */
	public void commandMove(byte code) {
		pickNeighbour(code, true);
	}

	/** 输送: pick a neighbouring city of one's own on the map, then the gold, food and treasure. */
	public void commandTransport(byte code) {
		pickNeighbour(code, true);
	}

	/** 登用: the generals found in this city who serve no lord. */
	public void commandEmploy(byte code) {
		commandCode = code;
		defaultCount = 0;
		for (short g = 1; g < GENERALS; g++)
			if (generalHomes[g] == currentCity)
				defaultIds[defaultCount++] = g;
		if (defaultCount == 0)
			showResult(NO_TALENT, cityGovernors[currentCity], false);
		else
			openList(true, false);
	}

	/** 奖赏: pick the general to reward. */
	public void commandReward(byte code) {
		pickGeneral(code);
	}

	/** 任命: pick a new governor, unless the lord himself holds the city. */
	public void commandAppoint(byte code) {
		commandCode = code;
		if (isLord(cityGovernors[currentCity]))
			showResult(GameStrings.eventMessages[2][4], cityGovernors[currentCity], false);
		else
			openList(true, true);
	}

	/** 开垦: pick the general who develops the fields (category 0). */
	public void commandCultivate(byte code) {
		develop(code);
	}

	/** 劝商: commerce (category 1). */
	public void commandCommerce(byte code) {
		develop(code);
	}

	/** 治水: flood control (category 3). */
	public void commandFloodControl(byte code) {
		develop(code);
	}

	/** 巡查: order (category 4). */
	public void commandPatrol(byte code) {
		develop(code);
	}

	/** 同盟: the other surviving forces that are not yet allies. */
	public void commandAlliance(byte code) {
		commandCode = code;
		forceCount = 0;
		for (byte k = 1; k < 8; k++) {
			forceCityCounts[k] = (short) cityCount(k);
			if (k != playerSlot && forceCityCounts[k] > 0 && !alliances[playerSlot][k])
				forceOrder[forceCount++] = k;
		}
		if (forceCount == 0)
			showResult(GameStrings.eventMessages[1][1], cityGovernors[currentCity], false);
		else
			canvas.changeScreen((byte) 15);
	}

	/** 招揽: pick an enemy city on the map, then one of its generals. */
	public void commandWinOver(byte code) {
		pickEnemyCity(code);
	}

	/** 金粮: the market of the acting city. */
	public void commandMarket(byte code) {
		commandCode = code;
		canvas.changeScreen((byte) 16);
	}

	/** 武器: pick the general to equip, then shop. */
	public void commandWeapons(byte code) {
		pickGeneral(code);
	}

	/** 学院: pick the general who studies. */
	public void commandAcademy(byte code) {
		pickGeneral(code);
	}

	/** 医馆: pick the general to heal. */
	public void commandPhysician(byte code) {
		pickGeneral(code);
	}


	// ---- the month ----

	/** Orders a lord may give each month: three with one city, one more for each further city. */
	byte commandTokens(byte slot) {
		int n = 2 + cityCount(slot);
		return (byte) (n > 9 ? 9 : n);
	}

	int cityCount(byte slot) {
		int n = 0;
		for (int c = 1; c < CITIES; c++)
			if (lordIds[slot] > 0 && cityOwners[c] == lordIds[slot])
				n++;
		return n;
	}

	byte slotOf(short lord) {
		for (byte k = 1; k < 8; k++)
			if (lord > 0 && lordIds[k] == lord)
				return k;
		return 0;
	}

	boolean isLord(short general) {
		return slotOf(general) > 0;
	}

	/** The general of city c with the highest leadership. */
	short bestOf(byte c) {
		short best = 0;
		for (int i = 0; i < generalCounts[c]; i++)
			if (best == 0 || leadership[cityGenerals[c][i]] > leadership[best])
				best = cityGenerals[c][i];
		return best;
	}

	void station(short g, byte c) {
		cityGenerals[c][generalCounts[c]++] = g;
	}

	void unstation(short g, byte c) {
		for (int i = 0; i < generalCounts[c]; i++)
			if (cityGenerals[c][i] == g) {
				System.arraycopy(cityGenerals[c], i + 1, cityGenerals[c], i, generalCounts[c] - i - 1);
				generalCounts[c]--;
				if (cityGovernors[c] == g)
					cityGovernors[c] = bestOf(c);
				return;
			}
	}

	// ---- the city commands ----

	private static final String NO_TALENT = "此城无人可登用";
	private static final String NO_GOLD = "金子不足!";
	/** The gold a development command costs. */
	static final int DEVELOP_COST = 50;
	/** Development texts by category: raised, and already at the top. */
	private static final byte[] RAISED = { 0, 1, 0, 3, 4 };
	private static final byte[] FULL = { 2, 5, 0, 6, 7 };

	private static final String NO_GOLD_FOR_WEAPON = "金子不足,无法购买兵器!";
	private static final String NOT_ABLE = "阁下无能力购买此兵器!";
	static final int ACADEMY_COST = 100;
	static final int CLINIC_COST = 50;

	/** Whether a finished command's result takes one of the month's orders. */
	private boolean orderUsed;
	/** The city acting while the general list shows another city's generals (离间, 招揽). */
	private byte actingCity;

	/** Map mode {@code code} to pick a city of another lord (离间, 招揽). */
	void pickEnemyCity(byte code) {
		commandCode = code;
		showMap(code);
	}

	/** The strategic map in map mode {@code mode}, the cursor on the acting city. */
	void showMap(byte mode) {
		mapMode = mode;
		canvas.centerOnCity();
		canvas.changeScreen((byte) 4);
	}

	/** Map mode {@code code} to pick a neighbouring city, own or not; with none there is nothing to do. */
	void pickNeighbour(byte code, boolean own) {
		commandCode = code;
		mapSubMode = 0;
		short owner = cityOwners[currentCity];
		for (int i = 0; i < NEIGHBOURS[currentCity].length; i++) {
			byte t = NEIGHBOURS[currentCity][i];
			if (own ? cityOwners[t] == owner : cityOwners[t] != owner && !isAttackBlocked(t)) {
				showMap(code);
				return;
			}
		}
		showResult(GameStrings.eventMessages[0][1], cityGovernors[currentCity], false);
	}

	/** Opens the general list over the acting city's generals or over defaultIds. */
	void openList(boolean single, boolean cityList) {
		for (int g = 0; g < GENERALS; g++)
			selectedFlags[g] = false;
		singleSelect = single;
		useSelectedGeneral = cityList;
		cancelAllowed = true;
		canConfirmDefault = false;
		canvas.changeScreen((byte) 7);
	}

	/** The general marked in a single choice. */
	short chosen() {
		for (short g = 1; g < GENERALS; g++)
			if (selectedFlags[g])
				return g;
		return 0;
	}

	/** A command's result on screen 10; {@code used} says whether it took one of the month's orders. */
	void showResult(String text, short general, boolean used) {
		executeText = text;
		resultGeneral = general;
		orderUsed = used;
		canvas.changeScreen((byte) 10);
	}

	/** 搜索: by chance and the lord's virtue the city yields nothing, food, gold, a talent or a treasure. */
	void search() {
		byte c = currentCity;
		commandCode = 6;
		orderUsed = true;
		selectedOfficer = cityGovernors[c];
		int luck = random.nextInt(100) + factionValues[playerSlot] / 4;
		short talent = 0;
		for (short g = 1; g < GENERALS; g++)
			if (generalHomes[g] == -c)
				talent = g;
		if (talent > 0 && luck >= 60) {
			categoryIndex = 3;
			generalHomes[talent] = c;
			selectedOfficer = talent;
		} else if (luck >= 110 && treasury[c] < 99) {
			categoryIndex = 4;
			treasury[c]++;
		} else if (luck >= 70) {
			categoryIndex = 2;
			resultCount = (short) (50 + random.nextInt(150));
			cityGold[c] = cap(cityGold[c] + resultCount, 9999);
		} else if (luck >= 35) {
			categoryIndex = 1;
			resultCount = (short) (100 + random.nextInt(300));
			cityFood[c] = cap(cityFood[c] + resultCount, 9999);
		} else {
			categoryIndex = 0;
		}
		canvas.changeScreen((byte) 11);
	}

	/** The development commands: category = code - 10; a general is picked, then the cost confirmed. */
	void develop(byte code) {
		categoryIndex = (byte) (code - 10);
		pickGeneral(code);
	}

	/** Command {@code code} starts with one general of the acting city. */
	void pickGeneral(byte code) {
		commandCode = code;
		openList(true, true);
	}

	/** Moves the pending generals, with the troops they lead, from one city to another. */
	void moveGenerals(byte from, byte to) {
		for (int i = 0; i < pendingCount; i++) {
			unstation(pendingIds[i], from);
			station(pendingIds[i], to);
			if (isLord(pendingIds[i]) || cityGovernors[to] == 0)
				cityGovernors[to] = pendingIds[i];
		}
	}

	/** Back to the command menu of the acting city, the map mode reset. */
	void backToCommands() {
		if (actingCity > 0)
			currentCity = actingCity;
		actingCity = 0;
		mapMode = 0;
		canvas.changeScreen((byte) 6);
	}

	/** A finished command uses one of the month's orders; with none left the month ends. */
	void finishCommand() {
		if (ordersLeft > 0)
			ordersLeft--;
		mapMode = 0;
		if (ordersLeft > 0) {
			canvas.changeScreen((byte) 6);
		} else {
			showMap((byte) 0);
			endMonth();
		}
	}

	/** The player's month is over: the other lords act, then the month turns. */
	void endMonth() {
		for (byte slot = 1; slot < 8; slot++) {
			if (slot == playerSlot || cityCount(slot) == 0)
				continue;
			currentFaction = slot;
			canvas.repaint();
			canvas.sleepMillis(400);
			lordTurn(slot);
			if (checkEnding())
				return;
		}
		currentFaction = playerSlot;
		if (checkEnding())
			return;
		if (++turnCount > 12) {
			turnCount = 1;
			yearNum++;
		}
		monthEvents();
		ordersLeft = commandTokens(playerSlot);
		showMap((byte) 0);
	}

	/** Income every month, the gold season in the first month and the harvest in the seventh, and now and then a disaster. */
	void monthEvents() {
		for (int c = 1; c < CITIES; c++) {
			cityGold[c] = cap(cityGold[c] + cityCommerce[c] / 10, 9999);
			cityPopulation[c] += cityPopulation[c] * (cityMorale[c] - 50) / 2000;
		}
		if (turnCount == 1) {
			for (int c = 1; c < CITIES; c++)
				cityGold[c] = cap(cityGold[c] + cityCommerce[c], 9999);
			showEvent((byte) 0x0A);
		} else if (turnCount == 7) {
			for (int c = 1; c < CITIES; c++)
				cityFood[c] = cap(cityFood[c] + cityAgriculture[c] * 3, 9999);
			showEvent((byte) 0x0B);
		}
		// now and then drought, flood, locusts or plague where flood control is poor
		if (random.nextInt(6) == 0)
			calamity((byte) (6 + random.nextInt(4)), cityDefense, 40);
		calamity((byte) 0x0D, cityMorale, 60);
	}

	/**
	 * Event {@code type} strikes up to four cities whose {@code guard} (flood control, order) a
	 * roll above {@code bar} beats: a plague or a riot costs a tenth of the people, the others a
	 * quarter of the food.
	 */
	void calamity(byte type, short[] guard, int bar) {
		cityCount = 0;
		for (byte c = 1; c < CITIES && cityCount < 4; c++)
			if (random.nextInt(100) > guard[c] + bar) {
				cityIds[cityCount++] = c;
				if (type == 9 || type == 0x0D)
					cityPopulation[c] -= cityPopulation[c] / 10;
				else
					cityFood[c] -= cityFood[c] / 4;
			}
		if (cityCount > 0)
			showEvent(type);
	}

	static short cap(int value, int max) {
		return (short) (value > max ? max : value < 0 ? 0 : value);
	}

	/** Shows world event {@code type} on screen 19 for a moment. */
	void showEvent(byte type) {
		eventType = type;
		canvas.changeScreen((byte) 19);
		canvas.repaint();
		canvas.sleepMillis(1200);
		canvas.changeScreen((byte) 4);
	}

	/**
	 * A computer lord's month: an alliance with the player may end, each city develops and
	 * recruits, a disloyal general of the player's beside him may be won over, and a strong city
	 * attacks a weak neighbour.
	 */
	void lordTurn(byte slot) {
		short lord = lordIds[slot];
		if (alliances[slot][playerSlot] && random.nextInt(100) < 10 + (factionValues[slot] - factionValues[playerSlot]) / 2) {
			alliances[slot][playerSlot] = alliances[playerSlot][slot] = false;
			factionIndex = slot;
			showEvent((byte) 0x0E);
		}
		for (byte c = 1; c < CITIES; c++) {
			if (cityOwners[c] != lord)
				continue;
			if (cityGold[c] >= 100 && cityAgriculture[c] < 999) {
				cityGold[c] -= 50;
				cityAgriculture[c] = cap(cityAgriculture[c] + 10, 999);
			}
			if (cityGold[c] >= 100 && cityCommerce[c] < 999) {
				cityGold[c] -= 50;
				cityCommerce[c] = cap(cityCommerce[c] + 10, 999);
			}
			if (cityGold[c] >= 100 && reserveTroops[c] < recruitCaps[c]) {
				cityGold[c] -= 100;
				reserveTroops[c] = cap(reserveTroops[c] + 500, 9900);
			}
		}
		// the least loyal of the player's generals beside him is talked to if his loyalty is
		// below 70, as for 劝降; 招揽's rule decides
		short target = 0;
		byte home = 0, at = 0;
		for (byte c = 1; c < CITIES; c++)
			for (int i = 0; i < NEIGHBOURS[c].length && cityOwners[c] == lord; i++) {
				byte t = NEIGHBOURS[c][i];
				for (int k = 0; k < generalCounts[t] && cityOwners[t] == lordIds[playerSlot]; k++) {
					short g = cityGenerals[t][k];
					if (!isLord(g) && (target == 0 || generalLoyalty[g] < generalLoyalty[target])) {
						target = g;
						home = c;
						at = t;
					}
				}
			}
		if (target > 0 && generalLoyalty[target] < 70) {
			activeCityIndex = home;
			eventGeneral = target;
			showEvent((byte) 0x10);
			if (winOver(slot, target, at, home))
				showEvent((byte) 0x11);
		}
		byte from = 0, to = 0;
		int margin = 0;
		for (byte c = 1; c < CITIES; c++) {
			if (cityOwners[c] != lord || generalCounts[c] < 2)
				continue;
			for (int i = 0; i < NEIGHBOURS[c].length; i++) {
				byte t = NEIGHBOURS[c][i];
				if (cityOwners[t] == lord || isAlliedWith(slot, cityOwners[t]))
					continue;
				int m = armyPower(c) * 2 / 3 - defencePower(t);
				if (m > margin) {
					margin = m;
					from = c;
					to = t;
				}
			}
		}
		if (from > 0)
			attack(from, to);
	}

	/** Whether the faction of slot {@code slot} is allied with lord {@code owner}. */
	boolean isAlliedWith(byte slot, short owner) {
		return alliances[slot][slotOf(owner)];
	}

	/** What the generals of a city lead into battle, weighed by their leadership and strength. */
	int armyPower(byte c) {
		int p = 0;
		for (int i = 0; i < generalCounts[c]; i++) {
			short g = cityGenerals[c][i];
			p += (generalTroops[g] + 100) * (leadership[g] + strength[g]) / 100;
		}
		return p + reserveTroops[c] / 2;
	}

	int defencePower(byte c) {
		return armyPower(c) + cityDefense[c] * 5;
	}

	/** A computer lord's army marches from one city on a neighbour; the rules, not a screen, decide. */
	void attack(byte from, byte to) {
		short lord = cityOwners[from];
		short defender = cityOwners[to];
		activeCityIndex = from;
		targetCityIndex = to;
		int a = armyPower(from) * 2 / 3;
		int d = defencePower(to);
		boolean won = generalCounts[to] == 0 || random.nextInt(a + d) < a;
		// the army: every general but the governor marches
		short[] army = new short[10];
		int n = 0;
		for (int i = generalCounts[from] - 1; i >= 0 && n < generalCounts[from] - 1; i--) {
			short g = cityGenerals[from][i];
			if (g != cityGovernors[from] && g != lord)
				army[n++] = g;
		}
		if (n == 0)
			return;
		if (generalCounts[to] > 0)
			showEvent((byte) 0x01);
		if (defender == lordIds[playerSlot] && generalCounts[to] > 0) {
			defend(from, to, army, n);
			return;
		}
		if (!won) {
			for (int i = 0; i < n; i++)
				generalTroops[army[i]] /= 2;
			showEvent((byte) 0x05);
			return;
		}
		showEvent(generalCounts[to] == 0 ? (byte) 0x02 : (byte) 0x04);
		// the defenders flee to a city of their own lord, or are taken
		byte refuge = 0;
		for (int i = 0; i < NEIGHBOURS[to].length && defender > 0; i++)
			if (cityOwners[NEIGHBOURS[to][i]] == defender)
				refuge = NEIGHBOURS[to][i];
		boolean lordTaken = false;
		while (generalCounts[to] > 0) {
			short g = cityGenerals[to][0];
			unstation(g, to);
			if (refuge > 0) {
				station(g, refuge);
			} else {
				lordTaken |= g == defender;
				generalHomes[g] = to;
				generalLoyalty[g] = 0;
				generalTroops[g] = 0;
			}
		}
		for (int i = 0; i < n; i++) {
			unstation(army[i], from);
			station(army[i], to);
			generalTroops[army[i]] -= generalTroops[army[i]] * d / (a + d + 1) / 2;
		}
		cityOwners[to] = lord;
		cityGovernors[to] = bestOf(to);
		byte lost = slotOf(defender);
		if (lost > 0 && cityCount(lost) == 0) {
			waitMessage((byte) 5, defender, (short) 0);
		} else if (lordTaken) {
			succeed(lost);
		}
	}

	/** A computer lord's army attacks one of the player's cities: the player defends it on the battle map. */
	void defend(byte from, byte to, short[] army, int n) {
		for (int i = 0; i < n; i++)
			unstation(army[i], from);
		enemyGold = (short) (cityGold[from] / 4);
		enemyFood = (short) (cityFood[from] / 2);
		cityGold[from] -= enemyGold;
		cityFood[from] -= enemyFood;
		campaignGold = cityGold[to];
		campaignFood = cityFood[to];
		short[] own = new short[10];
		int m = 0;
		while (generalCounts[to] > 0 && m < 10) {
			own[m++] = cityGenerals[to][0];
			unstation(own[m - 1], to);
		}
		war(to, from, false, own, m, army, n);
	}

	/** A lord is gone: the best of his generals succeeds him, or the faction falls. */
	void succeed(byte slot) {
		short old = lordIds[slot];
		short heir = 0;
		for (byte c = 1; c < CITIES; c++)
			if (cityOwners[c] == old && (heir == 0 || leadership[bestOf(c)] > leadership[heir]))
				heir = bestOf(c);
		if (heir == 0) {
			for (byte c = 1; c < CITIES; c++)
				if (cityOwners[c] == old)
					cityOwners[c] = 0;
			waitMessage((byte) 5, old, (short) 0);
			return;
		}
		if (slot == playerSlot)
			heir = chooseHeir(old);
		for (byte c = 1; c < CITIES; c++)
			if (cityOwners[c] == old)
				cityOwners[c] = heir;
		lordIds[slot] = heir;
		factionNames[slot] = generalNames[heir];
		generalLoyalty[heir] = 100;
		waitMessage((byte) 6, old, heir);
	}

	/** The player's lord is gone: the player picks one of his cities on the map, then the heir among its generals. */
	short chooseHeir(short old) {
		waitMessage((byte) 2, old, (short) 0);
		currentGeneral = 0;
		while (currentGeneral == 0 && running) {
			mapMode = 22;
			stepResult = 0;
			canvas.changeScreen((byte) 4);
			while (stepResult == 0 && running)
				tick();
			if (generalCounts[currentCity] == 0)
				continue;
			commandCode = 22;
			openList(true, true);
			cancelAllowed = false;
			while (canvas.currentScreen == 7 && running)
				tick();
		}
		mapMode = 0;
		return currentGeneral;
	}

	/** Shows a faction event on the map and plays on until a key has dismissed it. */
	void waitMessage(byte type, short name, short heir) {
		canvas.changeScreen((byte) 4);
		stepResult = 0;
		canvas.showFactionEvent(type, name, heir);
		while (stepResult == 0 && running)
			tick();
	}

	/** The campaign ends when the player holds every city or none. */
	boolean checkEnding() {
		int owned = cityCount(playerSlot);
		if (owned != 0 && owned != 36)
			return false;
		currentFaction = playerSlot;
		canvas.changeScreen((byte) 23);
		return true;
	}

	// ---- answers from the general list, prompts and forms ----
	/** The general of a single choice is confirmed: the command carries on with him. */
	public void confirmGeneral(byte choice) {
		short g = chosen();
		byte c = currentCity;
		switch (commandCode) {
		case 3:
			if (mapSubMode == 5) {
				// the commander leads; the army leaves the city, which may want a new governor
				for (int i = 0; i < pendingCount; i++)
					if (pendingIds[i] == g) {
						pendingIds[i] = pendingIds[0];
						pendingIds[0] = g;
					}
				marchGovernor = cityGovernors[c];
				for (int i = 0; i < pendingCount; i++)
					unstation(pendingIds[i], c);
				if (generalCounts[c] > 0 && cityGovernors[c] != marchGovernor) {
					mapSubMode = 3;
					openList(true, true);
					cancelAllowed = false;
					return;
				}
			} else {
				cityGovernors[c] = g;
			}
			canvas.changeScreen((byte) 14);
			// the whole garrison marches: the city is left unguarded
			if (generalCounts[c] == 0)
				canvas.markCityEmpty();
			break;
		case 1:
			cityGovernors[c] = g;
			showResult(GameStrings.eventMessages[0][0], pendingIds[0], true);
			break;
		case 7:
			if (random.nextInt(100) < 30 + factionValues[playerSlot] / 2) {
				generalHomes[g] = 0;
				generalLoyalty[g] = 70;
				station(g, c);
				showResult(GameStrings.eventMessages[2][0], g, true);
			} else {
				showResult(GameStrings.eventMessages[2][1], g, true);
			}
			break;
		case 8:
			selectedOfficer = g;
			canvas.changeScreen((byte) 12);
			break;
		case 9:
			cityGovernors[c] = g;
			showResult(generalNames[g] + GameStrings.eventMessages[2][3], g, true);
			break;
		case 10:
		case 11:
		case 13:
		case 14:
			selectedOfficer = g;
			selectedOption = DEVELOP_COST;
			canvas.changeScreen((byte) 13);
			break;
		case 16:
			currentGeneral = g;
			targetCity = c;
			canvas.changeScreen((byte) 17);
			break;
		case 22:
			currentGeneral = g;
			canvas.changeScreen((byte) 4);
			break;
		case 18:
		case 19:
			if (cityGold[c] < (commandCode == 18 ? ACADEMY_COST : CLINIC_COST)) {
				showResult(NO_GOLD, g, false);
			} else if (commandCode == 18) {
				cityGold[c] -= ACADEMY_COST;
				intellect[g] = (byte) cap(intellect[g] + 1 + random.nextInt(5), 100);
				showResult(GameStrings.eventMessages[4][3], g, true);
			} else {
				cityGold[c] -= CLINIC_COST;
				hitPoints[g] = maxHitPoints[g];
				showResult(GameStrings.eventMessages[4][4], g, true);
			}
			break;
		case 20:
		case 21:
			currentCity = c = actingCity;
			actingCity = 0;
			showResult(GameStrings.eventMessages[5][scheme(g, c)], g, true);
			break;
		}
	}

	/**
	 * 离间 lowers the loyalty of general g of the target city, 招揽 brings him over to city c;
	 * a lord never gives in. Returns the eventMessages[5] text.
	 */
	int scheme(short g, byte c) {
		short schemer = cityGovernors[c];
		if (commandCode == 20) {
			if (isLord(g) || random.nextInt(100) >= intellect[schemer] - generalLoyalty[g] / 2)
				return 0;
			generalLoyalty[g] = (byte) cap(generalLoyalty[g] - 10 - random.nextInt(10), 99);
			return 1;
		}
		return winOver(playerSlot, g, targetCity, c) ? 3 : 2;
	}

	/** 招揽: general g goes from city {@code from} to {@code to}, the lord of slot {@code slot}'s, unless he is a lord or his loyalty holds. */
	boolean winOver(byte slot, short g, byte from, byte to) {
		if (isLord(g) || random.nextInt(100) >= factionValues[slot] / 2 + 50 - generalLoyalty[g])
			return false;
		unstation(g, from);
		station(g, to);
		generalLoyalty[g] = 60;
		return true;
	}

	/** The generals of a multiple choice are confirmed (0) or the list is shown again (1). */
	public void confirmGenerals(byte choice) {
		byte c = currentCity;
		if (choice == 1) {
			openList(false, true);
			return;
		}
		pendingCount = 0;
		for (int i = 0; i < generalCounts[c]; i++)
			if (selectedFlags[cityGenerals[c][i]] && (commandCode != 3 || pendingCount < 10))
				pendingIds[pendingCount++] = cityGenerals[c][i];
		if (commandCode == 3) {
			mapSubMode = 5;
			openList(true, false);
			return;
		}
		if (pendingCount == generalCounts[c]) {
			canvas.markCityEmpty();
			return;
		}
		short governor = cityGovernors[c];
		moveGenerals(c, targetCity);
		if (cityGovernors[c] != governor) {
			mapSubMode = 2;
			openList(true, true);
			cancelAllowed = false;
		} else {
			showResult(GameStrings.eventMessages[0][0], pendingIds[0], true);
		}
	}

	public void finishSingleSelect(int choice) {
		backToCommands();
	}

	public void finishMultiSelect(int choice) {
		backToCommands();
	}

	/** "是否放弃此城市？": yes gives the city up and everyone goes; no returns to the list. */
	public void answerAbandonPrompt(int choice) {
		if (choice == 1) {
			openList(false, true);
			return;
		}
		byte from = currentCity;
		moveGenerals(from, targetCity);
		cityOwners[from] = 0;
		cityGovernors[from] = 0;
		currentCity = targetCity;
		showResult(GameStrings.eventMessages[0][0], pendingIds[0], true);
	}

	/** The cost of a development command is confirmed: the general raises the city's value by his politics. */
	public void answerDevelopPrompt(int choice) {
		if (choice == 1) {
			backToCommands();
			return;
		}
		byte c = currentCity;
		short g = selectedOfficer;
		short[] value = categoryIndex == 0 ? cityAgriculture : categoryIndex == 1 ? cityCommerce
				: categoryIndex == 3 ? cityDefense : cityMorale;
		int max = categoryIndex < 2 ? 999 : 100;
		if (value[c] >= max) {
			showResult(GameStrings.eventMessages[3][FULL[categoryIndex]], g, false);
		} else if (cityGold[c] < DEVELOP_COST) {
			showResult(NO_GOLD, g, false);
		} else {
			cityGold[c] -= DEVELOP_COST;
			value[c] = cap(value[c] + (max == 999 ? 10 + politics[g] / 5 : 2 + politics[g] / 20), max);
			showResult(GameStrings.eventMessages[3][RAISED[categoryIndex]], g, true);
		}
	}
	/** 同盟: the proposal to the force of {@code slot} is made (0) or withdrawn (1); reputation decides. */
	public void proposeAlliance(byte slot, int choice) {
		if (choice == 1) {
			backToCommands();
			return;
		}
		boolean agreed = random.nextInt(100) < 40 + (factionValues[playerSlot] - factionValues[slot]) / 2;
		if (agreed)
			alliances[playerSlot][slot] = alliances[slot][playerSlot] = true;
		showResult(GameStrings.eventMessages[1][agreed ? 0 : 1], lordIds[slot], true);
	}
	/** Leaves the city view of 情报. */
	public void closeCityView() {
		backToCommands();
	}

	public void closeEmptyCityView() {
		backToCommands();
	}

	/** The result screen was read: the command is done. */
	public void closeResult() {
		if (marching)
			march();
		else if (orderUsed)
			finishCommand();
		else
			backToCommands();
	}

	/** 征兵: 100 soldiers cost 20 gold and come from the city's recruitable men. */
	public void recruitTroops(short count, byte city) {
		reserveTroops[city] += count;
		cityGold[city] -= count / 5;
		recruitCaps[city] -= count;
		cityPopulation[city] -= count;
	}

	/** The troops are shared out (0) or nothing was recruited (1). */
	public void finishRecruit(int choice) {
		if (choice == 0)
			finishCommand();
		else
			backToCommands();
	}

	/** The troops the listed generals lead. */
	public int sumTroops(short[] ids, byte count) {
		int sum = 0;
		for (int i = 0; i < count; i++)
			sum += generalTroops[ids[i]];
		return sum;
	}

	/** 输送: gold, food and treasure go to the target city (0), or nothing is sent (1). */
	public void applyTransport(int choice, short[] amounts) {
		if (choice == 1) {
			backToCommands();
			return;
		}
		byte from = currentCity, to = targetCity;
		cityGold[from] -= amounts[0];
		cityGold[to] += amounts[0];
		cityFood[from] -= amounts[1];
		cityFood[to] += amounts[1];
		treasury[from] -= amounts[2];
		treasury[to] += amounts[2];
		showResult(GameStrings.eventMessages[0][0], cityGovernors[from], true);
	}

	/** 奖赏: gold (up to 100) or, as 200, a treasure raises the general's loyalty. */
	public void applyReward(short amount, int choice) {
		if (choice == 1) {
			backToCommands();
			return;
		}
		short g = selectedOfficer;
		byte c = currentCity;
		int rise;
		if (amount == 200) {
			treasury[c]--;
			rise = 20;
		} else {
			cityGold[c] -= amount;
			rise = amount / 5;
		}
		if (generalLoyalty[g] < 100)
			generalLoyalty[g] = (byte) cap(generalLoyalty[g] + rise, 99);
		showResult(GameStrings.eventMessages[2][2], g, true);
	}
	/** 金粮: the canvas has made the exchange (0), or nothing was traded (1). */
	public void finishTrade(int choice) {
		if (choice == 1)
			backToCommands();
		else
			showResult(GameStrings.eventMessages[4][0], cityGovernors[currentCity], true);
	}

	/** 武器: bought (0), cancelled (1), not enough gold (2) or not able (3). */
	public void finishPurchase(int code) {
		if (code == 1)
			backToCommands();
		else
			showResult(code == 0 ? GameStrings.eventMessages[4][1] : code == 2 ? NO_GOLD_FOR_WEAPON : NOT_ABLE,
					currentGeneral, code == 0);
	}

	// ---- war: the battle map ----

	static final byte MAP_W = 33, MAP_H = 19;
	/** Terrain, the low bits of a battle-map tile; 7 to 12 are water and 13 to 15 cliffs. */
	static final byte PLAIN = 0, SHOP = 1, CASTLE = 2, MARKET = 3, CLINIC = 4, FOREST = 5, MOUNTAIN = 6, WATER = 7, CLIFF = 13;
	/** The tile bits of our unit, an enemy unit and a laid ambush. */
	static final int OWN = 64, ENEMY = 128, AMBUSH = 32;
	/** Mobility the sixteen tactics cost, as GameStrings.tacticDescriptions gives them. */
	private static final byte[] TACTIC_COST = { 6, 5, 6, 6, 7, 8, 8, 8, 10, 10, 10, 10, 12, 10, 12, 10 };
	/** The war's end: none yet, won or lost by the player's side. */
	static final byte WON = 1, LOST = 2;
	/** The days a battle lasts at most. */
	static final int DAYS = 30;

	public byte warResult;
	/** The city fought for, the city the attackers came from, and whether the player attacks. */
	private byte warCity, warFrom;
	private boolean playerAttacks;
	/** A dialog raised by the engine is up: its dismissal (phase 1) does not end the player's day. */
	private boolean dialogUp;
	/** The retreat chooser runs for the whole army (food gone, days out). */
	private boolean forcedRetreat;
	/** The user, the target and the kind of the last tactic tried. */
	private short tacticUser, tacticTarget;
	private byte tacticKind;
	/** The army has been given its supplies: reading the result screen starts the march. */
	private boolean marching;
	/** The governor of the city the army leaves, back in office if the march is called off. */
	private short marchGovernor;

	/** The battle map's tile occupant: 0 none, 1 our unit, 2 an enemy unit. */
	public byte tileOccupant(byte tile) {
		return (byte) ((tile & OWN) != 0 ? 1 : (tile & ENEMY) != 0 ? 2 : 0);
	}

	/**
	 * Mobility a step onto {@code tile} costs troop type 平 (1), 水 (2) or 山 (3) of the side
	 * acting (ownTurn: ours); cliffs are closed, and the castle to the attackers.
	 */
	public byte moveCost(byte tile, byte type) {
		int t = tile & 15;
		if (t == CASTLE && ownTurn == playerAttacks || t >= CLIFF)
			return 99;
		if (t == FOREST)
			return (byte) (type == 3 ? 1 : type == 2 ? 3 : 2);
		if (t == MOUNTAIN)
			return (byte) (type == 3 ? 2 : type == 2 ? 4 : 3);
		if (t >= WATER)
			return (byte) (type == 2 ? 1 : 4);
		return (byte) (type == 2 ? 2 : 1);
	}

	/** Bit 16: an enemy unit stands next to (x, y). */
	public int neighborFlags(byte x, byte y) {
		for (int d = 0; d < 4; d++) {
			int nx = x + DX[d], ny = y + DY[d];
			if (nx >= 0 && ny >= 0 && nx < MAP_W && ny < MAP_H && tileOccupant(mapTiles[ny][nx]) == 2)
				return 16;
		}
		return 0;
	}

	private static final int[] DX = { 0, 0, -1, 1 }, DY = { -1, 1, 0, 0 };

	/** The tactics a general knows, in order: the wiser, the more. */
	public byte tacticCount(short general) {
		int n = (intellect[general] - 20) / 5;
		return (byte) (n < 1 ? 1 : n > 16 ? 16 : n);
	}

	public byte tacticCost(byte tactic) {
		return TACTIC_COST[tactic];
	}

	/**
	 * The rules of GameStrings.tacticDescriptions: where the target (and the user) must stand. The
	 * user is unit {@code user} of the side acting ({@code byPlayer}), the target unit
	 * {@code target} of the other side; no tactic reaches further than four steps.
	 */
	public boolean canUseTactic(byte user, byte target, byte tactic, boolean byPlayer) {
		int ux = byPlayer ? ownUnitX[user] : enemyUnitX[user], uy = byPlayer ? ownUnitY[user] : enemyUnitY[user];
		int tx = byPlayer ? enemyUnitX[target] : ownUnitX[target], ty = byPlayer ? enemyUnitY[target] : ownUnitY[target];
		int distance = Math.abs(ux - tx) + Math.abs(uy - ty);
		int t = terrainAt(tx, ty), u = terrainAt(ux, uy);
		short g = byPlayer ? enemyGeneralIds[target] : ownGeneralIds[target];
		if (distance > 4)
			return false;
		switch (tactic) {
		case 0:
			return t == PLAIN || t == FOREST;
		case 1:
		case 2:
		case 3:
			return t == MOUNTAIN || t == FOREST;
		case 4:
			return t == WATER;
		case 5:
			return target == 0;
		case 6:
			return t == CASTLE && distance == 1;
		case 7:
			return pairWith(tx, ty, byPlayer, MOUNTAIN);
		case 8:
			return !isLord(g) && generalLoyalty[g] < 70;
		case 9:
			return (u == MOUNTAIN || u == CASTLE) && distance == 1;
		case 10:
		case 12:
			return pairWith(tx, ty, byPlayer, WATER);
		case 13:
			return byPlayer != playerAttacks;
		case 14:
			return pairWith(tx, ty, byPlayer, PLAIN) || pairWith(tx, ty, byPlayer, FOREST);
		case 15:
			return t == MOUNTAIN || t == FOREST || t == PLAIN;
		}
		return false;
	}

	/** The terrain at (x, y): water and cliffs each as one kind. */
	int terrainAt(int x, int y) {
		int t = mapTiles[y][x] & 15;
		return t >= CLIFF ? CLIFF : t >= WATER ? WATER : t;
	}

	/** A unit of the target's side stands next to (x, y), and one of the two on {@code terrain}. */
	boolean pairWith(int x, int y, boolean byPlayer, int terrain) {
		for (int d = 0; d < 4; d++) {
			int nx = x + DX[d], ny = y + DY[d];
			if (nx >= 0 && ny >= 0 && nx < MAP_W && ny < MAP_H && tileOccupant(mapTiles[ny][nx]) == (byPlayer ? 2 : 1)
					&& (terrainAt(x, y) == terrain || terrainAt(nx, ny) == terrain))
				return true;
		}
		return false;
	}

	/** A tactic's roll, intellect against intellect: the soldiers it kills, 0 when it fails. */
	public int tacticEffect(short user, short target, byte tactic, byte modifier) {
		tacticUser = user;
		tacticTarget = target;
		tacticKind = tactic;
		if (random.nextInt(100) >= 50 + intellect[user] - intellect[target] + modifier)
			return 0;
		return 20 + intellect[user] * TACTIC_COST[tactic] / 4 + random.nextInt(50);
	}

	/** What a tactic does besides killing soldiers: hurt, burn food, bind or win over the target. */
	public void applyTacticEffect(int effect, byte tactic) {
		short g = tacticTarget;
		battleMessage = GameStrings.tacticNames[tactic] + " 杀敌" + effect;
		switch (tactic) {
		case 1:
		case 9:
			hitPoints[g] = (byte) cap(hitPoints[g] - 15, 100);
			break;
		case 5:
			if (isOwnGeneral(g))
				campaignFood = cap(campaignFood - effect, 9999);
			else
				enemyFood = cap(enemyFood - effect, 9999);
			battleMessage += " 减少军粮";
			break;
		case 2:
		case 10:
		case 15:
			setStatus(g, (byte) 4);
			break;
		case 8:
			if (!isOwnGeneral(g)) {
				battleMessage = generalNames[g] + " 归降!";
				setStatus(g, (byte) 3);
				generalLoyalty[g] = 50;
				station(g, playerAttacks ? warFrom : warCity);
			}
			break;
		}
	}

	/** The tactic's dead: the target (and for 伪击转杀, 连环, 水攻, 劫火 his neighbours) lose them; a unit left with none flees. */
	public void applyTacticDamage(short target, byte[] status, byte unit, byte user, int effect, boolean byPlayer) {
		hurt(target, effect);
		if (tacticKind == 7 || tacticKind == 10 || tacticKind == 12 || tacticKind == 14) {
			short[] ids = byPlayer ? enemyGeneralIds : ownGeneralIds;
			for (int i = 0; i < (byPlayer ? enemyUnitCount : ownUnitCount); i++)
				if (i != unit && alive(status[i]) && distance(byPlayer, unit, i) == 1)
					hurt(ids[i], effect / 2);
		}
	}

	/** A unit loses soldiers; with none left its general flees the field. */
	void hurt(short g, int troops) {
		generalTroops[g] = cap(generalTroops[g] - troops, 9999);
		if (generalTroops[g] == 0)
			setStatus(g, (byte) 3);
	}

	int distance(boolean enemySide, int a, int b) {
		return enemySide ? Math.abs(enemyUnitX[a] - enemyUnitX[b]) + Math.abs(enemyUnitY[a] - enemyUnitY[b])
				: Math.abs(ownUnitX[a] - ownUnitX[b]) + Math.abs(ownUnitY[a] - ownUnitY[b]);
	}

	static boolean alive(byte status) {
		return status == 0 || status > 3;
	}

	boolean isOwnGeneral(short g) {
		for (int i = 0; i < ownUnitCount; i++)
			if (ownGeneralIds[i] == g)
				return true;
		return false;
	}

	/**
	 * Sets general g's unit status: 1 killed, 2 captured, 3 fled or retreated (off the map), 4
	 * bound by a tactic for a day.
	 */
	void setStatus(short g, byte status) {
		for (int i = 0; i < ownUnitCount; i++)
			if (ownGeneralIds[i] == g) {
				ownUnitStatus[i] = status;
				if (!alive(status))
					mapTiles[ownUnitY[i]][ownUnitX[i]] &= ~OWN;
			}
		for (int i = 0; i < enemyUnitCount; i++)
			if (enemyGeneralIds[i] == g) {
				enemyUnitStatus[i] = status;
				if (!alive(status))
					mapTiles[enemyUnitY[i]][enemyUnitX[i]] &= ~ENEMY;
			}
	}

	/** Merit makes a general rise a level, each a hundred more; his stats grow with it. */
	public void checkPromotion(short general) {
		if (generalExperience[general] < (generalLevels[general] + 1) * 100 || generalLevels[general] >= 9)
			return;
		generalLevels[general]++;
		strength[general] = (byte) cap(strength[general] + 1, 100);
		intellect[general] = (byte) cap(intellect[general] + 1, 100);
		leadership[general] = (byte) cap(leadership[general] + 1, 100);
	}

	/** The village clinic. */
	public int healAmount() {
		return 30 + random.nextInt(20);
	}

	/** A general leaves the field: the player's cities beside the battle he may go to (or 下野). */
	public void retreatGeneral(short general) {
		// a fallen city's dialog: the battle is decided and nobody is left on the field
		if (warResult != 0)
			return;
		attackerGeneral = general;
		cityCount = 0;
		for (int i = 0; i < NEIGHBOURS[warCity].length; i++)
			if (cityOwners[NEIGHBOURS[warCity][i]] == lordIds[playerSlot])
				cityIds[cityCount++] = NEIGHBOURS[warCity][i];
		if (cityCount == 0 && !forcedRetreat) {
			canvas.effectCode = 18;
		} else if (cityCount == 0 && isLord(general)) {
			// nowhere to go: the army is taken
			for (int i = 0; i < ownUnitCount; i++)
				if (alive(ownUnitStatus[i]))
					setStatus(ownGeneralIds[i], (byte) 2);
			endRetreat();
		} else {
			canvas.choosingRetreatCity = true;
			canvas.forcedRetreat = forcedRetreat;
		}
	}

	/** The retreating general goes to city {@code city}, or with 0 becomes a free officer (下野). */
	public void setRetreatCity(byte city) {
		short g = attackerGeneral;
		setStatus(g, (byte) 3);
		if (city == 0) {
			generalHomes[g] = warCity;
			generalLoyalty[g] = 0;
			generalTroops[g] = 0;
		} else {
			station(g, city);
		}
		canvas.choosingRetreatCity = false;
		short next = 0;
		for (int i = 0; i < ownUnitCount; i++)
			if (alive(ownUnitStatus[i]) && next == 0)
				next = ownGeneralIds[i];
		if (next == 0)
			endRetreat();
		else if (forcedRetreat)
			retreatGeneral(next);
	}

	/** Everyone has left the field: the battle is lost. */
	void endRetreat() {
		canvas.choosingRetreatCity = false;
		canvas.forcedRetreat = false;
		forcedRetreat = false;
		warResult = LOST;
	}

	/** The enemy fled or starved: the battle is won. */
	public void resolveOutcome() {
		warResult = WON;
	}

	/** 战争: the generals chosen in the list march on the target city. */
	public void commandWar(byte code) {
		pickNeighbour(code, false);
	}

	/** Lays out the battle map of city {@code city}: terrain from the city's number, the castle bottom right. */
	void layMap(byte city) {
		Random r = new Random(city * 7919L);
		mapWidth = MAP_W;
		mapHeight = MAP_H;
		mapTiles = new byte[MAP_H][MAP_W];
		for (int y = 0; y < MAP_H; y++)
			for (int x = 0; x < MAP_W; x++) {
				int n = r.nextInt(100);
				mapTiles[y][x] = n < 14 ? FOREST : n < 22 ? MOUNTAIN : n < 24 ? CLIFF : PLAIN;
				if (x == 13 + y / 6 && y % 6 != 3)
					mapTiles[y][x] = WATER;
			}
		for (int y = 12; y < 15; y++)
			for (int x = 26; x < 29; x++)
				mapTiles[y][x] = CASTLE;
		mapTiles[3][9] = SHOP;
		mapTiles[15][8] = MARKET;
		mapTiles[8][20] = CLINIC;
	}

	/** Places a side's units on free open ground around (x, y), the defenders in the castle too. */
	byte place(short[] army, int n, short[] ids, byte[] xs, byte[] ys, byte[] status, int x, int y, int bit) {
		byte count = 0;
		boolean defending = (bit == OWN) != playerAttacks;
		for (int ring = 0; count < n && count < 10 && ring < 8; ring++)
			for (int dy = -ring; dy <= ring && count < n && count < 10; dy++)
				for (int dx = -ring; dx <= ring && count < n && count < 10; dx++) {
					int px = x + dx, py = y + dy;
					if (px < 1 || py < 1 || px >= MAP_W - 1 || py >= MAP_H - 1
							|| mapTiles[py][px] != PLAIN && (mapTiles[py][px] != CASTLE || !defending))
						continue;
					ids[count] = army[count];
					xs[count] = (byte) px;
					ys[count] = (byte) py;
					status[count++] = 0;
					mapTiles[py][px] |= bit;
				}
		return count;
	}

	/**
	 * The battle for city {@code city} on the battle map: the player's side ({@code own}) against
	 * {@code enemy}, the attackers coming from {@code from}. Both armies are off their cities
	 * while it lasts; finishWar() sends everyone where the outcome puts him.
	 */
	void war(byte city, byte from, boolean attacking, short[] own, int ownCount, short[] enemy, int enemyCount) {
		warCity = city;
		warFrom = from;
		playerAttacks = attacking;
		warResult = 0;
		forcedRetreat = false;
		layMap(city);
		// the defenders gather at the castle's corner, the attackers at the upper left
		int ox = attacking ? 4 : 26, oy = attacking ? 4 : 12;
		ownUnitCount = place(own, ownCount, ownGeneralIds, ownUnitX, ownUnitY, ownUnitStatus, ox, oy, OWN);
		enemyUnitCount = place(enemy, enemyCount, enemyGeneralIds, enemyUnitX, enemyUnitY, enemyUnitStatus, 30 - ox, 16 - oy, ENEMY);
		enemySideIndex = enemyDirectionIndex = (byte) (attacking ? 1 : 0);
		cursorXs[0] = ownUnitX[0];
		cursorYs[0] = ownUnitY[0];
		villageShopTypes = new byte[] { cityShopTypes[city] };
		villageIndex = 0;
		villagePurchased = new byte[1];
		battleDay = 1;
		mobility = dayMobility(playerSlot);
		canvas.clearWarFlag();
		canvas.unitIndex = 0;
		canvas.initCenterPos();
		canvas.changeScreen((byte) 20);
		ownTurn = true;
		canvas.showStartPosition();
		phase = 0;
		while (phase != 1 && running)
			battleTick();
		for (; warResult == 0 && running; battleDay++) {
			playerDay();
			if (warResult == 0)
				enemyDay();
			if (warResult == 0)
				dayEnds();
		}
		finishWar();
	}

	/** Mobility a side has each day: reputation gives mobility in war. */
	byte dayMobility(byte slot) {
		return (byte) (16 + factionValues[slot] / 8);
	}

	/** One tick of the game loop while the battle map is up, its figures kept in the panel. */
	void battleTick() {
		ownMobility = mobility;
		ownFood = campaignFood;
		ownGold = campaignGold;
		tick();
	}

	/** Raises a battle-map dialog and plays on until it is dismissed. */
	void battleDialog(byte effect) {
		canvas.effectCode = effect;
		dialogUp = true;
		while (dialogUp && running) {
			battleTick();
			if (phase == 1) {
				phase = 0;
				dialogUp = false;
			}
		}
	}

	/** The player's day: his orders until he stands by (待机), with the melee, the villages and the end checks. */
	void playerDay() {
		mobility = dayMobility(playerSlot);
		ownTurn = true;
		phase = 0;
		canvas.resetMoveFlags();
		while (warResult == 0 && running) {
			battleTick();
			if (phase == 1) {
				phase = 0;
				return;
			} else if (phase == 2) {
				phase = 0;
				fieldResult(fieldBattle(attackerGeneral, defenderGeneral), attackerGeneral, defenderGeneral);
				canvas.resetMoveFlags();
			} else if (phase == 5 || phase == 6) {
				village(phase);
			}
			checkField();
		}
	}

	/** The villages: the armoury (phase 5) and the market (phase 6), paid from the army's purse. */
	void village(byte which) {
		phase = 0;
		resultState = stepResult = 0;
		canvas.inVillage = true;
		canvas.changeScreen(which == 5 ? (byte) 17 : (byte) 16);
		while (resultState == 0 && stepResult == 0 && running)
			tick();
		canvas.changeScreen((byte) 20);
		canvas.resetMoveFlags();
		byte effect = which == 5 ? (byte) (resultState == 1 ? 11 : resultState == 3 ? 12 : resultState == 4 ? 13 : 10)
				: (byte) (stepResult == 1 ? 14 : 10);
		resultState = stepResult = 0;
		battleDialog(effect);
	}

	/** Ends the battle when one side has no unit left on the field. */
	void checkField() {
		if (warResult != 0)
			return;
		if (countAlive(ownUnitStatus, ownUnitCount) == 0)
			warResult = LOST;
		else if (countAlive(enemyUnitStatus, enemyUnitCount) == 0)
			battleEnd((byte) 5);
	}

	static int countAlive(byte[] status, int n) {
		int alive = 0;
		for (int i = 0; i < n; i++)
			if (alive(status[i]))
				alive++;
		return alive;
	}

	/**
	 * Raises a dialog that decides the battle and plays on until it is decided: the enemy fled or
	 * starved (5, 6; the dismissal calls resolveOutcome()), or our food or days ran out (7, 20;
	 * the dismissal starts the retreat of every general).
	 */
	void battleEnd(byte effect) {
		canvas.effectCode = effect;
		while (warResult == 0 && running)
			battleTick();
	}

	/** The enemy's day: each unit moves toward the nearest of ours, round what blocks the way, tries a tactic, attacks when beside him. */
	void enemyDay() {
		ownTurn = false;
		enemyMobility = dayMobility(slotOf(enemySideLord()));
		for (int i = 0; i < enemyUnitCount && warResult == 0 && running; i++) {
			if (enemyUnitStatus[i] > 3 || !alive(enemyUnitStatus[i]))
				continue;
			int j = nearestOwn(i);
			if (j < 0)
				break;
			short g = enemyGeneralIds[i];
			int[][] far = pathCosts(ownUnitX[j], ownUnitY[j], unitTypes[g]);
			for (int budget = 6; dist(i, j) > 1;) {
				int best = -1, bx = 0, by = 0;
				for (int d = 0; d < 4; d++) {
					int nx = enemyUnitX[i] + DX[d], ny = enemyUnitY[i] + DY[d];
					if (nx < 0 || ny < 0 || nx >= MAP_W || ny >= MAP_H || tileOccupant(mapTiles[ny][nx]) != 0
							|| moveCost(mapTiles[ny][nx], unitTypes[g]) > budget)
						continue;
					int nd = far[ny][nx];
					if (nd < far[enemyUnitY[i]][enemyUnitX[i]] && (best < 0 || nd < best)) {
						best = nd;
						bx = nx;
						by = ny;
					}
				}
				if (best < 0)
					break;
				budget -= moveCost(mapTiles[by][bx], unitTypes[g]);
				enemyMobility = cap(enemyMobility - moveCost(mapTiles[by][bx], unitTypes[g]), 99);
				mapTiles[enemyUnitY[i]][enemyUnitX[i]] &= ~ENEMY;
				enemyUnitX[i] = (byte) bx;
				enemyUnitY[i] = (byte) by;
				mapTiles[by][bx] |= ENEMY;
				if ((mapTiles[by][bx] & AMBUSH) != 0) {
					mapTiles[by][bx] &= ~AMBUSH;
					battleMessage = "十面埋伏 " + generalNames[g] + " 伤亡惨重";
					hurt(g, 300);
					battleDialog((byte) 100);
					if (!alive(enemyUnitStatus[i]))
						break;
				}
				canvas.repaint();
				canvas.sleepMillis(150);
			}
			if (!alive(enemyUnitStatus[i]))
				continue;
			short target = ownGeneralIds[j];
			if (enemyMobility >= TACTIC_COST[0] && tacticCount(g) > 1 && canUseTactic((byte) i, (byte) j, (byte) 0, false)
					&& random.nextInt(3) == 0) {
				enemyMobility -= TACTIC_COST[0];
				int effect = tacticEffect(g, target, (byte) 0, tacticModifier);
				if (effect > 0) {
					applyTacticEffect(effect, (byte) 0);
					applyTacticDamage(target, ownUnitStatus, (byte) j, (byte) i, effect, false);
					battleMessage = generalNames[g] + " " + battleMessage;
				} else {
					battleMessage = generalNames[g] + " 计策实施失败!";
				}
				battleDialog((byte) 100);
			} else if (dist(i, j) == 1) {
				battleDialog((byte) 2);
				battleTerrain = (byte) terrainAt(ownUnitX[j], ownUnitY[j]);
				fieldResult(fieldBattle(target, g), target, g);
			}
			checkField();
		}
		ownTurn = true;
	}

	/** The mobility a unit of troop type {@code type} needs from each tile to come beside (tx, ty), round what stands in the way. */
	int[][] pathCosts(int tx, int ty, byte type) {
		int[][] cost = new int[MAP_H][MAP_W];
		for (int y = 0; y < MAP_H; y++)
			for (int x = 0; x < MAP_W; x++)
				cost[y][x] = x == tx && y == ty ? 0 : 9999;
		for (boolean changed = true; changed;) {
			changed = false;
			for (int y = 0; y < MAP_H; y++)
				for (int x = 0; x < MAP_W; x++)
					for (int d = 0; d < 4; d++) {
						int nx = x + DX[d], ny = y + DY[d];
						if (nx < 0 || ny < 0 || nx >= MAP_W || ny >= MAP_H)
							continue;
						boolean target = nx == tx && ny == ty;
						int step = target ? 0 : moveCost(mapTiles[ny][nx], type);
						if ((target || step < 99 && tileOccupant(mapTiles[ny][nx]) == 0) && cost[ny][nx] + step < cost[y][x]) {
							cost[y][x] = cost[ny][nx] + step;
							changed = true;
						}
					}
		}
		return cost;
	}

	short enemySideLord() {
		return playerAttacks ? cityOwners[warCity] : cityOwners[warFrom];
	}

	int dist(int enemyUnit, int ownUnit) {
		return Math.abs(enemyUnitX[enemyUnit] - ownUnitX[ownUnit]) + Math.abs(enemyUnitY[enemyUnit] - ownUnitY[ownUnit]);
	}

	int nearestOwn(int enemyUnit) {
		int best = -1;
		for (int j = 0; j < ownUnitCount; j++)
			if (alive(ownUnitStatus[j]) && (best < 0 || dist(enemyUnit, j) < dist(enemyUnit, best)))
				best = j;
		return best;
	}

	/** The day ends: both armies eat, bound units are free again, and the days may run out. */
	void dayEnds() {
		for (int i = 0; i < 10; i++) {
			if (ownUnitStatus[i] > 3)
				ownUnitStatus[i] = 0;
			if (enemyUnitStatus[i] > 3)
				enemyUnitStatus[i] = 0;
		}
		campaignFood = cap(campaignFood - armySize(ownGeneralIds, ownUnitStatus, ownUnitCount) / 50 - 1, 9999);
		enemyFood = cap(enemyFood - armySize(enemyGeneralIds, enemyUnitStatus, enemyUnitCount) / 50 - 1, 9999);
		if (enemyFood == 0) {
			battleEnd((byte) 6);
		} else if (campaignFood == 0 || battleDay >= DAYS && playerAttacks) {
			forcedRetreat = true;
			battleEnd(campaignFood == 0 ? (byte) 7 : (byte) 20);
		} else if (battleDay >= DAYS) {
			battleEnd((byte) 5);
		}
	}

	int armySize(short[] ids, byte[] status, int n) {
		int troops = 0;
		for (int i = 0; i < n; i++)
			if (alive(status[i]))
				troops += generalTroops[ids[i]];
		return troops;
	}

	/** A field battle's outcome on the battle map, from the player's side (battleMessages 1..6). */
	void fieldResult(byte code, short own, short enemy) {
		boolean ours = code % 2 == 0;
		short g = ours ? own : enemy;
		setStatus(g, (byte) (code < 3 ? 1 : code < 5 ? 2 : 3));
		battleMessage = GameStrings.battleMessages[code];
		battleDialog((byte) 100);
		if (ours && isLord(g) && code < 3)
			battleDialog((byte) 8);
	}

	/** The battle is over: the armies go where the outcome sends them, the city changes hands if the attackers won. */
	void finishWar() {
		boolean attackersWon = (warResult == WON) == playerAttacks;
		short attacker = playerAttacks ? lordIds[playerSlot] : cityOwners[warFrom];
		short defender = playerAttacks ? cityOwners[warCity] : lordIds[playerSlot];
		byte refuge = 0;
		for (int i = 0; i < NEIGHBOURS[warCity].length; i++)
			if (defender > 0 && cityOwners[NEIGHBOURS[warCity][i]] == defender)
				refuge = NEIGHBOURS[warCity][i];
		if (!playerAttacks && warResult == LOST) {
			// our city falls; with the lord in it and no city of his beside it, he has nowhere to go
			canvas.effectCode = (byte) (refuge == 0 && isOwnGeneral(defender) ? 9 : 21);
			while (canvas.effectCode != 0 && running)
				battleTick();
		}
		if (attackersWon) {
			while (generalCounts[warCity] > 0) {
				short g = cityGenerals[warCity][0];
				unstation(g, warCity);
				capture(g);
			}
			cityOwners[warCity] = attacker;
		}
		sendHome(playerAttacks ? ownGeneralIds : enemyGeneralIds, playerAttacks ? ownUnitStatus : enemyUnitStatus,
				playerAttacks ? ownUnitCount : enemyUnitCount, attackersWon ? warCity : warFrom);
		sendHome(playerAttacks ? enemyGeneralIds : ownGeneralIds, playerAttacks ? enemyUnitStatus : ownUnitStatus,
				playerAttacks ? enemyUnitCount : ownUnitCount, attackersWon ? refuge : warCity);
		fixGovernor(warCity);
		fixGovernor(warFrom);
		// the defenders' stock stays in the city; what the attackers carried goes where they end
		byte end = attackersWon ? warCity : warFrom;
		short purseGold = playerAttacks ? campaignGold : enemyGold, purseFood = playerAttacks ? campaignFood : enemyFood;
		cityGold[warCity] = playerAttacks ? enemyGold : campaignGold;
		cityFood[warCity] = playerAttacks ? enemyFood : campaignFood;
		cityGold[end] = cap(cityGold[end] + purseGold, 9999);
		cityFood[end] = cap(cityFood[end] + purseFood, 9999);
		mapMode = 0;
		canvas.changeScreen((byte) 4);
		lordsLost(attacker);
		lordsLost(defender);
	}

	/** One army after the battle: those still on the field or fled go to {@code city} (none: taken), prisoners wait where they fell. */
	void sendHome(short[] ids, byte[] status, int n, byte city) {
		for (int i = 0; i < n; i++) {
			short g = ids[i];
			if (status[i] == 2 || city == 0 && (alive(status[i]) || status[i] == 3 && generalHomes[g] == 0 && !stationed(g)))
				capture(g);
			else if (alive(status[i]) || status[i] == 3 && generalHomes[g] == 0 && !stationed(g))
				station(g, city);
		}
	}

	/** A city's governor after a war: its lord if he is there, else its ablest general. */
	void fixGovernor(byte c) {
		cityGovernors[c] = bestOf(c);
		for (int i = 0; i < generalCounts[c]; i++)
			if (isLord(cityGenerals[c][i]))
				cityGovernors[c] = cityGenerals[c][i];
	}

	/** A general taken prisoner waits in the city fought for, to be employed by whoever holds it. */
	void capture(short g) {
		generalHomes[g] = warCity;
		generalLoyalty[g] = 0;
		generalTroops[g] = 0;
	}

	/** A lord killed or taken in the war is followed by his heir; a lord with no city left falls. */
	void lordsLost(short lord) {
		byte slot = slotOf(lord);
		if (slot == 0)
			return;
		if (cityCount(slot) == 0) {
			if (slot != playerSlot)
				waitMessage((byte) 5, lord, (short) 0);
		} else if (generalHomes[lord] != 0 || !stationed(lord)) {
			succeed(slot);
		}
	}

	boolean stationed(short g) {
		for (byte c = 1; c < CITIES; c++)
			for (int i = 0; i < generalCounts[c]; i++)
				if (cityGenerals[c][i] == g)
					return true;
		return false;
	}

	/** 战争's supplies: the army takes the gold and food from the city (0), or the march is called off (1). */
	public void applySupplies(short gold, short food, int choice) {
		byte c = currentCity;
		if (choice == 1) {
			for (int i = 0; i < pendingCount; i++)
				station(pendingIds[i], c);
			cityGovernors[c] = marchGovernor;
			backToCommands();
			return;
		}
		cityGold[c] -= gold;
		cityFood[c] -= food;
		campaignGold = gold;
		campaignFood = food;
		marching = true;
		showResult(GameStrings.eventMessages[0][2], pendingIds[0], true);
	}

	/** The army has set out: the battle for the target city, then the order is used. */
	void march() {
		marching = false;
		short[] defenders = new short[10];
		int n = 0;
		while (generalCounts[targetCity] > 0 && n < 10) {
			defenders[n++] = cityGenerals[targetCity][0];
			unstation(cityGenerals[targetCity][0], targetCity);
		}
		enemyGold = cityGold[targetCity];
		enemyFood = cityFood[targetCity];
		if (n == 0) {
			warCity = targetCity;
			warFrom = currentCity;
			playerAttacks = true;
			ownUnitCount = (byte) pendingCount;
			for (int i = 0; i < pendingCount; i++) {
				ownGeneralIds[i] = pendingIds[i];
				ownUnitStatus[i] = 0;
			}
			enemyUnitCount = 0;
			warResult = WON;
			finishWar();
		} else {
			war(targetCity, currentCity, true, pendingIds, pendingCount, defenders, n);
		}
		if (cityCount(playerSlot) > 0 && !checkEnding())
			finishCommand();
	}

	// ---- field battle ----

	/** Each formation's strength in attack and in defence, in percent. */
	private static final int[] FORMATION_ATTACK = { 100, 125, 110, 85 }, FORMATION_DEFENCE = { 100, 85, 100, 125 };
	/** Where each formation puts the commander (first) and three groups: columns, then rows. */
	private static final byte[][] FORMATION_COLUMNS = { { 1, 3, 3, 3 }, { 1, 2, 2, 3 }, { 1, 2, 3, 4 }, { 1, 1, 2, 2 } },
			FORMATION_ROWS = { { 3, 1, 3, 5 }, { 3, 2, 4, 3 }, { 3, 3, 3, 3 }, { 2, 4, 2, 4 } };
	/** The soldiers of each side's four groups, the commander's guard first. */
	private final short[][] fieldTroops = new short[2][4];
	private final byte[] formations = new byte[2];
	/** The generals of the two sides: ours on the left. */
	private short leftGeneral, rightGeneral;
	/** Rounds 咒缚 still holds the enemy. */
	private int boundRounds;

	/** A melee: the field battle of screen 21 between our general and the enemy's; returns the battleMessages code. */
	byte fieldBattle(short own, short enemy) {
		leftGeneral = own;
		rightGeneral = enemy;
		canvas.general = own;
		canvas.opponent = enemy;
		split(0, generalTroops[own]);
		split(1, generalTroops[enemy]);
		menuPhase = 0;
		menuRow = 0;
		for (int i = 0; i < 4; i++)
			menuColumns[i] = 0;
		battleEndCode = staminaLoss = 0;
		resultState = 0;
		// a frame painted after the last battle's message was read may have left this set
		canvas.leaving = false;
		activeSide = activeStrategy = 0;
		leftStrategyCode = rightStrategyCode = 0;
		strategyTimer = 0;
		boundRounds = 0;
		tacticPoints = (short) ((intellect[own] + leadership[own]) / 10);
		canvas.changeScreen((byte) 21);
		for (int t = 1; battleEndCode == 0 && running; t++) {
			tick();
			if (resultState == 1) {
				resultState = 0;
				byte code = duel(own, enemy);
				joinTroops();
				canvas.changeScreen((byte) 20);
				return code;
			}
			if (canvas.blastBurning && --strategyTimer <= 0) {
				for (int i = 0; i < 4; i++)
					fieldTroops[1][i] -= fieldTroops[1][i] * (30 + intellect[own] / 5) / 100;
				canvas.blastBurning = false;
			}
			if (menuPhase == 1 && activeSide == 1 && !canvas.blastBurning && t % 6 == 0)
				round();
		}
		while (resultState != 2 && running)
			tick();
		resultState = 0;
		joinTroops();
		canvas.changeScreen((byte) 20);
		return battleEndCode;
	}

	/** A general's troops, split among his guard and three groups. */
	void split(int side, int troops) {
		for (int i = 0; i < 4; i++)
			fieldTroops[side][i] = (short) (troops / 4 + (i == 0 ? troops % 4 : 0));
	}

	/** After the field battle each general leads what is left of his groups. */
	void joinTroops() {
		generalTroops[leftGeneral] = (short) (fieldTroops[0][0] + fieldTroops[0][1] + fieldTroops[0][2] + fieldTroops[0][3]);
		generalTroops[rightGeneral] = (short) (fieldTroops[1][0] + fieldTroops[1][1] + fieldTroops[1][2] + fieldTroops[1][3]);
	}

	/** The formation the player chose places both sides; the enemy takes one by chance. At the castle the wall stands. */
	public void applyFormation(byte formation) {
		formations[0] = formation;
		formations[1] = (byte) random.nextInt(4);
		gridWidth = 16;
		gridHeight = 7;
		for (int side = 0; side < 2; side++)
			for (int i = 0; i < 4; i++) {
				byte column = FORMATION_COLUMNS[formations[side]][i];
				unitColumns[side][i] = side == 0 ? column : (byte) (15 - column);
				unitRows[side][i] = FORMATION_ROWS[formations[side]][i];
				visibleFlag[side][i] = fieldTroops[side][i] > 0 || i == 0;
				markerKind[side][i] = (byte) (side == 0 ? 3 : 2);
				markerFrame[side][i] = 0;
			}
		leftUnitCount = rightUnitCount = 4;
		// the wall stands before the side in the castle: theirs when we attack (ownTurn), else ours
		for (int r = 0; r < 7; r++)
			for (int c = 0; c < 16; c++)
				terrainTypes[r][c] = (byte) (battleTerrain == CASTLE && c == (ownTurn ? 13 : 2) ? 0x20 : 0);
	}

	/** The panel's soldiers per group. */
	public void updateTroopCounts() {
		for (int i = 0; i < 4; i++) {
			leftTroops[i] = fieldTroops[0][i];
			rightTroops[i] = fieldTroops[1][i];
		}
	}

	/** What the painted battle records for its winner: the message code already decided. */
	public byte computeOutcome(boolean attackerWon) {
		return battleEndCode;
	}

	/** The strategy points of GameStrings.strategyDescriptions. */
	public byte strategyCost(byte strategy) {
		return STRATEGY_COST[strategy];
	}

	private static final byte[] STRATEGY_COST = { 3, 5, 7, 8, 10, 12 };

	/** Spends the points; the strategy works when wit beats wit. */
	public boolean useStrategy(byte strategy) {
		tacticPoints -= STRATEGY_COST[strategy];
		if (random.nextInt(100) >= 40 + intellect[leftGeneral] - intellect[rightGeneral] / 2)
			return false;
		if (strategy != 1 && strategy != 5) {
			activeStrategy = (byte) (strategy + 1);
			leftStrategyCode = (byte) ((strategy + 1) << 4);
			if (strategy == 0)
				boundRounds = 6;
		}
		return true;
	}

	/**
	 * One round: each group acts on its order (前进 toward the nearest enemy group, 包围 toward
	 * the enemy commander, 撤退 back to its own edge, 待机 and 计策 hold) and strikes its target,
	 * or else the nearest enemy group, in reach. The enemy advances, unless 咒缚 holds it.
	 */
	void round() {
		for (int side = 0; side < 2 && battleEndCode == 0; side++)
			for (int i = 0; i < 4 && battleEndCode == 0; i++) {
				if (fieldTroops[side][i] <= 0 && i > 0)
					continue;
				int order = side == 0 ? menuColumns[i] : boundRounds > 0 ? 1 : 0;
				int target = nearestGroup(side, i, order == 3);
				if (target >= 0 && order != 1 && order != 4 && (order == 2 || groupDistance(side, i, target) > reach(side)))
					step(side, i, target, order == 2);
				// out of reach of its target, a group strikes the nearest group instead
				if (target >= 0 && groupDistance(side, i, target) > reach(side))
					target = nearestGroup(side, i, false);
				if (battleEndCode == 0 && target >= 0 && groupDistance(side, i, target) <= reach(side))
					strike(side, i, target);
			}
		if (boundRounds > 0 && --boundRounds == 0) {
			activeStrategy = 0;
			leftStrategyCode = 0;
		}
		if (activeStrategy == 0)
			leftStrategyCode = 0;
	}

	/** 连弩 and 火矢 reach two cells. */
	int reach(int side) {
		return side == 0 && (activeStrategy == 3 || activeStrategy == 5) ? 2 : 1;
	}

	int groupDistance(int side, int i, int j) {
		return Math.abs(unitColumns[side][i] - unitColumns[1 - side][j]) + Math.abs(unitRows[side][i] - unitRows[1 - side][j]);
	}

	int nearestGroup(int side, int i, boolean commander) {
		if (commander)
			return 0;
		int best = -1;
		for (int j = 0; j < 4; j++)
			if ((fieldTroops[1 - side][j] > 0 || j == 0) && (best < 0 || groupDistance(side, i, j) < groupDistance(side, i, best)))
				best = j;
		return best;
	}

	/** A group moves one cell toward (or away from) its target, shown by the moving icon. */
	void step(int side, int i, int target, boolean away) {
		byte c = unitColumns[side][i], r = unitRows[side][i];
		int dc = unitColumns[1 - side][target] - c, dr = unitRows[1 - side][target] - r;
		if (away) {
			dc = side == 0 ? -1 : 1;
			dr = 0;
		}
		byte nc = c, nr = r;
		if (dc != 0)
			nc += dc > 0 ? 1 : -1;
		else if (dr != 0)
			nr += dr > 0 ? 1 : -1;
		if (nc < 0 || nc > 15) {
			// the commander leaves the field at his own edge
			if (i == 0)
				decide(side == 0 ? (byte) 6 : (byte) 5, 0);
			return;
		}
		byte wall = terrainTypes[nr][nc];
		if ((wall == 0x20 || wall == 0x02) && nc > 7 == (side == 0)) {
			// the other side's wall stops the group, which batters it down a stage (standing,
			// breached, rubble: the overlay's three frames); rubble is passed
			terrainTypes[nr][nc] = (byte) (wall == 0x20 ? 0x02 : 0x10);
			return;
		}
		for (int s = 0; s < 2; s++)
			for (int j = 0; j < 4; j++)
				if ((fieldTroops[s][j] > 0 || j == 0) && unitColumns[s][j] == nc && unitRows[s][j] == nr)
					return;
		canvas.setMoveLine(c, r, nc, nr, side == 0);
		unitColumns[side][i] = nc;
		unitRows[side][i] = nr;
		markerFrame[side][i] ^= 1;
	}

	/** A group strikes: its soldiers, its general's leadership and strength and the formations decide the loss. */
	void strike(int side, int i, int target) {
		short g = side == 0 ? leftGeneral : rightGeneral;
		int power = (fieldTroops[side][i] + 50) * (leadership[g] + strength[g]) * FORMATION_ATTACK[formations[side]]
				/ FORMATION_DEFENCE[formations[1 - side]] / 2000;
		if (side == 0 && activeStrategy == 4)
			power = power * 3 / 2;
		if (side == 0 && activeStrategy == 5)
			power *= 2;
		fieldTroops[1 - side][target] = cap(fieldTroops[1 - side][target] - power - 1, 9999);
		dirtyFlag[1 - side][target] = true;
		visibleFlag[1 - side][target] = fieldTroops[1 - side][target] > 0 || target == 0;
		if (target == 0 && fieldTroops[1 - side][0] == 0) {
			// the commander's guard is gone: he falls, is taken or flees
			short loser = side == 0 ? rightGeneral : leftGeneral;
			int wound = 20 + random.nextInt(40);
			int roll = random.nextInt(100);
			byte code = hitPoints[loser] <= wound ? (byte) 1 : roll < 50 ? (byte) 3 : (byte) 5;
			decide((byte) (code + side), code == 5 ? wound : 0);
		}
	}

	/** The field battle ends with battleMessages code {@code code}; the loser's hit points drop by {@code wound}. */
	void decide(byte code, int wound) {
		short loser = code % 2 == 0 ? leftGeneral : rightGeneral;
		hitPoints[loser] = (byte) (code < 3 ? 0 : cap(hitPoints[loser] - wound, 100));
		staminaLoss = (byte) wound;
		battleEndCode = code;
	}

	// ---- duel ----

	/** 挑战 was accepted: the two generals fight it out on screen 22; returns the battleMessages code. */
	byte duel(short own, short enemy) {
		attackerPower = strength[own];
		attackerSkill = generalSkill[own];
		defenderPower = strength[enemy];
		defenderSkill = generalSkill[enemy];
		duelOutcome = duelFinished = 0;
		duelWeapon = -2;
		canvas.changeScreen((byte) 22);
		while (duelFinished == 0 && running) {
			// a key while the won duel's text is up dismisses the weapon text
			boolean read = canvas.pressedKey != 0 && duelOutcome == 1;
			tick();
			if (read)
				duelWeapon = -1;
		}
		return duelOutcome;
	}

	/** A blow of the sword: strength and skill against a little luck. */
	public byte computeStrikeDamage(short general, byte power, byte skill) {
		return (byte) (power / 8 + skill / 20 + random.nextInt(6));
	}

	/** A fierce blow: harder, but it misses more often. */
	public byte computeFireDamage(short general, byte power, byte skill) {
		return (byte) (random.nextInt(3) == 0 ? 0 : power / 5 + random.nextInt(8));
	}

	/** A clash: the stronger of the two wins it; a negative value strikes the striker back. */
	public byte computeDuelDamage(short general, byte power, byte skill) {
		short other = general == canvas.general ? canvas.opponent : canvas.general;
		int edge = power + skill / 4 - strength[other] - generalSkill[other] / 4 + random.nextInt(30) - 15;
		return (byte) (edge >= 0 ? 5 + edge / 3 : -5 + edge / 3);
	}

	/** A lord never yields; others more readily the lower their loyalty and hit points. */
	public boolean tryPersuade(short general, short target) {
		return !isLord(target) && random.nextInt(200) < 100 - generalLoyalty[target] + (100 - hitPoints[target]) + intellect[general] / 4;
	}

	/** Getting away: the swifter horse and a cooler head help. */
	public boolean tryRetreat(short general, short target) {
		return random.nextInt(100) < 40 + (generalMounts[general] > 0 ? 20 : 0) + (intellect[general] - intellect[target]) / 4;
	}

	/** The enemy's command: attacks mostly; hard pressed he tries to talk his way out or flee. */
	public byte chooseEnemyCommand(short general, short target) {
		int r = random.nextInt(100);
		if (hitPoints[general] < 25 && r < 40)
			return (byte) (r < 20 ? 4 : 3);
		if (hitPoints[general] < 10 && !isLord(general) && r < 50)
			return 5;
		return (byte) (r % 3);
	}

	/**
	 * The text after a won duel, asked for on every frame until it has been read: now and then the
	 * winner takes a famous weapon of weaponDescriptions (-1: none, or no more).
	 */
	public int nextDuelEvent() {
		if (duelWeapon == -2) {
			duelWeapon = random.nextInt(3) == 0 ? random.nextInt(GameStrings.weaponDescriptions.length) : -1;
			if (duelWeapon >= 0) {
				strength[canvas.general] = (byte) cap(strength[canvas.general] + 2, 100);
				generalWeapons[canvas.general] = (byte) (24 + duelWeapon);
			}
		}
		return duelWeapon;
	}

	/** The weapon text of the duel: -2 not yet drawn. */
	private int duelWeapon;

	/** The duel ended by flight: 5 the enemy fled, 6 ours got away. */
	public void endDuel(boolean enemyFled) {
		duelOutcome = (byte) (enemyFled ? 5 : 6);
	}
}
