package com.lanverix.reader.matcher.regex;

import com.lanverix.logging.core.Logger;
import com.lanverix.reader.persistence.ColumnType;

/**
 * The BetweenPattern is able to convert any between criterion pattern to appropriate regular expression.
 */
public final class BetweenPattern {
    /**
     * Holds state only for the current buildPattern call, so one instance must not be shared
     * across threads.
     */
    private String[] parts = null;
    private String result = null;
    private RangePattern rangePattern = new RangePattern();

    /**
     * Generate the REGEX Pattern from the NUMBER Range.
     * @param low NUMBER value
     * @param high NUMBER value
     * @return A REGEX Pattern of the NUMBER Range provided
     */
    private String numberRangePattern(String low, String high) {
        try {
            // Both bounds must parse as int. A parse failure or any exception from the generator
            // is logged and turns into an empty range, not an error.
            return rangePattern.generate(Integer.parseInt(low), Integer.parseInt(high));
        }
        catch (Exception ex) {
            Logger.getLogger(BetweenPattern.class).error("Exception occurred when generating number range pattern [Low: " + low + ", High: " + high + "].", ex);
        }

        return "";
    }

    /**
     * Generate the REGEX Pattern from the IP Address Range.
     * @param low IP Address
     * @param high IP Address
     * @return A REGEX Pattern of the IP Address Range provided
     */
    private String ipRangePattern(String low, String high) {
        try {
            // A bound must have exactly four dot-separated octets. Anything else leaves temp
            // empty, and the group becomes "()".
            String[] lowTokens = low.split("\\.");
            String[] highTokens = high.split("\\.");

            String temp = "";

            if (lowTokens != null && highTokens != null && lowTokens.length == 4 && highTokens.length == 4) {
                for (int ctr = 0; ctr < 4; ctr++) {
                    // Equal octets are copied as literal text. Differing octets are each given
                    // their own range, independent of the other octets.
                    if (!lowTokens[ctr].equals(highTokens[ctr])) {
                        // The generator wraps its output as "(...)\t". Stripping the parentheses
                        // and tabs lets the alternation sit inside this octet position. Note that
                        // this also strips any inner parentheses.
                        temp += rangePattern.generate(Integer.parseInt(lowTokens[ctr]), Integer.parseInt(highTokens[ctr])).replaceAll("\\(|\\)|\t", "");
                    } else {
                        temp += lowTokens[ctr];
                    }

                    // Adds a separator after the first three octets only, giving a.b.c.d.
                    if (ctr < 3) { temp += '.'; }
                }
            }

            return temp;
        }
        catch (Exception ex) {
            Logger.getLogger(BetweenPattern.class).error("Exception occurred when generating IP Range pattern [Low: " + low + ", High: " + high + "].", ex);
        }

        return "";
    }

    /**
     * Generate the REGEX Pattern from the DATETIME Range.
     * @param low DATETIME value
     * @param high DATETIME value
     * @return A REGEX Pattern of the DATETIME Range provided
     */
    private String dateRangePattern(String low, String high) {
        try {
            // Splitting on '-', space and ':' expects "yyyy-MM-dd HH:mm:ss"-style input with six
            // fields. Anything else yields an empty pattern.
            String[] lowTokens = low.split("\\-| |\\:");
            String[] highTokens = high.split("\\-| |\\:");

            String temp = "";

            if (lowTokens != null && highTokens != null && lowTokens.length == 6 && highTokens.length == 6) {
                for (int ctr = 0; ctr < 6; ctr++) {
                    if (!lowTokens[ctr].equals(highTokens[ctr])) {
                        temp += rangePattern.generate(Integer.parseInt(lowTokens[ctr]), Integer.parseInt(highTokens[ctr])).replaceAll("\\(|\\)|\t", "");
                    } else {
                        temp += lowTokens[ctr];
                    }

                    // Rebuilds the separators by field position: '-' after fields 0 and 1, a space
                    // after 2, and ':' after 3 and 4. Field 5 gets none.
                    if (ctr <= 1) { temp += '-'; }
                    else if (ctr == 2) { temp += ' '; }
                    else if (ctr == 3 || ctr == 4) { temp += ':'; }
                }
            }

            return temp;
        }
        catch (Exception ex) {
            Logger.getLogger(BetweenPattern.class).error("Exception occurred when generating date range pattern [Low: " + low + ", High: " + high + "].", ex);
        }

        return "";
    }

    /**
     * Build the REGEX Pattern for a BETWEEN Criterion.
     * @param value Criterion value
     * @param colType Column's type
     * @return A REGEX Pattern for a BETWEEN Criterion given value and column's type
     */
    public final String buildPattern(String value, int colType) {
        // The value is expected as "low,high". If there is no comma, parts[1] throws
        // ArrayIndexOutOfBoundsException, and this method does not catch it.
        parts = value.split(",");

        // Each column group is "(" + body + ")\t". The trailing tab matches the tab that
        // RegexMatcher appends after each field.
        result = "(";

        if (colType == ColumnType.INTEGER) {
            result += numberRangePattern(parts[0], parts[1]);
            result += ")\t";
        }
        else if (colType == ColumnType.IP_ADDRESS) {
            result += ipRangePattern(parts[0], parts[1]);
            result += ")\t";
        }
        else if (colType == ColumnType.DATE_TIME) {
            result += dateRangePattern(parts[0], parts[1]);
            result += ")\t";
        }
        else {
            Logger.getLogger(BetweenPattern.class).warn("Exception occurred when generating pattern [Value: " + value + ", Column type: " + colType + "].");
            // For an unsupported column type, the result is an empty string, which contributes
            // nothing to the combined regex.
            result = "";
        }

        return result;
    }
}
