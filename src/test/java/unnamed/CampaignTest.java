/*
 * End-to-end JUnit tests that drive the game through Play by pressing keys, waiting for a screen
 * number and then checking GameData. The tests cover the title, the map, the month's end,
 * intelligence, a faction's fall and both endings. Each test returns at once when Play.inMidlet
 * reports true for its own name. The methods run in name order, so tests that start from a bare
 * Play follow the new game that a_ opens, and the turn counts add up across them.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New game, the strategic map, the month, 情报, a faction's fall and the ending, through the real Sango. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampaignTest {

	/** From the title: the lord list, down to the second lord, yes. */
	static Play newGameAsCaoCao() throws Exception {
		Play play = new Play().atTitle();
		play.press(Play.SELECT);
		assertEquals(2, play.field("titleView"));
		play.press(Play.DOWN);
		play.press(Play.SELECT);
		// Returns only once screen 4, the strategic map the tests expect, is showing.
		play.waitScreen(4);
		return play;
	}

	@Test
	public void a_newGameOpensTheMapAndACityMenu() throws Throwable {
		if (Play.inMidlet(this, "a_newGameOpensTheMapAndACityMenu"))
			return;
		Play play = newGameAsCaoCao();
		GameData d = play.data;
		assertEquals(2, d.playerSlot);
		assertEquals("曹操", d.factionNames[d.playerSlot]);
		assertEquals(1, d.turnCount);
		// City 19 is 陈留, named in the cursor message below; it starts under the player's lord,
		// while city 14 is unowned.
		assertEquals(d.lordIds[2], d.cityOwners[19]);
		assertEquals(0, d.cityOwners[14]);
		assertEquals(4, d.ordersLeft);
		assertEquals("the cursor stands on 陈留", "城池: 陈留 君主:曹操", play.canvas.message);
		play.press(Play.SELECT);
		// Screen 6 is the menu for the city under the cursor, so the current city becomes 19.
		play.waitScreen(6);
		assertEquals(19, d.currentCity);
		play.press(Play.BACK);
		play.waitScreen(4);
	}

	@Test
	public void b_endingTheMonthLetsTheOthersActAndTurnsTheDate() throws Throwable {
		if (Play.inMidlet(this, "b_endingTheMonthLetsTheOthersActAndTurnsTheDate"))
			return;
		Play play = new Play();
		GameData d = play.data;
		short luoyangAgriculture = d.cityAgriculture[13];
		// the player's cities stand too firm for anyone to attack them in these tests
		d.cityDefense[19] = d.cityDefense[25] = 9999;
		play.endMonth();
		// After the others act, control is back with the player, the turn has gone from 1 to 2,
		// and orders are refilled to 4.
		play.nextMonth();
		assertEquals(2, d.turnCount);
		assertEquals(d.playerSlot, d.currentFaction);
		assertTrue("董卓 develops his city", d.cityAgriculture[13] > luoyangAgriculture);
		assertEquals(4, d.ordersLeft);
	}

	@Test
	public void c_intelligenceShowsAnEnemyCity() throws Throwable {
		if (Play.inMidlet(this, "c_intelligenceShowsAnEnemyCity"))
			return;
		Play play = new Play();
		play.press(Play.SELECT);
		play.waitScreen(6);
		// the 战略 row, then its fourth item
		play.press(Play.RIGHT, 3);
		play.press(Play.SELECT);
		play.press(Play.RIGHT, 3);
		play.press(Play.SELECT);
		play.waitScreen(4);
		assertEquals(4, play.data.mapMode);
		// 陈留 lies at row 13, column 17 of the map; 洛阳 at row 11, column 14
		play.press(Play.UP, 2);
		play.press(Play.LEFT, 3);
		play.press(Play.SELECT);
		play.waitScreen(5);
		assertEquals(13, play.data.targetCity);
		assertEquals(5, play.data.targetForce);
		play.press(Play.SELECT);
		assertTrue(((Boolean) play.get("browsingGenerals")).booleanValue());
		play.press(Play.BACK);
		play.waitScreen(6);
		assertEquals(0, play.data.mapMode);
		// Looking at the enemy city and its generals leaves all 4 orders unspent.
		assertEquals(4, play.data.ordersLeft);
		play.press(Play.BACK);
		play.waitScreen(4);
	}

	@Test
	public void d_aFactionWithNoCityFalls() throws Throwable {
		if (Play.inMidlet(this, "d_aFactionWithNoCityFalls"))
			return;
		Play play = new Play();
		GameData d = play.data;
		// 丁原 is left with one city, 并州, empty and unguarded
		for (byte c = 1; c < 37; c++)
			if (d.cityOwners[c] == d.lordIds[6]) {
				// Removes the first general each time, relying on unstation to lower the count.
				while (d.generalCounts[c] > 0)
					d.unstation(d.cityGenerals[c][0], c);
				d.cityOwners[c] = c == 17 ? d.lordIds[6] : 0;
			}
		// City 17 is set to 丁原 even if he did not hold it before the loop.
		d.cityOwners[17] = d.lordIds[6];
		d.reserveTroops[17] = 0;
		d.cityDefense[17] = 0;
		play.endMonth();
		// Polls at most 600 times at 50 ms, about 30 seconds, for the fall message.
		for (int i = 0; i < 600 && !((Boolean) play.get("messagePending")).booleanValue(); i++)
			Thread.sleep(50);
		// Skips the first two characters, so only the fixed tail of the message is compared.
		assertEquals(" 势力灭亡了!", ((String) play.get("effectText")).substring(2));
		assertEquals(0, d.cityCount((byte) 6));
		play.press(Play.SELECT);
		play.nextMonth();
		// b_ moved the turn from 1 to 2, and this month makes 3.
		assertEquals(3, d.turnCount);
	}

	@Test
	public void e_victoryShowsTheEndingAndReturnsToTheTitle() throws Throwable {
		if (Play.inMidlet(this, "e_victoryShowsTheEndingAndReturnsToTheTitle"))
			return;
		Play play = new Play();
		GameData d = play.data;
		play.waitScreen(4);
		for (int c = 1; c < 37; c++)
			d.cityOwners[c] = d.lordIds[d.playerSlot];
		// With every city from 1 to 36 in the player's hands, leaving the map leads to screen 23
		// with option 0 and a rate of 100.
		play.press(Play.BACK);
		play.waitScreen(23);
		assertEquals(0, d.selectedOption);
		assertEquals(100, d.unificationRate);
		for (int i = 0; i < 8; i++)
			play.press(Play.SELECT);
		play.press(Play.SELECT);
		Thread.sleep(300);
		// Once the ending is passed, the display no longer shows the game canvas.
		assertNotSame(play.canvas, Display.getDisplay(Play.midlet).getCurrent());
		Play fresh = new Play().atTitle();
		assertEquals(0, fresh.field("titleView"));
	}

	@Test
	public void f_defeatShowsTheEnding() throws Throwable {
		if (Play.inMidlet(this, "f_defeatShowsTheEnding"))
			return;
		Play play = newGameAsCaoCao();
		GameData d = play.data;
		// Cities 19 and 25 are the ones b_ made firm; with both cleared the player holds nothing,
		// so the ending shows option 1 and a rate of 0.
		d.cityOwners[19] = 0;
		d.cityOwners[25] = 0;
		play.press(Play.BACK);
		play.waitScreen(23);
		assertEquals(1, d.selectedOption);
		assertEquals(0, d.unificationRate);
	}
}
