/*
 * Sends form-encoded POST requests through one client per instance and returns the reply body as
 * text. After each 200 reply, the session cookie value is kept in a static field that all
 * instances share. Later posts send it as a Cookie header, so a session set up through one helper
 * carries over to requests made through another.
 */
package com.velbevan.net;

import com.velbevan.bll.ServerException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
	HttpClient httpClient;

	public HttpHelper() 
	{
		httpClient = new DefaultHttpClient();
		// Both the socket read and the connect wait are capped at 30000 ms, which is thirty
		// seconds.
		httpClient.getParams().setIntParameter("http.socket.timeout", 30000); 
		httpClient.getParams().setIntParameter( "http.connection.timeout", 30000);
	}

	private static String sessionId = null;

	public String getResult(String url, List<NameValuePair> parms)
			throws ClientProtocolException, IOException, ServerException {
		HttpPost post = new HttpPost(url);
		if (parms != null) {
			post.setEntity(new UrlEncodedFormEntity(parms, "UTF-8"));
		}
		// An absent or empty id sends no header, so the first request goes out with no session.
		if (sessionId != null && !sessionId.equals("")) {
			post.setHeader("Cookie", "ASP.NET_SessionId=" + sessionId);
		}
		HttpResponse response = httpClient.execute(post);
		int stateCode = response.getStatusLine().getStatusCode();
		// Any code other than 200, including other 2xx codes, throws, and the stored session id is
		// then left as it was. The reply's body is read off first, so its connection is freed.
		if (stateCode != HttpStatus.SC_OK) {
			EntityUtils.consume(response.getEntity());
			String msg = MessageFormat.format("网络错误{0}", stateCode);
			throw new ServerException(msg);
		}
		
		// The cast holds because the constructor builds a DefaultHttpClient. The store lists the
		// cookies this client has received, and the first one with the session name wins.
		CookieStore mCookieStore = ((AbstractHttpClient) httpClient).getCookieStore();  
	    List<Cookie> cookies = mCookieStore.getCookies(); 
	    for (int i = 0; i < cookies.size(); i++) {    
	    	if("ASP.NET_SessionId".equals(cookies.get(i).getName())) {    
	    		sessionId = cookies.get(i).getValue();      	
				break;      
	    	}      
	     }
	    	    
		return EntityUtils.toString(response.getEntity());
	}
}
