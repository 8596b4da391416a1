/*
 * Soft-keyboard action that saves the result screen's record through MessageData.saveFrom.
 */
package unnamed;

final class ResultActionListener implements Core.Callback {
    
    private final MessageData screen;

    ResultActionListener(MessageData screen) {
        this.screen = screen;
    }

    @Override
    public final void onAction() {
        MessageData.saveFrom(screen);
    }
}
