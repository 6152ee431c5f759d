/*
 * Shows a user's illness records for a chosen account, year and month. At startup it fetches the
 * account list, selects the entry whose issubuser is "0", and loads that account's records for the
 * current year and month. Tapping the name, year or month label opens one shared popup list of
 * choices, and picking an item updates that label (and uid for names). The look button then
 * re-runs the records query from the label texts. The choice lists are built lazily and cached;
 * the user list is built from mList, so popup positions match mList indexes.
 */
package com.torsarex.coyotebio.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.SettingsHelper;
import com.torsarex.coyotebio.activity.BaseActivity;
import com.torsarex.coyotebio.adapter.PathographyAdapter;
import com.torsarex.coyotebio.bean.ChildAccount;
import com.torsarex.coyotebio.bean.Pathography;
import com.torsarex.coyotebio.bean.ResultData;
import com.torsarex.coyotebio.utils.MyJsonHttpResponseHandler;
import com.torsarex.coyotebio.utils.NetworkPackageUtils;
import com.torsarex.coyotebio.utils.UserLoginInfoErrorException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PathographyActivity extends BaseActivity implements View.OnClickListener{

    private TextView tvUserNmme, tvYear, tvMonth;
    private ListView mListView;
    private SimpleAdapter adapter;
    private PathographyAdapter mAdapter;
    /**
     * Id of the label that last opened the popup. The shared item listener uses it to know which
     * field to update.
     */
    private int ViewID;
    /**
     * Uid of the account whose records are requested. It is set from the issubuser "0" entry and
     * changed by the name popup.
     */
    private String uid;
    private PopupWindow popupWindow;
    private List<ChildAccount> mList = new ArrayList<ChildAccount>();
    private List<Pathography> pList = new ArrayList<Pathography>();
    /**
     * Backing list of the popup's SimpleAdapter. It is cleared and refilled with the tapped
     * field's choices on every open.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    List<Map<String, String>> userData,yearData,monthData;
    
    public static void actionStart(Context context){
        Intent i = new Intent(context, PathographyActivity.class);
        context.startActivity(i);
    }
    
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_pathography);
    }

    @Override
    protected void initView() {
        initToolbar("病情记录",true);
        tvUserNmme = (TextView) findViewById(R.id.pathography_username);
        tvYear = (TextView) findViewById(R.id.pathography_year);
        tvMonth = (TextView) findViewById(R.id.pathography_month);
        tvUserNmme.setOnClickListener(this);
        tvYear.setOnClickListener(this);
        tvMonth.setOnClickListener(this);
        // Labels hold a number followed by a one-character suffix. illRecords strips that last
        // character to get the query value.
        tvYear.setText(Calendar.getInstance().get(Calendar.YEAR)+"年");
        // Calendar months are zero-based, so 1 is added.
        tvMonth.setText((Calendar.getInstance().get(Calendar.MONTH)+1)+"月");
        findViewById(R.id.pathography_look).setOnClickListener(this);
        
        mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new PathographyAdapter(PathographyActivity.this);
        View v = LayoutInflater.from(PathographyActivity.this).inflate(R.layout.item_table_title, mListView, false);
        mListView.addHeaderView(v, null, false);
        mListView.setAdapter(mAdapter);
        
        // Records are fetched only after the account list arrives, because analysisData sets uid
        // and then calls illRecords.
        getSubUserList();
    }
    
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.pathography_username:
        case R.id.pathography_year:
        case R.id.pathography_month:
            showPopupWindow(v);
            break;
        case R.id.pathography_look:
            illRecords();
            break;
        default:
            break;
        }
    }

    private void illRecords(){
        getLoadingDialog().show();
        // Drops the trailing suffix character, so a label of "3月" yields "3".
        String year = tvYear.getText().toString().substring(0, tvYear.getText().toString().length()-1);
        String month = tvMonth.getText().toString().substring(0, tvMonth.getText().toString().length()-1);
        // Month is zero-padded to two digits, so "3" becomes "03"; two-digit months pass
        // unchanged.
        if(month.length()==1){
            month="0"+month;
        }
        String entity = NetworkPackageUtils.generateIllRecords(PathographyActivity.this, uid, year, month);
        Global.get(PathographyActivity.this, "/record!request.action", entity, new MyJsonHttpResponseHandler() {
         
             @Override
             public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                 getLoadingDialog().dismiss();
                 try {
                     ResultData data = new ResultData(response);
                     if(data.isSuccess()){
                         analysisRecords(data.getResult());
                     }else{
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
                         illRecords();
                     }
                 });
             }
         });
    }
    
    private void analysisRecords(String result) {
        // Each query replaces the shown records; there is no paging or appending.
        pList.clear();
        try {
            JSONArray array = new JSONObject(result).getJSONArray("list");
            Gson gson = new Gson();
            for(int i=0; i<array.length(); i++){
                pList.add(gson.fromJson(array.getString(i), Pathography.class));
            }
            mAdapter.setData(pList);
            mAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取子帐户列表
     */
    private void getSubUserList(){
        getLoadingDialog().show();
        String entity = NetworkPackageUtils.generateGetSubUserList(PathographyActivity.this);
        Global.get(PathographyActivity.this, "/user!request.action", entity, new MyJsonHttpResponseHandler() {
         
             @Override
             public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                 getLoadingDialog().dismiss();
                 try {
                    ResultData data = new ResultData(response);
                    if(data.isSuccess()){
                        analysisData(data.getResult());
                    }else{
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
                         getSubUserList();
                     }
                 });
             }
         });
    }
    
    private void analysisData(String result) {
        try {
            // Each entry must have uid, name and issubuser; a missing key throws JSONException,
            // ends the loop, and skips the records query.
            JSONArray array = new JSONObject(result).getJSONArray("list");
            for(int i=0; i<array.length(); i++){
                JSONObject obj = array.getJSONObject(i);
                ChildAccount child = new ChildAccount();
                child.setUid(obj.getString("uid"));
                child.setName(obj.getString("name"));
                child.setIssubuser(obj.getString("issubuser"));
                // Any entry with issubuser "0" is moved to the front and becomes the selection. If
                // several match, the last one processed ends up first and selected.
                if (child.getIssubuser().equals("0")) {
                    mList.add(0, child);
                    tvUserNmme.setText(child.getName());
                    uid=child.getUid();
                }else{
                    mList.add(child);
                }
            }
            // Runs with the uid chosen above. If no entry matched, uid is still null.
            illRecords();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    
    //显示popupWindow
    void showPopupWindow(View v){
        list.clear();
        // Saved so the single listener created below, on first open, knows which field it is
        // serving on later opens.
        ViewID=v.getId();
        switch (v.getId()) {
        case R.id.pathography_username:
            list.addAll(getUserData());
            break;
        case R.id.pathography_year:
            list.addAll(getYearData());
            break;
        case R.id.pathography_month:
            list.addAll(getMonthData());
            break;

        default:
            break;
        }
        // The popup, its list view, listener and adapter are created once and reused. Later opens
        // only refresh list and re-anchor.
        if (popupWindow == null) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.root_layout);
            View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_colddays, layout, false);

            // The last argument makes the popup focusable, so a touch outside or the back key
            // dismisses it.
            popupWindow = new PopupWindow(view, v.getWidth(), LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.white));

            ListView listView = (ListView) view.findViewById(R.id.listview_colddays);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popupWindow.dismiss();
                    switch (ViewID) {
                    case R.id.pathography_year:
                        // Reads from the same cached list that filled the popup, so position maps
                        // to the same entry.
                        tvYear.setText(getYearData().get(position).get("key"));
                        break;
                    case R.id.pathography_month:
                        tvMonth.setText(getMonthData().get(position).get("key"));
                        break;
                    case R.id.pathography_username:
                        tvUserNmme.setText(getUserData().get(position).get("key"));
                        // userData was built from mList in order, so the name at this position
                        // belongs to the same account's uid.
                        uid=mList.get(position).getUid();
                        break;

                    default:
                        break;
                    }
                }
            });
            adapter = new SimpleAdapter(this, list, R.layout.textview_pathography, new String[] { "key" },
                    new int[] { android.R.id.text1 });
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        // The three labels can differ in width, so the popup is resized to the current anchor on
        // every open.
        popupWindow.setWidth(v.getWidth());
        popupWindow.showAsDropDown(v);
    }

    List<Map<String, String>> getUserData() {
        // Built once from mList on first use and reused after that.
        if (userData == null) {
            userData = new ArrayList<Map<String, String>>();
            for (int i = 0; i < mList.size(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("key", mList.get(i).getName());
                userData.add(map);
            }
        }
        return userData;
    }

    List<Map<String, String>> getYearData() {
        if (yearData == null) {
            yearData = new ArrayList<Map<String, String>>();
            // The first four characters of the account creation time are taken as its year.
            String createYear = SettingsHelper.getUserInfo(this).getCreatetime().substring(0, 4);
            int nowYear = Calendar.getInstance().get(Calendar.YEAR);
            // Years run from the current year down to the creation year inclusive. If the account
            // was created three years before the current year, len is 4 and four entries are
            // listed, newest first.
            int len = nowYear - Integer.parseInt(createYear)+1;
            for (int i = 0; i < len; i++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("key", (nowYear - i)+"年");
                yearData.add(map);
            }
        }
        return yearData;
    }

    List<Map<String, String>> getMonthData() {
        if (monthData == null) {
            monthData = new ArrayList<Map<String, String>>();
            // Month names come from a resource array, and each one gets the same suffix used by
            // the year labels.
            String[] array = getResources().getStringArray(R.array.month);
            for (int i = 0; i < array.length; i++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("key", array[i]+"月");
                monthData.add(map);
            }
        }
        return monthData;
    }

}
