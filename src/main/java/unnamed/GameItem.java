/*
 * Holds one store entry: its name, URLs, summary, rating, icon and download count, along with
 * private per-item scroll state. Static accessors take the item as their first argument. tickPause
 * and scrollLeft each decrement a counter and return the new value, so a caller can test it in one
 * expression.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class GameItem {
    String name;
    String detailUrl;
    String downloadUrl;
    String scoreUrl;
    String summary;
    int rating;
    Image icon;
    int downloads;
    private int nameWidth;
    private int pause;
    private int scrollX;
    private String[] summaryLines;
    private String iconUrl;

    GameItem(GameStoreScreen owner) {
    }

    static int getNameWidth(GameItem item) {
        return item.nameWidth;
    }

    static void setNameWidth(GameItem item, int width) {
        item.nameWidth = width;
    }

    static int getPause(GameItem item) {
        return item.pause;
    }

    static void setPause(GameItem item, int pause) {
        item.pause = pause;
    }

    /**
     * Returns the value after the decrement, so a pause of 1 gives 0.
     */
    static int tickPause(GameItem item) {
        return --item.pause;
    }

    static int getScrollX(GameItem item) {
        return item.scrollX;
    }

    static void setScrollX(GameItem item, int scrollX) {
        item.scrollX = scrollX;
    }

    /**
     * Moves the name one pixel left per call and returns the new offset, so 0 gives -1.
     */
    static int scrollLeft(GameItem item) {
        return item.scrollX -= 1;
    }

    static String[] getSummaryLines(GameItem item) {
        return item.summaryLines;
    }

    static void setSummaryLines(GameItem item, String[] lines) {
        item.summaryLines = lines;
    }

    static String getIconUrl(GameItem item) {
        return item.iconUrl;
    }

    static void setIconUrl(GameItem item, String url) {
        item.iconUrl = url;
    }
}
