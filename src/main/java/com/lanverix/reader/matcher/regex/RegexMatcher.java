package com.lanverix.reader.matcher.regex;

import com.lanverix.constant.aggregator.column.ColumnDefinition;
import com.lanverix.logging.core.Logger;
import com.lanverix.reader.expression.ExpressionBean;
import com.lanverix.reader.expression.Operator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns per-column criteria into one anchored regex, then tests records against it by joining the
 * chosen fields with tabs.
 */
public final class RegexMatcher {

    private Pattern compiled = null;
    private Matcher matcher = null;
    private StringBuffer buffer = new StringBuffer();
    private String regex = "";

    private Vector<String> paramNames = new Vector<String>();

    private EqualPattern equalPattern = new EqualPattern();
    private BetweenPattern betweenPattern = new BetweenPattern();

    public RegexMatcher(Hashtable<String, Vector> criteria) {
        buildRegex(criteria);
    }

    /**
     * This method generates the single regular expression out of the criteria
     * list.
     */
    private void buildRegex(Hashtable<String, Vector> criteria) {
        // Hashtable key order is unspecified. paramNames is filled in this same order, so
        // matchesRecord builds its input in the same sequence as the regex groups.
        Enumeration keys = criteria.keys();

        // With no criteria, regex stays "", which compiles and matches every record.
        if(keys.hasMoreElements())
            regex = "^";

        while (keys.hasMoreElements()) {
            Vector wExpressions = criteria.get(keys.nextElement());

            if (wExpressions != null) {
                Vector wPattern = new Vector();
                ExpressionBean bean = null;

                for (int iter = 0; iter < wExpressions.size(); iter++) {
                    bean = (ExpressionBean) wExpressions.get(iter);
                    // patternFor returns null for unhandled operators. joinGroup would then fail
                    // on that null once more than one criterion exists.
                    wPattern.add(patternFor(bean));
                }

                // The column comes from the last bean in the vector. An empty vector leaves bean
                // null, and this line throws.
                paramNames.add(bean.getParamName());

                // add the patterns
                regex += joinGroup(wPattern);
            }
        }

        Logger.getLogger(RegexMatcher.class).debug("Result : " + regex);

        if (regex != null) {
            compiled = Pattern.compile(regex);
        }
    }

    /**
     * Creates the regex pattern for a criterion.
     * @param exp Expression of one-column
     * @return Regular expression of one-column
     */
    private String patternFor(ExpressionBean exp) {
        String result = null;

        // operator index 0 is EQUAL, 3 is BETWEEN
        if(exp.getOperatorIndex() == Operator.EQUAL)
            result = equalPattern.buildPattern(exp.getValue());
        else if(exp.getOperatorIndex() == Operator.BETWEEN)
            result = betweenPattern.buildPattern(exp.getValue(), ColumnDefinition.getColumnType(Integer.parseInt(exp.getParamName())));
        else {
            Logger.getLogger(RegexMatcher.class).warn("Unhandled Operator Criterion");
            return null;
        }

        return result;
    }

    /**
     * This method builds the group of one-column pattern by joining.
     * @param patterns The entire pattern for an entire column
     * @return Regex pattern for a column with one or more criterion
     */
    private String joinGroup(Vector patterns) {
        String column = "";
        String value = "";

        if (patterns != null) {
            for (int iter = 0; iter < patterns.size(); iter++) {
                String wToken = (String) patterns.get(iter);

                if (patterns.size() == 1) {
                    value = wToken;
                } else {
                    // With several criteria, each inner pattern loses its parentheses and tabs and
                    // is joined with '|' inside one group, followed by a single tab.
                    wToken = wToken.replaceAll("\\(|\\)|\t", ""); // remove parentheses and tabs
                    
                    if (iter < (patterns.size() - 1)) {
                        value += wToken + '|';
                    } else {
                        value += wToken;
                    }
                }
            }

            if (patterns.size() > 1)
                value = '(' + value + ")\t";

            // add the column pattern to the one column group
            column = value;

            Logger.getLogger(RegexMatcher.class).debug("One Column Group : " + column);

            return column;
        }

        return column;
    }

    /**
     * Match CSV Record
     * @param csv Csv Record
     * @return TRUE if csv record follows the criteria
     */
    public final boolean matchesRecord(String[] csv) {
        // The buffer is reused across calls, so it is cleared first.
        buffer.replace(0, buffer.length(), "");

        if (paramNames != null && paramNames.size() > 0 && compiled != null) {
            for (String param : paramNames) {
                // Each param is a column index, so csv must be long enough to hold every
                // referenced index.
                buffer.append(csv[Integer.parseInt(param)]);
                buffer.append('\t');
            }


            matcher = compiled.matcher(buffer);

            // Uses find() rather than matches(). Only the leading '^' anchors the match, so extra
            // trailing text is still accepted.
            return matcher.find();
        }

        return false;
    }
}
