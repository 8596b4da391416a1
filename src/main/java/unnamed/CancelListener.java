package unnamed;

/**
 * SMS not sent: credits nothing and reopens the revive dialog.
 */
final class CancelListener implements Core.Callback {

    CancelListener(Game game) {
    }

    public final void onAction() {
        // The same two steps as OkListener, without any credit.
        Game.dialogImagesLoaded = false;
        Game.dialogOpen = true;
    }
}
