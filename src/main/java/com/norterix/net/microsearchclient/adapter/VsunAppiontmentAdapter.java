/*
 * Binds maps of article data into rows showing a publish time, title, description and picture.
 * bindView inflates a row only when none is recycled. initView then resolves the child views into
 * instance fields, and setData fills them for the position. The fields therefore hold only the row
 * currently being bound, and the two calls must run in that order. The picture is then resized to
 * a height derived from screen width and stretched to fill it.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.util.PixelUtil;

import java.util.HashMap;
import java.util.List;

public class VsunAppiontmentAdapter extends BaseListAdapter<HashMap<String, Object>> {
	private String public_time;
	private String title;
	private String article_describle;
	private String article_pic_path;
	private TextView tv_public_time;
	private TextView tv_title;
	private TextView tv_article_describle;
	private ImageView iv_article_pic_path;

	public VsunAppiontmentAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.vsun_appointment_item, parent, false);
		}
		initView(convertView);
		setData(position);
		// The cast requires the picture's parent in the layout to be a LinearLayout. Example: on a
		// 1080 px wide screen where dp2px(30) returns 90, the height is 1080 * 2 / 3 - 90 = 630
		// px.
		LinearLayout.LayoutParams rl = (LinearLayout.LayoutParams) iv_article_pic_path.getLayoutParams();
		rl.height = (PixelUtil.screen_width_px(mContext) * 2 / 3) - PixelUtil.dp2px(30, mContext);
		iv_article_pic_path.setLayoutParams(rl);
		iv_article_pic_path.setScaleType(ImageView.ScaleType.FIT_XY);
		return convertView;
	}

	private void initView(View convertView) {
		tv_title = ViewHolder.get(convertView, R.id.tv_title);
		tv_public_time = ViewHolder.get(convertView, R.id.tv_public_time);
		tv_article_describle = ViewHolder.get(convertView, R.id.tv_article_describle);
		iv_article_pic_path = ViewHolder.get(convertView, R.id.iv_article_pic_path);
	}

	private void setData(int position) {
		public_time = DataUtils.getString(list.get(position), "public_time").toString().trim();// 时间
		title = DataUtils.getString(list.get(position), "title").toString().trim();// 文章标题
		// The suffix is appended before the replace below. replaceAll treats keyword as a regex,
		// so its parentheses form a group and match the bare phrase. Every occurrence, including
		// any inside the description itself, becomes the parenthesised keyword inside a black font
		// tag that Html.fromHtml renders.
		String article_describle1 = DataUtils.getString(list.get(position), "article_describle").toString().trim() + "查看原文";// 文章描述
		String keyword = "(查看原文)";

		String HIGLIGHT_PATTERN = "<font color=\"black\">%s</font>";
		article_pic_path = DataUtils.getString(list.get(position), "article_pic_path").toString().trim(); // 文章图片

		tv_public_time.setText(public_time);
		tv_title.setText(title);
		String html_article_describle = article_describle1.replaceAll(keyword,
				String.format(HIGLIGHT_PATTERN, keyword));
		tv_article_describle.setText(Html.fromHtml(html_article_describle));
		// The loader is asked to fetch a picture only when a path is present; with an empty path
		// the ImageView is not touched.
		if (!"".equals(article_pic_path)) {
			ImageLoader.getInstance().displayImage(article_pic_path, iv_article_pic_path);
		}
	}
}
