/*
 * Lets the user find another user and send them a friend request. The search step posts either a
 * phone lookup or an id lookup to the same user endpoint. A successful result stores the found uid
 * in friendId and reveals the result and request panels; a failed one clears friendId and hides
 * them again. The confirm button then sends friendId with the trimmed message. Both network calls
 * show the loading dialog first, and on failure offer a retry that repeats the request with the
 * same arguments.
 */
package com.torsarex.coyotebio.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.bean.ResultData;
import com.torsarex.coyotebio.utils.MyJsonHttpResponseHandler;
import com.torsarex.coyotebio.utils.NetworkPackageUtils;
import com.torsarex.coyotebio.utils.UserLoginInfoErrorException;
import com.torsarex.coyotebio.utils.Util;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友：按手机号搜索（getfriendbyphone），或由扫码得到的 uid 直接查找（getUserbyid）；
 * 找到后填写验证信息发送好友请求（addfriend）。
 */
public class AddFriendActivity extends BaseActivity {

	private EditText editTextPhone, editTextContent;
	private View tipsLayout, saveRequest;
	private TextView textViewTips, textViewResult;
	/** 当前找到的用户的 uid */
	private String friendId;

	public static void actionStart(Context context) {
		Intent i = new Intent(context, AddFriendActivity.class);
		context.startActivity(i);
	}

	/** friendId 为扫描二维码得到的用户 uid */
	public static void actionStart(Context context, String friendId) {
		Intent i = new Intent(context, AddFriendActivity.class);
		i.putExtra("friendId", friendId);
		context.startActivity(i);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_addfriend);
	}

	@Override
	protected void initView() {
		initToolbar("添加好友", true);
		editTextPhone = (EditText) findViewById(R.id.et_friendphone);
		editTextContent = (EditText) findViewById(R.id.et_content);
		tipsLayout = findViewById(R.id.search_tips_layout);
		saveRequest = findViewById(R.id.save_request);
		textViewTips = (TextView) findViewById(R.id.search_tips);
		textViewResult = (TextView) findViewById(R.id.search_result);
		// Both panels start hidden and become visible only after a successful search.
		tipsLayout.setVisibility(View.GONE);
		saveRequest.setVisibility(View.GONE);
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = editTextPhone.getText().toString().trim();
				// The value is trimmed first, so input of only spaces counts as empty and sends no
				// request.
				if (phone.equals("")) {
					showMyDialog("手机号不能为空");
				} else {
					search(NetworkPackageUtils.generateGetFriendByPhone(AddFriendActivity.this, phone));
				}
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFriend(friendId, editTextContent.getText().toString().trim());
			}
		});
		// When started with an id, the lookup runs at once from initView, without the user
		// pressing search.
		String id = getIntent().getStringExtra("friendId");
		if (id != null) {
			search(NetworkPackageUtils.generateGetUserById(this, id));
		}
	}

	/** 查找用户，entity 为 getfriendbyphone 或 getUserbyid 请求 */
	private void search(final String entity) {
		getLoadingDialog().show();
		Global.get(this, "/user!request.action", entity, new MyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// When removeLoadingDialog returns true the response is dropped and nothing on
				// screen changes.
				if (removeLoadingDialog()) {
					return;
				}
				try {
					ResultData rd = new ResultData(response);
					if (rd.isSuccess()) {
						JSONObject user = new JSONObject(rd.getResult());
						// friendId is overwritten on each successful search, so the request goes
						// to the most recent result.
						friendId = user.getString("uid");
						tipsLayout.setVisibility(View.VISIBLE);
						textViewTips.setText("搜索结果：");
						textViewResult.setText(user.getString("name"));
						saveRequest.setVisibility(View.VISIBLE);
					} else {
						// Clearing friendId on a failed search keeps an earlier result from being
						// used once the panels are hidden.
						friendId = null;
						tipsLayout.setVisibility(View.GONE);
						saveRequest.setVisibility(View.GONE);
						showMyDialog(rd.getMsg());
					}
				} catch (UserLoginInfoErrorException e) {
					e.excute(AddFriendActivity.this);
				} catch (JSONException e) {
					// A result lacking uid or name ends here with only a stack trace, after the
					// loading dialog was already removed.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode) {
				if (removeLoadingDialog()) {
					return;
				}
				retryDialog(R.string.wangluoshibai, new Runnable() {
					@Override
					public void run() {
						// The retry reuses the captured request body, so it repeats exactly the
						// same lookup.
						search(entity);
					}
				});
			}
		});
	}

	/**
	 * Sends the request to fid with the message say. On success it shows a short toast and closes
	 * the screen; otherwise the server's message is shown and the screen stays open.
	 */
	private void addFriend(final String fid, final String say) {
		getLoadingDialog().show();
		String entity = NetworkPackageUtils.generateAddFriend(this, fid, say);
		Global.get(this, "/user!request.action", entity, new MyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (removeLoadingDialog()) {
					return;
				}
				try {
					ResultData rd = new ResultData(response);
					if (rd.isSuccess()) {
						Util.Toast(AddFriendActivity.this, "好友请求已发送");
						finish();
					} else {
						showMyDialog(rd.getMsg());
					}
				} catch (UserLoginInfoErrorException e) {
					e.excute(AddFriendActivity.this);
				}
			}

			@Override
			public void onFailure(int statusCode) {
				if (removeLoadingDialog()) {
					return;
				}
				retryDialog(R.string.wangluoshibai, new Runnable() {
					@Override
					public void run() {
						addFriend(fid, say);
					}
				});
			}
		});
	}
}
