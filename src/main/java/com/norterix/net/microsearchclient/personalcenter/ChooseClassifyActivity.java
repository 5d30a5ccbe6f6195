/*
 * Lists the areas of one city, read from the local database by the city id in the "Cid" extra, and
 * on a tap writes the choice to the "CalreTo" preferences and finishes. When the "chooseCity"
 * preference is "true", a "不限" entry with id "0" is put first and addBx is set, which changes the
 * name onItemClick stores. The intent captured in onCreate supplies the "Cname" extra that is used
 * when the name is saved.
 */
package com.norterix.net.microsearchclient.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.QuAdapter;
import com.norterix.net.microsearchclient.db.DBManager;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.CityData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Area picker shown after a city is chosen. A tap stores the chosen area in the "CalreTo"
 * preferences and closes the screen.
 */
public class ChooseClassifyActivity extends Activity implements AdapterView.OnItemClickListener {

	ListView listView;
	DBManager dbManager;
	QuAdapter quAdapter;
	/**
	 * Backing list for the adapter. Row positions from onItemClick index straight into it,
	 * including the optional leading entry.
	 */
	ArrayList<CityData> cityList = new ArrayList<CityData>();
	Intent intent;
	/**
	 * Set only when the leading "不限" entry was added. Read by onItemClick to choose how city_name
	 * is built.
	 */
	boolean addBx=false;
	String city_name;// 地区名称
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_choose_classify);
		dbManager = new DBManager(this);
		// Kept in a field because onItemClick later reads the "Cname" extra from it.
		intent = getIntent();
		initView();
	}

	@Override
	protected void onResume() {

		super.onResume();
		((BaseApplication) getApplication()).setPublicTitle(ChooseClassifyActivity.this,"选择区");
	}

	public void initView() {
		
		Intent intent = getIntent();
		listView = (ListView) findViewById(R.id.choose_classify);
		listView.setDividerHeight(0);
		ArrayList<HashMap<String, Object>> cityLists;
		cityLists = dbManager.getAreaList(intent.getStringExtra("Cid"));

		// Runs before the database rows are copied, so the optional "不限" entry lands at position
		// 0.
		if ("true".equals(FDSharedPreferencesUtil.get(
				ChooseClassifyActivity.this, "CalreTo",
				"chooseCity"))) {
			CityData cityData = new CityData("不限", "0");
			cityList.add(cityData);
			addBx=true;
		}
		
		for (int i = 0; i < cityLists.size(); i++) {
			String name = (String) (cityLists.get(i).get("name"));
			String id = (String) (cityLists.get(i).get("id"));
			CityData cityData = new CityData(name, id);
			cityList.add(cityData);
			
		}

		
		quAdapter = new QuAdapter(ChooseClassifyActivity.this, cityList);
		listView.setAdapter(quAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// With addBx set, city_name becomes the bare "Cname" value for whichever row was tapped,
		// while cityId still takes that row's id, for example "0" for the leading entry. Otherwise
		// the tapped area's name is appended to "Cname".
		if (addBx) {
			FDSharedPreferencesUtil.save(
					ChooseClassifyActivity.this, "CalreTo",
					"city_name", intent.getStringExtra("Cname"));
		} else {
			FDSharedPreferencesUtil.save(
					ChooseClassifyActivity.this, "CalreTo",
					"city_name", intent.getStringExtra("Cname")+cityList.get(position).getName());
		}

		// backCustom and cityId are written for every row, after city_name and before the screen
		// closes.
		FDSharedPreferencesUtil.save(ChooseClassifyActivity.this,
				"CalreTo", "backCustom", "true");
		FDSharedPreferencesUtil.save(ChooseClassifyActivity.this,
		"CalreTo", "cityId", cityList.get(position).getId());
		finish();
		

	}


}
