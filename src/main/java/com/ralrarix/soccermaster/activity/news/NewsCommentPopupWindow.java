/*
 * Shows a bottom-anchored popup for writing a comment on a news item, with a text box, a grid of
 * 35 smiley images, a delete key and a submit button. The popup is built on the first
 * showPopupWindow call, and later calls reuse it after clearing the text and hiding the smiley
 * panel. Tapping a smiley appends its bracketed code to the text with an image span drawn over it;
 * before sending, replaceImg turns each code into an HTML img tag, and startCommentTask posts it
 * with the ids stored by initData. A layout listener on the parent view guesses whether the soft
 * keyboard is open from a height gap and keeps isShow in step, which PushCommentShow and
 * PushCommentHidden read before toggling the keyboard. Without a login, submit opens the login
 * screen, and a LoginProxy callback sends the comment when the login result code is 1.
 */
package com.ralrarix.soccermaster.activity.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.activity.user.LoginProxy;
import com.ralrarix.soccermaster.activity.user.UserLoginActivity;
import com.ralrarix.soccermaster.bean.BrowBean;
import com.ralrarix.soccermaster.bean.NewsBean;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsCommentPopupWindow {
    private Context mContext;
    private View parentView;
    private PopupWindow mPopupWindow;
    /**
     * Passed to VolleyUtil as the request tag for the comment post.
     */
    private String mTAG = "";
    private EditText mCommentContent;
    private TextView mCommentSubmit;
    /**
     * Set by initData and sent as newsid, preplyid, puserid and categoryid; categoryid starts at
     * 1, the others at 0.
     */
    private int id = 0;
    private int preplyid = 0;
    private int puserid = 0;
    private int categoryid = 1;
    /**
     * True while a submit-button post is in flight so a second tap only shows a toast; every
     * HttpListener callback sets it back to false.
     */
    private boolean isPostCommenting = false;
    private LinearLayout layoutPopbg;
    /**
     * Receives a message with what = 99 after a comment is posted successfully.
     */
    private Handler mHandler;
    private RelativeLayout browInsert;

    /**
     * Pixel size of each smiley bitmap, taken from getScaleWidth; height is set equal to width, so
     * the images are square.
     */
    private int scaleWidth = 0;
    private int scaleHeight = 0;
    /**
     * Set when the smiley panel opens, so that the layout pass in which the keyboard closes does
     * not dismiss the popup; cleared after each handled layout pass.
     */
    private boolean clickShow = false;
    /**
     * Debounce flag: layout passes are ignored while it is true, and ThreadShow clears it 600 ms
     * after a handled pass.
     */
    private boolean doubleClick = false;

    /**
     * Best guess of whether the soft keyboard is open, because toggleSoftInput flips state rather
     * than setting it.
     */
    private boolean isShow = false;

    /**
     * Parallel to mSmileySrcArrays by index, so the i-th code names the i-th drawable; both hold
     * 35 entries.
     */
    private final String[] mSmileyCodeArrays = {"001", "002", "003", "004", "005", "006", "007",
            "008", "009", "010", "011", "012", "013", "014", "015", "016", "017", "018", "019", "020",
            "021", "022", "023", "024", "025", "026", "027", "028", "029", "030", "031", "032", "033",
            "034", "035"};

    private final int[] mSmileySrcArrays = new int[]{R.drawable.liebao_001, R.drawable.liebao_002,
            R.drawable.liebao_003, R.drawable.liebao_004, R.drawable.liebao_005,
            R.drawable.liebao_006, R.drawable.liebao_007, R.drawable.liebao_008,
            R.drawable.liebao_009, R.drawable.liebao_010, R.drawable.liebao_011,
            R.drawable.liebao_012, R.drawable.liebao_013, R.drawable.liebao_014,
            R.drawable.liebao_015, R.drawable.liebao_016, R.drawable.liebao_017, R.drawable.liebao_018,
            R.drawable.liebao_019, R.drawable.liebao_020, R.drawable.liebao_021, R.drawable.liebao_022,
            R.drawable.liebao_023, R.drawable.liebao_024, R.drawable.liebao_025, R.drawable.liebao_026,
            R.drawable.liebao_027, R.drawable.liebao_028, R.drawable.liebao_029, R.drawable.liebao_030,
            R.drawable.liebao_031, R.drawable.liebao_032, R.drawable.liebao_033, R.drawable.liebao_034,
            R.drawable.liebao_035};

    /**
     * Filled by initPopupWindow; the adapter, textAddBrow, textDelete and replaceImg all read it
     * by the same index as the arrays.
     */
    private ArrayList<BrowBean> listSmile = new ArrayList<>();

    public NewsCommentPopupWindow() {
        scaleWidth = getScaleWidth();
        scaleHeight = scaleWidth;
    }

    /**
     * Watches every layout change of ParentView to track the soft keyboard and close the popup
     * when the keyboard goes away.
     */
    public NewsCommentPopupWindow(Context context, Handler mHandler, String TAG, final View ParentView) {
        this.mContext = context;
        this.mHandler = mHandler;
        this.mTAG = TAG;
        this.parentView = ParentView;
        scaleWidth = getScaleWidth();
        scaleHeight = scaleWidth;

        ParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Handles at most one layout pass per 600 ms window, since one keyboard change can
                // trigger several passes.
                if (!doubleClick) {
                    doubleClick = true;
                    new Thread(new ThreadShow()).start();
                    // A large gap between root and view height means the soft keyboard is up
                    int heightDiff = ParentView.getRootView().getHeight() - ParentView.getHeight();
                    // A gap of 100 px or less counts as keyboard closed; for example root 1920 and
                    // view 1920 gives 0 (closed), while view 1100 gives 820 (open).
                    if (heightDiff <= 100) {
                        isShow = false;
                        // Skipped when the keyboard closed because the smiley panel was opened, so
                        // the popup stays up.
                        if (!clickShow) {
                            dismissPopupWindow();
                        }
                    } else {
                        isShow = true;
                    }
                    clickShow = false;
                }
            }
        });
    }

    /**
     * Stores the ids used by the next startCommentTask call; they stay until initData is called
     * again.
     */
    public void initData(int NewsId, int PreplyId, int PuserId, int Categoryid) {
        id = NewsId;
        preplyid = PreplyId;
        puserid = PuserId;
        categoryid = Categoryid;
    }

    /**
     * Reuses a built popup that is not showing; otherwise builds and shows it, then opens the
     * keyboard if isShow says it is closed.
     */
    public void showPopupWindow() {
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            if (browInsert.getVisibility() == View.VISIBLE) {
                browInsert.setVisibility(View.GONE);
            }
            mCommentContent.setText("");
            mPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        } else {
            initPopupWindow();
        }
        PushCommentShow();
    }

    /**
     * Inflates the layout, shows it full-width at the bottom of parentView, then wires the text
     * box, smiley toggle, submit, delete key and smiley grid.
     */
    private void initPopupWindow() {
        final View popupWindow = LayoutInflater.from(mContext).inflate(R.layout.news_push_replay_brow, null);
        layoutPopbg = (LinearLayout) popupWindow.findViewById(R.id.layout_popbg);
        // Tapping the background area of the layout closes the popup.
        layoutPopbg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
            }
        });
        mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Focusable so the EditText can take keyboard input; ADJUST_RESIZE lets the popup move
        // above the keyboard.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);


        mCommentSubmit = (TextView) popupWindow.findViewById(R.id.brow_submit_comment);
        mCommentContent = (EditText) popupWindow.findViewById(R.id.brow_comment_content);
        browInsert = (RelativeLayout) popupWindow.findViewById(R.id.brow_insert);
        // Consumes every touch event; on finger up it hides the smiley panel and opens the
        // keyboard instead.
        mCommentContent.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (browInsert.getVisibility() == View.VISIBLE) {
                            browInsert.setVisibility(View.GONE);
                        }
                        PushCommentShow();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        ImageView browShow = (ImageView) popupWindow.findViewById(R.id.brow_show);
        // Opening the smiley panel hides the keyboard and sets clickShow so the layout listener
        // does not dismiss the popup as the keyboard closes.
        browShow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (browInsert.getVisibility() != View.VISIBLE) {
                    browInsert.setVisibility(View.VISIBLE);
                    PushCommentHidden();
                    clickShow = true;
                }
            }
        });

        // Checks run in order: a post already in flight, empty text, then login state.
        mCommentSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPostCommenting) {
                    showToast(mContext.getResources().getString(R.string.news_comment_tip2));
                    return;
                }
                if (TextUtils.isEmpty(mCommentContent.getText().toString())) {
                    showToast(mContext.getResources().getString(R.string.news_comment_tip));
                    return;
                }
                AppData appData = AppData.getInstance();
                if (appData.isUserLogin()) {
                    isPostCommenting = true;
                    startCommentTask();
                } else {
                    // The callback is registered before login starts; the text stays in
                    // mCommentContent, which startCommentTask reads after login.
                    LoginProxy.getInstance(mContext).registerCallback(loginCallback);
                    mContext.startActivity(new Intent(mContext, UserLoginActivity.class));
                    closePopupWindow();
                }
            }
        });
        LinearLayout layoutDel = (LinearLayout) popupWindow.findViewById(R.id.brow_delete);
        // Delete key: highlight on press, restore and delete on release, restore only on cancel.
        layoutDel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundResource(R.color.news_item_title_selected);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundResource(R.drawable.brow_border_left);
                        textDelete();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundResource(R.drawable.brow_border_left);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        GridView browImages = (GridView) popupWindow.findViewById(R.id.brow_content);

        // Builds one BrowBean per index; index 0 gives code "[#l_001]", name "liebao_001" and an
        // img tag ending in liebao_001.png. Every code is 8 characters, which textDelete relies
        // on.
        for (int i = 0; i < mSmileySrcArrays.length; i++) {
            BrowBean browBean = new BrowBean();
            browBean.setId(mSmileySrcArrays[i]);
            browBean.setCode("[#l_" + mSmileyCodeArrays[i] + "]");
            browBean.setName("liebao_" + mSmileyCodeArrays[i]);
            browBean.setImage("<img class='brow' src='../../static/img/app/liebao/liebao_" + mSmileyCodeArrays[i] + ".png'/>");
            listSmile.add(browBean);
        }

        BrowListAdapter browListAdapter = new BrowListAdapter(mContext);
        browImages.setAdapter(browListAdapter);
    }

    /**
     * Unlike dismissPopupWindow, this also resets isShow to false.
     */
    private void closePopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            isShow = false;
        }
    }

    public void unRegisterCallback() {
        LoginProxy.getInstance(mContext).unRegisterCallback(loginCallback);
    }

    /**
     * Returns true only when the popup existed, was showing and has now been dismissed.
     */
    public Boolean dismissPopupWindow() {
        Boolean isDissmis=false;
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            isDissmis=true;
        }

        return isDissmis;
    }

    /**
     * Only toggles when isShow says the keyboard is closed, because toggleSoftInput would
     * otherwise hide it.
     */
    private void PushCommentShow() {
        if (!isShow) {
            mCommentContent.requestFocus();
            InputMethodManager imm = (InputMethodManager) mCommentContent.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Only toggles when isShow says the keyboard is open, so the toggle hides it.
     */
    private void PushCommentHidden() {
        if (isShow) {
            InputMethodManager imm = (InputMethodManager) mCommentContent.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only onLoginFinished acts: on result code 1 it sends the pending comment and unregisters
     * itself so later logins do not send it again.
     */
    private LoginProxy.LoginCallback loginCallback = new LoginProxy.LoginCallback() {
        @Override
        public void onLoginStart(String loginType, int requestCode) {

        }

        @Override
        public void onLoginFinished(String loginType, int resCode, String resMsg, int requestCode) {
            if (resCode == 1) {
                startCommentTask();
                LoginProxy.getInstance(mContext).unRegisterCallback(loginCallback);
            }
        }

        @Override
        public void onLogout() {

        }
    };

    /**
     * Builds a JSON object with the ids and the comment, then posts it as the "params" field
     * alongside action "511". A JSONException is only printed, so the JSON may be partial.
     */
    private void startCommentTask() {
        Map<String, String> params = new HashMap<String, String>();
        JSONObject param = new JSONObject();
        try {
            param.put("newsid", id);
            param.put("preplyid", preplyid);
            param.put("puserid", puserid);
            param.put("categoryid", categoryid);
            String content = replaceImg(mCommentContent.getText().toString());
            // Content goes out with smiley codes already replaced by HTML img tags.
            param.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("action", "511");
        params.put("params", param.toString());
        VolleyUtil.sendStringRequestByPost(mContext, mTAG, params, NewsBean.class, new HttpListener<NewsBean>() {

            @Override
            public void onSuccess(NewsBean result) {
                // On success: show the server message, close the popup, notify the handler with
                // 99, then clear the in-flight flag.
                showToast(result.getMsg());
                closePopupWindow();
                Message msg = new Message();
                msg.what = 99;
                mHandler.sendMessage(msg);
                isPostCommenting = false;
            }

            @Override
            public void onCodeError(int code, String msg) {
                showToast(msg);
                isPostCommenting = false;
            }

            // Network errors and exceptions clear the flag without telling the user.
            @Override
            public void onVolleyError(VolleyError netError) {
                isPostCommenting = false;
            }

            @Override
            public void onException(Exception e) {
                isPostCommenting = false;
            }
        });
    }

    /**
     * Replaces every occurrence of each code; for example "Hi[#l_003]" becomes "Hi" followed by
     * the liebao_003 img tag, and typed codes are replaced the same way.
     */
    private String replaceImg(String html) {
        for (int i = 0; i < listSmile.size(); i++) {
            BrowBean browBean = listSmile.get(i);
            html = html.replace(browBean.getCode(), browBean.getImage());
        }
        return html;
    }


    /**
     * Feeds the smiley grid: 35 items, getItem returns the drawable id and getItemId is always 0.
     */
    class BrowListAdapter extends BaseAdapter {
        private Context mcontext;

        public BrowListAdapter(Context mcontext) {
            this.mcontext = mcontext;
        }

        @Override
        public int getCount() {
            return mSmileySrcArrays.length;
        }

        @Override
        public Object getItem(int position) {
            return mSmileySrcArrays[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int img = listSmile.get(position).getId();
            // Inflates a fresh view for every position instead of reusing convertView.
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.brow_item_image, null);
            ImageView itemImage = (ImageView) convertView.findViewById(R.id.item_image);
            itemImage.setBackgroundResource(img);
            LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.brow_item_image);
            // Highlights on press; on release restores white and inserts the smiley at this
            // position.
            itemLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.setBackgroundResource(R.color.news_item_title_selected);
                            break;
                        case MotionEvent.ACTION_UP:
                            v.setBackgroundResource(R.color.white);
                            textAddBrow(position);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            v.setBackgroundResource(R.color.white);
                            break;
                        default:
                            break;
                    }

                    return true;
                }
            });
            return convertView;
        }

    }

    /**
     * Skips the insert if it would push the text past 200 characters; for example 193 + 8 = 201 is
     * refused. The scaled bitmap is cached on the BrowBean after first use.
     */
    private void textAddBrow(int position) {
        BrowBean browBean = listSmile.get(position);
        if (mCommentContent.getText().length() + browBean.getCode().length()<=200) {
            SpannableString ss = new SpannableString(browBean.getCode());
            Bitmap bitmap = browBean.getBitmap();
            if (bitmap == null) {
                bitmap = zoomDrawable(browBean.getId(), scaleWidth, scaleHeight);
                browBean.setBitmap(bitmap);
            }
            if (bitmap != null) {
                ImageSpan imageSpan = new ImageSpan(bitmap, ImageSpan.ALIGN_BASELINE);
                // The span covers the whole code, so the display shows the image while the text
                // still holds the code for replaceImg.
                ss.setSpan(imageSpan, 0, browBean.getCode().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mCommentContent.getText().append(ss);
        }
    }

    /**
     * Deletes before the cursor: if the 8 characters there form a smiley code, all 8 go, else one.
     * For "ab[#l_012]" with the cursor at 10, substring(2, 10) is "[#l_012]", so positions 2 to 10
     * are removed; with the cursor at 0 nothing happens.
     */
    private void textDelete() {
        int index = mCommentContent.getSelectionStart();
        if (index > 0) {
            Editable edit_text = mCommentContent.getText();
            boolean isBrow = false;
            if (index >= 8) {
                String str = edit_text.toString().substring(index - 8, index);
                isBrow = isIn(str, listSmile);
            }
            if (isBrow) {
                mCommentContent.getText().delete(index - 8, index);
            } else {
                mCommentContent.getText().delete(index - 1, index);
            }
        }
    }


    /**
     * Linear search by exact code match; returns false for a null or empty list.
     */
    private static boolean isIn(String substring, ArrayList<BrowBean> source) {
        if (source == null || source.size() == 0) {
            return false;
        }
        for (int i = 0; i < source.size(); i++) {
            BrowBean browBean = source.get(i);
            if (browBean.getCode().equals(substring)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decodes the drawable and scales it to exactly w by h with filtering; a 120 by 120 source
     * scaled to 80 uses a factor of about 0.667 on each axis.
     */
    private Bitmap zoomDrawable(int drawImg, int w, int h) {
        Bitmap oldbmp = BitmapFactory.decodeResource(mContext.getResources(), drawImg);
        int width = oldbmp.getWidth();
        int height = oldbmp.getHeight();
        float scaleWidth = ((float) w) / width;
        float scaleHeight = ((float) h) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true);
    }

    /**
     * 80 px at a 720 px wide screen, changing 1.41 times as fast as the width ratio. For 1080: 1.5
     * gives (0.5 × 1.41) + 1 = 1.705, and 80 × 1.705 = 136. For 480: 0.667 gives about 0.53, which
     * yields 42.
     */
    private int getScaleWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        double j = ((mScreenWidth / (float) 720) - 1) * 1.41 + 1;
        return (int) (80 * j);
    }

    /**
     * Runs on its own thread, sleeping 600 ms before clearing doubleClick so the layout listener
     * handles the next pass.
     */
    class ThreadShow implements Runnable {

        @Override
        public void run() {
            try {
                Thread.sleep(600);
                doubleClick = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
