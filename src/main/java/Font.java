/*
 * Measures and draws text in five fixed phone fonts chosen by index, and splits text into lines
 * that fit a drawing area. wrap measures each growing line prefix with stringWidth against the
 * area's width. It returns the line start offsets plus an end offset, so the text between two
 * neighbouring offsets is one line.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The game's five fonts, drawn with the phone's own: 0 small, 1 small bold, 2 medium, 3 medium bold, 4 large bold.
public final class Font {
    private static final javax.microedition.lcdui.Font[] fonts = {
        javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL),
        javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_SMALL),
        javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_MEDIUM),
        javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_MEDIUM),
        javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_LARGE)
    };

    /**
     * Heights are read once when the class loads.
     */
    public static final int[] lineHeights = {
        fonts[0].getHeight(), fonts[1].getHeight(), fonts[2].getHeight(), fonts[3].getHeight(), fonts[4].getHeight()
    };

    public static final int lineHeight(int fontId) {
        return lineHeights[fontId];
    }

    public static final int stringWidth(String s, int fontId) {
        return fonts[fontId].stringWidth(s);
    }

    public static final void drawString(String s, int x, int y, Graphics g, int fontId) {
        g.setFont(fonts[fontId]);
        // Text is always black, anchored at its top-left corner.
        g.setColor(0x000000);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // Start offsets of the lines that fit the area's width, then text.length();
    // a line breaks after its last fitting space, or at a '|' that starts the next line
    public static final int[] wrap(String text, GameGraphics area, int fontId) {
        Vector starts = new Vector();
        int length = text.length();
        int start = 0;
        while (start < length) {
            starts.addElement(new Integer(start));
            // A leading '|' stays in the line's offset but is skipped when measuring.
            int from = (text.charAt(start) == '|') ? start + 1 : start;
            int lastSpace = -1;
            int i = from;
            while (i < length && text.charAt(i) != '|') {
                // Measuring starts at the second character, so each line takes at least one
                // character even when that character alone is too wide, and start always advances.
                if (i > from && stringWidth(text.substring(from, i + 1), fontId) > area.width()) {
                    break;
                }
                if (text.charAt(i) == ' ') {
                    lastSpace = i;
                }
                i++;
            }
            // A width break moves back to just after the last space past the line's first
            // character, which keeps the space on the ending line; with no such space the word is
            // cut. Example: in "aa bb cc", if "aa bb c" is too wide, then i=6 and lastSpace=5, so
            // the next line starts at 6.
            if (i < length && text.charAt(i) != '|' && lastSpace > from) {
                i = lastSpace + 1;
            }
            start = i;
        }
        // Empty text yields {0}: no lines and end offset 0.
        if (starts.isEmpty()) {
            return new int[]{0};
        }
        int[] offsets = new int[starts.size() + 1];
        for (int n = 0; n < starts.size(); n++) {
            offsets[n] = ((Integer) starts.elementAt(n)).intValue();
        }
        offsets[starts.size()] = length;
        return offsets;
    }
}
