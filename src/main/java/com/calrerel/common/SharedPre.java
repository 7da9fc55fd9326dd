/*
 * Wraps one private SharedPreferences file named NovelRead in a lazily created singleton. Its
 * typed getters take defaults, and its putters commit each value synchronously.
 */
package com.calrerel.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPre {

    private static volatile SharedPre sInstance;
    private SharedPreferences sharedReadable;
    /**
     * One Editor is kept for the object's life and reused by every put; each put commits right
     * away, so no change waits for a later call.
     */
    private SharedPreferences.Editor sharedWritable;

    private static final String SHARED_NAME = "NovelRead";

    private SharedPre() {
        // MyApplication.onCreate must already have stored the context, or getsInstance returns
        // null here.
        sharedReadable = MyApplication.getsInstance().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        sharedWritable = sharedReadable.edit();

    }

    public static SharedPre getInstance() {
        if (sInstance == null) {
            synchronized (SharedPre.class) {
                if (sInstance == null) {
                    sInstance = new SharedPre();
                }
            }
        }
        return sInstance;
    }

    public String getString(String keyName) {
        return sharedReadable.getString(keyName,"");
    }

    public void putString(String keyName, String content) {
        sharedWritable.putString(keyName, content);
        // commit writes to disk on the calling thread and blocks until it is done.
        sharedWritable.commit();
    }

    public void putInt(String keyName, int value) {
        sharedWritable.putInt(keyName,value);
        sharedWritable.commit();
    }

    public void putBoolean(String keyName, boolean value) {
        sharedWritable.putBoolean(keyName,value);
        sharedWritable.commit();
    }

    public int getInt(String keyName, int defaultValue) {
        return sharedReadable.getInt(keyName,defaultValue);
    }

    public boolean getBoolean(String keyName, boolean defaultValue) {
        return sharedReadable.getBoolean(keyName,defaultValue);
    }

    public boolean contains(String keyName){
        return sharedReadable.contains(keyName);
    }
}
