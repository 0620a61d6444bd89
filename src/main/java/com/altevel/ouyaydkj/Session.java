/*
 * Holds one process-wide HTTP context whose cookie store attribute points at a shared
 * BasicCookieStore, so requests run with GetHttpContext share cookies.
 */
package com.altevel.ouyaydkj;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class Session
{
	private static Session mInstance = new Session();
	
	/**
	 * The constructor sets these during mInstance's static initialisation; they must stay without
	 * initialisers, or those would overwrite the stored objects afterwards.
	 */
	private static CookieStore mCookieStore;
	private static HttpContext mHttpContext;
	
	private Session()
	{
		mCookieStore = new BasicCookieStore();
    	mHttpContext = new BasicHttpContext();
    	mHttpContext.setAttribute( ClientContext.COOKIE_STORE, mCookieStore );
	}
		
	public static Session getInstance( )
	{
		return mInstance;
	}
	
	public HttpContext GetHttpContext()
	{
		return mHttpContext;
	}
}
