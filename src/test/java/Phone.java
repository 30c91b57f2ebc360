import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;
import java.util.function.IntPredicate;

// The real MIDlet started headless in MicroEmulator, in a class loader of its own so that each start
// begins with fresh statics, as a new start of the phone's VM would; driven by keys on its canvas.
final class Phone implements AutoCloseable {
    // MIDP key codes of MicroEmulator's device; digits are '0'..'9'
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;
    /**
     * Multi-tap letters of keys 2..9; keys 0 and 1 carry none.
     */
    private static final String[] LETTERS = {"", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};

    private final ClassLoader loader;
    final Object canvas;

    // rms: "memory", or "file" with an id that names the record store folder kept between starts
    Phone(String rms, String id) throws Exception {
        // The parent is the platform loader, so the game and MicroEmulator are loaded anew from
        // their locations and not shared with the test's class path.
        URL game = CMIDlet.class.getProtectionDomain().getCodeSource().getLocation();
        URL host = Class.forName("org.microemu.app.Headless").getProtectionDomain().getCodeSource().getLocation();
        loader = new URLClassLoader(new URL[]{game, host}, ClassLoader.getPlatformClassLoader());
        Method main = loader.loadClass("org.microemu.app.Headless").getMethod("main", String[].class);
        String jad = new File("target/IQBooster.jad").getAbsolutePath();
        // A 240 x 320 screen: choose() takes left < 240 as inside it.
        main.invoke(null, (Object) new String[]{"--usesystemclassloader", "--rms", rms, "--id", id, "--quiet",
            "--resizableDevice", "240", "320", "--propertiesjad", jad, "CMIDlet"});
        Object c = null;
        // Polls up to 10 s for the canvas; it stays null if the MIDlet never sets it.
        for (long end = System.currentTimeMillis() + 10000; c == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            c = get("CMIDlet", "canvas");
        }
        canvas = c;
    }

    Phone() throws Exception {
        this("memory", "test");
    }

    // A file record store of that id, emptied
    static String fresh(String id) {
        // Deleting the file empties the store; a missing file is no error.
        new File(System.getProperty("user.home"), ".microemulator/" + id + "/suite-null/IQBooster.rs").delete();
        return id;
    }

    Object get(String className, String field) throws Exception {
        return read(null, loader.loadClass(className), field);
    }

    static Object field(Object o, String field) throws Exception {
        return read(o, o.getClass(), field);
    }

