/*
 * An Activity subclass that adds nothing of its own.
 */
package com.telretix.browser.base;

import android.app.Activity;

public class BaseActivity extends Activity {
}
