/*
 * Starts the game from the loading bar and follows it through the sound prompt (4), the status
 * pop-up (26) and the intro (1) to the main menu (2). It does this once with sound turned on and
 * once with it off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Loading bar, sound prompt, status pop-up, intro, main menu
public class StartTest {
    @Test
    public void loadsAsksForSoundAndReachesTheMainMenu() throws Exception {
        try (Phone phone = new Phone()) {
            phone.await(4);
            // Loading is complete at the prompt: stepsDone has reached totalSteps.
            assertEquals(Phone.field(phone.game(), "totalSteps"), Phone.field(phone.game(), "stepsDone"));
            assertTrue(phone.screen().contains("Do you want sound?"));
            phone.press(Phone.LEFT_SOFT);
            phone.await(26);
            assertTrue(phone.screen().contains("Sound is on"));
            assertEquals(false, phone.get("ImageBank", "soundMuted"));
            phone.await(1);
            phone.press(Phone.FIRE);
            phone.await(2);
            String menu = phone.screen();
            assertTrue(menu, menu.contains("Play\nOptions\nHelp\nAbout\nCredits\nExit"));
        }
    }

    @Test
    public void withoutSoundTheIntroEndsByItselfAndTheMenuSlidesIn() throws Exception {
        try (Phone phone = new Phone()) {
            phone.await(4);
            phone.press(Phone.RIGHT_SOFT);
            phone.await(26);
            assertTrue(phone.screen().contains("Sound is off"));
            assertEquals(true, phone.get("ImageBank", "soundMuted"));
            phone.await(1);
            long start = System.currentTimeMillis();
            phone.await(2);
            // Without sound, the intro runs for more than 7 s before the menu comes up by itself.
            assertTrue(System.currentTimeMillis() - start > 7000);
            Object viewport = phone.item(1, "viewport");
            // The first menu item slides in from the right, starting past 117 and resting at 117
            // within 1.5 s.
            assertTrue((Integer) Phone.field(viewport, "left") > 117);
            Thread.sleep(1500);
            assertEquals(117, Phone.field(viewport, "left"));
            phone.press(Phone.DOWN);
            assertTrue(phone.screen().startsWith(phone.text(45)));
        }
    }
}
