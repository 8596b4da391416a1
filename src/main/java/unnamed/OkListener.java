package unnamed;

/**
 * SMS sent: credits the diamonds of the chosen row and reopens the revive dialog.
 */
final class OkListener implements Core.Callback {
    private final Game game;

    OkListener(Game game) {
        this.game = game;
    }

    public final void onAction() {
        // Option 2 adds 10. An option outside 0..3 throws before any flag changes.
        Game.goldCoins += new int[] {3, 5, 10, 15}[Game.smsOptionOf(game)];
        Game.dialogImagesLoaded = false;
        Game.dialogOpen = true;
    }
}
