/*
 * Binds a list of posts, each held as a string-keyed map, to list rows that show an avatar,
 * nickname, relative time, HTML content, an image grid, a review list and an owner-only delete
 * button. getView fills each row and calls the grid, review and delete helpers. Posting or
 * deleting a review, or deleting a post, first sets shared fields and then sends a NetManagement
 * request; a Handler answers it. A state string that contains "10001" but not "-10001" counts as
 * success, and only then is hashMaps changed and the list redrawn. pendingDeleteMap, lastClick and
 * the request fields are shared by every row.
 */
package com.norterix.net.microsearchclient.friends.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.calreto.vsunshop.ProjectDetailsActivity;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.friends.img.ImagePagerActivity;
import com.norterix.net.microsearchclient.util.AppDataUtil;
import com.norterix.net.microsearchclient.util.NetManagement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FriendsPublishListAdapter extends BaseAdapter {
    public List<Map<String, Object>> hashMaps = new ArrayList<>();


    /**
     * Keys looked up in each post map and in its nested picture and review maps; changing one
     * breaks binding unless the server data uses the same key.
     */
    private final String CONTENT_ID = "content_id";
    private final String CONTENT = "content";
    private final String ADD_TIME = "add_time";
    private final String USERNAME = "user_name";
    private final String DOCTOR_ID = "doctor_id";
    private final String HEAD_PORTRAIT_THMB = "head_portrait_thumb";
    private final String PIC = "pic";
    private final String PIC_THUMB = "pic_thumb";
    private final String REVIEW_CONTENT = "review_content";
    private final String REVIEW_TIME = "review_time";
    private final String REVIEW_USER_NAME = "review_user_name";
    private final String CONTENT_PIC_LIST = "content_pic";
    private final String REVIEWS = "reviews";
    private final String CI_ID = "ci_id";
    private final String FROM = "from";
    private final String REVIEW_ID = "review_id";

    /**
     * Always callBackDeletePublishInfo, assigned in the constructor; post-delete requests report
     * back to it.
     */
    private final Handler mHandler;
    private final FDImageLoader mFdImageLoader;
    /**
     * Request credentials loaded by getData; publishReview and the review-delete dialog reload
     * them just before each request, so later login changes are picked up.
     */
    private String client_key;
    private String device_id;
    private String token;
    private String user_id;
    /**
     * Set by a review's send button just before publishReview reads them; they are shared, so they
     * hold the values from the most recent send.
     */
    private String content_user_id;
    private String content_id;
    private String review_content;
    private String type;

    Context context;
    /**
     * w is the width that sizes the thumbnails in the image grid.
     */
    int w, h;

    public FriendsPublishListAdapter(Context context,
                                     List<Map<String, Object>> publishList, int w, int h) {
        this.context = context;
        this.w = w;
        this.h = h;

        this.hashMaps = publishList;
        // The shared image loader is configured here once, for the avatars and grid thumbnails of
        // every row.
        this.mFdImageLoader = FDImageLoader.getInstance(context);
        mFdImageLoader.setBitmapShow(true);
        this.mFdImageLoader.setImageSubDirInSDCard("msd");
        this.context = context;
        // Field initializers run before the constructor body, so the callBackDeletePublishInfo
        // Handler already exists here.
        this.mHandler = callBackDeletePublishInfo;

        // Loads the credentials once up front; request paths reload them again before sending.
        getData();
    }

    @Override
    public int getCount() {
        return this.hashMaps.size();
    }

    @Override
    public Object getItem(int position) {
        return this.hashMaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position doubles as the id.
        return position;
    }

    /**
     * set item for image in grid view.
     *
     * @param imgesGridView grid view of object
     * @param context       context
     * @param map           the item data
     */
    public void setImgesToGridView(GridView imgesGridView, final Context context, final Map<String, Object> map) {
        // Any exception while binding, such as a wrong type under "content_pic", is printed and
        // the grid is left as it was.
        try {
            // The picture list is cast without a check; each entry must be a map holding a "pic"
            // URL.
            @SuppressWarnings("unchecked")
            final List<HashMap<String, Object>> imges = (List<HashMap<String, Object>>) map.get(CONTENT_PIC_LIST);
            // A missing or empty picture list hides the grid instead.
            if (imges != null && imges.size() > 0) {
                imgesGridView.setVisibility(View.VISIBLE);
                final int size = imges.size();
                // Collects every trimmed picture URL in order, so the viewer opened on a tap gets
                // the whole set plus the tapped index.
                final String[] arr = new String[size];
                for (int i = 0; i < arr.length; i++) {
                    arr[i] = DataUtils.getString(imges.get(i), PIC).toString().trim();
                }
                imgesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        imageBrower(position, arr);
                    }
                });

                // A new inline adapter is set on each bind, so a recycled grid never shows the
                // previous post's pictures.
                imgesGridView.setAdapter(new BaseAdapter() {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        ViewHolder holder;
                        if (convertView == null) {
                            holder = new ViewHolder();
                            convertView = LayoutInflater.from(context).inflate(
                                    R.layout.item_publish_img_gv, parent,
                                    false);
                            holder.imageView = (ImageView) convertView
                                    .findViewById(R.id.item_publish_img_iv);
                            convertView.setTag(holder);
                        } else {
                            holder = (ViewHolder) convertView.getTag();
                        }
                        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
                        // Three square cells with 60 px taken out for spacing; for example w =
                        // 1080 gives (1080 - 60) / 3 = 340 px per side. This local h hides the
                        // field h.
                        final int h = (w - 60) / 3;
                        rl.height = h;
                        rl.width = h;
                        holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        holder.imageView.setLayoutParams(rl);
                        // Blank URLs are skipped, so the image view keeps whatever it showed
                        // before.
                        String picString = DataUtils.getString(imges.get(position), PIC).toString().trim();
                        if (picString != null && !"".equals(picString)) {
                            mFdImageLoader.displayImage(picString, holder.imageView);
                        }
                        return convertView;
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public HashMap<String, Object> getItem(int position) {
                        return imges.get(position);
                    }

                    @Override
                    public int getCount() {
                        return imges.size();
                    }
                });
            } else {
                // Without pictures the grid is removed from layout, so it takes no space.
                imgesGridView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * browse the images, starting at the given one.
     *
     * @param position position of data
     * @param urls     image address
     */
    private void imageBrower(int position, String[] urls) {
        // ImagePagerActivity receives all URLs under "image_urls" and the start position under
        // "image_index".
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }

    public void setReviewToListView(ListView reviewListView, final LinearLayout review_bg_layout, Map<String, Object> map,
                                    final Context context, final int position, final View view) {
        // The review list is cast without a check; it is also the same list object that the add
        // and delete handlers change later.
        @SuppressWarnings("unchecked")
        final List<HashMap<String, Object>> reviewData = (List<HashMap<String, Object>>) map.get(REVIEWS);
        if (reviewData != null) {

            // An empty review list hides the review area but still wires the review button before
            // returning early.
            if (reviewData.size() <= 0) {
                review_bg_layout.setVisibility(View.GONE);
                reviewListView.setVisibility(View.GONE);
                registReviewListener(context, view, map, reviewData, position);
                return;
            }

            final int reviewResource = R.layout.activity_item_review_msg;
            // Keys and view ids pair up by index; review_id and review_user_id are copied into the
            // row views so the click handler can read them back from the tapped row.
            final String[] reviewFrom = {"review_user_name", "review_content", "review_id", "review_time", "review_user_id"};

            final SimpleAdapter reviewAdapter = new SimpleAdapter(context, reviewData, reviewResource,
                    reviewFrom, new int[]{R.id.review_item_nickname_txt,
                    R.id.review_item_content_txt, R.id.review_id_txt, R.id.review_time_txt, R.id.review_doc_id});
            reviewListView.setAdapter(reviewAdapter);
            // The list is stored as a tag on the view, next to the adapter that displays it.
            reviewListView.setTag(reviewData);
            reviewListView.setVisibility(View.VISIBLE);
            review_bg_layout.setVisibility(View.VISIBLE);
            // Each row is measured and the heights are summed, plus one divider between each pair,
            // to give the list a fixed height; for example 3 rows of 50 px with 2 px dividers give
            // 150 + 2 * 2 = 154.
            int totalHeight = 0;
            for (int i = 0; i < reviewAdapter.getCount(); i++) {
                View listItem = reviewAdapter.getView(i, null, reviewListView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            final android.view.ViewGroup.LayoutParams params = reviewListView.getLayoutParams();
            params.height = totalHeight + (reviewListView.getDividerHeight() * (reviewListView.getCount() - 1));
            reviewListView.setLayoutParams(params);
        } else {
            review_bg_layout.setVisibility(View.GONE);
            reviewListView.setVisibility(View.GONE);

        }
        // The listener is set even when the review list is null; it reads ids from the tapped
        // row's text views, not from the data list.
        reviewListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                final TextView review_user_id = (TextView) view.findViewById(R.id.review_doc_id);
                TextView review_id_txt = (TextView) view.findViewById(R.id.review_id_txt);
                String member_id = review_user_id.getText().toString();
                String review_id = review_id_txt.getText().toString();
                // Only reviews written by the logged-in user can be deleted; user_id is read in
                // getData and is null if no member id was saved, in which case nothing is deleted.
                if (member_id.equals(user_id))
                    deleteReview(review_bg_layout, review_id, reviewData, position);
            }
        });
        // Wires the review button on every bind, because recycled rows must post to the current
        // post.
        registReviewListener(context, view, map, reviewData, position);
    }

    /**
     * Returns client key, device id, token and member id in that fixed order; deleteInfo relies on
     * the member id sitting at that index. Unlike getData, colons are removed from the device id.
     */
    public List<String> getUserInfo(Context context) {
        String client_key = "YOUR_CLIENT_KEY";
        String device_id = FDOtherUtil.getUUID(context).replace(":", "");
        String token = FDSharedPreferencesUtil.get(context,
                "CalreTo", "tokens");
        String user_id = FDSharedPreferencesUtil.get(context, "CalreTo", "member_ids");
        List<String> list = new ArrayList<String>();
        list.add(client_key);
        list.add(device_id);
        list.add(token);
        list.add(user_id);
        return list;
    }

    public void refersh() {
        this.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation and, on confirm, sends a delete request with the four credential keys
     * plus one named parameter.
     */
    public void deleteInfo(final String intefaceURL, final String paramName, final String paramValue) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("确定删除吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // keys and values are parallel; values gets the four user fields from getUserInfo
                // and then paramValue, so both arrays hold five entries.
                String keys[] = new String[]{"client_key", "device_id", "token",
                        "user_id", paramName};
                List<String> strings = getUserInfo(context);
                strings.add(paramValue);
                String values[] = strings.toArray(new String[0]);
                String dialogText = null;
                String url = intefaceURL;
                int size = strings.size();
                // With size 5, index size - 2 is the stored member id and size - 1 is paramValue;
                // the first row whose user_id and content_id both match is chosen. If no row
                // matches, no request is sent.
                for (int i = 0; i < hashMaps.size(); i++) {
                    Map<String, Object> map = hashMaps.get(i);
                    Object userID = map.get("user_id");
                    Object contentID = map.get("content_id");
                    if (strings.get(size - 2).equals(userID) && strings.get(size - 1).equals(contentID)) {
                        // The row is removed locally and the list redrawn only when the delete
                        // callback reports success.
                        pendingDeleteMap = map;
                        // dialogText is always null here, and the reply goes to mHandler.
                        NetManagement.getNetManagement(context).getJson(
                                mHandler, keys, values, url, dialogText);
                        break;
                    }
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    public void deletePublishInfo(final View view,
                                  final Map<String, Object> map) {
        // Each bind sets visibility, tag and listener again, because the row view may have been
        // bound to another post before.
        final Button delete_publish = (Button) view
                .findViewById(R.id.item_delete_publish_btn);
        String user_id = FDSharedPreferencesUtil.get(
                view.getContext(), "CalreTo", "member_ids");
        Object currentUser = map.get("user_id");
        // The button shows only when the stored member id equals the post's user_id; with no
        // stored id, its visibility is left as it was.
        if (user_id != null) {
            delete_publish.setVisibility(user_id.equals(currentUser) ? View.VISIBLE
                    : View.GONE);
        }
        // The post map rides on the button's tag, so a click always acts on the post last bound to
        // it.
        delete_publish.setTag(map);
        delete_publish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String, Object> data;
                try {
                    // A missing or wrongly typed tag ends the click without any action.
                    data = (Map<String, Object>) v.getTag();
                    if (data == null) {
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
                Object object = data.get(CONTENT_ID);
                String current_user_id = FDSharedPreferencesUtil.get(
                        v.getContext(), "CalreTo", "member_ids");
                // Ownership is checked again at click time against the stored member id; a missing
                // content id also stops the delete.
                if (current_user_id != null && object != null
                        && current_user_id.equals(data.get("user_id"))) {
                    String intefaceURL = Interfaces.USER_DELETE_CONTENT;
                    String paramName = CONTENT_ID;
                    String paramValue = object.toString();
                    deleteInfo(intefaceURL, paramName, paramValue);
                }
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldView holdView;
        // A new row inflates the layout and caches its child views in a HoldView tag; recycled
        // rows reuse that cache.
        if (convertView == null) {
            holdView = new HoldView();
            convertView = View.inflate(context,
                    R.layout.activity_item_publish_list, null);
            holdView.head_img = (ImageView) convertView
                    .findViewById(R.id.head_img_iv);
            holdView.nickname = (TextView) convertView
                    .findViewById(R.id.nickname_number_txt);
            holdView.publish_date = (TextView) convertView
                    .findViewById(R.id.publish_date_txt);
            holdView.content = (TextView) convertView
                    .findViewById(R.id.content_txt);
            // The default content colors are saved once so rows with from other than "2" can
            // restore them after a green row used this view.
            holdView.contentColors = holdView.content.getTextColors();
            convertView.setTag(holdView);
            holdView.reviewListView = (ListView) convertView.findViewById(R.id.review_list_lv);
            holdView.imageGridView = (GridView) convertView.findViewById(R.id.content_imgs_gv);
            holdView.review_bg_LinearLayout = (LinearLayout) convertView.findViewById(R.id.review_list_lv＿bg);

        } else {
            holdView = (HoldView) convertView.getTag();
        }
        // Uses the parent's context for row inflation and activity launches inside this row.
        final Context context = parent.getContext();
        final Map<String, Object> map = this.hashMaps.get(position);
        Object headImgUri = map.get(HEAD_PORTRAIT_THMB);
        if (headImgUri != null) {
            mFdImageLoader.displayImage(headImgUri.toString(), holdView.head_img);
        }
        // user_name and content must be present; toString on a missing value throws here.
        holdView.nickname.setText(map.get(USERNAME).toString());
        String addTime = AppDataUtil.getTime(DataUtils.getString(map,
                ADD_TIME).toString().trim());
        // Falls back to the current time when AppDataUtil.getTime gives an empty string, so the
        // row shows a time of about now.
        long lastTime1 = System.currentTimeMillis();
        if (!"".equals(addTime)) {
            lastTime1 = Long.parseLong(addTime);
        }
        // addTime is in seconds and is multiplied by 1000 to get milliseconds; for example 1700
        // seconds becomes 1,700,000 ms before getTimeAgo compares it to the current time.
        holdView.publish_date.setText(AppDataUtil.getTimeAgo(System
                .currentTimeMillis(), lastTime1 * 1000));

        // A from value of "2" marks a shared product: its text is green with an orange HTML
        // prefix, and tapping it opens ProjectDetailsActivity with ci_id as "product_id".
        String from = DataUtils.getString(map, FROM);
        String content = map.get(CONTENT).toString();
        if ("2".equals(from)) {
            holdView.content.setTextColor(0xff53c292);
            content = "<font color='#ed6614'>我在微寻发现了一个好东东，分享给大家哦</font><br/>" + content;
            holdView.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ProjectDetailsActivity.class);
                    String ci_id = DataUtils.getString(map, CI_ID);
                    intent.putExtra("product_id", ci_id);
                    context.startActivity(intent);
                }
            });
        } else {
            // Resets color and click listener because a recycled view may still carry a product
            // row's styling.
            holdView.content.setTextColor(holdView.contentColors);
            holdView.content.setOnClickListener(null);
        }
        // Content is rendered as HTML, so markup in the post text is interpreted.
        holdView.content.setText(Html
                .fromHtml(content));
        // Binds pictures, then reviews, then the delete button; the review step also wires the
        // review button inside convertView.
        setImgesToGridView(holdView.imageGridView, context, map);
        setReviewToListView(holdView.reviewListView, holdView.review_bg_LinearLayout, map, context, position, convertView);
        deletePublishInfo(convertView, map);
        return convertView;
    }

    /**
     * Time of the last accepted send, shared by every row; a send within 2000 ms of it is ignored,
     * so sends at 1000 and 2500 ms accept only the first.
     */
    long lastClick = 0;


    /**
     * The popup is built on each tap of the row's review button, so every tap gets a fresh input
     * field.
     */
    private void registReviewListener(final Context context, View view, final Map<String, Object> map, final List<HashMap<String, Object>> reviewData, final int position) {
        // Stores the button in a shared field, which ends up holding the most recently bound row's
        // button.
        review_btn = (Button) view.findViewById(R.id.review_btn);

        review_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View contentView = LayoutInflater.from(context).inflate(R.layout.publish_review, null);
                final Button btn_send = (Button) contentView.findViewById(R.id.btn_publish_review);
                final EditText et_review_content = (EditText) contentView.findViewById(R.id.et_review_content);
                // The last argument makes the popup focusable, so its EditText can take text
                // input.
                final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);

                popupWindow.setBackgroundDrawable(new PaintDrawable(android.R.color.transparent));
                popupWindow.setOutsideTouchable(true);
                popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                // Toggles the soft keyboard 100 ms after the popup is shown, on a Timer thread.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {//稍后自动弹出键盘
                    @Override
                    public void run() {
                        InputMethodManager inputManager =
                                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }, 100);
                //回复
                btn_send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // lastClick is updated before the content is checked, so an empty send
                        // still starts the 2-second wait.
                        if (System.currentTimeMillis() - lastClick > 2000) {
                            lastClick = System.currentTimeMillis();
                            final String content = et_review_content.getText().toString().trim();
                            if ("".equals(content)) {
                                FDToastUtil.show(context, "评论的内容不能为空");
                            } else {
                                // Fills the shared request fields that publishReview reads; the
                                // post's user_id and content_id must be present.
                                content_user_id = map.get("user_id").toString();
                                content_id = map.get(CONTENT_ID).toString();
                                review_content = content;
                                // text is null here, so it becomes the last argument of the
                                // request.
                                publishReview(null, reviewData, position);
                                popupWindow.dismiss();
                            }
                        }
                    }
                });
            }


        });
    }

    /**
     * The review button most recently wired by registReviewListener.
     */
    private Button review_btn;

    /**
     * The post picked for deletion in deleteInfo; removed from hashMaps only when the reply
     * reports success.
     */
    private Map<String, Object> pendingDeleteMap;


    /**
     * Handles replies to post deletion: 2001 is logged as sending, 2002 carries a result map whose
     * state decides success, and 2003 is shown as a failure.
     */
    Handler callBackDeletePublishInfo = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2001: {
                    Log.d("", "send request delete content");
                    break;
                }
                case 2002: {
                    Log.d("", "send request delete content success");
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    String state = DataUtils.getString(map, "state").toString()
                            .trim();
                    // A state of "10001" passes, while "-10001" fails because it contains
                    // "-10001".
                    if (state.contains("10001") && !state.contains("-10001")) {
                        FDToastUtil.show(context, "删除信息成功。");
                        // Removes the first entry equal to the pending map, then redraws the rows.
                        hashMaps.remove(pendingDeleteMap);
                        refersh();
                    } else {
                        Log.d("", "send request delete content failure");
                        FDToastUtil.show(context, "删除信息失败。");
                    }
                    break;
                }
                case 2003: {
                    Log.d("", "send request delete content failure");
                    FDToastUtil.show(context, "删除信息失败。");
                    break;
                }

                default:
                    break;
            }
            // Returns false, so the Handler's own handleMessage still runs after this callback.
            return false;
        }
    });

    /**
     * Caches the views of one post row: avatar, nickname, date, content with its original colors,
     * image grid, and the review list with its background layout.
     */
    @SuppressWarnings("unused")
    class HoldView {
        ListView reviewListView;
        ImageView head_img;
        TextView nickname;
        TextView publish_date;
        TextView content;
        ColorStateList contentColors;
        GridView imageGridView;
        LinearLayout review_bg_LinearLayout;
    }

    /**
     * Caches the single image view of a grid cell.
     */
    private static class ViewHolder {
        ImageView imageView;
    }


    /**
     * Reads the client key, device id, token and member id into fields; member id stays null if
     * none is stored.
     */
    private void getData() {
        this.client_key = "YOUR_CLIENT_KEY";
        this.device_id = FDOtherUtil.getUUID(context);
        this.token = FDSharedPreferencesUtil.get(context, "CalreTo", "tokens");
        this.user_id = FDSharedPreferencesUtil.get(context, "CalreTo", "member_ids");
    }

    // publish a review.
    private void publishReview(String text, final List<HashMap<String, Object>> reviewData, final int position) {
        // Reads the post's type by position; keys and values are parallel arrays of eight entries
        // and must keep the same order.
        type = DataUtils.getString(hashMaps.get(position), "type").toString();
        String keys[] = new String[]{"client_key", "device_id", "token", "type", "content_user_id", "user_id",
                "content_id", "review_content"};
        getData();
        String values[] = new String[]{client_key, device_id, token, type, content_user_id, user_id,
                content_id, review_content};
        // Each request gets its own handler holding the review list and row position, so replies
        // update the right post.
        ReviewHandler reviewHandler = this.new ReviewHandler();
        reviewHandler.setData(reviewData, position);
        NetManagement.getNetManagement(context).getJson(reviewHandler, keys, values, Interfaces.USER_REVIEW,
                text);
    }

    /**
     * Handles the reply to posting a review: on success it turns the result map into a new review
     * and appends it to the post.
     */
    private class ReviewHandler extends Handler {
        private List<HashMap<String, Object>> reviewData;
        private int position;

        public void setData(List<HashMap<String, Object>> reviewData, int position) {
            this.reviewData = reviewData;
            this.position = position;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2002: {

                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                    // The result map must contain state; toString on a missing state throws before
                    // the emptiness check.
                    String state = result.get("state").toString().trim();
                    if (state != null && !"".equals(state)) {
                        if (state.contains("10001") && !state.contains("-10001")) {
                            FDToastUtil.show(context, "评论成功");
                            // The server result gets the stored nickname, so the new review shows
                            // the current user's name.
                            result.put(REVIEW_USER_NAME, FDSharedPreferencesUtil.get(context,
                                    "CalreTo", "member_nicknames"));
                            List<HashMap<String, Object>> temp = new ArrayList<HashMap<String,
                                    Object>>();
                            // review_time is in seconds; it is multiplied by 1000 and formatted as
                            // yyyy-MM-dd HH:mm, so 60 becomes the time one minute after the epoch
                            // in the device's time zone.
                            Object reviewTime = result.get(REVIEW_TIME);
                            if (reviewTime != null) {
                                String date = new SimpleDateFormat(
                                        "yyyy-MM-dd HH:mm")
                                        .format(new Date(Long.parseLong(reviewTime
                                                .toString()) * 1000));
                                result.put(REVIEW_TIME, date);
                            }
                            temp.add(result);
                            // Appends to the existing review list when there is one; otherwise the
                            // one-item list becomes the post's reviews. Either way the rows are
                            // redrawn.
                            if (reviewData != null) {
                                reviewData.addAll(temp);
                                hashMaps.get(position).put(REVIEWS, reviewData);
                                refersh();
                            } else {
                                hashMaps.get(position).put(REVIEWS, temp);
                                refersh();
                            }
                        } else {
                            // Failure codes are only logged; the user sees no message.
                            if (state.equals("-10001")) {
                                Log.d("ReviewHandler", "参数不完整");
                            } else if (state.equals("-10002")) {
                                System.out.println("安全验证失败");
                                Log.d("ReviewHandler", "安全验证失败");
                            } else if (state.equals("-10003")) {
                                Log.d("ReviewHandler", "系统错误，请稍后重试！");
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Confirms and then sends the review delete; the handler is created first so it holds the
     * row's layout, list, position and review id.
     */
    private void deleteReview(final LinearLayout review_bg_layout, final String review_id, final List<HashMap<String, Object>> reviewData, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("确定删除吗？");
        final DeleteReviewHandler deleteHandler = this.new DeleteReviewHandler(review_bg_layout, reviewData, position, review_id);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String keys[] = new String[]{"client_key", "device_id", "token",
                        "user_id", "review_id"};
                // Reloads the credentials at confirm time, then uses getString, so the reply
                // arrives as a plain string.
                getData();
                String values[] = new String[]{client_key, device_id, token, user_id, review_id};
                NetManagement.getNetManagement(context).getString(deleteHandler, keys, values, Interfaces.USER_DELETE_REVIEW, null);

            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Handles the reply to a review delete: on success it removes matching reviews from the post's
     * list and redraws the rows.
     */
    private class DeleteReviewHandler extends Handler {
        private final List<HashMap<String, Object>> reviewData;
        private final int position;
        private final String review_id;
        LinearLayout review_bg_layout;

        public DeleteReviewHandler(LinearLayout review_bg_layout, List<HashMap<String, Object>> reviewData, int position, String review_id) {
            this.reviewData = reviewData;
            this.position = position;
            this.review_id = review_id;
            this.review_bg_layout = review_bg_layout;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2002: {
                    // The reply object is read as its string form and checked with the same
                    // "10001" rule.
                    String state = msg.obj.toString();
                    if (state != null && !"".equals(state)) {
                        if (state.contains("10001") && !state.contains("-10001")) {
                            FDToastUtil.show(context, "删除成功");
                            List<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>();
                            // Loops over a copy so entries can be removed from reviewData during
                            // the loop without a ConcurrentModificationException; every review
                            // whose id matches is removed.
                            temp.addAll(reviewData);
                            for (HashMap<String, Object> map : temp) {
                                if (map.get(REVIEW_ID).toString().equals(review_id)) {
                                    reviewData.remove(map);
                                }
                            }
                            hashMaps.get(position).put(REVIEWS, reviewData);
                            // temp is the copy taken before removal, so its size is the count
                            // before the delete.
                            if (temp.size() <= 0) {
                                review_bg_layout.setVisibility(View.GONE);
                            } else {
                                review_bg_layout.setVisibility(View.VISIBLE);
                            }
                            // Redraws so setReviewToListView rebinds and resizes the review list
                            // from the changed data.
                            refersh();
                        } else {
                            if (state.equals("-10001")) {
                                Log.d("DeleteHandler", "参数不完整");
                            } else if (state.equals("-10002")) {
                                Log.d("DeleteHandler", "安全验证失败");
                            } else if (state.equals("-10003")) {
                                Log.d("DeleteHandler", "系统错误，请稍后重试！");
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
