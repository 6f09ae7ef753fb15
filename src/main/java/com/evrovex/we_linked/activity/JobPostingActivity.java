/*
 * Shows two job lists in a ViewPager: the user's published jobs on page 0 and recommended jobs on
 * page 1. The user switches between them by tapping the two tab labels or by swiping. The field
 * curType serves as both the tab type and the page index, and every tab change goes through
 * showJobsList, which updates the tab background, moves the pager and calls loadData. loadData
 * posts one request per list, and only while that list is still empty. Published jobs arrive
 * through the activity's own onResponse, recommended jobs through the listener field, and both
 * share onErrorResponse.
 */
package com.evrovex.we_linked.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrovex.we_linked.R;
import com.evrovex.we_linked.adapter.InRecommendJobAdapter;
import com.evrovex.we_linked.adapter.MainJobAdapter;
import com.evrovex.we_linked.data.InRecommendJob;
import com.evrovex.we_linked.data.PublishJob;
import com.evrovex.we_linked.mode.GsonRequest;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.network.response.NetWorkInRecommendJobList;
import com.evrovex.we_linked.network.response.NetWorkPublishJob;
import com.evrovex.we_linked.ui.XListView;
import com.evrovex.we_linked.utils.AppInfoConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JobPostingActivity extends BaseActivity implements Response.Listener<NetWorkPublishJob>,Response.ErrorListener,ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener{
    private TextView jobsTxt;
    private TextView recommendTxt;
    private ViewPager viewPager;
    private ArrayList<PublishJob> myJobList = new ArrayList<PublishJob>();
    private ArrayList<InRecommendJob> myRecommendList = new ArrayList<InRecommendJob>();
    private ArrayList<View> pageList = new ArrayList<View>();
    private LinearLayout tabBlock;
    /**
     * Starts at RELEASE_TYPE, so the first load in initData fetches published jobs without
     * changeTabBlockBg having been called.
     */
    private int curType = 0;
    /**
     * These values must match the page indices built in initPage, because curType is passed
     * straight to setCurrentItem and onPageSelected passes a page index back as a type.
     */
    private static final int RELEASE_TYPE = 0;
    private static final int APPLY_TYPE = 1;
    
    private MainJobAdapter adapter;
    private InRecommendJobAdapter recommendAdapter;
    private XListView listView1;
    private XListView listView2;
    
    @Override
    public void initView() {
        setContentView(R.layout.job_posting);
        backBtn = (Button)findViewById(R.id.backButton);
        backBtn.setOnClickListener(this);
        titleTxt = (TextView)findViewById(R.id.bar_title);
        titleTxt.setText(R.string.job_posting);
        progressbar = (ProgressBar)findViewById(R.id.networke_status_loading);
        tabBlock = (LinearLayout)findViewById(R.id.tab_block);
        jobsTxt = (TextView)findViewById(R.id.job_info_txt);
        jobsTxt.setOnClickListener(this);
        recommendTxt = (TextView)findViewById(R.id.recommend_txt);
        recommendTxt.setOnClickListener(this);
        
        // initPage must run before the setAdapter calls below, because it is where listView1 and
        // listView2 are inflated and assigned; the pager adapter only reads the pageList it fills.
        initPage();
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        viewPager.setAdapter(new MyPagerAdapter());
        viewPager.setOnPageChangeListener(this);
        
        adapter = new MainJobAdapter(this);
        recommendAdapter = new InRecommendJobAdapter(this);
        
        listView1.setAdapter(adapter);
        listView2.setAdapter(recommendAdapter);
    }
  
    /**
     * Serves the two prebuilt views from pageList instead of inflating new ones; instantiateItem
     * returns the view itself as the page key, which is why isViewFromObject can compare by
     * identity.
     */
    private class MyPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            
            return pageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
         
            return view==object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageList.get(position));
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
           container.addView(pageList.get(position));
           return pageList.get(position);
        }
        
    }
    
    /**
     * Builds exactly two pages, page_item2 at index 0 for published jobs and page_item3 at index 1
     * for recommended jobs, each with pull-to-load and pull-to-refresh turned off and item clicks
     * routed to onItemClick.
     */
    private void initPage(){
        LayoutInflater inflater =  LayoutInflater.from(this);
        View view = null;
        for(int i=0 ; i < 2 ;i++){
            if(i==0){
                view = inflater.inflate(R.layout.page_item2, null);
                listView1 = (XListView)view.findViewById(R.id.listview); 
                listView1.setPullLoadEnable(false);
                listView1.setPullRefreshEnable(false);
                listView1.setOnItemClickListener(this);
            }else if(i ==1){
                view = inflater.inflate(R.layout.page_item3, null);
                listView2 = (XListView)view.findViewById(R.id.listview); 
                listView2.setOnItemClickListener(this);
                listView2.setPullLoadEnable(false);
                listView2.setPullRefreshEnable(false);
            }
            pageList.add(view);
          }
    }
    
    @Override
    public void initData() {
        loadData();
    }

    /**
     * Uses MY_PUBLISH_JOB by default and switches to MY_RECOMMEND_JOB for APPLY_TYPE. A tab whose
     * list already has items returns before any request, so a filled list is fetched only once,
     * while a list that came back empty is requested again on the next switch.
     */
    private void loadData(){
        String url = AppInfoConstant.MY_PUBLISH_JOB;
        if(curType==RELEASE_TYPE){
            if (myJobList.size() > 0)
                return;
        }else if(curType==APPLY_TYPE){
            if (myRecommendList.size() > 0)
                return;
            url = AppInfoConstant.MY_RECOMMEND_JOB;
        }
        showLoadingBar("正在加载...");
        Map<String,String> map = new HashMap<String,String>();
        GsonRequest request = null;
        // The two requests differ in the parsed class and the success listener (this activity for
        // published jobs, the listener field for recommended ones); both post an empty parameter
        // map and report errors to this activity.
        if(curType == RELEASE_TYPE){
            request = new GsonRequest<NetWorkPublishJob>(Method.POST, url, NetWorkPublishJob.class, this, this, map);  
        }else if(curType == APPLY_TYPE){
            request = new GsonRequest<NetWorkInRecommendJobList>(Method.POST, url, NetWorkInRecommendJobList.class, listener, this, map);  
        }
        RequestManager.getRequestQueue().add(request);
    }
    
    @Override
    public void handleClickEvent(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.backButton:
                finish();
                break;
            case R.id.job_info_txt:
                showJobsList(RELEASE_TYPE);
                break;
            case R.id.recommend_txt:
                showJobsList(APPLY_TYPE);
                break;
            default:
                break;
        }
    }
    
    /**
     * Does nothing when type is already current. curType is set before setCurrentItem so that, if
     * the pager reports the change back through onPageSelected, that call arrives with the same
     * type and stops at the first check instead of reloading.
     */
    public void showJobsList(int type){
        if(curType!=type){
            changeTabBlockBg(type);
            curType = type;
            viewPager.setCurrentItem(type,false);
            loadData();
        }
    }
    
    private void changeTabBlockBg(int type){
        if(type == RELEASE_TYPE){
            tabBlock.setBackgroundResource(R.drawable.tab2);
        }else if(type == APPLY_TYPE){
            tabBlock.setBackgroundResource(R.drawable.tab);
        }
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        // Shared by both requests: the loading bar is hidden and the Volley error message is
        // shown, with the lists left unchanged.
        hideLoadingbar();
        showTipsMsg(error.getMessage());
    }

    @Override
    public void onResponse(NetWorkPublishJob response) {
        hideLoadingbar();
        // Appends rather than replaces; since loadData only requests while the list is empty, one
        // response fills it.
        myJobList.addAll(response.getData());
        adapter.setData(myJobList);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
       
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    	
    }

    @Override
    public void onPageSelected(int position ) {
        showJobsList(position);
    }

    
    private Response.Listener<NetWorkInRecommendJobList> listener = new Response.Listener<NetWorkInRecommendJobList>() {

        @Override
        public void onResponse(NetWorkInRecommendJobList response) {
            hideLoadingbar();
            myRecommendList.addAll(response.getData());
            recommendAdapter.setData(myRecommendList);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Positions are shifted down by one before indexing the data lists, so row position 1 maps
      // to element 0.
      if(curType == RELEASE_TYPE){
          Intent intent = new Intent(this,JobDetailsActivity.class);
          intent.putExtra("bean", myJobList.get(position-1));
          // REQ_CODE is matched in onActivityResult to replace the edited job.
          startActivityForResult(intent, REQ_CODE);
      }else if(curType == APPLY_TYPE){
          Intent intent = new Intent(this, InRecommendJobInfoActivity.class);
          intent.putExtra("bean",myRecommendList.get(position-1));
          startActivity(intent);
      }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finds the returned job by identity, replaces that entry and refreshes the adapter; with
        // no returned data or no matching identity the list stays unchanged.
        if(requestCode==REQ_CODE){
            if(data!=null){
               PublishJob bean = (PublishJob)data.getSerializableExtra("bean");
               int index = -1;
               for(int i=0;i<myJobList.size();i++){
                   int id = myJobList.get(i).getIdentity();
                   if(id == bean.getIdentity()){
                       index = i;
                       break;
                   }
               }
               if(index != -1){
                 myJobList.set(index,bean);
                 adapter.notifyDataSetChanged();
               }
            }
        }
    }
    
}
