/*
 * Friends tab. Based on the stored user info, it shows either a login prompt or the friend list,
 * and it lets the user add friends by phone or by scanning a QR code. handIsLogin picks the layout
 * when the view is built, and again in onResume when the fragment is not visible. When the user is
 * logged in, it sets up the adapter and the refresh and loads the list. getFriendList runs one
 * request at a time, guarded by loading, and analysis rebuilds mList and hands it to the adapter.
 * praiseOrComfort sends a comfort or care action for a friend, ticking the checkbox first and
 * unticking it on every failure path.
 */
package com.torsarex.coyotebio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.torsarex.coyotebio.Global;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.SettingsHelper;
import com.torsarex.coyotebio.activity.AddFriendActivity;
import com.torsarex.coyotebio.activity.loginRegist.LoginActivity;
import com.torsarex.coyotebio.adapter.FriendsAdapter;
import com.torsarex.coyotebio.bean.Friends;
import com.torsarex.coyotebio.bean.ResultData;
import com.torsarex.coyotebio.bean.UserInfo;
import com.torsarex.coyotebio.utils.MyJsonHttpResponseHandler;
import com.torsarex.coyotebio.utils.NetworkPackageUtils;
import com.torsarex.coyotebio.utils.UserLoginInfoErrorException;
import com.torsarex.coyotebio.utils.Util;
import com.torsarex.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    //未登录情况下
    private LinearLayout noLoginLayout, noLogin;

    //已登录情况下
    private LinearLayout haveData;

    /**
     * Request code for the QR scanner, matched in onActivityResult.
     */
    private final int requestCodeFriend = 8;

    private ListView mListView;
    private FriendsAdapter mAdapter;
    private SwipeRefreshLayout swipeLayout;

    /**
     * The same instance is cleared and refilled on each successful load, then passed to the
     * adapter.
     */
    private List<Friends> mList = new ArrayList<Friends>();

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_friends;
    }

    @Override
    protected void initView(View view) {
        initToolbar(R.string.pengyoumen,view);

        // 未登录情况下
        noLoginLayout = (LinearLayout) view.findViewById(R.id.friend_noLogin);
        // 已登录情况下
        haveData = (LinearLayout) view.findViewById(R.id.haveData);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        mListView = (ListView) view.findViewById(R.id.listview);
        noLogin = (LinearLayout) view.findViewById(R.id.noLogin);
        // 判断登录状态
        handIsLogin();
        view.findViewById(R.id.addfriend_phone).setOnClickListener(this);
        view.findViewById(R.id.addfriend_qr).setOnClickListener(this);
    }

    /**
     * A missing user info counts as logged out.
     */
    private void handIsLogin() {
        UserInfo user = SettingsHelper.getUserInfo(mContext);
        // Every pass through this branch makes a new adapter and starts a new list load.
        if (user != null && user.isLogin()) {
            haveData.setVisibility(View.VISIBLE);
            noLoginLayout.setVisibility(View.GONE);
            mAdapter = new FriendsAdapter(getActivity(), this);
            mListView.setAdapter(mAdapter);
            swipeLayout.setColorSchemeResources(R.color.global_color);
            swipeLayout.setOnRefreshListener(this);
            getFriendList();
        } else {
            noLoginLayout.setVisibility(View.VISIBLE);
            haveData.setVisibility(View.GONE);
            noLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the login screen; onResume runs handIsLogin again, so the layout can
                    // switch once the user is logged in.
                    LoginActivity.ActionStart(mContext);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // 刷新亲友列表
        getFriendList();
    }

    @Override
    public void onResume() {
        // handIsLogin runs only when isVisible() is false here. Each re-check while logged in
        // rebuilds the adapter and reloads the list.
        if (!isVisible()) {
            handIsLogin();
        }
        super.onResume();
    }

    /**
     * True while a friend-list request is running; it drops overlapping requests and is read by
     * showSwipeRefresh.
     */
    private boolean loading;

    /**
     * 获取亲友列表
     */
    private void getFriendList() {
        // A refresh pull during a load is dropped, and the spinner stays until the running load's
        // reply clears it.
        if (loading) return;
        loading = true;
        // Posted, and the spinner shows only if the load is still running when it executes.
        swipeLayout.post(showSwipeRefresh);
        String entity = NetworkPackageUtils.generateGetFriendList(getActivity());
        Global.get(getActivity(), "/user!request.action", entity,
                new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        loading = false;
                        // Cleared before parsing, so a bad reply cannot leave the spinner running.
                        swipeLayout.setRefreshing(false);
                        try {
                            ResultData data = new ResultData(response);
                            if (data.isSuccess()) {
                                analysis(data.getResult());
                            } else {
                                // On a server error the current list stays as it was, and only the
                                // message is shown.
                                showMyDialog(data.getMsg());
                            }
                        } catch (UserLoginInfoErrorException e) {
                            // Here a login error is only printed, while praiseOrComfort passes it
                            // to excute.
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        loading = false;
                        swipeLayout.setRefreshing(false);
                        // A network failure keeps the current list and shows a toast.
                        Util.Toast(mContext, "刷新失败，请重试");
                    }
                });
    }

    /**
     * 解析出亲友列表
     */
    protected void analysis(String result) throws JSONException {
        // Rebuilt from scratch, so a refresh replaces the list instead of appending to it.
        mList.clear();
        JSONObject object = new JSONObject(result);
        JSONArray array = object.getJSONArray("list");
        Gson gson = new Gson();
        for (int i = 0; i < array.length(); i++) {
            mList.add(gson.fromJson(array.getString(i), Friends.class));
        }
        // The adapter gets the same mList object on every load.
        mAdapter.setData(mList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 互相小抚或关爱
     */
    public void praiseOrComfort(final CheckBox cb, final Friends friend) {
        // Shown for the whole request; both the success and failure callbacks dismiss it.
        getLoadingDialog().show();
        // Ticked before the request. It is unticked again on a server error, a login error or a
        // network failure.
        cb.setChecked(true);
        String entity = NetworkPackageUtils.generatePraiseOrComfort(getActivity(), friend.getUid(), friend.getIssick());
        Global.get(getActivity(), "/record!request.action", entity,
                new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        getLoadingDialog().dismiss();
                        try {
                            ResultData data = new ResultData(response);
                            if (data.isSuccess()) {
                                // An issick of "0" gets the comfort message; any other value gets
                                // the care message.
                                if (friend.getIssick().equals("0")) {
                                    Util.Toast(mContext, "您安慰了" + friend.getName() + "一下");
                                } else {
                                    Util.Toast(mContext, "您的关心已被小狼送达 (^.^)");
                                }
                            } else {
                                showMyDialog(data.getMsg());
                                cb.setChecked(false);
                            }
                        } catch (UserLoginInfoErrorException e) {
                            cb.setChecked(false);
                            // The login error is passed to excute with the fragment's context.
                            e.excute(mContext);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        cb.setChecked(false);
                        getLoadingDialog().dismiss();
                        // Retry runs praiseOrComfort again with the same checkbox and friend.
                        // retryDialog shows nothing if the fragment is no longer added.
                        retryDialog(R.string.wangluoshibai, new Runnable() {
                            @Override
                            public void run() {
                                praiseOrComfort(cb, friend);
                            }
                        });
                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addfriend_phone:
                AddFriendActivity.actionStart(getActivity());
                break;
            case R.id.addfriend_qr:
                // The scanner's result comes back in onActivityResult under requestCodeFriend.
                startActivityForResult(new Intent(getActivity(), CaptureActivity.class),
                        requestCodeFriend);
                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data counts. Its "result" extra is passed to
        // AddFriendActivity as the friend id.
        if (requestCode == requestCodeFriend && resultCode == Activity.RESULT_OK && data != null) {
            String friendId = data.getStringExtra("result");
            AddFriendActivity.actionStart(getActivity(), friendId);
        }
    }

    /**
     * Posted by getFriendList; it shows the spinner only if that request is still running when
     * this executes.
     */
    Runnable showSwipeRefresh = new Runnable() {
        @Override
        public void run() {
            if (loading)
                swipeLayout.setRefreshing(true);
        }

    };
}
