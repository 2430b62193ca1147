/*
 * One image entry whose url and alt strings Gson fills.
 */
package com.obmezo.qbz.bean;

public class Tuji_Model {
	String url;
	String alt;
	public String getUrl() {
		return url;
	}
	public String getAlt() {
		return alt;
	}
	
}
