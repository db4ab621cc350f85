/*
 * Shows a full-screen prompt with a message and two buttons, and reports the user's choice through
 * the nested Handler interface. The Builder stores the message and Handler, and create() inflates
 * the layout and wires the buttons. Continue calls contiune() and then closes the dialog. The back
 * button calls backAction() but leaves closing to the Handler. The hardware back key closes the
 * dialog without calling the Handler.
 */
package cn.teltaren.yzt.util.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.teltaren.yzt.R;

public class DialogListenTest extends Dialog {
    public DialogListenTest(Context context) {
        super(context);
    }

    public DialogListenTest(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Collects the message and callback; create() must be called to get the dialog.
     */
    public static class Builder {
        private View contentView;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private Context context;
        public boolean isVip;
        /**
         * This is the nested Handler interface declared below, not the Android message handler.
         */
        private Handler handler;
        public boolean isCheck;
        String conStr = "";

        /**
         * conStr becomes the dialog's message text, and handlerACtion receives both button
         * callbacks.
         */
        public Builder(Context context,String conStr, Handler handlerACtion) {
            handler =handlerACtion;
            this.conStr =conStr;
            this.context = context;
        }
        //设置里面的View
        public Builder setContentView(View v) {
            contentView = v;
            return this;
        }
        //设置确定键监听器
        public Builder setPositiveButton(
                DialogInterface.OnClickListener listener) {
            positiveButtonClickListener = listener;
            return this;
        }
        //设置取消键监听器--即右边键
        public Builder setNegativeButton(
                DialogInterface.OnClickListener listener) {
            negativeButtonClickListener = listener;
            return this;
        }
        //创建式样
        public DialogListenTest create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final DialogListenTest dialog = new DialogListenTest(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_listen_test, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Button backbtn = (Button) layout.findViewById(R.id.btn_back);
            Button contiueBtn = (Button) layout.findViewById(R.id.btn_contiue);
            TextView message = (TextView) layout.findViewById(R.id.message);
            message.setText(conStr);
            dialog.setContentView(layout);
            contiueBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.contiune();
                    dialog.dismiss();
                }
            });
            // The dialog stays open here; the Handler's backAction() decides what happens next.
            backbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.backAction();
                }
            });
            // The first back press closes the dialog and consumes the key, without notifying the
            // Handler.
            dialog.setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {
                        dialog.dismiss();
                        result = true;
                    }
                    return result;
                }
            });
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }
    }

    /**
     * Callback for the two buttons: backAction() for the back button, contiune() for the continue
     * button.
     */
    public interface Handler {
        void backAction();

        void contiune();
    }
}
