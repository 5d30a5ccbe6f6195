/*
 * Runs a nine-cell prize wheel screen: the prize list is fetched into a grid whose centre cell 4
 * is the start button, while a once-a-second loop swaps the background between red and yellow.
 * Tapping the centre asks the server for a draw result, and its reply turns the prize id into a
 * ring index. ChangeView then lights the outer cells one at a time through handler, first fast and
 * then slow, until it stops on that cell and opens a result dialog. The prize-list reply also
 * requests the winners list, whose entries fill tv_awards. isStart is shared by the tap listener,
 * the draw reply and ChangeView to allow one draw at a time.
 */
package com.norterix.net.microsearchclient.wealthsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 抽奖
 *
 */
public class LotteryActivity extends Activity implements View.OnTouchListener,View.OnClickListener{
	/**
	 * Index into ids of the next cell to light. handler advances it and wraps 7 back to 0, and
	 * setRunTime resets it to 0 before each spin.
	 */
	private int id;                                          //区分背景图片
	private LotteryAdapter adapter;					     	 //九宫格适配器
	private RelativeLayout bg_rl, rl_awards;				 //背景，用户中奖记录框
	/**
	 * Maps ring index to grid position, in lighting order. Position 4 is left out because it is
	 * the start button, so ring index 3 lights grid cell 5 and ring index 7 lights grid cell 3.
	 */
	private final int[] ids = new int[]{0, 1, 2, 5, 8, 7, 6, 3}; //背景图片顺序对应点亮顺序
	private GridView gridView;							  	 //九宫格
	private boolean isStart, bgflage;					  	 //控制开关标志
	/**
	 * Ring index (0 to 7) the spin must stop on. handlerRecord sets it from prize_set_id; an id
	 * outside 1 to 8 keeps the previous value, which starts at 5.
	 */
	private int award_position = 5;                          //控制开关中奖的位置
	/**
	 * Each message from ChangeView lights exactly one cell, so the number of messages sent decides
	 * which cell is lit last.
	 */
	Handler handler = new Handler(){						 //切换背景图片
		public void handleMessage(android.os.Message msg) {
			ChangeBG(ids[id]);
			id++;
			if (id >= 8) {
				id = 0;
			}
		}
	};
	ChangeView changeView;								   //Runnable
	Thread thread;
	/**
	 * Flips bgflage on every message, so the background changes colour once per message, which is
	 * once a second.
	 */
	Handler bghandler = new Handler() {                   //点亮背景
		public void handleMessage(android.os.Message msg) {					
					bgflage = !bgflage;
					if (bgflage) {
						bg_rl.setBackgroundResource(R.drawable.background_turntable_red);
					} else {
						bg_rl.setBackgroundResource(R.drawable.background_turntable_yellow);
					}
				};
			};
	/**
	 * Reposts itself on bghandler every 1000 ms until onDestroy removes it.
	 */
	Runnable run = new Runnable() {
				public void run() {
					// The first pass runs on the thread started in onCreate. Later passes are
					// posted to bghandler, so they run on the main thread.
					bghandler.sendEmptyMessage(0);
					bghandler.postDelayed(run, 1000); // 每隔1s执行
				}
	};
	
