package Core;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Keypad entry in TextInputField: multi-tap, the mode key, cursor and delete. */
public class TextInputFieldTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start(); // the field measures with the engine's font
    }

    private static TextInputField field(String text, int max, int mode) {
        TextInputField f = new TextInputField(text, max, mode);
        f.active = true;
        return f;
    }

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
        type(f, 2, 2, 2);
        assertEquals("2", f.getText());
        type(f, 2);
        assertEquals("a", f.getText()); // wraps round
        type(f, 3, 3, 0);
        assertEquals("ae ", f.getText());
        for (int i = 0; i < 14; i++) {
            f.tick();
        }
        type(f, 0); // the window has closed: a new character
        assertEquals("ae  ", f.getText());
        TextInputField full = type(field("abc", 3, 0), 3);
        assertEquals("abd", full.getText()); // a full field replaces its last character
    }

    @Test
    public void modeKeyCyclesLowerUpperDigitsExceptInADigitsOnlyField() {
        SoftKeyboard keyboard = SoftKeyboard.instance;
        try {
            if (keyboard == null) {
                new SoftKeyboard();
            }
            TextInputField f = field("", 25, 0);
            type(f, 10, 2, 3); // ABC
            type(f, 10, 5, 5); // 123
            type(f, 10, 4); // abc
            assertEquals("AD55g", f.getText());
            TextInputField digits = type(field("", 11, 1), 10, 2, 2, 10, 3);
            assertEquals("223", digits.getText());
        } finally {
            SoftKeyboard.instance = keyboard;
        }
    }

    @Test
    public void cursorKeysMoveAndClearOrRightSoftKeyDeleteBeforeTheCursor() {
        TextInputField f = field("abcd", 25, 0);
        type(f, 14, 16);
        assertEquals("abd", f.getText());
        type(f, 20);
        assertEquals("ad", f.getText());
        type(f, 14, 16); // nothing before the cursor
        assertEquals("ad", f.getText());
        type(f, 15, 2, 2); // typed and cycled in the middle
        assertEquals("abd", f.getText());
        type(f, 15, 16);
        assertEquals("ab", f.getText());
    }
}
