/*
 * Shows a user profile in a ListView: the header holds name, city, company, job, avatar and id,
 * and the rows come from a list of strings built from a NetWorkProfileData bean. The profile is
 * either the signed-in user's own, which can be edited, or another user's, which is read-only and
 * offers connect, message or comment actions. The bean comes from an intent extra, from a cached
 * database row read on the BaseHandler background thread, or from a POST to the profile endpoint,
 * and every one of these paths ends in updateView. updateView stores the bean in a field and
 * rebuilds the rows. Edits made through wheel pickers, child activities or the camera and crop
 * flow are sent to the server. On success they replace parts of the bean, redraw it and write it
 * back to the local cache through updateProfileData. A second background query checks the local
 * contact table for the other user; this sets isFriend, which decides the action button and
 * whether a phone number is shown.
 */
package com.evrovex.we_linked.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.evrovex.we_linked.MainApplication;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.activity.AppContactsActivity;
import com.evrovex.we_linked.activity.ClipBitmapActivity;
import com.evrovex.we_linked.activity.CommonFriendsActivity;
import com.evrovex.we_linked.activity.ContactRecordActivity;
import com.evrovex.we_linked.activity.EditUserBaseInfoActivity;
import com.evrovex.we_linked.activity.EduExpActivity;
import com.evrovex.we_linked.activity.JobPostingActivity;
import com.evrovex.we_linked.activity.LabelActivity;
import com.evrovex.we_linked.activity.MessageActivity;
import com.evrovex.we_linked.activity.PicDetailActivity;
import com.evrovex.we_linked.activity.SelectParentListActivity;
import com.evrovex.we_linked.activity.UserSettingsActivity;
import com.evrovex.we_linked.activity.WrokeExpActivity;
import com.evrovex.we_linked.adapter.ProfileAdapter;
import com.evrovex.we_linked.data.PracticeBean;
import com.evrovex.we_linked.data.UserEducation;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.dbutil.SQLiteUtils;
import com.evrovex.we_linked.dialog.ButtomAlert;
import com.evrovex.we_linked.dialog.LoadingBar;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.MultipartRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.mode.images.ImageCacheManager;
import com.evrovex.we_linked.network.response.NetWorkBaseResponse;
import com.evrovex.we_linked.network.response.NetWorkLoadPhoto;
import com.evrovex.we_linked.network.response.NetWorkProfile;
import com.evrovex.we_linked.network.response.NetWorkProfileData;
import com.evrovex.we_linked.network.response.NetWorkSendMsg;
import com.evrovex.we_linked.network.response.NetWorkUserInfo;
import com.evrovex.we_linked.ui.FlowLayout;
import com.evrovex.we_linked.ui.SameFriendsIndicator;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.BaseHandler;
import com.evrovex.we_linked.utils.ImageUtil;
import com.evrovex.we_linked.utils.MyInputStreamBody;
import com.evrovex.we_linked.utils.ReadLoaclDbFile;
import com.evrovex.we_linked.utils.ViewHolder;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;
import com.evrovex.we_linked.wheel.BasePicker;
import com.evrovex.we_linked.wheel.WheelUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, its own Volley listener for the profile load, and the worker
 * for BaseHandler background queries.
 */
