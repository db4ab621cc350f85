/*
 * Application class built on MultiDexApplication that installs MultiDex support when the app
 * process starts.
 */
package cn.teltaren.yzt;

import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

public class MyApplication extends MultiDexApplication {
    
    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
    }
}
