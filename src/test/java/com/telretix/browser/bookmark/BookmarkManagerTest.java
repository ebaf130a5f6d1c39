package com.telretix.browser.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarkManagerTest {

    private BookmarkManager bookmarks;

    /** A new manager, as in a new process: it reads what the last one stored. */
    private static BookmarkManager reopen() throws Exception {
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
        BookmarkInfo root = bookmarks.queryBookmarkInfo().get(0);
        assertEquals(BookmarkManager.ROOT_ID, root.id);
        assertEquals(0, root.level);

        BookmarkInfo a = bookmarks.addBookmark("A", "http://a.example/", null);
        assertEquals(BookmarkManager.ROOT_ID, a.parentId);
        assertEquals(1, a.level);
        bookmarks.deleteBookmark(new ArrayList<BookmarkInfo>(bookmarks.queryBookmarkInfo()));

        List<BookmarkInfo> left = reopen().queryBookmarkInfo();
        assertEquals(1, left.size());
        assertEquals(BookmarkManager.ROOT_ID, left.get(0).id);
    }

    @Test
    public void deletingAFolderDeletesWhatIsInItAndTellsTheObservers() throws Exception {
        BookmarkInfo folder = bookmarks.addFolder("F", null);
        BookmarkInfo sub = bookmarks.addFolder("S", folder);
        BookmarkInfo inSub = bookmarks.addBookmark("X", "http://x.example/", sub);
        BookmarkInfo kept = bookmarks.addBookmark("K", "http://k.example/", null);
        final List<BookmarkInfo> heard = new ArrayList<BookmarkInfo>();
        bookmarks.registerObserver(new IBookmarkObserver() {
            @Override
            public void notifyBookmarkChanged(int type, List<BookmarkInfo> list, boolean isInit) {
                heard.addAll(list);
            }
        });

        bookmarks.deleteBookmark(Collections.singletonList(folder));

        assertTrue(heard.containsAll(Arrays.asList(folder, sub, inSub)));
        assertEquals(Arrays.asList(bookmarks.queryBookmarkInfo().get(0), kept), reopen().queryBookmarkInfo());
        assertEquals(1, BookmarkManager.getInstance().queryBookmarkToLogoInfo().size());
    }

    @Test
    public void movingCarriesTheSubtreeButNeverIntoItself() throws Exception {
        BookmarkInfo a = bookmarks.addFolder("A", null);
        BookmarkInfo b = bookmarks.addFolder("B", null);
        BookmarkInfo x = bookmarks.addBookmark("X", "http://x.example/", a);

        bookmarks.changeBookmarkSavePath(b, Collections.singletonList(a));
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
        for (int level = 1; level <= BookmarkManager.MAX_FOLDER_LEVEL; level++) {
            folder = bookmarks.addFolder("L" + level, folder);
            assertNotNull(folder);
        }
        assertNull(bookmarks.addFolder("too deep", folder));
        assertNotNull(bookmarks.addBookmark("still fine", "http://d.example/", folder));
    }

    @Test
    public void aDragRenumbersTheShownFolderAndIsKept() throws Exception {
        BookmarkInfo a = bookmarks.addBookmark("A", "http://a.example/", null);
        BookmarkInfo b = bookmarks.addBookmark("B", "http://b.example/", null);
        BookmarkInfo c = bookmarks.addBookmark("C", "http://c.example/", null);

        bookmarks.changePosition(Arrays.asList(a, b, c), 0, 2);
        bookmarks.saveBookmark();

        bookmarks = reopen();
        assertEquals(2, bookmarks.queryBookmarkInfoById(a.id).positionInList);
        assertEquals(0, bookmarks.queryBookmarkInfoById(b.id).positionInList);
        assertEquals(1, bookmarks.queryBookmarkInfoById(c.id).positionInList);
    }
}
