/*
 * Home screen with five tabs in a RadioGroup. Checking a tab shows its fragment and hides the
 * others; each fragment is created lazily and cached by button id. The unread-care count is
 * fetched from the server in initView when a user is logged in, stored through SettingsHelper and
 * shown in tipsDot. onResume and any "showDot" broadcast redisplay the stored value. The "comeTo"
 * extra picks the starting tab on create and on onNewIntent. Back asks for confirmation and then
 * broadcasts close-all.
 */
package com.torsarex.coyotebio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.SettingsHelper;
import com.torsarex.coyotebio.bean.ResultData;
import com.torsarex.coyotebio.bean.UserInfo;
import com.torsarex.coyotebio.fragment.BaseFragment;
import com.torsarex.coyotebio.fragment.Bigscience;
import com.torsarex.coyotebio.fragment.FriendsFragment;
import com.torsarex.coyotebio.fragment.HomeFragment;
import com.torsarex.coyotebio.fragment.OneDayMianFragment;
import com.torsarex.coyotebio.fragment.PersonalCenterFragment;
import com.torsarex.coyotebio.utils.MyJsonHttpResponseHandler;
import com.torsarex.coyotebio.utils.NetworkPackageUtils;
import com.torsarex.coyotebio.utils.UserLoginInfoErrorException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主Activity, 处理布局显示
 * @ClassName: MainActivity
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup tabGroup;
	private RadioButton tabButton1, tabButton5;
	private TextView tipsDot;
	/**
	 * Keyed by the tab button id; the capacity is sized to the five tabs.
	 */
	private SparseArray<BaseFragment> fragments = new SparseArray<BaseFragment>(5);

	public static void actionStart(Context context) {
		Intent i = new Intent(context, MainActivity.class);
		context.startActivity(i);
	}
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_main);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that initTab reads the new extras.
		setIntent(intent);
		initTab();
	}
	@Override
	protected void initView() {
		//第一次进入显示提示界面
		if(SettingsHelper.getIsFirst(getContext())){
			final View tips = findViewById(R.id.hometips);
			tips.setVisibility(View.VISIBLE);
			tips.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SettingsHelper.setIsFirst(getContext(), false);
					tips.setVisibility(View.GONE);
				}
			});
		}
		
		tabGroup = (RadioGroup)findViewById(R.id.tab_layout);
		// The listener is set before initTab, so checking the starting tab already triggers
		// showFragment.
		tabGroup.setOnCheckedChangeListener(this);
		tabButton1 = (RadioButton)findViewById(R.id.tab_bt1);
		tabButton5 = (RadioButton) findViewById(R.id.tab_bt5);
		tipsDot = (TextView) findViewById(R.id.tips_dot);
		initTab();
		IntentFilter baseIntentFilter = new IntentFilter();
		baseIntentFilter.addAction("showDot");
		// Unregistered in onDestroy. Any "showDot" broadcast refreshes the dot from the stored
		// count.
		registerReceiver(mReceiver, baseIntentFilter);
		// 加载我的, 目的为了接收未读关心数
		UserInfo user = SettingsHelper.getUserInfo(this);
		if (user != null && user.isLogin()) {
			// 请求数据
			getMyInfo();
		}
	}
	private void initTab(){
		// A null extra checks tab_bt1. "care" checks tab_bt5. Any other value leaves the selection
		// unchanged. Removing the extra makes a later call with this same intent fall back to
		// tab_bt1.
		String str = getIntent().getStringExtra("comeTo");
		if(str==null){
			tabButton1.setChecked(true);
		}else if (str.equals("care")) {
			tabButton5.setChecked(true);
		}
		getIntent().removeExtra("comeTo");
	}
	/** 获取我的信息 */
	private void getMyInfo(){
		String entity = NetworkPackageUtils.generateMyInfo(MainActivity.this);
		Global.get(MainActivity.this, "/user!request.action", entity,
				new MyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				ResultData data;
				try {
					// Parsing may throw UserLoginInfoErrorException or JSONException. Both are
					// only printed, and the dot keeps its previous state.
					data = new ResultData(response);
					// 判断result是否是成功
					if(data.isSuccess()){
						analysisData(data.getResult());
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
			}
		});
	}
	protected void analysisData(String result) throws JSONException {
		JSONObject json = new JSONObject(result);
		// getInt throws JSONException if the key is missing. The count is stored, so onResume's
		// showDot() keeps showing it.
		if (json.getInt("unreadcaredcount") > 0) {
			// Example: a count of 3 shows "3" and stores "3". A count of 0 or below hides the dot
			// and stores "0".
			tipsDot.setVisibility(View.VISIBLE);
			tipsDot.setText(json.getString("unreadcaredcount"));
			SettingsHelper.setCareNum(MainActivity.this, json.getString("unreadcaredcount"));
		} else {
			tipsDot.setVisibility(View.GONE);
			SettingsHelper.setCareNum(MainActivity.this, "0");
		}
	}
	@Override
	protected void onResume() {
		// Refreshes the dot from the stored count each time the screen returns.
		showDot();
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	/**
	 * 显示红点
	 */
	private void showDot() {
		// With nothing stored, the default "0" keeps the dot hidden.
		String number = SettingsHelper.getCareNum(this, "0");
		if (number.equals("0")) {
			tipsDot.setVisibility(View.GONE);
		} else {
			tipsDot.setVisibility(View.VISIBLE);
			tipsDot.setText(number);
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Walks every child of the group. Example: checking tab_bt3 shows its fragment and hides
		// tabs 1, 2, 4 and 5 wherever they are visible.
		for(int i = 0; i < group.getChildCount(); i++) {
			int childId = group.getChildAt(i).getId();
			if (childId == checkedId) {
				showFragment(checkedId);
			} else {
				hideFragment(childId);
			}
		}
	}
	private void showFragment(int checkedId) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		BaseFragment fragment = getFragment(checkedId);
		// The first show adds the fragment into main_framelayout. Later shows only unhide it,
		// which keeps its state.
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(R.id.main_framelayout, fragment);
		}
		ft.commit();
	}
	private void hideFragment(int checkedId) {
		// Only a fragment that is cached, added and visible gets a hide transaction.
		if (fragments.get(checkedId) != null && fragments.get(checkedId).isAdded() && fragments.get(checkedId).isVisible()) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.hide(fragments.get(checkedId));
			ft.commit();
		}
	}
	private BaseFragment getFragment(int checkedId) {
		// An id outside the five cases stores nothing and returns null.
		if (fragments.get(checkedId) == null) {
			switch (checkedId) {
			case R.id.tab_bt1:
				fragments.put(checkedId, new HomeFragment());
				break;
			case R.id.tab_bt2:
				fragments.put(checkedId, new OneDayMianFragment());
				break;
			case R.id.tab_bt3:
				fragments.put(checkedId, new Bigscience());
				break;
			case R.id.tab_bt4:
				fragments.put(checkedId, new FriendsFragment());
				break;
			case R.id.tab_bt5:
				fragments.put(checkedId, new PersonalCenterFragment());
				break;
			}
		}
		return fragments.get(checkedId);
	}
	@Override
	public void onBackPressed() {
		this.buildMyDialog(0, R.string.quedingtuichu,android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						// Reaches every BaseActivity receiver, including this one's, so all open
						// screens finish.
						sendBroadcast(new Intent(Global.RECEIVER_CLOSE_ALL_ACTIVITY));
					}
				},android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				}).show();

	}
	//接受广播
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// 自定义接受者
		@Override
		public void onReceive(Context context, Intent intent) {
			showDot();
		}
    };

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 11) {
			// Request code 11 is forwarded to the tab_bt5 fragment and 12 to the tab_bt2 fragment.
			// getFragment creates the fragment if that tab was never opened.
			getFragment(R.id.tab_bt5).onActivityResult(requestCode, resultCode, data);
		}
		if(requestCode == 12){
			getFragment(R.id.tab_bt2).onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
