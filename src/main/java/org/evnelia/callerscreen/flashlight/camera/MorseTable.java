package org.evnelia.callerscreen.flashlight.camera;

/** Morse code of letters and digits. */
public final class MorseTable {
    private static final String[] LETTERS = {".-", "-...", "-.-.", "-..", ".", "..-.", "--.", "....", "..", ".---",
            "-.-", ".-..", "--", "-.", "---", ".--.", "--.-", ".-.", "...", "-", "..-", "...-", ".--", "-..-", "-.--", "--.."};
    private static final String[] DIGITS = {"-----", ".----", "..---", "...--", "....-", ".....", "-....", "--...",
            "---..", "----."};

    private MorseTable() {
    }

    /** The dots and dashes of c, or null when c has none. */
    public static String get(char c) {
        c = Character.toLowerCase(c);
        if (c >= 'a' && c <= 'z') {
            return LETTERS[c - 'a'];
        }
        return c >= '0' && c <= '9' ? DIGITS[c - '0'] : null;
    }
}
