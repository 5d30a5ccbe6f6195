/*
 * Shows a section of two goods cards, inflated from layout_prize_list into this LinearLayout, with
 * a heading text and a "more" link. The constructor inflates the layout, then initView finds the
 * heading views and the two card containers, and findViewOne and findViewTwo look up the same
 * child ids inside each container, so both cards share one card layout. Callers fill a card
 * through setters that take a 1-based position (1 or 2) and ignore empty strings and out-of-range
 * positions. Clicks become calls on three optional listeners, which get the card position where
 * one applies.
 */
package com.norterix.net.microsearchclient.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;

/**
 * 商品自定义控件
 */
public class CustomPrizeList extends LinearLayout {

	// 布局的视图
	private View view;
	// 上下文
	private Context mContext;
	// 图片加载
	private ImageLoader mImageLoader;

	// 选项区
	private TextView tv_prize_area;
	// 更多商品多方法
	private TextView tv_prize_more;
	// 商品区一
	private View layout_good_one;
	// 商品区二
	private View layout_good_two;

	// 商品的图片
	private ImageView iv_goods_one_one;
	private ImageView iv_goods_one_two;
	// 商品的名称
	private TextView tv_goods_name_one;
	private TextView tv_goods_name_two;
	// 商品所标的价格
	private TextView tv_goods_price_one;
	private TextView tv_goods_price_two;
	// 商品的等级
	private TextView tv_goods_level_one;
	private TextView tv_goods_level_two;
	// 所需要付出的积分
	private TextView tv_goods_exchange_one;
	private TextView tv_goods_exchange_two;
	// 商品的剩余量
	private TextView tv_goods_surplus_one;
	private TextView tv_goods_surplus_two;
	//兑换积分按钮
	private Button but_goods_exchange_one;
	private Button but_goods_exchange_two;

	// 更多的点击事件
	private OnClickPrizeMoreListener mOnClickPrizeMoreListener;
	// 兑换的点击事件
	private OnClickPrizeExchangeListener mOnClickPrizeExchangeListener;
	//每个商品的点击事件
	private OnClickGoodsItem mOnClickGoodsItem;

	/**
	 * Passes null attributes to the two-argument constructor, which passes style 0 on, so every
	 * constructor ends in the one that inflates and wires the views.
	 */
	CustomPrizeList(Context context) {
		this(context, null);
	}

