package com.obmezo.qbz.fragments;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class JsonUtils_Fragment {
	/**
	 * Parses the channel array. Null, empty or malformed input yields an empty list, never null.
	 */
	public static ArrayList<News_Cate_Model> parseJsonNewsCate(String jsonData) {
		Type listtype = new TypeToken<ArrayList<News_Cate_Model>>() {}.getType();
		ArrayList<News_Cate_Model> objlist = null;
		try {
			objlist = new Gson().fromJson(jsonData, listtype);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return objlist == null ? new ArrayList<News_Cate_Model>() : objlist;
	}
}
