package com.telretix.browser.common.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telretix.browser.R;

/**
 * Single-choice list. A tap on an item closes the dialog and reports the item to the listener.
 */
public class ListDialog extends BaseDialog implements AdapterView.OnItemClickListener {

    private ListView listView;
    private AdapterView.OnItemClickListener itemClickListener;

    public ListDialog(Context context) {
        this(context, Gravity.CENTER, 24);
    }

    /**
     * @param gravity where the dialog sits on the screen
     * @param marginDp its distance in dp from the screen edges
     */
    public ListDialog(Context context, int gravity, int marginDp) {
        super(context, R.style.common_dialog);
        setContentView(R.layout.common_list_dialog);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp,
                context.getResources().getDisplayMetrics());
        findViewById(R.id.common_list_dialog_root).setPadding(margin, margin, margin, margin);
        getWindow().setGravity(gravity);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listView = (ListView) findViewById(R.id.common_list_dialog_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);
    }

    /**
     * @param checkedIndex the item shown as chosen; none when out of range
     */
    public void setItems(String[] items, int checkedIndex) {
        listView.setAdapter(new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_single_choice, items));
        if (checkedIndex >= 0 && checkedIndex < items.length) {
            listView.setItemChecked(checkedIndex, true);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(parent, view, position, id);
        }
    }
}
