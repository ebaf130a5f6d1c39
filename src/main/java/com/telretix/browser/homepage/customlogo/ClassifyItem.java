/*
 * Shows one category as a grid cell with its title, description and icon, and opens the activity's
 * navigation list for that category when tapped. setItem fills the views, and loadIcon looks for
 * the icon first in a local file named by the MD5 of its URL. If no file is found, the default
 * logo is shown and the icon is fetched through the shared Volley ImageLoader. Each response
 * bitmap is then written to the logo directory on a ThreadManager task, so later loads can find it
 * on disk.
 */
package com.telretix.browser.homepage.customlogo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.telretix.browser.R;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.request.ImageLoaderManager;
import com.telretix.browser.utils.FileUtils;
import com.telretix.browser.utils.SecurityUtil;
import com.telretix.browser.utils.UrlUtils;

public class ClassifyItem extends RelativeLayout implements View.OnClickListener {
	
	/**
	 * The category last passed to setItem; it stays null until then, and onClick hands it on as it
	 * is.
	 */
	private Category info;
	private TextView title;
	private TextView describe;
	private ImageView icon;

	public ClassifyItem(Context context) {
		this(context, null);
	}

	public ClassifyItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	private void initViews() {
		// inflate attaches the layout to this view, so the findViewById calls below search inside
		// it.
		inflate(getContext(), R.layout.item_classify, this);
		
		title = (TextView) findViewById(R.id.tv_title);
		describe = (TextView) findViewById(R.id.tv_describe);
		icon = (ImageView) findViewById(R.id.iv_icon);
		
		setOnClickListener(this);
	}

	/**
	 * A null category leaves every view unchanged, and an empty title or description keeps
	 * whatever text the view already shows.
	 */
	public void setItem(Category category) {
		info = category;
		
		if (info != null) {
			if(!TextUtils.isEmpty(info.title)) {
				title.setText(info.title);
			}
			
			if(!TextUtils.isEmpty(info.describe)) {
				describe.setText(info.describe);
			}
			
			if(!TextUtils.isEmpty(info.iconUrl)) {
				loadIcon();
			}else if( icon != null) {
				icon.setImageResource(R.drawable.logo_default);
			}
		}

	}

	private void loadIcon() {
		if(info == null || TextUtils.isEmpty(info.iconUrl))
			return;
		
		// The file is keyed by the MD5 of the full icon URL, which is the second of the two names
		// written by the background save below.
		String md5 = SecurityUtil.getMD5(info.iconUrl);
		Bitmap logoBitmap = FileUtils.loadBitmap( LogoFiles.getLogoPath(md5));
		if(logoBitmap != null) {
			//set bitmap
			icon.setImageBitmap(logoBitmap);
			return;
		}else if(icon != null){
			icon.setImageResource(R.drawable.logo_default);
		}
		
		// This local copy is what the background save uses, so it keeps this request's URL even if
		// a later setItem replaces info before the response arrives.
		String iconUrl = info.iconUrl;
		// Skip URLs without a host
		try {
			// getHost returns null for a string with no host, so hashCode throws and the catch
			// returns, leaving the default logo in place.
			Uri.parse(info.iconUrl).getHost().hashCode();
		} catch (Exception e) {
			return;
		}

		// Volley's ImageLoader can call onResponse at once with isImmediate true and a null bitmap
		// when nothing is cached, then again when the download finishes; hence the null check
		// before setting the image.
		ImageLoaderManager.getInstance().getImageLoader().get(info.iconUrl, new ImageLoader.ImageListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				if(icon != null)
					icon.setImageResource(R.drawable.logo_default);
				
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
				if(container.getBitmap() != null && icon != null) {
					icon.setImageBitmap(container.getBitmap());
				}
					
				final ImageLoader.ImageContainer response = container;
					
				// The bitmap is written twice, once under the URL's base name and once under its
				// MD5, so the disk lookup at the top of loadIcon can find it next time.
				ThreadManager.execute(new Runnable(){

					@Override
					public void run() {
						String baseName = UrlUtils.getBaseName(iconUrl);
						FileUtils.saveBitmap(response.getBitmap(), LogoFiles.getLogoDirPath(), baseName);
							
						String md5 = SecurityUtil.getMD5(iconUrl);
						FileUtils.saveBitmap(response.getBitmap(), LogoFiles.getLogoDirPath(), md5);
							
					}});
				
			}});
		
		
	}

	@Override
	public void onClick(View v) {
		// Requires the view's context to be an Activity, since the cast throws otherwise.
		Activity parentActivity = (Activity) (this.getContext());
		View linkListView = parentActivity.findViewById(R.id.view_navigate_list);
		// Acts only when the activity holds a NavigateListView under this id; otherwise the tap
		// does nothing.
		if (linkListView != null && linkListView instanceof NavigateListView) {
			linkListView.setVisibility(View.VISIBLE);
			((NavigateListView) linkListView).setData(info);
		}
		
	}
	
}
