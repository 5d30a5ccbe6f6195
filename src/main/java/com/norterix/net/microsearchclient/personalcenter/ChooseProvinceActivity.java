/*
 * Lists provinces from the local database and either ends the selection at once or moves on to
 * ChooseCityActivity. When the "chooseCity" preference in "CalreTo" is "true", a "不限" entry with
 * id "0" is placed first and addBx is set. Tapping that entry saves it as city_name with
 * backCustom "true". Any other row starts ChooseCityActivity with the province id and name as
 * "Pid" and "Pname", and the screen finishes in both cases.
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
import com.norterix.net.microsearchclient.adapter.CityAdapter;
import com.norterix.net.microsearchclient.db.DBManager;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.CityData;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseProvinceActivity extends Activity implements  AdapterView.OnItemClickListener {

	ListView listView;
	DBManager dbManager;
	CityAdapter cityAdapter;
	ArrayList<CityData> cityList = new ArrayList<CityData>();
	/**
	 * True only when the leading "不限" row was added. onItemClick checks it together with the row
	 * name.
	 */
	boolean addBx=false;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_choose_province);
		dbManager = new DBManager(this);
		initView();
	}

	@Override
	protected void onResume() {

		super.onResume();
		((BaseApplication) getApplication()).setPublicTitle(ChooseProvinceActivity.this,"选择省份");
	}

	
	public void initView() {
		listView = (ListView) findViewById(R.id.choose_priv);
		listView.setDividerHeight(0);
		
		// Checked before the database rows are added, so the optional entry sits at position 0.
		if ("true".equals(FDSharedPreferencesUtil.get(ChooseProvinceActivity.this, "CalreTo",
										"chooseCity"))) {
			CityData cityData = new CityData("不限", "0");
			cityList.add(cityData);
			addBx=true;
		}

		ArrayList<HashMap<String, Object>> cityLists;

		cityLists = dbManager.getRovinceList();
		for (int i = 0; i < cityLists.size(); i++) {
			String name = (String) cityLists.get(i).get("name");
			String id = (String) cityLists.get(i).get("id");
			CityData cityData = new CityData(name, id);
			cityList.add(cityData);
		}
		cityAdapter = new CityAdapter(this, cityList);
		listView.setAdapter(cityAdapter);
		listView.setOnItemClickListener(this);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The test matches by name, so any row named "不限" takes this branch while addBx is set.
		// Unlike the area screen, no cityId is written here.
		if (addBx&&cityList.get(position).getName().equals("不限")) {
			FDSharedPreferencesUtil.save(ChooseProvinceActivity.this, "CalreTo",
					"city_name", cityList.get(position).getName());
			FDSharedPreferencesUtil.save(ChooseProvinceActivity.this,
					"CalreTo", "backCustom", "true");
			
		}
		else
		{
			Intent intent=new Intent(ChooseProvinceActivity.this,ChooseCityActivity.class);
			// The + "" turns each value into a String for the extras, and a null value becomes
			// "null".
			intent.putExtra("Pid",cityList.get(position).getId()+"");
			intent.putExtra("Pname",cityList.get(position).getName()+"");
			startActivity(intent);
		}
		
		// finish() runs after startActivity as well, so this screen is not left under the city
		// list.
		finish();

	}



}
