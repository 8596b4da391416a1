package unnamed;

/**
 * Right soft key of the result screen's keyboard: back to the main menu.
 */
final class BackCallback implements Core.Callback {
    private final MessageData screen;

    BackCallback(MessageData screen) {
        this.screen = screen;
    }

    public final void onAction() {
        // The menu screen must be current before the cast below.
        MessageData.goBackFrom(screen, (short) 1);
        ((MainMenuScreen) Core.GameEngine.instance.currentScreen).loadMainMenu();
        // State 2 shows the menu rows, as the other back-to-menu paths set it.
        MainMenuScreen.state = 2;
    }
}
