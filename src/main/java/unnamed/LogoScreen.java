/*
 * Runs the level-select grid. onEnter loads two images, reads the opened-level count from the save
 * record and selects the last open level. layout sizes a 5x3 grid to the view, and paint draws it
 * with open cells in orange. Keys and taps move selectedIndex; selecting a level either starts it
 * through screen 14 or pushes screen 23 with the level number.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Core.BaseScreen;
import Core.GameEngine;
import Core.LicenseInfo;
import Core.SoftKeyBar;

/**
 * Level select: 15 cells in 5 columns and 3 rows. Levels up to openCount are open; a closed one
 * opens the activation screen over this one.
 */
public final class LogoScreen extends BaseScreen {
    private Image backImage;
    private Image iconBackImage;
    private int openCount = 1;
    private int selectedIndex = 0;
    private int cellWidth;
    private int cellHeight;
    private int gridX;
    private int gridY;

    public final void onEnter() {
        try {
            this.backImage = Image.createImage("/help/backhelp.png");
            this.iconBackImage = Image.createImage("/main_splash/iconback.png");
        } catch (IOException ioException) {
        }

        // The highest opened level (@93) and the continue point (@97); a missing store leaves 1.
        LicenseInfo licenseInfo;
        if ((licenseInfo = GameEngine.instance.licenseInfo).open(false)) {
            licenseInfo.writeHeader(93, (byte)7);
            int opened = licenseInfo.readInt();
            int current = licenseInfo.readInt();
            licenseInfo.close();
            // The larger of the two values wins, so opened 3 and current 5 give an openCount of 5.
            this.openCount = opened > current ? opened : current;
        }
        // The count is clamped to the range 1 to GameState.maxLevel, so a zeroed record that reads
        // 0 still opens level 1.
        if (this.openCount < 1) {
            this.openCount = 1;
        }
        if (this.openCount > GameState.maxLevel) {
            this.openCount = GameState.maxLevel;
        }
        // The selection starts on the highest open level: an openCount of 4 selects index 3, whose
        // cell shows 4.
        this.selectedIndex = this.openCount - 1;
        soundManager.play(0, -1);
        this.layout();
    }

    public final void releaseResources() {
        this.backImage = null;
        this.iconBackImage = null;
    }

    public final void onShow() {
        // Area 0 (bottom left) opens the item shop, area 2 (bottom right, under the back icon) goes back.
        SoftKeyBar.addKey(0, 0, GameEngine.screenHeight - 50, 50, 50);
        SoftKeyBar.addKey(2, GameEngine.screenWidth - 50, GameEngine.screenHeight - 50, 50, 50);
    }

    public final void layout() {
        // Cells of at most 44x40 with 8 px gaps, leaving 50 px above and below for the title and
        // the bottom row.
        this.cellWidth = Math.min(44, (this.viewWidth - 4 * 8) / 5);
        this.cellHeight = Math.min(40, (this.viewHeight - 100 - 2 * 8) / 3);
        // The grid is centred in the view. For a 240x320 view, cellWidth = min(44, 208/5 = 41) =
        // 41, cellHeight = min(40, 204/3 = 68) = 40, and gridX = offsetX + (240-205-32)/2 =
        // offsetX + 1.
        this.gridX = this.offsetX + (this.viewWidth - 5 * this.cellWidth - 4 * 8) / 2;
        this.gridY = this.offsetY + (this.viewHeight - 3 * this.cellHeight - 2 * 8) / 2;
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        g.drawImage(this.backImage, GameEngine.screenWidth / 2, GameEngine.screenHeight / 2, 3);
        drawLargeText(g, "Chọn màn", this.offsetX + (this.viewWidth >> 1), this.gridY - 30, 2, 0x5f3232);

        for (int i = 0; i < 15; ++i) {
            // Index i maps to column i%5 and row i/5, so index 7 sits at column 2, row 1.
            int x = this.gridX + i % 5 * (this.cellWidth + 8);
            int y = this.gridY + i / 5 * (this.cellHeight + 8);
            if (i == this.selectedIndex) {
                g.setColor(0xffffff);
                g.fillRect(x - 2, y - 2, this.cellWidth + 4, this.cellHeight + 4);
            }
            g.setColor(i < this.openCount ? 0xffaa00 : 0x777777);
            g.fillRect(x, y, this.cellWidth, this.cellHeight);
            NumberRenderer.drawNumber(g, i + 1, x + this.cellWidth / 2, y + this.cellHeight / 2, 3, false);
        }

        drawSmallText(g, "Cửa hàng", 5, GameEngine.screenHeight - 15, 0, 0x5f3232);
        // Anchor 40 is BOTTOM|RIGHT, which places the icon's corner 10 px from the right edge and
        // 5 px from the bottom.
        g.drawImage(this.iconBackImage, GameEngine.screenWidth - 10, GameEngine.screenHeight - 5, 40);
    }

