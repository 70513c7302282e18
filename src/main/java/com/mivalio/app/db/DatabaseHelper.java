/*
 * Opens a local SQLite database through SQLiteOpenHelper and creates a user table and a userlist
 * table. Helpers clear, delete from, drop or read all rows of the user table on a database handle
 * the caller supplies.
 */
package com.mivalio.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建数据库
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "users.db"; // 数据库名称
	private static final int version = 1; // 数据库版本号
	
	public DatabaseHelper(Context context) {
		/**
		 * 第一个参数：上下文环境
		 * 第二个参数：数据库名称
		 * 第三个参数：null
		 * 第四个参数：数据库的版本号(数据库升级需要版本号)
		 */
		super(context, DB_NAME, null, version);
	}

	// 当调用getWritableDatabase()
	// 或 getReadableDatabase()方法时
	// 如果判断指定名称的数据库不存在时则创建,再创建表
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both tables are created only when the database file does not exist yet; version stays 1
		// and onUpgrade is empty, so schema changes here reach only fresh installs.
		String sql = "create table user(userid varchar(50),nickname varchar(100), sex varchar(20), password varchar(60));";
		db.execSQL(sql);
		String sql1 = "create table userlist(userid varchar(50),nickname varchar(100), photo varchar(20));";
		db.execSQL(sql1);
	}

	// 当指定的数据库版本号与原版本号不同时则执行
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public void delCreate(SQLiteDatabase db){
		String sql = "delete from user;";
		db.execSQL(sql);
	}
	public void delProduct(SQLiteDatabase db,int uid){
		// The int id is concatenated into the SQL as a quoted string, e.g. uid 7 gives userid =
		// '7', matching the varchar column.
		String sql = "delete from user where userid = '"+uid+"';";
		db.execSQL(sql);
	}
	public void dropProduct(SQLiteDatabase db){
		String sql = "DROP TABLE user;";
		db.execSQL(sql);
	}
	public Cursor queryUser(SQLiteDatabase db){
		String sql = "select * from user;";
		return db.rawQuery(sql, null);
	}
}
