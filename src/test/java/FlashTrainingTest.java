import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

// Jobs 6 (flash questions) and 7 (training)
public class FlashTrainingTest {
    // Main menu -> Play (5) -> the item given of the IQ Booster menu -> its state
    private static void open(Phone phone, int item, int state) throws Exception {
        phone.await(4);
        phone.press(Phone.RIGHT_SOFT);
        phone.await(1);
        phone.press(Phone.FIRE);
        phone.await(2);
        choose(phone, 0, 5);
        choose(phone, item, state);
    }

    // Waits for the menu to slide in, moves down and chooses
    private static void choose(Phone phone, int downs, int state) throws Exception {
        Object menu = ((Object[]) Phone.field(phone.game(), "screenStack"))[0];
        Object first = Phone.field(((Object[]) Phone.field(menu, "items"))[1], "viewport");
        while (!(Boolean) Phone.field(menu, "active") || (Integer) Phone.field(first, "left") >= 240) {
            Thread.sleep(20);
        }
        for (int n = 0; n < downs; n++) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
        phone.await(state);
    }

    private static int rightAnswer(Phone phone) throws Exception {
        Object bank = phone.get("QuizCanvas", "recordStore");
        int q = (Integer) phone.get("QuizCanvas", "currentQuestion");
        return (Integer) bank.getClass().getMethod("correctAnswer", int.class).invoke(bank, q);
    }

    // Chooses the right or a wrong option with RIGHT, answers with FIRE; returns the mark shown
    private static int answer(Phone phone, boolean right, int markState) throws Exception {
        int count = (Integer) phone.get("QuizCanvas", "answerCount");
        int target = right ? rightAnswer(phone) : (rightAnswer(phone) + 1) % count;
        while ((Integer) phone.get("QuizCanvas", "selectedIndex") != target) {
            phone.press(Phone.RIGHT);
        }
        phone.press(Phone.FIRE);
        phone.await(markState);
        Object screen = ((Object[]) Phone.field(phone.game(), "screenStack"))[0];
        Object[] items = (Object[]) Phone.field(screen, "items");
        return (Integer) Phone.field(items[(Integer) Phone.field(screen, "count") - 1], "iconIndex");
    }

    private static int block(Phone phone) throws Exception {
        return (Integer) phone.get("ImageBank", "currentBlock");
    }

    private static int lineText(Phone phone) throws Exception {
        Object bank = phone.get("QuizCanvas", "recordStore");
        return (Integer) bank.getClass().getMethod("lineTextId").invoke(bank);
    }

    // Waits up to 5 s for a text on the screen
    private static void see(Phone phone, String text) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; !phone.screen().contains(text); Thread.sleep(20)) {
            assertTrue(text + " not in\n" + phone.screen(), System.currentTimeMillis() < end);
        }
    }

    // Training: answers 15 questions, right where the pattern has 1, skipping the marks with FIRE
    private static void train(Phone phone, String pattern) throws Exception {
        Object game = phone.game();
        Set<Integer> asked = new HashSet<>();
        for (int n = 0; n < 15; n++) {
            int q = (Integer) phone.get("QuizCanvas", "currentQuestion");
            asked.add(q);
            Object bank = phone.get("QuizCanvas", "recordStore");
            assertEquals(Phone.field(game, "trainingLevel"), bank.getClass().getMethod("pageOf", int.class).invoke(bank, q));
            assertTrue(phone.screen().contains(phone.text(2000 + q * 8).split("/")[0]));
            boolean right = pattern.charAt(n) == '1';
            assertEquals(right ? 105 : 104, answer(phone, right, 29));
            while ((Integer) Phone.field(game, "animCounter") < 5) {
                Thread.sleep(10);
            }
            phone.press(Phone.FIRE);
            if (!right && (Integer) Phone.field(game, "trainingLevel") == 0) {
                phone.await(30);
                see(phone, phone.text(2000 + q * 8 + 2 + rightAnswer(phone)));
                phone.press(Phone.FIRE);
            }
            phone.await(n == 14 ? 32 : 28);
            assertEquals(right || (Integer) Phone.field(game, "trainingLevel") != 0 ? 29 : 30, Phone.field(game, "lastState"));
        }
        assertEquals(15, asked.size());
    }

    @Test
    public void flashQuestionMarksTheAnswerAndTalksAboutIt() throws Exception {
        try (Phone phone = new Phone()) {
            open(phone, 1, 11);
            choose(phone, 1, 21);
            int q = (Integer) phone.get("QuizCanvas", "currentQuestion");
            Object bank = phone.get("QuizCanvas", "recordStore");
            assertEquals(1, bank.getClass().getMethod("pageOf", int.class).invoke(bank, q));
            assertTrue(phone.screen().contains(phone.text(2000 + q * 8).split("/")[0]));
            assertEquals(105, answer(phone, true, 45));
            phone.await(22);
            assertTrue(block(phone) >= 12 && block(phone) <= 16);
            assertTrue(phone.screen().endsWith(phone.text(0) + "\n" + phone.text(6) + "\n"));
            phone.press(Phone.LEFT_SOFT);
            phone.await(11);
            choose(phone, 0, 21);
            assertEquals(1, phone.get("QuizCanvas", "difficultyIndex"));
            assertEquals(104, answer(phone, false, 45));
            phone.await(22);
            assertTrue(block(phone) >= 17 && block(phone) <= 22);
            see(phone, phone.text(lineText(phone)));
            phone.press(Phone.RIGHT_SOFT);
            phone.await(5);
        }
    }

    @Test
    public void trainingMarksEachAnswerAndEndsByTheNumberRight() throws Exception {
        try (Phone phone = new Phone()) {
            open(phone, 2, 12);
            choose(phone, 0, 28);
            assertTrue(phone.screen().endsWith(phone.text(6) + "\n"));
            assertFalse(phone.screen().contains(phone.text(5)));
            train(phone, "010101010100000");
            assertTrue(block(phone) == 23 || block(phone) == 24);
            see(phone, phone.text(lineText(phone)));
            phone.press(Phone.RIGHT_SOFT);
            phone.await(5);
        }
    }

    @Test
    public void middleLevelExplainsAndHardLevelPraisesMoreThanTenRight() throws Exception {
        try (Phone phone = new Phone()) {
            open(phone, 2, 12);
            choose(phone, 1, 28);
            assertTrue(phone.screen().endsWith(phone.text(6) + "\n" + phone.text(5) + "\n"));
            int q = (Integer) phone.get("QuizCanvas", "currentQuestion");
            String explanation = phone.text(2000 + q * 8 + 1);
            phone.press(Phone.RIGHT_SOFT);
            phone.await(31);
            assertTrue(phone.screen().contains(explanation));
            phone.press(Phone.RIGHT_SOFT);
            phone.await(28);
            assertFalse(phone.screen().contains(explanation));
            assertEquals(q, phone.get("QuizCanvas", "currentQuestion"));
            train(phone, "011111111110000");
            assertTrue(block(phone) == 25 || block(phone) == 26);
            phone.press(Phone.RIGHT_SOFT);
            phone.await(5);
            choose(phone, 0, 12);
            choose(phone, 2, 28);
            train(phone, "011111111111000");
            assertEquals(29, block(phone));
        }
    }
}
