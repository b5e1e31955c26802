/*
 * Wraps one static Volley request queue for string GET and POST requests. init must run before any
 * send or cancel call; otherwise those calls throw RuntimeException. Each request is tagged with
 * the Context passed in, so cancelByTag with that Context cancels its requests. Results reach the
 * caller through ResultWatcher, and RequestStateWatcher gets onStartRequest before queuing and
 * onStopRequest after either the success or the error callback.
 */
package com.fenlero.campus.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class VolleyUtils {

    private static final String TAG = "VolleyUtils";
    /**
     * Set by init. Calling init again replaces the queue, and requests already in the old queue
     * stay there.
     */
    private static RequestQueue mQueue;

    /**
     * 初始化请求队列
     * @param context 上下文
     */
    public static void init(Context context) {
        mQueue = Volley.newRequestQueue(context);
    }

    private synchronized static RequestQueue getQueue() {
        if (mQueue == null) {
            throw new RuntimeException("Please init VolleyUtils in your Application");
        }
        return mQueue;
    }

    /**
     * Compares each queued request's tag with equals; the send methods set that tag to the
     * caller's Context.
     */
    public static void cancelByTag(final Object tag){
        if (tag == null) {
            throw new IllegalArgumentException("Cannot cancelAll with a null tag");
        }
        if (mQueue == null) {
            throw new RuntimeException("Please init VolleyUtils in your Application");
        }
        mQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(tag);
            }
        });
    }

    public static void cancelAll(){
        if (mQueue == null) {
            throw new RuntimeException("Please init VolleyUtils in your Application");
        }
        mQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    public static void sendPostRequest(Context context, String url, Map<String, String> params, ResultWatcher watcher, RequestStateWatcher requestStateWatcher) {
        // onStartRequest runs on the caller's thread before the request is queued. A request
        // cancelled later gets neither Volley callback, so onStopRequest is not called for it.
        if (requestStateWatcher!=null){
            requestStateWatcher.onStartRequest();
        }
        getQueue().add(doPostStringRequest(context, url, params, watcher, requestStateWatcher));
    }

    public static void sendPostRequest(Context context, String url, Map<String, String> params, ResultWatcher watcher) {
       sendPostRequest(context, url, params, watcher, null);
    }

    public static void sendGetRequest(Context context, String url, Map<String, String> params, ResultWatcher watcher, RequestStateWatcher requestStateWatcher) {
        if (requestStateWatcher!=null){
            requestStateWatcher.onStartRequest();
        }
        getQueue().add(doGetStringRequest(context, url, params, watcher, requestStateWatcher));
    }

    public static void sendGetRequest(Context context, String url, Map<String, String> params, ResultWatcher watcher){
        sendGetRequest(context, url, params, watcher, null);
    }

    /**
     * Volley form-encodes the map returned by getParams into the POST body; the extra Charset
     * entry is sent as an ordinary request header.
     */
    private synchronized static StringRequest doPostStringRequest(Context context, String url, final Map<String, String> params, final ResultWatcher watcher, RequestStateWatcher requestStateWatcher) {
        StringRequest request = new StringRequest(Request.Method.POST, url
                , getResponseListener(watcher, requestStateWatcher)
                , getErrorResponseListener(watcher, requestStateWatcher)
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Charset","UTF-8");
                return headers;
            }
        };
        request.setTag(context);
        return request;
    }

    private synchronized static StringRequest doGetStringRequest(Context context, String url, Map<String, String> params, ResultWatcher watcher, RequestStateWatcher requestStateWatcher) {
        // GET parameters go into the URL through spellURL, since this request carries no body.
        StringRequest request = new StringRequest(spellURL(url, params)
                , getResponseListener(watcher, requestStateWatcher)
                , getErrorResponseListener(watcher, requestStateWatcher));
        request.setTag(context);
        return request;
    }

    public synchronized static String spellURL(String url, Map<String, String> parameter) {
        // Keys and values are appended as given, without URL encoding, in the map's iteration
        // order.
        StringBuffer sb = new StringBuffer(url).append("?");
        if (parameter != null && !parameter.isEmpty()) {
            for (Map.Entry<String, String> p : parameter.entrySet()) {
                sb.append(p.getKey()).append("=").append(p.getValue()).append("&");
            }
        }
        // Removes the trailing '&', or the lone '?' when there are no parameters. For example, "u"
        // with {a=1,b=2} becomes "u?a=1&b=2", and "u" with an empty or null map stays "u".
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    private static Response.ErrorListener getErrorResponseListener(final ResultWatcher watcher, final RequestStateWatcher requestStateWatcher) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                if (watcher!=null){
                    // The caller always gets this fixed text, whatever the error was; the details
                    // go only to the log.
                    watcher.onErrorResponse("网络异常，请重试");
                }
                if (requestStateWatcher!=null){
                    requestStateWatcher.onStopRequest();
                }
            }
        };
    }

    private static Response.Listener<String> getResponseListener(final ResultWatcher watcher, final RequestStateWatcher requestStateWatcher) {
        return new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                Log.i(TAG,response);
                if (watcher!=null){
                    try {
                        // Volley reads a reply that names no charset as ISO-8859-1: such text is
                        // turned back into its bytes and read as UTF-8.
                        boolean latin1 = Charset.forName("ISO-8859-1").newEncoder().canEncode(response);
                        // Example: the UTF-8 bytes C3 A9 read as ISO-8859-1 arrive as two
                        // characters; these re-encode to C3 A9 and decode back to the single
                        // character é. Text with characters outside Latin-1 fails canEncode and
                        // passes through the UTF-8 round trip unchanged.
                        byte[] bytes = response.getBytes(latin1 ? "ISO-8859-1" : "UTF-8");
                        watcher.onResponse(EncodingUtils.getString(bytes, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        // On this exception the watcher gets nothing, but onStopRequest below
                        // still runs.
                        e.printStackTrace();
                    }
                }
                if (requestStateWatcher!=null){
                    requestStateWatcher.onStopRequest();
                }
            }
        };
    }



    /**
     * onResponse gets the re-decoded body; onErrorResponse gets the fixed network-error text.
     */
    public interface ResultWatcher {
        public void onResponse(String result);

        public void onErrorResponse(String errorMsg);
    }

    /**
     * Each request that completes produces exactly one onStopRequest, after the watcher's callback
     * has run.
     */
    public interface RequestStateWatcher {
        public void onStartRequest();
        public void onStopRequest();
    }
}
