/*
 * Shows a paged science news list under a banner header, with pull-to-refresh and loading more on
 * scroll. StartbigscienceNetwork is the only path to the server. It sets loading and mPage and
 * shows the spinner. On success it rebuilds the banner through HomePager from majorlist and adds
 * the list items to bigitemlist, which the adapter shares. Page 1 replaces the list and resets the
 * end flag, while an empty page sets mLoadPageEnd so scrolling stops asking for more. The loading
 * flag lets only one request run at a time, and both reply callbacks clear it.
 */
package com.torsarex.coyotebio.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.NewDetail_activity;
import com.torsarex.coyotebio.adapter.BigScienceListAdapter;
import com.torsarex.coyotebio.bean.BigScienceItemBean;
import com.torsarex.coyotebio.bean.ResultData;
import com.torsarex.coyotebio.utils.MyJsonHttpResponseHandler;
import com.torsarex.coyotebio.utils.NetworkPackageUtils;
import com.torsarex.coyotebio.utils.UserLoginInfoErrorException;
import com.torsarex.coyotebio.view.HomePager;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bigscience extends BaseFragment implements
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private ViewPager mBannerPager;
    private RadioGroup radiogroup_home_tag;
    private HomePager homePager;
    private String imageurl;
    private TextView tv_bigtitle;
    private ListView lv_bigscience;
    private View layout_roll_view;
    private BigScienceListAdapter itemadapter;
    /**
     * Backing list shared with itemadapter; ListView row N maps to index N-1 because of the banner
     * header.
     */
    private ArrayList<BigScienceItemBean> bigitemlist = new ArrayList<BigScienceItemBean>();
    private SwipeRefreshLayout swip_layout;
    /**
     * mPage is the page most recently requested, or the one before it once that request failed.
     * mLoadPageEnd stops further page loads once a page returns an empty list.
     */
    public int mPage = 1;
    public boolean mLoadPageEnd = false;
    /**
     * True from the start of a request until its reply arrives; it drops overlapping requests and
     * is read by showswiprefresh.
     */
    private boolean loading;

    @Override
    protected int getLayoutResId() {
        return R.layout.bigscience_fragment;
    }

    @Override
    protected void initView(View view) {
        //初始化toolbar标题栏
        initToolbar(R.string.chuanranyuan, view);
        //layout_roll_view作为标题layout
        layout_roll_view = View.inflate(mContext, R.layout.layout_roll_view, null);
        //SwipeRefreshLayout嵌套ListView其中head为viewpage
        swip_layout = (SwipeRefreshLayout) view.findViewById(R.id.swip_layout);
        // These three views live in the header layout, not in the fragment layout, so they are
        // looked up on layout_roll_view.
        mBannerPager = (ViewPager) layout_roll_view.findViewById(R.id.bannerpager);
        radiogroup_home_tag = (RadioGroup) layout_roll_view.findViewById(R.id.radiogroup_home_tag);
        tv_bigtitle = (TextView) layout_roll_view.findViewById(R.id.tv_bigtitle);
        // HomePager fills the banner views later, each time a page of data arrives.
        homePager = new HomePager(getActivity());
        lv_bigscience = (ListView) view.findViewById(R.id.lv_item_bignews);
        // Once the header is added, the ListView counts it as row 0, which the scroll check and
        // onItemClick both account for.
        lv_bigscience.addHeaderView(layout_roll_view);
        itemadapter = new BigScienceListAdapter(mContext, bigitemlist);
        lv_bigscience.setAdapter(itemadapter);
        swip_layout.setColorSchemeResources(R.color.global_color);
        lv_bigscience.setOnItemClickListener(this);
        swip_layout.setOnRefreshListener(this);
        lv_bigscience.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Index of the last visible row, header included.
            int lastItem = 0;

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // For example, when row 5 is the first visible row and 6 rows are visible,
                // lastItem is 10.
                lastItem = (firstVisibleItem + visibleItemCount) - 1;

            }

            // The rows are the header plus itemadapter's rows, so the last row's index equals
            // itemadapter.getCount(). With 10 adapter rows, the last row is index 10, and the next
            // page loads when the list stops there.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当停止滚动并且最后一项可见的时候
                if (lastItem == itemadapter.getCount()
                        && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // If a request is still in flight, StartbigscienceNetwork ignores this call,
                    // so repeated idle events don't stack requests.
                    if (!mLoadPageEnd) { // 结束分页不再请求
                        //网络数据请求方法加载
                        StartbigscienceNetwork(mPage + 1);
                    }
                }
            }
        });
        // While a finger is down on the banner, the ListView is disabled so it does not take over
        // the swipe. It is enabled again on ACTION_UP or ACTION_CANCEL. Returning false lets the
        // pager still handle the event.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //调用onClick方法而发布一个类似事件到事件队列
                Log.d("sj",event.getAction()+"");
                v.performClick();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lv_bigscience.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        lv_bigscience.setEnabled(true);
                        break;
                }
                return false;
            }
        };
        mBannerPager.setOnTouchListener(onTouchListener);
        // The first page is loaded as soon as the view is built.
        StartbigscienceNetwork(1);
    }

    /**
     * Requests the given page. Any call made while loading is ignored.
     */
    public void Refresh(int numpager) {

        StartbigscienceNetwork(numpager);
        // This notify runs right away, before the reply; the reply handler notifies again once the
        // new data is in the list.
        itemadapter.notifyDataSetChanged();

    }

    public void StartbigscienceNetwork(final int numpager) {
        // A pull-to-refresh during a load-more is dropped here. The spinner the user pulled stays
        // until the running request's reply clears it.
        if (loading)
            return;
        loading = true;
        // Set before the reply so the success handler's mPage == 1 check sees the page that was
        // asked for.
        mPage = numpager;
        // Posted so it runs after the current layout pass; the runnable checks loading again, so a
        // reply that has already arrived won't turn the spinner back on.
        swip_layout.post(showswiprefresh);
        Global.get(mContext, "/record!request.action", NetworkPackageUtils
                        .getbigscience(numpager),
                new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        loading = false;
                        // Cleared before parsing, so a parse error cannot leave the spinner
                        // running.
                        swip_layout.setRefreshing(false);
                        try {
                            ResultData data = new ResultData(response);
                            if (data.isSuccess()) {
                                JSONObject resultObject = new JSONObject(data
                                        .getResult());
                                JSONArray majorArray = resultObject
                                        .getJSONArray("majorlist");
                                // Three parallel arrays in which index i holds the image, title
                                // and link of the same banner entry.
                                String[] strnumber = new String[majorArray
                                        .length()];
                                String[] titlenumber = new String[majorArray
                                        .length()];
                                String[] httpurlnumber = new String[majorArray
                                        .length()];
                                for (int i = 0; i < majorArray.length(); i++) {
                                    JSONObject jsonobj = majorArray
                                            .getJSONObject(i);
                                    imageurl = jsonobj.getString("image");
                                    String title = jsonobj.getString("title");
                                    String httpurl = jsonobj.getString("url");
                                    strnumber[i] = imageurl;
                                    titlenumber[i] = title;
                                    httpurlnumber[i] = httpurl;
                                }
                                // The banner is rebuilt from majorlist on every successful page,
                                // not only on page 1.
                                homePager.setDate(radiogroup_home_tag,
                                        mBannerPager, tv_bigtitle, strnumber,
                                        titlenumber, httpurlnumber, mContext);
                                JSONArray itemArray = resultObject
                                        .getJSONArray("list");
                                // Page 1 replaces the list and re-enables paging; later pages are
                                // appended.
                                if (mPage == 1) {
                                    bigitemlist.clear();
                                    mLoadPageEnd = false;
                                }
                                Gson gson = new Gson();
                                for (int j = 0; j < itemArray.length(); j++) {
                                    bigitemlist.add(gson.fromJson(itemArray
                                            .getString(j),
                                            BigScienceItemBean.class));

                                }
                                // An empty page marks the end. Only a later page-1 load clears the
                                // flag again.
                                if (itemArray.length() == 0) {
                                    mLoadPageEnd = true;
                                }
                            } else {
                                // On a server error the list and adapter are left unchanged, and
                                // the page is asked for again on the next scroll.
                                mPage = numpager - 1;
                                showMyDialog(data.getMsg());
                                return;
                            }
                            // Reached only on the success path; the error branch returns before
                            // it.
                            itemadapter.notifyDataSetChanged();
                        } catch (UserLoginInfoErrorException e) {

                            // Parse and login errors are only printed. mPage keeps the requested
                            // number, and the adapter is not notified.
                            e.printStackTrace();
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        loading = false;
                        swip_layout.setRefreshing(false);
                        // Rolls the page back without a message. For example, a failed request for
                        // page 3 leaves mPage at 2, so the next scroll asks for page 3 again.
                        mPage = numpager - 1;
                    }

                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position 0 is the banner header
        if (position < 1) {
            return;
        }
        Intent intent = new Intent(getActivity(), NewDetail_activity.class);
        // position - 1 turns the ListView row into an index in bigitemlist.
        intent.putExtra("weburl", bigitemlist.get(position - 1).getUrl());
        intent.putExtra("title", bigitemlist.get(position - 1).getTitle());
        intent.putExtra("image", bigitemlist.get(position - 1).getImage());
        startActivity(intent);
    }

    // swipe refresh
    @Override
    public void onRefresh() {
        // A pull always restarts from page 1, which clears the list and the end flag once the
        // reply arrives.
        StartbigscienceNetwork(1);
    }


    /**
     * Turns the spinner on only if the request is still running when the posted runnable executes.
     */
    Runnable showswiprefresh = new Runnable() {
        @Override
        public void run() {
            if (loading)
                swip_layout.setRefreshing(true);
        }

    };
}
