/*
 * Holds one parsed news response: a list of thumb entries and a list of news entries, each filled
 * by Gson from keys named after the fields. The nested types are static, so Gson can create them
 * on their own, and their package-private fields have getters only, leaving values as parsed.
 */
package com.obmezo.qbz.bean;

import java.util.List;

public class News_Model {
	/**
	 * Either list stays null when its key is absent from the JSON, because Gson leaves unmatched
	 * fields unset.
	 */
	public List<thumb> thumb;
	public List<news> news;
	
	public List<thumb> getThumb() {
		return thumb;
	}
	public List<news> getNews() {
		return news;
	}

	public static class thumb{
		String id;
		String title;
		String url;
		String wytime;
		String catid;
		String thumb;
		String description;
		String norb;
		String opentype;
		public String getId() {
			return id;
		}
		public String getTitle() {
			return title;
		}
		public String getUrl() {
			return url;
		}
		public String getWytime() {
			return wytime;
		}
		public String getCatid() {
			return catid;
		}
		public String getThumb() {
			return thumb;
		}
		public String getDescription() {
			return description;
		}
		public String getNorb() {
			return norb;
		}
		public String getOpentype() {
			return opentype;
		}
		
	}
	/**
	 * News entries share id, title, url and the other thumb fields, and add more such as
	 * processtime, postername and imgs, all kept as strings.
	 */
	public static class news{
		String id;
		String title;
		String processtime;
		String thumb;
		String description;
		String url;
		String newstype;
		String wytime;
		String newsclass;
		String atti;
		String catid;
		String norb;
		String opentype;
		String postername;
		String imgs;
		public String getId() {
			return id;
		}
		public String getTitle() {
			return title;
		}
		public String getProcesstime() {
			return processtime;
		}
		public String getThumb() {
			return thumb;
		}
		public String getDescription() {
			return description;
		}
		public String getUrl() {
			return url;
		}
		public String getNewstype() {
			return newstype;
		}
		public String getWytime() {
			return wytime;
		}
		public String getNewsclass() {
			return newsclass;
		}
		public String getAtti() {
			return atti;
		}
		public String getCatid() {
			return catid;
		}
		public String getNorb() {
			return norb;
		}
		public String getOpentype() {
			return opentype;
		}
		public String getPostername() {
			return postername;
		}
		public String getImgs() {
			return imgs;
		}
		
	}
	
}
