/*
 * Registry that passes "selection changed" events to CustomCallback listeners, triggered from
 * CustomConfiger.load() after a server sync. Adding and removing lock the list;
 * notifyCustomChanged() copies it under the lock and calls listeners outside it, so a callback may
 * register or unregister itself during a notification.
 */
package com.ralrarix.soccermaster.activity.custom;

import java.util.ArrayList;
import java.util.List;

public class CustomProxy {

    private static final String TAG = "CustomProxy";

    private static final CustomProxy singleInstance = new CustomProxy();

    public static interface CustomCallback {
        void onCustomChanged();
    }

    private List<CustomCallback> mCallbackList = new ArrayList<>();

    public static CustomProxy getInstance() {
        return singleInstance;
    }

    public void registerCallback(CustomCallback customCallback) {
        synchronized (mCallbackList) {
            // Duplicates are ignored, so each listener is called at most once per notification.
            if (!mCallbackList.contains(customCallback)) {
                mCallbackList.add(customCallback);
            }
        }
    }

    public void unRegisterCallback(CustomCallback customCallback) {
        synchronized (mCallbackList) {
            if (mCallbackList.contains(customCallback)) {
                mCallbackList.remove(customCallback);
            }
        }
    }

    private List<CustomCallback> copyCallbackListSafe() {
        List<CustomCallback> callbackList = new ArrayList<>();
        synchronized (mCallbackList) {
            for (CustomCallback callback : mCallbackList) {
                callbackList.add(callback);
            }
        }
        return callbackList;
    }

    /**
     * Runs callbacks on the caller's thread in registration order.
     */
    public void notifyCustomChanged() {
        List<CustomCallback> callbackList = copyCallbackListSafe();
        for (CustomCallback callback : callbackList) {
            callback.onCustomChanged();
        }
    }

}
