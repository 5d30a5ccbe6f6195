/*
 * Lists every city in the database below a leading no-limit row. It walks each province from
 * DBManager and then that province's cities, and returns the tapped row's name and id.
 */
package com.norterix.net.microsearchclient.vsuncircle.selectcity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.db.DBManager;
import com.norterix.net.microsearchclient.util.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择城市（城市库 citylist）：第一项“不限”；选中后以结果码 99 返回 lngCityName、cityid
 */
public class ActivitySelectCity extends Activity implements AdapterView.OnItemClickListener {

	private final ArrayList<String> names = new ArrayList<String>();
	/**
	 * ids runs parallel to names, so a tapped position indexes both lists.
	 */
	private final ArrayList<String> ids = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		((BaseApplication) getApplication()).setPublicTitle(this, "选择城市");
		names.add("不限");
		// The no-limit row carries an empty id.
		ids.add("");
		DBManager dbManager = new DBManager(this);
		for (HashMap<String, Object> province : dbManager.getRovinceList()) {
			// Each province's "id" is cast to String and used to fetch its cities, which are
			// appended in province order.
			for (HashMap<String, Object> city : dbManager.getCityList((String) province.get("id"))) {
				names.add((String) city.get("name"));
				ids.add((String) city.get("id"));
			}
		}
		ListView listView = (ListView) findViewById(R.id.lv_city);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// Position 0 returns an empty name rather than its label, so both extras are empty for no
		// limit.
		data.putExtra("lngCityName", position == 0 ? "" : names.get(position));
		data.putExtra("cityid", ids.get(position));
		setResult(99, data);
		finish();
	}
}
