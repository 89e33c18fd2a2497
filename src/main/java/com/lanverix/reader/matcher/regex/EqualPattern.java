package com.lanverix.reader.matcher.regex;

/**
 * The EqualPattern is able to convert any equal criterion pattern to appropriate regular expression.
 */
public final class EqualPattern {
    /**
     * Build the REGEX Pattern for an EQUAL Criterion.
     * @param value Criterion value
     * @return A REGEX Pattern for an EQUAL Criterion given value
     */
    public final String buildPattern(String value) {
        // Null or empty values produce an empty string. The value is inserted unescaped, so regex
        // metacharacters in it act as regex syntax.
        if (value != null && !"".equals(value)) {
            return '(' + value + ")\t";
        } else { return ""; }
    }
}
