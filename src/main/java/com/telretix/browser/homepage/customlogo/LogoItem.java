/*
 * Shows one home-page logo tile, with an icon drawn above a title; a tap opens the item's url and
 * reports the visit, and a long tap or a tap on the tile titled "添加" starts logo editing. setItem
 * picks where the icon comes from: a file named by the MD5 of imageUrl, a logo LogoManager has
 * cached or drawn for url, or a Volley download through the shared request queue. When no image is
 * obtained, a generated placeholder is saved as the "logo_draw" logo. A tile can be rebound while
 * a request is in flight, so the network callbacks check that the tile still holds the same url
 * before drawing. setContainers and setEditLogoDelegate must be called before a long tap or a tap
 * on "添加", because both read the views and the delegate they store.
 */
package com.telretix.browser.homepage.customlogo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.telretix.browser.JuziApp;
import com.telretix.browser.R;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.listener.ScrollPositionListener;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.TabViewManager;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.request.ImageLoaderManager;
import com.telretix.browser.request.LogoImageRequest;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.utils.DefaultLogoFactory;
import com.telretix.browser.utils.DensityUtils;
import com.telretix.browser.utils.FileUtils;
import com.telretix.browser.utils.InputValidator;
import com.telretix.browser.utils.LogUtil;
import com.telretix.browser.utils.SecurityUtil;
import com.telretix.browser.utils.UrlUtils;
import com.telretix.browser.view.ObservableScrollView;

import java.util.HashMap;
import java.util.Map;

public class LogoItem extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener{
	private LogoItem2 item;
	private TextView logoTextView;
    private ObservableScrollView scrollView;
    private ScrollPositionListener editLogoDelegate;
    private TextView realLogoView;
    private HomeLogoView mainView;
    /**
     * Placeholder made by loadLogoBitmap when no drawn logo is stored. Its error callback saves
     * this same bitmap rather than making a second one.
     */
    private Bitmap defaultBitmap;
	
	public LogoItem(Context context){
		this(context, null);
	}
	
    public LogoItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        // Inflates item_logo_home into this layout itself, so real_logo and tv_logo are found as
        // children of this view.
        inflate(getContext(), R.layout.item_logo_home, this);
        realLogoView = findViewById(R.id.real_logo);
        logoTextView = findViewById(R.id.tv_logo);

        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    /**
     * Binds the tile to item; a null item leaves the previous title and icon on screen. Items with
     * navId above 0, or with no url, take their icon from imageUrl, from url or from the "添加"
     * drawable. All other items use LogoManager's cached logo for url, or go through
     * loadLogoBitmap.
     */
    public void setItem(LogoItem2 item) {
        this.item = item;

        if (this.item == null) {
        	return;
        }

        // An empty title leaves whatever text an earlier item set.
        if (!TextUtils.isEmpty(this.item.title)) {
            logoTextView.setText(this.item.title);
        }
        if (this.item.navId > 0 || TextUtils.isEmpty(this.item.url)) {
        	if (!TextUtils.isEmpty(this.item.imageUrl)) {
            	// Logo files here are named by the MD5 of imageUrl, one of the names
            	// loadLogoFromUrl writes after a download; a miss starts that download.
            	String md5 = SecurityUtil.getMD5(this.item.imageUrl);
            	Bitmap bitmap = FileUtils.loadBitmap(LogoFiles.getLogoDirPath() + md5);
            	if (bitmap != null) {
                    setBitmapToLogoView(bitmap);
                } else {
                	loadLogoFromUrl();
                }
            } else if (!TextUtils.isEmpty(this.item.url)) {
            	setBitmapToLogoView(LogoManager.getInstance().loadLogo(this.item.url));
            } else if (this.item.title.equals("添加")){
            	Drawable drawable = JuziApp.getInstance().getResources().getDrawable(R.drawable.edit_logo_add);
                int dimension = DensityUtils.dpToPx(getContext(), 53);
                drawable.setBounds(0, 0, dimension, dimension); //此处需要对drawable进行处理，容器大小，第一个左，第二个Y，第三个右，四个是底
                realLogoView.setCompoundDrawables(null, drawable, null, null);
            }
        } else {
        	Bitmap bitmap = LogoManager.getInstance().loadLogoFromCache(this.item.url);
        	if (bitmap != null) {
        		setBitmapToLogoView(bitmap);
        	} else {
        		loadLogoBitmap();
        	}
        }
    }

