package com.telretix.browser.downloadfolder;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telretix.browser.R;
import com.telretix.browser.base.LemonBaseActivity;
import com.telretix.browser.utils.ConfigWrapper;

import java.io.File;

/**
 * Chooses the download folder. The choice is stored as a path ending with a separator under
 * {@link #KEY_DOWNLOAD_PATH}; the default is the public Download folder.
 */
public class SettingDownloadPath extends LemonBaseActivity implements AdapterView.OnItemClickListener {

    public static final String KEY_DOWNLOAD_PATH = "DOWNLOAD_PATH";

    private String[] folders;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_path);
        File external = Environment.getExternalStorageDirectory();
        folders = new String[]{
                withSeparator(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)),
                withSeparator(new File(external, "VCBrowser/download")),
                withSeparator(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null
                        ? getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) : new File(getFilesDir(), "download")),
        };
        listView = (ListView) findViewById(R.id.download_path_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, folders));
        String current = ConfigWrapper.getString(KEY_DOWNLOAD_PATH, folders[0]);
        for (int i = 0; i < folders.length; i++) {
            if (folders[i].equals(current)) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        new File(folders[position]).mkdirs();
        ConfigWrapper.putString(KEY_DOWNLOAD_PATH, folders[position]);
        ConfigWrapper.commit();
    }

    private static String withSeparator(File dir) {
        return dir.getAbsolutePath() + File.separator;
    }
}
