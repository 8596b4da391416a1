/*
 * Drives the level select, the activation screen and the item shop through the emulated phone.
 * levelSelect stores the open and current levels at 93 in the save record, opens the main menu and
 * fires Play. Each test then presses keys or taps coordinates and waits for a screen id. Level
 * starts are detected by noting the size of Phone.startScreens before the action and checking that
 * the screens entered after it end with 14 and then 24. Tests that close a dialog or the shop
 * assert that the very same level select object comes back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import Core.BaseScreen;
import Core.Phone;
import org.junit.Test;

/** The level select (screen 2), level activation (23) and the item shop (25) over it. */
public class LevelSelectTest {
    /** The level select, entered from the main menu's Play row. */
    static BaseScreen levelSelect(int opened, int current) throws Exception {
        // The save is written before the menu is shown, so the level select opens with these
        // values.
        Phone.save(93, opened, current);
        Phone.mainMenu();
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(2);
        return Phone.screen();
    }

    /** Centre of level {@code n}'s cell: 5 x 3 cells of 44 x 40, 8 px apart, from (34, 52). */
    static void tapLevel(int n) {
        // Level 7: column 6 % 5 = 1 and row 6 / 5 = 1, so x = 34 + 52 + 22 = 108 and y = 52 + 48 +
        // 20 = 120. The steps of 52 and 48 are the cell size plus the 8 px gap.
        Phone.tap(34 + (n - 1) % 5 * 52 + 22, 52 + (n - 1) / 5 * 48 + 20);
    }

    static void waitForGameAt(int from, int level) {
        // The level is checked only after loading screen 14 and then 24 have been entered and no
        // switch is in progress.
        Phone.waitFor(() -> MenuTest.shownLast(from, 14, 24), "loading, then level " + level);
        assertEquals(level, GameState.currentLevel);
    }

    @Test
    public void startsTheHighestOpenLevel() throws Exception {
        levelSelect(4, 1);
        // Marks where this action's screens begin, so entries from earlier steps or tests are
        // ignored.
        int from = Phone.startScreens.size();
        // With 4 levels open and 1 current, fire starts level 4, the highest open one.
        Phone.key(Phone.FIRE);
        waitForGameAt(from, 4);
    }

    @Test
    public void continuePointOpensLevelsAndTapsSelectThenOpen() throws Exception {
        BaseScreen select = levelSelect(1, 3);
        // The first tap on a cell only selects it and screen 2 stays. A second tap on the same
        // cell acts on it, and level 4 lies past the continue point 3, so it asks for activation.
        tapLevel(4);
        assertEquals(2, Phone.screenId());
        tapLevel(4);
        Phone.waitForScreen(23);
        assertEquals(4, ((ActivateScreen) Phone.screen()).result);
        // cancel area, bottom left
        Phone.tap(10, 230);
        Phone.settle(() -> Phone.screen() == select, "the same level select");
        // Level 3 is within the continue point, so two taps start it with no activation step.
        tapLevel(3);
        int from = Phone.startScreens.size();
        tapLevel(3);
        waitForGameAt(from, 3);
    }

    @Test
    public void backReturnsToTheMainMenuRows() throws Exception {
        levelSelect(1, 1);
        // The right soft key goes back here, and the tap at (300, 225) in the bottom-right corner
        // does the same.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> Phone.screenId() == 1 && MainMenuScreen.state == 2, "main menu rows");
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(2);
        Phone.tap(300, 225);
        Phone.waitFor(() -> Phone.screenId() == 1 && MainMenuScreen.state == 2, "main menu rows");
    }

    @Test
    public void closedLevelActivationCancelsAndFailsBackToTheLevelSelect() throws Exception {
        BaseScreen select = levelSelect(1, 1);
        // Only level 1 is open, so RIGHT selects level 2, whose activation screen reports result
        // 2.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(23);
        ActivateScreen activate = (ActivateScreen) Phone.screen();
        assertEquals(2, activate.result);
        assertSame(select, activate.parentScreen);
        Phone.key(Phone.LEFT_SOFT);
        Phone.settle(() -> Phone.screen() == select, "the same level select");

        Phone.key(Phone.FIRE);
        Phone.waitForScreen(23);
        ActivateScreen again = (ActivateScreen) Phone.screen();
        // The right soft key sends. The SMS is not paid here, so the saved level at 93 stays 1.
        Phone.key(Phone.RIGHT_SOFT);
        // the SMS is not paid here: the failure message, then the level select
        Phone.waitFor(() -> {
            try {
                // field() may throw before the message exists, and false keeps the poll going.
                return "Gửi kích hoạt không thành công".equals(Phone.field(again, "message"));
            } catch (Exception e) {
                return false;
            }
        }, "failure message");
        // The failure message is shown on screen 23 itself, before the screen falls back to 2.
        assertEquals(23, Phone.screenId());
        Phone.settle(() -> Phone.screenId() == 2, "the level select");
        assertEquals(1, Phone.saved(93));
    }

    @Test
    public void activationSuccessWritesTheLevelAndStartsIt() throws Exception {
        levelSelect(1, 1);
        // DOWN moves one row of five, from level 1 to level 6.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(23);
        ActivateScreen activate = (ActivateScreen) Phone.screen();
        assertEquals(6, activate.result);
        int from = Phone.startScreens.size();
        // the test's own call of the success callback
        new ActivationSuccessAction(activate).onAction();
        waitForGameAt(from, 6);
        // Success stores the level at 93, and 97 ends up holding 1.
        assertEquals(6, Phone.saved(93));
        assertEquals(1, Phone.saved(97));
    }

    @Test
    public void itemShopFailsWithoutPackagesAndCloses() throws Exception {
        BaseScreen select = levelSelect(1, 1);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitForScreen(25);
        ItemShopScreen shop = (ItemShopScreen) Phone.screen();
        assertSame(select, shop.parentScreen);
        // Starting from the first row, UP gives 4 and two DOWNs give 1, which fits five rows that
        // wrap both ways.
        Phone.key(Phone.UP);
        assertEquals(4, Phone.field(shop, "selectedIndex"));
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        assertEquals(1, Phone.field(shop, "selectedIndex"));
        // With no packages the purchase fails: the dialog opens with the failure text, then the
        // shop closes by itself back to the same select.
        Phone.key(Phone.FIRE);
        assertEquals("Mua thất bại!", Phone.field(shop, "dialogMessage"));
        assertEquals(1, Phone.field(shop, "dialogOpen"));
        Phone.settle(() -> Phone.screen() == select, "the same level select");
    }

    @Test
    public void itemShopOpensAndClosesByTouchAndBack() throws Exception {
        BaseScreen select = levelSelect(1, 1);
        // The bottom-left point (10, 225) opens the shop and closes it again, as the left soft key
        // does.
        Phone.tap(10, 225);
        Phone.waitForScreen(25);
        Phone.key(Phone.LEFT_SOFT);
        Phone.settle(() -> Phone.screen() == select, "the same level select");
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitForScreen(25);
        Phone.tap(10, 225);
        Phone.settle(() -> Phone.screen() == select, "the same level select");
    }
}
