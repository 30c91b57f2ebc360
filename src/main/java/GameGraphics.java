import javax.microedition.lcdui.Graphics;

// A rectangle on the screen: left and top inside, right and bottom just outside.
public final class GameGraphics {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public GameGraphics(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public GameGraphics(GameGraphics g) {
        this(g.left, g.top, g.right, g.bottom);
    }

    // The clip of a Graphics
    public GameGraphics(Graphics g) {
        // The clip's width and height become exclusive right and bottom edges. For example, a clip
        // at 10, 20 of 100 × 50 gives 10, 20, 110, 70.
        this(g.getClipX(), g.getClipY(), g.getClipX() + g.getClipWidth(), g.getClipY() + g.getClipHeight());
    }

    // The size of an image of the bank
    public GameGraphics(int imageIndex) {
        // Loads the image first if the bank lacks it, so its size can be read. Left and top stay
        // 0.
        if (ImageBank.images[imageIndex] == null) {
            QuizCanvas.resources.loadResource(1, imageIndex);
        }
        right = ImageBank.images[imageIndex].getWidth();
        bottom = ImageBank.images[imageIndex].getHeight();
    }

    // The size of a text
    public GameGraphics(String text, int fontId) {
        this(0, 0, Font.stringWidth(text, fontId), Font.lineHeight(fontId));
    }

    public final int width() {
        return right - left;
    }

    public final int height() {
        return bottom - top;
    }

    public final void translate(int dx, int dy) {
        left += dx;
        right += dx;
        top += dy;
        bottom += dy;
    }

    public final void moveTo(int x, int y) {
        translate(x - left, y - top);
    }

    // Grows by dx on the left and on the right, by dy above and below
    public final void grow(int dx, int dy) {
        left -= dx;
        right += dx;
        top -= dy;
        bottom += dy;
    }

    // A size of 0 or more is set; a negative one takes that much off the width or height
    public final void resize(int width, int height) {
        // Take left 10 and right 50. Width 20 sets right to 30, and width -5 sets it to 45.
        right = (width < 0) ? right + width : left + width;
        bottom = (height < 0) ? bottom + height : top + height;
    }

    // relative: centred in g's size, as if g stood at 0, 0
    public final void centerHorizontally(GameGraphics g, boolean relative) {
        // The halving rounds toward zero. For example, g spanning 0 to 101 with a width of 30
        // gives left 35. A rectangle wider than g gets a negative offset.
        moveTo((relative ? 0 : g.left) + (g.width() - width()) / 2, top);
    }

    public final void centerVertically(GameGraphics g, boolean relative) {
        moveTo(left, (relative ? 0 : g.top) + (g.height() - height()) / 2);
    }

    public final void centerIn(GameGraphics g, boolean relative) {
        centerHorizontally(g, relative);
        centerVertically(g, relative);
    }

    public final void alignLeft(GameGraphics g) {
        moveTo(g.left, top);
    }

    public final void alignRight(GameGraphics g) {
        moveTo(g.right - width(), top);
    }

    public final void alignTop(GameGraphics g) {
        moveTo(left, g.top);
    }

    public final void alignBottom(GameGraphics g) {
        moveTo(left, g.bottom - height());
    }

    public final void applyClip(Graphics g) {
        // Width and height come from the exclusive edges, so the clip covers left to right - 1.
        g.setClip(left, top, width(), height());
    }

    public final void drawBackground(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(left, top, width(), height());
    }
}