    public final void handleKey(int key) {
        switch (key) {
            case 12:
                // Key 12 moves one row up and key 13 one row down; each is refused at the edge of
                // the grid.
                if (this.selectedIndex >= 5) {
                    this.selectedIndex -= 5;
                }
                break;
            case 13:
                if (this.selectedIndex < 10) {
                    this.selectedIndex += 5;
                }
                break;
            case 14:
                // Keys 14 and 15 step one index and run across row ends, so 15 from index 4 gives
                // 5.
                if (this.selectedIndex > 0) {
                    --this.selectedIndex;
                }
                break;
            case 15:
                if (this.selectedIndex < 14) {
                    ++this.selectedIndex;
                }
                break;
            case 18:
                // An open level starts through the loading screen; a closed one opens the
                // activation screen, which returns here on cancel.
                if (this.selectedIndex < this.openCount) {
                    // The cast reads currentScreen after the switch, and the level is passed
                    // 1-based, so index 0 starts level 1.
                    switchScreen((short)14);
                    ((LoadingScreen)GameEngine.instance.currentScreen).startCountdownWithArg((short)24, this.selectedIndex + 1);
                } else {
                    pushScreen((short)23);
                    ((ActivateScreen)GameEngine.instance.currentScreen).result = this.selectedIndex + 1;
                }
                break;
            case 19:
                pushScreen((short)25);
                break;
            case 17:
            case 20:
                switchScreen((short)1);
                ((MainMenuScreen)GameEngine.instance.currentScreen).loadMainMenu();
                MainMenuScreen.state = 2;
        }
    }

    public final void onPointerPressed(int button, int x, int y) {
        // Taps left of or above the grid, or in the 8 px gaps, are ignored. With cellWidth 41, x -
        // gridX = 45 gives 45 % 49 = 45 >= 41, which is a gap.
        if (x < this.gridX || y < this.gridY || (x - this.gridX) % (this.cellWidth + 8) >= this.cellWidth || (y - this.gridY) % (this.cellHeight + 8) >= this.cellHeight) {
            return;
        }
        int column = (x - this.gridX) / (this.cellWidth + 8);
        int row = (y - this.gridY) / (this.cellHeight + 8);
        // Taps past the grid's right or bottom edge give a column or row out of range, so they are
        // bounded here.
        if (column < 5 && row < 3) {
            // Tapping the selected cell opens it, the same as the select key (18).
            if (row * 5 + column == this.selectedIndex) {
                this.handleKey(18);
                return;
            }
            this.selectedIndex = row * 5 + column;
        }
    }

    public final void onPointerReleased(int button, int x, int y) {
        if (button == 2) {
            // Button ids are the area ids from onShow: 2 leaves like key 17, and 0 pushes screen
            // 25 like key 19.
            this.handleKey(17);
        } else if (button == 0) {
            this.handleKey(19);
        }
    }
}
