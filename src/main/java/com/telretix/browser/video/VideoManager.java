package com.telretix.browser.video;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telretix.browser.utils.LogUtil;

/**
 * Plays videos in the device's video player.
 */
public class VideoManager {

    private static final VideoManager instance = new VideoManager();

    public static VideoManager getInstance() {
        return instance;
    }

    public void play(VideoItem item, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(item.url), "video/*");
        // NEW_TASK lets a non-activity context, such as the application's, start the player.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.error(e);
        }
    }
}
