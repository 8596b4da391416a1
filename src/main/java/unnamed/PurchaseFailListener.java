package unnamed;

import Core.Callback;

/**
 * Failure callback for item purchases: shows the failure message in the shop.
 */
final class PurchaseFailListener implements Callback {
    private final ItemShopScreen shop;

    PurchaseFailListener(ItemShopScreen owner) {
        shop = owner;
    }

    public final void onAction() {
        // The message reads "Mua thất bại!" and is shown in the shop's dialog.
        ItemShopScreen.showMessageFor(shop, "Mua thất bại!");
    }
}
