/*
 * Lets the user write a text post, attach up to six pictures from the camera or gallery, and
 * upload text and pictures together in one multipart request. Each picture is saved to a fresh
 * file whose path getUri stores in imagePath before the picker, camera or cropper opens.
 * onActivityResult then records that path, or the picked file, in imgLinkMap and rebuilds the
 * thumbnail row. The send button posts on a worker thread, and mHandler brings the parsed reply
 * back to the main thread to show a toast, finish or open login.
 */
package com.norterix.net.microsearchclient.friends;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.briveto.net.fastdevelop.utils.Debug;
import com.briveto.net.fastdevelop.utils.FDJsonUtil;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.briveto.net.fastdevelop.utils.FDValidateUtil;
import com.norterix.net.calreto.operationcircle.ImageUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.HttpFileUpTool;
import com.norterix.net.microsearchclient.util.KeyBoardUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SendPublishActivity extends Activity implements View.OnClickListener{
    BaseApplication myApplication;      //全局application
    EditText validate_content_et;       //评论内容
    HttpFileUpTool httpFileUpTool;
    String imagePath; // 路径
    LinkedHashMap<String, String> imgLinkMap = null; // 图片路径集合
    /**
     * Set once in initView from the display width; each thumbnail and the add tile is a square one
     * eighth of it, so a 1080 px wide screen gives 135 px squares.
     */
    int SCREEN_WIDTH;
    LinearLayout publish_images_gv; // 图片展示
    FDImageLoader fdImageLoader;
    /**
     * Key of the thumbnail tapped last; a result for request 4 with result code 4 removes that
     * entry.
     */
    String kryID;
    Button publish_btn;
    String doc_id,content;
    String client_key,device_id,token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.listActivity.add(this);
        setContentView(R.layout.activity_send__publish);
        myApplication = (BaseApplication) getApplication();
        fdImageLoader = FDImageLoader.getInstance(SendPublishActivity.this);
        fdImageLoader.setImageSubDirInSDCard("CalreTo");
        fdImageLoader.setImageUpperLimitPix(1000);
        initView();
        // Restores the pending target file after the activity is recreated, for example when the
        // system destroys it while the camera is open, so requests 2 and 3 still find the file.
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("imagePath");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imagePath", imagePath);
    }
   public void initView(){
       SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
       validate_content_et = (EditText)findViewById(R.id.validate_content_et1);
       publish_btn =(Button)findViewById(R.id.validate_btn);
       httpFileUpTool = new HttpFileUpTool();
       publish_images_gv = (LinearLayout)findViewById(R.id.publish_images_gv);
       publish_btn.setOnClickListener(this);
       // Insertion order keeps the thumbnails and the uploaded files in the order the pictures
       // were added.
       imgLinkMap = new LinkedHashMap<String, String>();
      // The row starts with only the add tile.
      creatIv();
   }

    /**
     * Appends the add tile at the end of the row; after a picture is added or removed,
     * onActivityResult rebuilds the row with createImageView first, so the tile ends up last.
     */
    public void creatIv() {

          ImageView  imageView =  new ImageView(this);
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(SCREEN_WIDTH / 8, SCREEN_WIDTH / 8);
        imageView.setLayoutParams(params);
        imageView.setBackgroundResource(R.drawable.pic_add_iv);
        publish_images_gv.addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Stops a seventh picture from being added, matching the six-entry cap that
                // onActivityResult keeps when it re-adds this tile.
                if (imgLinkMap.size() >= 6) {
                    FDToastUtil.show(SendPublishActivity.this, "您最多只能上传6张图片");
                    return;
                }
                uploadimage();

            }
        });

   }


    @Override
    protected void onResume() {
       super.onResume();
        String tittle= "微寻说说";
        myApplication.setPublicTitle(SendPublishActivity.this, tittle);
    }


    /**
     * Time of the last accepted send tap, in milliseconds since the epoch.
     */
    long lastClick = 0;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.validate_btn:
                // Accepts a tap only if more than 2000 ms have passed since the last accepted one:
                // taps at 10000 and 11500 ms send once, and a third tap at 12100 ms sends again.
                if(System.currentTimeMillis()-lastClick>2000){
                    lastClick = System.currentTimeMillis();
                    content = validate_content_et.getText().toString().trim();
                    // The check runs after trim, so input that is only whitespace is also
                    // rejected.
                    if (FDValidateUtil.isEmptyString(content)) {
                        Toast.makeText(SendPublishActivity.this,"请输入内容",Toast.LENGTH_SHORT).show();
                          return;
                    }
                    String imgPath="";
                    for (String key : imgLinkMap.keySet()) {
                         imgPath +=imgLinkMap.get(key)+",";
                        }

                    HashMap<String, Object> map = new HashMap<String, Object>();

                  sendMessage(map);
                }
                break;
        }
    }
    /**
     * Key counter for imgLinkMap that only goes up, so keys stay unique after removals: with keys
     * 1, 2 and 3, deleting 2 and adding again gives key 4.
     */
    int i=0;
    private void createImageView() {
        // Clears the whole row, the add tile included, then draws one thumbnail per entry; callers
        // append the tile afterwards.
        publish_images_gv.removeAllViews();
        for (String key : imgLinkMap.keySet()) {
            final String path = imgLinkMap.get(key);
           ImageView img = new ImageView(SendPublishActivity.this);
            fdImageLoader.displayImage(path,img);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
           LinearLayout.LayoutParams ivlp = new LinearLayout.LayoutParams(SCREEN_WIDTH / 8, SCREEN_WIDTH/8);
            ivlp.setMargins(0, 0, 10, 0);
            img.setLayoutParams(ivlp);
            img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Remembers which entry was tapped so that a later request-4 result can remove
                    // it.
                    kryID = key;
                    Debug.print("key:"+key+"  imgpath"+path);
                 }
            });
            publish_images_gv.addView(img);
        }
    }

    // 调用上传相册
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int photoNum = 0;
        // -1 is Activity.RESULT_OK. Request 1 is a gallery pick (the returned URI, else imagePath), 2
        // is a camera shot that still needs cropping, and 3 is the crop result.
        if (resultCode == -1) {
              System.out.println("imagePath1:" + imagePath);
            if (requestCode == 1) {
                i++;
                String picked = ImageUtil.retrievePath(this, null, data);
                imgLinkMap.put(""+i, picked == null ? imagePath : picked);
                createImageView();
               }
            if (requestCode == 2) {
                // imagePath still names the file the camera wrote; startPhotoZoom calls getUri
                // again, which moves imagePath to the crop output that request 3 records.
                File file = new File(imagePath);
                startPhotoZoom(Uri.fromFile(file));
               }

                if (requestCode == 3) {
                i++;
                // Records the crop output file that startPhotoZoom set up through getUri.
                imgLinkMap.put(""+i, imagePath);
                createImageView();
            }
            // Runs after every OK result; the add tile is appended while there are at most five
            // entries and left off at six.
            photoNum = imgLinkMap.size();
            if (photoNum <= 5) {
                creatIv();
            }
        }
        // Checked separately from the OK branch: the tapped entry is removed, the row is rebuilt,
        // and the tile returns, so six entries minus one leaves five plus the tile.
        if (requestCode == 4 && resultCode == 4) {
            imgLinkMap.remove(kryID);
            photoNum = imgLinkMap.size();
            createImageView();
            if (photoNum <= 5) {
                creatIv();
            }
        }
        }

