/*
 * Builds HTTP requests with OkHttp against a host, port and relative path, sends them
 * asynchronously, and reports each outcome to the single HTTPResponseHandler given at
 * construction. Every public method follows the same path: build a client with fixed timeouts,
 * assemble the URL and body (a GET with no body, a url-encoded form POST, or a multipart upload
 * with a file), enqueue the call, and return at once. The result arrives later on an OkHttp worker
 * thread, either as the raw body string through handleResult or as one of timeoutException,
 * connectError and unKnown. Exceptions thrown while the request is being built are only logged, so
 * the handler hears nothing in that case.
 */
package com.calrerel.http;

import android.util.Log;

import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {
    /**
     * Receives the outcome of every request made by this instance; requests run concurrently, so
     * callbacks arrive in completion order rather than call order, each on an OkHttp worker thread
     * and not on the Android main thread.
     */
    private HTTPResponseHandler responseHandler;

    public HttpClient(HTTPResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    /**
     * Sends a GET with no body; the path is url immediately followed by method, so url normally
     * ends with a slash.
     */
    public void okHttpGet(String host, int port, String url, String method){
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            // A fresh client is built per call with a 10 s connect, 15 s read and 60 s write
            // timeout; exceeding one of them surfaces in onFailure as a SocketTimeoutException and
            // so reaches timeoutException.
            okHttpClient = okHttpClient.newBuilder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();

            // For url "app/" and method "Sms" the path becomes "/app/Sms", while url "app" would
            // give "/appSms" because no separator is inserted; a result that does not parse as a
            // URL makes url() throw IllegalArgumentException, which the catch below logs.
            String requestUrl = String.format("http://%s:%d/%s%s", host, port, url, method);
            Request request = new Request.Builder()
                    .url(requestUrl)
                    .method("GET", null)
                    .build();

            Call call = okHttpClient.newCall(request);
            // enqueue returns immediately and the request runs on OkHttp's dispatcher threads, so
            // this method never returns a result and the surrounding try only sees errors raised
            // while building the request.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Only two failure types are told apart: a socket timeout goes to
                    // timeoutException, a failed connection (ConnectException) to connectError,
                    // and every other IOException, including an unknown host, to unKnown.
                    if(e instanceof SocketTimeoutException)
                        responseHandler.timeoutException();
                    else if(e instanceof ConnectException)
                        responseHandler.connectError();
                    else
                        responseHandler.unKnown();

                }
                @Override
                public void onResponse(Call call, Response response) throws IOException, JsonSyntaxException {
                    // string() reads the whole body into memory and closes it; onResponse runs for
                    // any HTTP status, so an error page body is passed on just like a success
                    // body.
                    String data= response.body().string();
                    // An empty body produces no callback at all, neither result nor error, so a
                    // caller must not wait on one.
                    if(responseHandler != null && data != null && !data.isEmpty())
                        responseHandler.handleResult(data);

                }
            });
        }catch (Exception e){
            // Reached only for errors raised while building the request, such as a malformed URL
            // or a null form key or value; nothing is reported to the handler.
            e.printStackTrace();
            Log.d("okHttpGet",String.valueOf(e));
        }
    }

    /**
     * Posts one url-encoded form field; unlike okHttpGet there is no method suffix, so url holds
     * the whole path.
     */
    public void okHttpPost(String host, int port, String url, String key, String value){
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient = okHttpClient.newBuilder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
            // FormBody.Builder throws on a null key or value, which lands in the catch and leaves
            // the handler without any callback.
            RequestBody requestBody = new FormBody.Builder()
                    .add(key, value)
                    .build();


            // The path follows a single slash as given, e.g. url "app/userLogin" yields
            // "/app/userLogin".
            String requestUrl = String.format("http://%s:%d/%s", host, port, url);
            Request request = new Request.Builder()
                    .url(requestUrl)
                    .post(requestBody)
                    .build();

            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if(e instanceof SocketTimeoutException)
                        responseHandler.timeoutException();
                    else if(e instanceof ConnectException)
                        responseHandler.connectError();
                    else
                        responseHandler.unKnown();

                }
                @Override
                public void onResponse(Call call, Response response) throws IOException, JsonSyntaxException {
                    String data= response.body().string();
                    if(responseHandler != null && data != null && !data.isEmpty())
                        responseHandler.handleResult(data);

                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Log.d("okHttpPost",String.valueOf(e));
        }
    }

    /**
     * Posts three form fields where the first carries an int; they are encoded in the order key,
     * key1, key2.
     */
    public void okHttpPost(String host, int port, String url, String key,  int value, String key1, String value1,String key2, String value2){
        // 0 is sent as an empty value
        String valueText;
        // value 25 is sent as "25" and value 0 as an empty string, so the server gets the key with
        // no value rather than "0"; a negative number keeps its sign, e.g. -3 becomes "-3".
        if (value == 0)
            valueText = "";
        else
            valueText = String.valueOf(value);
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient = okHttpClient.newBuilder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
            // valueText is never null, so only the keys and value1 and value2 can trip the
            // builder's null check.
            RequestBody requestBody = new FormBody.Builder()
                    .add(key, valueText)
                    .add(key1, value1)
                    .add(key2, value2)
                    .build();

            String requestUrl = String.format("http://%s:%d/%s", host, port, url);
            Request request = new Request.Builder()
                    .url(requestUrl)
                    .post(requestBody)
                    .build();

            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if(e instanceof SocketTimeoutException)
                        responseHandler.timeoutException();
                    else if(e instanceof ConnectException)
                        responseHandler.connectError();
                    else
                        responseHandler.unKnown();

                }
                @Override
                public void onResponse(Call call, Response response) throws IOException, JsonSyntaxException {
                    String data= response.body().string();
                    if(responseHandler != null && data != null && !data.isEmpty())
                        responseHandler.handleResult(data);

                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Log.d("okHttpPost",String.valueOf(e));
        }
    }

    /**
     * Three-string form POST; unlike the int overload the first value passes through unchanged, so
     * "0" is sent as "0".
     */
    public void okHttpPost(String host, int port, String url, String key1,  String value1, String key2, String value2,String key3, String value3){
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient = okHttpClient.newBuilder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
            // Repeated keys are not merged: passing the same key twice sends two fields with that
            // name.
            RequestBody requestBody = new FormBody.Builder()
                    .add(key1, value1)
                    .add(key2, value2)
                    .add(key3, value3)
                    .build();
            String requestUrl = String.format("http://%s:%d/%s", host, port, url);
            Request request = new Request.Builder()
                    .url(requestUrl)
                    .post(requestBody)
                    .build();

            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if(e instanceof SocketTimeoutException)
                        responseHandler.timeoutException();
                    else if(e instanceof ConnectException)
                        responseHandler.connectError();
                    else
                        responseHandler.unKnown();

                }
                @Override
                public void onResponse(Call call, Response response) throws IOException, JsonSyntaxException {
                    String data= response.body().string();
                    if(responseHandler != null && data != null && !data.isEmpty())
                        responseHandler.handleResult(data);

                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Log.d("okHttpPost",String.valueOf(e));
        }
    }


    /**
     * Five-field form POST; fields go out in argument order, key1 first and key5 last, in the
     * url-encoded body.
     */
    public void okHttpPost(String host, int port, String url, String key1, String value1, String key2, String value2,String key3, String value3, String key4, String value4,String key5, String value5){
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient = okHttpClient.newBuilder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
            RequestBody requestBody = new FormBody.Builder()
                    .add(key1, value1)
                    .add(key2, value2)
                    .add(key3, value3)
                    .add(key4, value4)
                    .add(key5, value5)
                    .build();
            String requestUrl = String.format("http://%s:%d/%s", host, port, url);
            Request request = new Request.Builder()
                    .url(requestUrl)
                    .post(requestBody)
                    .build();

            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if(e instanceof SocketTimeoutException)
                        responseHandler.timeoutException();
                    else if(e instanceof ConnectException)
                        responseHandler.connectError();
                    else
                        responseHandler.unKnown();

                }
                @Override
                public void onResponse(Call call, Response response) throws IOException, JsonSyntaxException {
                    String data= response.body().string();
                    if(responseHandler != null && data != null && !data.isEmpty())
                        responseHandler.handleResult(data);

                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Log.d("okHttpPost",String.valueOf(e));
        }
    }



    /**
     * Uploads one file as a multipart/form-data POST together with two text fields; the file part
     * is named fileKey and carries the file's own name as its filename.
     */
    public void postImage(String host, int port, String url, String fileKey, File file,String key1,String value1,String key2,String value2){
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient = okHttpClient.newBuilder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
            // The part is always declared as image/jpeg; the file is opened only when the body is
            // written, so a missing or unreadable file fails inside the call and reaches unKnown
            // as a FileNotFoundException rather than the catch below.
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), file);

            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(fileKey, file.getName(), fileBody)
                    .addFormDataPart(key1,value1)
                    .addFormDataPart(key2,value2)
                    .build();


            String requestUrl = String.format("http://%s:%d/%s", host, port, url);
            Request request = new Request.Builder()
                    .url(requestUrl)
                    .post(requestBody)
                    .build();

            Call call = okHttpClient.newCall(request);
            // The 60 s write timeout applies to each write of the upload, so a stall longer than
            // that ends in timeoutException.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if(e instanceof SocketTimeoutException)
                        responseHandler.timeoutException();
                    else if(e instanceof ConnectException)
                        responseHandler.connectError();
                    else
                        responseHandler.unKnown();

                }
                @Override
                public void onResponse(Call call, Response response) throws IOException, JsonSyntaxException {
                    String data= response.body().string();
                    if(responseHandler != null && data != null && !data.isEmpty())
                        responseHandler.handleResult(data);

                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Log.d("okHttpPost",String.valueOf(e));
        }
    }


    /**
     * Six-field form POST, the largest overload; the body lists key1 through key6 in argument
     * order.
     */
    public void okHttpPost(String host, int port, String url, String key1, String value1, String key2, String value2,String key3, String value3, String key4, String value4,String key5, String value5,String key6, String value6){
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient = okHttpClient.newBuilder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
            RequestBody requestBody = new FormBody.Builder()
                    .add(key1, value1)
                    .add(key2, value2)
                    .add(key3, value3)
                    .add(key4, value4)
                    .add(key5, value5)
                    .add(key6, value6)
                    .build();
            String requestUrl = String.format("http://%s:%d/%s", host, port, url);
            Request request = new Request.Builder()
                    .url(requestUrl)
                    .post(requestBody)
                    .build();

            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if(e instanceof SocketTimeoutException)
                        responseHandler.timeoutException();
                    else if(e instanceof ConnectException)
                        responseHandler.connectError();
                    else
                        responseHandler.unKnown();

                }
                @Override
                public void onResponse(Call call, Response response) throws IOException, JsonSyntaxException {
                    String data= response.body().string();
                    if(responseHandler != null && data != null && !data.isEmpty())
                        responseHandler.handleResult(data);

                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Log.d("okHttpPost",String.valueOf(e));
        }
    }


}
