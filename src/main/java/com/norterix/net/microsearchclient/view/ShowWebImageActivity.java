/*
 * Shows the image URLs passed in the intent extra "image" as swipeable pages, one DDScaleView page
 * per URL. onCreate sets up a shared FDImageLoader, inflates all pages up front, and installs
 * MyPagerAdapter. The adapter's constructor registers it as the loader's listener, and its bitmap
 * callback hands each downloaded bitmap to that page's DDScaleView. AddChangeListen keeps
 * currentPage in step with the pager. loadData uses currentPage to load that page with its own
 * loader listener, which scales the bitmap to screen width. When there is exactly one image,
 * loadData also adds a drag and pinch touch handler. A click callback from any DDScaleView
 * finishes the activity.
 */
package com.norterix.net.microsearchclient.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.FloatMath;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.briveto.net.fastdevelop.listener.FDImageLoaderListener;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.util.BaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class ShowWebImageActivity extends Activity implements DDScaleView.DDScaleViewListener {
    private TextView imageTextView = null;
    private String imagePath = null;
    private ZoomableImageView imageView = null;
    public static boolean doubleClickFlag = false;

    ArrayList<View> list;  //初始化的照片的集合
    public static MViewPager viewPager;
    /**
     * Replaced in onCreate by an array sized to the URL list.
     */
    View[] views = new View[10];

    /**
     * Starts at 0, the first page, and is set by AddChangeListen.onPageSelected.
     */
    int currentPage;    //提供当前页面号。

    ArrayList<String> picSrc;   //图片的地址

    FDImageLoader fdImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.listActivity.add(this);
        setContentView(R.layout.show_webimage);

        // The intent must carry an "image" extra holding a list of URL strings.
        picSrc = (ArrayList<String>) getIntent().getExtras().get("image");

        fdImageLoader = FDImageLoader.getInstance(this);
        fdImageLoader.setImageSubDirInSDCard("msd");
        fdImageLoader.setImageUpperLimitPix(800);   //像素设置
        fdImageLoader.setBitmapShow(true);

        // Screen width is the target width used by loadData's scale ratio.
        width = getWindowManager().getDefaultDisplay().getWidth();
        height = getWindowManager().getDefaultDisplay().getHeight();
        list = new ArrayList<>();

        viewPager = (MViewPager) findViewById(R.id.vp_show_wb);

        // 每张图片对应一个页面
        views = new View[picSrc.size()];
        // Each page view goes into both views and list; the adapter reads list by position and
        // loadData reads views by currentPage.
        for (int i = 0; i < picSrc.size(); i++) {
            views[i] = LayoutInflater.from(this).inflate(R.layout.item_vp_detail, null);
            DDScaleView imageViewAds = (DDScaleView) views[i].findViewById(R.id.ddsv);
            imageViewAds.setDDScaleViewListener(this);
            list.add(views[i]);
        }

        // Must follow the loader setup above, because the adapter's constructor registers itself
        // on fdImageLoader.
        viewPager.setAdapter(new MyPagerAdapter());
        viewPager.setOnPageChangeListener(new AddChangeListen());
        // An empty URL list makes get(0) throw here.
        Log.d("hh", "图片链接::" + picSrc.get(0));
    }




    int width = 0;              //屏幕的宽度
    int height = 0;             //屏幕的高度

    /**
     * Screen width divided by bitmap width; for a 1080 px screen and a 540 px wide bitmap it is
     * 2.0, doubling the bitmap.
     */
    float wBi;                  //计算比例。这样在后台获取图片的时候。按比例设置图片的大小
    float hImg;

    /**
     * Loads the current page's image into its DDScaleView with a width-fitting scale and installs
     * the click handler; for a single image it also installs the drag and zoom touch handler.
     */
    void loadData() {
        DDScaleView imageViewAds = (DDScaleView) views[currentPage].findViewById(R.id.ddsv);
        imageViewAds.setClickable(true);
        imageViewAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click closes the viewer only on the last page; clicks on earlier pages do
                // nothing.
                if (currentPage == picSrc.size() - 1) {
                    finish();
                }
            }
        });

            if (picSrc != null && picSrc.size() > 0 && picSrc.get(currentPage) != null) {
                Log.d("hh", "广告、：" + picSrc.get(currentPage));
                // This call installs a different listener on the same loader instance that the
                // adapter's constructor also sets.
                fdImageLoader.setFDImageLoaderListener(new FDImageLoaderListener() {
                    @Override
                    public void bitmap(Bitmap image, String url) {

                    }

                    @Override
                    public void bitmap(Bitmap image, View view) {
                        ImageView imageView = (ImageView) view;


                        float wImg = image.getWidth();
                         hImg = image.getHeight();

                        // For a 720x480 bitmap on a 1080 px screen, wBi is 1.5 and createBitmap
                        // below yields 1080x720.
                        wBi = width / wImg;


                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        // WRAP_CONTENT with CENTER lets the view take the already scaled bitmap at
                        // its own size without rescaling it.
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

                        Log.d("hh", "：：：" + wImg + "," + hImg);

                        Log.d("hh", "图片比列：：：" + wBi);

                        Log.d("hh", "图片宽高：：：" + (hImg * wBi) + "," + params.width);

                        Matrix matrix = new Matrix();
                        matrix.setScale(wBi,wBi);// 矩阵，缩放用的
                        Bitmap imageNew = Bitmap.createBitmap(image, 0, 0, (int) wImg, (int) hImg, matrix, true);


                        imageView.setLayoutParams(params);
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                        imageView.setImageBitmap(imageNew);
                    }
                });

                fdImageLoader.displayImage(picSrc.get(currentPage), imageViewAds);
            }

        if (picSrc.size() == 1) {
            // Returning true from this listener consumes every touch, so the view's own click
            // handling never sees these events.
            imageViewAds.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    ImageView view = (ImageView) v;
                    // MATRIX scale type is needed for setImageMatrix below to take effect.
                    view.setScaleType(ImageView.ScaleType.MATRIX);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {

                        case MotionEvent.ACTION_DOWN: // 触摸屏幕时刻
                            // The snapshot lets each move rebuild the transform from the gesture
                            // start instead of adding to the previous move.
                            savedMatrix.set(matrix);
                            // 设置开始点位置
                            start.set(event.getX(), event.getY());
                            mode = DRAG;
                            startTime = System.currentTimeMillis();
                            start_distanceX = (int) event.getX();
                            start_distanceY = (int) event.getY();
                            Log.d("hh", "imageview   ACTION_DOWN");
                            break;
                        case MotionEvent.ACTION_UP: // 终止触摸时刻
                        case MotionEvent.ACTION_POINTER_UP: // 非主要点松开
                            lastTime = System.currentTimeMillis();
                            mode = NONE;
                            Log.d("hh", "imageview   ACTION_UP");
                            last_distanceX = (int) event.getX();
                            last_distanceY = (int) event.getY();
                            // Any press released within 2000 ms of the down event closes the
                            // viewer, even after a drag; a secondary finger lifting takes this
                            // path too.
                            if ((lastTime - startTime) < 2000) {
                                finish();
                            }
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN: // 非常规点
                            oldDist = spacing(event);
                            // 多点触摸
                            if (oldDist > 10f) {
                                savedMatrix.set(matrix);
                                // 设置中点
                                midPoint(mid, event);
                                mode = ZOOM;
                                Log.d("hh", "imageview    ACTION_POINTER_DOWN");
                            }
                            break;
                        case MotionEvent.ACTION_MOVE: // 触摸点移动
                            if (mode == DRAG) {
                                matrix.set(savedMatrix);
                                matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                                // 执行转换
                            } else if (mode == ZOOM) {
                                float newDist = spacing(event);
                                if (newDist > 10f) {
                                    matrix.set(savedMatrix);
                                    // For example, fingers moving from 100 px to 150 px apart give
                                    // a scale of 1.5 about the saved midpoint.
                                    float scale = newDist / oldDist;
                                    matrix.postScale(scale, scale, mid.x, mid.y);
                                    // 缩放、自节点为中心
                                }
                            }
                            Log.d("hh", "imageview    ACTION_MOVE");
                            break;


                    }
                    Log.d("hh", "imageview    setImageMatrix");
                    view.setImageMatrix(matrix);


                    countTouch = 1;
                    return true;
                }
            });
        }
    }

    /**
     * Reads the URL content synchronously, so the calling thread waits for the download; I/O
     * errors propagate to the caller.
     */
    public static Drawable loadImageFromUrl(String url) throws IOException {
        URL m = new URL(url);
        InputStream i = (InputStream) m.getContent();
        Drawable d = Drawable.createFromStream(i, "src");
        return d;
    }

    int countTouch = 0;
    int countStart = 0;
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private PointF start = new PointF();
    private PointF mid = new PointF();
    private float oldDist;
    /**
     * Holds NONE, DRAG or ZOOM and selects how ACTION_MOVE changes the matrix.
     */
    private int mode = 0;
    static final int VISIBLE = 123;
    private static final int NONE = 0; // 初始状态
    private static final int DRAG = 1; // 拖动
    private static final int ZOOM = 2; // 缩放

    // 计算两点间距离
    private float spacing(MotionEvent event) {
        // Uses pointers 0 and 1, so it needs at least two pointers; points 3 px and 4 px apart on
        // each axis give 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    // 计算中点
    private void midPoint(PointF point, MotionEvent event) {
        // The midpoint of the first two pointers is their coordinate average, used as the zoom
        // centre.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    // 以下是滑动事件的控制
    int start_distanceX = 0;
    int last_distanceX = 0;
    int start_distanceY = 0;
    int last_distanceY = 0;
    long startTime = 0;
    long lastTime = 0;

    @Override
    public void click() {
        finish();
    }

    //获取的图片到框中。
    class MyPagerAdapter extends PagerAdapter implements FDImageLoaderListener {
        public MyPagerAdapter() {
            fdImageLoader.setFDImageLoaderListener(this);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager pager = (ViewPager) container;
            View view = list.get(position);
            // Releases the DDScaleView before removal; the same view is reused from list, and
            // instantiateItem loads the image again when the page comes back.
            DDScaleView ddScaleView = (DDScaleView) view.findViewById(R.id.ddsv);
            ddScaleView.release();
            pager.removeView(view);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ViewPager pager = (ViewPager) container;
            View view = list.get(position);
            // Starts the download for this position; the loader later calls bitmap(Bitmap, View)
            // with this page view.
            fdImageLoader.displayImage(picSrc.get(position), view);
            pager.addView(view);
            return view;
        }

        @Override
        public void bitmap(Bitmap image, String url) {
        }

        @Override
        public void bitmap(Bitmap image, View view) {
            // The view is the page passed to displayImage, so its DDScaleView receives the bitmap
            // and is reset to its starting state.
            DDScaleView ddScaleView = (DDScaleView) view.findViewById(R.id.ddsv);
            ddScaleView.setBitmap(image);
            ddScaleView.reset();
        }
    }

    //切换图片时记录当前页面号。
    class AddChangeListen implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
