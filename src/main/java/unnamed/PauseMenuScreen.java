/*
 * Shows a three-row menu over the game. Row 0 returns to the parent screen, row 1 toggles sound,
 * and row 2 resets the save and opens the main menu. onEnter loads the images only when they are
 * missing, and releaseResources drops them all, so onEnter must run again before paint. Unselected
 * rows are drawn as icons and the selected row as its label image, with the current sound mark
 * beside row 1.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Core.BaseScreen;
import Core.GameEngine;

public final class PauseMenuScreen extends BaseScreen {
    private Image backgroundImage = null;
    private Image soundOnImage;
    private Image soundOffImage;
    /**
     * The y of each row relative to menuTop when drawn, indexed like menuIconNames.
     */
    private static final int[] menuOffsets = {0, 20, 45};
    /**
     * Each name builds a resource path as "/" + name + ".png", and both name arrays need one entry
     * per row.
     */
    private String[] menuIconNames = {"choitiep", "amthanh", "thoat"};
    private int itemHeight = 20;
    private String[] menuLabelNames = {"choitieptiep", "amthanhthanh", "thoatthoat"};
    private Image[] menuLabelImages;
    private Image[] menuIconImages = new Image[this.menuIconNames.length];
    private int selectedIndex = 0;
    private int animFrame;
    private int animTimer;
    private int menuTop = 0;

    public PauseMenuScreen() {
    }

    public final void onEnter() {
        // A failed image load jumps to the catch, which also skips the selection reset, stopAll
        // and layout below.
        try {
            // Once loaded, the images are reused on later entries unless releaseResources has
            // cleared them.
            if (this.backgroundImage == null || this.menuLabelImages == null) {
                this.backgroundImage = Image.createImage("/bgingame.png");
                this.soundOnImage = Image.createImage("/on.png");
                this.soundOffImage = Image.createImage("/off.png");
                this.animFrame = 0;
                this.animTimer = 2;
                this.menuLabelImages = new Image[3];
                this.menuIconImages = new Image[this.menuIconNames.length];

                for (int i = 0; i < 3; ++i) {
                    this.menuLabelImages[i] = Image.createImage("/" + this.menuLabelNames[i] + ".png");
                }

                for (int i = 0; i < this.menuIconNames.length; ++i) {
                    this.menuIconImages[i] = Image.createImage("/" + this.menuIconNames[i] + ".png");
                }
            }

            this.menuIconImages[0].getWidth();
            this.selectedIndex = 0;
            soundManager.stopAll();
            this.layout();
        } catch (IOException ioException) {
        }
    }

    public final void releaseResources() {
        this.backgroundImage = null;
        this.soundOnImage = null;

        for (int i = 0; i < this.menuLabelImages.length; ++i) {
            this.menuLabelImages[i] = null;
        }

        this.menuLabelImages = null;

        for (int i = 0; i < this.menuIconNames.length; ++i) {
            if (this.menuIconImages[i] != null) {
                this.menuIconImages[i] = null;
            }
        }

        this.menuIconImages = null;
        this.soundOffImage = null;
    }

    public final void onPointerPressed(int button, int x, int y) {
        
        // A tap counts only within the background's width centred on the screen, and between
        // menuTop and three itemHeight rows below it.
        if (x >= ((GameEngine.screenWidth - this.backgroundImage.getWidth()) >> 1) && x <= ((GameEngine.screenWidth + this.backgroundImage.getWidth()) >> 1) && y >= this.menuTop && y <= this.menuTop + this.menuIconNames.length * this.itemHeight) {
            int row;
            // The row is (y - menuTop) / itemHeight; with menuTop 132, y 155 gives row 1. Tapping
            // the selected row activates it like key 18, and any other row is selected.
            if ((row = (y - this.menuTop) / this.itemHeight) == this.selectedIndex) {
                this.handleKey(18);
                return;
            }

            // A tap exactly on the bottom bound gives row 3, which this check rejects.
            if (row < this.menuIconNames.length) {
                this.selectedIndex = row;
            }
        }
    }

    public final void layout() {
        // Centres the rows vertically; with screenHeight 320, menuTop = 160 - 57/2 = 132.
        this.menuTop = GameEngine.screenHeight / 2 - this.menuIconNames.length * (this.itemHeight - 1) / 2;
    }

    public final void paint(Graphics g) {
        g.drawImage(this.backgroundImage, GameEngine.screenWidth >> 1, GameEngine.screenHeight >> 1, 3);

        for (int i = 0; i < this.menuIconNames.length; ++i) {
            if (i != this.selectedIndex) {
                // Anchor 17 is HCENTER|TOP, so each icon hangs from its row offset, centred
                // horizontally on the screen.
                g.drawImage(this.menuIconImages[i],  GameEngine.screenWidth >> 1, this.menuTop + menuOffsets[i], 17);
            }
        }

        // The sound mark sits 45 px right of centre and 7 px below the middle of row 1's icon, so
        // the icons must be loaded.
        if (!soundManager.isEnabled()) {
            g.drawImage(this.soundOffImage, (GameEngine.screenWidth >> 1) + 45, this.menuTop + 7 + menuOffsets[1] + this.menuIconImages[1].getHeight() / 2, 3);
        } else {
            g.drawImage(this.soundOnImage, (GameEngine.screenWidth >> 1) + 45, this.menuTop + 7 + menuOffsets[1] + this.menuIconImages[1].getHeight() / 2, 3);
        }

        g.drawImage(this.menuLabelImages[this.selectedIndex], GameEngine.screenWidth >> 1, this.menuTop + menuOffsets[this.selectedIndex], 17);
    }

    /**
     * Every second update advances animFrame, running 0, 1, 2 and back to 0.
     */
    public final void update() {
        if (--this.animTimer <= 0) {
            this.animTimer = 2;
            if (++this.animFrame >= this.menuLabelImages.length) {
                this.animFrame = 0;
            }
        }
    }

    public final void handleKey(int key) {
        switch (key) {
            case 12:
                // Keys 12 and 13 move one row up or down and stop at the first and last rows
                // without wrapping.
                if (this.selectedIndex > 0) {
                    --this.selectedIndex;
                    return;
                }
                break;
            case 13:
                if (this.selectedIndex < this.menuIconNames.length - 1) {
                    ++this.selectedIndex;
                    return;
                }
                break;
            case 17:
                // Key 17 always activates row 0, whatever row was selected.
                this.selectedIndex = 0;
                this.activateItem();
                return;
            case 18:
                if (this.selectedIndex >= 0) {
                    this.activateItem();
                    return;
                }
        }
    }

    private void activateItem() {
        switch (this.selectedIndex) {
            case 0:
                returnToParent();
                soundManager.replay();
                return;
            case 1:
                // Called with false, and then isEnabled decides whether the feedback sound plays.
                soundManager.toggleEnabled(false);
                if (soundManager.isEnabled()) {
                    soundManager.play(1, 1);
                    return;
                }
                break;
            case 2:
                // The save is cleared before leaving; the main-menu setup that follows matches the
                // back path of the level-select screen.
                GameState.resetSave();
                switchScreen((short)1);
                ((MainMenuScreen)GameEngine.instance.currentScreen).loadMainMenu();
                MainMenuScreen.state = 2;
        }
    }
}
