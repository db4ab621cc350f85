/*
 * Builds a promotional dialog whose icon, message and action label are chosen by an AlertType, and
 * whose action button opens an in-app web page. Callers make a Builder with a context and a type,
 * optionally register a close listener with setNegativeButton, then call create(). create()
 * inflates the layout, fills it for the type and wires the clicks. The action button reads
 * MainTabActivity.childBean when tapped to put the client key into the page URL, so that static
 * must be set by then. Back and outside touches do not close the dialog, so closing is left to the
 * close listener or to the caller.
 */
package cn.teltaren.yzt.util.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.yzt.MainTabActivity;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.extra.StudentWebDetailActivity;
import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.ServerUrl;

/**
 * @ClassName: DialogSummerVocation
 * @Description: 暑期活动提示
 */
public class DialogSummerVocation extends Dialog {

    /**
     * Uses the given style resource as the dialog theme; create() passes R.style.Dialog here.
     */
    public DialogSummerVocation(Context context, int theme) {
        super(context, theme);
    }

    public DialogSummerVocation(Context context) {
        super(context);
    }

    /**
     * 提示类型：
     * NEW 展示单词农场
     * VIP / NOVIP 展示单词农场活动
     */
    public enum AlertType {

        /**
         * NEW shows the first icon and the word-farm invite and links to URL_WORDFARM; VIP and
         * NOVIP differ only in icon and text, and both link to URL_WORDACTION.
         */
        NEW, VIP, NOVIP;

    }

    public static class Builder {
        private Context context;
        /**
         * Read both when the layout is filled and again inside the button's click handler, so it
         * decides both the content shown and the page opened.
         */
        AlertType type;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private View contentView;
        public boolean isCheck, isVip;

        /**
         * Neither argument is checked; a null type leaves the layout's own texts in place and
         * makes the action button do nothing when tapped.
         */
        public Builder(Context context, AlertType type) {
            this.type = type;
            this.context = context;
        }

        /**
         * Set a custom content view for the Dialog.
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the Dialog message positive button.
         *
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set
         * methods
         */
        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the Dialog message negative button.
         *
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set
         * methods
         */
        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            // Must be called before create(), which reads the listener once while wiring the close
            // area.
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public DialogSummerVocation create() {
            // Each call builds a new dialog and new views; listeners registered on this Builder
            // afterwards do not reach dialogs already created.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final DialogSummerVocation dialog = new DialogSummerVocation(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_sqhd, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            RelativeLayout layout1 = (RelativeLayout) layout
                    .findViewById(R.id.view_positiveButton);
            RelativeLayout layout2 = (RelativeLayout) layout.findViewById(R.id.view_context);
            RelativeLayout view_close = (RelativeLayout) layout.findViewById(R.id.view_close);

            TextView message = (TextView) layout.findViewById(R.id.message);
            ImageView titleicon_sq = (ImageView) layout.findViewById(R.id.titleicon_sq);
            Button positiveButton = (Button) layout.findViewById(R.id.positiveButton);
            // Exactly one branch runs for a non-null type and sets icon, message and button label;
            // the VIP and NOVIP messages go through Html.fromHtml so their font tags render the
            // highlighted phrase in colour.
            if (type == AlertType.NEW) {
                titleicon_sq.setImageResource(R.drawable.titleico_sq1);
                String tartget = "想成为农场主吗？学单词，种萝卜，赢勋章,好玩又有趣，单词农场给你全新体验~";
                message.setText(tartget);
                positiveButton.setText("立即体验>");
            } else if (type == AlertType.VIP) {
                message.setText(Html.fromHtml("这个暑假，和我一起<font color='#FF8B8B'>学单词，赢大奖吧! </font>VIP用户有机会获得丰厚的暑期大礼哦~"));
                titleicon_sq.setImageResource(R.drawable.titleico_sq2);
                positiveButton.setText("有奖品？去瞧瞧");
            } else if (type == AlertType.NOVIP) {
                message.setText(Html.fromHtml("即日起到8月31日开通语智通VIP服务，即可享受<font color='#FF8B8B'>当月开通，次月全额返还</font>优惠活动。还有丰厚的暑期大礼等你哦~开通次日即可生效"));
                titleicon_sq.setImageResource(R.drawable.titleico_sq3);
                positiveButton.setText("有大礼？去瞧瞧");
            }
            if (positiveButton != null) {
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String yzttoken = PreferencesUtils.getnewInstance(
                                context.getApplicationContext()).getPrvString("yzttoken", "")
                                .replace("+", "%2B").replace("/", "%2F");
                        if (type == AlertType.NEW) {
                            Intent intent = new Intent();
                            intent.setClass(context, StudentWebDetailActivity.class);
                            // For client key abc the URL is URL_WORDFARM followed by
                            // ?clientkey=abc&from=android&qksource=1; the action branch below
                            // builds the same query on URL_WORDACTION.
                            String url = ServerUrl.URL_WORDFARM + "?clientkey="
                                    + MainTabActivity.childBean.getClientKey() + "&from=android&qksource=1";
                            intent.putExtra("title", "单词农场");
                            intent.putExtra("url", url);
                            // The dialog stays open while the page starts; nothing in this handler
                            // dismisses it.
                            context.startActivity(intent);
                        } else if (type == AlertType.VIP || type == AlertType.NOVIP) {
                            Intent intent = new Intent();
                            intent.setClass(context, StudentWebDetailActivity.class);
                            String url = ServerUrl.URL_WORDACTION + "?clientkey="
                                    + MainTabActivity.childBean.getClientKey() + "&from=android&qksource=1";
                            intent.putExtra("title", "单词农场活动");
                            intent.putExtra("url", url);
                            context.startActivity(intent);
                        }
                    }
                });
            }

            // If no negative listener was registered before create(), the close area gets no click
            // handler.
            if (view_close != null && negativeButtonClickListener != null) {
                view_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The listener receives BUTTON_NEUTRAL as its which value and must dismiss
                        // the dialog itself if it should close.
                        negativeButtonClickListener.onClick(dialog,
                                DialogInterface.BUTTON_NEUTRAL);
                    }

                });
            }

            dialog.setContentView(layout);
            // swallow the back key so the dialog cannot be dismissed with it
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only events with repeat count 0 are consumed; repeated events from a held
                    // key return false and go on to default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        return true;
                    }
                    return false;
                }
            });
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // MATCH_PARENT stretches the window across the screen width, while the height follows
            // the content.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            // Together with the key listener, this means neither the back key nor a tap outside
            // closes the dialog.
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }
    }
}
