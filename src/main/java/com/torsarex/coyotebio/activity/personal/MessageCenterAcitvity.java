/*
 * Message centre with two swipe-to-refresh, paged lists, system messages and friend requests,
 * switched by two radio buttons. Each list has its own current page, page count, adapter and
 * backing list, but a single loading flag is shared. So only one of the two loaders runs at a
 * time, and the other tab's button is disabled until it finishes. getSysMessage and
 * getFriendMessage send the same paged request with type 0 or 1, and analysis or analysisData then
 * replace or extend the list depending on the returned current page. operate and czRequest answer
 * a friend request and update its row in place.
 */
package com.torsarex.coyotebio.activity.personal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.BaseActivity;
import com.torsarex.coyotebio.adapter.MessageCenterAdapter;
import com.torsarex.coyotebio.bean.MessageBean;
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

public class MessageCenterAcitvity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * System-message rows; mListF below holds the friend-request rows that operate and czRequest
	 * index by position.
	 */
	private List<MessageBean> mList = new ArrayList<MessageBean>();
	private List<MessageBean> mListF = new ArrayList<MessageBean>();
	private MessageCenterAdapter adapter, adapterF;
	private RadioButton rbSystem, rbFreinds;
	private ListView mListView, mListViewF;
	private SwipeRefreshLayout refreshSystemLayout, refreshFreindLayout;
    private View tipsView;
    /**
     * Index of the last row on screen, updated on every scroll and compared with the adapter count
     * to detect that the end was reached.
     */
    private int lastVisibleIndex, lastVisibleIndexF;
    /**
     * Stays true until a friend-message load succeeds, so until then each switch to the friend tab
     * hides the tips view and fetches page 1 again.
     */
    private boolean isFrist = true;
    /**
     * Shared by both tabs: set before a request and cleared in either callback, it blocks a second
     * load and any page advance while one is running.
     */
    private boolean loading;
    /**
     * 1-based page to request next. The page counts come from "page_count" in a reply and stay 0
     * before the first reply, so no page advance can happen until then.
     */
    private int currentPage = 1, currentPageF = 1;
    private int pageCount, pageCountF;
    private int countPerPage = 10 ,countPerPageF = 10;
	
	public static void actionStart(final Context context, int unreadfriendrequest){
		Intent i = new Intent(context, MessageCenterAcitvity.class);
		i.putExtra("unreadfriendrequest", unreadfriendrequest);
		context.startActivity(i);
	}
	
	@Override
	protected void initView() {
		initToolbar("消息中心", true);
		
		rbSystem = (RadioButton)findViewById(R.id.rb_message_system);
		rbFreinds = (RadioButton)findViewById(R.id.rb_message_friends);
		rbSystem.setOnCheckedChangeListener(this);
		rbFreinds.setOnCheckedChangeListener(this);
		
		refreshSystemLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_message_system);
		refreshSystemLayout.setColorSchemeResources(R.color.global_color);
		refreshSystemLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts at page 1, and analysis then clears the list because
				// the reply's current_page is 1; while another load runs, getSysMessage sends
				// nothing.
				currentPage = 1;
				getSysMessage();
			}
		});
		mListView = (ListView) findViewById(R.id.listview_message_system);
		adapter = new MessageCenterAdapter(this);
		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs when a touch scroll starts on the last row. For example, with 10 per page
				// and page_count 3, after page 1 the adapter holds 10 rows, the last visible index
				// is 9 (equal to 10-1) and currentPage 1 < 3, so page 2 is requested and appended.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL
						&& lastVisibleIndex == adapter.getCount() - 1
						&& loading == false
						&& currentPage < pageCount) {
					currentPage++;
					getSysMessage();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, if the first visible row is 6 and 4 rows are visible, the last
				// visible index is 9.
				lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});

		refreshFreindLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_message_friends);
		refreshFreindLayout.setColorSchemeResources(R.color.global_color);
		refreshFreindLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				currentPageF = 1;
				getFriendMessage();
			}
		});
		mListViewF = (ListView) findViewById(R.id.listview_message_friends);
		adapterF = new MessageCenterAdapter(this);
		mListViewF.setAdapter(adapterF);
		mListViewF.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL
						&& lastVisibleIndexF == adapterF.getCount() - 1
						&& loading == false
						&& currentPageF < pageCountF) {
					currentPageF++;
					getFriendMessage();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastVisibleIndexF = firstVisibleItem + visibleItemCount - 1;
			}
		});
		tipsView = findViewById(R.id.view_tips);
		// The tips view appears only when the caller passes a positive count of unread friend
		// requests.
		if (getIntent().getIntExtra("unreadfriendrequest", 0) > 0) {
			tipsView.setVisibility(View.VISIBLE);
		}
		// Checking the button runs onCheckedChanged, which shows the system list; the first page
		// is then fetched here, since the system branch there does not load anything.
		rbSystem.setChecked(true);
		getSysMessage();
	  }
	 
	  @Override
	  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		  // Only the newly checked button is handled; the button being unchecked also calls here
		  // with isChecked false and is ignored.
		  if (isChecked) {
			  if (rbSystem.equals(buttonView)) {
				  refreshSystemLayout.setVisibility(View.VISIBLE);
				  refreshFreindLayout.setVisibility(View.GONE);
			  }
			  if (rbFreinds.equals(buttonView)) {
				  if(isFrist)
				  {
					  tipsView.setVisibility(View.GONE);
					  currentPageF = 1;
					  getFriendMessage();
				  }
				  refreshSystemLayout.setVisibility(View.GONE);
				  refreshFreindLayout.setVisibility(View.VISIBLE);
			  }
		  }
		  
	  }
	 
	  /**
	   * Posted rather than run directly, and it checks loading again, so a reply that arrives
	   * before it runs leaves the spinner off.
	   */
	  Runnable showSwipeRefresh = new Runnable() {
		  @Override
		  public void run() {
			  if( loading ){
				  refreshSystemLayout.setRefreshing(true);
			  }
		  }
	  };
	 
	  /**
	   * 获取系统消息列表
	   */
	  private void getSysMessage() {
		  if (loading == false) {
			  // Disabling the friend button keeps the user on this tab while the shared flag is
			  // set; both callbacks enable it again.
			  rbFreinds.setEnabled(false);
			  loading = true;
			  refreshSystemLayout.post(showSwipeRefresh);
			  String entity = NetworkPackageUtils.generateGetSysMessage(this, 0, currentPage, countPerPage);
			  Global.get(this, "/order!request.action", entity,
					  new MyJsonHttpResponseHandler() {
						  @Override
						  public void onSuccess(int statusCode,
								  Header[] headers,
								  JSONObject response) {
							    // The flag, spinner and friend button are reset before parsing, so
							    // a parse or login error can't leave the tabs locked.
							    loading = false;
								refreshSystemLayout.setRefreshing(false);
								rbFreinds.setEnabled(true);
							  try {
								  ResultData data = new ResultData(response);
								  if (data.isSuccess()) {
									  analysis(data.getResult());
								  } else {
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
							  refreshSystemLayout.setRefreshing(false);
							  rbFreinds.setEnabled(true);
							  retryDialog(R.string.wangluoshibai,
									  new Runnable() {

										  @Override
										  public void run() {
											  // The retry uses currentPage as it stands, so a
											  // failed page 2 is requested again rather than page
											  // 1.
											  getSysMessage();
										  }
	 
									  });
						  }
					  });
		  }
	  }
	 
	  private void getFriendMessage() {
		  if (loading == false) {
			  rbSystem.setEnabled(false);
			  loading = true;
			  refreshFreindLayout.post(showSwipeRefresh2);

			  // Same builder as for system messages but with type 1; the reply is read in the same
			  // page_count / current_page / list shape.
			  String entity = NetworkPackageUtils.generateGetSysMessage(this, 1, currentPageF, countPerPageF);
			  Global.get(this, "/order!request.action", entity,
					  new MyJsonHttpResponseHandler() {
						  @Override
						  public void onSuccess(int statusCode,
								  Header[] headers,
								  JSONObject response) {
							  loading = false;
								refreshFreindLayout.setRefreshing(false);
							  rbSystem.setEnabled(true);
							  try {
								  ResultData data = new ResultData(response);
								  if (data.isSuccess()) {
									  analysisData(data.getResult());
									  // Cleared only after a successful parse, so a failed or
									  // rejected first load lets the next switch to this tab fetch
									  // again.
									  isFrist = false;
								  } else {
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
							  refreshFreindLayout.setRefreshing(false);
							  rbSystem.setEnabled(true);
							  retryDialog(R.string.wangluoshibai,
									  new Runnable() {
										  @Override
										  public void run() {
											  getFriendMessage();
										  }
	 
									  });
						  }
					  });
		  }
	  }
	  
	  Runnable showSwipeRefresh2 = new Runnable() {
		  @Override
		  public void run() {
			  if( loading ){
				  refreshFreindLayout.setRefreshing(true);
			  }
		  }
	  };
	 
	  protected void analysis(String result) throws JSONException {
		  if (result != null) {
			  JSONObject json = new JSONObject(result);
			  // page_count, current_page and list are all required, and a missing one throws
			  // JSONException, which the request handler catches; page 1 replaces the list and
			  // later pages are appended.
			  pageCount = json.getInt("page_count");
			  if (json.getInt("current_page") == 1) {
				  mList.clear();
			  }
			  JSONArray array = json.getJSONArray("list");
			  Gson gson = new Gson();
			  for (int i = 0; i < array.length(); i++) {
				  mList.add(gson.fromJson(array.getString(i), MessageBean.class));
			  }
			  
			  adapter.setData(mList);
			  adapter.notifyDataSetChanged();
		  }
	  }
	 
	  protected void analysisData(String result) throws JSONException {
		  if (result != null) {
			  JSONObject json = new JSONObject(result);
			  pageCountF = json.getInt("page_count");
			  if (json.getInt("current_page") == 1) {
				  mListF.clear();
			  }
			  JSONArray array = json.getJSONArray("list");
			  Gson gson = new Gson();
			  for (int i = 0; i < array.length(); i++) {
				  mListF.add(gson.fromJson(array.getString(i), MessageBean.class));
			  }
			  
			  adapterF.setData(mListF);
			  adapterF.notifyDataSetChanged();
		  }
	  }
	 
	  /**
	   * position indexes mListF; the dialog's positive button sends type 0 and its negative button
	   * type 1 to czRequest.
	   */
	  public void operate(final int position){
		  final MessageBean bean = mListF.get(position);
		  new AlertDialog.Builder(this)
		  .setMessage(bean.getName()+"请求添加您为好友")
		  .setPositiveButton("同意", new DialogInterface.OnClickListener() {
			  @Override
			  public void onClick(DialogInterface dialog,int which) {
				  dialog.dismiss();
				  czRequest( bean.getUserid(), bean.getRequestid(), 0, position);
			  }
		  }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {

			  @Override
			  public void onClick(DialogInterface dialog, int which) {
				  dialog.dismiss();
				  czRequest( bean.getUserid(), bean.getRequestid(), 1, position);
			  }
		  })
		  .create().show();
	  }
	  
	  void czRequest(final String fid, final String rid, final int type, final int position) {
			getLoadingDialog().show();
			String entity = NetworkPackageUtils.generateCZRequest(this, fid, rid, type);
			Global.get(this, "/user!request.action", entity, new MyJsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					getLoadingDialog().dismiss();
					try {
						ResultData data = new ResultData(response);
						if( data.isSuccess() ){
							// The row's state becomes type+1 as a string, "1" after agreeing and
							// "2" after refusing, so the row updates without reloading the list.
							mListF.get(position).setState(type+1 + "");
							
							adapterF.notifyDataSetChanged();
						}else{
							showMyDialog(data.getMsg());
						}
					} catch (UserLoginInfoErrorException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode) {
					getLoadingDialog().dismiss();
					// The retry resends the same answer for the same row position.
					retryDialog(R.string.wangluoshibai, new Runnable() {
						@Override
						public void run() {
							czRequest(fid, rid, type, position);
						}
					});
				}
			});
		}


	@Override
	protected void setContentView() {
		
		setContentView(R.layout.activity_message_center);
	}
}
