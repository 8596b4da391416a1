/*
 * Callback that asks for more list entries when the active list has fewer items than its total.
 * The active list is the search results while searchActive is set, and the main list otherwise. It
 * clears key state 13 and then requests page 0 with argument 1.
 */
package unnamed;

final class SlotCheckAction implements Core.Callback {
    private final GameStoreScreen screen;

    SlotCheckAction(GameStoreScreen screen) {
        this.screen = screen;
    }

    public final void onAction() {
        int hasRoom = 0;
        if (!this.screen.searchActive) {
            if (GameStoreScreen.getMainItems(this.screen).size() < GameStoreScreen.getMainTotal(this.screen)) {
                hasRoom = 1;
            }
        } else if (GameStoreScreen.getSearchItems(this.screen).size() < GameStoreScreen.getSearchTotal(this.screen)) {
            hasRoom = 1;
        }
        if (hasRoom != 0) {
            Core.KeyMapper.clearState((short)13);
            GameStoreScreen.requestListPage(this.screen, (short)0, 1);
        }
    }
}
