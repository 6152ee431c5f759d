/*
 * Collects a list of scanned samples, each one returned by IHaveSupplies_activity, and submits the
 * whole list in one request. Each returned string becomes a SpecialItemBean that is appended to
 * itemlist unless its hcid is already present. The adapter is created on the first add and holds
 * the same list object, so later additions only need notifyDataSetChanged. The confirm button
 * stays hidden until the list has an entry, and then it sends the list to the order endpoint. On
 * success, a dialog lets the user clear the list and go to the order screen; on failure, a retry
 * dialog sends it again.
 */
package com.torsarex.coyotebio.activity.onekeytest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.BaseActivity;
import com.torsarex.coyotebio.activity.personal.OrderActivity;
import com.torsarex.coyotebio.bean.SpecialItemBean;
import com.torsarex.coyotebio.utils.MyJsonHttpResponseHandler;
import com.torsarex.coyotebio.utils.NetworkPackageUtils;
import com.torsarex.coyotebio.utils.Util;
import com.torsarex.coyotebio.view.Cust_Tilebar;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class FirstClickAddSpecial extends BaseActivity implements
        Cust_Tilebar.OnClickListener {
    private Cust_Tilebar titlebar_clickadd;
    /**
     * Request code passed when opening the sample screen; onActivityResult does not compare
     * against it.
     */
    private int TAG_ADDSPECIAL = 1231;
    private ListView lv_clickadd;
    private SpecialItemBean SpecialItemBean;
    /**
     * Shared with the adapter by reference, so clearing or appending here changes what the list
     * view shows once notifyDataSetChanged runs.
     */
    private ArrayList<SpecialItemBean> itemlist = new ArrayList<SpecialItemBean>();
    private String strres = "";
    private Button bt_firstconfirm;
    /**
     * Null until the first sample is added; onActivityResult creates it.
     */
    private ItemSpecialAdapter ItemSpecialAdapter;

    @Override
    protected void initView() {
        titlebar_clickadd = $(R.id.titlebar_clickadd);
        setImmerseLayout(titlebar_clickadd);
        titlebar_clickadd.setOnClickListener(this);

        bt_firstconfirm = $(R.id.bt_firstconfirm);
        bt_firstconfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refuses to submit an empty list with a toast, and no request is sent.
                if (itemlist.isEmpty()) {
                    Util.Toast(FirstClickAddSpecial.this, "数据为空不能添加");
                    return;
                }
                StartNetWorkConfir();
            }
        });

        lv_clickadd = $(R.id.lv_clickadd);
    }

    /**
     * Opens the sample screen for a result; the returned string is parsed in onActivityResult.
     */
    public void ClickAddSpecial(View view) {
        startActivityForResult(new Intent(this, IHaveSupplies_activity.class),
                TAG_ADDSPECIAL);
    }

    /**
     * Serializes the whole itemlist into one request. The loading dialog is shown before the call
     * and dismissed in both callbacks. The retry action calls this method again, which rebuilds
     * the payload from the list as it is at that moment.
     */
    private void StartNetWorkConfir() {
        getLoadingDialog().show();
        String data = NetworkPackageUtils.bangdingspecial(FirstClickAddSpecial.this, itemlist);
        Global.get(this, "/order!request.action", data,
                new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        getLoadingDialog().dismiss();
                        ShowDialog();
                    }

                    @Override
                    public void onFailure(int code) {
                        getLoadingDialog().dismiss();
                        retryDialog(R.string.wangluoshibai, new Runnable() {
                            @Override
                            public void run() {
                                StartNetWorkConfir();
                            }
                        });
                    }
                });
    }

    /**
     * Confirming resets the screen in this order: the list is emptied, the adapter is refreshed so
     * the rows disappear, the confirm button is hidden, and then the order screen opens. Declining
     * leaves the bound list on screen.
     */
    private void ShowDialog() {
        Util.showDialog(FirstClickAddSpecial.this, "绑定成功!", "去看看", "",
                new Util.DialogInfo() {
                    @Override
                    public void clickYes() {
                        itemlist.clear();
                        ItemSpecialAdapter.notifyDataSetChanged();
                        bt_firstconfirm.setVisibility(View.INVISIBLE);
                        OrderActivity.actionStart(getContext());
                    }

                    @Override
                    public void clickNo() {
                    }
                });
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.clickaddspecial_activity);
    }

    @Override
    public void onBackClicked() {
        finish();
    }

    @Override
    public void onOtherClicked() {
        startActivity(new Intent().setClass(FirstClickAddSpecial.this,
                Detectiondescription_activity.class));
    }

    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent data) {
        // Results that carry no Intent are ignored; neither the request code nor the result code
        // is checked.
        if (data != null) {
            // result is "hcid;typeName;typeId", or "none" when cancelled
            strres = data.getExtras().getString("resultspecial");
            if (strres.equals("none")) {
                return;
            }
            // Example: "A100;Blood;3" gives str[0]="A100", str[1]="Blood" and str[2]="3", which
            // are passed to the bean in that order.
            String str[] = strres.split(";");

            SpecialItemBean = new SpecialItemBean(str[0], str[1], str[2]);
            // Linear scan on hcid: a second result with hcid A100 shows a dialog and is dropped,
            // so the list and the button stay as they were.
            for (int i = 0; i < itemlist.size(); i++) {
                if (str[0].equals(itemlist.get(i).getHcid())) {
                    showMyDialog("该样本已存在,请勿重复添加!");
                    return;
                }
            }
            itemlist.add(SpecialItemBean);
            // The first add wraps itemlist itself in a new adapter; later adds only notify it,
            // because it already holds the same list.
            if (ItemSpecialAdapter == null) {
                ItemSpecialAdapter = new ItemSpecialAdapter(this, itemlist);
                lv_clickadd.setAdapter(ItemSpecialAdapter);
            } else {
                ItemSpecialAdapter.notifyDataSetChanged();
            }
            // Always true right after the add above, so every accepted sample makes the confirm
            // button visible.
            if (!itemlist.isEmpty()) {
                bt_firstconfirm.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Renders each SpecialItemBean as one row showing its hcid and type. getItem and getItemId
     * return fixed values, so rows are read only by position from list.
     */
    class ItemSpecialAdapter extends BaseAdapter {
        private ArrayList<SpecialItemBean> list;
        private Context context;

        public ItemSpecialAdapter(Context context,
                ArrayList<SpecialItemBean> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Reuses the row and its ViewHolder when the list view passes a recycled view, so
         * findViewById runs only on first inflation. Backgrounds are set on every call because a
         * recycled row may come from a position of the other parity.
         */
        @SuppressLint("ResourceAsColor") @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.addspecial_item,
                        null);
                holder.tv_itemspecial_number = (TextView) convertView
                        .findViewById(R.id.tv_itemspecial_number);
                holder.tv_itemspecial_style = (TextView) convertView
                        .findViewById(R.id.tv_itemspecial_style);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Even positions get text_gray3 and odd positions get text_gray4, so rows 0 and 2
            // match while row 1 differs, striping the list.
            if ((position % 2) == 0) {
                holder.tv_itemspecial_number
                        .setBackgroundColor(getResources().getColor(
                                R.color.text_gray3));
                holder.tv_itemspecial_style
                        .setBackgroundColor(getResources().getColor(
                                R.color.text_gray3));
            } else {
                holder.tv_itemspecial_number
                        .setBackgroundColor(getResources().getColor(
                                R.color.text_gray4));
                holder.tv_itemspecial_style
                        .setBackgroundColor(getResources().getColor(
                                R.color.text_gray4));
            }
            holder.tv_itemspecial_number.setText(list.get(position).getHcid());
            holder.tv_itemspecial_style.setText(list.get(position).getType());
            return convertView;
        }
    }

    /**
     * Caches a row's two text views and is stored as that row's tag.
     */
    class ViewHolder {
        private TextView tv_itemspecial_number;
        private TextView tv_itemspecial_style;
    }

}
