/*
 * Builds the mall home screen from one JSON request: a rotating banner, a row of product
 * categories, a row of promotion tiles and a recommendation list. onCreateView inflates the
 * layout, and initView looks up the region id of the located city and wires up the views.
 * onActivityCreated then calls loadData, whose reply reaches mIndexHandler as message 2002 (a
 * response) or 2003 (which shows the load-fail layout). On a successful response the handler swaps
 * in four new lists and setData redraws every section. Pull-to-refresh goes through onRefresh,
 * which sets flag so the handler ends the refresh animation. The banner's auto-scroll is started
 * and stopped from resume, pause, refresh, destroy and indicator setup.
 */
package com.norterix.net.microsearchclient.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.calreto.vsunshop.IntegralPointActivity;
import com.norterix.net.calreto.vsunshop.ProjectDetailsActivity;
import com.norterix.net.calreto.vsunshop.SearchProjectActivity;
import com.norterix.net.calreto.vsunshop.ShopCategoryActivity;
import com.norterix.net.calreto.vsunshop.TodayMajorActivity;
import com.norterix.net.calreto.vsunshop.WeeklyFavorableActivity;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.ShopIndexRecommendAdapter;
import com.norterix.net.microsearchclient.banner.ViewPagerCircle;
import com.norterix.net.microsearchclient.banner.indicator.IndicatorView;
import com.norterix.net.microsearchclient.banner.indicator.type.ImageIndicator;
import com.norterix.net.microsearchclient.banner.simpleadapter.PagerAdapterCircle_Image;
import com.norterix.net.microsearchclient.banner.viewpage_anime.RotateYTransformer;
import com.norterix.net.microsearchclient.canrefresh.CanRefreshLayout;
import com.norterix.net.microsearchclient.canrefresh.StoreHouseRefreshView;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.db.DBManager;
import com.norterix.net.microsearchclient.hospital.HospitalDetailActivity;
import com.norterix.net.microsearchclient.percent.support.PercentRelativeLayout;
import com.norterix.net.microsearchclient.pharmacist.CommonUtils;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.PixelUtil;
import com.norterix.net.microsearchclient.view.ListViewX;
import com.norterix.net.microsearchclient.view.LoadFailLayout;
import com.norterix.net.microsearchclient.x5web.BannerDetailActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopFragment extends Fragment implements View.OnClickListener,CanRefreshLayout.OnRefreshListener {
    private View view;//根布局
    private PercentRelativeLayout prl_banner_content;//广告布局
    private ImageView iv_banner_empty;//广告占位图片
    private ImageView iv_search;
    private CanRefreshLayout refresh;
    private StoreHouseRefreshView can_refresh_header;
    private StoreHouseRefreshView can_refresh_footer;
    private LoadFailLayout layout_loadfail;
    private LinearLayout ll_main;

    //Banner
    private ImageLoader mImageLoader;//图片加载器
    private IndicatorView indicatorView;
    private ImageIndicator mImageIndicator;//指示小圆点
    private ViewPagerCircle mpc_banner;
    private PagerAdapterCircle_Image<HashMap<String,Object>> mAdapterCircle_Image;//循环图adapter
    /**
     * Holds the "list_ad" entries. The handler replaces this list but never mutates it, and the
     * banner adapter's setImage and click code read this field when they run, so they always see
     * the latest response.
     */
    private List<HashMap<String,Object>> banners=new ArrayList<>();

    //定位
    private DBManager dbManager=null;
    /**
     * Set once in initView from the located city. It stays an empty string when the city or its id
     * cannot be found, and it is sent as-is with every index request.
     */
    String region_id="";

    //分类
    private LinearLayout ll_shop_category;
    /**
     * Tile views of the promotion and category rows, kept so listeners can be attached after the
     * rows are built. Each view's tag is its index into cxData or cpflDatas.
     */
    private final List<View> mPromotions=new ArrayList<>();
    private final List<View> mShopCategorys=new ArrayList<>();
    private List<HashMap<String, Object>> cpflDatas=new ArrayList<>();

    //推荐
    private LinearLayout ll_sales_promotion;
    private ListViewX xlv_recommend;
    private ShopIndexRecommendAdapter mAdapter;
    private List<HashMap<String, Object>> tjData=new ArrayList<>();

    //促销
    private List<HashMap<String, Object>> cxData=new ArrayList<>();
    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * constructs the fragment. All view updates below rely on that being the UI thread.
     */
    private final Handler mIndexHandler = new Handler() {
        public void handleMessage(Message msg) {
            // flag stays "0" after the first pull-to-refresh. From then on every reply ends the
            // refresh indicator, whichever call started the request.
            if("0".equals(flag)){
                refresh.refreshComplete();
            }
            switch (msg.what) {
                //首页
                case 2002:
                    final HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
                    // Only state "10001" counts as success. Any other state shows the load-fail
                    // layout and leaves the current lists and views untouched.
                    if ("10001".equals(res.get("state").toString())) {
                        try {
                            List<HashMap<String, Object>> list_ad = (List<HashMap<String, Object>>) res.get("list_ad");
                            List<HashMap<String, Object>> list_cpfl = (List<HashMap<String, Object>>) res.get("list_cpfl");
                            List<HashMap<String, Object>> list_tj = (List<HashMap<String, Object>>) res.get("list_tj");
                            List<HashMap<String, Object>> list_cx = (List<HashMap<String, Object>>) res.get("list_cxlb");
                            // Each missing list becomes an empty list, so setData's per-section
                            // checks see size 0 rather than null.
                            if(list_ad!=null){
                                banners=list_ad;
                            }else{
                                banners=new ArrayList<>();
                            }
                            if(list_cpfl !=null){
                                cpflDatas=list_cpfl;
                            }else{
                                cpflDatas=new ArrayList<>();
                            }
                            if(list_tj !=null){
                                tjData =list_tj;
                            }else{
                                tjData=new ArrayList<>();
                            }
                            if(list_cx !=null){
                                cxData=list_cx;
                            }else{
                                cxData=new ArrayList<>();
                            }
                            setData();
                        }catch (Exception e){
                            CommonUtils.showToast("返回数据错误");
                        }
                    } else {
                        layout_loadfail.setLoadFail();
                    }
                    break;
                case 2003:
                    // The load-fail layout's reload listener, set in initView, calls loadData
                    // again.
                    layout_loadfail.setLoadFail();
                    break;
            }
        };
    };
    /**
     * Starts as "-1" and is switched to "0" only by onRefresh.
     */
    private String flag="-1";

    /**
     * 加载根布局，初始化图片加载器
     * */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        view=inflater.inflate(R.layout.fragment_vusn_shop,container,false);
        mImageLoader=ImageLoader.getInstance();
        // initView must run after inflation, because it finds every child view through the view
        // field.
        initView();
        return view;
    }

    /**ActivityCreated完成后加载数据，方法为异步调用方法*/
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here rather than in onCreateView. The request is built with
        // getActivity(), and the handler needs every view that initView looked up.
        loadData();
    }

    /**
     *
     * 加载首页网络数据
     *
     * */
    private void loadData(){
        // Puts the layout into its loading state until mIndexHandler reports success or failure.
        layout_loadfail.setLoadStart();
        // The two key and value arrays are paired by index, so region_id is sent under
        // "region_id". The reply is delivered to mIndexHandler.
        NetManagement.getNetManagement(getActivity())
                .getJson(mIndexHandler, new String[]{"client_key", "region_id"}, new String[]{"CLIENT_KEY_PLACEHOLDER", region_id}
                        , Interfaces.MALL_INDEX, null);
    }

    /**加载完成后调用方法，设置布局信息*/
    protected void setData() {
        // Each section reads its own list field set by the handler. setLoadSuccess comes last, so
        // the main view is marked loaded only after every section has been filled.
        setAdData();
        setShopCategory();
        setShopRecommend();
        setShopPromotion();
        layout_loadfail.setLoadSuccess();
    }

    /**
     * 设置Banner
     * */
    private void setAdData(){
        // With no banners the pager is hidden and the static placeholder image is shown instead.
        if(banners==null||banners.size()==0){
            prl_banner_content.setVisibility(View.GONE);
            iv_banner_empty.setVisibility(View.VISIBLE);
        }else{
            iv_banner_empty.setVisibility(View.GONE);
            prl_banner_content.setVisibility(View.VISIBLE);
            // A new adapter is built on every load, so a refresh replaces the old pages instead of
            // adding to them.
            mAdapterCircle_Image = new PagerAdapterCircle_Image<HashMap<String,Object>>(getActivity(),banners,true){
                @Override
                public void setImage(ImageView iv, final int position) {
                    // A banner without "ad_pic" gets neither an image nor a click listener.
                    if (banners.get(position).get("ad_pic") != null) {
                        mImageLoader.displayImage((String) banners.get(position).get("ad_pic"), iv);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                String ad_type = DataUtils.getString(banners.get(position), "ad_type");
                                String url = DataUtils.getString(banners.get(position), "ad_url");
                                // An empty or missing URL makes the click do nothing, even for
                                // ad_type "2". A banner with ad_type "2" and an empty "ad_url"
                                // opens no page.
                                if (url == null || "".equals(url))
                                {

                                }
                                else if ("2".equals(ad_type))
                                {
                                    // Type "2" opens the hospital detail screen using only
                                    // "hospital_id". Every other type with a URL opens the web
                                    // banner page.
                                    Intent intent = new Intent(getActivity(), HospitalDetailActivity.class);
                                    intent.putExtra("hospital_id", DataUtils.getString(banners.get(position), "hospital_id"));
                                    startActivity(intent);
                                }
                                else
                                {
                                    Intent intent = new Intent(getActivity(), BannerDetailActivity.class);
                                    intent.putExtra("url", DataUtils.getString(banners.get(position), "ad_url"));
                                    intent.putExtra("title", DataUtils.getString(banners.get(position), "ad_title"));
                                    // A banner with a URL but no "ad_title" passes an empty
                                    // content.
                                    intent.putExtra("imagurl", banners.get(position).get("ad_pic").toString().trim());
                                    intent.putExtra("content", DataUtils.getString(banners.get(position), "ad_title").trim());
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                }
            };
            mpc_banner.setAdapter(mAdapterCircle_Image);
            mpc_banner.setPageTransformer(true, new RotateYTransformer());
            indicatorView.setViewPager(mpc_banner);
            // The indicator is configured after the pager is attached, with one dot per banner.
            setViewPagerIndicator(banners.size());
        }
    }

    /**
     * 添加主推品类
     * **/
    private void setShopPromotion(){
        // With no promotion data the existing tiles are left as they were, unlike the category
        // row, which is cleared.
        if(cxData ==null||cxData.size()==0){
        }else{
            mPromotions.clear();
            ll_sales_promotion.removeAllViews();
            // Every tile is one third of the usable width. For example, a 1080 px screen with 30
            // px padding on each side gives (1080 - 30 - 30) / 3 = 340 px per tile.
            ll_sales_promotion.setWeightSum(3);
            LayoutInflater layoutInflater=LayoutInflater.from(getActivity());
            for (int i=0;i<cxData.size();i++){
                // Only entries with indices 0 to 3 get a tile. Later entries are skipped.
                if(i<=3){
                    View view=layoutInflater.inflate(R.layout.item_sale_promotions,null);
                    TextView tv_sale_promotion=(TextView)view.findViewById(R.id.tv_sale_promotion);
                    if(cxData.get(i).get("promotions_name")!=null){
                        tv_sale_promotion.setText(cxData.get(i).get("promotions_name").toString());
                    }
                    ImageView iv_sale_promotion=(ImageView)view.findViewById(R.id.iv_sale_promotion);
                    if(cxData.get(i).get("promotions_pic")!=null){
                        mImageLoader.displayImage(cxData.get(i).get("promotions_pic").toString(),iv_sale_promotion);
                    }
                    ViewGroup.MarginLayoutParams marginLayoutParams=new ViewGroup.MarginLayoutParams((PixelUtil.screen_width_px(getActivity())
                            -ll_sales_promotion.getPaddingLeft()-ll_sales_promotion.getPaddingRight())/3, ViewGroup.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(marginLayoutParams);
                    // The tag is the entry's index, which onClickPromotion switches on.
                    view.setTag(i);
                    mPromotions.add(view);
                    ll_sales_promotion.addView(view);
                }
            }
            // Each tile gets its own listener instance. The listener reads only the tag, so
            // sharing one would behave the same.
            for (View view:mPromotions){
                view.setOnClickListener(new onClickPromotion());
            }
        }
    }

    /***
     * 设置为你推荐
     * */
    private void setShopRecommend(){
        // The adapter is handed the same list object that the item click listener reads by
        // position, so rows and clicks stay in step.
        mAdapter.setData(tjData);
    }

    /**
     * 添加品类*
     * */
    private void setShopCategory(){
        // If there are no categories the old views are removed and the row stays empty.
        if(cpflDatas ==null||cpflDatas.size()==0){
            mShopCategorys.clear();
            ll_shop_category.removeAllViews();
        }else{
            // Sorts in place by "sort_no" before the views are built. Each tile's tag index
            // therefore matches the sorted cpflDatas position that onClickCategory reads.
            Collections.sort(cpflDatas, new SortByNum());
            mShopCategorys.clear();
            ll_shop_category.removeAllViews();
            ll_shop_category.setWeightSum(cpflDatas.size());
            // One params object is shared by all tiles, so every category tile gets the same
            // width.
            ViewGroup.MarginLayoutParams marginLayoutParams;
            // Five or more categories give tiles of a quarter of the screen divided by 4.5, fewer
            // give a quarter. On a 1080 px screen that is 1080 / 4.5 = 240 px or 1080 / 4 = 270
            // px.
            if(cpflDatas.size()>=5){
                marginLayoutParams=new ViewGroup.MarginLayoutParams((int)(PixelUtil.screen_width_px(getActivity())/4.5),ViewGroup.LayoutParams.WRAP_CONTENT);
            }else{
                marginLayoutParams=new ViewGroup.MarginLayoutParams(PixelUtil.screen_width_px(getActivity())/4,ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            LayoutInflater mLayoutInflater=LayoutInflater.from(getActivity());
            for(int i = 0;i<cpflDatas.size();i++){
                View view =mLayoutInflater.inflate(R.layout.item_shop_category,null);
                ImageView iv_shop_category=(ImageView)view.findViewById(R.id.iv_shop_category);
                TextView tv_shop_category=(TextView)view.findViewById(R.id.tv_shop_category);
                if(cpflDatas.get(i).get("category_pic")!=null){
                    mImageLoader.displayImage(cpflDatas.get(i).get("category_pic").toString(), iv_shop_category);
                }
                if(cpflDatas.get(i).get("category_name")!=null){
                    tv_shop_category.setText(cpflDatas.get(i).get("category_name").toString());
                }
                view.setLayoutParams(marginLayoutParams);
                view.setTag(i);
                mShopCategorys.add(view);
                ll_shop_category.addView(view);
            }

            for (View view:mShopCategorys){
                view.setOnClickListener(new onClickCategory());
            }
        }
    }

    /**
     * 初始化布局*
     * */
    private void initView(){
        //定位数据库
        dbManager=new DBManager(getActivity());
        //定位城市
        String cityName =getCityName();
        if("".equals(cityName)){
        }
        //定位城市ID
        region_id=getCityId();

        //广告占位图Banner
        iv_banner_empty=(ImageView)view.findViewById(R.id.iv_banner_empty);
        //顶部广告布局
        prl_banner_content=(PercentRelativeLayout)view.findViewById(R.id.prl_banner_content);

        //搜索
        iv_search=(ImageView)view.findViewById(R.id.iv_search);

        //下拉刷新组件
        refresh =(CanRefreshLayout) view.findViewById(R.id.refresh);
        can_refresh_header=(StoreHouseRefreshView)view.findViewById(R.id.can_refresh_header);
        can_refresh_footer=(StoreHouseRefreshView)view.findViewById(R.id.can_refresh_footer);
        can_refresh_header.initWithString("DEMOAPP REFRESH");
        can_refresh_footer.initWithString("DEMOAPP LOADMORE");
        // Only pull-down refresh is active. onRefresh is the single refresh entry point.
        refresh.setLoadMoreEnabled(false);
        refresh.setOnRefreshListener(this);

        //搜索栏监听
        iv_search.setOnClickListener(this);
        layout_loadfail=(LoadFailLayout)view.findViewById(R.id.layout_loadfail);
        // Retrying from the failure view repeats the same request with the same region_id.
        layout_loadfail.setOnReloadListener(new LoadFailLayout.OnReloadListener() {
            @Override
            public void contentReload() {
                loadData();
            }
        });
        ll_main=(LinearLayout)view.findViewById(R.id.ll_main);
        layout_loadfail.setMainView(ll_main);

        //顶部Banner
        mpc_banner=(ViewPagerCircle) view.findViewById(R.id.mpc_banner);
        indicatorView=(IndicatorView) view.findViewById(R.id.indicatorView);
        //品类组件
        ll_shop_category=(LinearLayout)view.findViewById(R.id.ll_shop_category);
        //促销组件
        ll_sales_promotion=(LinearLayout)view.findViewById(R.id.ll_sales_promotion);
        //为你推荐
        xlv_recommend=(ListViewX)view.findViewById(R.id.xlv_recommend);
        // The adapter starts with the empty tjData list and is refilled by setShopRecommend after
        // each successful load.
        mAdapter=new ShopIndexRecommendAdapter(getActivity(), tjData);
        xlv_recommend.setAdapter(mAdapter);
        //为你推荐项点击监听
        xlv_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ProjectDetailsActivity.class);
                // A recommendation without "product_id" does nothing on click.
                if (tjData.get(position).get("product_id") != null) {
                    intent.putExtra("product_id", tjData.get(position).get("product_id").toString());
                    startActivity(intent);
                }
            }
        });
        xlv_recommend.setFocusable(false);
    }

    /**
     *
     * 查询当前城市ID
     * ***/
    private String getCityId(){
        // Returns an empty string when getCityName found nothing or the database lookup throws.
        String city_id="";
        String name=getCityName();
        try{
            city_id=dbManager.getCityId(name);
        }catch (Exception e){
            e.printStackTrace();
        }
        return city_id;
    }

    /**
     * 获取当前定位城市
     * **/
    private String getCityName(){
        // The result is the text before the first "市". For example, "杭州市" becomes "杭州", while a
        // stored name without "市" gives an empty string.
        String name="";
        try{
            // If the stored value were null, contains would throw, and the catch below would
            // return an empty name.
            String cityName= FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "loc_cityName");
            if(cityName.contains("市")){
                name=cityName.split("市")[0];
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return name;
    }

    /**
     *
     * 设置指示器
     * */
    private void setViewPagerIndicator(int bannerNum){
        // Every dot is 10 dp by 10 dp, with 4 dp between dots.
        mImageIndicator = new ImageIndicator(PixelUtil.dp2px(10, getActivity()),PixelUtil.dp2px(10, getActivity()));
        List<Bitmap> defaultBitmaps = new ArrayList<Bitmap>();
        List<Bitmap> selectBitmaps = new ArrayList<Bitmap>();
        // Decodes a fresh pair of dot bitmaps for each banner, one unselected and one selected, so
        // both lists have bannerNum entries.
        for (int i = 0; i < bannerNum; i++){
            Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_banner_dot_unselected);
            defaultBitmaps.add(defaultBitmap);

            Bitmap selectBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_banner_dot_selected);
            selectBitmaps.add(selectBitmap);
        }
        mImageIndicator.setDefaultBitmaps(defaultBitmaps);
        mImageIndicator.setSelectBitmaps(selectBitmaps);
        mImageIndicator.setBetweenMargin(PixelUtil.dp2px(4, getActivity()));//between small circle margin
        indicatorView.setIndicator(mImageIndicator);
        // Auto-rotation, started with the argument 3000, runs only when there is more than one
        // banner to cycle through.
        if(bannerNum>1){
            mpc_banner.openTimeCircle(3000);
        }
    }

    @Override
    public void onResume() {
        // Restarts auto-rotation when the fragment returns to the foreground, with the same
        // more-than-one rule as setViewPagerIndicator.
        if(banners!=null&&banners.size()>1){
            mpc_banner.openTimeCircle(3000);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops auto-rotation while the fragment is not in the foreground. onResume starts it
        // again.
        mpc_banner.closeTimeCircle();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Only iv_search registers this fragment as its click listener.
        switch (v.getId()){
            case R.id.iv_search:
                startActivity(new Intent(getActivity(), SearchProjectActivity.class));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the rotation again when the fragment is destroyed, in case onPause did not run
        // first.
        mpc_banner.closeTimeCircle();
    }

    /**品类排序*/
    class SortByNum implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {// 实现接口中的方法
            final HashMap<String, Object> h1 = (HashMap<String, Object>) object1; // 强制转换
            final HashMap<String, Object> h2 = (HashMap<String, Object>) object2;
            // Missing or non-numeric "sort_no" values make the result -1; equal numbers give 0.
            int i = -1;
            try {
                int sort_no1 = Integer.parseInt((String) h1.get("sort_no"));
                int sort_no2 = Integer.parseInt((String) h2.get("sort_no"));
                i = sort_no1 < sort_no2 ? -1 : (sort_no1 == sort_no2 ? 0 : 1);
            } catch (Exception e) {

            }
            return i;
        }
    }

    /**
     * 点击品类，进入二级页面*
     * */
    class onClickCategory implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The tag is an index into the sorted cpflDatas. The entry's "product_category_id" and
            // "category_name" must be non-null, because both are converted with toString.
            int num=(int)v.getTag();
            Intent intent=new Intent(getActivity(),ShopCategoryActivity.class);
            intent.putExtra("product_category_id", cpflDatas.get(num).get("product_category_id").toString());
            intent.putExtra("category_name", cpflDatas.get(num).get("category_name").toString());
            startActivity(intent);
        }
    }

    /**
     * 点击主推品类*
     * */
    class onClickPromotion implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            int num=(int)v.getTag();
            // Tags 0, 1 and 2 open three fixed screens, whatever the promotion data says. Any
            // other tag does nothing.
            switch (num){
                case 0:
                    //本周主推
                    Intent intent=new Intent(getActivity(), WeeklyFavorableActivity.class);

                    startActivity(intent);
                    break;
                case 1:
                    //积分点券
                    Intent intent_Point=new Intent(getActivity(), IntegralPointActivity.class);
                    startActivity(intent_Point);
                    break;
                case 2:
                    //今日重点
                    Intent intent_Major=new Intent(getActivity(), TodayMajorActivity.class);
                    startActivity(intent_Major);
                    break;
            }

        }
    }

    @Override
    public void onRefresh() {
        // Stops auto-rotation during the refresh. A successful reply restarts it through setAdData
        // and setViewPagerIndicator when there is more than one banner.
        if(mpc_banner!=null&&banners.size()>1){
            mpc_banner.closeTimeCircle();
        }
        // When the load-fail layout reports it is already refreshing, the indicator is ended at
        // once and no new request is sent.
        if(!layout_loadfail.getIsRefresh()){
            flag="0";
            loadData();
        }else{
            refresh.refreshComplete();
        }
    }
}
