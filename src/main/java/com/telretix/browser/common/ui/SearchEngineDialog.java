/*
 * One adapter is created in the constructor and reads the engines and checkedIndex fields on each
 * bind, so setEngines only swaps those fields and notifies it. Rows are recycled, and each bind
 * resets the icon, name and radio of the row it gets. A row tap dismisses the dialog first and
 * then forwards the click with its position.
 */
package com.telretix.browser.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.telretix.browser.R;
import com.telretix.browser.request.ImageLoaderManager;

import java.util.ArrayList;

/**
 * The search-engine choice: one row per engine with its icon (loaded from its URL) and name, the
 * current one marked. A tap closes the dialog and reports the row to the listener.
 */
public class SearchEngineDialog extends BaseDialog implements AdapterView.OnItemClickListener {

    /** One row: the engine's name and icon URL. */
    public class SearchEngine {
        /**
         * Package-visible so the adapter reads them directly.
         */
        final String name;
        final String iconUrl;

        public SearchEngine(String name, String iconUrl) {
            this.name = name;
            this.iconUrl = iconUrl;
        }
    }

    private final ListView listView;
    /**
     * Starts empty, so the list shows no rows until setEngines.
     */
    private ArrayList<SearchEngine> engines = new ArrayList<SearchEngine>();
    /**
     * -1 matches no position, so no radio is checked.
     */
    private int checkedIndex = -1;
    private AdapterView.OnItemClickListener itemClickListener;

    public SearchEngineDialog(Context context) {
        super(context, R.style.common_dialog);
        setContentView(R.layout.dialog_search_engine);
        listView = (ListView) findViewById(R.id.search_engine_list);
        listView.setAdapter(new EngineAdapter());
        listView.setOnItemClickListener(this);
    }

    /** @param checkedIndex the row marked as chosen; none when out of range */
    public void setEngines(ArrayList<SearchEngine> engines, int checkedIndex) {
        // The caller's list is used as given; rows are read from it whenever the list lays out.
        this.engines = engines;
        // An out-of-range index simply matches no row: 5 with three engines leaves every radio
        // off.
        this.checkedIndex = checkedIndex;
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener runs after the dialog has closed.
        dismiss();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(parent, view, position, id);
        }
    }

    private class EngineAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return engines.size();
        }

        @Override
        public SearchEngine getItem(int position) {
            return engines.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the positions, which the click listener also receives.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; a new one is inflated with attachToRoot false because
            // ListView adds rows itself.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.item_search_engine, parent, false);
            SearchEngine engine = getItem(position);
            NetworkImageView icon = (NetworkImageView) row.findViewById(R.id.search_engine_icon);
            // The default picture shows while the icon loads and stays if loading fails.
            icon.setDefaultImageResId(R.drawable.search_engine_default);
            icon.setErrorImageResId(R.drawable.search_engine_default);
            // Volley's NetworkImageView fetches the URL through the app's shared ImageLoader; a
            // recycled row is given the new engine's URL.
            icon.setImageUrl(engine.iconUrl, ImageLoaderManager.getInstance().getImageLoader());
            ((TextView) row.findViewById(R.id.search_engine_name)).setText(engine.name);
            ((RadioButton) row.findViewById(R.id.search_engine_checked)).setChecked(position == checkedIndex);
            // Name and radio are also set on every bind, so a reused row never keeps the state of
            // the previous engine.
            return row;
        }
    }
}
