/*
 * A full-screen black loading screen with centered white text. Once startCountdown or
 * startCountdownWithArg arms it, the screen waits five update calls and then switches the engine
 * with GameEngine.setScreenWithArg, passing the stored state and argument. onEnter measures the
 * text with the engine's medium font, and layout centers it from that width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import Core.BaseScreen;
import Core.GameEngine;

public final class LoadingScreen extends BaseScreen {
    public final void onEnter() {
        counting = false;
        // The width is measured once on show; releaseResources clears the text, so showing again after a
        // hide needs it set first.
        textWidth = GameEngine.instance.mediumFont.getStringWidth(loadingText);
        layout();
    }

    public final void layout() {
        textX = (GameEngine.screenWidth >> 1) - (textWidth >> 1);
        // The text is centered vertically by half the font's glyph size.
        textY = (GameEngine.screenHeight >> 1) - (GameEngine.instance.mediumFont.getGlyphSize() >> 1);
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        BaseScreen.drawSmallText(graphics, loadingText, textX, textY, 0, 0xffffff);
    }

    public final void update() {
        if (counting) {
            // Pre-decrement from 5 means the fifth update switches screens. counting is cleared
            // first so the switch happens once.
            if (--countdown <= 0) {
                counting = false;
                GameEngine.instance.setScreenWithArg(nextState, false, stateArg);
            }
        }
    }

    public final void startCountdown(short state) {
        nextState = state;
        counting = true;
        countdown = 5;
    }

    public final void startCountdownWithArg(short state, int arg)
    {
        nextState = 24;
        counting = true;
        countdown = 5;
        // startCountdown leaves stateArg unchanged, so the last value set here is what gets
        // passed.
        stateArg = arg;
    }

    public final void releaseResources() {
        loadingText = null;
    }

    private String loadingText   = "Đang tải game...";
    private int    textX;
    private int    textY;
    private int    textWidth;
    private short  nextState;
    private boolean counting;
    private int    countdown;
    private int    stateArg;
}
