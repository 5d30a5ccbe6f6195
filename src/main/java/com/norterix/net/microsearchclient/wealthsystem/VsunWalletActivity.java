/*
 * Shows the wallet screen with the user's coin balance, level, today's earnings, task progress and
 * prize areas. On creation it binds the views and click handlers, reads the request credentials,
 * and posts them to the wallet index endpoint. The JSON reply fills the header fields, and its
 * present_list is split by present_type into three lists held as fields. setListData fills up to
 * two slots in each of three CustomPrizeList areas from those lists and routes their clicks to the
 * detail or list screens. LoadFailLayout shows the loading, success, no-data and failure states,
 * and its reload callback repeats the whole request.
 */
package com.norterix.net.microsearchclient.wealthsystem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDJsonUtil;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.view.CustomPrizeList;
import com.norterix.net.microsearchclient.view.LoadFailLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

/**
 * 微寻钱包
 */
public class VsunWalletActivity extends Activity implements View.OnClickListener {

	private ImageView iv_sign_in;
	private TextView tv_vusnbi_num;
	private LinearLayout ll_main_view;
	private LoadFailLayout ll_loadfail;
	private ImageView iv_go_luckydraw;
	private TextView tv_vusn_level;
	private TextView tv_vusnbi;
	private LinearLayout ll_everyday_task;
	private LinearLayout ll_gain_vsunbi;
	/**
	 * The three prize areas take present_type 1, 2 and 3 in that order; every listener set on an
	 * area passes the same number on as the present_type extra.
	 */
	private CustomPrizeList layout_prize_list1;
	private CustomPrizeList layout_prize_list2;
	private CustomPrizeList layout_prize_list3;
	private TextView tv_accomplish_task;
	private TextView tv_task_total;
	/**
	 * Holds the three prize areas in type order so setData can hide them together when the reply
	 * has no presents.
	 */
	private ArrayList<LinearLayout>  layout_list;
	/**
	 * The four request parameters are filled by getParamsData before each post and are only read
	 * inside getData.
	 */
	private String client_key;
	private String device_id;
	private String token;
	private String user_id;
	/**
	 * The three lists are rebuilt on every setData call and read later by the click listeners, so
	 * a click always indexes the lists from the latest reply.
	 */
	private ArrayList<HashMap<String, Object>> type1PrizeList;
	private ArrayList<HashMap<String, Object>> type2PrizeList;
	private ArrayList<HashMap<String, Object>> type3PrizeList;
	/**
	 * Only onClick assigns this field, when it builds the login redirect; the other navigations
	 * use local intents.
	 */
	Intent intent;

	/**
	 * init must run before getData, because getData calls ll_loadfail.setLoadStart and the
	 * response callback writes into the bound text views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vsun_wallet);
		init();
		getParamsData();
		getData();
	}
	
	/**
	 * 获取数据
	 */
	private void getData() {
		// Credentials are read again before every request, so a reload picks up a token and user
		// id stored after the screen was created.
		getParamsData();
		// The loading state is shown before the post; each branch of the callback below then
		// replaces it with success, no-data or failure.
		ll_loadfail.setLoadStart();
		OkHttpUtils.post().url(Interfaces.VSUN_WALLET_INDEX)
		.addParams("client_key", client_key)
		.addParams("device_id", device_id)
		.addParams("token",token)
		.addParams("user_id",user_id)
		.build()
		.execute(new StringCallback() {

			@Override
			public void onResponse(String result) {
				// An empty body skips every branch, so the layout keeps the loading state set
				// before the request.
				if (!TextUtils.isEmpty(result)) {
					FDJsonUtil fdJsonUtil = new FDJsonUtil();
					HashMap<String, Object> res = (HashMap<String, Object>) fdJsonUtil.parseJson(result);
					// A reply with no state, or any state other than "10001", goes to the failure
					// view and leaves the header and prize areas as they were.
					if (res.get("state")!=null) {
						if ("10001".equals(res.get("state").toString())) {
							String vsun_gold = DataUtils.getString(res, "vsun_gold");
							String grade = DataUtils.getString(res, "grade");
							String today_gold = DataUtils.getString(res, "today_gold");
							// The done and total counts sit in separate views; for accomplish_task
							// 3 and task_total 5 the screen reads "3" next to "/5".
							tv_task_total.setText("/"+DataUtils.getString(res, "task_total"));
							tv_accomplish_task.setText(DataUtils.getString(res, "accomplish_task"));
							ArrayList<HashMap<String,Object>> list=(ArrayList<HashMap<String, Object>>) res.get("present_list");
							// setData runs before the state is chosen, so the balance, level and
							// today's earnings are shown even when the no-data view follows.
							setData(vsun_gold,grade,today_gold,list);
				
							// A missing or empty present_list selects the no-data view; setData
							// has already hidden all three prize areas in that case.
							if (list==null||list.size()==0) {
								ll_loadfail.setLoadNoData();
							}else {
							ll_loadfail.setLoadSuccess();
							}
						}else {
							ll_loadfail.setLoadFail();
						}
					}else {
						ll_loadfail.setLoadFail();
					}

				}
			}

			@Override
			public void onError(Call call, Exception exception) {
				// A network or HTTP error takes the failure view; the reload listener set in
				// initListener can then repeat the request.
				ll_loadfail.setLoadFail();
			}
		});
	}

