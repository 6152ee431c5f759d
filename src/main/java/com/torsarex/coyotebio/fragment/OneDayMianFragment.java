/*
 * Shows a per-user record screen. When a logged-in user is stored, it sizes a container and places
 * a child fragment for the current uid in it; otherwise it shows a login prompt whose taps open
 * the login screen or a confirm dialog. A paged list of Patulin entries is fetched ten rows at a
 * time. showPatulin starts the first request when the list is empty, analysis merges each page
 * into mList and the adapter, and onScroll with onScrollChanged requests the next page once the
 * last row is visible. The "del_uid" broadcast, the child-switch result and onHiddenChanged all
 * rebuild the child fragment through replaceFragment, which also records uid.
 */
package com.torsarex.coyotebio.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.SettingsHelper;
import com.torsarex.coyotebio.activity.SwitchChildActivity;
import com.torsarex.coyotebio.activity.loginRegist.LoginActivity;
import com.torsarex.coyotebio.adapter.PatulinAdapter;
import com.torsarex.coyotebio.bean.Patulin;
import com.torsarex.coyotebio.bean.ResultData;
import com.torsarex.coyotebio.bean.UserInfo;
import com.torsarex.coyotebio.utils.MyJsonHttpResponseHandler;
import com.torsarex.coyotebio.utils.NetworkPackageUtils;
import com.torsarex.coyotebio.utils.UserLoginInfoErrorException;
import com.torsarex.coyotebio.utils.Util;
import com.torsarex.coyotebio.view.DecideScrollView;
import com.torsarex.coyotebio.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneDayMianFragment extends BaseFragment implements View.OnClickListener,AbsListView.OnScrollListener,DecideScrollView.OnScrollBottomListener{
	
	private DecideScrollView mScrollView;
	private MyListView mListView;
	private PatulinAdapter mAdapter;
	private List<Patulin> mList=new ArrayList<Patulin>();
	/**
	 * currentPage starts at 1 and is overwritten by the server's current_page in analysis.
	 * pageCount stays 0 until the first page arrives, so onScrollChanged asks for no further page
	 * before then.
	 */
	private int currentPage=1,pageCount;
	private int countPerPage=10;
	/**
	 * Index of the last row on screen, written by onScroll and read by onScrollChanged; e.g. first
	 * visible row 5 with 6 rows visible gives 10.
	 */
	private int lastVisibleIndex;
	/**
	 * True while a list request is in flight. It is set before the request and cleared in both
	 * callbacks, so getPatulinList drops any call made in between.
	 */
	private boolean load;
	private Button startRecord;
    private String uid;
    private LinearLayout oneday_nologin;
	/**
	 * Set by the receiver when the broadcast's del_uid matches the current uid, and consumed by
	 * onHiddenChanged.
	 */
	private boolean isHide;
	private boolean receiverRegistered;
	/**
	 * notsick is the included block holding the login prompt and start button. rootView is kept so
	 * onResume can pass it back to handleIsLogin.
	 */
	private View notsick,rootView;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_onedayonenote;
	}

	@Override
	protected void initView(View view) {
		initToolbar(R.string.yitianyiji, view);
		rootView=view;
		notsick=view.findViewById(R.id.include_notsick);
		oneday_nologin=(LinearLayout) notsick.findViewById(R.id.oneday_nologin);
		startRecord=(Button) notsick.findViewById(R.id.btn_start_record);
		
		handleIsLogin(view);
		
	}
	
	/**
	 * Runs from initView and again from onResume while the login prompt shows. Each logged-in run
	 * registers mReceiver and creates a new child fragment.
	 */
	private void handleIsLogin(View view){
		UserInfo user=SettingsHelper.getUserInfo(getActivity());
		
		if(user!=null && user.isLogin()){
			oneday_nologin.setVisibility(View.GONE);
			// The click hides the included block here and also sends a CLOSE_NOTSICK_LAYOUT
			// broadcast through the context.
			startRecord.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					notsick.setVisibility(View.GONE);
					Intent intent = new Intent();
					intent.setAction("CLOSE_NOTSICK_LAYOUT");
					mContext.sendBroadcast(intent);
				}
			});
			
			
			view.findViewById(R.id.title_left).setOnClickListener(this);
			mScrollView=(DecideScrollView) view.findViewById(R.id.scrollview);
			mScrollView.setOnScrollBottomListener(this);
			mListView=(MyListView) view.findViewById(R.id.listview);
			mListView.setOnScrollListener(OneDayMianFragment.this);
			mAdapter=new PatulinAdapter(getActivity());
			mListView.setAdapter(mAdapter);
			FrameLayout frame=(FrameLayout) view.findViewById(R.id.container);
			int Sheight=SettingsHelper.getScreenHeight(getActivity());
			int toolheight=Util.getSizeInPixels(49, getActivity());
			int statusheight=Util.getStatusBarHeight(getActivity());
			int tabheight=Util.getSizeInPixels(61, getActivity());
			// The container height is the screen height less the pixel sizes Util returns for 49
			// and 61 and the status bar height; e.g. 147, 183 and 72 on a 1920 px screen leave
			// 1518 px.
			frame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (Sheight-toolheight-statusheight-tabheight)));
			// user is already non-null in this branch, so this only reads uid and installs the
			// child fragment for it.
			if(user!=null){
				uid=user.getUid();
				replaceFragment(uid);	
			}
			
			IntentFilter filter=new IntentFilter();
			filter.addAction("del_uid");
			// The receiver is registered on the activity, and receiverRegistered records this for
			// onResume and onDestroyView.
			getActivity().registerReceiver(mReceiver, filter);
			receiverRegistered=true;
		}else{
			// Logged-out branch: tapping the prompt opens login, and the start button asks first
			// through a dialog.
			notsick.setVisibility(View.VISIBLE);
			oneday_nologin.setVisibility(View.VISIBLE);
			oneday_nologin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LoginActivity.ActionStart(mContext);;
				}
			});
			
			startRecord.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					buildMyDialog(0, R.string.login_is_or_not, android.R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LoginActivity.ActionStart(mContext);
							dialog.dismiss();
						}
					}, android.R.string.cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		// Only a logged-out view is re-read: the logged-in branch has registered mReceiver.
		if(!receiverRegistered){
			handleIsLogin(rootView);
		}
		super.onResume();
	}
	
	
		
	/**
	 * isOpen true just hides the list. Otherwise an empty list triggers a fetch of currentPage
	 * carrying y. A non-empty list is scrolled to y after layout through post, and y of 0 leaves
	 * the position unchanged.
	 */
	public void showPatulin(boolean isOpen,final float y){
		if(isOpen)
			mListView.setVisibility(View.GONE);
		else{
			mListView.setVisibility(View.VISIBLE);
			if(mList.isEmpty())
				getPatulinList(y,currentPage);
			else if(y!=0){
				mScrollView.post(new Runnable() {
					
					@Override
					public void run() {
						mScrollView.scrollTo(0, (int)y);
					}
				});
			}
		}
	}
	
	/**
	 * The currentPage parameter shadows the field, and the retry closure reuses the same page and
	 * y.
	 */
	private void getPatulinList(final float y,final int currentPage){
		if(!load){
			load=true;
			getLoadingDialog().show();
			String entity = NetworkPackageUtils.generateColdrexList(getActivity(),currentPage,countPerPage);
			Global.get(getActivity(), "/record!request.action", entity, new MyJsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					getLoadingDialog().dismiss();
					load = false;
					ResultData data;
					try {
						data = new ResultData(response);
						if(data.isSuccess()){
							analysis(data.getResult(),y);
						}else{
							showMyDialog(data.getMsg());
						}
					} catch (UserLoginInfoErrorException e) {
						// A login-info error is passed to the exception's excute with the context.
						// A JSON error is only printed, leaving the list as it was.
						e.excute(mContext);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void onFailure(int statusCode) {
					getLoadingDialog().dismiss();
					load = false;
					// The loading dialog is closed and load is cleared before the retry dialog, so
					// the retried getPatulinList is not dropped.
					retryDialog(R.string.wangluoshibai, new Runnable() {
						
						@Override
						public void run() {
							getPatulinList(y,currentPage);
						}
					});
				}
			});
		}
	}
	
	/**
	 * A null result does nothing. Page 1 replaces mList and later pages append; e.g. page 2 of 3
	 * with ten entries grows mList from 10 to 20. A non-empty list then goes through
	 * showPatulin(false, y) to restore the scroll position.
	 */
	protected void analysis(String result,float y) throws JSONException {
		if (result != null) {
			JSONObject json = new JSONObject(result);
			pageCount = json.getInt("page_count");
			currentPage = json.getInt("current_page");
			if (currentPage == 1) {
				mList.clear();
			}
			JSONArray array = json.getJSONArray("list");
			Gson gson=new Gson();
			for (int i = 0; i < array.length(); i++) {
				// Each array element is read as a JSON string and parsed into a Patulin by Gson.
				mList.add(gson.fromJson(array.getString(i), Patulin.class));
			}
			mAdapter.setData(mList);
			mAdapter.notifyDataSetChanged();
			// An empty answer is final: showPatulin would ask for it again.
			if (!mList.isEmpty()) {
				showPatulin(false, y);
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			// The child-switch screen opens with requestCodeSwitch and the current uid, and its
			// answer arrives in onActivityResult.
			SwitchChildActivity.actionStart(getActivity(),requestCodeSwitch,uid);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScrollChanged() {
		// A next page is fetched only when the last visible row is the adapter's last row, no
		// request is running and the server reported more pages; e.g. page 2 of 3 with row 19 of
		// 20 visible fetches page 3.
		if(lastVisibleIndex==mAdapter.getCount()-1&&!load&&currentPage<pageCount){
			currentPage++;
			getPatulinList(0,currentPage);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleIndex=firstVisibleItem+visibleItemCount-1;
	}
	
	//获取刷新界面的广播
	private BroadcastReceiver mReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// When the deleted uid is the one shown, the list is hidden, uid becomes the stored
			// user's uid, and isHide makes the next show rebuild the child fragment.
			if(intent.getStringExtra("del_uid")!=null&&intent.getStringExtra("del_uid").equals(uid)){
				UserInfo user=SettingsHelper.getUserInfo(getActivity());
				mListView.setVisibility(View.GONE);
				uid=user.getUid();
				isHide=true;
				
			}
			if(intent.getStringExtra("uid")!=null){
				if(intent.getStringExtra("uid").equals(uid)){
					
				}
			}
			
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case requestCodeSwitch://切换子女
			// Only an OK result with data rebuilds, using the uid extra as the new uid.
			if(Activity.RESULT_OK==resultCode&&null!=data){
				mListView.setVisibility(View.GONE);
				String uid=data.getStringExtra("uid");
				replaceFragment(uid);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Stores uid, then replaces the container's content with a fresh OneDayItemFragment carrying
	 * uid and isOpen false. commitAllowingStateLoss lets the commit go through even after the
	 * state has been saved, e.g. when called from the receiver.
	 */
	private void replaceFragment(String uid){
		this.uid=uid;
		OneDayItemFragment itemFragment=new OneDayItemFragment();
		Bundle bundle=new Bundle();
		bundle.putString("uid", uid);
		bundle.putBoolean("isOpen", false);
		itemFragment.setArguments(bundle);
		getChildFragmentManager().beginTransaction().replace(R.id.container, itemFragment).commitAllowingStateLoss();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {//将要显示执行
		super.onHiddenChanged(hidden);
		if(!hidden){
			// Rebuilds only after the deleted-uid broadcast has set isHide, once.
			if(isHide){
				isHide=false;
				replaceFragment(uid);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so the
		// flag gates this call.
		if(receiverRegistered){
			getActivity().unregisterReceiver(mReceiver);
			receiverRegistered=false;
		}
	}
}
