/*
 * Base class for the app's screens. onCreate runs a fixed order: drop the window title, store the
 * context, call the subclass's setContentView and initView hooks, apply the translucent status bar
 * to whatever title bar initView located, then register a receiver that finishes the activity on
 * the close-all broadcast. Subclasses call initToolbar or initToolbarCap from initView, so
 * mTitleBar is set before setImmerseLayout reads it. Every dialog helper ends in the String-based
 * buildMyDialog, and button clicks that carry work post their Runnable to the shared mHandler.
 * onDestroy unregisters the receiver that onCreate registered.
 */
package com.torsarex.coyotebio.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.onekeytest.OneKeyActivity;
import com.torsarex.coyotebio.utils.Util;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity基类
 * @ClassName: BaseActivity
 */
public abstract class BaseActivity extends FragmentActivity{
	/**
	 * Set to this in onCreate. Until then getContext throws.
	 */
	private Context mContext;
	/**
	 * Created on first use by getLoadingDialog and reused after that.
	 */
	private LoadingDialog mLoadingDialog;
	
	/**
	 * Created with the activity and bound to the looper of the thread that builds it. Dialog
	 * buttons post their Runnables here, so the work runs after the click callback returns.
	 */
	protected Handler mHandler = new Handler();
	/** 设置布局R.activity_XXX */
	protected abstract void setContentView();
	/** 初始化控件 */
	protected abstract void initView();

	@SuppressWarnings("unchecked")
	public <T extends View> T $(int id) {
		return (T)super.findViewById(id);
	}
	/** 获取当前Context */
	public Context getContext(){
		// Only null before onCreate has run.
		if(mContext==null) throw new NullPointerException("在调用getContext方法时候获得的context为空");
		return mContext;
	}
	
