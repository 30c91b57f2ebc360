/*
 * Checks the main menu's text screens, the sound and vibration options, exit, and pausing. Each
 * test starts a fresh in-memory Phone, taken either to the main menu with sound off or only to the
 * sound prompt. Values are read by reflection from the game's statics and screen items after each
 * state is awaited.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The text screens, the options, exit and pause
public class MenuScreensTest {
    @Test
    public void textScreensShowHelpAboutAndCreditsAndScroll() throws Exception {
        try (Phone phone = new Phone().toMainMenu()) {
            phone.choose(2, 6);
            assertTrue(phone.screen().contains(phone.text(27)));
            Object body = phone.items()[2];
            assertEquals(0, Phone.field(body, "firstLine"));
            phone.press(Phone.DOWN);
            assertEquals(1, Phone.field(body, "firstLine"));
            phone.press(Phone.RIGHT_SOFT);
            phone.await(2);
            phone.choose(3, 7);
            String about = phone.screen();
            // About shows the JAD's MIDlet properties joined by '|', then text 16.
            assertTrue(about, about.contains("|MIDlet Vendor: Example Games|MIDlet Name: IQ Booster|MIDlet Version: 1.0.0||" + phone.text(16)));
            phone.press(Phone.RIGHT_SOFT);
            phone.await(2);
            phone.choose(4, 8);
            assertTrue(phone.screen().contains(phone.text(18)));
        }
    }

    @Test
    public void optionsTurnSoundAndVibrationOnAndOff() throws Exception {
        try (Phone phone = new Phone().toMainMenu()) {
            phone.choose(1, 23);
            // Sound starts off here, so the sound screen shows text 32, and LEFT_SOFT turns sound
            // on with a pop-up (26) that closes by itself back to 23.
            phone.choose(0, 25);
            assertTrue(phone.screen().contains(phone.text(32)));
            phone.press(Phone.LEFT_SOFT);
            phone.await(26);
            assertTrue(phone.screen().contains(phone.text(36)));
            assertEquals(false, phone.get("ImageBank", "soundMuted"));
            phone.await(23);
            phone.choose(1, 24);
            assertTrue(phone.screen().contains(phone.text(39)));
            phone.press(Phone.LEFT_SOFT);
            phone.await(26);
            assertTrue(phone.screen().contains(phone.text(43)));
            assertEquals(true, phone.get("QuizCanvas", "vibrationOn"));
            phone.await(23);
            // No keeps the setting as it is, and no pop-up follows
            phone.choose(0, 25);
            // With sound now on, the same screen shows text 33 instead of 32.
            assertTrue(phone.screen().contains(phone.text(33)));
            phone.press(Phone.RIGHT_SOFT);
            phone.await(23);
            assertEquals(false, phone.get("ImageBank", "soundMuted"));
        }
    }

    @Test
    public void exitAsksFirstAndEndsTheMidlet() throws Exception {
        try (Phone phone = new Phone().toMainMenu()) {
            phone.choose(5, 9);
            assertTrue(phone.screen().contains(phone.text(21)));
            phone.press(Phone.RIGHT_SOFT);
            // RIGHT_SOFT declined the first exit prompt, so it is opened again and confirmed with
            // LEFT_SOFT.
            phone.choose(5, 9);
            phone.press(Phone.LEFT_SOFT);
            Thread.sleep(300);
            assertEquals(true, phone.get("GameCanvas", "quit"));
            Object midlet = phone.get("CMIDlet", "instance");
            // The bridge class is loaded through the MIDlet's own loader, since the emulator
            // classes live in Phone's separate class loader; a null context means the MIDlet was
            // destroyed.
            Class<?> bridge = midlet.getClass().getClassLoader().loadClass("org.microemu.MIDletBridge");
            assertEquals(null, bridge.getMethod("getMIDletContext", midlet.getClass().getSuperclass()).invoke(null, midlet));
        }
    }

    @Test
    public void hidingPausesTheTimersAndShowingGoesOn() throws Exception {
        try (Phone phone = new Phone()) {
            phone.await(4);
            phone.press(Phone.LEFT_SOFT);
            phone.await(26);
            // Hidden during the sound pop-up, the game is still on 26 after 3 s, so the pop-up's
            // timer is paused; showing it lets it go on to 1.
            phone.call(phone.canvas, "hideNotify");
            Thread.sleep(3000);
            assertEquals(26, phone.state());
            phone.call(phone.canvas, "showNotify");
            phone.await(1);
        }
    }
}
