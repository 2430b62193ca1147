/*
 * Serializable so an instance can be put into an Intent extra; every field is a String, which Java
 * serialization handles without extra code. zan is the only field with a setter, so it is the only
 * value outside this package that can change after parsing.
 */
package com.obmezo.qbz.bean;

import java.io.Serializable;

/**
 * A comment on a news item or forum post, filled by Gson; passed between screens as an extra.
 */
public class Hd_Pl_Model implements Serializable {
	/**
	 * A fixed id keeps an object written by one build readable by the next, even if the computed
	 * id would differ.
	 */
	private static final long serialVersionUID = 1L;
	String id;
	String commentid;
	String userid;
	String username;
	String title;
	String newstype;
	String zan;
	String content;
	String creat_at;
	String replysum;
	String thumb;
	String readed;
	public String getId() {
		return id;
	}
	public String getCommentid() {
		return commentid;
	}
	public String getUserid() {
		return userid;
	}
	public String getUsername() {
		return username;
	}
	public String getTitle() {
		return title;
	}
	public String getNewstype() {
		return newstype;
	}
	public String getZan() {
		return zan;
	}
	public void setZan(String zan) {
		this.zan = zan;
	}
	public String getContent() {
		return content;
	}
	public String getCreat_at() {
		return creat_at;
	}
	public String getReplysum() {
		return replysum;
	}
	public String getThumb() {
		return thumb;
	}
	public String getReaded() {
		return readed;
	}
}
