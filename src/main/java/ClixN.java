/*
 * Runs a tile game as a MIDlet whose behaviour is a numbered state machine stepped by one
 * background thread about every 50 ms. The MIDlet owns the shared state (level, score, key flags,
 * tick counter, spiral cursor) and the canvas, score list and high-score form, which the loop
 * reads and changes directly. startApp sets state 12 and starts the loop. From there control runs
 * through title, hiscore, help, play, level-complete, game-over, high-score entry and score sync.
 * Setting gameState to 0 ends the loop, which then flags ScoreList to shut down and destroys the
 * MIDlet.
 */
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class ClixN extends MIDlet implements CommandListener {
  /**
   * Size of the high-score table; it also picks the last entry compared against at game over.
   */
  static final int NUMBEROFSCORES = 5; 
  static final int HELPTEXT  = 0;
  static final int ABOUTTEXT = 1;
  static final int CLS       = 0;
  static final int NEW       = 1;  
  private final int DELAY    = 50;
  private final String HIGH_SCORE_URL  = "http://scores.example/cgi-bin/hi_score_j2me.cgi";
  
  public final int REPEAT_DELAY = 3;
  /**
   * The key flags are only ever cleared by the loop below, never set to true, so some other code
   * must set them between ticks.
   */
  public boolean upKey          = false;  
  public boolean downKey        = false;
  public boolean leftKey        = false;
  public boolean rightKey       = false;
  public boolean fireKey        = false;
  int level;
  int score;
  /**
   * Current state number for GameLoop. Any value of 0 or below stops the loop.
   */
  int gameState;
  /**
   * Spiral cursor for the game-over effect: column, row, direction (0 down, 1 right, 2 up, 3 left)
   * and block colour cycling 1 to 4.
   */
  int rX;
  int rY;
  int rD;
  int rC;
  int repeater=0;
  /**
   * Ticks spent in the current state. Most states run one-time setup when it is 0, so every
   * transition that needs that setup resets it.
   */
  int gameTicker;
  private GameLoop gameLoop;
  private Display display;
  GameCanvas canvas;
  NewHigh newHigh;
  ScoreList scoreList;  

  /**
   * Game thread: each pass runs one tick of the current state, then sleeps so the pass lasts at
   * least DELAY ms. For example, 12 ms of work is followed by a 38 ms sleep, giving about 20 ticks
   * a second.
   */
  public static class GameLoop extends Thread {
    private final ClixN game;
    public GameLoop(ClixN game) { this.game=game;}
     
    public void run() {
    
      long startTime;
      long endTime;
      int k;
      while (game.gameState>0) {
        startTime          = System.currentTimeMillis();
        switch(game.gameState) {
          case 1://Active level info
            // Tick 0 shows the level banner, and tick 25 (about 1.25 s later) builds the board and
            // enters play.
            if (game.gameTicker++ == 0) {
              game.canvas.reset(0);
              game.canvas.writeTxt("Level "+game.level,9999,0xffff00);//Write message
              game.canvas.blocksChanged = true;//Tell canvas to update the display
              game.canvas.rightClip   = game.canvas.width;//We want to see the whole screen
              game.canvas.bottomClip  = game.canvas.height; //So all clipping is off!
              game.canvas.repaint();
            }
            else
            if (game.gameTicker==25) {
              game.canvas.rightClip = game.canvas.width+1;
              //Next level
              game.canvas.reset(1);
              game.canvas.blocksChanged = true;
              game.canvas.repaint();
              game.gameState = 2;
              // Clears the key flags and sets lastKey to -100, a code no state tests for, so
              // presses made during the banner do not act in play.
              game.fireKey = game.rightKey = game.leftKey = game.downKey = game.upKey = false;
              game.canvas.lastKey=-100;
              game.repeater = 0;
              game.gameTicker = 0; 
            }
            break;
          case 2://Active Play
            // Fire only dismisses an overlay here. The key flags are then cleared every tick, so a
            // press counts for at most one tick.
            if (game.fireKey && game.canvas.overLaySet) {
              game.canvas.clearOverLay();
            }
            game.fireKey = game.rightKey = game.leftKey = game.downKey = game.upKey = false;
         
            //Left soft key restarts the game
            if (game.canvas.lastKey == -6) {
              game.gameState = 6;
            }
            else if (game.canvas.lastKey == -7) {
              //Main Menu please
              game.gameState = 9;
            }
               
            game.canvas.animateCursor();
            break;
          case 3://Level Complete
            if (game.gameTicker++ == 0) {
              game.canvas.reset(0);
              //Write message
              game.canvas.writeTxt(game.getRandomCongrats(game.level),9999,0xffff00);
              game.level++;
              game.score = game.score + (1000*(game.level));
              game.canvas.blocksChanged = true;
              game.canvas.setScore(game.score);
              game.canvas.repaint();
              System.gc(); 
            }
            else if (game.gameTicker==15) {
              game.gameState=1;
              game.gameTicker = 0;        
            }
            break;
          case 4://Game Over               
            if (game.gameTicker++ == 0) {
              game.canvas.reset(0);
              game.canvas.writeTxt("Game Over!",(game.canvas.height>>1)-18,0xff8888);
              game.canvas.writeTxt("Score",(game.canvas.height>>1)-2,0xffff00);
              game.canvas.writeTxt(""+game.score,(game.canvas.height>>1)+14,0xfefefe);
              game.canvas.blocksChanged = true;
              game.canvas.repaint(); 
              game.rX = game.rY = game.rD = 0;
              game.rC = 1;
            }
            else
            if (game.gameTicker>30 && game.gameTicker<104) {
              //Spiral of blocks over the 18x12 board
              for (int i=0;i<3;i++) {
                // Cells are indexed x + y*18. The walk turns clockwise whenever the next cell is
                // off the board or already filled, which winds it inward. For example, from (0,0)
                // it goes down to row 11, then right along the bottom.
                game.canvas.setBlock(game.rX+game.rY*18,game.rC);
                if ((game.rD == 0 && (game.rY == 11 || game.canvas.blocks[game.rX+(game.rY+1)*18] > 0)) ||
                    (game.rD == 1 && (game.rX == 17 || game.canvas.blocks[(game.rX+1)+game.rY*18] > 0)) ||
                    (game.rD == 2 && (game.rY == 0  || game.canvas.blocks[game.rX+(game.rY-1)*18] > 0)) ||
                    (game.rD == 3 && (game.rX == 0  || game.canvas.blocks[(game.rX-1)+game.rY*18] > 0))) {
                  game.rD = ++game.rD % 4;
                }
                switch(game.rD) {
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
                // Colours cycle 1, 2, 3, 4, 1, and so on.
                if (++game.rC==5) { game.rC = 1; }
              }
              game.canvas.repaint();
            }
            else if (game.gameTicker==104) {
              game.gameTicker = 0;
              System.gc();
              // A score above the last stored entry goes to name entry (11); otherwise it returns
              // to the menu path (9).
              if (game.score > game.scoreList.getScore(NUMBEROFSCORES-1))
                game.gameState = 11;
              else
                game.gameState = 9;
            }
            break;
          case 5://Title screen
            if (game.gameTicker++ == 0) {
              game.canvas.overLaySet = false;
              game.canvas.gG.setColor(0,0,0);
              game.canvas.gG.fillRect(0,0,game.canvas.width,game.canvas.height);    
              game.canvas.drawTitle();
              game.fireKey = game.rightKey = game.leftKey = game.downKey = game.upKey = false;
              game.canvas.lastKey=-100;
            }
            else {
              // The title art first slides down 2 px a tick until it is centred vertically. After
              // tick 100 it slides left to -85, and then the hiscore screen follows.
              if (game.canvas.gaY < (game.canvas.height-30)/2) {
                game.canvas.gaY += 2;
                game.canvas.artChanged = true;
              }
              else if (game.gameTicker>100 && game.canvas.gaX > -85) {
                game.canvas.gaX -= 2; 
                game.canvas.artChanged = true; 
              }
              else if (game.gameTicker>100) {
                game.gameState=10;
                game.gameTicker = 0;
              }
            }
            game.canvas.repaint();
            // Any direction or fire starts a game; key -7 sets state 0, which ends the loop and
            // exits.
            if (game.fireKey || game.rightKey || game.leftKey || game.upKey || game.downKey) {
              game.gameState = 6;
            }
            else if (game.canvas.lastKey == -7) {
              game.gameState = 0;
            }
            break;  
          case 6://New game start
            // Resets the canvas change tracking, score and level before screenSetup, then goes to
            // the level banner with ticker 0.
            game.canvas.blockChanges = 0;
            game.canvas.blocksChanged = false;
            game.canvas.overLaySet = false;
            game.score = 0;
            game.level = 1;
            game.canvas.screenSetup();
            game.gameTicker = 0;
            game.gameState = 1;
            game.canvas.lastKey=-100;
            break;
          case 7: //Go to help screen
            game.gameTicker = 0;
            game.gameState = 8;
            break;
          case 8://Page 1 Help Screen: Cursor keys 
            if (game.gameTicker++ == 0) {
              game.canvas.bottomClip = game.canvas.height;
              game.canvas.gG.setColor(0);
              game.canvas.gG.fillRect(0,0,game.canvas.width,game.canvas.height);    
              game.canvas.drawHelp();
              game.fireKey = game.rightKey = game.leftKey = game.downKey = game.upKey = false;
              game.canvas.blocksChanged = true;
            }
            else if (game.canvas.gaY > -86) {
              game.canvas.gaY--; 
              game.canvas.artChanged = true;
            }
            else {
              game.gameTicker=0;
              game.gameState = 5;              
            }  
            game.canvas.repaint();
            if (game.fireKey || game.rightKey || game.leftKey || game.upKey || game.downKey) {
              game.gameState = 6;
            }
            else if (game.canvas.lastKey == -7) {
              game.gameState = 0;
            }
            break;         
      // Shared route to the title: clears canvas flags and ticker so state 5 runs its setup.
      case 9://Flag that we're en-route to main menu (Artwork effect)
            game.canvas.blockChanges = 0;
            game.canvas.blocksChanged = false;
            game.canvas.overLaySet = false;
            game.gameTicker = 0;
            game.gameState = 5; 
            break;
          case 10: //Top scores screen
            if (game.gameTicker++ == 0) {
              game.canvas.drawHiScores();
              // Clip start, centring a block 70 px tall (56 on screens 70 px or less). With height
              // 128: (128-70)/2 = 29. It then grows 1 px a tick until tick 80, revealing the list.
              k = (game.canvas.height-(game.canvas.height>70?70:56))/2;
              game.canvas.bottomClip = k;
              game.canvas.lastKey = -100;
              game.fireKey = game.rightKey = game.leftKey = game.downKey = game.upKey = false;
            }
            else {
              if (game.gameTicker<80)
                game.canvas.bottomClip++; 
              else if (game.gameTicker>100 && game.gameTicker<180) {
                game.canvas.gG.setColor(0);
                // Between ticks 101 and 179 a 2 px black bar moves up one row a tick. With height
                // 128 it starts at 36+80-1 = 115.
                game.canvas.gG.fillRect(0,(game.canvas.height-56)/2+80-(game.gameTicker-100),game.canvas.width,2);
              }
              else if (game.gameTicker==180) {
                game.gameTicker=0;
                game.gameState = 8;
              }
            }
            game.canvas.blocksChanged = true;
            game.canvas.repaint();
            if (game.fireKey || game.rightKey || game.leftKey || game.upKey || game.downKey || 
                game.canvas.lastKey == -6) {
              game.gameState = 6;
            }
            else if (game.canvas.lastKey == -7) {
              game.gameState = 0;
            }
            break;
          case 11://High score entry
            if (game.gameTicker++ == 0) {
              // Only shows the entry form. Nothing in this class leaves state 11, so the loop
              // idles until gameState is changed elsewhere.
              game.display.setCurrent(game.newHigh);
            }
            break;
          case 12://Ask whether to synchronize the high scores
            if (game.gameTicker++ == 0) {
              // Vertically centres the 60 px prompt. The lines sit 9 px apart from k+16.
              k=((game.canvas.height-60)/2);
              game.canvas.gG.setColor(0);
              game.canvas.gG.fillRect(0,0,game.canvas.width,game.canvas.height);  
              game.canvas.gG.setColor(0xffffff);
              game.canvas.gG.setFont(game.canvas.mediumFont);
              game.canvas.gG.drawString("Sync Up?",game.canvas.width/2,k,Graphics.HCENTER|Graphics.TOP);
              game.canvas.gG.setFont(game.canvas.font);
              game.canvas.gG.setColor(0xffff00);              
              game.canvas.gG.drawString("Synchronize your",game.canvas.width/2,k+16,Graphics.HCENTER|Graphics.TOP);
              game.canvas.gG.drawString("high score list",game.canvas.width/2,k+25,Graphics.HCENTER|Graphics.TOP);
              game.canvas.gG.drawString("with other players",game.canvas.width/2,k+34,Graphics.HCENTER|Graphics.TOP);
              game.canvas.gG.drawString("on the internet?",game.canvas.width/2,k+43,Graphics.HCENTER|Graphics.TOP);
              game.canvas.gG.setColor(0x80ff80);
              game.canvas.gG.drawString("YES",1,game.canvas.height,Graphics.LEFT|Graphics.BOTTOM);
              game.canvas.gG.setColor(0xff8080);
              game.canvas.gG.drawString("NO",game.canvas.width-1,game.canvas.height,Graphics.RIGHT|Graphics.BOTTOM);
              game.canvas.blocksChanged = true;
              game.canvas.lastKey = -100;
              game.canvas.repaint();
            }
            // The left key (-6) matches YES drawn bottom-left and starts the sync; -7 matches NO
            // bottom-right and goes to the menu.
            if (game.canvas.lastKey == -6) {    
              game.gameTicker = 0;
              game.gameState = 13;
            }
            else if (game.canvas.lastKey == -7) {
              game.gameTicker = 0;
              game.gameState = 9;
            }   
            break;
          case 13://Synchronizing the high scores
            if (game.gameTicker++ == 0) {
              game.canvas.gG.setColor(0);
              game.canvas.gG.fillRect(0,0,game.canvas.width,game.canvas.height);  
              game.canvas.gG.setColor(0x00ff00);
              game.canvas.gG.setFont(game.canvas.font);
              game.canvas.gG.drawString("Please wait!",game.canvas.width/2,(game.canvas.height/2)-4,Graphics.HCENTER|Graphics.TOP);
              game.canvas.blocksChanged = true;
              game.canvas.repaint();
            }
            else if (game.gameTicker == 10) {
              game.scoreList.sync();
            }
            else if (game.gameTicker > 10 && ScoreList.syncDone) {
              game.gameState = 9;
            }
            break;            
        }
      System.gc();
      endTime = System.currentTimeMillis();
      try
      {
        k = (int)(endTime-startTime);      
        // No sleep when the tick took DELAY ms or more, so slow ticks are not padded. Exceptions
        // from sleep are dropped.
        if (k < game.DELAY) {
          Thread.sleep(game.DELAY-k);
        }
      }
      catch(Exception e){}
    }
    // Reached once gameState is 0 or below. Tells ScoreList to stop, then ends the MIDlet.
    ScoreList.shutdown = true;
    game.exit();
  }
}
    
  public ClixN() {
    display = Display.getDisplay(this);
    canvas = new GameCanvas(display,this);
    // Five-entry list. The canvas and high-score form are given this MIDlet so they can reach the
    // shared state.
    scoreList = new ScoreList(NUMBEROFSCORES,"Clix","nobody");
    newHigh = new NewHigh(this,display);  
  }
   
  public void startApp() {
    // Every start, a resume included, returns to the sync prompt with a fresh ticker.
    gameState = 12;
    gameTicker = 0;
    display.setCurrent(canvas);
    // A resume after a pause finds the loop running and starts no second one.
    if (gameLoop == null) {
      gameLoop = new GameLoop(this);
      gameLoop.start();  
    }
  }
  
  public String getRandomCongrats(int lev) {
    String congrats[] = {
      "Well done!",  
      "Good work!",
      "Great!",  
      "Not bad!",
      "Very good!",
      "Wow!!!!",
      "Excellent!",
      "A real pro!",
      "How?!?!?",
      "R U A Jedi?",
      "*W*O*W*!",
      "IMPOSSIBLE!",
      "ClixN GOD!",
      "NO WAY!!!",
      "YOU R GOD!" 
    };    
    Random random = new Random();
    // Picks a group of five messages: level 1 uses 0-4, level 2 uses 5-9, and level 3 and above
    // use 10-14. The random part adds 0 to 4 within the group.
    if (lev>=4) {
      lev=2;
    }
    else {
      lev--;
    }
    return congrats[Math.abs(random.nextInt()) % 5 + (lev*5)];
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
  }
  
  public void exit() {
    System.gc();
    // A MIDlet that calls notifyDestroyed is not sent destroyApp by the platform, so it calls its
    // own cleanup first.
    destroyApp(false);
    this.notifyDestroyed();
  }

  public void commandAction(Command command, Displayable displayable) {
  }
}
