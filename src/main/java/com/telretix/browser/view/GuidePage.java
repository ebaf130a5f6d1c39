package com.telretix.browser.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telretix.browser.R;

/**
 * One page of the first-run guide: a picture, its caption picture and, on the last page only, the
 * button that ends the guide.
 */
public class GuidePage extends RelativeLayout {

    /** The page's picture and caption, as drawable ids. */
    public class PageData {
        final int imageRes;
        final int textRes;

        public PageData(int imageRes, int textRes) {
            this.imageRes = imageRes;
            this.textRes = textRes;
        }
    }

    public GuidePage(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_guide_page, this, true);
    }

    public void setPageData(PageData data) {
        ((ImageView) findViewById(R.id.guide_page_image)).setImageResource(data.imageRes);
        ((ImageView) findViewById(R.id.guide_page_text)).setImageResource(data.textRes);
    }

    /** Shows the button, which calls the listener. */
    public void setButtonClick(OnClickListener listener) {
        View button = findViewById(R.id.guide_page_button);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}
