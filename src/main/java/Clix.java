import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

//------------------------------------------------------------------------------
//--- Main class
//------------------------------------------------------------------------------
public class Clix extends ClixN implements CommandListener {

    // Text types (static)
    static final int HELPTEXT = 0,
            ABOUTTEXT = 1;

    // Commands (static)
    static final int CLS = 0,
            NEW = 1;

    // Delay of the game loop in ms (static)
    private final int DELAY = 50;

    private final String HIGH_SCORE_URL = "http://highscores.example/cgi-bin/hi_score_j2me.cgi";

    // Wait between repeated key entry (static)
    public final int REPEAT_DELAY = 3;

    // J2ME platform variables
    public boolean syncDone = false;

    // High score table
    int[] hiScore = {0, 0, 0, 0, 0},
            hiType = {0, 0, 0, 0, 0};
    /**
     * The three high-score arrays are parallel, with five slots each. Slot 0 holds the best score,
     * and setHiScore keeps the order descending. hiType 0 marks an entry made on this device, and
     * 1 marks an entry taken from the server.
     */
    String[] hiName = {"Clix!", "Clix!", "Clix!", "Clix!", "Clix!"};

    // Display contexts
    private Display display;

    // Initialize controls
    private GameLoop gameLoop;

    private Command helpCmd = new Command("Help", Command.SCREEN, 2),
            exitCmd = new Command("Exit", Command.SCREEN, 1),
            restartGameCmd = new Command("Restart", Command.SCREEN, 2),
            exitGameCmd = new Command("Exit", Command.SCREEN, 1),
            syncCmd = new Command("Yes", Command.SCREEN, 2),
            noSyncCmd = new Command("No", Command.SCREEN, 1);

    public Clix() {

        // Init display context
        display = Display.getDisplay(this);

        // Create instances for canvas and newHigh
        canvas = new GameCanvas(display, this);
        newHigh = new NewHigh(this, display);
    }

    /**
     * Game state 12 with a ticker of 0 opens the sync prompt first. The high scores are loaded
     * before the loop thread starts, so the list screen (state 10) never shows the placeholder
     * names unless nothing was stored.
     */
    public void startApp() {

        // Set game state
        gameState = 12;
        gameTicker = 0;

        // Switch to canvas
        display.setCurrent(canvas);

        // Add command listener (for this commands)
        canvas.setCommandListener(this);

        // Get high score list from recordstore
        getHiScoreList();

        // Start game loop, unless this is a resume after a pause and it runs already
        if (gameLoop == null) {
            gameLoop = new GameLoop(this);
            gameLoop.start();
        }
    }

