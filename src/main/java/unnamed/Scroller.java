package unnamed;

public final class Scroller {
    public int x;
    private int margin = 20;
    private int range = 100;

    /**
     * Example: x=0, target 50, step 3 gives x=3, then x=5 after the nudge.
     */
    public final void scroll(int target, int step) {
        // Follow the target, with an extra nudge while it is still ahead
        if (target > this.x + margin) {
            this.x += step;
        }
        else if (target < this.x + Core.GameEngine.screenWidth - range) {
            this.x -= step;
        }

        if (target > this.x + margin) {
            this.x += 2;
        }
    }
}
