/*
 * Shows two paged lists of CareMe entries, "care" and "praise", each in its own pull-to-refresh
 * list view, with two radio buttons switching which one is visible. Both lists are fetched from
 * the same endpoint with a type flag (1 for care, 0 for praise). They share a single `loading`
 * flag, so only one request runs at a time and a pull on either list during a load is dropped. The
 * next page is requested when a touch scroll starts with the last row visible and more pages
 * remain. A response whose current_page is 1 clears that list and resets the stored care count;
 * the care list loads at start, the praise list when its tab is first chosen.
 */
package com.torsarex.coyotebio.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.SettingsHelper;
import com.torsarex.coyotebio.activity.BaseActivity;
import com.torsarex.coyotebio.activity.MainActivity;
import com.torsarex.coyotebio.adapter.CareAboutMeAdapter;
import com.torsarex.coyotebio.bean.CareMe;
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

public class CareAboutMeActivity extends BaseActivity implements OnRefreshListener, OnScrollListener, OnCheckedChangeListener {

    public static void actionStart(Context context) {
        Intent i = new Intent(context, CareAboutMeActivity.class);
        context.startActivity(i);
    }

    /**
     * When checked, each button shows its own swipe layout and hides the other; each is disabled
     * while its own list is loading.
     */
    private RadioButton rbCare, rbPraise;
    private SwipeRefreshLayout swipeLayout;
    private CareAboutMeAdapter mAdapter, mAdapterP;
    /**
     * Adapter data for the care and praise lists; pages are appended and the list is only cleared
     * when a page-1 response arrives.
     */
    private ArrayList<CareMe> mList = new ArrayList<CareMe>(), mListP = new ArrayList<CareMe>();
    /**
     * Index of the last row on screen, written by the scroll callbacks and compared with adapter
     * count - 1 to detect the bottom of the list.
     */
    private int lastVisibleIndex, lastVisibleIndexP;

    /**
     * pageCount comes from the server, currentPage is the last page requested (1-based), and each
     * request asks for 10 rows.
     */
    private int pageCount, currentPage = 1, countPerPage = 10;
    private int pageCountP, currentPageP = 1, countPerPageP = 10;
    /**
     * `loading` is shared by both lists; `isFrist` stays true until a praise response succeeds.
     */
    private boolean loading, isFrist = true;
    private SwipeRefreshLayout swipePraiseLayout;

    @Override
    protected void initView() {
        initToolbar("被关心", true);

        rbCare = (RadioButton) findViewById(R.id.rb_care);
        rbPraise = (RadioButton) findViewById(R.id.rb_praise);
        rbCare.setOnCheckedChangeListener(this);
        rbPraise.setOnCheckedChangeListener(this);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout_care);
        swipeLayout.setColorSchemeResources(R.color.global_color);
        swipeLayout.setOnRefreshListener(this);
        ListView listView = (ListView) $(R.id.listview_care);
        listView.setOnScrollListener(this);
        mAdapter = new CareAboutMeAdapter(this);
        listView.setAdapter(mAdapter);


        swipePraiseLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout_praise);
        swipePraiseLayout.setColorSchemeResources(R.color.global_color);
        // A pull on the praise list always restarts it from page 1, which clears the old rows once
        // the response arrives.
        swipePraiseLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                checkPraiseList(1);
            }
        });
        ListView listViewP = (ListView) $(R.id.listview_praise);
        mAdapterP = new CareAboutMeAdapter(this);
        listViewP.setAdapter(mAdapterP);
        listViewP.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: 10 rows with the last visible index 9 equal to count - 1, page 1 of 3,
                // nothing loading: currentPageP becomes 2 and page 2 is fetched.
                if ((scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && lastVisibleIndexP == mAdapterP.getCount() - 1)
                        && !loading && currentPageP < pageCountP) {
                    currentPageP++;
                    checkPraiseList(currentPageP);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible row 5 with 5 rows on screen gives a last index of 9.
                lastVisibleIndexP = firstVisibleItem + visibleItemCount - 1;
            }
        });
        // The listener is already attached, so this runs onCheckedChanged and shows the care
        // layout before the first care page is requested.
        rbCare.setChecked(true);
        checkCaredList(1);

        findViewById(R.id.title_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the button becoming checked drives the switch; calls with isChecked false do
        // nothing.
        if (isChecked) {
            if (rbCare.equals(buttonView)) {
                swipeLayout.setVisibility(View.VISIBLE);
                swipePraiseLayout.setVisibility(View.GONE);
            }
            if (rbPraise.equals(buttonView)) {
                // Until a praise load succeeds, every switch to this tab requests page 1 again;
                // afterwards the already loaded list is simply shown.
                if (isFrist) {
                    checkPraiseList(1);
                }
                swipeLayout.setVisibility(View.GONE);
                swipePraiseLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requests one page of the care list unless a load is running; success parses it through
     * analysis, and failure rolls back the page number and offers a retry.
     */
    private void checkCaredList(final int currentPage) {
        if (!loading) {
            rbCare.setEnabled(false);
            loading = true;
            // The posted runnable shows the spinner only if the request is still pending when it
            // runs, so a fast response does not leave the spinner on.
            swipeLayout.post(showSwipeRefresh);
            // The parameter shadows the field, so the field must be named through `this` to record
            // the requested page.
            this.currentPage = currentPage;
            String entity = NetworkPackageUtils.generateCheckCaredList(this, 1, currentPage, countPerPage);
            Global.get(this, "/user!request.action", entity, new MyJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    loading = false;
                    rbCare.setEnabled(true);
                    swipeLayout.setRefreshing(false);
                    try {
                        ResultData rd = new ResultData(response);
                        if (rd.isSuccess()) {
                            analysis(rd.getResult());
                        } else {
                            showMyDialog(rd.getMsg());
                        }
                    } catch (UserLoginInfoErrorException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode) {
                    loading = false;
                    rbCare.setEnabled(true);
                    swipeLayout.setRefreshing(false);
                    // The failed page is not counted as loaded, so the next scroll asks for it again.
                    CareAboutMeActivity.this.currentPage = currentPage - 1;
                    retryDialog(R.string.wangluoshibai, new Runnable() {
                        @Override
                        public void run() {
                            // The retry passes the same page number, which sets currentPage back
                            // to it.
                            checkCaredList(currentPage);
                        }
                    });
                }
            });
        } else {
            // A pull while the other list loads asks nothing, so its spinner stops here.
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * Praise counterpart of checkCaredList, using type flag 0, the praise page fields and the
     * praise spinner and button.
     */
    private void checkPraiseList(final int currentPage) {
        if (!loading) {
            loading = true;
            rbPraise.setEnabled(false);
            swipePraiseLayout.post(showSwipeRefresh2);
            this.currentPageP = currentPage;
            String entity = NetworkPackageUtils.generateCheckCaredList(this, 0, currentPage, countPerPageP);
            Global.get(this, "/user!request.action", entity, new MyJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    loading = false;
                    rbPraise.setEnabled(true);
                    swipePraiseLayout.setRefreshing(false);
                    try {
                        ResultData rd = new ResultData(response);
                        if (rd.isSuccess()) {
                            // Cleared only on a successful response, so a failed or rejected first
                            // load is retried the next time the praise tab is chosen.
                            isFrist = false;
                            analysisData(rd.getResult());
                        } else {
                            showMyDialog(rd.getMsg());
                        }
                    } catch (UserLoginInfoErrorException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode) {
                    loading = false;
                    rbPraise.setEnabled(true);
                    swipePraiseLayout.setRefreshing(false);
                    // The failed page is not counted as loaded, matching the care list.
                    CareAboutMeActivity.this.currentPageP = currentPage - 1;
                    retryDialog(R.string.wangluoshibai, new Runnable() {
                        @Override
                        public void run() {
                            checkPraiseList(currentPage);
                        }
                    });
                }
            });
        } else {
            swipePraiseLayout.setRefreshing(false);
        }
    }

    /**
     * Parses a praise page: stores page_count, resets on page 1, then appends each entry of "list"
     * decoded by Gson; a null result changes nothing.
     */
    private void analysisData(String result) {
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);

                // Read before "list"; if "list" is missing, getJSONArray throws and the page
                // count, and any clear done for page 1, are kept.
                pageCountP = json.optInt("page_count");
                if (json.optInt("current_page") == 1) {
                    // Both lists reset the same stored care count when their first page arrives.
                    SettingsHelper.setCareNum(this, "0");
                    mListP.clear();
                }
                JSONArray array = json.getJSONArray("list");
                Gson gson = new Gson();
                for (int i = 0; i < array.length(); i++) {
                    // Each array element is taken as a JSON string and mapped onto CareMe by Gson.
                    mListP.add(gson.fromJson(array.getString(i), CareMe.class));
                }
                // The adapter is given the same list object each time, then told to redraw.
                mAdapterP.setData(mListP);
                mAdapterP.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Care counterpart of analysisData, writing pageCount, mList and mAdapter.
     */
    private void analysis(String result) {
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);

                pageCount = json.optInt("page_count");
                if (json.optInt("current_page") == 1) {
                    SettingsHelper.setCareNum(this, "0");
                    mList.clear();
                }
                JSONArray array = json.getJSONArray("list");
                Gson gson = new Gson();
                for (int i = 0; i < array.length(); i++) {
                    mList.add(gson.fromJson(array.getString(i), CareMe.class));
                }
                mAdapter.setData(mList);
                mAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posted to the care swipe layout's queue; the `loading` check skips the spinner if the
     * response has already cleared the flag.
     */
    Runnable showSwipeRefresh = new Runnable() {
        @Override
        public void run() {
            if (loading) {
                swipeLayout.setRefreshing(true);
            }
        }
    };

    Runnable showSwipeRefresh2 = new Runnable() {
        @Override
        public void run() {
            if (loading) {
                swipePraiseLayout.setRefreshing(true);
            }
        }
    };

    /**
     * Back and the title-bar button both close this screen and open MainActivity with the extra
     * "comeTo" set to "care".
     */
    void onBack() {
        finish();
        startActivity(new Intent(this, MainActivity.class).putExtra("comeTo", "care"));
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_care_about_me);
    }

    /**
     * Pull-to-refresh on the care list restarts it from page 1.
     */
    @Override
    public void onRefresh() {
        checkCaredList(1);
    }

    /**
     * Care counterpart of the praise scroll check: it fetches the next page only at the bottom,
     * when idle and below pageCount.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if ((scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && lastVisibleIndex == mAdapter.getCount() - 1)
                && !loading && currentPage < pageCount) {
            currentPage++;
            checkCaredList(currentPage);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }
}
