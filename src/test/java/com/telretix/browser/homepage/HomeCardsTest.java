/*
 * Tests the home page's cards: the news card, the hot card's big story, the logo grid and the
 * server switch that shows or hides the banner, hot card, float view and password row. A shared
 * test server answers the app's requests. Tests check the requests the app made with server.find,
 * after server.clear where only later requests matter. Loading is asynchronous, so results are
 * polled with Waits.until. setUp resets the home singletons and builds a bare Activity to inflate
 * cards into. Tests that need the whole main screen start it with BrowsingTest.start.
 */
package com.telretix.browser.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telretix.browser.JuziApp;
import com.telretix.browser.R;
import com.telretix.browser.Waits;
import com.telretix.browser.activity.BrowserActivity;
import com.telretix.browser.activity.BrowsingTest;
import com.telretix.browser.homepage.customlogo.HomeLogoView;
import com.telretix.browser.homepage.customlogo.LogoManager;
import com.telretix.browser.listener.ScrollPositionListener;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.setting.SettingActivity;
import com.telretix.browser.stub.StandInServer;
import com.telretix.browser.utils.BannerData;
import com.telretix.browser.utils.ConfigWrapper;
import com.telretix.browser.utils.SecurityUtil;
import com.telretix.browser.view.ObservableScrollView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The news card, the logo grid and the server-switched cards of the home page, fed by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeCardsTest {

    /**
     * One server for every test in the class; requests collect in it until cleared.
     */
    private static StandInServer server;
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        BrowsingTest.startServer();
    }

    @Before
    public void setUp() throws Exception {
        // Clears static state left by earlier tests before any card is built.
        HomeTestSupport.resetSingletons();
        // A plain Activity gives a context and inflater without the browser's own startup.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(View group, int id) {
        return ((TextView) group.findViewById(id)).getText().toString();
    }

    @Test
    public void theNewsCardShowsFourBannerStoriesAndThreeHeadlines() {
        View card = activity.getLayoutInflater().inflate(R.layout.view_home_news_card, null);
        new NewsCardController(card).initViews();
        // news3 is the last headline slot, so its non-empty title means the news data has been
        // bound.
        Waits.until("news", () -> !text(card.findViewById(R.id.news3), R.id.title).isEmpty());

        // The banner pager holds 4 stories. The shown title only needs to be one of the five
        // listed, and the three headlines must be distinct titles drawn from the four listed, so
        // any selection the card makes from the server's data passes.
        assertEquals(4, ((ViewPager) card.findViewById(R.id.news_viewpager)).getAdapter().getCount());
        Set<String> banner = new HashSet<>(Arrays.asList("城市新开十条公交线路", "春季赏花好去处", "国产新能源车销量创新高",
                "中超第三轮综述", "明日全省大部降温"));
        assertTrue(banner.contains(text(card, R.id.banner_title)));
        Set<String> headlines = new HashSet<>();
        for (int id : new int[]{R.id.news1, R.id.news2, R.id.news3}) {
            headlines.add(text(card.findViewById(id), R.id.title));
        }
        assertEquals(3, headlines.size());
        assertTrue(Arrays.asList("手机电池保养的五个误区", "家常红烧肉的做法", "高考报名今日开始", "周末电影推荐")
                .containsAll(headlines));

        // Clearing first means only the click's report can match log.php with type=newsClick.
        server.clear();
        card.findViewById(R.id.news1).performClick();
        Waits.until("news click reported", () -> !server.find("log.php", "type", "newsClick").isEmpty());
    }

    @Test
    public void theHotCardsBigStoryShowsAndOpensTheCachedStoryThenTheServersNext() throws Exception {
        BrowserActivity main = BrowsingTest.start();
        File cached = new File(main.getFilesDir(), "big_news/cached.png");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // Writes a 4×4 PNG into files/big_news; the width check below tells this bitmap apart
            // from any other.
            Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The config keys are the file name, holding the story's link, and the file name plus
        // "_title", holding its title.
        ConfigWrapper.putString("cached.png", "http://news.example/cached");
        ConfigWrapper.putString("cached.png_title", "昨日的新闻");
        ConfigWrapper.commit();
        View card = main.getLayoutInflater().inflate(R.layout.view_home_hot_card, null);
        NewsPanel panel = new NewsPanel(card);
        panel.bindViews();
        ImageView big = card.findViewById(R.id.news_bignew);

        // a list the server does not know: the cached story shows
        panel.setNewsData(hotCard("none"));
        Waits.until("cached story", () -> text(card, R.id.banner_title).equals("昨日的新闻"));
        assertEquals(4, ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth());
        big.performClick();
        // BrowsingTest.loaded gives the URL the browser loaded last.
        assertEquals("http://news.example/cached", BrowsingTest.loaded());

        // Once the list type is one the server knows, its story replaces the cached one, and the
        // click opens the server's link.
        panel.setNewsData(hotCard("hotnews"));
        Waits.until("the server's story", () -> text(card, R.id.banner_title).equals("热门赛事今晚开战"));
        big.performClick();
        assertEquals("http://news.example/hot/1", BrowsingTest.loaded());
    }

    private static BannerData hotCard(String list) {
        // Only the list URL's type parameter varies; the image, title and link prefix stay fixed.
        return new BannerData(true, null, null, "http://api.example/func.php?mp=android&type=" + list,
                "http://api.example/img/hot-card.png", "热门赛事", "http://news.example/hot/");
    }

    @Test
    public void tilesGetTheServersIconByHostOrALetterLogo() {
        // Id -1 adds a typed site. The logo mode reads 8 once the site follows the seven default
        // tiles.
        LogoManager.getInstance().updateLogo(-1, "我的", "http://mine.example/");
        Waits.until("added", () -> LogoManager.getInstance().getLogoMode() == 8);
        HomeLogoView grid = new HomeLogoView(activity, null);
        grid.setLogos(LogoManager.getInstance().getLogos());

        // Cells sit four to a row: eight logos plus the extra cell make nine cells, so three rows,
        // and the extra cell is the only one in the last row.
        assertEquals(3, grid.getChildCount());
        ViewGroup lastRow = (ViewGroup) grid.getChildAt(2);
        assertEquals("添加", text(lastRow.getChildAt(0), R.id.tv_logo));
        // Icons are stored under the MD5 of the host. The built-in tile's host gets the server's
        // icon there, while the typed site gets only a drawn logo named host plus title under
        // logo_draw.
        File icon = new File(LogoManager.getLogoDir(), SecurityUtil.getMD5("m.baidu.com"));
        Waits.until("baidu icon saved", icon::exists);
        File letter = new File(JuziApp.getInstance().getFilesDir(), "logo_draw/mine.example我的");
        Waits.until("letter logo saved", letter::exists);
        assertFalse(new File(LogoManager.getLogoDir(), SecurityUtil.getMD5("mine.example")).exists());
    }

    @Test
    public void aLongPressOpensTheEditorAtTheGridAndItsReleaseMovesItUp() {
        List<String> calls = new ArrayList<>();
        HomeLogoView grid = new HomeLogoView(activity, null);
        grid.setLogos(LogoManager.getInstance().getLogos());
        // The grid reports editor events through the listener set next; the scroll view is passed
        // along with them.
        grid.setScrollView(new ObservableScrollView(activity));
        grid.setEditLogo(new ScrollPositionListener() {
            @Override
            public void onScrollChanged(int adjust, int scrollY, android.widget.ScrollView view, boolean hide, boolean add) {
                calls.add("open add=" + add);
            }

            @Override
            public void onScrollEnd() {
                calls.add("end");
            }
        });

        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performLongClick();
        // The long press opens the editor with add=false, and the release that follows ends it
        // with onScrollEnd.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ((ViewGroup) grid.getChildAt(1)).getChildAt(3).performClick();

        assertEquals(Arrays.asList("open add=false", "end", "open add=true"), calls);
    }

    @Test
    public void theSwitchFillsTheBannerAndTheHotCardAndTheBannerOpensItsLink() {
        BrowserActivity main = BrowsingTest.start();
        View banner = main.findViewById(R.id.iv_banner_for_activities);
        View hotCard = main.findViewById(R.id.card_hotcard);
        // With the default channel the switch turns on both the activity banner and the hot card.
        Waits.until("banner and hot news", () -> banner.isShown()
                && text(hotCard, R.id.banner_title).equals("热门赛事今晚开战"));
        assertTrue(hotCard.isShown());

        banner.performClick();
        assertEquals("http://promo.example/spring", BrowsingTest.loaded());
    }

    @Test
    public void withTheSwitchOffNoBannerHotCardFloatViewOrPasswordRowShows() {
        // a channel the stand-in's switches are off for
        ConfigManager.getInstance().setChannelId(2000);
        ConfigManager.getInstance().setGuideViewFinished(true);
        BrowserActivity main = BrowsingTest.start();
        // Exactly one switch request went out, with v=2 and the channel id 2000.
        assertEquals(1, server.find("switch.php", "v", "2", "cid", "2000").size());
        assertFalse(main.findViewById(R.id.iv_banner_for_activities).isShown());
        assertFalse(main.findViewById(R.id.card_hotcard).isShown());
        assertFalse(main.findViewById(R.id.float_view).isShown());

        main.findViewById(R.id.menu_settings).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.line_acount_pwd_sv).getVisibility());
    }
}
