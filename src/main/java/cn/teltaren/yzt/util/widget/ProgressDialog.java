package cn.teltaren.yzt.util.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.teltaren.yzt.R;

/**
 * The upload dialog: a line of text over a 0-100 progress bar; back does not close it.
 */
public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private ProgressDialog dialog;
		private ProgressBar progressBar;
		private TextView wisdom;

		public Builder(Context context) {
			this.context = context;
		}

		/** a new dialog each time; the getters below then act on it */
		public ProgressDialog create() {
			dialog = new ProgressDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
			progressBar = (ProgressBar) layout.findViewById(R.id.upload_progress);
			wisdom = (TextView) layout.findViewById(R.id.txt_wisdom);
			dialog.setContentView(layout);
			dialog.setCancelable(false);
			return dialog;
		}

		public ProgressBar getProgressBar() {
			return progressBar;
		}

		/** null keeps the dialog's own line */
		public void setWisDomText(String text) {
			if (text != null) {
				wisdom.setText(text);
			}
		}

		public void disssmiss() {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
