/*
 * Shows a prompt asking whether to unlock a level by SMS, sends that SMS through
 * Core.PurchaseState, and reacts to the outcome through two callback objects. onEnter first reads
 * the saved counts and flags from licenseInfo. It then loads the button and backdrop images and
 * parses a keyword and short code from the bundled code.dat resource. The mode field decides what
 * paint and update do. Mode 0 shows the prompt with its buttons; mode 1 runs a timed success
 * message, after which the license record is rewritten and a LoadingScreen is started with result;
 * mode 2 runs a timed failure message and then switches to screen 2.
 */
package unnamed;

import Core.GMain;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActivateScreen extends Core.BaseScreen {
    private Image checkImage = null;
    private Image cancelImage = null;
    private Image backdrop;
    private String[] confirmLines;
    private String[] messageLines;

    private int lineY;
    private int textStartY;

    /**
     * 0 shows the prompt, 1 is the success countdown and 2 is the failure countdown; onEnter,
     * showMessage and showSuccess are the only places that set it.
     */
    private int mode;
    /**
     * Nothing in this class assigns it; whatever value it holds when the success countdown ends is
     * written to the license record and passed to the loading screen.
     */
    public int result;
    /**
     * Holds the 7 counts read in onEnter; together with savedFlags, its length sets the header
     * size written on success.
     */
    private int[] savedCounts;
    /**
     * Holds one entry per level, maxLevel + 1 in all, read from the license record after the 7
     * counts.
     */
    private int[] savedFlags;
    private String keyword;
    private String shortCode;
    /**
     * Number of update calls left in the current message; showMessage and showSuccess set it to
     * 50.
     */
    private int timer;
    private String message;

    public ActivateScreen() {
        // This value is provisional; onEnter ends by calling layout, which replaces it with half
        // the screen height minus 20.
        this.textStartY = offsetY + viewHeight - 30;
        this.savedCounts = new int[7];
        this.savedFlags = new int[GameState.maxLevel + 1];
        this.timer = 0;
        this.message = "";
    }

    public final void onEnter() {
        // Restore saved progress
        Core.LicenseInfo info = Core.GameEngine.instance.licenseInfo;
        // When open(false) succeeds, the record is read strictly in this order: the header, 7
        // counts, one int per level flag, then one trailing int that is discarded.
        if (info.open(false)) {
            info.readHeader();
            for (int i = 0; i < 7; i++) {
                savedCounts[i] = info.readInt();
            }
            for (int i = 0; i < savedFlags.length; i++) {
                savedFlags[i] = info.readInt();
            }
            info.readInt();
        }

        try {
            this.cancelImage = Image.createImage("/bt_cancel.png");
            this.checkImage = Image.createImage("/bt_check.png");
            this.backdrop = Image.createImage("/tab.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Resetting here stops a countdown left over from an earlier visit from resuming.
        this.mode = 0;
        this.timer = 0;

        try {
            String code = "";
            // code.dat is read byte by byte, dropping newline, carriage return and tab (10, 13,
            // 9). If the text splits on ':' into two or more parts, the second part is used. So
            // "a:WORD#1234" gives keyword "WORD" and short code "1234".
            InputStream inputs = GMain.gMidlet.getClass().getResourceAsStream("/code.dat");
            int ch;
            while ((ch = inputs.read()) != -1) {
                if (ch != 10 && ch != 13 && ch != 9) code = code + (char)ch;
            }
            inputs.close();
            String info1 = code.trim();
            String[] parts = Viewport.split(info1, ":");
            if (parts.length >= 2) info1 = parts[1];

            // The '#' must have at least one character on each side; otherwise both values are
            // emptied, and handleKey then shows the failure message instead of sending.
            int hash = info1.indexOf('#');
            if (hash > 0 && hash < info1.length() - 1) {
                this.keyword = info1.substring(0, hash).trim();
                this.shortCode = info1.substring(hash + 1).trim();
            } else {
                this.shortCode = "";
                this.keyword = "";
            }
        } catch (IOException ex) {
            // Only keyword is assigned on a read error; shortCode keeps its earlier value.
            this.keyword = "UN";
            ex.printStackTrace();
        }

        this.lineY = this.textStartY;
        this.confirmLines = new String[4];
        String confirmText = "Bạn có đồng ý gửi SMS để kích hoạt level này?";
        // The prompt is wrapped to a width of 150, and the array returned by wrapText replaces the
        // one allocated on the line above.
        this.confirmLines = Core.GameEngine.instance.mediumFont.wrapText(confirmText, 150);
        // Sound stays stopped while this screen is up; the cancel branch of handleKey calls
        // replay.
        soundManager.stopAll();
        this.layout();
    }

    public final void layout() {
        // Places the text block 20 above the vertical centre, so a 320-high screen starts text at
        // y 140.
        this.textStartY = Core.GameEngine.screenHeight / 2 - 20;
    }

    public final void releaseResources() {
        this.backdrop = null;
        this.checkImage = null;
        this.cancelImage = null;
        this.savedCounts = null;
        this.savedFlags = null;
    }

    public final void paint(Graphics g) {
        clipToScreen(g);
        // The backdrop is centred on the screen in both modes, so the message modes draw over it
        // without the buttons.
        g.drawImage(this.backdrop, Core.GameEngine.screenWidth >> 1, Core.GameEngine.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        if (mode == 0) {
            lineY = textStartY;
            for (int i = 0; i < confirmLines.length; i++) {
                // Only lines inside a band from 20 below the view top to 40 above its bottom are
                // drawn. Skipped lines still advance lineY, so the lines after them keep their
                // spacing.
                if (lineY > offsetY + 20 && lineY < offsetY + viewHeight - 40) {
                    drawSmallText(g, confirmLines[i], offsetX + (viewWidth >> 1), lineY + 2, 2, 0);
                }
                lineY += Core.GameEngine.instance.mediumFont.getGlyphSize();
            }
            // Cancel sits at the bottom left and confirm at the bottom right, matching the touch
            // areas registered in onShow.
            g.drawImage(this.cancelImage, 10, Core.GameEngine.screenHeight - 10, Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(this.checkImage, Core.GameEngine.screenWidth - 10, Core.GameEngine.screenHeight - 10, Graphics.RIGHT | Graphics.BOTTOM);
        } else {

            // Blink the message text
            if (this.timer % 10 == 0) return;
            // Reached only when timer is not a multiple of 10, so while timer counts down from 50
            // the text disappears for one frame in every ten.
            lineY = textStartY;
            for (int i = 0; i < messageLines.length; i++) {
                if (lineY > offsetY + 20 && lineY < offsetY + viewHeight - 40) {
                    drawSmallText(g, messageLines[i], offsetX + (viewWidth >> 1), lineY + 2, 2, 0);
                }
                lineY += Core.GameEngine.instance.mediumFont.getGlyphSize();
            }
        }
    }

    public final void update() {
        // The success countdown runs 50 updates. It then returns to mode 0, rewrites the license
        // record and hands over to the loading screen.
        if (timer > 0 && mode == 1) {
            if (--this.timer <= 0) {
                this.mode = 0;
                Core.LicenseInfo info = Core.GameEngine.instance.licenseInfo;
                if (info.open(true)) {
                    // The size is 1 plus 4 for each saved int, so 7 counts and maxLevel 20 give 1
                    // + 28 + 84 = 113. Only result is written after the header.
                    int size = 1;
                    for (int i = 0; i < this.savedCounts.length; ++i){size +=4;}
                    for (int i = 0; i < this.savedFlags.length; ++i){size +=4;}
                    info.writeHeader(size, (byte) 7);
                    info.writeInt(this.result);
                    info.close();
                }
                // The next line casts currentScreen to LoadingScreen, so screen 14 must already be
                // current when that cast runs.
                switchScreen((short) 14);
                ((LoadingScreen) Core.GameEngine.instance.currentScreen).startCountdownWithArg((short) 24, this.result);
            }
        }
        // The failure countdown also runs 50 updates and then switches to screen 2; with timer at
        // 0, mode 2 does nothing.
        if (mode == 2 && timer > 0) {
            timer--;
            if (timer <= 0) switchScreen((short) 2);
        }
    }

    /**
     * Action 19 returns to the parent screen and resumes sound, and action 20 sends the activation
     * SMS. onPointerReleased maps touch keys 4 and 3 onto these two actions.
     */
    public final void handleKey(int action) {
        switch (action) {
            case 19:
                returnToParent();
                soundManager.replay();
                break;
            case 20:
                ActivateScreen self = this;
                // An empty short code means code.dat held no usable "keyword#code" text, so the
                // failure message is shown and nothing is sent.
                if (self.shortCode.length() == 0) {
                    self.showMessage("Gửi kích hoạt không thành công");
                    return;
                }
                // The message body is the keyword, a space, gameCode and a trailing space, sent to
                // shortCode. The callbacks route the outcome to showSuccess or showFailure.
                Core.PurchaseState.send(new StringBuffer().append(self.keyword).append(" ").append(MessageData.gameCode).append(" ").toString(), self.shortCode, new ActivationSuccessAction(self), new ActivationFailAction(self));
                break;
            default:
                break;
        }
    }

    public final void onShow() {
        // Registers two 70x40 touch areas along the bottom edge: key 4 at the left and key 3 at
        // the right.
        Core.SoftKeyBar.addKey(4, 0, Core.GameEngine.screenHeight - 40, 70, 40);
        Core.SoftKeyBar.addKey(3, Core.GameEngine.screenWidth - 70, Core.GameEngine.screenHeight - 40, 70, 40);
    }

    public final void onPointerReleased(int key, int x, int y) {
        if (key == 4) handleKey(19);
        else if (key == 3) handleKey(20);
    }

    /**
     * Starts the failure display: text wrapped to 120, mode 2 and a 50-update countdown.
     */
    private void showMessage(String text) {
        this.message = text;
        messageLines = new String[2];
        messageLines = Core.GameEngine.instance.mediumFont.wrapText(this.message, 120);
        mode = 2;
        timer = 50;
    }

    /**
     * Static entry used by ActivationSuccessAction. It wraps the text to 100 and starts mode 1,
     * whose end in update stores result.
     */
    static void showSuccess(ActivateScreen screen, String text) {
        screen.message = text;
        screen.messageLines = new String[2];
        screen.messageLines = Core.GameEngine.instance.mediumFont.wrapText(screen.message, 100);
        screen.timer = 50;
        screen.mode = 1;
    }

    /**
     * Reuses showMessage, so a failure reported by the callback looks the same as the local
     * empty-code failure.
     */
    static void showFailure(ActivateScreen screen, String text) {
        screen.showMessage(text);
    }
}
