/*
 * Builds the app's prompt dialog from values gathered on a Builder. create() inflates
 * custom_dialog, fills in the title and message, shows or hides the check box by isCheck, and
 * wires each button through bind. The Builder keeps the check box of the dialog it created last,
 * so getCheck reads that dialog's box, and it returns false before any create().
 */
package cn.teltaren.yzt.util.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.teltaren.yzt.R;

/**
 * The app's prompt: a title, a message, two buttons and, when isCheck is set, a check box.
 * A button shows only when its text was set; its listener dismisses the dialog itself.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title, message, checkText;
		private String positiveButtonText, negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;
		private CheckBox check;
		/** set before create() to show the check box */
		public boolean isCheck;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Unlike the other setters this returns nothing, so it cannot be chained; call it before
		 * create(), which copies the text onto the box.
		 */
		public void setCheckText(String checkText) {
			this.checkText = checkText;
		}

		/** whether the check box of the last created dialog is ticked */
		public boolean getCheck() {
			return check != null && check.isChecked();
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
			((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			// The box is kept in a field so getCheck can still read it after the dialog closes; a
			// later create() replaces it.
			check = (CheckBox) layout.findViewById(R.id.dialog_check);
			check.setVisibility(isCheck ? View.VISIBLE : View.GONE);
			check.setText(checkText);
			bind(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			bind(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * A button with null text is hidden and gets no listener. Otherwise a click passes the
		 * dialog and which (BUTTON_POSITIVE or BUTTON_NEGATIVE) to the listener, and with a null
		 * listener a click does nothing and the dialog stays open.
		 */
		private void bind(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