    /**
     * The list lives in one record at ID getNextRecordID() - 1. That record always comes after ID
     * 1, because ID 1 is used and deleted first. On a fresh store this leaves the data at ID 2 and
     * the next ID at 3.
     */
    private void getHiScoreList() {

        // Open RecordStore
        try {
            RecordStore rstore = RecordStore.openRecordStore("clixScores", true);

            // Delete record at id 1, if it is the only one
            if (rstore.getNextRecordID() == 2)
                rstore.deleteRecord(1);

            // Any failure here, including a missing record, lands in the empty catch. The arrays
            // then keep whatever they held before.
            if (rstore.getNextRecordID() > 2) { // Got record

                // Read the latest high score record
                byte[] record = rstore.getRecord(rstore.getNextRecordID() - 1);

                // Open record as array
                DataInputStream istream = new DataInputStream(new ByteArrayInputStream(record));

                // Read high score lists
                for (int i = 0; i < 5; i++) {
                    // The field order per entry must match the writers exactly: int score, UTF
                    // name, int type, five times. Changing one side without the others breaks
                    // every stored list.
                    hiScore[i] = istream.readInt();
                    hiName[i] = istream.readUTF();
                    hiType[i] = istream.readInt();
                }

                //Close inputstream
                istream.close();
            } else { // No high score record

                //Create an output stream to convert the data to a byte array
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);

                // Convert high score vector to records
                for (int i = 0; i < 5; i++) {
                    dos.writeInt(hiScore[i]);
                    dos.writeUTF(hiName[i]);
                    dos.writeInt(hiType[i]);
                }
                dos.close();
                byte[] record = baos.toByteArray();

                // The first record is added and deleted at once, so the real list gets ID 2 rather
                // than ID 1. The read path above treats a store whose next ID is 2 as holding only
                // a throwaway record.
                if (rstore.getNextRecordID() == 1) { // No records yet
                    rstore.addRecord(record, 0, record.length);
                    rstore.deleteRecord(1);
                }
                // Write the data to the record store
                rstore.addRecord(record, 0, record.length);
            }

            // Close the record store
            rstore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * A score of 0 or less inserts nothing but still rewrites the stored record. syncHiScores uses
     * this with setHiScore(0, "") just to persist the downloaded list. The record must already
     * exist, which getHiScoreList ensures at start-up.
     */
    public void setHiScore(int score, String name) {

        // If updated needed do it
        if (score > 0) {

            // Find place of high score
            int place = 0;
            // Ties go below existing entries. For example, with 500, 300, 300, 0, 0, a new 300
            // takes slot 3. A score that beats nothing drops off the list.
            while (place < 5 && hiScore[place] >= score)
                place++;

            if (place < 5) {  // If place of high score found

                // Shift old high score list down
                for (int i = 4; i > place; i--) {
                    hiScore[i] = hiScore[i - 1];
                    hiName[i] = hiName[i - 1];
                    hiType[i] = hiType[i - 1];
                }

                // Copy new high score to list
                hiScore[place] = score;
                hiName[place] = name;
                // A new entry is always marked local (type 0), so the next sync uploads it.
                hiType[place] = 0;
            }
        }

        // Open RecordStore
        try {
            RecordStore rstore = RecordStore.openRecordStore("clixScores", true);

            for (int i = 0; i < 5; i++) {
                //Create an output stream to convert the data to a byte array
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);

                // Convert high score vector to records
                for (i = 0; i < 5; i++) {
                    dos.writeInt(hiScore[i]);
                    dos.writeUTF(hiName[i]);
                    dos.writeInt(hiType[i]);
                }
                dos.close();
                byte[] record = baos.toByteArray();

                // Write record into recordstore
                rstore.setRecord(rstore.getNextRecordID() - 1, record, 0, record.length);
            }
            // Close the record store
            rstore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Every character outside the set becomes "%" plus lower-case hex, so "a b/" becomes
     * "a%20b%2f".
     */
    public String URLencode(String s) {

        String goodchar = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890.-*_";
        StringBuffer encoded = new StringBuffer("");
        char c;

        for (int i = 0; i < s.length(); i++) {
            c = s.charAt(i);
            if (goodchar.indexOf(c) > -1)
                encoded.append(c);
            else
                encoded.append((c < 16 ? "%0" : "%") + Integer.toHexString(c));
        }

        return encoded.toString();
    }

    /**
     * This runs on the game-loop thread and blocks it until the HTTP exchange ends. syncDone is
     * set true on every path, including failures, so state 13 always moves on.
     */
    public void syncHiScores() {

        // Not synced yet
        syncDone = false;

        InputStream istream = null;
        HttpConnection conn = null;

        // Parsing stuff
        String s = "?game=Clix&maxScores=5";
        // Only local entries are sent. They are renumbered from 0, so local entries in slots 1 and
        // 3 go out as score0/name0 and score1/name1. pos starts at -1 so the first name begins at
        // offset 0.
        int i = 0, j = 0, pos = -1;

        // Add scores to query
        for (i = 0; i < 5; i += 1)
            if (hiType[i] == 0)
                s = s + "&score" + j + "=" + hiScore[i] + "&name" + (j++) + "=" + URLencode(hiName[i]);

        try {

            // Request high score list from web
            conn = (HttpConnection) Connector.open(HIGH_SCORE_URL + s);

            // Set user agent and other http connection parameters
            conn.setRequestProperty("User-Agent", "Clix Game Client V0.1");
            conn.setRequestProperty("Connection", "close");

            conn.setRequestMethod(HttpConnection.GET);

            // Open input stream
            istream = conn.openInputStream();

            // Now check if we got the list from the web
            if (conn.getResponseCode() == HttpConnection.HTTP_OK) {

                // Get length of inputstream
                int len = (int) conn.getLength();
                // getLength() returns -1 when the server sends no length. In that case the body is
                // read byte by byte until end of stream.
                byte[] temp;

                // If length of inputstream could not be obtained
                if (len <= 0) {

                    // Read inputstream as variable length array
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int ch;
                    while ((ch = istream.read()) != -1)
                        baos.write(ch);
                    temp = baos.toByteArray();
                } else { // Normal fixed length inputstream

                    // Allocate receive buffer
                    temp = new byte[len];

                    // Fill buffer
                    int off = 0, n;
                    // A single read may return fewer bytes than asked, so the loop keeps reading
                    // until len bytes have arrived or the stream ends.
                    while (off < len && (n = istream.read(temp, off, len - off)) != -1)
                        off += n;
                }

                // Copy buffer to high score list

                String hiScoreStr = new String(temp);

                // Parse alternating name and score lines
                for (i = 0; i < 5; i++) {
                    // The body is read as "name\nscore\n" pairs. Parsing stops at the first
                    // missing newline, and that slot and the ones after it keep their earlier
                    // values.
                    int nameEnd = hiScoreStr.indexOf("\n", pos + 1);
                    if (nameEnd == -1)
                        break;
                    int scoreEnd = hiScoreStr.indexOf("\n", nameEnd + 1);
                    if (scoreEnd == -1)
                        break;
                    hiName[i] = hiScoreStr.substring(pos + 1, nameEnd);
                    try {
                        // A score line that is not a number is stored as 0 rather than aborting
                        // the sync.
                        hiScore[i] = Integer.parseInt(hiScoreStr.substring(nameEnd + 1, scoreEnd));
                    } catch (NumberFormatException nfe) {
                        hiScore[i] = 0;
                    }
                    // Downloaded entries are marked type 1, so they are not sent back on the next
                    // sync.
                    hiType[i] = 1;

                    pos = scoreEnd;
                }
                // Update recordstore
                setHiScore(0, "");
            }

        } catch (Throwable t) {
            System.out.println(t);
        } finally {
            // Close inputstreams, also after a failure
            try {
                if (istream != null) istream.close();
                if (conn != null) conn.close();
            } catch (Exception e) {
            }
        }

        // Now we are done
        syncDone = true;
    }

    public String getRandomCongrats(int level) {
        String[] cong = {
                // Level 1
                "Well done!",
                "Good work!",
                "Great!",
                "Not bad!",
                "Very good!",

                // Level 2
                "Wow!!!!",
                "Excellent!",
                "A real pro!",
                "How?!?!?",
                "R U A Jedi?",

                // Level 3 and above
                "*W*O*W*!",
                "IMPOSSIBLE!",
                "Clix GOD!",
                "NO WAY!!!",
                "YOU R GOD!"
        };

        // Level 1 picks from row 0, level 2 from row 1, and level 3 and up from row 2. For
        // example, level 2 with a random value of 3 gives index 1*5+3 = 8, "How?!?!?".
        return cong[(level < 4 ? level - 1 : 2) * 5 + Math.abs(new Random().nextInt()) % 5];
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void exit() {
        System.gc();
        destroyApp(false);
        notifyDestroyed();
    }

    /**
     * This runs on the UI thread and only sets gameState (and sometimes gameTicker). The loop
     * thread acts on the change at its next tick.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == exitCmd)
            gameState = 0;
        else if (c == helpCmd)
            gameState = 7;
        else if (c == exitGameCmd) {
            // Remove commands and jump to demo mode
            canvas.removeCommand(restartGameCmd);
            canvas.removeCommand(exitGameCmd);
            gameState = 9;
        } else if (c == restartGameCmd)
            gameState = 6;
        else if (c == syncCmd) {
            // Remove commands and start sync
            canvas.removeCommand(syncCmd);
            canvas.removeCommand(noSyncCmd);
            // The ticker is reset so state 13 draws its "Please wait!" screen on its first tick.
            gameTicker = 0;
            gameState = 13;
        } else if (c == noSyncCmd) {
            // Remove commands and jump to demo mode
            canvas.removeCommand(syncCmd);
            canvas.removeCommand(noSyncCmd);
            gameState = 9;
        }
    }

    //----------------------------------------------------------------------------
    //-- Main game loop
    //----------------------------------------------------------------------------
    public static class GameLoop extends Thread {

        private final Clix game;

        public GameLoop(Clix game) {
            this.game = game;
        }

        public void run() {
            // Each pass is one tick, followed by a DELAY sleep of 50 ms. So 25 ticks last at least
            // 1.25 s. Setting gameState to 0 ends the loop and exits the MIDlet.
            while (game.gameState > 0) { // Run until game state == 0 (game finished)

                // Main game state machine
                switch (game.gameState) {
                    // Start level
                    case 1:
                        // The post-increment makes the first branch run only on the first tick,
                        // while the ticker advances on every tick. The later branches test the
                        // value it has already reached.
                        if (game.gameTicker++ == 0) { // Step 1
                            game.canvas.reset(0);
                            game.canvas.writeTxt("Level " + game.level, 9999, 0xffff00);
                            game.canvas.blocksChanged = true;
                            game.canvas.rightClip = game.canvas.width;
                            game.canvas.bottomClip = game.canvas.height;

                            game.canvas.repaint();
                        } else if (game.gameTicker == 25) { // Step 25
                            game.canvas.rightClip = game.canvas.width + 1;
                            game.canvas.reset(1);
                            game.canvas.blocksChanged = true;

                            game.canvas.repaint();
                            game.gameState = 2;

                            // Keys pressed while the level banner was showing are dropped, so they
                            // do not act in the new level.
                            game.upKey = game.downKey = game.leftKey = game.rightKey = game.fireKey = false;
                            game.canvas.lastKey = -100;
                            game.repeater = 0;
                            game.gameTicker = 0;
                        }
                        break;
                    // Game
                    case 2:
                        // Clear overlay, if overlay set
                        if (game.fireKey && game.canvas.overLaySet)
                            game.canvas.clearOverLay();
                        // Key flags are cleared every tick after being read, so a key press counts
                        // at most once per tick.
                        game.upKey = game.downKey = game.leftKey = game.rightKey = game.fireKey = false;

                        game.canvas.animateCursor();
                        break;
                    // Level completed congrats
                    case 3:
                        if (game.gameTicker++ == 0) { // Step 1
                            game.canvas.reset(0);
                            // The congratulation is picked for the level just finished, before
                            // level is increased. The bonus uses the new level, so finishing level
                            // 1 adds 2000.
                            game.canvas.writeTxt(game.getRandomCongrats(game.level), 9999, 0xffff00);

                            // Update score
                            game.level++;
                            game.score += game.level * 1000;

                            game.canvas.blocksChanged = true;
                            game.canvas.setScore(game.score);
                            game.canvas.repaint();

                            System.gc();
                        } else if (game.gameTicker == 15) { // Step 15
                            game.gameState = 1;
                            game.gameTicker = 0;
                        }
                        break;
                    // Game over
                    case 4:
                        if (game.gameTicker++ == 0) { // Step 1
                            game.canvas.reset(0);
                            game.canvas.writeTxt("Game Over!", (game.canvas.height >> 1) - 18, 0xff8888);
                            game.canvas.writeTxt("Score", (game.canvas.height >> 1) - 2, 0xffff00);
                            game.canvas.writeTxt("" + game.score, (game.canvas.height >> 1) + 12, 0xfefefe);
                            game.canvas.blocksChanged = true;

                            game.canvas.repaint();

                            // Initialize temporary variables
                            game.rD = game.rX = game.rY = 0;
                            game.rC = 1;

                            // Remove game commands
                            game.canvas.removeCommand(game.restartGameCmd);
                            game.canvas.removeCommand(game.exitGameCmd);

                        } else if (game.gameTicker > 30 && game.gameTicker < 104) { // Step 30 - 103
                            for (int i = 0; i < 3; i++) { // Loop 3 times
                                // The grid is 18 columns by 12 rows, indexed x + y * 18. Direction
                                // 0 moves down, 1 right, 2 up and 3 left. The direction advances
                                // when the next cell is an edge or already filled.
                                game.canvas.setBlock(game.rX + game.rY * 18, game.rC);

                                //--- Direction handling ---
                                if ((game.rD == 0 && (game.rY == 11 || game.canvas.blocks[game.rX + (game.rY + 1) * 18] > 0)) ||
                                        (game.rD == 1 && (game.rX == 17 || game.canvas.blocks[game.rX + 1 + game.rY * 18] > 0)) ||
                                        (game.rD == 2 && (game.rY == 0 || game.canvas.blocks[game.rX + (game.rY - 1) * 18] > 0)) ||
                                        (game.rD == 3 && (game.rX == 0 || game.canvas.blocks[game.rX - 1 + game.rY * 18] > 0)))

                                    game.rD = (++game.rD) % 4;

                                switch (game.rD) {
                                    case 0:
                                        game.rY++;
                                        break;
                                    case 1:
                                        game.rX++;
                                        break;
                                    case 2:
                                        game.rY--;
                                        break;
                                    case 3:
                                        game.rX--;
                                        break;
                                }

                                // The block colour cycles 1, 2, 3, 4, 1, and so on, and never uses
                                // 0.
                                if (++game.rC == 5)
                                    game.rC = 1;
                            }

                            game.canvas.repaint();
                        } else if (game.gameTicker == 104) { // Step 104
                            // Disable timer
                            game.gameTicker = 0;

                            System.gc();

                            // Check if high score list changed
                            if (game.score > game.scoreList.getScore(4))
                                game.gameState = 11;
                            else
                                game.gameState = 9;
                        }
                        break;
                    // Intro
                    case 5:
                        if (game.gameTicker++ == 0) { // Step 1

                            game.canvas.overLaySet = false;
                            game.canvas.gG.setColor(0, 0, 0);
                            game.canvas.gG.fillRect(0, 0, game.canvas.width, game.canvas.height);
                            game.canvas.drawTitle();

                            game.upKey = game.downKey = game.leftKey = game.rightKey = game.fireKey = false;
                        } else {
                            // The title slides down 2 px per tick until it is vertically centred.
                            // After tick 100 it slides left 6 px per tick, and once gaX passes -87
                            // the high-score list follows.
                            if (game.canvas.gaY < ((game.canvas.height - 30) / 2)) {
                                game.canvas.blocksChanged = true;
                                game.canvas.gaY += 2;
                                game.canvas.artChanged = true;
                            } else {
                                if (game.gameTicker > 100) {
                                    game.canvas.gaX -= 6;

                                    game.canvas.blocksChanged = true;
                                    game.canvas.artChanged = true;

                                    if (game.canvas.gaX < -87) {
                                        game.gameState = 10;
                                        game.gameTicker = 0;
                                    }
                                }
                            }
                        }

                        game.canvas.repaint();

                        // Jump to game on keypress
                        if (game.fireKey || game.rightKey || game.leftKey || game.upKey || game.downKey)
                            game.gameState = 6;
                        break;
                    // New game
                    case 6:
                        // Add commands for exiting game
                        game.canvas.removeCommand(game.helpCmd);
                        game.canvas.removeCommand(game.exitCmd);
                        game.canvas.addCommand(game.restartGameCmd);
                        game.canvas.addCommand(game.exitGameCmd);

                        // Reset game specific variables
                        game.canvas.blockChanges = 0;
                        game.canvas.blocksChanged = false;
                        game.canvas.overLaySet = false;
                        game.score = 0;
                        game.level = 1;

                        game.canvas.screenSetup();
                        game.gameTicker = 0;
                        game.gameState = 1;
                        break;
                    // Help
                    case 7:
                        // The ticker is reset so that the first tick of state 8 draws the help
                        // page.
                        game.gameTicker = 0;
                        game.gameState = 8;
                        break;
                    // Start up help screen
                    case 8:
                        if (game.gameTicker++ == 0) { // Step 1
                            game.canvas.bottomClip = game.canvas.height;
                            game.canvas.gG.setColor(0);
                            game.canvas.gG.fillRect(0, 0, game.canvas.width, game.canvas.height);
                            game.canvas.drawHelp();
                            game.upKey = game.downKey = game.leftKey = game.rightKey = game.fireKey = false;
                        } else {
                            // Scroll up help screen
                            if (game.canvas.gaY > -183) {
                                game.canvas.blocksChanged = true;
                                game.canvas.gaY--;
                                game.canvas.artChanged = true;
                            } else {
                                game.gameTicker = 0;
                                game.gameState = 5;
                            }
                        }

                        game.canvas.repaint();

                        // Jump to game on keypress
                        if (game.fireKey || game.rightKey || game.leftKey || game.upKey || game.downKey)
                            game.gameState = 6;
                        break;
                    // Go to demo mode
                    case 9:
                        // Add commands for help demo mode
                        game.canvas.blockChanges = 0;
                        game.canvas.blocksChanged = false;
                        game.canvas.overLaySet = false;

                        game.canvas.addCommand(game.helpCmd);
                        game.canvas.addCommand(game.exitCmd);
                        game.gameTicker = 0;

                        game.gameState = 5;
                        break;
                    // High score list
                    case 10:
                        if (game.gameTicker++ == 0) { // Step 1
                            // Render high score list
                            game.canvas.drawHiScores();

                            // Initialize bottom clip
                            game.canvas.bottomClip = (game.canvas.height -
                                    (game.canvas.height > 70 ? 70 : 56)) / 2;
                            // Show high score list
                        } else if (game.gameTicker < 80) {
                            // From tick 2 to 79 the clip grows 1 px per tick, revealing the list
                            // from the top.
                            game.canvas.bottomClip++;
                        } else if (game.gameTicker > 100 && game.gameTicker < 180) {
                            game.canvas.gG.setColor(0);
                            // From tick 101 to 179 a 2 px black bar moves up one row per tick. It
                            // starts at (height - 56) / 2 + 79 and ends at (height - 56) / 2 + 1,
                            // wiping the list.
                            game.canvas.gG.fillRect(0,
                                    ((game.canvas.height - 56) / 2) + 80 - (game.gameTicker - 100),
                                    game.canvas.width,
                                    2);
                        } else if (game.gameTicker == 180) { // Leave high score list
                            game.gameTicker = 0;
                            game.gameState = 8;
                        }

                        game.canvas.blocksChanged = true;
                        // Paint high score list
                        game.canvas.repaint();

                        // Jump to game on keypress
                        if (game.fireKey || game.rightKey || game.leftKey || game.upKey || game.downKey)
                            game.gameState = 6;
                        break;
                    case 11:
                        // gameTicker stays above 0 in this state, so the name entry screen is made
                        // current only once. Leaving state 11 is left to that screen.
                        if (game.gameTicker++ == 0) // Step 1
                            game.display.setCurrent(game.newHigh);
                        break;
                    case 12:
                        // The prompt is drawn and its commands added on the first tick only, so a
                        // Yes or No that removes them is not undone by the next tick. The 52 px
                        // text block is centred, with lines at offsets 0, 16, 25, 34 and 43.
                        if (game.gameTicker++ == 0) { // Step 0
                            // Clear screen
                            int y = (game.canvas.height - 52) / 2;
                            game.canvas.gG.setColor(0);
                            game.canvas.gG.fillRect(0, 0, game.canvas.width, game.canvas.height);

                            game.canvas.gG.setColor(0xffffff);
                            game.canvas.gG.setFont(game.canvas.bigFont);
                            game.canvas.gG.drawString("Sync Up?",
                                    game.canvas.width / 2,
                                    y,
                                    Graphics.TOP | Graphics.HCENTER);

                            game.canvas.gG.setFont(game.canvas.font);

                            game.canvas.gG.setColor(0xffff00);
                            game.canvas.gG.drawString("Synchronize your",
                                    game.canvas.width / 2,
                                    y + 16,
                                    Graphics.TOP | Graphics.HCENTER);

                            game.canvas.gG.drawString("high score list",
                                    game.canvas.width / 2,
                                    y + 25,
                                    Graphics.TOP | Graphics.HCENTER);

                            game.canvas.gG.drawString("with other players",
                                    game.canvas.width / 2,
                                    y + 34,
                                    Graphics.TOP | Graphics.HCENTER);

                            game.canvas.gG.drawString("on the internet?",
                                    game.canvas.width / 2,
                                    y + 43,
                                    Graphics.TOP | Graphics.HCENTER);

                            game.canvas.blocksChanged = true;

                            // Add commands to command listener
                            game.canvas.addCommand(game.syncCmd);
                            game.canvas.addCommand(game.noSyncCmd);

                            game.canvas.repaint();
                        }
                        break;
                    case 13:
                        if (game.gameTicker++ == 0) { // Step 1
                            // Clear screen
                            game.canvas.gG.setColor(0);
                            game.canvas.gG.fillRect(0, 0, game.canvas.width, game.canvas.height);
                            game.canvas.gG.setColor(0x00ff00);

                            game.canvas.gG.setFont(game.canvas.font);
                            game.canvas.gG.drawString("Please wait!",
                                    game.canvas.width / 2,
                                    game.canvas.height / 2 - 4,
                                    Graphics.TOP | Graphics.HCENTER);

                            game.canvas.blocksChanged = true;
                            game.canvas.repaint();
                        } else if (game.gameTicker == 10) { // Step 10

                            // The wait until tick 10 gives the "Please wait!" paint time to reach
                            // the screen before the score list's sync thread is signalled.
                            game.scoreList.sync();
                        } else if (game.gameTicker > 10) {
                            // Wait for sync complete

                            if (ScoreList.syncDone)
                                game.gameState = 9;
                        }
                        break;
                }

                // Force delay
                try {
                    Thread.sleep(game.DELAY);
                } catch (Exception e) {
                }
            }

            // Set before exit so that the score list's sync thread ends too.
            ScoreList.shutdown = true;
            game.exit();
        }
    }
}
