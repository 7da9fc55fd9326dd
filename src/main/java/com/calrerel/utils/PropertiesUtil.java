/*
 * Persists the shared MyApplication.randomCode in a one-key properties file and fetches a new code
 * from the server when asked. getCode reads the file into the field, and setCode writes the field
 * out. getCodeFromService sets the field and then calls setCode, so after a good reply the field
 * and the file agree. Both file methods are synchronized on the class, so a save and a load cannot
 * interleave.
 */
package com.calrerel.utils;

import com.calrerel.common.MyApplication;
import com.calrerel.http.HTTPResponseHandler;
import com.calrerel.http.HttpClient;
import com.calrerel.http.Msgs;
import com.calrerel.model.user.UserMsgResult;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Keeps the random code (MyApplication.randomCode, sent as "sn") in a properties file under
 * Msgs.filePath, so it survives a restart.
 */
public class PropertiesUtil {

    private static final String FILE_NAME = "code.properties";
    private static final String KEY_CODE = "sn";

    private static File codeFile() {
        return new File(Msgs.filePath, FILE_NAME);
    }

    /**
     * Loads the stored code into MyApplication.randomCode. True if a non-empty code is stored.
     */
    public static synchronized boolean getCode() {
        File file = codeFile();
        // With no file yet, randomCode is left untouched and false is returned.
        if (!file.exists()) {
            return false;
        }
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable file counts as a missing one; the finally block still closes the
            // stream before the return takes effect.
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A file without the sn key, or with an empty value, reports false and leaves randomCode
        // unchanged.
        String code = properties.getProperty(KEY_CODE, "");
        if (code.isEmpty()) {
            return false;
        }
        MyApplication.randomCode = code;
        return true;
    }

    /**
     * Stores MyApplication.randomCode.
     */
    public static synchronized void setCode() {
        File file = codeFile();
        // Creates the folder first, because FileOutputStream fails when the parent directory is
        // missing.
        FileUtils.setFileSelf(file.getParent());
        Properties properties = new Properties();
        // Properties rejects null values, so a null code is stored as empty, which getCode later
        // reads as no code.
        properties.setProperty(KEY_CODE, MyApplication.randomCode == null ? "" : MyApplication.randomCode);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Passing a null comment still writes the timestamp comment line that store always
            // adds; load skips it.
            properties.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks the server for a random code (app/RandomNumber, reply {"state":200,"data":"<code>"})
     * and keeps it: MyApplication.randomCode, then setCode(). Failures leave everything as it was.
     */
    public static void getCodeFromService() {
        HttpClient client = new HttpClient(new HTTPResponseHandler() {
            @Override
            public void handleResult(String json) {
                UserMsgResult result;
                try {
                    // Malformed JSON ends the callback here, leaving the field and the file as
                    // they were.
                    result = new Gson().fromJson(json, UserMsgResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // A reply is used only when state is 200 and data is non-empty; for example
                // {"state":500} or {"state":200,"data":""} changes nothing.
                if (result != null && result.getState() == 200
                        && result.getData() != null && !result.getData().isEmpty()) {
                    MyApplication.randomCode = result.getData();
                    setCode();
                }
            }

            @Override
            public void connectError() {

            }

            @Override
            public void timeoutException() {

            }

            @Override
            public void unKnown() {

            }
        });
        // Replies go to the handler above. Connection errors, timeouts and unknown failures reach
        // its three empty callbacks and are ignored.
        client.okHttpPost(Msgs.WEB_SERVER_IP, Msgs.WEB_SERVER_PORT, Msgs.NOVEL_CODE, "", "");
    }
}
