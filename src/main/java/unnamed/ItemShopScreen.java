/*
 * A shop screen with five 39-pixel item rows. Its panel grows by 8 by 10 pixels per frame up to
 * the size of the items image, and shrinks back the same way when closing. update drives that
 * animation and calls returnToParent once the panel is fully shrunk. Keys and taps move the
 * selection, start a purchase through PurchaseState.send with a PurchaseCallback and a
 * PurchaseFailListener, or start closing. A timed message dialog blocks input while open, and when
 * its timer runs out it starts the close. Shrinking waits while PurchaseState.sending or the
 * purchasing flag is set.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Core.BaseScreen;
import Core.GameEngine;
import Core.PurchaseState;
import Core.SoftKeyBar;

/**
 * Item shop screen: a panel slides in from the bottom with five item rows;
 * selecting a row starts a purchase through PurchaseState.
 */
public final class ItemShopScreen extends BaseScreen {
    public final void onEnter() {
    	try {
        // Images load only when missing; releaseResources clears them, so each show reloads them.
        if (itemsImage == null || frameImage == null) {
        	itemsImage = Image.createImage("/items.png");
        	frameImage = Image.createImage("/f.png");
        	bottomBarImage = Image.createImage("/out.png");
            dialogImage = Image.createImage("/tab.png");
        }
    	// layout reads itemsImage, so it stays inside the try and is skipped if any image fails to
    	// load.
    	layout();
        } catch (IOException _ex) {
        }

        // These are reset so each showing grows the panel from zero with the first row selected.
        panelHeight = 0;
        panelWidth = 0;
        closing = false;
        selectedIndex = 0;
        purchasing = false;
    }

    public final void releaseResources() {
    	itemsImage = null;
    	frameImage = null;
    	bottomBarImage = null;
        dialogImage = null;
    }

    public final void onPointerPressed(int code, int x, int y) {
        if (dialogOpen == 1) return;
        if (x >= panelX && x <= panelX + itemsImage.getWidth() && y >= panelY && y <= panelY + itemsImage.getHeight()) {
            // Rows are 39 pixels tall: a tap 100 pixels below panelY hits row 2. Tapping the
            // highlighted row acts as the select key (18), while other rows below 5 only move the
            // highlight.
            int hitRow = (y - panelY) / rowHeight;
            if (hitRow == selectedIndex)
                handleKey(18);
            else if (hitRow < 5)
                selectedIndex = hitRow;
        }
    }

    /** Sets up the soft key area at the bottom-left corner of the screen. */
    public final void onShow() {
        if (!GameEngine.touchScreen) return;
        SoftKeyBar.clear();
        SoftKeyBar.addKey(0, 0, GameEngine.screenHeight - 30, 30, 30);
    }

    public final void onPointerReleased(int code, int x, int y) {
        // Code 0 resets the selection and starts closing, like the back key in handleKey.
        if (dialogOpen != 1) switch (code) {
            case 0:
                selectedIndex = 0;
                closing = true;
                break;
        }
    }

    public final void layout() {
        // A 320-pixel-tall screen with a 200-pixel image gives panelY 104, i.e. 16 pixels above
        // the bottom.
        panelY = GameEngine.screenHeight - itemsImage.getHeight() - 20 + 4;
        // Screens narrower than 320 get panelX 0. A width of 480 gives 240 - 160 = 80, centering a
        // 320-wide area.
        panelX = GameEngine.screenWidth / 2 - (320 > GameEngine.screenWidth ? GameEngine.screenWidth / 2 : 160);
        listX = panelX + 5;
        messageY = GameEngine.screenHeight / 2 - 10;
    }

