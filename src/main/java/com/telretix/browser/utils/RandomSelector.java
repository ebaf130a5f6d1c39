package com.telretix.browser.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RandomSelector {

    /** min(n, k) distinct indices in [0, n), in random order; empty when n or k is 0 or less. */
    public static Set<Integer> pick(int n, int k) {
        List<Integer> all = new ArrayList<Integer>();
        for (int i = 0; i < n; i++) {
            all.add(i);
        }
        Collections.shuffle(all);
        return new LinkedHashSet<Integer>(all.subList(0, Math.max(0, Math.min(n, k))));
    }

    public static Set<Integer> pickDistinctRandoms(int n, int k) {
        return pick(n, k);
    }
}