    /**
     * Shows a drawn logo, or a generated placeholder, right away. It then requests
     * AppConfig.customImageUrl + MD5(lower-cased host) + ".png". A url without a host gets a
     * placeholder saved as its drawn logo, and no request is made.
     */
    private void loadLogoBitmap(){
    	if (realLogoView != null) {
    		Bitmap bitmap = LogoManager.getInstance().loadDrawLogo(item);
        	if (bitmap != null) {
        		setBitmapToLogoView(bitmap);
        	} else {
        		defaultBitmap = DefaultLogoFactory.createDefaultLogo(InputValidator.normalizeTitle(item.title));
        		setBitmapToLogoView(defaultBitmap);
        	}
        }
    	
    	// Captured so the callbacks can tell whether the tile was rebound to another url before
    	// they ran.
    	final String url = item.url;
		String host = UrlUtils.getHost(url);
		if (TextUtils.isEmpty(host)) {
			setDefaultLogo(url);
		} else {
			// Lower-casing makes hosts that differ only in case, such as Example.COM and
			// example.com, share one request URL and one MD5.
			host = host.toLowerCase();
			final String md5 = SecurityUtil.getMD5(host);
			
        	String requestUrl = AppConfig.customImageUrl + md5 + ".png";
			ImageRequest request = new ImageRequest(requestUrl,
					new Response.Listener<Bitmap>() {
	
						@Override
						public void onResponse(final Bitmap bitmap) {
							if (bitmap != null) {
								// The disk write runs off the UI thread, and the view is then
								// updated back on the UI thread, where Android requires view
								// changes.
								ThreadManager.runInBackground(new Runnable() {
	
									@Override
									public void run() {
										FileUtils.saveBitmap(bitmap, LogoManager.getInstance().getLogoDir(), md5);
										ThreadManager.runOnUiThread(new Runnable() {
	
											@Override
											public void run() {
												if (realLogoView != null && TextUtils.equals(url, item.url)) {
													// The downloaded image takes the place of the drawn
													// placeholder, so the "logo_draw" entry for this
													// item is deleted before the image is shown.
													LogoFiles.deleteLogo("logo_draw", item);
													setBitmapToLogoView(bitmap);
												}
											}
										});	
									}
								});
							}
						}
					
					}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							// Acts only while the tile still shows this url and no drawn logo is
							// stored yet: the placeholder already shown is saved, or a new one is
							// made, saved and shown.
							if (realLogoView != null && TextUtils.equals(url, item.url)
									&& LogoManager.getInstance().loadDrawLogo(item) == null) {
								if (defaultBitmap != null) {
									LogoFiles.saveLogo("logo_draw", url, InputValidator.normalizeTitle(item.title), defaultBitmap);
								} else {
									Bitmap bitmap = DefaultLogoFactory.createDefaultLogo(InputValidator.normalizeTitle(item.title));
									LogoFiles.saveLogo("logo_draw", url, InputValidator.normalizeTitle(item.title), bitmap);
									setBitmapToLogoView(bitmap);
								}
							}
						}
					});
			
