/*
 * Builds a notice about a grade promotion that reuses the update layout with a fixed message and a
 * checkbox-style row. Tapping the row toggles a per-child boolean in PreferencesUtils and swaps
 * the check icon, using the row's view tag as the current checked state. The close area calls the
 * listener from setNegativeButton, which must be set before create(). MainTabActivity.childBean
 * must be non-null whenever the row is tapped, because its child id forms the preference key.
 */
package cn.teltaren.yzt.util.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.yzt.MainTabActivity;
import cn.teltaren.yzt.R;
import cn.teltaren.yzt.util.PreferencesUtils;

/*
 * 升年级提示
 */
public class DialogUpgrade extends Dialog {

    public DialogUpgrade(Context context, int theme) {
        super(context, theme);
    }

    public DialogUpgrade(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private View contentView;
        public boolean isCheck, isVip;

        /**
         * Only the context is taken; the notice text is fixed inside create().
         */
        public Builder(Context context) {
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
        public DialogUpgrade create() {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final DialogUpgrade dialog = new DialogUpgrade(context, R.style.Dialog);
            // Inflates dialog_update, the same layout DialogUpdate uses, so that layout must also
            // hold btn_check and ico_check for the casts below.
            View layout = inflater.inflate(R.layout.dialog_update, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            RelativeLayout layout1 = (RelativeLayout) layout
                    .findViewById(R.id.view_positiveButton);
            RelativeLayout layout2 = (RelativeLayout) layout.findViewById(R.id.view_context);
            RelativeLayout view_close = (RelativeLayout) layout.findViewById(R.id.view_close);

            TextView message = (TextView) layout.findViewById(R.id.message);
            ImageView titleicon_sq = (ImageView) layout.findViewById(R.id.titleicon_sq);
            final LinearLayout btn_check = (LinearLayout) layout.findViewById(R.id.btn_check);
            final ImageView ico_check = (ImageView) layout.findViewById(R.id.ico_check);
            String tartget = "秋季新学期到来，平台已于2017年8月31日上午对所有用户进行了升年级处理，如果您的年级信息发生了有误的变化，或有任何疑问可联系客服400-000-0000进行处理。";
            message.setText(Html.fromHtml(tartget));
            final PreferencesUtils preference = PreferencesUtils.getnewInstance(context);
            // toggles the "already read" flag stored per child
            btn_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null tag means unchecked. The first tap on a new dialog always stores true
                    // under upgradeRead plus the child id (upgradeRead42 for child 42) and sets
                    // the tag; the next tap stores false and clears it.
                    if (btn_check.getTag() == null) {
                        preference.putPrvBoolean("upgradeRead" + MainTabActivity.childBean.getChildid(), true);
                        ico_check.setImageResource(R.drawable.checkbox_yes);
                        btn_check.setTag(true);
                    } else {
                        preference.putPrvBoolean("upgradeRead" + MainTabActivity.childBean.getChildid(), false);
                        btn_check.setTag(null);
                        ico_check.setImageResource(R.drawable.checkbox_no);
                    }
                }
            });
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

            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // MATCH_PARENT stretches the window across the screen width, while the height follows
            // the content.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            // Together with the key listener, this means neither the back key nor an outside tap
            // closes the dialog.
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }
    }
}
