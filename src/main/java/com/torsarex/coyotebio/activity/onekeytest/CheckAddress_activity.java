/*
 * Lists the user's saved addresses, lets one be chosen, edited or deleted, and returns the chosen
 * one to the caller. NetworkforCheckAddress fetches the list and networkcheckaddress parses it
 * into addresslist. The activity and CheckAddressAdapter share that one list object, so changes
 * appear after notifyDataSetChanged. addresslistbean tracks the selected row through its current
 * flag, and confirmAddress reads it when the confirm button is pressed. Adding and editing run in
 * AddNewAddress_activity and EditAddress_activity for a result, and any result carrying an Intent
 * clears the list and fetches it again.
 */
package com.torsarex.coyotebio.activity.onekeytest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.BaseActivity;
import com.torsarex.coyotebio.bean.Addresslistbean;
import com.torsarex.coyotebio.bean.ResultData;
import com.torsarex.coyotebio.utils.MyJsonHttpResponseHandler;
import com.torsarex.coyotebio.utils.NetworkPackageUtils;
import com.torsarex.coyotebio.utils.UserLoginInfoErrorException;
import com.torsarex.coyotebio.utils.Util;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地址
 */
public class CheckAddress_activity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView lv_adddress;
	private Button bt_checkaddress;
	/**
	 * This list is shared with the adapter. networkcheckaddress only appends to it, so every
	 * reload after the first empties it beforehand.
	 */
	private ArrayList<Addresslistbean> addresslist = new ArrayList<Addresslistbean>();
	private CheckAddressAdapter checkAddressAdapter;
	/**
	 * Holds the selected row. It starts as a standalone bean outside the list and becomes a list
	 * element once a load or a tap assigns it.
	 */
	private Addresslistbean addresslistbean = new Addresslistbean();
	/**
	 * These are the request codes for the add and edit screens. onActivityResult does not compare
	 * them, so both lead to the same reload.
	 */
	private int TAG_ADDADDRESS = 1231;
	int TAG_EDITADDRESS = 1233;

	@Override
	protected void initView() {
		initToolbar("选择地址", true);
		findViewById(R.id.title_right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(
								CheckAddress_activity.this,
								AddNewAddress_activity.class), TAG_ADDADDRESS);
					}
				});
		lv_adddress = $(R.id.lv_adddress);
		bt_checkaddress = $(R.id.bt_checkaddress);
		lv_adddress.setOnItemClickListener(this);
		checkAddressAdapter = new CheckAddressAdapter(this, addresslist);
		lv_adddress.setAdapter(checkAddressAdapter);

		// 请求地址列表
		NetworkforCheckAddress();
	}

	/**
	 * 确定选择地址按钮被点击
	 * 
	 * @param view
	 */
	public void ConfirmCheckAddress(View view) {
		// 确认选择地址点击之后
		confirmAddress();
	}

	/**
	 * 请求地址列表，成功后刷新列表
	 */
	public void NetworkforCheckAddress() {
		// This dialog is dismissed in both callbacks. Any exception while reading the reply is
		// only printed, and the list stays as it was.
		getLoadingDialog().show();
		Global.get(this,
				"/order!request.action",
				NetworkPackageUtils.generateGetAddressList(this),
				new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// ResultData包装类
						getLoadingDialog().dismiss();
						try {
							ResultData data = new ResultData(response);
							if (data.isSuccess()) {
								networkcheckaddress(data.getResult());
							} else {
								showMyDialog(data.getMsg());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode) {
						getLoadingDialog().dismiss();
					}
				});
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.dresslist_activity);
	}

	/**
	 * 解析地址列表
	 * 
	 * @param result
	 */
	public void networkcheckaddress(String result) {
		try {
			JSONObject jsobjectcheck = new JSONObject(result);
			// Expects a "list" array in the result JSON. A missing key or field throws
			// JSONException, which is printed; rows added before the failure stay in the list, and
			// the adapter is not notified.
			JSONArray jsarrayaddresslist = jsobjectcheck.getJSONArray("list");
			Log.i("list中的地址", jsarrayaddresslist.toString());
			// An empty array compares equal to "[]" and hides the confirm button. Otherwise each
			// element becomes a bean and the button is shown.
			if (!jsarrayaddresslist.toString().equals("[]")) {
				for (int i = 0; i < jsarrayaddresslist.length(); i++) {
					JSONObject jsonObject = jsarrayaddresslist.getJSONObject(i);
					Addresslistbean addresslistbean = new Addresslistbean();
					addresslistbean.setName(jsonObject.getString("name"));
					addresslistbean.setAddress(jsonObject.getString("address"));
					addresslistbean.setPhone(jsonObject.getString("phone"));
					addresslistbean.setAddressid(jsonObject
							.getString("addressid"));
					addresslist.add(addresslistbean);
				}
				bt_checkaddress.setVisibility(View.VISIBLE);
			} else {
				bt_checkaddress.setVisibility(View.INVISIBLE);
			}
			// 默认选择第一个
			if (!addresslist.isEmpty()) {
				// The first row becomes the selection after each load. For example, after the
				// server refuses a delete, the selection jumps back to row 0.
				addresslistbean = addresslist.get(0);
				addresslistbean.setCurrent(true);
			}
			checkAddressAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除地址
	 * 
	 * @param position
	 */
	private void removeaddress(int position) {
		final String addressid = addresslist.get(position).getAddressid();
		getLoadingDialog().show();
		// The local row is removed at once. A refusal is shown and the list reloaded from the
		// server; a failed call is shown.
		Global.get(this, "/record!request.action", NetworkPackageUtils
				.DeleteAddress(this, addressid),new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						getLoadingDialog().dismiss();
						try {
							ResultData data = new ResultData(response);
							if (!data.isSuccess()) {
								showMyDialog(data.getMsg());
								addresslist.clear();
								NetworkforCheckAddress();
							}
						} catch (UserLoginInfoErrorException e) {
							e.excute(getContext());
						}
					}
					@Override
					public void onFailure(int statusCode) {
						getLoadingDialog().dismiss();
						showMyDialog(R.string.wangluoshibai);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 选中当前条目
		addresslistbean.setCurrent(false);
		// Clearing the old flag before switching keeps a single checked row. The adapter then
		// redraws the visible rows from the flags.
		addresslistbean = addresslist.get(position);
		addresslistbean.setCurrent(true);
		checkAddressAdapter.notifyDataSetChanged();
	}

	/**
	 * 确认选择地址
	 */
	private void confirmAddress() {
		// With no current selection, the page closes without setting a result. Otherwise the extra
		// joins address and id with a semicolon, e.g. address "Room 3" and id "17" give "Room
		// 3;17".
		if (addresslistbean.isCurrent()) {
			String straddress = addresslistbean.getAddress() + ";"
					+ addresslistbean.getAddressid();
			Intent intent = new Intent();
			intent.putExtra("checkadddress", straddress);
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Saving in either child screen returns a non-null Intent, while leaving by back gives
		// null. So only a save clears the rows and fetches them again.
		if (data != null) {
			addresslist.removeAll(addresslist);
			checkAddressAdapter.notifyDataSetChanged();
			NetworkforCheckAddress();
		}
	}

	/**
	 * 地址列表适配器
	 */
	public class CheckAddressAdapter extends BaseAdapter {
		private Context context;
		/**
		 * Holds the same list object as the activity's field, so the activity's adds, clears and
		 * removes reach the adapter.
		 */
		private ArrayList<Addresslistbean> addresslist;

		public CheckAddressAdapter(Context context,
				ArrayList<Addresslistbean> list) {
			this.context = context;
			this.addresslist = list;
		}

		@Override
		public int getCount() {
			return addresslist.size();
		}

		@Override
		public Object getItem(int position) {
			return addresslist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the activity's click handler ignores the id and uses the
			// position.
			return 0;
		}

		@Override
		public View getView(final int position, View contentview,
				ViewGroup arg2) {
			ViewHolder viewholder;
			// A new row view is inflated only when no recycled one is offered. On reuse, the
			// holder stored in the view's tag saves the findViewById lookups.
			if (contentview == null) {
				viewholder = new ViewHolder();
				contentview = View.inflate(context, R.layout.adddresslist_item,
						null);
				viewholder.iv_addressitem_check = (ImageView) contentview
						.findViewById(R.id.iv_addressitem_check);
				viewholder.tv_adddressitem_title = (TextView) contentview
						.findViewById(R.id.tv_adddressitem_title);
				viewholder.tv_adddressitem_content = (TextView) contentview
						.findViewById(R.id.tv_adddressitem_content);
				viewholder.tv_adddressitem_phone = (TextView) contentview
						.findViewById(R.id.tv_adddressitem_phone);
				viewholder.iv_adddressitem_edit = (ImageView) contentview
						.findViewById(R.id.iv_adddressitem_edit);
				viewholder.iv_adddressitem_delet = (ImageView) contentview
						.findViewById(R.id.iv_adddressitem_delet);
				contentview.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) contentview.getTag();
			}
			viewholder.setdata(addresslist.get(position));

			// Listeners are set on every bind because a recycled view may now show a different
			// position, and each handler captures the current one.
			viewholder.iv_adddressitem_delet
					.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Util.showDialog(CheckAddress_activity.this, "确定删除该地址？", "确定", "取消", new Util.DialogInfo(){
								@Override
								public void clickYes() {
									// removeaddress must run before the local remove below,
									// because it looks up the address id at this same position.
									removeaddress(position);
									// A deleted row is no longer chosen, so 确定 returns nothing.
									addresslist.remove(position).setCurrent(false);
									notifyDataSetChanged();
									// With the last row gone, the confirm button is hidden, just
									// as after an empty load.
									if (addresslist.size() == 0) {
										bt_checkaddress
												.setVisibility(View.INVISIBLE);
									}
								}
								
								@Override
								public void clickNo() {
									
								}
							});
						}
					});

			viewholder.iv_adddressitem_edit
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							// These keys are the ones EditAddress_activity reads to prefill its
							// fields and to know which record to update.
							intent.putExtra("Consignee",
									addresslist.get(position).getName());
							intent.putExtra("callnumber",
									addresslist.get(position).getPhone());
							intent.putExtra("Detailed_address",
									addresslist.get(position).getAddress());
							intent.putExtra("Detailed_addressid",
									addresslist.get(position).getAddressid());
							intent.setClass(CheckAddress_activity.this,
									EditAddress_activity.class);
							startActivityForResult(intent, TAG_EDITADDRESS);
						}
					});

			return contentview;
		}

		class ViewHolder {
			ImageView iv_addressitem_check;
			TextView tv_adddressitem_title;
			TextView tv_adddressitem_content;
			TextView tv_adddressitem_phone;
			ImageView iv_adddressitem_edit;
			ImageView iv_adddressitem_delet;

			public void setdata(Addresslistbean address) {
				tv_adddressitem_title.setText(address.getName());
				tv_adddressitem_content.setText(address.getAddress());
				tv_adddressitem_phone.setText(address.getPhone());
				// The check icon follows the bean's current flag: checkdress2 for the selected
				// row, checkdress1 otherwise.
				if (address.isCurrent()) {
					iv_addressitem_check
							.setImageResource(R.drawable.checkdress2);
				} else {
					iv_addressitem_check
							.setImageResource(R.drawable.checkdress1);
				}
			}
		}
	}
}
