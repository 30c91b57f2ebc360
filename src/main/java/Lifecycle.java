import java.util.Enumeration;
import java.util.Hashtable;

// The game's clock and its timers; a timer presses its key (see KeyState) each time its interval passes.
public final class Lifecycle {
    // The clock reads the time since startTime; moving startTime on leaves a pause out
    public static long startTime;
    private static boolean paused;
    private static int nextId = 0;
    private static final Hashtable timers = new Hashtable();

    private static final class Timer {
        int interval;
        int key;
        boolean repeat;
        boolean running;
        // ms run so far, when the next press is due (-1: none), the clock when last counted
        long elapsed;
        long nextPress;
        long lastRead;
    }

    public final static void init() {
        startTime = System.currentTimeMillis();
        paused = false;
    }

    public final static void pause() {
        paused = true;
    }

    public final static void resume() {
        paused = false;
    }

    private static long now() {
        return System.currentTimeMillis() - startTime;
    }

    private static Timer timer(int id) {
        return (Timer) timers.get(new Integer(id));
    }

    // Counts the time of the running timers and presses the keys of those whose interval has passed
    public final static void update() {
        if (paused) {
            return;
        }
        long time = now();
        for (Enumeration e = timers.elements(); e.hasMoreElements();) {
            Timer t = (Timer) e.nextElement();
            if (t.running) {
                t.elapsed += time - t.lastRead;
            }
            t.lastRead = time;
            if (t.running && t.nextPress >= 0 && t.elapsed >= t.nextPress) {
                KeyState.press(t.key);
                t.nextPress = t.repeat ? Math.max(t.nextPress + t.interval, t.elapsed + 1) : -1;
            }
        }
    }

    // A new running timer
    public final static int createTimer(int interval, int key, boolean repeat) {
        int id = nextId++;
        timers.put(new Integer(id), new Timer());
        setTimer(id, 0, interval, key, repeat);
        return id;
    }

    // Sets a timer's interval, key and repeat, as if elapsed ms had already passed, and runs it
    public final static void setTimer(int id, int elapsed, int interval, int key, boolean repeat) {
        Timer t = timer(id);
        if (t == null) {
            return;
        }
        t.interval = interval;
        t.key = key;
        t.repeat = repeat;
        t.running = true;
        t.elapsed = elapsed;
        t.nextPress = (elapsed / interval + 1) * interval;
        t.lastRead = now();
    }

    public final static void startTimer(int id) {
        Timer t = timer(id);
        if (t != null && !t.running) {
            t.running = true;
            t.lastRead = now();
        }
    }

    public final static void pauseTimer(int id) {
        Timer t = timer(id);
        if (t != null && t.running) {
            t.elapsed += now() - t.lastRead;
            t.lastRead = now();
            t.running = false;
        }
    }

    public final static void rewindTimer(int id) {
        Timer t = timer(id);
        if (t != null) {
            t.elapsed = 0;
            t.nextPress = t.interval;
            t.lastRead = now();
        }
    }

    public final static void stopTimer(int id) {
        timers.remove(new Integer(id));
    }

    // Milliseconds the timer has run, -1 for no timer
    public final static int elapsed(int id) {
        Timer t = timer(id);
        if (t == null) {
            return -1;
        }
        return (int) (t.elapsed + (t.running && !paused ? now() - t.lastRead : 0));
    }

    // The key the timer presses, -1 for no timer
    public final static int timerValue(int id) {
        Timer t = timer(id);
        return (t == null) ? -1 : t.key;
    }
}