    private static Object read(Object o, Class<?> c, String name) throws Exception {
        // Walks up the superclasses, since a field may be declared in one of them.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    Object call(Object o, String method, Object... args) throws Exception {
        // Only public methods, inherited ones included. The first with that name and number of
        // arguments is taken, so overloads of equal arity are not told apart.
        for (Method m : o.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                return m.invoke(o, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    // A text of the game's resource bank
    String text(int id) throws Exception {
        return (String) loader.loadClass("ImageBank").getMethod("text", int.class).invoke(null, id);
    }

    Object game() throws Exception {
        return field(canvas, "game");
    }

    Object bank() throws Exception {
        return get("QuizCanvas", "resources");
    }

    int state() throws Exception {
        return (Integer) field(game(), "screenState");
    }

    // The items of the screen, in the order added
    Object[] items() throws Exception {
        return (Object[]) field(((Object[]) field(game(), "screenStack"))[0], "items");
    }

    int count() throws Exception {
        return (Integer) field(((Object[]) field(game(), "screenStack"))[0], "count");
    }

    Object item(int i, String field) throws Exception {
        return field(items()[i], field);
    }

    // A key pressed and released, each waited for until the game has taken it
    void press(int code) throws Exception {
        // mapKey turns the MIDP code into the game's key; its release is tracked as that key + 20.
        Method mapKey = canvas.getClass().getDeclaredMethod("mapKey", int.class);
        mapKey.setAccessible(true);
        int key = (Integer) mapKey.invoke(canvas, code);
        call(canvas, "keyPressed", code);
        taken(key);
        call(canvas, "keyReleased", code);
        taken(key + 20);
    }

    private void taken(int key) throws Exception {
        Vector<?> queue = (Vector<?>) field(canvas, "keyQueue");
        Method pressed = loader.loadClass("KeyState").getMethod("isPressed", int.class);
        // After 3 s this returns without failing; the next await or assert fails instead.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            if (queue.isEmpty() && !(Boolean) pressed.invoke(null, key)) {
                return;
            }
        }
    }

    // Multi-tap: a letter by its digit key pressed so often, a digit once
    void tap(String word) throws Exception {
        int last = -1;
        for (char c : word.toCharArray()) {
            // A digit keeps key c - '0' and one tap. A letter takes its key and one tap more per
            // place, e.g. 'c' is key 2 three times.
            int key = c - '0';
            int taps = 0;
            for (int k = 2; k < 10; k++) {
                if (LETTERS[k].indexOf(c) >= 0) {
                    key = k;
                    taps = LETTERS[k].indexOf(c);
                }
            }
            // the same key again types a new letter once the last one has stood for a second
            Thread.sleep(key == last && Character.isLetter(c) ? 1300 : 0);
            for (; taps >= 0; taps--) {
                // Digit keys send their character code, e.g. '2' is 50.
                press('0' + key);
            }
            last = key;
        }
    }

    // Waits until the game reaches a state; fails the test after 10 s
    void await(int state) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            if (state() == state) {
                Thread.sleep(100);
                return;
            }
        }
        throw new AssertionError("state " + state + " not reached, still in " + state());
    }

    // Presses a key, again after 3 s while the screen did not take it yet, until the game is in the state
    void pressUntil(int code, int state) throws Exception {
        // At most three presses, each given 3 s. Then await allows 10 s more and fails if the
        // state never comes.
        for (int n = 0; n < 3 && state() != state; n++) {
            press(code);
            for (long end = System.currentTimeMillis() + 3000; state() != state && System.currentTimeMillis() < end; Thread.sleep(10)) {
            }
        }
        await(state);
    }

    // Waits up to 5 s for a text on the screen
    void see(String text) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; !screen().contains(text); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(text + " not on the screen:\n" + screen());
            }
        }
    }

    // From the start, sound off, to the main menu (2)
    Phone toMainMenu() throws Exception {
        await(4);
        pressUntil(RIGHT_SOFT, 1);
        pressUntil(FIRE, 2);
        return this;
    }

    // ... and on to the IQ Booster menu (5)
    Phone toPlayMenu() throws Exception {
        toMainMenu();
        choose(0, 5);
        return this;
    }

    // Goes down a menu to its row (0 the first item) and chooses it; the menu takes no key while it slides in
    void choose(int row, int state) throws Exception {
        Object menu = ((Object[]) field(game(), "screenStack"))[0];
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            // Ready once the menu is active and item 1 has slid to left < 240. After 3 s this goes
            // on regardless.
            if ((Boolean) field(menu, "active") && (Integer) field(item(1, "viewport"), "left") < 240) {
                break;
            }
        }
        // Item 0 is not a row, so row r is item r + 1; at most 20 DOWNs.
        for (int n = 0; n < 20 && call(menu, "getSelected") != items()[row + 1]; n++) {
            press(DOWN);
        }
        pressUntil(FIRE, state);
    }

    // Chooses the right option of the question shown, or another, and answers; waits for what follows
    void answer(boolean right) throws Exception {
        int pick = (Integer) call(bank(), "correctAnswer", get("QuizCanvas", "currentQuestion"));
        // A wrong pick is the next option, wrapping round; e.g. with 4 options and 3 right it is
        // 0.
        pick = right ? pick : (pick + 1) % (Integer) get("QuizCanvas", "answerCount");
        while ((Integer) get("QuizCanvas", "selectedIndex") != pick) {
            press(RIGHT);
        }
        fire();
    }

    // Fire, and a wait for the next question or state
    void fire() throws Exception {
        Object panel = get("QuizCanvas", "lastPanel");
        int state = state();
        press(FIRE);
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            // A new panel or state shows the fire was taken. After 3 s this returns with neither.
            if (panel != get("QuizCanvas", "lastPanel") || state != state()) {
                Thread.sleep(100);
                return;
            }
        }
    }

    // From the IQ Booster menu (5) a new IQ test, its intro skipped
    void startIqTest() throws Exception {
        choose(0, 10);
        pressUntil(RIGHT_SOFT, 27);
    }

    // ... with question n answered right where right.test(n); the dialogues between the pages skipped,
    // it ends in the result dialogue (18)
    void playIqTest(IntPredicate right) throws Exception {
        startIqTest();
        answerIqTest(0, 30, right);
    }

    // All right (IQ 155), a name for the hall of fame, and back to the IQ Booster menu
    void openTeasers() throws Exception {
        playIqTest(n -> true);
        pressUntil(RIGHT_SOFT, 19);
        pressUntil(FIRE, 47);
        tap("iq");
        pressUntil(FIRE, 42);
        pressUntil(RIGHT_SOFT, 5);
    }

    void answerIqTest(int from, int to, IntPredicate right) throws Exception {
        for (int n = from; n < to; n++) {
            // State 17 is the dialogue between pages; RIGHT_SOFT skips it to the next question
            // (27).
            if (state() == 17) {
                pressUntil(RIGHT_SOFT, 27);
            }
            answer(right.test(n));
        }
    }

    // Every text on the screen, one item a line
    String screen() throws Exception {
        StringBuilder s = new StringBuilder();
        Object[] stack = (Object[]) field(game(), "screenStack");
        // Screens in stack order; null entries are skipped, and items without text add no line.
        for (Object screen : stack) {
            if (screen == null) {
                continue;
            }
            int count = (Integer) field(screen, "count");
            Object[] items = (Object[]) field(screen, "items");
            for (int i = 0; i < count; i++) {
                Object text = field(items[i], "text");
                if (text != null) {
                    s.append(text).append('\n');
                }
            }
        }
        return s.toString();
    }

    // Ends the game's loop, as Exit does, so that the MIDlet is destroyed
    public void close() throws Exception {
        // quit is a static of this phone's own GameCanvas class, so only this game is ended.
        loader.loadClass("GameCanvas").getField("quit").set(null, true);
        // The game's loop is given 200 ms to see quit.
        Thread.sleep(200);
    }
}
