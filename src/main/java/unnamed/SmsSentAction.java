/*
 * Callback that confirms in the message box that the SMS was sent to the number in
 * serverConfig.value.
 */
package unnamed;

final class SmsSentAction implements Core.Callback {
    private final GameStoreScreen screen;

    SmsSentAction(GameStoreScreen screen) {
        this.screen = screen;
    }

    public final void onAction() {
        this.screen.messageBox.show(new StringBuffer().append("Bạn đã gửi tin nhắn đến ").append(this.screen.serverConfig.value).append(" thành công.").toString());
    }
}
