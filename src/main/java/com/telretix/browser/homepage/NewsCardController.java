/*
 * Fills the home page news card: a paged banner of large images with a title line and dot
 * indicator, plus three small news rows, each passing its link to TabViewManager.jsShowContent
 * when tapped. initViews looks up the views and then fires one JSON request. The reply is parsed
 * off the UI thread into big (level 2) and small (level 1) items, and a random pick of those is
 * bound on the UI thread. When the reply cannot be parsed or an item lacks a required field,
 * images and texts cached under the app's files directory are shown instead.
 */
package com.telretix.browser.homepage;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telretix.browser.JuziApp;
import com.telretix.browser.R;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.TabViewManager;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.request.ImageLoaderManager;
import com.telretix.browser.request.RequestManager;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.utils.DeviceUtils;
import com.telretix.browser.utils.DensityUtils;
import com.telretix.browser.utils.FileUtils;
import com.telretix.browser.utils.HttpUtils;
import com.telretix.browser.utils.LogUtil;
import com.telretix.browser.utils.RandomSelector;
import com.vc.skinlib.manager.SkinManager;
import com.viewpagerindicator.CirclePageIndicator;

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
 * 首页新闻
 */
public class NewsCardController implements OnClickListener {

    private View rootView;

    private ViewPager viewPager;

    private CirclePageIndicator indicator;

    /**
     * Replaced on every setupAdapter call; the auto-scroll handler reads its page count to wrap
     * around.
     */
    private BannerAdapter adapter;

    private ViewGroup news1Group;
    private ViewGroup news2Group;
    private ViewGroup news3Group;
    private TextView titleView1;
    private TextView titleView2;
    private TextView titleView3;

    /**
     * Placeholder that stays visible until setupAdapter hides it.
     */
    private View defaultImage;

    /**
     * These five lists are parallel: index i in each describes banner page i, and BannerAdapter
     * and the page listener read them by pager position, so every add must append to all five.
     */
    private List<ImageView> bannerImages = new ArrayList<ImageView>();
    private List<String> bannerUrls = new ArrayList<String>();
    private List<String> bannerTitles = new ArrayList<String>();
    private List<String> bannerSources = new ArrayList<String>();
    private List<String> bannerTypes = new ArrayList<String>();

    private TextView bannerTitle;

    private HttpClient httpClient;

    /**
     * Subdirectory names under the app's files directory for cached banner and small-row images;
     * each file name is also the key for that item's url, title, source and type in ConfigManager.
     */
    private String bigNewsDir = "big_news";
    private String smallNewsDir = "small_news";

    public NewsCardController(View rootView) {
        this.rootView = rootView;
        httpClient = HttpUtils.createHttpClient(HttpUtils.getUserAgent(JuziApp.getInstance()));
    }

