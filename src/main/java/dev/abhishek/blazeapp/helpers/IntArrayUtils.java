/*
 * Text written by intArrayToString reads back unchanged through stringToIntArray, since both sides
 * use a bare comma with no spaces.
 */
package dev.abhishek.blazeapp.helpers;

/**
 * Stores an int array as text, e.g. {0, 2} as "0,2".
 */
public class IntArrayUtils {

    /**
     * Blank parts are skipped and the array is cut to the count kept: "0,,2" gives {0, 2} and ""
     * gives {}. A non-numeric part throws NumberFormatException.
     */
    public int[] stringToIntArray(String string) {
        String[] parts = string.split(",");
        int[] values = new int[parts.length];
        int n = 0;
        for (String part : parts) {
            if (part.trim().length() > 0)
                values[n++] = Integer.parseInt(part.trim());
        }
        int[] result = new int[n];
        System.arraycopy(values, 0, result, 0, n);
        return result;
    }

    public String intArrayToString(int[] array) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0)
                builder.append(',');
            builder.append(array[i]);
        }
        return builder.toString();
    }
}
