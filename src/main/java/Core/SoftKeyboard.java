/*
 * Touch keyboard drawn from string grids. initBuffer allocates an offscreen image, and
 * rebuildLayout sizes the keys to fit it and draws every key plus a bottom soft-key row into that
 * image. paint copies the prebuilt board to the screen, moved by a slide offset that slideIn and
 * slideOut animate, and overlays the pressed key. handlePointer turns a touch into a grid cell or
 * soft key. pressSelected then turns that into a key code for GameEngine.keyPressed, a mode or
 * case change shared with TextInputField.current, or a callback.
 */
package Core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoftKeyboard {

	public static SoftKeyboard instance = null;
    private int keyWidth = 21;
    private int keyHeight = 25;
    
    /**
     * The grids are changed in place: rebuildLayout rewrites the bottom-right label and recases
     * the letters, and setActions rewrites the cell before it.
     */
    private final String[][] letterLayout = {
            {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"},
            {"q", "w", "e", "r", "t", "y", "u", "i", "o", "p"},
            {"a", "s", "d", "f", "g", "h", "j", "k", "l", "<"},
            {"!*", "z", "x", "c", "v", "b", "n", "m", " ", ""}
            };
    
    /**
     * Only the first character of a cell is sent, so "2.abc" types '2'. The last two cells of the
     * bottom row are replaced with the case-toggle and mode labels.
     */
    private final String[][] multitapLayout = {
            {"1", "2.abc", "3.def", ">>"},
            {"4.ghi", "5.jkl", "6.mno", "<<"},
            {"7.pqrs", "8.tuv", "9.wxyz", "C"},
            {"*", "0", "123", ""}
            };

    private final String[][] numericLayout = {
            {"1", "2", "3", ">>"},
            {"4", "5", "6", "<<"},
            {"7", "8", "9", "C"},
            {"*", "0", "abc", ""}
            };
    
    /**
     * Empty cells are drawn as blank keys and type nothing. The "<" before the last row acts as
     * delete, and the bottom-left cell cycles the mode.
     */
    private final String[][] symbolLayout = {
            {"!", "?", "_", "/", "&", "%", "(", ")", "-", "+"},
            {"$", ".", ",", "", "", "", "", ";", ":", "="},
            {"@", "", "", "", "", "", "", "", "", "<"},
            {"Ab", "", "", "", "", "", "", "", "", ""}
            };
    
    private byte mode = 0; // 0 letters, 1 symbols, 2 multitap, 3 digits
    private boolean uppercase = false;
    
    private boolean visible = false;
    private String[][] currentLayout;
    
    /**
     * Screen position of the board's top-left corner. initBuffer and slideIn recompute it.
     */
    private int originX = 0;
    private int originY = 43;
    private int totalWidth;
    private int totalHeight;
    private int boardWidth;
    private int boardHeight;
    /**
     * A row and column of -1 mean that no grid key is selected.
     */
    private int selectedCol = -1;
    private int selectedRow = -1;
    /**
     * Holds the idle board. Only the boardWidth by boardHeight region at its origin is copied to
     * the screen.
     */
    private Image buffer = null;
    private Graphics bufferGraphics = null;
    
    private String[] softLabels = new String[3];
    private Image[] softIcons = new Image[3];
    private Callback leftAction = null;
    private Callback rightAction = null;
    private int pressedSoft = -1;
    
    /**
     * Pixels added to originY when painting. It shrinks toward 0 while sliding in and grows toward
     * slideTarget while sliding out.
     */
    private int slideOffset = 0;
    private int slideTarget = 0;
    private boolean slidingIn = true;
    private boolean animating = false;
    /**
     * Each row is {top, body, edge, label} for drawBox. Row 0 is used for idle keys and the row at
     * highlightIndex for pressed ones.
     */
    private int[][] colors = new int[][]{
    		new int[] {0xd7d7d7, 0xc3c3c3, 0xcecece, 0x000000},
    		new int[] {0xa0dbf2, 0x55bbe5, 0x2ea5d5, 0x000000},
    		new int[] {0xa5abff, 0x5c65ff, 0x3640e9, 0x000000},
    		new int[] {0xe7adf4, 0xd36ce9, 0xb83bd3, 0x000000},
    		new int[] {0xffe0a2, 0xffd38b, 0xffc672, 0x000000},
    		new int[] {0xa0f2cc, 0x55e5a3, 0x27ba76, 0x000000},
    		new int[] {0xd4ffd4, 0xb2feb2, 0x00cc00, 0x000000},
    };
    
    private int extraState = 0;
    private int highlightIndex = 2;
    
    public SoftKeyboard() {
    	instance = this;
    }

    /**
     * height -1 uses the full screen height. y -1 puts the board at the bottom, and y below -1
     * lifts it by -y. With screenHeight 320 and boardHeight 140, y -1 gives 180 and y -10 gives
     * 170. A negative mode keeps the current mode.
     */
    public final void initBuffer(int x, int y, int width, int height, byte mode) {
        totalWidth = GameEngine.screenWidth;
        totalHeight = (height != -1 ? height: GameEngine.screenHeight);
        
        // Drops the old image and calls System.gc before allocating the new one, so the two are
        // not held at once.
        if (buffer != null) {
            buffer = null;
            System.gc();
        }
        // One pixel larger than the layout area, since the board can come out one pixel wider than
        // totalWidth.
        buffer = Image.createImage(totalWidth + 1, totalHeight + 1);
        
        bufferGraphics = buffer.getGraphics();
        
        if (mode >= 0) {
            this.mode = mode;
        }
        rebuildLayout();
        
        // Must follow rebuildLayout, which computes boardWidth and boardHeight.
        originX = GameEngine.screenWidth - boardWidth >> 1;
        originY = (y == -1 ? GameEngine.screenHeight - boardHeight : (y < -1 ? GameEngine.screenHeight - boardHeight + y: y));
    }


    /**
     * Any callback turns the letter grid's space cell into "_". That label reaches the buffer at
     * the next rebuildLayout, while drawSoftKeys redraws only the bottom row.
     */
    public final void setActions(Callback left, Callback right) {
        leftAction = left;
        rightAction = right;
        drawSoftKeys();
        
        if (rightAction != null || leftAction != null) {
        	letterLayout[letterLayout.length - 1][-2 + letterLayout[0].length] = "_";
        	
        } else {
        	letterLayout[letterLayout.length - 1][-2 + letterLayout[0].length] = " ";
        }
    }

    public final void setSoftLabels(String left, String center, String right) {
    	softLabels[0] = left;
    	softLabels[1] = center;
    	softLabels[2] = right;
    	
    	drawSoftKeys();
    }

    public final void setSoftIcons(Image left, Image center, Image right) {
    	softIcons[0] = left;
    	// The centre slot always keeps its text label.
    	softIcons[1] = null;
    	softIcons[2] = right;
    	
    	drawSoftKeys();
	}

    /**
     * Has no effect without a touch screen. The starting offset is the distance from originY to
     * the screen bottom, so the board starts just off-screen: originY 180 on a 320 screen gives
     * 140.
     */
    public final void slideIn(int ox, int targetY, boolean unused) {
    	if (!GameEngine.touchScreen) {
    		return;
    	}
        visible = true;
        
        originX = GameEngine.screenWidth - boardWidth >> 1;
        originY = ((targetY == -1) ? (GameEngine.screenHeight - boardHeight) : (targetY < -1) ? (GameEngine.screenHeight - boardHeight) + targetY: targetY);
        
        slidingIn = true;
        animating = true;
        slideOffset = GameEngine.screenHeight - originY;
    }

    /**
     * While the board animates, this reports the direction of the slide, so a board sliding out
     * already counts as hidden.
     */
    public final boolean isShown() {
        if (animating) {
            return slidingIn;
        }
        return visible;
    }

    /**
     * If no animation is running, the board hides at once; otherwise the slide turns back toward
     * the screen bottom.
     */
    public final void slideOut() {
        if (animating) {
            slidingIn = false;
            slideTarget = GameEngine.screenHeight - originY;
            return;
        }
        visible = false;
    }

    /**
     * Each call advances the slide by half the remaining distance, rounded up. Sliding in from 140
     * goes 69, 34, 16, 7, 3, 1, 0. Sliding out steps the same way up to slideTarget without
     * overshooting, then sets visible to false.
     */
    public final void paint(Graphics g) {
        if (!visible) {
        	return;
        }
        if (animating) {
            if (slidingIn) {
                if (slideOffset > 0) {
                	slideOffset -= slideOffset + 2 >> 1;
                }
            } else {
                if (slideOffset < slideTarget) {
                	slideOffset += slideTarget - slideOffset + 2 >> 1;
                } else {
                    visible = false;
                }
            }
        }
        if (buffer != null) {
        	g.drawRegion(buffer, 0, 0, boardWidth, boardHeight, 0, originX, originY + slideOffset, 0);
        }
        // The pressed key or soft key is drawn on top of the copied board, straight to the screen.
        if (SoftKeyBar.pointerDown) {
            if (selectedCol != -1 && selectedRow != -1) {
                drawKey(g, selectedRow, selectedCol, originX, originY, true);
            } else if (pressedSoft != -1) {
                drawSoftKey(g, pressedSoft, originX, originY, true);
            }
        }
    }

    /**
     * Clears the previous selection first. Returns false only when the point lies outside the
     * board, edges included. Any point inside returns true, even over a gap between keys.
     */
    public final boolean handlePointer(int x, int y) {
        selectedRow = -1;
        selectedCol = -1;
        pressedSoft = -1;
        if (x < originX || x > originX + boardWidth || y < originY || y > originY + boardHeight) {
        	return false;
        }
        
        // (keyHeight + 3) << 2 is four row pitches, so this is the area below the four key rows;
        // keyHeight 25 puts it below originY + 112. The left quarter maps to 0, the middle half to
        // 1 and the rest to 2. The area is handled only when rightAction is set, matching
        // drawSoftKeys.
        if (rightAction != null && y > originY + (keyHeight + 3 << 2)) {
            if (x < originX + (boardWidth >> 2)) {
                pressedSoft = 0;
            } else 
            	if (x < originX + (boardWidth >> 2) + (boardWidth >> 1)) {
                pressedSoft = 1;
            } else {
                pressedSoft = 2;
            }
            return true;
        }
        // Column from the key pitch. With keyWidth 21, an offset of 50 gives column 2 with
        // remainder 2, which hits the key. An offset of 70 also gives column 2, but its remainder
        // 22 falls in the 3-pixel gap and selects nothing.
        int j = (x - originX) / (keyWidth + 3);
        if (x - originX - j * (keyWidth + 3) > keyWidth) {
            return true;
        }
        int k = (y - originY) / (keyHeight + 3);
        if (y - originY - k * (keyHeight + 3) > keyHeight) {
            return true;
        }
        // Needed because the inclusive right and bottom edges, and the soft-row area when there is
        // no rightAction, yield indexes one past the grid.
        if (j >= 0 && j < currentLayout[0].length && k >= 0 && k < currentLayout.length) {
        	selectedCol = j;
        	selectedRow = k;
        }
        return true;
    }

    /**
     * Acts on the selection left by handlePointer and always clears it afterwards.
     */
    public final void pressSelected() {
        int key = -43; // -43 means nothing to dispatch
        if (selectedRow != -1 && selectedCol != -1) {
            int i = selectedRow;
            int j = selectedCol;
            // The bottom-left cell cycles letters, symbols, multitap and back to letters. From
            // digits, mode reaches 4, which also sets the field's case before returning to
            // letters. Nothing changes while the field's mode is locked.
            if (i == currentLayout.length - 1 && j == 0) {
            	if (TextInputField.current == null || !TextInputField.current.modeLocked) {
                    mode++;
                    if (mode >= 3) {
                        if (mode == 4 && TextInputField.current != null) {
                        	TextInputField.current.setMode(uppercase ? 1: 0);
                        }
                        mode = 0;
                    }
                    rebuildLayout();
            	}
            } else {
            	if (currentLayout[i][j] == "") {
            		// empty cell types nothing
            	} else 
            		if (mode != 1 && mode != 3 && i == currentLayout.length - 1 && j == currentLayout[0].length - 1) {
                    changeMode((!uppercase ? 1: 0));
                    if (TextInputField.current != null) {
                    	TextInputField.current.setMode(uppercase ? 1: 0);
                    }
                } else 
                	if (mode >= 2) {
                    if (currentLayout[i][j].charAt(0) == 'C') {
                    	key = 8;
                        //delete
                    } else 
                    	if (currentLayout[i][j].equals(">>")) {
                    	key = -4; //right
                    } else 
                    	if (currentLayout[i][j].equals("<<")) {
                    	key = -3; //left
                    } else {
                        // The "123"/"Abc" cell toggles between multitap and digits. From multitap,
                        // changeMode(2) moves to digits and the field gets mode 2. From digits,
                        // the case argument moves back to multitap.
                        if (i == currentLayout.length - 1 && j == currentLayout[0].length - 2) {
                        	if (TextInputField.current == null || !TextInputField.current.modeLocked) {
                                changeMode((mode == 2 ? 2: (uppercase ? 1: 0)));
                                if (TextInputField.current != null) {
                                	TextInputField.current.setMode((mode == 3 ? 2: (uppercase ? 1: 0)));
                                }
                        	}
                        } else {
                            key = currentLayout[i][j].charAt(0);
                        }
                    }
                } else 
                	if (i == currentLayout.length - 2 && j == currentLayout[0].length - 1) {
                	key = 8; //delete
                } else {
                    key = currentLayout[i][j].charAt(0);
                }
            }
            // Requires TextInputField.current to be set. For the duration of this one dispatch,
            // keyHeld is true in letter and symbol modes and false otherwise, then restored.
            if (key != -43) {
                boolean savedKeyHeld = TextInputField.current.keyHeld;
                TextInputField.current.keyHeld = mode < 2;
                GameEngine.instance.keyPressed(key);
                TextInputField.current.keyHeld = savedKeyHeld;
            }
        } else if (pressedSoft != -1) {
            if (pressedSoft == 0) {
            	// The soft row is shown for a right action alone, so the left one may be unset.
            	if (leftAction != null) leftAction.onAction();
            } else if (pressedSoft == 1) {
            	// The middle soft key types a space; the right one assumes rightAction, which is
            	// the only case in which the soft row is hit.
            	GameEngine.instance.keyPressed(32); //space
            } else {
            	rightAction.onAction();
            }
        }
        selectedRow = -1;
        selectedCol = -1;
        pressedSoft = -1;
    }

    /**
     * Key sizes fill the area with 3-pixel gaps, plus one extra row for the soft keys. With
     * totalWidth 240 and 10 columns, keyWidth is 207 / 10 = 20, plus 1 in letter and symbol modes,
     * so boardWidth is 21*10 + 30 + 1 = 241. With totalHeight 140, keyHeight is 122 / 5 = 24 and
     * boardHeight is 136.
     */
    private void rebuildLayout() {
        if (mode == 0) {
        	currentLayout = letterLayout;
        } else if (mode == 1) {
        	currentLayout = symbolLayout;
        } else if (mode == 2) {
        	currentLayout = multitapLayout;
        } else if (mode == 3) {
        	currentLayout = numericLayout;
        }
        keyWidth = (totalWidth - 3 * (1 + currentLayout[0].length)) / currentLayout[0].length;
        keyHeight = (totalHeight - 3 * (1 + currentLayout.length + 1)) / (currentLayout.length + 1);
        if (mode <= 1) {
        	++keyWidth;
        }
        boardWidth = keyWidth * currentLayout[0].length + 3 * currentLayout[0].length + 1;
        boardHeight = keyHeight * (currentLayout.length + 1) + 3 * (currentLayout.length + 1) + 1;
        if (mode != 1 && mode != 3) {
            // The toggle shows the case it will switch to: "AB" while the keys are lowercase.
            currentLayout[currentLayout.length - 1][currentLayout[0].length - 1] = (uppercase ? "ab": "AB");
        }
        if (mode >= 2) {
            currentLayout[currentLayout.length - 1][currentLayout[0].length - 2] = (mode == 3 ? "Abc": "123");
        }
        // Before initBuffer, only sizes and labels are updated.
        if (buffer == null) {
            return;
        }
        bufferGraphics.setColor(0xffffff);
        bufferGraphics.fillRect(0, 0, totalWidth + 1, totalHeight + 1);
        int r = 0;
        while (r < currentLayout.length) {
            for (int c = 0; c < currentLayout[0].length; c++) {
                // Recases every non-empty cell except the last row, the last column and multitap's
                // "C", so "2.abc" becomes "2.ABC" in upper case.
                if (mode != 1 && mode != 3 && currentLayout[r][c].length() > 0 && r != currentLayout.length - 1 && c != currentLayout[0].length - 1 && (mode != 2 || currentLayout[r][c].charAt(0) != 'C')) {
                    currentLayout[r][c] = ((uppercase ? currentLayout[r][c].toUpperCase(): currentLayout[r][c].toLowerCase()));
                }
                drawKey(bufferGraphics, r, c, 0, 0, false);
            }
            ++r;
        }
        drawSoftKeys();
    }

    /**
     * Clears the strip below the grid, then draws three soft keys when rightAction is set, or one
     * blank bar otherwise.
     */
    private void drawSoftKeys() {
        if (bufferGraphics == null) {
            return;
        }
        bufferGraphics.setColor(0xffffff);
        bufferGraphics.fillRect(0, 3 + currentLayout.length * (keyHeight + 3) - 2, boardWidth, keyHeight + 2);
        if (rightAction != null) {
            for (int i = 0; i < 3; i++) {
                drawSoftKey(bufferGraphics, i, 0, 0, false);
            }
        } else {
            drawBox(bufferGraphics, 1, 3 + currentLayout.length * (keyHeight + 3) - 2, boardWidth - 3, keyHeight + 1, colors[0][0], colors[0][1], colors[0][2]);
        }
    }

    /**
     * A pressed key with a label is drawn as a wider box reaching one key height above its cell,
     * with the label in the big font. An empty key is highlighted only in place.
     */
    private void drawKey(Graphics g,int i, int j, int xOff, int yOff, boolean pressed) {
        int x = xOff + 3 + j * (keyWidth + 3);
        int y = yOff + 3 + i * (keyHeight + 3);
        if (pressed) {
            if (currentLayout[i][j].length() != 0) {
                drawBox(g, x - 3 - 2, y - keyHeight - 2, keyWidth + 6 + 1, 2 * keyHeight + 1, colors[highlightIndex][0], colors[highlightIndex][1], colors[highlightIndex][2]);
            } else {
                drawBox(g, x - 2, y - 2, keyWidth + 1, keyHeight + 1, colors[highlightIndex][0], colors[highlightIndex][1], colors[highlightIndex][2]);
            }
            GameEngine.instance.bigFont.drawString(g, currentLayout[i][j], x + keyWidth / 2,
                    y - keyHeight + (keyHeight - GameEngine.instance.mediumFont.getGlyphSize()) / 2 + 1, 2, colors[highlightIndex][3]);
        } else {
            drawBox(g, x - 2, y - 2, keyWidth + 1, keyHeight + 1, colors[0][0], colors[0][1], colors[0][2]);
            GameEngine.instance.mediumFont.drawString(g, currentLayout[i][j], x + keyWidth / 2,
                    y + (keyHeight - GameEngine.instance.mediumFont.getGlyphSize()) / 2, 2, colors[0][3]);
        }
    }

    private void drawSoftKey(Graphics g, int index, int x, int y, boolean highlighted) {
        // Slot 0 starts at the first quarter and slot 1 at the second, spanning half the board;
        // slot 2 starts at the fourth quarter.
        int sx = x + 3 + (index < 2? index: 3) * (boardWidth >> 2);
        int sy = y + 3 + currentLayout.length * (keyHeight + 3);
        int colorIdx = (highlighted ? highlightIndex: 0);
        int width = (index == 1 ? boardWidth >> 1: boardWidth >> 2);
        drawBox(g, sx - 2, sy - 2, width - 3, keyHeight + 1, colors[colorIdx][0], colors[colorIdx][1], colors[colorIdx][2]);
        
        if (softIcons[index] != null) {
        	// Anchor 3 is HCENTER | VCENTER, which centres the icon on the point.
        	g.drawImage(softIcons[index], sx + (width >> 1) - 2, sy + (keyHeight >> 1), 3);
        } else {
        	GameEngine.instance.bigFont.drawString(g, softLabels[index], sx + (width >> 1) - 2,
                    sy + (keyHeight - GameEngine.instance.mediumFont.getGlyphSize()) / 2, 2, highlighted ? 0x0000ff: 0x888888);
        }
    }

    /**
     * Draws a bevelled box: body fill, a top half in topColor, then 1-pixel edges with corners cut
     * by one pixel. Width and height are raised first, so the outline spans width + 1 by height +
     * 1.
     */
    private static void drawBox(Graphics g, int x, int y, int width, int height, int topColor, int bodyColor, int edgeColor) {
        g.setColor(bodyColor);
        g.fillRect(x + 2, y + 2, width - 3, height - 3);
        g.setColor(topColor);
        g.fillRect(x + 2, y + 2, width - 3, (height >> 1) - 2);
        g.setColor(edgeColor);
        width++;
        height++;
        g.fillRect(x + 2, y, width - 4, 1);
        g.fillRect(x + 2, y + height - 1, width - 4, 1);
        g.fillRect(x, y + 2, 1, height - 4);
        g.fillRect(x + width - 1, y + 2, 1, height - 4);
        g.fillRect(x + 1, y + 1, 1, 1);
        g.fillRect(x + 1, y + height - 2, 1, 1);
        g.fillRect(x + width - 2, y + 1, 1, 1);
        g.fillRect(x + width - 2, y + height - 2, 1, 1);
    }

    /**
     * newMode 2 only moves multitap to digits. Any other value leaves digits for multitap and sets
     * upper case when it is 1. The layout is rebuilt unless the keyboard shows symbols. Returns
     * true only when it rebuilt, so a case change in symbol mode returns false.
     */
    public final boolean changeMode(int newMode) {
        if (newMode == 2) {
            if (mode == 2) {
            	mode = 3;
                rebuildLayout();
                return true;
            }
        } else {
            if (mode == 3) {
            	mode = 2;
            }
            uppercase = (newMode == 1);
            if (mode != 1) {
                rebuildLayout();
                return true;
            }
        }
        return false;
    }

    /**
     * Meaningful after rebuildLayout has run, which initBuffer and mode changes trigger.
     */
    public final int getBoardHeight() {
        return boardHeight;
    }
}
