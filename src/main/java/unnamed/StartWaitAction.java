/*
 * Callback that starts a search when the search field holds non-blank text. It enters search mode,
 * empties the old results and scrolls the list to the top. It then slides the soft keys out,
 * refreshes them through onShow, shows the wait text and requests page 0. Last, it starts slide
 * transition state 2 at half the view width minus 5.
 */
package unnamed;

final class StartWaitAction implements Core.Callback {
    private final GameStoreScreen screen;

    StartWaitAction(GameStoreScreen screen) {
        this.screen = screen;
    }

    public final void onAction() {
        if (this.screen.searchField.getText().trim().length() == 0) return;
        GameStoreScreen.enterSearch(this.screen, true);
        GameStoreScreen.getSearchItems(this.screen).removeAllElements();
        this.screen.itemList.targetY = 0;
        this.screen.itemList.jumpToTarget(0, 0);
        this.screen.softKeys.slideOut();
        this.screen.onShow();
        this.screen.searchStatus = "... vui lòng đợi ...";
        GameStoreScreen.requestListPage(this.screen, (short)0, 1);
        this.screen.transitionState = 2;
        this.screen.slideOffset = (this.screen.viewWidth >> 1) - 5;
    }
}
