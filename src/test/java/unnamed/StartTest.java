/*
 * Checks the title menu of the real sango.Sango MIDlet: where atTitle lands, how the cursor wraps,
 * the scrolling text behind the third item, and exit through the fourth. Name order runs z_ last,
 * because it ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start, the title menu, the about text and exit, through the real Sango. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	@Test
	public void a_logoThenTitle() throws Throwable {
		if (Play.inMidlet(this, "a_logoThenTitle"))
			return;
		Play play = new Play().atTitle();
		assertEquals(0, play.field("titleView"));
		assertEquals(0, play.field("selectedIndex"));
	}

	@Test
	public void b_leftAndRightWrapOverFourItems() throws Throwable {
		if (Play.inMidlet(this, "b_leftAndRightWrapOverFourItems"))
			return;
		Play play = new Play().atTitle();
		play.press(Play.RIGHT, 3);
		assertEquals(3, play.field("selectedIndex"));
		// From index 3, one RIGHT wraps to 0 and one LEFT wraps back to 3, so both directions are
		// checked at the edge.
		play.press(Play.RIGHT);
		assertEquals(0, play.field("selectedIndex"));
		play.press(Play.LEFT);
		assertEquals(3, play.field("selectedIndex"));
		play.press(Play.LEFT, 3);
		assertEquals(0, play.field("selectedIndex"));
	}

	@Test
	public void c_aboutScrollsAndBackReturns() throws Throwable {
		if (Play.inMidlet(this, "c_aboutScrollsAndBackReturns"))
			return;
		Play play = new Play().atTitle();
		play.press(Play.RIGHT, 2);
		play.press(Play.SELECT);
		play.waitScreen(25);
		// Scrolling is only checked when the text is longer than a page; UP at the top stays at 0.
		assertTrue("the about text is longer than a page", play.field("totalLines") > play.field("linesPerPage"));
		play.press(Play.UP);
		assertEquals(0, play.field("scrollLine"));
		play.press(Play.DOWN, 2);
		assertEquals(2, play.field("scrollLine"));
		play.press(Play.BACK);
		// Going back to screen 1 resets scrollLine, so the next visit starts at the top.
		play.waitScreen(1);
		assertEquals(0, play.field("scrollLine"));
	}

	@Test
	public void z_fourthItemEndsTheMidlet() throws Throwable {
		if (Play.inMidlet(this, "z_fourthItemEndsTheMidlet")) {
			// On the branch where inMidlet returns true, the check waits 300 ms and then expects
			// the emulator's current MIDlet to be something other than sango.Sango.
			Thread.sleep(300);
			assertNotEquals("sango.Sango", org.microemu.MIDletBridge.getCurrentMIDlet().getClass().getName());
			return;
		}
		Play play = new Play().atTitle();
		// LEFT from index 0 wraps to index 3, the fourth item.
		play.press(Play.LEFT);
		play.press(Play.SELECT);
	}
}
