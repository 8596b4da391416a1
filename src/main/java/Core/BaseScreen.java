/*
 * Base class for screens that GameEngine drives. Subclasses override the empty lifecycle, paint,
 * key and pointer hooks, and use the static helpers to change screens by id or to draw text with
 * the engine's fonts. Each screen keeps a view rectangle that setLayout centres inside
 * GameEngine.screenWidth by screenHeight, less a reserved height. relayout and onLeave recompute
 * that rectangle from the stored request, and parentScreen is the target of returnToParent.
 */
package Core;

import javax.microedition.lcdui.Graphics;

import unnamed.Layout;

public class BaseScreen {
	protected SoundManager soundManager = SoundManager.instance;

	public short screenId = 0;
	/**
	 * The requested size before clamping to the screen. It starts from Layout.sizes and is
	 * replaced by each setLayout call, so relayout can repeat the last request.
	 */
	private int baseWidth = Layout.sizes[0];
	private int baseHeight = Layout.sizes[1];

	public int offsetX = 0;
	public int offsetY = 0;
	public int viewWidth = 0;
	public int viewHeight = 0;

	public BaseScreen parentScreen;
	public BaseScreen overlayScreen;
	private int reservedHeight = 0;

	public BaseScreen() {
		parentScreen = null;
		overlayScreen = null;
	}

	/**
	 * switchScreen and pushScreen both call GameEngine.setScreen; they differ only in the flag
	 * they pass (false here, true in pushScreen).
	 */
	protected static void switchScreen(short screenId) {
		GameEngine.instance.setScreen(screenId, false);
	}

	protected static void pushScreen(short screenId) {
		GameEngine.instance.setScreen(screenId, true);
	}

	public void onShow() {
	}

	public void onEnter() {
	}

	/**
	 * Does nothing when no parent is set.
	 */
	protected final void returnToParent() {
		if (parentScreen != null) {
			GameEngine.instance.setScreen(parentScreen, false);
		}
	}

	public void releaseResources() {
	}

	public void paint(Graphics g) {
	}

	public void layout() {
	}

	public void handleKey(int keyCode) {
	}

	public void onPointerHeld(int x, int y) {
	}

	public void onPointerPressed(int button, int x, int y) {
	}

	public void onPointerRelease(int x, int y) {
	}

	protected static void drawSmallText(Graphics g, String text, int x, int y, int align, int color) {
		GameEngine.instance.mediumFont.drawString(g, text, x, y, align, color);
	}

	protected static void drawLargeText(Graphics g, String text, int x, int y, int align, int color) {
		GameEngine.instance.bigFont.drawString(g, text, x, y, align, color);
	}

	public void onPointerDragged(int button, int x, int y, int duration, int startX, int startY) {
	}

	/**
	 * Shift binds looser than minus, so offsetX is (screenWidth - width) / 2. With screenWidth 240
	 * and width 176, the view is 176 wide at offsetX 32. With screenHeight 320, reserved 20 and
	 * height 208, the 300 pixels left give viewHeight 208 at offsetY 46. A request larger than the
	 * space is clamped to it, with offset 0.
	 */
	public final void setLayout(int width, int height, int reservedHeight) {
		this.reservedHeight = reservedHeight;
		baseWidth = width;
		baseHeight = height;
		if (GameEngine.screenWidth > width) {
			viewWidth = width;
			offsetX = GameEngine.screenWidth - width >> 1;
		} else {
			viewWidth = GameEngine.screenWidth;
			offsetX = 0;
		}
		if (GameEngine.screenHeight - reservedHeight > height) {
			viewHeight = height;
			offsetY = (GameEngine.screenHeight - reservedHeight - height) / 2;
		} else {
			viewHeight = GameEngine.screenHeight - reservedHeight;
			offsetY = 0;
		}
	}

	protected final void relayout() {
		setLayout(baseWidth, baseHeight, reservedHeight);
	}

	protected static void clipToScreen(Graphics g) {
		g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
	}

	public void onPointerReleased(int button, int x, int y) {
	}

	public void update() {
	}

	/**
	 * Recomputes the view from the stored request, so the next layout reflects the current screen
	 * dimensions.
	 */
	public void onLeave() {
		relayout();
	}
}
