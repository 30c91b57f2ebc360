import javax.microedition.lcdui.Graphics;

// A menu row or soft key: presses its event key when its trigger key is down and it is selected or not focusable.
public final class MenuItem extends MessageBox {
    public String description;
    private int triggerKey;
    private int eventKey;

    public MenuItem(GameGraphics g, int triggerKey, int eventKey) {
        super(g);
        this.triggerKey = triggerKey;
        this.eventKey = eventKey;
    }

    // style 1: a menu row in the medium font, 2: a list row in the small font, 0: an icon alone
    public static final MenuItem create(int x, int y, String text, int imageIndex, int transform, int triggerKey, int eventKey, int style) {
        // The area is sized by the image, then placed at x, y.
        GameGraphics area = new GameGraphics(imageIndex);
        area.translate(x, y);
        MenuItem item = new MenuItem(area, triggerKey, eventKey);
        item.setBackground(null, 0xff00ff, imageIndex, transform);
        item.selectable = true;
        if (text != null) {
            // Style 1 uses font 2; any other style, 0 included, uses font 0.
            int fontId = (style == 1) ? 2 : 0;
            GameGraphics textArea = new GameGraphics(text, fontId);
            // Relative, so the text stands in the item's own coordinates, centred on the image.
            textArea.centerIn(area, true);
            item.setText(text, textArea, fontId);
        }
        return item;
    }

    public static final MenuItem createLeft(String label, int eventKey) {
        return createSoftKey(label, 16, eventKey, 2);
    }

    public static final MenuItem createRight(String label, int eventKey) {
        // Right-aligned with 2 pixels to spare in the 240-wide bar, matching the left key, which
        // starts at 2.
        return createSoftKey(label, 17, eventKey, 238 - Font.stringWidth(label, 1));
    }

    // Soft keys stand in the bar below the screen; their screen draws them at its own top
    private static MenuItem createSoftKey(String label, int triggerKey, int eventKey, int x) {
        GameGraphics textArea = new GameGraphics(label, 1);
        // Centred in the 19-pixel bar. A line height of 13, for example, gives a top of 3.
        textArea.translate(x, (19 - textArea.height()) / 2);
        MenuItem item = new MenuItem(new GameGraphics(0, 0, 240, 19), triggerKey, eventKey);
        item.setText(label, textArea, 1);
        return item;
    }

    public final void update() {
        // Items that are not focusable, such as soft keys, fire whatever is selected.
        if (enabled && (isSelected() || !selectable) && KeyState.isPressed(triggerKey)) {
            KeyState.press(eventKey);
        }
    }

    public final void draw(Graphics g, GameGraphics clip) {
        super.draw(g, clip);
        if (isSelected()) {
            g.setColor(0xff6600);
            // Draws two nested 1-pixel frames. drawRect covers width + 1 pixels, hence the - 1 and
            // - 3.
            g.drawRect(viewport.left, viewport.top, viewport.width() - 1, viewport.height() - 1);
            g.drawRect(viewport.left + 1, viewport.top + 1, viewport.width() - 3, viewport.height() - 3);
        }
    }
}
