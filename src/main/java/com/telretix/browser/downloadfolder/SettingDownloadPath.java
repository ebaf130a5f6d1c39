/*
 * Walks the folder tree starting from the current download folder. show makes a folder current and
 * fills the list with its visible sub-folders. The item click calls show again with the parent or
 * a child, so folder always names the path the text shows. The use button saves folder only if it
 * is writable, then closes the screen.
 */
package com.telretix.browser.downloadfolder;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.base.LemonBaseActivity;
import com.telretix.browser.download.DownloadManager;
import com.telretix.browser.utils.ConfigWrapper;
import com.telretix.browser.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Chooses the download folder: starts in the current one, lists its sub-folders ("..": up) and
 * stores the shown folder on "use this folder"; DownloadManager.getDownloadDir reads it.
 */
public class SettingDownloadPath extends LemonBaseActivity {

    public static final String KEY_DOWNLOAD_PATH = "DOWNLOAD_PATH";

    private static final String UP = "..";

    private File folder;
    private TextView pathText;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_path_activity);
        pathText = (TextView) findViewById(R.id.download_path_current);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.download_path_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = adapter.getItem(position);
                // The ".." row exists only when the shown folder has a parent, so getParentFile
                // cannot be null here.
                show(UP.equals(name) ? folder.getParentFile() : new File(folder, name));
            }
        });
        findViewById(R.id.download_path_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any folder can be browsed, but only a writable one is saved; for any other, a
                // toast appears and the screen stays open.
                if (!folder.canWrite()) {
                    ToastUtil.getInstance().show(R.string.download_path_not_writable);
                    return;
                }
                ConfigWrapper.putString(KEY_DOWNLOAD_PATH, folder.getPath());
                // Committed before finish, so the new path is already stored when the screen
                // closes.
                ConfigWrapper.commit();
                finish();
            }
        });
        File current = new File(DownloadManager.getInstance().getDownloadDir());
        // Creates the folder if it is missing so it can be listed. If mkdirs fails, listFiles
        // returns null and show lists at most "..".
        current.mkdirs();
        show(current);
    }

    private void show(File dir) {
        folder = dir;
        pathText.setText(dir.getPath());
        ArrayList<String> names = new ArrayList<String>();
        File[] children = dir.listFiles();
        // listFiles returns null when dir is not a readable directory; the list then holds at most
        // the ".." row.
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() && !child.isHidden()) {
                    names.add(child.getName());
                }
            }
        }
        // Sorting happens before ".." is inserted, so ".." stays first whatever the names: for
        // example, [b, A] becomes [.., A, b].
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        if (dir.getParentFile() != null) {
            names.add(0, UP);
        }
        adapter.clear();
        adapter.addAll(names);
    }
}
