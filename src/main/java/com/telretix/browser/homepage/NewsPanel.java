/*
 * Fills a home-page news card with a background and title, one big headline image, three small
 * news slots and a link to more news. bindViews must run before setNewsData, because the loaders
 * and the card background use the looked-up views, mostly without null checks. setNewsData starts
 * a delayed background request, and handleResponse checks the echoed JSON. On success,
 * showRandomNews places random items on the UI thread; on any failure or empty data, it falls back
 * to images cached under the app files directory, looking up their metadata in ConfigManager by
 * file name. The parallel lists record what the big image shows, so the shared onClick can open
 * the last item added.
 */
package com.telretix.browser.homepage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.telretix.browser.JuziApp;
import com.telretix.browser.R;
import com.telretix.browser.listener.UrlListener;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.http.HttpProxy;
import com.telretix.browser.request.ImageLoaderManager;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.TabViewManager;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.usercenter.UserCenter;
import com.telretix.browser.utils.BannerData;
import com.telretix.browser.utils.DensityUtils;
import com.telretix.browser.utils.FileUtils;
import com.telretix.browser.utils.HttpUtils;
import com.telretix.browser.utils.LogUtil;
import com.telretix.browser.utils.RandomSelector;
import com.telretix.browser.utils.UrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the big image and the more button; each small slot gets its own anonymous
 * listener instead.
 */
public class NewsPanel implements View.OnClickListener {

    /**
     * All views are looked up under this root, and its context supplies resources and the files
     * directory.
     */
    private View rootView;

    /**
     * These five lists run in parallel, and one index is one item. They are only appended to,
     * never cleared, so the last index is the item the big image shows.
     */
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private List<String> urls = new ArrayList<String>();
    private List<String> titles = new ArrayList<String>();
    private List<String> sources = new ArrayList<String>();
    private List<String> types = new ArrayList<String>();

    private HttpClient httpClient = HttpUtils.createHttpClient(HttpUtils.getHttpConfig(JuziApp.getInstance()));

    private View hotCardView;
    private ImageView bigImage;
    private TextView viewMore;
    private ViewGroup news1;
    private ViewGroup news2;
    private ViewGroup news3;
    private TextView title1;
    private TextView title2;
    private TextView title3;

    private TextView cardTitle;

    /**
     * A subdirectory of the app files directory that holds cached big images; each file name is
     * also the key ConfigManager uses for that item's url, title, source and type.
     */
    private String bigNewsDir = "big_news";
    private TextView bigNewsTitle;
    /**
     * The same scheme as bigNewsDir, for the three small slots.
     */
    private String smallNewsDir = "small_news";
    private static final String europeCupUrl = AppConfig.defaultApiUrl + "active.php?mp=android&type=EuropeanCup";
    private BannerData newsData;
    private int pendingCount = 0;

    /**
     * parseNews fills these from each successful response, and they are never cleared, so
     * showRandomNews picks among items from every response so far.
     */
    private List<NewsItem> bigNewsItems = new ArrayList<NewsItem>();
    private List<NewsItem> smallNewsItems = new ArrayList<NewsItem>();

    public NewsPanel(View rootView) {
        this.rootView = rootView;
    }

    /**
     * Must run before setNewsData; later methods use these fields, and most of them dereference
     * the fields unchecked.
     */
    public void bindViews() {
        hotCardView = rootView.findViewById(R.id.rl_hotcard);
        viewMore =  (TextView)rootView.findViewById(R.id.tv_more_news_europe);
        viewMore.setOnClickListener(this);

        cardTitle = (TextView)rootView.findViewById(R.id.tv_hot_card_title);
        // setFakeBoldText draws a synthetic bold on the paint without switching typeface.
        cardTitle.getPaint().setFakeBoldText(true);

        news1 = (ViewGroup) rootView.findViewById(R.id.news1);
        news2 = (ViewGroup) rootView.findViewById(R.id.news2);
        news3 = (ViewGroup) rootView.findViewById(R.id.news3);
        title1 = (TextView) news1.findViewById(R.id.title);
        title2 = (TextView) news2.findViewById(R.id.title);
        title3 = (TextView) news3.findViewById(R.id.title);

        // narrow screens: shorter "more" button and narrower titles
        if (AppConfig.displayWidth < DensityUtils.dip2px(rootView.getContext(), 330.0F)) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewMore.getLayoutParams();
            lp.height = DensityUtils.dip2px(rootView.getContext(), 60.0F);
            viewMore.setLayoutParams(lp);
            // The params object taken from title1 is also given to title2 and title3, so all three
            // share one instance with the 190dp width.
            lp = (RelativeLayout.LayoutParams) title1.getLayoutParams();
            lp.width = DensityUtils.dip2px(rootView.getContext(), 190.0F);
            title1.setLayoutParams(lp);
            title2.setLayoutParams(lp);
            title3.setLayoutParams(lp);
        }