	/**
	 * Elapsed and total spin time in ms. startTime grows by each step's delay, and the spin ends
	 * once it reaches stopTime.
	 */
	private int startTime, stopTime;                          //控制转盘短点亮速度
	/**
	 * Delay before the next ChangeView step: 125 ms in the fast phase and 500 ms in the slow
	 * phase.
	 */
	private long speedtime = 100;
	private TextView tv_awards, tv_conut;						
	/**
	 * Grid data: the server prizes with a blank entry inserted at index 4 for the start button, so
	 * outer cells read their prize by grid position.
	 */
	private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private final ArrayList<HashMap<String, Object>> list_awards = new ArrayList<HashMap<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.aty_lottery);
			bg_rl = (RelativeLayout) findViewById(R.id.rl);
			rl_awards = (RelativeLayout) findViewById(R.id.rl_awards);
			tv_awards = (TextView) findViewById(R.id.tv_awards);
			tv_conut = (TextView) findViewById(R.id.tv_count);
			tv_awards.setOnTouchListener(this);	
			rl_awards.setOnClickListener(this);
		//点亮背景
			changeView = new ChangeView();
			// Starts the flashing loop, which reposts itself until onDestroy clears bghandler.
			new Thread(run).start();
			// Prizes are fetched first; their reply then requests the winners list.
			getPrizeListData();
		//初始化适配器
			gridView = (GridView) findViewById(R.id.gv);
			adapter = new LotteryAdapter(this, list);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {	
						//开始抽奖
						if(!isStart){
							// Only the centre cell starts a draw. isStart is set before the
							// request, so further taps are ignored until handlerRecord answers.
							if (arg2 == 4) {
								isStart = true;
								getAwardsRecordData();
							}
						}
				}
			});
	}
	
	/**
	 * 控制转盘点亮
	 * 
	 */
	private void setRunTime(){
		try {
			startTime = 0;
			stopTime = 0; // 重置时间
			id = 0;
			// Example: award_position 5 gives 4500 ms. ChangeView takes 16 steps of 125 ms to
			// reach 2000, then 5 steps of 500 ms, then one final pass, which makes 22 messages.
			// The last lit cell is ids[21 % 8] = ids[5]. In general there are 17 + award_position
			// passes, so the ring ends on ids[award_position], the cell whose prize is shown.
			stopTime = (award_position) * 500 + 2000;
			// The first step runs on this new thread; ChangeView then reposts itself on handler,
			// so later steps run on the main thread.
			thread = new Thread(changeView);
			thread.start();
			// Set after the thread starts; taps are handled on the main thread, so none can
			// start another draw in between.
			isStart = true; // 启动线程
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 9宫格自定义
	 * 
	 *
	 */
	class LotteryAdapter extends BaseListAdapter<HashMap<String, Object>> {
		public LotteryAdapter(Context context,
				List<HashMap<String, Object>> list) {
			super(context, list);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private TextView tv_name;
		private ImageView img;

		@Override
		public View bindView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_lottery_gridview, parent, false);
			}
			// tv_name and img are reassigned on every bind, so setData must follow initVIew for
			// the same convertView.
			initVIew(convertView);
			setData(position, convertView);
			return convertView;
		}

		private void setData(int position, View convertView) {	
			// Position 4 is the placeholder start cell with no text. Other cells show the prize
			// name and picture, or a default icon when prize_pic is blank.
			if (position != 4) {
				convertView.setBackgroundResource(R.drawable.aty_lottery_selector);
				tv_name.setText(DataUtils.getString(list.get(position), "prize_name"));
				String pic = DataUtils.getString(list.get(position), "prize_pic");
				if(!("").equals(pic)){
					ImageLoader.getInstance().displayImage(pic, img);
				}else{
					img.setImageResource(R.drawable.icon_lottery_nor);
				}
			}else{
				tv_name.setText("");
				convertView.setBackgroundResource(R.drawable.btn_lottery_selector);
			}
		}
		
		// 初始化VIew控件
		private void initVIew(View convertView) {
			tv_name = ViewHolder.get(convertView, R.id.tv);
			img = ViewHolder.get(convertView, R.id.img);
		}

	}
	
	
	/**
	 * 切换中奖背景
	 * 
	 * @param id
	 */
	private void ChangeBG(int id) {
		// Shows the overlay on the child at index id and hides it on every other child except
		// centre cell 4. Child indexes equal grid positions while all nine cells are on screen.
		for (int i = 0; i < gridView.getChildCount(); i++) {
			if (i == id) {
				((TextView) gridView.getChildAt(id).findViewById(R.id.view))
						.setVisibility(View.VISIBLE);
			} else if (i != 4) {
				((TextView) gridView.getChildAt(i).findViewById(R.id.view))
						.setVisibility(View.GONE);
			}
		}
	}
	
	
	
	
	/**
	 * 转盘转动
	 * 
	 *
	 */
	class ChangeView implements Runnable {
		@Override
		public void run() {
			Log.i("hck", "runrun");
			// A cell is lit before the end check, so the final pass still moves the ring one more
			// step.
			handler.sendEmptyMessage(0);
			if (startTime >= stopTime) // 如果开始的时间大于等于停止的时间即停止背景变换,并显示获奖纪录
			{
				// Dropping pending posts ends the loop. The prize shown is read at
				// ids[award_position], the same cell the ring stops on.
				handler.removeCallbacks(changeView);
				isStart = false;
				startTime = 0;
				stopTime = 0;
				String _content = DataUtils.getString(list.get(ids[award_position]), "prize_name");
				String _img = DataUtils.getString(list.get(ids[award_position]), "prize_pic");		
				getLottery(_content, _img);
			} else {
				// While more than award_position*500 ms remain, the fast phase runs. The last
				// award_position*500 ms go at 500 ms per step, slowing the ring before it stops.
				if (stopTime - startTime > (award_position) * 500) {
					// 调节背景变化速度
					speedtime = 125;
				} else if (stopTime - startTime <= (award_position) * 500) {

					speedtime = 500;
				}
				handler.postDelayed(changeView, speedtime);
				startTime += speedtime;
			}
		}

	}
	
	/**
	 * 获取奖品信息
	 */
	private void getPrizeListData() {
		// keys and velues are parallel arrays sent as request parameters. The reply goes to
		// handlerLottery, in the same way as handlerAwards and handlerRecord below.
		String keys[] = {"client_key","device_id","token","user_id"};
		String velues[] = {"YOUR_CLIENT_KEY",BaseApplication.device_id,BaseApplication.tokens,BaseApplication.member_id};
		NetManagement.getNetManagement(this).getJson(handlerLottery, keys, velues, Interfaces.get_prize_list, "");
	}
	
	/**
	 * 获取中奖列表信息
	 */
	private void getAwardsListData(){
		String keys[] = {"client_key","device_id","token","user_id"};
		String velues[] = {"YOUR_CLIENT_KEY",BaseApplication.device_id,BaseApplication.tokens,BaseApplication.member_id};
		NetManagement.getNetManagement(this).getJson(handlerAwards, keys, velues, Interfaces.get_awards_list, "");
	}
	
	/**
	 * 获取抽奖结果
	 */
	private void getAwardsRecordData(){
		String keys[] = {"client_key","device_id","token","user_id"};
		String velues[] = {"YOUR_CLIENT_KEY",BaseApplication.device_id,BaseApplication.tokens,BaseApplication.member_id};
		NetManagement.getNetManagement(this).getJson(handlerRecord, keys, velues, Interfaces.awards_record, "");
	}
	
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Always returns false, so touches on tv_awards are not consumed and pass on to normal
		// handling.
		switch(event.getAction()){
		default:
			return false;
		}
	}
	/**
	 * 中奖信息
	 */
	Handler handlerRecord = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 2002 carries the parsed reply map in msg.obj and 2003 is a failed load. Both clear
			// isStart, so the centre cell accepts taps again.
			case 2002:
				isStart = false;
				Map<String, Object> feed_map = (HashMap<String, Object>) msg.obj;
				String state = DataUtils.getString(feed_map, "state");
				// State 10001 is success, -10002 sends the user to log in, -10003 shows a no-data
				// toast and -10001 does nothing; the other handlers follow the same scheme.
				if (state.equals("10001")) {
					try {
						// A non-numeric prize_set_id throws NumberFormatException, which the catch
						// below logs, and no spin starts.
						int prize_set_id = Integer.parseInt(DataUtils.getString(feed_map, "prize_set_id").toString());
						String award_count =  DataUtils.getString(feed_map, "award_count").toString();
						tv_conut.setText(award_count);
						// Turns the server's prize id into a ring index; for example prize_set_id
						// 4 gives 7, and ids[7] is grid cell 3.
						switch (prize_set_id) {						
						case 1:
							award_position = 0;
							break;
						case 2:
							award_position = 1;
							break;
						case 3:
							award_position = 2;
							break;
						case 4:
							award_position = 7;
							break;
						case 5:
							award_position = 3;
							break;
						case 6:
							award_position = 6;
							break;
						case 7:
							award_position = 5;
							break;
						case 8:
							award_position = 4;
							break;
						}
						// Starts the spin, which sets isStart again for its duration.
						setRunTime();
					} catch (Exception e) {
						e.printStackTrace();
					}				
				} else if (state.equals("-10001")) {
					
				} else if(state.equals("-10002")){
					FDToastUtil.show(LotteryActivity.this, R.string.relogin);
					startActivity(new Intent(LotteryActivity.this,LoginActivity.class));
				}else if(state.equals("-10003")){
					FDToastUtil.show(LotteryActivity.this, "暂无数据");
				}
				break;
			case 2003:
				isStart = false;
				FDToastUtil.show(LotteryActivity.this, "加载失败");
				break;
			}
		};
	};
	/**
	 * 中奖记录
	 */
	StringBuilder sb = new StringBuilder();
	Handler handlerAwards = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2002:
				Map<String, Object> feed_map = (HashMap<String, Object>) msg.obj;
				String state = DataUtils.getString(feed_map, "state");
				if (state.equals("10001")) {
					try {
						 ArrayList<HashMap<String, Object>> hashmap = (ArrayList<HashMap<String, Object>>) feed_map.get("list");
		
						 list_awards.clear();
						 
						 // An empty list only shows a toast; the loop below then adds nothing.
						 if(hashmap.size() == 0){
							 FDToastUtil.show(LotteryActivity.this, "暂无数据");
						 }
						 
						 list_awards.addAll(hashmap);
						 
						 for (int i = 0; i < list_awards.size(); i++) {
							 Map<String, Object> forms = list_awards.get(i);
							 // Each entry adds the nickname, the prize name and a separator. A
							 // null field throws, and the catch skips setting tv_awards.
							 String nickname = forms.get("nickname").toString();
							 String prize_name = forms.get("prize_name").toString();
							 sb.append(nickname);
							 sb.append(prize_name);
							 sb.append(";  ");
						 }
						 tv_awards.setText(sb);
					} catch (Exception e) {
						e.printStackTrace();
					}				
				} else if (state.equals("-10001")) {
					
				} else if(state.equals("-10002")){
					FDToastUtil.show(LotteryActivity.this, R.string.relogin);
					startActivity(new Intent(LotteryActivity.this,LoginActivity.class));
				}else if(state.equals("-10003")){
					FDToastUtil.show(LotteryActivity.this, "暂无数据");
				}
				break;
			case 2003:
				FDToastUtil.show(LotteryActivity.this, "加载失败");
				break;
			}
		};
	};
	/**
	 * 奖品列表
	 */
	Handler handlerLottery = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2002:
				Map<String, Object> feed_map = (HashMap<String, Object>) msg.obj;
				String state = DataUtils.getString(feed_map, "state");
				if (state.equals("10001")) {
					try {
						
						 String lottery_count = DataUtils.getString(feed_map, "lottery_count").toString();
						 tv_conut.setText(lottery_count);
						 // The winners list is requested only after a successful prize reply.
						 getAwardsListData();
						 
						 ArrayList<HashMap<String, Object>> hashmap = (ArrayList<HashMap<String, Object>>) feed_map.get("list");
						 list.clear();
						 if(hashmap.size() == 0){
							 FDToastUtil.show(LotteryActivity.this, "暂无数据");
						 }
						 list.addAll(hashmap);
						 
						 HashMap<String, Object> map = new HashMap<String, Object>();
						 map.put("prize_set_id", "");
						 map.put("prize_name", "");
						 map.put("prize_pic", "");
						 map.put("probability", "");
						 map.put("prize_text", "");
						 map.put("prize_inquire", "");
						 // Inserting the blank entry at index 4 puts the start button in the
						 // centre cell. With fewer than four prizes the add throws, the catch logs
						 // it and the grid is not refreshed.
						 list.add(4, map);
						 
						 adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}				
				} else if (state.equals("-10001")) {
					
				} else if(state.equals("-10002")){
					FDToastUtil.show(LotteryActivity.this, R.string.relogin);
					startActivity(new Intent(LotteryActivity.this,LoginActivity.class));
				}else if(state.equals("-10003")){
					FDToastUtil.show(LotteryActivity.this, "暂无数据");
				}
				break;
			case 2003:
				FDToastUtil.show(LotteryActivity.this, "加载失败");
				break;
			}
		};
	};
	@Override
	public void onClick(View v) {
		// Only rl_awards is registered with this listener, so its click opens the rules dialog.
		switch(v.getId()){
			case R.id.rl_awards:
				lotteryRule();
			break;
		}
	}
	AlertDialog rule_dialog;
	/**
	 * 抽奖规则展示页面
	 */
	public void lotteryRule(){		
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_lottery_rule, null);
		rule_dialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before setContentView, which then replaces its default content with
		// the inflated layout.
		rule_dialog.show();
		rule_dialog.setContentView(view);
		rule_dialog.setCanceledOnTouchOutside(true);		
	}
	AlertDialog dialog;
	/**
	 * Result dialog for a finished spin: it shows the prize picture and name and closes through
	 * its OK button or an outside touch.
	 */
	public void getLottery(String _content,String _img){
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_lottery, null);
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		ImageView imageView = (ImageView) view.findViewById(R.id.img);
		ImageLoader.getInstance().displayImage(_img, imageView);
		tv_content.setText("恭喜您抽中"+_content);
		view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Open dialogs are dismissed and dropped, so a stopped screen keeps no window showing.
		if (dialog!=null) {
			dialog.dismiss();
			dialog = null;
		}
		if (rule_dialog!=null) {
			rule_dialog.dismiss();
			rule_dialog = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clears both handlers, so the flashing loop and any running spin stop posting to the
		// views of a destroyed screen.
		bghandler.removeCallbacksAndMessages(null);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
}
