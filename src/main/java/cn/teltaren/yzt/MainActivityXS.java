/*
 * Drives a spoken-sentence scoring demo: it makes sure the recording permission is granted,
 * creates a SingEngine through SingBase, and toggles a recording on each button press. Results and
 * state changes come back through the engine's ResultListener callbacks. These are posted to the
 * UI thread to update the button, the result text and the shared running flag. The running flag
 * decides whether the next press of the score button starts or stops a recording.
 */
package cn.teltaren.yzt;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.yzt.base.Util.SingBase;

import com.xs.SingEngine;

import org.json.JSONObject;

public class MainActivityXS extends Activity implements View.OnClickListener, SingEngine.ResultListener {
    private static final String TAG = "MainActivity";
    private Button recordButton;
    SingEngine engine;
    ProgressDialog mProgressDialog;
    TextView result_textview;

    Thread thread;
    /**
     * True from start() until a result, end or timeout callback clears it.
     */
    Boolean running = false;
    String tokenid;
    private Button button_replay;
    SingBase singBaseEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_xs);
        mProgressDialog = new ProgressDialog(this);
        result_textview = (TextView) findViewById(R.id.result);

        recordButton = (Button) findViewById(R.id.button_ceping);
        recordButton.setOnClickListener(this);
        button_replay=(Button)findViewById(R.id.button_replay);
        button_replay.setOnClickListener(this);
        singBaseEngine = new SingBase(this, this);
        // Without the permission the engine is not created here; onRequestPermissionsResult
        // creates it once the user grants it.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);

        } else {
            engine=singBaseEngine.initSingEngine();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    private void doNext(int requestCode, int[] grantResults) {

        if (requestCode == 1) {

            // 授权请求被中断时 grantResults 为空
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Uses the same request code 1 as the permission request made in onCreate.
                engine=singBaseEngine.initSingEngine();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.button_ceping:
                // While a recording is running, a second press stops the engine instead of
                // starting again; the button text is reset later by a callback.
                if (!running) {
                   start();
                } else {
                   singBaseEngine.stopEngine();

                }
                break;
            case R.id.button_replay:
                singBaseEngine.stopEngine();

                break;
        }
    }

    /**
     * Builds and configures an engine on a separate thread, with voice detection that waits 3000
     * ms for speech to begin and 1000 ms of silence to end. The progress dialog shown here is
     * dismissed in onReady.
     */
    private void initEngine() {

        mProgressDialog.show();
        thread = new Thread() {
            @Override
            public void run() {
                try {
                    engine = SingEngine.newInstance(MainActivityXS.this);
                    engine.setListener( MainActivityXS.this);
                    engine.setServerType("cloud");
                    engine.setOpenVad(true, "vad.0.1.bin");
                    engine.setFrontVadTime(3000L);
                    engine.setBackVadTime(1000L);
                    JSONObject cfg_init = engine.buildInitJson("YOUR_APP_KEY", "YOUR_SECRET_KEY");
                    engine.setNewCfg(cfg_init);
                    engine.newEngine();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    private void start() {
        // Set before starting so that a press during start-up is treated as a stop. If the engine
        // does not exist yet or start fails, the catch resets it.
        running = true;
        try {
            JSONObject request = new JSONObject();
            request.put("coreType", "en.sent.score");
            // Scores the spoken sentence against the reference text "good".
            request.put("refText", "good");
            request.put("rank", 100);
            JSONObject startCfg = engine.buildStartJson("guest", request);
            engine.setStartCfg(startCfg);
            engine.start();
            recordButton.setText("停止");
        } catch (Exception e) {
            running = false;
            e.printStackTrace();
        }
    }

    private void stop() {
        engine.stop();
        recordButton.setText("开始");
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onResult(final JSONObject jsonObject) {
        Log.w("Main--->", "-----onResult()-----");
        // Posted to the UI thread because it touches views and the running flag.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                running = false;
                Log.e(TAG, jsonObject.toString());
                result_textview.setText(jsonObject.toString());
            }
        });
    }


    @Override
    public void onEnd(final int i, final String s) {
        Log.w("Main--->", "-----onEnd()-----" + i + "," + s);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                running = false;
                recordButton.setText("开始");
                // Shows the end code and message as "code, message".
                result_textview.setText(i + ", " + s);
            }
        });
    }

    @Override
    public void onReady() {
        Log.w("Main--->", "-----onReady()-----");
        // Guarded because this callback can arrive before the dialog is created.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }


    @Override
    public void onUpdateVolume(int i) {
    }

    @Override
    public void onFrontVadTimeOut() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The front timeout stops the engine here explicitly, while the back timeout below
                // only resets the UI.
                engine.stop();
                running = false;
                recordButton.setText("开始");
                Toast.makeText(MainActivityXS.this, "onFrontVadTimeOut", Toast.LENGTH_SHORT).show();
                Log.w("Main--->", "onFrontVadTimeOut");
            }
        });
    }

    @Override
    public void onBackVadTimeOut() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                running = false;
                recordButton.setText("开始");
                Toast.makeText(MainActivityXS.this, "onBackVadTimeOut", Toast.LENGTH_SHORT).show();
                Log.w("Main--->", "onBackVadTimeOut");
            }
        });
    }


    @Override
    public void onRecordingBuffer(byte[] bytes) {

    }

    @Override
    public void onRecordLengthOut() {

    }

    @Override
    public void onPlayCompeleted() {

    }
}
