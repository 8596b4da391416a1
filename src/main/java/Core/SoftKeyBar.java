/*
 * Keeps up to 16 touch rectangles with their ids in parallel static arrays, alongside static
 * pointer state. addKey appends at count, clear drops all areas, and buttonAt returns the id of
 * the first area that contains a point, or -1.
 */
package Core;

/**
 * Touch areas of the current screen, each with an id that the engine passes to the screen's
 * pointer handlers.
 */
public final class SoftKeyBar {
	private static int[] ids = new int[16];
	private static int[] rects = new int[16 * 4];
	private static int count = 0;

	public static boolean pointerDown = false;
	public static int pressX;
	public static int pressY;
	public static int pressedButton = -1;
	public static int releasedButton = -1;
	public static int pressDuration = 0;

	public static void addKey(int id, int x, int y, int w, int h) {
		ids[count] = id;
		rects[count * 4] = x;
		rects[count * 4 + 1] = y;
		rects[count * 4 + 2] = w;
		rects[count * 4 + 3] = h;
		count++;
	}

	public static void clear() {
		count = 0;
	}

	public static void reset() {
		clear();
		pointerDown = false;
		pressedButton = releasedButton = -1;
		pressDuration = 0;
	}

	public static int buttonAt(int x, int y) {
		for (int i = 0; i < count; i++) {
			int ax = rects[i * 4];
			int ay = rects[i * 4 + 1];
			// The right and bottom edges are exclusive, so a 50-wide area at x=0 covers x 0 to 49.
			if (x >= ax && x < ax + rects[i * 4 + 2] && y >= ay && y < ay + rects[i * 4 + 3]) {
				return ids[i];
			}
		}
		return -1;
	}
}
