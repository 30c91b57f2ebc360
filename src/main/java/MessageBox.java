/*
 * Draws a rectangular box with up to three parts inside its viewport: a background area with a
 * fill colour and image, a second layer drawn over it, and word-wrapped text that can scroll. The
 * areas are stored relative to the viewport; draw shifts each one to screen position, draws it
 * under the viewport clip and shifts it back, then restores the caller's clip. setText or
 * layoutText wraps the text with Font.wrap into line offsets and picks the visible window
 * firstLine to lastLine. update then moves that window one line at a time with keys 13 and 12,
 * using the two layers' visibility as scroll hints.
 */
import javax.microedition.lcdui.Graphics;

public class MessageBox {
    /**
     * Screen rectangle of the box; every other area is an offset inside it.
     */
    public GameGraphics viewport;

    public String text;
    /**
     * Start index in text of each wrapped line, plus a final end offset; line i spans entries i
     * and i+1, so the last line index is the length minus 2.
     */
    private int[] lineOffsets;
    /**
     * Inclusive range of wrapped lines drawn, with firstLine at the top of textArea.
     */
    public int firstLine = 0;
    public int lastLine = 0;
    public GameGraphics textArea;
    private int fontId;
    /**
     * Any value other than 1 or 2 draws lines left aligned.
     */
    public int alignment = 0;
    /**
     * Set to the length of lineOffsets.
     */
    public int lineCount = 0;

    public int iconBgColor;
    public int iconIndex;
    public int iconTransform = 0;
    public GameGraphics iconArea;
    /**
     * update uses this as the scroll-up hint, hiding it once the first line is at the top.
     */
    public boolean iconVisible = true;

    public int barColor;
    public int barIndex;
    public int barTransform = 0;
    public GameGraphics barArea;
    /**
     * Turned on by setText or setLabel when the text overflows; update clears it when the last
     * line is shown.
     */
    public boolean barVisible = false;

    public boolean selectable;
    public boolean selected;
    public boolean scrollable = false;
    public boolean enabled;
    /**
     * Draws the background as an outline and adds white stripes to the layer.
     */
    public boolean outlined = false;

    /**
     * Image indices start at -1, so neither layer draws an image until one is set.
     */
    public MessageBox(GameGraphics g) {
        viewport = new GameGraphics(g);
        selectable = false;
        selected = false;
        enabled = true;
        iconIndex = -1;
        barIndex = -1;
    }

    /**
     * Resets the box for reuse at a new rectangle; alignment, outlined, scrollable, the line
     * range, the transforms and both visibility flags keep their previous values.
     */
    public final void fitTo(GameGraphics g) {
        viewport = new GameGraphics(g);
        selectable = false;
        selected = false;
        iconIndex = -1;
        barIndex = -1;
        text = null;
        textArea = null;
        fontId = 0;
        iconBgColor = 0;
        iconArea = null;
        barColor = 0;
        barArea = null;
        enabled = true;
    }

