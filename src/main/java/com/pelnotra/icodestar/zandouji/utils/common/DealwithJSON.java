/*
 * Wraps Gson: each call builds a new Gson instance, and both fromJson overloads print the stack
 * trace and return null instead of throwing on malformed JSON; the Type overload serves generic
 * targets such as lists.
 */
package com.pelnotra.icodestar.zandouji.utils.common;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class DealwithJSON {

	/** JSON Object TO Json String */
	public String toJSON(Object object) {
		Gson gson = new Gson();
		return gson.toJson(object);
	}

	/** Json String TO JSON Object */
	public <T> T fromJson(String json, Class cla) {
		Gson gson = new Gson();
		T t = null;
		try {
			t = (T) gson.fromJson(json, cla);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return t;
	}

	public <T> T fromJson(String json, Type type) {
		Gson gson = new Gson();
		T t = null;
		try {
			t = gson.fromJson(json, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return t;
	}
}
