/*
 * Renders each LogoItem2 as a RecommendItem. newView and bindView take untyped items, cast them,
 * and delegate to createView, which builds a fresh view, and bindItem, which hands that view its
 * item.
 */
package com.telretix.browser.homepage.customlogo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telretix.browser.base.BaseAdapter2;

public class RecommendAdapter extends BaseAdapter2 {

	public RecommendAdapter(Context context) {
		super(context);
	}

	@Override
	public View newView(Context context, Object item, ViewGroup parent, int position) {
		return createView(context, (LogoItem2) item, parent, position);
	}
	
	public View createView(Context context, final LogoItem2 item, ViewGroup parent, int position) {
		return new RecommendItem(context);
	}

	@Override
	public void bindView(View view, int position, Object item) {
		bindItem(view, position, (LogoItem2) item);
	}
	
	public void bindItem(View view, int position, final LogoItem2 item) {
		// This cast relies on the view having come from createView.
		RecommendItem ri = (RecommendItem)view;
		ri.setItem(item);
	}

}
