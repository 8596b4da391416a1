/*
 * Tests TextInputField's key handling: each test builds an active field with field(), feeds key
 * codes through handleKey by way of type() or keyboard(), and checks getText(). The timed windows
 * (multi-tap cycling and the dash that becomes '_') are driven by calling tick() directly, not by
 * waiting. The engine is started once for the class before any field is built. Tests that build a
 * SoftKeyboard put SoftKeyboard.instance back in a finally block, so later tests see the same
 * instance.
 */
package Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Keypad entry in TextInputField: multi-tap, the mode key, cursor and delete; a full keyboard's dashes; the soft keyboard's soft keys. */
public class TextInputFieldTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start(); // the field measures with the engine's font
    }

    private static TextInputField field(String text, int max, int mode) {
        TextInputField f = new TextInputField(text, max, mode);
        // Every field is marked active here, before any key reaches it.
        f.active = true;
        return f;
    }

    /**
     * Sends the codes in order with no tick() between them, so repeats of one key fall inside a
     * single multi-tap window.
     */
    private static TextInputField type(TextInputField f, int... keys) {
        for (int k : keys) {
            f.handleKey(k);
        }
        return f;
    }

    @Test
    public void multiTapCyclesAKeysLettersAndDigitUntilAnotherKeyOrTheWindowEnds() {
        TextInputField f = field("", 25, 0);
        type(f, 2);
        assertEquals("a", f.getText());
        // Key 2 cycles a, b, c, then the digit 2: four presses in all give "2", and a fifth wraps
        // back to "a".
        type(f, 2, 2, 2);
        assertEquals("2", f.getText());
        type(f, 2);
        assertEquals("a", f.getText()); // wraps round
        // 3, 3 turns a new 'd' into 'e'; key 0 then ends the cycle and adds a space, giving "ae ".
        type(f, 3, 3, 0);
        assertEquals("ae ", f.getText());
        // Fourteen ticks close the window, so the next 0 adds a second space instead of cycling
        // the first one.
        for (int i = 0; i < 14; i++) {
            f.tick();
        }
        type(f, 0); // the window has closed: a new character
        assertEquals("ae  ", f.getText());
        // The text is already at the maximum of 3, so key 3's 'd' overwrites the last character
        // rather than being appended.
        TextInputField full = type(field("abc", 3, 0), 3);
        assertEquals("abd", full.getText()); // a full field replaces its last character
    }

    /** Types each character as a full keyboard's letter keys do. */
    private static TextInputField keyboard(TextInputField f, String chars) {
        // Each character arrives as key code -1 with KeyMapper.lastChar holding it, and keyHeld
        // stays set for the whole string.
        f.keyHeld = true;
        for (char c : chars.toCharArray()) {
            KeyMapper.lastChar = c;
            f.handleKey(-1);
        }
        return f;
    }

    @Test
    public void aSecondDashRightAfterTheFirstMakesAnUnderscoreAndKeepsTheRest() {
        // Key 14 moves the cursor one place left, between 'a' and 'b', so everything typed next
        // goes in before 'b'.
        TextInputField f = type(field("ab", 25, 0), 14);
        keyboard(f, "-");
        // A single tick keeps the window open, so the second dash replaces the first with '_'.
        f.tick();
        keyboard(f, "-");
        assertEquals("a_b", f.getText());
        keyboard(f, "-c");
        f.tick();
        keyboard(f, "-"); // a letter between ends the window
        assertEquals("a_-c-b", f.getText());
        // Fourteen ticks close the window, so the second dash is appended as a plain dash: "--".
        TextInputField late = keyboard(field("", 25, 0), "-");
        for (int i = 0; i < 14; i++) {
            late.tick();
        }
        assertEquals("--", keyboard(late, "-").getText());
    }

    @Test
    public void aFullDigitsOnlyFieldTakesNothingAtItsStart() {
        // Digits-only, maximum 3: 1, 2, 3 fill the field, three presses of 14 move the cursor to
        // its start, and 5 is refused.
        TextInputField f = type(field("", 3, 1), 1, 2, 3, 14, 14, 14, 5);
        assertEquals("123", f.getText());
        keyboard(f, "-");
        f.tick();
        keyboard(f, "-"); // no dash goes in, so none turns into '_'
        assertEquals("123", f.getText());
    }

    @Test
    public void theLeftSoftKeyWithOnlyARightActionDoesNothing() {
        // The board built below may replace the shared instance, so the old one is put back in
        // finally.
        SoftKeyboard keyboard = SoftKeyboard.instance;
        try {
            SoftKeyboard board = new SoftKeyboard();
            board.initBuffer(-1, -1, -1, 185, (byte) 2);
            boolean[] right = {false};
            board.setActions(null, () -> right[0] = true);
            // Reflection reads the board's private geometry. y is its bottom pixel row, and x + 1
            // and x + boardWidth - 1 are its left and right edges.
            int x = (Integer) Phone.field(board, "originX");
            int y = (Integer) Phone.field(board, "originY") + (Integer) Phone.field(board, "boardHeight") - 1;
            board.handlePointer(x + 1, y);
            // The left press has a null action and must not set the flag or throw. Only the right
            // press makes right[0] true.
            board.pressSelected();
            board.handlePointer(x + (Integer) Phone.field(board, "boardWidth") - 1, y);
            board.pressSelected();
            assertTrue(right[0]);
        } finally {
            SoftKeyboard.instance = keyboard;
        }
    }

    @Test
    public void modeKeyCyclesLowerUpperDigitsExceptInADigitsOnlyField() {
        SoftKeyboard keyboard = SoftKeyboard.instance;
        try {
            // A board is built only when none exists, and finally restores the old value, null
            // included.
            if (keyboard == null) {
                new SoftKeyboard();
            }
            TextInputField f = field("", 25, 0);
            // Key 10 is the mode key. Its first press gives upper case, so 2 then 3 are separate
            // keys giving 'A' and 'D'. The next press gives digits ("55"), and the third returns
            // to lower case ('g').
            type(f, 10, 2, 3); // ABC
            type(f, 10, 5, 5); // 123
            type(f, 10, 4); // abc
            assertEquals("AD55g", f.getText());
            // In a digits-only field (mode 1), key 10 changes nothing, and 2, 2 give two digits
            // instead of cycling.
            TextInputField digits = type(field("", 11, 1), 10, 2, 2, 10, 3);
            assertEquals("223", digits.getText());
        } finally {
            SoftKeyboard.instance = keyboard;
        }
    }

    @Test
    public void cursorKeysMoveAndClearOrRightSoftKeyDeleteBeforeTheCursor() {
        TextInputField f = field("abcd", 25, 0);
        // 14 puts the cursor before 'd', and 16 deletes the character before it, 'c'.
        type(f, 14, 16);
        assertEquals("abd", f.getText());
        // Key 20 also deletes before the cursor, removing 'b'.
        type(f, 20);
        assertEquals("ad", f.getText());
        type(f, 14, 16); // nothing before the cursor
        assertEquals("ad", f.getText());
        // 15 moves past 'a', and 2, 2 inserts 'a' there and cycles it to 'b' in place.
        type(f, 15, 2, 2); // typed and cycled in the middle
        assertEquals("abd", f.getText());
        // 15 moves past 'd' to the end, so 16 removes 'd'.
        type(f, 15, 16);
        assertEquals("ab", f.getText());
    }
}
