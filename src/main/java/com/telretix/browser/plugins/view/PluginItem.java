package com.telretix.browser.plugins.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.telretix.browser.JuziApp;
import com.telretix.browser.R;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.plugins.callback.PluginCallback;
import com.telretix.browser.plugins.controller.ExtensionController;
import com.telretix.browser.plugins.helper.PluginHelper;
import com.telretix.browser.plugins.model.PluginInfo;
import com.telretix.browser.request.ImageLoaderManager;
import com.telretix.browser.utils.DensityUtils;
import com.telretix.browser.utils.LogUtil;
import com.telretix.browser.utils.UrlUtils;

import org.json.JSONException;

public class PluginItem extends RelativeLayout implements View.OnClickListener,
        PluginCallback {
    private ImageView logoView;
    private TextView nameView;
    private TextView updateView;
    private TextView installView;
    private ImageView moreView;

    /**
     * morePopup and enableText stay null until showMoreMenu first runs.
     */
    private PopupWindow morePopup;
    private TextView enableText;
    private TextView deleteView;

    /**
     * Set only by bindPlugin; every click handler assumes it is non-null.
     */
    private PluginInfo pluginInfo;
    private int position;
    /**
     * Kept for color lookups and for inflating the popup.
     */
    private Context context;

    public PluginItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public PluginItem(Context context) {
        this(context, null);
    }

    /**
     * Inflating with this view as root attaches the layout's children directly to this
     * RelativeLayout, and findViews must run after it.
     */
    private void initView() {
        inflate(getContext(), R.layout.item_plugin, this);
        findViews();
        bindListeners();
    }

    private void findViews() {
        logoView = (ImageView) findViewById(R.id.item_plugin_logo);
        nameView = (TextView) findViewById(R.id.item_plugin_name);
        updateView = (TextView) findViewById(R.id.item_plugin_update);
        installView = (TextView) findViewById(R.id.item_plugin_install);
        moreView = (ImageView) findViewById(R.id.item_plugin_more);
        deleteView = (TextView) findViewById(R.id.plugin_more_delete);
    }

    private void bindListeners() {
        findViewById(R.id.item_plugin_root).setOnClickListener(this);
        updateView.setOnClickListener(this);
        installView.setOnClickListener(this);
        moreView.setOnClickListener(this);
    }

    /**
     * A null plugin leaves the previous binding and views unchanged. refreshState is passed this
     * plugin's own id, so its id check passes.
     */
    public void bindPlugin(PluginInfo pluginInfo, int position) {
        if (pluginInfo != null) {
            this.pluginInfo = pluginInfo;
            this.position = position;
            this.nameView.setText(pluginInfo.name);
            Bitmap bitmap = PluginHelper.loadLogo(this.pluginInfo.logoUrl);
            if (bitmap != null) {
                this.logoView.setImageBitmap(bitmap);
            } else {
                loadLogo(this.logoView, pluginInfo.logoUrl);
            }
            refreshState(pluginInfo.id);
        }
    }

    /**
     * Only acts when the id matches the bound plugin, so a callback for another plugin leaves this
     * row alone. Not installed shows only the install button; installed with an update and
     * updateFlag "0" shows update and more; otherwise only more. Installed state is keyed by id,
     * while the enabled state that colors the name is keyed by extKey.
     */
    private void refreshState(String id) {
        if (pluginInfo.id.equals(id)) {
            if (ConfigManager.getInstance().isPluginInstalled(id)) {
                if (ExtensionController.getInstance().hasUpdate(pluginInfo.id)
                        && TextUtils.equals(pluginInfo.updateFlag, "0")) {
                    installView.setVisibility(View.GONE);
                    updateView.setText(R.string.update);
                    updateView.setVisibility(View.VISIBLE);
                    moreView.setVisibility(View.VISIBLE);
                } else {
                    installView.setVisibility(View.GONE);
                    updateView.setVisibility(View.GONE);
                    moreView.setVisibility(View.VISIBLE);
                }
            } else {
                installView.setText(R.string.install);
                installView.setVisibility(View.VISIBLE);
                updateView.setVisibility(View.GONE);
                moreView.setVisibility(View.GONE);
            }

            if (!ConfigManager.getInstance().isPluginEnabled(pluginInfo.extKey)) {
                nameView.setTextColor(context.getResources().getColor(R.color.disable_text_color));
            } else {
                nameView.setTextColor(context.getResources()
                        .getColor(R.color.enable_text_color));
            }
        }
    }

    /**
     * Popup items arrive here because showMoreMenu registers this view as their listener; the row
     * itself and the popup's detail item both open the detail page, and delete and uninstall share
     * one path.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.item_plugin_root:
                openDetail();
                break;

            case R.id.item_plugin_install:
                install();
                break;

            case R.id.item_plugin_update:
                update();
                break;

            case R.id.item_plugin_more:
                showMoreMenu();
                break;

            case R.id.plugin_more_enable:
                toggleEnable();
                break;

            case R.id.plugin_more_detail:
                openDetail();
                break;

            case R.id.plugin_more_delete:
            case R.id.plugin_more_uninstall:
                uninstall();
                break;
        }
    }

    /**
     * Only reachable from the popup, so morePopup is set. The enabled flag is reset to true in
     * both stores before uninstalling, and the row switches to its not-installed look at once
     * instead of waiting for a state callback.
     */
    private void uninstall() {
        morePopup.dismiss();
        ConfigManager.getInstance().setPluginEnabled(pluginInfo.extKey, true);
        ExtensionController.getInstance().setPluginEnabled(pluginInfo.extKey, true);
        nameView.setTextColor(context.getResources().getColor(
                R.color.enable_text_color));
        installView.setVisibility(VISIBLE);
        installView.setText(R.string.install);
        updateView.setVisibility(GONE);
        moreView.setVisibility(GONE);
        ExtensionController.getInstance().uninstall(pluginInfo.extKey, pluginInfo.id);
    }

    /**
     * The label shows the action the next tap will take. Example: enabled true is written back as
     * false in both stores, the label becomes "enable" and the name turns to the disabled color.
     */
    private void toggleEnable() {
        boolean enable = ConfigManager.getInstance().isPluginEnabled(pluginInfo.extKey);
        ConfigManager.getInstance().setPluginEnabled(pluginInfo.extKey, !enable);
        ExtensionController.getInstance().setPluginEnabled(pluginInfo.extKey, !enable);
        if (!enable) {
            enableText.setText(R.string.disable);
            nameView.setTextColor(context.getResources().getColor(
                        R.color.enable_text_color));
        } else {
            enableText.setText(R.string.enable);
            nameView.setTextColor(context.getResources().getColor(
                        R.color.disable_text_color));
        }
        morePopup.dismiss();
    }

    /**
     * A new popup is built on every open; it wraps its content and is focusable. It
     * appears 280dp right of and 30dp above the row's bottom left.
     */
    private void showMoreMenu() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // enableText is kept in a field so toggleEnable can relabel it after a tap.
        View moreMenu = inflater.inflate(R.layout.plugin_more, null);
        enableText = (TextView) moreMenu.findViewById(R.id.plugin_more_enable);

        if (ConfigManager.getInstance().isPluginEnabled(pluginInfo.extKey)) {
            enableText.setText(R.string.disable);
        } else {
            enableText.setText(R.string.enable);
        }
        enableText.setOnClickListener(this);

        moreMenu.findViewById(R.id.plugin_more_detail).setOnClickListener(this);
        moreMenu.findViewById(R.id.plugin_more_uninstall).setOnClickListener(
                this);
        moreMenu.findViewById(R.id.plugin_more_delete).setOnClickListener(this);

        morePopup = new PopupWindow(moreMenu, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable lets the focusable popup close on an outside touch on older
        // Android versions.
        morePopup
                .setBackgroundDrawable(JuziApp.getAppContext().getResources()
                        .getDrawable(R.drawable.plugin_more_btn_bg));
        morePopup.setTouchable(true);
        morePopup.showAsDropDown(this,
                DensityUtils.dip2px(JuziApp.getAppContext(), 280.0F),
                -DensityUtils.dip2px(JuziApp.getAppContext(), 30.0F));
    }

    /**
     * Only the label changes here; refreshState runs when the controller reports through
     * onPluginStateChanged.
     */
    private void install() {
        installView.setText(R.string.installing);
        ExtensionController.getInstance().install(pluginInfo, position);
    }

    /**
     * A JSONException from the controller is logged and the label stays at "updating".
     */
    private void update() {
        try {
            updateView.setText(R.string.updating);
            ExtensionController.getInstance().update(pluginInfo);
        } catch (JSONException e) {
            LogUtil.logError(e);
        }
    }

    /**
     * The URL is built inside a task posted to ThreadManager, while the popup is dismissed right
     * away on the calling thread. The null check covers a tap on the row before any popup was
     * opened.
     */
    private void openDetail() {
        ThreadManager.post(new Runnable() {

            @Override
            public void run() {
                // installed: 0 = not installed, 1 = installed, 2 = update available
                int installed;
                String url = pluginInfo.detailUrl;
                int enabled = ConfigManager.getInstance().isPluginEnabled(pluginInfo.extKey) ? 1
                        : 0;
                if (ConfigManager.getInstance().isPluginInstalled(pluginInfo.id)) {
                    if (ExtensionController.getInstance().hasUpdate(pluginInfo.id)
                            && pluginInfo.updateFlag.equals("0")) {
                        installed = 2;
                    } else {
                        installed = 1;
                    }
                } else {
                    installed = 0;
                }
                url = UrlUtils.addParam(url, "installed", installed + "");
                // Example: installed with no pending update and enabled adds installed=1 and
                // statu=1.
                url = UrlUtils.addParam(url, "statu", enabled + "");
                ExtensionController.getInstance().openDetailPage(url);
            }
        });
        if (morePopup != null) {
            morePopup.dismiss();
        }
    }

    /**
     * Width and height limits of 0 mean Volley does not scale the image, and RGB_565 uses two
     * bytes per pixel and drops alpha.
     */
    private void loadLogo(final ImageView imageView, final String url) {
        ImageRequest request = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        if (response != null)
                            imageView.setImageBitmap(response);
                    }
                }, 0, 0, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.logError(error);
                    }
                });
        ImageLoaderManager.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onPluginStateChanged(final String id) {
        ThreadManager.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                refreshState(id);
            }
        });
    }
}
