/*
 * Callback that flags its shop screen as purchasing and shows a success message, unless
 * PurchaseState.sending is already set.
 */
package unnamed;

import Core.Callback;
import Core.PurchaseState;

final class PurchaseCallback implements Callback {
	private final ItemShopScreen screen;

	PurchaseCallback(ItemShopScreen screen) {
		this.screen = screen;
	}

	public final void onAction() {
		if (!PurchaseState.sending) {
			ItemShopScreen.markPurchasing(this.screen, true);
			ItemShopScreen.showMessageFor(this.screen, "Mua thành công!");
		}
	}
}
