/*
 * Covers the result screen, the high scores, the credits and the rules they rest on. lose() plays
 * into the open level, then sets GameState.score and lost to reach result screen 12. Tests then
 * type a name by keys or taps and compare the seven top scores, which readTopScores reads as ints
 * starting at 1 in the LicenseInfo record that Phone.save writes. Each result path ends in
 * waitForMenu, so the next test starts from the main menu rows. insertScore and the record's read
 * bounds are also tested directly.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Core.GameEngine;
import Core.LicenseInfo;
import Core.Phone;
import java.util.function.IntSupplier;
import org.junit.BeforeClass;
import org.junit.Test;

/** Result screen (12), high scores (8), credits (10) and the rules they rest on. */
public class ResultTest {
    /**
     * Message the result screen sets after the unpaid score SMS; tests wait for it before
     * expecting the menu.
     */
    private static final String UNPAID = "Gửi điểm không thành công";

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    static int[] readTopScores() {
        LicenseInfo li = GameEngine.instance.licenseInfo;
        // open(false) must succeed. writeHeader(1, 7) moves the position to 1, so the seven reads
        // return the table in order.
        assertTrue(li.open(false));
        li.writeHeader(1, (byte) 7);
        int[] s = new int[7];
        for (int i = 0; i < 7; i++) {
            s[i] = li.readInt();
        }
        li.close();
        return s;
    }

    /** Plays from the main menu into the open level and loses it with the given score. */
    static MessageData lose(int score) throws Exception {
        Phone.mainMenu();
        Phone.key(Phone.FIRE); // Play row: level select
        Phone.waitForScreen(2);
        Phone.key(Phone.FIRE); // the selected level, through the loading screen
        Phone.waitForScreen(24);
        // Once level screen 24 runs, setting lost ends the level with this score.
        GameState.score = score;
        GameState.lost = true;
        Phone.waitForScreen(12);
        MessageData screen = (MessageData) Phone.screen();
        Phone.waitFor(() -> Phone.field(screen, "resultImage") != null, "result set"); // GameState's setResult
        return screen;
    }

    static String name(MessageData screen) {
        return ((Core.TextInputField) Phone.field(screen, "nameField")).getText();
    }

    static void waitForMenu() {
        Phone.waitFor(() -> Phone.screenId() == 1 && MainMenuScreen.state == 2, "main menu rows");
    }

    @Test
    public void lostGameKeypadNameIsSavedInTopScoresThenUnpaidSmsAndMenu() throws Exception {
        // With 900 and 500 saved, a score between them must land second.
        Phone.save(1, 900, 500, 0, 0, 0, 0, 0);
        MessageData screen = lose(700);
        int score = GameState.score;
        // The run may add to the 700 before the level ends, so only a range is checked. Below 900
        // keeps it in second place.
        assertTrue(score >= 700 && score < 900);
        for (int k : new int[] {'0', '2', '2', '3', '0'}) { // space, a→b, d, space
            Phone.key(k);
        }
        assertEquals(" bd ", name(screen));
        Phone.key(Phone.FIRE);
        // Fire trims the leading and trailing spaces before the name is saved.
        assertEquals("bd", name(screen));
        // The score goes between 900 and 500, the 500 and the zeros shift down, and the last zero
        // drops out.
        assertArrayEquals(new int[] {900, score, 500, 0, 0, 0, 0}, readTopScores());
        Phone.waitFor(() -> UNPAID.equals(Phone.field(screen, "message")), "unpaid SMS message");
        waitForMenu();
    }

