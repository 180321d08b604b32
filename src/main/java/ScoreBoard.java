/*
 * Shows a local and a global ten-entry high-score table on a full-screen canvas, and lets the
 * player switch between them, clear the local scores, or sync with a server. Key presses change a
 * selection code in valittu, and tmi carries out the selected action. The dialog flags cancelDlg,
 * ynDlg and errorDlg decide which keys and highlight positions apply. Syncing runs on its own
 * thread: run posts the local table built by parsittuJono, and parsiJono fills globalScore from
 * the reply. That thread also writes the dialog fields that paint reads.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScoreBoard  extends FullCanvas implements Runnable
{
	private CrystaixMIDlet parent = null;
	private MainMenu menu = null;
	private Image gfxScoreBoard = null;
	/**
	 * Static, like the dialog texts, so the static doDialog can draw them without an instance.
	 */
	private static Image gfxDialog = null;
	/**
	 * The constructor fills every slot with a placeholder, so paint, lisaa and parsittuJono start
	 * with no null entries.
	 */
	HSItem[] localScore = null,globalScore = null;
	private Thread connThread = null;
	/**
	 * Selection codes: 2 global table, 3 local table, 4 clear, 5 sync, 6 back to menu; 10/11
	 * yes/no, 12/13 retry/dismiss, 80 cancel sync.
	 */
	private int valittu = 6;
	/**
	 * 0 paints localScore; any other value paints globalScore.
	 */
	private int showScore = 0;

	final static int dlgx = 5;
	final static int dlgy = 70;

	public ScoreBoard(CrystaixMIDlet midlet,MainMenu m)
	{
		parent = midlet;
		menu = m;

		// A failed image load is ignored and leaves that image null.
		try
		{
			gfxScoreBoard = Image.createImage("/scoreboard.png");
			gfxDialog = Image.createImage("/yndlg.png");
		} catch (Exception e) {
		}

		localScore = new HSItem[10];
		globalScore = new HSItem[10];

		for (int i = 0;i < 10;i++)
		{
			localScore[i]		= new HSItem("ПУСТО",0,0);
			globalScore[i]	= new HSItem("ПУСТО",0,0);
		}
	}

	boolean cancelDlg = false;
	boolean errorDlg = false;
	boolean ynDlg = false;
	static String dlgTxt1 = null,dlgTxt2 = null,dlgTxt3 = null;

	public static void doDialog(Graphics g)
	{
		g.setColor(0,0,0);
		// The clip covers the 171x69 dialog box and is not restored here, so later drawing in the
		// same paint call stays inside it.
		g.setClip(dlgx,dlgy,171,69);
		g.drawImage(gfxDialog,dlgx,dlgy,g.LEFT | g.TOP);

		g.setFont(Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN,Font.SIZE_SMALL));

		if (dlgTxt1 != null)
			g.drawString(dlgTxt1,89,79,
				Graphics.HCENTER | Graphics.TOP);

		if (dlgTxt2 != null)
			g.drawString(dlgTxt2,89,94,
				Graphics.HCENTER | Graphics.TOP);

	}

	/**
	 * Joins name, score, level and chkSum of each local entry with '|' and adds no trailing
	 * separator, e.g. "Ann|500|3|77|Bob|400|2|51".
	 */
	public String parsittuJono()
	{
		StringBuffer sb = new StringBuffer();

		for (int i = 0;i < 10;i++)
		{
			sb.append(localScore[i].name);
			sb.append('|');
			sb.append(""+localScore[i].score);
			sb.append('|');
			sb.append(""+localScore[i].level);
			sb.append('|');
			sb.append(""+localScore[i].chkSum);
			if (i != 9)
				sb.append('|');
		}

		return sb.toString();
	}

	/**
	 * Writes name, score and level per non-null entry, local table first. chkSum is not stored.
	 * loadState reads exactly ten entries of each table in this order.
	 */
	public void saveState(DataOutputStream dos) throws Exception
	{
		for (int i = 0;i < 10;i++)
		{
			if (localScore[i] != null)
			{
				dos.writeUTF(localScore[i].name);
				dos.writeInt(localScore[i].score);
				dos.writeInt(localScore[i].level);
			}
		}

		for (int i = 0;i < 10;i++)
		{
			if (globalScore[i] != null)
			{
				dos.writeUTF(globalScore[i].name);
				dos.writeInt(globalScore[i].score);
				dos.writeInt(globalScore[i].level);
			}
		}
	}

	public void loadState(DataInputStream dis) throws Exception
	{
		for (int i = 0;i < 10;i++)
		{
			String tmpName = dis.readUTF();
			int tmpScore = dis.readInt();
			int tmpLevel = dis.readInt();

			localScore[i] = new HSItem(tmpName,tmpScore,tmpLevel);
		}

		for (int i = 0;i < 10;i++)
		{
			String tmpName = dis.readUTF();
			int tmpScore = dis.readInt();
			int tmpLevel = dis.readInt();

			globalScore[i] = new HSItem(tmpName,tmpScore,tmpLevel);
		}
	}

	// Response: "OK" and a separator, then '|'-separated name, score, level and checksum fields
	public int parsiJono(String hsData) throws Exception
	{
		if (hsData.length() <= 0)
			throw new InterruptedException("Неправильный ответ");

		if (!hsData.startsWith("OK"))
			throw new InterruptedException("Неправильный ответ");

		// offs2 starts at 3 to skip "OK" and its one-character separator.
		int offs = 0,offs2 = 3;
		String[] jonot = new String[4];
		int ind = 0,ind2 = 0;
		boolean ok = false;

		// Each '|' ends one field. Text after the last '|' is never read, and the loop stops when
		// indexOf returns -1.
		do
		{
			offs = hsData.indexOf("|",offs2);

			if (offs > 0)
			{
				ok = true;
				jonot[(ind % 4)] = hsData.substring(offs2,offs);

				ind++;

				// Example "OK|Ann|500|3|77|Bob|400|2|51": at ind 3 the record Ann/500/3 is built.
				// "77" goes to jonot[3] and is ignored. At ind 7 Bob/400/2 is built, and "51" is
				// never read. Records beyond ten are skipped, slots not reached keep their old
				// values, and a bad number throws.
				if (ind % 4 == 3 && ind2 < globalScore.length)
				{
					globalScore[ind2++ ] = new HSItem(jonot[0],Integer.parseInt(jonot[1]),
						Integer.parseInt(jonot[2]));
				}

				offs2 = (offs+1);
			}
		} while (offs > 0);

		// Returns 0 if at least one field was found, otherwise -1.
		if (ok)
			return 0;
		else
			return -1;
	}

	public void showNotify()
	{
		repaint();
	}

	public void run()
	{
		HttpConnection c = null;
		InputStream is = null;
		OutputStream os = null;
		String geoInfo = System.getProperty("microedition.locale");
		String hsJono = parsittuJono();
		String sndBuff = "lc="+geoInfo+"&pf=S60&hsdata="+hsJono;

		try
		{
			c = (HttpConnection)Connector.open("http://highscores.example/checkstr.php");
			String type = "application/x-www-form-urlencoded";

			c.setRequestMethod(HttpConnection.POST);
			// Content-Length counts the same default-encoding bytes that are written below.
			c.setRequestProperty("Content-Length", ""+sndBuff.getBytes().length);
			c.setRequestProperty("Content-Type", type);
			c.setRequestProperty("Content-Language", "en-US");
			c.setRequestProperty("Accept","text/html");
			c.setRequestProperty("Connection","close");

			os = c.openOutputStream();

			dlgTxt1 = "Отправка рекордов";
			os.write(sndBuff.getBytes());

			dlgTxt1 = "Получение рекордов";
			repaint();

			// Calling getResponseCode sends the request; the status itself is not checked.
			c.getResponseCode();

			is = c.openInputStream();

			// getLength is -1 when the length is unknown, so the else branch reads to the end of
			// the stream.
			int len = (int)c.getLength();

			if (len > 0)
			{
				int ch;
				int bytesread = 0;
				StringBuffer sb = new StringBuffer();

				while ((bytesread < len) && ((ch = is.read()) != -1))
				{
					// Each byte becomes one char, so multi-byte characters are split.
					sb.append((char)ch);
					bytesread++;
				}

				parsiJono(sb.toString());
			} else
			{
				int ch;
				StringBuffer sb = new StringBuffer();

				while ((ch = is.read()) != -1)
				{
					sb.append((char)ch);
				}

				parsiJono(sb.toString());
			}

			// On success the dialog is closed while valittu stays 5, which keeps the sync button
			// selected.
			cancelDlg = false;
			errorDlg = false;

			repaint();
		} catch (Exception e) {
			cancelDlg = false;
			dlgTxt1 = "Ошибка синхронизации";
			dlgTxt2 = "Повторить?";

			errorDlg = true;
			valittu = 12;
			repaint();
		} finally {
			if (os != null)
					try { os.close(); } catch (Exception e) {}

			if (is != null)
					try { is.close(); } catch (Exception e) {}

			if (c != null)
					try { c.close(); } catch (Exception e) {}
		}
	}

	/**
	 * Inserts at the first slot whose score is at or below the new score, so ties rank above older
	 * entries. Later entries shift down and the tenth is dropped. Example: 900,800,... plus 800
	 * returns 1. Returns 0 both for first place and when the score fits nowhere.
	 */
	public int lisaa(String name,int score,int level)
	{
		for (int i = 0;i < 10;i++)
		{
			if (score >= localScore[i].score)
			{
				for (int j = 9;j > i;j--)
				{
					localScore[j] = localScore[j-1];
				}

				localScore[i] = new HSItem(name,score,level);
				return i;
			}
		}

		return 0;
	}

	public void keyPressed(int keyCode)
	{
		int action = getGameAction(keyCode);

		// Dialogs are checked in order cancel, yes/no, error; the first open one takes every key.
		if (cancelDlg)
		{
			if (action == FIRE)
			{
				valittu = 80;
				tmi();
			}
			return;
		}

		if (ynDlg)
		{
			// LEFT selects the first option (10), RIGHT the second (11).
			switch (action)
			{
				case LEFT:
					if (valittu > 10)
						valittu = 10;
					repaint();
				break;

				case RIGHT:
					if (valittu < 11)
						valittu = 11;
					repaint();
				break;

				case FIRE:
					tmi();
				break;
			}

			return;
		}

		if (errorDlg)
		{
			switch (action)
			{
				case LEFT:
					if (valittu > 12)
						valittu = 12;
					repaint();
				break;

				case RIGHT:
					if (valittu < 13)
						valittu = 13;
					repaint();
				break;

				case FIRE:
					tmi();
				break;
			}

			return;	
		}

		// The buttons form a grid: 3 and 2 on top, 4 and 5 below, 6 at the bottom. UP from 6 goes
		// to 5 and then 2, and DOWN from the lower row goes to 6.
		switch (action)
		{
			case UP:
				if (valittu == 6)
					valittu = 5;
				else if (valittu == 5)
					valittu = 2;
				else if (valittu == 4)
					valittu = 3;

				repaint();
			break;

			case LEFT:
				if (valittu == 2)
					valittu = 3;
				else if (valittu == 5)
					valittu = 4;

				repaint();
			break;

			case RIGHT:
				if (valittu == 3)
					valittu = 2;
				else if (valittu == 4)
					valittu = 5;

				repaint();
			break;

			case DOWN:
				if (valittu == 5)
					valittu = 6;
				else if (valittu == 4)
					valittu = 6;
				else if (valittu == 3)
					valittu = 4;
				else if (valittu == 2)
					valittu = 5;

				repaint();
			break;

			case FIRE:
				tmi();
			break;
		}
	}

	int vx = 0,vy = 0;

	public void paint(Graphics g)
	{
		g.drawImage(gfxScoreBoard,0,0,g.TOP | g.LEFT);
		g.setFont(Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN,Font.SIZE_SMALL));

		// Rows sit 12 px apart from y 18. The name is left-aligned at x 26, and score with level
		// in brackets is right-aligned at x 147.
		for (int i = 0;i < 10;i++)
		{
			if (showScore == 0)
			{
				if (localScore[i] != null)
				{
					g.setColor(255,255,0);
					g.drawString(localScore[i].name,26,18+(i*12),Graphics.LEFT | Graphics.TOP);
					g.drawString(""+localScore[i].score + " ("+localScore[i].level+")",147,18+(i*12),Graphics.TOP | Graphics.RIGHT);
				}
			} else
			{
				if (globalScore[i] != null)
				{
					g.setColor(255,255,255);
					g.drawString(globalScore[i].name,26,18+(i*12),Graphics.LEFT | Graphics.TOP);
					g.drawString(""+globalScore[i].score + " ("+globalScore[i].level+")",147,18+(i*12),Graphics.TOP | Graphics.RIGHT);
				}
			}
		}

		if (cancelDlg || errorDlg || ynDlg)
		{
			doDialog(g);

			// The first option is highlighted at x 72 and the second at x 103. vx and vy are
			// fields, so an unmatched code reuses the last position.
			if (ynDlg)
			{
				if (valittu == 10)
				{
					vx = 72;
					vy = 125;
				} else if (valittu == 11)
				{
					vx = 103;
					vy = 125;
				}

				JRCanvas.drawValn(g,vx-11,vy-9,22,18);
			} else if (errorDlg)
			{
				if (valittu == 12)
				{
					vx = 72;
					vy = 125;
				} else if (valittu == 13)
				{
					vx = 103;
					vy = 125;
				}

				JRCanvas.drawValn(g,vx-11,vy-9,22,18);
			} else if (cancelDlg)
			{
				vx = 87;
				vy = 125;

				JRCanvas.drawValn(g,vx-19,vy-9,38,18);
			}
		} else
		{
			// Button centres match the grid used by keyPressed, e.g. 3 at (61,157) and 6 at
			// (87,196).
			if (valittu == 6)
			{
				vx = 87;
				vy = 196;
			} else if (valittu == 5)
			{
				vx = 111;
				vy = 173;
			} else if (valittu == 4)
			{
				vx = 61;
				vy = 173;
			} else if (valittu == 3)
			{
				vx = 61;
				vy = 157;
			} else if (valittu == 2)
			{
				vx = 111;
				vy = 157;
			}

			JRCanvas.drawValn(g,vx-15,vy-9,30,18);
		}

		g.drawString(""+valittu+" err: "+errorDlg+",cncl: "+cancelDlg+", yn: "+ynDlg,0,0,Graphics.LEFT | Graphics.TOP);
	}

	public void tmi()
	{
		if (valittu == 6)
		{
			parent.setDisplayable(menu);
		} else if (valittu == 5 || valittu == 12)
		{
			if (valittu == 12)
				errorDlg = false;

			valittu = 5;
			dlgTxt1 = "Соединение с сервером";
			dlgTxt2 = null;
			dlgTxt3 = null;

			cancelDlg = true;
			// Each sync starts a new thread, which shares the dialog fields with the UI thread.
			connThread = new Thread(this);
			connThread.start();
			repaint();
		} else if (valittu == 13)
		{
			errorDlg = false;
			valittu = 5;
			repaint();
		} else if (valittu == 4)
		{
			valittu = 11;
			dlgTxt1 = "Очистить все";
			dlgTxt2 = "рекорды?";
			ynDlg = true;

			repaint();
		} else if (valittu == 3)
		{
			showScore = 0;
			repaint();
		} else if (valittu == 2)
		{
			showScore = 1;
			repaint();
		} else if (valittu == 10)
		{
			ynDlg = false;
			valittu = 4;

			for (int i = 0;i < 10;i++)
			{
				localScore[i] = new HSItem("ПУСТО",0,0);
			}

			System.gc();
			repaint();
		} else if (valittu == 11)
		{
			valittu = 4;
			ynDlg = false;
			repaint();
		} else if (valittu == 80)
		{
			// Cancelling closes the dialog and drops the reference. The connection thread keeps
			// running and may still update globalScore or open the error dialog.
			cancelDlg = false;
			valittu = 5;
			connThread = null;
			System.gc();
			repaint();
		}
	}
}
