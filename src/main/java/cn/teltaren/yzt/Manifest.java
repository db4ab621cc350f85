/*
 * Declares the app's custom permission name as a string constant.
 */
package cn.teltaren.yzt;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String yzt = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.cn.teltaren.yzt";
    }
}