    @Test
    public void touchKeyboardTypesMultiTapLettersSymbolsDigitsAndSaveKeySavesAndSends() throws Exception {
        Phone.save(1, 0, 0, 0, 0, 0, 0, 0);
        MessageData screen = lose(300);
        int score = GameState.score;
        // a 320 x 240 screen opens the multi-tap board: 4 x 4 keys of 76 x 33 from (1, 59), 36 apart,
        // then a row of save / space / back; the letter and symbol boards have 10 keys of 29 a row
        Phone.tap(120, 77); // "2.abc"
        // The second tap on the same key within the window cycles 'a' to 'b'.
        Phone.tap(120, 77);
        assertEquals("b", name(screen));
        Phone.tap(16, 185); // the mode key: letters
        Phone.tap(16, 113); // q
        Phone.tap(304, 149); // delete
        // q is typed again after the delete, so only one q remains.
        Phone.tap(16, 113);
        Phone.tap(16, 185); // symbols
        Phone.tap(16, 77); // !
        Phone.tap(16, 185); // multi-tap again
        Phone.tap(199, 185); // "123": digits
        Phone.tap(41, 149); // 7
        assertEquals("bq!7", name(screen));
        Phone.tap(40, 222); // save key (inside the bottom-left send area 8)
        // The save key put the score first in an empty table and hid the keyboard.
        assertArrayEquals(new int[] {score, 0, 0, 0, 0, 0, 0}, readTopScores());
        assertFalse(((Core.SoftKeyboard) Phone.field(screen, "softMenu")).isShown());
        Phone.waitFor(() -> UNPAID.equals(Phone.field(screen, "message")), "unpaid SMS message");
        Phone.key(Phone.RIGHT_SOFT); // leaves at once once a message shows
        waitForMenu();
    }

    @Test
    public void keyboardBackKeyAndLeftSoftKeyReturnToMenuWithoutSaving() throws Exception {
        Phone.save(1, 0, 0, 0, 0, 0, 0, 0);
        lose(200);
        // A name is started, but the back key and then the left soft key both leave without
        // saving, so the table stays all zeros.
        Phone.key('2');
        Phone.tap(280, 222); // the keyboard's back key
        waitForMenu();
        lose(200);
        Phone.key(Phone.LEFT_SOFT);
        waitForMenu();
        assertArrayEquals(new int[7], readTopScores());
    }

    @Test
    public void emptyNameBecomesUnknowAndEmptyRecordKeyShowsNoNameMessage() throws Exception {
        // recordKey is static, so it is restored in finally. With it empty, the screen shows
        // noNameMessage and goes to state 2.
        String key = MessageData.recordKey;
        try {
            MessageData screen = lose(250);
            MessageData.recordKey = "";
            // A name of a single space is trimmed to nothing and replaced by "Unknow".
            Phone.key('0');
            Phone.key(Phone.FIRE);
            assertEquals("Unknow", name(screen));
            assertSame(screen.noNameMessage, Phone.field(screen, "message"));
            assertEquals(2, Phone.field(screen, "state"));
        } finally {
            MessageData.recordKey = key;
        }
        Phone.key(Phone.RIGHT_SOFT);
        waitForMenu();
    }

    @Test
    public void zeroScoreTakesNoNameAndReturnsAfterItsShortTimer() throws Exception {
        Phone.save(1, 400, 0, 0, 0, 0, 0, 0);
        // A zero score starts a timer of 30 or less and ignores keys. The menu returns by itself,
        // and 400 stays first because zero is never inserted.
        MessageData screen = lose(0);
        assertTrue((Integer) Phone.field(screen, "timer") <= 30);
        Phone.key('2');
        assertEquals("", name(screen));
        waitForMenu();
        assertArrayEquals(new int[] {400, 0, 0, 0, 0, 0, 0}, readTopScores());
    }

    @Test
    public void highScoreScreenShowsSavedScoresInOrderAndGoesBack() throws Exception {
        Phone.save(1, 900, 700, 500, 300, 100, 0, 0);
        // Two passes close the screen by both exits: a tap 25 px in from the bottom-right corner,
        // then the right soft key.
        for (int pass = 0; pass < 2; pass++) {
            Phone.mainMenu();
            Phone.key(Phone.DOWN); // options
            Phone.key(Phone.FIRE);
            Phone.key(Phone.DOWN);
            Phone.key(Phone.DOWN); // high scores
            Phone.key(Phone.FIRE);
            Phone.waitForScreen(8);
            assertArrayEquals(new int[] {900, 700, 500, 300, 100, 0, 0}, (int[]) Phone.field(Phone.screen(), "scores"));
            if (pass == 0) {
                Phone.tap(GameEngine.screenWidth - 25, GameEngine.screenHeight - 25);
            } else {
                Phone.key(Phone.RIGHT_SOFT);
            }
            waitForMenu();
        }
    }

