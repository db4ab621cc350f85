/*
 * A serializable bean holding an app id plus int check-code and auto-login settings. The fixed
 * serialVersionUID keeps serialized instances readable while the class fields stay unchanged.
 */
package cn.teltaren.yzt.setting;

import java.io.Serializable;

public class SettingBean  implements Serializable{
	private static final long serialVersionUID = 6L;
	private String appId;
	private int hasCheckCode;
	private int autologin;
	
	
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public int getHasCheckCode() {
		return hasCheckCode;
	}
	public void setHasCheckCode(int hasCheckCode) {
		this.hasCheckCode = hasCheckCode;
	}
	public int getAutologin() {
		return autologin;
	}
	public void setAutologin(int autologin) {
		this.autologin = autologin;
	}
	
	 
		
}
