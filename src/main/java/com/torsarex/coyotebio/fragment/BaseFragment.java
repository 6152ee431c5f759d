/*
 * Abstract base for the app's fragments. onCreate stores the hosting activity as mContext, then
 * onCreateView inflates the layout from getLayoutResId and passes it to initView, which each
 * subclass implements. The initToolbar overloads all end in the String version, which sets the
 * title, makes the right title button open OneKeyActivity and pads the title bar for the status
 * bar. The dialog helpers build AlertDialogs through buildMyDialog on mContext, so they rely on
 * onCreate having run. A LoadingDialog is created on first use and reused.
 */
package com.torsarex.coyotebio.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.LoadingDialog;
import com.torsarex.coyotebio.activity.onekeytest.OneKeyActivity;
import com.torsarex.coyotebio.utils.Util;

public abstract class BaseFragment extends Fragment {

    /**
     * Hosting activity, assigned in onCreate; the dialogs, the LoadingDialog and the status-bar
     * padding all build on it.
     */
    Context mContext;

    /**
     * Bound to the looper of the thread that constructs the fragment; retryDialog posts its retry
     * action here so it runs after the click callback returns.
     */
    Handler mHandler = new Handler();

    /**
     * Title bar container found by initToolbar and handed to setImmerseLayout; null when the
     * layout has no title_baselayout.
     */
    View mTitleBar;

    private LoadingDialog mLoadingDialog;

    public final int requestCodeProfile = 11;
    public final int requestCodeSwitch = 12;

    /**
     * The view must contain title_text and title_right, because both lookups are used without a
     * null check.
     */
    protected void initToolbar(String titleStr, View view, boolean showLeft) {

        mTitleBar = view.findViewById(R.id.title_baselayout);

        TextView title = (TextView) view.findViewById(R.id.title_text);

        title.setText(titleStr);


        view.findViewById(R.id.title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),OneKeyActivity.class);
                startActivity(intent);
            }
        });


        if (showLeft) {

            View mTitleLeft = view.findViewById(R.id.title_left);
            mTitleLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }
        // When the layout has no title_baselayout, mTitleBar is null and setImmerseLayout returns
        // without padding.
        setImmerseLayout(mTitleBar);
    }


    protected void initToolbar(String titleStr, View view) {
        initToolbar(titleStr, view, false);
    }

    protected void initToolbar(int resId, View view, boolean showLeft) {
        initToolbar(getString(resId), view, showLeft);
    }

    protected void initToolbar(int resId, View view) {
        initToolbar(getString(resId), view, false);
    }

    /**
     * From API 19 on, sets the title_padding child to the status bar height at full width, so the
     * title content sits below the status bar.
     */
    @TargetApi(19)
    protected void setImmerseLayout(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (view == null)
                return;
            int statusBarHeight = Util.getStatusBarHeight(mContext);
            View v = view.findViewById(R.id.title_padding);
            // The padding view gets LinearLayout.LayoutParams, so its parent in the title layout
            // is expected to be a LinearLayout.
            v.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, before onCreateView, so initView and the toolbar code can already use
        // mContext.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment framework adds the returned view
        // to the container itself.
        final View view = inflater.inflate(getLayoutResId(), container, false);
        initView(view);
        return view;
    }

    /**
     * Created on the first call and reused after that, so show and dismiss calls on it all act on
     * the same dialog.
     */
    protected LoadingDialog getLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(mContext);
        }
        return mLoadingDialog;
    }


    protected void showMyDialog(int contentRes) {
        showMyDialog(getString(contentRes));
    }

    public void showMyDialog(String content) {
        // A reply that arrives after the user left this screen has no screen to show on.
        if (!isAdded()) return;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        // The default OK listener only dismisses, so this is a plain message dialog with a single
        // button.
        AlertDialog dialog = buildMyDialog(null, content, getString(android.R.string.ok), listener, null, null);
        dialog.show();
    }

    /**
     * The OK click goes to the caller's listener; if that listener is null, buildMyDialog adds no
     * button at all.
     */
    public void showMyDialog(String content, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = buildMyDialog(null, content, getString(android.R.string.ok), listener, null, null);
        dialog.show();
    }
    /**
     * A resource id of 0 means that part is absent. For example, titleRes 0 becomes a null title,
     * so no title is set.
     */
    protected AlertDialog buildMyDialog(int titleRes, int contentRes, int btnRes, DialogInterface.OnClickListener listener1, int btn2Res, DialogInterface.OnClickListener listener2) {
        return buildMyDialog(titleRes == 0 ? null : getString(titleRes), contentRes == 0 ? null : getString(contentRes),
                btnRes == 0 ? null : getString(btnRes), listener1, btn2Res == 0 ? null : getString(btn2Res), listener2);

    }
    /**
     * Each part is added only when it is non-null. A button also needs its listener, so a null
     * listener drops that button even when it has a label.
     */
    protected AlertDialog buildMyDialog(String title, String content, String btnname, android.content.DialogInterface.OnClickListener listener1, String btn2name, android.content.DialogInterface.OnClickListener listener2) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (title != null) {
            builder.setTitle(title);
        }
        if (content != null) {
            builder.setMessage(content);
        }
        if (btnname != null && listener1 != null)
            builder.setPositiveButton(btnname, listener1);
        if (btn2name != null && listener2 != null)
            builder.setNegativeButton(btn2name, listener2);
        return builder.create();
    }


    public void retryDialog(int strRes,final Runnable run) {
        // Does nothing once the fragment is detached, so a late network reply cannot open a dialog
        // on a screen that has gone away.
        if (!isAdded()) return;
        // Shows the strRes message with no title. Retry posts run to mHandler; cancel only
        // dismisses, so run never executes on that path.
        AlertDialog dialog = buildMyDialog(0,strRes,R.string.chongshi, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               mHandler.post(run);
            }
        },android.R.string.cancel,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Layout inflated by onCreateView for every view creation.
     */
    protected abstract int getLayoutResId();

    /**
     * Receives the freshly inflated root before onCreateView returns it; subclasses find their
     * views and start their first loads here.
     */
    protected abstract void initView(View view);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
