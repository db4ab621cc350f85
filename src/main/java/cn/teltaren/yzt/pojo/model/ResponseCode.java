/*
 * Defines the server's result codes and unwraps a JSON response: getResult returns its "data"
 * object, except that failure and parameter-error codes show the raw response in a toast and the
 * not-logged-in code ends the session, both returning null.
 */
package cn.teltaren.yzt.pojo.model;

import android.content.Context;
import android.widget.Toast;

import cn.teltaren.yzt.util.PublicUtils;

import org.json.JSONObject;

public class ResponseCode {
	
	//成功
	public static String Common_Success="C000";
	//失败
	public static String Common_Fail="C500";
	//错误
	public static String Common_Error="C505";
	//未登录
	public static String Common_NotLogIn="C501";
	//无学校信息或无年级信息
	public static String Common_NoSchoolAndGrade="C502";
	//无版本
	public static String Common_NoVersion="C503";
	//参数错误 
	public static String Common_ParamError="C504";
	//无权限
	public static String Common_NoAccess="C506";
	
	public static JSONObject getResult(String jsonStr,Context context){
		JSONObject resObj=null;
		try {
			JSONObject obj=new JSONObject(jsonStr);
			String rcode=obj.getString("rcode");
			if(Common_Fail.equals(rcode)||Common_ParamError.equals(rcode)){
					Toast.makeText(context, "报错!"+jsonStr, Toast.LENGTH_LONG).show();
			}else if(Common_NotLogIn.equals(rcode)){
				PublicUtils.SessionOut(context);
			}else{
				// Every other rcode, including the error, no-access and no-version codes, reaches
				// here; a missing "data" throws and the catch returns null.
				resObj=obj.getJSONObject("data");
			}
		} catch (Exception e) {
			e.printStackTrace();
			resObj=null;
		}
		return resObj;
	}
}
