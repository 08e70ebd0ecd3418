/*
 * Wraps one POST call as a Callable so it can run on another thread; call returns the reply body
 * or rethrows the helper's network or server error.
 */
package com.velbevan.net;

import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;

public class HttpThreadHelper implements Callable<String>{
	private HttpHelper httpHelper;
	private String url;
	private List<NameValuePair> postParms;
	
	public HttpThreadHelper(HttpHelper httpHelper,String url,List<NameValuePair> postParms)
	{
		this.httpHelper=httpHelper;
		this.url=url;
		this.postParms=postParms;
	}
	
	@Override
	public String call() throws Exception {
		return this.httpHelper.getResult(url, postParms);
	}

}
