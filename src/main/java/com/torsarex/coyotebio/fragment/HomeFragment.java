/*
 * Home page where a city name is sent to the record endpoint, and the reply fills three text
 * views: region, infection ratio and a note. A blank entry only shows a toast. A non-blank one
 * shows the loading dialog, posts the request, and on success parses the result string as JSON
 * with the keys city, percent and note. A network failure offers a retry with the same city.
 */
package com.torsarex.coyotebio.fragment;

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
 * 首页：输入城市查询该城市的感染情况（getInfection），显示城市、感染比例和说明
 */
public class HomeFragment extends BaseFragment {
	private EditText editTextCity;
	private TextView textViewPosition, textViewPercent, textViewNote;

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_home;
	}

	@Override
	protected void initView(View view) {
		initToolbar("首页", view);
		editTextCity = (EditText) view.findViewById(R.id.et_home_edit);
		textViewPosition = (TextView) view.findViewById(R.id.tv_home_position);
		textViewPercent = (TextView) view.findViewById(R.id.tv_home_percent);
		textViewNote = (TextView) view.findViewById(R.id.tv_home_note);
		view.findViewById(R.id.iv_home_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String city = editTextCity.getText().toString().trim();
				// The text is trimmed first, so spaces alone count as blank and no request is
				// made.
				if (city.equals("")) {
					Util.Toast(mContext, R.string.please_input_position);
				} else {
					getInfection(city);
				}
			}
		});
	}

	private void getInfection(final String city) {
		getLoadingDialog().show();
		Global.get(mContext, "/record!request.action", NetworkPackageUtils.getinfection(city), new MyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The dialog is dismissed unconditionally before handling, so every response that
				// arrives is applied to the views.
				getLoadingDialog().dismiss();
				try {
					ResultData rd = new ResultData(response);
					if (rd.isSuccess()) {
						JSONObject json = new JSONObject(rd.getResult());
						textViewPosition.setText("检测地区：" + json.getString("city"));
						textViewPercent.setText("感染比例：" + json.getString("percent"));
						// The views are set one by one, so a missing key throws partway and leaves
						// the views already set updated and the rest unchanged.
						textViewNote.setText(json.getString("note"));
					} else {
						showMyDialog(rd.getMsg());
					}
				} catch (UserLoginInfoErrorException e) {
					e.excute(mContext);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode) {
				getLoadingDialog().dismiss();
				retryDialog(R.string.wangluoshibai, new Runnable() {
					@Override
					public void run() {
						// The retry reuses the captured city string, not the field's current text.
						getInfection(city);
					}
				});
			}
		});
	}
}
