/*
 * Sends JSON commands to a server as an HTTP form post and unwraps the reply. callRpc wraps the
 * payload in an envelope with a fresh random sendId and fixed uid, language and needBack values.
 * It hands the envelope to postForm as the single field "data", and returns the reply's data
 * member only when errmsg is empty. Every failure, from network errors to malformed JSON, is
 * logged and turned into a null result, so callers must expect null.
 */
package com.mitatec.g_link;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

@SuppressLint("NewApi") public class RpcClient {

	public static Object callRpc(String service, String rpcCmd,
			JSONObject data) {
		Object resultData = null;
		try {

			JSONObject json = new JSONObject();
			json.put("sendId", UUID.randomUUID().toString());
			json.put("uid", "1");
			json.put("language", "cn");
			json.put("needBack", "1");
			json.put("rpcCmd", rpcCmd);
			// A null payload is sent as an empty string rather than left out.
			json.put("data", data == null ? "" : data);
			Log.e("CUSTOM", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + json.toString());
			String retStr = postForm(service, "data", json.toString());
			Log.e("CUSTOM", "\ufffd\u0575\ufffd\ufffd\ufffd\ufffd\ufffd" + retStr);
			if (retStr != null) {
				JSONObject ret = new JSONObject(retStr);
				
				// A reply without errmsg throws here, and the call then returns null.
				String errmsg= ret.getString("errmsg");
				if (errmsg==null || errmsg.trim().isEmpty()) {						
					resultData = ret.get("data");												
				} else {
					Log.e("CUSTOM",errmsg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultData;
	}
	
	public static String postForm(String url, String field,
			String value) {
		
		String body = null;
		HttpClient httpClient=null;
		BufferedReader reader = null;
		try {
			
			httpClient = new DefaultHttpClient();

			// 设置连接超时和 Socket 超时
            httpClient.getParams().setParameter( HttpConnectionParams.CONNECTION_TIMEOUT, 2000 );
            // Both the connect and the read time out after 2000 ms.
            httpClient.getParams().setParameter( HttpConnectionParams.SO_TIMEOUT, 2000 );
            
			HttpPost httpPost = new HttpPost();			
			httpPost.setURI(new URI(url));
			
			// 要传递的参数.
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair(field, value));
	        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
	        httpPost.setEntity(entity);
	      
	        // 开始执行.
	        HttpResponse response = httpClient.execute(httpPost);
			
			// The body is read whatever the HTTP status is. readLine drops line breaks, so a
			// multi-line reply is joined into one line.
			reader  = new BufferedReader(   
	                new InputStreamReader(response.getEntity().getContent()));  
					StringBuffer sb = new StringBuffer("");  
					String line = "";  
					while ((line = reader.readLine()) != null) {  
					sb.append(line);  
					}  
			body = sb.toString(); 
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			
			if(reader!=null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Shutting down the connection manager releases the connection even when the request
			// threw.
			if(httpClient!=null)httpClient.getConnectionManager().shutdown();
		}
		return body;
	}
	}
