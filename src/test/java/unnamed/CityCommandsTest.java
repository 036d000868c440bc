/*
 * Drives the game's city commands through real key presses from 曹操's side, starting in 陈留 (19) and
 * 兖州 (25), and checks the game data each command leaves behind. Every test hands itself to the
 * running MIDlet through Play.inMidlet. Only the first test starts a new game; each later one
 * attaches with new Play() to the same running game and builds on its state. NAME_ASCENDING fixes
 * that order: 兖州 ends up as the current city, 陈留 is given up, and the order count carries from
 * test to test.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** City commands, part one, from the command menu of 曹操's cities 陈留 (19) and 兖州 (25). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CityCommandsTest {

	@Test
	public void a_moveSendsAGeneralToANeighbour() throws Throwable {
		// On the system class loader the body runs in the MIDlet loader's copy, and this copy then
		// returns here. Inside that loader inMidlet returns false and the body below runs.
		if (Play.inMidlet(this, "a_moveSendsAGeneralToANeighbour"))
			return;
		// The later tests get this same game through new Play(), which waits for the canvas's
		// gameData; they see whatever state the earlier tests leave.
		Play play = CampaignTest.newGameAsCaoCao();
		GameData d = play.data;
		play.press(Play.SELECT);
		// Category 0, item 0 is the move order; it puts the strategic map into mode 1 to pick the
		// destination.
		play.command(0, 0);
		assertEquals(1, d.mapMode);
		play.pickCity(25);
		play.waitScreen(7);
		// 曹操, 夏侯惇, 夏侯渊: 夏侯惇 goes, confirmed with yes
		play.choose(3, 1);
		// choose has already confirmed the list; this SELECT answers the yes prompt.
		play.press(Play.SELECT);
		play.waitScreen(10);
		assertEquals("末将即刻出发!", d.executeText);
		// 夏侯惇 is general 6. He lands at index 2 of 兖州's list, and 陈留 keeps two of its three
		// generals.
		assertEquals(6, d.cityGenerals[25][2]);
		assertEquals(2, d.generalCounts[19]);
		play.press(Play.SELECT);
		play.waitScreen(6);
		assertEquals(3, d.ordersLeft);
	}

	@Test
	public void b_theGovernorLeavingAsksForANewOne() throws Throwable {
		if (Play.inMidlet(this, "b_theGovernorLeavingAsksForANewOne"))
			return;
		Play play = new Play();
		GameData d = play.data;
		play.command(0, 0);
		play.pickCity(25);
		// Two generals remain in 陈留. Marking row 0 sends 曹操, the governor, and that opens a
		// single-choice list with no cancel for his successor.
		play.choose(2, 0);
		play.press(Play.SELECT);
		play.waitScreen(7);
		assertTrue(d.singleSelect);
		assertFalse(d.cancelAllowed);
		// One name is left, so its row is 0 and the 决定 row is 1; general 9 becomes 陈留's governor.
		play.choose(1, 0);
		play.waitScreen(10);
		assertEquals(9, d.cityGovernors[19]);
		assertEquals("the lord governs where he goes", 5, d.cityGovernors[25]);
		play.press(Play.SELECT);
		play.waitScreen(6);
	}

	@Test
	public void c_movingEveryoneGivesTheCityUpOnlyWhenConfirmed() throws Throwable {
		if (Play.inMidlet(this, "c_movingEveryoneGivesTheCityUpOnlyWhenConfirmed"))
			return;
		Play play = new Play();
		GameData d = play.data;
		play.command(0, 0);
		play.pickCity(25);
		play.choose(1, 0);
		play.press(Play.SELECT);
		// The canvas raises cityEmpty when the selection would leave 陈留 with nobody in it.
		assertTrue(((Boolean) play.get("cityEmpty")).booleanValue());
		// RIGHT and SELECT refuse the prompt: the list comes back and 陈留 keeps its owner. The
		// second attempt below accepts with a plain SELECT.
		play.press(Play.RIGHT);
		play.press(Play.SELECT);
		play.waitScreen(7);
		assertEquals(d.lordIds[2], d.cityOwners[19]);
		play.choose(1, 0);
		play.press(Play.SELECT);
		play.press(Play.SELECT);
		play.waitScreen(10);
		// Once confirmed, the city has owner 0 and no generals, and the current city follows the
		// army to 兖州.
		assertEquals(0, d.cityOwners[19]);
		assertEquals(0, d.generalCounts[19]);
		assertEquals(25, d.currentCity);
		play.press(Play.SELECT);
		play.waitScreen(6);
	}

	@Test
	public void d_recruitCostsTwentyGoldAHundred() throws Throwable {
		if (Play.inMidlet(this, "d_recruitCostsTwentyGoldAHundred"))
			return;
		Play play = new Play();
		GameData d = play.data;
		// Orders are set to a known 9 so that the single order spent shows as 8.
		d.ordersLeft = 9;
		short gold = d.cityGold[25], reserve = d.reserveTroops[25];
		play.command(0, 2);
		play.waitScreen(8);
		// LEFT twice reaches the hundreds digit and UP three times makes it 3, so 300 troops are
		// recruited; 300 / 100 × 20 gives the 60 gold checked below.
		play.press(Play.LEFT, 2);
		play.press(Play.UP, 3);
		play.press(Play.SELECT);
		play.press(Play.SELECT);
		assertEquals(reserve + 300, d.reserveTroops[25]);
		assertEquals(gold - 60, d.cityGold[25]);
		play.press(Play.BACK);
		play.waitScreen(6);
		assertEquals(8, d.ordersLeft);
	}

	@Test
	public void e_transportTakesGoldToANeighbour() throws Throwable {
		if (Play.inMidlet(this, "e_transportTakesGoldToANeighbour"))
			return;
		Play play = new Play();
		GameData d = play.data;
		// 陈留 was given up in c_, so it is handed back to the lord to serve as an own neighbour.
		d.cityOwners[19] = d.lordIds[2];
		short here = d.cityGold[25], there = d.cityGold[19];
		play.command(0, 3);
		play.pickCity(19);
		play.waitScreen(9);
		play.press(Play.SELECT);
		// The same digit editing enters 100 gold; DOWN 3 then reaches the confirm row.
		play.press(Play.LEFT, 2);
		play.press(Play.UP);
		play.press(Play.SELECT);
		play.press(Play.DOWN, 3);
		play.press(Play.SELECT);
		play.waitScreen(10);
		assertEquals(here - 100, d.cityGold[25]);
		assertEquals(there + 100, d.cityGold[19]);
		play.press(Play.SELECT);
	}

	@Test
	public void f_moveAndTransportNeedAnOwnNeighbour() throws Throwable {
		if (Play.inMidlet(this, "f_moveAndTransportNeedAnOwnNeighbour"))
			return;
		Play play = new Play();
		GameData d = play.data;
		// With 陈留 unowned, 兖州 has no own neighbour, so the move skips the map and goes straight to
		// the result screen.
		d.cityOwners[19] = 0;
		play.command(0, 0);
		play.waitScreen(10);
		assertEquals("无目标城池!", d.executeText);
		play.press(Play.SELECT);
		play.waitScreen(6);
		// 7 is the 9 set in d_, less one order for the recruit and one for the transport.
		assertEquals("a refusal takes no order", 7, d.ordersLeft);
	}

	@Test
	public void g_searchFindsATalentWhomEmployWins() throws Throwable {
		if (Play.inMidlet(this, "g_searchFindsATalentWhomEmployWins"))
			return;
		Play play = new Play();
		GameData d = play.data;
		play.command(1, 1);
		play.waitScreen(10);
		assertEquals("此城无人可登用", d.executeText);
		play.press(Play.SELECT);
		// 赵云 is hidden in 兖州, and a lord of great virtue always finds him and wins him over
		d.generalHomes[32] = -25;
		d.factionValues[2] = 300;
		// The search turns the hidden home -25 into 25. Employ later sets it to 0 and appends
		// general 32 at the end of 兖州's list.
		play.command(1, 0);
		play.waitScreen(11);
		assertEquals(3, d.categoryIndex);
		assertEquals(25, d.generalHomes[32]);
		play.press(Play.SELECT);
		play.waitScreen(6);
		play.command(1, 1);
		play.waitScreen(7);
		play.choose(1, 0);
		play.waitScreen(10);
		assertEquals("登用成功", d.executeText);
		assertEquals(32, d.cityGenerals[25][d.generalCounts[25] - 1]);
		assertEquals(0, d.generalHomes[32]);
		play.press(Play.SELECT);
	}

	@Test
	public void h_rewardRaisesLoyaltyAndEachFormOpensAfresh() throws Throwable {
		if (Play.inMidlet(this, "h_rewardRaisesLoyaltyAndEachFormOpensAfresh"))
			return;
		Play play = new Play();
		GameData d = play.data;
		d.ordersLeft = 9;
		// The general in slot 1 is the one marked by choose row 1 in the loop.
		short general = d.cityGenerals[25][1];
		int loyalty = d.generalLoyalty[general] = 50;
		short gold = d.cityGold[25];
		for (int round = 1; round <= 2; round++) {
			play.command(1, 2);
			play.choose(d.generalCounts[25], 1);
			play.waitScreen(12);
			play.press(Play.SELECT);
			play.press(Play.LEFT);
			// LEFT once reaches the tens digit, and UP 5 gives 50 gold for 10 loyalty. Round two
			// repeats the same keys and still pays 50, so the form starts from zero each time:
			// gold −100 and loyalty 60 + 10 = 70 in total.
			play.press(Play.UP, 5);
			play.press(Play.SELECT);
			play.press(Play.DOWN);
			play.press(Play.SELECT);
			play.waitScreen(10);
			assertEquals(gold - 50 * round, d.cityGold[25]);
			assertEquals(loyalty + 10 * round, d.generalLoyalty[general]);
			play.press(Play.SELECT);
		}
		// 输送 right after: 1500 gold, past the food row and back and edited again, arrives whole
		d.cityOwners[19] = d.lordIds[2];
		// 3000 gold covers the 1500 sent, and 陈留 is made an own city again as in e_.
		d.cityGold[25] = 3000;
		short there = d.cityGold[19];
		play.command(0, 3);
		play.pickCity(19);
		play.waitScreen(9);
		play.press(Play.SELECT);
		// The hundreds digit takes 5 and the thousands digit 1, giving 1500. The DOWN and UP that
		// follow leave and re-enter the rows before confirming, and the amount must survive that.
		play.press(Play.LEFT, 2);
		play.press(Play.UP, 5);
		play.press(Play.LEFT);
		play.press(Play.UP);
		play.press(Play.SELECT);
		play.press(Play.DOWN);
		play.press(Play.UP);
		play.press(Play.SELECT, 2);
		play.press(Play.DOWN, 3);
		play.press(Play.SELECT);
		play.waitScreen(10);
		assertEquals(there + 1500, d.cityGold[19]);
		play.press(Play.SELECT);
	}

	@Test
	public void i_appointIsRefusedWhereTheLordGoverns() throws Throwable {
		if (Play.inMidlet(this, "i_appointIsRefusedWhereTheLordGoverns"))
			return;
		Play play = new Play();
		GameData d = play.data;
		// With the lord as governor, appointing goes straight to the refusal text.
		play.command(1, 3);
		play.waitScreen(10);
		assertEquals("此城乃君主治所!", d.executeText);
		play.press(Play.SELECT);
		// With slot 1 made governor, an appointment is allowed, and row 2's general takes the
		// post.
		d.cityGovernors[25] = d.cityGenerals[25][1];
		play.command(1, 3);
		play.choose(d.generalCounts[25], 2);
		play.waitScreen(10);
		assertEquals(d.cityGenerals[25][2], d.cityGovernors[25]);
		assertTrue(d.executeText.endsWith(" 吾誓与此城同命!"));
		play.press(Play.SELECT);
	}

	@Test
	public void j_developmentRaisesByPoliticsUpToTheCap() throws Throwable {
		if (Play.inMidlet(this, "j_developmentRaisesByPoliticsUpToTheCap"))
			return;
		Play play = new Play();
		GameData d = play.data;
		// Four developments take four orders: 9 becomes the 5 checked after the loop.
		d.ordersLeft = 9;
		short general = d.cityGenerals[25][1];
		String[] done = { "本城农业水平提高了!", "城市的经济迅猛发展!", "本城抗灾能力提高", "城市秩序更加稳定" };
		short[][] values = { d.cityAgriculture, d.cityCommerce, d.cityDefense, d.cityMorale };
		for (int column = 0; column < 4; column++) {
			short before = values[column][25], gold = d.cityGold[25];
			play.command(2, column);
			play.choose(d.generalCounts[25], 1);
			play.waitScreen(13);
			play.press(Play.SELECT);
			play.waitScreen(10);
			assertEquals(done[column], d.executeText);
			assertEquals(gold - GameData.DEVELOP_COST, d.cityGold[25]);
			// Agriculture and commerce rise by 10 + politics/5 and are capped at 999; defence and
			// order rise by 2 + politics/20 and are capped at 100. With politics 80 that is 26 and
			// 6.
			int rise = column < 2 ? 10 + d.politics[general] / 5 : 2 + d.politics[general] / 20;
			assertEquals(Math.min(before + rise, column < 2 ? 999 : 100), values[column][25]);
			play.press(Play.SELECT);
		}
		assertEquals(5, d.ordersLeft);
		// full, or too poor: no gold and no order is spent
		d.cityAgriculture[25] = 999;
		// Agriculture at its cap of 999 is refused with its own text.
		play.command(2, 0);
		play.choose(d.generalCounts[25], 1);
		play.press(Play.SELECT);
		play.waitScreen(10);
		assertEquals("此城田土广辟", d.executeText);
		play.press(Play.SELECT);
		// 10 gold is too little for a development; the gold stays 10 and the orders stay at 5.
		d.cityGold[25] = 10;
		play.command(2, 1);
		play.choose(d.generalCounts[25], 1);
		play.press(Play.SELECT);
		play.waitScreen(10);
		assertEquals(10, d.cityGold[25]);
		play.press(Play.SELECT);
		play.waitScreen(6);
		assertEquals(5, d.ordersLeft);
	}

	@Test
	public void k_sixteenGeneralsShareTroopsAndConfirmAList() throws Throwable {
		if (Play.inMidlet(this, "k_sixteenGeneralsShareTroopsAndConfirmAList"))
			return;
		Play play = new Play();
		GameData d = play.data;
		// Generals with a nonzero home are stationed in 兖州 until it holds 16, which spreads the
		// general lists over pages.
		for (short g = 1; g < 44 && d.generalCounts[25] < 16; g++)
			if (d.generalHomes[g] != 0) {
				d.generalHomes[g] = 0;
				d.station(g, (byte) 25);
			}
		assertEquals(16, d.generalCounts[25]);
		d.cityGold[25] = 1000;
		short reserve = d.reserveTroops[25];
		play.command(0, 2);
		play.waitScreen(8);
		// LEFT 2 then UP gives 100 troops, as in d_.
		play.press(Play.LEFT, 2);
		play.press(Play.UP);
		play.press(Play.SELECT);
		play.press(Play.SELECT);
		// the 决定 row stands alone on the third page
		play.press(Play.RIGHT, 2);
		// RIGHT 2 turns to the third page, where SELECT hits 决定.
		play.press(Play.SELECT);
		play.press(Play.SELECT);
		play.waitScreen(6);
		assertEquals(reserve + 100, d.reserveTroops[25]);
		play.command(1, 2);
		play.waitScreen(7);
		// In the 16-name reward list, SELECT marks the first row and RIGHT 2 pages reach 决定,
		// opening screen 12. BACK then leaves without paying.
		play.press(Play.SELECT);
		play.press(Play.RIGHT, 2);
		play.press(Play.SELECT);
		play.waitScreen(12);
		play.press(Play.BACK);
		play.waitScreen(6);
	}

	@Test
	public void l_theLastOrderEndsTheMonthOnTheMap() throws Throwable {
		if (Play.inMidlet(this, "l_theLastOrderEndsTheMonthOnTheMap"))
			return;
		Play play = new Play();
		GameData d = play.data;
		d.cityDefense[19] = d.cityDefense[25] = 9999;
		// With one order left, this development is the last. After its result, the next SELECT
		// ends the month and leaves the map, screen 4, showing the first lord's turn.
		d.ordersLeft = 1;
		play.command(2, 3);
		// The 16 generals from k_ still stand in 兖州, so the confirm row again lies two pages on.
		play.press(Play.SELECT);
		play.press(Play.RIGHT, 2);
		play.press(Play.SELECT);
		play.waitScreen(13);
		play.press(Play.SELECT);
		play.waitScreen(10);
		play.press(Play.SELECT);
		assertEquals(4, play.canvas.currentScreen);
		assertEquals("the map is up from the first lord's turn", "刘备 战略中.....", play.canvas.message);
	}
}
