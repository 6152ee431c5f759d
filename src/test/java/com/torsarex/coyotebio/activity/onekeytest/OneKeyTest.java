/*
 * Exercises the kit-testing screens. The scenarios are the entry screen's login prompts, binding
 * scanned kits into an order, requesting kits to an address, the address list with add, edit,
 * delete and pick, pinning nearby shops on the map, and the server's refusals of kit codes.
 * Screens that start one another for a result are built separately with buildActivity, and the
 * child's result code and intent are passed back with receiveResult, as addKit, scan and
 * pickAddress do. Server state is set up and checked by sending JSON bodies through call. okDialog
 * and the refusal loop reset ShadowDialog so a later wait cannot match an earlier dialog.
 */
package com.torsarex.coyotebio.activity.onekeytest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.torsarex.coyotebio.AppTest;
import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.MainActivity;
import com.torsarex.coyotebio.activity.loginRegist.LoginActivity;
import com.torsarex.coyotebio.activity.personal.OrderActivity;
import com.torsarex.coyotebio.bean.UserInfo;
import com.torsarex.coyotebio.utils.NetworkPackageUtils;
import com.torsarex.zxing.activity.CaptureActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

public class OneKeyTest extends AppTest {

	@Test
	public void titleBarOpensOneKeyWhichAsksLoginAndExplains() {
		MainActivity main = buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.title_right).performClick();
		// started gives the class name of the next started activity, which is consumed as it is
		// read.
		assertEquals(OneKeyActivity.class.getName(), started(main));

