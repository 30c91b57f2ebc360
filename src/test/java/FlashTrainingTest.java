/*
 * Tests flash questions and training by reading the game's statics through Phone. block reads
 * ImageBank.currentBlock, which each test bounds to a range set by the outcome, and lineText asks
 * the bank for the id of the line shown. answer answers a question and returns the icon of the
 * mark that follows. train runs a 15-question session from a 0/1 pattern, checking each question's
 * page and text, its mark, the right option shown after a wrong answer on level 0, and the state
 * returned to.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

// Flash questions and training
public class FlashTrainingTest {
    private static int block(Phone phone) throws Exception {
        return (Integer) phone.get("ImageBank", "currentBlock");
    }

    private static int lineText(Phone phone) throws Exception {
        return (Integer) phone.call(phone.bank(), "lineTextId");
    }

    // Answers the question rightly or not; the mark shown (105 right, 104 wrong)
    private static int answer(Phone phone, boolean right, int markState) throws Exception {
        phone.answer(right);
        phone.await(markState);
        // The mark is the last item added, so it is read at count - 1 once the mark state has been
        // reached.
        return (Integer) phone.item(phone.count() - 1, "iconIndex");
    }

    // Training: answers 15 questions, right where the pattern has 1, skipping the marks with FIRE
    private static void train(Phone phone, String pattern) throws Exception {
        Object game = phone.game();
        // A set of the questions asked; a size of 15 at the end shows that no question came twice
        // in one session.
        Set<Integer> asked = new HashSet<>();
        for (int n = 0; n < 15; n++) {
            int q = (Integer) phone.get("QuizCanvas", "currentQuestion");
            asked.add(q);
            // Each question must come from the page equal to the training level.
            assertEquals(Phone.field(game, "trainingLevel"), phone.call(phone.bank(), "pageOf", q));
            // The question's text is 2000 + 8q, compared up to its first '/'; e.g. q = 3 uses text
            // 2024.
            assertTrue(phone.screen().contains(phone.text(2000 + q * 8).split("/")[0]));
            boolean right = pattern.charAt(n) == '1';
            assertEquals(right ? 105 : 104, answer(phone, right, 29));
            // Polls every 10 ms with no time limit, so a counter that never reaches 5 hangs the
            // test here.
            while ((Integer) Phone.field(game, "animCounter") < 5) {
                Thread.sleep(10);
            }
            phone.press(Phone.FIRE);
            // Only a wrong answer on level 0 leads to state 30, which shows the right option, text
            // 2000 + 8q + 2 + correct index; e.g. q = 3 with index 1 shows text 2027.
            if (!right && (Integer) Phone.field(game, "trainingLevel") == 0) {
                phone.await(30);
                phone.see(phone.text(2000 + q * 8 + 2 + (Integer) phone.call(phone.bank(), "correctAnswer", q)));
                phone.press(Phone.FIRE);
            }
            // The fifteenth answer (n = 14) ends the session in 32; every earlier one goes on to
            // the next question in 28.
            phone.await(n == 14 ? 32 : 28);
            // lastState is 30 only after the level 0 screen showing the right option, and 29 after
            // every other answer.
            assertEquals(right || (Integer) Phone.field(game, "trainingLevel") != 0 ? 29 : 30, Phone.field(game, "lastState"));
        }
        assertEquals(15, asked.size());
    }

    @Test
    public void flashQuestionMarksTheAnswerAndTalksAboutIt() throws Exception {
        try (Phone phone = new Phone()) {
            // Row 1 of the play menu opens 11, where row 1 starts a flash question (21) drawn from
            // page 1.
            phone.toPlayMenu().choose(1, 11);
            phone.choose(1, 21);
            int q = (Integer) phone.get("QuizCanvas", "currentQuestion");
            assertEquals(1, phone.call(phone.bank(), "pageOf", q));
            assertTrue(phone.screen().contains(phone.text(2000 + q * 8).split("/")[0]));
            assertEquals(105, answer(phone, true, 45));
            phone.await(22);
            // After a right answer, block lies in 12 to 16; after the wrong answer below, it lies
            // in 17 to 22.
            assertTrue(block(phone) >= 12 && block(phone) <= 16);
            assertTrue(phone.screen().endsWith(phone.text(0) + "\n" + phone.text(6) + "\n"));
            // LEFT_SOFT goes back to 11, and choosing again keeps difficulty index 1.
            phone.press(Phone.LEFT_SOFT);
            phone.await(11);
            phone.choose(1, 21);
            assertEquals(1, phone.get("QuizCanvas", "difficultyIndex"));
            assertEquals(104, answer(phone, false, 45));
            phone.await(22);
            assertTrue(block(phone) >= 17 && block(phone) <= 22);
            phone.see(phone.text(lineText(phone)));
            // RIGHT_SOFT leaves to the IQ Booster menu (5).
            phone.press(Phone.RIGHT_SOFT);
            phone.await(5);
        }
    }

    @Test
    public void trainingMarksEachAnswerAndEndsByTheNumberRight() throws Exception {
        try (Phone phone = new Phone()) {
            phone.toPlayMenu().choose(2, 12);
            phone.choose(0, 28);
            // Level 0 ends the screen with text 6 and does not show text 5; the middle level below
            // shows both.
            assertTrue(phone.screen().endsWith(phone.text(6) + "\n"));
            assertFalse(phone.screen().contains(phone.text(5)));
            // Five right answers out of 15 end with block 23 or 24.
            train(phone, "010101010100000");
            assertTrue(block(phone) == 23 || block(phone) == 24);
            phone.see(phone.text(lineText(phone)));
            phone.press(Phone.RIGHT_SOFT);
            phone.await(5);
        }
    }

    @Test
    public void middleLevelExplainsAndHardLevelPraisesMoreThanTenRight() throws Exception {
        try (Phone phone = new Phone()) {
            phone.toPlayMenu().choose(2, 12);
            phone.choose(1, 28);
            assertTrue(phone.screen().endsWith(phone.text(6) + "\n" + phone.text(5) + "\n"));
            int q = (Integer) phone.get("QuizCanvas", "currentQuestion");
            // At the middle level, RIGHT_SOFT opens state 31 with the question's explanation, text
            // 2000 + 8q + 1.
            String explanation = phone.text(2000 + q * 8 + 1);
            phone.press(Phone.RIGHT_SOFT);
            phone.await(31);
            assertTrue(phone.screen().contains(explanation));
            // A second RIGHT_SOFT returns to the same question with the explanation gone, still
            // unanswered.
            phone.press(Phone.RIGHT_SOFT);
            phone.await(28);
            assertFalse(phone.screen().contains(explanation));
            assertEquals(q, phone.get("QuizCanvas", "currentQuestion"));
            // Ten right answers give block 25 or 26; at the hard level below, eleven right give
            // 29.
            train(phone, "011111111110000");
            assertTrue(block(phone) == 25 || block(phone) == 26);
            phone.press(Phone.RIGHT_SOFT);
            phone.await(5);
            phone.choose(2, 12);
            phone.choose(2, 28);
            train(phone, "011111111111000");
            assertEquals(29, block(phone));
        }
    }
}
