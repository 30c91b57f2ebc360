/*
 * Reads the game's line-based resource files into static and instance tables: image sizes at
 * construction, then texts, dialogues, questions and teasers queued by prepare and parsed one line
 * per loadResource call, so a loading bar can redraw between items. Every string goes into one
 * id-keyed text table, with fixed id ranges for question and teaser texts. Dialogue lines are read
 * through a cursor set by startDialog and moved by nextLine. startSession fills ids with shuffled
 * question numbers that questionId, nextStep and undo walk. One MMAPI Player at a time plays a
 * sound resource and clears soundPlaying when it ends or closes.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// The resource bank: images, texts, questions, dialogues, brain teasers and sound, read from the jar's resources.
public final class ImageBank implements PlayerListener {
    /**
     * Indexed by image number and null until loadResource(1, n) fills the entry; free sets entries
     * back to null, so GameGraphics(int) builds them again when they are next needed.
     */
    public static Image[] images = new Image[210];
    // Images 0..119 are loaded behind the loading bar, the others when they are first drawn
    private static final int PRELOADED = 120;
    /**
     * Filled by the constructor from images.txt with {width, height, ARGB colour} for each listed
     * index; an index that is not listed stays null here.
     */
    private static int[][] imageSizes = new int[210][];

    /**
     * One id-to-string table for plain texts, dialogue lines, question texts and teaser texts; the
     * ranges below keep them apart, e.g. the title of question 3 is id 2000 + 3 * 8 = 2024.
     */
    private static final Hashtable texts = new Hashtable();
    /**
     * Question q reserves the eight ids from 2000 + q * 8: its title, its explanation, then its
     * option texts from base + 2.
     */
    private static final int QUESTION_TEXTS = 2000;
    /**
     * Teaser i uses two ids: its clue at 3000 + 2i and its answer at 3000 + 2i + 1.
     */
    private static final int TEASER_TEXTS = 3000;

    public static boolean soundMuted = true;
    /**
     * Set just before a player starts; cleared by stopSound, by a failed start, and by
     * playerUpdate when the current player ends or closes.
     */
    public static boolean soundPlaying = false;
    /**
     * playEffect closes the previous player before it creates a new one, so only one sound plays
     * at a time.
     */
    private static Player player;
    // While set, the IQ test neither counts its answers nor keeps a left test
    public static boolean readOnly = false;

    // The dialogue shown: its block and the line reached
    public static int currentBlock = -1;
    /**
     * Position in the current block's Vector of lines; line() reads the entry at this position.
     */
    public int linePosition = 0;
    /**
     * Block number to a Vector of {textId, speaker, image group}, with lines kept in the order the
     * file lists them.
     */
    private final Hashtable dialogs = new Hashtable();
    // The images of each host animation that KeyState 47 + group starts (see AnimatedSprite)
    public static final int[][] groupIds = {
        {34, 35, 36, 37, 38, 39},
        {40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53},
        {34, 35, 36, 37, 38, 39},
        {54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64},
        {65, 66, 67, 68},
        {69, 70, 71, 72, 73, 74, 75, 76, 77, 78},
        {79, 80, 81, 82, 83, 85},
        {86, 87, 88, 89, 90, 91, 92, 63, 64}
    };

    // Questions: difficulty (the IQ test's page), layout, pictures, right answer, option pictures
    private final Vector questions = new Vector();
    // The questions of a session in their order and the step reached; the IQ test keeps a copy to leave and resume
    public static int[] ids = new int[30];
    /**
     * Copy of ids that startSession takes.
     */
    public static int[] savedIds = new int[30];
    /**
     * Index into ids of the question being shown; nextStep and undo keep it between 0 and
     * stepCount - 1.
     */
    public static int currentState = 0;
    public static int savedState = 0;
    public static int lowDigit = 0;
    public static int highDigit = 0;
    /**
     * Number of questions in the session: 30, 15 or 10, as set by startSession.
     */
    public int stepCount = 0;

    /**
     * Filled in file order by loadResource type 5; checkAnswer compares the trimmed, lower-cased
     * input with these strings as they were read.
     */
    private static final String[] teaserAnswers = new String[7];
    /**
     * One generator for random, pickQuestion and the shuffle in startSession.
     */
    private final Random randomizer = new Random();

    // What the loading bar still has to read: raw lines of each type
    private final Vector[] pending = new Vector[6];
    /**
     * Next index that preloading (type 0) visits.
     */
    private int nextImage = 0;

    /**
     * Each images.txt line is "first last width height colour" and covers indexes first to last
     * inclusive. "-" as the colour gives 0, a fully transparent pixel; hex gets an opaque alpha,
     * e.g. "5 7 16 16 ff0000" stores {16, 16, 0xffff0000} at 5, 6 and 7.
     */
    public ImageBank() {
        Vector lines = readLines("/images.txt");
        for (int n = 0; n < lines.size(); n++) {
            String[] f = split((String) lines.elementAt(n), ' ');
            int colour = f[4].equals("-") ? 0 : 0xff000000 | Integer.parseInt(f[4], 16);
            for (int i = Integer.parseInt(f[0]); i <= Integer.parseInt(f[1]); i++) {
                imageSizes[i] = new int[]{Integer.parseInt(f[2]), Integer.parseInt(f[3]), colour};
            }
        }
    }

    /**
     * Queues raw lines for types 2 to 5; slots 0 and 1 stay null because images are not queued.
     * Until this runs, hasPending and loadResource return false for those types.
     */
    public final void prepare() {
        pending[2] = readLines("/texts.txt");
        pending[3] = readLines("/dialogs.txt");
        pending[4] = readLines("/questions.txt");
        pending[5] = readLines("/teasers.txt");
    }

    /**
     * Type 0 counts the images left to preload rather than queued lines.
     */
    public final boolean hasPending(int type) {
        if (type == 0) {
            return nextImage < PRELOADED;
        }
        return pending[type] != null && !pending[type].isEmpty();
    }

    // Type 1 loads image index; the other types load the next pending item, -1 as index
    public final boolean loadResource(int type, int index) {
        // Builds a width by height image with every pixel set to the listed colour; the alpha flag
        // is true, so a colour of 0 gives a fully transparent image. The entry must come from
        // images.txt, since a null size array cannot be read.
        if (type == 1) {
            int[] size = imageSizes[index];
            int[] pixels = new int[size[0] * size[1]];
            for (int n = 0; n < pixels.length; n++) {
                pixels[n] = size[2];
            }
            images[index] = Image.createRGBImage(pixels, size[0], size[1], true);
            return true;
        }
        // Visits indexes 0 to 119 once each, one per call, and skips those already built.
        if (type == 0) {
            if (nextImage >= PRELOADED) {
                return false;
            }
            if (images[nextImage] == null) {
                loadResource(1, nextImage);
            }
            nextImage++;
            return true;
        }
        // Types 2 to 5 take the oldest queued line of that type.
        if (!hasPending(type)) {
            return false;
        }
        String line = (String) pending[type].elementAt(0);
        pending[type].removeElementAt(0);
        switch (type) {
            case 2: {
                // A text line is "id text": the id runs to the first space, and everything after
                // it, including further spaces, is the text.
                int space = line.indexOf(' ');
                texts.put(new Integer(Integer.parseInt(line.substring(0, space))), line.substring(space + 1));
                break;
            }
            case 3: {
                // block speaker group textId text
                String[] f = split(line, ' ');
                // f[4] holds only the first word of the text, so the text is cut after the fourth
                // space to keep its spaces. For "3 1 2 105 Good day" the loop stops at "Good", and
                // id 105 gets "Good day".
                int textId = Integer.parseInt(f[3]);
                int start = 0;
                for (int n = 0; n < 4; n++) {
                    start = line.indexOf(' ', start) + 1;
                }
                texts.put(new Integer(textId), line.substring(start));
                Integer block = new Integer(Integer.parseInt(f[0]));
                // A block's Vector is created the first time one of its lines is read.
                if (dialogs.get(block) == null) {
                    dialogs.put(block, new Vector());
                }
                ((Vector) dialogs.get(block)).addElement(new int[]{textId, Integer.parseInt(f[1]), Integer.parseInt(f[2])});
                break;
            }
            case 4: {
                // difficulty layout pictures title right explanation options..., tab separated
                String[] f = split(line, '\t');
                // A question's number is its position in file order, and that number fixes its
                // text ids.
                int q = questions.size();
                int base = QUESTION_TEXTS + q * 8;
                int[] pictures = new int[0];
                // "-" means no pictures; otherwise a comma list of image numbers, e.g. "12,13"
                // gives {12, 13}.
                if (!f[2].equals("-")) {
                    String[] p = split(f[2], ',');
                    pictures = new int[p.length];
                    for (int n = 0; n < p.length; n++) {
                        pictures[n] = Integer.parseInt(p[n]);
                    }
                }
                // Fields from the seventh on are options; "text@n" gives the option text and
                // option image n, while plain text gives image -1.
                int[] optionImages = new int[f.length - 6];
                for (int n = 0; n < optionImages.length; n++) {
                    String option = f[6 + n];
                    int at = option.indexOf('@');
                    optionImages[n] = (at < 0) ? -1 : Integer.parseInt(option.substring(at + 1));
                    texts.put(new Integer(base + 2 + n), (at < 0) ? option : option.substring(0, at));
                }
                texts.put(new Integer(base), f[3]);
                texts.put(new Integer(base + 1), f[5]);
                // Stored as {{difficulty, layout, right answer}, pictures, option images}, which
                // pageOf, layoutOf, correctAnswer, imageAt and optionImage read back.
                questions.addElement(new int[][]{{Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[4])}, pictures, optionImages});
                break;
            }
            case 5: {
                // clue, answer
                String[] f = split(line, '\t');
                int i = 0;
                // Each teaser takes the first empty slot, so teasers are numbered in file order.
                while (teaserAnswers[i] != null) {
                    i++;
                }
                teaserAnswers[i] = f[1];
                texts.put(new Integer(puzzleText(i)), f[0]);
                texts.put(new Integer(puzzleAnswer(i)), f[1]);
                break;
            }
            default:
                break;
        }
        return true;
    }

    // Frees the pictures of questions, answers and teasers once their screens are left
    public final void onStateChange(int newState, int oldState) {
        // The listed states keep the pictures; entering any other state frees all three lists.
        switch (newState) {
            case 21:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 33:
            case 35:
            case 36:
            case 45:
                return;
            default:
                break;
        }
        free(QuizCanvas.questionImages);
        free(QuizCanvas.answerImages);
        free(QuizCanvas.teaserImages);
    }

    /**
     * Clears each listed bank entry and marks it -1 in the list, so a second call finds nothing to
     * free.
     */
    private static void free(int[] list) {
        for (int n = 0; n < list.length; n++) {
            if (list[n] >= 0) {
                images[list[n]] = null;
                list[n] = -1;
            }
        }
    }

    public static final String text(int id) {
        String s = (String) texts.get(new Integer(id));
        // An unknown id gives an empty string.
        return (s == null) ? "" : s;
    }

    // The text with its '%' replaced by index + 1
    public static final String indexedText(int id, int index) {
        String s = text(id);
        // Only the first '%' is replaced; e.g. "Question %" with index 4 gives "Question 5".
        int at = s.indexOf('%');
        return (at < 0) ? s : s.substring(0, at) + (index + 1) + s.substring(at + 1);
    }

    // Part i of a title split by '/'
    public static final String splitPart(String title, int i) {
        // E.g. "Up/Down" gives "Down" for i = 1 and "" for i = 2.
        String[] parts = split(title, '/');
        return (i < parts.length) ? parts[i] : "";
    }

    // A challenge result line: %A and %B the players' names, %a and %b their scores
    public static final String formatResult(int id, String nameA, String nameB, int scoreA, int scoreB) {
        String s = text(id);
        StringBuffer b = new StringBuffer();
        for (int n = 0; n < s.length(); n++) {
            char c = s.charAt(n);
            // A '%' that ends the text is copied as it stands, and an unknown code keeps its '%';
            // e.g. "%A: %a" with nameA "X" and scoreA 3 gives "X: 3".
            if (c == '%' && n + 1 < s.length()) {
                char k = s.charAt(++n);
                b.append(k == 'A' ? nameA : k == 'B' ? nameB : k == 'a' ? "" + scoreA : k == 'b' ? "" + scoreB : "%" + k);
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    public final int random(int n) {
        // Returns 0 to n - 1; Random.nextInt needs n greater than zero.
        return randomizer.nextInt(n);
    }

    // Dialogues
    public final void startDialog(int block) {
        currentBlock = block;
        linePosition = 0;
    }

    private int[] line() {
        // currentBlock must name a block that has lines.
        return (int[]) ((Vector) dialogs.get(new Integer(currentBlock))).elementAt(linePosition);
    }

    public final int lineTextId() {
        return line()[0];
    }

    // 1 the left host, else the right one
    public final int speaker() {
        return line()[1];
    }

    public final int imageGroup() {
        return line()[2];
    }

    public final int lineCount(int block) {
        Vector lines = (Vector) dialogs.get(new Integer(block));
        return (lines == null) ? 0 : lines.size();
    }

    public final boolean nextLine() {
        // On the last line the position stays put and false tells the caller the dialogue has
        // ended.
        if (linePosition + 1 >= lineCount(currentBlock)) {
            return false;
        }
        linePosition++;
        return true;
    }

    // Questions
    private int[][] question(int q) {
        return (int[][]) questions.elementAt(q);
    }

    public final int pageOf(int q) {
        return question(q)[0][0];
    }

    public final int layoutOf(int q) {
        return question(q)[0][1];
    }

    public final int correctAnswer(int q) {
        return question(q)[0][2];
    }

    public final boolean isCorrect(int q, int option) {
        return correctAnswer(q) == option;
    }

    public final int imageCount(int q) {
        return question(q)[1].length;
    }

    public final int imageAt(int q, int n) {
        return question(q)[1][n];
    }

    public final int answerCountOf(int q) {
        return question(q)[2].length;
    }

    public final int optionImage(int q, int option) {
        return question(q)[2][option];
    }

    public final int titleOf(int q) {
        return QUESTION_TEXTS + q * 8;
    }

    public final int explanationOf(int q) {
        return QUESTION_TEXTS + q * 8 + 1;
    }

    public final int optionText(int q, int option) {
        return QUESTION_TEXTS + q * 8 + 2 + option;
    }

    // A random question of a difficulty
    public final int pickQuestion(int difficulty) {
        // Needs at least one question of that difficulty.
        int[] pool = pool(difficulty);
        return pool[random(pool.length)];
    }

    /**
     * Question numbers of that difficulty, in file order.
     */
    private int[] pool(int difficulty) {
        Vector found = new Vector();
        for (int q = 0; q < questions.size(); q++) {
            if (pageOf(q) == difficulty) {
                found.addElement(new Integer(q));
            }
        }
        int[] pool = new int[found.size()];
        for (int n = 0; n < pool.length; n++) {
            pool[n] = ((Integer) found.elementAt(n)).intValue();
        }
        return pool;
    }

    // Mode 0: the IQ test, a page of 10 questions of each difficulty in turn; 1: training, 15 of the level; 2: challenge, 10 of the level
    public final void startSession(int level, int mode) {
        // Mode 0 fills 30 steps as three pages of 10, from difficulties 0, 1 and 2; mode 1 fills
        // one page of 15 and mode 2 one page of 10, from level.
        stepCount = (mode == 1) ? 15 : (mode == 0) ? 30 : 10;
        int page = (mode == 0) ? 10 : stepCount;
        for (int n = 0; n < stepCount; n += page) {
            int[] pool = pool(mode == 0 ? n / 10 : level);
            // shuffled, then the first ones taken
            for (int i = pool.length - 1; i > 0; i--) {
                // Fisher-Yates shuffle; taking the first page entries then gives distinct
                // questions, provided the pool holds at least that many.
                int j = random(i + 1);
                int swap = pool[i];
                pool[i] = pool[j];
                pool[j] = swap;
            }
            for (int i = 0; i < page; i++) {
                ids[n + i] = pool[i];
            }
        }
        // All 30 entries are copied, whatever the session's length.
        for (int n = 0; n < 30; n++) {
            savedIds[n] = ids[n];
        }
        currentState = 0;
    }

    public final int questionId() {
        return ids[currentState];
    }

    public final void nextStep() {
        // Stays on the last step instead of moving past it.
        if (currentState < stepCount - 1) {
            currentState++;
        }
    }

    public final void undo() {
        if (currentState > 0) {
            currentState--;
        }
    }

    // Brain teasers
    public static final int puzzleImage(int i) {
        // Teaser i's picture is image 202 + i, so seven teasers use images 202 to 208.
        return 202 + i;
    }

    public static final int puzzleText(int i) {
        return TEASER_TEXTS + 2 * i;
    }

    public static final int puzzleAnswer(int i) {
        return TEASER_TEXTS + 2 * i + 1;
    }

    public static final boolean checkAnswer(int i, String answer) {
        return answer.trim().toLowerCase().equals(teaserAnswers[i]);
    }

    // Sound: the tracks are resources sound/N.wav
    public final void playTrack(int track) {
        playEffect(track, 1);
    }

    public final void playEffect(int track, int loops) {
        stopSound();
        try {
            // Track N is the resource /sound/N.wav; loops goes to setLoopCount, where MMAPI takes
            // -1 to mean loop forever.
            player = Manager.createPlayer(getClass().getResourceAsStream("/sound/" + track + ".wav"), "audio/x-wav");
            player.addPlayerListener(this);
            player.setLoopCount(loops);
            // Set before start, so an end-of-media event from this player can clear it.
            soundPlaying = true;
            player.start();
        } catch (Exception e) {
            soundPlaying = false;
        }
    }

    public final void stopSound() {
        soundPlaying = false;
        if (player != null) {
            try {
                // An exception on close is ignored, and the player is dropped in any case.
                player.close();
            } catch (Exception e) {
                // already closed
            }
            player = null;
        }
    }

    public final void onHide() {
        stopSound();
    }

    public final void playerUpdate(Player p, String event, Object data) {
        // Events from players already replaced are ignored, since player only ever holds the
        // current one.
        if (p == player && (PlayerListener.END_OF_MEDIA.equals(event) || PlayerListener.CLOSED.equals(event))) {
            soundPlaying = false;
        }
    }

    // Reading resources
    private static Vector readLines(String name) {
        Vector lines = new Vector();
        try {
            // Bytes are read one at a time and each becomes one char, with no multi-byte decoding;
            // '\r' is dropped and empty lines are skipped. A missing resource yields a null
            // stream, and the caught exception leaves lines empty.
            InputStream in = ImageBank.class.getResourceAsStream(name);
            StringBuffer line = new StringBuffer();
            int c;
            while ((c = in.read()) != -1) {
                if (c == '\n') {
                    if (line.length() > 0) {
                        lines.addElement(line.toString());
                    }
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            if (line.length() > 0) {
                lines.addElement(line.toString());
            }
            in.close();
        } catch (Exception e) {
            System.out.println("EXCEPTION: " + name + " " + e.toString());
        }
        return lines;
    }

    private static String[] split(String s, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int at;
        // Empty fields are kept, e.g. "a,,b" gives {"a", "", "b"}, and a string with no separator
        // gives one element.
        while ((at = s.indexOf(separator, start)) >= 0) {
            parts.addElement(s.substring(start, at));
            start = at + 1;
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
