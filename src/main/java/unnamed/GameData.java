package unnamed;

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
	public short[][] cityGenerals = new short[CITIES][10];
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
	public String[] itemNames = new String[0];
	public short[] itemPrices = new short[0];
	public byte[][] shopWeapons = new byte[0][4];
	public byte[][] shopArmors = new byte[0][4];
	public byte[][] shopHorses = new byte[0][4];
	public byte[][] shopBooks = new byte[0][4];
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

	public GameData(StrategyCanvas canvas) {
		this.canvas = canvas;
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
		while (running) {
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
	}

	/** Ends the game loop. */
	public void stop() {
		running = false;
	}

	/** Drops the campaign and shows the title screen again. */
	public void returnToTitle() {
		canvas.changeScreen((byte) 1);
	}

	// ---- title, save and load ----
	public void startNewGame(byte lord) {}
	public void loadSaveSlotInfo() {}
	public void loadFromSlot(byte slot) {}
	public void selectSlot(int slot) {}
	public void prepareTurn() {}
	public String getEndingText(int page) { return ""; }

	// ---- strategic map and commands ----
	public void pickCity(byte city, int choice) {}
	public boolean areAdjacent(byte a, byte b) { return false; }
	public boolean isAttackBlocked(byte city) { return false; }
	public boolean isAllied(short owner) { return false; }
	public void openCityMap(byte code) {}
	public void commandRow0Col0(byte code) {}
	public void commandRow0Col1(byte code) {}
	public void commandRow0Col3(byte code) {}
	public void commandRow1Col1(byte code) {}
	public void commandRow1Col2(byte code) {}
	public void commandRow1Col3(byte code) {}
	public void commandRow2Col0(byte code) {}
	public void commandRow2Col1(byte code) {}
	public void commandRow2Col2(byte code) {}
	public void commandRow2Col3(byte code) {}
	public void commandRow3Col0(byte code) {}
	public void commandRow3Col2(byte code) {}
	public void commandRow4Col0(byte code) {}
	public void commandRow4Col1(byte code) {}
	public void commandRow4Col2(byte code) {}
	public void commandRow4Col3(byte code) {}

	// ---- answers from the general list, prompts and forms ----
	public void assignSlot(byte choice) {}
	public void unassignSlot(byte choice) {}
	public void finishSingleSelect(int choice) {}
	public void finishMultiSelect(int choice) {}
	public void answerGeneralPrompt(int choice) {}
	public void answerPrompt(int choice) {}
	public void chooseCandidate(byte slot, int choice) {}
	public void closeGeneralView() {}
	public void skipAnimation() {}
	public void advancePhase() {}
	public void recruitTroops(short count, byte city) {}
	public void finishRecruit(int choice) {}
	public int sumLevels(short[] ids, byte count) { return 0; }
	public void applyTroops(int choice, short[] amounts) {}
	public void applyTransfer(short gold, short food, int choice) {}
	public void applyGold(short amount, int choice) {}
	public void finishTrade(int choice) {}
	public void finishPurchase(int code) {}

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