    /**
     * All later code uses the fields set here, and the network request is fired last so its
     * callbacks find them already set.
     */
    public void initViews() {
        viewPager = (ViewPager) rootView.findViewById(R.id.news_viewpager);
        indicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        indicator.setSnap(true);
        indicator.setFillColor(SkinManager.getInstance().getColor(R.color.base));

        rootView.findViewById(R.id.tv_more_news).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.tv_hot_news)).getPaint().setFakeBoldText(true);

        news1Group = (ViewGroup) rootView.findViewById(R.id.news1);
        news2Group = (ViewGroup) rootView.findViewById(R.id.news2);
        news3Group = (ViewGroup) rootView.findViewById(R.id.news3);

        titleView1 = (TextView) news1Group.findViewById(R.id.title);
        titleView2 = (TextView) news2Group.findViewById(R.id.title);
        titleView3 = (TextView) news3Group.findViewById(R.id.title);
        // Narrow-screen case: when the screen width is under 330 dp in pixels (at density 2, 330
        // dp is 660 px, so a 640 px screen qualifies), titles are set to 190 dp. The one params
        // object is assigned to all three title views, so they share it.
        if (AppConfig.screenWidth < DensityUtils.dip2px(rootView.getContext(), 330.0F)) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleView1.getLayoutParams();
            lp.width = DensityUtils.dip2px(rootView.getContext(), 190.0F);
            titleView1.setLayoutParams(lp);
            titleView2.setLayoutParams(lp);
            titleView3.setLayoutParams(lp);
        }

        bannerTitle = (TextView) rootView.findViewById(R.id.banner_title);
        defaultImage = rootView.findViewById(R.id.default_image);

        // 请求新闻
        requestNews();
    }

    /**
     * Ignores null or recycled bitmaps; otherwise it replaces the placeholder, clears the
     * background and switches to CENTER_CROP so the image fills the view.
     */
    private void applyBitmap(ImageView view, Bitmap bm) {
        if (bm == null || bm.isRecycled()) {
            return;
        }
        view.setImageBitmap(bm);
        view.setBackgroundColor(rootView.getResources().getColor(R.color.transparent));
        view.setScaleType(ScaleType.CENTER_CROP);
    }

    private void applyFallbackBitmap(ImageView view, Bitmap bm) {
        if (bm == null || bm.isRecycled()) {
            return;
        }
        view.setImageBitmap(bm);
        view.setBackgroundColor(rootView.getResources().getColor(R.color.transparent));
        view.setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * Requests primaryUrl through the shared Volley ImageLoader. The listener can first be called
     * with a null bitmap while the download is pending, which the null check skips, and on error
     * the placeholder stays. big selects applyBitmap for banner pages and applyFallbackBitmap for
     * small rows.
     */
    private void loadImage(final ImageView view, final String primaryUrl, final String title, final String url,
            final String src, final String type, final boolean big) {
        ImageLoaderManager.getInstance().getImageLoader().get(primaryUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    if (big)
                        applyBitmap(view, response.getBitmap());
                    else
                        applyFallbackBitmap(view, response.getBitmap());
                }
            }
        });
    }

    /**
     * Banner fallback: each picked cached file becomes a FIT_XY page, its metadata is read from
     * ConfigManager under the file name, and the lists go to setupAdapter. A missing directory or
     * a null listing returns early, so the default image keeps showing.
     */
    private void loadBigNewsCache() {
        File dir = new File(rootView.getContext().getFilesDir() + File.separator + bigNewsDir);
        if (!dir.exists())
            return;
        File[] files = dir.listFiles();
        if (files == null)
            return;
        // RandomSelector.pick is asked for 4 indices out of files.length; each returned index must
        // be below files.length for the array reads below.
        Set<Integer> randoms = RandomSelector.pick(files.length, 4);
        for (int index : randoms) {
            ImageView imageView = new ImageView(rootView.getContext());
            imageView.setScaleType(ScaleType.FIT_XY);
            byte[] bytes = FileUtils.readBytes(files[index]);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha, halving the memory
            // these decoded images take.
            options.inPreferredConfig = Config.RGB_565;
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options));

            String url = ConfigManager.getInstance().getStringSetting(files[index].getName());
            String title = ConfigManager.getInstance().getTitle(files[index].getName());
            String src = ConfigManager.getInstance().getSource(files[index].getName());
            String type = ConfigManager.getInstance().getType(files[index].getName());

            bannerImages.add(imageView);
            bannerUrls.add(url);
            bannerTitles.add(title);
            bannerSources.add(src);
            bannerTypes.add(type);
        }
        setupAdapter();
    }

    /**
     * Small-row fallback: each picked file fills the next row in order with its image, title and
     * source, and gives the row a click handler that opens its URL and reports its type.
     */
    private void loadSmallNewsCache() {
        File smallDir = new File(rootView.getContext().getFilesDir() + File.separator + smallNewsDir);
        if (!smallDir.exists())
            return;
        File[] files = smallDir.listFiles();
        List<ViewGroup> news = new ArrayList<ViewGroup>();
        news.add(news1Group);
        news.add(news2Group);
        news.add(news3Group);
        if (files == null)
            return;
        // 3 indices are requested to match the three rows; count indexes the news list from 0, so
        // more than three picks would run past it.
        Set<Integer> randoms = RandomSelector.pick(files.length, 3);
        int count = 0;
        for (int index : randoms) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Config.RGB_565;
            byte[] bytes = FileUtils.readBytes(files[index]);
            Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            ImageView image = (ImageView) news.get(count).findViewById(R.id.image);
            image.setScaleType(ScaleType.FIT_XY);
            TextView title = (TextView) news.get(count).findViewById(R.id.title);
            TextView source = (TextView) news.get(count).findViewById(R.id.source);
            image.setImageBitmap(bm);

            title.setText(ConfigManager.getInstance().getTitle(files[index].getName()));
            source.setText(ConfigManager.getInstance().getSource(files[index].getName()));
            final String type = ConfigManager.getInstance().getType(files[index].getName());

            final String url = ConfigManager.getInstance().getStringSetting(files[index].getName());
            news.get(count).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabViewManager.getInstance().jsShowContent(url, null);

                    reportNewsClick(type);
                    Statistics.sendNewsClick();
                }
            });
            count++;
        }
    }

    /**
     * Only the more-news link is handled here; it reports the fixed type 更多 rather than an item's
     * type.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_more_news:
            TabViewManager.getInstance().jsShowContent(JuziApp.getInstance().getString(R.string.url_more_news), null);

            Statistics.sendNewsClick();
            reportNewsClick("更多");
            break;
        default:
            break;
        }
    }

    /**
     * A random number below 50000 is appended as the cv parameter. The success listener hands
     * parsing to ThreadManager.runInBackground; the error listener does nothing, so a failed
     * request leaves the default image in place and loads no cache.
     */
    private void requestNews() {
        String urlModel = "http://api.example/activity/tencent/api/news.do?mp=a2&type=recommend";
        Random r = new Random();
        final String randomValue = String.valueOf(r.nextInt(50000));
        urlModel = Statistics.appendParam(urlModel, "cv", randomValue);
        LogUtil.debug("news", "url=" + urlModel);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(urlModel, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                if (response.toString().length() > 0)
                    ThreadManager.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            parseNews(response.toString(), randomValue);
                        }
                    });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        RequestManager.addRequest(jsonRequest, "CardNews");
    }

    /**
     * Runs on the background thread started in requestNews. A JSON error, any other exception, a
     * missing or empty data array, or an item missing any of the six checked keys all end in
     * loadCachedNews.
     */
    private void parseNews(String json, String cv) {
        boolean parseError = false;
        LogUtil.debug("news", "json=" + json);
        try {
            // Keeps only the text from the first { to the last }, dropping anything wrapped around
            // the object. If a brace is missing, substring or the JSONObject constructor throws,
            // and the catches below fall back to the cache.
            int pos1 = json.indexOf("{");
            int pos2 = json.lastIndexOf("}");
            String jsonStr = json.substring(pos1, pos2 + 1);
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject != null && jsonObject.has("data")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // 缺少必需字段时改用缓存
                        if (!object.has("url")) {
                            loadCachedNews();
                            return;
                        }
                        if (!object.has("img")) {
                            loadCachedNews();
                            return;
                        }
                        if (!object.has("source")) {
                            loadCachedNews();
                            return;
                        }
                        if (!object.has("level")) {
                            loadCachedNews();
                            return;
                        }
                        if (!object.has("lkw")) {
                            loadCachedNews();
                            return;
                        }
                        if (!object.has("type")) {
                            loadCachedNews();
                            return;
                        }
                        String url = object.getString("url");
                        String img = object.getString("img");
                        String lkw = object.getString("lkw");
                        String source = object.getString("source");
                        String type = object.getString("type");
                        // img_h and img_w are not checked above; getString throws when either is
                        // missing, which lands in a catch and loads the cache.
                        String img_h = object.getString("img_h");
                        String img_w = object.getString("img_w");
                        NewsItem newsItem = new NewsItem(url, img, lkw, source, type, img_h, img_w);
                        // Level 2 items feed the banner and level 1 items the small rows; any
                        // other level is dropped.
                        int level = object.getInt("level");
                        if (level == 2) {
                            bigNews.add(newsItem);
                        } else if (level == 1) {
                            smallNews.add(newsItem);
                        }
                    }
                    // Called on the background thread; it reads the pager width here and posts the
                    // actual resize to the UI thread.
                    adjustPagerHeight();
                    // Binding touches views, so it is posted to the UI thread.
                    ThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            populateNews();
                        }
                    });
                } else {
                    parseError = true;
                }
            } else {
                parseError = true;
            }
        } catch (JSONException e) {
            parseError = true;
        } catch (Exception e) {
            parseError = true;
        }
        if (parseError) {
            loadCachedNews();
        }
    }

    // 按第一条大图的宽高比调整轮播高度
    private void adjustPagerHeight() {
        // Only the first big item sets the height, as height / width × pager width. For example, a
        // 300 × 600 image on a 1080 px wide pager gives 300 / 600 × 1080 = 540 px. Zero or
        // unparseable sizes skip the resize.
        if (!bigNews.isEmpty()) {
            NewsItem item = bigNews.get(0);
            String imgHeight = item.imageHeight;
            String imgWidth = item.imageWidth;
            int height = 0;
            int width = 0;
            int viewHeight = 0;
            try {
                height = Integer.parseInt(imgHeight);
                width = Integer.parseInt(imgWidth);
            } catch (Exception e) {
            }

            if (height != 0 && width != 0) {
                viewHeight = (int) (height * 1.0 / width * viewPager.getWidth());
                final int h = viewHeight;
                ThreadManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LayoutParams lp = viewPager.getLayoutParams();
                        lp.height = h;
                        viewPager.setLayoutParams(lp);

                        lp = defaultImage.getLayoutParams();
                        defaultImage.setLayoutParams(lp);
                    }
                });
            }
        }
    }

    /**
     * Both cache loaders create and change views, so they are posted to the UI thread; parseNews
     * calls this from its background thread.
     */
    private void loadCachedNews() {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadBigNewsCache();
                loadSmallNewsCache();
            }
        });
    }

    /**
     * Runs on the UI thread after a successful parse. The banner lists are emptied, and the big
     * items at the indices RandomSelector.pick returns (4 requested) become placeholder pages
     * under a new adapter. The small items picked (3 requested) then fill the rows as indices 0, 1
     * and 2.
     */
    private void populateNews() {
        bannerImages.clear();
        bannerUrls.clear();
        bannerTitles.clear();
        bannerSources.clear();
        Set<Integer> randomBigs = RandomSelector.pick(bigNews.size(), 4);
        Set<Integer> randomSmalls = RandomSelector.pick(smallNews.size(), 3);
        for (Integer i : randomBigs) {
            NewsItem item = bigNews.get(i);
            addBigNews(item.url, item.imageUrl, item.keyword, item.source, item.type);
        }
        // The adapter is set before the banner images arrive; loadImage later swaps each bitmap
        // into its ImageView that is already in the pager.
        setupAdapter();
        int smallIndex = 0;
        for (Integer i : randomSmalls) {
            NewsItem item = smallNews.get(i);
            bindSmallNews(item.url, item.imageUrl, item.keyword, item.source, item.type, smallIndex);
            smallIndex++;
        }
    }

    /**
     * Hides the placeholder and gives the pager a new adapter. The adapter keeps references to the
     * controller's lists, not copies.
     */
    private void setupAdapter() {
        defaultImage.setVisibility(View.GONE);
        adapter = new BannerAdapter(bannerImages, bannerUrls);
        viewPager.setAdapter(adapter);
        setupIndicator();
    }

    /**
     * With no banner titles it returns before attaching the indicator or starting auto-scroll.
     * Otherwise it shows the first title, keeps the title line in step with the selected page, and
     * starts auto-scroll unless DeviceUtils reports a low-end device.
     */
    private void setupIndicator() {
        if (bannerTitles.size() > 0) {
            bannerTitle.setText(bannerTitles.get(0));
        } else {
            return;
        }
        indicator.setViewPager(viewPager);

        indicator.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The size check keeps a page without a matching title from throwing.
                if (bannerTitles.size() > position) {
                    bannerTitle.setText(bannerTitles.get(position));
                }
            }
        });
        if (!DeviceUtils.isLowEndDevice(JuziApp.getInstance())) {
            startAutoScroll();
        }
    }

    /**
     * The pager item seen at the previous auto-scroll tick; each tick compares against it to
     * detect a page change made in between.
     */
    private int currentPage = 0;
    private Handler autoScrollHandler;

    // 每3秒翻页，用户手动翻过的页不会被立即跳过
    private void startAutoScroll() {
        // A tick advances only if the item still equals the one seen at the last tick, and it then
        // records the item read before advancing. With no touch, an advancing tick is followed by
        // one that only records the new page, so from page 0 the pager reaches page 1 at 3 s and
        // page 2 at 9 s. A swipe between ticks also skips the next advance.
        autoScrollHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 4097:
                    // The home page was discarded: the turns stop, and nothing keeps it any longer.
                    if (!viewPager.isAttachedToWindow()) {
                        break;
                    }
                    int currentItem = viewPager.getCurrentItem();
                    if (currentItem == currentPage) {
                        // The modulo wraps the last page to the first: page 3 of 4 goes to (3 + 1)
                        // % 4 = 0.
                        viewPager.setCurrentItem((currentItem + 1) % adapter.getCount());
                    }
                    currentPage = currentItem;
                    autoScrollHandler.sendMessageDelayed(Message.obtain(autoScrollHandler, 4097), 3000L);
                    break;
                default:
                    break;
                }
            }
        };
        // The first tick comes 3000 ms after start; each later tick is queued by the tick before
        // it.
        autoScrollHandler.sendMessageDelayed(Message.obtain(autoScrollHandler, 4097), 3000L);
    }

    /**
     * Filled by parseNews on a background thread and read by populateNews on the UI thread;
     * nothing in this class clears them, so each successful parse appends to them.
     */
    private List<NewsItem> bigNews = new ArrayList<NewsItem>();
    private List<NewsItem> smallNews = new ArrayList<NewsItem>();

    /**
     * One parsed news entry. keyword comes from lkw and is shown as the title; the image size
     * stays a string until adjustPagerHeight parses it.
     */
    public class NewsItem {
        String url;
        String imageUrl;
        String keyword;
        String source;
        String type;
        String imageHeight;
        String imageWidth;

        public NewsItem(String url, String imageUrl, String keyword, String source, String type, String imageHeight,
                String imageWidth) {
            this.url = url;
            this.imageUrl = imageUrl;
            this.keyword = keyword;
            this.source = source;
            this.type = type;
            this.imageHeight = imageHeight;
            this.imageWidth = imageWidth;
        }
    }

    /**
     * Pages are the ImageViews themselves. instantiateItem adds the one at position to the
     * container and returns it as the page key, isViewFromObject matches by identity, and
     * destroyItem removes it again. A click opens urls at that position and reports the
     * controller's bannerTypes entry at the same position.
     */
    public class BannerAdapter extends PagerAdapter {

        private List<ImageView> images;
        private List<String> urls;

        public BannerAdapter(List<ImageView> images, List<String> urls) {
            this.images = images;
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A view can have only one parent, so this ImageView must have been removed by
            // destroyItem before the pager asks for this position again.
            container.addView(images.get(position));
            View v = images.get(position);

            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabViewManager.getInstance().jsShowContent(urls.get(position), null);
                    reportNewsClick(bannerTypes.get(position));

                    Statistics.sendNewsClick();
                }
            });

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(images.get(position));
        }

    }

    /**
     * Appends one banner page with the default_news placeholder, centred, and its data to all five
     * lists at the same index, then starts the download that replaces the placeholder.
     */
    private void addBigNews(String link, String imgUrl, String title, String source, String type) {

        ImageView img = new ImageView(rootView.getContext());
        img.setScaleType(ScaleType.CENTER_INSIDE);
        img.setImageResource(R.drawable.default_news);
        bannerImages.add(img);
        bannerUrls.add(link);
        bannerTitles.add(title);
        bannerSources.add(source);
        bannerTypes.add(type);

        loadImage(img, imgUrl, title, link, source, type, true);
    }

    /**
     * smallIndex 0, 1 and 2 select the first, second and third row; any other value leaves every
     * view null and returns without changes. The row gets its click handler, placeholder, title
     * and source at once, and loadImage swaps in the downloaded image later.
     */
    private void bindSmallNews(final String url, String imgUrl, String title, String source, final String type, int smallIndex) {
        TextView titleView;
        TextView sourceView;
        ImageView img;
        ViewGroup newsGroup = null;
        switch (smallIndex) {
        case 0:
            newsGroup = news1Group;
            img = (ImageView) newsGroup.findViewById(R.id.image);
            titleView = (TextView) newsGroup.findViewById(R.id.title);
            sourceView = (TextView) newsGroup.findViewById(R.id.source);
            break;
        case 1:
            newsGroup = news2Group;
            img = (ImageView) newsGroup.findViewById(R.id.image);
            titleView = (TextView) newsGroup.findViewById(R.id.title);
            sourceView = (TextView) newsGroup.findViewById(R.id.source);
            break;
        case 2:
            newsGroup = news3Group;
            img = (ImageView) newsGroup.findViewById(R.id.image);
            titleView = (TextView) newsGroup.findViewById(R.id.title);
            sourceView = (TextView) newsGroup.findViewById(R.id.source);
            break;
        default:
            titleView = null;
            sourceView = null;
            img = null;
            break;
        }

        if (newsGroup != null) {
            newsGroup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabViewManager.getInstance().jsShowContent(url, null);
                    reportNewsClick(type);
                    Statistics.sendNewsClick();
                }
            });
        }
        if (img == null || titleView == null || sourceView == null)
            return;
        img.setScaleType(ScaleType.CENTER_INSIDE);
        img.setImageResource(R.drawable.default_news);
        titleView.setText(title);
        sourceView.setText(source);

        loadImage(img, imgUrl, title, url, source, type, false);
    }

    /**
     * Null or empty types are not reported; otherwise one news_click event carries the type as
     * news_type.
     */
    private void reportNewsClick(String type) {
        if (!TextUtils.isEmpty(type)) {
            LogUtil.debug("news", "sendUMStat---type:" + type);
            Map<String, String> param = new HashMap<String, String>();
            param.put("news_type", type);
            Statistics.recordEventWithMap("news_click", param);
        }
    }

}
