package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Level images shared by the player, obstacles and items; filled by Game.startLevel.
 */
final class Sprites {
    /**
     * All static, so only one level's set is held at a time.
     */
    static Image[] runFrames;
    static Image[] deadFrames;
    static Image[] comboFrames;
    static Image[][] doSet;
    static Image[][] vangSet;
    static Image[] diamondFrames;
    static Image[] itemFrames;
    static Image[] doObstacles;
    static Image[] vangObstacles;
    static Image[] ranFrames;
    static Image[] ranAttackFrames;
}
