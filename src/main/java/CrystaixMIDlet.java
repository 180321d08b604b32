/*
 * Builds the menu and score board, restores the board from record 1 of the "scores" record store
 * when constructed, shows the menu on start and writes the board back to that record on destroy.
 * Any exception while loading or saving is swallowed, so the app still starts or ends, just
 * without the stored scores.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class CrystaixMIDlet extends MIDlet
{
	MainMenu menu = null;
	ScoreBoard scoreBoard = null;

	public CrystaixMIDlet()
	{
		menu = new MainMenu(this);
		scoreBoard = new ScoreBoard(this,menu);

		try
		{
			RecordStore rs = RecordStore.openRecordStore("scores",true);

			// An empty store means nothing was saved yet, so the board keeps the state it was
			// built with.
			if (rs.getNumRecords() > 0)
				scoreBoard.loadState(new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))));

			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public void startApp()
	{
		setDisplayable(menu);
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			scoreBoard.saveState(new DataOutputStream(bos));
			byte[] data = bos.toByteArray();

			RecordStore rs = RecordStore.openRecordStore("scores",true);

			// Only record 1 is ever used: setRecord rewrites it in place, and on an empty store
			// addRecord creates the first record, whose id is 1.
			if (rs.getNumRecords() > 0)
				rs.setRecord(1,data,0,data.length);
			else
				rs.addRecord(data,0,data.length);

			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * MainMenu switches between the menu and the board through this.
	 */
	public void setDisplayable(Displayable d)
	{
		Display.getDisplay(this).setCurrent(d);
	}
}
