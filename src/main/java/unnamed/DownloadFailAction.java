/*
 * Callback that shows the failed download-by-SMS text in the owning store screen's message box.
 */
package unnamed;

final class DownloadFailAction implements Core.Callback {
    private final GameStoreScreen screen;

    DownloadFailAction(GameStoreScreen screen) {
        this.screen = screen;
    }

    public final void onAction() {
        this.screen.messageBox.show("Gửi tin nhắn để download game không thành công.");
    }
}
