/*
 * Drives a simulated phone through the teaser menu with key presses and typed answers. It checks
 * screen text, list marks and fields read from the running game. The helpers marks and solve share
 * one phone: solve types an answer, confirms it and waits for the next screen, while marks reads
 * three list items. One test solves teasers, resets them, then solves all seven and enters a name
 * into the time table. The other resets both hall of fame tables and compares them with their
 * default rows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The brain teasers and the hall of fame
public class TeaserHallTest {
    // The solved marks of the three teasers in the list, 103 solved, 102 not
    private static String marks(Phone phone) throws Exception {
        // The leading empty string forces string joining, so the three ints become nine digits
        // such as 103102102 instead of being summed to 307.
        return "" + phone.item(1, "barIndex") + phone.item(3, "barIndex") + phone.item(5, "barIndex");
    }

    // A wrong answer (next 0) goes back to the list, a right one to the dialogue, skipped to next
    private static void solve(Phone phone, String answer, int next) throws Exception {
        phone.tap(answer);
        phone.press(Phone.FIRE);
        // The wait is for screen 16 on a wrong answer and 37 otherwise, so a last solve with next
        // 38 still waits on 37 before pressing on to 38.
        phone.await(next == 0 ? 16 : 37);
        if (next > 0) {
            phone.pressUntil(Phone.RIGHT_SOFT, next);
        }
    }

    @Test
    public void teasersOpenAtIq110AndAllSevenSolvedGiveATopTime() throws Exception {
        try (Phone phone = new Phone().toPlayMenu()) {
            // Before openTeasers the same menu choice shows text 67 rather than the teaser list.
            phone.choose(4, 14);
            assertTrue(phone.screen().contains(phone.text(67)));
            phone.pressUntil(Phone.RIGHT_SOFT, 5);
            phone.openTeasers();
            phone.choose(4, 14);
            phone.pressUntil(Phone.RIGHT_SOFT, 16);
            assertTrue(phone.screen().startsWith("Teaser 1\nTeaser 2\nTeaser 3\nReset\n"));
            assertEquals("102102102", marks(phone));
            phone.pressUntil(Phone.FIRE, 35);
            String screen = phone.screen();
            // A teaser not yet played shows a timer starting at 00:0 and its question text 3000.
            assertTrue(screen, screen.startsWith("Teaser 1\n00:0") && screen.contains(phone.text(3000) + "\n\nBack"));
            assertEquals(202, phone.item(4, "iconIndex"));
            phone.press(Phone.RIGHT);
            phone.see("Teaser 2\n");
            phone.press(Phone.LEFT);
            phone.see("Teaser 1\n");
            // The wrong answer leaves every mark at 102.
            solve(phone, "car", 0);
            assertEquals("102102102", marks(phone));
            phone.pressUntil(Phone.FIRE, 35);
            solve(phone, "towel", 16);
            assertEquals("103102102", marks(phone));
            phone.pressUntil(Phone.FIRE, 35);
            phone.press(Phone.LEFT);
            phone.see("Teaser 1\n");
            phone.see(phone.text(92));
            phone.pressUntil(Phone.RIGHT_SOFT, 16);
            phone.pressUntil(Phone.RIGHT_SOFT, 5);
            phone.choose(4, 14);
            phone.pressUntil(Phone.RIGHT_SOFT, 16);
            assertEquals("103102102", marks(phone));
            // Two left soft presses from the list, through screens 9 and 48, clear every solved
            // mark after text 83 is shown.
            phone.pressUntil(Phone.LEFT_SOFT, 9);
            assertTrue(phone.screen().contains(phone.text(78)));
            phone.pressUntil(Phone.LEFT_SOFT, 48);
            assertTrue(phone.screen().contains(phone.text(83)));
            phone.await(16);
            assertEquals("102102102", marks(phone));
            for (int n = 0; n < 7; n++) {
                phone.pressUntil(Phone.FIRE, 35);
                // The answer text id is 3001 plus twice the selected index, so teaser 0 uses 3001
                // and teaser 2 uses 3005, whatever order FIRE opens them in.
                int teaser = (Integer) Phone.field(phone.game(), "selectedItem");
                solve(phone, phone.text(3001 + 2 * teaser), n < 6 ? 16 : 38);
            }
            // bestTime is held in milliseconds and divided by 1000 into seconds for
            // formatDuration, so 95000 becomes 95.
            int time = (int) ((Long) phone.get("QuizCanvas", "bestTime") / 1000);
            phone.pressUntil(Phone.RIGHT_SOFT, 39);
            phone.tap("zoe");
            phone.pressUntil(Phone.FIRE, 41);
            String total = (String) phone.call(phone.game(), "formatDuration", time);
            assertTrue(phone.screen(), phone.screen().matches("(?s)Zoe\\.+" + total + "\naaaaaaa\\.+7m,0s\n.*"));
        }
    }

    @Test
    public void hallOfFameTablesResetToTheirDefaultsAfterAConfirm() throws Exception {
        try (Phone phone = new Phone().toPlayMenu()) {
            phone.openTeasers();
            phone.choose(5, 15);
            phone.choose(0, 42);
            String scores = phone.screen();
            assertTrue(scores.matches("(?s)Iq\\.+155\naaaaaaa\\.+100\n.*ddddddd\\.+70\nReset\nBack\n"));
            phone.pressUntil(Phone.LEFT_SOFT, 9);
            // From screen 9, right soft leaves the table unchanged, while left soft leads through
            // screen 26.
            phone.pressUntil(Phone.RIGHT_SOFT, 42);
            assertEquals(scores, phone.screen());
            phone.pressUntil(Phone.LEFT_SOFT, 9);
            phone.pressUntil(Phone.LEFT_SOFT, 26);
            assertTrue(phone.screen().contains(phone.text(81)));
            phone.await(42);
            // After the reset the Iq row is gone and eeeeeee at 60 closes the table.
            assertTrue(phone.screen().matches("(?s)aaaaaaa\\.+100\n.*eeeeeee\\.+60\nReset\nBack\n"));
            phone.pressUntil(Phone.RIGHT_SOFT, 15);
            phone.choose(1, 41);
            // The time table already holds its defaults here, so the same pattern must match both
            // before and after its reset.
            String times = "(?s)aaaaaaa\\.+7m,0s\n.*eeeeeee\\.+11m,0s\nReset\nBack\n";
            assertTrue(phone.screen().matches(times));
            phone.pressUntil(Phone.LEFT_SOFT, 9);
            phone.pressUntil(Phone.LEFT_SOFT, 26);
            assertTrue(phone.screen().contains(phone.text(82)));
            phone.await(41);
            assertTrue(phone.screen().matches(times));
            phone.pressUntil(Phone.RIGHT_SOFT, 15);
            phone.pressUntil(Phone.RIGHT_SOFT, 5);
        }
    }
}
