/*
 * Shows one user's cold-tracking page and keeps it in step with a server endpoint,
 * "/record!request.action", using the "uid" and "isOpen" fragment arguments. On creation it
 * fetches the sick status and then shows either a not-sick panel with a start button or a
 * recording panel with a day count, sneeze and temperature sliders and four pain checkboxes.
 * Submitting encodes the form and sends it after a same-day check against a stored timestamp.
 * Recovering or confirming a stop sends a reset and returns to the not-sick panel. The panels are
 * switched only by visibility, and the parent fragment is told of ranking-area changes through
 * showPatulin.
 */
package com.torsarex.coyotebio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;

import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.SettingsHelper;
import com.torsarex.coyotebio.activity.SuggestActiviy;
import com.torsarex.coyotebio.bean.ResultData;
import com.torsarex.coyotebio.utils.MyJsonHttpResponseHandler;
import com.torsarex.coyotebio.utils.NetworkPackageUtils;
import com.torsarex.coyotebio.utils.UserLoginInfoErrorException;
import com.torsarex.coyotebio.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click and seek bar listener, so one onClick switch and one
 * onProgressChanged serve every view registered with this.
 */
public class OneDayItemFragment extends BaseFragment implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private View progressBar;
	private OneDayMianFragment mainFragment;

	/**
	 * Starts from the "isOpen" argument, flips on each ranking_layout tap and is forced to false
	 * by recover and stop; showPatulin receives the value as it was before the flip.
	 */
	private boolean isOpen;
	private LinearLayout rankLayout;
	private TextView tvColdDayNum, tvHeatNum, tvSneezeNum, tvSuggest;
	private LinearLayout oneday_nologin;
	private TextView lookMore;
	
	private SeekBar seekBarSneeze, seekBarHeat;
	private View parentLayout;
	/**
	 * rootLayout is the recording panel, includeStop the stop confirmation, includeNotSick the
	 * not-sick panel and includeGood a brief recovered notice; the code keeps one of the first
	 * three visible at a time.
	 */
	private View rootLayout, includeGood, includeStop, includeNotSick;

	private PopupWindow popupWindow;
	private CheckBox checkBox1, checkBox2, checkBox3, checkBox4;
	Button startRecord;
	/**
	 * The array index of each box is the value sent to the server, so the order set in initView is
	 * part of the request format.
	 */
	CheckBox[] cBox;
	/**
	 * Registered in initView and unregistered in onDestroy; the two calls must stay paired on the
	 * same context.
	 */
	MyReceiver myReceiver;

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_item_oneday;
	}

	@Override
	protected void initView(View view) {
		includeNotSick = view.findViewById(R.id.include_notsick);
		oneday_nologin = (LinearLayout) includeNotSick.findViewById(R.id.oneday_nologin);
		startRecord = (Button) includeNotSick.findViewById(R.id.btn_start_record);
		lookMore = (TextView) view.findViewById(R.id.look_more);
		checkBox1 = (CheckBox) view.findViewById(R.id.checkBox1);
		checkBox2 = (CheckBox) view.findViewById(R.id.checkBox2);
		checkBox3 = (CheckBox) view.findViewById(R.id.checkBox3);
		checkBox4 = (CheckBox) view.findViewById(R.id.checkBox4);
		cBox = new CheckBox[] { checkBox1, checkBox2, checkBox3, checkBox4 };
		// Must run after cBox is built and after includeNotSick, oneday_nologin and startRecord
		// are found, because handleIsLogin uses all of them.
		handleIsLogin(view, cBox);
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("CLOSE_NOTSICK_LAYOUT");
		mContext.registerReceiver(myReceiver,filter);
	}

	/**
	 * Binds the remaining views, reads the fragment arguments, starts the status fetch and wires
	 * every listener; getArguments() must be non-null, or the reads of "isOpen" and "uid" throw.
	 */
	private void handleIsLogin(View view,CheckBox[] cBox) {
		oneday_nologin.setVisibility(View.GONE);
		includeStop = view.findViewById(R.id.include_stop_record);
		includeGood = view.findViewById(R.id.include_sick_right);
		rootLayout = view.findViewById(R.id.root_layout);
		tvColdDayNum = (TextView) view.findViewById(R.id.tv_cold_daynum);
		tvSneezeNum = (TextView) view.findViewById(R.id.tv_sneeze_num);
		tvHeatNum = (TextView) view.findViewById(R.id.tv_heat_num);
		seekBarSneeze = (SeekBar) view.findViewById(R.id.seekbar_sneeze);
		seekBarHeat = (SeekBar) view.findViewById(R.id.seekbar_heat);

		seekBarSneeze.setOnSeekBarChangeListener(this);
		seekBarHeat.setOnSeekBarChangeListener(this);

		parentLayout = view.findViewById(R.id.parent_layout);

		tvSuggest = (TextView) view.findViewById(R.id.tv_suggest);

		// The parent must be a OneDayMianFragment, or this cast throws ClassCastException.
		mainFragment = (OneDayMianFragment) getParentFragment();

		// Looked up in the host activity and may be null; showProgressBar and hideProgressBar
		// check for that.
		progressBar = getActivity().findViewById(R.id.oneday_progressbar);

		isOpen = getArguments().getBoolean("isOpen");

		getSickInfo(getArguments().getString("uid"));

		// Both the number and its surrounding row open the day picker; judgeExecute, beRight and
		// addRecord later remove the number's listener to lock the value.
		tvColdDayNum.setOnClickListener(this);
		view.findViewById(R.id.layout_cold_daynum).setOnClickListener(this);
		// 如果没有感冒，则开始记录按钮就可以点击
		startRecord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				includeNotSick.setVisibility(View.GONE);
				rootLayout.setVisibility(View.VISIBLE);
				// Restores the day-picker listener that judgeExecute or beRight may have cleared,
				// so a new record can choose its day count.
				tvColdDayNum.setOnClickListener(OneDayItemFragment.this);
			}
		});
		view.findViewById(R.id.look_more).setOnClickListener(this);
		view.findViewById(R.id.btn_sumbit).setOnClickListener(this);
		view.findViewById(R.id.btn_recover).setOnClickListener(this);
		view.findViewById(R.id.btn_stop_record).setOnClickListener(this);
		view.findViewById(R.id.btn_share).setOnClickListener(this);
		view.findViewById(R.id.btn_confirm_stop).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel_stop).setOnClickListener(this);

		rankLayout = (LinearLayout) view.findViewById(R.id.ranking_layout);
		rankLayout.setOnClickListener(this);

		// Box 3 excludes the others: checking it clears boxes 0 to 2.
		checkBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					checkBox1.setChecked(false);
					checkBox2.setChecked(false);
					checkBox3.setChecked(false);
				}
			}
		});

		// Stops before index 3 because setOnCheckedChangeListener replaces a listener, and box 3
		// must keep its own.
		for (int i = 0; i < cBox.length - 1; i++) {
			cBox[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						// Boxes 0 and 1 can be checked together but clear 2 and 3, while box 2
						// clears every other box, so a valid set is a subset of {0,1}, {2} alone
						// or {3} alone.
						if (buttonView.equals(cBox[0])
								|| buttonView.equals(cBox[1])) {
							cBox[2].setChecked(false);
							cBox[3].setChecked(false);
						}
						if (buttonView.equals(cBox[2])) {
							for (int i = 0; i < cBox.length; i++) {
								if (i != 2) {
									cBox[i].setChecked(false);
								}
							}

						}
					}
				}
			});
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// The link appears only when both stored flags are true; addRecord sets both after a
		// successful submit.
		if(SettingsHelper.getIsShowMoreText(mContext)&&SettingsHelper.getIsFristShowMoreText(mContext)){
			lookMore.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onDestroy() {
		mContext.unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	/**
	 * 获取服务器上保留的感冒信息
	 * 
	 * @param uid
	 *            用户ID
	 */
	private void getSickInfo(final String uid) {
		// The white background covers the page while loading and is cleared on success; on failure
		// it stays.
		parentLayout.setBackgroundColor(getResources().getColor(
				android.R.color.white));
		showProgressBar();
		String entity = NetworkPackageUtils.generateGetSickInfo(uid);
		Global.get(getActivity(), "/record!request.action", entity,
				new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						hideProgressBar();
						parentLayout.setBackgroundDrawable(null);
						try {
							ResultData data = new ResultData(response);
							// A response that is not a success is ignored, leaving both panels as
							// the layout set them.
							if (data.isSuccess()) {
								judgeExecute(data.getResult());
							}
						} catch (UserLoginInfoErrorException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode) {
						hideProgressBar();
						retryDialog(R.string.wangluoshibai, new Runnable() {

							@Override
							public void run() {
								// Retries with the same uid; each failure raises a new retry
								// dialog.
								getSickInfo(uid);
							}
						});
					}
				});

	}

	/**
	 * 判断解析
	 * 
	 * @param result
	 *            root
	 * @throws JSONException
	 */
	private void judgeExecute(String result) throws JSONException {
		// issick: "0" 表示未患感冒；days: 感冒天数
		JSONObject obj = new JSONObject(result);
		// getString throws JSONException when "issick" or "days" is missing, and that propagates
		// to getSickInfo's catch.
		if (obj.getString("issick").equals("0")) {
			includeNotSick.setVisibility(View.VISIBLE);
			rootLayout.setVisibility(View.GONE);
		} else {
			rootLayout.setVisibility(View.VISIBLE);
			String numString = obj.getString("days");
			tvColdDayNum.setText(numString);
			int count = Integer.parseInt(numString);
			// Ranges are 1–2, 3–6 and 7–10 days; for example 5 picks the second text, while 0 or
			// 11 and above leave tvSuggest unchanged.
			if (count > 0 && count < 3) {
				tvSuggest.setText("\u521a\u5f00\u59cb\u611f\u5192\uff0c\u4e00\u5b9a\u8981\u5206\u8fa8\u75c5\u56e0\uff0c\u5bf9\u75c7\u4e0b\u836f");
			}
			if (count >= 3 && count < 7) {
				tvSuggest.setText("\u611f\u5192\u4e2d\u671f\uff0c\u901a\u5e38\u75c7\u72b6\u660e\u663e\uff0c\u8981\u6ce8\u610f\u4f11\u606f\u5466");
			}
			if (count >= 7 && count < 11) {
				tvSuggest.setText("\u611f\u5192\u540e\u671f\uff0c\u5c31\u5feb\u8981\u597d\u55bd\u3002\u5982\u679c\u6ca1\u6709\u51cf\u8f7b\uff0c\u8981\u53ca\u65f6\u5c31\u533b");
			}
			// A day count that comes from the server is locked, so the picker cannot change it.
			tvColdDayNum.setOnClickListener(null);
		}
	}

	void showProgressBar() {
		if (progressBar != null && progressBar.getVisibility() == View.GONE) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	void hideProgressBar() {
		if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 选择感冒时间
	 * 
	 * @param v
	 */
	private void showTimePop(View v) {
		// The popup is built once and reused, so its width is taken from the anchor's width on the
		// first call only.
		if (popupWindow == null) {
			LinearLayout layout = (LinearLayout) getView().findViewById(
					R.id.root_layout);
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.popupwindow_colddays, layout, false);

			popupWindow = new PopupWindow(view, v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,
					true);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.white));
			ListView listView = (ListView) view
					.findViewById(R.id.listview_colddays);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Shows the row position plus one, not the row's text; tapping the third row
					// sets "3".
					tvColdDayNum.setText(position + 1 + "");
					popupWindow.dismiss();
				}
			});
			// 创建一个SimpleAdapter，为ListView提供数据
			SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(),
					getData(), R.layout.textview_colddays,
					new String[] { "day" }, new int[] { android.R.id.text1 });
			listView.setAdapter(simpleAdapter);
		}
		popupWindow.showAsDropDown(v);
	}

	/**
	 * Wraps each entry of R.array.cold_days in a map under "day", the key the SimpleAdapter binds
	 * to text1.
	 */
	List<Map<String, String>> getData() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		String[] array = getResources().getStringArray(R.array.cold_days);
		for (int i = 0; i < array.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("day", array[i]);
			list.add(map);
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_cold_daynum:
			showTimePop(tvColdDayNum);
			break;
		case R.id.tv_cold_daynum:
			showTimePop(tvColdDayNum);
			break;
		case R.id.btn_sumbit:
			statistics();
			break;
		case R.id.look_more:
			String suggestionContent = SettingsHelper.getSuggest(mContext);
			// With no stored suggestion, the link stays visible and nothing opens.
			if(suggestionContent==null||suggestionContent.equals("")){
				lookMore.setVisibility(View.VISIBLE);
				return;
			}
			SuggestActiviy.actionStart(mContext, suggestionContent);
			break;
		case R.id.btn_recover:
			// rankLayout.getY() passes the ranking area's position, and isOpen is reset so the
			// next ranking tap starts from the closed state.
			mainFragment.showPatulin(true, rankLayout.getY());
			isOpen = false;
			beRight(true);
			break;
		case R.id.btn_stop_record:
			mainFragment.showPatulin(true, rankLayout.getY());
			isOpen = false;
			includeStop.setVisibility(View.VISIBLE);
			rootLayout.setVisibility(View.GONE);
			break;
		case R.id.btn_share:
			showShare(mContext);
			break;
		case R.id.ranking_layout:
			// Sends the current state, then flips it; with isOpen true the parent gets true and
			// isOpen becomes false.
			mainFragment.showPatulin(isOpen, rankLayout.getY());
			isOpen = isOpen ? false : true;
			break;
		case R.id.btn_cancel_stop:
			includeStop.setVisibility(View.GONE);
			rootLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_confirm_stop:
			// Confirming a stop resets the record without the recovered notice; cancelling only
			// swaps the panels back.
			beRight(false);
			break;
		default:
			break;
		}
	}

	/**
	 * 快捷分享
	 * 
	 * @param mContext
	 */
	private void showShare(Context mContext) {
		// The library is initialised on every share, before the OnekeyShare is built.
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 设置分享会话模式
		oks.setDialogMode();
		// title标题
		oks.setTitle("拭拭吧");
		// 分享文本
		oks.setText("暂无分享的内容");
		// 隐藏微信、QQ空间和微信收藏
		oks.addHiddenPlatform(Wechat.NAME);
		oks.addHiddenPlatform(QZone.NAME);
		oks.addHiddenPlatform(WechatFavorite.NAME);
		// The same image link is used as title link, page link and image.
		oks.setTitleUrl("http://a1.att.hudong.com/70/16/"
				+ "19300001337636131415163637871_950.jpg");
		oks.setUrl("http://a1.att.hudong.com/70/16/"
				+ "19300001337636131415163637871_950.jpg");
		oks.setImageUrl("http://a1.att.hudong.com/70/16/"
				+ "19300001337636131415163637871_950.jpg");
		// 启动分享GUI
		oks.show(mContext);
	}

	/**
	 * 停止记录并重置数据
	 * 
	 * @param right
	 *            为true时表示已痊愈，显示痊愈提示
	 */
	void beRight(final boolean right) {
		getLoadingDialog().show();
		String entity = NetworkPackageUtils.generateBeRight(getArguments()
				.getString("uid"));
		Global.get(getActivity(), "/record!request.action", entity,
				new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						getLoadingDialog().dismiss();
						try {
							ResultData data = new ResultData(response);
							if (data.isSuccess()) {
								includeStop.setVisibility(View.GONE);
								includeNotSick.setVisibility(View.VISIBLE);
								rootLayout.setVisibility(View.GONE);
								// A y position of 0 is sent because the ranking area is no longer
								// visible in the not-sick panel.
								mainFragment.showPatulin(true, 0);
								tvColdDayNum
										.setOnClickListener(null);
								tvColdDayNum
										.setText("1");
								// Progress 10 shows as 37.0 by the (progress + 360) / 10 formula,
								// and sneezes start again at 0.
								seekBarHeat.setProgress(10);
								seekBarSneeze.setProgress(0);
								if (right) {
									includeGood.setVisibility(View.VISIBLE);
									// mHandler comes from BaseFragment; the notice hides itself
									// after 2500 ms.
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											includeGood
													.setVisibility(View.GONE);
										}
									}, 2500);
								}
							} else {
								showMyDialog(data.getMsg());
							}
						} catch (UserLoginInfoErrorException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode) {
						getLoadingDialog().dismiss();
						retryDialog(R.string.wangluoshibai, new Runnable() {

							@Override
							public void run() {
								// A retry keeps the same right flag, so the notice behaves as it
								// did on the first attempt.
								beRight(right);
							}
						});
					}
				});
	}

	
	/**
	 * 数据统计
	 */
	void statistics() {
		// Every path from here either dismisses the dialog or reaches addRecord, whose response
		// handlers dismiss it.
		getLoadingDialog().show();
		// 感冒天数
		final String days = tvColdDayNum.getText().toString().trim();
		// 喷嚏次数
		final String penticount = seekBarSneeze.getProgress() + "";
		StringBuffer buffer = new StringBuffer();
		// Every box is encoded, by index, each followed by '|'. If boxes 0 and 2 are checked, the
		// result is "0|2"; the fourth box alone (无疼痛) gives "3".
		for (int i = 0; i < cBox.length; i++) {
			if (cBox[i].isChecked()) {
				buffer.append(i);
				buffer.append('|');
			}
		}
		// Drops the trailing '|'; with only box 3 checked, "3|" becomes "3".
		if (buffer.length() > 1) {
			buffer.deleteCharAt(buffer.length() - 1);
		}
		// 痛症部位
		final String ache = buffer.toString();
		// At least one box must be checked before anything is sent.
		if (ache.length() == 0) {
			getLoadingDialog().dismiss();
			showMyDialog("请先选择疼痛部位，然后在提交");
		} else {
			// 进度加360后除以10得到体温
			final String tiwen = (seekBarHeat.getProgress() + 360) / 10f + "";
			final String uid = getArguments().getString("uid");
			// 首先查看是否重复提交
			String oldTime = SettingsHelper.getValue(getActivity(),uid+"-time", "0");
			long oldtime = Long.parseLong(oldTime);
			if (oldtime == 0) {
				//首次提交
				addRecord(uid, days, penticount, ache, tiwen);
			} else {
				// Today's year and day-of-year are read before setTimeInMillis overwrites the same
				// Calendar with the stored time, so this order matters.
				Calendar cal = Calendar.getInstance();
				int newYear = cal.get(Calendar.YEAR);
				int newDay = cal.get(Calendar.DAY_OF_YEAR);
				cal.setTimeInMillis(oldtime);
				int oldYear = cal.get(Calendar.YEAR);
				int oldDay = cal.get(Calendar.DAY_OF_YEAR);
				// Both fields must match; the same day-of-year in an earlier year counts as a new
				// day and is sent without asking.
				if (newDay == oldDay && newYear == oldYear) {
					getLoadingDialog().dismiss();
					//警告后，再次提交
					buildMyDialog(null, "是否再次提交？", getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									addRecord(uid, days, penticount, ache, tiwen);
								}
							}, getString(android.R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
				} else {
					// 非同一天，可以提交
					addRecord(uid, days, penticount, ache, tiwen);
				}
			}
		}

	}
	/**
	 * 添加数据统计记录
	 */
	void addRecord(final String uid,final String days, final String penticount, final String ache
			, final String tiwen){
		// Called with the loading dialog already showing; the dialog is dismissed when a response
		// or failure arrives.
		String entity = NetworkPackageUtils.generateAddRecord(uid,
				days, penticount, ache, tiwen);
		Global.get(getActivity(), "/record!request.action", entity,
				new MyJsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						getLoadingDialog().dismiss();
						try {
							ResultData data = new ResultData(response);
							if (data.isSuccess()) {
								// A success result without a "suggestion" key throws
								// JSONException, which the generic catch below absorbs, so nothing
								// is stored or shown.
								JSONObject obj = new JSONObject(data
										.getResult());
								String suggestionContent = obj.getString("suggestion");
								SettingsHelper.setSuggest(mContext,
										suggestionContent);
								tvColdDayNum
										.setOnClickListener(null);
								// The timestamp read by statistics for the same-day check is
								// stored only while the fragment is attached to an activity.
								if (getActivity() != null) {
									SettingsHelper.setValue(getActivity(),
											uid + "-time",
											String.valueOf(new Date().getTime()));
								}
								Util.Toast(mContext, "提交成功");
								// Sets both flags that onResume checks, so the look-more link also
								// shows when the page is resumed later.
								SettingsHelper.setIsFristShowMoreText(mContext, true);
								SettingsHelper.setIsShowMoreText(mContext, true);
								SettingsHelper.setDayValue(mContext, true);
								lookMore.setVisibility(View.VISIBLE);
								tvSuggest.setText(suggestionContent);
							} else {
								showMyDialog(data.getMsg());
							}
						} catch (UserLoginInfoErrorException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode) {
						getLoadingDialog().dismiss();
						retryDialog(R.string.wangluoshibai, new Runnable() {
							@Override
							public void run() {
								// The retry sends the record again with the same values, and no
								// loading dialog is shown during it.
								getLoadingDialog().dismiss();
								addRecord(uid,days, penticount, ache, tiwen);
							}
						});
					}
				});
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Both bars share this callback and are told apart by view id; other seek bars are
		// ignored.
		switch (seekBar.getId()) {
		case R.id.seekbar_sneeze:
			tvSneezeNum.setText(progress + "个");
			break;
		case R.id.seekbar_heat:
			// Uses the same formula as statistics, so the label matches the value sent; progress 0
			// reads 36.0°.
			float f = (progress + 360) / 10f;
			tvHeatNum.setText(f + "°");
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * The action check matters because the filter in initView lists only this action; on receipt
	 * the recording panel is shown, but the day-picker listener is left as it is.
	 */
	public class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("CLOSE_NOTSICK_LAYOUT")){
				includeNotSick.setVisibility(View.GONE);
				rootLayout.setVisibility(View.VISIBLE);
			}
		}
	}
}
