/*
 * Binds a list of posts, each a map taken from a server reply, into list rows that show an avatar,
 * a nickname, a relative time, HTML content, a thumbnail grid, a line of likers and an expanded
 * comment list. getView drives each row: it fills the header views and then calls
 * setImgesToGridView, setReviewToListView (which ends in registReviewListener) and
 * deletePublishInfo. Likes, comments and deletions go out through NetManagement with the client
 * key, device id, token and user id read by getData or getUserInfo. Replies arrive on Handler
 * objects that edit the row's "praise" or "comment" entry in hashMaps and call refersh to rebind.
 * Adapter-wide fields such as content_id, content_user_id, review_content, review_id, flag and
 * isApprove are set by one click and read by the next request, so the order of those calls
 * matters.
 */
package com.norterix.net.microsearchclient.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.util.LogUtils;
import com.calreto.tools.DataUtils;
import com.norterix.net.calreto.vsunshop.ProjectDetailsActivity;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.friends.img.ImagePagerActivity;
import com.norterix.net.microsearchclient.util.AppDataUtil;
import com.norterix.net.microsearchclient.util.KeyBoardUtils;
import com.norterix.net.microsearchclient.util.NetManagement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：话题详情的适配器
 */
public class RecentNewsAdapter extends BaseAdapter {
    //内容编号
    private final String CONTENT_ID = "content_id";
    //信息内容
    private final String CONTENT = "content";
    //发布日期
    private final String ADD_TIME = "add_time";
    //用户昵称
    private final String USERNAME = "user_name";
    //用户主页编号
    private final String DOCTOR_ID = "doctor_id";
    //头像
    private final String HEAD_PORTRAIT_THMB = "head_portrait_thumb";
    //图片路径
    private final String PIC = "pic";
    //图片缩略图
    private final String PIC_THUMB = "pic_thumb";
    //评论内容
    private final String REVIEW_CONTENT = "review_content";
    //评论时间
    private final String REVIEW_TIME = "review_time";
    //评论用户昵称
    private final String REVIEW_USER_NAME = "review_user_name";
    //信息所拥有的图片列表（为空时，不显示图片。）
    private final String CONTENT_PIC_LIST = "content_pic";
    //该contentId底下的所有评论
    private final String REVIEWS = "reviews";
    //项目编号
    private final String CI_ID = "ci_id";
    //信息来源
    private final String FROM = "from";

    //评论和点赞的Id
    private final String REVIEW_ID = "review_id";
    // 点赞
    private final String APPROVE = "approve";

    /**
     * Obtained once in the constructor, set to show bitmaps and to use the "msd" subdirectory,
     * then reused for both avatars and post thumbnails.
     */
    private final FDImageLoader mFdImageLoader;

    // 发布评论时的内容
    private String review_content;
    // 评论的id编号
    private String review_id;
    // 评论的人id
    private String review_user_id;

    /**
     * Overwritten on every getView call, so it holds the review background layout of whichever row
     * was bound last. The like popup passes this value to cancleApprove.
     */
    private LinearLayout approve_bg_LinearLayout;
    /**
     * Replaced in setReviewToListView for every row that has comments. The comment click listener
     * calls notifyDataSetChanged on whatever adapter this field holds at click time.
     */
    ApproveAdapter reviewAdapter = null;// 评论的adapter

    /**
     * client_key, device_id, token and user_id are refilled by getData before each request.
     * user_id also decides who may delete a comment and whether the current user has already liked
     * a post.
     */
    private String client_key;
    private String device_id;
    private String token;
    private String user_id;

    // 内容的作者id
    private String content_user_id;
    // 内容id
    private String content_id;

    /**
     * Copied from the row's "type" entry in publishReview and sent as the "type" request
     * parameter.
     */
    private String type;

    /**
     * Assigned only in sendComment. ReviewHandler closes the soft keyboard on this view after a
     * successful reply.
     */
    EditText et_review_content;

    /**
     * Rebuilt on every showApproveComment call. Both the like listener and the comment listener
     * dismiss it after acting.
     */
    private PopupWindow mMorePopupWindow;

    /**
     * Measured size of the like/comment popup content. showApproveComment uses it to offset the
     * popup to the left of its anchor and up to the anchor's level.
     */
    private int mShowMorePopupWindowWidth;
    private int mShowMorePopupWindowHeight;

    /**
     * The constructor replaces this default with the caller's own list. Removals in deleteInfo and
     * the "praise"/"comment" edits in the handlers therefore change the caller's list too. Each
     * map is read for keys such as content_id, content, add_time, user_name, user_id, from,
     * content_pic, praise and comment.
     */
    public List<Map<String, Object>> hashMaps = new ArrayList<Map<String, Object>>();
    // 评论的数据集合
    List<HashMap<String, Object>> reviewData;

    /**
     * Review button of the last row passed to registReviewListener. Each row's own listener is set
     * on its own button.
     */
    private Button review_btn;

    // 当前操作是否为点赞
    private boolean isApprove = false;

    private final Handler mHandler;

    /**
     * w comes from the caller and sets the side of every grid thumbnail to (w - 60) / 3 pixels.
     */
    int w, h;

    /**
     * Context given to the constructor. It is used for dialogs, popups, toasts and starting
     * activities, while getView binds views with parent.getContext().
     */
    Context context;

