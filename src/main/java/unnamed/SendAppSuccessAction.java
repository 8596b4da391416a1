/*
 * Callback that confirms in the store's message box that the app was sent to the trimmed number in
 * phoneField.
 */
package unnamed;

final class SendAppSuccessAction implements Core.Callback {
    private final GameStoreScreen screen;

    SendAppSuccessAction(GameStoreScreen screen) {
        this.screen = screen;
    }

    public final void onAction() {
        this.screen.messageBox.show(new StringBuffer().append("Gửi ứng dụng đến thuê bao ").append(this.screen.phoneField.getText().trim()).append(" thành công.").toString());
    }
}
