/*
 * Lists the user's Weibo friends who have no phone number and lets a tap send one of them an
 * invitation. onCreateView builds the list and requests the friends. The reply is filtered into
 * the data field, which the inner adapter reads directly. A tap marks the friend as invited, opens
 * a modal loading bar and posts an invitation text naming that friend. The success listener
 * confirms and closes the bar, while the error listener restores the row's invite button.
 */
package com.evrovex.we_linked.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.evrovex.we_linked.MainApplication;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.dialog.LoadingBar;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.mode.images.ImageCacheManager;
import com.evrovex.we_linked.network.response.NetWorkGetAppContact;
import com.evrovex.we_linked.network.response.NetWorkLikeResult;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.ViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment itself handles the friend-list reply and row taps, while invitation replies go to
 * the inner Like listeners.
 */
public class WBFriendFragment extends Fragment implements Response.Listener<NetWorkGetAppContact>, 
                                                        Response.ErrorListener, AdapterView.OnItemClickListener {
    private LayoutInflater mInflater;

    /**
     * Factory with no arguments; the fragment needs nothing passed in.
     */
    public static final Fragment newInstance() {
        return new WBFriendFragment();
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(getActivity());
        // The loading bar is built once with the text 正在发送邀请 ("sending invitation") and reused for
        // every invite.
        mLoadingBar = new LoadingBar(getActivity(), "正在发送邀请");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so Umeng analytics can track time spent on this screen.
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    private void getWeiBoFriend() {
        Map<String, String> map = new HashMap<String, String>();
        // The friend request is sent with an empty parameter map.
        GsonRequest<NetWorkGetAppContact> request 
                = new GsonRequest<NetWorkGetAppContact>(
                Request.Method.POST, AppInfoConstant.GET_WEIBO_FRIENDS, NetWorkGetAppContact.class,
                this, this, map);
        RequestManager.getRequestQueue().add(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wbfriend, container, false);
        initView(view);
        return view;
    }

    private ListView wb_friend_list;
    private WeiBoFriendAdatper mAdapter;
    private void initView(View parentView){
        wb_friend_list = (ListView) parentView.findViewById(R.id.wb_friend_list);
        mAdapter = new WeiBoFriendAdatper();
        // Empty 20-pixel views above and below the rows give spacing. Because they are a header
        // and a footer, they shift list positions, which onItemClick handles through
        // getItemAtPosition.
        View headerView = new View(getActivity());
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 20);
        headerView.setLayoutParams(headerParams);

        View footerView = new View(getActivity());
        AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 20);
        footerView.setLayoutParams(footerParams);

        wb_friend_list.addHeaderView(headerView);
        wb_friend_list.addFooterView(footerView);
        wb_friend_list.setAdapter(mAdapter);
        wb_friend_list.setOnItemClickListener(this);
        // The friend request goes out once per view creation; until it answers, data is null and
        // the adapter reports zero rows.
        getWeiBoFriend();
    }

    /**
     * Friends shown in the list, set only by onResponse; the adapter reads this field directly
     * rather than holding its own copy.
     */
    private List<UserInfo>data;
    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed load keeps any earlier list and only shows the network error toast.
        Toast.makeText(MainApplication.getInstance(), R.string.network_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(NetWorkGetAppContact response) {
        if (response != null && response.checkNetResult(getActivity())) {
            List<UserInfo> list = response.getData();
            if(list == null)
                return;
            // Only friends with an empty phone are kept. For example, three friends of whom one
            // has a phone give two rows.
            data = response.getData();
            if(data != null){
                List<UserInfo>temp = new ArrayList<UserInfo>();
                for (UserInfo user : data) {
                    if(TextUtils.isEmpty(user.getPhone())){
                        temp.add(user);
                    }
                }
                // Clearing empties the list held by the response before the field is pointed at
                // the filtered copy.
                data.clear();
                data = temp;
            }
            if(mAdapter != null){
                // notifyDataSetChanged makes the adapter read the data field again, now pointing
                // at the filtered list.
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition counts the spacer header, so position 1 is the first friend; taps on
        // the header or footer yield null and are ignored.
        UserInfo user = (UserInfo) parent.getItemAtPosition(position);
        if(user != null){
            // selFlag 0 means not yet invited. It is set to 1 before the request and only a failed
            // request resets it, so each user is invited at most once per loaded list.
            if(user.getSelFlag()==0){
                // The row is redrawn right after the flag is set, so its button shows the sent
                // label while the request runs.
                user.setSelFlag(1);
                invitingUser = user;
                if(mAdapter!=null){
                    mAdapter.notifyDataSetChanged();
                }
                MobclickAgent.onEvent(getActivity(), "SOCIAL-9");
                // The message comes from invitation_wb_info with the friend's name filled in, and
                // is posted with the friend's Weibo id.
                doInviteWeiBoFriends(user.getWeiboId(), getActivity().getString(R.string.invitation_wb_info, user.getName()));
            }
        }
    }

    /**
     * Reads the fragment's data field on every call, so pointing that field at a new list and
     * notifying is enough to change the rows.
     */
    class WeiBoFriendAdatper extends BaseAdapter{
        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Positions here exclude the spacer header; the ListView's header wrapper does that
            // translation before calling in.
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, and nothing in this class reads ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, and every field below is set again on each
            // call so no earlier friend's text or label carries over.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_new_friend, parent, false);

            }
            TextView contact_content_tv = ViewHolder.get(convertView, R.id.contact_content_tv);
            NetworkImageView user_photo = ViewHolder.get(convertView, R.id.user_photo);
            TextView contact_name_tv = ViewHolder.get(convertView, R.id.contact_name_tv);
            TextView other_action = ViewHolder.get(convertView, R.id.other_action);
            other_action.setTextColor(Color.WHITE);
            UserInfo user = data.get(position);
            // selFlag 1 shows 邀请已发送 ("invitation sent") and any other value shows 邀请 ("invite");
            // the button background is the same in both cases.
            if(user.getSelFlag() == 1){
                other_action.setText("邀请已发送");
            } else {
                other_action.setText("邀请");
            }
            other_action.setBackgroundResource(R.drawable.icon_invite_friend);
            // Every row shows the fixed text 暂无资料 ("no information yet") as its detail line.
            contact_content_tv.setText("暂无资料");
            contact_name_tv.setText(user.getName());
            // The avatar loads through the shared image loader held by ImageCacheManager.
            user_photo.setImageUrl(user.getAvatar(), ImageCacheManager.getInstance().getImageLoader());
            return convertView;
        }
        
    }

    class LikeDataListener implements Response.Listener<NetWorkLikeResult> {
        @Override
        public void onResponse(NetWorkLikeResult response) {

            // Success only shows a toast and the row keeps selFlag 1; the bar is closed whatever
            // the check says.
            if (response != null && response.checkNetResult(getActivity())) {
                Toast.makeText(getActivity(), "发送邀请成功", Toast.LENGTH_SHORT).show();
            }
            mLoadingBar.cancel();
        }
    }

    class LikeErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The invite was not sent: the row offers it again.
            invitingUser.setSelFlag(0);
            mAdapter.notifyDataSetChanged();
            Toast.makeText(MainApplication.getInstance(), R.string.network_error, Toast.LENGTH_LONG).show();
            mLoadingBar.cancel();
        }
    }

    private LoadingBar mLoadingBar;
    /**
     * The friend whose invite is being sent; the modal loading bar allows one at a time.
     */
    private UserInfo invitingUser;
    private void doInviteWeiBoFriends(String weiboId, String content) {
        // The bar opens before the request is queued, and whichever listener answers closes it.
        mLoadingBar.show();
        Map<String, String> map = new HashMap<String, String>();
        map.put("weiboId", weiboId);
        map.put("content", content);
        GsonRequest<NetWorkLikeResult> request 
                = new GsonRequest<NetWorkLikeResult>(Request.Method.POST,
                AppInfoConstant.COMMENT_WEIBO, NetWorkLikeResult.class,
                new LikeDataListener(), new LikeErrorListener(), map);
        RequestManager.getRequestQueue().add(request);
    }

}
