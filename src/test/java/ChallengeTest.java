/*
 * Drives two-player challenges through the real game on a Phone. toNames walks from the IQ Booster
 * menu to the name screen (43) at a chosen difficulty. play answers ten rounds, alternating the
 * two players, with a set number right for each. dialogue fires through the result lines,
 * collecting them, until the board (49) shows. The tests call them in that order, then check
 * names, scores, draws, and the teaser race with its times and marks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The challenge at a difficulty and the teaser race
public class ChallengeTest {
    // From the IQ Booster menu through the challenge dialogue and a difficulty to the names (43)
    private static void toNames(Phone phone, int difficulty) throws Exception {
        // Row 3 leads to state 44, and right soft is pressed until 13 before the difficulty row is
        // chosen; pressUntil retries up to three times and then fails after 10 s.
        phone.choose(3, 44);
        phone.pressUntil(Phone.RIGHT_SOFT, 13);
        phone.choose(difficulty, 43);
    }

    // Ten questions, each for player 1 then player 2; a and b: how many each gets right
    private static void play(Phone phone, String nameA, String nameB, int a, int b) throws Exception {
        for (int q = 0; q < 10; q++) {
            for (String name : new String[]{nameA, nameB}) {
                // see waits up to 5 s for this exact prompt, so a turn given to the wrong player
                // fails the test here.
                phone.see("Q " + (q + 1) + " for " + name + "\n");
                // The first a questions are answered right and the rest wrong; e.g. a = 3 answers
                // questions 1 to 3 right and 4 to 10 wrong.
                phone.answer(q < (name == nameA ? a : b));
            }
        }
    }

    // Fires line by line through the result dialogue to the board; the lines shown
    private static String dialogue(Phone phone) throws Exception {
        phone.await(34);
        StringBuilder seen = new StringBuilder();
        while (phone.state() == 34) {
            String line = phone.screen();
            seen.append(line);
            phone.press(Phone.FIRE);
            // Waits up to 150 × 20 ms = 3 s for the line to change or the dialogue to end, so the
            // next pass does not record the same line twice.
            for (int n = 0; n < 150 && line.equals(phone.screen()) && phone.state() == 34; n++) {
                Thread.sleep(20);
            }
        }
        phone.await(49);
        return seen.toString();
    }

    @Test
    public void mediumChallengeTakesTwoDifferentNamesAndNamesTheWinner() throws Exception {
        try (Phone phone = new Phone().toPlayMenu()) {
            toNames(phone, 1);
            // Difficulty row 1 opens the names with Anna and Ben already filled in.
            assertTrue(phone.screen().contains("Anna\nBen\n"));
            // Four CLEARs empty the four letters of Anna; FIRE then leaves the game on 43, so an
            // empty name is not taken.
            for (int n = 0; n < 4; n++) {
                phone.press(Phone.CLEAR);
            }
            phone.press(Phone.FIRE);
            Thread.sleep(300);
            assertEquals(43, phone.state());
            // Types les by multi-tap into the first name; DOWN moves to the second name, whose
            // three letters are then cleared.
            phone.tap("les");
            phone.press(Phone.DOWN);
            for (int n = 0; n < 3; n++) {
                phone.press(Phone.CLEAR);
            }
            phone.tap("les");
            // Both names now read Les, and FIRE again stays on 43: equal names are not taken
            // either.
            assertTrue(phone.screen().contains("Les\nLes\n"));
            phone.press(Phone.FIRE);
            Thread.sleep(300);
            assertEquals(43, phone.state());
            // One CLEAR cuts the second name to Le, so the names differ and FIRE goes on to the
            // questions (33).
            phone.press(Phone.CLEAR);
            phone.pressUntil(Phone.FIRE, 33);
            // Les gets 10 right and Le 3, scoring 20 and 6, so each right answer is worth 2 points
            // at this difficulty.
            play(phone, "Les", "Le", 10, 3);
            assertTrue(dialogue(phone).contains("Les wins with 20 points against 6."));
            assertTrue(phone.screen(), phone.screen().startsWith("The winner is\nLes\nLes\nLe\nScore\n20\n6\n"));
        }
    }

    @Test
    public void equalScoresAreADraw() throws Exception {
        try (Phone phone = new Phone().toPlayMenu()) {
            toNames(phone, 0);
            phone.press(Phone.FIRE);
            phone.pressUntil(Phone.FIRE, 33);
            // At difficulty 0, 4 right answers each give 4 points each, one point per right
            // answer.
            play(phone, "Anna", "Ben", 4, 4);
            assertTrue(dialogue(phone).contains("Incredible, it is a draw!\nSkip\nAnna and Ben both scored 4 points."));
            assertTrue(phone.screen(), phone.screen().startsWith("It's a draw!\nAnna\nBen\nScore\n4\n4\n"));
        }
    }

    @Test
    public void teaserRaceOpensAtIq110AndShowsBothTimesAndMarks() throws Exception {
        try (Phone phone = new Phone().toPlayMenu()) {
            // Before the teasers are opened, row 3 shows text 67, and the test backs out through
            // 13 to the menu (5).
            toNames(phone, 3);
            assertTrue(phone.screen().contains(phone.text(67)));
            phone.pressUntil(Phone.RIGHT_SOFT, 13);
            phone.pressUntil(Phone.RIGHT_SOFT, 5);
            // openTeasers scores 155 on an IQ test, after which row 3 leads on to the race.
            phone.openTeasers();
            toNames(phone, 3);
            phone.press(Phone.FIRE);
            phone.pressUntil(Phone.FIRE, 33);
            // For teaser t, the question is text 3000 + 2t and its answer is 3001 + 2t; e.g. t = 4
            // uses texts 3008 and 3009.
            int teaser = (Integer) Phone.field(phone.game(), "selectedTopic");
            String answer = phone.text(3001 + 2 * teaser);
            assertTrue(phone.screen().contains("Anna\n" + phone.text(3000 + 2 * teaser)));
            // Anna waits 2 s before answering, so her time on the board is at least 0:02.
            Thread.sleep(2000);
            phone.tap(answer);
            phone.fire();
            assertTrue(phone.screen().contains("Ben\n" + phone.text(3000 + 2 * teaser)));
            // Ben types one character of the answer's kind: 1 for an answer starting with a digit,
            // a otherwise.
            phone.tap(Character.isDigit(answer.charAt(0)) ? "1" : "a");
            phone.press(Phone.FIRE);
            assertTrue(dialogue(phone).contains("Anna wins with 1 points against 0."));
            String board = phone.screen();
            // Anna's time must lie between 0:02 and 0:59 because of the wait; Ben's may be any
            // time from 0:00 to 0:59.
            assertTrue(board, board.matches("(?s)The winner is\nAnna\nAnna\nBen\nTime\n0:(0[2-9]|[1-5]\\d)\n0:[0-5]\\d\nResult\n.*"));
            int count = phone.count();
            // the marks: Anna's answer right (103), Ben's wrong (102)
            assertEquals("103102", "" + phone.item(count - 2, "iconIndex") + phone.item(count - 1, "iconIndex"));
        }
    }
}
