/*
 * One search result read by Gson in JsonUtils_News.parseJsonSearch, with string fields named after
 * JSON keys and exposed by getters only.
 */
package com.obmezo.qbz.bean;

public class Search_Model {
	String id;
	String catid;
	String title;
	String thumb;
	String catname;
	String wytime;
	
	public String getId() {
		return id;
	}
	public String getCatid() {
		return catid;
	}
	public String getTitle() {
		return title;
	}
	public String getThumb() {
		return thumb;
	}
	public String getCatname() {
		return catname;
	}
	public String getWytime() {
		return wytime;
	}
	
}
