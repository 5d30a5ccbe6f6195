/*
 * Answers province, city and area lookups against a bundled SQLite file whose citylist table holds
 * all three levels, told apart by type 1, 2 and 3 and linked by rovince_id and city_id columns.
 * The constructor fixes the directory, and the first lookup copies the raw resource there when the
 * file is absent. Each public lookup opens the database if needed, runs its query and closes it
 * again, so calls share the one database field but keep no connection open between them. Lookups
 * that call other lookups let those open and close the database on their own. query_province walks
 * all three levels and dumps them as JSON.
 */
package com.norterix.net.microsearchclient.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.briveto.net.fastdevelop.utils.Debug;
import com.briveto.net.fastdevelop.utils.FDFileUtil;
import com.norterix.net.microsearchclient.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBManager {
	private final int BUFFER_SIZE = 400000;
	public static final String DB_NAME = "city.db"; // 保存的数据库文件名
	/**
	 * Static and reassigned by every constructor call, so the most recently created instance
	 * decides the directory seen by all of them.
	 */
	public static String DB_PATH;
	private SQLiteDatabase database;
	private final Context context;

	public DBManager(Context context) {
		this.context = context;
		// Built from the library's root path plus fixed sub-directories; openDatabase() appends
		// the file name to it.
		DB_PATH = new StringBuilder().append(FDFileUtil.getRootPath(context))
				.append("/").append("CalreTo").append("/city")
				.toString();
	}

	/**
	 * Stores whatever the overload returns, so a failed open leaves the field null.
	 */
	private void openDatabase() {
		this.database = this.openDatabase(DB_PATH + "/" + DB_NAME);
	}

	private SQLiteDatabase openDatabase(String dbfile) {

		try {

			if (!(new File(dbfile).exists())) {// 判断数据库文件是否存在，若不存在则执行导入，否则直接打开数据库

				// mkdirs also creates any missing parent directories; its result is not checked.
				File parentFile = new File(DB_PATH);
				parentFile.mkdirs();

				InputStream is = this.context.getResources().openRawResource(
						R.raw.city); // 欲导入的数据库
				// The copy goes to a .tmp name and is renamed only after the whole stream is
				// written, so the exists check never finds a half-written file under the final
				// name.
				FileOutputStream fos = new FileOutputStream(dbfile + ".tmp");
				byte[] buffer = new byte[1024];
				int count = 0;
				// Copies 1024 bytes at a time until read reports end of stream with -1.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
				new File(dbfile + ".tmp").renameTo(new File(dbfile));
			}

			// Reached both after a fresh copy and when the file was already present.
			database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
			return database;

		} catch (FileNotFoundException e) {
			Log.e("Database", "File not found");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Database", "IO exception");
			e.printStackTrace();
		}
		return null;
	}

	//获取省份id
	public String getRovinceRovinceIdByID(String provinceName) {
		// Unlike the other lookups, any exception here is caught and turned into an empty string.
		try {
			if (database == null || !database.isOpen()) {
				this.openDatabase();
			}
			String rovinceId = "";
			Cursor cur = database.query("citylist", null,
					" type=1 and name=?",
					new String[] { String.valueOf(provinceName) }, null,
					null, null);
			if (cur != null) {
				// If several province rows share the name, the loop keeps the id of the last one;
				// no match leaves the empty string.
				while (cur.moveToNext()) {
					rovinceId = cur.getString(cur.getColumnIndex("rovince_id"));
				}
			}
			cur.close();
			this.closeDatabase();
			return rovinceId;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	
	public String getCityId(String name) {

		if (database == null || !database.isOpen()) {
			this.openDatabase();
		}
		
		String city_id = "";

		// Matches with LIKE, so a caller may pass SQL wildcards; without them SQLite compares
		// ASCII letters case-insensitively. Only the first matching row is read.
		Cursor cur = database.query("citylist", new String[] { "city_id" },
				"name like ? and type=2", new String[] { String.valueOf(name) },
				null, null, null);
		
		if (cur != null) {

			if (cur.moveToFirst()) {	
				
				city_id = cur.getString(cur.getColumnIndex("city_id"));		
			}
		}
		
		cur.close();
		
		this.closeDatabase();
		
		return city_id;
		
	}

	/**
	 * Called at the end of each lookup, so the next call reopens through the null-or-closed check.
	 */
	private void closeDatabase() {
		this.database.close();
	}

	/**
	 * Returns one map per type 1 row, with rovince_id under "id" and the name under "name"; with
	 * no such rows the list is empty.
	 */
	public ArrayList<HashMap<String, Object>> getRovinceList() {

		if (database == null || !database.isOpen()) {
			this.openDatabase();
		}

		Cursor cur = database.query("citylist", null, " type=1 ", null, null,
				null, null);
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		if (cur != null) {
			while (cur.moveToNext()) {

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", cur.getString(cur.getColumnIndex("rovince_id")));
				map.put("name", cur.getString(cur.getColumnIndex("name")));

				list.add(map);
			}
		}

		cur.close();
		this.closeDatabase();
		return list;
	}

	/**
	 * Same shape as getRovinceList, but for the type 2 rows of one province, using city_id as the
	 * id.
	 */
	public ArrayList<HashMap<String, Object>> getCityList(String rovinceId) {

		if (database == null || !database.isOpen()) {
			this.openDatabase();
		}

		Cursor cur = database.query("citylist", null,
				" type=2 and rovince_id=?",
				new String[] { String.valueOf(rovinceId) }, null, null,
				null);
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		if (cur != null) {
			while (cur.moveToNext()) {

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", cur.getString(cur.getColumnIndex("city_id")));
				map.put("name", cur.getString(cur.getColumnIndex("name")));

				list.add(map);
			}
		}

		cur.close();

		this.closeDatabase();
		return list;
	}

	/**
	 * Same shape again for the type 3 rows of one city, using area_id as the id.
	 */
	public ArrayList<HashMap<String, Object>> getAreaList(String cityId) {

		if (database == null || !database.isOpen()) {
			this.openDatabase();
		}

		Cursor cur = database.query("citylist", null, " type=3 and city_id=?",
				new String[] { String.valueOf(cityId) }, null, null, null);
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		if (cur != null) {
			while (cur.moveToNext()) {

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", cur.getString(cur.getColumnIndex("area_id")));
				map.put("name", cur.getString(cur.getColumnIndex("name")));

				list.add(map);
			}
		}

		cur.close();

		this.closeDatabase();
		return list;
	}

	/**
	 * Concatenates the province, city and area names with no separator, so names A, B and C give
	 * "ABC". The two nested lookups each open and close the database themselves.
	 */
	public String getAddressByAreaId(String areaId) {

		if (database == null || !database.isOpen()) {
			this.openDatabase();
		}

		String address = "";

		Cursor cur = database.query("citylist", null, " type=3 and area_id=?",
				new String[] { String.valueOf(areaId) }, null, null, null);

		// An unknown areaId matches no row, and the address stays empty.
		if (cur != null && cur.moveToNext()) {

			String cityId = cur.getString(cur.getColumnIndex("city_id"));
			String rovinceId = cur.getString(cur.getColumnIndex("rovince_id"));

			address = getRovinceNameByRovinceId(rovinceId)
					+ getCityNameByCityId(cityId)
					+ cur.getString(cur.getColumnIndex("name"));

		}

		cur.close();
		this.closeDatabase();
		return address;
	}

	/**
	 * Searches type 2 rows with LIKE and returns their city_id; when several rows match, the last
	 * one read wins.
	 */
	public String getAreaIdByAreaName(String areaName) {

		if (database == null || !database.isOpen()) {
			this.openDatabase();
		}

		String areaId = "";
		Cursor cur = database.query("citylist", null,
				" type=2 and name like ?",
				new String[] { String.valueOf(areaName) }, null, null,
				null);

		if (cur != null) {

			while (cur.moveToNext()) {
				areaId = cur.getString(cur.getColumnIndex("city_id"));
			}
		}
		cur.close();
		this.closeDatabase();
		return areaId;
	}

	/**
	 * When several rows match, the last one read wins; an id with no type 2 row returns the empty
	 * string.
	 */
	public String getCityNameByCityId(String cityId) {

		if (database == null || !database.isOpen()) {
			this.openDatabase();
		}

		String name = "";
		Cursor cur = database.query("citylist", null,
				" type=2 and city_id=?",
				new String[] { String.valueOf(cityId) }, null, null, null);

		if (cur != null) {

			while (cur.moveToNext()) {
				name = cur.getString(cur.getColumnIndex("name"));
			}
		}

		cur.close();

		this.closeDatabase();
		return name;
	}

	/**
	 * Same pattern as getCityNameByCityId, one level up among the type 1 rows.
	 */
	public String getRovinceNameByRovinceId(String rovinceId) {

		if (database == null || !database.isOpen()) {
			this.openDatabase();
		}

		String name = "";

		Cursor cur = database.query("citylist", null,
				" type=1 and rovince_id=?",
				new String[] { String.valueOf(rovinceId) }, null, null,
				null);
		if (cur != null) {
			while (cur.moveToNext()) {
				name = cur.getString(cur.getColumnIndex("name"));
			}
		}
		cur.close();
		this.closeDatabase();
		return name;
	}

	/**
	 * Reads the first type 3 row's city_id, then resolves the name through getCityNameByCityId,
	 * which opens and closes the database on its own.
	 */
	public String getCityNameByAreaId(String areaId) {

		if (database == null || !database.isOpen()) {
			this.openDatabase();
		}

		String cityName = "";
		String cityId = "";

		Cursor cur = database.query("citylist", new String[] { "city_id" },
				"area_id = ? and type=3", new String[] { String.valueOf(areaId) },
				null, null, null);

		if (cur != null) {

			if (cur.moveToFirst()) {
				cityId = cur.getString(cur.getColumnIndex("city_id"));
			}

			cityName = getCityNameByCityId(cityId);
		}
		cur.close();
		this.closeDatabase();
		return cityName;
	}

	/**
	 * Builds a JSON object keyed by province name. Each value is an array with one object per
	 * city, {cityName+"id": cityId, cityName: [{areaName: areaId}, ...]}, followed by one object
	 * {provinceName+"id": provinceId}. Provinces that have no type 2 rows are left out.
	 */
	@SuppressWarnings("unused")
	public void query_province() {
		if (database == null || !database.isOpen()) {
			this.openDatabase();
		}
		try {
			Cursor cur = database.query("citylist", null, "type=1", null, null,
					null, null);
			if (cur != null && cur.moveToFirst()) {
				JSONObject mMap = new JSONObject();
				Debug.print("1:000:");
				do {
					String name = cur.getString(cur.getColumnIndex("name"));
					String id = cur.getString(cur.getColumnIndex("rovince_id"));
					Debug.print("1:::" + id);
					// The id is placed into the SQL text as a quoted string rather than bound as
					// an argument.
					final Cursor cur1 = database.query("citylist", null,
							"type=2" + " and " + "rovince_id='" + id + "'",
							null, null, null, null);
					if (cur1 != null && cur1.moveToFirst()) {
						JSONArray al1 = new JSONArray();
						do {
							String saas = cur1.getString(cur1
									.getColumnIndex("city_id"));
							JSONObject map1 = new JSONObject();
							String name1 = cur1.getString(cur1
									.getColumnIndex("name"));
							JSONArray al2 = new JSONArray();
							Cursor cur2 = database.query("citylist", null,
									"type=3" + " and " + "city_id='" + saas
											+ "'", null, null, null, null);
							if (cur2.moveToFirst()) {
								do {
									JSONObject map2 = new JSONObject();
									String name2 = cur2.getString(cur2
											.getColumnIndex("name"));
									map2.put(
											name2,
											cur2.getString(cur2
													.getColumnIndex("area_id")));
									al2.put(map2);
								} while (cur2.moveToNext());
								cur2.close();
							}
							map1.put(name1 + "id", saas);
							map1.put(name1, al2);
							al1.put(map1);
						} while (cur1.moveToNext());

						// Appended after all city entries, so the province id object is always the
						// array's last element.
						JSONObject map = new JSONObject();
						map.put(name + "id", id);
						al1.put(map);

						mMap.put(name, al1);

						cur1.close();
					}
				} while (cur.moveToNext());
				cur.close();
				// 将绘制好的数据写入文件
				BufferedWriter bw = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(
								"/sdcard/citylist.txt"), "utf-8"));
				// The whole tree is serialized once, echoed to standard output and written as a
				// single UTF-8 line.
				String data = mMap.toString();
				System.out.println(data);
				bw.write(data);
				bw.newLine();
				bw.close();
			}

			cur.close();
			this.closeDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
