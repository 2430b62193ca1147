package com.obmezo.qbz.bean;

/**
 * A comment of the comments screen, filled by Gson from JSON keys with the same names.
 */
public class News_Pl_Model {
	String id;
	String userid;
	String username;
	String content;
	String creat_at;
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreat_at() {
		return creat_at;
	}
	public void setCreat_at(String creat_at) {
		this.creat_at = creat_at;
	}
}
