/*
 * Lists the sub-accounts of the signed-in user and returns the one tapped to the caller.
 * actionStart passes the current uid, and initView wires the list and calls getSubUserList. On
 * success, analysisData rebuilds mList, marks the entry whose uid matches as current and keeps it
 * in mChild. A tap moves the current mark, sends uid, photo and name back with RESULT_OK and
 * finishes.
 */
package com.torsarex.coyotebio.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.adapter.SwitchChildAdapter;
import com.torsarex.coyotebio.bean.ChildAccount;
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

public class SwitchChildActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private SwitchChildAdapter mAdapter;
	private List<ChildAccount> mList = new ArrayList<ChildAccount>();
	private ChildAccount mChild;

	/**
	 * The uid extra names the account to mark as current, and the caller gets the choice back in
	 * onActivityResult under requestCode.
	 */
	public static void actionStart(Activity context, int requestCode, String uid) {
		Intent i = new Intent(context, SwitchChildActivity.class);
		i.putExtra("uid", uid);
		context.startActivityForResult(i, requestCode);
	}

	@Override
	protected void initView() {
		initToolbar("切换子账号", true);

		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new SwitchChildAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		// The list stays empty until the server replies, because loading starts here and nothing
		// else fills mList.
		getSubUserList();
	}

	private void getSubUserList() {
		getLoadingDialog().show();
		String entity = NetworkPackageUtils.generateGetSubUserList(this);

		Global.get(this, "/user!request.action", entity, new MyJsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				getLoadingDialog().dismiss();
				try {
					ResultData data = new ResultData(response);

					if (data.isSuccess()) {
						analysisData(data.getResult());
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
				// The retry runnable calls getSubUserList again, which reshows the loading dialog
				// and resends the same request.
				retryDialog(R.string.wangluoshibai, new Runnable() {
					
					@Override
					public void run() {
						getSubUserList();
					}
				});
			}

		});
	}

	private void analysisData(String result) {
		// Cleared first so a retried or repeated load replaces the entries instead of appending to
		// them.
		mList.clear();
		try {
			JSONObject json = new JSONObject(result);
			JSONArray array = json.getJSONArray("list");
			String uid = getIntent().getStringExtra("uid");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				ChildAccount child = new ChildAccount();
				child.setUid(obj.getString("uid"));
				child.setIssick(obj.getString("issick"));
				child.setName(obj.getString("name"));
				child.setSays(obj.getString("says"));
				child.setIssubuser(obj.getString("issubuser"));
				child.setPhotopath(obj.getString("photopath"));
				
				// If no entry matches the uid extra, mChild keeps its previous value, which is
				// null on the first load.
				if (child.getUid().equals(uid)) {
					child.setCurrent(true);
					mChild = child;
				}

				// Entries with issubuser "0" are inserted at index 0, so they end up before the
				// others in reverse server order. For example, server order A(1), B(0), C(0) gives
				// C, B, A.
				if (child.getIssubuser().equals("0")) {
					mList.add(0, child);
				} else {
					mList.add(child);
				}
			}

			mAdapter.setData(mList);
			mAdapter.notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_child_switch);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The previous choice is unmarked before the mark moves. position indexes mList, which is
		// in the order the adapter was given.
		mChild.setCurrent(false);
		mChild = mList.get(position);
		mChild.setCurrent(true);
		mAdapter.notifyDataSetChanged();
		// These three extras are what the caller reads back as the chosen account.
		Intent data = new Intent();
		data.putExtra("uid", mChild.getUid());
		data.putExtra("photo", mChild.getPhotopath());
		data.putExtra("name", mChild.getName());
		setResult(RESULT_OK, data);
		finish();
	}
}
