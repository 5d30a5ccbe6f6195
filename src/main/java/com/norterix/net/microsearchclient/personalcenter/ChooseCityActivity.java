/*
 * Lists the cities of the province whose id arrives in the "Pid" extra, read through DBManager. An
 * optional "不限" entry is put at the top when the "chooseCity" preference is "true". Tapping "不限"
 * saves preferences and returns. Tapping any other city opens ChooseClassifyActivity with that
 * city's id and a display name. The screen finishes after every tap.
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
import com.norterix.net.microsearchclient.adapter.CityChooseAdapter;
import com.norterix.net.microsearchclient.db.DBManager;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.CityData;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseCityActivity extends Activity implements AdapterView.OnItemClickListener {
    ListView listView;
    DBManager dbManager;
    /**
     * The rows are kept in display order, so a ListView position is used directly as an index
     * here.
     */
    ArrayList<CityData> cityList = new ArrayList<CityData>();
    CityChooseAdapter chooseAdapter;
    /**
     * Records whether index 0 holds the "不限" entry, which onItemClick must treat differently.
     */
    boolean addBx = false;
    /**
     * Holds the launching intent until onItemClick reuses the field for the next screen's intent.
     */
    Intent intent;
    String Pname = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.listActivity.add(this);
        setContentView(R.layout.activity_choose_city);

        dbManager = new DBManager(this);

        intent = getIntent();
        Pname = intent.getStringExtra("Pname");

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication application = (BaseApplication) getApplication();
        application.setPublicTitle(this, "选择市");
    }

    public void initView() {
        listView = (ListView) findViewById(R.id.choose_city);
        listView.setDividerHeight(0);
        // The "Pid" extra selects the province. Each returned map must hold String values under
        // "name" and "id", because they are cast below.
        ArrayList<HashMap<String, Object>> cityLists = dbManager.getCityList(intent.getStringExtra("Pid"));
        if ("true".equals(FDSharedPreferencesUtil.get(ChooseCityActivity.this,
                "CalreTo", "chooseCity"))) {
            // The "不限" entry uses id "0" and comes before every database city.
            CityData cityData = new CityData("不限", "0");
            cityList.add(cityData);
            addBx = true;
        }
        for (int i = 0; i < cityLists.size(); i++) {
            String name = (String) cityLists.get(i).get("name");
            String id = (String) cityLists.get(i).get("id");
            CityData cityData = new CityData(name, id);
            cityList.add(cityData);
        }
        chooseAdapter = new CityChooseAdapter(this, cityList);
        listView.setAdapter(chooseAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read from the launching intent before the field is replaced below.
        String Pname = intent.getStringExtra("Pname");
        if (addBx) {
            if (cityList.get(position).getName().equals("不限")) {
                // Choosing "不限" starts no new screen. It saves "backCustom" as "true" and the
                // province name as "city_name", and the screen then finishes.
                FDSharedPreferencesUtil.save(ChooseCityActivity.this, "CalreTo",
                        "backCustom", "true");
                FDSharedPreferencesUtil.save(ChooseCityActivity.this, "CalreTo",
                        "city_name", intent.getStringExtra("Pname"));
            } else {
                intent = new Intent(ChooseCityActivity.this, ChooseClassifyActivity.class);
                intent.putExtra("Cid", cityList.get(position).getId() + "");
                // For the seven names listed, Cname is just the city name. For any other province
                // it is the province plus the city, e.g. "广东" and "广州" give "广东广州".
                if ("北京".equals(Pname) || "上海".equals(Pname) || "天津".equals(Pname)
                        || "重庆".equals(Pname) || "香港".equals(Pname) || "澳门".equals(Pname)
                        || "台湾".equals(Pname)) {
                    intent.putExtra("Cname", cityList.get(position).getName());
                } else {
                    intent.putExtra("Cname", Pname + cityList.get(position).getName());
                }
                startActivity(intent);
            }
        } else {
            intent = new Intent(ChooseCityActivity.this, ChooseClassifyActivity.class);
            intent.putExtra("Cid", cityList.get(position).getId() + "");
            if ("北京".equals(Pname) || "上海".equals(Pname) || "天津".equals(Pname) || "重庆".equals(Pname)
                    || "香港".equals(Pname) || "澳门".equals(Pname) || "台湾".equals(Pname)) {
                intent.putExtra("Cname", cityList.get(position).getName());
            } else {
                intent.putExtra("Cname", Pname + cityList.get(position).getName());
            }
            startActivity(intent);
        }
        // Finishing on every path removes this screen from the back stack, whether or not another
        // screen was started.
        ChooseCityActivity.this.finish();
    }
}