	/** 初始化标题栏（或自定义actionbar）；title_参数为标题字串 */
	protected void initToolbarCap(String title_, boolean back){
		// With back set, this variant hides the right button and shows a left button that finishes
		// the activity. Without back, neither button is touched.
		mTitleBar = findViewById(R.id.title_baselayout);
		TextView title = (TextView)findViewById(R.id.title_text);
		title.setText(title_);
		if(back) {
			findViewById(R.id.title_right).setVisibility(View.GONE);
			View mTitleLeft = findViewById(R.id.title_left);
			mTitleLeft.setVisibility(View.VISIBLE);
			mTitleLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
	
	/** 初始化标题栏（或自定义actionbar）；title_参数为标题字串 */
	protected void initToolbar(String title_, boolean back){
		mTitleBar = findViewById(R.id.title_baselayout);
		TextView title = (TextView)findViewById(R.id.title_text);
		title.setText(title_);
		
		// The right button always opens OneKeyActivity, whatever back is. Subclasses can replace
		// this listener after the call.
		findViewById(R.id.title_right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OneKeyActivity.class);
				startActivity(intent);
			}
		});
		if(back) {
			View mTitleLeft = findViewById(R.id.title_left);
			mTitleLeft.setVisibility(View.VISIBLE);
			mTitleLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
	@TargetApi(19)
	protected void setImmerseLayout(View view)
	{
	    // A translucent status bar lets content draw under it. The title_padding view inside the
	    // title bar is resized to the status bar height so the title is not covered. A null view
	    // only sets the flag.
	    if (Build.VERSION.SDK_INT >= 19)
	    {
	        Window window = getWindow();
	        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        if(view != null) {
	            int statusBarHeight = Util.getStatusBarHeight(getBaseContext());
	            View v = view.findViewById(R.id.title_padding);
	            // The LayoutParams type assumes title_padding sits in a LinearLayout.
	            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
	        }
	    }
	}
	/** 初始化标题栏（或自定义actionbar）；id参数为标题ID */
	protected void initToolbar(int title_, boolean back){
		initToolbar(getString(title_), back);
	}
	/**
	 * Stays null unless initView called one of the toolbar initializers. In that case
	 * setImmerseLayout only sets the window flag.
	 */
	View mTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so this precedes the
		// setContentView hook.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//去除标题栏
		mContext = this;
		setContentView();
		getWindow().setBackgroundDrawable(null);
		initView();
		// Runs after initView so that mTitleBar has already been looked up.
		setImmerseLayout(mTitleBar);
		// 自定义接受者
		IntentFilter baseIntentFilter = new IntentFilter();
		baseIntentFilter.addAction(Global.RECEIVER_CLOSE_ALL_ACTIVITY);
		// Balanced by unregisterReceiver in onDestroy.
		registerReceiver(mBaseReceiver, baseIntentFilter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	public LoadingDialog getLoadingDialog(){
		if(mLoadingDialog == null){
			mLoadingDialog = new LoadingDialog(mContext);
		}
		return mLoadingDialog;
	}
	
	/**
	 * 移除自定义的加载Dialog
	 * @return 如果activity已经finish返回true否则返回false
	 */
	public boolean removeLoadingDialog(){
		// If the activity is finishing, the dismiss is skipped and true is returned.
		boolean ret = isFinishing();
		if(!ret){
			getLoadingDialog().dismiss();
		}
		return ret;
	}
	/** 显示信息* */
	protected void showMyDialog(int res) {
		showMyDialog(getString(res));
	}
	/** 弹出对话框（Dialog）；msg：显示的文本 */
	public void showMyDialog(String msg){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		// The OK button only dismisses. No title or second button is given, so buildMyDialog
		// leaves them out.
		AlertDialog dialog = buildMyDialog(null, msg, getString(android.R.string.ok), listener, null, null);
		dialog.show();
	}
	
	/** 显示对话框（Dialog）；run：点击确定后通过Handler执行 */
	public void showMyDialog(String msg, final Runnable run){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// AlertDialog closes itself after a button click. The Runnable runs later, on
				// mHandler.
				mHandler.post(run);
			}
		};
		AlertDialog dialog = buildMyDialog(null, msg, getString(android.R.string.ok), listener, null, null);
		dialog.show();
	}
	protected AlertDialog buildMyDialog(int title,int content,int action1,DialogInterface.OnClickListener listener1,int action2,DialogInterface.OnClickListener listener2){
		// A resource id of 0 means "absent". It becomes null, and the String overload then omits
		// that part.
		return buildMyDialog(title == 0 ? null : getString(title),
				content == 0 ? null : getString(content),
				action1 == 0 ? null : getString(action1),
				listener1,
				action2 == 0 ? null : getString(action2),
				listener2);
	}
	protected AlertDialog buildMyDialog(int title,String content,int action1,DialogInterface.OnClickListener listener1,int action2,DialogInterface.OnClickListener listener2){
		return buildMyDialog(title == 0 ? null : getString(title),
				content,
				action1 == 0 ? null : getString(action1),
				listener1,
				action2 == 0 ? null : getString(action2),
				listener2);
	}
	protected AlertDialog buildMyDialog(String title,String content,String action1,DialogInterface.OnClickListener listener1,String action2,DialogInterface.OnClickListener listener2){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		if(title != null){
			builder.setTitle(title);
		}
		if(content != null){
			builder.setMessage(content);
		}
		// A button is added only when both its label and its listener are non-null. A label with a
		// null listener produces no button.
		if(action1 != null && listener1 != null){
			builder.setPositiveButton(action1,listener1);
		}
		if(action2 != null && listener2 != null){
			builder.setNegativeButton(action2, listener2);
		}
		return builder.create();
	}
	/** 重试对话框；将操作放入run中 */
	public void retryDialog(int msg, final Runnable run){
		retryDialog(getString(msg), run);
	}
	/** 重试对话框；将操作放入run中 */
	public void retryDialog(String msg, final Runnable run){
		// 判断当前Activity是否finish, 未finish才创建对话框
		if(!isFinishing()){
			buildMyDialog(0, msg, R.string.chongshi, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					// Retry posts the caller's work to mHandler. Cancel only dismisses.
					mHandler.post(run);
				}
			}, android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
				}
			}).show();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(mBaseReceiver);
	}
	// 定义接收者
    BroadcastReceiver mBaseReceiver = new BroadcastReceiver()
    {	
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	String action = intent.getAction();
              
        	// 收到关闭所有activity的广播时结束当前activity
          	if (action.equals(Global.RECEIVER_CLOSE_ALL_ACTIVITY))
        	{
        		// Every live BaseActivity registers this receiver, so one broadcast finishes all
        		// of them.
        		finish();
        	}
        }
    };	
 
}
