/*
 * Runs as a bound service that decides whether a request URL goes to an ad host. onCreate fills a
 * host set from the bundled list once, and the binder's shouldBlock then only reads that set.
 * Because Android calls onBind after onCreate, every bound client queries a set that has already
 * been loaded. exitProcess lets a client stop the service and end the process it runs in.
 */
package com.telretix.browser.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Process;

import com.telretix.browser.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

/**
 * Tells which requests are ads: those to the hosts listed in the asset adblock.txt (one host a
 * line, # for comments), or to their subdomains.
 */
public class AdBlockService extends Service {

    /**
     * This set is filled only in onCreate. After that, binder threads only read it.
     */
    private final Set<String> adHosts = new HashSet<String>();

    /**
     * Clients reach the service only through this stub, which onBind returns.
     */
    private final IAdBlockService.Stub binder = new IAdBlockService.Stub() {
        @Override
        public boolean shouldBlock(String url, String pageUrl) {
            // A null URL, or one with no host, leaves host null, so the loop is skipped and the
            // URL is not blocked.
            String host = url == null ? null : Uri.parse(url).getHost();
            while (host != null) {
                if (adHosts.contains(host)) {
                    return true;
                }
                // Each pass drops the leftmost label, so "ads.x.example.com" checks
                // "ads.x.example.com", then "x.example.com", then "example.com", then "com". The
                // URL is blocked as soon as any of these is in the set.
                int dot = host.indexOf('.');
                host = dot < 0 ? null : host.substring(dot + 1);
            }
            return false;
        }

        @Override
        public void exitProcess() {
            // The service stops itself first, and then the current process is killed outright.
            stopSelf();
            Process.killProcess(Process.myPid());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The list is read as UTF-8, and try-with-resources closes the reader even when a read
        // fails.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("adblock.txt"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Blank lines and lines starting with '#' are skipped, and the trim removes
                // surrounding spaces before the host is stored.
                if (!line.isEmpty() && !line.startsWith("#")) {
                    adHosts.add(line);
                }
            }
        } catch (IOException e) {
            // If the asset is missing or unreadable, the set keeps whatever lines were read before
            // the failure, possibly none, and fewer hosts are blocked.
            LogUtil.error(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
