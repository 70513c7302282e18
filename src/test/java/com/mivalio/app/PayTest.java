package com.mivalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mivalio.app.activity.CostListActivity;
import com.mivalio.app.activity.MainActivity;
import com.mivalio.app.activity.ServiceCardActivity;
import com.mivalio.app.activity.ServiceListActivity;
import com.mivalio.app.activity.ServicePayActivity;
import com.mivalio.app.net.Config;
import com.mivalio.app.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.CardGateway;

public class PayTest extends AppRun {

	/** A fresh logged-in member; returns the id. */
	private static int member(String nickname) throws Exception {
		int id = register(nickname, 1);
		loginAs(id, nickname, 1);
		return id;
	}

	private static String[] auth(int id, String... kv) {
		String[] a = new String[kv.length + 4];
		a[0] = "userid";
		a[1] = "" + id;
		a[2] = "userpwd";
		a[3] = sign(id);
		System.arraycopy(kv, 0, a, 4, kv.length);
		return a;
	}

	private static JSONObject tequan(int id) throws Exception {
		return call(Config.BASEURL_TEQUAN, auth(id));
	}

	/** Orders the product with a server call and pays it by card, the gateway set to pay; returns the order. */
	private static JSONObject paid(int id, String... product) throws Exception {
		JSONObject o = call(Config.BASEURL_ORDER, auth(id, product));
		CardGateway.payAll(true);
		try {
			assertEquals(1, pay(id, o).getInt("result"));
		} finally {
			CardGateway.payAll(false);
		}
		return o;
	}

	private static JSONObject pay(int id, JSONObject order) throws Exception {
		return call(Config.BASEURL_PAYCARD, auth(id, "frmid", "1", "orderno", order.getString("orderno"), "card_no", "1234",
				"card_pwd", "5678", "money", "" + order.getInt("price")));
	}

	/** MainActivity, tab 我, 我的特权. */
	private static Activity privileges() throws Exception {
		MainActivity m = start(MainActivity.class);
		click(m, R.id.btn_me);
		click(m, R.id.btnPrivilege);
		Activity a = next(m);
		assertTrue(a instanceof ServiceListActivity);
		return a;
	}

	/** Opens the screen behind row of the privileges screen, clicks button there and follows to the order. */
	private static Activity order(int row, int button) throws Exception {
		Activity l = privileges();
		click(l, row);
		Activity offer = next(l);
		click(offer, button);
		Activity pay = next(offer);
		assertTrue(pay instanceof ServicePayActivity);
		waitFor(() -> text(pay, R.id.txtBanner).startsWith("您正在购买"));
		return pay;
	}

	private static Activity card(Activity pay) throws Exception {
		click(pay, R.id.layoutMobileCard);
		Activity c = next(pay);
		assertTrue(c instanceof ServiceCardActivity);
		return c;
	}

