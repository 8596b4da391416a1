/*
 * Callback that shows the failed-SMS text in the store screen's message box.
 */
package unnamed;

final class SendFailAction implements Core.Callback {
    private final GameStoreScreen screen;

    SendFailAction(GameStoreScreen screen) {
        this.screen = screen;
    }

    public final void onAction() {
        this.screen.messageBox.show("Không gửi được tin nhắn. Vui lòng kiểm tra lại.");
    }
}
