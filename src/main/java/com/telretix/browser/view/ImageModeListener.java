/*
 * Callback that receives the selected image mode as an int.
 */
package com.telretix.browser.view;

public interface ImageModeListener {

    public void onImageModeSelected(int mode);
}
