/*
 * Starts the game: the constructor stores the MIDlet in static fields, and startApp builds the
 * GameCanvas once, then refreshes it on each later start.
 */
import javax.microedition.midlet.MIDlet;

// The MIDlet that starts the game
public final class CMIDlet extends MIDlet {
    public static CMIDlet instance;
    public static MIDlet midlet;
    public static GameCanvas canvas;

    public CMIDlet() {
        instance = this;
        midlet = this;
    }

    public void startApp() {
        // Any later startApp, such as one after pauseApp, reuses the canvas.
        if (canvas == null) {
            canvas = new GameCanvas();
        } else {
            canvas.refresh();
        }
    }

    public void pauseApp() {
        GameCanvas.pause();
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
