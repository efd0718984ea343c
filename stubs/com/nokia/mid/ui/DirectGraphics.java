package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the member the
 * game calls.
 */
public interface DirectGraphics {
  void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
