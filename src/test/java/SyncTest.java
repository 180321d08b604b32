/*
 * Tests syncing by steering the emulator's HTTP to a local port. That port holds a running
 * HighScoreServer, a closed port, or a socket that never answers. cancelDlg is set while
 * connecting and errorDlg after a failure.
 */
import static org.junit.Assert.*;

import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class SyncTest
{
	/** Sends the emulator's HTTP connections, and so the fixed URL, to this port. */
	static void proxy(int port)
	{
		System.setProperty("http.proxyHost","localhost");
		System.setProperty("http.proxyPort","" + port);
	}

	/** A fresh stand-in server, with the emulator's connections sent to it. */
	static HttpServer serve() throws Exception
	{
		HttpServer server = HighScoreServer.start(0);
		// Port 0 makes the server take a free port, which is read back here.
		proxy(server.getAddress().getPort());
		return server;
	}

	static void waitWhileConnecting(ScoreBoard b) throws Exception
	{
		// Waits up to 200 times 50 ms, about ten seconds, for the connection to end.
		for (int i = 0;i < 200 && b.cancelDlg;i++)
			Thread.sleep(50);

		assertFalse(b.cancelDlg);
	}

	@Test
	public void syncFillsGlobalListFromServerRanking() throws Exception
	{
		HttpServer server = serve();
		ScoreBoard b = ScoreBoardTest.start().scoreBoard;
		b.lisaa("Ann",500,3);
		b.lisaa("Bob",700,2);
		ScoreBoardTest.press(b,Canvas.UP,Canvas.FIRE);
		assertTrue(b.cancelDlg);
		waitWhileConnecting(b);
		assertFalse(b.errorDlg);
		// The server returns the uploaded local scores ranked by score, so Bob at 700 comes before
		// Ann at 500.
		assertEquals("Bob",b.globalScore[0].name);
		assertEquals(700,b.globalScore[0].score);
		assertEquals(2,b.globalScore[0].level);
		assertEquals("Ann",b.globalScore[1].name);
		server.stop(0);
	}

	@Test
	public void failedSyncOffersRetryAndDismiss() throws Exception
	{
		// Binding and then closing leaves a port with no listener, so the connection fails
		// quickly.
		ServerSocket closed = new ServerSocket(0);
		proxy(closed.getLocalPort());
		closed.close();
		ScoreBoard b = ScoreBoardTest.start().scoreBoard;
		b.lisaa("Ann",500,3);
		ScoreBoardTest.press(b,Canvas.UP,Canvas.FIRE);
		waitWhileConnecting(b);
		assertTrue(b.errorDlg);
		assertEquals("Ошибка синхронизации",ScoreBoard.dlgTxt1);
		// On the error dialog, RIGHT and FIRE dismiss it, while FIRE alone retries.
		ScoreBoardTest.press(b,Canvas.RIGHT,Canvas.FIRE);
		assertFalse(b.errorDlg);
		ScoreBoardTest.press(b,Canvas.FIRE);
		waitWhileConnecting(b);
		assertTrue(b.errorDlg);

		HttpServer server = serve();
		ScoreBoardTest.press(b,Canvas.FIRE);
		waitWhileConnecting(b);
		assertFalse(b.errorDlg);
		assertEquals("Ann",b.globalScore[0].name);
		server.stop(0);
	}

	@Test
	public void fireCancelsConnectingDialog() throws Exception
	{
		// The socket is never accepted, so the connection waits unanswered and the connecting
		// dialog stays up until FIRE cancels it.
		ServerSocket silent = new ServerSocket(0);
		proxy(silent.getLocalPort());
		ScoreBoard b = ScoreBoardTest.start().scoreBoard;
		ScoreBoardTest.press(b,Canvas.UP,Canvas.FIRE);
		assertTrue(b.cancelDlg);
		ScoreBoardTest.press(b,Canvas.FIRE);
		assertFalse(b.cancelDlg);
		// A cancelled sync is not reported as an error.
		assertFalse(b.errorDlg);
		silent.close();
	}
}
