/*
 * Runs a listener's getData on ThreadPoolUtils' pool, then its updateUI on the activity's UI
 * thread. The listener must be set before start().
 */
package cn.teltaren.yzt.util;

import android.app.Activity;

public class ThreadTool {

    private Activity activity;
    private Listener listener;

    /**
     * Hidden so that every instance has an activity to post the UI step to.
     */
    private ThreadTool() {
    }

    public ThreadTool(Activity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * An exception from getData is only printed, so updateUI still runs and must cope with missing
     * data.
     */
    public void start() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.getData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.updateUI();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
