/*
 * Checks the rules beneath the screens: the order and storage of the score list, the sync request
 * and the handling of replies, cursor wrapping and group highlighting, blocks falling and columns
 * closing after a clear, the level bonus, and the congratulation messages. The board tests lay a
 * known board, put the cursor on a block, press FIRE and wait until the score shows that the clear
 * is done.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The rules beneath the jobs: the score list, the board and the messages. */
public class RulesTest extends HeadlessGame {
  @Test
  public void scoresGoInOrderAndANewListReadsThemBack() throws Exception {
    ScoreList list = start("ClixN").scoreList;
    list.setNewScore(50, "a");
    list.setNewScore(30, "b");
    // The ties at 30 keep the earlier entry first: b above c.
    list.setNewScore(30, "c");
    list.setNewScore(0, "z");
    list.setNewScore(-5, "z");
    list.setNewScore(20, "d");
    list.setNewScore(10, "e");
    list.setNewScore(5, "f");
    // Only five entries are kept, so f at 5 is left out.
    String[] table = {"a 50", "b 30", "c 30", "d 20", "e 10"};
    assertArrayEquals(table, names(list));
    assertArrayEquals(table, names(new ScoreList(5, "Clix", "")));
  }

  @Test
  public void syncSendsOnlyLocalEntriesAndKeepsWhatAReplyLacks() throws Exception {
    List<String> queries = new ArrayList<String>();
    // The reply holds the name x, then a score line abc that is no number, then the name y with no
    // score line.
    HttpServer server = reply("x\nabc\ny\n", queries);
    try {
      ScoreList list = start("ClixN").scoreList;
      list.sync();
      // syncDone turns true when the sync thread finishes.
      await("the sync", () -> ScoreList.syncDone);
      // The score line that is no number counts 0; the pair with no score line changes nothing.
      String[] table = {"x 0", "nobody 0", "nobody 0", "nobody 0", "nobody 0"};
      assertArrayEquals(table, names(list));
      // The space and the ampersand show the escaping as %20 and %26.
      list.setNewScore(500, "a b&");
      list.sync();
      await("the sync", () -> ScoreList.syncDone);
      // The second request sends four pairs; the entry x came from the server, so it is left out.
      assertEquals("game=Clix&maxScores=5&score0=500&name0=a%20b%26&score1=0&name1=nobody"
          + "&score2=0&name2=nobody&score3=0&name3=nobody", queries.get(1));
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void onlyGroupsAreHighlightedAndTheCursorWraps() throws Exception {
    start("ClixN");
    play();
    lay(checkerboard());
    game.canvas.setCursor(0, 0);
    // A checkerboard has no same-coloured neighbours, so nothing is highlighted.
    assertFalse(game.canvas.overLaySet);
    // From column 0, left wraps to 17 and up wraps to row 11; right and down then wrap back to 0.
    action(Canvas.LEFT);
    assertEquals(17, game.canvas.newCursorX);
    action(Canvas.UP);
    assertEquals(11, game.canvas.newCursorY);
    action(Canvas.RIGHT);
    assertEquals(0, game.canvas.newCursorX);
    action(Canvas.DOWN);
    assertEquals(0, game.canvas.newCursorY);
    // Two colour-3 blocks at (0,0) and (1,0) form a pair, so -1 follows two x,y pairs in oBlocks.
    game.canvas.blocks[0] = game.canvas.blocks[1] = 3;
    game.canvas.setCursor(0, 0);
    assertTrue(game.canvas.overLaySet);
    assertEquals(-1, game.canvas.oBlocks[4]);
  }

  @Test
  public void clearingDropsTheBlocksAboveAndClosesAnEmptiedColumn() throws Exception {
    start("ClixN");
    play();
    int[] cells = checkerboard();
    // Column 0 becomes a single colour-3 group of 12 blocks.
    for (int y = 0; y < 12; y++) cells[y * 18] = 3;
    // Three blocks of colour 4 fill rows 5 to 7 of column 5.
    cells[5 + 5 * 18] = cells[5 + 6 * 18] = cells[5 + 7 * 18] = 4;
    lay(cells);
    game.canvas.setCursor(5, 6);
    action(Canvas.FIRE);
    // Three blocks give 16 = 4².
    await("the three are cleared", () -> game.score == 16);
    for (int y = 0; y < 12; y++) {
      // Rows 0 to 2 empty, rows 3 to 7 hold the old rows 0 to 4, and rows 8 and below are
      // unchanged.
      assertEquals(y < 3 ? 0 : y < 8 ? cells[5 + (y - 3) * 18] : cells[5 + y * 18], game.canvas.blocks[5 + y * 18]);
    }
    int[] dropped = game.canvas.blocks.clone();
    game.canvas.setCursor(0, 0);
    action(Canvas.FIRE);
    // Twelve blocks give 169 = 13².
    await("the column is cleared", () -> game.score == 16 + 169);
    for (int i = 0; i < 216; i++) {
      // The emptied column 0 closes: each cell takes its right neighbour's value, and column 17 is
      // left empty.
      assertEquals(i % 18 == 17 ? 0 : dropped[i + 1], game.canvas.blocks[i]);
    }
  }

  @Test
  public void anEmptiedBoardGivesTheBonusAndTheNextLevel() throws Exception {
    start("ClixN");
    play();
    int[] cells = new int[216];
    Arrays.fill(cells, 1);
    // After the pair is cleared, the 215 remaining colour-1 blocks form one group.
    cells[0] = cells[1] = 2;
    lay(cells);
    game.canvas.setCursor(0, 0);
    action(Canvas.FIRE);
    await("the pair is cleared", () -> game.score == 9);
    game.canvas.setCursor(5, 5);
    action(Canvas.FIRE);
    // State 3 comes between levels.
    awaitState(3);
    assertEquals(2, game.level);
    // The total is the pair's 9, 215² for the rest, and 2 * 1000 for reaching level 2.
    assertEquals(9 + 215 * 215 + 2 * 1000, game.score);
    awaitState(2);
    assertEquals(216, blocksLeft());
    // Level two deals colours 1 to 3.
    for (int block : game.canvas.blocks) assertTrue(block >= 1 && block <= 3);
  }

  @Test
  public void levelOneDrawsFromTheFirstFiveMessagesAndLevelThreeOnFromTheLastFive() throws Exception {
    start("ClixN");
    Set<String> first = new TreeSet<String>(), third = new TreeSet<String>();
    // 200 draws make it all but certain that every message of each set turns up.
    for (int i = 0; i < 200; i++) {
      first.add(game.getRandomCongrats(1));
      third.add(game.getRandomCongrats(3));
      // Level 9 draws from the same five messages as level 3.
      third.add(game.getRandomCongrats(9));
    }
    assertEquals(new TreeSet<String>(Arrays.asList("Well done!", "Good work!", "Great!", "Not bad!", "Very good!")), first);
    assertEquals(new TreeSet<String>(Arrays.asList("*W*O*W*!", "IMPOSSIBLE!", "ClixN GOD!", "NO WAY!!!", "YOU R GOD!")), third);
  }
}
