/*
 * Describes one banner: its name, picture path, the page to open and a parameter for that page.
 * bannerList can group banners of the same type, but it has no getter here.
 */
package cn.teltaren.yzt.user;

import java.io.Serializable;
import java.util.List;

/**
 * 轮播图
 */
public class BannerBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String picpath;
	private String pagePath;
	private String param;
	/**
	 * This is null until setBannerList is called, and the list is stored by reference.
	 */
	private List<BannerBean> bannerList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public String getPagePath() {
		return pagePath;
	}

	public void setPagePath(String pagePath) {
		this.pagePath = pagePath;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public void setBannerList(List<BannerBean> bannerList) {
		this.bannerList = bannerList;
	}
}
