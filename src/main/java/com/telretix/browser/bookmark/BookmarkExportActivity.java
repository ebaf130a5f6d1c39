/*
 * Runs the whole export in onCreate. It names a file after the current time, walks the bookmark
 * tree from the root with toJson, writes the JSON indented by two spaces, and shows either the
 * bookmark count with the path or a failure text. toJson recurses once per folder and adds to one
 * count shared by every call. The import screen also calls backupDir, so both screens use the same
 * folder.
 */
package com.telretix.browser.bookmark;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.base.LemonBaseActivity;
import com.telretix.browser.common.ui.CommonTitleBar;
import com.telretix.browser.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Writes every bookmark to a new .json file in the backup folder and shows where. The file holds the
 * top-level entries as an array: {"name", "url"} for a bookmark, {"name", "children"} for a folder.
 */
public class BookmarkExportActivity extends LemonBaseActivity {

    /** Where the bookmark files are written and looked for. */
    static File backupDir(Context context) {
        // Uses app-specific external storage. When that returns null, internal storage is used
        // instead.
        File dir = context.getExternalFilesDir("bookmarks");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "bookmarks");
        }
        // Creates the folder if it is absent. An existing folder is fine, and the result is not
        // checked.
        dir.mkdirs();
        return dir;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_backup);
        ((CommonTitleBar) findViewById(R.id.bookmark_backup_title_bar)).setTitle(getString(R.string.export_bookmarks));
        findViewById(R.id.lv_backup).setVisibility(View.GONE);
        TextView message = (TextView) findViewById(R.id.tv_message);
        File file = new File(backupDir(this),
                "bookmarks_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".json");
        // A one-element array so that nested toJson calls all add to the same count.
        int[] count = new int[1];
        try {
            FileUtils.writeString(file, toJson(BookmarkManager.ROOT_ID, count).toString(2), "UTF-8");
        } catch (JSONException e) {
            // Leaves no file behind, so the isFile check below shows the failure text.
            file.delete();
        }
        // Success is judged only by whether the file exists.
        message.setText(file.isFile() ? getString(R.string.bookmark_export_done, count[0], file.getPath())
                : getString(R.string.bookmark_export_failed));
    }

    /** The entries in the folder, in their order; count[0] adds up the bookmarks. */
    private static JSONArray toJson(int folderId, int[] count) throws JSONException {
        JSONArray array = new JSONArray();
        List<BookmarkInfo> children = BookmarkManager.getInstance().queryBookmarkInfoById(folderId).getChildBookMarkInfo();
        // Sorted by positionInList so the file keeps the folder's list order.
        Collections.sort(children, new Comparator<BookmarkInfo>() {
            @Override
            public int compare(BookmarkInfo a, BookmarkInfo b) {
                return a.positionInList - b.positionInList;
            }
        });
        for (BookmarkInfo info : children) {
            JSONObject item = new JSONObject().put("name", info.name);
            if ("url".equals(info.type)) {
                item.put("url", info.url);
                // Only bookmarks are counted. For example, a root with one bookmark and one folder
                // holding two bookmarks gives 3.
                count[0]++;
            } else {
                // Any type other than "url" is written as a folder, and its subtree is walked
                // recursively.
                item.put("children", toJson(info.id, count));
            }
            array.put(item);
        }
        return array;
    }
}
