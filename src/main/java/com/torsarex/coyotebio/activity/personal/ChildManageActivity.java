/*
 * Lists the current user's sub-accounts, taken from a server list by keeping entries whose
 * issubuser is not "0". Tapping a row opens its profile for a result that updates the row in
 * place. The adapter's delete button confirms in a dialog, calls the server and removes the row. A
 * row's position is the shared key between the list view, mList, the profile screen and the
 * result. The add button is hidden once two or more sub-accounts are listed and shown again when a
 * delete leaves fewer than two.
 */
package com.torsarex.coyotebio.activity.personal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.BaseActivity;
import com.torsarex.coyotebio.activity.loginRegist.AddchildActivity;
import com.torsarex.coyotebio.adapter.ChildManageAdapter;
import com.torsarex.coyotebio.bean.ChildAccount;
import com.torsarex.coyotebio.bean.ResultData;
import com.torsarex.coyotebio.utils.MyJsonHttpResponseHandler;
import com.torsarex.coyotebio.utils.NetworkPackageUtils;
import com.torsarex.coyotebio.utils.UserLoginInfoErrorException;
import com.torsarex.coyotebio.view.ListViewCompat;
import com.torsarex.coyotebio.view.SlideView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildManageActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static void actionStart(Context context) {
        Intent i = new Intent(context, ChildManageActivity.class);
        context.startActivity(i);
    }

    private ListViewCompat listView;

    private ChildManageAdapter adapter;
    /**
     * Backing data for the adapter; list view positions are used directly as indexes into it.
     */
    private List<ChildAccount> mList = new ArrayList<ChildAccount>();

    @Override
    protected void initView() {
        initToolbar("子账户管理", true);

        listView = (ListViewCompat) findViewById(R.id.listview);
        // The adapter receives the `delete` listener used for each row's delete control.
        adapter = new ChildManageAdapter(this, delete);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(findViewById(R.id.emptyView));

        getSubUserList();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An open slide row is closed by a tap, a row mid-slide ignores the tap, and only a closed
        // row opens the profile.
        ChildAccount mAccount = mList.get(position);
        if (mAccount.getSlideView().getStatus() == SlideView.SLIDE_STATUS_ON) {
            mAccount.getSlideView().shrink();
        } else if (mAccount.getSlideView().getStatus() != SlideView.SLIDE_STATUS_START_SCROLL) {
            Bundle bundle = new Bundle();
            // The position is sent so the profile result can find the same row again in
            // onActivityResult.
            bundle.putInt("position", position);
            bundle.putString("uid", mAccount.getUid());
            bundle.putString("name", mAccount.getName());
            bundle.putString("sex", mAccount.getSex());
            bundle.putString("photo", mAccount.getPhotopath());
            bundle.putString("sign", mAccount.getSays());
            ProfileActivity.actionStart(this, bundle, requestCodeProfile);
        }
    }

    /**
     * Fetches the whole sub-account list behind a loading dialog; on network failure a retry
     * dialog re-runs this method.
     */
    private void getSubUserList() {
        getLoadingDialog().show();
        String entity = NetworkPackageUtils.generateGetSubUserList(this);
        Global.get(this, "/user!request.action", entity, new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                getLoadingDialog().dismiss();
                try {
                    ResultData rd = new ResultData(response);
                    if (rd.isSuccess()) {
                        analysisData(rd.getResult());
                    } else
                        showMyDialog(rd.getMsg());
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
        // Cleared first so a reload, such as after adding a child, replaces the rows instead of
        // appending to them.
        mList.clear();
        try {
            JSONObject json = new JSONObject(result);
            JSONArray array = json.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);

                if (!obj.getString("issubuser").equals("0")) {
                    ChildAccount mAccount = new ChildAccount();

                    mAccount.setUid(obj.getString("uid"));
                    mAccount.setIssick(obj.getString("issick"));
                    mAccount.setName(obj.getString("name"));
                    mAccount.setSays(obj.getString("says"));
                    mAccount.setIssubuser(obj.getString("issubuser"));
                    mAccount.setPhotopath(obj.getString("photopath"));
                    // Sex mapping: "" stays "", "0" becomes 男, and any other value becomes 女.
                    mAccount.setSex(obj.getString("sex").equals("") ? "" : (obj.getString("sex").equals("0") ? "男"
                            : "女"));
                    mList.add(mAccount);
                }
            }
            adapter.setData(mList);
            adapter.notifyDataSetChanged();
            // Hidden at two or more sub-accounts; this method never shows the button again, which
            // only happens after a delete.
            if (mList.size() > 1) {
                findViewById(R.id.btn_addchild).setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_child_manage);
    }

    /**
     * Handles clicks from the adapter's rows and acts only on the view with id holder; the row is
     * located from the clicked view.
     */
    private View.OnClickListener delete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.holder) {
                final int position = listView.getPositionForView(v);
                if (position != AdapterView.INVALID_POSITION) {
                    // The slide row is closed before the confirm dialog opens.
                    mList.get(position).getSlideView().shrink();
                    buildMyDialog(0, "确定删除子账户\"" + mList.get(position).getName() + "\"吗？", android
                            .R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The position captured when the dialog opened is the row that gets
                            // deleted.
                            deleteSubUser(position);
                        }
                    }, android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        }
    };

    /**
     * Deletes the sub-account at `position` on the server; success notifies other components and
     * removes the row, and failure only shows a message.
     */
    private void deleteSubUser(final int position) {
        getLoadingDialog().show();
        String entity = NetworkPackageUtils.generateDeleteSubUser(mList.get(position).getUid());
        Global.get(this, "/user!request.action", entity, new MyJsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                getLoadingDialog().dismiss();
                try {
                    ResultData rd = new ResultData(response);
                    if (rd.isSuccess()) {
                        // The uid is read for the "del_uid" broadcast before the row is removed on
                        // the next line.
                        sendBroadcast(new Intent("del_uid").putExtra("del_uid", mList.get(position).getUid()));
                        mList.remove(position);
                        adapter.notifyDataSetChanged();
                        // Back below two sub-accounts, so adding is offered again.
                        if (mList.size() < 2) {
                            findViewById(R.id.btn_addchild).setVisibility(View.VISIBLE);
                        }
                    } else {
                        showMyDialog(rd.getMsg());
                    }
                } catch (UserLoginInfoErrorException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode) {
                getLoadingDialog().dismiss();
                showMyDialog("删除失败，请重试");

            }
        });
    }

    /**
     * Takes a View, the signature a layout android:onClick attribute calls, and opens the
     * add-child screen for a result.
     */
    public void addChild(View v) {
        AddchildActivity.actionStart(this, requestAddChild);
    }

    /**
     * Request codes that tell the two result types apart in onActivityResult.
     */
    final private int requestAddChild = 20;
    final private int requestCodeProfile = 21;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestAddChild == requestCode && resultCode == RESULT_OK) {
            // A successful add reloads the full list from the server.
            getSubUserList();
        }
        if (requestCodeProfile == requestCode && resultCode == RESULT_OK) {
            // Updates the row at the returned position (default 0) with the edited profile; the
            // gender value is stored as returned.
            ChildAccount mAccount = mList.get(data.getIntExtra("position", 0));
            mAccount.setSays(data.getStringExtra("sign"));
            mAccount.setName(data.getStringExtra("name"));
            mAccount.setPhotopath(data.getStringExtra("photo"));
            mAccount.setSex(data.getStringExtra("gender"));
            adapter.notifyDataSetChanged();
        }
    }
}
