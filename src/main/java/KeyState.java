// Bit set of key codes; released keys are stored as their code plus 20.
public final class KeyState {
    /**
     * Five words give 320 bits for codes 0 to 319. key/64 picks the word and key%64 the bit, e.g.
     * code 38 is bit 38 of word 0. Codes of 320 or more throw ArrayIndexOutOfBoundsException.
     */
    private static final long[] pressedKeys = new long[5];
    private static long[] snapshotKeys = new long[5];


    public final static void press(int key) {
        pressedKeys[key / 64] |= 1L << (key % 64);
    }


    public final static void release(int key) {
        pressedKeys[key / 64] &= ~(1L << (key % 64));
    }


    public final static boolean isPressed(int key) {
        return ((pressedKeys[key / 64] & (1L << (key % 64))) != 0);
    }


    public final static void takeSnapshot() {
        for (int i = 0; i < 5; i++) {
            snapshotKeys[i] = pressedKeys[i];
        }
    }

    // Mode 0 clears every key that was set when the snapshot was taken
    public final static void restoreSnapshot(int mode) {
        // Any other mode changes nothing. Keys set after the snapshot survive mode 0.
        switch (mode) {
            case 0:
                for (int i = 0; i < 5; i++) {
                    pressedKeys[i] &= ~snapshotKeys[i];
                }
                break;
        }
    }

    // Moves a set key to another code
    public final static boolean bind(int sourceKey, int destKey) {
        // Returns false and changes nothing when the source key is not set.
        if (isPressed(sourceKey)) {
            release(sourceKey);
            press(destKey);


            return true;
        }

        return false;
    }
}