    /**
     * 内容适配器
     *
     * @param context     本activity
     * @param publishList 数据集合
     * @param w           返回屏幕宽度
     * @param h           返回屏幕高度
     */
    public RecentNewsAdapter(Context context, List<Map<String, Object>> publishList, int w, int h) {
        this.context = context;
        this.w = w;
        this.h = h;
        hashMaps = publishList;
        // The loader is set up here, before any getView call asks it to display an avatar or
        // thumbnail.
        mFdImageLoader = FDImageLoader.getInstance(context);
        mFdImageLoader.setBitmapShow(true);
        mFdImageLoader.setImageSubDirInSDCard("msd");
        this.context = context;
        mHandler = callBackDeletePublishInfo;
        // Loads credentials at construction, so user_id is present before the first row's click
        // listeners and changeIsApprove compare against it.
        getData();
    }

    @Override
    public int getCount() {
        // Reads the list size live, so every change to hashMaps must be followed by refersh
        // (notifyDataSetChanged) before the ListView next queries the adapter.
        return hashMaps.size();
    }

    @Override
    public Object getItem(int i) {
        return hashMaps.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the list position, not content_id, so ids shift whenever deleteInfo
        // removes a row.
        return i;
    }

    /**
     * 将图片数组设置进GridView的adapter
     *
     * @param imgesGridView 图片集合的GridView
     * @param context       Context对象
     * @param map           传过来的hashMap数据
     */

