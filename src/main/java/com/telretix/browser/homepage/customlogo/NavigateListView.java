/*
 * Full-screen list page: a title bar above a RecommendView that shows either a category's entries
 * or a list chosen by setListType. A failed RecommendView load shows the import_bookmark_rl
 * layout, and a successful load hides it again. An empty-state image appears only when
 * RecommendView.setMode returns true for the chosen list type. The title bar's back button only
 * hides this view.
 */
package com.telretix.browser.homepage.customlogo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telretix.browser.R;
import com.telretix.browser.common.ui.CommonTitleBar;

public class NavigateListView extends RelativeLayout implements View.OnClickListener{
    private CommonTitleBar titleBar;
    private RecommendView recommendView;
    private View importBookmarkLayout;
    private ImageView emptyView;

    private Category currentData;

	public NavigateListView(Context context) {
		this(context, null);
	}

	public NavigateListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	public void initView() {
		inflate(getContext(), R.layout.view_navigate_list, this);
		titleBar = findViewById(R.id.navi_list_title_bar);
		// Back taps reach onClick, which acts on the common_img_back id.
		titleBar.setOnBackListener(this);

		recommendView = findViewById(R.id.classify_recommend_list);
		importBookmarkLayout = findViewById(R.id.import_bookmark_rl);
		emptyView = (ImageView) findViewById(R.id.list_empty_view);

        recommendView.setComplete(new RecommendListener() {
            @Override
            public void onLoadSuccess() {
                importBookmarkLayout.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed() {
                importBookmarkLayout.setVisibility(View.VISIBLE);
            }
        });

		this.setBackgroundColor(getResources().getColor(R.color.session_line_bg));
	}

	/**
	 * Hides the empty image and titles the bar from the category, leaving it blank for a null or
	 * untitled one. It then passes the category, even when null, to RecommendView.
	 */
	public void setData(Category category) {
		emptyView.setVisibility(View.GONE);
		currentData = category;

		if (category == null || TextUtils.isEmpty(category.title)) {
			titleBar.setTitle("");
		} else {
			titleBar.setTitle(category.title);
		}

		recommendView.loadCategory(currentData);
	}

	/**
	 * Type 1 titles the bar with the history string and type 2 with the favorite string; any other
	 * value keeps the current title. The empty image follows setMode's result, using the bookmark
	 * icon for type 2 and the history icon for every other type.
	 */
	public void setListType(int listType) {
		if (listType == 1) {
			titleBar.setTitle(getResources().getString(R.string.history));
		}
		else if (listType == 2) {
		    titleBar.setTitle(getResources().getString(R.string.favorite));
        }

		if (recommendView.setMode(listType)) {
			// should show empty view
            if (listType == 2) {
                emptyView.setImageResource(R.drawable.empty_icon_bookmark);
            }
            else {
                emptyView.setImageResource(R.drawable.empty_icon_history);
            }

			emptyView.setVisibility(View.VISIBLE);
		}
		else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		switch(id) {
		case R.id.common_img_back:
			setVisibility(View.GONE);
			break;
		}
	}

	public void setTitleBarVisible(boolean visible) {
		titleBar.setVisible(visible);
	}
}
