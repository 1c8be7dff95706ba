/*
 * Converts objects to JSON text and back, with a new Gson instance for each call. The two fromJson
 * overloads differ only in the target: a raw Class, or a reflective Type for generic targets such
 * as lists. Malformed JSON has its stack trace printed and returns null instead of throwing.
 */
package com.pelnotra.icodestar.zandouji.datadeal;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * JSON处理类
 * **/
public class DealwithJSON {
    public String toJSON(Object object){
    	Gson gson = new Gson();
    	return gson.toJson(object);
    }
    public <T> T fromJson(String jsonString, Class clazz){
    	Gson gson = new Gson();
		Object object = null;
		try{
			object = gson.fromJson(jsonString, clazz);
		}catch(JsonSyntaxException e){  
            e.printStackTrace();
        }
		return (T) object;
    }
    public <T> T fromJson(String jsonString, Type type){
    	Gson gson = new Gson();
		Object object = null;
		try{
			object = gson.fromJson(jsonString, type);
		}catch(JsonSyntaxException e){  
            e.printStackTrace();
        }
		return (T) object;
    }
}
