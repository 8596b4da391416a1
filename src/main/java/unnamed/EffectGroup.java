/*
 * Owns three reusable Effect objects, each created and reset up front. update runs checkHit on all
 * three and paint draws all three, whether idle or not.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Small pool of items; spawn starts the first idle one, y is set by Effect.start.
 */
final class EffectGroup {
    private Effect[] effects = new Effect[3];

    EffectGroup() {
        for (int i = 0; i < effects.length; i++) {
            effects[i] = new Effect();
            effects[i].reset();
        }
    }

    /**
     * When none of the three is idle, the spawn is dropped without notice.
     */
    void spawn(int kind, int x, int y) {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i].isIdle()) {
                effects[i].start(kind);
                effects[i].x = x;
                return;
            }
        }
    }

    void update() {
        for (int i = 0; i < effects.length; i++) {
            effects[i].checkHit();
        }
    }

    void paint(Graphics g) {
        for (int i = 0; i < effects.length; i++) {
            effects[i].paint(g);
        }
    }
}
