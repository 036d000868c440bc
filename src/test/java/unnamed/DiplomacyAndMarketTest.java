/*
 * Drives 曹操's diplomacy and shop commands from 陈留 and checks their results in the game data. Each
 * test hands itself to the running MIDlet through Play.inMidlet. The first test starts a new game
 * and the others reuse it in name order. Outcomes that rest on chance are forced by setting a
 * value such as reputation, intellect or loyalty past its range: -300 against 300, 127, or 0.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * City commands, part two, from 曹操's 陈留 (19): 同盟, 离间, 招揽, 金粮, 武器, 学院 and 医馆. Chances are
 * settled by setting the reputation, intellect or loyalty they rest on beyond their range.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DiplomacyAndMarketTest {

	@Test
	public void a_allianceByReputationBlocksAttacksAndShowsOnTheMap() throws Throwable {
		if (Play.inMidlet(this, "a_allianceByReputationBlocksAttacksAndShowsOnTheMap"))
			return;
		// A fresh game discards the 兖州 state that CityCommandsTest left.
		Play play = CampaignTest.newGameAsCaoCao();
		GameData d = play.data;
		play.press(Play.SELECT);
		d.ordersLeft = 9;
		// At -300 the alliance is refused, and at 300 further on it succeeds. Both attempts pick
		// the fourth force, reached with DOWN 3.
		d.factionValues[2] = -300;
		play.command(3, 0);
		play.waitScreen(15);
		assertEquals(6, d.forceCount);
		play.press(Play.DOWN, 3);
		play.press(Play.SELECT);
		play.press(Play.SELECT);
		play.waitScreen(10);
		assertEquals("同盟失败", d.executeText);
		play.press(Play.SELECT);
		d.factionValues[2] = 300;
		play.command(3, 0);
		play.press(Play.DOWN, 3);
		play.press(Play.SELECT);
		play.press(Play.SELECT);
		play.waitScreen(10);
		assertEquals("成功结盟", d.executeText);
		// the fourth other force is 董卓 (slot 5), in 洛阳 (13) beside 陈留
		assertTrue(d.alliances[5][2]);
		// The alliance blocks attacks on 洛阳 (13) only; city 20 stays open.
		assertTrue(d.isAttackBlocked((byte) 13));
		assertFalse(d.isAttackBlocked((byte) 20));
		play.press(Play.SELECT);
		play.command(0, 1);
		play.pickCity(13);
		// Selecting an ally's city leaves the map up instead of opening the general list.
		assertEquals("an ally's city is no target", 4, play.canvas.currentScreen);
		play.press(Play.BACK);
		play.command(3, 3);
		play.cursorTo(13);
		assertTrue(((String) play.get("message")).endsWith("(盟)"));
		play.press(Play.BACK);
		play.waitScreen(6);
		play.command(3, 0);
		// Six forces were offered before; the ally drops out, leaving five.
		assertEquals("an ally is not offered again", 5, d.forceCount);
		play.press(Play.BACK);
		play.waitScreen(6);
	}

	@Test
	public void b_sowingDiscordLowersLoyaltyButNeverALords() throws Throwable {
		if (Play.inMidlet(this, "b_sowingDiscordLowersLoyaltyButNeverALords"))
			return;
		Play play = new Play();
		GameData d = play.data;
		d.intellect[5] = 127;
		d.generalLoyalty[20] = 40;
		play.command(3, 1);
		// Sowing discord puts the strategic map in mode 20.
		assertEquals(20, d.mapMode);
		play.pickCity(19);
		assertEquals("not one's own city", 4, play.canvas.currentScreen);
		play.pickCity(13);
		play.waitScreen(7);
		// Row 0 of 洛阳's list is the lord, so the attempt fails even at intellect 127; row 1,
		// general 20, succeeds next.
		play.choose(3, 0);
		play.waitScreen(10);
		assertEquals("离间失败", d.executeText);
		assertEquals(19, d.currentCity);
		play.press(Play.SELECT);
		play.command(3, 1);
		play.pickCity(13);
		play.choose(3, 1);
		play.waitScreen(10);
		assertEquals("离间成功", d.executeText);
		// Loyalty 40 drops by 10 to 19, so it ends between 40 − 19 = 21 and 40 − 10 = 30.
		assertTrue(d.generalLoyalty[20] >= 21 && d.generalLoyalty[20] <= 30);
		play.press(Play.SELECT);
	}

	@Test
	public void c_winningOverBringsTheGeneralButNeverALord() throws Throwable {
		if (Play.inMidlet(this, "c_winningOverBringsTheGeneralButNeverALord"))
			return;
		Play play = new Play();
		GameData d = play.data;
		d.factionValues[2] = 100;
		d.generalLoyalty[20] = 0;
		d.generalLoyalty[19] = 0;
		play.command(3, 2);
		play.pickCity(13);
		// Row 0 is again the lord and always refuses. Row 1, general 20 at loyalty 0, joins as the
		// fourth name in 陈留's list and leaves 洛阳 two generals.
		play.choose(3, 0);
		play.waitScreen(10);
		assertEquals("招揽失败", d.executeText);
		play.press(Play.SELECT);
		play.command(3, 2);
		play.pickCity(13);
		play.choose(3, 1);
		play.waitScreen(10);
		assertEquals("招揽成功", d.executeText);
		assertEquals(20, d.cityGenerals[19][3]);
		assertEquals(2, d.generalCounts[13]);
		play.press(Play.SELECT);
		play.waitScreen(6);
		assertEquals(19, d.currentCity);
	}

	@Test
	public void d_marketSellsGoldForFood() throws Throwable {
		if (Play.inMidlet(this, "d_marketSellsGoldForFood"))
			return;
		Play play = new Play();
		GameData d = play.data;
		short gold = d.cityGold[19], food = d.cityFood[19];
		play.command(4, 0);
		play.waitScreen(16);
		play.press(Play.SELECT);
		// LEFT 2 and UP 3 enter 300 gold, which buys 400 food here.
		play.press(Play.LEFT, 2);
		play.press(Play.UP, 3);
		play.press(Play.SELECT);
		play.press(Play.SELECT);
		play.waitScreen(10);
		assertEquals("交易成功", d.executeText);
		assertEquals(gold - 300, d.cityGold[19]);
		assertEquals(food + 400, d.cityFood[19]);
		play.press(Play.SELECT);
	}

	@Test
	public void e_weaponShopEquipsOrRefuses() throws Throwable {
		if (Play.inMidlet(this, "e_weaponShopEquipsOrRefuses"))
			return;
		Play play = new Play();
		GameData d = play.data;
		d.ordersLeft = 9;
		d.cityShopTypes[19] = 3;
		d.cityGold[19] = 1000;
		play.command(4, 1);
		// Row 1 of 陈留's four generals is 夏侯惇, general 6; the first shelf's weapon 3 costs the 200
		// gold between 1000 and 800.
		play.choose(4, 1);
		play.waitScreen(17);
		play.press(Play.SELECT);
		play.press(Play.SELECT);
		play.waitScreen(10);
		assertEquals("成功购得武器", d.executeText);
		assertEquals(3, d.generalWeapons[6]);
		assertEquals(800, d.cityGold[19]);
		play.press(Play.SELECT);
		// armour and a horse each go to their own slot
		for (int shelf = 1; shelf <= 2; shelf++) {
			// RIGHT moves to the armour shelf, then the horse shelf. Each purchase fills only its
			// own slot, so the weapon stays 3.
			play.command(4, 1);
			play.choose(4, 1);
			play.press(Play.RIGHT, shelf);
			play.press(Play.SELECT);
			play.press(Play.SELECT);
			play.waitScreen(10);
			play.press(Play.SELECT);
		}
		assertEquals(d.shopArmors[3][0], d.generalArmor[6]);
		assertEquals(d.shopHorses[3][0], d.generalMounts[6]);
		assertEquals(3, d.generalWeapons[6]);
		// 赤兔 asks a skill above 95; 夏侯惇 has 90
		play.command(4, 1);
		play.choose(4, 1);
		play.press(Play.RIGHT, 2);
		play.press(Play.DOWN, 3);
		play.press(Play.SELECT);
		play.press(Play.SELECT);
		play.waitScreen(10);
		assertEquals("阁下无能力购买此兵器!", d.executeText);
		play.press(Play.SELECT);
		d.cityGold[19] = 50;
		// At 50 gold the weapon is refused and no gold is taken.
		play.command(4, 1);
		play.choose(4, 1);
		play.press(Play.SELECT);
		play.press(Play.SELECT);
		play.waitScreen(10);
		assertEquals("金子不足,无法购买兵器!", d.executeText);
		assertEquals(50, d.cityGold[19]);
		play.press(Play.SELECT);
		play.waitScreen(6);
		// Only the three purchases took orders; both refusals left the count untouched: 9 − 3 = 6.
		assertEquals(6, d.ordersLeft);
	}

	@Test
	public void f_academyAndClinicArePaidFor() throws Throwable {
		if (Play.inMidlet(this, "f_academyAndClinicArePaidFor"))
			return;
		Play play = new Play();
		GameData d = play.data;
		d.cityGold[19] = 200;
		int wits = d.intellect[9];
		d.hitPoints[9] = 20;
		play.command(4, 2);
		// Row 2 is general 9, whose intellect rises by 1 to 5 and whose hit points, set to 20, the
		// clinic restores to 100.
		play.choose(4, 2);
		play.waitScreen(10);
		assertEquals("武将智力得到提高", d.executeText);
		assertTrue(d.intellect[9] > wits && d.intellect[9] <= wits + 5);
		play.press(Play.SELECT);
		play.command(4, 3);
		play.choose(4, 2);
		play.waitScreen(10);
		assertEquals("体力恢复了", d.executeText);
		assertEquals(100, d.hitPoints[9]);
		assertEquals(200 - GameData.ACADEMY_COST - GameData.CLINIC_COST, d.cityGold[19]);
		play.press(Play.SELECT);
		// After both payments the gold is too little for the academy, which is refused.
		play.command(4, 2);
		play.choose(4, 2);
		play.waitScreen(10);
		assertEquals("金子不足!", d.executeText);
		play.press(Play.SELECT);
	}
}
