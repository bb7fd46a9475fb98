/*
 * Wraps a dialog that back key and outside touches cannot cancel, showing a progress bar with a
 * percentage label that moves along with it. setProgress updates the bar at once and posts the
 * label's text and position change to a Handler, so that view work runs on the thread whose Looper
 * was current when the LoadingDialog was built. The bar width and the label's original left margin
 * are captured lazily inside the posted work and reused on later calls.
 */
package com.ralrarix.soccermaster.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrarix.soccermaster.R;

public class LoadingDialog {
    ProgressBar loading_pb_bar;
    LinearLayout loading_ll_progress;
    TextView loading_tv_progress, loading_tv_tip;
    Dialog dialog;

    int pb_width = 0;
    int ll_left = -1;

    public LoadingDialog(Context context) {
        dialog = createDialog(context);
    }

    private Dialog createDialog(Context context) {
        Dialog loadingDialog = new Dialog(context, R.style.LoadingProgressDialog);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        loadingDialog.setContentView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        loading_ll_progress = (LinearLayout) v.findViewById(R.id.loading_ll_progress);
        loading_tv_progress = (TextView) v.findViewById(R.id.loading_tv_progress);
        loading_pb_bar = (ProgressBar) v.findViewById(R.id.loading_pb_bar);
        loading_tv_tip = (TextView) v.findViewById(R.id.loading_tv_tip);

        loading_pb_bar.setMax(100);
        loading_pb_bar.setProgress(0);
        return loadingDialog;
    }

    public void show() {
        dialog.show();
    }

    public void cancel() {
        dialog.cancel();
    }


    public void setProgress(int progress) {

        loading_pb_bar.setProgress(progress);

        handler.post(new Runnable() {
            @Override
            public void run() {
                loading_tv_progress.setText(loading_pb_bar.getProgress() * 100 / loading_pb_bar.getMax() + "%");
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) loading_ll_progress
                        .getLayoutParams();
                // Width is captured at its first positive value, the left margin once, before the
                // first shift. Each later shift is then measured from the original margin and does
                // not accumulate.
                if (pb_width <= 0) {
                    pb_width = loading_pb_bar.getWidth();
                }
                if (ll_left < 0) {
                    ll_left = lp.leftMargin;
                }
                // Percent first, then pixels, both with integer division: progress 30 of max 200
                // is 15%, and a 400 px bar gives a 60 px shift.
                int pos = (pb_width * (loading_pb_bar.getProgress() * 100 / loading_pb_bar.getMax())) / 100;

                lp.setMargins(ll_left + pos, lp.topMargin, lp.rightMargin, lp.bottomMargin);

                loading_ll_progress.setLayoutParams(lp);
            }
        });

    }

    public int getProgress() {
        return loading_pb_bar.getProgress();
    }

    /**
     * Values of 0 or less are ignored, so the max stays positive for the divisions in setProgress.
     */
    public void setMax(int max) {
        if (max > 0) {
            loading_pb_bar.setMax(max);
        }
    }

    public int getMax() {
        return loading_pb_bar.getMax();
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Created with the no-argument constructor when the object is built, so it is bound to that
     * thread's Looper; it only runs posted Runnables.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

}
