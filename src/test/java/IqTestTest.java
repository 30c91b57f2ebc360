import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.function.IntPredicate;
import org.junit.Test;

// Jobs 4, 5 and 13: the IQ test, leaving and resuming it, what the record store keeps over a restart
public class IqTestTest {
    @Test
    public void allRightScores155OpensTheTeasersAndScoreAndTeaserProgressSurviveARestart() throws Exception {
        try (Phone phone = new Phone("file", fresh("iq-saved"))) {
            toIqMenu(phone);
            playIqTest(phone, 30, n -> true);
            String line = resultLine(phone);
            assertTrue(showLine(phone, line).contains(line + "\n"));
            phone.pressUntil(Phone.RIGHT_SOFT, 19);
            assertTrue(phone.screen().contains(phone.text(66) + "\n155\n"));
            phone.pressUntil(Phone.LEFT_SOFT, 20);
            // the marker (item 9) stands at x = score on the curve (item 6)
            assertEquals(155, (edge(phone, 9, "left") + edge(phone, 9, "right")) / 2 - edge(phone, 6, "left"));
            phone.pressUntil(Phone.RIGHT_SOFT, 19);
            phone.pressUntil(Phone.FIRE, 47);
            type(phone, "nameInputA", "526");
            phone.pressUntil(Phone.FIRE, 42);
            String hall = phone.screen();
            assertTrue(hall, hall.matches("Jam\\.*155\naaaaaaa\\.*100\n(?s).*\nddddddd\\.*70\nMenu\n"));
            phone.pressUntil(Phone.RIGHT_SOFT, 5);
            choose(phone, 56, 14);
            assertFalse(phone.screen().contains(phone.text(67)));
            phone.pressUntil(Phone.RIGHT_SOFT, 16);
            phone.press(Phone.DOWN);
            phone.pressUntil(Phone.FIRE, 35);
            Thread.sleep(1500);
            type(phone, "inputField", "5");
            phone.pressUntil(Phone.FIRE, 36);
            phone.await(37);
        }
        try (Phone phone = new Phone("file", "iq-saved")) {
            toIqMenu(phone);
            choose(phone, 57, 15);
            phone.pressUntil(Phone.FIRE, 42);
            assertTrue(phone.screen().matches("Jam\\.*155\naaaaaaa\\.*100\n(?s).*"));
            phone.pressUntil(Phone.RIGHT_SOFT, 15);
            phone.pressUntil(Phone.RIGHT_SOFT, 5);
            choose(phone, 56, 14);
            phone.pressUntil(Phone.RIGHT_SOFT, 16);
            // marks of teasers 1 and 2: 102 open, 103 solved
            assertEquals("102 103", Phone.field(items(phone)[1], "barIndex") + " " + Phone.field(items(phone)[3], "barIndex"));
            phone.pressUntil(Phone.FIRE, 35);
            assertFalse(Phone.field(items(phone)[2], "text").equals("00:00"));
        }
        fresh("iq-saved");
    }

