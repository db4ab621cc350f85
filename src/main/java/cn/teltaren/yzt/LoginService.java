/*
 * Builds request parameter maps for three server actions and sends each to
 * ServerUrl.DEALMOBILE_URL through PublicUtils.getHttpResponse. login and selectChild parse the
 * XML reply into SAX handlers, while setToken discards the reply. All methods are static and keep
 * no state.
 */
package cn.teltaren.yzt;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.teltaren.yzt.user.ChildSaxHandler;
import cn.teltaren.yzt.user.UserSaxHandler;
import cn.teltaren.yzt.util.HttpTool;
import cn.teltaren.yzt.util.PublicUtils;
import cn.teltaren.yzt.util.ServerUrl;

import java.util.HashMap;

import net.fenvilin.util.MD5;

public class LoginService {
	

	/**
	 * 登录
	 *@param loginname 登录名
	 */
	public static UserSaxHandler login(String loginname, String loginpwd,Context context)
	{
		//获取版本
		String version = "0.0.0";
		try {
			 // Same "versionName  maker|model|release" format as the activity. The "0.0.0" default
			 // is kept only if the package lookup fails.
			 version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "  ";
			String factorary = android.os.Build.MANUFACTURER;
			String model = android.os.Build.MODEL;
			String release = android.os.Build.VERSION.RELEASE;
			if (factorary != null)
				version = version + factorary;
			if (model != null)
				version = version + "|" + model;
			if (release != null)
				version = version + "|" + release;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "login");
		map.put("mobile", loginname);
		MD5 md = new MD5();
		// The password is sent as the MD5 hex digest of the given text, never as the text itself.
		String md5Pwd = md.getMD5ofStr(loginpwd);
		map.put("password", md5Pwd);
		// Both sides of this comparison are fixed literals, so the key sent is "ANDROID".
		if ("yzt".equals("yzt.plug")) {
			map.put("key", "ANDROID_PLUG");
		} else {
			map.put("key", "ANDROID");
		}
		map.put("version",version);
		String xmlStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, 3, map, false, context);
		UserSaxHandler handle = (UserSaxHandler) PublicUtils.getHandler(
				new UserSaxHandler(), xmlStr);
		// The raw reply is kept on the handler so the caller can store it.
		handle.setLoginXml(xmlStr);
		return handle;
	}
	
	/**
	 * 选择宝宝
	 */
	public static ChildSaxHandler selectChild(String childid)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "changechild");
		map.put("childid", childid);
		// Unlike login, no context is passed here.
		String xmlStr = PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, 3, map, false, null);
		ChildSaxHandler handle = (ChildSaxHandler) PublicUtils.getHandler(
				new ChildSaxHandler(), xmlStr);
		return handle;
	}

	/**
	 * 设置Token
	 */
	public static void setToken(String token,String channelId)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "settoken");
		// Token and channel are joined with a comma, for example "t1,c9", so the server receives
		// both in one field.
		map.put("token",token+","+channelId);
		map.put("device_type", "1");
		PublicUtils.getHttpResponse(ServerUrl.DEALMOBILE_URL, HttpTool.POST_DATA, map, false, null);
	}
}
