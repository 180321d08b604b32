// Stand-in for the game's high-score server, which can't be had here: a plain HTTP server on this
// machine that answers POST /checkstr.php as ScoreBoard.run expects. It keeps each distinct record
// once, in memory, and answers "OK|" and the ten best of them. Start: java stubs/HighScoreServer.java PORT
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

public class HighScoreServer
{
	public static HttpServer start(int port) throws Exception
	{
		final List<String> kept = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost",port),0);

		server.createContext("/checkstr.php",ex ->
		{
			InputStream is = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];

			for (int n;(n = is.read(buf)) > 0;)
				body.write(buf,0,n);

			String answer;

			// No executor is set, so requests are handled one at a time on the server's own thread.
			try
			{
				answer = rank(kept,body.toString("UTF-8"));
			} catch (Exception e) {
				answer = "ERROR|" + e.getMessage();
			}

			byte[] out = answer.getBytes("UTF-8");
			ex.sendResponseHeaders(200,out.length);

			try (OutputStream os = ex.getResponseBody())
			{
				os.write(out);
			}
		});
		server.start();

		return server;
	}

	static int score(String record)
	{
		return Integer.parseInt(record.split("\\|")[1]);
	}

	static String rank(List<String> kept,String body) throws Exception
	{
		int at = body.indexOf("hsdata=");

		if (at < 0)
			throw new Exception("no hsdata");

		String[] f = body.substring(at + 7).split("\\|",-1);
		List<String> got = new ArrayList<String>();

		for (int i = 0;i + 3 < f.length;i += 4)
		{
			Integer.parseInt(f[i + 2]);

			if (Integer.parseInt(f[i + 1]) > 0)
				got.add(f[i] + "|" + f[i + 1] + "|" + f[i + 2] + "|" + f[i + 3]);
		}

		for (String r : got)
		{
			if (!kept.contains(r))
				kept.add(r);
		}

		kept.sort((a,b) -> score(b) - score(a));
		StringBuilder sb = new StringBuilder("OK");

		for (int i = 0;i < kept.size() && i < 10;i++)
			sb.append('|').append(kept.get(i));

		return sb.toString();
	}

	public static void main(String[] args) throws Exception
	{
		start(Integer.parseInt(args[0]));
		System.out.println("High-score stand-in on localhost:" + args[0]);
	}
}