/**
 * Builds the form fields from stored values and the trimmed content, maps each picture to a File,
 * and posts on a new thread, since Android does not allow network work on the main thread; the
 * outcome reaches mHandler.
 */
public void sendMessage(HashMap<String, Object> map){
    Map<String, String> params = new HashMap<String, String>();
    String url = Interfaces.USER_PUBLISH_CONTENT;
    params.put("client_key","YOUR_CLIENT_KEY");
    params.put("device_id", FDOtherUtil.getUUID(getApplicationContext()));
    // token and user_id come from the CalreTo preferences under the keys tokens and member_ids.
    params.put("token", FDSharedPreferencesUtil.get(SendPublishActivity.this, "CalreTo", "tokens"));
    params.put("user_id", FDSharedPreferencesUtil.get(SendPublishActivity.this, "CalreTo", "member_ids"));
    params.put("content", content);
    Map<String, File> files = new HashMap<String, File>();
    for (String key : imgLinkMap.keySet()) {
      String imgPath = imgLinkMap.get(key);
      // The key is the file name with its leading slash, so /sdcard/CalreTo/1700000000000.jpg
      // gives /1700000000000.jpg; two pictures with the same name share one key and only the later
      // one is kept.
      files.put(imgPath.substring(imgPath.lastIndexOf("/"), imgPath.length()), new File(imgPath));
    }
    new Thread() {
      @Override
        public void run() {
        // Blocking upload with the files under the field name pic[]; an empty reply becomes
        // message 0, and any other reply is parsed as JSON and sent as message 1.
        String result = httpFileUpTool.postMulti(SendPublishActivity.this, url,params,files, "pic[]", "");
        if (result.equals(""))
          mHandler.sendEmptyMessage(0);
        else {
          Message msg = new Message();
          msg.what = 1;
          FDJsonUtil fdJsonUtil = new FDJsonUtil();
          Object obj = fdJsonUtil.parseJson(result);
          msg.obj = obj;
          mHandler.sendMessage(msg);

        }
      }
    }.start();

  }
    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * touch views and finish the activity.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    FDToastUtil.show(SendPublishActivity.this, "没有数据");
                    break;
                case 1:
                    // The parsed reply is expected to be a map with a state entry.
                    HashMap<String, Object> map = (HashMap<String, Object>) (msg.obj);
                    String state = map.get("state").toString().trim();

                    // 10001 closes the keyboard, shows the success toast, returns result code 1 to
                    // the caller and closes; -10002 sends the user to LoginActivity; -10001 and
                    // codes not listed here show nothing.
                    if (state.equals("10001")) {
                        KeyBoardUtils.closeKeybord(validate_content_et,SendPublishActivity.this);
                        FDToastUtil.show(SendPublishActivity.this, "发表成功");
                        setResult(1);
                        finish();

                    } else if (state.equals("-10001")) {

                    } else if (state.equals("-10002")) {
                        FDToastUtil.show(SendPublishActivity.this, R.string.relogin);
                        startActivity(new Intent(SendPublishActivity.this, LoginActivity.class));
                        finish();
                    } else if (state.equals("-10003")) {
                        FDToastUtil.show(SendPublishActivity.this, "手机号码已存在");
                    } else if(state.equals("-10004")){
                        FDToastUtil.show(SendPublishActivity.this,"验证码错误");
                    }else if(state.equals("-10005")){
                        FDToastUtil.show(SendPublishActivity.this,"验证码失效");
                    }
                    break;
            }
        }
    };
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    // 上传相片对话框
    public void uploadimage() {
        LayoutInflater inflater = LayoutInflater.from(SendPublishActivity.this);
        final View view = inflater.inflate(R.layout.activity_dialog, null);
        final AlertDialog myDialog = new AlertDialog.Builder(SendPublishActivity.this).create();
        myDialog.getWindow().setGravity(Gravity.BOTTOM);
        myDialog.show();
        // setContentView comes after show(), because AlertDialog installs its own layout when
        // first shown and would replace a view set earlier.
        myDialog.setContentView(view);
        // 照相按钮
        Button camera = (Button) view.findViewById(R.id.camera);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to a fresh file from getUri; its result, request 2, is then
                // passed to the cropper.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri());
                startActivityForResult(intent, 2);
                myDialog.dismiss();
            }
        });
        // 相片按钮
        Button photo = (Button) view.findViewById(R.id.photo);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = null;

                // On API 19 and up the action is replaced by ACTION_PICK on the external images
                // collection; older versions use ACTION_GET_CONTENT.
                if (Build.VERSION.SDK_INT >= 19) {
                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.setAction(Intent.ACTION_PICK);
                    intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                } else {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                }
                // imagePath is set by getUri before the picker opens. Request 1 records the
                // picked URI's file when one is returned, else that path.
                intent.putExtra("crop", "true");
                // These extras ask for a square crop of 500 by 500 pixels, the same values
                // startPhotoZoom sends.
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 500);
                intent.putExtra("outputY", 500);
                intent.setType("image/*");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri());
                startActivityForResult(intent, 1);
                myDialog.dismiss();
            }
        });
        // 取消按钮
        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                myDialog.dismiss();
            }
        });
       }

    // 相册裁剪照片
    public void startPhotoZoom(Uri uri) {
        // Crops the image to a square of 500 by 500 pixels and writes it to a new getUri file;
        // with return-data false, request 3 reads the result from imagePath rather than from the
        // returned Intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri());
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 3);
    }

    /**
     * Every call replaces imagePath with a new timestamped file under CalreTo on external
     * storage, so the most recent camera, gallery or crop request decides which path
     * onActivityResult records.
     */
    private Uri getUri() {
        File file = new File(Environment.getExternalStorageDirectory(), "CalreTo"); // 此处为自定义命名

        // 创建文件夹
        if (!file.exists()) {
            // Creates the CalreTo folder on first use, so the new file has a parent directory.
            file.mkdirs();
        }
        // The name is the current time in milliseconds, for example 1700000000000.jpg, so each
        // call gets a new file.
        String imgName = System.currentTimeMillis() + ".jpg";
        File cacheFile = new File(file, imgName);
        imagePath = cacheFile.getAbsolutePath();
        Uri uri = Uri.fromFile(cacheFile);
        return uri;
    }

}
