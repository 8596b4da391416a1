/*
 * Timed message panel drawn over a GameStoreScreen. show stores the text, starts a 50-tick timer
 * and calls layout. tick counts the timer down, and paint draws the wrapped lines in a bordered
 * panel while the timer is not 0. layout wraps the text to the owner's view width minus 50 and
 * places the panel 70 pixels above the bottom. decodeText separately turns a fixed Base64 literal
 * into a UTF-8 string.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;

import Core.Base64Codec;
import Core.GameEngine;

public class MessageBox {
    private GameStoreScreen owner;
    private String message;
    private String[] lines;
    
    /**
     * A positive value counts down to hiding, -1 keeps the box until hide, and 0 means hidden.
     */
    public int timer;
    
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;

    public MessageBox() {
    }
    
    /**
     * Returns null if UTF-8 is not supported.
     */
    public static String decodeText() {
        try {
            return new String(new Base64Codec().decode("AAAAEF0YCccECXC4zpA9fpyPhz4=".getBytes("UTF-8")), "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    MessageBox(GameStoreScreen owner) {
        this.owner = owner;
        this.timer = 0;
    }

    public void show(String text) {
        this.message = text;
        // 50 ticks of tick(). showUntilClosed then overrides this with -1, which tick never
        // decrements.
        this.timer = 50;
        layout();
    }

    public void showUntilClosed(String text) {
        show(text);
        this.timer = -1;
    }

    public void hide() {
        this.timer = 0;
    }

    public void tick() {
        if (this.timer > 0) {
            this.timer--;
        }
    }

    public void paint(Graphics g) {
        if(this.timer != 0) {
            // lines is null until a non-empty message has been laid out, and again after an empty
            // one, so an empty message draws nothing.
            if(lines == null) {
                return;
            }
            g.setClip(owner.offsetX, owner.offsetY, owner.viewWidth, owner.viewHeight);
            GameStoreScreen.drawPanelBorder(owner, g, owner.messageBox.boxX, owner.messageBox.boxY, owner.messageBox.boxWidth, owner.messageBox.boxHeight, GameStoreScreen.getBorderFrame(owner), 18, 16, 11, 9, 20, 70, 16, 20, true);
            for(int i = 0; i < lines.length; ++i) {
                // Lines sit 18 pixels apart from 13 below the box top, which matches the
                // lines*18+20 height set in layout.
                GameStoreScreen.drawCenteredText(owner, g, lines[i], GameEngine.screenWidth >> 1, owner.messageBox.boxY + 13 + i * 18, 2, 13056);
            }
        }
    }

    /**
     * Example: viewWidth 240 gives boxWidth 190 and wraps at 180 pixels; 3 lines make the box 74
     * tall, so on a 240x320 screen with offsetY 0 the box is at x 25, y 320-74-70 = 176.
     */
    public void layout() {
        // Lays out only while the box is visible; show sets the timer before calling this.
        if(this.timer != 0) {
            // Null or empty text clears the lines, so nothing is drawn.
            if(message != null && message.length() != 0) {
                this.boxWidth = owner.viewWidth - 50;
                this.lines = GameEngine.instance.mediumFont.wrapText(message, this.boxWidth - 10);
                this.boxHeight = lines.length * 18 + 20;
                this.boxX = (GameEngine.screenWidth - this.boxWidth) >> 1;
                this.boxY = GameEngine.screenHeight - owner.offsetY - this.boxHeight - 70;
            } else {
                this.lines = null;
            }
        }
    }
}
