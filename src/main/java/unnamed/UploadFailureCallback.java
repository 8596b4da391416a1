/*
 * When fired, hands MessageData.messageFrom its screen and a fixed text reporting that the score
 * upload failed.
 */
package unnamed;

final class UploadFailureCallback implements Core.Callback {
    private final MessageData screen;

    UploadFailureCallback(MessageData screen) {
        this.screen = screen;
    }

    public final void onAction() {
        MessageData.messageFrom(screen, "Gửi điểm không thành công");
    }
}