public class SelfProfileFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, Response.Listener<NetWorkProfile>, Response.ErrorListener,
        BaseHandler.WorkerArgs {

    public static final String TEST_URL = "http://a.hiphotos.baidu.com/image/w%3D2048/"
            + "sign=bd87cfea83cb39dbc1c06056e42e0824/b64543a98226cffc7e5414b2bb014a90f603eab0.jpg";

    /**
     * Tokens for BaseHandler background tasks, told apart in doInBackground and onFinish.
     */
    private static final int SEARCH_FRIEND_TASKID = 0X1112;
    private static final String PHOTO_PATH_TAG = "path_tag";
    /**
     * Request codes for startActivityForResult, handled in onActivityResult. The industry selector
     * uses the literal 11 instead of a constant.
     */
    private static final int EXIT_APP = 0X1104;
    private static final int QUERY_DATA = 0X1005;
    private static final int UPDATE_USER = 0X1101;
    private static final int UPDATE_WORKE_EXP = 0X1102;
    private static final int UPDATE_EDU_EXP = 0X1103;
    private static final int UPDATE_LABEL = 0X1105;

    private NetworkImageView user_photo;
    private TextView user_name;
    private TextView user_city;
    private TextView user_company;
    private TextView user_job;
    private TextView welink_id;
    private SameFriendsIndicator indicator;
    private LinearLayout samefriend_layout;
    /**
     * Read from the host intent's "self" extra, which defaults to true. It picks the row layout,
     * the adapter arrays and which edits are allowed.
     */
    private boolean isSelf = true;
    private ListView profileList;
    private ProfileAdapter mAdapter;
    private View headView;
    private TextView other_action_layout;
    private ImageView camera_flag;
    /**
     * Read from the host intent's "type" extra. 0 gives the friend flow (connect or open the
     * contact record), 1 gives the comment flow and hides the id; no other value is handled.
     */
    private int type = 0;

    /**
     * Success of sendComment: the button switches to the sent image and stops taking taps, so the
     * same comment is not sent again.
     */
    private Response.Listener<NetWorkBaseResponse> commentListener = new Response.Listener<NetWorkBaseResponse>() {
        @Override
        public void onResponse(NetWorkBaseResponse response) {
            Toast.makeText(
                    getActivity(),
                    "对方还没安装职脉, 已通过微博给Ta留言",
                    Toast.LENGTH_LONG).show();
            other_action_layout.setBackgroundResource(R.drawable.msg_send);
            other_action_layout.setClickable(false);
            networke_status_loading.setVisibility(View.GONE);
        }
    };

    /**
     * On failure the button stays clickable, so the user can retry.
     */
    private Response.ErrorListener commentErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(
                    getActivity(),
                    "留言发送失败, 再试试吧",
                    Toast.LENGTH_LONG).show();
            networke_status_loading.setVisibility(View.GONE);
        }
    };

    /**
     * The profile currently shown. It stays null until one of the load paths reaches updateView,
     * and every edit handler checks it before changing it.
     */
    private NetWorkProfileData bean;

    /**
     * Bitmap decoded from the crop result, kept for loadUserPhoto to upload.
     */
    private Bitmap photo;

    public static final String IMAGE_UNSPECIFIED = "image/*";

    // request code
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 从相册选择
    /**
     * Request code for the crop activity; the camera, gallery and startPhotoZoom paths all end
     * here.
     */
    public static final int PHOTORESOULT = 3;

    /**
     * Output file the camera app writes into. It is saved in onSaveInstanceState so that the
     * PHOTOHRAPH result can still find the file after the fragment is recreated.
     */
    private File mCurrentPhotoFile;

    // Progress
    private ProgressBar networke_status_loading;

    private static final int MMAlertSelect1 = 0;
    private static final int MMAlertSelect2 = 1;
    private static final int MMAlertSelect3 = 2;

    /**
     * Sentinel that doInBackground returns when no rows match; onFinish compares results against
     * it by identity.
     */
    protected static final Object NO_DATA = new Object();

    /**
     * Row text view remembered when the industry selector opens, so the result for request 11 can
     * write the chosen name into it.
     */
    private TextView profile_item_industry;
    protected BaseHandler baseHandler;
    private String industryCode;
    /**
     * Zero-based picker positions. The server stores these values one-based, so the getters
     * subtract one and the pickers add one before sending. Each picker opens at its last position.
     */
    private int mainIndex = 3;
    private int levelIndex = 1;
    private int ageLimitIndex = 1;
    private int salaryIndex = 1;
    /**
     * Row texts in adapter order. onItemClick positions are one higher, because the header view
     * takes position 0.
     */
    private List<String> listData;
    private String otherUserId;

    private TextView weiboAddrTxt;
    private FlowLayout flowLayout;
    private View mail_block;
    /**
     * Set by the SEARCH_FRIEND_TASKID lookup; it stays false until that lookup finishes.
     */
    private boolean isFriend;
    /**
     * Created on the first friend request and reused after that.
     */
    private LoadingBar bar;

    /**
     * Handles the message that onFinish posts after the contact lookup, whatever its what value.
     * With type 0, friends get the send-message button and others get the connect button. Any
     * other type gets connect_ta. A profile already shown is rebuilt, since its phone row depends
     * on the friendship.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFriend && type == 0) {
                other_action_layout.setBackgroundResource(R.drawable.btn_style_send_messge);
            } else {
                if (type == 0) {
                    other_action_layout.setBackgroundResource(R.drawable.btn_style_connect);
                } else {
                    other_action_layout.setBackgroundResource(R.drawable.connect_ta);
                }
            }
            if (bean != null) {
                updateView(bean);
            }
        }

    };

    /**
     * Plain factory with no arguments; onCreate reads all configuration from the host activity's
     * intent.
     */
    public static SelfProfileFragment instance() {
        return new SelfProfileFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Gets the shared background handler on first use. The signed-in user's id goes along as the
     * attach object, which the QUERY_DATA branch of doInBackground puts into its selection.
     */
    public void startQueryContact(int taskCode) {
        if (baseHandler == null) {
            baseHandler = BaseHandler.getBackGroundThread();
        }
        baseHandler.request(taskCode, WeLinkedAccountManager.getInstace().getAccount().getUserId(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera file path, so a photo taken before the fragment was recreated can
        // still be processed.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(PHOTO_PATH_TAG);
            if (!TextUtils.isEmpty(path)) {
                mCurrentPhotoFile = new File(path);
            }
        }
        isSelf = getActivity().getIntent().getBooleanExtra("self", true);
        type = getActivity().getIntent().getIntExtra("type", 0);
        // A bean passed in by the caller is shown directly, and initView then skips the network
        // load.
        bean = (NetWorkProfileData) getActivity().getIntent().getSerializableExtra("bean");
        otherUserId = getActivity().getIntent().getStringExtra("otherUserId");
        // The own profile gets eleven icons matching the profile_type rows, in the order
        // onItemClick uses: message, contacts, postings, industry, level, years, salary, work,
        // education level, education, labels.
        if (isSelf) {
            mAdapter = new ProfileAdapter(getActivity(), getResources().getStringArray(R.array.profile_type),
                    new int[] { R.drawable.icon_message, R.drawable.icon_contact,
                            R.drawable.icon_deliver, R.drawable.icon_industry,
                            R.drawable.icon_level, R.drawable.icon_worktime, R.drawable.icon_payment, R.drawable.icon_work_exp, R.drawable.icon_edu_bg, R.drawable.icon_edu_exp, R.drawable.icon_label },
                    true);
        } else {
            // Another user's profile gets nine icons, one for each entry that updateView adds to
            // listData in that mode.
            mAdapter = new ProfileAdapter(getActivity(), getResources().getStringArray(R.array.other_profile_type),
                    new int[] { R.drawable.icon_phone, R.drawable.icon_email, R.drawable.icon_weibo,
                            R.drawable.icon_industry,
                            R.drawable.icon_level, R.drawable.icon_worktime, R.drawable.icon_work_exp,
                            R.drawable.icon_edu_bg, R.drawable.icon_edu_exp }, isSelf);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
        // Only notifies the adapter for the own profile; the rows are not rebuilt here.
        updateView();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selfprofile, container, false);
        initView(view);
        return view;
    }

    /**
     * Posts to the profile endpoint and adds otherUserId only for another user's profile. The
     * reply goes to this fragment's onResponse or onErrorResponse.
     */
    private void loadData() {
        networke_status_loading.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<String, String>();
        if (!isSelf) {
            map.put("otherUserId", otherUserId);
        }
        GsonRequest<NetWorkProfile> request = new GsonRequest<NetWorkProfile>(Method.POST,
                AppInfoConstant.USER_PROFILE, NetWorkProfile.class, this, this, map);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Starts the friend lookup before the header views are bound. Its result reaches the header
     * through mHandler after onFinish.
     */
    private void initHeadView(View headView) {
        startQueryContact(SEARCH_FRIEND_TASKID);
        user_photo = (NetworkImageView) headView.findViewById(R.id.user_photo);
        user_photo.setDefaultImageResId(R.drawable.icon_user_dufalt);
        user_photo.setErrorImageResId(R.drawable.icon_user_dufalt);
        user_photo.setOnClickListener(this);
        user_name = (TextView) headView.findViewById(R.id.user_name);
        user_name.getPaint().setFakeBoldText(true);
        user_city = (TextView) headView.findViewById(R.id.user_city);
        user_company = (TextView) headView.findViewById(R.id.user_company);
        user_job = (TextView) headView.findViewById(R.id.user_industry);
        welink_id = (TextView) headView.findViewById(R.id.welink_id);
        indicator = (SameFriendsIndicator) headView.findViewById(R.id.indicator);
        samefriend_layout = (LinearLayout) headView.findViewById(R.id.samefriend_layout);
        other_action_layout = (TextView) headView.findViewById(R.id.other_action_layout);
        other_action_layout.setOnClickListener(this);
        camera_flag = (ImageView) headView.findViewById(R.id.camera_flag);
        headView.findViewById(R.id.other_userdata).setOnClickListener(this);
        indicator.setOnClickListener(this);
        // Hides the common-friends strip and the action button on the own profile, and also when
        // the other id equals the signed-in user's id. For any other user the photo opens the
        // full-size viewer, and the camera badge is hidden.
        if (isSelf || WeLinkedAccountManager.getInstace().getAccount().getUserId().equals(otherUserId)) {
            samefriend_layout.setVisibility(View.GONE);
            other_action_layout.setVisibility(View.GONE);
        } else {
            user_photo.setClickable(true);
            camera_flag.setVisibility(View.GONE);
        }
    }

    private void initView(View parentView) {
        networke_status_loading = (ProgressBar) parentView.findViewById(R.id.networke_status_loading);
        if (isSelf) {
            ((TextView) parentView.findViewById(R.id.bar_title)).setText(R.string.tab_self);
            // For the own profile, the cached row is read in the background while loadData may
            // also run. Both end in updateView, so whichever finishes last decides what is shown.
            startQueryContact(QUERY_DATA);
        } else {
            ((TextView) parentView.findViewById(R.id.bar_title)).setText(R.string.contact_info);
        }
        // The header must have its views bound before it is added to the list and the adapter is
        // set.
        headView = getActivity().getLayoutInflater().inflate(R.layout.view_headprifile, null);
        initHeadView(headView);
        profileList = (ListView) parentView.findViewById(R.id.profile_list);
        profileList.addHeaderView(headView);
        profileList.setAdapter(mAdapter);
        profileList.setOnItemClickListener(this);
        if (isSelf) {
            parentView.findViewById(R.id.operBtn).setBackgroundResource(R.drawable.btn_style_set);
            parentView.findViewById(R.id.operBtn).setVisibility(View.VISIBLE);
            parentView.findViewById(R.id.operBtn).setOnClickListener(this);
            parentView.findViewById(R.id.backButton).setVisibility(View.GONE);
        } else {
            parentView.findViewById(R.id.backButton).setOnClickListener(this);
        }
        // A bean from the intent is shown as it is; without one the profile is fetched from the
        // server.
        if (bean != null) {
            updateView(bean);
        } else {
            loadData();
        }
        // The footer with the tag flow and the weibo link exists only for other users. On the own
        // profile flowLayout stays null, and updateView checks for that before using it.
        if (!isSelf) {
            View footerView = getActivity().getLayoutInflater().inflate(R.layout.profile_bottom, null);
            mail_block = footerView.findViewById(R.id.mail_block);
            mail_block.setOnClickListener(this);
            flowLayout = (FlowLayout) footerView.findViewById(R.id.flowlayout);
            weiboAddrTxt = (TextView) footerView.findViewById(R.id.blog_addr);
            profileList.addFooterView(footerView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                getActivity().finish();
                break;
            // When the settings screen returns RESULT_OK, onActivityResult finishes the host
            // activity.
            case R.id.operBtn: {
                Intent i = new Intent(getActivity(), UserSettingsActivity.class);
                startActivityForResult(i, EXIT_APP);
            }
                break;
            case R.id.user_photo:
                // On the own profile, tapping the photo opens the take, pick or view menu. For
                // others it opens the viewer, but only when an avatar URL is set.
                if (isSelf) {
                    showShareDialog();
                } else {
                    if (bean != null && bean.getOther() != null && !TextUtils.isEmpty(bean.getOther().getAvatar())) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), PicDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("pic_url", bean.getOther().getAvatar());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.other_userdata:
                // Base info can be edited only on the own profile. The result comes back under
                // UPDATE_USER.
                if (isSelf) {
                    Intent intent = new Intent(getActivity(), EditUserBaseInfoActivity.class);
                    if (bean != null) {
                        intent.putExtra("bean", bean.getOther());
                    }
                    startActivityForResult(intent, UPDATE_USER);
                }
                break;
            case R.id.indicator:
                // Nothing happens until a loaded bean has a common-friends list.
                if (bean != null && bean.getSameFriends() != null) {
                    Intent intentIndicator = new Intent(getActivity(), CommonFriendsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("common_user_list", (Serializable) bean.getSameFriends());
                    intentIndicator.putExtras(bundle);
                    startActivity(intentIndicator);
                }
                break;
            case R.id.mail_block:
                // Opens whatever address updateView wrote into weiboAddrTxt, through a generic
                // VIEW intent.
                String addr = weiboAddrTxt.getText().toString().trim();
                if (!TextUtils.isEmpty(addr)) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(addr);
                    intent.setData(content_url);
                    startActivity(intent);
                }
                break;
            case R.id.other_action_layout:
                // A friend in type 0 opens the contact record. A non-friend in type 0 gets a
                // friend request. Type 1 leaves a comment instead. Each sending branch logs its
                // own analytics event first.
                if (bean != null && bean.getOther() != null) {
                    if (type == 0 && isFriend) {
                        ContactRecordActivity.startContactRecordFriendActivity(getActivity(), bean.getOther());
                    } else {
                        if (type == 0) {
                            MobclickAgent.onEvent(getActivity(), "SOCIAL-5");
                            addFriend(otherUserId);
                        }
                        if (type == 1) {
                            MobclickAgent.onEvent(getActivity(), "SOCIAL-6");
                            sendComment();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Posts the other user's id to the comment endpoint. commentListener and commentErrorListener
     * hide the spinner again.
     */
    private void sendComment() {
        if (bean != null) {
            String otherId = bean.getOther().getUserId();
            if (TextUtils.isEmpty(otherId)) {
                Toast.makeText(
                        getActivity(),
                        "未能取得对方的ID, 留言失败",
                        Toast.LENGTH_LONG).show();
            } else {
                networke_status_loading.setVisibility(View.VISIBLE);
                Map<String, String> map = new HashMap<String, String>();
                String url = AppInfoConstant.SEND_WEIBO_MSG;
                map.put("otherId", otherId);
                GsonRequest<NetWorkBaseResponse> request = new GsonRequest<NetWorkBaseResponse>(Method.POST,
                        url, NetWorkBaseResponse.class,
                        commentListener, commentErrorListener, map);
                RequestManager.getRequestQueue().add(request);
            }
        }
    }

    /**
     * Builds a mailto URI with blank subject and body. Any exception thrown by startActivity, such
     * as no mail app being able to handle it, turns into a toast.
     */
    private void sendEmail(String email) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + email));
            intent.putExtra(Intent.EXTRA_SUBJECT, " ");
            intent.putExtra(Intent.EXTRA_TEXT, " ");
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "请先进入邮件App设置账号", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uploads the cropped photo as multipart form data: an image part plus the userId, os and
     * token string parts. It does nothing while no bitmap is held.
     */
    private void loadUserPhoto() {
        if (photo != null) {
            InputStream is = ImageUtil.bitmapToStream(photo);
            MultipartEntity entity = new MultipartEntity();
            if (is != null) {
                MyInputStreamBody inputStreamBody = new MyInputStreamBody(is, "userphoto");
                try {
                    // The part length comes from available() on the stream. If that throws, the
                    // length is left unset and the part is still added.
                    inputStreamBody.setLength(is.available());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                entity.addPart("image", inputStreamBody);
            }
            try {
                entity.addPart("userId",
                        new StringBody(WeLinkedAccountManager.getInstace().getAccount().getUserId(),
                                Charset.forName("UTF-8")));
                entity.addPart("os", new StringBody("android", Charset.forName("UTF-8")));
                entity.addPart("token",
                        new StringBody(WeLinkedAccountManager.getInstace().getAccount().getToken(),
                                Charset.forName("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            networke_status_loading.setVisibility(View.VISIBLE);

            MultipartRequest<NetWorkLoadPhoto> request = new MultipartRequest<NetWorkLoadPhoto>(Method.POST,
                    AppInfoConstant.UPDATE_USER_PHOTO, NetWorkLoadPhoto.class,
                    createMyReqErrorListener(), new Response.Listener<NetWorkLoadPhoto>() {
                        @Override
                        public void onResponse(NetWorkLoadPhoto response) {
                            networke_status_loading.setVisibility(View.GONE);
                            // The new avatar URL returned by the server replaces the stored one.
                            // The header is then redrawn from it and the bean is written to the
                            // cache.
                            if (response != null && bean.getOther() != null && response.checkNetResult(getActivity())) {
                                if (!TextUtils.isEmpty(response.getData())) {
                                    bean.getOther().setAvatar(response.getData());
                                    updateView(bean);
                                    updateProfileData();
                                }
                            }
                        }

                    }, entity);

            RequestManager.getRequestQueue().add(request);
        }
    }

    /**
     * Sends a one-field JSON object such as {"jobLevel":2} as the "json" parameter. The success
     * listener applies the user object the server returns.
     */
    private void updateProfile(String data) {
        networke_status_loading.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<String, String>();
        map.put("json", data);
        GsonRequest<NetWorkUserInfo> request = new GsonRequest<NetWorkUserInfo>(Method.POST,
                AppInfoConstant.UPDATE_USER_INFO, NetWorkUserInfo.class, createMyReqSuccessListener(),
                createMyReqErrorListener(), map);
        RequestManager.getRequestQueue().add(request);
    }

    private Response.Listener<NetWorkUserInfo> createMyReqSuccessListener() {
        return new Response.Listener<NetWorkUserInfo>() {
            @Override
            public void onResponse(NetWorkUserInfo response) {
                networke_status_loading.setVisibility(View.GONE);
                if (response != null && response.checkNetResult(getActivity())) {
                    // The server's copy of the user replaces the local one and is also stored in
                    // the account manager. Local edits therefore follow whatever the server
                    // confirms.
                    bean.setOther(response.getData());
                    WeLinkedAccountManager.getInstace().addAccount(response.getData());
                    updateProfileData();
                    updateView(bean);
                }
            }
        };
    }

    private Response.ErrorListener createMyReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                networke_status_loading.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_LONG)
                        .show();
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, so own-profile rows run from 1 (messages) to 11 (labels), in
        // the same order as the icons set in onCreate.
        if (isSelf) {
            if (position == 1) {
                Intent i = new Intent(getActivity(), MessageActivity.class);
                getActivity().startActivity(i);
            } else if (position == 2) {
                Intent i = new Intent(getActivity(), AppContactsActivity.class);
                getActivity().startActivity(i);
            } else if (position == 3) {
                Intent intent = new Intent(getActivity(), JobPostingActivity.class);
                startActivity(intent);
            } else if (position == 4) {// 行业
                // Kept so that the selector's result under request code 11 can update this row's
                // text without rebuilding the list.
                profile_item_industry = ViewHolder.get(view, R.id.profile_item_content);
                Intent i = new Intent(getActivity(), SelectParentListActivity.class);
                i.putExtra("table_name", ReadLoaclDbFile.INDUSTRY_CODE);
                i.putExtra("code", industryCode);
                startActivityForResult(i, 11);
            } else if (position == 5) {// 等级
                TextView profile_item_content = ViewHolder.get(view, R.id.profile_item_content);
                showLevelPickerDialog(profile_item_content, getResources().getStringArray(R.array.levels_type),
                        "选择等级");
            } else if (position == 6) {// 工作年限
                TextView profile_item_content = ViewHolder.get(view, R.id.profile_item_content);
                showAgeLimitPickerDialog(profile_item_content, getResources().getStringArray(R.array.ages_limit),
                        "选择工作年限");
            } else if (position == 7) {// 薪酬
                TextView profile_item_content = ViewHolder.get(view, R.id.profile_item_content);
                showSalarytPickerDialog(profile_item_content, getResources().getStringArray(R.array.salarys_type),
                        "选择薪酬");
            } else if (position == 10) {// 教育经历
                Intent i = new Intent(getActivity(), EduExpActivity.class);
                if (bean != null) {
                    i.putExtra("data", (Serializable) bean.getEducation());
                }
                startActivityForResult(i, UPDATE_EDU_EXP);
            } else if (position == 8) {// 工作经历
                Intent i = new Intent(getActivity(), WrokeExpActivity.class);
                if (bean != null) {
                    i.putExtra("data", (Serializable) bean.getPractice());
                }
                startActivityForResult(i, UPDATE_WORKE_EXP);
            } else if (position == 9) {// 学历
                TextView profile_item_content = ViewHolder.get(view, R.id.profile_item_content);
                showEducationPickerDialog(profile_item_content, getResources().getStringArray(R.array.education_type),
                        "选择学历");
            } else if (position == 11) {
                Intent intent = new Intent(getActivity(), LabelActivity.class);
                // Passes the current comma-separated tag string, or "" if no user is loaded.
                String tags = "";
                if (bean != null) {
                    UserInfo self = bean.getOther();
                    if (self != null) {
                        tags = self.getTags();
                    }
                }
                intent.putExtra("label", tags);
                startActivityForResult(intent, UPDATE_LABEL);
            }
        } else {
            // For another user, positions 1 and 2 read listData entries 0 (phone) and 1 (email);
            // listData is null until a profile has been shown.
            if (listData != null) {
                if (position == 1) {
                    if (TextUtils.isDigitsOnly(listData.get(0))) {
                        showPhoneDialog(listData.get(0));
                    }
                } else if (position == 2) {
                    sendEmail(listData.get(1));
                } else if (position == 7) {
                    Intent i = new Intent(getActivity(), WrokeExpActivity.class);
                    if (bean != null) {
                        i.putExtra("data", (Serializable) bean.getPractice());
                    }
                    i.putExtra("isSelf", false);
                    startActivityForResult(i, UPDATE_WORKE_EXP);
                } else if (position == 9) {// 教育经历
                    Intent i = new Intent(getActivity(), EduExpActivity.class);
                    if (bean != null) {
                        i.putExtra("data", (Serializable) bean.getEducation());
                    }
                    i.putExtra("isSelf", false);
                    startActivityForResult(i, UPDATE_EDU_EXP);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Turns the EXIF orientation of the camera file into degrees for the crop
                // activity. For example ORIENTATION_ROTATE_90 passes 90, and an unreadable file or
                // a missing tag passes 0.
                case PHOTOHRAPH:
                    Intent intent = new Intent();

                    int degree = 0;
                    try {
                        ExifInterface exifInterface = new ExifInterface(mCurrentPhotoFile.getAbsolutePath());
                        int orientation = exifInterface.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                degree = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                degree = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                degree = 270;
                                break;
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    intent.setClass(getActivity(), ClipBitmapActivity.class);
                    intent.putExtra("path_img", mCurrentPhotoFile.getAbsolutePath());
                    intent.putExtra("degree", degree);
                    startActivityForResult(intent, PHOTORESOULT);
                    break;
                // Content URIs from the gallery are resolved through MediaStore into a file path
                // and its stored orientation. A URI without an authority is treated as a plain
                // file path and passed without a degree.
                case PHOTOZOOM:
                    Uri uri = data.getData();
                    if (!TextUtils.isEmpty(uri.getAuthority())) {
                        // 查询选择图片
                        Cursor cursor = getActivity().getContentResolver().query(
                                uri,
                                new String[] { MediaStore.Images.Media.DATA, "orientation" },
                                null,
                                null,
                                null);
                        // 返回 没找到选择图片
                        if (null == cursor) {
                            Toast.makeText(getActivity(), "图片没找到", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // 光标移动至开头 获取图片路径
                        cursor.moveToFirst();
                        String path = cursor
                                .getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        String orientation = cursor.getString(cursor.getColumnIndex("orientation"));
                        cursor.close();
                        Intent clipIntent = new Intent(getActivity(), ClipBitmapActivity.class);
                        clipIntent.putExtra("path_img", path);
                        int rotate = 0;
                        // Any orientation value that does not parse as an integer, including null,
                        // leaves the rotation at 0.
                        try {
                            rotate = Integer.valueOf(orientation);
                        } catch (Exception e) {
                        }
                        clipIntent.putExtra("degree", rotate);
                        startActivityForResult(clipIntent, PHOTORESOULT);

                    } else {
                        Intent clipIntent = new Intent(getActivity(), ClipBitmapActivity.class);
                        clipIntent.putExtra("path_img", uri.getPath());
                        startActivityForResult(clipIntent, PHOTORESOULT);
                    }
                    break;
                case PHOTORESOULT:
                    // Decodes the cropped file, shows it at once and starts the upload. If
                    // decoding runs out of memory, the avatar and the server are left unchanged.
                    if (null != data) {
                        String path = data.getStringExtra("imagePath");
                        if (!TextUtils.isEmpty(path)) {
                            try {
                                photo = BitmapFactory.decodeFile(path);
                                user_photo.setImageBitmap(photo);
                                loadUserPhoto();
                            } catch (java.lang.OutOfMemoryError e) {

                            }
                        }
                    }
                    break;
                // The edit screen returns the updated user. It replaces the stored one, and is
                // cached and redrawn only when a bean is already loaded.
                case UPDATE_USER: {
                    if (data != null) {
                        UserInfo user = (UserInfo) data.getSerializableExtra("userInfo");
                        if (bean != null) {
                            if (user != null) {
                                bean.setOther(user);
                                updateProfileData();
                                updateView(bean);
                            }
                        }
                    }
                }
                    break;
                case UPDATE_WORKE_EXP: {
                    if (data != null) {
                        // Work and education lists are replaced wholesale; the child screens
                        // return the complete edited list.
                        List<PracticeBean> practice = (List<PracticeBean>) data
                                .getSerializableExtra("data");
                        if (bean != null && practice != null) {
                            bean.setPractice(practice);
                            updateView(bean);
                            updateProfileData();
                        }
                    }
                }
                    break;
                case UPDATE_EDU_EXP: {
                    if (data != null) {
                        List<UserEducation> education = (List<UserEducation>) data
                                .getSerializableExtra("data");
                        if (bean != null && education != null) {
                            bean.setEducation(education);
                            updateProfileData();
                            updateView(bean);
                        }
                    }
                }
                    break;
                // The tag summary is written straight into the last listData entry, which in the
                // own-profile layout is the tags row, without a full rebuild. For example "a,b,c"
                // becomes "a等3个标签", and an empty result shows the placeholder.
                case UPDATE_LABEL:
                    if (data != null) {
                        String newTags = data.getStringExtra("label");
                        if (bean != null && !TextUtils.isEmpty(newTags)) {
                            UserInfo self = bean.getOther();
                            if (self != null) {
                                self.setTags(newTags);
                                if (listData != null) {
                                    int size = listData.size();
                                    String[] tagAry = newTags.split(",");
                                    String tagSummary = tagAry[0] + "等" + tagAry.length + "个标签";
                                    listData.set(size - 1, tagSummary);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        } else if (bean != null && TextUtils.isEmpty(newTags)) {
                            UserInfo self = bean.getOther();
                            if (self != null) {
                                self.setTags("");
                                int size = listData.size();
                                String tagSummary = "待补充";
                                listData.set(size - 1, tagSummary);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        // The cache is written whether the tags were set or cleared.
                        updateProfileData();
                    }
                    break;
                // Request code 11, the industry selector: stores the new code, shows its name in
                // the remembered row and sends industryId to the server.
                case 11:
                    industryCode = data.getStringExtra("code");
                    String name = data.getStringExtra("name");
                    if (null != profile_item_industry) {
                        profile_item_industry.setText(name);
                    }
                    JSONObject js = new JSONObject();
                    try {
                        js.put("industryId", industryCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    updateProfile(js.toString());
                    break;

                // The settings screen returned RESULT_OK, so the host activity closes as well.
                case EXIT_APP:
                    getActivity().finish();
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Only the own profile is cached. The row is stored under the signed-in user's id, which the
     * QUERY_DATA lookup reads back. It writes whatever bean holds at the time of the call, and
     * nothing while no profile has been loaded.
     */
    private void updateProfileData() {
        if (isSelf && bean != null) {
            SQLiteUtils.getInstance(MainApplication.getInstance()).insertOnlyClassData(
                    bean, NetWorkProfileData.class.getSimpleName(),
                    WeLinkedAccountManager.getInstace().getAccount().getUserId());
        }
    }

    /**
     * Sends an image URI to the crop activity; its result arrives under PHOTORESOULT.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent(getActivity(), ClipBitmapActivity.class);
        intent.setDataAndType(uri, "image/jpeg");
        startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * Choice 0 dials the number with a CALL intent and choice 1 opens an SMS draft to it.
     */
    private void showPhoneDialog(final String phone) {
        ButtomAlert.showAlert(getActivity(), getString(R.string.photo_select),
                getResources().getStringArray(R.array.phone_select_action), null,
                new ButtomAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0: {
                                Intent phoneIntent = new Intent("android.intent.action.CALL",
                                        Uri.parse("tel:" + phone));
                                startActivity(phoneIntent);
                            }
                                break;
                            case 1: {
                                Uri smsToUri = Uri.parse("smsto:" + phone);
                                Intent intent = new Intent(
                                        android.content.Intent.ACTION_SENDTO, smsToUri);
                                startActivity(intent);
                            }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Choice 0 takes a photo, 1 picks one from the gallery and 2 opens the current avatar. Nothing
     * opens for 2 while no avatar URL is set.
     */
    private void showShareDialog() {
        ButtomAlert.showAlert(getActivity(), getString(R.string.photo_select),
                getResources().getStringArray(R.array.photo_select_action), null,
                new ButtomAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0: {
                                doTakePhoto();
                            }
                                break;
                            case 1:
                                startGetBitmap();
                                break;
                            case 2:
                                if (bean != null && bean.getOther() != null
                                        && !TextUtils.isEmpty(bean.getOther().getAvatar())) {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), PicDetailActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("pic_url", bean.getOther().getAvatar());
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * The picked image's URI arrives under PHOTOZOOM.
     */
    public void startGetBitmap() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        startActivityForResult(intent, PHOTOZOOM);
    }

    private void doTakePhoto() {
        try {
            mCurrentPhotoFile = generateCameraTempFile();

            // A null file means the DCIM directory did not exist and could not be created.
            if (mCurrentPhotoFile == null) {
                Toast.makeText(getActivity(), R.string.photoPickerNotFoundText,
                        Toast.LENGTH_LONG)
                        .show();
            } else {
                Intent intent = getTakePickIntent(mCurrentPhotoFile);
                startActivityForResult(intent, PHOTOHRAPH);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The camera writes into the given file. The result intent's data is not used; the PHOTOHRAPH
     * handler reads the file by path.
     */
    public static Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    /**
     * Builds the path in the public DCIM directory, creating the directory if needed; it returns
     * null if it cannot.
     */
    public File generateCameraTempFile() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        // 判断目录是不是存在，如果不存在，创建该目录， 如果连目录（文件夹）都没创建出来说明没存储卡。
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }
        String name = dir.getPath() + File.separator + getPhotoFileName();
        return new File(name);
    }

    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // Gives "IMG_" plus the date and the time to the second, so two photos taken in the same
        // second get the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the camera file path needs saving; everything else is reloaded from the intent, the
        // cache or the server.
        if (mCurrentPhotoFile != null) {
            String path = mCurrentPhotoFile.getAbsolutePath();
            outState.putString(PHOTO_PATH_TAG, path);
        }
    }

    /**
     * Turns the server's one-based value into a row label and records the zero-based index in
     * mainIndex, where the picker opens. For example 3 gives entry 2, and 0 gives entry 0 because
     * of the clamp. A value past the end gives an empty string.
     */
    private String getEducationType(int index) {
        String[] educations = getResources().getStringArray(R.array.education_type);
        if (educations != null && educations.length > index - 1) {
            mainIndex = index - 1;
            if (mainIndex < 0) {
                mainIndex = 0;
            }
            return educations[mainIndex];
        } else {
            return "";
        }
    }

    /**
     * On each change the new index is stored, education is sent as index plus one (the third entry
     * sends 3), and the row text changes at once.
     */
    private void showEducationPickerDialog(final TextView text, final String[] mainData, String title) {
        WheelUtils.showBasePickerDialog(getActivity(), new BasePicker.OnPickerChangedListener() {

            @Override
            public void onChangedIndex(BasePicker view, int main_index, int minor_index) {
                mainIndex = main_index;
                String s = mainData[main_index];
                try {
                    JSONObject js = new JSONObject();
                    js.put("education", mainIndex + 1);
                    updateProfile(js.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                text.setText(s);
            }

            @Override
            public void onChangedData(BasePicker view, String main_data, String minor_data) {
            }

        }, mainData, null, title, mainIndex, 0);
    }

    /**
     * Same mapping as getEducationType, but for the levels array. For example level 2 gives entry
     * 1, and 0 or 1 both give entry 0. A value past the end gives the to-be-added text.
     */
    private String getLevel(int level) {
        String[] levels = getResources().getStringArray(R.array.levels_type);
        if (level - 1 < levels.length) {
            levelIndex = level - 1;
            if (levelIndex < 0) {
                levelIndex = 0;
            }
            return levels[levelIndex];
        } else {
            return getString(R.string.tobeadded);
        }
    }

    /**
     * Sends jobLevel as index plus one and updates the row text without waiting for the server.
     */
    private void showLevelPickerDialog(final TextView text, final String[] mainData, String title) {
        WheelUtils.showBasePickerDialog(getActivity(), new BasePicker.OnPickerChangedListener() {

            @Override
            public void onChangedIndex(BasePicker view, int main_index, int minor_index) {
                levelIndex = main_index;
                String s = mainData[main_index];
                try {
                    JSONObject js = new JSONObject();
                    js.put("jobLevel", levelIndex + 1);
                    updateProfile(js.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                text.setText(s);
            }

            @Override
            public void onChangedData(BasePicker view, String main_data, String minor_data) {
            }

        }, mainData, null, title, levelIndex, 0);
    }

    /**
     * Sends jobYear as index plus one and updates the row text without waiting for the server.
     */
    private void showAgeLimitPickerDialog(final TextView text,
            final String[] mainData, String title) {
        WheelUtils.showBasePickerDialog(getActivity(), new BasePicker.OnPickerChangedListener() {

            @Override
            public void onChangedIndex(BasePicker view, int main_index, int minor_index) {
                ageLimitIndex = main_index;
                String s = mainData[main_index];
                try {
                    JSONObject js = new JSONObject();
                    js.put("jobYear", ageLimitIndex + 1);
                    updateProfile(js.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                text.setText(s);
            }

            @Override
            public void onChangedData(BasePicker view, String main_data, String minor_data) {
            }

        }, mainData, null, title, ageLimitIndex, 0);
    }

    /**
     * Maps the one-based jobYear onto ages_limit and records the position in ageLimitIndex. The
     * rules are the same as in getLevel.
     */
    private String getAgeLimitType(int index) {
        String[] ageLimits = getResources().getStringArray(R.array.ages_limit);
        if (ageLimits != null && ageLimits.length > index - 1) {
            ageLimitIndex = index - 1;
            if (ageLimitIndex < 0) {
                ageLimitIndex = 0;
            }
            return ageLimits[ageLimitIndex];
        } else {
            return getString(R.string.tobeadded);
        }
    }

    /**
     * Sends jobSalary as index plus one and updates the row text without waiting for the server.
     */
    private void showSalarytPickerDialog(final TextView text,
            final String[] mainData, String title) {
        WheelUtils.showBasePickerDialog(getActivity(), new BasePicker.OnPickerChangedListener() {

            @Override
            public void onChangedIndex(BasePicker view, int main_index, int minor_index) {
                salaryIndex = main_index;
                String s = mainData[main_index];
                try {
                    JSONObject js = new JSONObject();
                    js.put("jobSalary", salaryIndex + 1);
                    updateProfile(js.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                text.setText(s);
            }

            @Override
            public void onChangedData(BasePicker view, String main_data, String minor_data) {
            }

        }, mainData, null, title, salaryIndex, 0);
    }

    /**
     * Maps the one-based jobSalary onto salarys_type and records the position in salaryIndex. The
     * rules are the same as in getLevel.
     */
    private String getSalaryType(int index) {
        String[] salaries = getResources().getStringArray(R.array.salarys_type);
        if (salaries != null && salaries.length > index - 1) {
            salaryIndex = index - 1;
            if (salaryIndex < 0) {
                salaryIndex = 0;
            }
            return salaries[salaryIndex];
        } else {
            return getString(R.string.tobeadded);
        }
    }

    /**
     * Every load and edit path ends here. The bean field is replaced before anything is drawn, and
     * nothing happens once the activity is finishing, so late network replies are dropped.
     */
    private void updateView(final NetWorkProfileData profileData) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            bean = profileData;
            if (bean != null) {
                UserInfo user = bean.getOther();
                user_name.setText(user.getName());
                // City and job codes become display names through the bundled local database. A
                // free-text job is used only when no job code is set.
                user_city.setText(ReadLoaclDbFile.getFullName(getActivity(),
                        ReadLoaclDbFile.CITY_CODE, user.getCity(), "fullName"));
                user_company.setText(user.getCompany());
                if (!TextUtils.isEmpty(user.getJobCode())) {
                    user_job.setText(ReadLoaclDbFile.getFullName(getActivity(),
                            ReadLoaclDbFile.JOB_CODE, user.getJobCode(), "name"));
                } else if (!TextUtils.isEmpty(user.getJob())) {
                    user_job.setText(user.getJob());
                }
                if (!TextUtils.isEmpty(user.getAvatar())) {
                    ImageLoader loader = ImageCacheManager.getInstance().getImageLoader();
                    try {
                        user_photo.setImageUrl(user.getAvatar(), loader);
                    } catch (java.lang.Exception e) {

                    }
                }
                // The comment flow (type 1) hides the other user's id.
                if (type == 1 && !isSelf) {
                    welink_id.setText("");
                } else {
                    welink_id.setText(getString(R.string.weiinked_id, user.getUserId()));
                }
                // A fresh list is built on each call, and the adapter receives it at the end of
                // the branch.
                listData = new ArrayList<String>();
                // Own-profile order: industry, level, years, salary, work summary, education
                // level, education summary, tags summary. That is eight entries with tags last,
                // which the UPDATE_LABEL handler relies on.
                if (isSelf) {
                    industryCode = user.getIndustryId();
                    String industryName = ReadLoaclDbFile.getFullName(getActivity(),
                            ReadLoaclDbFile.INDUSTRY_CODE, industryCode, "name");
                    if (TextUtils.isEmpty(industryName)) {
                        industryName = getString(R.string.tobeadded);
                    }
                    listData.add(industryName);
                    listData.add(getLevel(user.getJobLevel()));
                    listData.add(getAgeLimitType(user.getJobYear()));
                    listData.add(getSalaryType(user.getJobSalary()));
                    // The work summary shows the first entry's company and the total count; the
                    // education summary below does the same with the first school.
                    if (bean.getPractice() != null && bean.getPractice().size() != 0) {
                        PracticeBean pb = bean.getPractice().get(0);
                        listData.add(getString(R.string.profile_work_alert,
                                pb.getCompanyName(),
                                bean.getPractice().size()));
                    } else {
                        listData.add(getString(R.string.tobeadded));
                    }

                    listData.add(getEducationType(user.getEducation()));
                    if (bean.getEducation() != null && bean.getEducation().size() != 0) {
                        UserEducation ue = bean.getEducation().get(0);
                        listData.add(getString(R.string.profile_school_alert,
                                ue.getSchool(), bean.getEducation().size()));
                    } else {
                        listData.add(getString(R.string.tobeadded));
                    }

                    // A tag string "a,b" becomes "a等2个标签". No tags or no user gives an empty
                    // entry, so the list always has eight entries.
                    UserInfo self = bean.getOther();
                    if (self != null) {
                        String tags = self.getTags();
                        if (!TextUtils.isEmpty(tags)) {
                            String[] labels = tags.split(",");
                            int len = labels.length;
                            if (len > 0) {
                                listData.add(labels[0] + "等" + len + "个标签");
                            } else {
                                listData.add("");
                            }
                        } else {
                            listData.add("");
                        }
                    } else {
                        listData.add("");
                    }
                    mAdapter.setList(listData);
                } else {
                    // The phone number is shown only when phoneStatus is 0 and the viewer is a
                    // friend. Otherwise a placeholder is shown, and the digits-only check in
                    // onItemClick keeps it from being dialled. isFriend is false until
                    // SEARCH_FRIEND_TASKID finishes, which rebuilds the rows.
                    if (user.getPhoneStatus() == 0) {
                        if (isFriend) {
                            listData.add(user.getPhone());
                        } else {
                            listData.add(getString(R.string.of_friends));
                        }
                    } else {
                        listData.add(getString(R.string.secrecy));
                    }
                    // Entry 1 is the email that onItemClick position 2 opens; entry 2 is the weibo
                    // name.
                    listData.add(user.getEmail());
                    listData.add(user.getWeiboName());
                    String industryName = ReadLoaclDbFile.getFullName(getActivity(),
                            ReadLoaclDbFile.INDUSTRY_CODE, user.getIndustryId(), "name");
                    if (TextUtils.isEmpty(industryName)) {
                        industryName = getString(R.string.tobeadded);
                    }
                    listData.add(industryName);
                    listData.add(getLevel(user.getJobLevel()));
                    listData.add(getAgeLimitType(user.getJobYear()));
                    if (bean.getPractice() != null && bean.getPractice().size() != 0) {
                        PracticeBean pb = bean.getPractice().get(0);
                        listData.add(getString(R.string.profile_work_alert,
                                pb.getCompanyName(),
                                bean.getPractice().size()));
                    } else {
                        listData.add(getString(R.string.tobeadded));
                    }

                    listData.add(getEducationType(user.getEducation()));
                    if (bean.getEducation() != null && bean.getEducation().size() != 0) {
                        UserEducation ue = bean.getEducation().get(0);
                        listData.add(getString(R.string.profile_school_alert,
                                ue.getSchool(), bean.getEducation().size()));
                    } else {
                        listData.add(getString(R.string.tobeadded));
                    }

                    // The common-friends strip shows one avatar per shared friend and is hidden
                    // when there are none.
                    List<String> sameFriendsString = new ArrayList<String>();
                    if (bean.getSameFriends() != null && bean.getSameFriends().size() > 0) {
                        for (int j = 0; j < bean.getSameFriends().size(); j++) {
                            sameFriendsString.add(bean.getSameFriends().get(j).getAvatar());
                        }
                    }
                    if (sameFriendsString != null && sameFriendsString.size() > 0) {
                        samefriend_layout.setVisibility(View.VISIBLE);
                        indicator.notifyDataSetChanged(sameFriendsString);
                    } else {
                        samefriend_layout.setVisibility(View.GONE);
                    }

                    UserInfo otherUser = bean.getOther();
                    if (otherUser != null && !isSelf && flowLayout != null) {
                        // Old labels are cleared first, since this method runs again after the
                        // friend lookup and after each reload.
                        flowLayout.removeAllViews();
                        String tags = otherUser.getTags();
                        if (!TextUtils.isEmpty(tags)) {
                            String[] labels = tags.split(",");
                            int len = labels.length;
                            if (len > 0) {
                                for (String label : labels) {
                                    addNewLabel(label);
                                }
                            }

                        }
                        // The footer link is built from the weibo id and is shown only when one is
                        // set.
                        if (!TextUtils.isEmpty(otherUser.getWeiboId())) {
                            mail_block.setVisibility(View.VISIBLE);
                            weiboAddrTxt.setText("http://weibo.com/u/" + otherUser.getWeiboId());
                        } else {
                            mail_block.setVisibility(View.GONE);
                        }

                    }
                    mAdapter.setList(listData);
                }
            }

        }
    }

    /**
     * Adds one white, centered tag chip to the footer's flow layout; the padding is in pixels.
     */
    private void addNewLabel(String label) {
        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(20, 10, 20, 10);
        textView.setBackgroundResource(R.drawable.label_def);
        textView.setText(label);
        flowLayout.addView(textView);
    }

    /**
     * The result is shown only if checkNetResult accepts it, and then cached.
     */
    @Override
    public void onResponse(NetWorkProfile response) {
        networke_status_loading.setVisibility(View.GONE);
        if (response != null && response.checkNetResult(getActivity())) {
            updateView(response.getData());
            updateProfileData();
        }
    }

    /**
     * Failure of the profile load from loadData; the rows keep whatever was shown before.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        networke_status_loading.setVisibility(View.GONE);
        Toast.makeText(getActivity(),
                getString(R.string.network_error), Toast.LENGTH_LONG).show();
    }

    /**
     * Runs the background query for each token and returns either the matching rows or NO_DATA.
     * For QUERY_DATA the attach object is the signed-in user's id passed by startQueryContact, and
     * the cached profile rows are selected by it.
     */
    @Override
    public Object doInBackground(int token, int arg, Object attach) throws BaseHandler.IException {
        Object result = NO_DATA;
        if (token == QUERY_DATA) {
            List<Object> beans = SQLiteUtils.getInstance(
                    MainApplication.getInstance())
                    .query(null, NetWorkProfileData.class,
                            "accountId=" + attach, null,
                            null);
            if (!beans.isEmpty()) {
                result = beans;
            }
        } else if (token == SEARCH_FRIEND_TASKID) {
            // A contact row counts as a friend when it belongs to the signed-in account and its
            // userId matches otherUserId. The id is escaped before it goes into the selection.
            String selection = "accountId=" + WeLinkedAccountManager.getInstace().getAccount().getUserId()
                    + " and userId=" + DatabaseUtils.sqlEscapeString(String.valueOf(otherUserId));
            List<Object> beans = SQLiteUtils.getInstance(
                    MainApplication.getInstance())
                    .query("contact_table", UserInfo.class, selection, null,
                            null);
            if (!beans.isEmpty()) {
                result = beans;
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onFinish(int token, int arg1, int arg2, Object result) {
        // When several cached profile rows match, the last one returned is shown.
        if (result != NO_DATA && token == QUERY_DATA) {
            List<NetWorkProfileData> beans = (List<NetWorkProfileData>) result;
            if (beans != null && beans.size() > 0) {
                updateView(beans.get(beans.size() - 1));
            }
        } else if (token == SEARCH_FRIEND_TASKID) {
            // Any matching contact row counts as friendship. mHandler then sets the button and
            // rebuilds the rows, since the phone row depends on isFriend.
            if (result == NO_DATA) {
                isFriend = false;
            } else {
                isFriend = true;
            }
            mHandler.sendEmptyMessage(token);
        }
    }

    /**
     * Sends a friend request as a message to the other user. The text is add_friend_alert filled
     * with the signed-in user's name, and a loading bar stays up while it runs.
     */
    private void addFriend(String userId) {
        if (bar == null) {
            bar = new LoadingBar(getActivity());
        }
        bar.setText(getString(R.string.addfriend));
        Map<String, String> map = new HashMap<String, String>();
        map.put("receiverId", userId);
        map.put("content", getString(R.string.add_friend_alert, WeLinkedAccountManager
                .getInstace().getAccount().getName()));
        GsonRequest<NetWorkSendMsg> request = new GsonRequest<NetWorkSendMsg>(Method.POST,
                AppInfoConstant.SEND_MSG, NetWorkSendMsg.class, new MessageListener(),
                new MessageErrorListener(), map);
        RequestManager.getRequestQueue().add(request);
        bar.setRequest(request);
        bar.show();
    }

    private class MessageListener implements Response.Listener<NetWorkSendMsg> {
        @Override
        public void onResponse(NetWorkSendMsg response) {
            // A reply that checkNetResult rejects counts as a failure, the same as a network
            // error. Either way the loading bar is closed.
            if (response != null && response.checkNetResult(getActivity())) {
                Toast.makeText(getActivity(), getString(R.string.connecting),
                        Toast.LENGTH_LONG).show();
                // The button shows the invitation-sent image, but onClick still routes taps the
                // same way.
                other_action_layout.setBackgroundResource(R.drawable.icon_invi_sended);
                bar.cancel();
            } else {
                Toast.makeText(getActivity(), getString(R.string.connecting_fail), Toast.LENGTH_LONG)
                        .show();
                bar.cancel();
            }
        }
    }

    private class MessageErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(getActivity(), getString(R.string.connecting_fail), Toast.LENGTH_LONG)
                    .show();
            bar.cancel();
        }
    }

    /**
     * Refreshes the own-profile rows from the adapter's current list; for another user's profile
     * it does nothing.
     */
    public void updateView() {
        if (isSelf) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
