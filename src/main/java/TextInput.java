/*
 * Lets the player type text with multi-tap on the digit keys while the field is selected: a tap of
 * the same key while its timer runs replaces the last character with the next one in that key's
 * cycle. A one-shot Lifecycle timer pressing key 41 after 1000 ms ends the pending tap; its id and
 * the tapped key are static, so every field shares them. draw adds a cursor after the text and an
 * underline when the field is selected.
 */
import javax.microedition.lcdui.Graphics;

// A text field typed on the phone's digit keys by multi-tap; clear (19) deletes the last character.
public final class TextInput extends MessageBox {
    // The timer that ends the pending multi-tap character, and the digit key being tapped
    public static int tapTimerId = -1;
    /**
     * -1 when no tap is pending.
     */
    public static int tapKey = -1;
    /**
     * Pressed by the tap timer; when it is seen, the next tap of the same key appends a new
     * character.
     */
    private static final int COMMIT_KEY = 41;
    /**
     * Characters per digit key, e.g. key 2 cycles "abc".
     */
    private static final String[] letters = {
        " ", ".-", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"
    };

    public int maxLength = 10;
    // 71: names (letters, digits and space), 5: lower-case letters, 2: digits
    private int inputMode = 71;
    /**
     * Taps of the current key so far, counted from 0.
     */
    private int taps;

    public TextInput(GameGraphics g) {
        super(g);
        selectable = true;
        setValue("");
    }

    public final void setInputMode(int mode) {
        inputMode = mode;
    }

    public final void setValue(String value) {
        // The text area is inset 2 pixels from the field's left edge.
        setText(value, new GameGraphics(2, 0, viewport.width(), viewport.height()), 0);
    }

    public static final void clearAll() {
        endTap();
        // Gives the digit keys back their other use once typing is over.
        GameCanvas.numpadAltKeys = true;
    }

    private static void endTap() {
        Lifecycle.stopTimer(tapTimerId);
        tapTimerId = -1;
        tapKey = -1;
    }

    public final void update() {
        if (!isSelected()) {
            return;
        }
        // Digits 2, 4, 5, 6 and 8 are letters here, not directions
        GameCanvas.numpadAltKeys = false;
        String value = getText();
        if (KeyState.isPressed(COMMIT_KEY)) {
            endTap();
        }
        // Clear also ends the pending tap, so the next tap starts a new character.
        if (KeyState.isPressed(19) && value.length() > 0) {
            endTap();
            setValue(value.substring(0, value.length() - 1));
            return;
        }
        // Only the lowest digit pressed is typed, one per tick.
        for (int key = 0; key <= 9; key++) {
            if (KeyState.isPressed(key)) {
                type(value, key);
                return;
            }
        }
    }

    private void type(String value, int key) {
        // Lower-case mode ignores keys 0 and 1.
        if (inputMode == 5 && key < 2) {
            return;
        }
        // Name mode adds the digit to the cycle: key 2 gives "abc2", so four taps show a, b, c, 2
        // and a fifth goes back to a.
        String keyChars = (inputMode == 2) ? "" + key : (inputMode == 5) ? letters[key] : letters[key] + key;
        // A new key at the length limit is ignored, while a repeated tap still replaces the last
        // character.
        if (key == tapKey && tapTimerId >= 0 && value.length() > 0) {
            taps++;
            value = value.substring(0, value.length() - 1);
        } else if (value.length() < maxLength) {
            taps = 0;
        } else {
            return;
        }
        setValue(value + keyChars.charAt(taps % keyChars.length()));
        Lifecycle.stopTimer(tapTimerId);
        // A key with only one character, such as any digit in mode 2, is committed at once and
        // starts no timer.
        tapTimerId = (keyChars.length() > 1) ? Lifecycle.createTimer(1000, COMMIT_KEY, false) : -1;
        tapKey = key;
    }

    public final void draw(Graphics g, GameGraphics clip) {
        super.draw(g, clip);
        if (isSelected()) {
            // The cursor sits just after the text, 2 pixels in plus its width.
            int x = viewport.left + 2 + Font.stringWidth(getText(), 0);
            g.setColor(0x000000);
            g.drawLine(x, viewport.bottom - 2, x + 6, viewport.bottom - 2);
            g.drawLine(viewport.left, viewport.bottom - 1, viewport.right - 1, viewport.bottom - 1);
        }
    }
}