	public CustomPrizeList(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomPrizeList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// With a non-null root, inflate attaches the layout's views as children of this
		// LinearLayout and returns that root, so the later findViewById calls on this find them.
		this.view = LayoutInflater.from(context).inflate(
				R.layout.layout_prize_list, this);
		this.mContext = context;
		// setGoodsImage uses this shared ImageLoader instance for every image load.
		mImageLoader = ImageLoader.getInstance();
		// Must come after inflation, because initView only searches the children that were just
		// attached.
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// The two find helpers must run before the exchange buttons get listeners, because those
		// helpers assign the button fields. A null button would throw here.
		if (view != null) {
			tv_prize_area = (TextView) findViewById(R.id.tv_prize_area);
			tv_prize_more = (TextView) findViewById(R.id.tv_prize_more);
			// These containers scope the per-card lookups in findViewOne and findViewTwo.
			layout_good_one = findViewById(R.id.layout_good_one);
			layout_good_two = findViewById(R.id.layout_good_two);
			// one
			findViewOne();
			// two
			findViewTwo();
			//兑换点击事件1
			but_goods_exchange_one.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it can be set at any point after
					// construction. A null listener makes the click do nothing.
					if (mOnClickPrizeExchangeListener != null) {
						// Card one reports position 1, the same numbering the setters use.
						mOnClickPrizeExchangeListener.onClickPrizeExchange(1);
					}
				}
			});
			//兑换点击事件2
			but_goods_exchange_two.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnClickPrizeExchangeListener != null) {
						// Card two reports position 2.
						mOnClickPrizeExchangeListener.onClickPrizeExchange(2);
					}
				}
			});
			//更多点击事件
			tv_prize_more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnClickPrizeMoreListener != null) {
						// Fires only when a listener has been set through
						// setOnClickPrizeMoreListener.
						mOnClickPrizeMoreListener.onClickPrizeMore();
					}
				}
			});
			//每个商品的点击事件1
			layout_good_one.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnClickGoodsItem != null) {
						// A click anywhere on card one's container reports position 1 to the item
						// listener.
						mOnClickGoodsItem.onClickGoodsItem(1);
					}
				}
			});
			//每个商品的点击事件2
			layout_good_two.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnClickGoodsItem != null) {
						// Same as card one, but reports position 2.
						mOnClickGoodsItem.onClickGoodsItem(2);
					}
				}
			});
		}
	}

	/**
	 * Searches only inside the second container, because both cards reuse the same child ids. A
	 * lookup on the whole view would return the first match, which is a view of card one.
	 */
	private void findViewTwo() {
		iv_goods_one_two = (ImageView) layout_good_two
				.findViewById(R.id.iv_goods_one);
		tv_goods_name_two = (TextView) layout_good_two
				.findViewById(R.id.tv_goods_name);
		tv_goods_price_two = (TextView) layout_good_two
				.findViewById(R.id.tv_goods_price);
		tv_goods_level_two = (TextView) layout_good_two
				.findViewById(R.id.tv_goods_level);
		tv_goods_exchange_two = (TextView) layout_good_two
				.findViewById(R.id.tv_goods_exchange);
		tv_goods_surplus_two = (TextView) layout_good_two
				.findViewById(R.id.tv_goods_surplus);
		but_goods_exchange_two = (Button)layout_good_two.findViewById(R.id.but_goods_exchange);
	}

	/**
	 * Mirror of findViewTwo for the first container. Its fields back every setter call that uses
	 * position 1.
	 */
	private void findViewOne() {
		iv_goods_one_one = (ImageView) layout_good_one
				.findViewById(R.id.iv_goods_one);
		tv_goods_name_one = (TextView) layout_good_one
				.findViewById(R.id.tv_goods_name);
		tv_goods_price_one = (TextView) layout_good_one
				.findViewById(R.id.tv_goods_price);
		tv_goods_level_one = (TextView) layout_good_one
				.findViewById(R.id.tv_goods_level);
		tv_goods_exchange_one = (TextView) layout_good_one
				.findViewById(R.id.tv_goods_exchange);
		tv_goods_surplus_one = (TextView) layout_good_one
				.findViewById(R.id.tv_goods_surplus);
		but_goods_exchange_one = (Button)layout_good_one.findViewById(R.id.but_goods_exchange);
	}

	// 加载器 start

	/**
	 * 区域
	 */
	public void setTvPrizeArea(String arearString) {
		// A null or empty string leaves the previous heading as it is, so this setter cannot clear
		// the text.
		if (!TextUtils.isEmpty(arearString)) {
			tv_prize_area.setText(arearString);
		}
	}

	/**
	 * 图片
	 * 
	 * @param imageUrl
	 *            图片对应的链接
	 * @param position
	 *            对应第几个
	 */
	public void setGoodsImage(String imageUrl, int position) {
		// Position is 1-based: 1 picks the first card and 2 the second. A position of 0 or 3, or a
		// null or empty URL, does nothing. displayImage loads the URL into the chosen card's image
		// view.
		if (!TextUtils.isEmpty(imageUrl) && position > 0 && position <= 2) {
			if (position == 1) {
				mImageLoader.displayImage(imageUrl, iv_goods_one_one);
			} else if (position == 2) {
				mImageLoader.displayImage(imageUrl, iv_goods_one_two);
			}
		}
	}

	/**
	 * 设置商品的名称
	 * 
	 * @param goodsName
	 *            商品名称
	 * @param position
	 *            第几个
	 */
	public void setGoodsName(String goodsName, int position) {
		// Same guard as the other card setters: an empty name never replaces text that is already
		// shown.
		if (!TextUtils.isEmpty(goodsName) && position > 0 && position <= 2) {
			if (position == 1) {
				tv_goods_name_one.setText(goodsName);
			} else if (position == 2) {
				tv_goods_name_two.setText(goodsName);
			}
		}
	}

	/**
	 * 设置价格
	 * 
	 * @param goodsPrice
	 *            价格
	 * @param position
	 *            第几个
	 */
	public void setGoodsPrice(String goodsPrice, int position) {
		// The price is shown exactly as given, so any formatting is up to the caller.
		if (!TextUtils.isEmpty(goodsPrice) && position > 0 && position <= 2) {
			if (position == 1) {
				tv_goods_price_one.setText(goodsPrice);
			} else if (position == 2) {
				tv_goods_price_two.setText(goodsPrice);
			}
		}
	}

	/**
	 * 设置等级
	 * 
	 * @param goodsLevel
	 *            等级
	 * @param position
	 *            第几个
	 */
	public void setGoodsLevel(String goodsLevel, int position) {
		// Only positions 1 and 2 have a level view; any other position is ignored.
		if (!TextUtils.isEmpty(goodsLevel) && position > 0 && position <= 2) {
			if (position == 1) {
				tv_goods_level_one.setText(goodsLevel);
			} else if (position == 2) {
				tv_goods_level_two.setText(goodsLevel);
			}
		}
	}

	/**
	 * 积分
	 * 
	 * @param goodsExchange
	 *            积分值
	 * @param position
	 *            第几个
	 */
	public void setGoodsExchange(String goodsExchange, int position) {
		// The points value is shown as given, in the card's exchange text view.
		if (!TextUtils.isEmpty(goodsExchange) && position > 0 && position <= 2) {
			if (position == 1) {
				tv_goods_exchange_one.setText(goodsExchange);
			} else if (position == 2) {
				tv_goods_exchange_two.setText(goodsExchange);
			}
		}
	}

	/**
	 * 还有几件件
	 * 
	 * @param goodsSurplus
	 *            剩余量
	 * @param position
	 *            第几个
	 */
	public void setGoodsSurplus(String goodsSurplus, int position) {
		// Writes the remaining quantity only when the string is non-empty and the position is 1 or
		// 2.
		if (!TextUtils.isEmpty(goodsSurplus) && position > 0 && position <= 2) {
			if (position == 1) {
				tv_goods_surplus_one.setText(goodsSurplus);
			} else if (position == 2) {
				tv_goods_surplus_two.setText(goodsSurplus);
			}
		}
	}

	// 加载器 end

	// 点击事件 start
	/**
	 * 更多商品的监听
	 */
	public void setOnClickPrizeMoreListener(
			OnClickPrizeMoreListener mOnClickPrizeMoreListener) {
		// Replaces any earlier listener. Passing null turns off "more" callbacks, because the
		// click handler checks for null.
		this.mOnClickPrizeMoreListener = mOnClickPrizeMoreListener;
	}

	/**
	 * 兑换商品的监听
	 */
	public void setOnClickPrizeExchangeListener(
			OnClickPrizeExchangeListener mOnClickPrizeExchangeListener) {
		// Replaces any earlier listener. Passing null turns off exchange callbacks.
		this.mOnClickPrizeExchangeListener = mOnClickPrizeExchangeListener;
	}

	/**
	 * 更多商品的监听 完成后回调函数
	 */
	public interface OnClickPrizeMoreListener {
		public void onClickPrizeMore();
	}

	/**
	 * 兑换商品的监听 完成后回调函数
	 */
	public interface OnClickPrizeExchangeListener {
		/**
		 * Receives 1 or 2, depending on which card's exchange button was clicked.
		 */
		public void onClickPrizeExchange(int position);
	}

	// 点击事件 end
	/**
	 * 设置条目的显示与隐藏
	 */
	public void setOneVisibility(int visibility,int position){
		// visibility goes straight to View.setVisibility, so it should be View.VISIBLE, INVISIBLE
		// or GONE. A hidden card also hides its exchange button.
		if(position >0 && position <=2){
			if(position == 1){
				layout_good_one.setVisibility(visibility);
			}else if(position == 2){
				layout_good_two.setVisibility(visibility);
			}
		}
	}
	
	/**
	 * 每个商品点击事件的监听
	 */
	public void setonClickGoodsItem(OnClickGoodsItem mOnClickGoodsItem) {
		// Replaces any earlier item listener. Passing null turns off item callbacks.
		this.mOnClickGoodsItem = mOnClickGoodsItem;
	}
	   /**
		 * 每个商品点击事件的监听 完成后回调函数
		 */
		public interface OnClickGoodsItem {
			/**
			 * Receives 1 or 2 for the card container that was clicked.
			 */
			public void onClickGoodsItem(int position);
		}
}