	/**
	 * Fills the header labels, then rebuilds the three type lists from scratch so a reload
	 * replaces the old presents instead of adding to them.
	 */
	protected void setData(String vsun_gold, String grade, String today_gold,ArrayList<HashMap<String,Object>> list) {
		tv_vusnbi_num.setText(vsun_gold);
		tv_vusnbi.setText("今日已领 "+today_gold);
		tv_vusn_level.setText("等级 "+grade);
		//将数据进行分类
		type1PrizeList=new ArrayList<HashMap<String,Object>>();
		type2PrizeList=new ArrayList<HashMap<String,Object>>();
		type3PrizeList=new ArrayList<HashMap<String,Object>>();
		// checktype sorts each entry in reply order, so within an area the first two presents of
		// that type fill the slots.
		if (list!=null&&list.size()>0) {
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, Object> hashMap = list.get(i);
			checktype(hashMap);
		}
		
		// setListData runs only when at least one present arrived; an area whose type list is
		// still empty is hidden inside it.
		setListData();
		}else {
			// With no presents at all, every prize area is removed from the layout with GONE.
			for (LinearLayout layout : layout_list) {
				layout.setVisibility(View.GONE);
			}
			
		}
	}

	/**
	 * Sets the item click listener on each area, then fills each area according to how many
	 * presents of its type arrived.
	 */
	private void setListData() {
		//设置每个专区的商品点击事件的监听
		//实物专区
		layout_prize_list1.setonClickGoodsItem(new CustomPrizeList.OnClickGoodsItem() {
			
			@Override
			public void onClickGoodsItem(int position) {
				Intent intent=new Intent(VsunWalletActivity.this, GrifDetailsActivty.class);
				// Slots are numbered 1 and 2 for list entries 0 and 1, so position-1 turns the
				// clicked slot back into a list index; a click on slot 2 reads entry 1.
				intent.putExtra("present_id", type1PrizeList.get(position-1).get("present_id").toString());
				intent.putExtra("present_type", 1);
				startActivity(intent);
				
			}
		});
		//虚拟专区
		layout_prize_list2.setonClickGoodsItem(new CustomPrizeList.OnClickGoodsItem() {
			
			@Override
			public void onClickGoodsItem(int position) {
				Intent intent=new Intent(VsunWalletActivity.this, GrifDetailsActivty.class);
				intent.putExtra("present_id", type2PrizeList.get(position-1).get("present_id").toString());
				intent.putExtra("present_type", 2);
				startActivity(intent);
				
			}
		});
		//优惠券专区
		layout_prize_list3.setonClickGoodsItem(new CustomPrizeList.OnClickGoodsItem() {
			
			@Override
			public void onClickGoodsItem(int position) {
				Intent intent=new Intent(VsunWalletActivity.this, GrifDetailsActivty.class);
				intent.putExtra("present_id", type3PrizeList.get(position-1).get("present_id").toString());
				intent.putExtra("present_type", 3);
				startActivity(intent);
				
			}
		});
		//加载数据
		//实物礼品专区
		layout_prize_list1.setVisibility(View.VISIBLE);
		// Each area is made visible first and hidden again only when its list is empty, so an area
		// hidden by an earlier reply comes back when presents return. With one present, slot 2 is
		// set INVISIBLE, which keeps its space in the layout where GONE would not.
		if (type1PrizeList.size()==1) {
			//专区名称
			layout_prize_list1.setTvPrizeArea("实物礼品专区");
			//礼品展示个数(一个)
			layout_prize_list1.setOneVisibility(View.VISIBLE,1);
			layout_prize_list1.setGoodsName(DataUtils.getString(type1PrizeList.get(0), "present_name"),1);
			layout_prize_list1.setGoodsLevel("等级 "+DataUtils.getString(type1PrizeList.get(0), "grade"),1);
			layout_prize_list1.setGoodsSurplus("礼品还剩 "+DataUtils.getString(type1PrizeList.get(0), "surplus_count"),1);
			layout_prize_list1.setGoodsExchange("兑换人数 "+DataUtils.getString(type1PrizeList.get(0), "exchange_count"),1);
			layout_prize_list1.setGoodsImage(DataUtils.getString(type1PrizeList.get(0), "present_pic"),1);
			layout_prize_list1.setGoodsPrice("微寻币 "+DataUtils.getString(type1PrizeList.get(0), "price"),1);
			 //点击更多
			layout_prize_list1.setOnClickPrizeMoreListener(new CustomPrizeList.OnClickPrizeMoreListener() {
				
				@Override
				public void onClickPrizeMore() {
					// The list screen receives only the area type, so it can show every present of
					// that type, including those past the two shown here.
					Intent intent=new Intent(VsunWalletActivity.this, GrifListActivity.class);
					intent.putExtra("present_type", 1);
					startActivity(intent);
					
				}
			});
			
			//点击兑换
			layout_prize_list1.setOnClickPrizeExchangeListener(new CustomPrizeList.OnClickPrizeExchangeListener() {
				
				@Override
				public void onClickPrizeExchange(int position) {
					Intent intent=new Intent(VsunWalletActivity.this, GrifDetailsActivty.class);
					// The exchange action opens the same detail screen as an item click, carrying
					// the present id and the area type.
					intent.putExtra("present_id", type1PrizeList.get(position-1).get("present_id").toString());
					intent.putExtra("present_type", 1);
					startActivity(intent);
					
				}
			});
			
			//第二个礼品位不可见
			layout_prize_list1.setOneVisibility(View.INVISIBLE,2);
		}else if (type1PrizeList.size()>1) {
			//个数超过一个
			layout_prize_list1.setTvPrizeArea("实物礼品专区");
			//礼品展示个数(两个)
			layout_prize_list1.setOneVisibility(View.VISIBLE,1);
			layout_prize_list1.setGoodsName(DataUtils.getString(type1PrizeList.get(0), "present_name"),1);
			layout_prize_list1.setGoodsLevel("等级 "+DataUtils.getString(type1PrizeList.get(0), "grade"),1);
			layout_prize_list1.setGoodsSurplus("礼品还剩 "+DataUtils.getString(type1PrizeList.get(0), "surplus_count"),1);
			layout_prize_list1.setGoodsExchange("兑换人数 "+DataUtils.getString(type1PrizeList.get(0), "exchange_count"),1);
			layout_prize_list1.setGoodsImage(DataUtils.getString(type1PrizeList.get(0), "present_pic"),1);
			layout_prize_list1.setGoodsPrice("微寻币 "+DataUtils.getString(type1PrizeList.get(0), "price"),1);
			 //点击更多
			layout_prize_list1.setOnClickPrizeMoreListener(new CustomPrizeList.OnClickPrizeMoreListener() {
				
				@Override
				public void onClickPrizeMore() {
					Intent intent=new Intent(VsunWalletActivity.this, GrifListActivity.class);
					intent.putExtra("present_type", 1);
					startActivity(intent);
					
				}
			});
			
			// Only entries 0 and 1 are shown; any further presents of this type are reached
			// through the more listener.
			layout_prize_list1.setOneVisibility(View.VISIBLE,2);
			layout_prize_list1.setGoodsName(DataUtils.getString(type1PrizeList.get(1), "present_name"),2);
			layout_prize_list1.setGoodsLevel("等级 "+DataUtils.getString(type1PrizeList.get(1), "grade"),2);
			layout_prize_list1.setGoodsSurplus("礼品还剩 "+DataUtils.getString(type1PrizeList.get(1), "surplus_count"),2);
			layout_prize_list1.setGoodsExchange("兑换人数 "+DataUtils.getString(type1PrizeList.get(1), "exchange_count"),2);
			layout_prize_list1.setGoodsImage(DataUtils.getString(type1PrizeList.get(1), "present_pic"),2);
			layout_prize_list1.setGoodsPrice("微寻币 "+DataUtils.getString(type1PrizeList.get(1), "price"),2);
			//点击兑换
			layout_prize_list1.setOnClickPrizeExchangeListener(new CustomPrizeList.OnClickPrizeExchangeListener() {
				
				@Override
				public void onClickPrizeExchange(int position) {
					Intent intent=new Intent(VsunWalletActivity.this, GrifDetailsActivty.class);
					intent.putExtra("present_id", type1PrizeList.get(position-1).get("present_id").toString());
					intent.putExtra("present_type", 1);
					startActivity(intent);
					
				}
			});
		}else {
		  //隐藏此div
			layout_prize_list1.setVisibility(View.GONE);
		}
		
		//虚拟礼品专区
		layout_prize_list2.setVisibility(View.VISIBLE);
		// Same one-present layout as the first area, with type 2 passed to the list and detail
		// screens.
		if (type2PrizeList.size()==1) {
			//专区名称
			layout_prize_list2.setTvPrizeArea("虚拟礼品专区");
			//礼品展示个数(一个)
			layout_prize_list2.setOneVisibility(View.VISIBLE,1);
			layout_prize_list2.setGoodsName(DataUtils.getString(type2PrizeList.get(0), "present_name"),1);
			layout_prize_list2.setGoodsLevel("等级 "+DataUtils.getString(type2PrizeList.get(0), "grade"),1);
			layout_prize_list2.setGoodsSurplus("礼品还剩 "+DataUtils.getString(type2PrizeList.get(0), "surplus_count"),1);
			layout_prize_list2.setGoodsExchange("兑换人数 "+DataUtils.getString(type2PrizeList.get(0), "exchange_count"),1);
			layout_prize_list2.setGoodsImage(DataUtils.getString(type2PrizeList.get(0), "present_pic"),1);
			layout_prize_list2.setGoodsPrice("微寻币 "+DataUtils.getString(type2PrizeList.get(0), "price"),1);
			 //点击更多
			layout_prize_list2.setOnClickPrizeMoreListener(new CustomPrizeList.OnClickPrizeMoreListener() {
				
				@Override
				public void onClickPrizeMore() {
					Intent intent=new Intent(VsunWalletActivity.this, GrifListActivity.class);
					intent.putExtra("present_type", 2);
					startActivity(intent);
					
				}
			});
			
			//点击兑换
			layout_prize_list2.setOnClickPrizeExchangeListener(new CustomPrizeList.OnClickPrizeExchangeListener() {
				
				@Override
				public void onClickPrizeExchange(int position) {
					Intent intent=new Intent(VsunWalletActivity.this, GrifDetailsActivty.class);
					intent.putExtra("present_id", type2PrizeList.get(position-1).get("present_id").toString());
					intent.putExtra("present_type", 2);
					startActivity(intent);
					
				}
			});
			
			//第二个礼品位不可见
			layout_prize_list2.setOneVisibility(View.INVISIBLE,2);
		}else if (type2PrizeList.size()>1) {
			//个数超过一个
			layout_prize_list2.setTvPrizeArea("虚拟礼品专区");
			//礼品展示个数(两个)
			layout_prize_list2.setOneVisibility(View.VISIBLE,1);
			layout_prize_list2.setGoodsName(DataUtils.getString(type2PrizeList.get(0), "present_name"),1);
			layout_prize_list2.setGoodsLevel("等级 "+DataUtils.getString(type2PrizeList.get(0), "grade"),1);
			layout_prize_list2.setGoodsSurplus("礼品还剩 "+DataUtils.getString(type2PrizeList.get(0), "surplus_count"),1);
			layout_prize_list2.setGoodsExchange("兑换人数 "+DataUtils.getString(type2PrizeList.get(0), "exchange_count"),1);
			layout_prize_list2.setGoodsImage(DataUtils.getString(type2PrizeList.get(0), "present_pic"),1);
			layout_prize_list2.setGoodsPrice("微寻币 "+DataUtils.getString(type2PrizeList.get(0), "price"),1);
			 //点击更多
			layout_prize_list2.setOnClickPrizeMoreListener(new CustomPrizeList.OnClickPrizeMoreListener() {
				
				@Override
				public void onClickPrizeMore() {
					Intent intent=new Intent(VsunWalletActivity.this, GrifListActivity.class);
					intent.putExtra("present_type", 2);
					startActivity(intent);
					
				}
			});
			
			//点击兑换
			layout_prize_list2.setOnClickPrizeExchangeListener(new CustomPrizeList.OnClickPrizeExchangeListener() {
				
				@Override
				public void onClickPrizeExchange(int position) {
					Intent intent=new Intent(VsunWalletActivity.this, GrifDetailsActivty.class);
					// Slot numbers again map to list entries by subtracting one, here into the
					// type 2 list.
					intent.putExtra("present_id", type2PrizeList.get(position-1).get("present_id").toString());
					intent.putExtra("present_type", 2);
					startActivity(intent);
					
				}
			});
			
			layout_prize_list2.setOneVisibility(View.VISIBLE,2);
			layout_prize_list2.setGoodsName(DataUtils.getString(type2PrizeList.get(1), "present_name"),2);
			layout_prize_list2.setGoodsLevel("等级 "+DataUtils.getString(type2PrizeList.get(1), "grade"),2);
			layout_prize_list2.setGoodsSurplus("礼品还剩 "+DataUtils.getString(type2PrizeList.get(1), "surplus_count"),2);
			layout_prize_list2.setGoodsExchange("兑换人数 "+DataUtils.getString(type2PrizeList.get(1), "exchange_count"),2);
			layout_prize_list2.setGoodsImage(DataUtils.getString(type2PrizeList.get(1), "present_pic"),2);
			layout_prize_list2.setGoodsPrice("微寻币 "+DataUtils.getString(type2PrizeList.get(1), "price"),2);
		}else {
		  //隐藏此div
			layout_prize_list2.setVisibility(View.GONE);
		}
		
		//优惠券专区
		layout_prize_list3.setVisibility(View.VISIBLE);
		// Coupon area with type 3; the one-present branch hides slot 2 the same way the other
		// areas do.
		if (type3PrizeList.size()==1) {
			//专区名称
			layout_prize_list3.setTvPrizeArea("优惠券专区");
			//礼品展示个数(一个)
			layout_prize_list3.setOneVisibility(View.VISIBLE,1);
			layout_prize_list3.setGoodsName(DataUtils.getString(type3PrizeList.get(0), "present_name"),1);
			layout_prize_list3.setGoodsLevel("等级 "+DataUtils.getString(type3PrizeList.get(0), "grade"),1);
			layout_prize_list3.setGoodsSurplus("礼品还剩 "+DataUtils.getString(type3PrizeList.get(0), "surplus_count"),1);
			layout_prize_list3.setGoodsExchange("兑换人数 "+DataUtils.getString(type3PrizeList.get(0), "exchange_count"),1);
			layout_prize_list3.setGoodsImage(DataUtils.getString(type3PrizeList.get(0), "present_pic"),1);
			layout_prize_list3.setGoodsPrice("微寻币 "+DataUtils.getString(type3PrizeList.get(0), "price"),1);
			 //点击更多
			layout_prize_list3.setOnClickPrizeMoreListener(new CustomPrizeList.OnClickPrizeMoreListener() {
				
				@Override
				public void onClickPrizeMore() {
					Intent intent=new Intent(VsunWalletActivity.this, GrifListActivity.class);
					intent.putExtra("present_type", 3);
					startActivity(intent);
					
				}
			});
			
			//点击兑换
			layout_prize_list3.setOnClickPrizeExchangeListener(new CustomPrizeList.OnClickPrizeExchangeListener() {
				
				@Override
				public void onClickPrizeExchange(int position) {
					Intent intent=new Intent(VsunWalletActivity.this, GrifDetailsActivty.class);
					intent.putExtra("present_id", type3PrizeList.get(position-1).get("present_id").toString());
					intent.putExtra("present_type", 3);
					startActivity(intent);
					
				}
			});
			
			//第二个礼品位不可见
			layout_prize_list3.setOneVisibility(View.INVISIBLE,2);
		}else if (type3PrizeList.size()>1) {
			//个数超过一个
			layout_prize_list3.setTvPrizeArea("优惠券专区");
			//礼品展示个数(两个)
			layout_prize_list3.setOneVisibility(View.VISIBLE,1);
			layout_prize_list3.setGoodsName(DataUtils.getString(type3PrizeList.get(0), "present_name"),1);
			layout_prize_list3.setGoodsLevel("等级 "+DataUtils.getString(type3PrizeList.get(0), "grade"),1);
			layout_prize_list3.setGoodsSurplus("礼品还剩 "+DataUtils.getString(type3PrizeList.get(0), "surplus_count"),1);
			layout_prize_list3.setGoodsExchange("兑换人数 "+DataUtils.getString(type3PrizeList.get(0), "exchange_count"),1);
			layout_prize_list3.setGoodsImage(DataUtils.getString(type3PrizeList.get(0), "present_pic"),1);
			layout_prize_list3.setGoodsPrice("微寻币 "+DataUtils.getString(type3PrizeList.get(0), "price"),1);
			
			// With two or more coupons, slot 2 is filled from entry 1 before the more and exchange
			// listeners are attached.
			layout_prize_list3.setOneVisibility(View.VISIBLE,2);
			layout_prize_list3.setGoodsName(DataUtils.getString(type3PrizeList.get(1), "present_name"),2);
			layout_prize_list3.setGoodsLevel("等级 "+DataUtils.getString(type3PrizeList.get(1), "grade"),2);
			layout_prize_list3.setGoodsSurplus("礼品还剩 "+DataUtils.getString(type3PrizeList.get(1), "surplus_count"),2);
			layout_prize_list3.setGoodsExchange("兑换人数 "+DataUtils.getString(type3PrizeList.get(1), "exchange_count"),2);
			layout_prize_list3.setGoodsImage(DataUtils.getString(type3PrizeList.get(1), "present_pic"),2);
			layout_prize_list3.setGoodsPrice("微寻币 "+DataUtils.getString(type3PrizeList.get(1), "price"),2);
			 //点击更多
			layout_prize_list3.setOnClickPrizeMoreListener(new CustomPrizeList.OnClickPrizeMoreListener() {
				
				@Override
				public void onClickPrizeMore() {
					Intent intent=new Intent(VsunWalletActivity.this, GrifListActivity.class);
					intent.putExtra("present_type", 3);
					startActivity(intent);
					
				}
			});
			
			//点击兑换
			layout_prize_list3.setOnClickPrizeExchangeListener(new CustomPrizeList.OnClickPrizeExchangeListener() {
				
				@Override
				public void onClickPrizeExchange(int position) {
					Intent intent=new Intent(VsunWalletActivity.this, GrifDetailsActivty.class);
					// The exchange and item listeners in this area both look up the present id in
					// the type 3 list.
					intent.putExtra("present_id", type3PrizeList.get(position-1).get("present_id").toString());
					intent.putExtra("present_type", 3);
					startActivity(intent);
					
				}
			});
		}else {
		  //隐藏此div
			layout_prize_list3.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Adds the entry to the list matching its present_type compared as a string, so a numeric 1
	 * and the text "1" land in the same list.
	 */
	private void checktype(HashMap<String, Object> hashMap) {
		String present_type = hashMap.get("present_type").toString();
		switch (present_type) {
		case "1":
			type1PrizeList.add(hashMap);
			break;
		case "2":
			type2PrizeList.add(hashMap);
			break;
		case "3":
			type3PrizeList.add(hashMap);
			break;
		// Entries whose type is not "1", "2" or "3" are dropped and appear in no area.
		default:
			break;
		}
		
		
	}

	/**
	 * Views must be bound before the listeners are attached, because initListener calls methods on
	 * the bound views.
	 */
	private void init() {
		initView();
		initListener();
	}

	private void initListener() {
		iv_sign_in.setOnClickListener(this);
		ll_everyday_task.setOnClickListener(this);
		ll_gain_vsunbi.setOnClickListener(this);
		iv_go_luckydraw.setOnClickListener(this);
		// The reload callback runs getData again, which reads the credentials afresh and restarts
		// the loading state.
		ll_loadfail.setOnReloadListener(new LoadFailLayout.OnReloadListener() {

			@Override
			public void contentReload() {
				getData();
			}
		});
	}

	private void initView() {
		ll_main_view = (LinearLayout) findViewById(R.id.ll_main_view);
		ll_loadfail = (LoadFailLayout) findViewById(R.id.ll_loadfail);
		// ll_main_view is passed to the load-fail layout before any state call, because getData
		// changes that layout's state.
		ll_loadfail.setMainView(ll_main_view);
		iv_sign_in=(ImageView) findViewById(R.id.iv_sign_in);
		tv_vusnbi_num=(TextView) findViewById(R.id.tv_vusnbi_num);
		tv_vusnbi=(TextView) findViewById(R.id.tv_vusnbi);
		iv_go_luckydraw=(ImageView) findViewById(R.id.iv_go_luckydraw);
		tv_vusn_level=(TextView) findViewById(R.id.tv_vusn_level);
		ll_everyday_task=(LinearLayout) findViewById(R.id.ll_everyday_task);
		ll_gain_vsunbi=(LinearLayout) findViewById(R.id.ll_gain_vsunbi);
		layout_prize_list1=(CustomPrizeList) findViewById(R.id.layout_prize_list1);
		layout_prize_list2=(CustomPrizeList) findViewById(R.id.layout_prize_list2);
		layout_prize_list3=(CustomPrizeList) findViewById(R.id.layout_prize_list3);
		tv_accomplish_task=(TextView) findViewById(R.id.tv_accomplish_task);
		tv_task_total=(TextView) findViewById(R.id.tv_task_total);
		// Built once here; the order of the three areas matches their present types 1 to 3.
		layout_list=new ArrayList<>();
		layout_list.add(layout_prize_list1);
		layout_list.add(layout_prize_list2);
		layout_list.add(layout_prize_list3);
	
	}

	/**
	 * The shared title is applied on every resume, including returns from the screens this one
	 * opens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//设置公共标题
		BaseApplication.getInstance().setPublicTitle(this, "微寻钱包");
	}

	@Override
	public void onClick(View v) {
		// ll_gain_vsunbi is registered as a click target, but only the sign-in, daily task and
		// lottery views have a case here.
		switch (v.getId()) {
		case R.id.iv_sign_in:
			//签到
			startActivity(new Intent(this, SignInActivity.class));
			break;
		case R.id.ll_everyday_task:
			//每日任务
			startActivity(new Intent(this, EveryDayTaskActivity.class));
			break;
		case R.id.iv_go_luckydraw:
			//幸运大转盘
			if (BaseApplication.LoginSign) {
				startActivity(new Intent(this, LotteryActivity.class));
			}else {
				intent=new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 参数
	 */
	private void getParamsData() {
		// client_key is a fixed value, while device_id comes from FDOtherUtil.getUUID for this
		// context.
		client_key="ji9o3d6q";
		device_id=FDOtherUtil.getUUID(this);
		//从缓存取出token和用户id
		token = FDSharedPreferencesUtil.get(this,"CalreTo","tokens");
		user_id = FDSharedPreferencesUtil.get(VsunWalletActivity.this,"CalreTo","member_ids");
	}

}
