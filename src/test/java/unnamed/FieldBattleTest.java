package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The field battle and the duel that a melee on the battle map opens: 曹操's army before 洛阳. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FieldBattleTest {

	/** Our unit {@code own} attacks enemy unit {@code enemy}, set beside it; the field battle opens. */
	static void melee(Play play, int own, int enemy) throws Exception {
		GameData d = play.data;
		// Mobility 60 lets the unit reach the enemy placed one column to its right.
		d.mobility = 60;
		WarTest.placeEnemy(d, enemy, d.ownUnitX[own] + 1, d.ownUnitY[own]);
		WarTest.order(play, own, 2);
		WarTest.cursorOn(play, d.enemyUnitX[enemy], d.enemyUnitY[enemy]);
		play.press(Play.SELECT);
		play.waitScreen(21);
	}

	/** Paints until the formation has been applied and the battle runs. */
	static void formation(Play play, int index) throws Exception {
		play.press(Play.RIGHT, index);
		play.press(Play.SELECT);
		// Waits up to 100 frames 20 ms apart; the last frame paints the running battle.
		for (int i = 0; i < 100 && play.data.menuPhase != 1; i++) {
			play.frame();
			Thread.sleep(20);
		}
		play.frame();
	}

	/** Opens the order panel and the strategy list, and picks strategy {@code index}. */
	static void strategy(Play play, int index) throws Exception {
		play.press(Play.SELECT);
		// The strategy entry is fifth in the order panel.
		play.press(Play.RIGHT, 4);
		play.press(Play.SELECT);
		play.press(Play.RIGHT, index);
		play.press(Play.SELECT);
	}

	/** Sets both sides' groups down: our columns and rows, then theirs, as {@code at} gives them. */
	static void groupsAt(GameData d, int[][] at) {
		// Slot 0 of each side is its commander. at[0] and at[1] are our columns and rows, at[2]
		// and at[3] theirs.
		for (int i = 0; i < 4; i++) {
			d.unitColumns[0][i] = (byte) at[0][i];
			d.unitRows[0][i] = (byte) at[1][i];
			d.unitColumns[1][i] = (byte) at[2][i];
			d.unitRows[1][i] = (byte) at[3][i];
		}
	}

	/** Paints until the field battle is decided, reads the message, and returns to the battle map. */
	static int outcome(Play play) throws Exception {
		GameData d = play.data;
		// Waits up to 600 frames, about 12 s; a battle still running then leaves code 0 and reads
		// message 0.
		for (int i = 0; i < 600 && d.battleEndCode == 0; i++) {
			play.frame();
			Thread.sleep(20);
		}
		int code = d.battleEndCode;
		play.frame();
		// Two more frames show the end before SELECT takes us back to the battle map (screen 20),
		// which shows the message for the code.
		play.frame();
		play.press(Play.SELECT);
		play.waitScreen(20);
		assertEquals(GameStrings.battleMessages[code], d.battleMessage);
		play.press(Play.BACK);
		return code;
	}

	@Test
	public void a_theFormationPlacesBothSidesAndTheGroupsFightByTheirOrders() throws Throwable {
		if (Play.inMidlet(this, "a_theFormationPlacesBothSidesAndTheGroupsFightByTheirOrders"))
			return;
		Play play = CampaignTest.newGameAsCaoCao();
		GameData d = play.data;
		play.press(Play.SELECT);
		WarTest.march(play, 13, 3, 1, 2);
		WarTest.placeOwn(d, 0, 10, 8);
		WarTest.placeOwn(d, 1, 10, 12);
		short enemy = d.enemyGeneralIds[1];
		// 40 troops leave the enemy general too weak to hold.
		d.generalTroops[enemy] = 40;
		melee(play, 1, 1);
		formation(play, 2);
		// Formation 2 sets our four groups in columns 1 to 4 of row 3; the enemy commander opens
		// in column 14.
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, d.unitColumns[0]);
		assertArrayEquals(new byte[] { 3, 3, 3, 3 }, d.unitRows[0]);
		assertEquals(14, d.unitColumns[1][0]);
		// the commander stands by, his three groups go forward
		play.press(Play.SELECT);
		assertEquals(2, d.menuPhase);
		play.press(Play.RIGHT);
		play.press(Play.SELECT);
		// Order 1 keeps the commander in column 1 throughout the battle.
		assertEquals(1, d.menuColumns[0]);
		int code = outcome(play);
		assertTrue(code == 1 || code == 3 || code == 5);
		assertEquals(1, d.unitColumns[0][0]);
		assertFalse(GameData.alive(d.enemyUnitStatus[1]));
	}

	@Test
	public void b_strategiesCostPointsAndOnlyOneWorksAtATime() throws Throwable {
		if (Play.inMidlet(this, "b_strategiesCostPointsAndOnlyOneWorksAtATime"))
			return;
		Play play = new Play();
		GameData d = play.data;
		melee(play, 0, 2);
		formation(play, 0);
		// 2 points fall short of 咒缚, which costs 3: 50 becomes 47.
		d.tacticPoints = 2;
		strategy(play, 0);
		assertEquals("战术能力不够", play.get("effectText"));
		play.frame();
		play.press(Play.SELECT);
		d.tacticPoints = 50;
		d.intellect[6] = 127;
		strategy(play, 0);
		assertEquals("计策[咒缚] 施用成功！", play.get("effectText"));
		assertEquals(50 - 3, d.tacticPoints);
		// The high four bits hold the strategy in effect; while they are set, another is refused.
		assertEquals(1, d.leftStrategyCode >> 4);
		play.press(Play.SELECT);
		strategy(play, 0);
		assertEquals("计策使用中!", play.get("effectText"));
		// the commander falls back to his own edge and leaves the field
		play.press(Play.SELECT);
		play.press(Play.RIGHT);
		play.press(Play.SELECT);
		assertEquals(6, outcome(play));
		assertFalse(GameData.alive(d.ownUnitStatus[0]));
	}

	@Test
	public void c_burningAndAChallengeThatEndsInTheDuel() throws Throwable {
		if (Play.inMidlet(this, "c_burningAndAChallengeThatEndsInTheDuel"))
			return;
		Play play = new Play();
		GameData d = play.data;
		d.intellect[9] = 127;
		melee(play, 1, 0);
		formation(play, 0);
		d.tacticPoints = 50;
		int before = d.rightTroops[1] + d.rightTroops[2] + d.rightTroops[3];
		strategy(play, 5);
		assertTrue(play.canvas.blastBurning);
		// The burn lasts up to 100 frames; only after it are their three groups' troops lower.
		for (int i = 0; i < 100 && play.canvas.blastBurning; i++) {
			play.frame();
			Thread.sleep(20);
		}
		assertFalse(play.canvas.blastBurning);
		play.frame();
		assertTrue(d.rightTroops[1] + d.rightTroops[2] + d.rightTroops[3] < before);
		strategy(play, 1);
		assertEquals("计策[挑战] 施用成功！", play.get("effectText"));
		play.press(Play.SELECT);
		// A successful 挑战 opens the duel on screen 22.
		play.waitScreen(22);
		// 董卓 is a lord: he never gives in; our general, as loyal as a lord, may not give in either
		d.generalLoyalty[9] = 100;
		play.press(Play.RIGHT, 5);
		play.press(Play.SELECT);
		assertEquals(GameStrings.lordCannotSurrender, play.get("effectText"));
		play.press(Play.SELECT);
		assertFalse(d.tryPersuade((short) 9, (short) 19));
		// away on a swift horse, with a cool head against a dull one
		d.generalMounts[9] = 13;
		d.intellect[19] = -100;
		play.press(Play.LEFT);
		play.press(Play.SELECT);
		for (int i = 0; i < 200 && d.duelFinished == 0; i++) {
			play.frame();
			Thread.sleep(20);
			// Result 3 waits for a key before the duel goes on.
			if (((Number) play.get("duelResult")).intValue() == 3)
				play.press(Play.SELECT);
		}
		assertEquals("ours got away", 6, d.duelOutcome);
		play.waitScreen(20);
		assertEquals(GameStrings.battleMessages[6], d.battleMessage);
		play.press(Play.BACK);
		// nobody is left on the field: the battle is lost
		play.waitScreen(6);
		// 洛阳 stays with 董卓's force in slot 5.
		assertEquals(d.lordIds[5], d.cityOwners[13]);
	}

	@Test
	public void d_theDuelRules() throws Throwable {
		if (Play.inMidlet(this, "d_theDuelRules"))
			return;
		Play play = new Play();
		GameData d = play.data;
		// The canvas names the two fighters: 张飞 (3) and 简雍 (4).
		play.canvas.general = 3;
		play.canvas.opponent = 4;
		// 张飞 (98) against 简雍 (40): the clash goes his way, and back against him the other way
		assertTrue(d.computeDuelDamage((short) 3, d.strength[3], d.generalSkill[3]) > 0);
		assertTrue(d.computeDuelDamage((short) 4, d.strength[4], d.generalSkill[4]) < 0);
		// Worked: strength 98 gives at least 98 / 8 = 12.
		assertTrue(d.computeStrikeDamage((short) 3, d.strength[3], d.generalSkill[3]) >= 98 / 8);
		d.generalLoyalty[4] = 0;
		d.hitPoints[4] = 1;
		assertTrue("worn out and disloyal, he yields", d.tryPersuade((short) 3, (short) 4));
		d.endDuel(true);
		assertEquals(5, d.duelOutcome);
		d.endDuel(false);
		assertEquals(6, d.duelOutcome);
		// a won duel may bring a famous weapon, which the winner then holds
		java.lang.reflect.Field weapon = GameData.class.getDeclaredField("duelWeapon");
		weapon.setAccessible(true);
		int won = -1;
		// The private weapon marker is reset to −2 before each roll, for at most 100 rolls. If
		// none brings a weapon, won stays −1 and the array read below throws.
		for (int i = 0; i < 100 && won < 0; i++) {
			weapon.setInt(d, -2);
			won = d.nextDuelEvent();
		}
		assertEquals(GameStrings.weaponDescriptions[won], "获得兵器 " + d.itemNames[d.generalWeapons[3]]);
	}

	@Test
	public void e_surroundingStrikesWhatBlocksAndRetreatLeavesContact() throws Throwable {
		if (Play.inMidlet(this, "e_surroundingStrikesWhatBlocksAndRetreatLeavesContact"))
			return;
		Play play = new Play();
		GameData d = play.data;
		WarTest.march(play, 13, d.generalCounts[19], 1, 2);
		d.generalTroops[d.ownGeneralIds[0]] = 800;
		d.generalTroops[d.enemyGeneralIds[0]] = 8;
		melee(play, 0, 0);
		formation(play, 0);
		// with the orders panel open the battle waits: our 包围 group 1 has an enemy group beside
		// it and their commander far off; our commander, ordered 撤退, has an enemy group beside him
		play.press(Play.SELECT);
		// Worked: our group 1 at column 3, row 1 has their group 1 at column 4 beside it, with
		// their commander far off at column 15. Our commander at column 1, row 3 has their group 2
		// at column 2.
		groupsAt(d, new int[][] { { 1, 3, 5, 6 }, { 3, 1, 6, 6 }, { 15, 4, 2, 14 }, { 3, 1, 3, 6 } });
		d.menuColumns[0] = 2;
		// Commander 2 is 撤退, group 1 gets 3, 包围, and the others 1.
		d.menuColumns[1] = 3;
		d.menuColumns[2] = d.menuColumns[3] = 1;
		// BACK closes the panel and the battle runs on.
		play.press(Play.BACK);
		assertEquals(6, outcome(play));
		assertFalse("the group beside ours was struck", d.visibleFlag[1][1]);
		assertTrue("the commander left rather than fought", d.visibleFlag[1][2]);
	}
}
