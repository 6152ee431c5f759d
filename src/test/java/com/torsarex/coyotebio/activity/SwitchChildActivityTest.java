package com.torsarex.coyotebio.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.torsarex.coyotebio.AppTest;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.bean.UserInfo;
import com.torsarex.coyotebio.fragment.OneDayMianFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SwitchChildActivityTest extends AppTest {

	private static OneDayMianFragment diary(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof OneDayMianFragment)
				return (OneDayMianFragment) f;
		return null;
	}

	@Test
	public void switchToChildFromDiaryTab() throws Exception {
		UserInfo user = signIn("13800000031", "abc123");
		String child = call("/user!request.action", "{\"method\":\"addSubUser\",\"userid\":\"" + user.getUid() + "\",\"token\":\""
				+ user.getToken() + "\",\"params\":{\"name\":\"小宝\",\"says\":\"好\",\"sex\":\"1\",\"photo\":\"\"}}")
				.getJSONObject("result").getString("uid");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_bt2).performClick();
		waitFor(() -> diary(main) != null && diary(main).isVisible());
		OneDayMianFragment diary = diary(main);
		diary.getView().findViewById(R.id.title_left).performClick();
		IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		SwitchChildActivity pick = Robolectric.buildActivity(SwitchChildActivity.class, asked.intent).setup().get();
		ListView list = pick.findViewById(R.id.listview);
		waitFor(() -> list.getChildCount() == 2);
		assertTrue(list.getChildAt(0).findViewById(R.id.flag_status).isShown());
		assertFalse(list.getChildAt(1).findViewById(R.id.flag_status).isShown());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(pick.isFinishing());
		assertEquals(child, shadowOf(pick).getResultIntent().getStringExtra("uid"));
		assertEquals("小宝", shadowOf(pick).getResultIntent().getStringExtra("name"));
		shadowOf(main).receiveResult(asked.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		waitFor(() -> {
			Fragment shown = diary.getChildFragmentManager().findFragmentById(R.id.container);
			return shown != null && child.equals(shown.getArguments().getString("uid"));
		});
	}
}
