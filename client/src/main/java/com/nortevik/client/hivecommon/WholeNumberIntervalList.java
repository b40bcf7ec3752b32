/*
 * Stores a set of inclusive integer ranges and answers whether a number falls in any of them.
 * Ranges are added one by one or parsed from text such as "500-599,429,503-". HttpRetrySettings
 * uses it as its status-code filter. Parsing is all-or-nothing: any bad piece leaves the list
 * empty and returns false.
 */
package com.nortevik.client.hivecommon;

import com.nortevik.client.support.conv.CharConverter;
import com.nortevik.client.support.conv.ConversionResult;

import java.util.ArrayList;

public class WholeNumberIntervalList {
    public static class WholeNumberInterval {
        int m_min;
        int m_max;
        public WholeNumberInterval(int min, int max) {
            m_min = min;
            m_max = max;
        }
    }

    protected ArrayList<WholeNumberInterval> m_wholeNumberIntervalList = new ArrayList<>();

    public WholeNumberIntervalList() {}

    /**
     * Appends without checks; a range whose min is greater than its max is kept but never matches
     * any number.
     */
    public void AddInterval(int min, int max) {
        m_wholeNumberIntervalList.add(new WholeNumberInterval(min, max));
    }

    public boolean InitializeIntervalList(String text) {
        final String intervalSeperator = ",";
        final String intervalUnitSeperator = "-";
        boolean isValid = true;
        // Discards earlier ranges, including ones added through AddInterval.
        m_wholeNumberIntervalList.clear();

        // split by intervalSeperator ","
        String[] intervals = text.split(intervalSeperator);
        for (String interval : intervals) {
            interval = interval.trim();
            // split by intervalUnitSeperator "-"
            String[] intervalUnits = interval.split(intervalUnitSeperator);

            // the interval must be like "xxx" or "xxx-yyy" or "xxx-":
            // at most two units in interval, at least one unit in interval.
            if (intervalUnits.length < 1 || intervalUnits.length > 2) {
                isValid = false;
                break;
            }

            // -1 marks an unset bound; a unit cannot carry a minus sign because '-' is the split
            // character.
            int min = -1;
            int max = -1;
            for (String intervalUnit : intervalUnits) {
                boolean overflow = false;
                ConversionResult convError = new ConversionResult();
                long num = CharConverter.toInteger(intervalUnit, convError, overflow);
                switch (convError.getState()) {
                    case SUCCESS:
                        if (overflow) {
                            isValid = false;
                            break;
                        }
                        else {
                            if (-1 == min) {
                                min = (int)num;
                            }
                            else if (-1 == max) {
                                max = (int)num;
                            }
                        }
                        break;
                    default:
                        // convert failed most of time means invalid input
                        isValid = false;
                        break;
                }
            }
            if (isValid) {
                // a single value 'xxx' leaves max unset.
                if (max == -1) {
                    // unbounded interval xxx-, we use MAX_VALUE as the upper bound
                    if (interval.endsWith(intervalUnitSeperator)) {
                        // For "503-" the range becomes 503 to Integer.MAX_VALUE; the trailing
                        // hyphen is detected on the trimmed text because split has already dropped
                        // it.
                        max = Integer.MAX_VALUE;
                    }
                    else {
                        // A lone value such as 429 becomes the range 429 to 429.
                        max = min;
                    }
                }
                m_wholeNumberIntervalList.add(new WholeNumberInterval(min, max));
            }
            if (!isValid) {
                break;
            }
        }
        if (!isValid) {
            // Ranges parsed before the failing piece are removed as well.
            m_wholeNumberIntervalList.clear();
        }
        return isValid;
    }

    public boolean IsNumberInIntervals(int number) {
        for (WholeNumberInterval interval : m_wholeNumberIntervalList) {
            // Both bounds are inclusive, so 599 matches 500-599; an empty list matches nothing.
            if (number >= interval.m_min && number <= interval.m_max) {
                return true;
            }
        }
        return false;
    }
}
