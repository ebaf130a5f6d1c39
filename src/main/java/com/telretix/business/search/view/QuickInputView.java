package com.telretix.business.search.view;

/**
 * The row of quick-input keys above the keyboard.
 */
public class QuickInputView {

    public interface InputListener {
    }
}
