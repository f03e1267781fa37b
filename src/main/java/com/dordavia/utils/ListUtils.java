package com.dordavia.utils;

import java.util.List;

public class ListUtils {

    /** Same items in the same order (see TimeUtils.isSameList). */
    public static boolean isSame(List<?> a, List<?> b) {
        return TimeUtils.isSameList(a, b);
    }
}
