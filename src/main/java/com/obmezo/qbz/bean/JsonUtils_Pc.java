/*
 * Parses a JSON array string into an ArrayList of Cell_Model with Gson.
 */
package com.obmezo.qbz.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class JsonUtils_Pc {
	/**
	 * Items pass through a LinkedList into the returned ArrayList; any exception, or null or empty
	 * input that leaves Gson's result null, is printed and yields an empty list rather than null.
	 */
	public static ArrayList<Cell_Model> parseJsonmyCell(String jsonData) {
		Type listtype=new TypeToken<LinkedList<Cell_Model>>() {}.getType();
		List<Cell_Model> objlist=new ArrayList<Cell_Model>();
		try{
			Gson gson=new Gson();
			LinkedList<Cell_Model> news=gson.fromJson(jsonData, listtype);
			Iterator<Cell_Model> i=news.iterator();
			while(i.hasNext()){
				objlist.add(i.next());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return (ArrayList<Cell_Model>) objlist;
	}
}