	/** Pays on the card screen: it stays while the server (its lock held here) has not answered, and ends with the reply. */
	private static void submit(Activity card, int amount, String no, String pwd) throws Exception {
		click(card, amount);
		type(card, R.id.editPrepaidNum, no);
		type(card, R.id.editPrepaidPwd, pwd);
		synchronized (Class.forName("server.Db")) {
			click(card, R.id.btnPrepaidSubmit);
			assertFalse(card.isFinishing());
		}
		waitFor(card::isFinishing);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Rows of the cost history list as "date|product|amount". */
	private static String rows(Activity cost) {
		ListView l = (ListView) cost.findViewById(R.id.tablist);
		StringBuilder b = new StringBuilder();
		for (int i = l.getHeaderViewsCount(); l.getAdapter() != null && i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
			android.view.View v = l.getAdapter().getView(i, null, l);
			b.append(((TextView) v.findViewById(R.id.time)).getText()).append('|')
					.append(((TextView) v.findViewById(R.id.count)).getText()).append('|')
					.append(((TextView) v.findViewById(R.id.gold)).getText()).append('\n');
		}
		return b.toString();
	}

	private static void choose(int item) {
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
	}

	@Test
	public void privilegesWithoutVipSayNotOpened() throws Exception {
		member("无特权");
		Activity a = privileges();
		waitFor(() -> "0颗".equals(text(a, R.id.txtDou1)));
		assertEquals("未开通", text(a, R.id.txtVip));
	}

	@Test
	public void privilegesShowBeansVipAndLetterAndOpenTheHistory() throws Exception {
		int id = member("特权");
		call(Config.BASEURL_QIANDAO, auth(id));
		paid(id, "pro", "2", "vipid", "2", "time", "1");
		paid(id, "pro", "3");
		Activity a = privileges();
		waitFor(() -> "5颗".equals(text(a, R.id.txtDou1)));
		assertEquals("北京VIP会员（一年）", text(a, R.id.txtVip));
		assertEquals("已开通", text(a, R.id.txtLetter));
		click(a, R.id.titlebar_rightbutton);
		assertTrue(next(a) instanceof CostListActivity);
	}

	@Test
	public void vipPlanOpensTheOrderAtTheCataloguePrice() throws Exception {
		member("会员");
		Activity l = privileges();
		click(l, R.id.layoutReply);
		Activity v = next(l);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(v, R.id.btnBuy);
		assertEquals("请选择地区", toast());
		assertEquals(null, shadowOf(v).getNextStartedActivity());
		click(v, R.id.layoutdiqu);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("全国", d.getListView().getAdapter().getItem(0));
		choose(1);
		assertEquals("北京", text(v, R.id.txtdiqu));
		assertEquals("150元/年", text(v, R.id.txtYuan));
		click(v, R.id.layoutYuandian);
		choose(1);
		assertEquals("300元/永久", text(v, R.id.txtYuan));
		click(v, R.id.btnBuy);
		Activity pay = next(v);
		waitFor(() -> text(pay, R.id.txtBanner).startsWith("您正在购买"));
		assertEquals("您正在购买北京VIP会员（永久）,需要支付300元", text(pay, R.id.txtBanner));
	}

	@Test
	public void beanPackAndFreeReplyOpenTheirOrders() throws Exception {
		member("豆豆");
		assertEquals("您正在购买200情人豆,需要支付100元", text(order(R.id.layoutDou, R.id.layout200), R.id.txtBanner));
		assertEquals("您正在购买自由回信,需要支付30元", text(order(R.id.layoutMesssage, R.id.btnBuy), R.id.txtBanner));
	}

	@Test
	public void orderRowOpensTheCardScreenWithTheOrder() throws Exception {
		member("订单");
		Activity c = card(order(R.id.layoutDou, R.id.layout70));
		Intent i = c.getIntent();
		assertEquals("70情人豆", i.getStringExtra("proname"));
		assertEquals(50, i.getIntExtra("price", 0));
		assertTrue(i.getStringExtra("orderno").length() > 0);
		assertEquals("您正在购买70情人豆,需要支付50元", text(c, R.id.txtBanner));
	}

	@Test
	public void cardPaymentIsUnpaidUnlessTheGatewayPays() throws Exception {
		int id = member("充值");
		Activity pay = order(R.id.layoutDou, R.id.layout70);
		Activity c = card(pay);
		click(c, R.id.btnPrepaidSubmit);
		assertEquals("请选选择充值卡面额", toast());
		click(c, R.id.btnFiftyYuan);
		click(c, R.id.btnPrepaidSubmit);
		assertEquals("卡号和密码均不能为空", toast());
		submit(c, R.id.btnFiftyYuan, "1111", "2222");
		assertEquals("充值卡支付未成功：卡号或密码无效", toast());
		assertEquals(0, tequan(id).getInt("gold"));
		CardGateway.payAll(true);
		try {
			submit(card(pay), R.id.btnFiftyYuan, "1111", "2222");
		} finally {
			CardGateway.payAll(false);
		}
		assertEquals("支付成功：70情人豆", toast());
		Activity l = privileges();
		waitFor(() -> "70颗".equals(text(l, R.id.txtDou1)));
		click(l, R.id.titlebar_rightbutton);
		Activity cost = next(l);
		waitFor(() -> rows(cost).contains("|70情人豆 50元|+70颗"));
	}

	@Test
	public void weChatResultShowsItsTextAndOpensTheHistory() throws Exception {
		member("微信");
		String[] texts = { "恭喜您，支付成功！", "支付失败，如果需要帮助，可以联系客服：400-000-0000",
				"支付被取消，如果需要帮助，可以联系客服：400-000-0000" };
		Activity w = null;
		for (int code = 0; code > -3; code--) {
			w = start(WXPayEntryActivity.class, new Intent().putExtra("wx_resp_type", 5).putExtra("wx_resp_errcode", code));
			assertEquals(texts[-code], text(w, R.id.showresult));
		}
		click(w, R.id.btnPayList);
		assertTrue(next(w) instanceof CostListActivity);
	}

	@Test
	public void costHistoryListsRechargesAndSpendingOrTheEmptyText() throws Exception {
		int other = register("对方", 0);
		int id = member("记录");
		paid(id, "pro", "1", "money", "20");
		call(Config.BASEURL_LOOKCONTACT, auth(id, "userid2", "" + other, "looktype", "1"));
		Activity l = privileges();
		click(l, R.id.titlebar_rightbutton);
		Activity cost = next(l);
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		waitFor(() -> rows(cost).length() > 0);
		assertTrue(rows(cost), rows(cost).matches(today + " \\d\\d:\\d\\d\\|24情人豆 20元\\|\\+24颗\n"));
		click(cost, R.id.id_ll_male);
		waitFor(() -> rows(cost).contains("查看联系方式"));
		assertTrue(rows(cost), rows(cost).matches(today + " \\d\\d:\\d\\d\\|查看联系方式\\|-10颗\n"));

		member("空空");
		Activity empty = start(CostListActivity.class);
		waitFor(() -> "暂时没有充值记录".equals(text(empty, R.id.emptyText)));
		click(empty, R.id.id_ll_male);
		waitFor(() -> "暂时没有消费记录".equals(text(empty, R.id.emptyText)));
		assertTrue(shown(empty.findViewById(R.id.empty)));
	}

	@Test
	public void unpaidCardCreditsNothingAndPaidCreditsTheOrdersProductOnce() throws Exception {
		int id = member("规则"), other = register("旁人", 1);
		JSONObject[] orders = { call(Config.BASEURL_ORDER, auth(id, "pro", "1", "money", "50")),
				call(Config.BASEURL_ORDER, auth(id, "pro", "2", "vipid", "1", "time", "2")),
				call(Config.BASEURL_ORDER, auth(id, "pro", "3")) };
		for (JSONObject o : orders) assertEquals(0, pay(id, o).getInt("result"));
		assertEquals("{\"gold\":0,\"vip\":\"未开通\",\"letter\":0}", tequan(id).toString());
		assertEquals(0, call(Config.BASEURL_PAY2COST, auth(id, "type", "1")).getJSONArray("pay").length());
		CardGateway.payAll(true);
		try {
			assertTrue(pay(other, orders[0]).getInt("result") != 1);
			for (JSONObject o : orders) assertEquals(1, pay(id, o).getInt("result"));
			for (JSONObject o : orders) assertEquals(0, pay(id, o).getInt("result"));
		} finally {
			CardGateway.payAll(false);
		}
		assertEquals("{\"gold\":70,\"vip\":\"全国VIP会员（永久）\",\"letter\":1}", tequan(id).toString());
		assertEquals(0, tequan(other).getInt("gold"));
		assertEquals(3, call(Config.BASEURL_PAY2COST, auth(id, "type", "1")).getJSONArray("pay").length());
	}

	@Test
	public void spendingMoreBeansThanHeldIsRefused() throws Exception {
		int other = register("她", 0), id = member("穷人");
		call(Config.BASEURL_QIANDAO, auth(id));
		assertEquals("0", call(Config.BASEURL_LOOKCONTACT, auth(id, "userid2", "" + other, "looktype", "1")).getString("result"));
		assertEquals(-1, call(Config.BASEURL_GIVEGIFT, auth(id, "userid2", "" + other, "flowerid", "6")).getInt("result"));
		assertEquals(5, tequan(id).getInt("gold"));
		assertEquals(0, call(Config.BASEURL_PAY2COST, auth(id, "type", "2")).getJSONArray("pay").length());
		paid(id, "pro", "1", "money", "20");
		assertEquals(-1, call(Config.BASEURL_GIVEGIFT, auth(id, "userid2", "" + other, "flowerid", "7")).getInt("result"));
		assertEquals(1, call(Config.BASEURL_GIVEGIFT, auth(id, "userid2", "" + other, "flowerid", "6")).getInt("result"));
		assertEquals(19, tequan(id).getInt("gold"));
	}
}
