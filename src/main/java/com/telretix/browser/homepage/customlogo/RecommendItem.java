/*
 * One row of a recommendation list, showing a title, a description, an icon and an add button. The
 * button's selected state mirrors whether LogoManager already holds a logo for the item's url. A
 * tap on the row, or on the add button once added, opens the url in the activity's PreviewView.
 * Before that, the add button calls LogoManager.updateLogo and records a statistics event; if
 * getLogoMode() is 20 or more, it shows the edit_logo_max_tip toast instead. Large icons are
 * downloaded with Volley and cached on disk under three names.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.telretix.browser.R;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.request.ImageLoaderManager;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.utils.AppStateUtil;
import com.telretix.browser.utils.DensityUtils;
import com.telretix.browser.utils.FileUtils;
import com.telretix.browser.utils.LogUtil;
import com.telretix.browser.utils.SecurityUtil;
import com.telretix.browser.utils.ToastUtil;
import com.telretix.browser.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;

public class RecommendItem extends RelativeLayout implements View.OnClickListener{
	private LogoItem2 item;
	private TextView titleView;
	private TextView describeView;
	private ImageView addButton;
    private boolean added;
    private ImageView iconView;
	private String logTag = "RecommendItem";

	public RecommendItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	public RecommendItem(Context context) {
		this(context, null);
	}

	private void initView() {
		inflate(getContext(), R.layout.item_recommend, this);

		// The root gets the item_recommend_root id so onClick can tell a row tap from a tap on
		// btn_add.
		setId(R.id.item_recommend_root);
		titleView = findViewById(R.id.tv_title);
		describeView = findViewById(R.id.tv_describe);
		addButton = findViewById(R.id.btn_add);
        iconView = findViewById(R.id.iv_icon);

		setOnClickListener(this);
        addButton.setOnClickListener(this);
        // A null listener still makes rl_btn clickable, so taps on the area around the add button
        // are consumed there and do not open the preview.
        findViewById(R.id.rl_btn).setOnClickListener(null);
	}

	/**
	 * A null item keeps the previous row's contents. The added flag and the button state are
	 * refreshed only when url is non-empty; an empty url keeps the previous row's state.
	 */
	public void setItem(LogoItem2 item) {
		this.item = item;

		if (this.item == null) {
			return;
		}

		if (!TextUtils.isEmpty(this.item.title)) {
			titleView.setText(this.item.title);
		} else {
            titleView.setText("");
        }
		if (!TextUtils.isEmpty(this.item.desc)) {
			describeView.setText(this.item.desc);
		} else {
            describeView.setText("");
        }
        if (!TextUtils.isEmpty(this.item.url)) {
        	if (LogoManager.getInstance().containsLogo(this.item.url)) {
                addButton.setSelected(true);
                added = true;
        	} else {
        		added = false;
        		addButton.setSelected(false);
        	}
        }
        loadIcon();
	}
	
	/**
	 * useLocalIcon items show a 20 dp icon read from <filesDir>/icon/<host of url>, falling back
	 * to icon_default. Other items show the logo file named by the MD5 of img; on a miss,
	 * logo_default is shown and img is downloaded.
	 */
	private void loadIcon(){
		if(item==null || TextUtils.isEmpty(item.url)) return;
		if(item.useLocalIcon){
			RelativeLayout.LayoutParams iconViewLayoutParams = (RelativeLayout.LayoutParams)iconView.getLayoutParams();
			iconViewLayoutParams.width = DensityUtils.dpToPx(getContext(), 20);
			iconViewLayoutParams.height = DensityUtils.dpToPx(getContext(), 20);
			iconView.setLayoutParams(iconViewLayoutParams);
			//加载导航条原有的小图标
			Bitmap bmp = FileUtils.loadBitmap(String.format("%s/%s/%s", getContext().getFilesDir().toString(), "icon", UrlUtils.getHost(item.url)));
            if(bmp!=null){
            	iconView.setImageBitmap(bmp);
            }else{
            	iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_default));
            }
		}else{
			//加载用户自定义导航的大图标
			Bitmap logoBitmap = FileUtils.loadBitmap(LogoFiles.getLogoPath(SecurityUtil.getMD5(item.img)));
			if (logoBitmap != null) {
				iconView.setImageBitmap(logoBitmap);
			} else {
				if (iconView != null) {
					iconView.setImageResource(R.drawable.logo_default);
				}
				final String url = item.url;
				final String imageUrl = item.img;
				
				try{
					// gives up when the image URL has no host
			        Uri.parse(item.img).getHost().hashCode();
		        }catch(Exception e){
		        	return;
		        }
		        
		    	ImageRequest request = new ImageRequest(item.img,
						new Response.Listener<Bitmap>() {
							@Override
							public void onResponse(final Bitmap bitmap) {
								if (bitmap != null) {
									// The bitmap is shown right away only if the row still holds
									// the url the request was made for; the disk writes go to a
									// background thread.
									if (iconView != null && TextUtils.equals(url, item.url)) {
										iconView.setImageBitmap(bitmap);
									}
									ThreadManager.runInBackground(new Runnable() {
										@Override
										public void run() {
											// The bitmap is saved under the host, the MD5 of url
											// and the MD5 of img, the same three names
											// LogoItem.loadLogoFromUrl writes.
											String host = UrlUtils.getHost(url);
											FileUtils.saveBitmap(bitmap, LogoFiles.getLogoDirPath(), host);
											LogUtil.log(logTag, "saveBitmapToFile ~~~host~~~  "+host);
											String md5 = SecurityUtil.getMD5(url);
											FileUtils.saveBitmap(bitmap, LogoFiles.getLogoDirPath(), md5);
											LogUtil.log(logTag, "saveBitmapToFile ~~~md5~~~  "+md5);
											md5 = SecurityUtil.getMD5(imageUrl);
											FileUtils.saveBitmap(bitmap, LogoFiles.getLogoDirPath(), md5);
											LogUtil.log(logTag, "saveBitmapToFile ~~~md5~~~  "+md5);
										}
									});	
								}
							}
							
						}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
									// Only a row still showing this url falls back to
									// logo_default.
									if (iconView != null && TextUtils.equals(url, item.url)) {
										iconView.setImageResource(R.drawable.logo_default);
									}
							}
						});

				ImageLoaderManager.getInstance().getRequestQueue().add(request);
			}		
		}
	}

	@Override
	public void onClick(View view) {
		// A second tap within 500 ms of the one before is dropped.
		if(AppStateUtil.isFastClick()){
			return;
		}
		int id = view.getId();

		switch(id) {
			case R.id.item_recommend_root:
				openPreview();
				break;
			// Once added, the button opens the preview like a row tap. Large-icon items send an
			// "a1" event with their id as nav_id, and local-icon items send their url and title
			// through sendLogoLink.
			case R.id.btn_add:
				if (!added) {
                    // Runs before the getLogoMode() check, so it also happens when the limit toast
                    // is shown.
                    ConfigManager.getInstance().setUserTypeDefault();
			    	if (LogoManager.getInstance().getLogoMode() < 20) {
                        added = true;
                        addButton.setSelected(true);
			    		LogoManager.getInstance().updateLogo(item.id, item.title, item.url);
			    		if(!item.useLocalIcon){
			    			//大图标添加才上报
			    			Map<String,String> map = new HashMap<>();
							map.put("nav_id", String.valueOf(item.id));
							Statistics.recordEventWithMap("a1", map);
			    		}else{
			    			Statistics.sendLogoLink(item.url, item.title);
			    		}
			    	} else {
			    		ToastUtil.getInstance().show(R.string.edit_logo_max_tip);
			    	}
				} else {
                    openPreview();
                }

				break;
		}
	}

    /**
     * Looks up preview_view in the hosting activity. If that view is a PreviewView, it is made
     * visible and a new WebView in it loads url; otherwise the tap does nothing.
     */
    private void openPreview() {
        View view = ((Activity) getContext()).findViewById(R.id.preview_view);
        if (view != null && view instanceof PreviewView) {
            view.setVisibility(VISIBLE);
            ((PreviewView) view).loadUrl(item.url);
        }
    }

	
}
