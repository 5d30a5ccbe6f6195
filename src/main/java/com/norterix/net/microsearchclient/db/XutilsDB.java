/*
 * Provides one shared xUtils DbUtils over the database xmessage.db at version 5, and on upgrade
 * adds columns for fields that two chat entity classes have but their tables lack. Each upgrade
 * step loads the entity class by name and returns early if its table is absent. It reads the
 * table's current column names from an empty-or-not select * cursor, then issues ALTER TABLE for
 * each missing field. String fields become TEXT default '', and int, long and boolean fields
 * become INTEGER default 0; fields of any other type are skipped. The two update methods differ
 * only in how they build the table name, and both write it into the shared static entitytable.
 */
package com.norterix.net.microsearchclient.db;

import android.content.Context;
import android.database.Cursor;

import com.lidroid.xutils.DbUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class XutilsDB {
	/**
	 * Raising this number makes DbUtils call onUpgrade for databases created with a lower version.
	 */
	private static final int VERSION = 5;
	static String xtableName = "xmessage.db";
	private static DbUtils dbase;
	/**
	 * Holds the last table name written by updateDb or updateClinicDb; the query and the ALTER
	 * statements read it.
	 */
	static String entitytable="";

	public static synchronized DbUtils getInstance(Context context) {
		if (dbase == null) {
			dbase = DbUtils.create(context, xtableName, VERSION, new DbUtils.DbUpgradeListener() {
				@Override
				public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
					// The guard only runs the column additions when the version goes up; DbUtils
					// passes both numbers.
					if(oldVersion < newVersion){
						updateDb(db, "GroupMassegeEntity");
						updateClinicDb(db, "ClinicMessageEntity");
					}
				}});
			// Lets DbUtils wrap its multi-row operations in transactions.
			dbase.configAllowTransaction(true);
		}

		return dbase;
	}
	
	
	 /**
	  * Uses the bare entity class name as the table name.
	  */
	 private static void updateClinicDb(DbUtils db,String tableName) {
    	try {
			Class clazz = Class.forName("com.norterix.net.microsearchclient.groupchat.entity."+tableName);
			if(!db.tableIsExist(clazz)){
				return;
			}
			List<String> dbFildsList = new ArrayList<String>();
			// 查询表中字段
			entitytable=tableName;
			String query ="select * from "+entitytable;
		    Cursor cursor=db.execQuery(query);//得到游标
		    	int i=0;
		    	// A cursor reports its column names even when the table has no rows, so the list
		    	// is complete for an empty table too.
		    	int count=cursor.getColumnCount();
		    	for (i=0; i < count; i++) {
		    	      String name=cursor.getColumnName(i);//获取指定列的名称   
		    	      dbFildsList.add(name);
		    	  }   
		    	 cursor.close();//关闭游标  
		    	  
		    	// 获取所有字段
		    	Field[] fields = clazz.getDeclaredFields();
		    	String fildName = "";
		    	String fildType = "";
		    	// getDeclaredFields covers only fields declared in the class itself, so inherited
		    	// fields never get columns here.
		    	for (i = 0; i < fields.length; i++) {
		    		// 取得属性名字
		    		fildName = fields[i].getName();
		    		if (fildName.equals("serialVersionUID")) {
		    			continue;
		    		}
		    		// 取得属性类型
		    		fildType = fields[i].getType().toString();
		    		// 在原先的表里添加 新添加的字段
		    		if (!isExist(dbFildsList, fildName)) {
		    			// getType().toString() gives "class java.lang.String" for String and plain
		    			// "int", "long" or "boolean" for primitives, so boxed types such as
		    			// Integer match neither branch.
		    			if (fildType.equals("class java.lang.String")) {
		    				db.execNonQuery("alter table " + entitytable + " add " + fildName + " TEXT default ''");
		    			} else if (fildType.equals("int") || fildType.equals("long") || fildType.equals("boolean")) {
		    				db.execNonQuery("alter table " + entitytable + " add " + fildName + " INTEGER default 0");
		    			}
		    		}
		    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
	
	
	
    /**
     * update database.
     */
    private static void updateDb(DbUtils db,String tableName) {
    	try {
			Class clazz = Class.forName("com.norterix.net.microsearchclient.groupchat.entity."+tableName);
			if(!db.tableIsExist(clazz)){
				return;
			}
			List<String> dbFildsList = new ArrayList<String>();
			// 查询表中字段
			entitytable="com_norterix_net_microsearchclient_groupchat_entity_"+tableName;
			String query ="select * from "+entitytable;
		    Cursor cursor=db.execQuery(query);//得到游标
		    	int i=0;
		    	int count=cursor.getColumnCount();
		    	for (i=0; i < count; i++) {
		    	      String name=cursor.getColumnName(i);//获取指定列的名称   
		    	      dbFildsList.add(name);
		    	  }   
		    	 cursor.close();//关闭游标  
		    	  
		    	// 获取所有字段
		    	Field[] fields = clazz.getDeclaredFields();
		    	String fildName = "";
		    	String fildType = "";
		    	for (i = 0; i < fields.length; i++) {
		    		// 取得属性名字
		    		fildName = fields[i].getName();
		    		if (fildName.equals("serialVersionUID")) {
		    			continue;
		    		}
		    		// 取得属性类型
		    		fildType = fields[i].getType().toString();
		    		// 在原先的表里添加 新添加的字段
		    		if (!isExist(dbFildsList, fildName)) {
		    			if (fildType.equals("class java.lang.String")) {
		    				db.execNonQuery("alter table " + entitytable + " add " + fildName + " TEXT default ''");
		    			} else if (fildType.equals("int") || fildType.equals("long") || fildType.equals("boolean")) {
		    				db.execNonQuery("alter table " + entitytable + " add " + fildName + " INTEGER default 0");
		    			}
		    		}
		    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    } 
	
	
	
	/**
	 * 判断表中字段是否存在
	 */
	static boolean isExist(List<String> dbFildsList, String filedName) {
		// Matches names exactly, so case must agree between the field and the column.
		boolean exist = false;
		for (int i = 0; i < dbFildsList.size(); i++) {
			String name = dbFildsList.get(i);
			if (name.equals(filedName)) {
				exist = true;
				break;
			}
		}
		return exist;
	}
	
}
