/*
 * Single no-argument method whose boolean result the caller receives from test.
 */
package com.telretix.browser.listener;

public interface ConditionListener {
    boolean test();
}
