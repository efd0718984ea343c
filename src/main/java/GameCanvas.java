/*
 * Draws and tracks an 18 by 12 grid of coloured blocks on a full-screen canvas, using the
 * off-screen image gameScreen as a back buffer. Game code changes cells through setBlock and
 * moveBlock, which queue the changed indices; paint redraws only those cells into gameScreen and
 * then copies it to the screen. Setting the cursor or releasing a direction key runs checkLinks,
 * which flood-fills the same-coloured group under the cursor into oBlocks so that paint flashes
 * it. clearOverLay removes that group, adds to the score, drops blocks down and closes empty
 * columns, then sets clix.gameState to 3 when the board is empty or 4 when no neighbouring pair is
 * left. Key events update key flags on the ClixN object and move the cursor while gameState is 2.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas {
	/**
	 * Cell size in pixels, not counting the one-pixel gap; the constructor replaces these defaults
	 * from the screen size.
	 */
	int BLOCKWIDTH = 4, BLOCKHEIGHT = 3;

	ClixN clix;
	Display display;

	/**
	 * Forces paint to copy gameScreen to the screen even when no cell changes are queued.
	 */
	boolean blocksChanged;
	/**
	 * overLaySet means oBlocks holds a linked group of two or more cells; overLayFF chooses
	 * whether the next flash step fills the group or restores the board.
	 */
	boolean overLaySet, overLayFF;
	boolean blackAndWhite;
	boolean scoreDisplayed = false;
	boolean artChanged;
	int width, height;
	int xOff, yOff, rightClip, bottomClip;
	/**
	 * tilesOn counts the non-empty cells left, and rightMost is the last column that can still
	 * hold blocks; tRightMost, tColumnTop and cT are working values for clearOverLay.
	 */
	int tilesOn, rightMost, tColumnTop, tRightMost, cT;
	int key, lastKey;
	int blockChanges;
	/**
	 * Screen position (gaX, gaY) and visible height gaH of the art strip; gaCY is the row inside
	 * gameArt where that strip begins.
	 */
	int gaX, gaY, gaH, gaCY;

	/**
	 * Board cells indexed y * 18 + x; 0 is empty and other values are block colours.
	 */
	int[] blocks = new int[18 * 12];
	/**
	 * Holds x,y pairs of the linked group, ended by a -1 entry.
	 */
	int[] oBlocks = new int[18 * 12 * 2]; // Overlay blocks
	/**
	 * Copy of blocks in which checkLink marks visited cells as -1; checkLinks reads that mark to
	 * tell whether the cursor is still inside the flashing group.
	 */
	int[] tBlocks = new int[18 * 12]; // Temporary block info
	/**
	 * Values last drawn into gameScreen, so paint can skip queued cells whose value did not really
	 * change.
	 */
	int[] sBlocks = new int[18 * 12]; // Screen block info
	int[] highColors = {0xffff00, 0xffdd00, 0xffbb00, 0xff9900, 0xff7700};

	/**
	 * Cell indices queued by setBlock and moveBlock until the next paint; the same index may
	 * appear more than once.
	 */
	int[] blockChangedList = new int[1200];
	/**
	 * Per column, the highest row index that may hold a block; every row above it is empty.
	 */
	int[] columnTops = new int[18];
	// Colour palette in the first 8 entries, greyscale palette in the last 8
	int[] colors = {0x000000, 0x0000ff, 0x00ff00, 0xff0000, 0xffff00, 0x00ffff, 0xff00ff, 0xf0f0f0,
	                0x000000, 0x444444, 0x888888, 0xbbbbbb, 0xdddddd, 0xcccccc, 0x222222, 0xffffff};
	/**
	 * Darker shades for the bottom and right cell edges, giving a bevelled look.
	 */
	int[] loColors = {0x000000, 0x000088, 0x008800, 0x880000, 0x888800, 0x008888, 0x880088, 0x808080,
	                  0x000000, 0x333333, 0x777777, 0xaaaaaa, 0xcccccc, 0xbbbbbb, 0x111111, 0xeeeeee};
	/**
	 * Lighter shades for the top and left cell edges.
	 */
	int[] hiColors = {0x000000, 0x8888ff, 0x88ff88, 0xff8888, 0xffff88, 0x88ffff, 0xff88ff, 0xffffff,
	                  0x000000, 0x666666, 0xaaaaaa, 0xcccccc, 0xeeeeee, 0xdddddd, 0x404040, 0xffffff};

	int colorOff;   // Palette offset: 0 for colour displays, 8 for greyscale
	/**
	 * cursorX/cursorY is where the cursor was last drawn and newCursorX/newCursorY is where it
	 * should go; paint copies the new values over the old. cursorColor switches between palette
	 * entries 0 and 7.
	 */
	int cursorX = 0, cursorY = 0, newCursorX = 0, newCursorY = 0, cursorColor = 0, checkColor, linksFnd;
	/**
	 * Counts paints until the next flash step of the overlay.
	 */
	int overLayCnt = 0;
	public Image gameScreen, gameArt;
	Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
	Font mediumFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	Font bigFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
	Graphics gG, aG;

	GameCanvas(Display d, ClixN g) {
		super();
		clix = g;
		display = d;
		cursorColor = 0;
		blocksChanged = true;
		artChanged = false;
		overLaySet = false;
		overLayFF = false;
		colorOff = (d.isColor() ? 0 : 8);

		width = getWidth();
		height = getHeight();
		// Example: width 128 gives 128 / 18 - 1 = 6, so cells are 6 px plus a 1 px gap and the
		// grid is 126 px wide.
		BLOCKWIDTH = width / 18 - 1;
		BLOCKHEIGHT = BLOCKWIDTH;
		// Example: height 80 needs (6 + 1) * 12 = 84 px, which is too tall, so BLOCKHEIGHT becomes
		// 80 / 12 - 1 = 5.
		if ((BLOCKHEIGHT + 1) * 12 > height) // If width based size doesn't fit
			BLOCKHEIGHT = height / 12 - 1; // use height based block size
		if (d.numColors() < 4) {
			blackAndWhite = true;
		}
		// Centres the grid by halving the spare width and height.
		xOff = (width - ((BLOCKWIDTH + 1) * 18)) >> 1;
		yOff = (height - (BLOCKHEIGHT + 1) * 12) >> 1;
		// When at least 12 spare pixel rows remain, the grid moves down 6 px to leave room for the
		// score line; screenSetup uses the same test.
		if (height > ((BLOCKHEIGHT + 1) * 12) + 12) yOff += 6;

		gameScreen = Image.createImage(width, height);
		gG = gameScreen.getGraphics();

		rightClip = width;
		bottomClip = height;
		blockChanges = 0;
		try {
			// Colour displays load /g.png and others load /g2.png; if loading fails, gameArt stays
			// null.
			gameArt = Image.createImage("/g" + (display.isColor() ? "" : "2") + ".png");
		} catch (IOException e) {
			System.out.println("Unable to load image!!");
		}
		System.out.println("Width:" + width + ",Height:" + height);
		System.out.println("Double buffered:" + (isDoubleBuffered() ? "Yes" : "No"));
	}

	public void drawTitle() {
		// With gaY at -30 and gaH at 30, paint's clip height gaH + gaY is zero, so nothing of the
		// title strip shows until gaY is raised.
		gaY = -30;
		gaH = 30;
		gaCY = 0;

		// Centres an art strip 87 pixels wide.
		gaX = (width - 87) / 2;
		blocksChanged = true;
		artChanged = true;
		repaint();
	}

	public void drawHelp() {
		// Starts the 86-pixel help strip, taken from row 30 of gameArt, just below the bottom of
		// the screen.
		gaY = height;
		gaH = 86;
		gaCY = 30;
		gaX = (width - 87) / 2;
		blocksChanged = true;
		artChanged = true;
		repaint();
	}

	public void drawHiScores() {
		int h;

		// The table is 70 px tall on screens taller than 70 px and 56 px otherwise, and is centred
		// vertically; rows are spaced 12 or 9 px to match.
		h = (height - (height > 70 ? 70 : 56)) / 2;
		gG.setFont(mediumFont);
		gG.setColor(0xffff00);
		gG.drawString("High Scores", width >> 1, h, Graphics.TOP | Graphics.HCENTER);
		gG.setFont(font);
		for (int i = 0; i < ClixN.NUMBEROFSCORES; i++) {
			gG.setColor(highColors[i]);
			// Names are right-aligned 4 px left of centre and scores left-aligned 4 px right of
			// it, so the two columns meet at the middle.
			gG.drawString(clix.scoreList.getName(i), (width >> 1) - 4, 13 + h + (i * (height > 70 ? 12 : 9))+(height > 70 ? 6 : 0), Graphics.TOP | Graphics.RIGHT);
			gG.drawString("" + clix.scoreList.getScore(i), (width >> 1) + 4, 13 + h + (i * (height > 70 ? 12 : 9))+(height > 70 ? 6 : 0), Graphics.TOP | Graphics.LEFT);
		}
		System.gc();
	}

	public void screenSetup() {
		rightClip = width;
		bottomClip = height;
		gG.setColor(0, 0, 0);
		gG.fillRect(0, 0, width, height);
		// Uses the same spare-height test as the constructor: a separator line is drawn 3 px above
		// the grid, and score and level text are enabled.
		if (height > ((BLOCKHEIGHT + 1) * 12) + 12) {
			gG.setColor(255, 255, 255);
			gG.drawLine(0, yOff - 3, width, yOff - 3);
			scoreDisplayed = true;
		}

		blocksChanged = true;
	}

	public void reset(int mode) {
		Random r = new Random();
		rightClip = width;
		bottomClip = height;

		gG.setClip(0, 0, width, height);
		gG.setColor(0, 0, 0);
		// Blanks only the grid band, so the score line above it stays.
		gG.fillRect(0, yOff, width, (BLOCKHEIGHT + 1) * 12);

		blockChanges = 0;
		for (int i = 0; i < (18 * 12); i++) {
			switch (mode) {
				case 0:
					blocks[i] = 0;
					break;
				case 1:
					// Random colour from 1 to level + 1; for example, level 2 gives abs(nextInt) %
					// 3 + 1, which is 1, 2 or 3. Cells set this way are queued for the next paint.
					setBlock(i, (Math.abs(r.nextInt()) % (clix.level + 1) + 1));
					break;
			}
			// Zeroing sBlocks makes paint treat every queued cell as different from what is on
			// screen. Mode 0 writes blocks directly without queueing; the black fill above has
			// already cleared the grid area.
			sBlocks[i] = 0;
		}
		// The tile count, right edge and column tops are reset only for a fresh full board.
		if (mode == 1) {
			tilesOn = 18 * 12;
			rightMost = 17;
			for (int i = 0; i < 18; i++) columnTops[i] = 0;
		}
		setScore(clix.score);
		setLevel(clix.level);
		if (mode == 0) cursorColor = 0;
		// A new board puts the cursor in the centre; a cleared board puts it in the bottom-right
		// corner.
		if (mode == 1)
			setCursor(9, 6);
		else
			setCursor(17, 11);
	}

	public void setLevel(int l) {
		String s;

		// Draws nothing unless screenSetup found room for the score line; the text sits on the
		// separator line at yOff - 3.
		if (!scoreDisplayed) return;
		s = "Level:" + l;

		gG.setColor(0);
		gG.setFont(font);
		gG.fillRect(width - 7, yOff - 24, 7, 21);
		gG.setColor(0xffff00);
		gG.drawString(s, width, yOff - 3, Graphics.BOTTOM | Graphics.RIGHT);
	}

	public void setScore(int n) {
		String s;

		// Same rule as setLevel: drawn only when the score line exists.
		if (!scoreDisplayed) return;
		s = "Score:" + n;

		gG.setColor(0);
		gG.setFont(font);
		gG.fillRect(0, yOff - 24, 78, 21);
		gG.setColor(0xffff00);
		gG.drawString(s, 0, yOff - 3, Graphics.BOTTOM | Graphics.LEFT);
	}

	public void setBlock(int index, int type) {
		// An unchanged value is not queued, so paint skips that cell.
		if (blocks[index] == type) return;
		blocks[index] = type;
		blockChangedList[blockChanges++] = index;
	}

	/**
	 * Empties the source cell and queues it only if it held a block; the destination is queued
	 * only when its value changes. Moving a block onto an empty cell therefore queues both cells.
	 */
	public void moveBlock(int dIndex, int sIndex) {
		int t = blocks[sIndex];
		blocks[sIndex] = 0;
		if (t != 0)
			blockChangedList[blockChanges++] = sIndex;
		if (blocks[dIndex] == t) return;
		blocks[dIndex] = t;
		blockChangedList[blockChanges++] = dIndex;
	}

	public void drawBlock(int block) {
		int type = blocks[block];
		int x = block % 18; // y*18+x = block
		int y = block / 18;

		// Monochrome screens clear the cell to black and then draw a white pattern for each type:
		// 1 outline, 2 cross, 3 and 5 solid, 4 a top line with both sides; type 0 stays black.
		if (blackAndWhite) {
			gG.setColor(0x000000);
			gG.fillRect(xOff + x * (BLOCKWIDTH + 1), yOff + y * (BLOCKHEIGHT + 1), BLOCKWIDTH, BLOCKHEIGHT);
			gG.setColor(0xffffff);
			switch (type) {
				case 1:
					gG.drawRect(xOff + x * (BLOCKWIDTH + 1), yOff + y * (BLOCKHEIGHT + 1), BLOCKWIDTH - 1, BLOCKHEIGHT - 1);
					break;
				case 2:
					gG.drawLine(xOff + x * (BLOCKWIDTH + 1),
					            yOff + y * (BLOCKHEIGHT + 1),
					            xOff + x * (BLOCKWIDTH + 1) + BLOCKWIDTH - 1,
					            yOff + y * (BLOCKHEIGHT + 1) + BLOCKHEIGHT - 1);
					gG.drawLine(xOff + x * (BLOCKWIDTH + 1),
					            yOff + y * (BLOCKHEIGHT + 1) + BLOCKHEIGHT - 1,
					            xOff + x * (BLOCKWIDTH + 1) + BLOCKWIDTH - 1,
					            yOff + y * (BLOCKHEIGHT + 1));
					break;
				case 3:
					gG.fillRect(xOff + x * (BLOCKWIDTH + 1), yOff + y * (BLOCKHEIGHT + 1), BLOCKWIDTH, BLOCKHEIGHT);
					break;
				case 4:
					gG.drawLine(xOff + x * (BLOCKWIDTH + 1),
					            yOff + y * (BLOCKHEIGHT + 1) + 1,
					            xOff + x * (BLOCKWIDTH + 1) + BLOCKWIDTH - 1,
					            yOff + y * (BLOCKHEIGHT + 1) + 1);
					gG.drawLine(xOff + x * (BLOCKWIDTH + 1),
					            yOff + y * (BLOCKHEIGHT + 1),
					            xOff + x * (BLOCKWIDTH + 1),
					            yOff + y * (BLOCKHEIGHT + 1) + BLOCKHEIGHT - 1);
					gG.drawLine(xOff + x * (BLOCKWIDTH + 1) + BLOCKWIDTH - 1,
					            yOff + y * (BLOCKHEIGHT + 1),
					            xOff + x * (BLOCKWIDTH + 1) + BLOCKWIDTH - 1,
					            yOff + y * (BLOCKHEIGHT + 1) + BLOCKHEIGHT - 1);
					break;
				case 5:
					gG.fillRect(xOff + x * (BLOCKWIDTH + 1), yOff + y * (BLOCKHEIGHT + 1), BLOCKWIDTH, BLOCKHEIGHT);
					break;
			}
		}
		else {
			int bx = xOff + x * (BLOCKWIDTH + 1);
			int by = yOff + y * (BLOCKHEIGHT + 1);
			// colorOff selects the greyscale half of each palette; the top and left edges get the
			// light shade and the bottom and right edges the dark one.
			gG.setColor(colors[type + colorOff]);
			gG.fillRect(bx, by, BLOCKWIDTH, BLOCKHEIGHT);
			gG.setColor(hiColors[type + colorOff]);
			gG.drawLine(bx, by, bx + BLOCKWIDTH - 1, by);
			gG.drawLine(bx, by + 1, bx, by + BLOCKHEIGHT - 2);
			gG.setColor(loColors[type + colorOff]);
			gG.drawLine(bx, by + BLOCKHEIGHT - 1, bx + BLOCKWIDTH - 1, by + BLOCKHEIGHT - 1);
			gG.drawLine(bx + BLOCKWIDTH - 1, by + 1, bx + BLOCKWIDTH - 1, by + BLOCKHEIGHT - 2);
		}
	}

	public void setCursor(int x, int y) {
		newCursorX = x;
		newCursorY = y;
		// Re-evaluates the group at the target cell; paint moves the drawn cursor later.
		checkLinks();
		repaint();
	}

	public void moveCursor(int x, int y) {
		newCursorX += x;
		newCursorY += y;
		// Wraps at the edges: x -1 becomes 17 and x 18 becomes 0, and rows wrap the same way
		// between 0 and 11.
		if (newCursorX < 0) newCursorX = 17;
		if (newCursorX > 17) newCursorX = 0;
		if (newCursorY < 0) newCursorY = 11;
		if (newCursorY > 11) newCursorY = 0;
		repaint();
		// This does not rerun checkLinks; keyReleased does that once the key is let go.
		clix.repeater = clix.REPEAT_DELAY;
	}

	public void animateCursor() {
		cursorColor = (cursorColor == 0 ? 7 : 0);
		repaint();
	}

	public void checkLinks() {
		// While a group is flashing, a target cell marked -1 in tBlocks lies inside that group, so
		// the overlay is left running.
		if (overLaySet && (tBlocks[newCursorY * 18 + newCursorX] == -1)) return;

		int color = blocks[newCursorY * 18 + newCursorX];
		// Dropping an active overlay asks paint for a full copy, which erases any flash fill on
		// screen.
		if (overLaySet) blocksChanged = true;
		overLaySet = false;
		if (color == 0) return;
		// Flood-fills only when at least one direct neighbour has the same colour.
		if ((newCursorX != 17 && blocks[newCursorY * 18 + newCursorX + 1] == color) ||
				(newCursorX != 0 && blocks[newCursorY * 18 + newCursorX - 1] == color) ||
				(newCursorY != 11 && blocks[(newCursorY + 1) * 18 + newCursorX] == color) ||
				(newCursorY != 0 && blocks[(newCursorY - 1) * 18 + newCursorX] == color)) {
			for (int i = 0; i < 18 * 12; i++) tBlocks[i] = blocks[i];
			linksFnd = 0;
			checkColor = blocks[newCursorX + newCursorY * 18];
			checkLink(newCursorX, newCursorY);
			oBlocks[linksFnd] = -1; // Mark end of list
			// linksFnd grows by two for each cell, so a value above 2 means at least two cells.
			if (linksFnd > 2) { // if greater than 1 link
				overLayCnt = 0;
				overLaySet = true;
				// Colour screens start the flash with a fill; monochrome screens start with a
				// restore.
				overLayFF = !blackAndWhite;
			}
		}
	}

	/**
	 * Recursive depth-first flood fill; each cell is marked -1 before the recursion, so it is
	 * added only once, and the recursion can go as deep as the group is large.
	 */
	public void checkLink(int x, int y) {
		tBlocks[x + y * 18] = -1;
		oBlocks[linksFnd++] = x;
		oBlocks[linksFnd++] = y;
		if (x > 0) if (tBlocks[x - 1 + y * 18] == checkColor) checkLink(x - 1, y);
		if (x < 17) if (tBlocks[x + 1 + y * 18] == checkColor) checkLink(x + 1, y);
		if (y > 0) if (tBlocks[x + (y - 1) * 18] == checkColor) checkLink(x, y - 1);
		if (y < 11) if (tBlocks[x + (y + 1) * 18] == checkColor) checkLink(x, y + 1);
	}

	public void clearOverLay() {
		// c starts at 1, so a group of n cells scores (n + 1) squared; for example, 3 cells score
		// 16.
		int idx = 0, c = 1, leftMost = 18, rightCol = 0;

		while (oBlocks[idx] > -1) {
			setBlock(oBlocks[idx] + oBlocks[idx + 1] * 18, 0);
			if (oBlocks[idx] < leftMost) leftMost = oBlocks[idx];
			if (oBlocks[idx] > rightCol) rightCol = oBlocks[idx];
			idx += 2;
			tilesOn--;
			c++;
		}
		overLaySet = false;
		clix.score += (c * c); // score grows with the square of the group size
		setScore(clix.score);

		// Block drop routine, handles blocks dropping with one clear
		for (int i = leftMost; i < rightCol + 1; i++) {
			// From the bottom, finds the lowest empty cell j and moves every block above it down
			// into j, j - 1 and so on. Example: a column filling rows 9 to 11 loses row 10; the
			// block in row 9 moves to row 10 and columnTops becomes 10.
			for (int j = 11; j > columnTops[i] - 1; j--) {
				if (blocks[i + j * 18] == 0) {
					tColumnTop = j + 1;
					for (int k = j - 1; k > columnTops[i] - 1; k--) {
						if (blocks[i + k * 18] > 0) {
							moveBlock(i + j * 18, i + k * 18);
							tColumnTop = j;
							j--;
						}
					}
					columnTops[i] = tColumnTop;
					break;
				}
			}
		}

		// Close up empty columns by shifting later columns left
		tRightMost = 0;
		for (int i = leftMost; i < rightMost + 1; i++) {
			tRightMost = i;
			// Index 198 is row 11; since blocks have already fallen, an empty bottom cell means
			// the whole column is empty.
			if (blocks[i + 198] == 0) // Bottom row empty, so the column is empty
			{
				for (int j = i + 1; j < rightMost + 1; j++) {
					if (blocks[j + 198] > 0) // Move column j into column i
					{
						tRightMost = j;
						// Moves every row that could be occupied in either column, from row 11 up
						// to the higher of the two tops.
						cT = (columnTops[i] < columnTops[j] ? columnTops[i] : columnTops[j]) - 1;
						for (int k = 11; k > cT; k--)
							moveBlock(i + k * 18, j + k * 18);
						columnTops[i] = columnTops[j];
						i++;
					}
				}
			}
		}
		if (tRightMost < rightMost) rightMost = tRightMost;
		// Uses the drawn cursor position so the group check uses the cell's new contents.
		setCursor(cursorX, cursorY); // Make sure point comes to rest on new block value
		if (tilesOn == 0) {
			clix.gameState = 3;
			clix.gameTicker = 0;
			return;
		}
		// Any remaining pair of neighbouring blocks means the game goes on
		for (int i = 11; i > -1; i--) {
			for (int j = 0; j < 18; j++) {

				int type = blocks[i * 18 + j];
				if (type > 0)
					if ((j < 17 && blocks[i * 18 + j + 1] == type) ||
							(j > 0 && blocks[i * 18 + j - 1] == type) ||
							(i < 11 && blocks[(i + 1) * 18 + j] == type) ||
							(i > 0 && blocks[(i - 1) * 18 + j] == type))
						return;
			}
		}
		clix.gameState = 4;
		clix.gameTicker = 0;
	}

	protected void paint(Graphics g) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		// Redraws queued cells that differ from sBlocks into gameScreen, then copies the buffer
		// clipped to rightClip and bottomClip.
		if (blockChanges > 0 || blocksChanged) {
			for (int i = 0; i < blockChanges; i++) {
				int t = blockChangedList[i];
				if (sBlocks[t] != blocks[t]) {
					drawBlock(t);
					sBlocks[t] = blocks[t];
				}
			}
			g.setClip(0, 0, rightClip, bottomClip);
			dg.drawImage(gameScreen, 0, 0, Graphics.LEFT | Graphics.TOP, 0);
			g.setClip(0, 0, width, height);
			blocksChanged = false;
			blockChanges = 0;
		}
		// The post-decrement takes a flash step on the first paint and then on every sixth paint,
		// because the counter is reset to 5. A fill step paints the group straight onto the
		// screen; the other step sets blocksChanged, so the next paint copies gameScreen back over
		// the fill.
		if (overLaySet && overLayCnt-- == 0) {
			if (overLayFF) {
				if (blackAndWhite) g.setColor(0x000000);
				else g.setColor(0xffffff);
				for (int i = 0; oBlocks[i] > -1; i += 2)
					g.fillRect(xOff + oBlocks[i] * (BLOCKWIDTH + 1), yOff + oBlocks[i + 1] * (BLOCKHEIGHT + 1), BLOCKWIDTH, BLOCKHEIGHT);
			}
			else blocksChanged = true;
			overLayCnt = 5;
			overLayFF = !overLayFF;
		}
		// The cursor is drawn only in gameState 2: the old frame is erased in black after a move,
		// and a frame is drawn one pixel outside the new cell.
		if (clix.gameState == 2) {
			int x = xOff - 1 + cursorX * (BLOCKWIDTH + 1);
			int y = yOff - 1 + cursorY * (BLOCKHEIGHT + 1);
			if (cursorX != newCursorX || cursorY != newCursorY) {
				g.setColor(0, 0, 0);
				g.drawRect(x, y, BLOCKWIDTH + 1, BLOCKHEIGHT + 1);
			}
			cursorX = newCursorX;
			cursorY = newCursorY;
			x = xOff - 1 + cursorX * (BLOCKWIDTH + 1);
			y = yOff - 1 + cursorY * (BLOCKHEIGHT + 1);
			g.setColor(colors[cursorColor + colorOff]);
			g.drawRect(x, y, BLOCKWIDTH + 1, BLOCKHEIGHT + 1);
		}
		if (artChanged) {
			// When gaY is negative, only gaH + gaY rows are visible, and the height is capped at
			// the screen height; gaCY shifts the image up so the strip starting at that row lands
			// at gaY.
			int h = gaY >= 0 ? gaH : gaH + gaY;
			if (h > height) h = height;
			g.setClip(0, (gaY > 0 ? gaY : 0), width, h);
			dg.drawImage(gameArt, gaX, gaY - gaCY, Graphics.LEFT | Graphics.TOP, 0);
			artChanged = false;
		}

	}

	public void keyPressed(int keyCode) {
		lastKey = keyCode;
		key = getGameAction(keyCode);
		setKey(key, true);
	}

	public void keyReleased(int keyCode) {
		key = getGameAction(keyCode);
		setKey(key, false);
		// Releasing a direction checks the group at the new cursor cell; clearing repeater stops
		// auto-repeat.
		if (key == UP || key == DOWN || key == LEFT || key == RIGHT) checkLinks();
		clix.repeater = 0;
	}

	/**
	 * Records the held state of the key; setKey also runs on release, so in gameState 2 each
	 * direction still held moves the cursor another step.
	 */
	public void setKey(int key, boolean state) {
		switch (key) {
			case UP:
				clix.upKey = state;
				break;
			case DOWN:
				clix.downKey = state;
				break;
			case LEFT:
				clix.leftKey = state;
				break;
			case RIGHT:
				clix.rightKey = state;
				break;
			case FIRE:
				clix.fireKey = state;
				break;
		}
		if (clix.gameState == 2) {
			if (clix.upKey) moveCursor(0, -1);
			if (clix.downKey) moveCursor(0, 1);
			if (clix.leftKey) moveCursor(-1, 0);
			if (clix.rightKey) moveCursor(1, 0);
		}
	}

	public void writeTxt(String s, int y, int col) {

		// 9999 means centre vertically, 8 px above the middle of the screen. Text goes into
		// gameScreen and appears after the next copy.
		if (y == 9999) y = (height >> 1) - 8;
		gG.setColor(col);
		gG.setFont(bigFont);
		gG.drawString(s, width >> 1, y, Graphics.TOP | Graphics.HCENTER);
	}
}
