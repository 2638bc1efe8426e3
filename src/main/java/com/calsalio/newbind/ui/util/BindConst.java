/*
 * Keeps a process-wide set of supported type codes, seeded with three constants. addType extends
 * the set, and isSupported checks it.
 */
package com.calsalio.newbind.ui.util;

import java.util.HashSet;
import java.util.Set;

public class BindConst {
    public static final int TYPE_FIRST = 4;
    public static final int TYPE_SECOND = 6;
    public static final int TYPE_THIRD = 8;

    public static void addType(int type) {
        supportedTypes.add(type);
    }

    static Set<Integer> supportedTypes = new HashSet<Integer>();

    static {
        supportedTypes.add(TYPE_FIRST);
        supportedTypes.add(TYPE_SECOND);
        supportedTypes.add(TYPE_THIRD);
    }

    public static boolean isSupported(int type) {
        boolean result = false;
        // The three constants count as supported regardless of what the set holds.
        if (supportedTypes.contains(type) || type == TYPE_SECOND || type == TYPE_FIRST || type == TYPE_THIRD) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
