/*
 * Shows a grid of hospitals from the recommended hospital list, requested twelve per page with
 * request tag 3 and the subject stored as items_id. getFav asks for the current page. The handler
 * then clears or appends the reply's rows into arrayList, which HospitalAdapter reads, depending
 * on the tag field: "0" replaces and "1" appends. Pulling down resets to page 0 and pulling up
 * asks for the next page, each after a one-second delay. Tapping a cell opens
 * HospitalDetailActivity with that row's hospital_id.
 */
package com.norterix.net.microsearchclient.hospital;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.HospitalAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseFragment;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 优惠活动
 *
 */
public class FavorableFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    private View mainView;
    private GridView gridView;
    private HospitalAdapter adapter;
    private NetManagement netManagement;
    private PullToRefreshView pullToRefreshView;
    /**
     * The adapter holds this same final list, so it is cleared and filled in place;
     * notifyDataSetChanged makes the grid read it again.
     */
    private final ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
    /**
     * Set from the last successful reply and compared with page after each pull-up.
     */
    private int total_page;
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_favorable_hospital, container, false);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	    mainView.setLayoutParams(params);
	    initView();
	    // Page 0 with tag "0" makes the first reply replace whatever the list holds.
	    page=0;
	    tag="0";
	    getFav();
		return mainView;
	}
    /**
     * Built on the main thread with the fragment, so the grid can be updated from handleMessage.
     */
    @SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
	    public void handleMessage(Message msg) {
	    	HashMap<String,Object> res = (HashMap<String, Object>) msg.obj;
	    	// Both refresh indicators stop for every message, before the state is checked, so they
	    	// end even on an error reply.
	    	pullToRefreshView.onFooterRefreshComplete();
	        pullToRefreshView.onHeaderRefreshComplete();
	        switch (msg.what) {
				case 2002:
					if ("10001".equals(StringUtil.getValues("" + res.get("state")))) {
	                    try {
	                    	// The cast throws if total_page is missing or not an Integer; the
	                    	// catch below logs it, and the list stays unchanged for that reply.
	                    	total_page =(Integer) res.get("total_page");
	                        ArrayList<HashMap<String,Object>> hashMaps = (ArrayList<HashMap<String,Object>>) res.get("list");
	                        // A null list only shows no_data; an empty list adds nothing and shows
	                        // no toast.
	                        if(hashMaps == null){
	                            FDToastUtil.show(getActivity(), R.string.no_data);
	                        }
	                        if(hashMaps != null){
		                        // The tag is read when the reply arrives. For example, 12 rows
		                        // followed by an appended page of 12 gives 24 cells, while a
		                        // reload leaves only the new 12.
		                        if(tag.equals("0")){
		                            arrayList.clear();
		                            adapter.notifyDataSetChanged();
		                        }
		                        arrayList.addAll(hashMaps);
		                        adapter.notifyDataSetChanged();
	                        }
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
	                } else if ("-10001".equals(StringUtil.getValues("" + res.get("state")))) {
	                } else if ("-10002".equals(StringUtil.getValues("" + res.get("state")))) {
	                    // State -10002 asks the user to log in again, opens LoginActivity and
	                    // finishes the host activity.
	                    FDToastUtil.show(getActivity(), R.string.relogin);
	                    startActivity(new Intent(getActivity(), LoginActivity.class));
	                    getActivity().finish();
	                }else if("-10004".equals(StringUtil.getValues("" + res.get("state")))){
	                    FDToastUtil.show(getActivity(), R.string.server_not_available);
	                }
				break;

			default:
				break;
	        } 
	    }
	};
	boolean lodaNum = true;
    /**
     * Set just before each request: "0" for first load and pull-down, "1" for pull-up.
     */
    String tag="0";
    /**
     * Sent as decimal text, starting at "0".
     */
    int page=0;
    public void initView() {
        gridView = (GridView) mainView.findViewById(R.id.favorable_listview);
        gridView.setOnItemClickListener(this);
        pullToRefreshView = (PullToRefreshView) mainView.findViewById(R.id.main_pull_refresh_view);
        pullToRefreshView.setOnFooterRefreshListener(this);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        adapter = new HospitalAdapter(getActivity(), arrayList);
        gridView.setAdapter(adapter);
    }
    /**
     * Keys and values pair by index. The request's "tag" value of 3 is a request field and is
     * separate from the tag field that drives replace or append.
     */
    public void getFav() {
        netManagement = NetManagement.getNetManagement(getActivity());
        String sub_id=FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "items_id");
        String[] arraykey = new String[] {"client_key","tag","area_id","subject_id" ,"page","count_per_page" };
        String pagenum=page+"";
        // area_id is sent empty and count_per_page is fixed at 12.
        String[] arrayvalue = new String[] {"YOUR_CLIENT_KEY","3","",sub_id,pagenum,"12"};
        netManagement.getJson(handler, arraykey, arrayvalue, Interfaces.recommended_hospital_list, null);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Intent intents=new Intent(getActivity(), HospitalDetailActivity.class);
			// The grid has no header, so position indexes arrayList directly. Any failure reading
			// hospital_id is caught and only logged.
			intents.putExtra("hospital_id", DataUtils.getLong(arrayList.get(position), "hospital_id"));
			startActivity(intents);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After one second the list is reset to page 0 with tag "0", so the reply replaces the
		// rows.
		pullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                lodaNum = false;
                pullToRefreshView.setRefreshTime("刚刚");
                page = 0;
                tag = "0";
                getFav();
                // The request is asynchronous, so this notify runs before the reply; the handler's
                // own notify shows the new data.
                adapter.notifyDataSetChanged();
            }
        }, 1000);
		
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		 pullToRefreshView.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                // Page grows before the request, so the first pull-up asks for page 1.
	                page++;
	                tag = "1";
	                getFav();
	                pullToRefreshView.onHeaderRefreshComplete();
	                // total_page comes from an earlier reply. With total_page 3, the toast appears
	                // on the pull that sets page to 3, after that page's request has been sent.
	                if (total_page <= page) {
	                    FDToastUtil.show(getActivity(), R.string.loading_all_over);
	                }
	            }
	        }, 1000);
		
	}
}
