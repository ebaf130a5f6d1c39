/*
 * Lists the backup files newest first by reverse name order and imports the one tapped. importFile
 * parses the whole file as one JSON array. Unless the array is empty, it creates a single new
 * folder and hands it to addAll. addAll walks the array recursively, creates folders and bookmarks
 * through BookmarkManager and counts the bookmarks. The screen closes only when at least one
 * bookmark was added; otherwise it stays open and shows a failure toast.
 */
package com.telretix.browser.bookmark;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.base.LemonBaseActivity;
import com.telretix.browser.common.ui.CommonTitleBar;
import com.telretix.browser.utils.FileUtils;
import com.telretix.browser.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Lists the .json files of the backup folder (as BookmarkExportActivity writes them); the one tapped
 * is added as a top-level folder named after the file.
 */
public class BookmarkImportActivity extends LemonBaseActivity {

    /**
     * The .json file names in the order shown, so a tapped position maps straight to its file.
     */
    private final List<String> names = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_backup);
        ((CommonTitleBar) findViewById(R.id.bookmark_backup_title_bar)).setTitle(getString(R.string.import_bookmarks));
        final File dir = BookmarkExportActivity.backupDir(this);
        String[] files = dir.list();
        // dir.list returns null on an I/O error, which is treated as an empty folder.
        for (String name : files != null ? Arrays.asList(files) : Collections.<String>emptyList()) {
            if (name.endsWith(".json")) {
                names.add(name);
            }
        }
        // Export names carry a yyyyMMdd_HHmmss stamp, so reverse name order puts the newest export
        // first.
        Collections.sort(names, Collections.<String>reverseOrder());
        ((TextView) findViewById(R.id.tv_message)).setText(getString(
                names.isEmpty() ? R.string.bookmark_import_none : R.string.bookmark_import_choose, dir.getPath()));
        ListView list = (ListView) findViewById(R.id.lv_backup);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = names.get(position);
                // Strips the extension: bookmarks_X.json becomes a folder named bookmarks_X.
                int count = importFile(new File(dir, name), name.substring(0, name.length() - ".json".length()));
                // A count of 0 covers an unreadable file, an empty array, and a file with folders
                // but no bookmarks. In that last case the folders already made remain.
                if (count > 0) {
                    ToastUtil.getInstance().showToast(getString(R.string.bookmark_import_done, count));
                    finish();
                } else {
                    ToastUtil.getInstance().showToast(R.string.bookmark_import_failed);
                }
            }
        });
    }

    /** The number of bookmarks added; 0 when the file holds none. */
    private static int importFile(File file, String folderName) {
        JSONArray array;
        try {
            array = new JSONArray(FileUtils.readString(file, "UTF-8"));
        } catch (IOException | JSONException e) {
            return 0;
        }
        // An empty array returns before the folder is made, so nothing is added.
        if (array.length() == 0) {
            return 0;
        }
        // The new folder is the parent of every top-level entry in the file.
        return addAll(array, BookmarkManager.getInstance().addFolder(folderName, null));
    }

    /** Folders that would lie too deep give their entries to the folder above. */
    private static int addAll(JSONArray array, BookmarkInfo parent) {
        int count = 0;
        for (int i = 0; i < array.length(); i++) {
            // Elements that are not objects are skipped instead of failing the import.
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            JSONArray children = item.optJSONArray("children");
            // An entry with a children array is a folder even if it also has a url.
            if (children != null) {
                BookmarkInfo folder = BookmarkManager.getInstance().addFolder(item.optString("name"), parent);
                // When addFolder returns null, the children go into parent, one level up, and
                // their bookmarks still count.
                count += addAll(children, folder != null ? folder : parent);
            } else if (item.has("url")) {
                // A missing name is added as an empty string, since optString returns "" for an
                // absent key. For example, the array [{name,url},{name,children:[{name,url}]}]
                // yields 2.
                BookmarkManager.getInstance().addBookmark(item.optString("name"), item.optString("url"), parent);
                count++;
            }
        }
        return count;
    }
}
