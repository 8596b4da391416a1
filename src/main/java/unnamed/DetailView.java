/*
 * Holds what a store detail page shows for one item: its index, the item, a description,
 * screenshots, labels and cached layout values. The private layout fields are reached through
 * static accessors that take the view as their first argument. reset empties the description and
 * leaves an empty line array.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class DetailView {
    int itemIndex;
    GameItem item;
    String description;
    Image[] screenshots;
    String categoryLabel;
    String titleText;
    private String[] descriptionLines;
    private String[] nameLines;
    private int labelWidth;
    private String[] imageUrls;

    DetailView(GameStoreScreen owner) {
        // Starts at -1, which is outside any array index, until an item is assigned.
        this.itemIndex = -1;
    }

    void reset() {
        this.description = "";
        this.screenshots = null;
        this.imageUrls = null;
        this.descriptionLines = new String[0];
    }

    static String[] getDescriptionLines(DetailView view) {
        return view.descriptionLines;
    }

    static void setDescriptionLines(DetailView view, String[] lines) {
        view.descriptionLines = lines;
    }

    static String[] getNameLines(DetailView view) {
        return view.nameLines;
    }

    static void setNameLines(DetailView view, String[] lines) {
        view.nameLines = lines;
    }

    static int getLabelWidth(DetailView view) {
        return view.labelWidth;
    }

    static void setLabelWidth(DetailView view, int width) {
        view.labelWidth = width;
    }

    static String[] getImageUrls(DetailView view) {
        return view.imageUrls;
    }

    static void setImageUrls(DetailView view, String[] urls) {
        view.imageUrls = urls;
    }
}