        bigNewsTitle = (TextView) rootView.findViewById(R.id.banner_title);
        bigImage = (ImageView) rootView.findViewById(R.id.news_bignew);
        bigImage.setOnClickListener(this);

    }


    /**
     * Ignores a null or recycled bitmap, so the current image stays; otherwise it clears the
     * background and stretches the bitmap with FIT_XY to the view's bounds.
     */
    private void displayBitmap(ImageView iv, Bitmap bmp) {
        if(null != bmp && !bmp.isRecycled()) {
            iv.setImageBitmap(bmp);
            iv.setBackgroundColor(rootView.getResources().getColor(R.color.transparent));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }
    /**
     * Used for the small slots and runs the same steps, which also undoes the CENTER_INSIDE
     * scaling that addSmallNews set for the placeholder.
     */
    private void displayBitmapAlt(ImageView iv, Bitmap bmp) {
        if(null != bmp && !bmp.isRecycled()) {
            iv.setImageBitmap(bmp);
            iv.setBackgroundColor(rootView.getResources().getColor(R.color.transparent));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * A null or disabled BannerData leaves the card as it is; the network request runs only when a
     * news URL is present, but the background loads either way.
     */
    public void setNewsData(BannerData newsData) {
        this.newsData = newsData;
        if(this.newsData != null && this.newsData.isEnabled()){
            if (this.newsData.getNewsUrl() != null) {
                requestNews(this.newsData.getNewsUrl());
            }
            applyCardBackground();
        }
    }
    public BannerData getNewsData() {
        return newsData;
    }
    private void applyCardBackground()
    {
        // Load errors are ignored, and the card title is set only once the background bitmap
        // arrives, so a failed load leaves the title as the layout had it.
        ImageLoaderManager.getInstance().getImageLoader().get(newsData.getBackgroundUrl(), new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
            @Override
            public void onResponse(final ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                if (imageContainer.getBitmap() != null && !imageContainer.getBitmap().isRecycled()) {
                    BitmapDrawable drawable = new BitmapDrawable(imageContainer.getBitmap());
                    // setBackground exists only from API 16 (Jelly Bean); older devices need the
                    // deprecated setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        hotCardView.setBackgroundDrawable(drawable);
                    } else {
                        hotCardView.setBackground(drawable);
                    }
                    cardTitle.setText(newsData.getTitle());
                }
            }
        });
    }

    private void loadNewsImage(final ImageView iv, String imageUrl, final String title, final String link, final String source, final String type, final boolean big) {
        ImageLoaderManager.getInstance().getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {

            // Failures are ignored, so the view keeps what it showed, which for small slots is the
            // default_news placeholder.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }

            @Override
            public void onResponse(final ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                // For an uncached image, Volley first calls with isImmediate true and a null
                // bitmap, then again once it loads; this check skips the first call.
                if (imageContainer.getBitmap() != null) {
                    if (big) {
                        displayBitmap(iv, imageContainer.getBitmap());
                    } else {
                        displayBitmapAlt(iv, imageContainer.getBitmap());
                    }
                }
            }
        });
    }

    /**
     * Runs on the UI thread via loadCachedNews. Each cached file picked is decoded, shown in the
     * big image and appended to the parallel lists, so afterwards the image, its title and the
     * lists' last entry all refer to the same file. A missing directory or a null listFiles result
     * changes nothing.
     */
    private void loadCachedBigNews() {
        File filesDir = new File(rootView.getContext().getFilesDir() + File.separator + bigNewsDir);
        if (filesDir.exists()) {
            File[] pngFiles = filesDir.listFiles();
            if (pngFiles != null) {
                // RandomSelector decides how many indexes come back and in what order; each one
                // indexes pngFiles.
                Set<Integer> randoms = RandomSelector.pickDistinctRandoms(pngFiles.length, 4);
                for (int i : randoms) {
                    // Each pick goes into the big image in turn, so the last one stays shown.
                    ImageView iv = bigImage;
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    byte[] data = FileUtils.readBytes(pngFiles[i]);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // RGB_565 takes two bytes per pixel instead of four and drops any alpha
                    // channel, halving bitmap memory.
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                    iv.setImageBitmap(bmp);

                    // The file name keys the metadata stored with this cached image;
                    // getStringSetting returns its link.
                    String url = ConfigManager.getInstance().getStringSetting(pngFiles[i].getName());
                    String title = ConfigManager.getInstance().getTitle(pngFiles[i].getName());
                    String source = ConfigManager.getInstance().getSource(pngFiles[i].getName());
                    String type = ConfigManager.getInstance().getType(pngFiles[i].getName());
                    bigNewsTitle.setText(title);
                    imageViews.add(iv);
                    urls.add(url);
                    titles.add(title);
                    sources.add(source);
                    types.add(type);
                }
            }
        }
    }

    /**
     * Fills news1, news2 and news3 in the order the picked indexes come back, one cached file
     * each, and gives each slot its own click listener. Unlike the big image, it leaves the
     * parallel lists untouched.
     */
    private void loadCachedSmallNews() {
        File filesDir = new File(rootView.getContext().getFilesDir() + File.separator + smallNewsDir);
        if (filesDir.exists()) {
            File[] pngFiles = filesDir.listFiles();
            ImageView iv = null;
            TextView titleView = null;
            TextView sourceView = null;
            List<ViewGroup> viewgroups = new ArrayList<ViewGroup>();
            viewgroups.add(news1);
            viewgroups.add(news2);
            viewgroups.add(news3);
            if (pngFiles != null) {
                Set<Integer> randoms = RandomSelector.pickDistinctRandoms(pngFiles.length, 3);
                int j = 0;
                for (int i : randoms) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    byte[] data  =FileUtils.readBytes(pngFiles[i]);
                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

                    // j counts the slots filled so far: 0 is news1, 1 is news2 and 2 is news3.
                    iv = (ImageView)viewgroups.get(j).findViewById(R.id.image);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    titleView = (TextView) viewgroups.get(j).findViewById(R.id.title);
                    sourceView = (TextView)viewgroups.get(j).findViewById(R.id.source);

                    iv.setImageBitmap(bmp);
                    titleView.setText(ConfigManager.getInstance().getTitle(pngFiles[i].getName()));
                    sourceView.setText(ConfigManager.getInstance().getSource(pngFiles[i].getName()));
                    final String type = ConfigManager.getInstance().getType(pngFiles[i].getName());
                    final String url = ConfigManager.getInstance().getStringSetting(pngFiles[i].getName());
                    // The listener captures this file's url and type and replaces any listener the
                    // slot had.
                    viewgroups.get(j).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TabViewManager.getInstance().jsShowContent(url, null);
                            reportClick(type);
                            Statistics.sendNewsClick();
                        }
                    });
                    j++;
                }
            }
        }
    }

    /**
     * The big image opens the last item added, the one it shows: after a cache load the last
     * random cached file, after a network load the big item that load added.
     */
    @Override
    public void onClick(View view) {
        // Called on every click, before the id is checked.
        ConfigManager.getInstance().notifyOptionB();
        String url;
        switch (view.getId()) {
            case R.id.news_bignew:
                // Empty lists mean no load has added a big item yet, so the click does nothing.
                if (urls.size() > 0) {
                    TabViewManager.getInstance().jsShowContent(urls.get(urls.size() - 1), null);
                    reportClick(types.get(types.size() - 1));
                }
                break;
            case R.id.tv_more_news_europe:
                if(newsData != null){
                    String token = UserCenter.getInstance().getToken();
                    // The user's token is appended as a token query parameter to the banner data's
                    // more URL.
                    url = UrlUtils.addParam(newsData.getMoreUrl(), "token", token);
                    TabViewManager.getInstance().jsShowContent(url, null);
                    Statistics.sendNewsClick();
                    reportClick("hot_news_more");
                }
                break;
        }
    }

    /**
     * A plain holder for one parsed news entry; parseNews chooses imageUrl by position and always
     * sets type to png.
     */
    public class NewsItem {
        String url;
        String imageUrl;
        String title;
        String source;
        String type;

        public NewsItem(String url, String imageUrl, String title, String source, String type) {
            this.url = url;
            this.imageUrl = imageUrl;
            this.title = title;
            this.source = source;
            this.type = type;
        }
    }

    /**
     * Waits 300 ms on a background thread before sending. cv is a random number from 0 to 49999
     * appended as a query parameter, so url must already carry a query string. For example, cv
     * 1234 gives url + &cv=1234, and handleResponse then accepts only a response echoing cv 1234.
     * Exceptions from sending are swallowed here; the cache fallback lives only in handleResponse.
     */
    private void requestNews(final String url) {
        ThreadManager.runOnBackgroundDelayed(new Runnable() {
            @Override
            public void run() {
                final String cv = String.valueOf(new Random().nextInt(50000));
                String urlStr = url + "&cv=" + cv;
                UrlListener urlListener = new UrlListener() {
                    @Override
                    public void onUrl(String s) {
                        handleResponse(s, cv);
                    }
                };
                try {
                    HttpProxy.sendHttpRequest(urlStr, null, urlListener);
                } catch (Exception e) {
                }

            }
        }, 300L);
    }

    /**
     * Falls back to the cache unless every step succeeds: the JSON parses, data and cv are
     * present, cv matches the one sent, and data is non-empty. Any exception, including from a
     * null response or from parseNews, also ends in the cache load.
     */
    private void handleResponse(String response, String cv) {
        boolean needLoadCache = true;
        LogUtil.log("news", "json=" + response);
        try {
            // Keeps the text from the first { through the last }, stripping any wrapper; for
            // example cb({"cv":"7","data":[]}) yields {"cv":"7","data":[]}. Without both braces in
            // order, substring gets a bad range and throws, and the catch leads to the cache load.
            String jsonStr = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
            JSONObject json = new JSONObject(jsonStr);
            if (json != null && json.has("data")
                    && json.has("cv")) {
                JSONArray data = json.getJSONArray("data");
                // A cv other than the one sent means the response belongs to some other request,
                // so it is ignored and the cache is used.
                if (cv.equals(json.getString("cv"))
                        && data != null) {
                    if (data.length() > 0) {
                        parseNews(data);
                        needLoadCache = false;
                        // Views may only change on the UI thread, so display is posted there while
                        // parsing stays on the calling thread.
                        ThreadManager.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showRandomNews();
                            }
                        });
                    }
                }
            }
        } catch (JSONException e) {

        } catch (Exception e) {

        }
        if (needLoadCache) {
            loadCachedNews();
        }
    }

    /**
     * Position decides the role: element 0 becomes a big item using big_img_url, and each later
     * one a small item using small_img_url. Data with four elements adds one big and three small
     * items. getString throws on a missing key, which ends the loop and sends handleResponse to
     * the cache.
     */
    private void parseNews(JSONArray data) throws JSONException {
        for (int i = 0; i < data.length(); i++) {
            String type = null;
            String imageUrl = null;
            Boolean isBig = i == 0;
            JSONObject json = data.getJSONObject(i);
            String url = json.getString("url");
            if (isBig) {
                imageUrl = json.getString("big_img_url");
            } else {
                imageUrl = json.getString("small_img_url");
            }
            type = "png";
            String title = json.getString("title");
            String source = json.getString("source");
            NewsItem newsItem = new NewsItem(url, imageUrl, title, source, type);
            if (isBig) {
                bigNewsItems.add(newsItem);
            } else {
                smallNewsItems.add(newsItem);
            }
        }
    }

    /**
     * Both cache loads touch views, so they are posted to the UI thread from whatever thread
     * handleResponse runs on.
     */
    private void loadCachedNews() {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadCachedBigNews();
                loadCachedSmallNews();
            }
        });
    }

    /**
     * Runs on the UI thread. Up to four big indexes are requested, but the break uses only the
     * first one the set yields, so one big item is added per call. Small picks go to slots 0, 1
     * and 2 in iteration order.
     */
    private void showRandomNews() {
        Set<Integer> bigRandoms = RandomSelector.pickDistinctRandoms(bigNewsItems.size(), 4);
        Set<Integer> smallRandoms = RandomSelector.pickDistinctRandoms(smallNewsItems.size(), 3);
        for (int index : bigRandoms) {
            NewsItem item = bigNewsItems.get(index);
            addBigNews(item.url, item.imageUrl, item.title, item.source, item.type);
            break;
        }
        int smallNewsIndex = 0;
        for (int index : smallRandoms) {
            NewsItem item = smallNewsItems.get(index);
            // smallNewsIndex selects the slot; any index past 2 reaches addSmallNews's default
            // case and changes nothing.
            addSmallNews(item.url, item.imageUrl, item.title, item.source, item.type, smallNewsIndex);
            smallNewsIndex++;
        }
    }

    /**
     * Appends to the parallel lists; the big-image click opens this item until a later load adds
     * another.
     */
    private void addBigNews(final String url, String imageUrl, String title, String source, final String type) {
        ImageView iv = bigImage;
        TextView titleView = bigNewsTitle;
        // If bindViews has not run, these are null and the item is neither recorded nor shown.
        if (iv != null && titleView != null) {
            imageViews.add(iv);
            urls.add(url);
            titles.add(title);
            sources.add(source);
            types.add(type);
            // The title changes at once, while the previous image stays until the new bitmap
            // loads.
            titleView.setText(title);
            loadNewsImage(iv, imageUrl, title, url, source, type, true);
        }
    }

    /**
     * Fills slot no, where 0 is news1, 1 is news2 and 2 is news3; any other value leaves every
     * view null and does nothing. Each call replaces the slot's click listener with one bound to
     * this item's url and type.
     */
    private void addSmallNews(final String url, String imageUrl, String title, String source, final String type, int no) {
        ImageView iv = null;
        TextView titleView = null;
        TextView sourceView = null;
        ViewGroup newsViewGroup = null;
        switch (no) {
            case 0:
                newsViewGroup = news1;
                iv = (ImageView) news1.findViewById(R.id.image);
                titleView = (TextView) news1.findViewById(R.id.title);
                sourceView = (TextView) news1.findViewById(R.id.source);
                break;
            case 1:
                newsViewGroup = news2;
                iv = (ImageView) news2.findViewById(R.id.image);
                titleView = (TextView) news2.findViewById(R.id.title);
                sourceView = (TextView) news2.findViewById(R.id.source);
                break;
            case 2:
                newsViewGroup = news3;
                iv = (ImageView) news3.findViewById(R.id.image);
                titleView = (TextView) news3.findViewById(R.id.title);
                sourceView = (TextView) news3.findViewById(R.id.source);
                break;
            default:
                break;
        }
        if (newsViewGroup != null) {
            newsViewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TabViewManager.getInstance().jsShowContent(url, null);
                    reportClick(type);
                    Statistics.sendNewsClick();
                }
            });
        }
        if (iv != null && titleView != null && sourceView != null) {
            // The placeholder sits centered and is only shrunk if larger than the view, until
            // displayBitmapAlt swaps in the loaded image at FIT_XY.
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iv.setImageResource(R.drawable.default_news);
            titleView.setText(title);
            sourceView.setText(source);
            loadNewsImage(iv, imageUrl, title, url, source, type, false);
        }
    }

    /**
     * A null or empty type records nothing; otherwise it records one hot_news_click event with the
     * type under hot_news_type. Network items report png, the more button reports hot_news_more,
     * and cached items report whatever ConfigManager stored.
     */
    private void reportClick(String type) {
        if (!TextUtils.isEmpty(type)) {
            LogUtil.log("news_europe", "sendUMStat---type:" + type);
            Map<String, String> paramsData = new HashMap<String, String>();
            paramsData.put("hot_news_type", type);
            Statistics.recordEventWithMap("hot_news_click", paramsData);
        }
    }
}
