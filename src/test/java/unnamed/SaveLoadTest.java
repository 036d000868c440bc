/*
 * Drives the emulator through saving, loading and the settings screen by key presses, then checks
 * GameData and canvas fields. NAME_ASCENDING and the a_/b_/c_ prefixes fix the run order, and each
 * test builds on what the one before it left. b_ restarts to the title and loads the slot that a_
 * wrote. c_ goes on in the game that b_ loaded. The slot helper serves both the save command (5,
 * 0) and the load command (5, 1), which both stop on screen 18.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 存储 and 读取 through the emulator's record store, from the command menu and the title, and 环境. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {

	/** On screen 18: the slot {@code slot}, then yes. */
	static void slot(Play play, int slot) throws Exception {
		play.waitScreen(18);
		// Moves down slot rows from where the cursor starts; a_ saves with slot 1 and later finds
		// the header data at index 1 of the saveSlot arrays.
		play.press(Play.DOWN, slot);
		play.press(Play.SELECT);
		play.press(Play.SELECT);
	}

	@Test
	public void a_aSaveInSlotTwoIsLoadedBackAsItWas() throws Throwable {
		if (Play.inMidlet(this, "a_aSaveInSlotTwoIsLoadedBackAsItWas"))
			return;
		Play play = CampaignTest.newGameAsCaoCao();
		GameData d = play.data;
		d.cityDefense[19] = d.cityDefense[25] = 9999;
		// The alliance is set both ways before the save and cleared one way after it, so only a
		// real load can bring back the true value asserted at the end.
		d.alliances[2][4] = d.alliances[4][2] = true;
		play.press(Play.SELECT);
		play.command(5, 1);
		play.waitScreen(18);
		play.press(Play.SELECT);
		play.waitScreen(6);
		play.command(5, 0);
		slot(play, 1);
		play.waitScreen(6);
		// The snapshot is taken after the save, so the asserts after loading compare against the
		// saved state, not the one changed below.
		short gold = d.cityGold[19];
		short[] generals = d.cityGenerals[19].clone();
		// play on: a month, and a general sent away
		d.cityGold[19] = 1;
		d.unstation((short) 6, (byte) 19);
		d.alliances[2][4] = false;
		play.press(Play.BACK);
		play.waitScreen(4);
		play.endMonth();
		play.nextMonth();
		play.pickCity(19);
		play.command(5, 1);
		play.waitScreen(18);
		// The header fields can be read without loading: used flag 1, the lord's name and month 1,
		// even though the game has since moved on a month.
		assertEquals(1, d.saveSlotUsed[1]);
		assertEquals("曹操", d.saveSlotNames[1]);
		assertEquals(1, d.saveSlotMonths[1]);
		slot(play, 1);
		play.waitScreen(4);
		// turnCount back at 1 shows that the month played since the save was undone.
		assertEquals(1, d.turnCount);
		assertEquals(190, d.yearNum);
		assertEquals(gold, d.cityGold[19]);
		assertEquals(3, d.generalCounts[19]);
		assertEquals(generals[1], d.cityGenerals[19][1]);
		assertEquals(d.lordIds[2], d.cityOwners[25]);
		assertTrue(d.alliances[2][4]);
		assertEquals(4, d.ordersLeft);
	}

	@Test
	public void b_theTitleLoadsTheSlotAfterARestartButNotAnEmptyOne() throws Throwable {
		if (Play.inMidlet(this, "b_theTitleLoadsTheSlotAfterARestartButNotAnEmptyOne"))
			return;
		// The old displayable is kept so the loop can wait, up to 100 × 20 ms = 2 s, until
		// returnToMenu has replaced it.
		StrategyCanvas old = (StrategyCanvas) Display.getDisplay(Play.midlet).getCurrent();
		((sango.Sango) Play.midlet).returnToMenu();
		for (int i = 0; i < 100 && Display.getDisplay(Play.midlet).getCurrent() == old; i++)
			Thread.sleep(20);
		Play play = new Play();
		// A different canvas shows the MIDlet really restarted, so the slot name read below must
		// have survived outside the old GameData.
		assertNotSame(old, play.canvas);
		play.atTitle();
		play.press(Play.RIGHT);
		play.press(Play.SELECT);
		assertEquals(1, play.field("titleView"));
		assertEquals("曹操", play.data.saveSlotNames[1]);
		// slot 1 (the first) is empty and takes no confirmation
		play.press(Play.UP, 2);
		play.press(Play.SELECT);
		// Selecting an empty slot leaves confirmingSelection false, so the next DOWN still moves
		// the cursor instead of answering a prompt.
		assertFalse(((Boolean) play.get("confirmingSelection")).booleanValue());
		play.press(Play.DOWN);
		play.press(Play.SELECT);
		play.press(Play.SELECT);
		play.waitScreen(4);
		// playerSlot 2 is the same index as lordIds[2], which the tests treat as the player's
		// lord.
		assertEquals(2, play.data.playerSlot);
		assertEquals(1, play.data.turnCount);
		assertEquals(play.data.lordIds[2], play.data.cityOwners[19]);
	}

	@Test
	public void c_settingsKeepTheirChoicesAndReturnToTheMenu() throws Throwable {
		if (Play.inMidlet(this, "c_settingsKeepTheirChoicesAndReturnToTheMenu"))
			return;
		Play play = new Play();
		play.pickCity(19);
		play.command(5, 2);
		play.waitScreen(24);
		// music off, volume one higher
		play.press(Play.RIGHT);
		play.press(Play.DOWN, 2);
		// The volume is read before the RIGHT that raises it, so volume + 1 is the expected level
		// afterwards.
		int volume = ((byte[]) play.get("settings"))[2];
		play.press(Play.RIGHT);
		play.press(Play.SELECT);
		play.press(Play.SELECT);
		play.waitScreen(6);
		assertFalse(((Boolean) play.get("musicOn")).booleanValue());
		assertEquals(volume + 1, play.field("volumeLevel"));
		// With music off, the canvas holds no bgmPlayer.
		assertNull(play.canvas.bgmPlayer);
		play.command(5, 2);
		play.waitScreen(24);
		// Reopening screen 24 shows the choices were kept: settings[0] reads 1 with music off, and
		// settings[2] holds the raised volume.
		assertEquals(1, ((byte[]) play.get("settings"))[0]);
		assertEquals(volume + 1, ((byte[]) play.get("settings"))[2]);
		play.press(Play.BACK);
		play.waitScreen(6);
	}
}
