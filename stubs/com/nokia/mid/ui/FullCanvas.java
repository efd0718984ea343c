package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;

/**
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas in full-screen
 * mode, so the soft keys reach keyPressed as key codes -6 and -7.
 */
public abstract class FullCanvas extends Canvas {
  protected FullCanvas() {
    setFullScreenMode(true);
  }

  /**
   * A canvas that listens for commands leaves full-screen mode, so its commands are shown on the
   * soft keys.
   */
  public void setCommandListener(CommandListener l) {
    setFullScreenMode(false);
    super.setCommandListener(l);
  }
}
