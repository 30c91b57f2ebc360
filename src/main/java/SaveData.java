/*
 * Keeps settings, the high-score and best-time tables, saved test progress and unlock flags in
 * static fields, and persists them as one 332-byte record in the record store named IQBooster.
 * open must run first: it opens the store and either writes a default record on first use or reads
 * the existing one with load. open and save both build the bytes with pack, and load reads them
 * back in the same fixed order, so the two must change together. Multi-byte numbers are
 * little-endian 4-byte values, and names take 10 space-padded bytes.
 */
import javax.microedition.rms.RecordStore;

public final class SaveData {
    /**
     * Set only by open; load and save use it and fall into their catch blocks while it is unset.
     */
    public static RecordStore store;


    public static boolean musicOn;


    public static boolean showHelp;


    public static boolean vibration;


    public static boolean testSaved;


    /**
     * Stored as a single signed byte.
     */
    public static byte savedPosition;


    /**
     * Stored as 30 entries of 4 bytes each.
     */
    public static int[] savedOrder;



    /**
     * Seed values for both name tables on first run; each is seven characters, so pack pads them
     * with three spaces.
     */
    public static String[] defaultNames = new String[]{
        "aaaaaaa", "bbbbbbb", "ccccccc", "ddddddd", "eeeeeee"
    };

    public static boolean[] savedAnswers;

    public static String[] playerNames;
    public static int[] playerScores;

    public static String[] roundNames;
    /**
     * Held in milliseconds, but only the low 32 bits are written.
     */
    public static long[] bestTimes;
    public static long totalTime;

    public static boolean[] unlocked;


    /**
     * The first record added to a new store gets ID 1, the ID that load and save use afterwards.
     * Default scores run 100, 90, 80, 70, 60, and default best times run from 7 to 11 minutes, for
     * example 7 * 60 * 1000 = 420000 ms.
     */
    public final static void open() {
        try {
            store = RecordStore.openRecordStore("IQBooster", true);

            if (store.getNumRecords() < 1) {

                // First run: write a record with default values
                byte[] b = new byte[332];


                // showHelp is not set here and keeps its static default.
                musicOn = false;
                vibration = false;
                testSaved = false;
                savedPosition = 0x00;


                savedOrder = new int[30];
                savedAnswers = new boolean[30];
                playerNames = new String[5];
                playerScores = new int[5];
                for (int i = 0; i < 5; i++) {
                    playerNames[i] = new String(defaultNames[i]);
                    playerScores[i] = 100 - i * 10;
                }
                roundNames = new String[5];
                bestTimes = new long[5];
                for (int i = 0; i < 5; i++) {
                    roundNames[i] = new String(defaultNames[i]);
                    bestTimes[i] = (7 + i) * 60 * 1000;
                }
                totalTime = 0;
                unlocked = new boolean[7];
                pack(b);
                store.addRecord(b, 0, b.length);
            } else {
                load();
            }
        } catch (Exception cms) {
            System.out.println("EXCEPTION : open : " + cms.toString());
        }
    }

    // Little-endian 32-bit value
    public final static int readInt(byte[] data, int start) {
        // Example: bytes 0x20, 0xA1, 0x07, 0x00 give 0x0007A120, which is 500000. Adding gives the
        // same result as OR-ing, because each byte lands in its own 8 bits; a top byte of 0x80 or
        // more makes the result negative.
        int value = 0;
        for (int i = start; i < start + 4; i++) {
            value += (data[i] & 0xFF) << ((i - start) * 8);
        }
        return value;
    }