			ImageLoaderManager.getInstance().getRequestQueue().add(request);	
		}

    }

    /**
     * Shows bitmap as the top compound drawable of real_logo. setCompoundDrawables uses the
     * drawable's bounds as given, so the 53 dp square bounds are set first.
     */
    private void setBitmapToLogoView(Bitmap bitmap){
    	BitmapDrawable drawable = new BitmapDrawable(bitmap);
        int dimension = DensityUtils.dpToPx(getContext(), 53);
        drawable.setBounds(0, 0, dimension, dimension); //此处需要对drawable进行处理，容器大小，第一个左，第二个Y，第三个右，四个是底
        realLogoView.setCompoundDrawables(null, drawable, null, null);
    }

	/**
	 * Makes a placeholder from the normalized title, stores it as the "logo_draw" logo for url,
	 * and shows it. loadLogoBitmap calls this when url has no host.
	 */
	protected void setDefaultLogo(String url) {
		final Bitmap bitmap = DefaultLogoFactory.createDefaultLogo(InputValidator.normalizeTitle(item.title));
		LogoFiles.saveLogo("logo_draw", url, InputValidator.normalizeTitle(item.title), bitmap);
		setBitmapToLogoView(bitmap);
	}

    /**
     * Shows logo_default while the image at imageUrl is fetched with LogoImageRequest, which is
     * also given the item's referer. With an empty referer nothing is fetched and logo_default
     * stays.
     */
    private void loadLogoFromUrl() {
    	
        if (realLogoView != null) {
        	Drawable drawable = JuziApp.getInstance().getResources().getDrawable(R.drawable.logo_default);
            int dimension = DensityUtils.dpToPx(getContext(), 53);
            drawable.setBounds(0, 0, dimension, dimension); //此处需要对drawable进行处理，容器大小，第一个左，第二个Y，第三个右，四个是底
            realLogoView.setCompoundDrawables(null, drawable, null, null);
        }

    	// Copied into finals so the callbacks use the values from the moment of the request; url
    	// is later compared with item.url to detect rebinding.
    	final String url = item.url;
    	final String imageUrl = item.imageUrl;
    	final String referer = item.referer;

        if (!TextUtils.isEmpty(referer)) {
        	try{
        		// gives up when the image URL has no host
		        Uri.parse(item.imageUrl).getHost().hashCode();
	        }catch(Exception e){
	        	return;
	        }
	        
		    LogoImageRequest request = new LogoImageRequest(item.imageUrl, new Response.Listener<Bitmap>() {
	
				@Override
				public void onResponse(final Bitmap bitmap) {
					if (bitmap != null) {
						ThreadManager.runInBackground(new Runnable() {
	
							@Override
							public void run() {
								// A download is saved up to three times in the logo directory:
								// under the url's host when it has one, under the MD5 of url and
								// under the MD5 of imageUrl. setItem's cache check reads the last
								// of these names.
								String host = UrlUtils.getHost(url);
								if (!TextUtils.isEmpty(host)) {
									FileUtils.saveBitmap(bitmap, LogoFiles.getLogoDirPath(), host);
								}else{
									LogUtil.log("onResponse", "saveBitmapToFile ~~~host~ is null !!~~  ");
								}
								String md5 = SecurityUtil.getMD5(url);
								if (!TextUtils.isEmpty(md5)) {
									FileUtils.saveBitmap(bitmap, LogoFiles.getLogoDirPath(), md5);
								}
								md5 = SecurityUtil.getMD5(imageUrl);
								if (!TextUtils.isEmpty(md5)) {
									FileUtils.saveBitmap(bitmap, LogoFiles.getLogoDirPath(), md5);
								}
								
								ThreadManager.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Skipped when the tile now shows another item, so a late
										// response does not overwrite that item's logo.
										if (realLogoView != null && TextUtils.equals(url, item.url)) {
											setBitmapToLogoView(bitmap);
										}
									}
								});	
							}
						});
					}
				}
				
			}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
						// The tile was rebound to another item meanwhile: that one's logo stays.
						if (!TextUtils.equals(url, item.url)) {
							return;
						}
						// A stored drawn logo is preferred over a new placeholder. Either one is
						// saved again as "logo_draw" for url and then shown.
						Bitmap bitmap = LogoManager.getInstance().loadDrawLogo(item);
	    				if(bitmap==null) bitmap = DefaultLogoFactory.createDefaultLogo(InputValidator.normalizeTitle(item.title));
	    				LogoFiles.saveLogo("logo_draw", url, InputValidator.normalizeTitle(item.title), bitmap);
						BitmapDrawable drawable = new BitmapDrawable(bitmap);
	        			int dimension = DensityUtils.dpToPx(getContext(), 53);
	        			if (drawable != null) {
							drawable.setBounds(0, 0, dimension, dimension); //此处需要对drawable进行处理，容器大小，第一个左，第二个Y，第三个右，四个是底
							realLogoView.setCompoundDrawables(null, drawable, null, null);
						}
	
				}
			}, referer);
	
			ImageLoaderManager.getInstance().getRequestQueue().add(request);
        }

    }
    
    /**
     * Both views are read on a long tap and on a tap on "添加" to compute the offsets passed to
     * editLogoDelegate.
     */
    public void setContainers(ObservableScrollView scrollView, HomeLogoView mainView) {
    	this.scrollView = scrollView;
        this.mainView = mainView;
    }
    
    public void setEditLogoDelegate(ScrollPositionListener editLogoDelegate) {
        this.editLogoDelegate = editLogoDelegate;
    }

	@Override
	public void onClick(View view) {
		// The "添加" tile starts editing like a long tap, but passes true as the last argument
		// unless getLogoMode() returns 20. Any other tile opens its url through TabViewManager and
		// reports the visit.
		if (item.title.equals("添加")) {
			int[] location = new int[2];
		       
	        mainView.getLocationOnScreen(location);
			// One array is reused: listViewY is read before the second call overwrites it. For
			// example, with mainView at screen y 600 and the scroll view at 200, the offset passed
			// is 400 and menuY is 200.
			final int listViewY = location[1];
			scrollView.getLocationOnScreen(location);
			LogUtil.log("TEST", "grid height:" + String.valueOf(listViewY));
			int menuY = location[1];
			LogUtil.log("TEST", "mEditLogoDelegate:" + (editLogoDelegate==null));
			if (LogoManager.getInstance().getLogoMode()==20) {
				editLogoDelegate.onScrollChanged(listViewY - menuY, menuY, scrollView, false, false);
			} else {
				editLogoDelegate.onScrollChanged(listViewY - menuY, menuY, scrollView, false, true);
			}
		} else {
			TabViewManager.getInstance().jsShowContent(item.url, null);
			reportNavigation(item);
			ConfigManager.getInstance().notifyOptionB();
		}
	}
	
	/**
	 * Sends a "nav_l" event. Its nav_id is the item's navId when that is above 0; otherwise it is
	 * the value Statistics derives from the url.
	 */
	private void reportNavigation(LogoItem2 item) {
        Map<String, String> map = new HashMap<>();
        if (item.navId > 0) {
        	map.put("nav_id", String.valueOf(item.navId));
        } else {
            map.put("nav_id", Statistics.getNavId(item.url));
            LogUtil.log("zurl", "nav_id=" + Statistics.getNavId(item.url));
        }

        Statistics.recordEventWithMap("nav_l", map);
    }

	@Override
	public boolean onLongClick(View arg0) {
		int[] location = new int[2];
        // Get the y location of the grid view.
        mainView.getLocationOnScreen(location);
		final int listViewY = location[1];
		scrollView.getLocationOnScreen(location);
		LogUtil.log("TEST", "grid height:" + String.valueOf(listViewY));
		int menuY = location[1];
		LogUtil.log("TEST", "mEditLogoDelegate:" + (editLogoDelegate==null));
		editLogoDelegate.onScrollChanged(listViewY - menuY, menuY, scrollView, false, false);
		mainView.setIsLogoLongClick(true);
		return true;
	}
}
