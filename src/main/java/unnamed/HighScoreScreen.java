/*
 * Shows up to seven saved high scores over fixed background images. onEnter loads the images and,
 * if the license store opens, reads seven ints, turning -1 into 0. layout limits the rows to what
 * fits the view height, and paint draws only the rows whose score is positive. The back key, or a
 * tap on the back soft key, returns to the main menu screen already in its menu state.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Core.BaseScreen;
import Core.GameEngine;
import Core.LicenseInfo;
import Core.SoftKeyBar;

public final class HighScoreScreen extends BaseScreen {
    private Image headerImage = null;
    private Image iconBackImage = null;
    /**
     * Seven slots filled by onEnter; they stay 0 when the store fails to open.
     */
    private int[] scores = new int[7];
    private int visibleCount = 7;
    private Image scoreImage;
    private int revealProgress = 0;
    private Image backImage;
    private Image helpImage;

    public HighScoreScreen() {
    }

    public final void onEnter() {
        try {
            this.scoreImage = Image.createImage("/diemcao/nguadiemcao.png");
            this.helpImage = Image.createImage("/help/khunghelp.png");
            this.iconBackImage = Image.createImage("/main_splash/iconback.png");
            this.headerImage = Image.createImage("/menu/HighScore.png");
            this.backImage = Image.createImage("/help/backhelp.png");

            LicenseInfo licenseInfo;
            if ((licenseInfo = GameEngine.instance.licenseInfo).open(false)) {
                licenseInfo.writeHeader(1, (byte)7);

                for (int i = 0; i < this.scores.length; ++i) {
                    this.scores[i] = licenseInfo.readInt();
                    // -1 marks an empty slot; storing it as 0 makes paint skip that row.
                    if (this.scores[i] == -1) {
                        this.scores[i] = 0;
                    }
                }
            }

            this.layout();
        } catch (IOException ioException) {
        }
    }

    public final void releaseResources() {
        this.headerImage = null;
        this.scoreImage = null;
        this.scores = null;
        this.iconBackImage = null;
        this.backImage = null;
        this.helpImage = null;
    }

    public final void onShow() {
        SoftKeyBar.addKey(2, GameEngine.screenWidth - 50, GameEngine.screenHeight - 50, 50, 50);
    }

    public final void onPointerReleased(int button, int x, int y) {
        if (button == 2) {
            this.handleKey(17);
        }
    }

    /**
     * switchScreen replaces the current screen, so the cast reads the new main menu screen.
     * loadMainMenu and state 2 then skip its sound prompt and title intro.
     */
    public final void handleKey(int key) {
        switch (key) {
            case 17:
            case 20:
                switchScreen((short)1);
                ((MainMenuScreen)GameEngine.instance.currentScreen).loadMainMenu();
                MainMenuScreen.state = 2;
            case 18:
            case 19:
            default:
        }
    }

    public final void layout() {
        // Rows are 30 pixels tall below a 50-pixel header. Example: viewHeight 230 gives
        // (230-50)/30 = 6 rows, while 320 gives 9, which is capped at 7.
        this.visibleCount = (viewHeight - 50) / 30;
        if (this.visibleCount > 7) {
            this.visibleCount = 7;
        }
    }

    public final void update() {
        if (this.revealProgress < 160) {
            // Eases toward 160 by a quarter of the remaining gap plus 4 each tick. Example: 0 goes
            // to 41, then (160-41+4)>>2 = 30 brings it to 71.
            this.revealProgress += 160 - this.revealProgress + 4 >> 2;
        }

    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        g.drawImage(this.backImage, GameEngine.screenWidth / 2, GameEngine.screenHeight / 2, 3);
        g.drawImage(this.helpImage, this.offsetX + 30 + (this.viewWidth >> 1), this.offsetY + 30, 17);
        g.drawImage(this.scoreImage, this.offsetX - 100 + (this.viewWidth >> 1), this.offsetY + 30 + this.helpImage.getHeight(), 33);
        g.drawImage(this.headerImage, 70 + GameEngine.screenWidth >> 1, this.offsetY + this.headerImage.getHeight() / 2, 3);
        g.drawImage(this.iconBackImage, GameEngine.screenWidth - 10, GameEngine.screenHeight - 5, 40);

        // Rows are spaced 30 pixels apart to match layout; a zero score leaves its row empty.
        for (int i = 0; i < this.visibleCount; ++i) {
            if (this.scores[i] > 0) {
                drawSmallText(g, "" + (i + 1), this.offsetX + 80, this.offsetY + 50 + i * 30, 0, 0);
                NumberRenderer.drawNumber(g, this.scores[i], this.offsetX + this.viewWidth - 40, this.offsetY + 52 + i * 30, 24, false);
            }
        }

    }
}
