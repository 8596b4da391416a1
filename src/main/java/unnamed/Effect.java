/*
 * A pickup on the track with two kinds, where state -1 means idle. start sets the hit box and
 * height for kind 0 or 1. checkHit tests that box against Game.player's hit box; on contact it
 * grants 150 frames of invincibility for kind 0, or of bonus for kind 1, unless that effect is
 * already active, then goes idle. paint loops sprite frames 0–2 for kind 0 and 3–5 for kind 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Effect {
    int x;
    private int y;
    private int hitOffsetX;
    /**
     * -1 is idle; 0 and 1 are the two pickup kinds.
     */
    private int state;
    private int width;
    private int height;
    private int frameIndex0 = 0;
    private int frameIndex1 = 3;

    public final void reset() {
        this.x = 0;
        this.y = 0;
        this.hitOffsetX = 0;
        this.state = -1;
        this.width = 0;
        this.height = 0;
    }

    /**
     * Any other value keeps the geometry from before. y is the bottom edge: kind 0 rests on the
     * ground and kind 1 sits 60 above it.
     */
    public final void start(int state) {
        this.state = state;

        if (this.state == 0) {
            this.hitOffsetX = 5;
            this.width = 40;
            this.height = 25;
            this.y = Game.groundOffset;
        } else if (this.state == 1) {
            this.hitOffsetX = 0;
            this.width = 30;
            this.height = 30;
            this.y = Game.groundOffset - 60;
        }
    }

    public final void checkHit() {
        if (this.state == -1) return;

        Player player = Game.player;

        // Both boxes use y as a bottom edge. For kind 0 at x 100, the effect box spans 105 to 145
        // across and y - 25 to y down.
        if (this.state != -1
                && Core.GameEngine.rectsOverlap(player.posX + player.hitOffsetX,
                player.posY - player.hitHeight - player.hitOffsetY,
                player.hitWidth,
                player.hitHeight,
                this.x + this.hitOffsetX,
                this.y - this.height,
                this.width,
                this.height)) {
            if (this.state == 0) {
                // A running timer is not refreshed, so a second pickup does not extend the effect.
                if (!player.invincible) {
                    player.invincibleTimer = 150;
                    player.invincible = true;
                }
            } else if (!player.bonusActive) {
                player.bonusTimer = 150;
                player.bonusActive = true;
            }

            // Going idle after a hit means each pickup applies only once.
            this.state = -1;
        }
    }

    boolean isIdle() {
        return state == -1;
    }

    /**
     * Frames advance once per paint call, so animation speed follows the paint rate; nothing is
     * drawn while idle.
     */
    public final void paint(Graphics g) {

        if (this.state == 0) {
            g.drawImage(Sprites.itemFrames[this.frameIndex0], this.x - Game.camera.x, this.y, Graphics.BOTTOM | Graphics.LEFT);
            ++this.frameIndex0;
            if (this.frameIndex0 >= 3) {
                this.frameIndex0 = 0;
            }
        } else if (this.state == 1) {
            g.drawImage(Sprites.itemFrames[this.frameIndex1], this.x - Game.camera.x, this.y, Graphics.BOTTOM | Graphics.LEFT);
            ++this.frameIndex1;
            if (this.frameIndex1 >= 6) {
                this.frameIndex1 = 3;
            }
        }
    }
}
