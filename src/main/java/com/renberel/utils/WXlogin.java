/*
 * Holds one lazily created shared instance, handed out by a synchronized getter so concurrent
 * first calls cannot create two.
 */
package com.renberel.utils;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 微信登陆
 * 
 *
 */
public class WXlogin {

	private static WXlogin wxLogin=null;
	//IWXAPI是第三方app和微信通信的openapi接口
	private IWXAPI api;
	private Context context;
	private WXlogin() {
		
	}

	public static synchronized WXlogin getWxLogin(){
	 
		if(wxLogin==null){
			wxLogin=new WXlogin();
		}
		return wxLogin;
	}
	

	
}
