/*
 * Callback passed to Core.PurchaseState.send by ActivateScreen; when run, it puts that screen into
 * its timed failure message.
 */
package unnamed;

final class ActivationFailAction implements Core.Callback {
    private final ActivateScreen screen;

    ActivationFailAction(ActivateScreen screen) {
        this.screen = screen;
    }

    public final void onAction() {
        ActivateScreen.showFailure(this.screen, "Gửi kích hoạt không thành công");
    }
}
