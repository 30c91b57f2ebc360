/*
 * Plays the IQ test through Phone, with each question's outcome given by an IntPredicate over its
 * number 0 to 29. The tests check the result line, the score, the hall of fame, undoing an answer,
 * and leaving and resuming a test. Tests using a file record store empty it with Phone.fresh, run
 * a first Phone, then start a second Phone on the same id. The second Phone begins with fresh
 * statics, so it sees only what the store kept, and the store is emptied again at the end. The
 * helpers read item edges, the dialogue's line on the board and the expected result line, and fire
 * through a dialogue until a text shows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.function.IntPredicate;
import org.junit.Test;

// The IQ test, leaving and resuming it, what the record store keeps over a restart
public class IqTestTest {
    @Test
    public void allRightScores155OpensTheTeasersAndScoreAndTeaserProgressSurviveARestart() throws Exception {
        try (Phone phone = new Phone("file", Phone.fresh("iq-saved")).toPlayMenu()) {
            phone.playIqTest(n -> true);
            String line = resultLine(phone);
            assertTrue(showLine(phone, line).contains(line + "\n"));
            phone.pressUntil(Phone.RIGHT_SOFT, 19);
            // The score screen shows text 66 followed by the score, 155 for all 30 right.
            assertTrue(phone.screen().contains(phone.text(66) + "\n155\n"));
            phone.pressUntil(Phone.LEFT_SOFT, 20);
            // the marker (item 9) stands at x = score on the curve (item 6)
            assertEquals(155, (edge(phone, 9, "left") + edge(phone, 9, "right")) / 2 - edge(phone, 6, "left"));
            phone.pressUntil(Phone.RIGHT_SOFT, 19);
            phone.pressUntil(Phone.FIRE, 47);
            // Typed as jam, the name appears capitalised as Jam in the hall of fame.
            phone.tap("jam");
            phone.pressUntil(Phone.FIRE, 42);
            String hall = phone.screen();
            // Jam with 155 heads the list above the entry aaaaaaa with 100, and ddddddd with 70
            // comes last, with dots padding each line.
            assertTrue(hall, hall.matches("Jam\\.*155\naaaaaaa\\.*100\n(?s).*\nddddddd\\.*70\nMenu\n"));
            phone.pressUntil(Phone.RIGHT_SOFT, 5);
            phone.choose(4, 14);
            // With the teasers open, row 4's screen (14) no longer shows text 67.
            assertFalse(phone.screen().contains(phone.text(67)));
            phone.pressUntil(Phone.RIGHT_SOFT, 16);
            phone.press(Phone.DOWN);
            phone.pressUntil(Phone.FIRE, 35);
            // Waiting 1.5 s before typing 5 keeps teaser 2's stored time above 00:00, which the
            // second start checks.
            Thread.sleep(1500);
            phone.tap("5");
            phone.pressUntil(Phone.FIRE, 36);
            phone.await(37);
        }
        // A second Phone on the same store id; its fresh statics mean the hall and teaser marks
        // below can come only from the record store.
        try (Phone phone = new Phone("file", "iq-saved").toPlayMenu()) {
            phone.choose(5, 15);
            phone.choose(0, 42);
            assertTrue(phone.screen().matches("Jam\\.*155\naaaaaaa\\.*100\n(?s).*"));
            phone.pressUntil(Phone.RIGHT_SOFT, 15);
            phone.pressUntil(Phone.RIGHT_SOFT, 5);
            phone.choose(4, 14);
            phone.pressUntil(Phone.RIGHT_SOFT, 16);
            // marks of teasers 1 and 2: 102 open, 103 solved
            assertEquals("102 103", phone.item(1, "barIndex") + " " + phone.item(3, "barIndex"));
            phone.pressUntil(Phone.FIRE, 35);
            assertFalse(phone.item(2, "text").equals("00:00"));
        }
        // Empties the store again so a later run starts without this score.
        Phone.fresh("iq-saved");
    }

    @Test
    public void backUndoesAnAnswerAndFewRightCutTheResultLine() throws Exception {
        try (Phone phone = new Phone().toPlayMenu()) {
            phone.startIqTest();
            // the second question given two pictures in the plain layout shows both
            int[][] second = (int[][]) ((Vector<?>) Phone.field(phone.bank(), "questions")).elementAt(((int[]) phone.get("ImageBank", "ids"))[1]);
            second[0][1] = 1;
            second[1] = new int[]{120, 121};
            phone.answer(true);
            // Collects every item's icon, since the two pictures may sit at any index.
            Set<Object> icons = new HashSet<>();
            for (int i = 0; i < phone.count(); i++) {
                icons.add(phone.item(i, "iconIndex"));
            }
            assertTrue(icons.toString(), icons.containsAll(Set.of(120, 121)));
            assertTrue(phone.screen().contains(phone.text(1) + "\n"));
            // RIGHT_SOFT takes back the answer just given, returning the test to question 0 with
            // currentState 0.
            phone.press(Phone.RIGHT_SOFT);
            assertEquals(0, phone.get("ImageBank", "currentState"));
            // Question 0 is answered again, this time wrong, so the undone right answer no longer
            // counts.
            phone.answer(false);
            // right: 2 of page 1, 3 of page 2, 3 of page 3
            phone.answerIqTest(1, 30, n -> n % 10 < 3);
            String line = resultLine(phone);
            // Keeps the line up to the period of its last ". "; e.g. "A. B. C" becomes "A. B.", so
            // a low score must show the shorter line and not the full one.
            String cut = line.substring(0, line.lastIndexOf(". ") + 1);
            String shown = showLine(phone, cut);
            assertTrue(shown, shown.contains(cut + "\n") && !shown.contains(line));
            phone.pressUntil(Phone.RIGHT_SOFT, 19);
            assertTrue(phone.screen().contains("\n105\n"));
        }
    }

    @Test
    public void aLeftTestResumesWhereItWasLeftWithItsAnswersAlsoAfterARestart() throws Exception {
        // right: 4 of page 1, 3 of page 2, 3 of page 3
        IntPredicate right = n -> n % 3 == 0;
        Object line;
        int question;
        try (Phone phone = new Phone("file", Phone.fresh("iq-resume")).toPlayMenu()) {
            phone.startIqTest();
            phone.answerIqTest(0, 13, right);
            Object left = phone.get("QuizCanvas", "currentQuestion");
            // After 13 answers, LEFT_SOFT leaves the test through 9 back to the menu (5).
            phone.pressUntil(Phone.LEFT_SOFT, 9);
            phone.pressUntil(Phone.LEFT_SOFT, 5);
            // Row 0 now opens 46, which offers texts 74 and 75; row 1 resumes the test at the
            // question left.
            phone.choose(0, 46);
            assertTrue(phone.screen().contains(phone.text(74) + "\n" + phone.text(75) + "\n"));
            phone.choose(1, 27);
            assertEquals(left, phone.get("QuizCanvas", "currentQuestion"));
            assertTrue(phone.screen().contains(phone.text(1) + "\n"));
            phone.answerIqTest(13, 20, right);
            // Question 20 starts a new page, so the test stops on the dialogue between pages (17);
            // its line and the id at position 20 are kept for after the restart.
            phone.await(17);
            line = dialogueLine(phone);
            question = ((int[]) phone.get("ImageBank", "ids"))[20];
            phone.pressUntil(Phone.LEFT_SOFT, 50);
            phone.pressUntil(Phone.LEFT_SOFT, 5);
        }
        try (Phone phone = new Phone("file", "iq-resume").toPlayMenu()) {
            phone.choose(0, 46);
            // After the restart, resuming reopens the same dialogue, and the first question after
            // it is the one kept.
            phone.choose(1, 17);
            assertEquals(line, dialogueLine(phone));
            phone.pressUntil(Phone.RIGHT_SOFT, 27);
            assertEquals(question, phone.get("QuizCanvas", "currentQuestion"));
            phone.answerIqTest(20, 30, right);
            phone.pressUntil(Phone.RIGHT_SOFT, 19);
            assertTrue(phone.screen().contains("\n107\n"));
        }
        Phone.fresh("iq-resume");
    }

    private static int edge(Phone phone, int item, String side) throws Exception {
        return (Integer) Phone.field(phone.item(item, "viewport"), side);
    }

    // The dialogue's line once it is on the board (item 6)
    private static Object dialogueLine(Phone phone) throws Exception {
        // Waits up to 100 × 20 ms = 2 s, and returns null if item 6 still has no text.
        for (int n = 0; n < 100 && phone.item(6, "text") == null; n++) {
            Thread.sleep(20);
        }
        return phone.item(6, "text");
    }

    private static String resultLine(Phone phone) throws Exception {
        phone.await(18);
        // levelOffset / 4 picks the line: offsets 0 to 3 give text 1342, 4 to 7 give 1363, and 8
        // to 11 give 1380.
        return phone.text(new int[]{1342, 1363, 1380}[(Byte) phone.get("QuizCanvas", "levelOffset") / 4]);
    }

    // Fires through a dialogue until a text shows; returns the screen
    private static String showLine(Phone phone, String text) throws Exception {
        // Up to 30 FIREs 200 ms apart; the screen is returned even when the text never shows, so
        // callers assert on it.
        for (int n = 0; n < 30 && !phone.screen().contains(text); n++) {
            phone.press(Phone.FIRE);
            Thread.sleep(200);
        }
        return phone.screen();
    }
}
