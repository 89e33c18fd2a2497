/*
 * Splits text on a fixed multi-character marker and joins a string array back with the same
 * marker, through one shared instance that is created on first use.
 */
package com.lanverix.util.text;

public class DelimitedTextParserUtil
{
    private static DelimitedTextParserUtil delimitedTextParserUtil;
    public static final String DELIMITER = "<@LRD@>";

    private DelimitedTextParserUtil() {
    }

    public static DelimitedTextParserUtil getInstance() {
        return delimitedTextParserUtil == null ? (delimitedTextParserUtil = new DelimitedTextParserUtil()) : delimitedTextParserUtil;
    }

    public String[] parse(final String value) {
        // String.split drops trailing empty parts, so assembling {"a", ""} gives "a<@LRD@>", and
        // parsing that returns only {"a"}.
        return value.split("<@LRD@>");
    }

    public String assemble(final String[] array) {
        final StringBuffer sb = new StringBuffer();
        for (int size = array.length, i = 0; i < size; ++i) {
            if (i != 0) {
                sb.append("<@LRD@>");
            }
            sb.append(array[i]);
        }
        return sb.toString();
    }
}
