package com.telretix.browser.homepage.customlogo;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.common.ui.DragGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor grid's cells over the editor's own list of tiles, whose last entry may be the "添加"
 * placeholder. A cell can be removed or dragged to another place; either marks the list changed.
 * The placeholder opens the add screen and never moves.
 */
public class LogoAdapter extends BaseAdapter {

    private final Context context;
    private final LogoListener listener;
    private List<LogoItem2> logos;
    private boolean changed;

    public LogoAdapter(Context context, List<LogoItem2> logos, LogoListener listener, DragGridView grid) {
        this.context = context;
        this.logos = logos;
        this.listener = listener;
        grid.setOnReorderListener(new DragGridView.OnReorderListener() {
            @Override
            public void onReorder(int from, int to) {
                if (isAddItem(LogoAdapter.this.logos.get(from)) || isAddItem(LogoAdapter.this.logos.get(to))) {
                    return;
                }
                LogoAdapter.this.logos.add(to, LogoAdapter.this.logos.remove(from));
                changed = true;
                notifyDataSetChanged();
            }
        });
    }

    /** Shows the list as stored now, so nothing is pending. */
    public void setData(List<LogoItem2> logos) {
        this.logos = logos;
        changed = false;
        notifyDataSetChanged();
    }

    public boolean isChanged() {
        return changed;
    }

    /** The tiles in their current order, without the placeholder. */
    public List<LogoItem2> getLogos() {
        List<LogoItem2> list = new ArrayList<LogoItem2>();
        for (LogoItem2 item : logos) {
            if (!isAddItem(item)) {
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public int getCount() {
        return logos.size();
    }

    @Override
    public LogoItem2 getItem(int position) {
        return logos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_logo_edit, parent, false);
        final LogoItem2 item = logos.get(position);
        ImageView icon = (ImageView) view.findViewById(R.id.iv_edit_logo);
        TextView title = (TextView) view.findViewById(R.id.tv_edit_logo_title);
        View remove = view.findViewById(R.id.iv_edit_logo_remove);
        title.setText(item.title);
        if (isAddItem(item)) {
            icon.setImageResource(R.drawable.edit_logo_add);
            remove.setVisibility(View.GONE);
            // the cell takes the click, so the grid does not open the rename dialog for it
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddLogo();
                }
            });
        } else {
            icon.setImageBitmap(loadIcon(item));
            remove.setVisibility(View.VISIBLE);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logos.remove(item);
                    changed = true;
                    listener.onLogoRemoved();
                }
            });
            view.setOnClickListener(null);
            view.setClickable(false);
        }
        return view;
    }

    /** The icon the home tile shows: a downloaded one, else a drawn one, else the default. */
    private Bitmap loadIcon(LogoItem2 item) {
        LogoManager manager = LogoManager.getInstance();
        Bitmap bitmap = manager.loadLogoFromCache(item.url);
        if (bitmap == null) {
            bitmap = manager.loadDrawLogo(item);
        }
        return bitmap != null ? bitmap : manager.loadLogo(item.url);
    }

    private static boolean isAddItem(LogoItem2 item) {
        return TextUtils.isEmpty(item.url) && "添加".equals(item.title);
    }
}
