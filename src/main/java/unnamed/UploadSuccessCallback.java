/*
 * When fired, hands MessageData.messageFrom its screen and a fixed text reporting that the score
 * upload succeeded.
 */
package unnamed;

final class UploadSuccessCallback implements Core.Callback {
    private final MessageData screen;

    UploadSuccessCallback(MessageData screen) {
        this.screen = screen;
    }

    public final void onAction() {
        MessageData.messageFrom(screen, "Gửi điểm thành công!");
    }
}
