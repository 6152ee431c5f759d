/*
 * Builds an endless image carousel: setDate stores a ViewPager, a dot RadioGroup, a caption
 * TextView and parallel arrays of image URLs, titles and link URLs. initDate then wraps the real
 * pages with a copy of the last image in front and a copy of the first at the end. A page listener
 * keeps the caption and dots in step and, when scrolling stops on a copy, jumps silently to the
 * matching real page. A Handler runnable advances one page every TIME milliseconds, and tapping an
 * image opens NewDetail_activity.
 */
package com.torsarex.coyotebio.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.NewDetail_activity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class HomePager {
    /**布局*/
    View view = null;
    /**轮播的页面视图*/
    public List<View> lists = new ArrayList<View>();
    /**是否继续自动轮播*/
    public boolean autoPlay = true;
    private Context mContext;
    private Handler handler;
    private Runnable viewpagerRunnable;
    private TextView textview;
    private String[] title;
    String [] pic;
    RadioGroup radioGroup;
    ViewPager viewPager;
    String []httpUrlStr;
    Context context;

    /**
     * This activity builds the adapter and starts the detail screen, while the Context given to
     * setDate creates the views and the Picasso requests.
     */
    public HomePager(FragmentActivity context) {
        this.mContext = context;
    }
    /**
     * 相关的数据设定
     * @param rdg RadioGroup
     * @param vp ViewPager
     * @param tv TextView
     * @param pics String[]
     * @param titles String[]
     * @param httpUrls String[]
     * @param context Context
     */
    public  void setDate(RadioGroup rdg,ViewPager vp,TextView tv,String []pics,String[] titles,String []httpUrls,Context context){
        radioGroup=rdg;
        viewPager=vp;
        pic=pics;
        httpUrlStr=httpUrls;
        title=titles;
        textview=tv;
        this.context=context;
        initDate();
    }
    /**
     * With images A, B and C, the pages become C, A, B, C, A with three dots, and the pager starts
     * at index 1 on A. An empty pic array gives no pages and no auto-play.
     */
    private void initDate() {
        lists.clear();
        radioGroup.removeAllViews();
        int noTextpicnumber=pic.length;//没有两头的图片数量
        int titlesize=title.length;
        int httpUlsize=httpUrlStr.length;
        if (noTextpicnumber>1&&titlesize>1&&httpUlsize>1) {//两头的大于1条
            initAdd(false,pic[noTextpicnumber-1],httpUrlStr[httpUlsize-1],title[titlesize-1]);
        }
            /*原始的部分*/
        for (int i = 0; i < pic.length; i++) {
            initAdd(true,pic[i],httpUrlStr[i],title[i]);
        }

        if (noTextpicnumber>1) {//两头的大于1条
            initAdd(false,pic[0],httpUrlStr[0],title[0]);
        }
        viewPager.setAdapter(new MyPagerAdapter(mContext, lists,pic));
        viewPager.setOffscreenPageLimit(noTextpicnumber);
            /*监听*/
        initListener();
        if (radioGroup.getChildCount()>0) {
            radioGroup.check(radioGroup.getChildAt(0).getId());
        }
        if (noTextpicnumber>1) {
            viewPager.setCurrentItem(1);// 设置当前的页面
        }
        initRunnable();// 开启线程
    }

    public void initAdd(boolean showDot,String imageurl,String httpUrl,String titleText) {
        initPager(showDot,imageurl,httpUrl,titleText);
    }
    /**
     * url must be non-null for equals, and an empty or failing load shows the default banner. Dots
     * are added only for real pages and are disabled, so taps do not check them and the page
     * listener does instead.
     */
    public void initPager(boolean showDot, final String url, final String httpUrl, final String titleText) {

        ImageView networkImageView = new ImageView(context);
        networkImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext,NewDetail_activity.class);
                intent.putExtra("weburl", httpUrl);
                intent.putExtra("image", url);
                intent.putExtra("title", titleText);
                mContext.startActivity(intent);
            }
        });
        networkImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        if (url.equals("")) {
            Picasso.with(context).load(R.drawable.icon_banner_default).into(networkImageView);
        } else {
            Picasso.with(context).load(url).placeholder(R.drawable.icon_banner_default).error(R.drawable.icon_banner_default).into(networkImageView);
        }
        lists.add(networkImageView);
        if (showDot) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setEnabled(false);
            radioButton.setButtonDrawable(R.drawable.bigsenice_ponit_style);
            radioButton.setPadding(10, 10, 10, 10);
            radioGroup.addView(radioButton);
        }


    }
    public void initListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // With three titles, positions 0 and 3 give title[2], positions 1 and 4 give
                // title[0], and position 2 gives title[1]; the shift of one covers the leading
                // copy.
                if (arg0 % title.length == 0) {
                    textview.setText(title[title.length-1]);
                } else {
                    textview.setText(title[(arg0 % title.length) - 1]);
                }
            }

            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                switch (arg0) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        //空闲状态----没有滚动
                        if (viewPager.getCurrentItem() == (viewPager.getAdapter().getCount() - 1) && viewPager.getChildCount() > 1) {
                            viewPager.setCurrentItem(1, false);
                        } else if (viewPager.getCurrentItem() == 0 && viewPager.getChildCount() > 1) {
                            viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 2, false);
                        }
                        int noTextPosition = viewPager.getCurrentItem();
                        // Page p maps to dot p - 1, since index 0 is a copy without a dot.
                        if (noTextPosition != 0 && noTextPosition != viewPager.getChildCount()) {
                            radioGroup.check(radioGroup
                                    .getChildAt(noTextPosition - 1).getId());
                        }
                        break;
                }

            }
        });
    }
    /**开启线程*/
    public void initRunnable() {
        // Only one runnable is ever created. It advances one page every TIME ms while autoPlay is
        // true. Once autoPlay is false it stops reposting, and a later call does not create another.
        if (pic.length>1&&viewpagerRunnable == null) {//两张以上图片才自动播放
            handler=new Handler();
            viewpagerRunnable = new Runnable() {
                //                    本次的目的地=当前位置+1
                @Override
                public void run() {
                    int nowIndex = viewPager.getCurrentItem();
                    if (autoPlay) {
                        // Advancing with animation onto the trailing copy lets the idle handling
                        // wrap back to index 1.
                        viewPager.setCurrentItem(nowIndex+1);
                        handler.postDelayed(viewpagerRunnable, TIME);
                    }

                }
            };
           handler.postDelayed(viewpagerRunnable, TIME);
        }
    }
    /**
     * Delay in milliseconds passed to postDelayed between automatic advances.
     */
    public static final int TIME = 3000;//滑动的时间
}
