/*
 * Uploads each given file path in the background and collects the data value of every reply the
 * server marks as successful. doInBackground publishes each value, onProgressUpdate appends it to
 * buffer on the main thread, and onPostExecute trims the result and hands it to the listener as
 * one ';'-joined string. setListener must be called before the task finishes, or the result is
 * dropped.
 */
package com.fenlero.campus.task;

import android.content.Context;
import android.os.AsyncTask;

import com.fenlero.campus.utils.L;

import java.io.File;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask extends AsyncTask<String, String, String> {

    private Context context;
    private onGetImagesListener listener;
    /**
     * Filled only in onProgressUpdate and read in onPostExecute, both on the main thread, so it
     * holds one entry per successful upload; failed files add nothing.
     */
    private StringBuffer buffer;

    public UploadTask(Context context) {
        this.context = context;
        this.buffer = new StringBuffer();
    }

    /**
     * Sets the listener.
     *
     * @param listener the new listener
     */
    public void setListener(onGetImagesListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        if (params[0].length() == 0 || params[0] == null) {
            cancel(true);
        }
        for (String s : params) {
            File file = new File(s);
            String result = UploadImageToServerUtil.uploadFile(file, "https://www.campus.example/rs/uploadTopicImg?category=topic");

            try {
                // A reply that is not JSON, or lacks message, success or data, throws
                // JSONException. The exception is caught, so the loop goes on with the next file.
                // success is compared as text, so a JSON boolean true also matches.
                JSONObject jsonObject = new JSONObject(result);
                String message = jsonObject.get("message").toString();
                String success = jsonObject.get("success").toString();
                if (message.equals("OK") && success.equals("true")) {
                    String data = jsonObject.get("data").toString();
                    L.v(data);
                    publishProgress(data);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The result is always "OK", so delivery in onPostExecute depends only on buffer and
        // listener. A cancelled task gets onCancelled instead, and nothing is delivered.
        return "OK";
    }

    public void executeOnExecutor(Executor exec, int i) {

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String s) {

        // Removes the ';' written after the last path, so "a.jpg;b.jpg;" is delivered as
        // "a.jpg;b.jpg". When no upload succeeded, "" is delivered.
        if (s.equals("OK") && buffer != null && listener != null) {
            listener.getImages(buffer.toString().substring(0, Math.max(0, buffer.toString().length() - 1)));
        }
        super.onPostExecute(s);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        buffer.append(values[0]).append(";");
        super.onProgressUpdate(values);
    }

    public interface onGetImagesListener {

        /**
         * Receives the uploaded image paths, separated by ';'.
         *
         * @param path the path
         */
        public void getImages(String path);
    }
}
