/*
 * Shows a paged list of comments for the product id held in CommentDetailListActivity.product_id.
 * onCreateView injects the views, and init turns off both pull gestures and sends the first
 * request; setAdapter then binds CommentAdapter to the shared list. Replies come back through the
 * comment Handler, which fills list and notifies the adapter. page, tag and total_page are shared
 * between the request builder and the handler. onRefresh resets to page 0 with tag "0" so that
 * results replace the rows, and onLoadMore moves to the next page with tag "1" so that results are
 * appended.
 */
package com.norterix.net.calreto.vsunshop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calreto.tools.DataUtils;
import com.calreto.tools.DateUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class OneStarFragment extends Fragment implements View.OnClickListener,XListView.IXListViewListener{

	private View view;
	@ViewInject(R.id.comment_list) private XListView comment_list;
	

    private CommentAdapter commentAdapter;
	
	String tag = "0";  //tag表示当前刷新数据的状态
	int page=0;  //当前页号
	int total_page;  //总页数
	int count_per_page =10;   //每页显示得条数
    private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.comment_fragment, container, false);
		ViewUtils.inject(this, view);
		init();
		setAdapter();
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	
	/** 初始化试图 */
	private void init() {
		// Both gestures start off. The handler turns load-more on only when more pages remain.
		comment_list.setPullLoadEnable(false);
		comment_list.setPullRefreshEnable(false);
		comment_list.setXListViewListener(this);
		getCommentData();
		
	}

	
	private void setAdapter() {
		commentAdapter = new CommentAdapter(getActivity(), list);
		comment_list.setAdapter(commentAdapter);
		
	}

	Handler comment = new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				comment_list.stopLoadMore();
				comment_list.stopRefresh();
				HashMap<String, Object> rs = (HashMap<String, Object>) msg.obj;
				String state = DataUtils.getString(rs, "state");
                if (state.equals("10001")) {
                	// Example with total_page 3: on page 0 or 1 the test (3-1) > page holds and
                	// load-more is enabled; on page 2 it fails and load-more is disabled.
                	total_page = Integer.parseInt(DataUtils.getString(rs, "total_page"));
					if((total_page-1)>page){
						comment_list.setPullLoadEnable(true);
					}else {
						comment_list.setPullLoadEnable(false);
					}
					
				try {
					ArrayList<HashMap<String, Object>> list2 =(ArrayList<HashMap<String, Object>>) rs.get("list");
					// Tag "0" clears the old rows before adding the new page, and any other tag
					// appends. An empty page shows a no-data toast but the adapter is still
					// notified.
					if(tag.equals("0")){
						list.clear();
					}
					if(list2.size() == 0){
						FDToastUtil.show(getActivity(), "暂无数据");
					}
					list.addAll(list2);
					commentAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (state.equals("-10001")) {
				
			} else if (state.equals("-10002")) {
				FDToastUtil.show(getActivity(), R.string.relogin);
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else if (state.equals("-10003")) {
				// Undoes the increment from onLoadMore so the next load-more asks for the same
				// page again; page 0 stays 0.
				page=page==0?page:page-1;
				FDToastUtil.show(getActivity(), "暂无数据");
			}
			break;
		// Message 2003 does the same page rollback, shows a load-failed toast and stops both list
		// animations.
		case 2003:
			page=page==0?page:page-1;
			FDToastUtil.show(getActivity(), "加载失败");
			comment_list.stopLoadMore();
			comment_list.stopRefresh();
			break;
			}
		}
		
	};

	@Override
	public void onRefresh() {
		comment_list.setRefreshTime(DateUtil.getRefreshTime());
		page = 0;
		tag= "0";
		getCommentData();
	}

	@Override
	public void onLoadMore() {
		page++;
		tag="1";
		getCommentData();
	}
	

	private void getCommentData() {
		String[] keys ={"client_key","product_id","search_key","page","count_per_page"};
	    // The values line up with keys by index. page and count_per_page are sent as decimal
	    // strings, and the reply is delivered to the comment Handler.
	    String[] velues = {"CLIENT_KEY_PLACEHOLDER",CommentDetailListActivity.product_id,"1",page+"",count_per_page+""};
	    NetManagement.getNetManagement(getActivity()).getJson(comment, keys, velues, Interfaces.mall_product_comment_list, null);
	}


	@Override
	public void onClick(View v) {
		
	}

}
