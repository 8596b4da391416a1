/*
 * Draws obstacles from a 3-by-5 boolean grid placed at x, y and shifted left by the camera's x.
 * Set cells in row 0 use sprite frame 0 anchored at their bottom, set cells in row 2 use frame 1
 * anchored at their top, and row 1 is never drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class Board {
    int x;
    int y;
    boolean[][] pattern;
    int type;
    FrameAnimation sprite;

    public Board(ObstaclePool pool) {
        // The default grid has one obstacle in column 2 of row 0 and one in column 2 of row 2.
        this.pattern = new boolean[][]{{false, false, true, false, false}, {false, false, false, false, false}, {false, false, true, false, false}};
        this.sprite = new FrameAnimation();
        if (this.type == 0) {
            this.sprite.setFrames(Sprites.doObstacles, 4, 5, 2);
        } else {
            this.sprite.setFrames(Sprites.vangObstacles, 4, 5, 2);
        }
    }

    public final void paint(Graphics g) {
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 5; ++col) {
                if (this.pattern[row][col]) {
                    if (row == 0) {
                        this.sprite.setFrame(0);
                        // Columns are 20 apart and rows 50 apart. A row 0, column 2 cell is drawn
                        // at x + 40 - camera.x, y - 20, and its row 2 partner at y - 30 + 100 = y
                        // + 70.
                        this.sprite.draw(g, this.x + col * 20 - Game.camera.x, this.y - 20 + row * 50, Graphics.BOTTOM | Graphics.LEFT);
                    }
                    if (row == 2) {
                        this.sprite.setFrame(1);
                        this.sprite.draw(g, this.x + col * 20 - Game.camera.x, this.y - 30 + row * 50, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
    }
}
