/*
 * Callback passed to Core.PurchaseState.send; when run, it starts the screen's success countdown,
 * which ends by storing result and opening the loading screen.
 */
package unnamed;

final class ActivationSuccessAction implements Core.Callback {
    private final ActivateScreen screen;

    ActivationSuccessAction(ActivateScreen screen) {
        this.screen = screen;
    }

    public final void onAction() {
        ActivateScreen.showSuccess(this.screen, "Bạn đã kích hoạt thành công!");
    }
}
