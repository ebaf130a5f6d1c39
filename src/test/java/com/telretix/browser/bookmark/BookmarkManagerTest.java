/*
 * Tests the bookmark store's folder tree under Robolectric: the fixed root, deletes that take a
 * folder's contents, moves that carry a subtree, the depth cap, and drag reordering. Each test
 * starts from a manager rebuilt by clearing its singleton field through reflection, and later
 * reopens check that changes were stored rather than held only in memory. The last test drives the
 * app's menus to add a bookmark into a folder and then browse to it. The static helpers at the end
 * launch the app, follow the screen it starts next, tap menu entries, long-press list rows and
 * read row text, and are visible to other tests.
 */
package com.telretix.browser.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.Waits;
import com.telretix.browser.activity.BrowserActivity;
import com.telretix.browser.activity.BrowsingTest;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.TabViewManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarkManagerTest {

    /**
     * Set before every test; a test that reopens may reassign it so that later queries go to the
     * instance that read the stored data back.
     */
    private BookmarkManager bookmarks;

    /** The app reports its start to its server: the stand-in answers, so no report is left waiting. */
    @BeforeClass
    public static void startServer() throws Exception {
        BrowsingTest.startServer();
    }

    /** A new manager, as in a new process: it reads what the last one stored. */
    private static BookmarkManager reopen() throws Exception {
        // Clearing the private static field makes the next getInstance build a new manager. If the
        // field is renamed, this throws NoSuchFieldException and every test fails in setup.
        Field instance = BookmarkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return BookmarkManager.getInstance();
    }

    @Before
    public void freshStore() throws Exception {
        bookmarks = reopen();
    }

    @Test
    public void theRootFolderIsAlwaysFirstAndCannotBeDeleted() throws Exception {
        // The root is expected at index 0 with level 0, and a bookmark added with a null parent
        // sits under it at level 1.
        BookmarkInfo root = bookmarks.queryBookmarkInfo().get(0);
        assertEquals(BookmarkManager.ROOT_ID, root.id);
        assertEquals(0, root.level);

        BookmarkInfo a = bookmarks.addBookmark("A", "http://a.example/", null);
        assertEquals(BookmarkManager.ROOT_ID, a.parentId);
        assertEquals(1, a.level);
        // Passes every row, root included, as a separate copy of the query result; the root is
        // expected to survive.
        bookmarks.deleteBookmark(new ArrayList<BookmarkInfo>(bookmarks.queryBookmarkInfo()));

        // Reopening shows that the deletion reached storage: exactly one row, the root.
        List<BookmarkInfo> left = reopen().queryBookmarkInfo();
        assertEquals(1, left.size());
        assertEquals(BookmarkManager.ROOT_ID, left.get(0).id);
    }

    @Test
    public void deletingAFolderDeletesWhatIsInItAndTellsTheObservers() throws Exception {
        // Builds F > S > X, with K at the top level outside F, so only K should outlive deleting
        // F.
        BookmarkInfo folder = bookmarks.addFolder("F", null);
        BookmarkInfo sub = bookmarks.addFolder("S", folder);
        BookmarkInfo inSub = bookmarks.addBookmark("X", "http://x.example/", sub);
        BookmarkInfo kept = bookmarks.addBookmark("K", "http://k.example/", null);
        final List<BookmarkInfo> heard = new ArrayList<BookmarkInfo>();
        // The observer gathers every list it is told about; containsAll ignores order and any
        // extra notifications.
        bookmarks.registerObserver(new IBookmarkObserver() {
            @Override
            public void notifyBookmarkChanged(int type, List<BookmarkInfo> list, boolean isInit) {
                heard.addAll(list);
            }
        });

        // Deletes F alone; S and X are expected to go with it and to reach the observer.
        bookmarks.deleteBookmark(Collections.singletonList(folder));

        assertTrue(heard.containsAll(Arrays.asList(folder, sub, inSub)));
        // After reopening, the root and K should be the only rows, in that order.
        assertEquals(Arrays.asList(bookmarks.queryBookmarkInfo().get(0), kept), reopen().queryBookmarkInfo());
        // getInstance here returns the manager that the reopen on the line above created.
        assertEquals(1, BookmarkManager.getInstance().queryBookmarkToLogoInfo().size());
    }

    @Test
    public void movingCarriesTheSubtreeButNeverIntoItself() throws Exception {
        BookmarkInfo a = bookmarks.addFolder("A", null);
        BookmarkInfo b = bookmarks.addFolder("B", null);
        BookmarkInfo x = bookmarks.addBookmark("X", "http://x.example/", a);

        // Moves A into B, so A becomes level 2 and its child X level 3, since the levels are
        // recomputed down the subtree.
        bookmarks.changeBookmarkSavePath(b, Collections.singletonList(a));
        // Tries to move B into A, which now lies inside B; this must be refused, so that B stays
        // under the root and no cycle forms.
        bookmarks.changeBookmarkSavePath(a, Collections.singletonList(b));

        bookmarks = reopen();
        assertEquals(b.id, bookmarks.queryBookmarkInfoById(a.id).parentId);
        assertEquals(2, bookmarks.queryBookmarkInfoById(a.id).level);
        assertEquals(3, bookmarks.queryBookmarkInfoById(x.id).level);
        assertEquals(BookmarkManager.ROOT_ID, bookmarks.queryBookmarkInfoById(b.id).parentId);
    }

    @Test
    public void foldersGoNoDeeperThanTenLevels() {
        BookmarkInfo folder = null;
        // Starts from a null parent, which is the root, so the folder made in pass n sits at level
        // n and the last one at MAX_FOLDER_LEVEL.
        for (int level = 1; level <= BookmarkManager.MAX_FOLDER_LEVEL; level++) {
            folder = bookmarks.addFolder("L" + level, folder);
            assertNotNull(folder);
        }
        // A folder one level deeper is refused with null, while a bookmark at that depth is still
        // accepted.
        assertNull(bookmarks.addFolder("too deep", folder));
        assertNotNull(bookmarks.addBookmark("still fine", "http://d.example/", folder));
    }

    @Test
    public void aDragRenumbersTheShownFolderAndIsKept() throws Exception {
        BookmarkInfo a = bookmarks.addBookmark("A", "http://a.example/", null);
        BookmarkInfo b = bookmarks.addBookmark("B", "http://b.example/", null);
        BookmarkInfo c = bookmarks.addBookmark("C", "http://c.example/", null);

        // Moves the item at index 0 to index 2: A, B, C becomes B, C, A, giving positions B=0,
        // C=1, A=2.
        bookmarks.changePosition(Arrays.asList(a, b, c), 0, 2);
        // Without this save, the reopen below would not see the new positions.
        bookmarks.saveBookmark();

        bookmarks = reopen();
        assertEquals(2, bookmarks.queryBookmarkInfoById(a.id).positionInList);
        assertEquals(0, bookmarks.queryBookmarkInfoById(b.id).positionInList);
        assertEquals(1, bookmarks.queryBookmarkInfoById(c.id).positionInList);
    }

    /** Starts the app from the launcher. */
    public static BrowserActivity startApp() {
        return BrowsingTest.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** The next screen the app opened, started. */
    public static <T extends Activity> T next(Class<T> screen) {
        // Takes the intent that the application recorded for the most recently started screen,
        // checks its class and builds that screen through create, start and resume.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Waits.until("laid out", () -> true);
        return activity;
    }

    /** Menu → an entry of the menu panel. */
    public static void menu(BrowserActivity browser, int entry) {
        // The entry view is looked up in the browser's own hierarchy, so it must exist once the
        // bottom menu panel has opened.
        BrowsingTest.tapBottom(browser, R.id.rl_menu);
        browser.findViewById(entry).performClick();
    }

    /** A finger held on a row of the list: what the long press opened. */
    public static View longPress(ListView list, int position) {
        // getChildAt counts visible children, so position is relative to the first row on screen;
        // y is that row's vertical centre.
        View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, y, 0));
        // Advancing the main looper by one second lets the long-press timeout fire before the
        // finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 40, y, 0));
        // Fails unless the long press left a popup showing; returns that popup's content.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu.getContentView();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void menuAddBookmarkSavesThePageIntoTheChosenFolder() throws Exception {
        // A top-level folder exists before the app starts, so the picker can offer it.
        bookmarks.addFolder("travel", null);
        BrowserActivity browser = startApp();
        // The add screen is expected to prefill the URL loaded here.
        TabViewManager.getInstance().jsShowContent("http://trip.example/", null);
        menu(browser, R.id.menu_add_bookmark);
        EditBookmarkActivity add = next(EditBookmarkActivity.class);
        assertEquals("http://trip.example/", ((EditText) add.findViewById(R.id.et_url)).getText().toString());

        EditText name = (EditText) add.findViewById(R.id.et_name);
        // A name of only a space counts as empty: a toast is shown and the screen stays open.
        name.setText(" ");
        add.findViewById(R.id.btn_save).performClick();
        Waits.until("the refusal", () -> add.getString(R.string.bookmark_name_empty).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());

        name.setText("Trip");
        add.findViewById(R.id.tv_folder).performClick();
        BookmarkSavePathActivity picker = next(BookmarkSavePathActivity.class);
        ListView folders = (ListView) picker.findViewById(R.id.bookmark_save_path_listView);
        // Picks the second row; the path check at the end expects this to be the travel folder.
        folders.performItemClick(folders.getChildAt(1), 1, 1);
        // Delivers the picker's result to the add screen with receiveResult, using the picker's
        // launch intent to match the request.
        shadowOf(add).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        add.findViewById(R.id.btn_save).performClick();
        assertTrue(add.isFinishing());

        // the next process: the bookmark page, in the folder
        reopen();
        ConfigManager.getInstance().setDefaultBookmarkHistory(1);
        menu(browser, R.id.menu_bookmarks);
        BookmarkActivity screen = next(BookmarkActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.list);
        // The bookmark screen lists the folder first; clicking it should show exactly one row, the
        // saved page.
        assertEquals("travel", text(list.getChildAt(0), R.id.tv_name));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Waits.until("the folder", () -> list.getChildCount() == 1 && "Trip".equals(text(list.getChildAt(0), R.id.tv_name)));
        assertEquals("http://trip.example/", text(list.getChildAt(0), R.id.tv_url));
        ViewGroup path = (ViewGroup) screen.findViewById(R.id.bookmark_path_layout);
        // The label in the path bar's first child and the path text together are expected to read
        // "Path: /travel".
        assertEquals("Path: /travel", ((TextView) path.getChildAt(0)).getText() + text(path, R.id.bookmark_path_tv));
    }
}
