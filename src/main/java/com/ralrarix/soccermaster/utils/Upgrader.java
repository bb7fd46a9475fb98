/*
 * Checks a server for a newer app build and for a new H5 bundle, asks the user what to do, and
 * downloads the result. doUpdate posts action 1 and compares the returned version code with
 * AppData's. It then shows an optional or a forced dialog, and accepting leads to downFile on a
 * worker thread, which streams the APK into app file storage and passes control through the
 * main-thread handler to an install intent. The loading dialog, isCancelDownload and isMustUpgrade
 * are shared between the dialogs and the download thread. h5Update runs on its own, fetching a zip
 * into the cache directory and unzipping it there.
 */
package com.ralrarix.soccermaster.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.bean.UpdateBean;
import com.ralrarix.soccermaster.common.HttpConfig;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.ralrarix.soccermaster.view.CustomDialog;
import com.ralrarix.soccermaster.view.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context must be an Activity whenever exitConfirm or update runs, because both cast it in
 * order to finish the screen.
 */
public class Upgrader {

    private static final String TAG = "Upgrader";
    private static final String UPGRADE_FILE_NAME = "upgradeFile";
    /**
     * Set by the loading dialog's cancel listener and polled by the download thread after each
     * chunk; downFile resets it to false at the start of every download.
     */
    boolean isCancelDownload;
    private Context ctx;
    /**
     * Records whether the last check returned a forced update (-1), so that a cancelled download
     * repeats the check instead of simply stopping.
     */
    boolean isMustUpgrade;
    LoadingDialog pBar;
    /**
     * Formats only the calendar day, so the once-a-day guard ignores the time of the check.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private SharedPreferences sp;
    /**
     * Created without a looper argument, so it posts to the thread that constructs the Upgrader;
     * down() relies on that thread being the main thread.
     */
    private Handler handler = new Handler();

    public Upgrader(Context ctx) {
        this.ctx = ctx;
        sp = ctx.getSharedPreferences(UPGRADE_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The empty default never equals a formatted date, so the first call always checks. The date
     * is written only when the server offers a newer version, so on days with no offer every call
     * checks again.
     */
    public void doUpdate() {
        String last_upgrade = sp.getString("last-upgrade", "");
        String today = sdf.format(new Date());

        if (last_upgrade.equals(today))
            return;

        doUpdate(false);
    }

    /**
     * showTip turns on the toasts for "already current" and for server error codes; with false,
     * those outcomes stay silent.
     */
    public void doUpdate(final boolean showTip) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "1");
        map.put("params", "{}");
        VolleyUtil.sendStringRequestByPost(ctx, TAG, map, UpdateBean.class, new HttpListener<UpdateBean>() {
            @Override
            public void onSuccess(UpdateBean updateBean) {
                UpdateBean.JsonData jsonData = updateBean.getData();
                if(jsonData != null)
                {
                    // Example: a server vercode of 12 against an app code of 11 goes on to the
                    // bupdate switch, while 11 or lower falls to the else branch.
                    if (jsonData.getVercode() > AppData.getAPPVERSIONCODE()) {
                        if (jsonData.getBupdate() == -1) {
                            isMustUpgrade = true;
                            // The server sends line breaks as the two characters backslash and n,
                            // and replace turns each pair into a real newline.
                            doForcedVersionUpdate(jsonData.getMessage().replace("\\n", "\n"), jsonData.getApkname());
                        } else if (jsonData.getBupdate() == 1) {
                            isMustUpgrade = false;
                            doNewVersionUpdate(jsonData.getMessage().replace("\\n", "\n"), jsonData.getApkname());
                        } else if (jsonData.getBupdate() == 0) {
                        }

                        // This runs for bupdate 0 as well, so an update that shows no dialog still
                        // suppresses further automatic checks for the rest of the day.
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("last-upgrade", sdf.format(new Date())
                        );
                        edit.commit();
                    } else {
                        if (showTip) {
                            Toast.makeText(ctx, R.string.check_update_tip, Toast.LENGTH_SHORT).show();
                        }
                    }
                } 
            }
            @Override
            public void onCodeError(int code, String msg) {
                if(showTip) {
                    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                }
            }
            // Network failures and parse exceptions are dropped without any message, even when
            // showTip is true.
            @Override
            public void onVolleyError(VolleyError volleyError) {
            }
            @Override
            public void onException(Exception e) {
            }
        });
    }