    public void setImgesToGridView(GridView imgesGridView, Context context, Map<String, Object> map) {
        // content_pic holds either an empty string or a list of maps, each with a "pic" URL. A
        // list's toString is never empty (an empty list prints "[]"), so any list reaches the else
        // branch. Example: "" hides the grid, and [{pic=u1}] shows one thumbnail.
        String pic = map.get(CONTENT_PIC_LIST).toString().trim();
        if ("".equals(pic) || (pic == null)) {
            imgesGridView.setVisibility(GridView.GONE);
        } else {
            try {
                // If the entry is not a list, the cast throws. The catch below only prints the
                // trace, so the grid keeps whatever visibility the recycled row had.
                List<HashMap<String, Object>> imges = (List<HashMap<String, Object>>) map.get(CONTENT_PIC_LIST);
                if (imges == null || imges.size() <= 0) {
                    imgesGridView.setVisibility(View.GONE);
                    return;
                } else {
                    imgesGridView.setVisibility(View.VISIBLE);
                    // The URLs are collected in grid order, so a tap on cell i opens the pager at
                    // index i of the same array.
                    final String[] arr = new String[imges.size()];
                    for (int i = 0; i < arr.length; i++) {
                        arr[i] = DataUtils.getString(imges.get(i), PIC).toString().trim();
                    }
                    //图片的点击响应事件
                    imgesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            imageBrower(position, arr);
                        }
                    });
                    // A fresh inner adapter is built for every binding. It reads from the imges
                    // list captured here, not from hashMaps.
                    imgesGridView.setAdapter(new BaseAdapter() {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            ViewHolder holder;
                            // ViewHolder keeps the inflated ImageView on the cell's tag, so
                            // recycled cells skip findViewById.
                            if (convertView == null) {
                                holder = new ViewHolder();
                                convertView = LayoutInflater.from(context).inflate(R.layout.item_publish_img_gv, parent, false);
                                holder.imageView = (ImageView) convertView.findViewById(R.id.item_publish_img_iv);
                                convertView.setTag(holder);
                            } else {
                                holder = (ViewHolder) convertView.getTag();
                            }
                            //图片大小为屏幕宽度/3的响应式图片
                            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
                            // This local h hides the field h. Example: w = 1080 gives (1080 - 60)
                            // / 3 = 340, so each cell is a 340 px square and three fit across.
                            int h = (w - 60) / 3;
                            rl.height = h;
                            rl.width = h;
                            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            holder.imageView.setLayoutParams(rl);
                            //获取图片对象
                            String picString = DataUtils.getString(imges.get(position), PIC).toString().trim();
                            // Only a non-empty URL is passed to the loader.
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
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the thumbnail ImageView for a grid cell so that a recycled cell can reach it through
     * getTag.
     */
    private static class ViewHolder {
        ImageView imageView;
    }

    /**
     * 响应图片点击事件
     */
    private void imageBrower(int position, String[] urls) {
        // Hands the whole URL array and the tapped index to ImagePagerActivity as the extras
        // "image_urls" and "image_index".
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }

    /**
     * 将评论的数组集合设置进ListView的adapter
     *
     * @param mTextView        显示内容的地方
     * @param reviewGridView   点赞的人员集合
     * @param reviewListView   评论的显示集合
     * @param context          用于获取context对象
     * @param map              存放显示的数据的集合
     * @param layout_review_el 列表项的视图
     */
    public void setReviewToListView(TextView mTextView, GridView reviewGridView, ListView reviewListView,
                                    final Map<String, Object> map, Context context, final int position, View layout_review_el) {

        // 点赞的人集合
        List<HashMap<String, Object>> xList = null;
        // "praise" is either an empty string or a list of liker maps, and the list branch is
        // chosen when its toString is non-empty. map.get("praise") must not be null, because
        // toString is called on it.
        String praise = map.get("praise").toString();
        if (!TextUtils.isEmpty(praise)) {
            xList = (List<HashMap<String, Object>>) map.get("praise");
            // Names are read from a copy, so the loop never touches the list stored in the map.
            final List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
            mTextView.setVisibility(View.VISIBLE);
            mList.clear();
            mList.addAll(xList);

            // 点赞完后生成的人名单
            StringBuilder sbBuilder = new StringBuilder();
            for (int i = 0; i < mList.size(); i++) {
                String review_user_name = mList.get(i).get("review_user_name").toString();
                sbBuilder.append(review_user_name + ",");
            }
            // Drops the trailing comma. Example: the loop builds "Ann,Bob," and the result is
            // "Ann,Bob".
            String likeUsers = sbBuilder.substring(0, sbBuilder.lastIndexOf(",")).toString();

            // LinkMovementMethod is what delivers taps to the ClickableSpans added by
            // addClickablePart.
            mTextView.setMovementMethod(LinkMovementMethod.getInstance());
            mTextView.setText(addClickablePart(likeUsers), TextView.BufferType.SPANNABLE);
        } else {
            mTextView.setVisibility(View.GONE);
            // The likers grid is hidden only in this branch. The branch above shows the text line
            // and leaves the grid's visibility unchanged.
            reviewGridView.setVisibility(View.GONE);
        }

        // 评论的集合
        String comment = map.get("comment").toString();
        // Comments use the same convention as likes: an empty string means none, and a list means
        // comments to show.
        if (!TextUtils.isEmpty(comment)) {
            // 获取评论的集合

            reviewData = (List<HashMap<String, Object>>) map.get("comment");
            // One ApproveAdapter is created per row binding over the row's own comment list, and
            // it is stored in the shared field.
            reviewAdapter = new ApproveAdapter(context, reviewData);
            reviewListView.setAdapter(reviewAdapter);
            reviewListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                    // Re-reads "comment" at click time, so the click sees whichever list is
                    // currently stored in this row's map.
                    reviewData = (List<HashMap<String, Object>>) map.get("comment");
                    LogUtils.d("jiesu--" + reviewData.toString());
                    String review_id = reviewData.get(p).get("review_id").toString();
                    String review_user_id = reviewData.get(p).get("review_user_id").toString();
                    // Only the comment's author (review_user_id equal to user_id) gets the delete
                    // dialog. user_id must be non-null here, because equals is called on it.
                    if (user_id.equals(review_user_id)) {
                        deleteReview(reviewListView, review_id, reviewData, position);
                    }
                    reviewAdapter.notifyDataSetChanged();
                }
            });
            reviewListView.setVisibility(View.VISIBLE);

            // Sizes the nested ListView to show every comment at once by adding up measured item
            // heights. Example: three 40 px items with a 1 px divider give 120 + 2 = 122 px.
            int totalHeight = 0;
            for (int i = 0; i < reviewAdapter.getCount(); i++) {
                // 根据adapter的项
                View listItem = reviewAdapter.getView(i, null, reviewListView);
                // measure(0, 0) passes UNSPECIFIED for both dimensions, so each item reports its
                // natural height.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = reviewListView.getLayoutParams();
            params.height = totalHeight;
            // There are count - 1 dividers between count items, so one divider is subtracted from
            // the count.
            params.height += (reviewListView.getCount() - 1) * (reviewListView.getDividerHeight());
            reviewListView.setLayoutParams(params);

        } else {
            // Clears the shared list, so registReviewListener passes null and ReviewHandler starts
            // a new comment list on the first reply.
            reviewData = null;
            reviewListView.setVisibility(View.GONE);
        }
        // xList is null when the row has no likes. It travels as reviewData1 along the like path,
        // while reviewData travels along the comment path.
        registReviewListener(context, layout_review_el, map, xList, reviewData, position);
    }

    /**
     * Builds "icon + names + suffix". The one-character "p" is drawn as likeicon by the ImageSpan,
     * and each name gets a ClickableSpan shifted by that one character. Example: "Ann,Bob"
     * produces "pAnn,Bob", with spans at 1-4 and 5-8, and then "等2个人点赞了这个说说" is appended.
     */
    private SpannableStringBuilder addClickablePart(String str) {
        ImageSpan span = new ImageSpan(context, R.drawable.likeicon);
        SpannableString spanStr = new SpannableString("p");
        spanStr.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
        ssb.append(str);
        String[] likeUsers = str.split(",");
        if (likeUsers.length > 0) {
            for (int i = 0; i < likeUsers.length; i++) {
                final String name = likeUsers[i];
                // indexOf finds the first occurrence, so a name that appears twice marks the same
                // range both times.
                int start = str.indexOf(name) + spanStr.length();
                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Turns off the default link underline, while the span keeps the link
                        // colour and the tap handling.
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                    }
                };
                ssb.setSpan(clickSpan, start, start + name.length(), 0);
            }
        }
        // The number shown is the count of comma-separated names, which equals the number of
        // likers listed.
        ssb.append("等" + likeUsers.length + "个人点赞了这个说说");
        return ssb;
    }

    /**
     * 获取请求所需的用户信息
     */
    public List<String> getUserInfo(Context context) {
        // Returns four values in a fixed order: client key, device id with colons removed, token,
        // user id. deleteInfo appends one more value and reads them by position, so this order
        // must not change.
        String client_key = "YOUR_CLIENT_KEY";
        String device_id = FDOtherUtil.getUUID(context).replace(":", "");
        String token = FDSharedPreferencesUtil.get(context, "CalreTo", "tokens");
        String user_id = FDSharedPreferencesUtil.get(context, "CalreTo", "member_ids");
        List<String> list = new ArrayList<String>();
        list.add(client_key);
        list.add(device_id);
        list.add(token);
        list.add(user_id);
        return list;
    }

    /**
     * * 刷新数据
     */

    public void refersh() {
        // Rebinds every visible row from hashMaps. All three reply handlers call it after editing
        // the data.
        RecentNewsAdapter.this.notifyDataSetChanged();

    }

    /**
     * 删除提示框
     */

    public void deleteInfo(final String intefaceURL, final String paramName, final String paramValue) {

        // After the user confirms, this finds the first row whose user_id equals the current user
        // and whose content_id equals paramValue. It removes that row from hashMaps and only then
        // sends the delete request. If no row matches, nothing is sent, and the list redraws when
        // the success reply calls refersh.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("确定删除吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // keyArray and valueArray are matched by index, so the five keys must follow the
                // order of getUserInfo plus the appended value.
                String[] keyArray = new String[]{"client_key", "device_id", "token", "user_id", paramName};
                List<String> strings = getUserInfo(context);
                strings.add(paramValue);
                String[] valueArray = strings.toArray(new String[]{});

                String contentStr = null;

                String url = intefaceURL;
                int size = strings.size();
                for (int i = 0; i < hashMaps.size(); i++) {

                    Map<String, Object> map = hashMaps.get(i);
                    Object userID = map.get("user_id");
                    Object contentID = map.get(CONTENT_ID);

                    // size - 2 is the user id and size - 1 is paramValue. Both are Strings
                    // compared with equals against the map's Object values, so those values must
                    // be Strings to match.
                    if (strings.get(size - 2).equals(userID) && strings.get(size - 1).equals(contentID)) {
                        hashMaps.remove(i);
                        NetManagement.getNetManagement(context).getJson(callBackDeletePublishInfo, keyArray, valueArray, url, contentStr);
                        break;
                    }
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * 删除点击事件
     */

    public void deletePublishInfo(View view, Map<String, Object> map) {
        // Sets up the row's delete button: it is visible only when the post's user_id equals the
        // stored member id. INVISIBLE keeps its layout space, and a null stored id leaves the
        // recycled row's previous visibility.
        Button delete_publish = (Button) view.findViewById(R.id.item_delete_publish_btn);

        String user_id = FDSharedPreferencesUtil.get(view.getContext(), "CalreTo", "member_ids");
        Object currentUser = map.get("user_id");
        if (user_id != null) {
            delete_publish.setVisibility(user_id.equals(currentUser) ? View.VISIBLE : View.INVISIBLE);
        }
        // The row map goes on the button's tag, so the listener reads the map bound most recently.
        // It checks the author and content_id again before opening the dialog.
        delete_publish.setTag(map);
        delete_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> data;
                try {
                    data = (Map<String, Object>) v.getTag();
                    if (data == null) {
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
                Object object = data.get(CONTENT_ID);
                String current_user_id = FDSharedPreferencesUtil.get(v.getContext(), "CalreTo", "member_ids");

                // The ownership test is repeated at click time, because the stored member id may
                // have changed since the row was bound.
                if (current_user_id != null && object != null && current_user_id.equals(data.get("user_id"))) {
                    String intefaceURL = Interfaces.USER_DELETE_CONTENT;
                    String paramName = CONTENT_ID;
                    String paramValue = object.toString();
                    deleteInfo(intefaceURL, paramName, paramValue);
                }
            }
        });
    }

    /**
     * 界面布局
     */

    @Override
    public View getView(int position, View view, final ViewGroup parent) {
        // A HoldView is created only when a row layout is inflated. Recycled rows reuse it from
        // the tag.
        HoldView holdView;
        if (view == null) {
            holdView = new HoldView();
            view = View.inflate(context, R.layout.activity_publish_list_item, null);
            holdView.head_img = (ImageView) view.findViewById(R.id.head_img_iv);
            holdView.nickname = (TextView) view.findViewById(R.id.nickname_number_txt);
            holdView.publish_date = (TextView) view.findViewById(R.id.publish_date_txt);
            holdView.content = (TextView) view.findViewById(R.id.content_txt);
            // The layout's original text colours are saved once, so an ordinary post can restore
            // them after the row showed a green shared post.
            holdView.contentColors = holdView.content.getTextColors();
            view.setTag(holdView);

            holdView.reviewListView = (ListView) view.findViewById(R.id.review_list_lv);
            holdView.imageGridView = (GridView) view.findViewById(R.id.content_imgs_gv);
            holdView.review_bg_LinearLayout = (LinearLayout) view.findViewById(R.id.review_list_lv＿bg);
            holdView.approveGridView = (GridView) view.findViewById(R.id.approve_gv);
            holdView.tv_approve = (TextView) view.findViewById(R.id.tv_approve);

            view.setTag(holdView);
        } else {
            holdView = (HoldView) view.getTag();
        }
        // This local context hides the field. Everything in this binding, including the product
        // click listener, uses the parent's context.
        final Context context = parent.getContext();
        final Map<String, Object> map = hashMaps.get(position);

        Object headImgUri = map.get(HEAD_PORTRAIT_THMB);
        // An avatar URL of null or "" falls back to the center_top_pic drawable, so a recycled row
        // never keeps the previous user's face.
        if (headImgUri != null && !"".equals(headImgUri)) {
            mFdImageLoader.displayImage(headImgUri.toString(), holdView.head_img);
        } else {
            holdView.head_img.setImageResource(R.drawable.center_top_pic);
        }
        holdView.nickname.setText(map.get(USERNAME).toString());

        // The value from AppDataUtil.getTime is parsed as whole seconds and multiplied by 1000
        // below to get milliseconds. Example: "1500000000" gives 1500000000000 ms. Long.parseLong
        // throws on any non-numeric text.
        String addTime = AppDataUtil.getTime(DataUtils.getString(map, ADD_TIME).toString().trim());
        long lastTime1 = System.currentTimeMillis();
        if (!"".equals(addTime)) {
            lastTime1 = Long.parseLong(addTime);
        }
        holdView.publish_date.setText(AppDataUtil.getTimeAgo(System.currentTimeMillis(), lastTime1 * 1000));
        final String from = DataUtils.getString(map, FROM);

        String content = map.get(CONTENT).toString();
        // from equal to "2" marks a shared product post. It shows green text under an orange HTML
        // prefix, and a tap opens ProjectDetailsActivity with ci_id as "product_id".
        if ("2".equals(from)) {
            holdView.content.setTextColor(0xFF53C292);
            content = "<font color='#ed6614'>我在微寻发现了一个好东东，分享给大家哦</font><br/>" + content;
            // The listener and colour are reset below when a recycled view is rebound to an
            // ordinary post.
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
            holdView.content.setTextColor(holdView.contentColors);
            holdView.content.setOnClickListener(null);
        }
        // Html.fromHtml renders the font and br tags of the prefix, and it also interprets any
        // markup inside the post text itself.
        holdView.content.setText(Html.fromHtml(content));
        approve_bg_LinearLayout = holdView.review_bg_LinearLayout;
        setImgesToGridView(holdView.imageGridView, context, map);
        // Passes the whole row view as the last argument, so registReviewListener finds the review
        // button inside this row.
        setReviewToListView(holdView.tv_approve, holdView.approveGridView, holdView.reviewListView, map, context, position, view);
        deletePublishInfo(view, map);
        return view;
    }

    // 回复的数据发布
    private void registReviewListener(final Context context, final View layout_review_el, final Map<String, Object> map, final List<HashMap<String, Object>> reviewData1, final List<HashMap<String, Object>> reviewData, final int position) {
        // The click listener captures the map, both lists and the position as they were at bind
        // time, and hands them to showApproveComment.
        review_btn = (Button) layout_review_el.findViewById(R.id.review_btn);
        review_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showApproveComment(v, map, reviewData1, reviewData, position);
            }
        });
    }

    /**
     * 获取本地存储的信息数据
     */
    private void getData() {

        // Read fresh on each call, so a login change shows up in the next request. Unlike
        // getUserInfo, the device id keeps its colons here.
        client_key = "YOUR_CLIENT_KEY";
        device_id = FDOtherUtil.getUUID(context);
        token = FDSharedPreferencesUtil.get(context, "CalreTo", "tokens");
        user_id = FDSharedPreferencesUtil.get(context, "CalreTo", "member_ids");
    }

    /**
     * 发表评论与点赞的请求
     */

    private void publishReview(String text, final List<HashMap<String, Object>> reviewData, final int position, String type_send) {

        // The request values are read from the fields content_user_id, content_id and
        // review_content. sendApprove or sendComment must set them just before this call.
        type = DataUtils.getString(hashMaps.get(position), "type").toString();

        String[] keyArray = new String[]{"client_key", "device_id", "token", "type", "to_user_id", "user_id", "content_id", "review_content"};
        getData();
        // valueArray follows the order of keyArray, and getData runs first so that the four
        // credential values are current.
        String[] valueArray = new String[]{client_key, device_id, token, type, content_user_id, user_id, content_id, review_content};

        // A new handler is created per request and carries the row's list, position and type_send,
        // so the reply updates the row that was tapped.
        ReviewHandler reviewHandler = new ReviewHandler();
        reviewHandler.setData(reviewData, position, type_send);

        NetManagement.getNetManagement(context).getJson(reviewHandler, keyArray, valueArray, Interfaces.USERREVIEW, text);
    }

    private class ReviewHandler extends Handler {
        private List<HashMap<String, Object>> reviewData;

        private int position;
        private String type_send;

        public void setData(List<HashMap<String, Object>> reviewData, int position, String type_send) {
            this.reviewData = reviewData;
            this.position = position;
            this.type_send = type_send;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2002:
                    // On what 2002, obj is a HashMap holding "state" and, on success, "review_id"
                    // and "review_content".
                    HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                    String state = result.get("state").toString().trim();
                    if (state != null && !"".equals(state)) {
                        // Success means state contains "10001" but not "-10001". Example: "10001"
                        // passes, while "-10001" falls through to the incomplete-parameters log.
                        if (state.contains("10001") && !state.contains("-10001")) {
                            // isApprove is set by the popup's click listener right after the
                            // request is queued. This reply runs later on the same looper, so it
                            // sees that value.
                            if (isApprove) {
                                FDToastUtil.show(context, "点赞成功");
                            } else {
                                FDToastUtil.show(context, "评论成功");
                            }
                            KeyBoardUtils.closeKeybord(et_review_content, context.getApplicationContext());

                            List<HashMap<String, Object>> temp;
                            // type_send "1" is a like, and its map holds no review_content. "2" is
                            // a comment, whose text comes from the server reply.
                            if (type_send.equals("1")) {
                                temp = new ArrayList<HashMap<String, Object>>();
                                // 回复时间
                                result.get("review_time");
                                HashMap<String, Object> hashMap = new HashMap<String, Object>();

                                hashMap.put("review_id", result.get("review_id").toString());
                                // 发表评论的用户id
                                hashMap.put("review_user_id", user_id);
                                // 发表评论的用户昵称
                                hashMap.put("review_user_name", FDSharedPreferencesUtil.get(context, "CalreTo", "member_nicknames"));

                                temp.add(hashMap);
                                // For an existing list the new entry is appended to it and the
                                // list is stored again. Otherwise the one-entry list becomes the
                                // row's "praise" value.
                                if (reviewData != null) {    // 如果点赞有值， 那么就往数据集合加入点赞的数据
                                    reviewData.addAll(temp);

                                    hashMaps.get(position).put("praise", reviewData);

                                    refersh();
                                } else {
                                    hashMaps.get(position).put("praise", temp);
                                    refersh();
                                    LogUtils.d(hashMaps.toString());
                                }
                            }
                            if (type_send.equals("2")) {
                                temp = new ArrayList<HashMap<String, Object>>();
                                // 回复时间
                                result.get("review_time");
                                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                                hashMap.put("review_id", result.get("review_id").toString());
                                hashMap.put("review_content", result.get("review_content").toString());
                                // 发表评论的用户id
                                hashMap.put("review_user_id", user_id);
                                // 发表评论的用户昵称
                                hashMap.put("review_user_name", FDSharedPreferencesUtil.get(context, "CalreTo", "member_nicknames"));
                                temp.add(hashMap);
                                // Same pattern for comments: append in place when the row already
                                // had a list, or start one with this entry.
                                if (reviewData != null) {
                                    reviewData.addAll(temp);
                                    hashMaps.get(position).put("comment", reviewData);
                                    refersh();
                                } else {

                                    hashMaps.get(position).put("comment", temp);

                                    refersh();

                                }
                            }
                        } else if (state.equals("-10001")) {
                            // The negative state codes are only logged here, and the user sees no
                            // message.
                            Log.d("ReviewHandler", "参数不完整");
                        } else if (state.equals("-10002")) {
                            System.out.println("安全验证失败");
                            Log.d("ReviewHandler", "安全验证失败");
                        } else if (state.equals("-10003")) {
                            Log.d("ReviewHandler", "系统错误，请稍后重试！");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 删除发布信息的回调
     */
    Handler callBackDeletePublishInfo = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // what 2001 is logged as the request going out, 2002 carries the reply map, and
                // 2003 is treated as failure.
                case 2001:
                    Log.d("", "send request delete content");
                    break;
                case 2002:
                    Log.d("", "send request delete content success");
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    String state = DataUtils.getString(map, "state").toString().trim();

                    // Uses the same success test as ReviewHandler. On success refersh redraws the
                    // list without the row that deleteInfo already removed.
                    if (state.contains("10001") && !state.contains("-10001")) {
                        FDToastUtil.show(context, "删除信息成功。");
                        refersh();
                    } else {
                        Log.d("", "send request delete content failure");
                        FDToastUtil.show(context, "删除信息失败。");
                    }
                    break;
                case 2003:
                    Log.d("", "send request delete content failure");
                    FDToastUtil.show(context, "删除信息失败。");
                    break;
                default:
                    break;
            }
            // Returning false lets Handler also call its own handleMessage, which does nothing by
            // default.
            return false;
        }
    });

    /**
     * 删除评论的请求
     */
    private void deleteReview(ListView review_bg_layout, String review_id, final List<HashMap<String, Object>> reviewData, int position) {
        // The handler is built before the dialog, so it captures this row's comment list, position
        // and review id. Nothing changes locally until the server reply arrives.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("确定删除吗？");
        // 传值
        DeleteReviewHandler deleteHandler = new DeleteReviewHandler(review_bg_layout, reviewData, position, review_id);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 删除评论的请求
                String[] keyArray = new String[]{"client_key", "device_id", "token", "user_id", "review_id"};
                getData();
                String[] valueArray = new String[]{client_key, device_id, token, user_id, review_id};
                // getString is used here, so DeleteReviewHandler reads the reply through
                // msg.obj.toString() rather than as a map.
                NetManagement.getNetManagement(context).getString(deleteHandler, keyArray, valueArray, Interfaces.USER_DELETE_REVIEW, null);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    // 评论的handler
    private class DeleteReviewHandler extends Handler {

        /**
         * The comment list, row position and review id are fixed at construction, so this handler
         * only touches the row the delete started from.
         */
        private final List<HashMap<String, Object>> reviewData;

        private final int position;

        private final String review_id;
        ListView review_bg_layout;

        public DeleteReviewHandler(ListView review_bg_layout, List<HashMap<String, Object>> reviewData, int position, String review_id) {
            this.reviewData = reviewData;
            this.position = position;
            this.review_id = review_id;
            this.review_bg_layout = review_bg_layout;

        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 2002:
                    String state = msg.obj.toString();
                    if (state != null && !"".equals(state)) {
                        if (state.contains("10001") && !state.contains("-10001")) {
                            FDToastUtil.show(context, "删除成功");
                            // Iterates over a copy, so reviewData can be removed from inside the
                            // loop without a ConcurrentModificationException.
                            List<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>();
                            temp.addAll(reviewData);
                            for (HashMap<String, Object> map : temp) {
                                if (map.get(REVIEW_ID).toString().equals(review_id)) {
                                    reviewData.remove(map);
                                }
                            }
                            // Stores the trimmed list back into the row and toggles the comment
                            // list's visibility before refersh rebinds the row.
                            hashMaps.get(position).put("comment", reviewData);
                            if (reviewData.size() <= 0) {
                                review_bg_layout.setVisibility(View.GONE);
                            } else {
                                review_bg_layout.setVisibility(View.VISIBLE);
                            }
                            refersh();
                        } else if (state.equals("-10001")) {
                            Log.d("DeleteHandler", "参数不完整");
                        } else if (state.equals("-10002")) {
                            Log.d("DeleteHandler", "安全验证失败");
                        } else if (state.equals("-10003")) {
                            Log.d("DeleteHandler", "系统错误，请稍后重试！");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 点击评论和点赞弹出框
     *
     * @param approve_bg_layout 弹出框的锚点视图
     * @param map
     * @param reviewData1
     * @param reviewData        顾客评论集合
     * @param position
     */
    private void showApproveComment(final View approve_bg_layout, final Map<String, Object> map, final List<HashMap<String, Object>> reviewData1, final List<HashMap<String, Object>> reviewData, final int position) {
        // Clears any text left from an earlier comment before this popup's like or comment path
        // sets it again.
        review_content = null;

        View content = LayoutInflater.from(context).inflate(R.layout.approve_comment, null, false);
        mMorePopupWindow = new PopupWindow(content, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mMorePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mMorePopupWindow.setOutsideTouchable(true);
        mMorePopupWindow.setTouchable(true);
        // measure(0, 0) gives the popup content's natural size before it is shown, which is needed
        // for the offsets below.
        content.measure(0, 0);
        mShowMorePopupWindowWidth = content.getMeasuredWidth();
        mShowMorePopupWindowHeight = content.getMeasuredHeight();
        View parent = mMorePopupWindow.getContentView();
        TextView like = (TextView) parent.findViewById(R.id.like);
        TextView comment = (TextView) parent.findViewById(R.id.comment);

        // Must run before the like listener fires, because it sets flag, review_id and the button
        // label that the listener relies on.
        changeIsApprove(map, like);

        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // When flag is true, the like is removed using the review_id that changeIsApprove
                // found. Otherwise a new like is sent.
                if (flag) {
                    cancleApprove(approve_bg_LinearLayout, review_id, reviewData1, position);
                } else {
                    sendApprove(map, reviewData1, position);
                    isApprove = true;
                }
                mMorePopupWindow.dismiss();
            }
        });
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                sendComment(approve_bg_layout, map, reviewData, position);
                isApprove = false;
                mMorePopupWindow.dismiss();
            }
        });

        if (mMorePopupWindow.isShowing()) {
            mMorePopupWindow.dismiss();
        } else {
            // With the popup 300 x 100 px, the offsets are (-350, -100). The popup is moved left
            // of the anchor by its width plus 50 and lifted by its own height, so it sits level
            // with the anchor.
            mMorePopupWindow.showAsDropDown(approve_bg_layout, -mShowMorePopupWindowWidth - 50, -mShowMorePopupWindowHeight);
        }
    }

    // 当前用户是否已点赞
    boolean flag = false;

    /**
     * 改变点赞与取消状态
     *
     * @param map
     * @param like
     */
    private void changeIsApprove(Map<String, Object> map, TextView like) {
        // Scans the likers, keeps the current user's like id in review_id and sets flag and the
        // label. Example: likers [u1/r5, u2/r9] with user u2 give flag true, review_id r9 and
        // "取消". The field review_user_id ends up holding the last liker's id.
        String praise = map.get("praise").toString();
        if (!TextUtils.isEmpty(praise)) {
            @SuppressWarnings("unchecked")
            ArrayList<HashMap<String, Object>> hashMaps = (ArrayList<HashMap<String, Object>>) map.get("praise");
            List<String> slist = new ArrayList<String>();
            for (int i = 0; i < hashMaps.size(); i++) {
                review_user_id = hashMaps.get(i).get("review_user_id").toString();
                if (hashMaps.get(i).get("review_user_id").toString().equals(user_id)) {
                    review_id = hashMaps.get(i).get("review_id").toString();
                }
                slist.add(review_user_id);
            }

            if (slist.contains(user_id)) {
                flag = true;
            } else {
                flag = false;
            }
            if (flag) {
                like.setText("取消");
            } else {
                like.setText("点赞");
            }

        } else {
            // With no likes the label is not reset, so a reused layout keeps the text from its
            // inflation.
            flag = false;
        }

    }

    // 点赞的handler
    private class DeleteApproveHandler extends Handler {

        /**
         * The like list, row position and like id are captured when cancleApprove starts the
         * request.
         */
        private final List<HashMap<String, Object>> reviewData;

        private final int position;

        private final String review_id;

        LinearLayout review_bg_layout;

        public DeleteApproveHandler(LinearLayout review_bg_layout, List<HashMap<String, Object>> reviewData, int position, String review_id) {
            this.reviewData = reviewData;
            this.position = position;
            this.review_id = review_id;
            this.review_bg_layout = review_bg_layout;

        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 2002:
                    String state = msg.obj.toString();
                    if (state != null && !"".equals(state)) {
                        if (state.contains("10001") && !state.contains("-10001")) {
                            // Removes from reviewData while iterating over a copy, the same way
                            // DeleteReviewHandler does.
                            List<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>();
                            temp.addAll(reviewData);
                            for (HashMap<String, Object> map : temp) {
                                if (map.get(REVIEW_ID).toString().equals(review_id)) {
                                    reviewData.remove(map);
                                }
                            }

                            // An emptied list is stored as "" so that setReviewToListView and
                            // changeIsApprove treat the row as having no likes.
                            if (reviewData.size() > 0) {
                                hashMaps.get(position).put("praise", reviewData);
                            } else {
                                hashMaps.get(position).put("praise", "");
                            }
                            FDToastUtil.show(context, "取消点赞成功");
                            LogUtils.d(hashMaps.toString());
                            refersh();
                        } else if (state.equals("-10001")) {
                            Log.d("DeleteHandler", "参数不完整");
                        } else if (state.equals("-10002")) {
                            Log.d("DeleteHandler", "安全验证失败");
                        } else if (state.equals("-10003")) {
                            Log.d("DeleteHandler", "系统错误，请稍后重试！");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 取消点赞的请求
     *
     * @param review_bg_layout
     * @param reviewData
     * @param position
     */
    private void cancleApprove(LinearLayout review_bg_layout, String review_id, final List<HashMap<String, Object>> reviewData, int position) {
        // 传值

        DeleteApproveHandler deleteHandler = new DeleteApproveHandler(review_bg_layout, reviewData, position, review_id);
        // 取消点赞的请求
        String[] keyArray = new String[]{"client_key", "device_id", "token", "user_id", "review_id"};
        // No confirmation is shown. The like is deleted through the same USER_DELETE_REVIEW
        // endpoint as a comment, keyed by its review_id.
        getData();
        String[] valueArray = new String[]{client_key, device_id, token, user_id, review_id};
        NetManagement.getNetManagement(context).getString(deleteHandler, keyArray, valueArray, Interfaces.USER_DELETE_REVIEW, null);

    }

    /**
     * 发表点赞
     *
     * @param map
     * @param reviewData1
     * @param position
     */
    private void sendApprove(Map<String, Object> map, final List<HashMap<String, Object>> reviewData1, int position) {
        // These shared fields are read by publishReview. "approve" is sent as the review content,
        // and type_send "1" marks the request as a like.
        content_user_id = map.get("user_id").toString();
        content_id = map.get(CONTENT_ID).toString();
        review_content = "approve";

        publishReview(null, reviewData1, position, "1");
    }

    /**
     * 发送评论
     *
     * @param commentView 弹出框的锚点视图
     * @param map
     * @param reviewData  顾客评论集合
     * @param position
     */
    private void sendComment(final View commentView, final Map<String, Object> map, final List<HashMap<String, Object>> reviewData, final int position) {

        // Shows an input popup at the bottom of the screen. It is focusable, and with
        // ADJUST_RESIZE it stays above the soft keyboard, which is opened straight away.
        final View contentView = LayoutInflater.from(context).inflate(R.layout.publish_review, null);

        Button btn_send = (Button) contentView.findViewById(R.id.btn_publish_review);

        et_review_content = (EditText) contentView.findViewById(R.id.et_review_content);

        final PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setBackgroundDrawable(new PaintDrawable(android.R.color.transparent));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(commentView, Gravity.BOTTOM, 0, 0);
        KeyBoardUtils.openKeybord(et_review_content, context);


        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String content = et_review_content.getText().toString();

                // Only an exactly empty text is rejected. Whitespace-only input is sent.
                if ("".equals(content)) {
                    FDToastUtil.show(context, "评论的内容不能为空");
                } else {
                    content_user_id = map.get("user_id").toString();
                    content_id = map.get(CONTENT_ID).toString();
                    review_content = content;
                    // The shared fields are set just before this call because publishReview reads
                    // them to build its request.
                    publishReview(null, reviewData, position, "2");
                    KeyBoardUtils.closeKeybord(et_review_content, context);
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Caches a row's views on its tag, together with the layout's original content colours that
     * getView restores for ordinary posts.
     */
    class HoldView {
        ImageView head_img;
        TextView nickname;
        TextView publish_date;
        TextView content;
        ColorStateList contentColors;
        GridView imageGridView;
        GridView approveGridView;// 点赞项
        ListView reviewListView;
        LinearLayout review_bg_LinearLayout;
        TextView tv_approve;
    }

}
