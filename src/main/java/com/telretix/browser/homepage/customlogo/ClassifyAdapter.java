/*
 * Lets BaseAdapter2 build each row with newView and fill it with bindView, which hands the row's
 * Category to the ClassifyItem.
 */
package com.telretix.browser.homepage.customlogo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telretix.browser.base.BaseAdapter2;

/**
 * Shows each Category as a ClassifyItem.
 */
public class ClassifyAdapter extends BaseAdapter2<Category> {

    public ClassifyAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, Category item, ViewGroup parent, int position) {
        // A new ClassifyItem every time, which is what lets bindView cast without a check.
        return new ClassifyItem(context);
    }

    @Override
    public void bindView(View view, int position, Category item) {
        ((ClassifyItem) view).setItem(item);
    }
}
