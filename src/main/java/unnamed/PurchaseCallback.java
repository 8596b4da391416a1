package unnamed;

import Core.Callback;
import Core.PurchaseState;

final class PurchaseCallback implements Callback {
	private final PurchaseScreen screen;

	PurchaseCallback(PurchaseScreen screen) {
		this.screen = screen;
	}

	/**
	 * Nothing happens when the purchase failed. On success the screen is marked and shows a
	 * message.
	 */
	public final void onComplete() {
		if (!PurchaseState.failed) {
			PurchaseScreen.markPurchasing(this.screen, true);
			PurchaseScreen.showMessageFor(this.screen, "Mua thành công!");
		}
	}
}
