/*
 * Popup with a single copy button that places a given message on the system clipboard. The
 * constructor stores the context and text and builds the view at once; a tap on the button copies
 * the text and closes the popup.
 */
package com.norterix.net.microsearchclient.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.norterix.net.microsearchclient.R;

public class CopyText extends PopupWindow implements
        View.OnClickListener{
    Context context;
    String message;
    public CopyText(Context activity,String _message){
        context=activity;
        message = _message;
        initView(activity);
    }
    private void initView(Context activity){
        View view = LayoutInflater.from(activity).inflate(R.layout.copytext, null);
        View copy = view.findViewById(R.id.btn_copy_text);
        copy.setOnClickListener(this);
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable together with having a non-null background lets Back or a touch outside
        // close the popup.
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());

        // 设置触摸
        this.setTouchable(true);


    }

    @Override
    public void onClick(View v) {
        
        switch (v.getId()){
            case R.id.btn_copy_text:{
                System.out.println("哈哈");
                // Uses the android.text ClipboardManager, whose setText stores plain text.
                ClipboardManager cm = (ClipboardManager) context .getSystemService(Context.CLIPBOARD_SERVICE); 
                // 将文本内容放到系统剪贴板里。 
                cm.setText(message);
                this.dismiss();
                break;
            }
            default:{

            }
        }
    }
}
