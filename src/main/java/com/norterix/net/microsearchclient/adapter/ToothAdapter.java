/*
 * Binds question-and-answer records into rows showing the question, the doctor's answer, name,
 * date and a rounded head image. Tapping a row's more link or head image opens a detail screen.
 * getView copies the row's values into instance fields, fills a holder-cached row and attaches
 * fresh click listeners carrying the position. Each listener later reads the data list at that
 * position to build its intent.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.chat.TempActivity3;
import com.norterix.net.microsearchclient.finddoctor.DoctorInformationActivity;
import com.norterix.net.microsearchclient.util.AppDataUtil;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class ToothAdapter extends BaseAdapter {
    ArrayList<HashMap<String, Object>> data;

    String date;
    String ask;
    String answer;
    String doc_name;
    String doc_head_thumbnail;
    String doc_id;
    String doc_type;
    LayoutInflater layoutInflater;
    Context context;
    Intent intent;
    FDImageLoader fdImageLoader;

    public ToothAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        this.context = context;
        this.data = data;
        layoutInflater = LayoutInflater.from(context);
        fdImageLoader = FDImageLoader.getInstance(context);
        fdImageLoader.setImageSubDirInSDCard("CalreTo");
        fdImageLoader.setImageUpperLimitPix(300);
        fdImageLoader.setDefaultImage(R.drawable.icon);
    }

    public int getCount() {
        return data.size();
    }

    public HashMap<String,Object> getItem(int i) {
        return data.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // These fields are overwritten on every call, so they hold only the row currently being
        // bound and are used only within this call.
        date = (String) data.get(position).get("date");
        ask = (String) data.get(position).get("ask");
        answer = (String) data.get(position).get("answer");
        doc_name = (String) data.get(position).get("doc_name");
        doc_head_thumbnail = (String) data.get(position).get("doc_head_thumbnail");
        HoldView holdView;
        if(convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_too, null);
            holdView = new HoldView();
            holdView.aTvToMes = (TextView) convertView.findViewById(R.id.tooth_to_message_tv);
            holdView.aTvFromMes = (TextView) convertView.findViewById(R.id.tooth_from_message_tv);
            holdView.aTvFromName = (TextView) convertView.findViewById(R.id.tv_tooth_name);
            holdView.aTvMore = (TextView) convertView.findViewById(R.id.tv_tooth_more);
            holdView.aTvDate = (TextView) convertView.findViewById(R.id.data_time);
            holdView.aIvHead = (ImageView) convertView.findViewById(R.id.tooth_doctor_head_iv);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        holdView.aTvToMes.setText(ask);
        holdView.aTvFromMes.setText(answer);
        holdView.aTvDate.setText(date);
        holdView.aTvFromName.setText(doc_name);
        if (doc_head_thumbnail.contains("http://")) {
            fdImageLoader.displayImage(doc_head_thumbnail,holdView.aIvHead);
            ((RoundImageView) holdView.aIvHead).setRectAdius(60);
        } else {
            fdImageLoader.displayDefaultImage(holdView.aIvHead);
            ((RoundImageView) holdView.aIvHead).setRectAdius(60);
        }
        // Listeners are attached on every bind rather than once at inflation. This way a recycled
        // row's clicks refer to its current position, not to the first row it showed.
        holdView.aTvMore.setOnClickListener(new ClickListen(position));
        holdView.aIvHead.setOnClickListener(new ClickListen(position));
        return convertView;
    }

    class HoldView {
        TextView aTvToMes;
        TextView aTvFromMes;
        TextView aTvFromName;
        TextView aTvMore;
        TextView aTvDate;
        ImageView aIvHead;
    }

    /**
     * One listener class serves both clickable views and tells them apart by view id. The position
     * is fixed when the listener is constructed.
     */
    class ClickListen implements View.OnClickListener{
        int position;
        public ClickListen(int position) {
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_tooth_more:
                    intent = new Intent(context, TempActivity3.class);
                    intent.putExtra("detail",AppDataUtil.loadDetail(data.get(position)));
                    context.startActivity(intent);
                    break;

                case R.id.tooth_doctor_head_iv:
                    // Tapping the head opens the doctor page only when the doc_type value is not
                    // "0"; with "0" the tap does nothing. Both destinations receive the detail
                    // built by AppDataUtil.loadDetail from the same row map.
                    if (!"0".equals(StringUtil.getValues(data.get(position).get("doc_type").toString()))) {
                        intent = new Intent(context, DoctorInformationActivity.class);
                        intent.putExtra("detail", AppDataUtil.loadDetail(data.get(position)));
                        context.startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
