package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The world events that the month raises on screen 19, each set up and then met by ending 曹操's month. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MonthEventsTest {

	/** Ends the month from the map and returns the text of world event {@code type} once it is up. */
	static String endMonthUntil(Play play, int type) throws Exception {
		StrategyCanvas c = play.canvas;
		// the key is handled only when the month is over, so it is not waited for
		play.data.ordersLeft = 0;
		c.keyPressed(Play.BACK);
		// Waits up to 1500 × 10 ms = 15 s for screen 19 showing the event asked for; other events
		// on the way are passed by.
		for (int i = 0; i < 1500 && (c.currentScreen != 19 || play.data.eventType != type); i++)
			Thread.sleep(10);
		assertEquals(type, play.data.eventType);
		// The extra 50 ms lets the text be set.
		Thread.sleep(50);
		return (String) play.get("effectText");
	}

	@Test
	public void a_aComputerLordsAttackIsAnnounced() throws Throwable {
		if (Play.inMidlet(this, "a_aComputerLordsAttackIsAnnounced"))
			return;
		Play play = CampaignTest.newGameAsCaoCao();
		GameData d = play.data;
		// 袁绍 is mighty and 董卓's 洛阳 the only city worth his while
		for (int c = 1; c < 37; c++)
			d.cityDefense[c] = (short) (c == 13 ? 0 : 9999);
		for (int i = 0; i < d.generalCounts[20]; i++)
			d.generalTroops[d.cityGenerals[20][i]] = 9000;
		assertEquals("袁绍 军攻打 洛阳...", endMonthUntil(play, 0x01));
		// 洛阳 goes back to 9999 so it is no longer the only easy target when the next month turns.
		d.cityDefense[13] = 9999;
		play.nextMonth();
	}

	@Test
	public void b_riotsBreakOutWhereOrderIsLow() throws Throwable {
		if (Play.inMidlet(this, "b_riotsBreakOutWhereOrderIsLow"))
			return;
		Play play = new Play();
		GameData d = play.data;
		for (int c = 1; c < 37; c++)
			d.cityMorale[c] = 100;
		// Only 洛阳 has low order, so the riot must name it.
		d.cityMorale[13] = -100;
		int people = d.cityPopulation[13];
		assertEquals("百姓发生骚乱,波及城市: 洛阳", endMonthUntil(play, 0x0D));
		assertTrue(d.cityPopulation[13] < people);
		play.nextMonth();
	}

	@Test
	public void c_anAllianceEndsWhenTheAllyStandsHigher() throws Throwable {
		if (Play.inMidlet(this, "c_anAllianceEndsWhenTheAllyStandsHigher"))
			return;
		Play play = new Play();
		GameData d = play.data;
		d.alliances[2][5] = d.alliances[5][2] = true;
		d.factionValues[2] = -300;
		assertEquals("董卓\u3000同盟解除!", endMonthUntil(play, 0x0E));
		assertFalse(d.alliances[2][5]);
		// Reputation 80 is restored before the next month.
		d.factionValues[2] = 80;
		play.nextMonth();
	}

	@Test
	public void d_aNeighbourWinsOverADisloyalGeneral() throws Throwable {
		if (Play.inMidlet(this, "d_aNeighbourWinsOverADisloyalGeneral"))
			return;
		Play play = new Play();
		GameData d = play.data;
		d.generalLoyalty[6] = 0;
		d.factionValues[1] = 300;
		// Loyalty 0 and reputation 300 for 刘备's force (slot 1) settle the talk. Its outcome, event
		// 0x11, follows within 3 s, and 夏侯惇 ends up last in city 23's list.
		assertEquals("夏侯惇正与敌方会谈中...", endMonthUntil(play, 0x10));
		for (int i = 0; i < 300 && d.eventType != 0x11; i++)
			Thread.sleep(10);
		Thread.sleep(50);
		assertEquals("糟了,夏侯惇投奔了刘备", play.get("effectText"));
		assertEquals(6, d.cityGenerals[23][d.generalCounts[23] - 1]);
		play.nextMonth();
	}
}
