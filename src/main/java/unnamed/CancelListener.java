package unnamed;

/**
 * SMS not sent: credits nothing and reopens the revive dialog.
 */
final class CancelListener implements Core.Callback {

    CancelListener(Game game) {
    }

    public final void onAction() {
        Game.smsImagesLoaded = false;
        Game.dialogOpen = true;
    }
}
