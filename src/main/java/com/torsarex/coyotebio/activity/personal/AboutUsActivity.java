/*
 * Shows the about-us screen, whose two buttons open the company introduction and the contact
 * details.
 */
package com.torsarex.coyotebio.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.BaseActivity;

public class AboutUsActivity extends BaseActivity {
	
	private View view;

	public static void actionStart(Context context){
		Intent i = new Intent(context,AboutUsActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_about_us);
	}

	@Override
	protected void initView() {
		initToolbar("关于我们", true);
		view = findViewById(R.id.view_covering);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		view.setVisibility(View.GONE);
	}
	
	public void onButton(View v){
		switch (v.getId()) {
		case R.id.btn_company_introduction :
			CompanyIntroductionActivity.actionStart(this);
			break;
		case R.id.btn_contact_us :
			// The covering view acts as a guard: once contact details are opened it becomes
			// visible, so further taps do nothing until onResume hides it again.
			if(view.getVisibility() == View.GONE){
				ContactUsActivity.actionStart(this);
				view.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
}
