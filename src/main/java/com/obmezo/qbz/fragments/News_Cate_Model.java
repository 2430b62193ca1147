package com.obmezo.qbz.fragments;

/**
 * A channel (category), filled by Gson and written back with toJson; the fields are the JSON keys.
 */
public class News_Cate_Model {
	String catid;
	String cname;
	String ftype;
	String model;
	String qianglou;
	String select;
	public String getCatid() {
		return catid;
	}
	public String getCname() {
		return cname;
	}
	public void setCname(String cname) {
		this.cname = cname;
	}
	public String getFtype() {
		return ftype;
	}
	public void setFtype(String ftype) {
		this.ftype = ftype;
	}
	public String getModel() {
		return model;
	}
	public String getQianglou() {
		return qianglou;
	}
	public String getSelect() {
		return select;
	}
}
