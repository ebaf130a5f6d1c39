package com.telretix.browser.view;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.telretix.browser.R;
import com.telretix.browser.listener.HideListener;
import com.telretix.browser.listener.ViewLoadListener;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.TabViewManager;
import com.telretix.browser.searchengine.SearchEngineManager;
import com.telretix.browser.searchengine.bean.SearchEngineVo;
import com.telretix.browser.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel where a web address or search words are typed, and the search engine chosen. An
 * address opens as it is; words open the chosen engine's results; nothing opens for an empty entry.
 */
public class SearchFrame implements ViewLoadListener {

    private final Activity activity;
    private final View panel;
    private final EditText input;
    private final ListView engineList;
    private HideListener hideListener;

    public SearchFrame(Activity activity) {
        this.activity = activity;
        panel = activity.findViewById(R.id.search_frame);
        input = (EditText) activity.findViewById(R.id.search_input);
        engineList = (ListView) activity.findViewById(R.id.search_engine_list);
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                submit();
                return true;
            }
            return false;
        });
        activity.findViewById(R.id.search_go).setOnClickListener(v -> submit());
        activity.findViewById(R.id.search_cancel).setOnClickListener(v -> hide());
        engineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConfigManager.getInstance().applySearchEngine(position);
                engineList.setVisibility(View.GONE);
                if (input.getVisibility() != View.VISIBLE) {
                    hide();
                }
            }
        });
    }

    public void setHideListener(HideListener listener) {
        this.hideListener = listener;
    }

    @Override
    public void onViewReady(String url, View frame) {
        open(url, frame);
    }

    /** Opens the panel over the frame with the address given, selected for typing over. */
    public void open(String url, View frame) {
        showSearch(url, frame);
        input.selectAll();
    }

    public void showSearch(String keyword, View frame) {
        engineList.setVisibility(View.GONE);
        input.setVisibility(View.VISIBLE);
        input.setText(keyword == null ? "" : keyword);
        input.setSelection(input.getText().length());
        panel.setVisibility(View.VISIBLE);
        input.requestFocus();
    }

    /** Shows the engines to choose from; with entry false, the panel holds only the list. */
    public void showSearchEngines(boolean show) {
        if (!show) {
            engineList.setVisibility(View.GONE);
            return;
        }
        List<String> names = new ArrayList<String>();
        try {
            for (SearchEngineVo engine : SearchEngineManager.getInstance().getSearchEngineList()) {
                names.add(engine.getEngineName());
            }
        } catch (Exception e) {
            LogUtil.error(e);
        }
        engineList.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, names));
        engineList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        engineList.setItemChecked(ConfigManager.getInstance().getSearchEngine(), true);
        if (panel.getVisibility() != View.VISIBLE) {
            input.setVisibility(View.GONE);
        }
        engineList.setVisibility(View.VISIBLE);
        panel.setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        return panel.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        if (panel.getVisibility() != View.VISIBLE) {
            return;
        }
        panel.setVisibility(View.GONE);
        if (hideListener != null) {
            hideListener.onHide();
        }
    }

    private void submit() {
        // With only the engine list shown, the hidden entry holds text the user cancelled.
        go(input.getVisibility() == View.VISIBLE ? input.getText().toString() : "");
    }

    /** Opens what was typed: an address as it is, other words as a search, nothing when empty. */
    public void go(String text) {
        text = text == null ? "" : text.trim();
        if (TextUtils.isEmpty(text)) {
            hide();
            return;
        }
        String url = toUrl(text);
        if (url == null) {
            try {
                url = SearchEngineManager.getInstance().buildSearchUrl(text);
            } catch (Exception e) {
                LogUtil.error(e);
                return;
            }
        }
        hide();
        TabViewManager.getInstance().jsShowContent(url, null);
    }

    /** The address the text names, or null when it is search words. */
    static String toUrl(String text) {
        if (text.contains(" ")) {
            return null;
        }
        if (text.matches("(?i)^[a-z][a-z0-9+.-]*://.*") || text.startsWith("about:")) {
            return text;
        }
        return Patterns.WEB_URL.matcher(text).matches() ? "http://" + text : null;
    }
}
