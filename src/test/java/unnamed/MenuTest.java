/*
 * Tests the main menu through the emulated phone. Before each test the phone returns to the main
 * menu. choose() moves down a number of rows and fires, and each test then waits for a screen id
 * or for MainMenuScreen.state, where 2 is the main rows, 3 the options rows and 0 the sound
 * question. shownLast is also used by other test classes to check the screens entered after a
 * marked point. Tests that change the license record, fullVersion or the sound setting restore
 * them or set them explicitly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Core.GameEngine;
import Core.LicenseInfo;
import Core.Phone;
import Core.SoundManager;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** The main menu (screen 1): its rows, the options rows, the sound question's touch areas. */
public class MenuTest {
    @Before
    public void menu() throws Exception {
        Phone.mainMenu();
    }

    /** Moves down {@code row} rows of the menu shown and chooses it with fire. */
    static void choose(int row) {
        for (int i = 0; i < row; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
    }

    /** True when the screens shown since {@code from} end with {@code ids} and the last is entered. */
    static boolean shownLast(int from, Integer... ids) {
        // Only entries added after from are looked at.
        List<Short> s = Phone.startScreens.subList(from, Phone.startScreens.size());
        // During a screen switch the last entry may not be entered yet, so it answers false and
        // the caller keeps polling.
        if (s.size() < ids.length || Phone.switching()) {
            return false;
        }
        for (int i = 0; i < ids.length; i++) {
            // Compares the tail: for s = [1, 2, 14, 24] and ids (14, 24), s.size() - 2 = 2, so
            // entries 2 and 3 are checked against 14 and 24.
            if (s.get(s.size() - ids.length + i) != ids[i].shortValue()) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void mainRowsOpenTheirScreens() throws Exception {
        // full version, not trial: Play, options, other games, about, exit
        choose(0);
        Phone.waitForScreen(2);
        Phone.mainMenu();
        // In the full version row 3 is about, which opens the credits screen, 10.
        choose(3);
        Phone.waitForScreen(10);
        // down 3, up 1: the store row
        Phone.mainMenu();
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        // The store row opens screen 9.
        Phone.waitForScreen(9);
    }

    @Test
    public void optionsRowsOpenHighScoresAndGoBack() throws Exception {
        // Row 1 opens the options rows. Within them, row 2 opens high scores (screen 8) and row 3
        // returns to the main rows while still on screen 1.
        choose(1);
        Phone.waitFor(() -> MainMenuScreen.state == 3, "options");
        choose(2);
        Phone.waitForScreen(8);
        Phone.mainMenu();
        choose(1);
        Phone.waitFor(() -> MainMenuScreen.state == 3, "options");
        choose(3);
        Phone.waitFor(() -> MainMenuScreen.state == 2, "main rows");
        assertEquals(1, Phone.screenId());
    }

    @Test
    public void tapSelectsARowAndASecondTapChoosesIt() {
        // rows of 24 px from y 81, x 174..300
        Phone.tap(217, 81 + 3 * 24 + 12);
        // The first tap only selects the row at y = 81 + 72 + 12 = 165, the middle of row 3. The
        // second tap on it opens credits.
        assertEquals(1, Phone.screenId());
        Phone.tap(217, 81 + 3 * 24 + 12);
        Phone.waitForScreen(10);
    }

    @Test
    public void rowsFollowTheStoreAndTrialVariants() throws Exception {
        // The header flag and first int are read first so finally can write the record back as it
        // was.
        LicenseInfo li = GameEngine.instance.licenseInfo;
        li.open(true);
        boolean b0 = li.readHeader();
        int top = li.readInt();
        li.close();
        try {
            // no game info: no store row, about moves up to row 2
            MainMenuScreen.fullVersion = false;
            Phone.mainMenu();
            choose(2);
            Phone.waitForScreen(10);
            // trial (byte @0 clear, byte @1 set): no hidden first row, same visible order
            li.open(true);
            li.writeBoolean(false);
            li.writeInt(0x01000000);
            li.close();
            Phone.mainMenu();
            choose(2);
            Phone.waitForScreen(10);
            // With fullVersion back on, about is row 3 again and row 0 still opens the level
            // select.
            MainMenuScreen.fullVersion = true;
            Phone.mainMenu();
            choose(3);
            Phone.waitForScreen(10);
            Phone.mainMenu();
            choose(0);
            Phone.waitForScreen(2);
        } finally {
            MainMenuScreen.fullVersion = true;
            li.open(true);
            li.writeBoolean(b0);
            li.writeInt(top);
            li.close();
        }
    }

    @Test
    public void soundRowTogglesSound() {
        boolean on = SoundManager.instance.isEnabled();
        choose(1);
        Phone.waitFor(() -> MainMenuScreen.state == 3, "options");
        // Fire on options row 0 flips sound on each press, and the menu stays in the options rows.
        Phone.key(Phone.FIRE);
        assertEquals(!on, SoundManager.instance.isEnabled());
        Phone.key(Phone.FIRE);
        assertEquals(on, SoundManager.instance.isEnabled());
        assertEquals(3, MainMenuScreen.state);
    }

    @Test
    public void playFromOptionsStartsANewGameAtLevelOne() throws Exception {
        // Level 6 and 9 gold coins are set so the reset is visible. Play from options must still
        // start level 1 on screen 4, after loading screen 14, with 1 saved at 97 and the coins at
        // 0.
        Phone.save(93, 6, 6);
        Game.goldCoins = 9;
        int from = Phone.startScreens.size();
        choose(1);
        Phone.waitFor(() -> MainMenuScreen.state == 3, "options");
        choose(1);
        Phone.waitFor(() -> shownLast(from, 14, 4), "loading, then the game");
        assertTrue(Phone.screen() instanceof GameState);
        assertEquals(1, GameState.currentLevel);
        assertEquals(1, Phone.saved(97));
        assertEquals(0, Game.goldCoins);
        assertFalse(MainMenuScreen.gameStarted);
    }

    @Test
    public void soundQuestionTouchAreas() {
        boolean[] answers = {false, true};
        int[] x = {50, 310};
        for (int i = 0; i < 2; i++) {
            // State 0 shows the sound question again. Sound is first set to the opposite of the
            // answer, so the tap has to change it: x 50 answers off, x 310 on.
            MainMenuScreen.state = 0;
            Phone.setScreen(1);
            SoundManager.instance.setEnabled(!answers[i]);
            Phone.tap(x[i], 110);
            Phone.waitFor(() -> MainMenuScreen.state == 2, "menu rows");
            assertEquals(answers[i], SoundManager.instance.isEnabled());
        }
    }
}
