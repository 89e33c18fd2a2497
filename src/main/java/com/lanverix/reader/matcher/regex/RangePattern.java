/*
 * Builds a regex matching the decimal text of each integer from a low to a high bound, as
 * digit-class branches inside "(" and ")\t". generate splits both bounds into digit arrays;
 * buildLowerBranches then climbs up from low, and buildUpperBranches adds longer lengths and
 * descends to high. The methods share mutable fields, so generate resets them first, and the lower
 * pass must run before the upper one, which reads rangeStarted. For 5 and 25 the result is
 * ([5-9]|[1-1][0-9]|[2][0-4]|[2][5])\t.
 */
package com.lanverix.reader.matcher.regex;

import com.lanverix.logging.core.Logger;

/**
 * A regex pattern generator for ranges of positive numbers.
 */
public final class RangePattern {

    /**
     * Low's digits with one position forced to 9; the upper pass reuses it for the top value of
     * high's length band.
     */
    private String candidate = "";
    private String highText = "";
    private char lowDigits[] = null;
    private char highDigits[] = null;
    private String pattern = null;
    /**
     * Set once the lower pass emits a branch; without it the single class already spans the range,
     * so buildUpperBranches adds nothing.
     */
    private boolean rangeStarted = false;

    /**
     * This method builds the lower branches of the regex pattern.
     */
    private void buildLowerBranches() {
        int wIndex = lowDigits.length - 1;
        rangeStarted = false;

        for (int ctr = 0; ctr < highDigits.length; ctr++) {
            highText += highDigits[ctr];
        }

        while(wIndex >= 0) {
            for(int ctr = 0 ; ctr < lowDigits.length ; ctr++) {
                if(ctr == wIndex)
                    candidate += "9";
                else
                    candidate += lowDigits[ctr];
            }

            // A fitting candidate becomes a branch, and the covered positions are set to 9 so the
            // next candidate to the left starts above this block; for 5 and 25 the candidate 9
            // fits, giving [5-9].
            if(Integer.parseInt(candidate) < Integer.parseInt(highText)) {
                for(int ctr = 0 ; ctr < lowDigits.length ; ctr++) {
                    if(wIndex == lowDigits.length - 1) {
                        if(ctr == wIndex) {
                            pattern += "[" + lowDigits[ctr] + "-9]";
                            lowDigits[ctr] = '9';
                        } else {
                            pattern += "[" + lowDigits[ctr] + "]";
                        }
                    } else {
                        if(ctr < wIndex)
                            pattern += "[" + lowDigits[ctr] + "]";
                        else if(ctr == wIndex) {
                            // Positions right of wIndex already reached 9 in earlier branches, so
                            // this one starts one above the current digit and frees the rest.
                            pattern += "[" + (Integer.parseInt(String.valueOf(lowDigits[ctr])) + 1) + "-9]";
                            lowDigits[ctr] = '9';
                        } else if(ctr > wIndex) {
                            pattern += "[0-9]";
                            lowDigits[ctr] = '9';
                        }
                    }
                }

                pattern += '|';
                rangeStarted = true;
            } else {
                // After branches exist, an overshooting candidate only moves the loop left; the
                // upper pass covers what remains.
                if(rangeStarted) {
                    wIndex--;
                    candidate = "";
                    continue;
                } else {
                    // The first candidate already reaches high, so one class on the last digit
                    // covers the range; 13 and 17 give [1][3-7].
                    for(int ctr = 0 ; ctr < lowDigits.length ; ctr++) {
                        if(ctr < lowDigits.length - 1)
                            pattern += "[" + lowDigits[ctr] + "]";
                        else
                            pattern += "[" + lowDigits[ctr] + "-" + highDigits[ctr] + "]";
                    }

                    Logger.getLogger(RangePattern.class).debug("X-strRegexPattern       = " + pattern);

                    return;
                }
            }


            wIndex--;
            candidate = "";
        }
    }

