/*
 * Keeps every bookmark and folder in an in-memory list that is loaded once from a SQLite table and
 * written back after each change. Public calls look entries up by id, change those shared objects
 * in place, and then persist them, through save, a direct insert or a delete inside a transaction.
 * After that they tell the registered observers with TYPE_CHANGE or TYPE_DELETE. Folder depth is
 * kept in level: move and setLevel recompute it for a whole subtree, and isInside stops a folder
 * from going into its own subtree.
 */
package com.telretix.browser.bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telretix.browser.JuziApp;
import com.telretix.browser.homepage.customlogo.LogoItem2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The bookmarks: one list of entries held in memory and kept in SQLite. Entry 0 is always the root
 * folder (id 1, level 0); top-level entries have parentId 1 and level 1.
 */
public class BookmarkManager {

    /**
     * The root row is inserted with this _id when the table is created. Modify, delete and move
     * all skip it, and isInside stops climbing at it.
     */
    public static final int ROOT_ID = 1;
    /** No folder may lie deeper than this level. */
    public static final int MAX_FOLDER_LEVEL = 10;

    /**
     * Observer codes: TYPE_DELETE comes with the list of removed entries, TYPE_CHANGE with null.
     */
    private static final int TYPE_DELETE = 1;
    private static final int TYPE_CHANGE = 2;

    private static final String TABLE = "bookmark";

    /**
     * Created lazily inside the synchronized getInstance, so there is one manager per process.
     */
    private static BookmarkManager instance;

    private final DbHelper dbHelper;
    /**
     * The working copy. Lookups return these same objects, so a caller's edit to them changes
     * memory, and the next save writes it to the database.
     */
    private final List<BookmarkInfo> bookmarks = new ArrayList<BookmarkInfo>();
    /**
     * A copy-on-write list lets an observer register or unregister during notifyObservers without
     * a ConcurrentModificationException.
     */
    private final List<IBookmarkObserver> observers = new CopyOnWriteArrayList<IBookmarkObserver>();

    public static synchronized BookmarkManager getInstance() {
        if (instance == null) {
            instance = new BookmarkManager(JuziApp.getAppContext());
        }
        return instance;
    }