    /**
     * Unlike doUpdate, this passes the raw response to the caller without comparing versions or
     * storing the check date, and the listener gets no call on any error.
     */
    public void checkUpdate(final UpgraderListener upgraderListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "1");
        map.put("params", "{}");
        VolleyUtil.sendStringRequestByPost(ctx, TAG, map, UpdateBean.class, new HttpListener<UpdateBean>() {
            @Override
            public void onSuccess(UpdateBean updateBean) {
                if (upgraderListener != null) {
                    upgraderListener.onCheckVersion(updateBean);
                }
            }
            @Override
            public void onCodeError(int code, String msg) {
            }
            @Override
            public void onVolleyError(VolleyError volleyError) {
            }
            @Override
            public void onException(Exception e) {
            }
        });
    }

    /**
     * Optional update: the upgrade_dialog_donot button only closes the dialog, while the
     * upgrade_dialog_ok button closes it and starts the download.
     */
    private void doNewVersionUpdate(String mes, final String name) {
        CustomDialog dialog = new CustomDialog.Builder(ctx).setTitle(R.string.upgrade_dialog_title).setMessage(mes)
                .setPositiveButton(R.string.upgrade_dialog_donot, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.upgrade_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        doUpdate(name);
                    }
                }).createCustomDialog();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Forced update: it is made non-cancelable, and declining leads to exitConfirm, which either
     * finishes the Activity or reopens this dialog. The two methods call each other, so the prompt
     * keeps coming back until the user downloads or leaves.
     */
    private void doForcedVersionUpdate(final String mes, final String name) {
        CustomDialog dialog = new CustomDialog.Builder(ctx).setTitle(R.string.upgrade_dialog_title).setMessage(mes)
                .setPositiveButton(R.string.upgrade_dialog_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exitConfirm(mes, name);
                    }
                }).setNegativeButton(R.string.upgrade_dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        doUpdate(name);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        dialog.cancel();
                        exitConfirm(mes, name);
                    }
                }).createCustomDialog();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Confirms leaving the app: "no" reopens the forced dialog and "yes" finishes the Activity.
     * Cancelling through the listener set below also reopens the forced dialog.
     */
    private void exitConfirm(final String mes, final String name) {
        CustomDialog dialog = new CustomDialog.Builder(ctx).setTitle(R.string.upgrade_dialog_tip)
                .setMessage(R.string.upgrade_dialog_exit_msg).setPositiveButton(R.string.upgrade_dialog_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        doForcedVersionUpdate(mes, name);
                    }
                })
                .setNegativeButton(R.string.upgrade_dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        ((Activity) ctx).finish();
                    }
                }).setMessageIcon(R.drawable.message_icon).createCustomDialog();

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                doForcedVersionUpdate(mes, name);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Each download gets a fresh loading dialog, made cancelable so that the back key sets
     * isCancelDownload, which the worker thread sees after its next chunk.
     */
    private void doUpdate(final String name) {
        pBar = new LoadingDialog(ctx);
        pBar.getDialog().setCancelable(true);
        pBar.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                isCancelDownload = true;
            }
        });
        // The APK name from the server is appended to the fixed base URL.
        downFile(HttpConfig.UPDATE_APK_SERVER + name);
    }

    /**
     * pBar.show runs on the calling thread before the worker starts, so this must be called from
     * the UI thread.
     */
    void downFile(final String url) {
        pBar.show();
        // Reset before the thread starts, so a cancel left over from an earlier download does not
        // stop this one.
        isCancelDownload = false;
        new Thread() {
            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);

                    HttpEntity entity = response.getEntity();
                    // Progress is counted in kilobytes: a 3,145,728-byte body gives a max of 3072.
                    // When the server sends no length, getContentLength returns -1, the max
                    // becomes 0, and the check below never passes, so the bar does not move.
                    int pBarmax = ((int) entity.getContentLength()) / 1024;
                    pBar.setMax(pBarmax);
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        // in the app's own files, which the installer may read but no other app may replace
                        fileOutputStream = ctx.openFileOutput(HttpConfig.UPDATE_SAVENAME, Context.MODE_WORLD_READABLE);
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                            // Keeps progress strictly below the max; the final partial kilobyte is
                            // not shown.
                            if ((pBar.getMax()) > (count / 1024)) {
                                pBar.setProgress(count / 1024);
                            }
                            // Checked after the chunk is written, so a cancelled download leaves a
                            // partial file, which is then not installed.
                            if (isCancelDownload)
                                break;
                        }
                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    // A completed download goes on to install, while a cancelled forced update
                    // repeats the server check, which shows the forced dialog again if the server
                    // still requires it.
                    if (!isCancelDownload) {
                        down();
                    } else if (isMustUpgrade) {
                        doUpdate(false);
                    }
                } catch (IOException e) {
                    // On an I/O failure the loading dialog is closed and nothing is retried.
                    e.printStackTrace();
                    pBar.cancel();
                }
            }
        }.start();
    }

    /**
     * Switches to the handler's thread, because dismissing dialogs and starting an activity are UI
     * work.
     */
    void down() {
        handler.post(new Runnable() {
            public void run() {
                pBar.cancel();
                update();
            }
        });
    }

    /**
     * Opens the saved APK through a file Uri with the package MIME type so the system installer
     * handles it, then finishes the current Activity.
     */
    void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(ctx.getFileStreamPath(HttpConfig.UPDATE_SAVENAME)),
                "application/vnd.android.package-archive");
        ctx.startActivity(intent);
        ((Activity) ctx).finish();
    }

    /**
     * Runs only when a positive H5 version is known; it sends that version as verh5 with type 1 so
     * the server can reply with a zip name.
     */
    public void h5Update() {
        if (AppData.H5VERSIONCODE> 0) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("action", "1");


            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", 1);
                jsonObject.put("verh5", AppData.H5VERSIONCODE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            map.put("params", jsonObject.toString());
            VolleyUtil.sendStringRequestByPost(ctx, TAG, map, UpdateBean.class, new HttpListener<UpdateBean>() {
                @Override
                public void onSuccess(UpdateBean bean) {
                    // A missing data object or an empty zipname means there is nothing to fetch.
                    if (bean.getData() != null && !TextUtils.isEmpty(bean.getData().getZipname())) {
                        downH5file(bean.getData().getZipname());
                    }
                }
                @Override
                public void onCodeError(int code, String msg) {
                    Logger.e("onCodeError", "code = " + code + ", msg = " + msg);
                }
                @Override
                public void onVolleyError(VolleyError volleyError) {
                }
                @Override
                public void onException(Exception e) {
                }
            });
        }
    }

    /**
     * Writes under the name the server gave, inside the cache directory, replacing any earlier
     * file of the same name. There is no progress display and no cancel.
     */
    private void downH5file(final String zipfile) {
        new Thread() {
            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(HttpConfig.UPDATE_H5_SERVER + zipfile);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    InputStream is = entity.getContent();
                    if (is != null) {
                        File file = new File(ctx.getCacheDir(), zipfile);
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                        }
                        fileOutputStream.flush();
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        Logger.e("downH5file", "file = " + file.getAbsolutePath() );
                        // Unzipping runs on this worker thread after the output stream is closed,
                        // so it reads the complete file.
                        Decompress.unzip(ctx, file.getAbsolutePath(), null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Callback for checkUpdate; it receives the server bean only when the request succeeds.
     */
    public interface UpgraderListener {
        public void onCheckVersion(UpdateBean updateBean);
    }
}
