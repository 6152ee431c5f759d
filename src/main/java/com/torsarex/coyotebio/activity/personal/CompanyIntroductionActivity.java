/*
 * Shows the company introduction string from resources in a JustifyTextView under a toolbar titled
 * 公司介绍.
 */
package com.torsarex.coyotebio.activity.personal;

import android.content.Context;
import android.content.Intent;

import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.BaseActivity;
import com.torsarex.coyotebio.view.JustifyTextView;

public class CompanyIntroductionActivity extends BaseActivity {

    public static void actionStart(Context context) {
        Intent i = new Intent(context, CompanyIntroductionActivity.class);
        context.startActivity(i);
    }

    JustifyTextView text;

    @Override
    protected void initView() {
        initToolbar("公司介绍", true);
        text = (JustifyTextView) findViewById(R.id.text);
        // The text is set in code from a string resource instead of in the layout.
        text.setText(getString(R.string.company_introduction));

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_company_introduction);

    }
}
