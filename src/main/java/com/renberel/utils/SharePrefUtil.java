/*
 * Reads and writes key-value settings in named SharedPreferences files, and stores whole objects
 * as Base64 text of their Java serialization. Every method shares one cached SharedPreferences
 * handle and its file name in static fields: each call first reopens the handle when share_name
 * differs from the cached name, then reads or writes through it. Saves use commit, so the value is
 * written before the method returns. Typed getters return the caller's default when the key is
 * absent.
 */
package com.renberel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences
 */
public class SharePrefUtil{
	private static String tag = SharePrefUtil.class.getSimpleName();
	/**
	 * The file last opened, shared by every method. A call with another share_name opens that file.
	 */
	private static SharedPreferences sp;
	/**
	 * Name of the file sp was opened for; compared with share_name to decide whether sp must be
	 * reopened.
	 */
	private static String spName;

	public static void saveBoolean(Context c, String key, boolean value,String share_name){
		// Once sp is set, a null share_name throws NullPointerException, since equals is called on
		// share_name; alternating between two files reopens the handle on every call.
		if(sp==null || !share_name.equals(spName)){
			sp=c.getSharedPreferences(share_name, Context.MODE_PRIVATE);
			spName=share_name;
		}
		sp.edit().putBoolean(key, value).commit();
	}
	
	
	
	public static void saveString(Context c, String key, String value,String share_name){
		if(sp==null || !share_name.equals(spName)){
			sp=c.getSharedPreferences(share_name, Context.MODE_PRIVATE);
			spName=share_name;
		}
		LogUtil.d("category_share", share_name);
		sp.edit().putString(key, value).commit();
	}
	
	public static void clear(Context c,String share_name){
		if(sp==null || !share_name.equals(spName)){
			sp=c.getSharedPreferences(share_name, Context.MODE_PRIVATE);
			spName=share_name;
		}
		// Removes every key in the file share_name.
		sp.edit().clear().commit();
	}
	
	public static void saveLong(Context c, String key, long value,String share_name){
		if(sp==null || !share_name.equals(spName)){
			sp=c.getSharedPreferences(share_name, Context.MODE_PRIVATE);
			spName=share_name;
		}
		sp.edit().putLong(key, value).commit();
	}
	
	public static void saveInt(Context c, String key, int value,String share_name){
		if(sp==null || !share_name.equals(spName)){
			sp=c.getSharedPreferences(share_name, Context.MODE_PRIVATE);
			spName=share_name;
		}
		sp.edit().putInt(key, value).commit();
	}
	
	public static void saveFloat(Context c, String key, float value,String share_name){
		if(sp==null || !share_name.equals(spName)){
			sp=c.getSharedPreferences(share_name, Context.MODE_PRIVATE);
			spName=share_name;
		}
		sp.edit().putFloat(key, value).commit();
	}
	
	
	
	public static String getString(Context c,String key,String defValue,String share_name){
		if(sp==null || !share_name.equals(spName)){
			sp=c.getSharedPreferences(share_name, Context.MODE_PRIVATE);
			spName=share_name;
		}
		LogUtil.d("share_name", share_name);
		return sp.getString(key,defValue);
	}
	
	public static int getInt(Context c,String key,int defValue,String share_name){
		if(sp==null || !share_name.equals(spName)){
			sp=c.getSharedPreferences(share_name, Context.MODE_PRIVATE);
			spName=share_name;
		}
		return sp.getInt(key,defValue);
	}
	
	
	public static long getLong(Context c,String key,long defValue,String share_name){
		if(sp==null || !share_name.equals(spName)){
			sp=c.getSharedPreferences(share_name, Context.MODE_PRIVATE);
			spName=share_name;
		}
		return sp.getLong(key,defValue);
	}
	
	public static float getFloat(Context c,String key,float defValue,String share_name){
		if(sp==null || !share_name.equals(spName)){
			sp=c.getSharedPreferences(share_name, Context.MODE_PRIVATE);
			spName=share_name;
		}
		return sp.getFloat(key,defValue);
	}
	
	
	public static boolean getBoolean(Context c, String key, boolean defValue,String share_name){
		if(sp==null || !share_name.equals(spName)){
			sp=c.getSharedPreferences(share_name, Context.MODE_PRIVATE);
			spName=share_name;
		}
		return sp.getBoolean(key, defValue);
	}
	 //保存对象 
    public static void saveObj(Context c, String key, Object object,String share_name){  
    	if(sp==null || !share_name.equals(spName)){
			sp=c.getSharedPreferences(share_name, Context.MODE_PRIVATE);
			spName=share_name;
		}
        // The object is serialized into memory, then Base64 turns the bytes into a string that can
        // be stored under key.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        ObjectOutputStream oos;  
        try {  
            oos = new ObjectOutputStream(baos);  
            // An object that is not Serializable makes writeObject throw NotSerializableException,
            // an IOException, which is printed, and nothing is stored.
            oos.writeObject(object);  
  
            String objBase64 = Base64.encodeToString(baos.toByteArray(),  
                    Base64.DEFAULT);  
            sp.edit().putString(key, objBase64).commit();  
            oos.close();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
  
    }  
    public static Object getObj(Context c, String key,String share_name) {  
    	if(sp==null || !share_name.equals(spName)){
			sp=c.getSharedPreferences(share_name, Context.MODE_PRIVATE);
			spName=share_name;
		}
        
        String objBase64 = sp.getString(key, null);  
        Object o = null;  
        // A missing key or an empty string skips decoding and returns null; decoding runs outside
        // the try, so text that is not valid Base64 throws IllegalArgumentException to the caller.
        if(!TextUtils.isEmpty(objBase64)) {  
            byte[] base64Bytes = Base64.decode(objBase64.getBytes(),  
                    Base64.DEFAULT);  
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);  
            ObjectInputStream ois;   
            try {  
                ois = new ObjectInputStream(bais);  
                // The caller casts the result to the type it saved; any failure here, including a
                // class that cannot be found, is printed and leaves o null.
                o =  ois.readObject();  
                ois.close();  
            } catch (Exception e) {  
               e.printStackTrace();
            }  
        }  
        return o;  
    }
}
