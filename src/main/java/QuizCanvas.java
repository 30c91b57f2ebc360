/*
 * Runs the quiz application as a table-driven state machine. Each tick() advances the Lifecycle
 * timers and calls updateState() for the current screenState. It then scans the transitions table
 * for the first row whose source state matches and whose event KeyState reports as pressed. On a
 * match it records lastState, lets leaveState() tidy up the old state, requests a repaint, tells
 * the ImageBank about the change and calls buildScreen() to construct the new state's screens in
 * the three-slot screenStack. Much of the state is shared between these steps through static
 * fields (answerMask, countA/countB, currentQuestion, selectedIndex) and is mirrored into SaveData
 * by saveProgress, loadProgress and the teaser and hall-of-fame cases.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class QuizCanvas {
   /**
    * Current state number; it is matched against column 0 of the transitions table, and both
    * buildScreen and updateState switch on it.
    */
   public int screenState;
   /**
    * State that was left by the most recent transition; leaveState switches on it, and many
    * buildScreen cases branch on it to decide whether to rebuild or reuse the existing screen.
    */
   public int lastState;
   /**
    * Set by requestRepaint just before it forces a canvas repaint, and cleared again by tick once
    * resources.onStateChange has run.
    */
   public static boolean repaintRequested = false;
   public static boolean inGame;
   public static int state;
   /**
    * 129 rows of {source state, target state, triggering event}, filled in the constructor; tick
    * takes the first row in table order whose source and event both match, so row order decides
    * ties.
    */
   public int[][] transitions;
   /**
    * Single ImageBank built by the constructor; it loads images and sound, plays tracks and
    * dialogs, and holds the current question session used by every quiz mode.
    */
   public static ImageBank resources;
   /**
    * Correct answers in the current training run; reset when state 12 builds, incremented in state
    * 29, and compared against 5 and 10 in state 32 to choose the closing dialog.
    */
   private int correctCount = 0;
   /**
    * Raised while a dialog scene is running (showStart sets it) and cleared on menus and question
    * screens.
    */
   public static boolean busy = false;
   public static boolean vibrationOn = false;
   private SaveData progress;
   /**
    * Milliseconds read from the teaser timer when state 35 is left; it seeds that timer again on
    * the next entry and is stored as SaveData.totalTime.
    */
   public static long sessionTime = 0L;
   /**
    * One solved flag for each of the seven teasers, copied to and from SaveData.unlocked.
    */
   public static boolean[] answeredFlags = new boolean[7];
   /**
    * Three screen slots: slot 0 holds the content screen, slot 1 the soft-key bar made by
    * showSoftKeys; tick updates and paint draws from slot 2 down to slot 0.
    */
   private Screen[] screenStack = new Screen[3];
   /**
    * Whole content rectangle; other layouts are centred or aligned against it, and the soft-key
    * bar starts just below it at y 301.
    */
   public final GameGraphics screenArea = new GameGraphics(0, 0, 240, 300);
   /**
    * Area where questions, teasers and result icons are laid out; several cases shift and shrink
    * it temporarily and must restore it afterwards, because it is shared.
    */
   public final GameGraphics contentArea;
   public final GameGraphics titleArea = new GameGraphics(20, 10, 220, 36);
   public final GameGraphics listArea = new GameGraphics(20, 46, 220, 257);
   /**
    * Target rectangle for the menu header's description text, reused when the selection changes.
    */
   public final GameGraphics descriptionArea = new GameGraphics(100, 10, 195, 50);
   private static boolean lastOptionSound;
   private static boolean lastOptionVibration;
   public static boolean resetTimes;
   /**
    * Intro timer id: created in state 1, stopped and set to -1 in state 2; -1 means no timer is
    * running.
    */
   private static int timerId;
   /**
    * Host animation built lazily once and then reused by every menu and by the score screen, so
    * its frames are set up only on first use.
    */
   private AnimatedSprite hostSprite;
   public static int currentQuestion = 0;
   public static int selectedIndex = 0;
   /**
    * Number of answer options of currentQuestion; -1 until a question is shown. The selection
    * handlers wrap selectedIndex within 0..answerCount-1.
    */
   public static int answerCount = -1;
   /**
    * Image ids loaded for the current question's pictures, one per picture slot, recorded by
    * showQuestion.
    */
   public static int[] questionImages = {-1, -1, -1};
   /**
    * Image ids loaded for answer options, indexed by option number and recorded by showOption.
    */
   public static int[] answerImages = {-1, -1, -1, -1, -1};
   /**
    * Loading bar of state 0; updateState recomputes its barArea width from stepsDone on every
    * tick.
    */
   public MessageBox progressBar;
   /**
    * Number of loading steps; the bar is full and event 76 is posted once stepsDone reaches it.
    */
   public int totalSteps;
   public int stepsDone;
   /**
    * Text whose %V, %N and %v markers are replaced at the end of loading; createTextScreen puts it
    * in front of text 16.
    */
   public String aboutText;
   /**
    * Number of entries in the menu last built by createMenu, used by the slide-in loop.
    */
   public int visibleItems;
   public static boolean menuIdle;
   /**
    * Repeating 35 ms timer posting event 72 that drives the menu slide-in; created once and then
    * rewound on every menu entry.
    */
   public int menuTimerId;
   /**
    * Each menu item's created left edge minus 123. With easingTable's last value 123, the item
    * returns to exactly that edge; for example, an item created at 240 gets offset 117 and comes
    * to rest at 117 + 123 - 123 = 240 - 123 = 117.
    */
   private final int[] itemOffsets;
   /**
    * Pixels each menu item has slid left so far, per step; step 0 leaves it at its start and the
    * last step 123 brings it to rest.
    */
   private final int[] easingTable;
   /**
    * Per-frame vertical offset for the menu header (moved up by the value) and footer (moved
    * down); it reaches 0 on the ninth frame.
    */
   private final int[] bounceTable;
   /**
    * Rest positions for the menu header [0] and footer [1]; createMenu and state 19 store the
    * footer's top in [1][1].
    */
   private final int[][] framePositions;
   /**
    * Frame counter for the menu slide-in, reset by createMenu and after the slide completes.
    */
   public static int slideIndex;
   /**
    * True while an IQ test is stored as resumable from the middle dialog (state 17); it selects
    * event 148 rather than 128 in the resume menu.
    */
   public static boolean resumedTest = false;
   /**
    * One of 0, 4 or 8, chosen at random when a test starts; pageIndex is added to it to pick the
    * dialog shown between pages.
    */
   public static byte levelOffset;
   /**
    * Repeating 25 ms timer posting event 75 that drives the dialog scene; -1 when no timer exists.
    */
   private int animTimerId;
   /**
    * Rest positions of the two host panels, written by showStart and used by phase 1 of the dialog
    * animation.
    */
   private int[][] panelPositions;
   /**
    * Rise offsets for the right sprite in phase 4, one per frame; the value is subtracted from a
    * 100-pixel drop.
    */
   private int[] slideTableB;
   /**
    * Rise offsets for the left sprite in phase 4, reaching 100 (fully risen) on the tenth frame.
    */
   private int[] slideTableA;
   /**
    * Slide-in offsets for the host panels in phase 1; the final 90, 100 make the panels overshoot
    * and settle back.
    */
   private int[] slideInTable;
   /**
    * Offsets kept alongside the other animation tables.
    */
   private int[] shrinkTable;
   /**
    * Length of slideInTable (12): the number of frames in phase 1; phase 4 lasts two frames fewer.
    */
   private final int stepLimit;
   /**
    * Rest positions of the left and right host sprites in the dialog scene.
    */
   public static final int[][] hostPositions = {{7, 8}, {137, 7}};
   /**
    * Frame counter within the current dialog-animation phase; starting it at -1 makes the first
    * event 75 use frame 0.
    */
   private int animStep;
   /**
    * Current dialog-animation phase as a single bit (1, 2, 4, 8, 16, 32); it doubles each time its
    * frame limit is reached.
    */
   private int animPhase;
   /**
    * Rest positions of the left and right speech bubbles; the bubble that is not speaking is
    * pushed 150 pixels outward.
    */
   private final int[][] bubblePositions;
   public MessageBox focusedItem;
   public MessageBox secondItem;
   public static boolean needsRefresh = true;
   /**
    * Line position in the running dialog, kept so a dialog interrupted through state 50 can
    * restart at the same line; -1 before any dialog has run.
    */
   public static int resumePage = -1;
   /**
    * Image group of the current dialog line; handleGame posts 47 plus this value so the matching
    * images get loaded.
    */
   public int currentGroup;
   public int previousGroup;
   /**
    * Question number within the current page of the IQ test (0..9); together with the page it
    * selects a bit of answerMask.
    */
   public int questionIndex;
   /**
    * Current page of the IQ test (0..2); the test ends after the third page.
    */
   public int pageIndex;
   /**
    * Count of questions newly answered correctly in a row; it resets to 0 on a wrong answer.
    */
   private int streak;
   /**
    * Pending hall-of-fame reset: 1 clears the score table when state 42 builds, 2 clears the times
    * table when state 41 builds, 0 means none.
    */
   public byte resetFlag;
   public static int difficultyIndex = 0;
   public static int menuIndex = 0;
   public static int iqbMenuIndex = 0;
   public static int challengeIndex = 0;
   /**
    * Answer box that handleKeysA and handleKeysB redraw when the selection moves.
    */
   public static MessageBox lastPanel;
   public boolean lastAnswerCorrect;
   public int hallIndex;
   public boolean vibrationChanged;
   public boolean soundChanged;
   public int nextKey;
   public int scoreValue;
   /**
    * Heights of one half of a bell curve; state 20 mirrors them to draw the whole curve.
    */
   public final int[] bellCurve;
   /**
    * False once a score screen has been built; state 19 then plays its track, and state 20 sets it
    * back to true so returning from the curve does not replay it.
    */
   public boolean curveShown;
   public int trainingLevel;
   public int trainingCount;
   private int statusTimerId;
   private boolean resultPending;
   public int testMode;
   public int currentItem;
   /**
    * Which player is answering in a challenge: 0 for the first, 1 for the second.
    */
   public int answerSide;
   /**
    * Challenge timing in seconds for the first and second player, written by state 33 in the
    * teaser duel and compared on a score tie.
    */
   public static int countA = 0;
   public static int countB = 0;
   public static long lastTimeStamp = 0L;
   /**
    * Thirty answer bits. In the IQ test bit questionIndex + page * 10 marks a correct answer; in a
    * challenge bits 0..9 belong to the first player and bits 10..19 to the second.
    */
   private static int answerMask = 0;
   /**
    * Repeating one-second timer for the teaser duel, created when state 43 is left and stopped
    * when the challenge menu is rebuilt.
    */
   public static int challengeTimerId = -1;
   /**
    * Turn marker for the duel clock: 'B' while the first player is timed and 'D' while the second
    * is, set in state 33.
    */
   public static char activePlayer = 'A';
   public int selectedTopic;
   public int scoreA;
   public int scoreB;
   public int selectedItem;
   /**
    * Number of teaser rows shown at once in the teaser list; firstRow..lastRow is the visible
    * window.
    */
   public int visibleRows;
   public int firstRow;
   public int lastRow;
   /**
    * Teaser stopwatch posting event 42 every teaserInterval ms; created once and reseeded with
    * sessionTime on each entry.
    */
   private int teaserTimerId;
   private int teaserInterval;
   public TextInput inputField;
   public static int[] teaserImages = {-1, -1, -1, -1, -1, -1, -1};
   public boolean inputActive;
   public static long bestTime = 0L;
   private int resultTimerId;
   /**
    * True once all seven teasers are solved; handleGame then posts event 107 at the end of the
    * dialog.
    */
   public boolean allPassed;
   /**
    * Set in state 38 when the finishing time would not enter the best-times table, so the dialog
    * ends with event 89 instead of 90.
    */
   public boolean skipNameEntry;
   private boolean nameSubmitted;
   private TextInput playerAInput;
   private TextInput playerBInput;
   private String playerAName;
   private String playerBName;
   public boolean nameEntryActive;
   private TextInput scoreNameInput;
   private TextInput timeNameInput;
   private int effectTimerId;
   private int resultWidth;
   private int resultHeight;
   /**
    * Amounts subtracted from a result icon's full width on successive frames, so it grows from
    * narrow to full width at the final 0.
    */
   private final int[] timingTable;
   /**
    * Frame counter for the result-icon animations; counting past timingTable's length measures the
    * pause before moving on.
    */
   private int animCounter;

   /**
    * Builds the screens for the state just entered. tick calls it after leaveState and
    * onStateChange, so lastState already names the previous state. Most cases clear all slots and
    * build a new content screen plus a soft-key bar; cases 20, 26, 29, 30, 31, 36, 40, 45 and 48
    * instead add to the existing slot-0 screen as an overlay.
    */
   private final void buildScreen() {
      switch(screenState) {
      case 0: {
         // Sound stays off while resources load; state 4 then asks whether to turn it on.
         ImageBank.soundMuted = true;
         clearScreens();
         // The logo image (id 5) must be loaded before createIcon can use it.
         resources.loadResource(1, 5);
         MessageBox logo = MessageBox.createIcon(5, 0);
         logo.viewport.centerIn(this.screenArea, false);
         progressBar = new MessageBox(new GameGraphics(0, 0, 240, 10));
         // barHeight is the viewport's bottom minus top, so the translate by 240 - barHeight puts
         // the bar's bottom edge at y 240.
         int barHeight = progressBar.viewport.bottom - progressBar.viewport.top;
         progressBar.viewport.translate(0, 240 - barHeight);
         progressBar.setBackground(new GameGraphics(0, 0, progressBar.viewport.right - 1, barHeight - 1), 6861315, -1, 0);
         // The fill layer starts zero pixels wide; updateState widens barArea as loading steps
         // complete.
         progressBar.setLayer(new GameGraphics(0, 2, 0, barHeight - 2), 6861315, -1, 0, true);
         progressBar.barArea.centerHorizontally(progressBar.viewport, true);
         progressBar.outlined = true;
         Screen screen = new Screen(2, this.screenArea, null, null);
         screen.add(logo, 5);
         screen.add(progressBar, 0);
         setScreen(screen, 0);
         // The loading screen starts inactive; updateState case 0 reactivates slot 0 on every
         // tick.
         screenStack[0].setActive(false);
         return;
      }
      case 1: {
         KeyState.press(0);
         if(!ImageBank.soundMuted) {
            resources.stopSound();
            resources.playTrack(0);
         }
         clearScreens();
         Screen screen = new Screen(2, this.screenArea, null, null);
         // Two full-screen animations run together: the base frame set and an overlay drawn over
         // it.
         AnimatedSprite intro = new AnimatedSprite(new GameGraphics(0, 0, 240, 300), true);
         intro.setFrames(AnimatedSprite.frameSetA, 4, 0);
         intro.resume();
         screen.add(intro, 0);
         AnimatedSprite introOverlay = new AnimatedSprite(new GameGraphics(0, 0, 240, 320), true);
         introOverlay.setFrames(AnimatedSprite.frameSetB, 4, 0);
         introOverlay.resume();
         screen.add(introOverlay, 0);
         setScreen(screen, 0);
         // The bar is created with no keys only so that showHint has a bar to attach its item to.
         showSoftKeys(null, -1, null, -1);
         showHint(18, 76);
         // After 8000 ms the timer posts event 76; row 1 of the table moves state 1 to the main
         // menu on that event, so the intro ends on its own.
         timerId = Lifecycle.createTimer(8000, 76, false);
         Lifecycle.startTimer(timerId);
         menuIndex = 0;
         return;
      }
      case 2: {
         iqbMenuIndex = 0;
         if(!ImageBank.soundMuted) {
            resources.stopSound();
            // The theme restarts only when arriving from the intro; from any other state the sound
            // is simply stopped.
            if(lastState == 1) {
               resources.playTrack(0);
            }
         }
         // Leaving the intro early through another event leaves its timer running; it is stopped
         // here so a late event 76 cannot fire.
         if(timerId >= 0) {
            Lifecycle.stopTimer(timerId);
            timerId = -1;
            menuIdle = true;
         }
         clearScreens();
         // The second array holds the events each entry posts: 77, 94, 78, 79, 80 and 81 lead
         // through rows 3, 29, 4, 5, 6 and 7 to states 5, 23, 6, 7, 8 and 9.
         Screen menu = createMenu(new int[]{37, 31, 26, 15, 17, 20}, new int[]{77, 94, 78, 79, 80, 81},
               new int[]{44, 45, 46, 47, 48, 49}, menuIndex, "Main Menu");
         setScreen(menu, 0);
         showSoftKeys(null, -1, null, -1);
         showHint(18, 92);
         // The menu stays inactive until the slide-in in updateState finishes and reactivates it.
         menu.setActive(false);
         menuIdle = false;
         // Rewinding before starting makes every entry replay the slide from frame 0.
         Lifecycle.rewindTimer(menuTimerId);
         Lifecycle.startTimer(menuTimerId);
         // Clearing both flags makes the options menu preselect its first entry unless an option
         // screen sets one again.
         lastOptionSound = false;
         lastOptionVibration = false;
         return;
      }
      case 4: {
         clearScreens();
         // Event 60 switches sound on and 61 keeps it off; updateState turns either into 76, which
         // row 78 uses to reach the status popup.
         showSoftKeys(ImageBank.text(13), 60, ImageBank.text(8), 61);
         Screen screen = new Screen(3, this.screenArea, null, null);
         setScreen(screen, 0);
         MessageBox frame = createBox(282);
         screen.add(frame, 5);
         // Text area is two lines of font 2 tall plus 2 pixels, and 4 pixels narrower than the
         // box's icon area.
         frame.setText(ImageBank.text(32), new GameGraphics(0, 0, frame.iconArea.width() - 4, 2 * Font.lineHeight(2) + 2), 2);
         frame.alignment = 1;
         frame.textArea.centerIn(frame.viewport, true);
         frame.viewport.centerIn(this.screenArea, false);
         return;
      }
      case 5:
         // Menu positions are reset so each menu reached from here opens on its first entry.
         menuIndex = 0;
         challengeIndex = 0;
         hallIndex = 0;
         curveShown = false;
         if(resumedTest) {
            busy = false;
         }
         if(!ImageBank.soundMuted) {
            resources.stopSound();
            resources.playTrack(0);
         }
         busy = false;
         // A stored test is restored into ImageBank and the question fields, and the save is
         // rewritten, before the menu is drawn.
         if(SaveData.testSaved) {
            loadProgress();
            SaveData.save();
            resources.stepCount = 30;
         }
         // Any text inputs left from name entry are dropped.
         TextInput.clearAll();
         // Returning from popup state 40 keeps the existing menu, because leaveState(40) removed
         // only the popup.
         if(40 != lastState) {
            clearScreens();
            int firstKey;
            // With no stored test the first entry posts 130 (row 101, a fresh test in state 10)
            // and the counters restart; with one it posts 126 (row 97, the resume menu in state
            // 46).
            if(!SaveData.testSaved) {
               firstKey = 130;
               questionIndex = 0;
               this.pageIndex = 0;
            } else {
               firstKey = 126;
            }
            setScreen(createMenu(new int[]{28, 23, 38, 14, 29, 24}, new int[]{firstKey, 85, 86, 87, 88, 89},
                  new int[]{52, 53, 54, 55, 56, 57}, iqbMenuIndex, "IQB Menu"), 0);
         }
         // The right soft key posts 82, which row 8 maps back to the main menu.
         showSoftKeys(null, -1, ImageBank.text(1), 82);
         showHint(18, 92);
         // Rewinding and restarting the menu timer replays the slide-in even when the old screen
         // was kept.
         Lifecycle.rewindTimer(menuTimerId);
         Lifecycle.startTimer(menuTimerId);
         return;
      case 6:
         // Remembers which main-menu entry to highlight on return.
         menuIndex = 2;
         if(!ImageBank.soundMuted) {
            resources.stopSound();
         }
         // The title and body text ids differ for each of the three information screens (states 6,
         // 7 and 8).
         setScreen(createTextScreen(26, 27), 0);
         return;
      case 7:
         menuIndex = 3;
         if(!ImageBank.soundMuted) {
            resources.stopSound();
         }
         setScreen(createTextScreen(15, 16), 0);
         return;
      case 8:
         menuIndex = 4;
         if(!ImageBank.soundMuted) {
            resources.stopSound();
         }
         setScreen(createTextScreen(17, 18), 0);
         return;
      case 9: {
         clearScreens();
         // The confirm and cancel events and the message depend on which state asked for
         // confirmation; the defaults keep message 22.
         int confirmKey = 0;
         int cancelKey = 0;
         int messageId = 22;
         switch(lastState) {
         case 2:
            // From the main menu: 81 makes updateState set GameCanvas.quit, and 84 returns through
            // row 12.
            confirmKey = 81;
            cancelKey = 84;
            SaveData.save();
            menuIndex = 5;
            messageId = 21;
            break;
         case 16:
            // From the teaser list: 141 leads through row 118 to the clearing state 48, and 138
            // returns through row 115.
            confirmKey = 141;
            cancelKey = 138;
            messageId = 78;
            break;
         case 27:
            // From a test question: 109 leaves to the IQB menu through row 87 and 118 resumes
            // through row 86; the position is saved first unless ImageBank is read-only.
            confirmKey = 109;
            cancelKey = 118;
            if(!ImageBank.readOnly) {
               saveProgress();
            }
            SaveData.save();
            break;
         case 33:
            // From a challenge question: 109 leaves, and 121 returns through row 90 to state 33.
            confirmKey = 109;
            cancelKey = 121;
            break;
         case 41:
            // From the times table: 71 sets resetFlag 2 and posts 125 (row 96 to the status
            // popup); 136 returns through row 113.
            resetTimes = true;
            confirmKey = 71;
            cancelKey = 136;
            messageId = 78;
            break;
         case 42:
            // From the score table: 70 sets resetFlag 1 and posts 124 (row 95); 135 returns
            // through row 112.
            resetTimes = false;
            confirmKey = 70;
            cancelKey = 135;
            messageId = 78;
            break;
         default:
            break;
         }
         showSoftKeys(ImageBank.text(13), confirmKey, ImageBank.text(8), cancelKey);
         Screen screen = new Screen(2, this.screenArea, null, null);
         MessageBox frame = createBox(282);
         screen.add(frame, 5);
         frame.setText(ImageBank.text(messageId), new GameGraphics(0, 0, frame.iconArea.width() - 4, 2 * Font.lineHeight(2) + 2), 2);
         frame.alignment = 1;
         frame.textArea.centerIn(frame.viewport, true);
         frame.viewport.centerIn(this.screenArea, false);
         setScreen(screen, 0);
         if(!ImageBank.soundMuted) {
            resources.stopSound();
         }
         break;
      }
      case 10: {
         iqbMenuIndex = 0;
         menuIdle = true;
         if(!ImageBank.soundMuted) {
            resources.stopSound();
         }
         // The test begins with a dialog scene, so the flag is raised before it is built.
         busy = true;
         int[] offsets = new int[]{0, 4, 8};
         // random(3) picks 0, 4 or 8; the sum pageIndex + levelOffset later selects one of several
         // dialog blocks for the same page.
         levelOffset = (byte) offsets[resources.random(offsets.length)];
         // The opening dialog depends on whether the best stored score reaches 110: block 0 below
         // it, block 4 otherwise.
         if(SaveData.playerScores[0] < 110) {
            resources.startDialog(0);
         } else {
            resources.startDialog(4);
         }
         clearScreens();
         // 131 abandons the test through row 104, and 90 starts the questions through row 38.
         showSoftKeys(ImageBank.text(6), 131, ImageBank.text(7), 90);
         showHint(18, 46);
         Screen screen = new Screen(15, this.screenArea, null, null);
         setScreen(screen, 0);
         showStart(screen);
         questionIndex = 0;
         this.pageIndex = 0;
         // The animation timer is created only once and is rewound on later entries.
         if(animTimerId == -1) {
            animTimerId = Lifecycle.createTimer(25, 75, true);
         } else {
            Lifecycle.rewindTimer(animTimerId);
         }
         // animStep -1 with phase 1 makes the first event 75 draw frame 0 of the panel slide-in.
         animStep = -1;
         animPhase = 1;
         return;
      }
      case 11: {
         iqbMenuIndex = 1;
         int selected = 0;
         busy = false;
         needsRefresh = true;
         clearScreens();
         // Maps the stored difficulty to the entry preselected in the menu; any value outside 0..2
         // leaves entry 0.
         switch(difficultyIndex) {
         case 0:
            selected = 0;
            break;
         case 1:
            selected = 1;
            break;
         case 2:
            selected = 2;
            break;
         default:
            break;
         }
         // Entry events 64, 65 and 66 are bound to 92 in updateState, which row 24 uses to open a
         // flash question.
         setScreen(createMenu(new int[]{19, 30, 25}, new int[]{64, 65, 66}, new int[]{60, 61, 62}, selected,
               "Flash Questions Difficulty"), 0);
         showSoftKeys(null, -1, ImageBank.text(1), 83);
         showHint(18, 92);
         if(!ImageBank.soundMuted) {
            resources.stopSound();
            resources.playTrack(1);
         }
         break;
      }
      case 12:
         iqbMenuIndex = 2;
         // -1 means no level chosen yet; updateState posts 101 only after one of the three entries
         // sets it.
         trainingLevel = -1;
         correctCount = 0;
         clearScreens();
         setScreen(createMenu(new int[]{19, 30, 25}, new int[]{64, 65, 66}, new int[]{63, 64, 65}, 0, "Training Menu"), 0);
         showSoftKeys(null, -1, ImageBank.text(1), 83);
         showHint(18, 92);
         if(!ImageBank.soundMuted) {
            resources.playTrack(2);
         }
         break;
      case 13:
         KeyState.press(0);
         if(!ImageBank.soundMuted) {
            resources.stopSound();
         }
         iqbMenuIndex = 3;
         // -1 until a mode is picked; updateState case 13 sets 0..3 and then posts 101.
         testMode = -1;
         TextInput.clearAll();
         clearScreens();
         setScreen(createMenu(new int[]{19, 30, 25, 29}, new int[]{64, 65, 66, 67}, new int[]{60, 61, 62, 56}, challengeIndex,
               "Challenge Questions Difficulty"), 0);
         showSoftKeys(null, -1, ImageBank.text(1), 83);
         showHint(18, 92);
         this.currentItem = 0;
         answerSide = 0;
         // A duel timer left from the previous challenge is stopped so it cannot keep posting
         // events.
         if(challengeTimerId >= 0) {
            Lifecycle.stopTimer(challengeTimerId);
            challengeTimerId = -1;
         }
         if(!ImageBank.soundMuted) {
            resources.playTrack(3);
         }
         break;
      case 14: {
         iqbMenuIndex = 4;
         // Picks one of two opening dialogs (blocks 34 and 35).
         int line = resources.random(2);
         // Below a stored best score of 110 this mode is locked: a message panel is shown whose
         // only key, 142, returns through row 119.
         if(SaveData.playerScores[0] < 110) {
            clearScreens();
            MessageBox panel = createPanel();
            Screen screen = new Screen(2, this.screenArea, null, null);
            setScreen(screen, 0);
            screen.add(panel, 0);
            // The text area is four lines of font 2 tall plus 2 pixels.
            panel.setText(ImageBank.text(67), new GameGraphics(0, 0, panel.iconArea.width() - 2, 4 * Font.lineHeight(2) + 2), 2);
            panel.alignment = 1;
            panel.textArea.centerIn(panel.viewport, true);
            panel.viewport.centerIn(this.screenArea, false);
            screen.add(createBox(282), 5);
            showSoftKeys(null, -1, ImageBank.text(1), 142);
            return;
         }
         resources.startDialog(34 + line);
         clearScreens();
         showSoftKeys(null, -1, ImageBank.text(7), 90);
         showHint(18, 46);
         Screen screen = new Screen(15, this.screenArea, null, null);
         setScreen(screen, 0);
         showStart(screen);
         questionIndex = 0;
         this.pageIndex = 0;
         if(animTimerId == -1) {
            animTimerId = Lifecycle.createTimer(25, 75, true);
         } else {
            Lifecycle.rewindTimer(animTimerId);
         }
         animStep = -1;
         animPhase = 1;
         return;
      }
      case 15:
         if(lastState == 5) {
            iqbMenuIndex = 5;
         }
         clearScreens();
         if(!ImageBank.soundMuted) {
            resources.stopSound();
         }
         setScreen(createMenu(new int[]{28, 29}, new int[]{113, 114}, new int[]{58, 59}, hallIndex, "Hall Of Fame Menu"), 0);
         showSoftKeys(null, -1, ImageBank.text(1), 83);
         showHint(18, 92);
         return;
      case 16: {
         if(!ImageBank.soundMuted) {
            resources.stopSound();
         }
         busy = false;
         needsRefresh = true;
         clearScreens();
         // Returning from a teaser dialog still leaves the animation timer alive; it is stopped
         // here.
         if(animTimerId >= 0) {
            Lifecycle.stopTimer(animTimerId);
            animTimerId = -1;
         }
         // Keeps selectedItem inside the three-row window: for example with rows 0..2 visible and
         // selectedItem 5, lastRow becomes 5 and firstRow 3.
         if(selectedItem < firstRow) {
            firstRow = selectedItem;
            lastRow = firstRow + 2;
         } else if(selectedItem > lastRow) {
            lastRow = selectedItem;
            firstRow = lastRow - 2;
         }
         int rowY = 35;
         // Rows are spaced by the row image's height plus 9 pixels.
         int rowStep = 9 + ImageBank.images[8].getHeight();
         // Each solved mark is centred on the row image's right edge.
         int markX = 9 + ImageBank.images[8].getWidth() - ImageBank.images[9].getWidth() / 2;
         Screen screen = new Screen(15, this.screenArea, null, null);
         setScreen(screen, 0);
         // Marks and rows are created only for the visible window, indexed from 0 by row -
         // firstRow.
         MessageBox[] marks = new MessageBox[visibleRows];
         MenuItem[] rows = new MenuItem[visibleRows];
         GameGraphics rowArea = new GameGraphics(20, 0, ImageBank.images[10].getWidth() + 20, ImageBank.images[10].getHeight());
         GameGraphics markArea = new GameGraphics(103);
         rowArea.centerVertically(new GameGraphics(8), false);
         for(int row = firstRow; row <= lastRow; row++) {
            marks[row - firstRow] = MessageBox.createIcon(9, 0);
            marks[row - firstRow].viewport.translate(markX, rowY);
            markArea.centerIn(marks[row - firstRow].viewport, true);
            // Image 103 marks a solved teaser and 102 an unsolved one.
            marks[row - firstRow].setLayer(markArea, 16711935, SaveData.unlocked[row] ? 103 : 102, 0, true);
            // Row label n comes from text block 91; selecting it posts event 90 on key 18.
            rows[row - firstRow] = MenuItem.create(9, rowY, ImageBank.indexedText(91, row), 8, 0, 18, 90, 2);
            boolean current;
            if(row == selectedItem) {
               current = true;
               rows[row - firstRow].setSelected(true);
            } else {
               current = false;
            }
            // The current row draws its background mirrored, which distinguishes it from the
            // others.
            rows[row - firstRow].setLayer(rowArea, 16711935, 10, Sprite.TRANS_MIRROR, current);
            rowY += rowStep;
            screen.add(rows[row - firstRow], 0);
            screen.add(marks[row - firstRow], 0);
         }
         screen.add(createBox(282), 5);
         // 139 opens the confirmation through row 116; 83 returns to the IQB menu through row 94.
         showSoftKeys(ImageBank.text(73), 139, ImageBank.text(1), 83);
         showHint(18, 106);
         // Solved flags and elapsed time are reloaded from storage so they match the saved record.
         SaveData.load();
         for(int n = 0; n < 7; n++) {
            answeredFlags[n] = SaveData.unlocked[n];
         }
         sessionTime = SaveData.totalTime;
         if(!ImageBank.soundMuted) {
            resources.playTrack(11);
         }
         break;
      }
      case 17: {
         busy = true;
         if(!ImageBank.soundMuted) {
            resources.stopSound();
         }
         // Page dialog index is pageIndex + levelOffset; when it is 9 and the best score is at
         // least 110, dialog 8 is used instead.
         if(this.pageIndex + levelOffset == 9 && SaveData.playerScores[0] >= 110) {
            resources.startDialog(8);
         } else {
            resources.startDialog(this.pageIndex + levelOffset);
         }
         clearScreens();
         // Marking the test resumable and saving now lets the resume menu offer to continue from
         // this dialog.
         resumedTest = true;
         SaveData.save();
         // 144 offers to quit through row 123, and 90 continues the test through row 39.
         showSoftKeys(ImageBank.text(6), 144, ImageBank.text(7), 90);
         showHint(18, 46);
         Screen screen = new Screen(15, this.screenArea, null, null);
         setScreen(screen, 0);
         showStart(screen);
         if(animTimerId == -1) {
            animTimerId = Lifecycle.createTimer(25, 75, true);
         } else {
            Lifecycle.rewindTimer(animTimerId);
         }
         animStep = -1;
         animPhase = 1;
         return;
      }
      case 18: {
         if(!ImageBank.soundMuted) {
            resources.stopSound();
         }
         busy = true;
         resources.startDialog(this.pageIndex + levelOffset);
         // The score starts at 85. For example, with all of the first ten answers right and
         // nothing else, the score is 95; with all thirty right it is 85 + 10 + 20 + 40 = 155.
         scoreValue = 85;
         // the first ten answers count 1 point, the next ten 2 and the last ten 4
         for(int n = 0; n < 30; n++) {
            if((answerMask & 1 << n) != 0) {
               if(n < 10) {
                  scoreValue++;
               } else if(n < 20) {
                  scoreValue += 2;
               } else {
                  scoreValue += 4;
               }
            }
         }
         clearScreens();
         showSoftKeys(null, -1, ImageBank.text(7), 90);
         showHint(18, 46);
         Screen screen = new Screen(15, this.screenArea, null, null);
         setScreen(screen, 0);
         showStart(screen);
         if(animTimerId == -1) {
            animTimerId = Lifecycle.createTimer(25, 75, true);
         } else {
            Lifecycle.rewindTimer(animTimerId);
         }
         animStep = -1;
         animPhase = 1;
         setScreen(screen, 0);
         return;
      }
      case 19: {
         KeyState.press(0);
         if(!ImageBank.soundMuted && lastState != 20) {
            resources.stopSound();
         }
         // The finished test is no longer resumable, so the stored position and order are cleared.
         resetProgress();
         iqbMenuIndex = 0;
         ImageBank.savedState = 0;
         busy = false;
         clearScreens();
         Screen screen = new Screen(14, this.screenArea, null, null);
         MessageBox header = MessageBox.createIcon(12, 0);
         MessageBox footer = MessageBox.createIcon(13, 0);
         // The score box sits just below the header image, right-aligned against screenArea.
         int scoreY = ImageBank.images[12].getHeight() + 1;
         int scoreX = this.screenArea.right - ImageBank.images[14].getWidth();
         MessageBox scoreBox = MessageBox.createIcon(14, 0);
         scoreBox.viewport.moveTo(scoreX, scoreY);
         footer.viewport.alignBottom(screen.bounds);
         // The footer is cut by 88 pixels and realigned to the bottom; its image moves down to
         // match, and its top is stored as the slide rest position.
         footer.viewport.grow(0, -88);
         footer.viewport.alignBottom(screen.bounds);
         footer.iconArea.translate(0, footer.viewport.height() - footer.iconArea.height());
         framePositions[1][1] = footer.viewport.top;
         // After the top is recorded, the viewport's bottom is stretched back to the screen's
         // bottom.
         footer.viewport.bottom = screen.bounds.bottom;
         if(hostSprite == null) {
            hostSprite = new AnimatedSprite(new GameGraphics(0, 10, 100, screen.bounds.bottom), false);
            hostSprite.setFrames(AnimatedSprite.frameSetC, 256, 0);
            hostSprite.offsetX = 0;
            hostSprite.offsetY = 0;
         }
         String score = new StringBuffer().append("").append(scoreValue).toString();
         header.alignment = 1;
         header.setText(ImageBank.text(66), descriptionArea, 1);
         header.textArea.translate(0, 10);
         scoreBox.setText(score, new GameGraphics(0, 0, Font.stringWidth(score, 4), Font.lineHeight(4)), 4);
         scoreBox.textArea.centerIn(scoreBox.viewport, true);
         screen.add(header, 5);
         screen.add(footer, 5);
         screen.add(scoreBox, 4);
         screen.add(hostSprite, 4);
         setScreen(screen, 0);
         // 91 opens the bell-curve view through row 22.
         showSoftKeys(ImageBank.text(2), 91, null, -1);
         // Scores below the fifth stored score get hint event 89, which row 106 takes straight to
         // the score table; otherwise 90 leads through row 102 to name entry.
         if(SaveData.playerScores[4] > scoreValue) {
            showHint(18, 89);
         } else {
            showHint(18, 90);
         }
         // The result track plays only on first arrival, not when returning from the curve view.
         if(!curveShown && !ImageBank.soundMuted) {
            resources.playTrack(9);
         }
         break;
      }
      case 20: {
         // The curve view is added on top of the score screen after one item has been removed.
         screenStack[0].removeLast(1);
         Screen screen = screenStack[0];
         MessageBox board = new MessageBox(new GameGraphics(0, 0, 240, 240));
         board.setBackground(board.viewport, 3564208, -1, 0);
         board.viewport.centerIn(this.screenArea, false);
         screen.add(board, 3);
         MessageBox topCorner = MessageBox.createIcon(98, 0);
         topCorner.viewport.alignTop(board.viewport);
         screen.add(topCorner, 2);
         MessageBox bottomCorner = MessageBox.createIcon(99, 0);
         bottomCorner.viewport.alignBottom(board.viewport);
         screen.add(bottomCorner, 2);
         // length is 26, so spreadIndices maps 96 columns onto curve indices 0..25.
         int length = bellCurve.length;
         // A negative offset of one third of the corner image's height raises the graph and its
         // labels.
         int graphOffset = -ImageBank.images[98].getHeight() / 3;
         int[] indices = spreadIndices(96, length - 1);
         curveShown = true;
         // Image slot 209 caches the graph; once drawn, later visits reuse it.
         if(ImageBank.images[209] == null) {
            // the curve picture is drawn once and kept with the other images
            Image image = Image.createImage(190, 130);
            Graphics graphics = image.getGraphics();
            graphics.setColor(1917057);
            graphics.fillRect(0, 0, 190, 130);
            graphics.setColor(7182308);
            // Grid lines every 5 pixels in both directions over the 190 × 130 image.
            for(int column = 5; column < 190; column += 5) {
               graphics.drawLine(column, 0, column, 130);
            }
            for(int row = 123; row > 0; row -= 5) {
               graphics.drawLine(0, row, 190, row);
            }
            graphics.setColor(16777215);
            // Each of the 96 columns draws one segment from the left edge rightward and the mirror
            // segment from x 190 leftward, so one half-curve gives a symmetric bell; heights are
            // measured up from y 129.
            for(int n = 0; n < indices.length - 1; n++) {
               graphics.drawLine(n, 129 - bellCurve[indices[n]], n + 1, 129 - bellCurve[indices[n + 1]]);
               graphics.drawLine(190 - n, 129 - bellCurve[indices[n]], 190 - (n + 1), 129 - bellCurve[indices[n + 1]]);
            }
            // The doubled lines draw a two-pixel y axis and x axis, with ticks every 20 pixels.
            graphics.drawLine(0, 0, 0, 130);
            graphics.drawLine(1, 0, 1, 130);
            for(int row = 108; row > 0; row -= 20) {
               graphics.drawLine(0, row, 5, row);
               graphics.drawLine(0, row + 1, 5, row + 1);
            }
            graphics.drawLine(0, 129, 190, 129);
            graphics.drawLine(0, 128, 190, 128);
            for(int column = 14; column < 190; column += 20) {
               graphics.drawLine(column, 129, column, 124);
               graphics.drawLine(column + 1, 129, column + 1, 124);
            }
            ImageBank.images[209] = image;
         }
         MessageBox graph = MessageBox.createIcon(209, 0);
         graph.viewport.centerIn(board.viewport, false);
         graph.viewport.translate(10, graphOffset);
         screen.add(graph, 2);
         MessageBox yAxis = MessageBox.createIcon(116, 0);
         yAxis.viewport.centerVertically(board.viewport, false);
         yAxis.viewport.alignLeft(graph.viewport);
         yAxis.viewport.translate(-ImageBank.images[116].getWidth() - 1, graphOffset + 4);
         screen.add(yAxis, 2);
         MessageBox xAxis = MessageBox.createIcon(117, 0);
         xAxis.viewport.alignBottom(graph.viewport);
         xAxis.viewport.alignLeft(graph.viewport);
         xAxis.viewport.translate(7, ImageBank.images[117].getHeight() + 1);
         screen.add(xAxis, 2);
         // 35 * 5 / 175 is 1, so markerX equals scoreValue; scores range from 85 to 155, so the
         // marker stays inside the 190-pixel graph.
         int markerX = scoreValue * 35 * 5 / 175;
         // Past the middle the mirrored half is read: a score of 120 gives column 120, index 190 -
         // 120 = 70, and curve value bellCurve[indices[70]].
         int curveIndex = indices[markerX > 95 ? 190 - markerX : markerX];
         MessageBox marker = MessageBox.createIcon(115, 0);
         marker.viewport.alignLeft(graph.viewport);
         marker.viewport.alignBottom(graph.viewport);
         // The marker is centred on its column and placed at the curve's height above the graph's
         // bottom.
         marker.viewport.translate(markerX - ImageBank.images[115].getWidth() / 2, -bellCurve[curveIndex] + ImageBank.images[115].getHeight() / 2);
         screen.add(marker, 0);
         MessageBox caption = MessageBox.createIcon(118, 0);
         caption.viewport.alignLeft(board.viewport);
         caption.viewport.alignBottom(graph.viewport);
         caption.viewport.translate(0, graphOffset / 2);
         screen.add(caption, 0);
         MessageBox legend = MessageBox.createIcon(119, 0);
         legend.viewport.alignLeft(graph.viewport);
         legend.viewport.alignBottom(graph.viewport);
         legend.viewport.translate(10, -2 * graphOffset);
         screen.add(legend, 0);
         // 90 returns to the score screen through row 44.
         showSoftKeys(null, -1, ImageBank.text(1), 90);
         return;
      }
      case 21: {
         if(!ImageBank.soundMuted) {
            resources.stopSound();
         }
         clearScreens();
         busy = false;
         showSoftKeys(null, -1, ImageBank.text(1), 83);
         showHint(18, 92);
         Screen screen = new Screen(18, this.screenArea, null, null);
         setScreen(screen, 0);
         int question = -1;
         // Each difficulty draws its question from a different pool; an index outside 0..2 leaves
         // question -1.
         switch(difficultyIndex) {
         case 0:
            question = resources.pickQuestion(0);
            break;
         case 1:
            question = resources.pickQuestion(1);
            break;
         case 2:
            question = resources.pickQuestion(2);
            break;
         default:
            break;
         }
         selectedIndex = 0;
         answerCount = resources.answerCountOf(question);
         currentQuestion = question;
         MessageBox frame = createBox(232);
         // The question box's lower image is moved up 50 pixels to make room for the answer box.
         frame.barArea.translate(0, -50);
         screen.add(frame, 5);
         MessageBox answerBox = MessageBox.createIcon(95, 0);
         screen.add(answerBox, 5);
         answerBox.viewport.alignRight(this.screenArea);
         answerBox.viewport.alignBottom(this.screenArea);
         // The mirrored arrow sits outside the answer box's right edge and the plain one outside
         // its left edge, each 4 pixels away.
         MessageBox leftArrow = MessageBox.createIcon(10, Sprite.TRANS_MIRROR);
         leftArrow.viewport.alignRight(answerBox.viewport);
         leftArrow.viewport.centerVertically(answerBox.viewport, false);
         leftArrow.viewport.translate(-4, 0);
         screen.add(leftArrow, 0);
         MessageBox rightArrow = MessageBox.createIcon(10, 0);
         rightArrow.viewport.alignLeft(answerBox.viewport);
         rightArrow.viewport.centerVertically(answerBox.viewport, false);
         rightArrow.viewport.translate(4, 0);
         screen.add(rightArrow, 0);
         // If the question cannot be laid out, question 8 is shown instead, and its answers are
         // used too.
         try {
            showQuestion(question, frame, screen);
         } catch(Exception e) {
            question = 8;
            showQuestion(8, frame, screen);
         }
         showOption(question, selectedIndex, answerBox);
         lastPanel = answerBox;
         return;
      }
      case 22: {
         busy = true;
         if(lastAnswerCorrect) {
            // Correct answers pick one of five dialogs from 12, wrong ones one of six from 17.
            resources.startDialog(resources.random(5) + 12);
         } else {
            resources.startDialog(resources.random(6) + 17);
         }
         clearScreens();
         Screen screen = new Screen(15, this.screenArea, null, null);
         setScreen(screen, 0);
         showStart(screen);
         // 90 goes to a new flash question through row 26, and 93 returns to the IQB menu through
         // row 27.
         showSoftKeys(ImageBank.text(0), 90, ImageBank.text(6), 93);
         showHint(18, 46);
         if(animTimerId == -1) {
            animTimerId = Lifecycle.createTimer(25, 75, true);
         } else {
            Lifecycle.rewindTimer(animTimerId);
         }
         animStep = -1;
         animPhase = 1;
         return;
      }
      case 23: {
         int selected = 0;
         menuIndex = 1;
         if(!ImageBank.soundMuted) {
            resources.stopSound();
         }
         clearScreens();
         int[] labels = {34, 41};
         int[] keys = {96, 95};
         int[] descriptions = {51, 50};
         // The entry that was visited last is preselected: sound is entry 0 and vibration entry 1.
         if(lastOptionSound) {
            selected = 0;
         } else if(lastOptionVibration) {
            selected = 1;
         }
         setScreen(createMenu(labels, keys, descriptions, selected, "Options Menu"), 0);
         showSoftKeys(null, -1, ImageBank.text(1), 83);
         showHint(18, 92);
         return;
      }
      case 24: {
         // The prompt is built only when arriving from the options menu; otherwise just the soft
         // keys are refreshed.
         if(23 == lastState) {
            clearScreens();
            Screen screen = new Screen(2, this.screenArea, null, null);
            setScreen(screen, 0);
            MessageBox frame = createBox(282);
            screen.add(frame, 5);
            String message = ImageBank.text(39);
            if(vibrationOn) {
               message = ImageBank.text(40);
            }
            frame.setText(message, new GameGraphics(0, 0, frame.iconArea.width() - 4, 2 * Font.lineHeight(2) + 2), 2);
            frame.alignment = 1;
            frame.textArea.centerIn(frame.viewport, true);
            frame.viewport.centerIn(this.screenArea, false);
         }
         vibrationChanged = false;
         // The left soft key always posts the event that flips the current setting (63 turns
         // vibration off, 62 on) and the right one the event that keeps it; updateState binds both
         // to 92, which row 72 turns into the status popup.
         int onKey = vibrationOn ? 63 : 62;
         int offKey = vibrationOn ? 62 : 63;
         showSoftKeys(ImageBank.text(13), onKey, ImageBank.text(8), offKey);
         lastOptionSound = false;
         lastOptionVibration = true;
         return;
      }
      case 25:
         // With any other previous state this case builds nothing.
         if(23 == lastState) {
            clearScreens();
            Screen screen = new Screen(2, this.screenArea, null, null);
            setScreen(screen, 0);
            String message = ImageBank.text(32);
            if(!ImageBank.soundMuted) {
               message = ImageBank.text(33);
            }
            MessageBox frame = createBox(282);
            screen.add(frame, 5);
            frame.setText(message, new GameGraphics(0, 0, frame.iconArea.width() - 4, 2 * Font.lineHeight(2) + 2), 2);
            frame.alignment = 1;
            frame.textArea.centerIn(frame.viewport, true);
            frame.viewport.centerIn(this.screenArea, false);
            soundChanged = false;
            // As with vibration, the left key posts the flipping event: 60 turns sound on and 61
            // turns it off.
            int onKey = ImageBank.soundMuted ? 60 : 61;
            int offKey = ImageBank.soundMuted ? 61 : 60;
            showSoftKeys(ImageBank.text(13), onKey, ImageBank.text(8), offKey);
            lastOptionSound = true;
            lastOptionVibration = false;
            return;
         }
         break;
      case 26: {
         // An unchanged setting builds no popup; updateState then posts 97 to return to the
         // options menu.
         if(lastState == 25 && !soundChanged || lastState == 24 && !vibrationChanged) {
            return;
         }
         // The soft-key bar is dropped so only the message and its timer remain.
         screenStack[1] = null;
         Screen screen = screenStack[0];
         screen.setActive(false);
         MessageBox panel = createPanel();
         screen.add(panel, 0);
         nextKey = -1;
         String message = null;
         // Each source state picks the event that ends the popup and the message; the timer posts
         // that event after two seconds.
         switch(lastState) {
         case 4:
            // From the startup sound prompt, 112 leads through row 79 to the intro.
            nextKey = 112;
            message = ImageBank.text(ImageBank.soundMuted ? 35 : 36);
            break;
         case 9:
            // A confirmed times reset posts 137 (row 114 to the times table), and a score reset
            // posts 134 (row 111 to the score table).
            if(resetTimes) {
               nextKey = 137;
               message = ImageBank.text(82);
               break;
            }
            nextKey = 134;
            message = ImageBank.text(81);
            break;
         case 24:
            // From either option screen, 97 leads back to the options menu through row 73.
            nextKey = 97;
            message = ImageBank.text(vibrationOn ? 43 : 42);
            break;
         case 25:
            nextKey = 97;
            message = ImageBank.text(ImageBank.soundMuted ? 35 : 36);
            break;
         default:
            break;
         }
         panel.setText(message, new GameGraphics(0, 0, panel.iconArea.width() - 2, 2 * Font.lineHeight(2) + 2), 2);
         panel.alignment = 1;
         panel.textArea.centerIn(panel.viewport, true);
         panel.viewport.centerIn(this.screenArea, false);
         // The timer posts nextKey once after 2000 ms; event 40 in updateState posts it early.
         statusTimerId = Lifecycle.createTimer(2000, nextKey, false);
         Lifecycle.startTimer(statusTimerId);
         return;
      }
      case 27: {
         resumedTest = false;
         // Entering from the resume menu restores the saved position before the question is
         // fetched.
         if(lastState == 46) {
            loadProgress();
         }
         if(!ImageBank.soundMuted && needsRefresh && busy) {
            resources.stopSound();
         }
         busy = false;
         iqbMenuIndex = 0;
         if(animTimerId > 0) {
            Lifecycle.stopTimer(animTimerId);
            animTimerId = -1;
         }
         if(!ImageBank.soundMuted && (lastState == 10 || lastState == 17)) {
            resources.stopSound();
         }
         clearScreens();
         // The back key (99, which row 42 keeps in state 27) appears only after the first question
         // of a page, when there is an answer to undo.
         if(questionIndex != 0) {
            showSoftKeys(ImageBank.text(6), 109, ImageBank.text(1), 99);
         } else {
            showSoftKeys(ImageBank.text(6), 109, null, -1);
         }
         showHint(18, 92);
         Screen screen = new Screen(10, this.screenArea, null, null);
         setScreen(screen, 0);
         MessageBox frame = createBox(232);
         frame.barArea.translate(0, -50);
         screen.add(frame, 5);
         selectedIndex = 0;
         // The question comes from the session started by leaveState(10) or restored by
         // loadProgress.
         currentQuestion = resources.questionId();
         answerCount = resources.answerCountOf(currentQuestion);
         try {
            showQuestion(currentQuestion, frame, screen);
         } catch(Exception e) {
            e.printStackTrace();
            currentQuestion = 8;
            showQuestion(currentQuestion, frame, screen);
         }
         MessageBox answerBox = MessageBox.createIcon(95, 0);
         screen.add(answerBox, 5);
         answerBox.viewport.alignRight(this.screenArea);
         answerBox.viewport.alignBottom(this.screenArea);
         MessageBox leftArrow = MessageBox.createIcon(10, Sprite.TRANS_MIRROR);
         leftArrow.viewport.alignRight(answerBox.viewport);
         leftArrow.viewport.centerVertically(answerBox.viewport, false);
         leftArrow.viewport.translate(-4, 0);
         screen.add(leftArrow, 0);
         MessageBox rightArrow = MessageBox.createIcon(10, 0);
         rightArrow.viewport.alignLeft(answerBox.viewport);
         rightArrow.viewport.centerVertically(answerBox.viewport, false);
         rightArrow.viewport.translate(4, 0);
         screen.add(rightArrow, 0);
         showOption(currentQuestion, selectedIndex, answerBox);
         lastPanel = answerBox;
         return;
      }
      case 28:
         if(!ImageBank.soundMuted) {
            resources.stopSound();
         }
         // Returning from the explanation screen keeps the question on screen and only refreshes
         // the soft keys.
         if(31 != lastState) {
            // The first question after the training menu is the session's first; every later entry
            // moves one step on and counts it.
            if(12 != lastState) {
               trainingCount++;
               resources.nextStep();
            }
            clearScreens();
            Screen screen = new Screen(13, this.screenArea, null, null);
            setScreen(screen, 0);
            MessageBox frame = createBox(232);
            frame.barArea.translate(0, -50);
            screen.add(frame, 5);
            selectedIndex = 0;
            currentQuestion = resources.questionId();
            answerCount = resources.answerCountOf(currentQuestion);
            showQuestion(currentQuestion, frame, screen);
            MessageBox answerBox = MessageBox.createIcon(95, 0);
            screen.add(answerBox, 5);
            answerBox.viewport.alignRight(this.screenArea);
            answerBox.viewport.alignBottom(this.screenArea);
            MessageBox leftArrow = MessageBox.createIcon(10, Sprite.TRANS_MIRROR);
            leftArrow.viewport.alignRight(answerBox.viewport);
            leftArrow.viewport.centerVertically(answerBox.viewport, false);
            leftArrow.viewport.translate(-4, 0);
            screen.add(leftArrow, 0);
            MessageBox rightArrow = MessageBox.createIcon(10, 0);
            rightArrow.viewport.alignLeft(answerBox.viewport);
            rightArrow.viewport.centerVertically(answerBox.viewport, false);
            rightArrow.viewport.translate(4, 0);
            screen.add(rightArrow, 0);
            showOption(currentQuestion, selectedIndex, answerBox);
            lastPanel = answerBox;
         }
         // Only level 1 offers the explanation key, 103, which row 49 opens.
         if(1 == trainingLevel) {
            showSoftKeys(ImageBank.text(6), 110, ImageBank.text(5), 103);
         } else {
            showSoftKeys(ImageBank.text(6), 110, null, -1);
         }
         showHint(18, 92);
         return;
      case 29: {
         Screen screen = screenStack[0];
         // Adds the result icon as an overlay on the training question.
         lastAnswerCorrect = resources.isCorrect(currentQuestion, selectedIndex);
         if(lastAnswerCorrect) {
            correctCount++;
         }
         MessageBox result;
         if(lastAnswerCorrect) {
            result = MessageBox.createIcon(105, 0);
         } else {
            result = MessageBox.createIcon(104, 0);
            if(vibrationOn) {
               Display.getDisplay(CMIDlet.midlet).vibrate(500);
            }
         }
         // Full size is stored before the width is collapsed to 0; updateState grows it back frame
         // by frame.
         resultHeight = result.viewport.height();
         resultWidth = result.viewport.width();
         if(!ImageBank.soundMuted) {
            resources.stopSound();
            resources.playTrack(lastAnswerCorrect ? 4 : 5);
         }
         screen.add(result, 0);
         result.viewport.centerIn(contentArea, false);
         result.viewport.resize(0, resultHeight);
         // Only a wrong answer at level 0 goes on to show the correct answer (event 102, row 47).
         resultPending = !lastAnswerCorrect && trainingLevel == 0;
         // A fresh 30 ms repeating timer posts event 75 to drive the grow animation.
         statusTimerId = Lifecycle.createTimer(30, 75, true);
         Lifecycle.startTimer(statusTimerId);
         animCounter = 0;
         // Dropping the soft-key bar leaves no keys but the skip event during the animation.
         screenStack[1] = null;
         return;
      }
      case 30: {
         Screen screen = screenStack[0];
         MessageBox panel = createPanel();
         panel.viewport.centerIn(contentArea, false);
         screen.add(panel, 0);
         // The correct option is drawn in a panel over the question.
         int correct = resources.correctAnswer(currentQuestion);
         showOption(currentQuestion, correct, panel);
         int key;
         // The fifteenth question (trainingCount 14) ends the run through row 55; any other goes
         // to the next question through row 48.
         if(14 == trainingCount) {
            key = 105;
         } else {
            key = 76;
         }
         screenStack[1] = null;
         statusTimerId = Lifecycle.createTimer(2000, key, false);
         Lifecycle.startTimer(statusTimerId);
         return;
      }
      case 31: {
         Screen screen = screenStack[0];
         screen.setActive(false);
         MessageBox panel = createPanel();
         String explanation = new String(ImageBank.text(resources.explanationOf(currentQuestion)));
         // The text is laid out twice: first in a one-line box to learn the line count, then in a
         // box resized to that many lines.
         GameGraphics textArea = new GameGraphics(0, 0, panel.iconArea.width() - 4, 13);
         panel.setText(explanation, textArea, 2);
         textArea.resize(-1, (panel.lineCount - 1) * Font.lineHeight(2));
         panel.setText(explanation, textArea, 2);
         panel.alignment = 1;
         panel.textArea.centerIn(panel.viewport, true);
         panel.viewport.centerIn(contentArea, false);
         screen.add(panel, 0);
         // 104 closes the explanation through row 50.
         showSoftKeys(null, -1, ImageBank.text(1), 104);
         return;
      }
      case 32: {
         int line = resources.random(2);
         if(correctCount <= 5) {
            line += 23;
         } else if(correctCount <= 10) {
            line += 25;
         } else {
            line += 27;
         }
         // Level 2 with more than ten correct answers has its own dialog, 29.
         if(trainingLevel == 2 && correctCount > 10) {
            resources.startDialog(29);
         } else {
            resources.startDialog(line);
         }
         clearScreens();
         // 90 returns to the IQB menu through row 52.
         showSoftKeys(null, -1, ImageBank.text(6), 90);
         showHint(18, 46);
         Screen screen = new Screen(15, this.screenArea, null, null);
         setScreen(screen, 0);
         showStart(screen);
         if(animTimerId == -1) {
            animTimerId = Lifecycle.createTimer(25, 75, true);
         } else {
            Lifecycle.rewindTimer(animTimerId);
         }
         animStep = -1;
         animPhase = 1;
         if(!ImageBank.soundMuted) {
            resources.stopSound();
         }
         break;
      }
      case 33: {
         if(!ImageBank.soundMuted) {
            resources.stopSound();
         }
         TextInput.clearAll();
         if(animTimerId >= 0) {
            Lifecycle.stopTimer(animTimerId);
            animTimerId = -1;
         }
         clearScreens();
         showSoftKeys(ImageBank.text(6), 120, null, -1);
         showHint(18, 92);
         Screen screen = new Screen(15, this.screenArea, null, null);
         setScreen(screen, 0);
         MessageBox frame = createBox(232);
         frame.barArea.translate(0, -50);
         screen.add(frame, 5);
         MessageBox answerBox = MessageBox.createIcon(95, 0);
         answerBox.viewport.alignRight(this.screenArea);
         answerBox.viewport.alignBottom(this.screenArea);
         screen.add(answerBox, 5);
         // The teaser duel (mode 3) uses typed answers, so it has no option arrows.
         if(testMode != 3) {
            MessageBox leftArrow = MessageBox.createIcon(10, Sprite.TRANS_MIRROR);
            leftArrow.viewport.alignRight(answerBox.viewport);
            leftArrow.viewport.centerVertically(answerBox.viewport, false);
            leftArrow.viewport.translate(-4, 0);
            screen.add(leftArrow, 0);
            MessageBox rightArrow = MessageBox.createIcon(10, 0);
            rightArrow.viewport.alignLeft(answerBox.viewport);
            rightArrow.viewport.centerVertically(answerBox.viewport, false);
            rightArrow.viewport.translate(4, 0);
            screen.add(rightArrow, 0);
         }
         selectedIndex = 0;
         // Question 8 is the fallback if fetching the next question fails.
         currentQuestion = 8;
         try {
            // The session advances only on the first player's turn after the first item and not
            // when returning from the quit confirmation, so both players answer the same question.
            if(this.currentItem != 0 && lastState != 9 && answerSide == 0) {
               resources.nextStep();
            }
            currentQuestion = resources.questionId();
         } catch(Exception e) {
            // keeps the fallback question
         }
         answerCount = resources.answerCountOf(currentQuestion);
         int captionOffset = 5;
         String caption;
         // In the duel a clock sits at the frame's top-right and the caption starts just below it.
         if(testMode == 3) {
            MessageBox clock = MessageBox.createIcon(114, 0);
            clock.viewport.alignRight(frame.viewport);
            clock.viewport.alignTop(frame.viewport);
            captionOffset = clock.viewport.height() + 1;
            // The turn marker is 'B' on the first player's turn and 'D' on the second's;
            // updateState decides from it which count to update.
            if(answerSide == 0) {
               activePlayer = 'B';
            } else {
               activePlayer = 'D';
            }
            screen.add(clock, 2);
            caption = answerSide == 0 ? playerAInput.getText() : playerBInput.getText();
         } else {
            // For question modes the caption reads "Q n for name", numbering items from 1.
            caption = new StringBuffer().append("Q ").append(this.currentItem + 1).append(" for ")
                  .append(answerSide == 0 ? playerAInput.getText() : playerBInput.getText()).toString();
         }
         // Caption width is the text width in font 2 plus 3 pixels.
         int captionWidth = Font.stringWidth(caption, 2) + 3;
         MessageBox captionBox = MessageBox.createBox(caption, new GameGraphics(0, 0, captionWidth, 100), 2, 16711935, -1, false);
         captionBox.viewport.centerHorizontally(screen.bounds, false);
         captionBox.viewport.alignTop(this.screenArea);
         captionBox.viewport.translate(0, captionOffset);
         captionBox.setBackground(null, 16711935, -1, 0);
         screen.add(captionBox, 0);
         if(testMode != 3) {
            showQuestion(currentQuestion, frame, screen);
         } else {
            captionBox.viewport.moveTo(10, 0);
            captionBox.setLabel(answerSide == 0 ? playerAInput.getText() : playerBInput.getText());
            // The teaser picture must be loaded before createIcon can use it.
            resources.loadResource(1, ImageBank.puzzleImage(selectedTopic));
            // Picture ids start at 202, so the id minus 202 is the slot in teaserImages.
            teaserImages[ImageBank.puzzleImage(selectedTopic) - 202] = ImageBank.puzzleImage(selectedTopic);
            MessageBox picture = MessageBox.createIcon(ImageBank.puzzleImage(selectedTopic), 0);
            int lineHeight = Font.lineHeight(0);
            // contentArea is shrunk by 25 pixels at the top while the clue is laid out and
            // restored afterwards, because it is a shared field.
            contentArea.translate(0, 25);
            contentArea.grow(0, -25);
            String clue = ImageBank.text(ImageBank.puzzleText(selectedTopic));
            GameGraphics clueArea = new GameGraphics(contentArea);
            MessageBox clueBox = new MessageBox(clueArea);
            clueArea.grow(-4, 0);
            clueBox.setText(clue, clueArea, 0);
            // Clue height is fitted to its line count, then reduced a line at a time until two
            // lines and the picture fit below it.
            clueArea.resize(-1, (clueBox.lineCount - 1) * lineHeight);
            int maxHeight = contentArea.height() - 2 * lineHeight - picture.viewport.height();
            while(clueArea.height() > maxHeight) {
               clueArea.grow(0, -lineHeight);
            }
            clueArea.centerIn(contentArea, true);
            // The clue moves up by half the picture height plus a line, so clue and picture
            // together stay centred.
            clueArea.translate(0, -(picture.viewport.height() + lineHeight) / 2);
            clueBox.setText(clue, clueArea, 0);
            clueBox.alignment = 1;
            addScrollArrows(clueBox, true);
            screen.add(clueBox, 0);
            picture.viewport.alignBottom(clueArea);
            // The picture goes below the clue with a line of space, plus 25 pixels for the earlier
            // shift.
            picture.viewport.translate(0, picture.viewport.height() + lineHeight + 25);
            picture.viewport.centerHorizontally(contentArea, false);
            screen.add(picture, 0);
            contentArea.translate(0, -25);
            contentArea.grow(0, 25);
            String answer = ImageBank.text(ImageBank.puzzleAnswer(selectedTopic));
            inputField = new TextInput(new GameGraphics(0, 0, 159, 14));
            // The input accepts exactly as many characters as the stored answer has.
            inputField.maxLength = answer.length();
            inputField.viewport.alignBottom(this.screenArea);
            inputField.viewport.alignRight(this.screenArea);
            // The field is centred on a point 80 pixels from the right edge: for a 6-character
            // answer it moves 80 - 27 = 53 pixels, at 9 pixels per character.
            inputField.viewport.translate(80 - inputField.maxLength * 9 / 2, -15);
            inputField.setSelected(true);
            inputField.setBackground(null, 16711935, -1, 0);
            screen.add(inputField, 0);
            // The input mode follows the answer's first character: lowercase gives mode 5, a digit
            // mode 2, and anything else keeps the default.
            char first = answer.charAt(0);
            if(first >= 'a' && first <= 'z') {
               inputField.setInputMode(5);
            } else if(first >= '0' && first <= '9') {
               inputField.setInputMode(2);
            }
         }
         if(testMode != 3) {
            showOption(currentQuestion, selectedIndex, answerBox);
         }
         lastPanel = answerBox;
         return;
      }
      case 34: {
         if(!ImageBank.soundMuted) {
            resources.stopSound();
         }
         scoreB = 0;
         scoreA = 0;
         // Counts correct bits: 0..9 for the first player, 10..19 for the second.
         for(int n = 0; n < 10; n++) {
            if((answerMask & 1 << n) != 0) {
               scoreA++;
            }
            if((answerMask & 1 << 10 + n) != 0) {
               scoreB++;
            }
         }
         // Mode 1 doubles each score and mode 2 quadruples it, so a 6-correct score becomes 12 or
         // 24.
         if(testMode == 1) {
            scoreA <<= 1;
            scoreB <<= 1;
         } else if(testMode == 2) {
            scoreA <<= 2;
            scoreB <<= 2;
         }
         // Dialog 31 when the first player wins, on score or on an equal score with fewer seconds,
         // as long as their score is non-zero; 32 when the second player wins the same way; 33
         // otherwise. For example 4 to 4 with 30 s against 40 s gives 31.
         if(scoreA <= scoreB && (scoreA != scoreB || countA >= countB) || scoreA == 0) {
            if(scoreB <= scoreA && (scoreA != scoreB || countA <= countB) || scoreB == 0) {
               resources.startDialog(33);
            } else {
               resources.startDialog(32);
            }
         } else {
            resources.startDialog(31);
         }
         // Names are kept so the entry screen can refill them next time.
         playerAName = playerAInput.getText();
         playerBName = playerBInput.getText();
         clearScreens();
         // 90 leads through row 120 to the results board.
         showSoftKeys(null, -1, ImageBank.text(7), 90);
         showHint(18, 46);
         Screen screen = new Screen(20, this.screenArea, null, null);
         setScreen(screen, 0);
         showStart(screen);
         // Resets the duel turn marker.
         activePlayer = 'A';
         if(animTimerId == -1) {
            animTimerId = Lifecycle.createTimer(25, 75, true);
         } else {
            Lifecycle.rewindTimer(animTimerId);
         }
         animStep = -1;
         animPhase = 1;
         return;
      }
      case 35: {
         if(!ImageBank.soundMuted) {
            resources.stopSound();
         }
         clearScreens();
         if(animTimerId >= 0) {
            Lifecycle.stopTimer(animTimerId);
            animTimerId = -1;
         }
         // The teaser stopwatch is created once; every entry reseeds it with sessionTime, so the
         // clock continues from the saved elapsed time.
         if(teaserTimerId < 0) {
            teaserTimerId = Lifecycle.createTimer(teaserInterval, 42, true);
         }
         Lifecycle.setTimer(teaserTimerId, (int) sessionTime, teaserInterval, 42, true);
         Screen screen = new Screen(15, this.screenArea, null, null);
         setScreen(screen, 0);
         // Title is entry selectedItem of text block 91.
         MessageBox title = MessageBox.createLabel(ImageBank.indexedText(91, selectedItem));
         title.viewport.centerHorizontally(screen.bounds, false);
         title.viewport.moveTo(10, 3);
         title.setBackground(null, 16711935, -1, 0);
         screen.add(title, 0);
         MessageBox frame = createBox(232);
         frame.barArea.translate(0, -50);
         screen.add(frame, 5);
         MessageBox clock = MessageBox.createIcon(114, 0);
         clock.viewport.alignRight(this.screenArea);
         clock.viewport.alignTop(this.screenArea);
         screen.add(clock, 0);
         // The stopwatch stays paused on a solved teaser and runs on an unsolved one.
         if(answeredFlags[selectedItem]) {
            Lifecycle.pauseTimer(teaserTimerId);
         } else {
            Lifecycle.startTimer(teaserTimerId);
         }
         resources.loadResource(1, ImageBank.puzzleImage(selectedItem));
         teaserImages[ImageBank.puzzleImage(selectedItem) - 202] = ImageBank.puzzleImage(selectedItem);
         MessageBox picture = MessageBox.createIcon(ImageBank.puzzleImage(selectedItem), 0);
         int lineHeight = Font.lineHeight(0);
         // Same clue-and-picture layout as the duel, with the same temporary 25-pixel shrink of
         // contentArea.
         contentArea.translate(0, 25);
         contentArea.grow(0, -25);
         String clue = ImageBank.text(ImageBank.puzzleText(selectedItem));
         GameGraphics clueArea = new GameGraphics(contentArea);
         MessageBox clueBox = new MessageBox(clueArea);
         clueArea.grow(-4, 0);
         clueBox.setText(clue, clueArea, 0);
         clueArea.resize(-1, (clueBox.lineCount - 1) * lineHeight);
         int maxHeight = contentArea.height() - 2 * lineHeight - picture.viewport.height();
         while(clueArea.height() > maxHeight) {
            clueArea.grow(0, -lineHeight);
         }
         clueArea.centerIn(contentArea, true);
         clueArea.translate(0, -(picture.viewport.height() + lineHeight) / 2);
         clueBox.setText(clue, clueArea, 0);
         clueBox.alignment = 1;
         addScrollArrows(clueBox, true);
         screenStack[0].add(clueBox, 0);
         picture.viewport.alignBottom(clueArea);
         picture.viewport.translate(0, picture.viewport.height() + lineHeight + 25);
         picture.viewport.centerHorizontally(contentArea, false);
         screenStack[0].add(picture, 0);
         contentArea.translate(0, -25);
         contentArea.grow(0, 25);
         MessageBox answerBox = MessageBox.createIcon(95, 0);
         screen.add(answerBox, 5);
         answerBox.viewport.alignRight(this.screenArea);
         answerBox.viewport.alignBottom(this.screenArea);
         String answer = ImageBank.text(ImageBank.puzzleAnswer(selectedItem));
         inputField = new TextInput(new GameGraphics(0, 0, 159, 14));
         inputField.maxLength = answer.length();
         inputField.viewport.alignBottom(this.screenArea);
         inputField.viewport.alignRight(this.screenArea);
         inputField.viewport.translate(80 - inputField.maxLength * 9 / 2, -15);
         inputField.setSelected(true);
         inputField.setBackground(null, 16711935, -1, 0);
         // The input is added at layer 1.
         screen.add(inputField, 1);
         char first = answer.charAt(0);
         if(first >= 'a' && first <= 'z') {
            inputField.setInputMode(5);
         } else if(first >= '0' && first <= '9') {
            inputField.setInputMode(2);
         }
         String solvedText = ImageBank.text(92);
         MessageBox solvedPanel = createPanel();
         solvedPanel.setText(solvedText, new GameGraphics(0, 0, Font.stringWidth(solvedText, 2), Font.lineHeight(2)), 2);
         solvedPanel.textArea.centerIn(solvedPanel.viewport, true);
         solvedPanel.viewport.centerIn(contentArea, false);
         // On a solved teaser the input starts unselected and the solved panel covers it;
         // updateState removes the panel on the next event -1.
         inputActive = !answeredFlags[selectedItem];
         if(!inputActive) {
            inputField.setSelected(false);
         }
         if(answeredFlags[selectedItem]) {
            screen.add(solvedPanel, 0);
         }
         // 81 returns to the teaser list through row 70.
         showSoftKeys(null, -1, ImageBank.text(1), 81);
         showHint(18, -1);
         return;
      }
      case 36: {
         // The typed answer is checked against teaser selectedItem; a correct answer marks it
         // solved.
         String answer = inputField.getText();
         inputField.setSelected(false);
         Screen screen = screenStack[0];
         lastAnswerCorrect = ImageBank.checkAnswer(selectedItem, answer);
         if(lastAnswerCorrect) {
            answeredFlags[selectedItem] = true;
         }
         MessageBox result;
         if(lastAnswerCorrect) {
            result = MessageBox.createIcon(105, 0);
         } else {
            result = MessageBox.createIcon(104, 0);
            if(vibrationOn) {
               Display.getDisplay(CMIDlet.midlet).vibrate(500);
            }
         }
         if(!ImageBank.soundMuted) {
            resources.playTrack(lastAnswerCorrect ? 4 : 5);
         }
         screen.add(result, 0);
         result.viewport.centerIn(contentArea, false);
         resultHeight = result.viewport.height();
         resultWidth = result.viewport.width();
         // The icon starts collapsed; updateState case 36 grows it using timingTable.
         result.viewport.resize(0, -1);
         screenStack[1] = null;
         // Result timer is reused when it exists, else created; it posts event 75 every 25 ms.
         if(resultTimerId < 0) {
            resultTimerId = Lifecycle.createTimer(25, 75, true);
         } else {
            Lifecycle.rewindTimer(resultTimerId);
         }
         animCounter = 0;
         animStep = -1;
         animPhase = 1;
         // Solved flags and elapsed time are saved right away so a correct answer survives leaving
         // the game.
         for(int n = 0; n < 7; n++) {
            SaveData.unlocked[n] = answeredFlags[n];
         }
         SaveData.totalTime = sessionTime;
         SaveData.save();
         return;
      }
      case 37: {
         clearScreens();
         int line = resources.random(6);
         // One of six closing dialogs, 36..41.
         resources.startDialog(line + 36);
         Screen screen = new Screen(15, this.screenArea, null, null);
         setScreen(screen, 0);
         showStart(screen);
         if(answeredFlags[selectedItem]) {
            int next = selectedItem;
            // Cycles forward through the teasers with wraparound to find the next unsolved one;
            // for example with 2 and 3 solved and selectedItem 2, next is 4. When all are solved
            // it comes back to selectedItem.
            do {
               if(7 == ++next) {
                  next = 0;
               }
            } while(answeredFlags[next] && next != selectedItem);
            int solved = 0;
            for(int n = 0; n < 7; n++) {
               if(!answeredFlags[n]) {
                  allPassed = false;
               } else {
                  solved++;
               }
            }
            // allPassed holds only when all seven flags are set.
            if(solved == 7) {
               allPassed = true;
            }
            // With every teaser solved, the total time is read before the stopwatch is stopped,
            // and the dialog ends with 107 (row 64 to state 38).
            if(next == selectedItem && allPassed) {
               bestTime = Lifecycle.elapsed(teaserTimerId);
               Lifecycle.stopTimer(teaserTimerId);
               teaserTimerId = -1;
               showSoftKeys(null, -1, ImageBank.text(7), 107);
               showHint(18, 46);
            } else {
               // Otherwise the list reopens on the next unsolved teaser.
               selectedItem = next;
               showSoftKeys(null, -1, ImageBank.text(7), 90);
               showHint(18, 46);
            }
         } else {
            showSoftKeys(null, -1, ImageBank.text(7), 90);
            showHint(18, 46);
         }
         if(animTimerId == -1) {
            animTimerId = Lifecycle.createTimer(25, 75, true);
         } else {
            Lifecycle.rewindTimer(animTimerId);
         }
         animStep = -1;
         animPhase = 1;
         return;
      }
      case 38: {
         selectedItem = 0;
         // Solved flags are cleared so a new round can begin.
         for(int n = 0; n < 7; n++) {
            answeredFlags[n] = false;
         }
         clearScreens();
         resources.startDialog(48 + resources.random(2));
         Screen screen = new Screen(15, this.screenArea, null, null);
         setScreen(screen, 0);
         showStart(screen);
         int continueKey = 90;
         skipNameEntry = false;
         // A time slower than the fifth stored best time (and that entry being set) skips name
         // entry: 89 goes straight to the times table through row 110, while 90 leads through row
         // 65 to name entry.
         if(bestTime > SaveData.bestTimes[4] && SaveData.bestTimes[4] != 0L) {
            continueKey = 89;
            skipNameEntry = true;
         }
         showSoftKeys(null, -1, ImageBank.text(7), continueKey);
         showHint(18, 46);
         if(animTimerId == -1) {
            animTimerId = Lifecycle.createTimer(25, 75, true);
         } else {
            Lifecycle.rewindTimer(animTimerId);
         }
         for(int n = 0; n < 7; n++) {
            SaveData.unlocked[n] = answeredFlags[n];
         }
         // The total time is reset in storage, since the finished round is over.
         SaveData.totalTime = 0L;
         SaveData.save();
         animStep = -1;
         animPhase = 1;
         return;
      }
      case 39: {
         if(!ImageBank.soundMuted) {
            resources.stopSound();
         }
         // Drops any event 107 still pending from the closing dialog.
         KeyState.release(107);
         clearScreens();
         SaveData.save();
         Screen screen = new Screen(4, this.screenArea, null, null);
         setScreen(screen, 0);
         MessageBox prompt = MessageBox.createLabel(ImageBank.text(79));
         prompt.viewport.centerHorizontally(screen.bounds, false);
         prompt.viewport.translate(30, 75);
         prompt.setBackground(null, 16711935, -1, 0);
         prompt.viewport.centerHorizontally(this.screenArea, false);
         screen.add(prompt, 0);
         MessageBox fieldFrame = MessageBox.createIcon(8, 0);
         fieldFrame.viewport.centerHorizontally(this.screenArea, false);
         fieldFrame.viewport.translate(-9, 120);
         screen.add(fieldFrame, 2);
         // Input box for the player's name; mode 71 is the same mode used for every name field.
         timeNameInput = new TextInput(new GameGraphics(57, 135, 147, 149));
         timeNameInput.setSelected(true);
         timeNameInput.setBackground(null, 16711935, -1, 0);
         timeNameInput.setInputMode(71);
         screen.add(timeNameInput, 1);
         screen.add(createBox(282), 5);
         showSoftKeys(null, -1, null, -1);
         // Lets updateState show the continue hint once the name is non-empty.
         nameSubmitted = false;
         return;
      }
      case 40: {
         Screen screen = screenStack[0];
         screen.setActive(false);
         MessageBox panel = createPanel();
         screen.add(panel, 0);
         GameGraphics messageArea = new GameGraphics("NOT YET IMPLEMENTED...", 0);
         messageArea.centerIn(panel.viewport, false);
         messageArea.translate(-panel.viewport.left, -panel.viewport.top);
         panel.setText("NOT YET IMPLEMENTED...", messageArea, 0);
         screenStack[1] = null;
         // After 2000 ms the popup posts 104, which row 77 maps back to the IQB menu.
         statusTimerId = Lifecycle.createTimer(2000, 104, false);
         Lifecycle.startTimer(statusTimerId);
         return;
      }
      case 41: {
         hallIndex = 1;
         screenStack[0].setActive(false);
         // Table rows start below the banner image and are 20 pixels apart; names start right of
         // the cup image.
         int rowY = 93 + ImageBank.images[17].getHeight();
         int nameX = 10 + ImageBank.images[16].getWidth();
         clearScreens();
         // A confirmed reset restores default names and times of 7, 8, 9, 10 and 11 minutes (in
         // ms) before drawing.
         if(resetFlag == 2) {
            for(int n = 0; n < 5; n++) {
               SaveData.roundNames[n] = new String(SaveData.defaultNames[n]);
               SaveData.bestTimes[n] = (7 + n) * 60000;
            }
            SaveData.save();
            resetFlag = 0;
         }
         boolean fromEntry = false;
         // Arriving from name entry or the final dialog offers only 90 (row 107 to the IQB menu);
         // otherwise 116 (reset confirmation, row 84) and 115 (back, row 83).
         if(lastState == 39 || lastState == 38) {
            fromEntry = true;
         }
         showSoftKeys(fromEntry ? null : ImageBank.text(73), fromEntry ? -1 : 116, fromEntry ? ImageBank.text(6) : ImageBank.text(1), fromEntry ? 90 : 115);
         showHint(18, 90);
         Screen screen = new Screen(9, this.screenArea, null, null);
         MessageBox frame = createBox(282);
         screen.add(frame, 5);
         MessageBox banner = MessageBox.createIcon(17, 0);
         banner.viewport.centerHorizontally(this.screenArea, false);
         banner.viewport.translate(0, 72);
         screen.add(banner, 0);
         MessageBox cup = MessageBox.createIcon(16, 0);
         cup.viewport.translate(10, 117);
         screen.add(cup, 0);
         MessageBox[] rows = new MessageBox[5];
         for(int n = 0; n < 5; n++) {
            String name = SaveData.roundNames[n].trim();
            // Dots pad each name toward the time column: the count is the free width divided by a
            // dot's width, minus 10.
            int rowWidth = frame.viewport.width() - frame.viewport.left - nameX;
            int space = rowWidth - Font.stringWidth(name, 0);
            // Stored times are milliseconds; formatDuration expects whole seconds.
            String time = formatDuration((int) (SaveData.bestTimes[n] / 1000L));
            int dots = (space - Font.stringWidth(time, 0)) / Font.stringWidth(".", 0);
            for(int dot = 0; dot < dots - 10; dot++) {
               name = new StringBuffer().append(name).append(".").toString();
            }
            rows[n] = MessageBox.createLabel(new StringBuffer().append(name).append(time).toString());
            rows[n].viewport.translate(nameX, rowY);
            rows[n].setBackground(null, 16711935, -1, 0);
            rowY += 20;
            screen.add(rows[n], 0);
         }
         setScreen(screen, 0);
         // After the dialog the table starts inactive with no soft keys; elsewhere it is active.
         if(lastState == 37) {
            screen.setActive(false);
            screenStack[1] = null;
         } else {
            screenStack[0].setActive(true);
         }
         if(!ImageBank.soundMuted) {
            resources.stopSound();
            resources.playTrack(7);
         }
         break;
      }
      case 42: {
         hallIndex = 0;
         screenStack[0].setActive(false);
         int rowY = 93 + ImageBank.images[17].getHeight();
         int nameX = 10 + ImageBank.images[16].getWidth();
         clearScreens();
         // A confirmed reset restores default names, scores of 100, 90, 80, 70 and 60, and clears
         // teaser progress.
         if(resetFlag == 1) {
            for(int n = 0; n < 5; n++) {
               SaveData.playerNames[n] = new String(SaveData.defaultNames[n]);
               SaveData.playerScores[n] = 100 - n * 10;
            }
            for(int n = 0; n < 7; n++) {
               SaveData.unlocked[n] = false;
            }
            SaveData.totalTime = 0L;
            SaveData.save();
            resetFlag = 0;
         }
         boolean fromEntry = false;
         // Arriving from name entry or the score screen offers only 90 (row 108); otherwise 117
         // (reset confirmation, row 85) and 115 (back, row 82).
         if(lastState == 47 || lastState == 19) {
            fromEntry = true;
         }
         showSoftKeys(fromEntry ? null : ImageBank.text(73), fromEntry ? -1 : 117, fromEntry ? ImageBank.text(6) : ImageBank.text(1), fromEntry ? 90 : 115);
         showHint(18, 90);
         Screen screen = new Screen(9, this.screenArea, null, null);
         MessageBox frame = createBox(282);
         screen.add(frame, 5);
         MessageBox banner = MessageBox.createIcon(17, 0);
         banner.viewport.centerHorizontally(this.screenArea, false);
         banner.viewport.translate(0, 72);
         screen.add(banner, 0);
         MessageBox cup = MessageBox.createIcon(16, 0);
         cup.viewport.translate(10, 117);
         screen.add(cup, 0);
         MessageBox[] rows = new MessageBox[5];
         for(int n = 0; n < 5; n++) {
            String name = SaveData.playerNames[n].trim();
            int rowWidth = frame.viewport.width() - frame.viewport.left - nameX;
            int space = rowWidth - Font.stringWidth(name, 0);
            // Same dot padding as the times table, measured against the score's width.
            int dots = (space - Font.stringWidth(new StringBuffer().append("").append(SaveData.playerScores[n]).toString(), 0))
                  / Font.stringWidth(".", 0);
            for(int dot = 0; dot < dots - 10; dot++) {
               name = new StringBuffer().append(name).append(".").toString();
            }
            rows[n] = MessageBox.createLabel(new StringBuffer().append(name).append(SaveData.playerScores[n]).toString());
            rows[n].viewport.translate(nameX, rowY);
            rows[n].setBackground(null, 16711935, -1, 0);
            rowY += 20;
            screen.add(rows[n], 0);
         }
         setScreen(screen, 0);
         screenStack[0].setActive(true);
         if(!ImageBank.soundMuted) {
            resources.stopSound();
            resources.playTrack(8);
         }
         break;
      }
      case 43: {
         if(!ImageBank.soundMuted) {
            resources.stopSound();
         }
         nameEntryActive = true;
         menuIdle = true;
         clearScreens();
         // The teaser duel needs a stored best score of 110; below it only a notice is shown, with
         // 83 returning through row 91.
         if(SaveData.playerScores[0] < 110 && testMode == 3) {
            MessageBox panel = createPanel();
            Screen screen = new Screen(2, this.screenArea, null, null);
            setScreen(screen, 0);
            screen.add(panel, 0);
            panel.setText(ImageBank.text(67), new GameGraphics(0, 0, panel.iconArea.width() - 2, 4 * Font.lineHeight(2) + 2), 2);
            panel.alignment = 1;
            panel.textArea.centerIn(panel.viewport, true);
            panel.viewport.centerIn(this.screenArea, false);
            screen.add(createBox(282), 5);
            showSoftKeys(null, -1, ImageBank.text(1), 83);
            return;
         }
         Screen screen = new Screen(8, this.screenArea, null, null);
         setScreen(screen, 0);
         MessageBox prompt = MessageBox.createLabel(ImageBank.text(70));
         prompt.viewport.centerHorizontally(screen.bounds, false);
         prompt.viewport.translate(0, 35);
         screen.add(prompt, 0);
         prompt.viewport.centerHorizontally(this.screenArea, false);
         MessageBox labelA = MessageBox.createLabel(ImageBank.text(71));
         labelA.viewport.centerHorizontally(screen.bounds, false);
         labelA.viewport.translate(30, 70);
         labelA.setBackground(null, 16711935, -1, 0);
         labelA.viewport.centerHorizontally(this.screenArea, false);
         screen.add(labelA, 0);
         MessageBox labelB = MessageBox.createLabel(ImageBank.text(72));
         labelB.viewport.centerHorizontally(screen.bounds, false);
         labelB.viewport.translate(30, 155);
         labelB.setBackground(null, 16711935, -1, 0);
         labelB.viewport.centerHorizontally(this.screenArea, false);
         screen.add(labelB, 0);
         MessageBox frameA = MessageBox.createIcon(8, 0);
         frameA.viewport.centerHorizontally(this.screenArea, false);
         frameA.viewport.translate(-9, 90);
         screen.add(frameA, 2);
         MessageBox frameB = MessageBox.createIcon(8, 0);
         frameB.viewport.centerHorizontally(this.screenArea, false);
         frameB.viewport.translate(-9, 175);
         screen.add(frameB, 2);
         // Coming from the challenge menu prefills the default player names; otherwise the names
         // kept from the last challenge are reused.
         if(lastState == 13) {
            playerAName = ImageBank.text(76);
            playerBName = ImageBank.text(77);
         }
         playerAInput = new TextInput(new GameGraphics(50, 105, 140, 119));
         playerAInput.setBackground(null, 16711935, -1, 0);
         playerAInput.setInputMode(71);
         if(playerAName != null) {
            playerAInput.setValue(playerAName);
         }
         // The first player's field starts selected; updateState moves the selection between the
         // two fields.
         playerAInput.setSelected(true);
         playerBInput = new TextInput(new GameGraphics(50, 190, 140, 204));
         playerBInput.setBackground(null, 16711935, -1, 0);
         playerBInput.setInputMode(71);
         if(playerBName != null) {
            playerBInput.setValue(playerBName);
         }
         screen.add(playerAInput, 1);
         screen.add(playerBInput, 2);
         screen.add(createBox(282), 5);
         showSoftKeys(null, -1, ImageBank.text(1), 83);
         showHint(18, 75);
         this.currentItem = 0;
         // Teaser 0..6 used in the duel.
         selectedTopic = resources.random(7);
         return;
      }
      case 44: {
         clearScreens();
         busy = true;
         // Opening dialog 30 of the challenge; 90 returns to the challenge menu through row 92.
         resources.startDialog(30);
         Screen screen = new Screen(15, this.screenArea, null, null);
         setScreen(screen, 0);
         showSoftKeys(null, -1, ImageBank.text(7), 90);
         showHint(18, 46);
         this.currentItem = 0;
         showStart(screen);
         if(animTimerId == -1) {
            animTimerId = Lifecycle.createTimer(25, 75, true);
         } else {
            Lifecycle.rewindTimer(animTimerId);
         }
         animStep = -1;
         animPhase = 1;
         return;
      }
      case 45: {
         Screen screen = screenStack[0];
         // Disables the question's items so the answer can no longer change while the result
         // shows.
         disableItems();
         lastAnswerCorrect = resources.isCorrect(currentQuestion, selectedIndex);
         MessageBox result = MessageBox.createIcon(lastAnswerCorrect ? 105 : 104, 0);
         if(vibrationOn && !lastAnswerCorrect) {
            Display.getDisplay(CMIDlet.midlet).vibrate(500);
         }
         if(!ImageBank.soundMuted) {
            resources.playTrack(lastAnswerCorrect ? 4 : 5);
         }
         resultWidth = result.viewport.width();
         resultHeight = result.viewport.height();
         animCounter = 0;
         result.viewport.centerIn(contentArea, false);
         // resize to the viewport's own height; the width animation in updateState case 45 starts
         // from it.
         result.viewport.resize(0, result.viewport.height());
         screen.add(result, 0);
         // A 30 ms repeating timer posts event 42, which updateState case 45 counts.
         effectTimerId = Lifecycle.createTimer(30, 42, true);
         screenStack[1] = null;
         Lifecycle.startTimer(effectTimerId);
         return;
      }
      case 46:
         busy = false;
         iqbMenuIndex = 0;
         // Returning from popup state 40 keeps the menu already on screen.
         if(40 != lastState) {
            clearScreens();
            // 127 starts a fresh test through row 98; the second entry resumes through row 99
            // (128, to questions) or row 128 (148, to the middle dialog), depending on
            // resumedTest.
            setScreen(createMenu(new int[]{74, 75}, new int[]{127, resumedTest ? 148 : 128}, new int[]{68, 69}, 0, "IQ Test Resume Menu"), 0);
         }
         // 129 returns to the IQB menu through row 100.
         showSoftKeys(null, -1, ImageBank.text(1), 129);
         showHint(18, 92);
         return;
      case 47: {
         if(!ImageBank.soundMuted) {
            resources.stopSound();
         }
         clearScreens();
         Screen screen = new Screen(4, this.screenArea, null, null);
         setScreen(screen, 0);
         MessageBox prompt = MessageBox.createLabel(ImageBank.text(79));
         prompt.viewport.centerHorizontally(screen.bounds, false);
         prompt.viewport.translate(30, 75);
         prompt.setBackground(null, 16711935, -1, 0);
         prompt.viewport.centerHorizontally(this.screenArea, false);
         screen.add(prompt, 0);
         MessageBox fieldFrame = MessageBox.createIcon(8, 0);
         fieldFrame.viewport.centerHorizontally(this.screenArea, false);
         fieldFrame.viewport.translate(-9, 120);
         screen.add(fieldFrame, 2);
         scoreNameInput = new TextInput(new GameGraphics(57, 135, 147, 149));
         scoreNameInput.setSelected(true);
         scoreNameInput.setBackground(null, 16711935, -1, 0);
         scoreNameInput.setInputMode(71);
         screen.add(scoreNameInput, 1);
         screen.add(createBox(282), 5);
         showSoftKeys(null, -1, null, -1);
         nameSubmitted = false;
         return;
      }
      case 48: {
         screenStack[1] = null;
         Screen screen = screenStack[0];
         screen.setActive(false);
         MessageBox panel = createPanel();
         screen.add(panel, 0);
         // The text area is three lines of font 2 plus 2 pixels, starting 3 pixels in.
         panel.setText(ImageBank.text(83), new GameGraphics(3, 0, panel.iconArea.width() - 2, 3 * Font.lineHeight(2) + 2), 2);
         panel.alignment = 1;
         panel.textArea.centerIn(panel.viewport, true);
         panel.viewport.centerIn(this.screenArea, false);
         // Clears all teaser progress and saved time, then returns to the list after 2000 ms with
         // event 140 through row 117.
         for(int n = 0; n < 7; n++) {
            SaveData.unlocked[n] = false;
         }
         SaveData.totalTime = 0L;
         SaveData.save();
         statusTimerId = Lifecycle.createTimer(2000, 140, false);
         Lifecycle.startTimer(statusTimerId);
         return;
      }
      case 49: {
         if(!ImageBank.soundMuted) {
            resources.stopSound();
         }
         Screen screen = screenStack[0];
         // The results board replaces the last five items of the closing dialog.
         screenStack[0].removeLast(5);
         screenStack[0].setActive(true);
         if(!ImageBank.soundMuted) {
            resources.playTrack(10);
         }
         MessageBox board = new MessageBox(new GameGraphics(0, 0, 240, 240));
         board.setBackground(board.viewport, 3564208, -1, 0);
         board.viewport.centerIn(this.screenArea, false);
         screen.add(board, 0);
         MessageBox topCorner = MessageBox.createIcon(98, 0);
         topCorner.viewport.alignTop(board.viewport);
         topCorner.viewport.alignLeft(board.viewport);
         screen.add(topCorner, 0);
         MessageBox bottomCorner = MessageBox.createIcon(99, 0);
         bottomCorner.viewport.alignBottom(board.viewport);
         bottomCorner.viewport.translate(board.viewport.right - bottomCorner.viewport.width(), 0);
         screen.add(bottomCorner, 0);
         MessageBox trophy = MessageBox.createIcon(15, 0);
         trophy.viewport.alignTop(board.viewport);
         trophy.viewport.centerHorizontally(board.viewport, false);
         trophy.viewport.translate(0, 20);
         int winnerIsA = 0;
         int headlineId;
         int hasWinner;
         // Question modes decide only on score, and a tie shows headline 87 with no trophy. In the
         // duel an equal non-zero score goes to the faster player, while a zero tie or equal time
         // shows headline 86.
         if(testMode != 3) {
            if(scoreA > scoreB) {
               headlineId = 85;
               hasWinner = 1;
               winnerIsA = 1;
            } else if(scoreA < scoreB) {
               headlineId = 85;
               hasWinner = 1;
               winnerIsA = 0;
            } else {
               headlineId = 87;
               hasWinner = 0;
            }
         } else if(scoreA > scoreB) {
            headlineId = 85;
            hasWinner = 1;
            winnerIsA = 1;
         } else if(scoreA < scoreB) {
            headlineId = 85;
            hasWinner = 1;
            winnerIsA = 0;
         } else if(scoreA == 0) {
            headlineId = 86;
            hasWinner = 0;
         } else if(countA < countB) {
            headlineId = 85;
            hasWinner = 1;
            winnerIsA = 1;
         } else if(countA > countB) {
            headlineId = 85;
            hasWinner = 1;
            winnerIsA = 0;
         } else {
            headlineId = 86;
            hasWinner = 0;
         }
         MessageBox headline = MessageBox.createLabel(ImageBank.text(headlineId));
         headline.viewport.centerVertically(trophy.viewport, false);
         headline.viewport.centerHorizontally(board.viewport, false);
         headline.viewport.translate(0, -5);
         if(hasWinner != 0) {
            screen.add(trophy, 0);
         }
         screen.add(headline, 0);
         if(hasWinner != 0) {
            // Winner name box width is the name's width in font 2 plus 5 pixels.
            MessageBox winner = MessageBox.createBox(winnerIsA != 0 ? playerAInput.getText() : playerBInput.getText(),
                  new GameGraphics(0, 0, 5 + Font.stringWidth(winnerIsA != 0 ? playerAInput.getText() : playerBInput.getText(), 2), 25), 2, 16711935, -1, false);
            winner.viewport.alignBottom(headline.viewport);
            winner.viewport.centerHorizontally(headline.viewport, false);
            winner.viewport.translate(0, 20);
            screen.add(winner, 0);
         }
         MessageBox nameA = MessageBox.createText(playerAInput.getText(), 2);
         nameA.viewport.alignBottom(board.viewport);
         nameA.viewport.centerHorizontally(board.viewport, false);
         nameA.viewport.translate(-60, -120);
         screen.add(nameA, 0);
         MessageBox nameB = MessageBox.createText(playerBInput.getText(), 2);
         nameB.viewport.alignBottom(board.viewport);
         nameB.viewport.centerHorizontally(board.viewport, false);
         nameB.viewport.translate(-60, -80);
         screen.add(nameB, 0);
         // Question modes show both scores under one header; the duel shows each player's time and
         // a solved or unsolved mark.
         if(testMode != 3) {
            MessageBox scoreHeader = MessageBox.createBox(ImageBank.text(89), new GameGraphics(0, 0, 5 + Font.stringWidth(ImageBank.text(89), 2), 3 + Font.lineHeight(2)), 2, 16711935, -1,
                  false);
            scoreHeader.viewport.centerVertically(nameA.viewport, false);
            scoreHeader.viewport.centerHorizontally(board.viewport, false);
            scoreHeader.viewport.translate(40, -30);
            screen.add(scoreHeader, 0);
            MessageBox scoreTextA = MessageBox.createText(new StringBuffer().append("").append(scoreA).toString(), 4);
            scoreTextA.viewport.centerVertically(nameA.viewport, false);
            scoreTextA.viewport.centerHorizontally(scoreHeader.viewport, false);
            screen.add(scoreTextA, 0);
            MessageBox scoreTextB = MessageBox.createText(new StringBuffer().append("").append(scoreB).toString(), 4);
            scoreTextB.viewport.centerVertically(nameB.viewport, false);
            scoreTextB.viewport.centerHorizontally(scoreHeader.viewport, false);
            screen.add(scoreTextB, 0);
            nameA.viewport.translate(20, 0);
            nameB.viewport.translate(20, 0);
         } else {
            MessageBox timeHeader = MessageBox.createBox(ImageBank.text(88), new GameGraphics(0, 0, 5 + Font.stringWidth(ImageBank.text(88), 2), 5 + Font.lineHeight(2)), 2, 16711935, -1,
                  false);
            timeHeader.viewport.centerVertically(nameA.viewport, false);
            timeHeader.viewport.centerHorizontally(board.viewport, false);
            timeHeader.viewport.translate(10, -30);
            screen.add(timeHeader, 0);
            int widthA = Font.stringWidth(formatTime(true), 3) + 3;
            MessageBox timeA = new MessageBox(new GameGraphics(0, 0, widthA, 20));
            timeA.setText(formatTime(true), new GameGraphics(0, 4, widthA, Font.lineHeight(3) + 4), 3);
            timeA.viewport.centerVertically(nameA.viewport, false);
            timeA.viewport.centerHorizontally(timeHeader.viewport, false);
            timeA.viewport.translate(0, 3);
            screen.add(timeA, 0);
            int widthB = Font.stringWidth(formatTime(false), 3) + 3;
            MessageBox timeB = new MessageBox(new GameGraphics(0, 0, widthB, 20));
            timeB.setText(formatTime(false), new GameGraphics(0, 4, widthB, Font.lineHeight(3) + 4), 3);
            timeB.viewport.centerVertically(nameB.viewport, false);
            timeB.viewport.centerHorizontally(timeHeader.viewport, false);
            timeB.viewport.translate(0, 3);
            screen.add(timeB, 0);
            MessageBox resultHeader = MessageBox.createBox(ImageBank.text(90), new GameGraphics(0, 0, 5 + Font.stringWidth(ImageBank.text(90), 2), 5 + Font.lineHeight(2)), 2, 16711935, -1,
                  false);
            resultHeader.viewport.centerVertically(nameA.viewport, false);
            resultHeader.viewport.centerHorizontally(board.viewport, false);
            resultHeader.viewport.translate(80, -30);
            screen.add(resultHeader, 0);
            MessageBox boxA = MessageBox.createIcon(9, 0);
            boxA.viewport.centerVertically(nameA.viewport, false);
            boxA.viewport.centerHorizontally(resultHeader.viewport, false);
            boxA.viewport.translate(-4, 4);
            screen.add(boxA, 0);
            MessageBox boxB = MessageBox.createIcon(9, 0);
            boxB.viewport.centerVertically(nameB.viewport, false);
            boxB.viewport.centerHorizontally(resultHeader.viewport, false);
            boxB.viewport.translate(-4, 4);
            screen.add(boxB, 0);
            // Image 103 when that player solved the teaser, 102 when not.
            MessageBox markA = MessageBox.createIcon(scoreA == 0 ? 102 : 103, 0);
            markA.viewport.centerIn(boxA.viewport, false);
            screen.add(markA, 0);
            MessageBox markB = MessageBox.createIcon(scoreB == 0 ? 102 : 103, 0);
            markB.viewport.centerIn(boxB.viewport, false);
            screen.add(markB, 0);
         }
         // Times are cleared so the next challenge starts from zero.
         countB = 0;
         countA = 0;
         return;
      }
      case 50: {
         if(!ImageBank.soundMuted) {
            resources.stopSound();
         }
         Screen screen = new Screen(2, this.screenArea, null, null);
         setScreen(screen, 0);
         MessageBox frame = createBox(282);
         screen.add(frame, 5);
         frame.setText(ImageBank.text(22), new GameGraphics(0, 0, frame.iconArea.width() - 4, 2 * Font.lineHeight(2) + 2), 2);
         frame.alignment = 1;
         frame.textArea.centerIn(frame.viewport, true);
         frame.viewport.centerIn(this.screenArea, false);
         int cancelKey = -1;
         // The cancel event returns to whichever dialog was interrupted: 146 through row 125 to
         // state 10, 145 through row 124 to state 17, where the position is saved first and marked
         // resumable. Confirm 83 leaves through row 126.
         switch(lastState) {
         case 10:
            cancelKey = 146;
            break;
         case 17:
            cancelKey = 145;
            if(!ImageBank.readOnly) {
               saveProgress();
            }
            SaveData.save();
            resumedTest = true;
            break;
         default:
            break;
         }
         showSoftKeys(ImageBank.text(13), 83, ImageBank.text(8), cancelKey);
         break;
      }
      default:
         break;
      }
   }

   /**
    * Runs the per-tick behaviour of the current state before tick looks for a transition: it
    * animates, reads keys and posts the events that the transitions table then consumes.
    */
   public final void updateState() {
      switch(screenState) {
      case 0:
         if(totalSteps != stepsDone) {
            try {
               // Loading order: prepare once, then group 0 one resource per tick, groups 2..5 up
               // to 30 attempts per tick each in turn, and finally the save store and the about
               // text; each successful step counts toward totalSteps.
               if(stepsDone < 1) {
                  resources.prepare();
                  stepsDone++;
               } else if(resources.hasPending(0)) {
                  if(resources.loadResource(0, -1)) {
                     stepsDone++;
                  }
               } else if(resources.hasPending(2)) {
                  for(int n = 0; n < 30; n++) {
                     if(resources.loadResource(2, -1)) {
                        stepsDone++;
                     }
                  }
               } else if(resources.hasPending(3)) {
                  for(int n = 0; n < 30; n++) {
                     if(resources.loadResource(3, -1)) {
                        stepsDone++;
                     }
                  }
               } else if(resources.hasPending(4)) {
                  for(int n = 0; n < 30; n++) {
                     if(resources.loadResource(4, -1)) {
                        stepsDone++;
                     }
                  }
               } else if(resources.hasPending(5)) {
                  for(int n = 0; n < 30; n++) {
                     if(resources.loadResource(5, -1)) {
                        stepsDone++;
                     }
                  }
               } else {
                  // Last loading step: opens the save store and fills in the about text.
                  SaveData.open();
                  // fills the %V, %N and %v placeholders with the MIDlet properties
                  StringBuffer buffer = new StringBuffer(aboutText);
                  for(int n = 0; n < buffer.length(); n++) {
                     if(buffer.charAt(n) == '%') {
                        // After each replacement the check continues at the same position with the
                        // inserted text.
                        if(buffer.charAt(n + 1) == 'V') {
                           buffer.delete(n, n + 2);
                           String appProperty;
                           if((appProperty = CMIDlet.midlet.getAppProperty("MIDlet-Vendor")) == null) {
                              appProperty = "Example Games";
                           }
                           buffer.insert(n, appProperty);
                        }
                        if(buffer.charAt(n + 1) == 'N') {
                           buffer.delete(n, n + 2);
                           String appProperty;
                           if((appProperty = CMIDlet.midlet.getAppProperty("MIDlet-Name")) == null) {
                              appProperty = "Example Games IQ Booster";
                           }
                           buffer.insert(n, appProperty);
                        }
                        if(buffer.charAt(n + 1) == 'v') {
                           buffer.delete(n, n + 2);
                           String appProperty;
                           if((appProperty = CMIDlet.midlet.getAppProperty("MIDlet-Version")) == null) {
                              appProperty = "1.0.0";
                           }
                           buffer.insert(n, appProperty);
                        }
                     }
                  }
                  aboutText = buffer.toString();
                  stepsDone++;
               }
            } catch(Exception e) {
               // a failed step is not counted
            }
            // Bar fill is a percentage: for example 870 of 1739 steps gives 50, which fills half
            // of the viewport width.
            int percent = stepsDone * 100 / totalSteps;
            int barRight = progressBar.viewport.left + (progressBar.viewport.right - progressBar.viewport.left) * percent / 100;
            progressBar.barArea.right = progressBar.barArea.left + barRight;
            progressBar.barArea.centerHorizontally(progressBar.viewport, true);
         } else {
            // Once every step is done, event 76 moves on through row 0 to the sound prompt.
            KeyState.press(76);
         }
         screenStack[0].setActive(true);
         return;
      // Main-menu behaviour: the same slide-in and description handling as handleMenu.
      case 2:
         busy = false;
         needsRefresh = true;
         if(!nameEntryActive) {
            // When the third item is still right of the screen, the slide has not run yet, so the
            // timer is started and the menu is held inactive.
            if(screenStack[0].getItem(2).viewport.left > 240) {
               Lifecycle.startTimer(menuTimerId);
               screenStack[0].setActive(false);
            }
            if(KeyState.isPressed(72)) {
               screenStack[0].setActive(false);
               menuIdle = false;
               // During the first nine frames the header rises and the footer drops by
               // bounceTable's values, which go down to 0 at rest.
               if(slideIndex < bounceTable.length) {
                  focusedItem = screenStack[0].getItem(0);
                  focusedItem.viewport.moveTo(framePositions[0][0], framePositions[0][1] - bounceTable[slideIndex]);
                  focusedItem = screenStack[0].getItem(screenStack[0].count - 1);
                  focusedItem.viewport.moveTo(framePositions[1][0], framePositions[1][1] + bounceTable[slideIndex]);
                  GameCanvas.animating = true;
               }
               // Each item lags the previous one by one frame. For example at slideIndex 5, item 2
               // uses step 3, easing 90, and sits 90 pixels left of where it was created.
               if(slideIndex < 16) {
                  Screen screen = screenStack[0];
                  for(int n = 0; n < visibleItems; n++) {
                     MessageBox item = screen.getItem(1 + n);
                     int step;
                     if((step = slideIndex - n) < 0) {
                        step = 0;
                     }
                     if(step >= easingTable.length) {
                        step = easingTable.length - 1;
                     }
                     item.viewport.moveTo(itemOffsets[n] + 123 - easingTable[step], item.viewport.top);
                  }
                  slideIndex++;
                  return;
               }
               // After 16 frames the slide is done: the timer is rewound and paused and the menu
               // becomes active.
               menuIdle = true;
               Lifecycle.rewindTimer(menuTimerId);
               Lifecycle.pauseTimer(menuTimerId);
               screenStack[0].setActive(true);
               slideIndex = 0;
            }
            // Events 13 and 12 are turned into 57 and 58 for the menu's selection.
            KeyState.bind(13, 57);
            KeyState.bind(12, 58);
            // On event 45 the header shows the selected entry's description, shifted down 15, 10
            // or 4 pixels for 2, 3 or 4 lines.
            if(KeyState.isPressed(45)) {
               MenuItem selected;
               if((selected = (MenuItem) screenStack[0].getSelected()) != null && selected.description != null) {
                  screenStack[0].getItem(0).setText(selected.description, descriptionArea, 1);
                  switch(screenStack[0].getItem(0).lineCount) {
                  case 2:
                     screenStack[0].getItem(0).textArea.translate(0, 15);
                     break;
                  case 3:
                     screenStack[0].getItem(0).textArea.translate(0, 10);
                     break;
                  case 4:
                     screenStack[0].getItem(0).textArea.translate(0, 4);
                     break;
                  default:
                     break;
                  }
               }
               return;
            }
         }
         break;
      case 4:
         // Event 60 turns sound on and plays a sample; event 61 mutes it. Both are bound to 76,
         // which row 78 uses to show the status popup.
         if(KeyState.bind(60, 76)) {
            ImageBank.soundMuted = false;
            if(!ImageBank.soundMuted) {
               resources.stopSound();
               resources.playTrack(4);
            }
         }
         if(KeyState.bind(61, 76)) {
            ImageBank.soundMuted = true;
            return;
         }
         break;
      case 5:
         // Menu selections here set no difficulty; the value is reset to 0.
         difficultyIndex = 0;
         handleMenu();
         return;
      case 6:
         return;
      case 7:
         return;
      case 8:
         return;
      case 9:
         // A reset is recorded in resetFlag and carried out when the table is next built; 124 and
         // 125 lead through rows 95 and 96 to the status popup.
         if(KeyState.isPressed(70)) {
            resetFlag = 1;
            KeyState.press(124);
         }
         if(KeyState.isPressed(71)) {
            resetFlag = 2;
            KeyState.press(125);
         }
         // Confirmed quit: a stored test position is kept before the save and exit.
         if(KeyState.isPressed(81)) {
            if(ImageBank.savedState > 0) {
               saveProgress();
            }
            SaveData.save();
            GameCanvas.quit = true;
            return;
         }
         break;
      case 10:
         // Resuming from the resume menu clears the resumable mark and starts the dialog at its
         // first line.
         if(lastState == 46 && resumedTest) {
            resumedTest = false;
            SaveData.save();
            resumePage = 0;
         }
         // Each event 75 advances one frame. Phase 1 lasts 12 frames, phase 2 one frame, phase 4
         // ten frames, and phases 8 and 16 fifteen frames each, after which phase 32 stops the
         // animation timer.
         if(KeyState.isPressed(75)) {
            animStep++;
            switch(animPhase) {
            case 1:
               if(animStep == stepLimit) {
                  animPhase <<= 1;
                  animStep = 0;
               }
               break;
            case 2:
               if(animStep == 1) {
                  animPhase <<= 1;
                  animStep = 0;
               }
               break;
            case 4:
               if(animStep == stepLimit - 2) {
                  animPhase <<= 1;
                  animStep = 0;
               }
               break;
            case 8:
               if(animStep == 15) {
                  animPhase <<= 1;
                  animStep = 0;
               }
               break;
            case 16:
               if(animStep == 15) {
                  animPhase <<= 1;
                  animStep = 0;
               }
               break;
            case 32:
               if(animStep == 15) {
                  animPhase <<= 1;
                  animStep = 0;
               }
               break;
            default:
               break;
            }
            switch(animPhase) {
            case 1:
               focusedItem = screenStack[0].getItem(0);
               secondItem = screenStack[0].getItem(1);
               // Host panels slide in from 100 pixels outside their rest positions; slideInTable's
               // last values 90, 100 make them overshoot and settle.
               focusedItem.viewport.moveTo(panelPositions[0][0] + slideInTable[animStep] - 100, panelPositions[0][1]);
               secondItem.viewport.moveTo(panelPositions[1][0] - slideInTable[animStep] + 100, panelPositions[1][1]);
               break;
            case 2:
               focusedItem = screenStack[0].getItem(2);
               // The board and backdrop, placed 241 pixels right by showStart, jump to their rest
               // positions in one step.
               focusedItem.viewport.translate(-241, 0);
               focusedItem = screenStack[0].getItem(5);
               focusedItem.viewport.translate(-241, 0);
               break;
            case 4: {
               AnimatedSprite leftSprite = (AnimatedSprite) screenStack[0].getItem(7);
               // Both sprites rise from 100 pixels below their rest positions; the right one
               // starts 30 pixels up and tops out sooner.
               leftSprite.viewport.moveTo(hostPositions[0][0], hostPositions[0][1] + 100 - slideTableA[animStep]);
               AnimatedSprite rightSprite = (AnimatedSprite) screenStack[0].getItem(8);
               rightSprite.viewport.moveTo(hostPositions[1][0], hostPositions[1][1] + 100 - slideTableB[animStep]);
               break;
            }
            case 8:
               focusedItem = screenStack[0].getItem(5);
               break;
            case 16:
               // Frame 0 of phase 16 shows the first dialog line.
               if(animStep == 0) {
                  try {
                     boolean leftSpeaker;
                     // Speaker 1 shows the left bubble and pushes the right one 150 pixels off to
                     // the right; any other speaker does the reverse.
                     if(leftSpeaker = resources.speaker() == 1) {
                        MessageBox leftBubble = screenStack[0].getItem(3);
                        leftBubble.viewport.moveTo(bubblePositions[0][0], bubblePositions[0][1]);
                        MessageBox rightBubble = screenStack[0].getItem(4);
                        rightBubble.viewport.moveTo(bubblePositions[1][0] + 150, bubblePositions[1][1]);
                     } else {
                        MessageBox leftBubble = screenStack[0].getItem(3);
                        leftBubble.viewport.moveTo(bubblePositions[0][0] - 150, bubblePositions[0][1]);
                        MessageBox rightBubble = screenStack[0].getItem(4);
                        rightBubble.viewport.moveTo(bubblePositions[1][0], bubblePositions[1][1]);
                     }
                     MessageBox boardText = screenStack[0].getItem(6);
                     MessageBox board = screenStack[0].getItem(2);
                     GameGraphics textArea = new GameGraphics(54, 50, board.viewport.width() - 50 - 4, board.viewport.height() - 50);
                     boardText.fitTo(board.viewport);
                     textArea.centerIn(board.viewport, true);
                     textArea.translate(0, 20);
                     // Coming back from the quit confirmation, the dialog resumes at the line it
                     // was on.
                     if(resumePage >= 0 && lastState == 50) {
                        resources.linePosition = resumePage;
                     }
                     String line = ImageBank.text(resources.lineTextId());
                     // In state 18 these three lines are cut back to their last full sentence,
                     // unless the score is at least 110 while the best stored score is below 110.
                     if(screenState == 18 && (scoreValue < 110 || SaveData.playerScores[0] >= 110)
                           && (resources.lineTextId() == 1342 || resources.lineTextId() == 1380 || resources.lineTextId() == 1363)) {
                        line = trimToSentence(line.toCharArray());
                     }
                     textArea.centerIn(board.viewport, true);
                     textArea.translate(0, 20);
                     boardText.setText(line, textArea, 1);
                     // Two, three or four lines are shifted down 15, 10 or 5 pixels.
                     switch(boardText.lineCount) {
                     case 2:
                        boardText.textArea.translate(0, 15);
                        break;
                     case 3:
                        boardText.textArea.translate(0, 10);
                        break;
                     case 4:
                        boardText.textArea.translate(0, 5);
                        break;
                     default:
                        break;
                     }
                     boardText.alignment = 1;
                     addScrollArrows(boardText, leftSpeaker);
                     currentGroup = resources.imageGroup();
                     // Group 1 and group 5 images are freed unless the line uses them, stopping at
                     // the first entry already empty; posting 47 + group then requests the group
                     // the line needs.
                     if(currentGroup != 1) {
                        for(int n = 0; n < ImageBank.groupIds[1].length && ImageBank.images[ImageBank.groupIds[1][n]] != null; n++) {
                           ImageBank.images[ImageBank.groupIds[1][n]] = null;
                        }
                     }
                     if(currentGroup != 5) {
                        for(int n = 0; n < ImageBank.groupIds[5].length && ImageBank.images[ImageBank.groupIds[5][n]] != null; n++) {
                           ImageBank.images[ImageBank.groupIds[5][n]] = null;
                        }
                     }
                     KeyState.press(47 + currentGroup);
                     needsRefresh = true;
                  } catch(Exception e) {
                     // the scene stays as it is
                  }
               }
               break;
            case 32: {
               if(animTimerId > 0) {
                  Lifecycle.stopTimer(animTimerId);
                  animTimerId = -1;
               }
               AnimatedSprite leftSprite = (AnimatedSprite) screenStack[0].getItem(7);
               leftSprite.resume();
               AnimatedSprite rightSprite = (AnimatedSprite) screenStack[0].getItem(8);
               rightSprite.resume();
               break;
            }
            default:
               break;
            }
         }
         if(KeyState.isPressed(90) && animTimerId > 0) {
            Lifecycle.stopTimer(animTimerId);
            animTimerId = -1;
         }
         if(KeyState.isPressed(17)) {
            needsRefresh = true;
            busy = false;
            if(animTimerId > 0) {
               Lifecycle.stopTimer(animTimerId);
               animTimerId = -1;
            }
         }
         // While the text is appearing, event 13 is cleared so it is not acted on.
         if((KeyState.isPressed(12) || KeyState.isPressed(13)) && animPhase == 16) {
            KeyState.release(13);
         }
         // Once the animation is done, event 46 advances the dialog; the next line gets the same
         // bubble and text layout as the first.
         if(KeyState.isPressed(46) && animPhase >= 32) {
            KeyState.release(40);
            if(resources.nextLine()) {
               resumePage = resources.linePosition;
               if(previousGroup != resources.imageGroup()) {
                  // Images of the previous line's group are freed when the group changes.
                  for(int n = 0; n < ImageBank.groupIds[previousGroup].length; n++) {
                     if(ImageBank.images[ImageBank.groupIds[previousGroup][n]] != null) {
                        ImageBank.images[ImageBank.groupIds[previousGroup][n]] = null;
                     }
                  }
               }
               int lineId = resources.lineTextId();
               boolean leftSpeaker = resources.speaker() == 1;
               if(leftSpeaker) {
                  MessageBox leftBubble = screenStack[0].getItem(3);
                  leftBubble.viewport.moveTo(bubblePositions[0][0], bubblePositions[0][1]);
                  MessageBox rightBubble = screenStack[0].getItem(4);
                  rightBubble.viewport.moveTo(bubblePositions[1][0] + 150, bubblePositions[1][1]);
               } else {
                  MessageBox leftBubble = screenStack[0].getItem(3);
                  leftBubble.viewport.moveTo(bubblePositions[0][0] - 150, bubblePositions[0][1]);
                  MessageBox rightBubble = screenStack[0].getItem(4);
                  rightBubble.viewport.moveTo(bubblePositions[1][0], bubblePositions[1][1]);
               }
               MessageBox board = screenStack[0].getItem(2);
               MessageBox boardText = screenStack[0].getItem(6);
               boardText.fitTo(board.viewport);
               GameGraphics textArea = new GameGraphics(54, 50, board.viewport.width() - 50 - 4, board.viewport.height() - 50);
               boardText.fitTo(board.viewport);
               textArea.centerIn(board.viewport, true);
               textArea.translate(0, 20);
               boardText.alignment = 1;
               if(ImageBank.currentBlock != 31 && ImageBank.currentBlock != 32 && ImageBank.currentBlock != 33) {
                  String line = ImageBank.text(lineId);
                  if(screenState == 18 && (scoreValue < 110 || SaveData.playerScores[0] >= 110)
                        && (resources.lineTextId() == 1342 || resources.lineTextId() == 1380 || resources.lineTextId() == 1363)) {
                     line = trimToSentence(line.toCharArray());
                  }
                  boardText.setText(line, textArea, 1);
                  switch(boardText.lineCount) {
                  case 2:
                     boardText.textArea.translate(0, 15);
                     break;
                  case 3:
                     boardText.textArea.translate(0, 10);
                     break;
                  case 4:
                     boardText.textArea.translate(0, 5);
                     break;
                  default:
                     break;
                  }
               } else {
                  // Blocks 31, 32 and 33 are filled in with both player names and scores instead
                  // of plain text.
                  boardText.setText(ImageBank.formatResult(lineId, playerAInput.getText(), playerBInput.getText(), scoreA, scoreB), textArea, 1);
                  switch(boardText.lineCount) {
                  case 2:
                     boardText.textArea.translate(0, 15);
                     break;
                  case 3:
                     boardText.textArea.translate(0, 10);
                     break;
                  case 4:
                     boardText.textArea.translate(0, 5);
                     break;
                  default:
                     break;
                  }
               }
               addScrollArrows(boardText, leftSpeaker);
               previousGroup = currentGroup;
               currentGroup = resources.imageGroup();
               KeyState.press(47 + currentGroup);
            } else {
               resumePage = 0;
               if(allPassed) {
                  KeyState.press(107);
                  allPassed = false;
               }
               if(!skipNameEntry) {
                  KeyState.press(90);
                  needsRefresh = true;
               } else {
                  KeyState.press(89);
                  needsRefresh = true;
               }
            }
            KeyState.release(40);
         }
         // On the last line, event 18 also ends the dialog by posting 90.
         if(resumePage + 1 == resources.lineCount(ImageBank.currentBlock) && KeyState.isPressed(18)) {
            KeyState.press(90);
            KeyState.release(90);
         }
         // Once the scene is up, the background effect is restarted whenever no sound is playing.
         if(!ImageBank.soundMuted && animPhase >= 8 && !ImageBank.soundPlaying) {
            resources.playEffect(6, -1);
            return;
         }
         break;
      case 11:
         // Each entry records its difficulty and is bound to 92, which row 24 uses to open a
         // question.
         if(KeyState.bind(64, 92)) {
            difficultyIndex = 0;
         }
         if(KeyState.bind(65, 92)) {
            difficultyIndex = 1;
         }
         if(KeyState.bind(66, 92)) {
            difficultyIndex = 2;
         }
         handleMenu();
         return;
      case 12:
         handleMenu();
         if(KeyState.isPressed(64)) {
            trainingLevel = 0;
         }
         if(KeyState.isPressed(65)) {
            trainingLevel = 1;
         }
         if(KeyState.isPressed(66)) {
            trainingLevel = 2;
         }
         // Once a level is chosen, 101 starts the run through row 45 and the question count
         // resets.
         if(-1 != trainingLevel) {
            KeyState.press(101);
            trainingCount = 0;
            return;
         }
         break;
      case 13:
         handleMenu();
         if(KeyState.isPressed(64)) {
            testMode = 0;
            challengeIndex = 0;
         }
         if(KeyState.isPressed(65)) {
            testMode = 1;
            challengeIndex = 1;
         }
         if(KeyState.isPressed(66)) {
            testMode = 2;
            challengeIndex = 2;
         }
         // The teaser duel also resets both players' times.
         if(KeyState.isPressed(67)) {
            testMode = 3;
            countA = 0;
            countB = 0;
            challengeIndex = 3;
         }
         // 101 leads through row 56 to name entry; leaveState(43) then starts the session for
         // testMode.
         if(-1 != testMode) {
            KeyState.press(101);
            return;
         }
         break;
      case 14:
         // The locked notice ignores everything here; its soft key is handled by the table alone.
         if(SaveData.playerScores[0] < 110) {
            return;
         }
         handleGame();
         return;
      case 15:
         handleMenu();
         return;
      case 16: {
         // Moves the cursor over the seven teasers (0..6). When it leaves the three-row window,
         // the window scrolls one row and the key is released so one press moves one row.
         boolean scrolled = false;
         KeyState.bind(13, 57);
         KeyState.bind(12, 58);
         if(KeyState.isPressed(57)) {
            if(selectedItem < 6) {
               if(++selectedItem > lastRow) {
                  scrolled = true;
                  firstRow++;
                  lastRow++;
                  KeyState.release(57);
               }
            } else {
               KeyState.release(57);
            }
         }
         if(KeyState.isPressed(58)) {
            if(selectedItem > 0) {
               if(--selectedItem < firstRow) {
                  scrolled = true;
                  firstRow--;
                  lastRow--;
                  KeyState.release(58);
               }
            } else {
               KeyState.release(58);
            }
         }
         if(scrolled) {
            Screen screen = screenStack[0];
            GameGraphics markArea = new GameGraphics(103);
            // After a scroll every visible row is relabelled: items at even positions are row
            // labels and the odd ones after them are their marks, so n / 2 is the row offset.
            for(int n = 0; n < 2 * visibleRows; n += 2) {
               MessageBox mark = screen.getItem(n + 1);
               markArea.centerIn(mark.viewport, true);
               mark.setLayer(markArea, 16711935, SaveData.unlocked[firstRow + n / 2] ? 103 : 102, 0, true);
               int labelWidth = Font.stringWidth(ImageBank.indexedText(91, firstRow + n / 2), 0);
               int width = ImageBank.images[8].getWidth();
               int height = ImageBank.images[8].getHeight();
               // The label is centred horizontally in the row image, with the vertical margin
               // computed from a 13-pixel line.
               GameGraphics labelArea = new GameGraphics((width - labelWidth) / 2, (height - 13) / 2, width, height);
               screen.getItem(n).setText(ImageBank.indexedText(91, firstRow + n / 2), labelArea, 0);
            }
            return;
         }
         break;
      }
      case 17:
         handleGame();
         return;
      case 18:
         handleQuiz();
         return;
      case 20:
         return;
      case 21:
         // Event 18 is turned into 92, which row 25 uses to check the flash answer.
         KeyState.bind(18, 92);
         handleKeysA();
         return;
      case 22:
         handleGame();
         return;
      case 23:
         handleMenu();
         return;
      case 24:
         // Turning vibration on gives a 500 ms vibration, but only when the setting really
         // changed.
         if(KeyState.bind(62, 92)) {
            if(!vibrationOn) {
               vibrationChanged = true;
            }
            vibrationOn = true;
            if(vibrationChanged) {
               Display.getDisplay(CMIDlet.midlet).vibrate(500);
            }
         }
         if(KeyState.bind(63, 92)) {
            if(vibrationOn) {
               vibrationChanged = true;
            }
            vibrationOn = false;
            return;
         }
         break;
      case 25:
         // Unmuting plays a sample only when the setting really changed; muting stops any sound
         // first.
         if(KeyState.bind(60, 92)) {
            if(ImageBank.soundMuted) {
               soundChanged = true;
            }
            ImageBank.soundMuted = false;
            if(soundChanged && !ImageBank.soundMuted) {
               resources.playTrack(4);
            }
         }
         if(KeyState.bind(61, 92)) {
            if(!ImageBank.soundMuted) {
               soundChanged = true;
            }
            resources.stopSound();
            ImageBank.soundMuted = true;
            return;
         }
         break;
      case 26:
         // Event 40 ends the popup early by posting its event at once.
         if(statusTimerId != -1 && KeyState.isPressed(40)) {
            Lifecycle.stopTimer(statusTimerId);
            statusTimerId = -1;
            KeyState.press(nextKey);
         }
         // With no change to announce, 97 returns to the options menu straight away.
         if(!soundChanged && lastState == 25 || !vibrationChanged && lastState == 24) {
            KeyState.press(97);
            return;
         }
         break;
      case 27: {
         // Event 18 is turned into 76, which row 41 uses to rebuild state 27 with the next
         // question.
         KeyState.bind(18, 76);
         if(KeyState.isPressed(76)) {
            int question = resources.questionId();
            int page = resources.pageOf(question);
            // Bit slot for this question. For example page 1, question 3 gives slot 13. A correct
            // answer sets it (the streak counts only newly set bits) and a wrong one clears it.
            int slot = this.questionIndex + page * 10;
            if(!ImageBank.readOnly) {
               if(resources.isCorrect(resources.questionId(), selectedIndex)) {
                  if((answerMask & 1 << slot) >> slot == 0) {
                     answerMask |= 1 << slot;
                     streak++;
                  }
                  this.questionIndex++;
                  resources.nextStep();
               } else {
                  answerMask &= ~(1 << slot);
                  streak = 0;
                  this.questionIndex++;
                  resources.nextStep();
               }
            } else {
               this.questionIndex++;
               resources.nextStep();
            }
            // After ten questions the page advances: pages 0 and 1 post 98 (row 40 to the middle
            // dialog), and the third posts 100 (row 43 to the score dialog).
            if(!ImageBank.readOnly && this.questionIndex == 10) {
               KeyState.release(76);
               this.pageIndex++;
               if(this.pageIndex < 3) {
                  KeyState.press(98);
                  this.questionIndex = 0;
               } else {
                  KeyState.press(100);
               }
            }
         }
         // 99 undoes the last answer and steps back one question; row 42 then rebuilds the screen.
         if(KeyState.isPressed(99) && 0 < this.questionIndex) {
            resources.undo();
            this.questionIndex--;
         }
         handleKeysA();
         return;
      }
      case 28:
         handleKeysA();
         return;
      case 29:
         // Once the icon is full size, event 40 skips the wait and moves on as the timer would.
         if(KeyState.isPressed(40) && animCounter >= timingTable.length) {
            KeyState.takeSnapshot();
            if(resultPending) {
               KeyState.press(102);
            } else if(14 == trainingCount) {
               KeyState.press(105);
            } else {
               KeyState.press(76);
            }
            Lifecycle.stopTimer(statusTimerId);
            statusTimerId = -1;
            KeyState.restoreSnapshot(0);
            return;
         }
         // Each event 75 grows the icon by one timingTable step, then counts 30 more frames before
         // moving on by itself.
         if(KeyState.isPressed(75)) {
            if(animCounter < timingTable.length) {
               Screen screen = screenStack[0];
               MessageBox result = screen.getItem(screen.count - 1);
               result.viewport.resize(resultWidth - timingTable[animCounter], resultHeight);
               animCounter++;
            } else {
               animCounter++;
               if(animCounter - timingTable.length >= 30) {
                  Lifecycle.stopTimer(statusTimerId);
                  statusTimerId = -1;
                  if(resultPending) {
                     KeyState.press(102);
                  } else {
                     KeyState.press(76);
                  }
               }
            }
         }
         // On the last question 76 is turned into 105, so row 51 ends the run instead of row 53
         // continuing it.
         if(KeyState.isPressed(76) && 14 == trainingCount) {
            KeyState.bind(76, 105);
            return;
         }
         break;
      case 30:
         // Event 40 posts the timer's value at once instead of waiting 2000 ms.
         if(KeyState.isPressed(40)) {
            KeyState.takeSnapshot();
            KeyState.press(Lifecycle.timerValue(statusTimerId));
            Lifecycle.stopTimer(statusTimerId);
            statusTimerId = -1;
            KeyState.restoreSnapshot(0);
            return;
         }
         break;
      case 31:
         return;
      case 32:
         handleGame();
         return;
      case 33:
         if(testMode == 3) {
            Screen screen = screenStack[0];
            MessageBox clock = screen.getItem(2);
            long elapsed;
            // Duel clock, in seconds. The first player's time is the total elapsed; the second
            // player's is the time after the first finished. For example, if the first stopped at
            // 42 and the clock reads 60, countB is 60 - 43 = 17.
            if((elapsed = Lifecycle.elapsed(challengeTimerId)) != -1L) {
               if(activePlayer == 'B') {
                  countA = (int) (elapsed / 1000L);
                  lastTimeStamp = countA;
               } else {
                  countB = (int) (elapsed / 1000L) - ((int) lastTimeStamp + 1);
                  if(countB < 0) {
                     countB = 0;
                  }
               }
            }
            int clockWidth = Font.stringWidth(formatTime(activePlayer == 'B'), 3);
            GameGraphics clockArea = new GameGraphics(0, 2, clockWidth, 13);
            clockArea.centerIn(clock.viewport, true);
            clock.setText(formatTime(activePlayer == 'B'), clockArea, 3);
         }
         // Event 92 records the current player's answer as a bit (first player 0..9, second
         // 10..19), then passes the turn; after both players answer, the item count goes up.
         if(KeyState.isPressed(92)) {
            switch(answerSide) {
            case 0:
               if(testMode != 3) {
                  if(resources.isCorrect(currentQuestion, selectedIndex)) {
                     answerMask |= 1 << this.currentItem;
                     break;
                  }
                  answerMask &= ~(1 << this.currentItem);
                  break;
               }
               if(ImageBank.checkAnswer(selectedTopic, screenStack[0].getItem(screenStack[0].count - 1).getText())) {
                  answerMask |= 1 << this.currentItem;
                  break;
               }
               answerMask &= ~(1 << this.currentItem);
               break;
            case 1:
               if(testMode != 3) {
                  if(resources.isCorrect(currentQuestion, selectedIndex)) {
                     answerMask |= 1 << 10 + this.currentItem;
                     break;
                  }
                  answerMask &= ~(1 << 10 + this.currentItem);
                  break;
               }
               if(ImageBank.checkAnswer(selectedTopic, screenStack[0].getItem(screenStack[0].count - 1).getText())) {
                  answerMask |= 1 << 10 + this.currentItem;
                  break;
               }
               answerMask &= ~(1 << 10 + this.currentItem);
               break;
            default:
               break;
            }
            answerSide++;
            if(2 == answerSide) {
               answerSide = 0;
               this.currentItem++;
               // After ten items, or one in the duel, 92 is turned into 105, which row 59 uses to
               // finish the challenge.
               if(this.currentItem == 10 || testMode == 3 && this.currentItem == 1) {
                  KeyState.bind(92, 105);
               }
            }
         }
         // 83 takes back the last answer: the turn goes back one player, and back one item when it
         // wraps to the second player.
         if(KeyState.isPressed(83)) {
            resources.undo();
            if(answerSide >= 0) {
               answerSide--;
               if(-1 == answerSide) {
                  answerSide += 2;
                  if(0 < this.currentItem) {
                     this.currentItem--;
                  }
               }
            }
         }
         if(testMode != 3) {
            handleKeysB();
            return;
         }
         break;
      case 34:
         handleGame();
         return;
      case 35: {
         // Event -1: on a solved teaser the first press removes the solved panel and opens the
         // input; when the input is already active it is bound to 92, which row 62 uses to check
         // the answer.
         if(KeyState.isPressed(-1)) {
            if(!inputActive) {
               screenStack[0].removeLast(1);
               inputField.setSelected(true);
            }
            KeyState.takeSnapshot();
            if(inputActive) {
               KeyState.bind(-1, 92);
            }
            inputActive = true;
            KeyState.restoreSnapshot(0);
         }
         // Events 14 and 15 become 99 and 76; rows 68 and 67 rebuild state 35 after selectedItem
         // wraps backward or forward through 0..6.
         KeyState.bind(14, 99);
         KeyState.bind(15, 76);
         Screen screen = screenStack[0];
         MessageBox clock = screen.getItem(2);
         String clockText = "00:00";
         int elapsed;
         if((elapsed = Lifecycle.elapsed(teaserTimerId)) != -1) {
            // Formats the stopwatch milliseconds as two-digit mm:ss, e.g. 75000 ms as 01:15.
            int minutes = elapsed / 1000 / 60;
            int seconds = elapsed / 1000 % 60;
            clockText = new StringBuffer().append(minutes > 9 ? "" : "0").append(minutes % 100).append(":")
                  .append(seconds > 9 ? "" : "0").append(seconds % 100).toString();
         }
         int clockWidth = Font.stringWidth(clockText, 3);
         GameGraphics clockArea = new GameGraphics(0, 3, clockWidth, 13);
         clockArea.centerIn(clock.viewport, true);
         clock.setText(clockText, clockArea, 3);
         if(KeyState.isPressed(76)) {
            selectedItem++;
            if(7 == selectedItem) {
               selectedItem = 0;
            }
         }
         if(KeyState.isPressed(99)) {
            selectedItem--;
            if(-1 == selectedItem) {
               selectedItem += 7;
               return;
            }
         }
         break;
      }
      case 36:
         // Event 40 skips the wait: 102 (row 63, after the dialog) for a correct answer, 108 (row
         // 71, back to the list) for a wrong one.
         if(KeyState.isPressed(40) && animCounter >= timingTable.length) {
            KeyState.takeSnapshot();
            if(lastAnswerCorrect) {
               KeyState.press(102);
            } else {
               KeyState.press(108);
            }
            if(resultTimerId >= 0) {
               Lifecycle.stopTimer(resultTimerId);
               resultTimerId = -1;
            }
            KeyState.restoreSnapshot(0);
         }
         // Same growth as state 29, followed by a 30-frame pause before moving on automatically.
         if(KeyState.isPressed(75)) {
            if(animCounter < timingTable.length) {
               focusedItem = screenStack[0].getItem(screenStack[0].count - 1);
               focusedItem.viewport.resize(resultWidth - timingTable[animCounter], resultHeight);
               animCounter++;
               return;
            }
            animCounter++;
            if(animCounter - timingTable.length >= 30) {
               if(resultTimerId >= 0) {
                  Lifecycle.stopTimer(resultTimerId);
               }
               resultTimerId = -1;
               if(lastAnswerCorrect) {
                  KeyState.press(102);
                  return;
               }
               KeyState.press(108);
               return;
            }
         }
         break;
      case 37:
         handleGame();
         return;
      case 38:
         handleGame();
         return;
      case 39: {
         String name;
         // The first letter is capitalised and the field rewritten on every tick.
         if((name = timeNameInput.getText()).length() > 0) {
            name = new StringBuffer().append(name.substring(0, 1).toUpperCase()).append(name.substring(1))
                  .toString();
         }
         timeNameInput.setValue(name);
         // The continue hint (event 90 on key 18, row 66) is added once, as soon as the name is
         // non-empty.
         if(name.trim().length() > 0 && !nameSubmitted) {
            showHint(18, 90);
            nameSubmitted = true;
            return;
         }
         // An empty name binds 18 to -1 and a non-empty one -1 to 18.
         if(name.trim().length() == 0) {
            KeyState.bind(18, -1);
            return;
         }
         KeyState.bind(-1, 18);
         return;
      }
      case 41:
         return;
      case 42:
         return;
      case 43: {
         // 122 leaves name entry through row 91.
         if(KeyState.isPressed(83)) {
            KeyState.press(122);
         }
         if(SaveData.playerScores[0] < 110 && testMode == 3) {
            return;
         }
         // 13 and 12 move the selection between the two name fields.
         if(KeyState.isPressed(13) || KeyState.isPressed(12)) {
            if(playerAInput.isSelected()) {
               playerBInput.setSelected(true);
               playerAInput.setSelected(false);
            } else {
               playerAInput.setSelected(true);
               playerBInput.setSelected(false);
            }
         }
         String nameA = playerAInput.getText();
         String nameB = playerBInput.getText();
         if(nameA.equals(" ") && Lifecycle.timerValue(TextInput.tapTimerId) == 2) {
            KeyState.press(19);
         }
         if(nameB.equals(" ")) {
            KeyState.press(19);
         }
         // Both names are capitalised and written back on each tick.
         if(nameA.length() > 0) {
            nameA = new StringBuffer().append(nameA.substring(0, 1).toUpperCase()).append(nameA.substring(1))
                  .toString();
         }
         if(nameB.length() > 0) {
            nameB = new StringBuffer().append(nameB.substring(0, 1).toUpperCase()).append(nameB.substring(1))
                  .toString();
         }
         playerAInput.setValue(nameA);
         playerBInput.setValue(nameB);
         // With the second field selected and two distinct non-empty names, 75 is bound to 119,
         // which row 88 uses to start the challenge.
         if(playerBInput.selected && playerAInput.getText().trim().length() > 0 && playerBInput.getText().trim().length() > 0
               && playerAInput.getText().trim().compareTo(playerBInput.getText().trim()) != 0) {
            KeyState.bind(75, 119);
         }
         // With the first field selected, 75 moves to the second field once both names are valid.
         if(KeyState.isPressed(75) && playerAInput.selected && playerAInput.getText().trim().length() > 0 && playerBInput.getText().trim().length() > 0
               && playerAInput.getText().compareTo(playerBInput.getText()) != 0) {
            playerBInput.setSelected(true);
            playerAInput.setSelected(false);
            return;
         }
         break;
      }
      case 44:
         handleGame();
         return;
      case 45:
         // Event 42 from the effect timer grows the icon, then counts 40 more frames before
         // posting 123 (row 93 to the dialog).
         if(KeyState.isPressed(42)) {
            if(animCounter < timingTable.length) {
               focusedItem = screenStack[0].getItem(screenStack[0].count - 1);
               focusedItem.viewport.resize(resultWidth - timingTable[animCounter], focusedItem.viewport.height());
               animCounter++;
            } else {
               animCounter++;
               if(animCounter - timingTable.length >= 40) {
                  Lifecycle.stopTimer(effectTimerId);
                  effectTimerId = -1;
                  KeyState.press(123);
               }
            }
         }
         // Event 40 skips the rest of the pause once the icon is full size.
         if(KeyState.isPressed(40) && animCounter >= timingTable.length) {
            KeyState.takeSnapshot();
            KeyState.press(123);
            Lifecycle.stopTimer(effectTimerId);
            effectTimerId = -1;
            KeyState.restoreSnapshot(0);
            return;
         }
         break;
      case 46:
         handleMenu();
         return;
      case 47: {
         String name;
         // A lone space counts as an empty name.
         if((name = scoreNameInput.getText()).equals(" ")) {
            name = "";
         }
         if(name.length() > 0) {
            name = new StringBuffer().append(name.substring(0, 1).toUpperCase()).append(name.substring(1))
                  .toString();
         }
         scoreNameInput.setValue(name);
         if(name.trim().length() > 0 && !nameSubmitted) {
            showHint(18, 90);
            nameSubmitted = true;
            return;
         }
         if(name.trim().length() == 0) {
            KeyState.bind(18, -1);
            return;
         }
         KeyState.bind(-1, 18);
         return;
      }
      case 48:
         if(statusTimerId != -1 && KeyState.isPressed(40)) {
            KeyState.takeSnapshot();
            KeyState.press(Lifecycle.timerValue(statusTimerId));
            KeyState.restoreSnapshot(0);
            Lifecycle.stopTimer(statusTimerId);
            statusTimerId = -1;
         }
         break;
      case 49:
         // Soft keys and hint are re-added on each tick; 143 returns to the IQB menu through row
         // 121.
         showSoftKeys(null, -1, ImageBank.text(6), 143);
         showHint(18, 143);
         return;
      default:
         break;
      }
   }

   /**
    * Tidies up after leaving lastState: starts question sessions, saves progress, removes overlays
    * and stops timers. tick calls it after screenState already holds the new state and before
    * buildScreen.
    */
   private final void leaveState() {
      switch(this.lastState) {
      case 10:
         if(!ImageBank.soundMuted) {
            resources.stopSound();
         }
         // A fresh test starts session level 0, kind 0, with all answer bits cleared.
         resources.startSession(0, 0);
         answerMask = 0;
         return;
      case 12:
         if(!ImageBank.soundMuted) {
            resources.stopSound();
         }
         // Training starts session kind 1 at the chosen level; with no level chosen no session
         // starts.
         switch(trainingLevel) {
         case 0:
            resources.startSession(0, 1);
            break;
         case 1:
            resources.startSession(1, 1);
            break;
         case 2:
            resources.startSession(2, 1);
            break;
         default:
            break;
         }
         return;
      case 13:
         return;
      case 26: {
         if(this.lastState != 4) {
            Screen screen = screenStack[0];
            if(soundChanged && this.lastState == 25 || vibrationChanged && this.lastState == 24) {
               screen.removeLast(1);
            }
            // Reactivates the screen under the popup, stops the popup timer and drops events that
            // could otherwise trigger again in the next state.
            screen.setActive(true);
         }
         if(statusTimerId != -1) {
            Lifecycle.stopTimer(statusTimerId);
            statusTimerId = -1;
         }
         KeyState.release(16);
         KeyState.release(40);
         KeyState.release(17);
         KeyState.release(18);
         return;
      }
      case 31: {
         Screen screen = screenStack[0];
         // Removes the explanation panel and makes the question active again.
         screen.removeLast(1);
         screen.setActive(true);
         return;
      }
      case 32:
         if(!ImageBank.soundMuted) {
            resources.stopSound();
            return;
         }
         break;
      case 35:
         // Pauses the stopwatch and saves its elapsed time with the solved flags, so the clock
         // continues on the next entry.
         Lifecycle.pauseTimer(teaserTimerId);
         sessionTime = Lifecycle.elapsed(teaserTimerId);
         for(int n = 0; n < 7; n++) {
            SaveData.unlocked[n] = answeredFlags[n];
         }
         SaveData.totalTime = sessionTime;
         SaveData.save();
         TextInput.clearAll();
         return;
      case 39: {
         // Leading spaces are stripped before the name is stored.
         while(timeNameInput.getText().charAt(0) == ' ') {
            timeNameInput.setValue(timeNameInput.getText().substring(1, timeNameInput.getText().length()));
         }
         // Lower is better: the new time goes above the first stored time that is slower or unset,
         // and the rest shift down one place, dropping the fifth. For example with 7:00 and 8:00
         // stored, a time of 7:30 takes rank 1.
         int rank = 0;
         while(rank < 5) {
            if(bestTime >= SaveData.bestTimes[rank] && SaveData.bestTimes[rank] != 0L) {
               rank++;
               continue;
            }
            for(int n = 4; n > rank; n--) {
               SaveData.roundNames[n] = SaveData.roundNames[n - 1];
               SaveData.bestTimes[n] = SaveData.bestTimes[n - 1];
            }
            SaveData.roundNames[rank] = timeNameInput.getText().trim();
            SaveData.bestTimes[rank] = bestTime;
            break;
         }
         // A recorded round also clears the teaser progress.
         SaveData.totalTime = 0L;
         for(int n = 0; n < 7; n++) {
            SaveData.unlocked[n] = false;
         }
         SaveData.save();
         if(timeNameInput != null) {
            // Clears text inputs and the multi-tap state so the next input starts clean.
            TextInput.clearAll();
            TextInput.tapTimerId = -1;
            TextInput.tapKey = -1;
            return;
         }
         break;
      }
      case 40: {
         Screen screen = screenStack[0];
         screen.removeLast(1);
         screen.setActive(true);
         return;
      }
      case 43: {
         nameEntryActive = false;
         // The locked duel notice starts no session.
         if(SaveData.playerScores[0] < 110 && testMode == 3) {
            return;
         }
         int level = 0;
         // The challenge session level follows testMode (0, 1, 2), and the duel uses level 0 with
         // a one-second timer posting event 42.
         switch(testMode) {
         case 1:
            level = 1;
            break;
         case 2:
            level = 2;
            break;
         case 3:
            challengeTimerId = Lifecycle.createTimer(1000, 42, true);
            activePlayer = 'A';
            break;
         default:
            break;
         }
         resources.startSession(level, 2);
         answerMask = 0;
         return;
      }
      case 45:
         if(ImageBank.soundPlaying) {
            resources.stopSound();
            return;
         }
         break;
      case 47: {
         while(scoreNameInput.getText().charAt(0) == ' ') {
            scoreNameInput.setValue(scoreNameInput.getText().substring(1, scoreNameInput.getText().length()));
         }
         int rank = 0;
         // Higher is better: the score goes above the first stored score it equals or beats. For
         // example 95 against 100, 90, 80, 70, 60 takes rank 1 and 60 drops off.
         while(rank < 5) {
            if(scoreValue < SaveData.playerScores[rank]) {
               rank++;
               continue;
            }
            for(int n = 4; n > rank; n--) {
               SaveData.playerNames[n] = SaveData.playerNames[n - 1];
               SaveData.playerScores[n] = SaveData.playerScores[n - 1];
            }
            SaveData.playerNames[rank] = scoreNameInput.getText().trim();
            SaveData.playerScores[rank] = scoreValue;
            break;
         }
         SaveData.save();
         if(scoreNameInput != null) {
            TextInput.clearAll();
            TextInput.tapTimerId = -1;
            TextInput.tapKey = -1;
            return;
         }
         break;
      }
      case 50:
         // Removes the quit-confirmation overlay.
         screenStack[0].removeLast(1);
         break;
      default:
         break;
      }
   }

   /**
    * Sets the animation tables and the transitions table, then loads resources. Posting 77 while
    * screenState is 3 makes the first tick take row 2 (3 to 0) and build the loading screen.
    */
   public QuizCanvas() {
      // Loading is complete when stepsDone reaches this count.
      totalSteps = 1739;
      stepsDone = 0;
      aboutText = "|MIDlet Vendor: %V|MIDlet Name: %N|MIDlet Version: %v||";
      menuTimerId = -1;
      itemOffsets = new int[10];
      easingTable = new int[]{0, 50, 75, 90, 100, 110, 123};
      bounceTable = new int[]{100, 100, 100, 80, 60, 40, 20, 10, 0};
      framePositions = new int[][]{{0, -1}, {0, 0}};
      animTimerId = -1;
      panelPositions = new int[][]{{0, 0}, {0, 0}};
      slideTableB = new int[]{30, 40, 50, 60, 70, 80, 90, 100, 100, 100};
      slideTableA = new int[]{10, 20, 30, 40, 50, 60, 70, 80, 90, 100};
      slideInTable = new int[]{10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 90, 100};
      shrinkTable = new int[]{78, 68, 58, 48, 38, 28, 18, 8, 0, 0};
      stepLimit = slideInTable.length;
      bubblePositions = new int[][]{{17, 155}, {187, 155}};
      resetFlag = 0;
      hallIndex = 0;
      vibrationChanged = false;
      soundChanged = false;
      bellCurve = new int[]{0, 0, 2, 2, 3, 3, 5, 7, 8, 10, 12, 14, 15, 19, 24, 29, 37, 47, 59, 73, 88, 103, 113, 117, 118,
            120};
      // Starts true so the first score screen does not wait on a curve visit.
      curveShown = true;
      trainingLevel = -1;
      testMode = -1;
      currentItem = 0;
      answerSide = 0;
      scoreA = 0;
      scoreB = 0;
      selectedItem = 0;
      // Three teaser rows fit on screen at once.
      visibleRows = 3;
      firstRow = 0;
      lastRow = visibleRows - 1;
      teaserTimerId = -1;
      // Stopwatch period in ms.
      teaserInterval = 1000;
      inputActive = false;
      resultTimerId = -1;
      allPassed = true;
      playerAInput = null;
      playerBInput = null;
      playerAName = null;
      playerBName = null;
      nameEntryActive = false;
      effectTimerId = -1;
      timingTable = new int[]{60, 40, 30, 20, 0};
      // each row: state, next state, key that moves between them
      transitions = new int[129][3];
      transitions[0][0] = 0; transitions[0][1] = 4; transitions[0][2] = 76;
      transitions[1][0] = 1; transitions[1][1] = 2; transitions[1][2] = 76;
      transitions[2][0] = 3; transitions[2][1] = 0; transitions[2][2] = 77;
      transitions[3][0] = 2; transitions[3][1] = 5; transitions[3][2] = 77;
      transitions[4][0] = 2; transitions[4][1] = 6; transitions[4][2] = 78;
      transitions[5][0] = 2; transitions[5][1] = 7; transitions[5][2] = 79;
      transitions[6][0] = 2; transitions[6][1] = 8; transitions[6][2] = 80;
      transitions[7][0] = 2; transitions[7][1] = 9; transitions[7][2] = 81;
      transitions[8][0] = 5; transitions[8][1] = 2; transitions[8][2] = 82;
      transitions[9][0] = 6; transitions[9][1] = 2; transitions[9][2] = 83;
      transitions[10][0] = 7; transitions[10][1] = 2; transitions[10][2] = 83;
      transitions[11][0] = 8; transitions[11][1] = 2; transitions[11][2] = 83;
      transitions[12][0] = 9; transitions[12][1] = 2; transitions[12][2] = 84;
      transitions[13][0] = 5; transitions[13][1] = 11; transitions[13][2] = 85;
      transitions[14][0] = 5; transitions[14][1] = 12; transitions[14][2] = 86;
      transitions[15][0] = 5; transitions[15][1] = 44; transitions[15][2] = 87;
      transitions[16][0] = 5; transitions[16][1] = 14; transitions[16][2] = 88;
      transitions[17][0] = 5; transitions[17][1] = 15; transitions[17][2] = 89;
      transitions[18][0] = 15; transitions[18][1] = 5; transitions[18][2] = 83;
      transitions[19][0] = 14; transitions[19][1] = 16; transitions[19][2] = 90;
      transitions[20][0] = 12; transitions[20][1] = 5; transitions[20][2] = 83;
      transitions[21][0] = 18; transitions[21][1] = 19; transitions[21][2] = 90;
      transitions[22][0] = 19; transitions[22][1] = 20; transitions[22][2] = 91;
      transitions[23][0] = 19; transitions[23][1] = 18; transitions[23][2] = 83;
      transitions[24][0] = 11; transitions[24][1] = 21; transitions[24][2] = 92;
      transitions[25][0] = 21; transitions[25][1] = 45; transitions[25][2] = 92;
      transitions[26][0] = 22; transitions[26][1] = 11; transitions[26][2] = 90;
      transitions[27][0] = 22; transitions[27][1] = 5; transitions[27][2] = 93;
      transitions[28][0] = 23; transitions[28][1] = 2; transitions[28][2] = 83;
      transitions[29][0] = 2; transitions[29][1] = 23; transitions[29][2] = 94;
      transitions[30][0] = 23; transitions[30][1] = 24; transitions[30][2] = 95;
      transitions[31][0] = 23; transitions[31][1] = 25; transitions[31][2] = 96;
      transitions[32][0] = 24; transitions[32][1] = 23; transitions[32][2] = 83;
      transitions[33][0] = 25; transitions[33][1] = 23; transitions[33][2] = 83;
      transitions[34][0] = 25; transitions[34][1] = 26; transitions[34][2] = 92;
      transitions[35][0] = 26; transitions[35][1] = 23; transitions[35][2] = 97;
      transitions[36][0] = 21; transitions[36][1] = 11; transitions[36][2] = 83;
      transitions[37][0] = 11; transitions[37][1] = 5; transitions[37][2] = 83;
      transitions[38][0] = 10; transitions[38][1] = 27; transitions[38][2] = 90;
      transitions[39][0] = 17; transitions[39][1] = 27; transitions[39][2] = 90;
      transitions[40][0] = 27; transitions[40][1] = 17; transitions[40][2] = 98;
      transitions[41][0] = 27; transitions[41][1] = 27; transitions[41][2] = 76;
      transitions[42][0] = 27; transitions[42][1] = 27; transitions[42][2] = 99;
      transitions[43][0] = 27; transitions[43][1] = 18; transitions[43][2] = 100;
      transitions[44][0] = 20; transitions[44][1] = 19; transitions[44][2] = 90;
      transitions[45][0] = 12; transitions[45][1] = 28; transitions[45][2] = 101;
      transitions[46][0] = 28; transitions[46][1] = 29; transitions[46][2] = 92;
      transitions[47][0] = 29; transitions[47][1] = 30; transitions[47][2] = 102;
      transitions[48][0] = 30; transitions[48][1] = 28; transitions[48][2] = 76;
      transitions[49][0] = 28; transitions[49][1] = 31; transitions[49][2] = 103;
      transitions[50][0] = 31; transitions[50][1] = 28; transitions[50][2] = 104;
      transitions[51][0] = 29; transitions[51][1] = 32; transitions[51][2] = 105;
      transitions[52][0] = 32; transitions[52][1] = 5; transitions[52][2] = 90;
      transitions[53][0] = 29; transitions[53][1] = 28; transitions[53][2] = 76;
      transitions[54][0] = 28; transitions[54][1] = 28; transitions[54][2] = 83;
      transitions[55][0] = 30; transitions[55][1] = 32; transitions[55][2] = 105;
      transitions[56][0] = 13; transitions[56][1] = 43; transitions[56][2] = 101;
      transitions[57][0] = 33; transitions[57][1] = 33; transitions[57][2] = 92;
      transitions[58][0] = 33; transitions[58][1] = 33; transitions[58][2] = 83;
      transitions[59][0] = 33; transitions[59][1] = 34; transitions[59][2] = 105;
      transitions[60][0] = 13; transitions[60][1] = 5; transitions[60][2] = 83;
      transitions[61][0] = 16; transitions[61][1] = 35; transitions[61][2] = 106;
      transitions[62][0] = 35; transitions[62][1] = 36; transitions[62][2] = 92;
      transitions[63][0] = 36; transitions[63][1] = 37; transitions[63][2] = 102;
      transitions[64][0] = 37; transitions[64][1] = 38; transitions[64][2] = 107;
      transitions[65][0] = 38; transitions[65][1] = 39; transitions[65][2] = 90;
      transitions[66][0] = 39; transitions[66][1] = 41; transitions[66][2] = 90;
      transitions[67][0] = 35; transitions[67][1] = 35; transitions[67][2] = 76;
      transitions[68][0] = 35; transitions[68][1] = 35; transitions[68][2] = 99;
      transitions[69][0] = 37; transitions[69][1] = 16; transitions[69][2] = 90;
      transitions[70][0] = 35; transitions[70][1] = 16; transitions[70][2] = 81;
      transitions[71][0] = 36; transitions[71][1] = 16; transitions[71][2] = 108;
      transitions[72][0] = 24; transitions[72][1] = 26; transitions[72][2] = 92;
      transitions[73][0] = 26; transitions[73][1] = 23; transitions[73][2] = 97;
      transitions[74][0] = 27; transitions[74][1] = 9; transitions[74][2] = 109;
      transitions[75][0] = 28; transitions[75][1] = 5; transitions[75][2] = 110;
      transitions[76][0] = 5; transitions[76][1] = 40; transitions[76][2] = 111;
      transitions[77][0] = 40; transitions[77][1] = 5; transitions[77][2] = 104;
      transitions[78][0] = 4; transitions[78][1] = 26; transitions[78][2] = 76;
      transitions[79][0] = 26; transitions[79][1] = 1; transitions[79][2] = 112;
      transitions[80][0] = 15; transitions[80][1] = 42; transitions[80][2] = 113;
      transitions[81][0] = 15; transitions[81][1] = 41; transitions[81][2] = 114;
      transitions[82][0] = 42; transitions[82][1] = 15; transitions[82][2] = 115;
      transitions[83][0] = 41; transitions[83][1] = 15; transitions[83][2] = 115;
      transitions[84][0] = 41; transitions[84][1] = 9; transitions[84][2] = 116;
      transitions[85][0] = 42; transitions[85][1] = 9; transitions[85][2] = 117;
      transitions[86][0] = 9; transitions[86][1] = 27; transitions[86][2] = 118;
      transitions[87][0] = 9; transitions[87][1] = 5; transitions[87][2] = 109;
      transitions[88][0] = 43; transitions[88][1] = 33; transitions[88][2] = 119;
      transitions[89][0] = 33; transitions[89][1] = 9; transitions[89][2] = 120;
      transitions[90][0] = 9; transitions[90][1] = 33; transitions[90][2] = 121;
      transitions[91][0] = 43; transitions[91][1] = 13; transitions[91][2] = 122;
      transitions[92][0] = 44; transitions[92][1] = 13; transitions[92][2] = 90;
      transitions[93][0] = 45; transitions[93][1] = 22; transitions[93][2] = 123;
      transitions[94][0] = 16; transitions[94][1] = 5; transitions[94][2] = 83;
      transitions[95][0] = 9; transitions[95][1] = 26; transitions[95][2] = 124;
      transitions[96][0] = 9; transitions[96][1] = 26; transitions[96][2] = 125;
      transitions[97][0] = 5; transitions[97][1] = 46; transitions[97][2] = 126;
      transitions[98][0] = 46; transitions[98][1] = 10; transitions[98][2] = 127;
      transitions[99][0] = 46; transitions[99][1] = 27; transitions[99][2] = 128;
      transitions[100][0] = 46; transitions[100][1] = 5; transitions[100][2] = 129;
      transitions[101][0] = 5; transitions[101][1] = 10; transitions[101][2] = 130;
      transitions[102][0] = 19; transitions[102][1] = 47; transitions[102][2] = 90;
      transitions[103][0] = 47; transitions[103][1] = 42; transitions[103][2] = 90;
      transitions[104][0] = 10; transitions[104][1] = 5; transitions[104][2] = 131;
      transitions[105][0] = 17; transitions[105][1] = 5; transitions[105][2] = 132;
      transitions[106][0] = 19; transitions[106][1] = 42; transitions[106][2] = 89;
      transitions[107][0] = 41; transitions[107][1] = 5; transitions[107][2] = 90;
      transitions[108][0] = 42; transitions[108][1] = 5; transitions[108][2] = 90;
      transitions[109][0] = 28; transitions[109][1] = 12; transitions[109][2] = 133;
      transitions[110][0] = 38; transitions[110][1] = 41; transitions[110][2] = 89;
      transitions[111][0] = 26; transitions[111][1] = 42; transitions[111][2] = 134;
      transitions[112][0] = 9; transitions[112][1] = 42; transitions[112][2] = 135;
      transitions[113][0] = 9; transitions[113][1] = 41; transitions[113][2] = 136;
      transitions[114][0] = 26; transitions[114][1] = 41; transitions[114][2] = 137;
      transitions[115][0] = 9; transitions[115][1] = 16; transitions[115][2] = 138;
      transitions[116][0] = 16; transitions[116][1] = 9; transitions[116][2] = 139;
      transitions[117][0] = 48; transitions[117][1] = 16; transitions[117][2] = 140;
      transitions[118][0] = 9; transitions[118][1] = 48; transitions[118][2] = 141;
      transitions[119][0] = 14; transitions[119][1] = 5; transitions[119][2] = 142;
      transitions[120][0] = 34; transitions[120][1] = 49; transitions[120][2] = 90;
      transitions[121][0] = 49; transitions[121][1] = 5; transitions[121][2] = 143;
      transitions[122][0] = 10; transitions[122][1] = 50; transitions[122][2] = 144;
      transitions[123][0] = 17; transitions[123][1] = 50; transitions[123][2] = 144;
      transitions[124][0] = 50; transitions[124][1] = 17; transitions[124][2] = 145;
      transitions[125][0] = 50; transitions[125][1] = 10; transitions[125][2] = 146;
      transitions[126][0] = 50; transitions[126][1] = 5; transitions[126][2] = 83;
      transitions[127][0] = 4; transitions[127][1] = 1; transitions[127][2] = 147;
      transitions[128][0] = 46; transitions[128][1] = 17; transitions[128][2] = 148;
      KeyState.press(77);
      screenState = 3;
      // A failure to build the ImageBank is only printed; resources then stays null.
      try {
         resources = new ImageBank();
      } catch(Exception e) {
         System.out.println(new StringBuffer().append("EXCEPTION: ").append(e.toString()).toString());
      }
      progress = new SaveData();
      // contentArea depends on screenArea, so it is built after the fields are set.
      contentArea = new GameGraphics(20, 0, 220, 250);
      contentArea.centerHorizontally(screenArea, false);
   }

   /**
    * Puts a screen into slot layer; layers 3 and above are ignored.
    */
   public final void setScreen(Screen screen, int layer) {
      if(layer < 3) {
         screenStack[layer] = screen;
      }
   }

   /**
    * Empties all three slots and asks GameCanvas for a full redraw.
    */
   public final void clearScreens() {
      int layer = 3;
      while(--layer >= 0) {
         screenStack[layer] = null;
      }
      GameCanvas.fullRedraw = true;
   }

   /**
    * One frame. Timers post their events first so updateState and the table scan see them. At most
    * one transition is taken per tick, and its event is released so it cannot fire again. Then
    * each screen slot is updated inside a KeyState snapshot that is restored afterwards.
    */
   public final void tick() {
      Lifecycle.update();
      updateState();
      int row = 0;
      while(row < 129) {
         if(transitions[row][0] != screenState || !KeyState.isPressed(transitions[row][2])) {
            row++;
            continue;
         }
         // lastState is set before leaveState, which reads it to know which state to tidy up.
         lastState = screenState;
         screenState = transitions[row][1];
         leaveState();
         requestRepaint();
         resources.onStateChange(screenState, lastState);
         repaintRequested = false;
         buildScreen();
         KeyState.release(transitions[row][2]);
         break;
      }
      KeyState.takeSnapshot();
      int layer = 3;
      while(--layer >= 0) {
         if(null != screenStack[layer]) {
            screenStack[layer].update();
         }
      }
      KeyState.restoreSnapshot(0);
   }

   /**
    * Draws slot 2 first and slot 0 last.
    */
   public final void paint(Graphics graphics) {
      int layer = 3;
      while(--layer >= 0) {
         if(null != screenStack[layer]) {
            screenStack[layer].paint(graphics);
         }
      }
   }

   /**
    * Replaces slot 1 with a new bar at y 301..320; a null label leaves that side empty.
    */
   public final void showSoftKeys(String leftLabel, int leftKey, String rightLabel, int rightKey) {
      Screen bar = new Screen(3, new GameGraphics(0, 301, 240, 320), null, null);
      setScreen(bar, 1);
      if(null != leftLabel) {
         bar.add(MenuItem.createLeft(leftLabel, leftKey), 0);
      }
      if(null != rightLabel) {
         bar.add(MenuItem.createRight(rightLabel, rightKey), 0);
      }
   }

   /**
    * Adds to the bar an unselectable item that posts event on key; with no bar in slot 1 nothing
    * is added.
    */
   public final void showHint(int key, int event) {
      Screen bar = screenStack[1];
      if(null == bar) {
         return;
      }
      MessageBox hint = MenuItem.create(0, 0, null, 94, 0, key, event, 0);
      hint.selectable = false;
      hint.viewport.centerHorizontally(screenStack[1].bounds, false);
      bar.add(hint, 0);
   }

   /**
    * Builds the centred popup frame: a 205 × 180 background and a second image 60 pixels below
    * centre, with the whole panel 20 pixels higher.
    */
   public final MessageBox createPanel() {
      MessageBox panel = new MessageBox(screenArea);
      panel.setBackground(new GameGraphics(0, 0, 205, 180), 4290003, 100, 0);
      panel.iconArea.centerIn(screenArea, false);
      panel.setLayer(new GameGraphics(101), 16711935, 101, 0, true);
      panel.barArea.centerIn(screenArea, false);
      panel.barArea.translate(0, 60);
      panel.viewport.translate(0, -20);
      return panel;
   }

   /**
    * Builds the full-width frame of the given height: the background centred horizontally at the
    * top and the lower image at the bottom.
    */
   public final MessageBox createBox(int height) {
      MessageBox box = new MessageBox(screenArea);
      box.setBackground(new GameGraphics(0, 0, 221, height), 6861315, 96, 0);
      box.iconArea.centerHorizontally(screenArea, false);
      box.setLayer(new GameGraphics(97), 16711935, 97, 0, true);
      box.barArea.alignBottom(screenArea);
      box.barArea.centerHorizontally(screenArea, false);
      return box;
   }

   /**
    * Builds a sliding menu. Items start at x 240 and are moved in later by the slide code. The
    * screen holds the header at position 0, the items at 1..length, then the host sprite and the
    * footer last, which is how the slide code finds them.
    */
   public final Screen createMenu(int[] labels, int[] keys, int[] descriptions, int selected, String title) {
      slideIndex = 0;
      int rowHeight = ImageBank.images[7].getHeight() + 1;
      int itemY = 101;
      int length = labels.length;
      // Capacity covers the items, a title and three fixed entries, plus one spare when there are
      // fewer than six items: 6 items with a title need 10, 3 items need 8.
      int capacity = length + (length < 6 ? 1 : 0) + (title != null ? 1 : 0) + 3;
      MenuItem[] items = new MenuItem[length];
      visibleItems = length;
      Screen screen = new Screen(capacity, screenArea, null, null);
      if(menuTimerId == -1) {
         menuTimerId = Lifecycle.createTimer(35, 72, true);
      }
      MessageBox header = MessageBox.createIcon(12, 0);
      MessageBox footer = MessageBox.createIcon(13, 0);
      footer.viewport.alignBottom(screen.bounds);
      // The footer grows or shrinks by two rows minus the item count, minus 6 pixels, so longer
      // menus get a shorter footer; for 6 items it shrinks by four rows and 6 pixels.
      footer.viewport.grow(0, (2 - length) * rowHeight - 6);
      footer.viewport.alignBottom(screen.bounds);
      footer.iconArea.translate(0, footer.viewport.height() - footer.iconArea.height());
      framePositions[1][1] = footer.viewport.top;
      footer.viewport.bottom = screen.bounds.bottom;
      screen.add(header, 5);
      for(int n = 0; n < length; n++) {
         // Items are spaced one row image height plus 1 apart, starting at y 101; each posts its
         // event on key 18.
         items[n] = MenuItem.create(240, itemY, ImageBank.text(labels[n]), 7, 0, 18, keys[n], 1);
         itemY += rowHeight;
         if(null == descriptions) {
            items[n].description = null;
         } else if(descriptions.length > n) {
            items[n].description = ImageBank.text(descriptions[n]);
         }
         // The preselected entry's description goes in the header, shifted down for 2, 3 or 4
         // lines.
         if(n == selected) {
            items[n].setSelected(true);
            header.alignment = 1;
            header.setText(items[n].description, descriptionArea, 1);
            switch(header.lineCount) {
            case 2:
               header.textArea.translate(0, 15);
               break;
            case 3:
               header.textArea.translate(0, 10);
               break;
            case 4:
               header.textArea.translate(0, 4);
               break;
            default:
               break;
            }
         }
         // Offset so the slide's end value 123 returns the item to this edge.
         itemOffsets[n] = items[n].viewport.left - 123;
         screen.add(items[n], 0);
      }
      Lifecycle.startTimer(menuTimerId);
      if(hostSprite == null) {
         hostSprite = new AnimatedSprite(new GameGraphics(10, 40, 110, screen.bounds.bottom), false);
         hostSprite.setFrames(AnimatedSprite.frameSetC, 256, 0);
         hostSprite.offsetX = 0;
         hostSprite.offsetY = 0;
      }
      screen.add(hostSprite, 4);
      screen.add(footer, 5);
      GameCanvas.animating = false;
      return screen;
   }

   /**
    * Builds a scrollable information screen: a title, a body in listArea with arrows above and
    * below, and a back key posting 83.
    */
   public final Screen createTextScreen(int titleId, int textId) {
      clearScreens();
      showSoftKeys(null, -1, ImageBank.text(1), 83);
      Screen screen = new Screen(3, screenArea, null, null);
      MessageBox frame = createBox(282);
      MessageBox title = MessageBox.createBox(ImageBank.text(titleId), titleArea, 2, 16711935, -1, false);
      title.viewport.centerHorizontally(screenArea, false);
      title.alignment = 2;
      screen.add(title, 3);
      MessageBox body = new MessageBox(frame.viewport);
      // Text 16 is shown after the filled-in about text.
      body.setText(textId != 16 ? ImageBank.text(textId) : new StringBuffer().append(aboutText).append(ImageBank.text(textId)).toString(), listArea, 0);
      body.setBackground(new GameGraphics(1, 1, ImageBank.images[11].getWidth() + 1, ImageBank.images[11].getHeight() + 1), 16711935, 11, 0);
      body.iconArea.alignTop(body.textArea);
      body.iconArea.alignLeft(body.textArea);
      body.iconArea.translate(0, -20);
      body.iconVisible = false;
      body.setLayer(new GameGraphics(1, 1, ImageBank.images[11].getWidth() + 1, ImageBank.images[11].getHeight() + 1), 16711935, 11, Sprite.TRANS_MIRROR_ROT180, false);
      body.barVisible = true;
      body.barArea.alignBottom(body.textArea);
      body.barArea.alignRight(body.textArea);
      body.barArea.translate(0, 20);
      screen.add(frame, 5);
      screen.add(body, 0);
      setScreen(screen, 0);
      return screen;
   }

   /**
    * Lays out a question's text and images in contentArea. Layout 1 puts the text on top with
    * images below it; any other layout places three images with three text parts around them.
    */
   public final void showQuestion(int question, MessageBox panel, Screen screen) {
      String title = ImageBank.text(resources.titleOf(question));
      int lineHeight = Font.lineHeight(0);
      int extraOffset = 0;
      // Under a challenge caption the area is pushed down 15 pixels for the duration of the layout
      // and restored at the end.
      if(screenState == 33) {
         contentArea.translate(0, 15);
         contentArea.grow(0, -15);
         extraOffset = lineHeight;
      }
      int imageCount = resources.imageCount(question);
      int maxHeight = 0;
      int[] imageIds = new int[imageCount];
      // With no images there is no gap under the text.
      int gap = imageCount > 0 ? lineHeight : 0;
      for(int n = 0; n < imageCount; n++) {
         imageIds[n] = resources.imageAt(question, n);
         resources.loadResource(1, imageIds[n]);
         questionImages[n] = imageIds[n];
         // Images are loaded first so their heights are known; maxHeight is the tallest one.
         if(ImageBank.images[imageIds[n]].getHeight() > maxHeight) {
            maxHeight = ImageBank.images[imageIds[n]].getHeight();
         }
      }
      if(resources.layoutOf(question) == 1) {
         GameGraphics textBounds = new GameGraphics(contentArea);
         MessageBox text = new MessageBox(textBounds);
         textBounds.grow(-4, 0);
         text.setText(title, textBounds, 0);
         // The text box is sized from a first layout's line count, then cut a line at a time until
         // two lines of space remain.
         textBounds.resize(-1, (text.lineCount - 1) * lineHeight);
         int maxTextHeight = contentArea.height() - 2 * lineHeight;
         while(textBounds.height() > maxTextHeight) {
            textBounds.grow(0, -lineHeight);
         }
         textBounds.centerIn(contentArea, true);
         if(imageCount > 0) {
            // With images, the text moves up by half the image row plus the gap, so text and
            // images are centred together.
            textBounds.translate(0, -(maxHeight + gap) / 2);
         }
         text.setText(title, textBounds, 0);
         text.alignment = 1;
         screenStack[0].add(text, 0);
         addScrollArrows(text, true);
         for(int n = 0; n < imageCount; n++) {
            MessageBox image = MessageBox.createIcon(imageIds[n], 0);
            screen.add(image, 0);
            image.viewport.alignBottom(textBounds);
            // Each image sits below the text, centred vertically within the tallest image's
            // height.
            image.viewport.translate(0, image.viewport.height() + gap + extraOffset + (maxHeight - image.viewport.height()) / 2);
            image.viewport.centerHorizontally(contentArea, false);
         }
      } else {
         MessageBox firstImage = MessageBox.createIcon(imageIds[0], 0);
         screen.add(firstImage, 0);
         // This layout assumes exactly three images: two beside each other on the upper half and
         // one centred below, with the title's three parts placed beside them.
         int offsetY = contentArea.height() / 2 - firstImage.viewport.height() - gap;
         firstImage.viewport.alignLeft(contentArea);
         firstImage.viewport.translate(10, offsetY);
         String firstPart = ImageBank.splitPart(title, 0);
         MessageBox firstLabel = MessageBox.createBox(firstPart, new GameGraphics(new StringBuffer().append(firstPart).append(" ").toString(), 0), 0, 16711935, -1, false);
         firstLabel.viewport.centerHorizontally(contentArea, false);
         firstLabel.viewport.translate(0, offsetY + firstImage.viewport.height() / 2 - lineHeight / 2);
         screen.add(firstLabel, 0);
         MessageBox secondImage = MessageBox.createIcon(imageIds[1], 0);
         screen.add(secondImage, 0);
         secondImage.viewport.alignRight(contentArea);
         secondImage.viewport.translate(-10, offsetY);
         MessageBox thirdImage = MessageBox.createIcon(imageIds[2], 0);
         screen.add(thirdImage, 0);
         thirdImage.viewport.alignTop(contentArea);
         thirdImage.viewport.translate(0, contentArea.height() / 2);
         thirdImage.viewport.centerHorizontally(contentArea, false);
         String secondPart = ImageBank.splitPart(title, 1);
         MessageBox secondLabel = MessageBox.createBox(secondPart, new GameGraphics(new StringBuffer().append(secondPart).append(" ").toString(), 0), 0, 16711935, -1, true);
         secondLabel.viewport.alignBottom(thirdImage.viewport);
         secondLabel.viewport.alignLeft(thirdImage.viewport);
         secondLabel.viewport.translate(-secondLabel.viewport.width() - 10, -thirdImage.viewport.height() / 2 + lineHeight / 2);
         screen.add(secondLabel, 0);
         String thirdPart = ImageBank.splitPart(title, 2);
         MessageBox thirdLabel = MessageBox.createBox(thirdPart, new GameGraphics(new StringBuffer().append(thirdPart).append(" ").toString(), 0), 0, 16711935, -1, true);
         thirdLabel.viewport.alignBottom(thirdImage.viewport);
         thirdLabel.viewport.alignRight(thirdImage.viewport);
         thirdLabel.viewport.translate(thirdLabel.viewport.width() + 10, -thirdImage.viewport.height() / 2 + lineHeight / 2);
         screen.add(thirdLabel, 0);
      }
      if(screenState == 33) {
         contentArea.translate(0, -15);
         contentArea.grow(0, 15);
      }
   }

   /**
    * Draws option option of question into panel: text alone, image alone, or both side by side.
    */
   public final void showOption(int question, int option, MessageBox panel) {
      String text = ImageBank.text(resources.optionText(question, option));
      int image = resources.optionImage(question, option);
      // The option image is loaded before use and recorded in answerImages.
      if(-1 != image) {
         resources.loadResource(1, image);
         answerImages[option] = image;
      }
      GameGraphics area = new GameGraphics(panel.viewport);
      GameGraphics imageArea = null;
      if(-1 != image) {
         imageArea = new GameGraphics(image);
         imageArea.centerVertically(area, true);
         imageArea.centerHorizontally(area, true);
      }
      GameGraphics textArea = null;
      if(!"".equals(text)) {
         textArea = new GameGraphics(text, 0);
         textArea.centerVertically(area, true);
         textArea.centerHorizontally(area, true);
         if(imageArea != null) {
            // With both, the text moves left by half the image width plus 5 pixels and the image
            // right by half the text width plus 5.
            textArea.translate(-(imageArea.width() / 2) - 5, 0);
            imageArea.translate(textArea.width() / 2 + 5, 0);
         }
      }
      if(textArea != null) {
         panel.setText(text, textArea, 0);
      }
      if(imageArea != null) {
         // Outside state 30 the image becomes the panel's own layer; in state 30 it is added as a
         // separate icon on the question screen.
         if(screenState != 30) {
            panel.setLayer(imageArea, 16711935, image, 0, true);
            return;
         }
         MessageBox icon = MessageBox.createIcon(image, 0);
         screenStack[0].add(icon, 0);
         icon.viewport.centerIn(area, true);
         if(!"".equals(text)) {
            icon.viewport.centerIn(this.contentArea, false);
            icon.viewport.translate(5, 0);
         }
      }
   }

   /**
    * Moves the selection on events 68 and 69, wrapping around; for example with 4 options, 3 + 1
    * gives 0 and 0 - 1 gives 3. Returns whether it moved.
    */
   public final boolean handleSelectionA() {
      if(KeyState.isPressed(68)) {
         selectedIndex++;
         if(selectedIndex == answerCount) {
            selectedIndex = 0;
         }
         return true;
      }
      if(KeyState.isPressed(69)) {
         selectedIndex--;
         if(-1 == selectedIndex) {
            selectedIndex += answerCount;
         }
         return true;
      }
      return false;
   }

   /**
    * Same wrapping as handleSelectionA, used by challenge questions.
    */
   public final boolean handleSelectionB() {
      if(KeyState.isPressed(68)) {
         selectedIndex++;
         if(selectedIndex == answerCount) {
            selectedIndex = 0;
         }
         return true;
      }
      if(KeyState.isPressed(69)) {
         selectedIndex--;
         if(-1 == selectedIndex) {
            selectedIndex += answerCount;
         }
         return true;
      }
      return false;
   }

   /**
    * Turns events 14 and 15 into 69 and 68 and redraws the answer box when the selection changed.
    */
   public final void handleKeysA() {
      KeyState.bind(14, 69);
      KeyState.bind(15, 68);
      if(handleSelectionA()) {
         showOption(currentQuestion, selectedIndex, lastPanel);
      }
   }

   public final void handleKeysB() {
      KeyState.bind(14, 69);
      KeyState.bind(15, 68);
      if(handleSelectionB()) {
         showOption(currentQuestion, selectedIndex, lastPanel);
      }
   }

   /**
    * Per-tick menu handling for the menu states: the slide-in animation, then selection keys and
    * the header description.
    */
   public final void handleMenu() {
      busy = false;
      needsRefresh = true;
      if(!nameEntryActive) {
         if(screenStack[0].getItem(2).viewport.left > 240) {
            Lifecycle.startTimer(menuTimerId);
            screenStack[0].setActive(false);
         }
         if(KeyState.isPressed(72)) {
            screenStack[0].setActive(false);
            menuIdle = false;
            if(slideIndex < bounceTable.length) {
               focusedItem = screenStack[0].getItem(0);
               focusedItem.viewport.moveTo(framePositions[0][0], framePositions[0][1] - bounceTable[slideIndex]);
               focusedItem = screenStack[0].getItem(screenStack[0].count - 1);
               focusedItem.viewport.moveTo(framePositions[1][0], framePositions[1][1] + bounceTable[slideIndex]);
               GameCanvas.animating = true;
            }
            if(slideIndex < 16) {
               Screen screen = screenStack[0];
               for(int n = 0; n < visibleItems; n++) {
                  MessageBox item = screen.getItem(1 + n);
                  int step;
                  if((step = slideIndex - n) < 0) {
                     step = 0;
                  }
                  if(step >= easingTable.length) {
                     step = easingTable.length - 1;
                  }
                  item.viewport.moveTo(itemOffsets[n] + 123 - easingTable[step], item.viewport.top);
               }
               slideIndex++;
               return;
            }
            menuIdle = true;
            Lifecycle.rewindTimer(menuTimerId);
            Lifecycle.pauseTimer(menuTimerId);
            screenStack[0].setActive(true);
            slideIndex = 0;
         }
         KeyState.bind(13, 57);
         KeyState.bind(12, 58);
         MenuItem selected;
         if(KeyState.isPressed(45) && (selected = (MenuItem) screenStack[0].getSelected()) != null && selected.description != null) {
            screenStack[0].getItem(0).setText(selected.description, descriptionArea, 1);
            switch(screenStack[0].getItem(0).lineCount) {
            case 2:
               screenStack[0].getItem(0).textArea.translate(0, 15);
               return;
            case 3:
               screenStack[0].getItem(0).textArea.translate(0, 10);
               return;
            case 4:
               screenStack[0].getItem(0).textArea.translate(0, 4);
               break;
            default:
               break;
            }
         }
      }
   }

   /**
    * Per-tick handling of a dialog scene built by showStart: animation phases driven by event 75,
    * line advance on event 46, and the end-of-dialog events. The scene positions it uses are the
    * ones showStart added.
    */
   public final void handleGame() {
      if(lastState == 46 && resumedTest) {
         resumedTest = false;
         SaveData.save();
         resumePage = 0;
      }
      if(KeyState.isPressed(75)) {
         animStep++;
         switch(animPhase) {
         case 1:
            // Phases hand over in order 1, 2, 4, 8, 16, 32; each resets animStep so the next phase
            // starts at frame 0.
            if(animStep == stepLimit) {
               animPhase <<= 1;
               animStep = 0;
            }
            break;
         case 2:
            if(animStep == 1) {
               animPhase <<= 1;
               animStep = 0;
            }
            break;
         case 4:
            if(animStep == stepLimit - 2) {
               animPhase <<= 1;
               animStep = 0;
            }
            break;
         case 8:
            if(animStep == 15) {
               animPhase <<= 1;
               animStep = 0;
            }
            break;
         case 16:
            if(animStep == 15) {
               animPhase <<= 1;
               animStep = 0;
            }
            break;
         case 32:
            if(animStep == 15) {
               animPhase <<= 1;
               animStep = 0;
            }
            break;
         default:
            break;
         }
         switch(animPhase) {
         case 1:
            focusedItem = screenStack[0].getItem(0);
            secondItem = screenStack[0].getItem(1);
            focusedItem.viewport.moveTo(panelPositions[0][0] + slideInTable[animStep] - 100, panelPositions[0][1]);
            secondItem.viewport.moveTo(panelPositions[1][0] - slideInTable[animStep] + 100, panelPositions[1][1]);
            break;
         case 2:
            focusedItem = screenStack[0].getItem(2);
            focusedItem.viewport.translate(-241, 0);
            focusedItem = screenStack[0].getItem(5);
            focusedItem.viewport.translate(-241, 0);
            break;
         case 4: {
            AnimatedSprite leftSprite = (AnimatedSprite) screenStack[0].getItem(7);
            leftSprite.viewport.moveTo(hostPositions[0][0], hostPositions[0][1] + 100 - slideTableA[animStep]);
            AnimatedSprite rightSprite = (AnimatedSprite) screenStack[0].getItem(8);
            rightSprite.viewport.moveTo(hostPositions[1][0], hostPositions[1][1] + 100 - slideTableB[animStep]);
            break;
         }
         case 8:
            focusedItem = screenStack[0].getItem(5);
            break;
         case 16:
            // The first line is shown once, at the start of phase 16.
            if(animStep == 0) {
               try {
                  boolean leftSpeaker;
                  if(leftSpeaker = resources.speaker() == 1) {
                     MessageBox leftBubble = screenStack[0].getItem(3);
                     leftBubble.viewport.moveTo(bubblePositions[0][0], bubblePositions[0][1]);
                     MessageBox rightBubble = screenStack[0].getItem(4);
                     rightBubble.viewport.moveTo(bubblePositions[1][0] + 150, bubblePositions[1][1]);
                  } else {
                     MessageBox leftBubble = screenStack[0].getItem(3);
                     leftBubble.viewport.moveTo(bubblePositions[0][0] - 150, bubblePositions[0][1]);
                     MessageBox rightBubble = screenStack[0].getItem(4);
                     rightBubble.viewport.moveTo(bubblePositions[1][0], bubblePositions[1][1]);
                  }
                  MessageBox boardText = screenStack[0].getItem(6);
                  MessageBox board = screenStack[0].getItem(2);
                  GameGraphics textArea = new GameGraphics(54, 50, board.viewport.width() - 50 - 4, board.viewport.height() - 50);
                  boardText.fitTo(board.viewport);
                  textArea.centerIn(board.viewport, true);
                  textArea.translate(0, 20);
                  if(resumePage >= 0 && lastState == 50) {
                     resources.linePosition = resumePage;
                  }
                  String line = ImageBank.text(resources.lineTextId());
                  if(screenState == 18 && (scoreValue < 110 || SaveData.playerScores[0] >= 110)
                        && (resources.lineTextId() == 1342 || resources.lineTextId() == 1380 || resources.lineTextId() == 1363)) {
                     line = trimToSentence(line.toCharArray());
                  }
                  textArea.centerIn(board.viewport, true);
                  textArea.translate(0, 20);
                  boardText.setText(line, textArea, 1);
                  switch(boardText.lineCount) {
                  case 2:
                     boardText.textArea.translate(0, 15);
                     break;
                  case 3:
                     boardText.textArea.translate(0, 10);
                     break;
                  case 4:
                     boardText.textArea.translate(0, 5);
                     break;
                  default:
                     break;
                  }
                  boardText.alignment = 1;
                  addScrollArrows(boardText, leftSpeaker);
                  currentGroup = resources.imageGroup();
                  if(currentGroup != 1) {
                     for(int n = 0; n < ImageBank.groupIds[1].length && ImageBank.images[ImageBank.groupIds[1][n]] != null; n++) {
                        ImageBank.images[ImageBank.groupIds[1][n]] = null;
                     }
                  }
                  if(currentGroup != 5) {
                     for(int n = 0; n < ImageBank.groupIds[5].length && ImageBank.images[ImageBank.groupIds[5][n]] != null; n++) {
                        ImageBank.images[ImageBank.groupIds[5][n]] = null;
                     }
                  }
                  KeyState.press(47 + currentGroup);
                  needsRefresh = true;
               } catch(Exception e) {
                  // the scene stays as it is
               }
            }
            break;
         case 32: {
            // The final phase stops the animation timer and starts both sprites.
            if(animTimerId > 0) {
               Lifecycle.stopTimer(animTimerId);
               animTimerId = -1;
            }
            AnimatedSprite leftSprite = (AnimatedSprite) screenStack[0].getItem(7);
            leftSprite.resume();
            AnimatedSprite rightSprite = (AnimatedSprite) screenStack[0].getItem(8);
            rightSprite.resume();
            break;
         }
         default:
            break;
         }
      }
      if(KeyState.isPressed(90) && animTimerId > 0) {
         Lifecycle.stopTimer(animTimerId);
         animTimerId = -1;
      }
      if(KeyState.isPressed(17)) {
         needsRefresh = true;
         busy = false;
         if(animTimerId > 0) {
            Lifecycle.stopTimer(animTimerId);
            animTimerId = -1;
         }
      }
      if((KeyState.isPressed(12) || KeyState.isPressed(13)) && animPhase == 16) {
         KeyState.release(13);
      }
      // The next line is shown only after the entry animation has finished.
      if(KeyState.isPressed(46) && animPhase >= 32) {
         KeyState.release(40);
         if(resources.nextLine()) {
            resumePage = resources.linePosition;
            if(previousGroup != resources.imageGroup()) {
               for(int n = 0; n < ImageBank.groupIds[previousGroup].length; n++) {
                  if(ImageBank.images[ImageBank.groupIds[previousGroup][n]] != null) {
                     ImageBank.images[ImageBank.groupIds[previousGroup][n]] = null;
                  }
               }
            }
            int lineId = resources.lineTextId();
            boolean leftSpeaker = resources.speaker() == 1;
            if(leftSpeaker) {
               MessageBox leftBubble = screenStack[0].getItem(3);
               leftBubble.viewport.moveTo(bubblePositions[0][0], bubblePositions[0][1]);
               MessageBox rightBubble = screenStack[0].getItem(4);
               rightBubble.viewport.moveTo(bubblePositions[1][0] + 150, bubblePositions[1][1]);
            } else {
               MessageBox leftBubble = screenStack[0].getItem(3);
               leftBubble.viewport.moveTo(bubblePositions[0][0] - 150, bubblePositions[0][1]);
               MessageBox rightBubble = screenStack[0].getItem(4);
               rightBubble.viewport.moveTo(bubblePositions[1][0], bubblePositions[1][1]);
            }
            MessageBox board = screenStack[0].getItem(2);
            MessageBox boardText = screenStack[0].getItem(6);
            boardText.fitTo(board.viewport);
            GameGraphics textArea = new GameGraphics(54, 50, board.viewport.width() - 50 - 4, board.viewport.height() - 50);
            boardText.fitTo(board.viewport);
            textArea.centerIn(board.viewport, true);
            textArea.translate(0, 20);
            boardText.alignment = 1;
            if(ImageBank.currentBlock != 31 && ImageBank.currentBlock != 32 && ImageBank.currentBlock != 33) {
               String line = ImageBank.text(lineId);
               if(screenState == 18 && (scoreValue < 110 || SaveData.playerScores[0] >= 110)
                     && (resources.lineTextId() == 1342 || resources.lineTextId() == 1380 || resources.lineTextId() == 1363)) {
                  line = trimToSentence(line.toCharArray());
               }
               boardText.setText(line, textArea, 1);
               switch(boardText.lineCount) {
               case 2:
                  boardText.textArea.translate(0, 15);
                  break;
               case 3:
                  boardText.textArea.translate(0, 10);
                  break;
               case 4:
                  boardText.textArea.translate(0, 5);
                  break;
               default:
                  break;
               }
            } else {
               boardText.setText(ImageBank.formatResult(lineId, playerAInput.getText(), playerBInput.getText(), scoreA, scoreB), textArea, 1);
               switch(boardText.lineCount) {
               case 2:
                  boardText.textArea.translate(0, 15);
                  break;
               case 3:
                  boardText.textArea.translate(0, 10);
                  break;
               case 4:
                  boardText.textArea.translate(0, 5);
                  break;
               default:
                  break;
               }
            }
            addScrollArrows(boardText, leftSpeaker);
            previousGroup = currentGroup;
            currentGroup = resources.imageGroup();
            KeyState.press(47 + currentGroup);
         } else {
            resumePage = 0;
            if(allPassed) {
               KeyState.press(107);
               allPassed = false;
            }
            if(!skipNameEntry) {
               KeyState.press(90);
               needsRefresh = true;
            } else {
               KeyState.press(89);
               needsRefresh = true;
            }
         }
         KeyState.release(40);
      }
      if(resumePage + 1 == resources.lineCount(ImageBank.currentBlock) && KeyState.isPressed(18)) {
         KeyState.press(90);
         KeyState.release(90);
      }
      if(!ImageBank.soundMuted && animPhase >= 8 && !ImageBank.soundPlaying) {
         resources.playEffect(6, -1);
      }
   }

   // cuts the text after the last '!' or '.' before its final character
   private String trimToSentence(char[] chars) {
      int end;
      for(end = chars.length - 2; chars[end] != '!' && chars[end] != '.' && end > 0; end--) {
      }
      return String.valueOf(chars, 0, end + 1);
   }

   /**
    * Adds image 11 as scroll arrows to box: one above the text, and one below it rotated. vertical
    * puts the upper arrow at the left and lifts both clear of the text; otherwise both sit 7
    * pixels in from the right edge.
    */
   private void addScrollArrows(MessageBox box, boolean vertical) {
      box.setBackground(new GameGraphics(1, 1, ImageBank.images[11].getWidth() + 1, ImageBank.images[11].getHeight() + 1), 16711935, 11, 0);
      box.iconArea.alignTop(box.textArea);
      if(vertical) {
         box.iconArea.alignLeft(box.textArea);
      } else {
         box.iconArea.alignRight(box.textArea);
      }
      // The upper arrow starts hidden; the lower one shows only when the box is enabled.
      box.iconVisible = false;
      box.setLayer(new GameGraphics(1, 1, ImageBank.images[11].getWidth() + 1, ImageBank.images[11].getHeight() + 1), 16711935, 11, Sprite.TRANS_MIRROR_ROT180, false);
      if(box.enabled) {
         box.barVisible = true;
      }
      box.barArea.alignBottom(box.textArea);
      if(vertical) {
         box.barArea.alignRight(box.textArea);
      } else {
         box.barArea.alignRight(box.textArea);
      }
      if(vertical) {
         box.barArea.translate(0, ImageBank.images[11].getHeight() + 3);
         box.iconArea.translate(0, -ImageBank.images[11].getHeight() - 3);
         return;
      }
      box.barArea.translate(-7, 0);
      box.iconArea.translate(-7, 0);
   }

   /**
    * Builds the dialog scene on screen with everything offscreen: hosts 100 pixels out, board and
    * backdrop 241 to the right, bubbles 150 out. The animation in handleGame moves them in. Items
    * are added in this order: 0 and 1 hosts, 2 board, 3 and 4 bubbles, 5 backdrop, 6 dialog text,
    * 7 and 8 sprites.
    */
   public final void showStart(Screen screen) {
      needsRefresh = false;
      busy = true;
      MessageBox hostLeft = MessageBox.createIcon(18, 0);
      MessageBox hostRight = MessageBox.createIcon(19, 0);
      MessageBox leftSprite = new AnimatedSprite(new GameGraphics(hostPositions[0][0], hostPositions[0][1], screen.bounds.width() / 2, screen.bounds.height() / 2), true);
      GameGraphics leftFrame = new GameGraphics(24);
      // Each sprite frame is offset so the image lands at a fixed screen point whatever the
      // sprite's starting position.
      leftFrame.translate(24 - hostPositions[0][0], 96 - hostPositions[0][1]);
      leftSprite.setLayer(leftFrame, 16711935, 24, 0, true);
      MessageBox rightSprite = new AnimatedSprite(new GameGraphics(hostPositions[1][0], hostPositions[1][1], screen.bounds.width(), screen.bounds.height() / 2), false);
      GameGraphics rightFrame = new GameGraphics(23);
      rightFrame.translate(155 - hostPositions[1][0], 109 - hostPositions[1][1]);
      rightSprite.setLayer(rightFrame, 16711935, 23, 0, true);
      MessageBox board = MessageBox.createIcon(22, 0);
      MessageBox leftBubble = MessageBox.createIcon(20, 0);
      MessageBox rightBubble = MessageBox.createIcon(21, 0);
      MessageBox backdrop = new MessageBox(new GameGraphics(0, 0, screenArea.width(), screenArea.height() / 2 + 5));
      backdrop.viewport.alignBottom(screenArea);
      backdrop.viewport.centerHorizontally(screenArea, false);
      backdrop.setBackground(null, 16777215, -1, 0);
      board.viewport.centerHorizontally(screenArea, false);
      board.viewport.alignBottom(screenArea);
      MessageBox boardText = new MessageBox(board.viewport);
      leftSprite.viewport.translate(-100, 0);
      rightSprite.viewport.translate(100, 0);
      leftBubble.viewport.moveTo(bubblePositions[0][0] - 150, bubblePositions[0][1]);
      rightBubble.viewport.moveTo(bubblePositions[1][0] + 150, bubblePositions[1][1]);
      board.viewport.translate(241, 0);
      // Posts 48 and 52, the 47 + group events for groups 1 and 5, whose images are loaded next.
      KeyState.press(48);
      KeyState.press(52);
      for(int n = 0; n < ImageBank.groupIds[1].length; n++) {
         resources.loadResource(1, ImageBank.groupIds[1][n]);
      }
      for(int n = 0; n < ImageBank.groupIds[5].length; n++) {
         resources.loadResource(1, ImageBank.groupIds[5][n]);
      }
      hostLeft.viewport.alignTop(screen.bounds);
      hostLeft.viewport.alignLeft(screen.bounds);
      hostRight.viewport.alignTop(screen.bounds);
      hostRight.viewport.alignRight(screen.bounds);
      // Host rest positions are recorded before they are pushed offscreen.
      panelPositions[0][0] = hostLeft.viewport.left;
      panelPositions[1][0] = hostRight.viewport.left;
      hostLeft.viewport.translate(-100, 0);
      hostRight.viewport.translate(100, 0);
      panelPositions[0][1] = hostLeft.viewport.top;
      panelPositions[1][1] = hostRight.viewport.top;
      backdrop.viewport.translate(241, 0);
      screen.add(hostLeft, 2);
      screen.add(hostRight, 2);
      screen.add(board, 3);
      screen.add(leftBubble, 1);
      screen.add(rightBubble, 1);
      screen.add(backdrop, 4);
      screen.add(boardText, 0);
      screen.add(leftSprite, 5);
      screen.add(rightSprite, 5);
      // The scene stays inactive during the animation.
      screenStack[0].setActive(false);
      needsRefresh = false;
   }

   public final void handleQuiz() {
      handleGame();
   }

   /**
    * Clears the stored test position and answer order and saves, so nothing can be resumed.
    */
   public final void resetProgress() {
      ImageBank.currentState = 0;
      ImageBank.savedState = 0;
      ImageBank.lowDigit = 0;
      ImageBank.highDigit = 0;
      for(int n = 0; n < ImageBank.currentState; n++) {
         ImageBank.ids[n] = ImageBank.savedIds[n];
      }
      SaveData.testSaved = false;
      SaveData.savedPosition = 0;
      for(int n = 0; n < 30; n++) {
         SaveData.savedOrder[n] = 0;
      }
      SaveData.save();
   }

   // spreads 'steps' indices evenly over the range 0..'range'
   private int[] spreadIndices(int steps, int range) {
      int[] indices = new int[steps];
      int doubleSteps = steps << 1;
      int doubleRange = range << 1;
      int error = -steps;
      int value = 0;
      for(int n = 0; n < steps; n++) {
         indices[n] = value;
         if((error += doubleRange) > 0) {
            value++;
            error -= doubleSteps;
         }
      }
      return indices;
   }

   /**
    * Formats a player's challenge time as m:ss: 75 s gives "1:15" and 9 gives "0:09".
    */
   public static final String formatTime(boolean firstPlayer) {
      int total;
      int seconds = (total = firstPlayer ? countA : countB) % 60;
      return new StringBuffer().append("").append(total / 60).append(":")
            .append(seconds < 10 ? new StringBuffer().append("0").append(seconds).toString()
            : new StringBuffer().append("").append(seconds).toString()).toString();
   }

   /**
    * Builds "h,m,s" text, leaving out zero hours and zero minutes: 3725 gives "1h,2m,5s", 65 gives
    * "1m,5s", 3605 gives "1h,5s". Hours are capped at 200.
    */
   public static final String formatDuration(int totalSeconds) {
      int hours = totalSeconds / 3600;
      int minutes = totalSeconds % 3600 / 60;
      int seconds = totalSeconds % 60;
      String text = new StringBuffer().append("").append(seconds).append("s").toString();
      if(minutes != 0) {
         text = new StringBuffer().append("").append(minutes).append("m,").append(text).toString();
      }
      if(hours != 0) {
         if(hours > 200) {
            hours = 200;
         }
         text = new StringBuffer().append("").append(hours).append("h,").append(text).toString();
      }
      return text;
   }

   /**
    * Disables every item on the content screen.
    */
   private void disableItems() {
      Screen screen = screenStack[0];
      int count = screen.count;
      for(int n = 0; n < count; n++) {
         screen.getItem(n).enabled = false;
      }
   }

   /**
    * Stores the test position: the current state, the question number and page, the question
    * order, and one saved answer per bit of answerMask.
    */
   public final void saveProgress() {
      ImageBank.savedState = ImageBank.currentState;
      ImageBank.lowDigit = questionIndex;
      ImageBank.highDigit = pageIndex;
      for(int n = 0; n < 30; n++) {
         ImageBank.ids[n] = ImageBank.savedIds[n];
         // One boolean per bit, so bit 13 set means question 3 of page 1 was correct.
         SaveData.savedAnswers[n] = (answerMask & 1 << n) == 1 << n;
      }
      SaveData.testSaved = true;
      SaveData.savedPosition = (byte) ImageBank.savedState;
      for(int n = 0; n < 30; n++) {
         SaveData.savedOrder[n] = ImageBank.savedIds[n];
      }
      SaveData.save();
   }

   /**
    * Forces an immediate repaint for most transitions, and always when entering states 17, 10, 34
    * or 18. Transitions into states 0 and 1 or out of 0, 27 and 33 skip it.
    */
   public final void requestRepaint() {
      if(screenState != 1 && lastState != 27 && lastState != 33 && screenState != 0 && lastState != 0 || screenState == 17 || screenState == 10 || screenState == 34
            || screenState == 18) {
         repaintRequested = true;
         CMIDlet.canvas.repaint();
         CMIDlet.canvas.serviceRepaints();
      }
   }

   /**
    * Restores the saved position and answers written by saveProgress. The position is split into
    * digits: 23 gives question 3 of page 2.
    */
   public final void loadProgress() {
      ImageBank.savedState = SaveData.savedPosition;
      ImageBank.lowDigit = ImageBank.savedState % 10;
      ImageBank.highDigit = ImageBank.savedState / 10;
      ImageBank.currentState = ImageBank.savedState;
      questionIndex = ImageBank.lowDigit;
      pageIndex = ImageBank.highDigit;
      for(int n = 0; n < 30; n++) {
         ImageBank.savedIds[n] = SaveData.savedOrder[n];
      }
      for(int n = 0; n < 30; n++) {
         ImageBank.ids[n] = SaveData.savedOrder[n];
         // Sets or clears each answer bit from the saved boolean, rebuilding answerMask bit by
         // bit.
         answerMask = SaveData.savedAnswers[n] ? answerMask | 1 << n : answerMask & ~(1 << n);
      }
   }
}
