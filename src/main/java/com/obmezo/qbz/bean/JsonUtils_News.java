/*
 * Gson parsers for four model types: News_Pl_Model, News_Model, Tuji_Model and Search_Model, each
 * method turning a JSON array string into an ArrayList of its type the same way.
 */
package com.obmezo.qbz.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class JsonUtils_News {
	/**
	 * Parses into a LinkedList, then copies each item into an ArrayList so the cast on return
	 * holds. It never returns null: on malformed JSON, or on null or empty input where Gson yields
	 * null and the iterator call throws, the exception is printed and the empty list is returned.
	 */
	public static ArrayList<News_Pl_Model> parseJsonPlStr(String jsonData) {
		Type listtype=new TypeToken<LinkedList<News_Pl_Model>>() {}.getType();
		List<News_Pl_Model> objlist=new ArrayList<News_Pl_Model>();
		try{
			Gson gson=new Gson();
			LinkedList<News_Pl_Model> news=gson.fromJson(jsonData, listtype);
			Iterator<News_Pl_Model> i=news.iterator();
			while(i.hasNext()){
				objlist.add(i.next());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return (ArrayList<News_Pl_Model>) objlist;
	}
	
	/**
	 * Each element is a News_Model holding its own thumb and news lists, so the JSON is an array
	 * of objects with those two keys.
	 */
	public static ArrayList<News_Model> parseJsonBackStr(String jsonData) {
		Type listtype=new TypeToken<LinkedList<News_Model>>() {}.getType();
		List<News_Model> objlist=new ArrayList<News_Model>();
		try{
			Gson gson=new Gson();
			LinkedList<News_Model> news=gson.fromJson(jsonData, listtype);
			Iterator<News_Model> i=news.iterator();
			while(i.hasNext()){
				objlist.add(i.next());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return (ArrayList<News_Model>) objlist;
	}
	
	/**
	 * url and alt of each Tuji_Model come from the matching keys of each array element.
	 */
	public static ArrayList<Tuji_Model> parseJsonTuji(String jsonData) {
		Type listtype=new TypeToken<LinkedList<Tuji_Model>>() {}.getType();
		List<Tuji_Model> objlist=new ArrayList<Tuji_Model>();
		try{
			Gson gson=new Gson();
			LinkedList<Tuji_Model> news=gson.fromJson(jsonData, listtype);
			Iterator<Tuji_Model> i=news.iterator();
			while(i.hasNext()){
				objlist.add(i.next());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return (ArrayList<Tuji_Model>) objlist;
	}

	public static ArrayList<Search_Model> parseJsonSearch(String jsonData) {
		Type listtype=new TypeToken<LinkedList<Search_Model>>() {}.getType();
		List<Search_Model> objlist=new ArrayList<Search_Model>();
		try{
			Gson gson=new Gson();
			LinkedList<Search_Model> news=gson.fromJson(jsonData, listtype);
			Iterator<Search_Model> i=news.iterator();
			while(i.hasNext()){
				objlist.add(i.next());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return (ArrayList<Search_Model>) objlist;
	}
}
