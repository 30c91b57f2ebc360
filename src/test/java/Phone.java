import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

// The real MIDlet started headless in MicroEmulator, in a class loader of its own so that each start
// begins with fresh statics, as a new start of the phone's VM would; driven by keys on its canvas.
final class Phone implements AutoCloseable {
    // MIDP key codes of MicroEmulator's device
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;

    private final ClassLoader loader;
    final Object canvas;

    // rms: "memory", or "file" with an id that names the record store folder kept between starts
    Phone(String rms, String id) throws Exception {
        URL game = CMIDlet.class.getProtectionDomain().getCodeSource().getLocation();
        URL host = Class.forName("org.microemu.app.Headless").getProtectionDomain().getCodeSource().getLocation();
        loader = new URLClassLoader(new URL[]{game, host}, ClassLoader.getPlatformClassLoader());
        Method main = loader.loadClass("org.microemu.app.Headless").getMethod("main", String[].class);
        String jad = new File("target/IQBooster.jad").getAbsolutePath();
        main.invoke(null, (Object) new String[]{"--usesystemclassloader", "--rms", rms, "--id", id, "--quiet",
            "--resizableDevice", "240", "320", "--propertiesjad", jad, "CMIDlet"});
        Object c = null;
        for (long end = System.currentTimeMillis() + 10000; c == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            c = get("CMIDlet", "canvas");
        }
        canvas = c;
    }

    Phone() throws Exception {
        this("memory", "test");
    }

    Object get(String className, String field) throws Exception {
        return read(null, loader.loadClass(className), field);
    }

    static Object field(Object o, String field) throws Exception {
        return read(o, o.getClass(), field);
    }

    private static Object read(Object o, Class<?> c, String name) throws Exception {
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

    // A text of the game's resource bank
    String text(int id) throws Exception {
        return (String) loader.loadClass("ImageBank").getMethod("text", int.class).invoke(null, id);
    }

    Object game() throws Exception {
        return field(canvas, "game");
    }

    int state() throws Exception {
        return (Integer) field(game(), "screenState");
    }

    void press(int code) throws Exception {
        Method pressed = canvas.getClass().getMethod("keyPressed", int.class);
        Method released = canvas.getClass().getMethod("keyReleased", int.class);
        pressed.invoke(canvas, code);
        Thread.sleep(60);
        released.invoke(canvas, code);
        Thread.sleep(60);
    }

    // Digit keys, as typed on the phone
    void type(String digits) throws Exception {
        for (char c : digits.toCharArray()) {
            press(c);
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

    // Presses a key until the game leaves its state for the one given
    void pressUntil(int code, int state) throws Exception {
        for (int n = 0; n < 40 && state() != state; n++) {
            press(code);
            Thread.sleep(100);
        }
        await(state);
    }

    // Every text on the screen, one item a line
    String screen() throws Exception {
        StringBuilder s = new StringBuilder();
        Object[] stack = (Object[]) field(game(), "screenStack");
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
        loader.loadClass("GameCanvas").getField("running").set(null, true);
        Thread.sleep(200);
    }
}
