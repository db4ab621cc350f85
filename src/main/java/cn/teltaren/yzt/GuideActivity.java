/*
 * Shows the guide layout and waits for its start button. The tap records that the guide has been
 * seen, opens the login screen and closes the guide. The activity joins PublicUtils.activityList
 * on create and leaves it on destroy, so the shared list holds it only while it lives.
 */
package cn.teltaren.yzt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.teltaren.yzt.util.PreferencesUtils;
import cn.teltaren.yzt.util.PublicUtils;

/**
 * First-run guide. Going on clears the sys pref showguide, so MainActivity opens LoginActivity
 * directly from then on.
 */
public class GuideActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		PublicUtils.activityList.add(this);
		Button btn_start = (Button) findViewById(R.id.btn_start);
		btn_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferencesUtils.getnewInstance(getApplicationContext()).putSysBoolean("showguide", false);
				startActivity(new Intent(GuideActivity.this, LoginActivity.class));
				// finish takes the guide off the back stack, so pressing back from login does not
				// land here again.
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		PublicUtils.activityList.remove(this);
		super.onDestroy();
	}
}