    @Test
    public void creditsScrollPauseResumeAndRestartAfterTheLastLine() throws Exception {
        Phone.mainMenu();
        // About is row 3 when the store row is shown and row 2 otherwise.
        for (int i = MainMenuScreen.fullVersion ? 3 : 2; i > 0; i--) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
        Phone.waitForScreen(10);
        CreditsScreen credits = (CreditsScreen) Phone.screen();
        IntSupplier y = () -> (Integer) Phone.field(credits, "scrollY");
        int y0 = y.getAsInt();
        // The credits scroll upward, so scrollY falls.
        Phone.waitFor(() -> y.getAsInt() < y0 - 3, "scrolling");
        // Fire pauses the scroll, and 300 ms later scrollY has not moved.
        Phone.key(Phone.FIRE);
        int paused = y.getAsInt();
        Phone.sleep(300);
        assertEquals(paused, y.getAsInt());
        // set while paused: past the last line, so the texts start again from the bottom
        java.lang.reflect.Field f = CreditsScreen.class.getDeclaredField("scrollY");
        f.setAccessible(true);
        f.setInt(credits, -1000);
        // A tap resumes the scroll. With scrollY far past the last line, the texts restart lower
        // than half the view height.
        Phone.tap(100, 100);
        Phone.waitFor(() -> y.getAsInt() > credits.viewHeight / 2, "scrolling again from the bottom");
        Phone.key(Phone.RIGHT_SOFT);
        waitForMenu();
    }

    @Test
    public void insertScoreKeepsTheSevenBestInDescendingOrder() throws Exception {
        // Works on GameState's own static table, reached by reflection, and copies it back in
        // finally so later tests see it unchanged.
        int[] top = (int[]) Phone.field(GameState.class, "topScores");
        int[] saved = top.clone();
        try {
            System.arraycopy(new int[] {500, 300, 0, 0, 0, 0, 0}, 0, top, 0, 7);
            // 400 goes before the first smaller entry, 300, which shifts down one place.
            GameState.insertScore(400);
            assertArrayEquals(new int[] {500, 400, 300, 0, 0, 0, 0}, top);
            GameState.insertScore(300); // an equal score goes after
            GameState.insertScore(0); // zero never enters
            assertArrayEquals(new int[] {500, 400, 300, 300, 0, 0, 0}, top);
            GameState.insertScore(200);
            GameState.insertScore(100);
            GameState.insertScore(50);
            GameState.insertScore(10); // full: the smallest is not kept
            assertArrayEquals(new int[] {500, 400, 300, 300, 200, 100, 50}, top);
            GameState.insertScore(1000); // a new best pushes the last one out
            assertArrayEquals(new int[] {1000, 500, 400, 300, 300, 200, 100}, top);
        } finally {
            System.arraycopy(saved, 0, top, 0, 7);
        }
    }

    @Test
    public void saveRecordReadPastItsEndOrWhenClosedGivesMinusOne() {
        LicenseInfo li = GameEngine.instance.licenseInfo;
        assertTrue(li.open(true));
        li.writeHeader(101, (byte) 7);
        // Keeps the stored value at 101 so it can be written back at the end.
        int coins = li.readInt();
        li.writeHeader(101, (byte) 7);
        li.writeInt(123456);
        li.writeHeader(101, (byte) 7);
        assertEquals(123456, li.readInt()); // @101, the last int of the 105 bytes
        // The position is now 105, past the last int, so the read gives -1.
        assertEquals(-1, li.readInt());
        li.writeHeader(101, (byte) 7);
        li.writeInt(coins);
        li.close();
        // After close the same read also gives -1.
        li.writeHeader(1, (byte) 7);
        assertEquals(-1, li.readInt());
    }
}
