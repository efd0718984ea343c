import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's high-score CGI, which can't be had: it keeps every game's submitted
 * names and scores in memory and answers a game's best maxScores entries, highest first, as
 * "name\nscore\n" lines. The game reaches it through the JVM's http.proxyHost and http.proxyPort.
 * Usage: java ScoreServer PORT
 */
public class ScoreServer implements HttpHandler {
  private final Map<String, List<Object[]>> games = new HashMap<String, List<Object[]>>();

  public static HttpServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/cgi-bin/hi_score_j2me.cgi", new ScoreServer());
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException {
    start(Integer.parseInt(args[0]));
  }

  public synchronized void handle(HttpExchange exchange) throws IOException {
    Map<String, String> query = new HashMap<String, String>();
    String raw = exchange.getRequestURI().getRawQuery();
    for (String pair : (raw == null ? "" : raw).split("&")) {
      int eq = pair.indexOf('=');
      // The game escapes each character outside A-Z, a-z, 0-9 and .-*_ as % and its code
      if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
    }
    List<Object[]> entries = games.get(query.get("game"));
    if (entries == null) games.put(query.get("game"), entries = new ArrayList<Object[]>());
    for (int i = 0; query.containsKey("score" + i); i++) {
      entries.add(new Object[] {query.get("name" + i), Integer.valueOf(query.get("score" + i))});
    }
    entries.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);

    StringBuilder body = new StringBuilder();
    int max = Integer.parseInt(query.get("maxScores"));
    for (int i = 0; i < max && i < entries.size(); i++) {
      body.append(entries.get(i)[0]).append('\n').append(entries.get(i)[1]).append('\n');
    }
    byte[] bytes = body.toString().getBytes("UTF-8");
    exchange.sendResponseHeaders(200, bytes.length);
    OutputStream out = exchange.getResponseBody();
    out.write(bytes);
    out.close();
  }
}
