/*
 * Drives the Clix MIDlet, whose choices come as commands, and checks which commands each screen
 * offers. The sync prompt offers Yes and No, the title Exit and Help, and play Exit and Restart.
 * Commands are chosen through the emulator's display, and commands() returns their labels sorted,
 * so each list is compared as it is written.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.microemu.device.ui.CommandUI;

/** The jobs of Clix, the earlier version, driven by commands on the soft keys. */
public class ClixTest extends HeadlessGame {
  /**
   * Both lists are in sorted order to match commands().
   */
  static final List<String> TITLE = Arrays.asList("Exit", "Help");
  static final List<String> PLAY = Arrays.asList("Exit", "Restart");

  @Test
  public void startsOnTheSyncPromptWithYesAndNo() throws Exception {
    start("Clix");
    assertEquals(1, loopsAfterAPauseAndResume());
    assertEquals(Arrays.asList("No", "Yes"), commands());
    // The prompt shows its commands, so the canvas is not in full-screen mode.
    assertFalse(display().isFullScreenMode());
    // The prompt adds its commands once, so a choice that removes them during a tick stays.
    for (Object ui : display().getCurrentUI().getCommandsUI().toArray()) {
      game.canvas.removeCommand(((CommandUI) ui).getCommand());
    }
    // Waits a few frames, so a tick that added the commands again would show here.
    Thread.sleep(150);
    assertEquals(Arrays.asList(), commands());
  }

  @Test
  public void yesSyncsTheSharedScoreList() throws Exception {
    syncWithTheStandIn("Clix", () -> {
      choose("Yes");
      return null;
    });
  }

  @Test
  public void noLeadsToTheTitleWithHelpAndExit() throws Exception {
    start("Clix");
    toTitle();
    assertEquals(TITLE, commands());
  }

  @Test
  public void helpShowsTheHelpPageAndThenTheTitle() throws Exception {
    start("Clix");
    toTitle();
    choose("Help");
    awaitState(8);
    awaitState(5);
  }

  @Test
  public void aKeyOnTheTitleStartsAGameWithRestartAndExit() throws Exception {
    start("Clix");
    play();
    assertEquals(PLAY, commands());
    // A new game deals a full board.
    assertEquals(216, blocksLeft());
  }

  @Test
  public void restartDealsANewLevelOneBoard() throws Exception {
    start("Clix");
    play();
    // The colour-3 board and the score of 5 make the restart's fresh board and reset score
    // visible.
    int[] single = new int[216];
    Arrays.fill(single, 3);
    lay(single);
    game.score = 5;
    choose("Restart");
    awaitState(2);
    assertEquals(0, game.score);
    for (int block : game.canvas.blocks) assertTrue(block == 1 || block == 2);
  }

  @Test
  public void gameOverBelowTheFifthEntryGoesBackToTheTitle() throws Exception {
    start("Clix");
    // Five entries of 30 fill the table, so 25 ranks below the fifth and no name is asked.
    for (int i = 0; i < 5; i++) game.scoreList.setNewScore(30, "a");
    play();
    endTheGameWith25Points();
    awaitState(5);
    assertEquals(TITLE, commands());
  }

  @Test
  public void exitInPlayGoesBackToTheTitle() throws Exception {
    start("Clix");
    play();
    // Exit in play returns to the title instead of ending the MIDlet.
    choose("Exit");
    awaitState(5);
    assertEquals(TITLE, commands());
  }

  @Test
  public void exitOnTheTitleEndsTheMidlet() throws Exception {
    start("Clix");
    toTitle();
    // Exit on the title ends the MIDlet and sets the static shutdown flag.
    choose("Exit");
    awaitTheEnd();
    assertTrue(ScoreList.shutdown);
  }
}