    /**
     * Reads record 1 field by field with one running offset, so the order and widths must match
     * pack exactly. Any failure, such as a shorter record, is printed, and fields read before it
     * keep their new values.
     */
    public final static void load() {
        try {
            byte[] data = store.getRecord(1);
            int offset = 0;


            musicOn = 0x00 != data[offset++];


            showHelp = 0x00 != data[offset++];
            // The stored help flag is read to keep the offset in step, then overridden.
            showHelp = false;


            vibration = 0x00 != data[offset++];


            testSaved = 0x00 != data[offset++];


            savedPosition = data[offset++];


            savedOrder = new int[30];
            for (int i = 0; i < 30; i++) {
                savedOrder[i] = readInt(data, offset);
                offset += 4;
            }


            savedAnswers = new boolean[30];
            for (int i = 0; i < 30; i++) {
                savedAnswers[i] = 0x00 != data[offset++];
            }


            playerNames = new String[5];
            for (int i = 0; i < 5; i++) {
                // Names come back as the full 10 bytes, trailing pad spaces included, decoded with
                // the platform's default encoding.
                playerNames[i] = new String(data, offset, 10);
                offset += 10;
            }


            playerScores = new int[5];
            for (int i = 0; i < 5; i++) {
                // The new array starts at zero, so adding gives the stored value.
                playerScores[i] += readInt(data, offset);
                offset += 4;
            }


            roundNames = new String[5];
            for (int i = 0; i < 5; i++) {
                roundNames[i] = new String(data, offset, 10);
                offset += 10;
            }


            bestTimes = new long[5];
            for (int i = 0; i < 5; i++) {
                // The signed 32-bit value widens to long.
                bestTimes[i] = readInt(data, offset);
                offset += 4;
            }


            totalTime = readInt(data, offset);
            offset += 4;


            unlocked = new boolean[7];
            for (int i = 0; i < 7; i++) {
                unlocked[i] = 0x00 != data[offset++];
            }


            // These are the last two bytes pack fills, at offsets 306 and 307.
            QuizCanvas.resumedTest = 0x00 != data[offset++];
            QuizCanvas.levelOffset = data[offset];
        } catch (Exception e) {
            System.out.println("EXCEPTION : load : " + e.toString());
        }
    }

    /**
     * Rebuilds the whole record from the current fields and overwrites record 1; errors are only
     * printed.
     */
    public final static void save() {
        try {
            byte[] data = new byte[332];

            pack(data);

            store.setRecord(1, data, 0, data.length);
        } catch (Exception err) {
            System.out.println("saveRecords : " + err.toString());
        }
    }

    /**
     * Layout by offset: flags and savedPosition 0-4, savedOrder 5-124, savedAnswers 125-154,
     * player names 155-204, scores 205-224, round names 225-274, best times 275-294, total time
     * 295-298, unlocked 299-305, resumedTest 306, levelOffset 307. Every array must be non-null
     * and at least as long as used here.
     */
    private static void pack(byte[] data) {
        int offset = 0;

        data[offset++] = toByte(musicOn);


        data[offset++] = toByte(showHelp);


        data[offset++] = toByte(vibration);


        data[offset++] = toByte(testSaved);


        data[offset++] = savedPosition;


        for (int i = 0; i < 30; i++) {
            for (int j = 0; j <= 3; j++) {
                data[offset++] = (byte) ((savedOrder[i] >> (8 *
                        j)) & 0xFF);
            }
        }


        for (int i = 0; i < 30; i++) {
            data[offset++] = (true == savedAnswers[i]) ? (byte) 1 : (byte) 0;
        }

        // Names take 10 bytes each, padded with spaces
        for (int i = 0; i < 5; i++) {
            byte[] nameBytes = playerNames[i].getBytes();
            // Names longer than 10 bytes are cut to their first 10.
            for (int j = 0; j < 10; j++) {
                if (j >= nameBytes.length) {
                    data[offset++] = ' ';
                } else {
                    data[offset++] = nameBytes[j];
                }
            }
        }


        for (int i = 0; i < 5; i++) {
            for (int j = 0; j <= 3; j++) {
                data[offset++] = (byte) ((playerScores[i] >> (8 * j)) & 0xFF);
            }
        }


        for (int i = 0; i < 5; i++) {
            byte[] nameBytes = roundNames[i].getBytes();
            for (int j = 0; j < 10; j++) {
                if (j >= nameBytes.length) {
                    data[offset++] = ' ';
                } else {
                    data[offset++] = nameBytes[j];
                }
            }
        }


        for (int i = 0; i < 5; i++) {
            for (int j = 0; j <= 3; j++) {
                // Only the low 4 bytes of each long are written; load reads them back as a signed
                // int.
                data[offset++] = (byte) ((bestTimes[i] >> (8 * j)) & 0xFF);
            }
        }


        for (int j = 0; j <= 3; j++) {
            data[offset++] = (byte) ((totalTime >> (8 * j)) & 0xFF);
        }


        for (int i = 0; i < 7; i++) {
            data[offset++] = toByte(unlocked[i]);
        }


        data[offset++] = (true == QuizCanvas.resumedTest) ? (byte) 1 : (byte) 0;
        data[offset] = QuizCanvas.levelOffset;
    }

    private static byte toByte(boolean b) {
        return (true == b) ? (byte) 1 : (byte) 0;
    }
}