    public final void paint(Graphics g) {
        // Anchor 36 is BOTTOM|LEFT, so the revealed top-left part of the image grows upward from
        // 20 pixels above the bottom. The highlight frame appears only once the panel is fully
        // open.
        g.drawRegion(itemsImage, 0, 0, panelWidth, panelHeight, 0, panelX, GameEngine.screenHeight - 20, 36);
        if (panelWidth == itemsImage.getWidth() && panelHeight == itemsImage.getHeight()) g.drawImage(frameImage,
                listX, panelY + rowHeight * selectedIndex, 20);
        g.drawImage(bottomBarImage, 0, GameEngine.screenHeight, 36);
        if (dialogOpen == 1) {
            g.drawImage(dialogImage, GameEngine.screenWidth >> 1, GameEngine.screenHeight >> 1, 3);
            // The message blinks: it is drawn when timer%10 is 3 to 9, i.e. 7 of every 10 frames.
            if (dialogTimer % 10 > 2) {
                BaseScreen.drawSmallText(g, dialogMessage, offsetX + (viewWidth >> 1) + 2, messageY, 2, 0xff332a);
            }
        }
    }

    public final void update() {
        if (!closing) {

            panelWidth += 8;
            panelHeight += 10;
            if (panelWidth >= itemsImage.getWidth()) panelWidth = itemsImage.getWidth();
            if (panelHeight >= itemsImage.getHeight()) panelHeight = itemsImage.getHeight();
        } else if (!PurchaseState.sending && !purchasing) {
            panelWidth -= 8;
            panelHeight -= 10;
            if (panelWidth <= 0) panelWidth= 0;
            if (panelHeight <= 0) panelHeight= 0;
            // closing is cleared so the screen is not already closing the next time it opens.
            if (panelWidth == 0 && panelHeight == 0) {
                returnToParent();
                closing = false;
            }
        }
        // The dialog counts down from 30, set in showMessage. When the count drops below 0, the
        // shop starts closing and the purchase flag is cleared.
        if (dialogOpen == 1) {
            dialogTimer--;
            if (dialogTimer < 0) {
                closing = true;
                dialogOpen = 0;
                if (purchasing) {
                    purchasing = false;
                }
            }
        }
    }

    public final void handleKey(int code) {
        if (dialogOpen != 1) switch (code) {
            case 12: // up
                // Up and down wrap within rows 0 to 4 and are ignored during a purchase or close.
                if (!PurchaseState.sending && !purchasing && !closing)
                    selectedIndex = --selectedIndex >= 0 ? selectedIndex : 4;
                break;
            case 13: // down
                if (!PurchaseState.sending && !purchasing && !closing)
                    selectedIndex = ++selectedIndex < 5 ? selectedIndex : 0;
                break;
            case 18: // select
            
                 final ItemShopScreen _this = ItemShopScreen.this;
                // A row whose package name is null or empty shows the failure message instead of
                // sending. The names live in a five-slot static array shared by every instance.
                if (selectedIndex >= 0 && _this.selectedIndex <= packageNames.length) {
                    if (packageNames[_this.selectedIndex] == null || packageNames[_this.selectedIndex].length()== 0)
                    {
                        _this.showMessage("Mua thất bại!");
                    } else
                    {
                        // GameClock.purchaseText is set in NumberRenderer.loadDigits.
                        PurchaseState.send(new StringBuffer().append((String) null).append(" ")
                                .append(GameClock.purchaseText).append(" ").toString(),
                                packageNames[_this.selectedIndex], new PurchaseCallback(_this), new PurchaseFailListener(_this));
                    }
                }
                break;
            case 19: // back
                selectedIndex = 0;
                closing = true;
                break;
        }
    }

    private void showMessage(String msg) {
       dialogMessage = msg;
       // 30 update frames before the dialog closes and the shop starts shrinking.
       dialogTimer = 30;
       dialogOpen = 1;
    }

    private int listX;
    private Image itemsImage;
    private Image frameImage;
    private Image bottomBarImage;

    private Image dialogImage;

    private int dialogTimer;
    private int dialogOpen;
    private String dialogMessage = "";

    private int panelX;
    private int panelY;

    private int panelWidth;
    private int panelHeight;
    private int selectedIndex;
    private int rowHeight = 39;
    private boolean closing;
    private boolean purchasing;

    private int messageY;

    private static String[] packageNames;

    /** Marks a purchase as in progress. */
    static boolean markPurchasing(ItemShopScreen shop, boolean value) {
        shop.purchasing = true;
        return true;
    }

    /** Shows a message in the shop's dialog. */
    static void showMessageFor(ItemShopScreen shop, String s) {
        shop.showMessage(s);
    }

    static {
        packageNames = new String[5];
    }
}
