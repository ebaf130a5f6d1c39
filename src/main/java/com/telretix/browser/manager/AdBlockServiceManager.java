/*
 * Binds to the ad-block service and keeps the binder proxy it returns, so other code can reach the
 * service through getAdBlockService. The proxy is set and cleared only by the connection
 * callbacks, so it stays null until the system reports the connection after bind. unbind detaches,
 * asks the service to exit its process, then drops the connection so a second unbind does nothing.
 */
package com.telretix.browser.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.telretix.browser.service.AdBlockService;
import com.telretix.browser.service.IAdBlockService;

/**
 * 广告管理
 */
public class AdBlockServiceManager {

    /**
     * Proxy set in onServiceConnected; null before the connection arrives and after
     * onServiceDisconnected.
     */
    private IAdBlockService adBlockService;

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            adBlockService = IAdBlockService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            adBlockService = null;
        }
    };

    /**
     * 绑定service
     */
    public void bind(Context context) {
        Intent intent = new Intent(context, AdBlockService.class);
        intent.setAction("com.telretix.browser.service.adblockservice.action.bind");
        // BIND_AUTO_CREATE starts the service if it is not running; the connection is reported
        // later, not during this call.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 取消绑定
     */
    public void unbind(Context context) {

        // The connection is null after a first unbind, so repeat calls do nothing instead of
        // unbinding twice.
        if (connection != null) {
            context.unbindService(connection);
            if (adBlockService != null) {
                try {
                    adBlockService.exitProcess();
                } catch (RemoteException e) {
                    // A failed exit request is only logged; the connection is still dropped below.
                    e.printStackTrace();
                }
            }
            connection = null;
        }
    }


    /**
     * 获取广告服务服务中介（IAdBlockService）
     */
    public IAdBlockService getAdBlockService() {
        return adBlockService;
    }


}
