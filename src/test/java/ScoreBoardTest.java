/*
 * Drives the MIDlet in a headless emulator by pressing keys on the board and reading its fields
 * and painted pixels. Each test goes through start(), which empties the local list so scores saved
 * by earlier tests do not leak in. The in-memory record store lasts across launches within a run,
 * and listsOutliveTheMidlet depends on that.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class ScoreBoardTest
{
	static final int YELLOW = 0xFFFF00,WHITE = 0xFFFFFF;

	/** Starts the MIDlet as the emulator does, ending the one before. */
	static CrystaixMIDlet launch()
	{
		// "--appclassloader system" loads the MIDlet from the test classpath, so the tests can
		// reach its package fields.
		Headless.main(new String[] {"--rms","memory","--appclassloader","system","CrystaixMIDlet"});
		return (CrystaixMIDlet)MIDletBridge.getCurrentMIDlet();
	}

	/** Launches the MIDlet and waits for its menu, with its local list emptied. */
	static CrystaixMIDlet start() throws Exception
	{
		CrystaixMIDlet m = launch();
		// Waiting for the menu ensures startApp has run before the board is touched.
		shows(m,m.menu);

		for (int i = 0;i < 10;i++)
			m.scoreBoard.localScore[i] = new HSItem("ПУСТО",0,0);

		return m;
	}

	static void shows(CrystaixMIDlet m,Displayable d) throws Exception
	{
		// Polls up to 100 times at 50 ms, about five seconds, before failing.
		for (int i = 0;i < 100 && Display.getDisplay(m).getCurrent() != d;i++)
			Thread.sleep(50);

		assertSame(d,Display.getDisplay(m).getCurrent());
	}

	static void press(ScoreBoard b,int... actions)
	{
		for (int a : actions)
			b.keyPressed(b.getKeyCode(a));
	}

	static void select(MainMenu menu,int item)
	{
		menu.setSelectedIndex(item,true);
		// An implicit List reports a choice as SELECT_COMMAND, so this call stands in for the user
		// pressing select.
		menu.commandAction(List.SELECT_COMMAND,menu);
	}

	/** How many of the ten rows the board paints with some text in this colour. */
	static int rows(ScoreBoard b,int color)
	{
		Image img = Image.createImage(176,208);
		b.paint(img.getGraphics());
		int[] rgb = new int[176 * 12];
		int n = 0;

		for (int i = 0;i < 10;i++)
		{
			// Row i is the 12-pixel band starting at y 18+12i, so row 9 covers y 126 to 137.
			img.getRGB(rgb,0,176,0,18 + i * 12,176,12);
			boolean found = false;

			for (int p : rgb)
				found |= (p & 0xFFFFFF) == color;

			n += found ? 1 : 0;
		}

		return n;
	}

	static String names(HSItem[] list)
	{
		StringBuffer sb = new StringBuffer();

		for (int i = 0;i < 10;i++)
			sb.append(list[i].name + " " + list[i].score + " (" + list[i].level + ");");

		return sb.toString();
	}

	@Test
	public void menuOpensBoardBackReturnsAndExitEnds() throws Exception
	{
		CrystaixMIDlet m = start();
		select(m.menu,0);
		shows(m,m.scoreBoard);
		press(m.scoreBoard,Canvas.FIRE);
		shows(m,m.menu);
		select(m.menu,1);
		// A null context means the emulator has ended the MIDlet.
		assertNull(MIDletBridge.getMIDletContext(m));
	}

	@Test
	public void localListInYellowThenGlobalListInWhite() throws Exception
	{
		ScoreBoard b = start().scoreBoard;
		assertEquals(10,rows(b,YELLOW));
		assertEquals(0,rows(b,WHITE));
		// Two UPs and FIRE switch to the global list, and LEFT and FIRE switch back. Which list is
		// showing can be told only by its colour.
		press(b,Canvas.UP,Canvas.UP,Canvas.FIRE);
		assertEquals(10,rows(b,WHITE));
		assertEquals(0,rows(b,YELLOW));
		press(b,Canvas.LEFT,Canvas.FIRE);
		assertEquals(10,rows(b,YELLOW));
	}

	@Test
	public void lisaaKeepsRankOrder() throws Exception
	{
		ScoreBoard b = start().scoreBoard;
		assertEquals(0,b.lisaa("Ann",500,3));
		assertEquals(0,b.lisaa("Bob",700,2));
		// lisaa returns the new row's index. On equal scores the newer entry goes ahead, so Cid at
		// 500 lands above Ann.
		assertEquals(1,b.lisaa("Cid",500,1));
		assertTrue(names(b.localScore).startsWith("Bob 700 (2);Cid 500 (1);Ann 500 (3);ПУСТО 0 (0);"));

		for (int i = 1;i <= 7;i++)
			b.lisaa("P" + i,100 * i,1);

		String full = names(b.localScore);
		b.lisaa("Low",50,1);
		assertEquals(full,names(b.localScore));
		// After P1 to P7 the list reads P7, Bob, P6, P5, Cid, Ann, P4, P3, P2, P1, so Low at 50
		// fits nowhere. Top at 900 takes row 0 and pushes out P1, which leaves P2 last.
		assertEquals(0,b.lisaa("Top",900,1));
		assertEquals("Top",b.localScore[0].name);
		assertEquals("P2",b.localScore[9].name);
	}

	@Test
	public void clearAsksNoKeepsYesClears() throws Exception
	{
		ScoreBoard b = start().scoreBoard;
		b.lisaa("Ann",500,3);
		String kept = names(b.localScore);
		// UP, LEFT, FIRE opens the clear dialog. FIRE alone answers no, while FIRE, LEFT, FIRE
		// reopens it and answers yes. The final FIRE shows that focus stays on the clear button.
		press(b,Canvas.UP,Canvas.LEFT,Canvas.FIRE);
		assertTrue(b.ynDlg);
		assertEquals("Очистить все",ScoreBoard.dlgTxt1);
		assertEquals("рекорды?",ScoreBoard.dlgTxt2);
		press(b,Canvas.FIRE);
		assertFalse(b.ynDlg);
		assertEquals(kept,names(b.localScore));
		press(b,Canvas.FIRE,Canvas.LEFT,Canvas.FIRE);
		assertFalse(b.ynDlg);
		assertEquals(names(new ScoreBoard(null,null).localScore),names(b.localScore));
		press(b,Canvas.FIRE);
		assertTrue(b.ynDlg);
	}

	@Test
	public void listsOutliveTheMidlet() throws Exception
	{
		ScoreBoard b = start().scoreBoard;
		b.lisaa("Ann",500,3);
		b.parsiJono("OK|Bob|700|2|1|Cid|600|4|2");
		String local = names(b.localScore),global = names(b.globalScore);
		// Launching again ends b's MIDlet, whose destroyApp saves. The new board then loads from
		// the same in-memory store.
		ScoreBoard next = launch().scoreBoard;
		assertNotSame(b,next);
		assertEquals(local,names(next.localScore));
		assertEquals(global,names(next.globalScore));
	}
}
