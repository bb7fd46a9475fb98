/*
 * Provides a dialog that shows only while its Context is usable, plus a Builder that collects
 * title, message, icon, up to three buttons and listeners, then inflates one layout and fills it.
 * createCustomDialog reads the Builder's fields when it runs, so every setter must be called
 * before it; later setter calls do not change a dialog already built. A button with no text or no
 * listener is hidden, and a String message takes priority over a custom content view.
 */
package com.ralrarix.soccermaster.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrarix.soccermaster.R;

public class CustomDialog extends Dialog {
    /**
     * Kept so show can check whether an owning Activity is finishing.
     */
    private Context mContext;

    public CustomDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    /**
     * Does nothing when the Context is null or is an Activity that is finishing, since adding a
     * dialog window for a finishing Activity can fail; any other Context shows normally.
     */
    @Override
    public void show() {

        if (mContext != null) {
            if (mContext instanceof Activity) {
                Activity activity = (Activity) mContext;
                if (!activity.isFinishing()) {
                    super.show();
                }
            } else {
                super.show();
            }
        }
    }

    public static class Builder {

        private Context context;
        private String message;//对话框内容

        private SpannableStringBuilder spannableMessage;//textview内容处理用:对于textview内容的处理，可以是文字大小，文字颜色 
        /**
         * Read only when a String message is set; the message is then parsed as HTML unless the
         * spannable flag is also on, which takes precedence.
         */
        private boolean isUseHtmlCode;
        private boolean isUseSpannableString;

        private String title;//标题 

        private String positiveButtonText;//确定按钮的text 
        private String negativeButtonText;//取消按钮的text 
        private String neutralButtonText;//中间按钮的text 

        private DialogInterface.OnClickListener positiveButtonClickListener;//确定按钮的onclick 
        private DialogInterface.OnClickListener negativeButtonClickListener;//取消按钮的onclick 
        private DialogInterface.OnClickListener neutralButtonClickListener;//中间按钮的onclick 

        /**
         * Icon resource id; the default -1, and also 0, leave the icon hidden because only values
         * above 0 are applied.
         */
        private int imgId = -1;//消息图标

        private View contentView;//自定义的contentView 
        private DialogInterface.OnCancelListener onCancelListener;

        public Builder(Context context) {

            this.context = context;
        }

        public Builder setMessage(String message) {

            this.message = message;

            return this;
        }

        /**
         * Unlike the setters returning Builder, this one returns void and cannot be chained.
         */
        public void setSpannableMessage(SpannableStringBuilder spannableMessage) {
            this.spannableMessage = spannableMessage;
        }

        public void setHtmlCode(boolean isUseHtmlCode) {
            this.isUseHtmlCode = isUseHtmlCode;
        }

        public void setIsUseSpannableString(boolean isUseSpannableString) {
            this.isUseSpannableString = isUseSpannableString;
        }

        /**
         * getText returns a CharSequence, so the cast to String needs the resource to be plain
         * text without styling.
         */
        public Builder setMessage(int message) {

            this.message = (String) context.getText(message);

            return this;
        }

        /**
         * Stores only the spannable text and leaves message as it was; the spannable is displayed
         * only if a String message is also set and setIsUseSpannableString(true) was called.
         */
        public Builder setMessage(SpannableStringBuilder message) {
            spannableMessage = message;
            return this;
        }

        public Builder setTitle(int title) {

            this.title = (String) context.getText(title);

            return this;
        }

        public Builder setTitle(String title) {

            this.title = title;

            return this;
        }

        public Builder setContentView(View v) {

            this.contentView = v;

            return this;
        }

