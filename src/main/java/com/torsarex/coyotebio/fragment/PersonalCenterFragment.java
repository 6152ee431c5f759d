/*
 * Shows the user's profile area. With a logged-in stored user it fills name, signature, avatar and
 * QR image, then fetches counts from "/user!request.action"; otherwise it hides the counts and
 * shows a login prompt. handlerIsLogin picks between these states and runs from initView and again
 * on every onResume, so the screen follows login changes. Unread cared counts appear both in
 * tipsNum and in mainDot, a view from the host activity. showDot fills them from the stored care
 * count, and analysisData overwrites them from the server answer. Every menu click except settings
 * checks login first and otherwise offers a dialog leading to login.
 */
package com.torsarex.coyotebio.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.SettingsHelper;
import com.torsarex.coyotebio.activity.loginRegist.LoginActivity;
import com.torsarex.coyotebio.activity.onekeytest.OneKeyActivity;
import com.torsarex.coyotebio.activity.personal.CareAboutMeActivity;
import com.torsarex.coyotebio.activity.personal.ChildManageActivity;
import com.torsarex.coyotebio.activity.personal.DetectingRecordActivity;
import com.torsarex.coyotebio.activity.personal.DetectingResultActivity;
import com.torsarex.coyotebio.activity.personal.MessageCenterAcitvity;
import com.torsarex.coyotebio.activity.personal.OrderActivity;
import com.torsarex.coyotebio.activity.personal.PathographyActivity;
import com.torsarex.coyotebio.activity.personal.ProfileActivity;
import com.torsarex.coyotebio.activity.personal.QRCodeActivity;
import com.torsarex.coyotebio.activity.personal.SettingActivity;
import com.torsarex.coyotebio.bean.ResultData;
import com.torsarex.coyotebio.bean.UserInfo;
import com.torsarex.coyotebio.utils.MyJsonHttpResponseHandler;
import com.torsarex.coyotebio.utils.NetworkPackageUtils;
import com.torsarex.coyotebio.utils.UserLoginInfoErrorException;
import com.torsarex.coyotebio.utils.Util;
import com.torsarex.coyotebio.view.RoundedImageView;
import com.squareup.picasso.Picasso;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener{

    private RoundedImageView header;
	private TextView username,signature;
    private ImageView qrcode;
	private LinearLayout person_nologin;
    private RelativeLayout rl_profile;
	/**
	 * True until the first successful info fetch. While true, requests show a loading dialog and
	 * failures offer a retry; after that, fetches run without a dialog and failures change nothing
	 * on screen.
	 */
	private boolean isLoading=true;
	private TextView textViewRecordNum,textViewPathographyNum,textViewCareNum;
    /**
     * mainDot is found in the activity's layout, not in this fragment's view.
     */
    private TextView tipsNum,mainDot;
	private View tipsView;
	/**
	 * Unread friend request count from the last info answer, passed on to the message center.
	 */
	int unreadfriendrequest;
	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_personal_center;
	}
	/**
	 * Finds the header views; it must run before handlerIsLogin, which writes to them.
	 */
	private void init(View view){
		header= (RoundedImageView) view.findViewById(R.id.imageview_header);
		username=(TextView) view.findViewById(R.id.textview_username);
		signature=(TextView) view.findViewById(R.id.textview_signature);
		qrcode=(ImageView) view.findViewById(R.id.imageview_qrcode_scan);
	}
	
	/**
	 * Logged in: the counts and profile row are shown and filled from the stored UserInfo, the
	 * badge is refreshed from the stored count, and fresh counts are requested. Logged out: the
	 * counts and profile row are hidden and the prompt opens login.
	 */
	private void handlerIsLogin(){
		UserInfo user=SettingsHelper.getUserInfo(getActivity());
		if(user!=null && user.isLogin()){
			tipsNum.setVisibility(View.VISIBLE);
			textViewRecordNum.setVisibility(View.VISIBLE);
			textViewPathographyNum.setVisibility(View.VISIBLE);
			textViewCareNum.setVisibility(View.VISIBLE);
			person_nologin.setVisibility(View.GONE);
			rl_profile.setVisibility(View.VISIBLE);
            Util.setHeader(getActivity(),user.getPhotopath(),header);
			username.setText(user.getName());
			signature.setText(user.getSays());
            qrcode.setOnClickListener(this);
            // Picasso loads the QR image from the user's value, using the scan icon both as
            // placeholder and on error.
            Picasso.with(getActivity()).load(user.getTowdbarcode()).placeholder(R.drawable.icon_qrcode_scan)
                    .error(R.drawable.icon_qrcode_scan).into(qrcode);
			showDot();
			getMyInfo();
		}else {
			tipsNum.setVisibility(View.GONE);
			textViewRecordNum.setVisibility(View.GONE);
			textViewPathographyNum.setVisibility(View.GONE);
			textViewCareNum.setVisibility(View.GONE);
			person_nologin.setVisibility(View.VISIBLE);
			rl_profile.setVisibility(View.GONE);
			person_nologin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LoginActivity.ActionStart(mContext);
				}
			});
		}
	}

	@Override
	protected void initView(View view) {
		initToolbar(R.string.wode, view);
		init(view);
		person_nologin=(LinearLayout) view.findViewById(R.id.person_nologin);
		rl_profile=(RelativeLayout) view.findViewById(R.id.rl_profile);
        textViewRecordNum = (TextView) view.findViewById(R.id.record_num);
        textViewPathographyNum = (TextView) view.findViewById(R.id.pathography_num);
        textViewCareNum = (TextView) view.findViewById(R.id.care_num);
		tipsNum=(TextView) view.findViewById(R.id.tips_num);
		tipsView=view.findViewById(R.id.view_tips);
		// Looked up through getActivity(), so the activity layout must contain tips_dot, or later
		// setVisibility calls on it fail.
		mainDot = (TextView) getActivity().findViewById(R.id.tips_dot);
		handlerIsLogin();
		setListener(view);
	}

	private void setListener(View view){
		view.findViewById(R.id.rl_profile).setOnClickListener(this);
		view.findViewById(R.id.detecting_record).setOnClickListener(this);
		view.findViewById(R.id.pathography).setOnClickListener(this);
		view.findViewById(R.id.care_about_me).setOnClickListener(this);
		LinearLayout ll=(LinearLayout) view.findViewById(R.id.btn_layout);
		// Only even-indexed children of btn_layout get the listener; e.g. with seven children, 0,
		// 2, 4 and 6 respond and the odd ones get none.
		for (int i = 0; i < ll.getChildCount(); i++) {
			if(i%2==0)ll.getChildAt(i).setOnClickListener(this);
		}
	}

	
	@Override
	public void onStart() {
		// The "showDot" receiver is registered here and unregistered in onStop, so it is active
		// only between those two calls.
		IntentFilter filter=new IntentFilter();
		filter.addAction("showDot");
		getActivity().registerReceiver(mReceiver, filter);
		super.onStart();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment is shown again to a logged-in user, the counts are fetched again.
		if(!hidden){
			UserInfo user=SettingsHelper.getUserInfo(getActivity());
			if(user!=null && user.isLogin())
				getMyInfo();
		}
	}
	
	@Override
	public void onResume() {
		// showDot runs here only when the fragment is not visible. handlerIsLogin runs on every
		// resume and, for a logged-in user, calls showDot and getMyInfo itself.
		if(!isVisible()){
			showDot();
		}
		handlerIsLogin();
		
		super.onResume();
	}
	
	@Override
	public void onStop() {
		// Mirrors the registration in onStart.
		getActivity().unregisterReceiver(mReceiver);
		super.onStop();
	}
	
	/**
	 * A stored care count of "0", which is also the default, hides both badges. Any other string
	 * is shown as it is in both.
	 */
	private void showDot(){
		String careCount = SettingsHelper.getCareNum(getActivity(), "0");
		if(careCount.equals("0")){
			tipsNum.setVisibility(View.GONE);
			mainDot.setVisibility(View.GONE);;
		}else{
			tipsNum.setVisibility(View.VISIBLE);
			tipsNum.setText(careCount);
			mainDot.setVisibility(View.VISIBLE);
			mainDot.setText(careCount);
		}
	}
	
	/**
	 * Any "showDot" broadcast re-reads the stored count into the badges.
	 */
	BroadcastReceiver mReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			showDot();
		}
	};

	public void onClick(View v) {
        // The user is read once per click, and every login check below uses it.
        UserInfo user=SettingsHelper.getUserInfo(getActivity());
		switch (v.getId()) {
		case R.id.rl_profile:
            if(user!=null && user.isLogin())
			ProfileActivity.actionStart(getActivity(),requestCodeProfile);
            else ToastDialog();
			break;
		case R.id.detecting_record://检测记录
            if(user!=null && user.isLogin())
			DetectingRecordActivity.actionStart(getActivity());
            else ToastDialog();
			break;
		case R.id.pathography://我的病历
            if(user!=null && user.isLogin())
			PathographyActivity.actionStart(getActivity());
            else ToastDialog();
			break;
		case R.id.care_about_me://关爱我的
            if(user!=null && user.isLogin())
			CareAboutMeActivity.actionStart(getActivity());
            else ToastDialog();
			break;
		case R.id.btn_mychild:
            if(user!=null && user.isLogin())
			ChildManageActivity.actionStart(getActivity());
            else ToastDialog();
			break;
		case R.id.btn_myorder:
            if(user!=null && user.isLogin())
			OrderActivity.actionStart(getActivity());
            else ToastDialog();
			break;
		case R.id.btn_newdete://最新检测
            if(user!=null && user.isLogin()){
            	Intent intent = new Intent(getActivity(), OneKeyActivity.class);
                startActivity(intent);
            }
            else ToastDialog();
			break;
		case R.id.btn_resdete:
            if(user!=null && user.isLogin()) DetectingResultActivity.actionStart(getActivity());
            else ToastDialog();
			break;
		case R.id.btn_message:
            if(user!=null && user.isLogin()) MessageCenterAcitvity.actionStart(getActivity(), unreadfriendrequest);
            else ToastDialog();
			break;
		case R.id.btn_setting:
            SettingActivity.actionStart(getActivity());
			break;

        case R.id.imageview_qrcode_scan:
            if(user!=null && user.isLogin())  QRCodeActivity.actionStart(getActivity());
		    else ToastDialog();
			break;

		default:
			break;
		}
	}
	/**
	 * Confirm dialog: OK opens login and dismisses, and Cancel only dismisses.
	 */
	private void ToastDialog(){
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
	
	private void getMyInfo(){
		// The loading dialog appears only before the first success, matching the dismiss checks in
		// both callbacks.
		if(isLoading)getLoadingDialog().show();
		String entity=NetworkPackageUtils.generateMyInfo(mContext);	
		Global.get(getActivity(), "/user!request.action", entity, new MyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if(isLoading)getLoadingDialog().dismiss();
				try {
					ResultData data=new ResultData(response);
					if(data.isSuccess()){
						analysisData(data.getResult());
						// isLoading is cleared only after a successful answer has been applied, so
						// earlier failures keep the retry path.
						isLoading=false;
					}else{
						showMyDialog(data.getMsg());
					}
				} catch (UserLoginInfoErrorException e) {
					// A login-info error is only printed here.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode) {
				// A retry is offered only while isLoading is still true; after one success, a
				// failure leaves the screen unchanged.
				if(isLoading){
					getLoadingDialog().dismiss();
					retryDialog(R.string.wangluoshibai, new Runnable() {
						
						@Override
						public void run() {
							getMyInfo();
						}
					});	
				}
			}
		});
	}
	
	/**
	 * The three counts get a "次" suffix. A positive unreadcaredcount is shown in both badges;
	 * otherwise both are hidden and "0" is stored, so later showDot calls keep them hidden.
	 * tipsView shows when unreadsysmessage plus unreadfriendrequest is above zero, e.g. 0 and 2
	 * give 2. A JSON error stops at the failing key and is printed.
	 */
	protected void analysisData(String result) {
		try {
			JSONObject json=new JSONObject(result);
			textViewRecordNum.setText(json.getString("jccount") + "次");
            textViewPathographyNum.setText(json.getString("illrecordcount") + "次");
            textViewCareNum.setText(json.getString("caredcount") + "次");
			if(json.getInt("unreadcaredcount")>0){
				tipsNum.setVisibility(View.VISIBLE);
				tipsNum.setText(json.getString("unreadcaredcount"));
				mainDot.setVisibility(View.VISIBLE);
				mainDot.setText(json.getString("unreadcaredcount"));
			}else {
				tipsNum.setVisibility(View.GONE);
				mainDot.setVisibility(View.GONE);
				// getActivity() is null once the fragment is detached, so storing is skipped then.
				if(getActivity() != null){
					SettingsHelper.setCareNum(getActivity().getApplicationContext(), "0");
				}
			}
			int unreadsysmessage=json.getInt("unreadsysmessage");
			unreadfriendrequest=json.getInt("unreadfriendrequest");
			if(unreadsysmessage+unreadfriendrequest>0){
				tipsView.setVisibility(View.VISIBLE);
			}else {
				tipsView.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An empty photo path keeps the existing photo. The merged user is saved before the header
        // is refreshed.
        if(requestCode==requestCodeProfile&&resultCode==Activity.RESULT_OK&&data!=null&&getActivity()!=null){
            UserInfo user=SettingsHelper.getUserInfo(getActivity());
            // The profile screen's extras overwrite the stored user's name and signature.
            user.setName(data.getStringExtra("name"));
            String path =data.getStringExtra("photo");
            if(!path.equals(""))
                user.setPhotopath(path);
            user.setSays(data.getStringExtra("sign"));
            // A gender of "男" maps to sex "0"; anything else, including a missing extra, maps to
            // "1".
            user.setSex("男".equals(data.getStringExtra("gender"))?"0":"1");
            SettingsHelper.setUserInfo(getActivity(), user);
            Util.setHeader(getActivity(), user.getPhotopath(), header);
            username.setText(user.getName());
            signature.setText(user.getSays());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
