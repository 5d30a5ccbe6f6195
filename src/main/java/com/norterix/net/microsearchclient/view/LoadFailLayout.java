/*
 * Wraps a screen area in a status panel that switches between a loading indicator, a failure or
 * empty-data message, and the caller's own content view. The constructor inflates the panel, sizes
 * it to the full screen width and the screen height minus 107 dp, and adds it as a child. Each of
 * the four state methods sets the panel, spinner, message block and main view visibilities
 * together. The main view comes from setMainView and must be set before any state method runs. The
 * reload button forwards clicks to the OnReloadListener when one is set.
 */
package com.norterix.net.microsearchclient.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.load.LoadingView;
import com.norterix.net.microsearchclient.util.PixelUtil;

public class LoadFailLayout extends RelativeLayout {
    private View mainView;

    private LoadingView loading;
    private LinearLayout ll_load_fail;
    private Button but_reload;
    private TextView tv_reload_text;
    private OnReloadListener mOnReloadListener;
    private LayoutInflater mInflater;
    private View view;
    /**
     * True only from setLoadStart until setLoadFail, setLoadSuccess or setLoadNoData runs; callers
     * read it through getIsRefresh.
     */
    private boolean isRefresh = false;  //页面是否加载中

    public void setOnReloadListener(OnReloadListener mOnReloadListener) {
        this.mOnReloadListener = mOnReloadListener;
    }

    public LoadFailLayout(Context context) {
        this(context,null);
    }

    public void setMainView(View view) {
        this.mainView=view;
    }

    public LoadFailLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public LoadFailLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false so its layout params can be replaced before addView;
        // for example, a 1920 px tall screen where 107 dp comes to 321 px gives a panel 1599 px
        // high.
        view= mInflater.inflate(R.layout.layout_loadfail, LoadFailLayout.this, false);
        MarginLayoutParams phoneSearch = new MarginLayoutParams(PixelUtil.screen_width_px(context),
                PixelUtil.screen_high_px(context)-PixelUtil.dp2px(107.0f,context));
        view.setLayoutParams(phoneSearch);
        LoadFailLayout.this.addView(view);
        initView();
    }

    private void initView() {
        loading = (LoadingView) view.findViewById(R.id.loading);
        ll_load_fail = (LinearLayout) view.findViewById(R.id.ll_load_fail);
        but_reload = (Button) view.findViewById(R.id.but_reload);
        but_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnReloadListener != null) mOnReloadListener.contentReload();
            }
        });
        // Looked up on this layout rather than on view; this finds it because view was already
        // added as a child before initView runs.
        tv_reload_text = (TextView) findViewById(R.id.tv_reload_text);
    }

    /**
     * A null or empty string keeps the current text; setLoadFail and setLoadNoData overwrite it
     * with their own messages anyway.
     */
    public void setReloadText(String reloadText) {
        if (!TextUtils.isEmpty(reloadText)){
            tv_reload_text.setText(reloadText);
        }
    }

    /**
     * Shows only the spinner and hides mainView, so mainView must not be null here.
     */
    public void setLoadStart(){
        isRefresh = true;
        view.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
        ll_load_fail.setVisibility(View.GONE);
        mainView.setVisibility(View.GONE);
    }

    public void setLoadFail(){
        isRefresh = false;
        view.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        ll_load_fail.setVisibility(View.VISIBLE);
        mainView.setVisibility(View.GONE);
        tv_reload_text.setText("加载失败,请稍候刷新~");
        // Restores the reload button, which setLoadNoData hides.
        but_reload.setVisibility(VISIBLE);
    }

    public void setLoadSuccess(){
        isRefresh = false;
        view.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
        ll_load_fail.setVisibility(View.GONE);
        mainView.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same message block as the failure state but hides the reload button, so no retry is
     * offered.
     */
    public void setLoadNoData() {
        isRefresh = false;
        view.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        ll_load_fail.setVisibility(View.VISIBLE);
        mainView.setVisibility(View.GONE);
        tv_reload_text.setText("暂无相关数据~");
        but_reload.setVisibility(GONE);
    }

    public boolean getIsRefresh(){
        return isRefresh;
    }
    public interface OnReloadListener {
        public void contentReload();
    }
}
