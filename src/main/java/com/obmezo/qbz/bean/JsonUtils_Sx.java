/*
 * Parses a JSON array string into ChatMsgEntity objects, the rows ChatMsgViewAdapter displays.
 */
package com.obmezo.qbz.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class JsonUtils_Sx {
	/**
	 * Returns an empty list, not null, when parsing throws or Gson returns null for empty input;
	 * each element's iscom key later decides its layout in the adapter.
	 */
	public static ArrayList<ChatMsgEntity> parseJsonSxFt(String jsonData) {
		Type listtype=new TypeToken<LinkedList<ChatMsgEntity>>() {}.getType();
		List<ChatMsgEntity> objlist=new ArrayList<ChatMsgEntity>();
		try{
			Gson gson=new Gson();
			LinkedList<ChatMsgEntity> news=gson.fromJson(jsonData, listtype);
			Iterator<ChatMsgEntity> i=news.iterator();
			while(i.hasNext()){
				objlist.add(i.next());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return (ArrayList<ChatMsgEntity>) objlist;
	}
	
}
