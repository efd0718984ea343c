import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the game's MIDlets in MicroEmulator's Headless mode, with a fresh record store each start,
 * and works them as a player does: keys on the canvas, commands as the emulator chooses them.
 */
public abstract class HeadlessGame {
  ClixN game;

  ClixN start(String midlet) throws Exception {
    // A MIDlet that ended in this JVM set the static shutdown flag; its sync thread polls it once
    // a second.
    if (ScoreList.shutdown) Thread.sleep(1100);
    ScoreList.shutdown = false;
    Headless.main(new String[] {"--appclassloader", "system", midlet});
    game = (ClixN) MIDletBridge.getCurrentMIDlet();
    awaitState(12);
    return game;
  }

  @After
  public void end() throws Exception {
    game.gameState = 0;
    awaitTheEnd();
  }

  void awaitTheEnd() throws Exception {
    await("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != game);
  }

  static void await(String what, Callable<Boolean> condition) throws Exception {
    for (long end = System.currentTimeMillis() + 60000; !condition.call(); Thread.sleep(20)) {
      if (System.currentTimeMillis() > end) fail("timed out waiting until " + what);
    }
  }

  /** Waits for a state and then for its first frames, which draw the screen and clear the keys. */
  void awaitState(int state) throws Exception {
    await("state " + state, () -> game.gameState == state);
    Thread.sleep(150);
  }

  /** Holds a key for a few frames of the game loop. */
  void press(int keyCode) throws Exception {
    game.canvas.keyPressed(keyCode);
    Thread.sleep(150);
    game.canvas.keyReleased(keyCode);
  }

  void action(int gameAction) throws Exception {
    press(game.canvas.getKeyCode(gameAction));
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  static List<String> commands() {
    List<String> labels = new ArrayList<String>();
    for (Object ui : display().getCurrentUI().getCommandsUI()) {
      labels.add(((CommandUI) ui).getCommand().getLabel());
    }
    labels.sort(null);
    return labels;
  }

  static void choose(String label) {
    Displayable current = display().getCurrent();
    for (Object ui : display().getCurrentUI().getCommandsUI()) {
      Command command = ((CommandUI) ui).getCommand();
      if (command.getLabel().equals(label)) {
        display().commandAction(command, current);
        return;
      }
    }
    fail("no command " + label + " in " + commands());
  }

  /** The platform pauses the MIDlet and resumes it, as for a call; counts the game loops then. */
  int loopsAfterAPauseAndResume() throws Exception {
    MIDletBridge.getMIDletAccess().pauseApp();
    MIDletBridge.getMIDletAccess().startApp();
    awaitState(12);
    int loops = 0;
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread instanceof ClixN.GameLoop || thread instanceof Clix.GameLoop) loops++;
    }
    return loops;
  }

  /** Leaves the sync prompt with NO for the title. */
  void toTitle() throws Exception {
    if (game instanceof Clix) choose("No");
    else press(-7);
    awaitState(5);
  }

  /** Starts a game from the title. */
  void play() throws Exception {
    toTitle();
    action(javax.microedition.lcdui.Canvas.FIRE);
    awaitState(2);
  }

  /** Two colours in a checkerboard: no block has a same-coloured neighbour. */
  static int[] checkerboard() {
    int[] cells = new int[18 * 12];
    for (int i = 0; i < cells.length; i++) cells[i] = 1 + (i % 18 + i / 18) % 2;
    return cells;
  }

  /** Lays a full board in play, in place of the one dealt, with nothing highlighted. */
  void lay(int[] cells) {
    System.arraycopy(cells, 0, game.canvas.blocks, 0, cells.length);
    game.canvas.overLaySet = false;
  }

  /** Clears the only group, four blocks at the top of a checkerboard: no pair is left. */
  void endTheGameWith25Points() throws Exception {
    int[] cells = checkerboard();
    cells[1] = 1;
    lay(cells);
    game.canvas.setCursor(0, 0);
    action(javax.microedition.lcdui.Canvas.FIRE);
    awaitState(4);
  }

  int blocksLeft() {
    int n = 0;
    for (int block : game.canvas.blocks) if (block > 0) n++;
    return n;
  }

  /** A score CGI on this machine that answers every request with the given body. */
  static HttpServer reply(String body, List<String> queries) throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/", exchange -> {
      queries.add(exchange.getRequestURI().getRawQuery());
      exchange.sendResponseHeaders(200, body.length());
      OutputStream out = exchange.getResponseBody();
      // The body arrives in two parts, as it may over a network.
      out.write(body.substring(0, 2).getBytes());
      out.flush();
      try {
        Thread.sleep(300);
      } catch (InterruptedException e) {
      }
      out.write(body.substring(2).getBytes());
      out.close();
    });
    server.start();
    proxy(server.getAddress().getPort());
    return server;
  }

  static String[] names(ScoreList list) {
    String[] names = new String[5];
    for (int i = 0; i < 5; i++) names[i] = list.getName(i) + " " + list.getScore(i);
    return names;
  }

  /**
   * Syncs a MIDlet holding one local entry with the score server stand-in, which holds one entry
   * of another player; yes answers the prompt. The server's list becomes the table, and is stored.
   */
  void syncWithTheStandIn(String midlet, Callable<?> yes) throws Exception {
    HttpServer server = ScoreServer.start(0);
    proxy(server.getAddress().getPort());
    try {
      new URL("http://localhost:" + server.getAddress().getPort() + "/cgi-bin/hi_score_j2me.cgi"
          + "?game=Clix&maxScores=5&score0=900&name0=ann").openStream().close();
      start(midlet);
      game.scoreList.setNewScore(700, "me");
      yes.call();
      awaitState(13);
      awaitState(5);
      String[] table = {"ann 900", "me 700", "nobody 0", "nobody 0", "nobody 0"};
      assertArrayEquals(table, names(game.scoreList));
      assertArrayEquals(table, names(new ScoreList(5, "Clix", "")));
    } finally {
      server.stop(0);
    }
  }

  /** Sends the game's requests to a port on this machine, as the README's start command does. */
  static void proxy(int port) {
    System.setProperty("http.proxyHost", "localhost");
    System.setProperty("http.proxyPort", "" + port);
  }
}
