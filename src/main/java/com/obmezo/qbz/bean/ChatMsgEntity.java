/*
 * Plain data holder whose field names must match the JSON keys exactly, because Gson maps by field
 * name and no field carries an annotation; a key spelled differently leaves its field null. Every
 * value, including the time, the status and both id pairs, stays a raw String, so any number
 * parsing or comparison is up to the caller. The getters and setters only read and write the
 * fields.
 */
package com.obmezo.qbz.bean;

/**
 * A private message, filled by Gson from JSON keys with the same names.
 */
public class ChatMsgEntity {
	String iscom;
	String message_time;
	String content;
	String send_from_id;
	String send_from_uid;
	String send_to_id;
	String send_to_uid;
	String status;
	String messageid;
	public String getIscom() {
		return iscom;
	}
	public void setIscom(String iscom) {
		this.iscom = iscom;
	}
	public String getMessage_time() {
		return message_time;
	}
	public void setMessage_time(String message_time) {
		this.message_time = message_time;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getSend_from_id() {
		return send_from_id;
	}
	public void setSend_from_id(String send_from_id) {
		this.send_from_id = send_from_id;
	}
	public String getSend_from_uid() {
		return send_from_uid;
	}
	public void setSend_from_uid(String send_from_uid) {
		this.send_from_uid = send_from_uid;
	}
	public String getSend_to_id() {
		return send_to_id;
	}
	public void setSend_to_id(String send_to_id) {
		this.send_to_id = send_to_id;
	}
	public String getSend_to_uid() {
		return send_to_uid;
	}
	public void setSend_to_uid(String send_to_uid) {
		this.send_to_uid = send_to_uid;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getMessageid() {
		return messageid;
	}
	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}
}
