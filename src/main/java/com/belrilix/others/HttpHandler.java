/*
 * For each request, the caller's thread builds the URL, reads the stored AUTH preference and may
 * show a dialog; a new thread then runs send. send opens an HttpURLConnection, adds an
 * Authorization header when a token is stored, writes a form body when params are given, and reads
 * the whole response as UTF-8 text. The result goes back through a Handler bound to the main
 * looper, which dismisses the dialog before calling the callback, so the callback can touch views.
 * Each request gets its own thread.
 */
package com.belrilix.others;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrilix.R;
import com.belrilix.interfaces.RequestDoneInterface;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends API requests (R.string.api_url + path) on a background thread and hands the response body
 * to the callback on the main thread, or "" when the request fails or the status is not 2xx.
 */
public class HttpHandler {

    private Context context;
    /**
     * Bound to the main looper rather than the constructing thread, so it posts to the UI thread
     * even if this object is built on another thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpHandler(Context context) {
        this.context = context;
    }

    public void makeGet(String path, RequestDoneInterface requestDoneInterface) {
        makeGet(path, requestDoneInterface, false);
    }

    /**
     * showProgress shows a non-cancelable loading dialog while the request runs, for callers that
     * show no progress of their own.
     */
    public void makeGet(String path, RequestDoneInterface requestDoneInterface, boolean showProgress) {
        request("GET", path, null, requestDoneInterface, showProgress);
    }

    /**
     * Sends params as an application/x-www-form-urlencoded UTF-8 body.
     */
    public void makePost(String path, Map<String, String> params, RequestDoneInterface requestDoneInterface) {
        request("POST", path, params, requestDoneInterface, false);
    }

    private void request(final String method, String path, final Map<String, String> params,
                         final RequestDoneInterface requestDoneInterface, boolean showProgress) {
        final String url = context.getString(R.string.api_url) + path;
        // Read before the thread starts, so a token saved after this call is not used for this
        // request; an empty value sends no Authorization header.
        final String auth = Helper.getPreference(context, "AUTH");

        ProgressDialog progressDialog = null;
        // A ProgressDialog needs an activity window, so a non-Activity context gets no dialog even
        // when showProgress is true.
        if (showProgress && context instanceof Activity) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading");
            progressDialog.show();
        }
        // A final copy is needed because the anonymous Runnables can only capture effectively
        // final locals.
        final ProgressDialog dialog = progressDialog;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String response = send(method, url, params, auth);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Runs once per request, on success and failure alike, always on the main
                        // thread.
                        requestDoneInterface.onRequestDone(response);
                    }
                });
            }
        }).start();
    }

    private String send(String method, String url, Map<String, String> params, String auth) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (!TextUtils.isEmpty(auth)) {
                connection.setRequestProperty("Authorization", auth);
            }
            // Only makePost passes params; GET requests send no body.
            if (params != null) {
                byte[] body = encode(params).getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            // Any status outside 200 to 299, for example 404 or 500, yields "" and the error body
            // is not read.
            if (status < 200 || status > 299) {
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            in.close();
            // The whole body is buffered before decoding, so a multi-byte character split across
            // two 4096-byte reads is still decoded intact.
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs after the return value is computed, on both success and failure, releasing the
            // connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Joins key=value pairs with & in the map's iteration order. For example, key q with value
     * "a&b c" gives q=a%26b+c, since URLEncoder turns & into %26 and a space into +. An empty map
     * gives "".
     */
    private String encode(Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            body.append('=');
            body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return body.toString();
    }
}