    @Test
    public void backUndoesAnAnswerAndFewRightCutTheResultLine() throws Exception {
        try (Phone phone = new Phone()) {
            toIqMenu(phone);
            playIqTest(phone, 1, n -> true);
            assertTrue(phone.screen().contains(phone.text(1) + "\n"));
            answered = game(phone, "lastPanel");
            for (int n = 0; n < 5 && (Integer) phone.get("ImageBank", "currentState") != 0; n++) {
                phone.press(Phone.RIGHT_SOFT);
                Thread.sleep(200);
            }
            answer(phone, false);
            // right: 2 of page 1, 3 of page 2, 3 of page 3
            answerIqTest(phone, 1, 30, n -> n % 10 < 3);
            String line = resultLine(phone);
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
        try (Phone phone = new Phone("file", fresh("iq-resume"))) {
            toIqMenu(phone);
            playIqTest(phone, 13, right);
            Object left = game(phone, "currentQuestion");
            phone.pressUntil(Phone.LEFT_SOFT, 9);
            phone.pressUntil(Phone.LEFT_SOFT, 5);
            phone.pressUntil(Phone.FIRE, 46);
            assertTrue(phone.screen().contains(phone.text(74) + "\n" + phone.text(75) + "\n"));
            choose(phone, 69, 27);
            assertEquals(left, game(phone, "currentQuestion"));
            assertTrue(phone.screen().contains(phone.text(1) + "\n"));
            answerIqTest(phone, 13, 20, right);
            line = dialogueLine(phone);
            question = ((int[]) phone.get("ImageBank", "ids"))[20];
            phone.pressUntil(Phone.LEFT_SOFT, 50);
            phone.pressUntil(Phone.LEFT_SOFT, 5);
        }
        try (Phone phone = new Phone("file", "iq-resume")) {
            toIqMenu(phone);
            phone.pressUntil(Phone.FIRE, 46);
            choose(phone, 69, 17);
            assertEquals(line, dialogueLine(phone));
            phone.pressUntil(Phone.RIGHT_SOFT, 27);
            assertEquals(question, game(phone, "currentQuestion"));
            answerIqTest(phone, 20, 30, right);
            phone.pressUntil(Phone.RIGHT_SOFT, 19);
            assertTrue(phone.screen().contains("\n107\n"));
        }
        fresh("iq-resume");
    }

    // A file record store of that id, emptied
    private static String fresh(String id) {
        new File(System.getProperty("user.home"), ".microemulator/" + id + "/suite-null/IQBooster.rs").delete();
        return id;
    }

    private static Object game(Phone phone, String field) throws Exception {
        return phone.get("QuizCanvas", field);
    }

    private static Object[] items(Phone phone) throws Exception {
        return (Object[]) Phone.field(((Object[]) Phone.field(phone.game(), "screenStack"))[0], "items");
    }

    private static int edge(Phone phone, int item, String side) throws Exception {
        return (Integer) Phone.field(Phone.field(items(phone)[item], "viewport"), side);
    }

    // From the start to the IQ Booster menu (5), sound off
    private static void toIqMenu(Phone phone) throws Exception {
        phone.await(4);
        phone.pressUntil(Phone.RIGHT_SOFT, 26);
        phone.await(1);
        phone.pressUntil(Phone.FIRE, 2);
        phone.pressUntil(Phone.FIRE, 5);
    }

    // Moves down a menu to the item with that description and chooses it
    private static void choose(Phone phone, int description, int state) throws Exception {
        for (int n = 0; n < 20 && !phone.screen().startsWith(phone.text(description)); n++) {
            phone.press(Phone.DOWN);
        }
        phone.pressUntil(Phone.FIRE, state);
    }

    // Types into a text field of QuizCanvas, a key a character
    private static void type(Phone phone, String field, String keys) throws Exception {
        Object input = Phone.field(phone.game(), field);
        for (char c : keys.toCharArray()) {
            int length = ((String) Phone.field(input, "text")).length();
            for (int n = 0; n < 5 && ((String) Phone.field(input, "text")).length() == length; n++) {
                phone.press(c);
            }
        }
    }

    private static Object dialogueLine(Phone phone) throws Exception {
        for (int n = 0; n < 100 && (phone.state() != 17 || Phone.field(items(phone)[6], "text") == null); n++) {
            Thread.sleep(20);
        }
        return Phone.field(items(phone)[6], "text");
    }

    private static String resultLine(Phone phone) throws Exception {
        phone.await(18);
        return phone.text(new int[]{1342, 1363, 1380}[(Byte) game(phone, "levelOffset") / 4]);
    }

    // Fires through a dialogue until a text shows; returns the screen
    private static String showLine(Phone phone, String text) throws Exception {
        for (int n = 0; n < 30 && !phone.screen().contains(text); n++) {
            phone.press(Phone.FIRE);
            Thread.sleep(200);
        }
        return phone.screen();
    }

    // Plays an IQ test from the IQ Booster menu (5): answers questions 0..to-1, answer n right when right.test(n);
    // after all 30 the result dialogue (18) follows
    static void playIqTest(Phone phone, int to, IntPredicate right) throws Exception {
        phone.pressUntil(Phone.FIRE, 10);
        phone.pressUntil(Phone.RIGHT_SOFT, 27);
        answerIqTest(phone, 0, to, right);
    }

    // Answers questions from..to-1 of an IQ test (27), skipping the dialogues between the pages (17)
    static void answerIqTest(Phone phone, int from, int to, IntPredicate right) throws Exception {
        for (int n = from; n < to; n++) {
            if (phone.state() == 17) {
                phone.pressUntil(Phone.RIGHT_SOFT, 27);
            }
            answer(phone, right.test(n));
        }
    }

    private static Object answered;

    // Answers the question on screen (27), rightly or not; the game misses a key now and then, so keys are pressed until they take
    static void answer(Phone phone, boolean right) throws Exception {
        phone.await(27);
        // the question is built when its answer box is the new lastPanel
        for (int n = 0; n < 100 && game(phone, "lastPanel") == answered; n++) {
            Thread.sleep(20);
        }
        answered = game(phone, "lastPanel");
        Thread.sleep(50);
        Object bank = game(phone, "recordStore");
        int pick = (Integer) bank.getClass().getMethod("correctAnswer", int.class).invoke(bank, game(phone, "currentQuestion"));
        pick = right ? pick : (pick + 1) % (Integer) game(phone, "answerCount");
        for (int n = 0; n < 20 && (Integer) game(phone, "selectedIndex") != pick; n++) {
            phone.press(Phone.RIGHT);
        }
        int step = (Integer) phone.get("ImageBank", "currentState");
        for (int n = 0; n < 5 && phone.state() == 27 && (Integer) phone.get("ImageBank", "currentState") == step; n++) {
            phone.press(Phone.FIRE);
            Thread.sleep(300);
        }
    }
}
