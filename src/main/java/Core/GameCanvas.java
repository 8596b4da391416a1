/*
 * Hosts the game on a full-screen MIDP canvas: it configures and starts the engine, runs a frame
 * loop on its own thread, and forwards paint, key and pointer events to the engine. When the
 * display is taller than wide, the engine draws into an offscreen landscape image, a sprite paints
 * that image rotated 90 degrees, and pointer coordinates are mapped back into the landscape space.
 * GMain.screenOrientationReal, set by layoutScreen, chooses the paint and pointer paths.
 * showNotify starts the loop thread and hideNotify stops it.
 */
package Core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class GameCanvas extends Canvas implements Runnable {
    private GameEngine engine = new GameEngine();
    /**
     * The loop runs only while this field holds that loop's own thread, so clearing or replacing
     * the field ends an older loop.
     */
    private Thread thread = null;
    private boolean running = false;
    private long lastFrameTime;
    /**
     * Non-null only in the rotated layout, where paint draws the engine into rotatedGraphics and
     * shows the result through this sprite.
     */
    private Sprite rotatedSprite;
    private Graphics rotatedGraphics;

    public GameCanvas(GMain midlet) {

	this.setFullScreenMode(true);
	this.engine.configure(this.hasPointerEvents(),
		System.getProperty("microedition.platform"), this.getKeyCode(Canvas.FIRE),
		GMain.gMidlet.getAppProperty("MIDlet-Version"), hasAlphaKeys());
	// The engine starts with the raw canvas size, and layoutScreen then hands it the landscape
	// size.
	this.engine.start(this.getWidth(), this.getHeight());

	layoutScreen();
    }

    static GameEngine getEngine(GameCanvas canvas) {
	return canvas.engine;
    }

    // getKeyName throws for key codes the device does not know.
    private boolean hasAlphaKeys() {
	boolean result = false;
	try {
	    // Key codes 65 to 90 are the ASCII capitals A to Z, and the result is true only if none of
	    // them throws.
	    for (int i = 65; i < 91; i++) {
		this.getKeyName(i);
	    }
	    result = true;
	} catch (Exception e) {

	}
	return result;
    }

    protected final void sizeChanged(int newWidth, int newHeight) {
	// On these two device models the engine gets the raw new size, without the portrait rotation
	// being rebuilt.
	if (GameEngine.deviceModel == 49
		|| GameEngine.deviceModel == 50) {
	    this.engine.sizeChanged(newWidth, newHeight);
	} else
	    layoutScreen();
    }

    private void layoutScreen() {
	// Width is always the longer side, so a 240x320 portrait screen gives newWidth 320 and
	// newHeight 240.
	int newWidth = Math.max(super.getWidth(), super.getHeight());
	int newHeight = Math.min(super.getWidth(), super.getHeight());
	if (super.getWidth() < super.getHeight()) {
	    // In the portrait case the engine paints into a 320x240 image, and TRANS_ROT90 turns it to
	    // fill the 240x320 screen.
	    Image img = Image.createImage(newWidth, newHeight);
	    rotatedGraphics = img.getGraphics();
	    rotatedSprite = new Sprite(img, newWidth, newHeight);
	    rotatedSprite.setTransform(Sprite.TRANS_ROT90);
	    rotatedSprite.setPosition(0, 0);

	    GMain.screenOrientationReal = GMain.screenLandScape;
	} else {
	    GMain.screenOrientationReal = GMain.screenDefault;
	    // When the screen is not taller than wide the rotated buffers are dropped, so paint must
	    // not use them in this state.
	    this.rotatedGraphics = null;
	    this.rotatedSprite = null;
	}
	this.engine.sizeChanged(newWidth, newHeight);
    }

    protected final void paint(Graphics g) {
	try {
	    if (GMain.screenOrientationReal == GMain.screenDefault) {
		this.engine.paint(g);
	    } else {
		// The frame is completed offscreen first, and then the rotated sprite copies it to the
		// real screen.
		this.engine.paint(this.rotatedGraphics);
		this.rotatedSprite.paint(g);
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public final void keyPressed(int keyCode) {
	try {
	    this.engine.keyPressed(keyCode);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public final void keyReleased(int keyCode) {
	try {
	    this.engine.keyReleased(keyCode);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    protected final void pointerDragged(int x, int y) {
	try {
	    switch (GMain.screenOrientationReal) {
	    case GMain.screenDefault:
		this.engine.pointerHeld(x, y);
		break;
	    case GMain.screenLandScape:
		// A touch at (x, y) becomes (y, screenHeight - x - 1) in engine space, so with
		// screenHeight 240 a touch at (10, 300) reaches the engine as (300, 229).
		this.engine.pointerHeld(y, GameEngine.screenHeight - x - 1);
		break;
	    // The portrait value is mapped the same way as landscape.
	    case GMain.screenPortrait:
		this.engine.pointerHeld(y, GameEngine.screenHeight - x - 1);
		break;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    protected final void pointerPressed(int x, int y) {
	try {
	    switch (GMain.screenOrientationReal) {
	    case GMain.screenDefault:
		this.engine.pointerPressed(x, y);
		break;
	    case GMain.screenLandScape:
		this.engine.pointerPressed(y, GameEngine.screenHeight - x - 1);
		break;
	    case GMain.screenPortrait:
		this.engine.pointerPressed(y, GameEngine.screenHeight - x - 1);
		break;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    protected final void pointerReleased(int x, int y) {
	try {
	    switch (GMain.screenOrientationReal) {
	    case GMain.screenDefault:
		this.engine.pointerReleased(x, y);
		break;
	    case GMain.screenLandScape:
		this.engine.pointerReleased(y, GameEngine.screenHeight - x - 1);
		break;
	    case GMain.screenPortrait:
		this.engine.pointerReleased(y, GameEngine.screenHeight - x - 1);
		break;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    protected final void hideNotify() {
	try {
	    this.engine.pause();
	    // Clearing the thread makes the running loop exit after its current frame.
	    this.thread = null;
	    this.running = false;
	    System.gc();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    protected final void showNotify() {
	try {
	    // A thread is created only when none exists, but the engine is resumed on every show.
	    if (this.thread == null) {
		this.running = true;
		this.thread = new Thread(this);
		this.thread.start();
	    }
	    this.engine.resume();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public final void run() {

	// A loop left behind by hideNotify stops even if showNotify has set running again.
	while (this.running && this.thread == Thread.currentThread()) {
	    this.lastFrameTime = System.currentTimeMillis();

	    try {
		this.engine.update();
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	    // serviceRepaints blocks until paint has run, so the frame's drawing time counts toward
	    // its 43 ms.
	    super.repaint();
	    super.serviceRepaints();

	    // Each frame aims at 43 ms: a frame that took 30 ms sleeps 13 ms, and one that took 50 ms
	    // gives a negative value and does not sleep.
	    long sleep = 43L
		    - (System.currentTimeMillis() - this.lastFrameTime);
	    if (sleep > 0) {
		try {
		    Thread.sleep(sleep);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}
    }

}
