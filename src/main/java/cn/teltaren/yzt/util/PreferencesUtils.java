package cn.teltaren.yzt.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**系统操作用户配置信息
 *提供对系统或用户配置信息的操作
 */
public class PreferencesUtils {

	/** 
	 * 系统配置信息
	 * */
	private static SharedPreferences sys_preferences;
	private static Editor sys_editor;
	
	
	/** 
	 * 用户配置信息
	 * */
	private static SharedPreferences prv_preferences;
	private static Editor prv_editor;
	
	
	/**
	 * Static state: the first call with a non-null context fixes the files for the whole process,
	 * and later contexts are ignored.
	 */
	private static Context ctx;
	private static PreferencesUtils preference;

	private PreferencesUtils() {
	}

	/** 获得单例对象
	 * @param context 上下文
	 * @return PreferencesUtils 配置信息
	 */
	public static PreferencesUtils getnewInstance(Context context) {
		// Returns null until some call passes a non-null context. Every other method needs this to
		// have succeeded first.
		if (preference == null && context != null) {
			preference = new PreferencesUtils();
			ctx = context;

			//初始化系统配置信息
			sys_preferences = ctx.getSharedPreferences("cn.teltaren.yzt_preferences",
					Context.MODE_PRIVATE);
			// One editor per file is created once and reused by all the put methods.
			sys_editor = sys_preferences.edit();
			
			prv_preferences = ctx.getSharedPreferences("initlogin",
					Context.MODE_PRIVATE);
			prv_editor = prv_preferences.edit();
		}
		return preference;
	}

	/** 获取系统参数
	 * @param key 参数名
	 * @param defValue 默认值
	 * @return Boolean 参数值
	 */
	public boolean getSysBoolean(String key, boolean defValue) {
		return sys_preferences.getBoolean(key, defValue);
	}

	/** 获取系统参数
	 * @param key 参数名
	 * @param defValue 默认值
	 * @return float 参数值
	 */
	public float getSysFloat(String key, float defValue) {
		return sys_preferences.getFloat(key, defValue);
	}

	/** 获取系统参数
	 * @param key 参数名
	 * @param defValue 默认值
	 * @return int 参数值
	 */
	public int getSysInt(String key, int defValue) {
		return sys_preferences.getInt(key, defValue);
	}

	/** 获取系统参数
	 * @param key 参数名
	 * @param defValue 默认值
	 * @return String 参数值
	 */
	public String getSysString(String key, String defValue) {
		return sys_preferences.getString(key, defValue);
	}

	/** 赋值系统参数
	 * @param key 参数名
	 * @param value 参数值
	 */
	public void putSysBoolean(String key, boolean value) {
		sys_editor.putBoolean(key, value);
		// commit writes synchronously on the calling thread, and its boolean result is discarded.
		sys_editor.commit();
	}

	/** 赋值系统参数
	 * @param key 参数名
	 * @param value 参数值
	 */
	public void putSysFloat(String key, float value) {
		sys_editor.putFloat(key, value);
		sys_editor.commit();
	}

	/** 赋值系统参数
	 * @param key 参数名
	 * @param value 参数值
	 */
	public void putSysInt(String key, int value) {
		sys_editor.putInt(key, value);
		sys_editor.commit();
	}

	/** 赋值系统参数
	 * @param key 参数名
	 * @param value 参数值
	 */
	public void putSysString(String key, String value) {
		sys_editor.putString(key, value);
		sys_editor.commit();
	}
	
	
	
	/** 获取用户参数
	 * @param key 参数名
	 * @param defValue 默认值
	 * @return Boolean 参数值
	 */
	public boolean getPrvBoolean(String key, boolean defValue) {
		return prv_preferences.getBoolean(key, defValue);
	}

	/** 获取用户参数
	 * @param key 参数名
	 * @param defValue 默认值
	 * @return float 参数值
	 */
	public float getPrvFloat(String key, float defValue) {
		return prv_preferences.getFloat(key, defValue);
	}

	/** 获取用户参数
	 * @param key 参数名
	 * @param defValue 默认值
	 * @return int 参数值
	 */
	public int getPrvInt(String key, int defValue) {
		return prv_preferences.getInt(key, defValue);
	}

	/** 获取用户参数
	 * @param key 参数名
	 * @param defValue 默认值
	 * @return String 参数值
	 */
	public String getPrvString(String key, String defValue) {
		return prv_preferences.getString(key, defValue);
	}

	/** 赋值用户参数
	 * @param key 参数名
	 * @param value 参数值
	 */
	public void putPrvBoolean(String key, boolean value) {
		prv_editor.putBoolean(key, value);
		prv_editor.commit();
	}

	/** 赋值用户参数
	 * @param key 参数名
	 * @param value 参数值
	 */
	public void putPrvFloat(String key, float value) {
		prv_editor.putFloat(key, value);
		prv_editor.commit();
	}

	/** 赋值用户参数
	 * @param key 参数名
	 * @param value 参数值
	 */
	public void putPrvInt(String key, int value) {
		prv_editor.putInt(key, value);
		prv_editor.commit();
	}

	/** 赋值用户参数
	 * @param key 参数名
	 * @param value 参数值
	 */
	public void putPrvString(String key, String value) {
		prv_editor.putString(key, value);
		prv_editor.commit();
	}
	
	/** 
	 * 将Hashmap中的用户参数保存至用户列表
	 * @param dataMap	需要保存的数据
	 */
	public void putPreHashMap(HashMap<String, String> dataMap){
		// A null or empty map commits nothing. Every value is stored as a String, and the whole
		// map is saved in one commit.
		if(dataMap != null && dataMap.size()>0){
			Set<String> keys = dataMap.keySet();
			Iterator<String> it = keys.iterator();
			String key = null;
			while(it.hasNext()){
				key = it.next();
				prv_editor.putString(key, dataMap.get(key));
			}
			prv_editor.commit();
		}
	}
	
	
	/** 
	 * 将Hashmap中的系统参数保存至系统列表
	 * @param dataMap	需要保存的数据
	 */
	public void putSysHashMap(HashMap<String, String> dataMap){
		// The same as putPreHashMap, but into the system file.
		if(dataMap != null && dataMap.size()>0){
			Set<String> keys = dataMap.keySet();
			Iterator<String> it = keys.iterator();
			String key = null;
			while(it.hasNext()){
				key = it.next();
				sys_editor.putString(key, dataMap.get(key));
			}
			sys_editor.commit();
		}
	}
	
}