		OneKeyActivity one = buildActivity(OneKeyActivity.class).setup().get();
		// While no one is signed in, both buttons show the same login prompt, and its positive
		// button must lead to LoginActivity. The main looper is idled so work posted by the dialog
		// click runs before the started activity is read.
		for (int id : new int[] {R.id.bt_wehave, R.id.bt_weneed}) {
			one.findViewById(id).performClick();
			AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("登录后才能绑定耗材哦,是否去登录?", shadowOf(ask).getMessage());
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(LoginActivity.class.getName(), started(one));
		}
		one.findViewById(R.id.area_other_view).performClick();
		assertEquals(Detectiondescription_activity.class.getName(), started(one));
	}

	@Test
	public void bindKitsMakesAnOrder() throws Exception {
		UserInfo me = signIn("13800000001", "abc123");
		FirstClickAddSpecial first = buildActivity(FirstClickAddSpecial.class).setup().get();
		// Two kits are added with spinner positions 0 and 1. The second row must show HC2003 with
		// the type label 鼻拭子, which is what position 1 gives here.
		addKit(first, "HC1001", 0);
		addKit(first, "HC2003", 1);
		ListView list = first.findViewById(R.id.lv_clickadd);
		assertEquals("HC2003", text(row(list, 1), R.id.tv_itemspecial_number));
		assertEquals("鼻拭子", text(row(list, 1), R.id.tv_itemspecial_style));

		first.findViewById(R.id.bt_firstconfirm).performClick();
		okDialog("绑定成功!");
		Intent mine = shadowOf(first).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), mine.getComponent().getClassName());
		OrderActivity orders = buildActivity(OrderActivity.class, mine).setup().get();
		ListView ing = orders.findViewById(R.id.listview_ordering);
		// Once the ongoing-orders list has its one row, getJcjg is queried directly to compare the
		// server's order number with the one shown.
		waitFor(() -> ing.getAdapter().getCount() == 1);
		JSONObject made = call("/record!request.action", "{\"method\":\"getJcjg\",\"token\":\"" + me.getToken() + "\"}")
				.getJSONObject("result");
		// Index 1 of the server list is HC2003, matching the order of the addKit calls.
		assertEquals("HC2003", made.getJSONArray("list").getJSONObject(1).getString("hcid"));
		assertEquals(made.getString("orderNum"), text(row(ing, 0), R.id.tv_ordernum));
	}

	@Test
	public void askForKitsToAnAddress() throws Exception {
		UserInfo me = signIn("13800000002", "abc123");
		addAddress(me, "张三", "13800000002", "北京市朝阳区旧街1号");
		IneedSupplies_activity need = buildActivity(IneedSupplies_activity.class).setup().get();
		button(need, "提交").performClick();
		// Submitting before an address is picked must toast 地址未选择.
		assertEquals("地址未选择", ShadowToast.getTextOfLatestToast());
		need.findViewById(R.id.tv_showmap).performClick();
		assertEquals(Searchnearbyshop_activity.class.getName(), started(need));

		// The address is picked and then deleted on the server, so the following submit carries an
		// addressid that no longer exists. The server's refusal must then appear in place of the
		// success dialog.
		pickAddress(need);
		String gone = call("/order!request.action", "{\"method\":\"getaddresslist\",\"userid\":\"" + me.getUid() + "\"}")
				.getJSONObject("result").getJSONArray("list").getJSONObject(0).getString("addressid");
		call("/record!request.action", "{\"method\":\"deleteAddress\",\"token\":\"" + me.getToken()
				+ "\",\"params\":{\"addressid\":\"" + gone + "\"}}");
		button(need, "提交").performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals("the server's refusal, not 保存成功", "地址不存在", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		// Reset so okDialog below waits for a new dialog rather than matching this refusal.
		ShadowDialog.reset();

		// A new address is added; with the old one deleted the list holds one row again, which
		// pickAddress requires.
		addAddress(me, "张三", "13800000002", "北京市朝阳区望京街1号");
		pickAddress(need);
		assertEquals("北京市朝阳区望京街1号", text(need.getWindow().getDecorView(), R.id.tv_address));
		type(need, R.id.et_extra, "周末送到");
		button(need, "提交").performClick();
		okDialog("保存成功");

		JSONArray orders = call("/order!request.action", "{\"method\":\"mywcorder\",\"token\":\"" + me.getToken()
				+ "\",\"params\":{\"type\":1,\"current_page\":\"1\",\"count_per_page\":\"20\"}}")
				.getJSONObject("result").getJSONArray("list");
		OrderActivity mine = buildActivity(OrderActivity.class).setup().get();
		ListView ing = mine.findViewById(R.id.listview_ordering);
		waitFor(() -> ing.getAdapter().getCount() == 1);
		assertEquals(orders.getJSONObject(0).getString("orderNumber"), text(row(ing, 0), R.id.tv_ordernum));
		// The order's address joins name, phone and address with single spaces. fjyq holds the
		// note typed into et_extra.
		assertEquals("张三 13800000002 北京市朝阳区望京街1号", orders.getJSONObject(0).getString("address"));
		assertEquals("周末送到", orders.getJSONObject(0).getString("fjyq"));
	}

	@Test
	public void addressesAddEditDeleteAndPick() throws Exception {
		UserInfo me = signIn("13800000003", "abc123");
		addAddress(me, "张三", "13800000003", "北京市东城区王府井大街1号");
		CheckAddress_activity list = buildActivity(CheckAddress_activity.class).setup().get();
		ListView rows = list.findViewById(R.id.lv_adddress);
		waitFor(() -> rows.getAdapter().getCount() == 1);

		list.findViewById(R.id.title_right).performClick();
		// title_right starts AddNewAddress_activity for a result, and the form is built from that
		// intent.
		ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
		AddNewAddress_activity form = buildActivity(AddNewAddress_activity.class, add.intent).setup().get();
		type(form, R.id.et_add_Consignee, "李四");
		// "12800000000" is refused with the phone-check toast, while "19900000000" is accepted
		// below.
		type(form, R.id.et_add_callnumber, "12800000000");
		form.findViewById(R.id.bt_add_confirm).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_add_callnumber, "19900000000");
		type(form, R.id.et_add_detailaddress, "北京市西城区西单1号");
		form.findViewById(R.id.bt_add_confirm).performClick();
		okDialog("保存成功!");
		// The form's result is handed back by hand, which must make the list reload to two rows.
		shadowOf(list).receiveResult(add.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		waitFor(() -> rows.getAdapter().getCount() == 2);
		assertEquals("李四", text(row(rows, 1), R.id.tv_adddressitem_title));

		row(rows, 1).findViewById(R.id.iv_adddressitem_edit).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
		EditAddress_activity change = buildActivity(EditAddress_activity.class, edit.intent).setup().get();
		EditText where = change.findViewById(R.id.et_edit_detailaddress);
		assertEquals("北京市西城区西单1号", where.getText().toString());
		where.setText("北京市海淀区中关村1号");
		button(change, "保存").performClick();
		okDialog("编辑成功!");
		shadowOf(list).receiveResult(edit.intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
		waitFor(() -> rows.getAdapter().getCount() == 2);
		assertEquals("北京市海淀区中关村1号", text(row(rows, 1), R.id.tv_adddressitem_content));

		row(rows, 0).findViewById(R.id.iv_adddressitem_delet).performClick();
		okDialog("确定删除该地址？");
		// After the delete is confirmed, the adapter drops the row at once, before the loading
		// dialog closes. The server list is then checked for one remaining address.
		assertEquals(1, rows.getAdapter().getCount());
		waitFor(() -> !list.getLoadingDialog().isShowing());
		JSONArray left = call("/order!request.action", "{\"method\":\"getaddresslist\",\"userid\":\"" + me.getUid() + "\"}")
				.getJSONObject("result").getJSONArray("list");
		assertEquals(1, left.length());
		list.findViewById(R.id.bt_checkaddress).performClick();
		// Confirming with no row selected must set no result intent.
		assertNull(shadowOf(list).getResultIntent());

		rows.performItemClick(row(rows, 0), 0, 0);
		list.findViewById(R.id.bt_checkaddress).performClick();
		// The chosen result joins the detail address and its addressid with ";".
		assertEquals("北京市海淀区中关村1号;" + left.getJSONObject(0).getString("addressid"),
				shadowOf(list).getResultIntent().getStringExtra("checkadddress"));

		// These three calls reset the account's password through the user action. Adding an
		// address with the token from before must then toast zhanghaodengluguoshi.
		call("/user!request.action", NetworkPackageUtils.generateCode("13800000003", "1"));
		call("/user!request.action", NetworkPackageUtils.findpassword("13800000003", backend.lastCode("13800000003")));
		call("/user!request.action", NetworkPackageUtils.generateResetPwd("13800000003", "new456"));
		AddNewAddress_activity late = buildActivity(AddNewAddress_activity.class).setup().get();
		type(late, R.id.et_add_Consignee, "王五");
		type(late, R.id.et_add_callnumber, "13900000000");
		type(late, R.id.et_add_detailaddress, "北京市西城区西单2号");
		late.findViewById(R.id.bt_add_confirm).performClick();
		waitFor(() -> !late.getLoadingDialog().isShowing());
		assertEquals("password reset elsewhere: no 保存成功!", context.getString(R.string.zhanghaodengluguoshi), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nearbyShopsArePinnedOnTheMap() throws Exception {
		// A last known GPS location is set before the map screen is built, so the screen has a
		// position when it starts.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.0);
		here.setLongitude(116.48);
		shadowOf((LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Searchnearbyshop_activity map = buildActivity(Searchnearbyshop_activity.class).setup().get();
		MapView view = map.findViewById(R.id.bmapView);
		// A click on the first child adds an info view at index 8 that shows that shop's name and
		// address.
		waitFor(() -> view.getChildCount() == 8);
		view.getChildAt(0).performClick();
		View info = view.getChildAt(8);
		assertEquals("百姓大药房(望京店)", text(info, R.id.name));
		assertEquals("北京市朝阳区望京街9号", text(info, R.id.address));

		// Three shops: one with no coordinates, one whose jingdu is not a number, and one valid.
		// The child count goes from 9 to 10, so only the valid shop gets a pin, and the two bad
		// entries must not throw.
		map.StartAnalyJson("{\"list\":[{\"name\":\"无坐标\"},{\"name\":\"坐标错\",\"jingdu\":\"东经\",\"weidu\":\"40\"},"
				+ "{\"name\":\"新店\",\"jingdu\":\"116.5\",\"weidu\":\"40\"}]}");
		assertEquals("a pin for the one shop with coordinates", 10, view.getChildCount());
	}

	@Test
	public void kitCodesMustExistBeFreeAndMatchTheType() throws Exception {
		UserInfo me = signIn("13800000004", "abc123");
		// HC1001 is bound beforehand through the server, so scanning it later hits the
		// already-bound refusal.
		call("/order!request.action", "{\"method\":\"bangdinghc\",\"userid\":\"" + me.getUid()
				+ "\",\"params\":{\"list\":[{\"type\":\"1\",\"hcid\":\"HC1001\"}]}}");
		IHaveSupplies_activity have = buildActivity(IHaveSupplies_activity.class).setup().get();
		Spinner types = have.findViewById(R.id.sp_havesipplies);
		waitFor(() -> types.getAdapter() != null);
		button(have, "保存").performClick();
		// Saving before any scan must toast 请扫码保存样本.
		assertEquals("请扫码保存样本", ShadowToast.getTextOfLatestToast());
		// Each row holds code, spinner position and the server's expected message: an unknown
		// code, an already-bound code, and a code whose type does not match.
		String[][] refused = {{"HC9999", "0", "耗材编号HC9999不存在"}, {"HC1001", "0", "耗材HC1001已被绑定"},
				{"HC3001", "1", "耗材类型不匹配，HC3001应为粪便"}};
		for (String[] r : refused) {
			scan(have, r[0]);
			types.setSelection(Integer.parseInt(r[1]));
			button(have, "保存").performClick();
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
			AlertDialog said = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(r[2], shadowOf(said).getMessage());
			said.dismiss();
			// Dismissing and resetting lets the next wait for an AlertDialog succeed only on the
			// next refusal.
			ShadowDialog.reset();
		}
		// No refusal may finish the activity.
		assertFalse(have.isFinishing());

		// Pointing coyotebio.server at an unreachable address keeps the type list from loading.
		// Saving after a scan must then stop at 请选择样本类型.
		System.setProperty("coyotebio.server", "http://localhost:1");
		IHaveSupplies_activity offline = buildActivity(IHaveSupplies_activity.class).setup().get();
		waitFor(() -> !offline.getLoadingDialog().isShowing());
		scan(offline, "HC2001");
		button(offline, "保存").performClick();
		assertEquals("请选择样本类型", ShadowToast.getTextOfLatestToast());
	}

	/** Opens IHaveSupplies from FirstClickAddSpecial, scans code, picks the type at position and returns. */
	private void addKit(FirstClickAddSpecial first, String code, int type) {
		first.findViewById(R.id.button1).performClick();
		ShadowActivity.IntentForResult open = shadowOf(first).getNextStartedActivityForResult();
		IHaveSupplies_activity have = buildActivity(IHaveSupplies_activity.class, open.intent).setup().get();
		Spinner types = have.findViewById(R.id.sp_havesipplies);
		waitFor(() -> types.getAdapter() != null);
		scan(have, code);
		types.setSelection(type);
		button(have, "保存").performClick();
		// IHaveSupplies_activity finishes once the save succeeds, and its result is then handed
		// back to first.
		waitFor(() -> have.isFinishing());
		shadowOf(first).receiveResult(open.intent, shadowOf(have).getResultCode(), shadowOf(have).getResultIntent());
	}

	/** The view showing text (buttons whose layout gives them no id). */
	static View button(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, ignoring case, so
		// the first match in tree order wins. get(0) throws when nothing matches.
		return found.get(0);
	}

	private void scan(IHaveSupplies_activity have, String code) {
		have.findViewById(R.id.tv_clickcram).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(have).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		// The scanner must be started as CaptureActivity with request code 34.
		assertEquals(34, scan.requestCode);
		// The scanned code is returned as the "result" extra with RESULT_OK, in place of a real
		// camera scan.
		shadowOf(have).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", code));
	}

	/** Opens the address list from need and confirms its one address. */
	private void pickAddress(IneedSupplies_activity need) {
		need.findViewById(R.id.tv_address).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(need).getNextStartedActivityForResult();
		CheckAddress_activity list = buildActivity(CheckAddress_activity.class, pick.intent).setup().get();
		// The list must hold exactly one address before it is confirmed.
		waitFor(() -> ((ListView) list.findViewById(R.id.lv_adddress)).getAdapter().getCount() == 1);
		list.findViewById(R.id.bt_checkaddress).performClick();
		shadowOf(need).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	private void addAddress(UserInfo me, String name, String phone, String address) throws Exception {
		call("/record!request.action", "{\"method\":\"addAddress\",\"token\":\"" + me.getToken() + "\",\"params\":{\"name\":\""
				+ name + "\",\"phone\":\"" + phone + "\",\"address\":\"" + address + "\"}}");
	}

	/** Waits for the app's message dialog (Util.showDialog) and taps its OK. */
	private void okDialog(String message) {
		// Requiring dialog_ok limits the match to the app's own message dialog, so platform
		// AlertDialogs are skipped.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(message, text(d.getWindow().getDecorView(), R.id.dialog_message));
		d.findViewById(R.id.dialog_ok).performClick();
		// Reset after OK so the next wait cannot match this dialog.
		ShadowDialog.reset();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static View row(ListView list, int i) {
		// Each call builds a fresh row view from the adapter, so it works for rows that are not
		// laid out on screen.
		return list.getAdapter().getView(i, null, list);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
