/*
 * Record for one item parsed by JsonUtils_Hd.parseJsonHdList, with each JSON key mapped by Gson to
 * the field of the same name; every field is a String, counts included.
 */
package com.obmezo.qbz.bean;

public class Hd_List_Model {
	public String id;
	public String catid;
	public String title;
	public String content;
	public String posterid;
	public String postername;
	public String inputtime;
	public String thumb;
	public String hot;
	public String plsum;
	public String ding;
	public String cai;
	public String videourl;
	
	public String getId() {
		return id;
	}
	
	public String getContent() {
		return content;
	}
	public String getPosterid() {
		return posterid;
	}
	public String getPostername() {
		return postername;
	}
	public String getPlsum() {
		return plsum;
	}
	public String getDing() {
		return ding;
	}

	/**
	 * ding and cai are the only fields with setters, letting callers change those two values on an
	 * item already parsed; all fields are public, so the rest can also be set directly.
	 */
	public void setDing(String ding) {
		this.ding = ding;
	}

	public String getCai() {
		return cai;
	}

	public void setCai(String cai) {
		this.cai = cai;
	}

	public String getVideourl() {
		return videourl;
	}
	
	public String getInputtime() {
		return inputtime;
	}
	public String getThumb() {
		return thumb;
	}
	public String getTitle() {
		return title;
	}
	public String getCatid() {
		return catid;
	}
	public String getHot() {
		return hot;
	}

}
