/*
 * Holds an index with label and value strings; index starts at -1, and the screen argument is not
 * kept.
 */
package unnamed;

final class Slot {
    int index;
    String label;
    String value;
    Slot(GameStoreScreen screen) {
        this.index = -1;
    }
}
