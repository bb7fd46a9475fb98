/*
 * Process-wide hub that passes focus and ring-state changes for a match to every registered
 * FocusCallback. Listeners add and remove themselves. The notify methods call them synchronously
 * on the caller's thread, iterating a copy of the list taken under its lock.
 */
package com.ralrarix.soccermaster.fragment.livescore;

import java.util.ArrayList;
import java.util.List;

public class FocusProxy {
    private static final String TAG = FocusProxy.class.getSimpleName();

    public interface FocusCallback {
        void onFocusChanged(int matchId, int type);
        void onRingStateChanged(int matchId, int type);
    }

    private static final FocusProxy singleInstance = new FocusProxy();

    public static FocusProxy getInstance() {
        return singleInstance;
    }


    private List<FocusCallback> mCallbackList = new ArrayList<FocusCallback>();

    public void registerCallback(FocusCallback callback) {
        synchronized (mCallbackList) {
            // Duplicates are ignored, so a listener is called once per event however often it
            // registers.
            if (!mCallbackList.contains(callback)) {
                mCallbackList.add(callback);
            }
        }
    }

    public void unRegisterCallback(FocusCallback callback) {
        synchronized (mCallbackList) {
            if (mCallbackList.contains(callback)) {
                mCallbackList.remove(callback);
            }
        }
    }

    /**
     * The snapshot lets a callback register or unregister during dispatch without disturbing the
     * loop, and the lock is already released while callbacks run.
     */
    private List<FocusCallback> copyCallbackListSafe() {
        List<FocusCallback> callbackList = new ArrayList<FocusCallback>();
        synchronized (mCallbackList) {
            for (FocusCallback callback : mCallbackList) {
                callbackList.add(callback);
            }
        }
        return callbackList;
    }

    public void notifyFocusChanged(int matchId,int type) {
        List<FocusCallback> callbackList = copyCallbackListSafe();
        for (FocusCallback callback : callbackList) {
            callback.onFocusChanged(matchId,type);
        }
    }

    public void notifyRingStateChanged(int matchId,int type) {
        List<FocusCallback> callbackList = copyCallbackListSafe();
        for (FocusCallback callback : callbackList) {
            callback.onRingStateChanged(matchId,type);
        }
    }
}
