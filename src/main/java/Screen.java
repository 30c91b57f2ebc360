/*
 * Keeps a screen's items with their layers in the order they were added, growing its arrays as
 * needed. update runs each item's own update, then moves the selection with wraparound when key 57
 * or 58 is down and presses key 45 when it moves. paint draws the items from layer 5 back to layer
 * 0 in front, in coordinates from the screen's corner.
 */
import javax.microedition.lcdui.Graphics;

// The items of one screen, kept in the order they were added, each on a layer from 5 (back) to 0 (front).
public final class Screen {
    public GameGraphics bounds;
    public int count = 0;
    private MessageBox[] items;
    private int[] layers;
    private boolean active = true;

    /**
     * The bounds are copied, and the one or two given items go on layer 0, the front.
     */
    public Screen(int capacity, GameGraphics bounds, MessageBox first, MessageBox second) {
        this.bounds = new GameGraphics(bounds);
        items = new MessageBox[capacity];
        layers = new int[capacity];
        if (first != null) {
            add(first, 0);
        }
        if (second != null) {
            add(second, 0);
        }
    }

    public final void add(MessageBox item, int layer) {
        // When full, both arrays grow by four and the used entries are copied over.
        if (count == items.length) {
            MessageBox[] moreItems = new MessageBox[count + 4];
            int[] moreLayers = new int[count + 4];
            System.arraycopy(items, 0, moreItems, 0, count);
            System.arraycopy(layers, 0, moreLayers, 0, count);
            items = moreItems;
            layers = moreLayers;
        }
        items[count] = item;
        layers[count++] = layer;
    }

    public final MessageBox getItem(int i) {
        return items[i];
    }

    // Drops the last n items added
    public final void removeLast(int n) {
        // Stops at zero when n is larger than count.
        while (n-- > 0 && count > 0) {
            items[--count] = null;
        }
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final MessageBox getSelected() {
        for (int i = 0; i < count; i++) {
            if (items[i].isSelected()) {
                return items[i];
            }
        }
        return null;
    }

    // Each item's per-tick update; an active screen also moves the selection on 57 (down) and 58 (up)
    public final void update() {
        for (int i = 0; i < count; i++) {
            // An inactive screen still updates items that are not menu items, so only its menu
            // rows and soft keys stop reacting to keys.
            if (active || !(items[i] instanceof MenuItem)) {
                items[i].update();
            }
        }
        if (!active || !(KeyState.isPressed(57) || KeyState.isPressed(58))) {
            return;
        }
        // With both keys down, 57 wins.
        int step = KeyState.isPressed(57) ? 1 : -1;
        int selected = -1;
        // If several items are selected, the last one counts.
        for (int i = 0; i < count; i++) {
            if (items[i].isSelected()) {
                selected = i;
            }
        }
        if (selected < 0) {
            return;
        }
        // Walks round from the selected item and stops on the first selectable, enabled one; e.g.
        // with count 5, selected 4 and step 1 it tries 0, 1, 2, 3, and if none qualifies nothing
        // changes.
        for (int i = (selected + step + count) % count; i != selected; i = (i + step + count) % count) {
            if (items[i].selectable && items[i].enabled) {
                items[selected].setSelected(false);
                items[i].setSelected(true);
                KeyState.press(45);
                return;
            }
        }
    }

    // Items stand in coordinates from the screen's top left corner
    public final void paint(Graphics g) {
        g.translate(bounds.left, bounds.top);
        // Layer 5 is drawn first, so layer 0 ends up on top; items on one layer draw in the order
        // they were added, and a layer outside 0 to 5 is never drawn.
        for (int layer = 5; layer >= 0; layer--) {
            for (int i = 0; i < count; i++) {
                if (layers[i] == layer) {
                    items[i].draw(g, bounds);
                }
            }
        }
        // Undoes the translation so the caller's origin is unchanged.
        g.translate(-bounds.left, -bounds.top);
    }
}
