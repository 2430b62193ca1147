/*
 * Plain holder for one cell record, filled by Gson in JsonUtils_Pc from JSON keys that match the
 * field names; it has getters only, so values stay as parsed.
 */
package com.obmezo.qbz.bean;

public class Cell_Model {
	String newsid;
	String catid;
	String catname;
	String title;
	String thumb;
	String url;
	String atype;
	String wytime;
	public String getNewsid() {
		return newsid;
	}
	public String getCatid() {
		return catid;
	}
	public String getCatname() {
		return catname;
	}
	public String getTitle() {
		return title;
	}
	public String getThumb() {
		return thumb;
	}
	public String getUrl() {
		return url;
	}
	public String getAtype() {
		return atype;
	}
	public String getWytime() {
		return wytime;
	}
	
}
