/*
 * A list row that inflates item_city into itself and shows a city name with an optional forward
 * arrow. Callers set the public showArrow and highlighted flags before calling setCityName, which
 * applies them. A highlighted row gets the session_line_bg background and never shows the arrow.
 * Any other row uses common_list_row1, and its arrow follows showArrow.
 */
package com.telretix.browser.homepage.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telretix.browser.R;

public class CityItem extends RelativeLayout {

	private TextView nameView;
	private ImageView arrowView;
	
	public boolean showArrow = true;
	public boolean highlighted = false;
	
	/**
	 * Delegates to the two-argument constructor so both paths inflate the layout.
	 */
	public CityItem(Context context) {
		this(context, null);
	}
	
	public CityItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.item_city, this);
		nameView = (TextView) findViewById(R.id.tv_city_name);
		arrowView = (ImageView) findViewById(R.id.arrow);
	}
	
	public void setCityName(String cityName) {
		if (showArrow) {
			arrowView.setVisibility(View.VISIBLE);
		} else {
			arrowView.setVisibility(View.GONE);
		}
		if (highlighted) {
			setBackgroundColor(getResources().getColor(R.color.session_line_bg));
			nameView.setTextColor(getResources().getColor(R.color.gray));
			arrowView.setVisibility(View.GONE);
		} else {
			setBackgroundResource(R.drawable.common_list_row1);
			nameView.setTextColor(getResources().getColor(R.color.gray));
			arrowView.setImageResource(R.drawable.list_forward);
			if (showArrow) {
				arrowView.setVisibility(View.VISIBLE);
			} else {
				arrowView.setVisibility(View.GONE);
			}
		}
		nameView.setText(cityName);
	}
}
