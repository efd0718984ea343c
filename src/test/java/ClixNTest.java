/*
 * Drives the full-screen ClixN MIDlet with the HeadlessGame helpers, pressing the soft keys as key
 * codes -6 and -7 on the canvas and waiting for gameState to reach each expected state. Each test
 * starts a fresh MIDlet, which the inherited end() stops afterwards. The states seen are 12 for
 * the sync prompt, 5 for the title, 2 for play, 13 during a sync and 11 for name entry.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The jobs of ClixN, the full-screen version, which reads the soft keys as key codes -6 and -7. */
public class ClixNTest extends HeadlessGame {
  @Test
  public void noOnThePromptLeadsToTheTitleTableAndHelpInTurn() throws Exception {
    start("ClixN");
    assertEquals(12, game.gameState);
    // Resuming after a pause must leave a single game loop thread.
    assertEquals(1, loopsAfterAPauseAndResume());
    // On the prompt, -7 answers no.
    press(-7);
    // With no key pressed, the title gives way in turn to state 10 and to help (8), then comes
    // back.
    awaitState(5);
    awaitState(10);
    awaitState(8);
    awaitState(5);
  }

  @Test
  public void fireOnTheTitleDealsLevelOneAndFireClearsTheFlashingGroup() throws Exception {
    start("ClixN");
    play();
    assertEquals(1, game.level);
    // The board is 18 by 12, so 216 blocks when full.
    assertEquals(216, blocksLeft());
    // Level one deals only colours 1 and 2.
    for (int block : game.canvas.blocks) assertTrue(block == 1 || block == 2);
    while (!game.canvas.overLaySet) action(Canvas.RIGHT);
    int n = 0;
    while (game.canvas.oBlocks[2 * n] > -1) n++;
    // The lambda needs an effectively final copy of n.
    int cleared = n;
    action(Canvas.FIRE);
    // The test expects (n+1)² points for a group of n blocks; for a pair, 9.
    await("the group is cleared", () -> game.score == (cleared + 1) * (cleared + 1));
    assertEquals(216 - cleared, blocksLeft());
  }

  @Test
  public void softKeysInPlayRestartAndLeave() throws Exception {
    start("ClixN");
    play();
    // A board of colour 3 only, which no level-one deal contains, shows that the restart really
    // deals a new board.
    int[] single = new int[216];
    java.util.Arrays.fill(single, 3);
    lay(single);
    // In play, -6 restarts through state 1 into play.
    press(-6);
    awaitState(1);
    awaitState(2);
    for (int block : game.canvas.blocks) assertTrue(block == 1 || block == 2);
    // In play, -7 leaves for the title.
    press(-7);
    awaitState(5);
  }

  @Test
  public void rightSoftKeyOnTheTitleEndsTheMidlet() throws Exception {
    start("ClixN");
    toTitle();
    press(-7);
    awaitTheEnd();
    assertTrue(ScoreList.shutdown);
  }

  @Test
  public void yesSendsTheLocalEntriesAndStoresTheServersList() throws Exception {
    syncWithTheStandIn("ClixN", () -> {
      // On the prompt, -6 answers yes.
      press(-6);
      return null;
    });
  }

  @Test
  public void syncWithTheServerOutOfReachStillEndsOnTheTitle() throws Exception {
    // The port is bound and then freed, so the proxy points where nothing listens.
    ServerSocket closed = new ServerSocket(0);
    proxy(closed.getLocalPort());
    closed.close();
    start("ClixN");
    press(-6);
    awaitState(13);
    awaitState(5);
    // A failed sync leaves the default entries in place.
    assertEquals("nobody", game.scoreList.getName(0));
  }

  @Test
  public void gameOverAboveTheFifthEntryTakesANameAndStoresItInOrder() throws Exception {
    start("ClixN");
    // Two entries are set, so 25 lands between them as the third.
    game.scoreList.setNewScore(30, "a");
    game.scoreList.setNewScore(10, "b");
    play();
    endTheGameWith25Points();
    awaitState(11);
    assertSame(game.newHigh, display().getCurrent());
    game.newHigh.textField.setString("abc");
    choose("Clear");
    assertEquals("", game.newHigh.textField.getString());
    game.newHigh.textField.setString("zed");
    choose("Ok");
    // After Ok, the game goes back to state 12.
    assertEquals(12, game.gameState);
    await("the canvas is back", () -> display().getCurrent() == game.canvas);
    String[] table = {"a 30", "zed 25", "b 10", "nobody 0", "nobody 0"};
    // A new list opened on the "Clix" store reads the stored entries in order.
    assertArrayEquals(table, names(new ScoreList(5, "Clix", "")));
  }
}