    /**
     * The caller's clip is captured before the viewport clip is applied and put back at the end,
     * so boxes can be drawn one after another.
     */
    public void draw(Graphics g, GameGraphics clip) {

        GameGraphics clipSave = new GameGraphics(g);

        viewport.applyClip(g);

        // Icon: background fill or outline, then the image
        if (iconArea != null && iconVisible) {
            // Moved to screen space only while drawing; the matching translate back must run, or
            // the area drifts further on every frame.
            iconArea.translate(viewport.left, viewport.top);

            // 0xFF00FF means no background
            if (0xFF00FF != iconBgColor) {
                g.setColor(iconBgColor);
                if (outlined) {
                    g.drawRect(iconArea.left, iconArea.top, iconArea.width(), iconArea.height());
                } else {
                    g.fillRect(iconArea.left, iconArea.top, iconArea.width(), iconArea.height());
                }
            }

            // Images are loaded on demand
            if (-1 != iconIndex) {
                // A missing image is loaded through the resource holder first; drawRegion then
                // relies on the slot being filled.
                if (ImageBank.images[iconIndex] == null) {
                    QuizCanvas.resources.loadResource(1, iconIndex);
                }
                g.drawRegion(ImageBank.images[iconIndex], 0, 0,
                        ImageBank.images[iconIndex].getWidth(),
                        ImageBank.images[iconIndex].getHeight(), iconTransform, iconArea.left,
                        iconArea.top, Graphics.TOP | Graphics.LEFT);
            }
            iconArea.translate(-viewport.left, -viewport.top);
        }

        // Bar: filled background, optionally striped with white lines from the centre outwards
        if (barArea != null && barVisible) {
            barArea.translate(viewport.left, viewport.top);
            if (0xFF00FF != barColor) {
                g.setColor(barColor);
                g.fillRect(barArea.left, barArea.top, barArea.width(), barArea.height());
                if (outlined) {
                    g.setColor(0xffffff);
                    // Stripes start at the viewport centre and are 7 pixels apart on both sides,
                    // up to half the layer width. With a viewport from 0 to 240 and a 240-wide
                    // layer, i is 120 and j runs 0, 7, ... 119, so the rightmost stripe would fall
                    // at 239.
                    for (int i = (viewport.right + viewport.left) / 2, j = 0; j <= barArea.width() / 2; j += 7) {

                        // Keep the last column on screen
                        if (i + j == 239) {
                            g.drawLine(i + j - 1, barArea.top, i + j - 1, barArea.bottom - 1);
                        } else {
                            g.drawLine(i + j, barArea.top, i + j, barArea.bottom - 1);
                        }

                        g.drawLine(i - j, barArea.top, i - j, barArea.bottom - 1);
                    }
                }
            }


            if (-1 != barIndex) {
                if (ImageBank.images[barIndex] == null) {
                    QuizCanvas.resources.loadResource(1, barIndex);
                }
                g.drawRegion(ImageBank.images[barIndex], 0, 0,
                        ImageBank.images[barIndex].getWidth(),
                        ImageBank.images[barIndex].getHeight(), barTransform, barArea.left,
                        barArea.top, Graphics.TOP | Graphics.LEFT);

            }
            barArea.translate(-viewport.left, -viewport.top);
        }

        // Visible text lines; a line starting with '|' is a forced break
        if (null != text && null != textArea) {
            textArea.translate(viewport.left, viewport.top);

            int offsetX = 0;
            String s = null;

            // Each visible line is cut from text by its two offsets, so lastLine must stay below
            // lineOffsets.length - 1.
            for (int i = firstLine; i <= lastLine; i++) {
                if (text.charAt(lineOffsets[i]) == '|') {
                    // Equal offsets mean an empty line, where a substring from offset + 1 would
                    // run backwards, so an empty string is used.
                    if (lineOffsets[i] == lineOffsets[i + 1]) {
                        s = "";
                    } else {
                        s = text.substring(lineOffsets[i] + 1, lineOffsets[i + 1]);
                    }
                } else {
                    s = text.substring(lineOffsets[i], lineOffsets[i + 1]);
                }

                // 1: centred, 2: right aligned
                if (this.alignment == 1) {
                    // Example: a 100-pixel area and a 60-pixel string give offsetX 20 when centred
                    // and 40 when right aligned.
                    offsetX = (textArea.width() - Font.stringWidth(s, fontId)) / 2;
                } else if (this.alignment == 2) {
                    offsetX = textArea.width() - Font.stringWidth(s, fontId);
                }

                // Rows are spaced by the font's line height counted from firstLine, so scrolling
                // redraws later lines at the top.
                Font.drawString(s, textArea.left + offsetX, textArea.top + (i - firstLine) * Font.lineHeights[fontId], g, fontId);
            }


            textArea.translate(-viewport.left, -viewport.top);
        }


        clipSave.applyClip(g);
    }

    /**
     * Does nothing unless the last layout marked the text as overflowing. Each call moves the
     * window by one line while the key stays set: down only while lastLine is below the final
     * index, up only while firstLine is above 0. Example with seven lines (eight offsets) and
     * window 0 to 3: one step down gives 1 to 4 with the layer shown, and reaching 3 to 6 hides
     * it.
     */
    public void update() {


        if (!scrollable) {
            return;
        }

        // Key 13 scrolls down, key 12 scrolls up
        if (KeyState.isPressed(13)) {


            if (lastLine < lineOffsets.length - 2) {


                int dScroll = lineOffsets.length - 1 - lastLine > 1 ? 1 : lineOffsets.length - 1 - lastLine;

                lastLine += dScroll;
                firstLine += dScroll;
                iconVisible = true;
                barVisible = (lastLine != lineOffsets.length - 2);
            }

        } else if (KeyState.isPressed(12) && firstLine > 0) {


            int dScroll = firstLine > 1 ? 1 : firstLine;

            lastLine -= dScroll;
            firstLine -= dScroll;
            // Scrolling up hides the background once the top line is reached and shows the layer
            // again.
            iconVisible = (firstLine != 0);
            barVisible = true;
        }
    }

    /**
     * Ignored for disabled boxes, and only selectable boxes record the state.
     */
    public void setSelected(boolean b) {
        if (!enabled) {
            return;
        }


        if (true == selectable) {
            selected = b;
        }
    }

    public final boolean isSelected() {
        return (true == selectable && true == selected);
    }