        /**
         * Both text and listener are needed for the button to appear; the listener receives the
         * dialog and BUTTON_POSITIVE, and the dialog is not dismissed for it.
         */
        public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {

            this.positiveButtonText = (String) context.getText(positiveButtonText);

            this.positiveButtonClickListener = listener;

            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;

            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {

            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;

            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {

            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;

            return this;
        }

        public Builder setNeutralButton(int neutralButtonText, OnClickListener listener) {

            this.neutralButtonText = (String) context.getText(neutralButtonText);
            this.neutralButtonClickListener = listener;

            return this;
        }

        public Builder setNeutralButton(String neutralButtonText, OnClickListener listener) {

            this.neutralButtonText = neutralButtonText;
            this.neutralButtonClickListener = listener;

            return this;
        }

        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            this.onCancelListener = onCancelListener;

            return this;
        }

        public Builder setMessageIcon(int resId) {

            imgId = resId;

            return this;
        }

        /**
         * Requires the Context to be an Activity, because the screen width is read from its window
         * manager; another Context type makes the cast throw.
         */
        public CustomDialog createCustomDialog() {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final CustomDialog dialog = new CustomDialog(context, R.style.MyDialog);

            // Touching outside does not close it, but the back key cancels it, which runs any
            // OnCancelListener given to the Builder.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            View layout = inflater.inflate(R.layout.custom_dialog_layout, null);

            // 以下控制对话框的宽度
            Window dialogWindow = dialog.getWindow();
            // 屏幕宽度

            DisplayMetrics metrics = new DisplayMetrics();

            ((Activity)(context)).getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // 取得屏幕的分辩率
            int width = (int) (metrics.widthPixels * 0.5); // 宽度设置为屏幕宽度的一半

            // Width is half the screen in pixels, e.g. a 1080 px wide screen gives 540; only the
            // width is changed, the height keeps its current value.
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

            layoutParams.width = width;

            dialogWindow.setAttributes(layoutParams);

            // The layout is set as content here and again at the end without params; the views are
            // filled in between the two calls.
            dialog.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ((TextView) layout.findViewById(R.id.title_custom)).setText(title);

            // Without a listener, cancelling still closes the dialog but reports nothing.
            if (onCancelListener != null) {
                dialog.setOnCancelListener(onCancelListener);
            }

            // A button with text but no listener is hidden as well, so a plain close button needs
            // a listener that dismisses the dialog.
            if (positiveButtonText != null) {

                ((Button) layout.findViewById(R.id.positiveButton_btn_custom)).setText(positiveButtonText);

                if (positiveButtonClickListener != null) {
                    layout.findViewById(R.id.positiveButton_btn_custom).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Only forwards the click; the dialog stays open unless the listener
                            // dismisses it.
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                } else {
                    layout.findViewById(R.id.positiveButton_btn_custom).setVisibility(View.GONE);
                }
            } else {

                layout.findViewById(R.id.positiveButton_btn_custom).setVisibility(View.GONE);
            }

            if (neutralButtonText != null) {

                ((Button) layout.findViewById(R.id.neutralButton_btn_custom)).setText(neutralButtonText);

                if (neutralButtonClickListener != null) {
                    layout.findViewById(R.id.neutralButton_btn_custom).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            neutralButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                        }
                    });
                } else {

                    layout.findViewById(R.id.neutralButton_btn_custom).setVisibility(View.GONE);
                }
            } else {

                layout.findViewById(R.id.neutralButton_btn_custom).setVisibility(View.GONE);
            }

            if (negativeButtonText != null) {

                ((Button) layout.findViewById(R.id.negativeButton_btn_custom)).setText(negativeButtonText);

                if (negativeButtonClickListener != null) {
                    layout.findViewById(R.id.negativeButton_btn_custom).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                } else {

                    layout.findViewById(R.id.negativeButton_btn_custom).setVisibility(View.GONE);
                }
            } else {

                layout.findViewById(R.id.negativeButton_btn_custom).setVisibility(View.GONE);
            }

            // The close image cancels rather than dismisses, so the cancel listener fires just as
            // it does for the back key.
            layout.findViewById(R.id.img_dele_custom).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            // A String message wins over contentView; a custom view is added only when no String
            // message was set, after clearing whatever the layout put in that container.
            if (message != null) {

                if (isUseSpannableString) {

                    ((TextView) layout.findViewById(R.id.message_custom)).setText(spannableMessage);
                } else {

                    if (isUseHtmlCode) {

                        ((TextView) layout.findViewById(R.id.message_custom)).setText(Html.fromHtml(message));
                    } else {
                        ((TextView) layout.findViewById(R.id.message_custom)).setText(message);
                    }
                }

            } else if (contentView != null) {//如果contentView不为空则显示contentView

                ((LinearLayout) layout.findViewById(R.id.content_custom)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content_custom)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            ImageView iv = (ImageView) layout.findViewById(R.id.image_custom);

            // The id is set as the view's background, not as its image source.
            if (imgId > 0) {

                iv.setBackgroundResource(imgId);

                iv.setVisibility(View.VISIBLE);
            } else {

                iv.setVisibility(View.GONE);
            }

            // Sets the same inflated view again, keeping the views filled in above; the dialog is
            // then ready for show.
            dialog.setContentView(layout);

            return dialog;
        }
    }

}
