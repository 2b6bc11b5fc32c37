package com.brasavia.android.module.object;

/**
 * A number written in roman numerals (page labels such as "iv"), from 1 to 4999. Letters may be
 * upper or lower case; toString writes upper case.
 */
public class RomanNumeral {

    private static final int[] VALUES = { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };
    private static final String[] LETTERS = { "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I" };
    private static final String PATTERN = "M{0,4}(CM|CD|D?C{0,3})(XC|XL|L?X{0,3})(IX|IV|V?I{0,3})";

    private final int num;

    public RomanNumeral(int arabic) {
        if (arabic < 1 || arabic > 4999) {
            throw new NumberFormatException("Value of RomanNumeral must be between 1 and 4999: " + arabic);
        }
        num = arabic;
    }

    /**
     * @throws NumberFormatException if the text is empty or not a well-formed roman numeral
     */
    public RomanNumeral(String roman) {
        if (roman == null) {
            throw new NumberFormatException("null is not a roman numeral");
        }
        String upper = roman.trim().toUpperCase(java.util.Locale.US);
        if (upper.length() == 0 || !upper.matches(PATTERN)) {
            throw new NumberFormatException("Not a roman numeral: " + roman);
        }
        int value = 0;
        int i = 0;
        for (int k = 0; k < LETTERS.length; k++) {
            while (upper.startsWith(LETTERS[k], i)) {
                value += VALUES[k];
                i += LETTERS[k].length();
            }
        }
        num = value;
    }

    public int toInt() {
        return num;
    }

    @Override
    public String toString() {
        StringBuilder roman = new StringBuilder();
        int n = num;
        for (int k = 0; k < VALUES.length; k++) {
            while (n >= VALUES[k]) {
                roman.append(LETTERS[k]);
                n -= VALUES[k];
            }
        }
        return roman.toString();
    }
}
