package com.telretix.browser.skin;

/**
 * Which skin another skin borrows its layout from.
 */
public class SkinInfo {

    /** -1: every skin has its own layout, none is mapped to another. */
    public static int getMappingId(int skinIndex) {
        return -1;
    }
}
