import java.util.Enumeration;
import java.util.Hashtable;

// The game's clock and its timers; a timer presses its key (see KeyState) each time its interval passes.
public final class Lifecycle {
    // The clock reads the time since startTime; moving startTime on leaves a pause out
    public static long startTime;
    private static boolean paused;
    private static int nextId = 0;
    // id -> {interval, key, repeat (0 or 1), running (0 or 1), elapsed ms, next press at (ms elapsed), last read of the clock}
    private static final Hashtable timers = new Hashtable();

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

    private static long[] timer(int id) {
        return (long[]) timers.get(new Integer(id));
    }

    // Counts the time of the running timers and presses the keys of those whose interval has passed
    public final static void update() {
        if (paused) {
            return;
        }
        long time = now();
        for (Enumeration e = timers.elements(); e.hasMoreElements();) {
            long[] t = (long[]) e.nextElement();
            if (t[3] == 0) {
                t[6] = time;
                continue;
            }
            t[4] += time - t[6];
            t[6] = time;
            if (t[5] >= 0 && t[4] >= t[5]) {
                KeyState.press((int) t[1]);
                t[5] = (t[2] == 1) ? Math.max(t[5] + t[0], t[4] + 1) : -1;
            }
        }
    }

    // A new running timer
    public final static int createTimer(int interval, int key, boolean repeat) {
        int id = nextId++;
        timers.put(new Integer(id), new long[7]);
        setTimer(id, 0, interval, key, repeat);
        return id;
    }

    // Sets a timer's interval, key and repeat, as if elapsed ms had already passed
    public final static void setTimer(int id, int elapsed, int interval, int key, boolean repeat) {
        long[] t = timer(id);
        if (t == null) {
            return;
        }
        t[0] = interval;
        t[1] = key;
        t[2] = repeat ? 1 : 0;
        t[3] = 1;
        t[4] = elapsed;
        t[5] = (elapsed / interval + 1) * interval;
        t[6] = now();
    }

    public final static void startTimer(int id) {
        long[] t = timer(id);
        if (t != null && t[3] == 0) {
            t[3] = 1;
            t[6] = now();
        }
    }

    public final static void pauseTimer(int id) {
        long[] t = timer(id);
        if (t != null && t[3] == 1) {
            t[4] += now() - t[6];
            t[3] = 0;
        }
    }

    public final static void rewindTimer(int id) {
        long[] t = timer(id);
        if (t != null) {
            t[4] = 0;
            t[5] = t[0];
            t[6] = now();
        }
    }

    public final static void stopTimer(int id) {
        timers.remove(new Integer(id));
    }

    // Milliseconds the timer has run, -1 for no timer
    public final static int elapsed(int id) {
        long[] t = timer(id);
        if (t == null) {
            return -1;
        }
        return (int) (t[4] + (t[3] == 1 && !paused ? now() - t[6] : 0));
    }

    // The key the timer presses, -1 for no timer
    public final static int timerValue(int id) {
        long[] t = timer(id);
        return (t == null) ? -1 : (int) t[1];
    }
}
