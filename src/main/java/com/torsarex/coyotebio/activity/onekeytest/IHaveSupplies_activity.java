/*
 * Lets the user scan one sample code and pick a sample type, checks the pair with the server, and
 * returns it to the caller. On start it loads the type list from the server, turns each entry into
 * a Spinnerbean and binds them to the spinner. Selecting a type records its text and id in
 * spinnertext and spinnerid, and a scan result arriving in onActivityResult fills scanCode.
 * Confirming requires both values and sends them to the order endpoint. Only a successful reply
 * finishes with a "code;type;id" string; backing out finishes with "none" instead.
 */
package com.torsarex.coyotebio.activity.onekeytest;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.BaseActivity;
import com.torsarex.coyotebio.adapter.SpinnerAdapter;
import com.torsarex.coyotebio.bean.ResultData;
import com.torsarex.coyotebio.bean.SpecialTypebean;
import com.torsarex.coyotebio.bean.Spinnerbean;
import com.torsarex.coyotebio.utils.MyJsonHttpResponseHandler;
import com.torsarex.coyotebio.utils.NetworkPackageUtils;
import com.torsarex.coyotebio.utils.UserLoginInfoErrorException;
import com.torsarex.coyotebio.utils.Util;
import com.torsarex.coyotebio.view.Cust_Tilebar;
import com.torsarex.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class IHaveSupplies_activity extends BaseActivity implements
        Cust_Tilebar.OnClickListener {
    private Cust_Tilebar titlebar_havesupplies;
    private TextView tv_clickcram;
    private Spinner sp_havesipplies;
    /**
     * Filled by analysisjson from the server response and then copied into typeItems; nothing
     * removes entries.
     */
    private ArrayList<SpecialTypebean> speciallist = new ArrayList<SpecialTypebean>();
    private TextView tv_clickcream_title;
    /**
     * Empty until a scan returns; ConfirmAddSpecial treats an empty value as not scanned.
     */
    private String scanCode = "";
    /**
     * spinnertext and spinnerid are set only by the spinner's selection listener; spinnerid holds
     * the numeric type id as text.
     */
    private String spinnertext = "";
    private String spinnerid = "";
    private ImageView arrowBtn;
    private List<Spinnerbean> typeItems = new ArrayList<Spinnerbean>();

    /**
     * Opens this screen without asking for a result; a caller that needs the returned string must
     * use startActivityForResult, as FirstClickAddSpecial does.
     */
    public static void ActionStart(Activity from) {
        Intent intent = new Intent(from, IHaveSupplies_activity.class);
        from.startActivity(intent);
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.havesupplies_activity);

    }

    @Override
    protected void initView() {
        arrowBtn = $(R.id.arrowBtn);
        titlebar_havesupplies = $(R.id.titlebar_havesupplies);
        setImmerseLayout(titlebar_havesupplies);
        titlebar_havesupplies.setOnClickListener(this);

        sp_havesipplies = $(R.id.sp_havesipplies);
        tv_clickcream_title = $(R.id.tv_clickcream_title);
        tv_clickcram = $(R.id.tv_clickcram);
        tv_clickcram.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The scan result comes back to onActivityResult, which does not look at this
                // request code.
                CaptureActivity.actionStartForResult(IHaveSupplies_activity.this, 34);
            }
        });

        // Loading starts from initView, so the spinner stays empty until the request succeeds.
        getSpecialType();
    }

    private void getSpecialType() {
        // With no network, the request is skipped and a dialog is shown. A failed request only
        // closes the loading dialog, which leaves the spinner empty.
        if (Util.isNetworkAvailable(this)) {
            getLoadingDialog().show();
            String data = NetworkPackageUtils.getSpecialType();
            Global.get(this, "/hcType!request.action", data,
                    new MyJsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                JSONObject response) {
                            getLoadingDialog().dismiss();
                            analysisjson(response);
                        }

                        @Override
                        public void onFailure(int code) {
                            getLoadingDialog().dismiss();
                        }
                    });
        } else {
            showMyDialog(R.string.no_network);
        }
    }

    /**
     * Expects a status object with code and msg, and a resultArray of objects with typeName, id,
     * checkName and createtime. A missing key or a wrong type throws and is caught here, so
     * entries parsed before the bad one stay in speciallist but the spinner is never bound.
     */
    private void analysisjson(JSONObject response) {
        try {
            JSONObject status = response.getJSONObject("status");
            int code = status.getInt("code");
            String msg = status.getString("msg");
            // Only a success code fills the list; any other code shows the server's msg.
            if (code == ResultData.CODE_SUCCESS) {
                JSONArray array = response.getJSONArray("resultArray");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String typename = obj.getString("typeName");
                    int id = obj.getInt("id");
                    String checkname = obj.getString("checkName");
                    String creattime = obj.getString("createtime");
                    SpecialTypebean typebean = new SpecialTypebean(creattime,
                            typename, checkname, id);
                    speciallist.add(typebean);
                }
                Estadatasour();
                Log.i("样本", speciallist.toString());
            } else {
                showMyDialog(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to typeItems without clearing it. It is called once per successful load, so calling it
     * again would duplicate entries.
     */
    public void Estadatasour() {
        for (int j = 0; j < speciallist.size(); j++) {
            SpecialTypebean specialTypebean = speciallist.get(j);
            typeItems.add(new Spinnerbean(specialTypebean.getTypeName(),
                    specialTypebean.getId()));
        }
        Log.i("样本类型1", typeItems.toString());
        sp_havesipplies.setAdapter(new SpinnerAdapter(this, typeItems));
        sp_havesipplies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                // The position indexes typeItems, which has the same order as the adapter built from
                // it.
                spinnertext = typeItems.get(position).getInfo().toString();
                // The int id is turned into text by concatenation, so id 3 becomes "3"; checkHc
                // and the returned string carry it in this form.
                spinnerid = typeItems.get(position).getId() + "";
                Log.i("选中的item", spinnertext.toString());

                // The arrow turns back down once a choice is made; the touch listener below turns
                // it up when the spinner is pressed.
                arrowBtn.setImageResource(R.drawable.arrow_down);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // A Spinner refuses click listeners, so the touch is watched and passed on.
        sp_havesipplies.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                arrowBtn.setImageResource(R.drawable.arrow_up);
                // Returning false leaves the touch unconsumed, so the spinner still handles it and
                // opens its dropdown.
                return false;
            }
        });

    }

    /**
     * Reports the cancel with RESULT_OK and the string "none"; the caller checks for that value
     * before splitting.
     */
    @Override
    public void onBackClicked() {
        String resultstr = "none";
        Intent intent = new Intent();
        intent.putExtra("resultspecial", resultstr);
        setResult(RESULT_OK, intent);// 设置结果码和返回码
        finish();
    }

    @Override
    public void onOtherClicked() {
        Detectiondescription_activity.ActionStart(IHaveSupplies_activity.this);
    }

    /**
     * Checks scanCode first and the type second, and stops at the first missing value with a
     * toast. The server check runs only when both are set.
     */
    public void ConfirmAddSpecial(View view) {
        if (scanCode == null || scanCode.equals("")) {
            Util.Toast(this, "请扫码保存样本");
            return;
        } else {
            if (spinnerid.equals("") || spinnerid == null) {
                Util.Toast(this, "请选择样本类型");
                return;
            }
            checkHc(scanCode, spinnerid);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned Intent is taken as a scan result, and its "result" extra becomes scanCode.
        if (data != null) {
            scanCode = data.getStringExtra("result");
            tv_clickcream_title.setText("扫码成功,请选择样本类型后提交");
            Util.Toast(getContext() , "扫码成功,请选择样本类型后提交");
        }
    }

    /**
     * Sends the scanned code and the type id to the order endpoint. A success reply goes to
     * handData. An error status shows its message and a network failure shows a rescan prompt; in
     * both cases the user stays on this screen.
     */
    private void checkHc(String scanCode, String type) {
        getLoadingDialog().show();
        String entity = NetworkPackageUtils.generateCheckHc(
                IHaveSupplies_activity.this, scanCode, type);
        Global.get(this, "/order!request.action", entity,
                new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        getLoadingDialog().dismiss();
                        try {
                            ResultData data = new ResultData(response);
                            if (data.isSuccess()) {
                                handData(data.getResult());
                            } else {
                                showMyDialog(data.getMsg());
                            }
                        } catch (UserLoginInfoErrorException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        getLoadingDialog().dismiss();
                        showMyDialog("扫码姿势不对,请重新扫码.");
                    }
                });
    }

    /**
     * Builds the returned string from the fields set earlier. For example, scan "A100" with type
     * "Blood" and id 3 gives "A100;Blood;3", which the caller splits into three parts.
     */
    protected void handData(String result) {
        String resultstr = scanCode + ";" + spinnertext + ";" + spinnerid;
        Intent intent = new Intent();
        intent.putExtra("resultspecial", resultstr);
        setResult(RESULT_OK, intent);// 设置结果码和返回码
        finish();

    }

}
