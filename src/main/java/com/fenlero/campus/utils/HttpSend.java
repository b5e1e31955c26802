package com.fenlero.campus.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenlero.campus.CampusApp;
import com.fenlero.campus.entity.ResultCancel;
import com.fenlero.campus.entity.ResultMassage;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Polls a URL and sends broadcasts with action "com.fenlero.GetMassageBroadcase" when a cancel
 * notice or a non-empty message arrives.
 */
public class HttpSend {

	/**
	 * Setting this false from another thread stops send before its next request. volatile makes
	 * that change visible to the polling thread.
	 */
	public static volatile boolean polling = true;//此变量用于控制线程的执行与关闭
	/**
	 * intent and bundle are static and shared by every call, so extras put on one broadcast are
	 * still set on later ones.
	 */
	static Intent intent = new Intent();
	static Bundle bundle = new Bundle();
	String user = CampusApp.getUserAccount()!=null?CampusApp.getUserAccount().getAccount_id():"";
	private String messageUrl = "https://m.campus.example/campus/AccountEvent/getAllMessage?userId=x"+user+"&"+Math.random();
	
public static void send(final Context ctx,final String url){
	
			// Stops after a cancel notice, when the body does not parse, or once the polling thread is
			// interrupted (its service was stopped). After a message, or a message with empty data,
			// the next request is sent straight away; after a failed request, 10 seconds later.
			while (polling && !Thread.currentThread().isInterrupted()) {
			URL u;
			try {
			u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)u.openConnection();
				      //设置请求的限定时间,超过则自动终止请求
			conn.setConnectTimeout(10000);
				      if(conn.getResponseCode() == 200){
				         BufferedReader in =new BufferedReader( new InputStreamReader(conn.getInputStream()));
				         StringBuffer sb = new StringBuffer("");
				         String line = "";
				         while((line = in.readLine()) != null ){
				        	 sb.append(line);
				         }
				         in.close();
				         String page = sb.toString();
				         Log.i("myTest", "httpSend 返回:" + page);
				         if (Thread.currentThread().isInterrupted()) {
				        	 break;
				         }
				         
				         ResultCancel result_cancel = JsonUtils.getObject(page,
 										   new TypeToken<ResultCancel>(){}.getType());		
				         
				         if(result_cancel!=null){
				          // A category of "CANCEL" takes precedence, and that broadcast carries
				          // only the "result_cancel" extra.
				          if (result_cancel.getCategory().equals("CANCEL")) 
				             {
				        	 intent.setAction("com.fenlero.GetMassageBroadcase");	
				        	 intent.putExtra("result_cancel", result_cancel.getCategory());
				        	 ctx.sendBroadcast(intent);
				        	 break;
				             }else {
				       ResultMassage<String> result = JsonUtils.getObject(page,
											   new TypeToken<ResultMassage<String>>(){}.getType());
				       
				       // Only non-empty data is broadcast, under the key "result".
				       if(result.getData()!=null && !result.getData().equals("")){
				        bundle.putSerializable("result", result);
       	       	    	intent.setAction("com.fenlero.GetMassageBroadcase");	
       	       	    	intent.putExtras(bundle);
       	       	    	ctx.sendBroadcast(intent);
				         }       			   
				      }
				         } else {
				        	 break;
				         }
				      }
				      else{
				    	 Log.i("myTest", "httpSend 失败:" + conn.getResponseCode());  
				    	 // The polling thread has no Looper for a Handler: this loop retries after 10 seconds.
				    	 Thread.sleep(10000);
				      }
			} catch (MalformedURLException e) {
				Log.i("myTest", "MalformedURLException 失败:" + e.getMessage()); 
			} catch (IOException e) {
				Log.i("myTest", "IOException 失败:" + e.getMessage());
				try {
					Thread.sleep(10000); // no network: the next request goes after 10 seconds
				} catch (InterruptedException e1) {
					break;
				}
			} catch (InterruptedException e) {
				break; // the service was stopped while waiting
			}catch (Exception e) {
				e.printStackTrace();		
					
			}
			
		}
	}
	
	
	
	private static void getMessage(String url){
		  URL u;
			try {
			u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)u.openConnection();
				      //设置请求的限定时间,超过则自动终止请求
			conn.setConnectTimeout(10000);
				      if(conn.getResponseCode() == 200){
				    	  Log.i("myTest", "httpSend");
				      }
			else{
			    	 Log.i("myTest", "httpSend 失败 "); 
			    	
			    	 }
			 }catch (MalformedURLException e1) {
					e1.printStackTrace();
								
			}catch (IOException e2) {
					e2.printStackTrace();	
								
			}
	}
}