    public final void setLabel(String s) {
        text = new String(s);


        lineOffsets = Font.wrap(text, textArea, fontId);
        lineCount = lineOffsets.length;

        // Number of extra lines that fit, at 13 pixels per line
        int i = textArea.height() / 13 - 1;
        if (i < 0) {
            i = 0;
        }


        firstLine = 0;
        lastLine = (i < lineOffsets.length - 2) ? i : lineOffsets.length - 2;
        scrollable = (lastLine < lineOffsets.length - 2);

        // Only ever forced on here, so a layer shown before stays shown for short text.
        barVisible = (scrollable) ? true : barVisible;
    }

    public final String getText() {
        return new String(text);
    }

    public final void setText(String s, GameGraphics g, int fontId) {
        this.text = new String(s);
        this.fontId = fontId;
        layoutText(g, fontId);
    }

    public final void layoutText(GameGraphics g, int fontId) {
        if (null == g) {
            textArea = new GameGraphics(0, 0, viewport.width(), viewport.height());
            textArea.translate(2, 2);
            textArea.resize(-2, -2);
        } else {
            textArea = new GameGraphics(g);
        }




        lineOffsets = Font.wrap(text, textArea, this.fontId);
        lineCount = lineOffsets.length;


        int i = textArea.height() / Font.lineHeight(fontId) - 1;
        if (i < 0) {
            i = 0;
        }

        firstLine = 0;
        lastLine = (i < lineOffsets.length - 2) ? i : lineOffsets.length - 2;
        scrollable = (lastLine < lineOffsets.length - 2);
        barVisible = (scrollable) ? true : barVisible;
    }

    /**
     * A null area covers the whole viewport; colour 0xFF00FF draws only the image, and index -1
     * draws only the colour.
     */
    public final void setBackground(GameGraphics g, int bgColor, int imageIndex, int transform) {
        if (null == g) {
            iconArea = new GameGraphics(0, 0, viewport.width(), viewport.height());
        } else {
            iconArea = new GameGraphics(g);
        }
        iconBgColor = bgColor;
        iconIndex = imageIndex;
        iconTransform = transform;
    }

    /**
     * Same rules as setBackground, plus explicit visibility; a later setText or setLabel on
     * overflowing text turns visibility back on.
     */
    public final void setLayer(GameGraphics g, int bgColor, int imageIndex, int transform, boolean visible) {
        if (null == g) {
            barArea = new GameGraphics(0, 0, viewport.width(), viewport.height());
        } else {
            barArea = new GameGraphics(g);
        }

        barColor = bgColor;
        barIndex = imageIndex;
        barVisible = visible;
        barTransform = transform;
    }

    /**
     * The image slot must already be loaded, since its size sets the box size; the magenta colour
     * leaves only the image to draw.
     */
    public static final MessageBox createIcon(int imageIndex, int transform) {
        MessageBox box = new MessageBox(new GameGraphics(0, 0, ImageBank.images[imageIndex].getWidth(), ImageBank.images[imageIndex].getHeight()));
        box.setBackground(null, 0xff00ff, imageIndex, transform);
        return box;
    }

    /**
     * A single line in font 0, 3 pixels wider than the string and 16 pixels tall, with no fill or
     * image.
     */
    public static final MessageBox createLabel(String s) {
        int w = Font.stringWidth(s, 0) + 3;


        GameGraphics r = new GameGraphics(0, 0, w, 16);
        int fontId = 0;


        MessageBox box = new MessageBox(r);
        box.setBackground(null, 0xff00ff, -1, 0);
        box.setText(s, null, fontId);

        return box;
    }

    /**
     * Sized to the string in the given font plus 5 pixels each way, with no fill or image.
     */
    public static final MessageBox createText(String s, int fontId) {
        int w = 5 + Font.stringWidth(s, fontId);
        int h = 5 + Font.lineHeight(fontId);


        GameGraphics r = new GameGraphics(0, 0, w, h);


        MessageBox box = new MessageBox(r);
        box.setBackground(null, 0xff00ff, -1, 0);
        box.setText(s, null, fontId);

        return box;
    }

    /**
     * Without a rectangle, the box is exactly one line of the string. With autoHeight, the
     * viewport bottom is set from the visible window at 13 pixels a line plus 3: three visible
     * lines give 3 + 39 = 42 pixels.
     */
    public static final MessageBox createBox(String text, GameGraphics g, int fontId, int bgColor, int imageIndex, boolean autoHeight) {
        if (g == null) {
            g = new GameGraphics(0, 0,
                    Font.stringWidth(text, fontId), Font.lineHeight(fontId));
        }


        MessageBox box = new MessageBox(g);


        box.setBackground(null, bgColor, imageIndex, 0);
        box.setText(text, null, fontId);

        // Height of the visible lines at 13 pixels each, plus a margin
        int boxHeight = 3 + (13 * (box.lastLine - box.firstLine + 1));


        if (autoHeight) {
            box.viewport.bottom = box.viewport.top + boxHeight;
        }

        return box;
    }
}
