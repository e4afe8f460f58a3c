/*
 * Compares strings in natural order, with two nulls equal and null sorting before any string.
 */
package com.obrelix.eb.util;

import java.util.Comparator;

public class NullSaveComparator implements Comparator<String> {
    @Override
    public int compare(String lhs, String rhs) {
        if (lhs == null || rhs == null) {
            // For example, compare(null, "a") returns -1.
            return lhs == rhs ? 0 : (lhs == null ? -1 : 1);
        }else{
            return lhs.compareTo(rhs);
        }
    }
}
