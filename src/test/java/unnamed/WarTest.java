/*
 * Plays a campaign through key presses on the strategic and battle maps. Tests often set GameData
 * fields or move units directly to force a case, then check the resulting troops, gold, food,
 * tiles and city owners. The tests run in name order on one shared game. a_ starts a new game and
 * marches on city 13, b_ to f_ fight that battle, and g_ ends it with the city taken. Later tests
 * start new marches from city 13, or let a computer lord attack it. The helpers turn actions into
 * keys: cursorOn steers the map cursor, order picks a unit and a bar command, march runs the march
 * dialogue, and placeOwn/placeEnemy move a unit while keeping the OWN/ENEMY flags of mapTiles in
 * step.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 战争: 曹操 marches from 陈留 (19) on 董卓's 洛阳 (13) and fights on the battle map. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WarTest {

	/** Moves the battle map's cursor onto column x, row y. */
	static void cursorOn(Play play, int x, int y) throws Exception {
		StrategyCanvas c = play.canvas;
		// The column under the cursor is taken as cursorCol + viewCol and recomputed after every
		// press; each press goes one step toward x, and the 40-press cap ends the loop if x is
		// never reached.
		for (int i = 0; i < 40 && c.cursorCol + c.viewCol != x; i++)
			play.press(c.cursorCol + c.viewCol < x ? Play.RIGHT : Play.LEFT);
		for (int i = 0; i < 40 && c.cursorRow + c.viewRow != y; i++)
			play.press(c.cursorRow + c.viewRow < y ? Play.DOWN : Play.UP);
	}

	/** Gives our unit {@code unit} command {@code command} of the bar (0 move ... 5 stand by). */
	static void order(Play play, int unit, int command) throws Exception {
		// SELECT on the unit opens the bar, and RIGHT is pressed command times from its first
		// entry; the tests use 1 for tactics, 2 to pick an attack target and 4 to retreat.
		cursorOn(play, play.data.ownUnitX[unit], play.data.ownUnitY[unit]);
		play.press(Play.SELECT);
		play.press(Play.RIGHT, command);
		play.press(Play.SELECT);
	}

	/** Puts enemy unit {@code unit} on (x, y), a plain tile. */
	static void placeEnemy(GameData d, int unit, int x, int y) {
		// The ENEMY bit is cleared on the old tile first, so tileOccupant no longer reports an
		// enemy there; the new tile is overwritten as PLAIN | ENEMY, so its old terrain is lost.
		d.mapTiles[d.enemyUnitY[unit]][d.enemyUnitX[unit]] &= ~GameData.ENEMY;
		d.enemyUnitX[unit] = (byte) x;
		d.enemyUnitY[unit] = (byte) y;
		d.mapTiles[y][x] = (byte) (GameData.PLAIN | GameData.ENEMY);
	}

	/** Puts our unit {@code unit} on (x, y), a plain tile. */
	static void placeOwn(GameData d, int unit, int x, int y) {
		// Same bookkeeping with the OWN bit; tileOccupant reads 1 for our units, 2 for the enemy's
		// and 0 for none in the asserts.
		d.mapTiles[d.ownUnitY[unit]][d.ownUnitX[unit]] &= ~GameData.OWN;
		d.ownUnitX[unit] = (byte) x;
		d.ownUnitY[unit] = (byte) y;
		d.mapTiles[y][x] = (byte) (GameData.PLAIN | GameData.OWN);
	}

	/** Waits for a message on the strategic map. */
	static void waitMessage(Play play) throws Exception {
		// Polls messagePending every 25 ms for up to 200 tries, about 5 s, before waiting for
		// screen 4.
		for (int t = 0; t < 200 && !((Boolean) play.get("messagePending")).booleanValue(); t++)
			Thread.sleep(25);
		play.waitScreen(4);
	}

	/**
	 * The march on {@code target} from the city whose menu is open: the generals of the given
	 * rows of its list of {@code count}, the first of them commanding, with 300 gold and 1000 food.
	 */
	static void march(Play play, int target, int count, int... rows) throws Exception {
		// Command (0, 1) puts mapMode at 3, and in that mode pickCity chooses the target.
		play.command(0, 1);
		assertEquals(3, play.data.mapMode);
		play.pickCity(target);
		play.waitScreen(7);
		// The first choose marks the given rows among count generals; the second picks row 0 of
		// the rows.length marching generals, so the first row given commands.
		play.choose(count, rows);
		play.press(Play.SELECT);
		play.choose(rows.length, 0);
		play.waitScreen(14);
		// a key first clears the warning that the whole garrison marches
		if (((Boolean) play.get("cityEmpty")).booleanValue())
			play.press(Play.SELECT);
		// 300 gold, 1000 food
		play.press(Play.SELECT);
		play.press(Play.LEFT, 2);
		play.press(Play.UP, 3);
		play.press(Play.SELECT);
		play.press(Play.RIGHT);
		play.press(Play.SELECT);
		play.press(Play.LEFT, 3);
		play.press(Play.UP);
		play.press(Play.SELECT);
		play.press(Play.DOWN);
		play.press(Play.SELECT);
		play.waitScreen(10);
		// executeText is checked on screen 10 before SELECT leads to screen 20, where the units
		// deploy and every order of the later tests is given.
		assertEquals("誓死拿下敌军城池!", play.data.executeText);
		play.press(Play.SELECT);
		play.waitScreen(20);
		// both units deploy where they stand
		play.press(Play.SELECT);
		play.press(Play.SELECT);
		// This prompt is the state order expects when it moves the cursor onto a unit.
		assertEquals("选择武将下命令", play.canvas.message);
	}

	@Test
	public void a_warMarchesAnArmyToTheBattleMap() throws Throwable {
		if (Play.inMidlet(this, "a_warMarchesAnArmyToTheBattleMap"))
			return;
		Play play = CampaignTest.newGameAsCaoCao();
		GameData d = play.data;
		short gold = d.cityGold[19];
		play.press(Play.SELECT);
		// Rows 1 and 2 of city 19's three generals march, and row 1 commands; the assert on
		// ownGeneralIds[0] shows that row 1 is general 6, and generalCounts[19] drops to 1.
		march(play, 13, 3, 1, 2);
		assertEquals(300, d.campaignGold);
		assertEquals(1000, d.campaignFood);
		// The campaign gold comes out of the city's purse: gold − 300.
		assertEquals(gold - 300, d.cityGold[19]);
		assertEquals("曹操 stays behind", 1, d.generalCounts[19]);
		assertEquals(6, d.ownGeneralIds[0]);
		assertEquals(2, d.ownUnitCount);
		assertEquals("董卓, 华雄, 李儒", 3, d.enemyUnitCount);
		// Both sides are on the map: tileOccupant reads 1 under our unit 1 and 2 under enemy unit
		// 0.
		assertEquals(1, d.tileOccupant(d.mapTiles[d.ownUnitY[1]][d.ownUnitX[1]]));
		assertEquals(2, d.tileOccupant(d.mapTiles[d.enemyUnitY[0]][d.enemyUnitX[0]]));
		assertEquals(1, d.battleDay);
	}

	@Test
	public void b_movingCostsMobilityByTerrainAndTroopType() throws Throwable {
		if (Play.inMidlet(this, "b_movingCostsMobilityByTerrainAndTroopType"))
			return;
		Play play = new Play();
		GameData d = play.data;
		// Unit 0 goes to (10, 8) and unit 1 to (10, 12), so the three tiles right of unit 0 can be
		// rebuilt as forest, mountain and castle without another unit in the way.
		placeOwn(d, 0, 10, 8);
		placeOwn(d, 1, 10, 12);
		int x = d.ownUnitX[0], y = d.ownUnitY[0];
		d.mapTiles[y][x + 1] = GameData.FOREST;
		d.mapTiles[y][x + 2] = GameData.MOUNTAIN;
		d.mapTiles[y][x + 3] = GameData.CASTLE;
		// For this unit the expected costs are forest 2 and mountain 3, so 5 in all; the castle
		// step is refused and leaves it at x + 2.
		int mobility = d.mobility;
		order(play, 0, 0);
		play.press(Play.RIGHT);
		assertEquals("forest, 平军", mobility - 2, d.mobility);
		play.press(Play.RIGHT);
		assertEquals("mountain, 平军", mobility - 5, d.mobility);
		play.press(Play.RIGHT);
		assertEquals("the castle is closed", x + 2, d.ownUnitX[0]);
		// SELECT ends the move on the mountain, and the OWN flag now marks that tile.
		play.press(Play.SELECT);
		assertEquals(1, d.tileOccupant(d.mapTiles[y][x + 2]));
		byte plain = 1, water = 2, hill = 3;
		// moveCost(terrain, troop type) is also checked directly for troop types 1 to 3; 99 is the
		// closed value, the same one m_ checks for the castle.
		assertEquals(2, d.moveCost(GameData.MOUNTAIN, hill));
		assertEquals(1, d.moveCost(GameData.WATER, water));
		assertEquals(4, d.moveCost(GameData.WATER, plain));
		assertEquals(99, d.moveCost(GameData.CLIFF, hill));
	}

	@Test
	public void c_aTacticWorksWhereItsRuleAllows() throws Throwable {
		if (Play.inMidlet(this, "c_aTacticWorksWhereItsRuleAllows"))
			return;
		Play play = new Play();
		GameData d = play.data;
		// Mobility 60 leaves room for both tactic attempts, and general 6 is given intellect 127;
		// the enemy is put two tiles right of unit 0.
		d.mobility = 60;
		d.intellect[6] = 127;
		placeEnemy(d, 1, d.ownUnitX[0] + 2, d.ownUnitY[0]);
		short enemy = d.enemyGeneralIds[1];
		// Troops and merit are read first, so the damage and the experience it earns can be
		// compared afterwards.
		int troops = d.generalTroops[enemy], merit = d.generalExperience[6];
		// 乱水 only reaches an enemy in water
		order(play, 0, 1);
		// RIGHT 4 selects the fifth tactic, which is refused on this tile; the refusal costs no
		// mobility.
		play.press(Play.RIGHT, 4);
		play.press(Play.SELECT);
		cursorOn(play, d.enemyUnitX[1], d.enemyUnitY[1]);
		play.press(Play.SELECT);
		assertEquals("此地无法使用该计策", play.canvas.message);
		assertEquals(60, d.mobility);
		// 火计 on the plain
		order(play, 0, 1);
		// The first tactic in the list, taken without moving, costs 6 mobility.
		play.press(Play.SELECT);
		cursorOn(play, d.enemyUnitX[1], d.enemyUnitY[1]);
		play.press(Play.SELECT);
		assertTrue(play.canvas.tacticResultShown);
		assertTrue(d.generalTroops[enemy] < troops);
		// Experience grows by exactly the troops lost: 1000 troops cut to 700 would add 300.
		assertEquals("merit by the soldiers killed", merit + troops - d.generalTroops[enemy], d.generalExperience[6]);
		assertEquals(60 - 6, d.mobility);
		play.press(Play.SELECT);
		assertFalse(play.canvas.tacticResultShown);
		play.press(Play.BACK);
	}

	@Test
	public void d_anAttackOpensTheFieldBattleAndItsOutcomeShowsOnTheMap() throws Throwable {
		if (Play.inMidlet(this, "d_anAttackOpensTheFieldBattleAndItsOutcomeShowsOnTheMap"))
			return;
		Play play = new Play();
		GameData d = play.data;
		placeEnemy(d, 1, d.ownUnitX[0] + 1, d.ownUnitY[0]);
		short enemy = d.enemyGeneralIds[1];
		// With only 8 troops, the enemy's side of the field battle is meant to end with one of the
		// codes accepted below.
		d.generalTroops[enemy] = 8;
		order(play, 0, 2);
		assertEquals("选择欲攻击敌将", play.canvas.message);
		cursorOn(play, d.enemyUnitX[1], d.enemyUnitY[1]);
		play.press(Play.SELECT);
		play.waitScreen(21);
		play.press(Play.SELECT);
		// The field battle advances one frame() per 25 ms, for up to 400 rounds (about 10 s),
		// until battleEndCode leaves 0.
		for (int i = 0; i < 400 && d.battleEndCode == 0; i++) {
			play.frame();
			Thread.sleep(25);
		}
		int code = d.battleEndCode;
		assertTrue("the enemy falls, is taken or flees: " + code, code == 1 || code == 3 || code == 5);
		// Two extra frames are stepped before SELECT; back on screen 20, battleMessage must be the
		// text for the end code.
		play.frame();
		play.frame();
		play.press(Play.SELECT);
		play.waitScreen(20);
		assertEquals(GameStrings.battleMessages[code], d.battleMessage);
		// The beaten unit is no longer alive, and its tile has lost the ENEMY flag.
		assertFalse(GameData.alive(d.enemyUnitStatus[1]));
		assertEquals(0, d.tileOccupant(d.mapTiles[d.enemyUnitY[1]][d.enemyUnitX[1]]));
		play.press(Play.BACK);
		assertEquals(0, play.canvas.effectCode);
	}

	@Test
	public void e_villagesHealAndTrade() throws Throwable {
		if (Play.inMidlet(this, "e_villagesHealAndTrade"))
			return;
		Play play = new Play();
		GameData d = play.data;
		d.mobility = 60;
		int x = d.ownUnitX[1], y = d.ownUnitY[1];
		// The tile right of unit 1 becomes a clinic and the one after it a market; hitPoints[9] is
		// lowered to 40 so the healing can be seen.
		d.mapTiles[y][x + 1] = GameData.CLINIC;
		d.mapTiles[y][x + 2] = GameData.MARKET;
		d.hitPoints[9] = 40;
		order(play, 1, 0);
		play.press(Play.RIGHT);
		play.press(Play.SELECT);
		play.press(Play.SELECT);
		play.press(Play.SELECT);
		// The clinic visit shows effectCode 17, and the 300 campaign gold drops to 250 (a cost of
		// 50).
		assertEquals(17, play.canvas.effectCode);
		assertTrue(d.hitPoints[9] > 40);
		assertEquals(250, d.campaignGold);
		play.press(Play.BACK);
		order(play, 1, 0);
		play.press(Play.RIGHT);
		play.press(Play.SELECT);
		play.press(Play.SELECT);
		// The market one tile further opens screen 16; the presses spend 100 gold (250 → 150) for
		// 133 food.
		play.waitScreen(16);
		play.press(Play.SELECT);
		play.press(Play.RIGHT, 3);
		play.press(Play.LEFT, 2);
		play.press(Play.UP);
		play.press(Play.SELECT);
		play.press(Play.SELECT);
		play.waitScreen(20);
		assertEquals(14, play.canvas.effectCode);
		assertEquals(150, d.campaignGold);
		assertEquals(1000 + 133, d.campaignFood);
		play.press(Play.BACK);
	}

	@Test
	public void f_theEnemyMovesInItsTurnAndTheDayTurns() throws Throwable {
		if (Play.inMidlet(this, "f_theEnemyMovesInItsTurnAndTheDayTurns"))
			return;
		Play play = new Play();
		GameData d = play.data;
		int i = 0;
		// Picks the first enemy unit that GameData.alive accepts; earlier tests may have left
		// others dead.
		while (!GameData.alive(d.enemyUnitStatus[i]))
			i++;
		// Column 28, row 4 is far to the right of our units, so a move toward us lowers its
		// column.
		placeEnemy(d, i, 28, 4);
		int food = d.campaignFood;
		order(play, 0, 5);
		// After unit 0 stands by, the loop waits up to 200 × 25 ms for battleDay to leave 1.
		for (int t = 0; t < 200 && d.battleDay == 1; t++)
			Thread.sleep(25);
		assertEquals(2, d.battleDay);
		assertTrue("moved toward us", d.enemyUnitX[i] < 28);
		assertTrue("the army eats", d.campaignFood < food);
	}

	@Test
	public void g_anEnemyWithoutFoodFleesAndTheCityIsTaken() throws Throwable {
		if (Play.inMidlet(this, "g_anEnemyWithoutFoodFleesAndTheCityIsTaken"))
			return;
		Play play = new Play();
		GameData d = play.data;
		// Enemy food 1, with every living enemy moved to column 30, rows 1 onward, away from our
		// units; the test then waits for effectCode 6.
		d.enemyFood = 1;
		for (int i = 0; i < 10; i++)
			if (GameData.alive(d.enemyUnitStatus[i]))
				placeEnemy(d, i, 30, 1 + i);
		order(play, 0, 5);
		for (int t = 0; t < 200 && play.canvas.effectCode != 6; t++)
			Thread.sleep(25);
		play.press(Play.SELECT);
		play.waitScreen(6);
		// The battle ends on screen 6 with city 13 taken: owned by lordIds[2], governed by general
		// 6, who commanded the march in a_.
		assertEquals(d.lordIds[2], d.cityOwners[13]);
		assertEquals(6, d.cityGovernors[13]);
		assertEquals(3, d.ordersLeft);
	}

	@Test
	public void h_retreatingEveryoneLosesTheBattle() throws Throwable {
		if (Play.inMidlet(this, "h_retreatingEveryoneLosesTheBattle"))
			return;
		Play play = new Play();
		GameData d = play.data;
		// BACK and screen 4 return to the map, so city 13, taken in g_, can be picked as the start
		// of a new march.
		play.press(Play.BACK);
		play.waitScreen(4);
		play.pickCity(13);
		// The purse is read before march takes 300 from it; the final assert expects the full
		// amount back.
		short gold = d.cityGold[13];
		march(play, 20, 2, 0, 1);
		// Each unit in turn gets command 4; with a single own city next to the target, the SELECT
		// takes the only choice offered.
		for (int unit = 0; unit < 2; unit++) {
			order(play, unit, 4);
			assertTrue(play.canvas.choosingRetreatCity);
			assertEquals("洛阳 is the one city of ours beside 冀州", 1, d.cityCount);
			play.press(Play.SELECT);
		}
		play.waitScreen(6);
		// With every unit withdrawn, city 20 stays with lordIds[3] and both generals are back in
		// city 13.
		assertEquals(d.lordIds[3], d.cityOwners[20]);
		assertEquals(2, d.generalCounts[13]);
		assertEquals("the purse comes home", gold, d.cityGold[13]);
	}

	@Test
	public void i_aComputerLordsAttackIsFoughtWithThePlayerDefending() throws Throwable {
		if (Play.inMidlet(this, "i_aComputerLordsAttackIsFoughtWithThePlayerDefending"))
			return;
		Play play = new Play();
		GameData d = play.data;
		// 袁绍 is mighty and 洛阳 the only city worth his while
		d.cityDefense[13] = 0;
		// Cities 1 to 36 except 13 get defence 9999, and city 20's generals get 9000 troops each.
		for (int c = 1; c < 37; c++)
			if (c != 13)
				d.cityDefense[c] = 9999;
		for (int i = 0; i < d.generalCounts[20]; i++)
			d.generalTroops[d.cityGenerals[20][i]] = 9000;
		play.press(Play.BACK);
		play.waitScreen(4);
		// endMonth lets the computer lords act; the attack on city 13 puts the player on screen 20
		// as defender.
		play.endMonth();
		play.waitScreen(20);
		// The defence is restored once the battle has begun.
		d.cityDefense[13] = 9999;
		assertEquals("the enemy comes from the upper left", 0, d.enemySideIndex);
		assertEquals("洛阳's two generals defend it", 2, d.ownUnitCount);
		play.press(Play.SELECT);
		play.press(Play.SELECT);
		// Cutting the attacker's food to 1 ends the battle as in g_, and the test waits for
		// effectCode 6.
		d.enemyFood = 1;
		order(play, 0, 5);
		for (int t = 0; t < 200 && play.canvas.effectCode != 6; t++)
			Thread.sleep(25);
		play.press(Play.SELECT);
		play.nextMonth();
		assertEquals("the city held", d.lordIds[2], d.cityOwners[13]);
		assertEquals(2, d.generalCounts[13]);
		assertTrue(d.generalCounts[20] >= 2);
	}

	@Test
	public void k_aLordKilledInBattleIsFollowedByTheHeirThePlayerPicks() throws Throwable {
		if (Play.inMidlet(this, "k_aLordKilledInBattleIsFollowedByTheHeirThePlayerPicks"))
			return;
		Play play = new Play();
		GameData d = play.data;
		// Enough orders are granted for the march this month.
		d.ordersLeft = 9;
		play.pickCity(19);
		// 曹操 alone marches on 刘备's 豫州, weak and worn out
		play.command(0, 1);
		play.pickCity(23);
		play.choose(1, 0);
		play.press(Play.SELECT);
		play.choose(1, 0);
		play.waitScreen(14);
		// 陈留 is left unguarded: a key clears the warning
		play.press(Play.SELECT);
		play.press(Play.DOWN);
		play.press(Play.SELECT);
		play.waitScreen(10);
		play.press(Play.SELECT);
		play.waitScreen(20);
		play.press(Play.SELECT);
		// The marching general 5 is given 8 troops and 1 hit point, against 3000 enemy troops
		// placed right beside him, so his attack ends with end code 2.
		d.generalTroops[5] = 8;
		d.hitPoints[5] = 1;
		placeEnemy(d, 0, d.ownUnitX[0] + 1, d.ownUnitY[0]);
		d.generalTroops[d.enemyGeneralIds[0]] = 3000;
		order(play, 0, 2);
		cursorOn(play, d.enemyUnitX[0], d.enemyUnitY[0]);
		play.press(Play.SELECT);
		play.waitScreen(21);
		play.press(Play.SELECT);
		for (int i = 0; i < 400 && d.battleEndCode == 0; i++) {
			play.frame();
			Thread.sleep(25);
		}
		assertEquals("our general is killed", 2, d.battleEndCode);
		play.frame();
		play.frame();
		play.press(Play.SELECT);
		play.waitScreen(20);
		play.press(Play.SELECT);
		// effectCode 8 follows the general's death on the battle map; the SELECT after it moves to
		// the messages on the strategic map.
		assertEquals(8, play.canvas.effectCode);
		play.press(Play.SELECT);
		// the lord's death, then the player picks a city and the heir there
		waitMessage(play);
		play.press(Play.SELECT);
		// Waits up to 2.5 s for mapMode 22, where pickCity picks the city of the heir.
		for (int t = 0; t < 100 && d.mapMode != 22; t++)
			Thread.sleep(25);
		assertEquals(22, d.mapMode);
		play.pickCity(13);
		play.waitScreen(7);
		// Row 1 of city 13's two generals is general 9; he becomes lordIds[2], takes over city
		// 19's ownership and has loyalty 100.
		play.choose(2, 1);
		waitMessage(play);
		assertEquals(9, d.lordIds[2]);
		assertEquals(9, d.cityOwners[19]);
		assertEquals(100, d.generalLoyalty[9]);
		play.press(Play.SELECT);
		play.waitScreen(6);
	}

	@Test
	public void l_anArmyOutOfFoodMustRetreatEveryGeneral() throws Throwable {
		if (Play.inMidlet(this, "l_anArmyOutOfFoodMustRetreatEveryGeneral"))
			return;
		Play play = new Play();
		GameData d = play.data;
		// City 13 is still the current city, left so by earlier tests, so march starts from it.
		assertEquals(13, d.currentCity);
		march(play, 20, 2, 0, 1);
		// With 1 food left, standing by brings effectCode 7 and sets forcedRetreat; each SELECT
		// retreats one general, and the flag stays set until the last has gone.
		d.campaignFood = 1;
		order(play, 0, 5);
		for (int t = 0; t < 200 && play.canvas.effectCode != 7; t++)
			Thread.sleep(25);
		assertEquals(7, play.canvas.effectCode);
		play.press(Play.SELECT);
		assertTrue(play.canvas.forcedRetreat);
		play.press(Play.SELECT);
		assertTrue("the next general is asked for", play.canvas.forcedRetreat);
		play.press(Play.SELECT);
		play.waitScreen(6);
		assertFalse(play.canvas.forcedRetreat);
		assertEquals(d.lordIds[3], d.cityOwners[20]);
		assertEquals(2, d.generalCounts[13]);
	}

	@Test
	public void m_theCastleIsTheDefendersAndTheEnemyGoesRoundACliff() throws Throwable {
		if (Play.inMidlet(this, "m_theCastleIsTheDefendersAndTheEnemyGoesRoundACliff"))
			return;
		Play play = new Play();
		GameData d = play.data;
		d.cityFood[13] = 5000;
		march(play, 20, 2, 0, 1);
		int ex = d.enemyUnitX[0], ey = d.enemyUnitY[0];
		// The first enemy unit starts on a CASTLE tile, and moveCost gives troop type 1 the closed
		// value 99 there.
		assertEquals("a defender holds the castle", GameData.CASTLE, d.terrainAt(ex, ey));
		assertEquals("closed to us, who attack", 99, d.moveCost(GameData.CASTLE, (byte) 1));
		// the castle tactic reaches him from beside the castle
		short enemy = d.enemyGeneralIds[0];
		d.generalTroops[enemy] = 3000;
		d.intellect[enemy] = 0;
		d.intellect[d.ownGeneralIds[0]] = 127;
		d.mobility = 60;
		// Unit 0 moves to the tile just left of the castle; RIGHT 6 then picks the seventh tactic,
		// cast with intellect 127 against 0.
		placeOwn(d, 0, ex - 1, ey);
		order(play, 0, 1);
		play.press(Play.RIGHT, 6);
		play.press(Play.SELECT);
		cursorOn(play, ex, ey);
		play.press(Play.SELECT);
		assertTrue(play.canvas.tacticResultShown);
		assertTrue(d.generalTroops[enemy] < 3000);
		play.press(Play.SELECT);
		play.press(Play.BACK);
		// the field battle against him is fought behind his wall, which stops our groups
		order(play, 0, 2);
		cursorOn(play, ex, ey);
		play.press(Play.SELECT);
		play.waitScreen(21);
		// formation comes from FieldBattleTest; the cell at row 1, column 13 of terrainTypes
		// starts as 0x20, and the loop below waits for it to change.
		FieldBattleTest.formation(play, 0);
		assertEquals(0x20, d.terrainTypes[1][13]);
		play.press(Play.SELECT);
		// our group 1 goes forward on row 1 toward the wall; the commander falls back, the others hold
		FieldBattleTest.groupsAt(d, new int[][] { { 1, 12, 5, 6 }, { 3, 1, 6, 6 }, { 15, 14, 14, 14 }, { 3, 1, 3, 5 } });
		d.menuColumns[0] = 2;
		d.menuColumns[1] = 0;
		d.menuColumns[2] = d.menuColumns[3] = 1;
		play.press(Play.BACK);
		// BACK starts the fight; the loop waits up to 2 s for that cell to change, after which
		// group 1 is still in column 12, in front of it.
		for (int i = 0; i < 100 && d.terrainTypes[1][13] == 0x20; i++)
			Thread.sleep(20);
		assertEquals("battered, not passed", 0x02, d.terrainTypes[1][13]);
		assertEquals(12, d.unitColumns[0][1]);
		assertEquals(6, FieldBattleTest.outcome(play));
		// 华雄 behind a cliff comes round it
		for (int y = 2; y <= 4; y++)
			for (int x = 6; x <= 24; x++)
				d.mapTiles[y][x] = GameData.PLAIN;
		d.mapTiles[3][21] = GameData.CLIFF;
		placeOwn(d, 1, 5, 3);
		int k = 0;
		while (!GameData.alive(d.enemyUnitStatus[k]))
			k++;
		placeEnemy(d, k, 22, 3);
		order(play, 1, 5);
		for (int t = 0; t < 200 && d.battleDay == 1; t++)
			Thread.sleep(25);
		assertTrue("nearer than 17", Math.abs(d.enemyUnitX[k] - 5) + Math.abs(d.enemyUnitY[k] - 3) < 17);
		// Unit 1 retreats and SELECT confirms, and the battle ends on screen 6.
		order(play, 1, 4);
		play.press(Play.SELECT);
		play.waitScreen(6);
	}

	@Test
	public void n_aMarchCalledOffLeavesTheCityAsItWas() throws Throwable {
		if (Play.inMidlet(this, "n_aMarchCalledOffLeavesTheCityAsItWas"))
			return;
		Play play = new Play();
		GameData d = play.data;
		short lord = d.lordIds[2];
		assertEquals(lord, d.cityGovernors[13]);
		// Pass 0 marches the lord alone while another governs; pass 1 marches both and empties the
		// city. Both marches are called off, and both must leave city 13 as before.
		for (int whole = 0; whole < 2; whole++) {
			play.command(0, 1);
			play.pickCity(20);
			play.waitScreen(7);
			if (whole == 0) {
				// the lord marches alone and another governs meanwhile
				play.choose(2, d.cityGenerals[13][0] == lord ? 0 : 1);
				play.press(Play.SELECT);
				play.choose(1, 0);
				play.waitScreen(7);
				play.choose(1, 0);
			} else {
				play.choose(2, 0, 1);
				play.press(Play.SELECT);
				play.choose(2, 0);
			}
			play.waitScreen(14);
			// cityEmpty is set only in the whole-garrison pass, and a key clears it before the
			// supplies screen takes input.
			assertEquals("该城已经无人把守!", whole == 1, play.get("cityEmpty"));
			if (whole == 1)
				play.press(Play.SELECT);
			assertEquals(false, play.get("cityEmpty"));
			// DOWN, RIGHT and SELECT on screen 14 call the march off and return to screen 6.
			play.press(Play.DOWN);
			play.press(Play.RIGHT);
			play.press(Play.SELECT);
			play.waitScreen(6);
			assertEquals(2, d.generalCounts[13]);
			assertEquals(lord, d.cityGovernors[13]);
		}
	}

	/** Lets the mighty army of city {@code from} attack {@code city} when the month ends; one general defends it, stands by and starves. */
	static void starvingDefence(Play play, int city, int from) throws Exception {
		GameData d = play.data;
		for (int c = 1; c < 37; c++)
			d.cityDefense[c] = (short) (c == city ? 0 : 9999);
		for (int i = 0; i < d.generalCounts[from]; i++)
			d.generalTroops[d.cityGenerals[from][i]] = 9000;
		d.cityFood[from] = 5000;
		play.endMonth();
		play.waitScreen(20);
		d.cityDefense[city] = 9999;
		play.press(Play.SELECT);
		d.campaignFood = 1;
		order(play, 0, 5);
		for (int t = 0; t < 200 && play.canvas.effectCode != 7; t++)
			Thread.sleep(25);
		// SELECT leaves the rest of the forced retreat to the caller, which then waits for its own
		// effect code.
		play.press(Play.SELECT);
	}

	@Test
	public void o_theLordsCityLostWithNoWayOutAndTheHeirPickedInAnotherLordsTurn() throws Throwable {
		if (Play.inMidlet(this, "o_theLordsCityLostWithNoWayOutAndTheHeirPickedInAnotherLordsTurn"))
			return;
		Play play = new Play();
		GameData d = play.data;
		// the lord alone holds 洛阳; no city of his lies beside it, and 兖州 lies far off
		short lord = d.lordIds[2];
		// The other general is whichever of the first two entries is not the lord; moving him to
		// 25 leaves the lord alone in 13.
		short other = d.cityGenerals[13][d.cityGenerals[13][0] == lord ? 1 : 0];
		d.unstation(other, (byte) 13);
		d.station(other, (byte) 25);
		d.cityOwners[19] = 0;
		play.press(Play.BACK);
		play.waitScreen(4);
		starvingDefence(play, 13, 20);
		for (int t = 0; t < 200 && play.canvas.effectCode != 9; t++)
			Thread.sleep(25);
		// effectCode 9 follows the retreat with nowhere to go; the lord's home becomes 13 and the
		// city goes to lordIds[3].
		assertEquals(9, play.canvas.effectCode);
		play.press(Play.SELECT);
		waitMessage(play);
		assertEquals("the lord is taken", 13, d.generalHomes[lord]);
		assertEquals(d.lordIds[3], d.cityOwners[13]);
		play.press(Play.SELECT);
		for (int t = 0; t < 100 && d.mapMode != 22; t++)
			Thread.sleep(25);
		// One frame is stepped first; the heir is then chosen while currentFaction is 3, and the
		// message must not end in "战略中.....".
		play.frame();
		assertEquals("袁绍's turn", 3, d.currentFaction);
		assertFalse(play.canvas.message, play.canvas.message.endsWith("战略中....."));
		play.pickCity(25);
		play.waitScreen(7);
		// Every general of city 25 is listed, and row 0 becomes the heir.
		play.choose(d.generalCounts[25], 0);
		waitMessage(play);
		play.press(Play.SELECT);
		play.nextMonth();
	}

	@Test
	public void p_aLostDefenceGivesTheCityUp() throws Throwable {
		if (Play.inMidlet(this, "p_aLostDefenceGivesTheCityUp"))
			return;
		Play play = new Play();
		GameData d = play.data;
		// 陈留 is ours again, held by one general, with 兖州 beside it to fall back on
		d.cityOwners[19] = d.lordIds[2];
		// Whichever of city 25's first two generals is not the lord moves to 19 and defends it
		// alone.
		short general = d.cityGenerals[25][d.cityGenerals[25][0] == d.lordIds[2] ? 1 : 0];
		d.unstation(general, (byte) 25);
		d.station(general, (byte) 19);
		starvingDefence(play, 19, 13);
		// Unlike o_, a retreat city exists, so one more SELECT comes before the wait for
		// effectCode 21.
		play.press(Play.SELECT);
		for (int t = 0; t < 200 && play.canvas.effectCode != 21; t++)
			Thread.sleep(25);
		assertEquals(21, play.canvas.effectCode);
		play.press(Play.SELECT);
		play.waitScreen(4);
		// City 19 passes to the owner of activeCityIndex, the attacker, and the defender ends up
		// as the last general of city 25.
		assertEquals("the attacker's", d.cityOwners[d.activeCityIndex], d.cityOwners[19]);
		assertEquals(general, d.cityGenerals[25][d.generalCounts[25] - 1]);
	}
}
