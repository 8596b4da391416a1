/*
 * Plays a looping sequence of up to 20 images, each shown for its own number of ticks. setFrames
 * copies a slice of a source array and restarts playback. advance is called once per tick to move
 * currentFrame and reports each wrap back to frame 0. draw paints the image that currentFrame
 * selects.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameAnimation {
    
    int frameCount;
    int currentFrame;

    private int frameTimer;
    private Image[] frames = new Image[20];
    private int[] frameDelays = new int[20];
    private boolean playing;
    private int startFrame;
    private int endFrame;

    /**
     * Out-of-range indexes are ignored, and only one slot changes; setFrames overwrites all 20.
     */
    public final void setFrameDelay(int delay, int index) {
        if(index >= 0 && index <= frameDelays.length - 1) {
            frameDelays[index] = delay;
            return;
        }
    }

    public final void setFrame(int frame) {
        if(frame >= 0 && frame < frames.length) {
            currentFrame = frame;
            return;
        }
    }

    public final void setFrames(Image[] source, int startFrame, int endFrame, int delay) {
        playing = true;
        currentFrame = 0;
        frameTimer = 0;
        if(source == null) {
            return;
        }

        // The range is inclusive: startFrame 2 and endFrame 5 copy source[2..5] into frames[0..3],
        // giving frameCount 4, which must not exceed the 20 slots.
        frameCount = endFrame - startFrame + 1;
        int src = startFrame;
        int dst = 0;
        for(int i = 0; i < frameCount; i++) {
            frames[dst] = source[src];
            dst++;
            src++;
        }
        for(int i = 0; i < 20; i++) {
            frameDelays[i] = delay;
        }

        this.startFrame = 0;
        this.endFrame = frameCount;
    }

    public final boolean advance() {
        if(!playing) {
            return false;
        }
        frameTimer++;

        // With a delay of 3 the timer reaches 3 on the third call, so each frame shows for three
        // ticks; a delay of 0 or 1 advances on every call.
        if(frameTimer >= frameDelays[currentFrame]) {
            currentFrame++;
            frameTimer = 0;

            // Wrap around and report that a full cycle has finished
            if(currentFrame >= endFrame) {
                currentFrame = 0;
                return true;
            }
        }
        return false;
    }

    public final void draw(Graphics g, int x, int y, int anchor) {
        if(frameCount <= 0) {
            return;
        }

        try {
            g.drawImage(frames[currentFrame], x, y, anchor);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
