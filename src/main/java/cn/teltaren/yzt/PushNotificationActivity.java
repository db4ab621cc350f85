/*
 * Shows the title and message of one notice, taken from the title and msg extras that
 * NoticeService puts on the notification intent. It also offers a button that opens
 * MainTabActivity and closes this screen.
 */
package cn.teltaren.yzt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.teltaren.yzt.util.PublicUtils;

public class PushNotificationActivity extends Activity {

    private TextView tv_message, tv_title;
    private Button btn_action;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        PublicUtils.activityList.add(this);
        setContentView(R.layout.push_notification);
        this.btn_action = (Button) findViewById(R.id.btn_action);
        this.btn_action.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                // Compares the whole flag set, so NEW_TASK is carried over only when it is the
                // sole flag on the launching intent.
                if (Intent.FLAG_ACTIVITY_NEW_TASK == getIntent().getFlags()) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                intent.setClass(context, MainTabActivity.class);
                startActivity(intent);
                finish();
            }
        });
        this.tv_message = (TextView) findViewById(R.id.tv_notification);
        this.tv_title = (TextView) findViewById(R.id.lab_title);
        // Expects the launching intent to carry extras, as the intents built in NoticeService do.
        // An empty or missing title or msg keeps the layout's own text.
        Bundle bundle = getIntent().getExtras();
        String str_title = bundle.getString("title");
        String str_msg = bundle.getString("msg");
        if (!TextUtils.isEmpty(str_title)) {
            this.tv_title.setText(str_title);
        }
        if (!TextUtils.isEmpty(str_msg)) {
            this.tv_message.setText(str_msg);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stays 0 when the new intent has no extras. The id is only logged; the shown title and
        // message stay as they were set in onCreate.
        int hasMsgNotifyFlag = 0;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                hasMsgNotifyFlag = bundle.getInt("id");
            }
            Log.i("main tab msg=>", "" + hasMsgNotifyFlag);
        }
    }


    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate.
        PublicUtils.activityList.remove(this);
        super.onDestroy();
    }
}
