/*
 * Callback that leaves search mode on the store screen by calling exitSearch with false.
 */
package unnamed;

final class ResetAction implements Core.Callback {
    private final GameStoreScreen screen;

    ResetAction(GameStoreScreen screen) {
        this.screen = screen;
    }

    public final void onAction() {
        GameStoreScreen.exitSearch(this.screen, false);
    }
}
