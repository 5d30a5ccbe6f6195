/*
 * Binds a list of health-knowledge article maps to rows of item_list_vsun_tip, showing each map's
 * title, description and picture.
 */
package com.norterix.net.calreto.operationcircle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Description : 健康知识列表的Adapter
 */
public class HealthKownAdaper extends BaseListAdapter<HashMap<String, Object>>
{

	/**
	 * These three view fields are shared by all rows and refilled on every bindView, so initView
	 * must run before setData on each call.
	 */
	private TextView tv_tip_title; // 标题
	private TextView tv_content;
	private ImageView iv_tip_image; // 图片
	
	
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param list
	 */
	public HealthKownAdaper(Context context, List<HashMap<String, Object>> list)
	{
		super(context, list);
	}

	/**
	 * 加载并返回视图
	 */
	@Override
	public View bindView(int position, View convertView, ViewGroup parent)
	{
		// Recycled rows are reused; only a null convertView is inflated.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_list_vsun_tip, parent, false);
		}

		initView(convertView);

		setData(position);

		return convertView;
	}

	private void initView(View convertView)
	{ 
		tv_tip_title = (TextView) convertView.findViewById(R.id.tv_tip_title);
		tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		iv_tip_image = (ImageView) convertView.findViewById(R.id.iv_tip_image);
	}

	private void setData(int position)
	{

		// Each map must hold non-null "title", "article_describle" and "article_pic_path" values,
		// because toString is called on each.
		tv_tip_title.setText(list.get(position).get("title").toString());
		tv_content.setText(list.get(position).get("article_describle").toString());
		// ImageLoader loads the picture from that path into the row's image view.
		mImageLoader.displayImage(list.get(position).get("article_pic_path").toString(), iv_tip_image); 
	}

}
