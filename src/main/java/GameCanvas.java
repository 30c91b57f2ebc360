/*
 * Runs the game as a full-screen 240 by 320 canvas with its own loop thread, which the constructor
 * starts. Key events arrive on the platform's event thread. mapKey turns them into small game
 * codes, which wait in keyQueue until each loop pass moves them into KeyState, ticks the
 * QuizCanvas and forces a repaint. paint either redraws only the bottom strip when QuizCanvas asks
 * for it, or clears the screen and lets the game draw. hideNotify and showNotify freeze the loop
 * through the shared static paused flag, save data on hide, and on show shift the Lifecycle time
 * base so that hidden time is not counted.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    public QuizCanvas game = new QuizCanvas();
    /**
     * Time the canvas was hidden, or 0 when no hide is pending; showNotify turns it into
     * pausedDuration and clears it.
     */
    public static long pauseStart;
    public static long pausedDuration;
    /**
     * While true, the loop skips ticks and key handling, and paint draws nothing.
     */
    public static boolean paused = false;
    /**
     * paint returns at once while this is false.
     */
    public static boolean ready = true;
    /**
     * Setting this ends the loop in run, which then destroys the application.
     */
    public static boolean quit = false;
    public static boolean animating;
    public static boolean fullRedraw;
    /**
     * When true, mapKey turns number keys 2, 4, 5, 6 and 8 into direction and fire codes instead
     * of digits.
     */
    public static boolean numpadAltKeys = true;
    /**
     * Set by the loop thread; the full-screen part of paint does nothing until then.
     */
    public boolean started;
    // Keys come on the host's thread; the loop hands them to KeyState between ticks
    private final Vector keyQueue = new Vector();

    public GameCanvas() {
        Lifecycle.init();


        // Replaces the instance created by the field initializer.
        game = new QuizCanvas();
        Display.getDisplay(CMIDlet.instance).setCurrent(this);
        setFullScreenMode(true);


        // The loop runs on its own thread, so the constructor returns to the platform once the
        // canvas is shown.
        new Thread(this).start();
    }


    /**
     * Brings a paused canvas back to the front and clears the pause before asking for a repaint;
     * when not paused, only the repaint happens.
     */
    public final void refresh() {


        if (paused) {
            paused = false;
            Display.getDisplay(CMIDlet.instance).setCurrent(this);
        }

        repaint();
    }


    /**
     * Only sets the flag; the loop keeps spinning but stops ticking and draining keys until
     * refresh or showNotify clears it.
     */
    public final static void pause() {
        paused = true;
    }


    public final static void collectGarbage() {
        System.gc();
    }


    /**
     * Each pass yields first so the event thread can deliver keys and paints. While paused, queued
     * keys stay in keyQueue and are handed over on the first pass after the pause ends.
     */
    public final void run() {
        started = true;
        quit = false;

        while (!quit) {
            Thread.yield();


            long startTime = System.currentTimeMillis();


            if (!paused) {
                // Keys pressed since the last tick count from this one
                while (!keyQueue.isEmpty()) {
                    KeyState.press(((Integer) keyQueue.firstElement()).intValue());
                    keyQueue.removeElementAt(0);
                }

                game.tick();
                repaint();
                // serviceRepaints blocks until paint has run, so each tick is drawn before the
                // next one starts.
                serviceRepaints();
            }
        }


        // Reached only after quit is set.
        CMIDlet.instance.destroyApp(true);
    }


    /**
     * A paused or not-ready canvas draws nothing. A pending strip request takes priority over the
     * full redraw and is consumed here, so the next paint without a new request draws the whole
     * screen.
     */
    public final void paint(Graphics g) {
        if (!paused && ready) {
            // Only the bottom strip needs redrawing
            if (QuizCanvas.repaintRequested) {
                // The clip keeps the white fill and the image inside pixel rows 301 to 319,
                // whatever size the fill is given.
                g.setClip(0, 301, 240, 19);
                GameGraphics r = new GameGraphics(0, 301, 240, 320);


                g.setColor(0xffffff);
                g.fillRect(r.left, r.top, r.right, r.bottom);
                // Image 6 is centred horizontally at x 120 with its top at row 303.
                g.drawImage(ImageBank.images[6], 120, 303, Graphics.TOP | Graphics.HCENTER);


                QuizCanvas.repaintRequested = false;
                return;
            }
        } else {
            return;
        }

        if (false == started) {
            return;
        }

        try {
            g.setClip(0, 0, 240, 320);

            g.setColor(0xffffff);
            g.fillRect(0, 0, 240, 320);

            game.paint(g);
            // After a full redraw, a collection is forced when free heap drops below 20000 bytes.
            if (Runtime.getRuntime().freeMemory() < 20000) {
                System.gc();
            }
        } catch (Exception err) {
            System.out.println("paint : " + err.toString());
        }
    }


    /**
     * Pauses the loop, records when the hide began, lets the resource holder react and writes the
     * save record through SaveData.save.
     */
    public final void hideNotify() {
        Lifecycle.pause();
        pauseStart = System.currentTimeMillis();
        paused = true;
        QuizCanvas.resources.onHide();
        SaveData.save();
    }


    /**
     * Example: hidden at 10000 ms and shown at 13500 ms gives pausedDuration 3500, which is added
     * to Lifecycle.startTime after Lifecycle.resume. A game in progress is put into state 16
     * before the loop resumes.
     */
    public final void showNotify() {
        if (pauseStart != 0) {
            pausedDuration = System.currentTimeMillis() - pauseStart;
            pauseStart = 0;
        }


        if (QuizCanvas.inGame) {
            QuizCanvas.state = 16;
        }

        Lifecycle.resume();
        // Shift the time base so the pause is not counted
        if (pausedDuration > 0) {
            Lifecycle.startTime += pausedDuration;
        }

        paused = false;
        repaint();
    }


    /**
     * Codes -20 to -25 are dropped entirely. Any other non-zero code queues the marker 40 after
     * its own mapped code, so even an unmapped key reaches KeyState as 40.
     */
    public final void keyPressed(int code) {
        switch (code) {
            case -20:
            case -21:
            case -25:
            case -22:
            case -23:
            case -24:
                return;
        }


        // A key mapKey does not know (-1) is left out
        int key = mapKey(code);
        if (key >= 0) {
            keyQueue.addElement(new Integer(key));
        }

        // 40 marks that some key was pressed
        if (0 != code) {
            keyQueue.addElement(new Integer(40));
        }
    }


    /**
     * Held keys add nothing further to the queue.
     */
    public final void keyRepeated(int code) {
    }


    /**
     * Releases are queued as the mapped code plus 20, so fire 18 becomes 38, and KeyState.press
     * sets them like any press; no marker 40 is added here.
     */
    public final void keyReleased(int code) {
        switch (code) {
            case -20:
            case -21:
            case -25:
            case -22:
            case -23:
            case -24:
                return;
        }

        int key = mapKey(code);
        if (key >= 0) {
            keyQueue.addElement(new Integer(key + 20));
        }
    }

    // 12 up, 13 down, 14 left, 15 right, 16 and 17 soft keys, 18 fire, 19 clear
    private int mapKey(int keyCode) {
        // Identity table from key offset to digit: KEY_NUM7 minus KEY_NUM0 is 7, which maps to 7.
        int[] numberKeys = {
            0,
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            8,
            9
        };

        // Platform codes -1 to -8 and -11 are checked first, so they win over the number-key
        // rules; -11 and the star key both give 10.
        switch (keyCode) {
            case -11:
                return 10;
            case -8:
                return 19;
            case -7:
                return 17;
            case -6:
                return 16;
            case -5:
                return 18;
            case -4:
                return 15;
            case -3:
                return 14;
            case -2:
                return 13;
            case -1:
                return 12;
            case Canvas.KEY_POUND:
                return 11;
            case Canvas.KEY_STAR:
                return 10;

            default:
                break;
        }

        // Number keys 2, 4, 5, 6 and 8 double as directions and fire
        if (numpadAltKeys) {
            switch (keyCode) {
                case Canvas.KEY_NUM2:
                    return 12;
                case Canvas.KEY_NUM4:
                    return 14;
                case Canvas.KEY_NUM5:
                    return 18;
                case Canvas.KEY_NUM6:
                    return 15;
                case Canvas.KEY_NUM8:
                    return 13;
            }
        }


        // Reached with 2, 4, 5, 6 or 8 only when numpadAltKeys is false; codes outside the digit
        // range give -1.
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return numberKeys[keyCode - Canvas.KEY_NUM0];
        }

        return -1;
    }
}
