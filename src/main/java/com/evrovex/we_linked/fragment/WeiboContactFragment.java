/*
 * Shows the signed-in user's contacts as a paged list with pull-to-refresh. While the list is
 * empty, a background query fills it from the weibo_contact table, and page 0 is also requested
 * from the server. Page 0 replaces the list and is written to that table, while later pages are
 * appended. Pulling down resets to page 0 and pulling up asks for the next page. Both pulls are
 * ignored while isLoading is set, which each request sets and each reply clears.
 */
package com.evrovex.we_linked.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.MainApplication;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.activity.InternalRecommendActivity;
import com.evrovex.we_linked.activity.PublishJobActivity;
import com.evrovex.we_linked.activity.SelfProfileActivity;
import com.evrovex.we_linked.adapter.ContactAdapter;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.dbutil.SQLiteUtils;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkMyRelations;
import com.evrovex.we_linked.ui.XListView;
import com.evrovex.we_linked.utils.AppInfoConstant;
import com.evrovex.we_linked.utils.BaseHandler;
import com.evrovex.we_linked.utils.UserAvatarUtil;
import com.evrovex.we_linked.utils.UserComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements BaseHandler's worker callbacks, so the database read runs in doInBackground and its
 * rows are handled in onFinish.
 */
public class WeiboContactFragment extends BaseFragment 
        implements ContactAdapter.OnTypeClickListener , AdapterView.OnItemClickListener , 
        XListView.IXListViewListener, BaseHandler.WorkerArgs {

    /**
     * The adapter reads this list directly, and both network replies and cached rows are written
     * into it.
     */
    private ArrayList<UserInfo> contactList = new ArrayList<UserInfo>();
    private ContactAdapter contactAdapter;
    private XListView listView;
    /**
     * Token passed to startQuery; doInBackground checks it to select the cached contact query.
     */
    private static final int QUERY_INFO_MY_CONTACT = 0x2201;
    /**
     * Zero-based page sent as pageNo. onLoadMore raises it before the request; the listeners lower
     * it again when a page fails or comes back empty. A refresh that fails or brings no list goes
     * back to pageBeforeRefresh, as its rows are still shown.
     */
    private int pageOfSelf = 0;
    /**
     * Page held before the last refresh, restored by either listener when that refresh fails or
     * returns no list.
     */
    private int pageBeforeRefresh = 0;

    private Response.Listener<NetWorkMyRelations> succListener = new Response.Listener<NetWorkMyRelations>() {

        @Override
        public void onResponse(NetWorkMyRelations response) {
            // Both indicators are stopped and isLoading is cleared first, so pulls are accepted
            // again whatever the reply holds.
            stopLoadingStatus(listView);
            showProgressBar(false);
            List<UserInfo> list = response.getData();
            if (list != null) {
                // Each reply is sorted on its own by UserComparator, so an appended page is not
                // sorted together with earlier rows.
                Collections.sort(list, new UserComparator());
                // Page 0, from the first load or a refresh, replaces every row, becomes the stored
                // copy and scrolls the list to the top.
                if (pageOfSelf == 0) {
                    contactList.clear();
                    contactList.addAll(list);
                    contactAdapter.notifyDataSetChanged();
                    insertData(list);
                    listView.setSelection(0);
                } else {
                    if (list.size() > 0) {
                        // New rows go at the end, and the selection moves to the first of them.
                        // For example, with 20 rows and a page of 10, the new rows take indexes 20
                        // to 29 and setSelection gets 20.
                        int pos = contactList.size();
                        contactList.addAll(pos, list);
                        contactAdapter.notifyDataSetChanged();
                        listView.setSelection(pos);
                    } else {
                        // A later page that comes back empty lowers the counter, so the next pull
                        // asks for the same page again. For example, if page 3 returns nothing,
                        // pageOfSelf goes back to 2 and the next pull asks for 3.
                        pageOfSelf--;
                    }
                }
            } else {
                // A null list also undoes the increment, or the refresh.
                if (pageOfSelf > 0) {
                    pageOfSelf--;
                } else {
                    pageOfSelf = pageBeforeRefresh;
                }
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            stopLoadingStatus(listView);
            showProgressBar(false);
            // Same rule as a missing list: undo the load-more step, or restore the page held
            // before a refresh.
            if (pageOfSelf > 0) {
                pageOfSelf--;
            } else {
                pageOfSelf = pageBeforeRefresh;
            }
        }
    };
    
    /**
     * Starts true, so pulls made before the first reply are ignored; every request sets it again.
     */
    private boolean isLoading = true;

    public static final WeiboContactFragment newInstance() {
        return new WeiboContactFragment();
    }
    
    public void setProgressBar(ProgressBar progressBar){
        // Stores the given bar in the inherited progressbar field.
        this.progressbar = progressBar;
    }
    
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.page_item1, container, false);
        initView(parentView);
        return parentView;
    }

    private void initView(View parentView) {
        listView = (XListView)parentView.findViewById(R.id.listview);
        // Both pull directions are enabled, and the list reports them through onRefresh and
        // onLoadMore.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);
        contactAdapter = new ContactAdapter(getActivity(), contactList);
        contactAdapter.setOnTypeClickListener(this);
        listView.setAdapter(contactAdapter);
        
        // The cached query and the network load run only while the list is empty, as on first
        // creation; a new view over a filled list skips both.
        if (contactList.size() == 0) {
            startQuery(QUERY_INFO_MY_CONTACT, 1, this);
        }
        loadData();
    }

    private void loadData() {
        if (contactList.size() == 0) {
            loadMyRelations();
        }
    }

    private void loadMyRelations() {
        isLoading = true;
        // Only page 0 shows the progress bar; later pages show no progress bar while they load.
        if (pageOfSelf == 0) {
            showProgressBar(true);
        }
        Map<String, String> map = new HashMap<String, String>();
        String url = AppInfoConstant.GET_RELATIONS;
        // pageNo is sent zero-based as held here, so the first pull-up after the initial load
        // sends 1.
        map.put("pageNo", String.valueOf(pageOfSelf));
        GsonRequest<NetWorkMyRelations> request = new GsonRequest<NetWorkMyRelations>(
                Request.Method.POST, url, NetWorkMyRelations.class,
                succListener, errorListener, map);
        RequestManager.getRequestQueue().add(request);
    }

    private void insertData(List<UserInfo> list) {
        // The rows are stored with the current user id, and doInBackground later selects rows
        // whose accountId equals that id.
        SQLiteUtils.getInstance(MainApplication.getInstance())
                .insertData(list, "weibo_contact", getUserId());
        UserAvatarUtil.getInstance().extractAvatarUrl(list);
    }
    
    /**
     * Both listeners call this because a request may come from either a refresh or a load-more, so
     * both indicators are stopped.
     */
    public void stopLoadingStatus(XListView listView) {
        isLoading = false;
        onRefreshLoad(listView);
        onMoreLoad(listView);
    }
    
    private void onRefreshLoad(XListView listView) {
        if (listView != null) {
            listView.stopRefresh();
            listView.setRefreshTime("");
        }
    }

    private void onMoreLoad(XListView listView) {
        if (listView != null) {
            listView.stopLoadMore(0);
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void handleClickEvent(View v) {

    }

    @Override
    public Object doInBackground(int token, int arg, Object attach)
            throws BaseHandler.IException {
        // NO_DATA_OBJECT marks an empty result; onFinish compares by identity and leaves the list
        // alone when it gets this object.
        Object result = NO_DATA_OBJECT;
        if (token == QUERY_INFO_MY_CONTACT) {
            // Rows are filtered by the current user's id as accountId.
            String where = "accountId=" + getUserId();
            List<Object> beans = SQLiteUtils.getInstance(MainApplication.getInstance())
                    .query("weibo_contact", UserInfo.class, where, null, null);
            if (beans.isEmpty() == false) {
                result = beans;
            }
        }
        return result;
    }

    @Override
    public void onFinish(int token, int arg, int arg2, Object result) {
        if (result != NO_DATA_OBJECT) {
            List<UserInfo> list = (List<UserInfo>)result;
            // Cached rows fill the list only if it is still empty, so if page 0 from the server
            // arrived first, the newer rows are kept.
            if (contactList.size() == 0) {
                Collections.sort(list, new UserComparator());
                contactList.addAll(list);
                contactAdapter.notifyDataSetChanged();
                listView.setSelection(0);
            }
        }
    }
    
    @Override
    public void onRefresh() {
        // Ignored while a request is out. The current page is saved before the reset to 0. For
        // example, after pages 0 to 3, a failed refresh restores 3 and the next pull-up asks for
        // 4, not 1.
        if (!isLoading) {
            pageBeforeRefresh = pageOfSelf;
            pageOfSelf = 0;
            loadMyRelations();
        }
    }

    @Override
    public void onHideSoftKeyboard() {
    }

    @Override
    public void onLoadMore() {
        if (!isLoading) {
            // The page is raised before the request, and the listeners lower it again when that
            // page fails or comes back empty.
            pageOfSelf++;
            loadMyRelations();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Contact rows begin at list position 2, so position 2 opens contactList index 0 and
        // smaller positions open nothing.
        int pos = (position-2); // 跳过列表前两项
        if (pos >= 0) {
            UserInfo user = contactList.get(pos);
            Intent intent = new Intent(getActivity(), SelfProfileActivity.class);
            intent.putExtra("self", false);
            int type = 0;
            // type is 1 for a contact with no phone number and 0 for one with a phone; it goes to
            // the profile screen with the contact's user id and self set to false.
            if (TextUtils.isEmpty(user.getPhone())) {
                type = 1;
            }
            intent.putExtra("type", type);
            intent.putExtra("otherUserId", user.getUserId());
            startActivity(intent);
        }
    }

    @Override
    public void onTypeClick(int type) {
        Intent intent;
        // type_left opens the job publishing screen; any other type opens the internal
        // recommendation screen.
        if (type_left == type) {
            intent = new Intent(getActivity(), PublishJobActivity.class);
        } else {
            intent = new Intent(getActivity(), InternalRecommendActivity.class);
        }
        startActivity(intent);
    }

    private void setSelection(int idx) {
        if (listView != null) {
            listView.setSelection(idx);
        }
    }
}
