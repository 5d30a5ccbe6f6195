/*
 * Hosts the disease browser: a PathView menu with three items switches one frame among three
 * lazily created fragments, and the iv_search view opens SearchCloudDiseaseActivity. Init builds
 * each menu item as a label plus an icon and then shows the office fragment through setChang(0).
 * onItemClick maps menu positions onto setChang cases, and each case swaps the fragment,
 * highlights one icon and resets the other two. setChang reads the icon array that Init fills, so
 * Init must run first.
 */
package com.norterix.net.microsearchclient.cloudmedicine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.ImageUtils;
import com.norterix.net.microsearchclient.view.PathView;

/**
 * 云端就医界面 人群 科室 部位
 */
@ContentView(R.layout.activity_cloud_medicine)
public class CloudMedicineActivity extends FragmentActivity implements
        PathView.OnItemClickListener {

    private PathView mPathView;

    private View[] items;
    private ImageView imageView;
    /**
     * Icons of the menu items, indexed like itemTexts; setChang swaps their drawables to mark the
     * current item.
     */
    private ImageView[] imaViews;

    /**
     * Kept after first creation so that switching back reuses the same instance in replace.
     */
    private Fragment mOfficeFragment, mCrowdFragment, mBodyPartFragment;

    private FragmentManager manager;
    private FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        Init();
    }

    /**
     * 初始化菜单和数据
     */

    private void Init() {
        mPathView = (PathView) findViewById(R.id.cloud_expand);

        // Index i of drawableIds, itemTexts, items and imaViews describes the same menu item: 0 is
        // body part, 1 is crowd, 2 is office.
        int[] drawableIds = {R.drawable.cloud_item3, R.drawable.cloud_item1,
                R.drawable.cloud_item2};

        String[] itemTexts = {"部位", "人群", "科室"};

        // Start Menu
        ImageView startMenu = new ImageView(this);
        startMenu.setBackgroundResource(R.drawable.start_rorate);
        mPathView.setStartMenu(startMenu);

        items = new View[drawableIds.length];
        imaViews = new ImageView[drawableIds.length];
        new ImageUtils(this);
        for (int i = 0; i < drawableIds.length; i++) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            imageView = new ImageView(this);
            imageView.setImageResource(drawableIds[i]);
            imaViews[i] = imageView;
            TextView textView = new TextView(this);
            textView.setTextColor(getResources().getColor(
                    R.color.public_text_color));
            p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A right margin of 40 pixels separates the label from its icon, which is added after
            // it.
            p.setMargins(0, 0, 40, 0);
            textView.setLayoutParams(p);
            textView.setTextSize(16);
            textView.setText(itemTexts[i]);
            // linearLayout
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.addView(textView);
            linearLayout.addView(imageView);
            items[i] = linearLayout;
        }
        mPathView.setItems(items);
        mPathView.setOnItemClickListener(this);
        // Case 0 is the office fragment, so the screen opens on that tab with imaViews[2]
        // highlighted.
        setChang(0);
    }

    /**
     * 根据传入的标识切换界面
     */
    private void setChang(int i) {

        // Each call uses a fresh transaction, committed once after the switch, even for an
        // unmatched case where nothing was replaced.
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();

        // Case numbers differ from menu positions. Case 0 (office) highlights imaViews[2], case 1
        // (crowd) highlights imaViews[1], and case 2 (body part) highlights imaViews[0]. Each case
        // uses a suffixed drawable for the highlight and gives the other two icons their plain
        // ones.
        switch (i) {
            case 0:// 科室
                if (mOfficeFragment == null)
                    mOfficeFragment = new SectionOfficeFragment();
                try {
                    // replace removes whatever the frame held, so a reused fragment builds its
                    // view again and its onCreateView reloads the data.
                    transaction.replace(R.id.frame, mOfficeFragment);
                    imaViews[1].setImageResource(R.drawable.cloud_item1);
                    imaViews[0].setImageResource(R.drawable.cloud_item3);
                    imaViews[2].setImageResource(R.drawable.cloud_item2_02);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 1:// 人群
                if (mCrowdFragment == null)
                    mCrowdFragment = new CrowdFragment();
                try {
                    transaction.replace(R.id.frame, mCrowdFragment);
                    imaViews[2].setImageResource(R.drawable.cloud_item2);
                    imaViews[0].setImageResource(R.drawable.cloud_item3);
                    imaViews[1].setImageResource(R.drawable.cloud_item1_01);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:// 部位
                if (mBodyPartFragment == null)
                    mBodyPartFragment = new BodyPartFragment();
                try {
                    transaction.replace(R.id.frame, mBodyPartFragment);
                    imaViews[0].setImageResource(R.drawable.cloud_item3_03);
                    imaViews[1].setImageResource(R.drawable.cloud_item1);
                    imaViews[2].setImageResource(R.drawable.cloud_item2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication.mInstance.setPublicTitle(this, R.string.disease_data);
    }

    @OnClick({R.id.iv_search})
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                startActivity(new Intent(this, SearchCloudDiseaseActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(View item0, int position) {
        // Positions map in reverse: position 0 (部位) calls setChang(2), 1 calls setChang(1), and 2
        // (科室) calls setChang(0). For example, tapping the first item shows BodyPartFragment and
        // switches imaViews[0] to cloud_item3_03.
        switch (position) {
            case 0:
                setChang(2);
                break;
            case 1:
                setChang(1);
                break;
            case 2:
                setChang(0);
                break;
        }
    }
}
