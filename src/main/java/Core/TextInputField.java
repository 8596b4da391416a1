/*
 * Edits one line of text drawn with the engine's medium font. Input comes either from multi-tap
 * phone keys, where a digit key cycles through a group of characters, or as whole characters from
 * a full keyboard passed in KeyMapper.lastChar. handleKey changes text and cursorPos, and
 * updateMasked and updateScroll then bring the password mask and the horizontal scroll in line.
 * tick counts down the timers that end a multi-tap cycle and hide the last password character, and
 * paint draws the mode label, the clipped text and the cursor. The static current field and
 * SoftKeyboard.instance tie the active field to an on-screen keyboard.
 */
package Core;

import javax.microedition.lcdui.Graphics;

public final class TextInputField {
    public static TextInputField current = null;
    /**
     * One string per digit key, indexed by key number; it stays null for a numeric field until
     * setMode picks a table.
     */
    private String[] charTable = null;
    private String[] lowerChars = { " 0", ".,?!\"1-()@/:*+<=>;_$%&", "abc2", "def3",
    	    "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };
    private String[] upperChars = { " 0", ".,?!\"1-()@/:*+<=>;_$%&", "ABC2", "DEF3",
    	    "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9" };

    /**
     * Indexed by inputMode: 0 lowercase, 1 uppercase, 2 digits.
     */
    private String[] modeNames = { "abc", "ABC", "123" };
    private int inputMode = 0;
    /**
     * activeMode is 0 for letter entry and 1 for digit entry, and initialMode holds the letter
     * mode to return to when leaving digits.
     */
    private int initialMode = 0;

    private int blinkTicks = 0;

    public int fieldHeight = 0;

    public int fieldX = 0;
    public int fieldY = 0;

    private int textColor = 0;

    private String text = "";
    private boolean isPassword = false;
    private String maskedText = "";
    private String displayText = "";

    private int cursorPos = 0;
    private int maxChars = 255;

    private int scrollX = 0;
    /**
     * Set to 14 on each key press and counted down by tick; while it is above zero, a repeated
     * digit key keeps cycling and a password shows its last character.
     */
    private int flashTicks = 0;
    private int repeatIndex = 0;
    /**
     * Negative values match no digit key, so the next digit press starts a new cycle.
     */
    private int lastKey = -1983;
    public boolean active = false;
    /**
     * Number of ticks the cursor stays solid after it is moved.
     */
    private int cursorHold = 10;
    private int activeMode = 0;

    /**
     * Set once a full-keyboard character arrives, and never cleared in this class.
     */
    public boolean keyHeld = false;
    public boolean modeLocked = false;
    public int fieldWidth = 0;

    public final void setBounds(int x, int y, int width, int heightHint,
	    int textCol) {
	this.fieldX = x;
	this.fieldY = y;
	this.fieldWidth = width;
	// Height is always 25, whatever heightHint is.
	this.fieldHeight = 25;
	this.textColor = textCol;
    }

    public final void activate() {
	this.active = true;
	current = this;

	// show in soft keyboard
	if (SoftKeyboard.instance != null) {

	    SoftKeyboard.instance.changeMode(inputMode);
	}
    }

    public TextInputField(String defaultText, int maxLength, int mode) {
	int editMode = mode;

	// editMode 1 makes a locked digit field with no character table, editMode 2 makes a password
	// field that starts in lowercase letters, and other values make a plain letter field.
	if (editMode != 1) {
	    charTable = lowerChars;
	} else {
	    this.inputMode = 2;
	}

	this.modeLocked = this.inputMode == 2;
	this.text = defaultText;
	this.maxChars = maxLength;
	this.initialMode = editMode;
	this.activeMode = editMode;

	if (editMode == 2) {
	    this.initialMode = 0;
	    this.activeMode = 0;
	    this.isPassword = true;
	    updateMasked();
	    this.displayText = this.maskedText;
	}

	// The cursor starts after the default text.
	this.cursorPos = defaultText.length();
    }

    public final void updateScroll() {

	if (this.isPassword) {
	    this.displayText = this.maskedText;
	} else {
	    this.displayText = this.text;
	}

	// Visible text width is the field minus 7 px padding on each side and the mode label, so a
	// field 120 wide with a 20 px label leaves 86.
	int w = this.fieldWidth
		- 7
		- GameEngine.instance.mediumFont.getStringWidth(
			(modeNames[this.inputMode])) - 7;
	int sw = GameEngine.instance.mediumFont.getStringWidth(this.displayText);
	int curr = GameEngine.instance.mediumFont.getStringWidth(
		this.displayText.substring(0, this.cursorPos));
	// After a deletion, text that was scrolled left but now ends before the right edge is pulled
	// back so its end meets that edge.
	if (this.scrollX < 0 && sw + this.scrollX < w)
	{
	    this.scrollX = w - sw;
	}

	// Keeps the cursor inside the window: with w 100, text 150 px wide and the cursor at the end,
	// scrollX goes from 0 to -50.
	if ((this.scrollX + curr) <= 0) {
	    this.scrollX = -curr;
	} else if (this.scrollX + curr >= w) {
	    this.scrollX = w - curr;
	}

	// scrollX never goes positive, so short text stays at the left padding.
	if (this.scrollX > 0) {
	    this.scrollX = 0;
	}
    }

    private void insertChar(int key) {
	try {
	    // At maxChars the character is dropped.
	    if (this.text.length() < this.maxChars) {
		String pre = this.text.substring(0, this.cursorPos)
			+ (char) key;
		if (this.cursorPos < this.text.length()) {
		    pre += this.text.substring(this.cursorPos,
			    this.text.length());
		}
		this.text = pre;
		this.cursorPos++;

		updateMasked();
		updateScroll();
	    }
	} catch (Exception ex) {
	}
    }

    public final void setMode(int mode) {
	// Modes 0 and 1 pick the letter table and restore the letter mode; mode 2 saves activeMode and
	// switches to digits only from letter entry or in a password field. For a letter field cycling
	// through 0, 1, 2, 0, activeMode goes 0, 0, 1, 0.
	if (mode == 0) {
	    this.activeMode = this.initialMode;
	    charTable = lowerChars;
	} else if (mode == 1) {
	    this.activeMode = this.initialMode;
	    charTable = upperChars;
	} else if (mode == 2 && (this.activeMode == 0 || this.isPassword)) {
	    this.initialMode = this.activeMode;
	    this.activeMode = 1;
	}
	this.inputMode = mode;

    }

    // If the user moves the selection cursor by clicking the field,
    // figure out where to place the cursor.
    public final void handlePointer(int x, int y) {
	if (displayText == null)
	    return;
	if (x < fieldX || x > fieldX + fieldWidth || y < fieldY
		|| y > fieldY + fieldHeight)
	    return;
	// The tap's distance from the text start, allowing for scroll, is converted to a character
	// index, which is then clamped to 0..displayText.length().
	int textOffset = x - fieldX - 7 - scrollX;
	int charIdx = GameEngine.instance.mediumFont
		.countFittingChars(displayText, textOffset);
	if (charIdx < 0)
	    cursorPos = 0;
	else if (charIdx >= displayText.length())
	    cursorPos = displayText.length();
	else
	    cursorPos = charIdx;
	updateScroll();
    }

    public final boolean handleKey(int key) {

	// Key 10 cycles inputMode through 0, 1 and 2 and wraps back to 0; locked digit fields keep
	// their mode.
	if (key == 10) {
	    // Cycle through the input modes.
	    if (this.modeLocked) {
		return true;
	    }

	    this.inputMode++;
	    if (this.inputMode >= modeNames.length) {
		this.inputMode = 0;
	    }

	    setMode(inputMode);
	    SoftKeyboard.instance.changeMode(inputMode);
	    KeyMapper.lastChar = 0;
	    return true;
	} else if (key == 11) {
	    KeyMapper.lastChar = 0;
	    return true;
	} else if (key == -1 && KeyMapper.lastChar != 0) {
	    keyHeld = true;
	}

	if (keyHeld) {
	    // A second '-' within 14 ticks of the first turns the first, just before the cursor, into
	    // '_'.
	    if (KeyMapper.lastChar == '-') {
		if (KeyMapper.lastChar == lastKey && flashTicks < 14 && cursorPos > 0
			&& text.charAt(cursorPos - 1) == '-') {
		    text = text.substring(0, cursorPos - 1) + '_' + text.substring(cursorPos);
		    displayText = text;
		    updateMasked();
		    updateScroll();
		    // Resetting lastKey makes a third '-' insert as a plain '-' and start a new pair.
		    lastKey = -1984;
		    return true;
		}
		lastKey = '-';
		flashTicks = 14;
	    }

	    if (KeyMapper.lastChar >= ' ') {
		// Insert the character typed on a full keyboard.
		if (isPassword)
		    flashTicks = 14;

		// In digit entry only '0' to '9' are inserted, and the call returns true either way.
		if (activeMode == 1) {

		    if (activeMode == 1) {

			if (KeyMapper.lastChar >= '0'
				&& KeyMapper.lastChar <= '9') {
			    insertChar(KeyMapper.lastChar);
			    KeyMapper.lastChar = 0;
			}
			return true;

		    }
		}

		// Letters follow the current case mode, so typing 'Q' in mode 0 inserts 'q'.
		if (inputMode == 0) {
		    KeyMapper.lastChar = ("" + KeyMapper.lastChar).toLowerCase()
			    .charAt(0);
		} else if (inputMode == 1) {
		    KeyMapper.lastChar = ("" + KeyMapper.lastChar).toUpperCase()
			    .charAt(0);
		}

		insertChar(KeyMapper.lastChar);
		KeyMapper.lastChar = 0;
		return true;
	    }
	}

	// The keypad and editing keys below act only on an active field.
	if (!this.active) {
	    return false;
	}

	if (key >= 0 && key <= 9) {
	    // Key pressed: insert corresponding character.
	    if (activeMode == 0) // if non-numeric

	    {
		int group = key;
		// A full field with the cursor at 0 has no character before the cursor to overwrite, so
		// the press is ignored and the cycle reset.
		if (this.cursorPos == 0 && this.text.length() == this.maxChars) {
		    this.lastKey = -43;
		} else if (group == this.lastKey) {
		    // Rotate through the characters for this key.
		    this.repeatIndex = (this.repeatIndex + 1)
			    % this.charTable[group].length();
		    // With the row "abc2", pressing 2 repeatedly within the flash window replaces the
		    // character before the cursor with a, b, c, 2, then a again.
		    String pre = this.text.substring(0, this.cursorPos - 1)
			    + this.charTable[group].charAt(this.repeatIndex);
		    if (this.cursorPos < this.text.length()) {
			pre += this.text.substring(this.cursorPos,
				this.text.length());
		    }
		    this.text = pre;
		    this.flashTicks = 14;
		    updateMasked();
		} else {
		    // Insert the first character for this key.
		    if (this.text.length() <= this.maxChars) {
			this.repeatIndex = 0;
			// In a full field the new character overwrites the one before the cursor: with
			// maxChars 5, text "abcde" and the cursor at 5, pressing 2 gives "abcda" and the
			// cursor stays at 5.
			String pre = this.text.substring(0, this.cursorPos
				- (this.text.length() == this.maxChars ? 1 : 0))
				+ this.charTable[group].charAt(this.repeatIndex);
			if (this.cursorPos < this.text.length()) {
			    pre += this.text.substring(this.cursorPos,
				    this.text.length());
			}
			this.text = pre;
			this.flashTicks = 14;
			// Filling the last free slot at the end, as with "abcd", the cursor at 4 and maxChars
			// 5, moves the cursor to 5.
			if ((this.cursorPos < this.text.length() && this.text
				.length() < this.maxChars)
				|| (this.text.length() == this.maxChars && this.cursorPos == this.text
					.length() - 1))
			    this.cursorPos++;
			updateMasked();
			updateScroll();
		    }
		}
		// Remembering the key lets the next press of the same key continue the cycle.
		this.lastKey = group;
	    } else if (activeMode == 1) // if numeric

	    {
		int group = key;
		// As for letters, a full field has no room at position 0.
		if (text.length() <= this.maxChars && !(this.cursorPos == 0 && this.text.length() == this.maxChars)) {
		    // The same overwrite rule as for letters applies, inserting the key's digit.
		    String pre = this.text.substring(0,
			    (this.cursorPos - (this.text.length() == this.maxChars ? 1
				    : 0))) + String.valueOf(group);

		    if (this.cursorPos < this.text.length()) {
			pre += this.text.substring(this.cursorPos,
				this.text.length());
		    }
		    this.text = pre;
		    this.flashTicks = 14;
		    if ((this.cursorPos < this.text.length() && this.text.length() < this.maxChars)
			    || (this.text.length() == this.maxChars && this.cursorPos == this.text
				    .length() - 1))
			this.cursorPos++;
		    updateMasked();
		    updateScroll();
		}
	    }

	    return true;
	}

	// Keys 18 and 19 are left to the caller.
	if (key == 18 || key == 19)
	{
	    return false;
	}

	if (key == 12 || key == 13) {
	    // deactivate the field
	    active = false;
	    // Returning false lets the caller also act on keys 12 and 13.
	    return false;
	}

	// Any other key ends the current key-repeat cycle.
	repeatIndex = 0;
	lastKey = -43;

	// Move the cursor left.
	if (key == 14) {
	    if (cursorPos > 0) {
		--cursorPos;
		updateScroll();
		cursorHold = 10;
	    }
	    return true;
	}

	// Move the cursor right.
	if (key == 15) {
	    if (cursorPos < text.length()) {
		++cursorPos;
		updateScroll();
		cursorHold = 10;
	    }
	    return true;
	}

	// Delete the character before the cursor.
	if (key == 16 || key == 20) {
	    if (this.cursorPos > 0 && this.text.length() > 0) {
		this.text = this.text.substring(0, this.cursorPos - 1)
			+ this.text.substring(this.cursorPos, this.text.length());
		// The mask is cut at the same place rather than rebuilt, which keeps it the same length as
		// text.
		if (this.isPassword)
		    this.maskedText = this.maskedText.substring(0, this.cursorPos - 1)
			    + this.maskedText.substring(this.cursorPos,
				    this.maskedText.length());
		this.cursorPos--;
		updateScroll();
	    }
	    return true;
	}

	// Any other key is recorded, so a following digit press starts a new cycle.
	lastKey = key;
	return true;
    }

    // Draws the mode label, the text and the cursor.
    public final void paint(Graphics g) {

	if (isPassword) {
	    displayText = maskedText;
	} else {
	    displayText = text;
	}

	// draw mode first
	GameEngine.instance.mediumFont.drawString(g, (modeNames[this.inputMode]),
		this.fieldX + this.fieldWidth - 5
			- GameEngine.instance.mediumFont.getStringWidth(modeNames[this.inputMode]),
		fieldY + (this.fieldHeight - GameEngine.instance.mediumFont.getGlyphSize()) / 2, 0,
		0x999999);

	// The clip covers only the text area between the left padding and the mode label, so scrolled
	// text outside that area is hidden.
	g.setClip(this.fieldX + 7, this.fieldY + 2, this.fieldWidth - 15
		- GameEngine.instance.mediumFont.getStringWidth(modeNames[this.inputMode]),
		this.fieldHeight - 2);
	// draw text in textbox
	GameEngine.instance.mediumFont.drawString(g, this.displayText, this.fieldX + 7
		+ this.scrollX,
		fieldY + (this.fieldHeight - GameEngine.instance.mediumFont.getGlyphSize()) / 2, 0,
		this.textColor);

	// The cursor is solid while flashTicks or cursorHold is above zero; otherwise it shows for 5
	// ticks and hides for 5.
	if (this.active
		&& ((this.flashTicks > 0 || this.cursorHold > 0) || (this.blinkTicks / 5) % 2 == 0)) {
	    g.setColor(0xff);
	    // The cursor is a 6 by 2 px bar below the glyphs, placed after the text before the cursor
	    // and shifted by scrollX.
	    g.fillRect(this.scrollX + this.fieldX + 7 + GameEngine.instance.mediumFont
			    .getStringWidth(
				    this.displayText.substring(0,
					    this.cursorPos)), fieldY
			    + (this.fieldHeight + GameEngine.instance.mediumFont
				    .getGlyphSize()) / 2, 6, 2); // draw cursor
	}

	// The clip is reset to the whole screen so later drawing is not cut.
	g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
    }

    private void updateMasked() {
	// The mask is rebuilt with one '*' per character, and during the flash the character before
	// the cursor shows, so "abc" with the cursor at 3 becomes "**c".
	if (this.isPassword) {
	    this.maskedText = "";
	    for (int i = 0; i < this.text.length(); ++i) {
		this.maskedText += "*";
	    }
	    if (this.flashTicks > 0 && this.cursorPos > 0) {
		this.maskedText = this.maskedText.substring(0, this.cursorPos - 1)
			+ this.text.charAt(this.cursorPos - 1)
			+ this.maskedText.substring(this.cursorPos,
				this.maskedText.length());
	    }
	}
    }

    // Advances the blink and key-repeat counters.
    public final void tick() {
	++this.blinkTicks;

	// If a key has recently been hit, count down the number of ticks
	// remaining before it can be considered settled (remains unchanged).
	if (this.flashTicks > 0) {
	    --this.flashTicks;
	    // When the flash ends, the multi-tap cycle closes and the mask hides the last character
	    // again.
	    if (this.flashTicks == 0) {
		this.repeatIndex = 0;
		this.lastKey = -43;
		updateMasked();
	    }
	}

	if (this.cursorHold > 0) {
	    --this.cursorHold;
	}
    }

    // Return the current content of the text field.
    public final String getText() {
	return this.text;
    }

    // Set the content in the text field.
    public final void setText(String value) {
	this.text = value;
	if (this.isPassword) {
	    updateMasked();
	    this.displayText = this.maskedText;
	}
	cursorPos = value.length();
    }
}
