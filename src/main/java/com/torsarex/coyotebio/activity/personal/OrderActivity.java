/*
 * Shows the user's orders as two lists, unfinished and finished, in two swipe-to-refresh panels,
 * and the two radio buttons switch which panel is visible. Both lists call the same endpoint; the
 * second argument to generateMyWOrder is 1 for the unfinished list and 0 for the finished list.
 * The single loading flag is shared by both requests, so only one can be in flight at a time.
 * While a request runs, the radio button for the other list is disabled. Only the finished list
 * pages: scrolling to its end requests the next page, and the results are appended.
 */
package com.torsarex.coyotebio.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.BaseActivity;
import com.torsarex.coyotebio.adapter.OrderIngAdapter;
import com.torsarex.coyotebio.adapter.OrderedAdapter;
import com.torsarex.coyotebio.bean.Order;
import com.torsarex.coyotebio.bean.ResultData;
import com.torsarex.coyotebio.utils.MyJsonHttpResponseHandler;
import com.torsarex.coyotebio.utils.NetworkPackageUtils;
import com.torsarex.coyotebio.utils.UserLoginInfoErrorException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, AbsListView.OnScrollListener{
    
    /**
     * mListViewFinish has a header row, so its item count and positions are one higher than the
     * number of finished orders.
     */
    private ListView mListView, mListViewFinish;
    private OrderIngAdapter wwcAdapter;//未完成订单
    private OrderedAdapter ywcAdapter;//已完成订单
    private List<Order> wwcList = new ArrayList<Order>(), ywcList = new ArrayList<Order>();
    /**
     * currentPage is never changed, so the unfinished list always requests its first page.
     * pageCountF is the finished list's page count, taken from the last finished response.
     */
    private int currentPage = 1,countPerPage = 20,pageCountF;//当前页数，每页数量
    private int currentPageF = 1,countPerPageF = 20;//当前页数，每页数量
    private RadioButton rbOrdering, rbOrderFinish;
    private SwipeRefreshLayout refreshFinishLayout, refreshIngLayout;
    /**
     * Set before either request starts and cleared in both success and failure callbacks. It
     * blocks overlapping loads from refresh, tab switch and scroll.
     */
    private boolean loading;
    /**
     * Stays true until the finished list loads successfully once. Until then, every switch to the
     * finished tab reloads it from page 1.
     */
    private boolean isFrist = true;
    /**
     * Position of the last visible row, updated by onScroll and read by onScrollStateChanged.
     */
    private int lastVisibleIndex;
    
    public static void actionStart(Context context){
        Intent i = new Intent(context, OrderActivity.class);
        context.startActivity(i);
    }
    
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_order);
    }

    @Override
    protected void initView() {
        initToolbar("我的订单",true);
        
        rbOrdering = (RadioButton) findViewById(R.id.rb_ordering);
        rbOrderFinish = (RadioButton) findViewById(R.id.rb_orderfinish);
        rbOrdering.setOnCheckedChangeListener(this);
        rbOrderFinish.setOnCheckedChangeListener(this);
        
        refreshIngLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_order_ing);
        refreshIngLayout.setColorSchemeResources(R.color.global_color);
        refreshIngLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            
            @Override
            public void onRefresh() {
                myOrderIng();
            }
        });
        mListView = (ListView) findViewById(R.id.listview_ordering);
        wwcAdapter = new OrderIngAdapter(OrderActivity.this);
        mListView.setAdapter(wwcAdapter);
        
        refreshFinishLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_order_finish);
        refreshFinishLayout.setColorSchemeResources(R.color.global_color);
        refreshFinishLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            
            @Override
            public void onRefresh() {
                rbOrdering.setEnabled(false);
                myOrderFinish();
            }
        });
        mListViewFinish = (ListView) findViewById(R.id.listview_ordered);
        View v = LayoutInflater.from(OrderActivity.this).inflate(R.layout.item_table_order_title, mListViewFinish, false);
        mListViewFinish.addHeaderView(v, null, false);
        ywcAdapter = new OrderedAdapter(OrderActivity.this);
        mListViewFinish.setAdapter(ywcAdapter);
        mListViewFinish.setOnScrollListener(this);
        
        rbOrdering.setChecked(true);
        // The unfinished list is loaded at startup. The finished list waits until its tab is first
        // checked.
        myOrderIng();
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next finished page only when all of these hold: the user starts a touch scroll
        // while the last row (header included in getCount) is visible, no request is running, and
        // pages remain. The page number is bumped before the request, so analysisFinsh appends the
        // new page.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL && 
                lastVisibleIndex == view.getCount() - 1 && !loading && currentPageF < pageCountF) {
            currentPageF++;
            myOrderFinish();
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first row 15 with 6 rows visible gives index 20.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking also fires this listener, so only the newly checked button is handled.
        if(isChecked){
            if(rbOrdering.equals(buttonView)){
                refreshIngLayout.setVisibility(View.VISIBLE);
                refreshFinishLayout.setVisibility(View.GONE);
            }
            if(rbOrderFinish.equals(buttonView)){
                if(isFrist){
                    currentPageF = 1;
                    myOrderFinish();
                }
                refreshIngLayout.setVisibility(View.GONE);
                refreshFinishLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posted rather than called directly so it runs after the current layout pass. If the response
     * has already cleared loading by then, the spinner is not turned on.
     */
    Runnable showSwipeRefresh2= new Runnable() {
        
        @Override
        public void run() {
            if(loading){
                refreshIngLayout.setRefreshing(true);
            }
        }
    };
    
    private void myOrderIng(){
        // Calls made while any load is running are dropped, including a pull-to-refresh, which
        // then gets no spinner update.
        if(!loading){
            rbOrderFinish.setEnabled(false);
            loading = true;
            refreshIngLayout.post(showSwipeRefresh2);
            String entity = NetworkPackageUtils.generateMyWOrder(OrderActivity.this, 1, currentPage+"", countPerPage+"");
            Global.get(OrderActivity.this, "/order!request.action", entity, new MyJsonHttpResponseHandler() {
             
                 @Override
                 public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                     // Loading state and the other tab's button are restored before parsing, so a
                     // parse error still leaves the screen usable.
                     loading = false;
                     refreshIngLayout.setRefreshing(false);
                     rbOrderFinish.setEnabled(true);
                     try {
                         ResultData data = new ResultData(response);
                         if(data.isSuccess()){
                             analysisOrder(data.getResult());
                         }else{
                             showMyDialog(data.getMsg());
                         }
                     } catch (UserLoginInfoErrorException e) {
                         e.printStackTrace();
                     } catch (JSONException e) {
                         e.printStackTrace();
                     }
                 }
             
                 @Override
                 public void onFailure(int statusCode) {
                     loading = false;
                     refreshIngLayout.setRefreshing(false);
                     rbOrderFinish.setEnabled(true);
                     // On network failure, the retry dialog re-runs this method with the same page
                     // values.
                     retryDialog(R.string.wangluoshibai, new Runnable() {
                         
                         @Override
                         public void run() {
                             myOrderIng();
                         }
                     });
                 }
             });
        }
    }
    
    /**
     * Spinner for the finished panel; it follows the same deferred pattern as showSwipeRefresh2.
     */
    Runnable showSwipeRefresh = new Runnable() {
        
        @Override
        public void run() {
            if(loading){
                refreshFinishLayout.setRefreshing(true);
            }
        }
    };
    
    private void myOrderFinish(){
        if(!loading){
            rbOrdering.setEnabled(false);
            loading = true;
            // A pull-to-refresh on this panel keeps currentPageF unchanged, so it re-requests the
            // current page rather than page 1 unless the page is 1.
            refreshFinishLayout.post(showSwipeRefresh);
            String entity = NetworkPackageUtils.generateMyWOrder(OrderActivity.this, 0, currentPageF+"", countPerPageF+"");
            Global.get(OrderActivity.this, "/order!request.action", entity, new MyJsonHttpResponseHandler() {
             
                 @Override
                 public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                     loading = false;
                     refreshFinishLayout.setRefreshing(false);
                     rbOrdering.setEnabled(true);
                     try {
                         ResultData data = new ResultData(response);
                         if(data.isSuccess()){
                             // Only a successful response ends the first-load mode, so a failed
                             // first attempt is retried on the next tab switch.
                             isFrist = false;
                             analysisFinsh(data.getResult());
                         }else{
                             showMyDialog(data.getMsg());
                         }
                     } catch (UserLoginInfoErrorException e) {
                         e.printStackTrace();
                     } catch (JSONException e) {
                         e.printStackTrace();
                     }
                 }
             
                 @Override
                 public void onFailure(int statusCode) {
                     loading = false;
                     refreshFinishLayout.setRefreshing(false);
                     rbOrdering.setEnabled(true);
                     retryDialog(R.string.wangluoshibai, new Runnable() {
                         
                         @Override
                         public void run() {
                             myOrderFinish();
                         }
                     });
                 }
             });
        }
    }
    
    protected void analysisOrder(String result) throws JSONException {
        if(result != null){
            JSONObject json = new JSONObject(result);
            // Page 1 replaces the list; later pages are appended to it.
            if(json.getInt("current_page") == 1){
                wwcList.clear();
            }
            Gson gson = new Gson();
            JSONArray wwclist = json.getJSONArray("list");
            for(int i=0; i<wwclist.length(); i++){
                // Each array element is read back as a JSON string and mapped onto Order by Gson.
                wwcList.add(gson.fromJson(wwclist.getString(i), Order.class));
            }
            // The adapter receives the same list instance each time; notifyDataSetChanged redraws
            // it.
            wwcAdapter.setData(wwcList);
            wwcAdapter.notifyDataSetChanged();
        }
    }

    
    protected void analysisFinsh(String result) throws JSONException {
        if(result != null){
            JSONObject json = new JSONObject(result);
            // Stored so onScrollStateChanged can stop requesting once currentPageF reaches it.
            pageCountF = json.getInt("page_count");
            if(json.getInt("current_page") == 1){
                ywcList.clear();
            }
            Gson gson = new Gson();
            JSONArray ywclist = json.getJSONArray("list");
            for(int i=0; i<ywclist.length(); i++){
                ywcList.add(gson.fromJson(ywclist.getString(i), Order.class));
            }
            ywcAdapter.setData(ywcList);
            ywcAdapter.notifyDataSetChanged();
        }
    }

}
