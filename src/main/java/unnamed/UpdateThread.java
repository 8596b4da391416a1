/*
 * Thread that clears the store screen's first two imageLoaders and first five loaders away from
 * the thread that starts it.
 */
package unnamed;

final class UpdateThread extends Thread {
    private final GameStoreScreen screen;

    UpdateThread(GameStoreScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        int i;

        for (i = 0; i < 2; ++i) {
            this.screen.imageLoaders[i].clear();
        }

        for (i = 0; i < 5; ++i) {
            this.screen.loaders[i].clear();
        }
    }
}
