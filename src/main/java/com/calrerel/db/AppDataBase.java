/*
 * Holds two shared constants: a database name string and an integer version.
 */
package com.calrerel.db;

public class AppDataBase {
    public static final String NAME = "NovelRead";
    public static final int VERSION = 22;
}
