package unnamed;

import java.util.Random;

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
	public short rivalIndex;
	public short selectedOfficer;
	public short effectType;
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
	public short goldAmount;

	// ---- market ----
	/** The wares: 1-6 weapons, 7-12 armour, 13-16 horses, 17-23 books; 15 and 23 need a skill above 95. */
	public String[] itemNames = { "无", "铁剑", "长枪", "大刀", "铁戟", "双股剑", "蛇矛", "皮甲", "铁甲", "锁子甲", "藤甲",
			"鱼鳞甲", "明光铠", "驽马", "良马", "赤兔", "的卢", "孝经", "论语", "六韬", "三略", "吴子", "孙子兵法", "孟德新书" };
	public short[] itemPrices = { 0, 100, 150, 200, 300, 400, 500, 100, 150, 200, 300, 400, 500, 100, 300, 900, 600, 50,
			80, 150, 200, 300, 500, 900 };
	/** The four kinds of shop (cityShopTypes), four wares of each sort. */
	public byte[][] shopWeapons = { { 1, 2, 3, 4 }, { 1, 2, 4, 5 }, { 2, 3, 5, 6 }, { 3, 4, 5, 6 } };
	public byte[][] shopArmors = { { 7, 8, 9, 10 }, { 7, 8, 10, 11 }, { 8, 9, 11, 12 }, { 9, 10, 11, 12 } };
	public byte[][] shopHorses = { { 13, 13, 14, 14 }, { 13, 14, 14, 16 }, { 13, 14, 16, 16 }, { 14, 16, 16, 15 } };
	public byte[][] shopBooks = { { 17, 18, 19, 20 }, { 17, 18, 20, 21 }, { 18, 19, 21, 22 }, { 19, 21, 22, 23 } };
	public byte[] altShopTypes = new byte[0];
	public byte altShopIndex;
	public byte[] allyPurchased = new byte[0];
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
	public short workforceA;
	public short workforceB;
	public short grainA;
	public short grainB;
	public short goldA;
	public short goldB;
	public boolean isCityMode;
	public short seasonDay;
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
	public byte pendingBeginBattle;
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
		if (canvas.mode != 0) {
			switch (canvas.actionCode) {
			case 1:
			case 25:
				canvas.handleSubmenuKey();
				break;
			case 20:
				canvas.handleBack();
				break;
			case 21:
				canvas.handleMenu();
				break;
			case 22:
				canvas.updateAnimation();
				break;
			default:
				canvas.dispatchState();
			}
			canvas.mode = 0;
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
		goldAmount = commandTokens(lord);
		currentCity = START_CITIES[lord][0];
		mapMode = 0;
		canvas.changeScreen((byte) 4);
		canvas.centerOnCity();
	}
	public void loadSaveSlotInfo() {}
	public void loadFromSlot(byte slot) {}
	public void selectSlot(int slot) {}
	/** Works out the ending: 0 victory or 1 defeat, the unification rate and the score. */
	public void prepareTurn() {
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
			else
				backToCommands();
			return;
		}
		switch (mapMode) {
		case 0:
			currentCity = city;
			canvas.changeScreen((byte) 6);
			break;
		case 1:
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
	public void openCityMap(byte code) {
		switch (code) {
		case 0:
			mapMode = 0;
			canvas.changeScreen((byte) 4);
			canvas.centerOnCity();
			break;
		case 2:
			commandCode = code;
			canvas.changeScreen((byte) 8);
			break;
		case 4:
			mapMode = 4;
			canvas.changeScreen((byte) 4);
			canvas.centerOnCity();
			break;
		case 6:
			search();
			break;
		case 20:
			pickEnemyCity(code);
			break;
		}
	}

	/** 移动: pick a neighbouring city of one's own on the map, then the generals who go. */
	public void commandRow0Col0(byte code) {
		pickNeighbour(code, true);
	}
	public void commandRow0Col1(byte code) {}

	/** 输送: pick a neighbouring city of one's own on the map, then the gold, food and treasure. */
	public void commandRow0Col3(byte code) {
		pickNeighbour(code, true);
	}

	/** 登用: the generals found in this city who serve no lord. */
	public void commandRow1Col1(byte code) {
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
	public void commandRow1Col2(byte code) {
		commandCode = code;
		openList(true, true);
	}

	/** 任命: pick a new governor, unless the lord himself holds the city. */
	public void commandRow1Col3(byte code) {
		commandCode = code;
		if (isLord(cityGovernors[currentCity]))
			showResult(GameStrings.eventMessages[2][4], cityGovernors[currentCity], false);
		else
			openList(true, true);
	}

	/** 开垦: pick the general who develops the fields (category 0). */
	public void commandRow2Col0(byte code) {
		develop(code);
	}

	/** 劝商: commerce (category 1). */
	public void commandRow2Col1(byte code) {
		develop(code);
	}

	/** 治水: flood control (category 3). */
	public void commandRow2Col2(byte code) {
		develop(code);
	}

	/** 巡查: order (category 4). */
	public void commandRow2Col3(byte code) {
		develop(code);
	}

	/** 同盟: the other surviving forces that are not yet allies. */
	public void commandRow3Col0(byte code) {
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
	public void commandRow3Col2(byte code) {
		pickEnemyCity(code);
	}

	/** 金粮: the market of the acting city. */
	public void commandRow4Col0(byte code) {
		commandCode = code;
		canvas.changeScreen((byte) 16);
	}

	/** 武器: pick the general to equip, then shop. */
	public void commandRow4Col1(byte code) {
		commandCode = code;
		openList(true, true);
	}

	/** 学院: pick the general who studies. */
	public void commandRow4Col2(byte code) {
		commandCode = code;
		openList(true, true);
	}

	/** 医馆: pick the general to heal. */
	public void commandRow4Col3(byte code) {
		commandCode = code;
		openList(true, true);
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
		commandCode = mapMode = code;
		canvas.changeScreen((byte) 4);
		canvas.centerOnCity();
	}

	/** Map mode {@code code} to pick a neighbouring city, own or not; with none there is nothing to do. */
	void pickNeighbour(byte code, boolean own) {
		commandCode = code;
		mapSubMode = 0;
		short owner = cityOwners[currentCity];
		for (int i = 0; i < NEIGHBOURS[currentCity].length; i++) {
			byte t = NEIGHBOURS[currentCity][i];
			if (own ? cityOwners[t] == owner : cityOwners[t] != owner && !isAttackBlocked(t)) {
				mapMode = code;
				canvas.changeScreen((byte) 4);
				canvas.centerOnCity();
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
		effectType = general;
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
		commandCode = code;
		categoryIndex = (byte) (code - 10);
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
		if (goldAmount > 0)
			goldAmount--;
		mapMode = 0;
		if (goldAmount > 0)
			canvas.changeScreen((byte) 6);
		else
			endMonth();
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
		goldAmount = commandTokens(playerSlot);
		mapMode = 0;
		canvas.changeScreen((byte) 4);
		canvas.centerOnCity();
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
		if (random.nextInt(6) == 0) {
			// drought, flood, locusts or plague: a city with poor flood control loses a part of its stock
			byte type = (byte) (6 + random.nextInt(4));
			cityCount = 0;
			for (byte c = 1; c < CITIES && cityCount < 4; c++)
				if (random.nextInt(100) > cityDefense[c] + 40) {
					cityIds[cityCount++] = c;
					if (type == 9)
						cityPopulation[c] -= cityPopulation[c] / 10;
					else
						cityFood[c] -= cityFood[c] / 4;
				}
			if (cityCount > 0)
				showEvent(type);
		}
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

	/** A computer lord's month: each city develops and recruits, and a strong one attacks a weak neighbour. */
	void lordTurn(byte slot) {
		short lord = lordIds[slot];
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
		for (byte c = 1; c < CITIES; c++)
			if (cityOwners[c] == old)
				cityOwners[c] = heir;
		lordIds[slot] = heir;
		factionNames[slot] = generalNames[heir];
		generalLoyalty[heir] = 100;
		waitMessage((byte) 6, old, heir);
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
	public void assignSlot(byte choice) {
		short g = chosen();
		byte c = currentCity;
		switch (commandCode) {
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
		if (isLord(g) || random.nextInt(100) >= factionValues[playerSlot] / 2 + 50 - generalLoyalty[g])
			return 2;
		unstation(g, targetCity);
		station(g, c);
		generalLoyalty[g] = 60;
		return 3;
	}

	/** The generals of a multiple choice are confirmed (0) or the list is shown again (1). */
	public void unassignSlot(byte choice) {
		byte c = currentCity;
		if (choice == 1) {
			openList(false, true);
			return;
		}
		pendingCount = 0;
		for (int i = 0; i < generalCounts[c]; i++)
			if (selectedFlags[cityGenerals[c][i]])
				pendingIds[pendingCount++] = cityGenerals[c][i];
		if (pendingCount == generalCounts[c]) {
			canvas.requestExit();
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
	public void answerGeneralPrompt(int choice) {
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
	public void answerPrompt(int choice) {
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
	public void chooseCandidate(byte slot, int choice) {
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
	public void closeGeneralView() {
		backToCommands();
	}

	public void skipAnimation() {
		backToCommands();
	}

	/** The result screen was read: the command is done. */
	public void advancePhase() {
		if (orderUsed)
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
	public int sumLevels(short[] ids, byte count) {
		int sum = 0;
		for (int i = 0; i < count; i++)
			sum += generalTroops[ids[i]];
		return sum;
	}

	/** 输送: gold, food and treasure go to the target city (0), or nothing is sent (1). */
	public void applyTroops(int choice, short[] amounts) {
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
	public void applyTransfer(short gold, short food, int choice) {}

	/** 奖赏: gold (up to 100) or, as 200, a treasure raises the general's loyalty. */
	public void applyGold(short amount, int choice) {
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

	// ---- battle map ----
	public void resolveOutcome() {}
	public void retreatGeneral(short general) {}
	public void setRetreatCity(byte index) {}
	public byte tileOccupant(byte tile) { return 0; }
	public byte moveCost(byte tile, byte type) { return 0; }
	public int neighborFlags(byte x, byte y) { return 0; }
	public byte tacticCount(short general) { return 0; }
	public byte tacticCost(byte tactic) { return 0; }
	public boolean canUseTactic(byte terrain, byte target, byte tactic, boolean own) { return false; }
	public int tacticEffect(short user, short target, byte tactic, byte modifier) { return 0; }
	public void applyTacticEffect(int effect, byte tactic) {}
	public void applyTacticDamage(short target, byte[] status, byte unit, byte terrain, int effect, boolean own) {}
	public void checkPromotion(short general) {}
	public int healAmount() { return 0; }

	// ---- field battle ----
	public void applyFormation(byte formation) {}
	public void updateTroopCounts() {}
	public byte computeOutcome(boolean attackerWon) { return 0; }
	public byte strategyCost(byte strategy) { return 0; }
	public boolean useStrategy(byte strategy) { return false; }

	// ---- duel ----
	public byte computeStrikeDamage(short general, byte power, byte skill) { return 0; }
	public byte computeFireDamage(short general, byte power, byte skill) { return 0; }
	public byte computeDuelDamage(short general, byte power, byte skill) { return 0; }
	public boolean tryPersuade(short general, short target) { return false; }
	public boolean tryRetreat(short general, short target) { return false; }
	public byte chooseEnemyCommand(short general, short target) { return 0; }
	public int nextDuelEvent() { return -1; }
	public void endDuel(boolean attackerWon) {}
}