    /**
     * This method builds the upper branches of the regex pattern.
     */
    private void buildUpperBranches() {
        int wIndex = 0;
        String wOutput = "";
        boolean nonZeroFound = false;
        boolean keepBranch = true;

        // to build the upper branches of the regular expression
        if(rangeStarted) {
            if(lowDigits.length <= highDigits.length) {
                char cand[] = new char[lowDigits.length + 1];

                do {
                    if(cand.length >  highDigits.length)
                        break;

                    for(int j = 0 ; j < cand.length ; j++)
                        cand[j] = '9';

                    // One branch per length from low's length plus one up to high's: shorter
                    // lengths lead with [1-9], high's own length caps the lead digit one below
                    // high's, as [1-1][0-9] for 25.
                    for(int k = 0 ; k < cand.length ; k++) {
                        if(k == 0) {
                            if(cand.length < highDigits.length) {
                                pattern += "[1-9]";
                            } else if(cand.length == highDigits.length) {
                                pattern += "[1-" + (Integer.parseInt(String.valueOf(highDigits[k])) - 1) + "]";
                                candidate += String.valueOf(Integer.parseInt(String.valueOf(highDigits[k])) - 1);
                            }
                        } else {
                            pattern += "[0-9]";
                            if(cand.length == highDigits.length) {
                                candidate += "9";
                            }
                        }
                    }

                    pattern += '|';
                    cand = new char[cand.length + 1];
                } while(cand.length <= highDigits.length);

                lowDigits = candidate.toCharArray();
                candidate = "";
            }

            do {
                if((wIndex + 1) > highDigits.length)
                    break;

                // Each pass keeps a longer prefix of high literal, lowers the next nonzero digit
                // by one and frees the rest; the last pass is high itself, as [2][0-4] then
                // [2][5].
                for(int l = 0 ; l < highDigits.length ; l++) {
                    if(l <= wIndex)
                        wOutput += "[" + highDigits[l] + "]";
                    else if(highDigits[l] == '0' && !nonZeroFound) {
                        wOutput += "[0]";
                        // A zero ahead of the first nonzero digit can't be lowered, so this branch
                        // is dropped and a longer-prefix pass emits it.
                        keepBranch = false;
                    } else if(highDigits[l] != '0' && !nonZeroFound) {
                        nonZeroFound = true;
                        if((Integer.parseInt(String.valueOf(highDigits[l])) - 1) == 0) {
                            wOutput += "[" + (Integer.parseInt(String.valueOf(highDigits[l])) - 1) + "]";
                        } else {
                            wOutput += "[0-" + (Integer.parseInt(String.valueOf(highDigits[l])) - 1) + "]";
                        }
                    } else if(nonZeroFound) {
                        wOutput += "[0-9]";
                    }
                }

                if(keepBranch) {
                    pattern += wOutput;
                    // The final branch takes no separator because the closing parenthesis follows.
                    if((wIndex + 1) < highDigits.length)
                        pattern += '|';
                }

                nonZeroFound = false;
                keepBranch = true;
                wOutput = "";
                wIndex++;
            } while((wIndex + 1) <= highDigits.length);
        }
    }

    /**
     * Generate a regular expression for a range of positive numbers.
     * @param minAllowedValue The minimum value of the range
     * @param maxAllowedValue The maximum value of the range
     * @return The regular expression for a range of positive numbers.
     */
    public final String generate(int minAllowedValue, int maxAllowedValue) {
        candidate = "";
        highText = "";

        lowDigits = String.valueOf(minAllowedValue).toCharArray();
        highDigits = String.valueOf(maxAllowedValue).toCharArray();
        pattern = "(";

        buildLowerBranches();
        buildUpperBranches();

        // The tab matches the one RegexMatcher adds after each field; BetweenPattern strips
        // parentheses and tabs when nesting this pattern.
        pattern += ")\t";

        Logger.getLogger(RangePattern.class).debug(pattern);
        return pattern;
    }
}
