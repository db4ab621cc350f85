/*
 * Builds an update prompt whose button starts UpgradeService to fetch the package at the URL given
 * to the Builder, shows a toast and dismisses the dialog. create() inflates the layout and stores
 * the message, title and close views in Builder fields. setTitle, setContext and hideCloseBtn
 * write to those fields, so they work only after create() has run and act on the most recently
 * created dialog. The close area calls the listener from setNegativeButton, which must be
 * registered before create(). The back key and outside touches do not close it.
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
import android.widget.Toast;

import cn.teltaren.yzt.R;
import cn.teltaren.yzt.UpgradeService;
import cn.teltaren.yzt.util.PreferencesUtils;

/*
 * 版本升级提示
 */
public class DialogUpdate extends Dialog {

    public DialogUpdate(Context context, int theme) {
        super(context, theme);
    }

    public DialogUpdate(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String downurl;
        private TextView message,dialog_title;
        /**
         * downURl is stored as given and sent to the service as the downurl extra on every tap.
         */
        public Builder(Context context, String downURl) {
            this.context = context;
            this.downurl = downURl;

        }

        /**
         * dialog_title is assigned only in create(), so calling this earlier throws
         * NullPointerException.
         */
        public void setTitle(String title)
        {
            dialog_title.setText(title);
        }
        /**
         * Sets the body as plain text, replacing the empty text create() put there.
         */
        public void setContext(String context)
        {
            message.setText(context);
        }

        private RelativeLayout view_close;
        /**
         * GONE hides the close area and frees its layout space; after that, the update button is
         * the way shown here to close the dialog.
         */
        public void hideCloseBtn()
        {
            view_close.setVisibility(View.GONE);
        }
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private View contentView;
        public boolean isCheck, isVip;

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
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public DialogUpdate create() {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final DialogUpdate dialog = new DialogUpdate(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_update, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            RelativeLayout layout1 = (RelativeLayout) layout
                    .findViewById(R.id.view_positiveButton);
            RelativeLayout layout2 = (RelativeLayout) layout.findViewById(R.id.view_context);
            // These views are kept in Builder fields, not locals, so the setters above can change
            // them after create() returns; a second create() points them at the newer dialog.
            view_close = (RelativeLayout) layout.findViewById(R.id.view_close);

            message = (TextView) layout.findViewById(R.id.message);
            ImageView titleicon_sq = (ImageView) layout.findViewById(R.id.titleicon_sq);
            final ImageView ico_check = (ImageView) layout.findViewById(R.id.ico_check);
            dialog_title = (TextView)layout.findViewById(R.id.dialog_title);
            Button btn_update = (Button)layout.findViewById(R.id.btn_update);
            String tartget = "";
            // The body starts empty until a caller fills it through setContext.
            message.setText(Html.fromHtml(tartget));
            final PreferencesUtils preference = PreferencesUtils.getnewInstance(context);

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
                    // key return false and go to default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        return true;
                    }
                    return false;
                }
            });
            btn_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap sends a fresh start request to UpgradeService carrying the stored
                    // downurl and the fixed title extra speaking.apk.
                    Intent intent = new Intent(context, UpgradeService.class);
                    intent.putExtra("downurl", downurl);
                    intent.putExtra("title", "speaking.apk");
                    context.startService(intent);
                    Toast.makeText(context, "正在后台下载中....", Toast.LENGTH_LONG).show();
                    // The service was started on the context, not the dialog, so dismissing here
                    // does not stop it; the toast is also shown on the context.
                    dialog.dismiss();
                }
            });
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // MATCH_PARENT stretches the window across the screen width, while the height follows
            // the content.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            // Together with the key listener, this means neither back nor an outside tap closes
            // the dialog.
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }
    }
}