    private BookmarkManager(Context context) {
        dbHelper = new DbHelper(context);
        // Sorted by _id. Rows inserted later get AUTOINCREMENT ids above the root's 1, so the root
        // loads first and bookmarks.get(0) finds it.
        Cursor c = dbHelper.getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                BookmarkInfo info = new BookmarkInfo();
                info.id = c.getInt(c.getColumnIndexOrThrow("_id"));
                info.parentId = c.getInt(c.getColumnIndexOrThrow("parent_id"));
                info.level = c.getInt(c.getColumnIndexOrThrow("level"));
                info.name = c.getString(c.getColumnIndexOrThrow("name"));
                info.type = c.getString(c.getColumnIndexOrThrow("type"));
                info.url = c.getString(c.getColumnIndexOrThrow("url"));
                info.positionInList = c.getInt(c.getColumnIndexOrThrow("position"));
                bookmarks.add(info);
            }
        } finally {
            // Closed in finally, even when getColumnIndexOrThrow throws for a missing column.
            c.close();
        }
    }

    /** Every entry, the root first. A new list of the stored entries. */
    public List<BookmarkInfo> queryBookmarkInfo() {
        // Only the list is new: its elements are the stored objects themselves.
        return new ArrayList<BookmarkInfo>(bookmarks);
    }

    /**
     * A linear search. It returns the stored object itself, or null when no entry has the id.
     */
    public BookmarkInfo queryBookmarkInfoById(int id) {
        for (BookmarkInfo info : bookmarks) {
            if (info.id == id) {
                return info;
            }
        }
        return null;
    }

    public List<BookmarkInfo> getFolders(List<BookmarkInfo> list) {
        List<BookmarkInfo> folders = new ArrayList<BookmarkInfo>();
        for (BookmarkInfo info : list) {
            // Any type other than "url" counts as a folder, including the root and a null type.
            if (!"url".equals(info.type)) {
                folders.add(info);
            }
        }
        return folders;
    }

    public boolean hasFolders(List<BookmarkInfo> list) {
        return !getFolders(list).isEmpty();
    }

    public boolean hasUrlBookmark(List<BookmarkInfo> list) {
        // True when at least one entry is not a folder. For example, with 5 entries of which 3 are
        // folders, 3 < 5 gives true.
        return getFolders(list).size() < list.size();
    }

    /** Whether there is a folder besides the root to move entries into. */
    public boolean allBookmarksHasFolders() {
        // The root is always among the folders, so more than one means a real folder exists.
        return getFolders(bookmarks).size() > 1;
    }

    /** Moves the entry at from to to in the shown order and numbers the shown entries by it. */
    public void changePosition(List<BookmarkInfo> shown, int from, int to) {
        // Works on a copy so the caller's list keeps its order; only positionInList changes, and
        // nothing is written here. For example, [A,B,C] with from 0 and to 2 removes A to leave
        // [B,C], inserts it at 2 to give [B,C,A], and numbers them B=0, C=1, A=2.
        List<BookmarkInfo> order = new ArrayList<BookmarkInfo>(shown);
        order.add(to, order.remove(from));
        for (int i = 0; i < order.size(); i++) {
            order.get(i).positionInList = i;
        }
    }

    /** Numbers the shown entries of a folder by their shown order and keeps it. */
    public void changeOthermarkPosition(List<BookmarkInfo> shown) {
        for (int i = 0; i < shown.size(); i++) {
            shown.get(i).positionInList = i;
        }
        // Only the shown entries are written, each by its _id.
        save(shown);
    }

    /** Keeps every entry as it is in memory. */
    public void saveBookmark() {
        save(bookmarks);
    }

    public BookmarkInfo addBookmark(String name, String url, BookmarkInfo parent) {
        // Depth is not checked for bookmarks, only for folders.
        return insert(name, "url", url, parent);
    }

    /** Null when the folder would lie deeper than MAX_FOLDER_LEVEL. */
    public BookmarkInfo addFolder(String name, BookmarkInfo parent) {
        BookmarkInfo into = stored(parent);
        // The root is level 0, so a folder under a level-10 parent would be level 11 and is
        // refused.
        if (into.level + 1 > MAX_FOLDER_LEVEL) {
            return null;
        }
        return insert(name, "folder", null, into);
    }

    /** Renames the entry (and sets its url for a bookmark) and moves it under parent. */
    public void modifyBookmark(int id, String name, String url, BookmarkInfo parent) {
        BookmarkInfo info = queryBookmarkInfoById(id);
        // An unknown id or the root leaves everything as is, with no save and no notification.
        if (info == null || id == ROOT_ID) {
            return;
        }
        info.name = name;
        // Folders keep their url, which insert sets to null for them.
        if ("url".equals(info.type)) {
            info.url = url;
        }
        BookmarkInfo into = stored(parent);
        // Moves only when the parent changes and the target is neither the entry nor below it;
        // otherwise only the name and url change. The entry goes to the end of its new folder.
        if (into.id != info.parentId && !isInside(into, info)) {
            move(info, into, nextPosition(into.id));
        }
        // Saves every entry, because setLevel may have changed the levels of the moved entry's
        // descendants.
        saveBookmark();
        notifyObservers(TYPE_CHANGE, null);
    }

    /** Deletes the entries and everything in the folders among them; the root stays. */
    public void deleteBookmark(List<BookmarkInfo> list) {
        List<BookmarkInfo> removed = new ArrayList<BookmarkInfo>();
        for (BookmarkInfo item : list) {
            BookmarkInfo info = queryBookmarkInfoById(item.id);
            // Skips ids that are not stored, the root, and entries already gathered with an
            // earlier folder.
            if (info != null && info.id != ROOT_ID && !removed.contains(info)) {
                collect(info, removed);
            }
        }
        // Taken out of memory first; the rows are then deleted in one transaction, so either all
        // of them go or none.
        bookmarks.removeAll(removed);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (BookmarkInfo info : removed) {
                db.delete(TABLE, "_id = ?", new String[]{String.valueOf(info.id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Observers get the whole removed set, descendants included.
        notifyObservers(TYPE_DELETE, removed);
    }

    /** Moves the entries to the end of target; a folder is not moved into itself or below itself. */
    public void changeBookmarkSavePath(BookmarkInfo target, List<BookmarkInfo> items) {
        BookmarkInfo into = stored(target);
        // One counter serves all the items, so they line up at the end in the given order. For
        // example, a target whose children end at position 3 gives 4, 5, and so on.
        int position = nextPosition(into.id);
        for (BookmarkInfo item : items) {
            BookmarkInfo info = queryBookmarkInfoById(item.id);
            // isInside(into, info) is true when the target is this item or lies below it, which
            // would make a cycle.
            if (info != null && info.id != ROOT_ID && !isInside(into, info)) {
                move(info, into, position++);
            }
        }
        saveBookmark();
        notifyObservers(TYPE_CHANGE, null);
    }

    public void registerObserver(IBookmarkObserver observer) {
        // A second registration of the same observer is ignored.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(IBookmarkObserver observer) {
        observers.remove(observer);
    }

    /** The bookmarks (not the folders) as logo tiles, with the small local icon. */
    public List<LogoItem2> queryBookmarkToLogoInfo() {
        List<LogoItem2> items = new ArrayList<LogoItem2>();
        for (BookmarkInfo info : bookmarks) {
            if ("url".equals(info.type)) {
                LogoItem2 item = new LogoItem2();
                item.title = info.name;
                item.url = info.url;
                // Tiles get no downloaded icon, only the local one.
                item.useLocalIcon = true;
                items.add(item);
            }
        }
        return items;
    }

    /** The stored entry for info, the root for null. */
    private BookmarkInfo stored(BookmarkInfo info) {
        BookmarkInfo found = info == null ? null : queryBookmarkInfoById(info.id);
        // A null, or an entry no longer stored, resolves to the root at index 0.
        return found != null ? found : bookmarks.get(0);
    }

    private BookmarkInfo insert(String name, String type, String url, BookmarkInfo parent) {
        BookmarkInfo into = stored(parent);
        BookmarkInfo info = new BookmarkInfo();
        info.parentId = into.id;
        info.level = into.level + 1;
        info.name = name;
        info.type = type;
        info.url = url;
        // The new entry goes after its last sibling.
        info.positionInList = nextPosition(into.id);
        // The row id that SQLite returns becomes the entry's id. The entry joins memory only after
        // the insert.
        info.id = (int) dbHelper.getWritableDatabase().insert(TABLE, null, values(info));
        // Appended at the end, so index 0 stays the root.
        bookmarks.add(info);
        notifyObservers(TYPE_CHANGE, null);
        return info;
    }

    /**
     * Writes nothing; each caller saves afterwards.
     */
    private void move(BookmarkInfo info, BookmarkInfo into, int position) {
        info.parentId = into.id;
        info.positionInList = position;
        setLevel(info, into.level + 1);
    }

    /**
     * Each child gets its parent's level plus one. For example, a level-3 folder moved under the
     * root becomes 1, its children 2, and their children 3. Each call scans the whole list.
     */
    private void setLevel(BookmarkInfo info, int level) {
        info.level = level;
        for (BookmarkInfo child : bookmarks) {
            if (child.parentId == info.id) {
                setLevel(child, level + 1);
            }
        }
    }

    /** Whether entry is folder or lies below it. */
    private boolean isInside(BookmarkInfo entry, BookmarkInfo folder) {
        // Climbs parent by parent from entry and stops at the root or at a parent id that is not
        // stored. For example, with entry 7 under 4 under the root, folder 4 matches.
        for (BookmarkInfo e = entry; e != null && e.id != ROOT_ID; e = queryBookmarkInfoById(e.parentId)) {
            if (e.id == folder.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first: the entry is added before its children.
     */
    private void collect(BookmarkInfo info, List<BookmarkInfo> into) {
        into.add(info);
        for (BookmarkInfo child : bookmarks) {
            if (child.parentId == info.id) {
                collect(child, into);
            }
        }
    }

    private int nextPosition(int parentId) {
        int next = 0;
        for (BookmarkInfo info : bookmarks) {
            // The check on id skips an entry that is its own parent. The result is the highest
            // sibling position plus one: positions 0, 2 and 5 give 6, and an empty folder gives 0.
            if (info.parentId == parentId && info.id != parentId) {
                next = Math.max(next, info.positionInList + 1);
            }
        }
        return next;
    }

    private void save(List<BookmarkInfo> list) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (BookmarkInfo info : list) {
                // Each entry is updated by _id; an id without a row changes nothing.
                db.update(TABLE, values(info), "_id = ?", new String[]{String.valueOf(info.id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Every column but _id, which the table assigns or the caller adds.
     */
    private static ContentValues values(BookmarkInfo info) {
        ContentValues values = new ContentValues();
        values.put("parent_id", info.parentId);
        values.put("level", info.level);
        values.put("name", info.name);
        values.put("type", info.type);
        values.put("url", info.url);
        values.put("position", info.positionInList);
        return values;
    }

    private void notifyObservers(int type, List<BookmarkInfo> removed) {
        for (IBookmarkObserver observer : observers) {
            // isInit is always false from here.
            observer.notifyBookmarkChanged(type, removed, false);
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, "bookmark.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, parent_id INTEGER,"
                    + " level INTEGER, name TEXT, type TEXT, url TEXT, position INTEGER)");
            // On first open the root row is inserted with ROOT_ID as its _id, so the in-memory
            // list always has an entry at index 0.
            BookmarkInfo root = new BookmarkInfo();
            root.name = "";
            root.type = "folder";
            ContentValues values = values(root);
            values.put("_id", ROOT_ID);
            db.insert(TABLE, null, values);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
