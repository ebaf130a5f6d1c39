package com.vc.skinlib.utils;

import java.util.Collection;

/**
 * Stand-in for the maker's skin library's collection helper, which cannot be had.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
