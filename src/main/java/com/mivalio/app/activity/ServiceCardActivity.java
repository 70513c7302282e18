/*
 * Lets the user pay an order with a prepaid phone card: pick a carrier, pick a face value, enter
 * the card number and password, then submit. The banner is built from the product name and price
 * in the launching Intent. Clicks on the carrier and amount buttons set two fields, cardType and
 * money. The submit handler sends both to the pay-card endpoint, together with the order number
 * from the Intent. Picking a carrier resets the amount, so the carrier must be chosen before the
 * value. The reply's notice is shown as a toast and the screen finishes.
 */
package com.mivalio.app.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivalio.app.R;
import com.mivalio.app.action.MethodObject;
import com.mivalio.app.action.httpGetTask;
import com.mivalio.app.application.BvinApp;
import com.mivalio.app.net.AppUtils;
import com.mivalio.app.net.Config;
import com.mivalio.app.tools.Tool;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCardActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView titlebar_title;
	private Button titlebar_left;

	private TextView txtBanner;
	private Button btnWalkChina;
	private Button btnUnicom;
	private Button btnTelecom;

	private Button btnHundredYuan;
	private Button btnFiftyYuan;
	private Button btnThirtyYuan;

	private Button btnTHundredYuan;
	private Button btnFHundredYuan;

	private Button btnPrepaidSubmit;
	private EditText editPrepaidNum, editPrepaidPwd;

	/**
	 * Selected face value in yuan; 0 means none is chosen and blocks submission.
	 */
	private int money = 0;
	/**
	 * 1 for the first two carriers and the default, 3 for telecom; it is sent as frmid and changes
	 * what the last two amount buttons are worth.
	 */
	private int cardType = 1;// 充值卡类型
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_pay_prepaid_card_activity);
		context = this;
		initViews();
	}

	@Override
	public void initViews() {
		titlebar_left = (Button) findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("充值卡支付");

		txtBanner = (TextView) findViewById(R.id.txtBanner);
		// %s takes the product name and %d the price; with no price extra the banner shows -1.
		String desc = "您正在购买<b>%s</b>,需要支付<b>%d</b>元";
		String proname = getIntent().getStringExtra("proname");
		int price = getIntent().getIntExtra("price", -1);
		desc = String.format(desc, proname, price);
		txtBanner.setText(Html.fromHtml(desc));
		btnWalkChina = (Button) findViewById(R.id.btnWalkChina);
		btnWalkChina.setOnClickListener(this);
		btnUnicom = (Button) findViewById(R.id.btnUnicom);
		btnUnicom.setOnClickListener(this);
		btnTelecom = (Button) findViewById(R.id.btnTelecom);
		btnTelecom.setOnClickListener(this);

		btnThirtyYuan = (Button) findViewById(R.id.btnThirtyYuan);
		btnThirtyYuan.setOnClickListener(this);
		btnFiftyYuan = (Button) findViewById(R.id.btnFiftyYuan);
		btnFiftyYuan.setOnClickListener(this);
		btnHundredYuan = (Button) findViewById(R.id.btnHundredYuan);
		btnHundredYuan.setOnClickListener(this);
		btnTHundredYuan = (Button) findViewById(R.id.btnTHundredYuan);
		btnTHundredYuan.setOnClickListener(this);
		btnFHundredYuan = (Button) findViewById(R.id.btnFHundredYuan);
		btnFHundredYuan.setOnClickListener(this);

		btnPrepaidSubmit = (Button) findViewById(R.id.btnPrepaidSubmit);
		btnPrepaidSubmit.setOnClickListener(this);
		editPrepaidNum = (EditText) findViewById(R.id.editPrepaidNum);
		editPrepaidPwd = (EditText) findViewById(R.id.editPrepaidPwd);

	}

	/**
	 * Clears the amount and gives all five value buttons the same unselected background, so each
	 * selection handler only has to highlight its own button afterwards.
	 */
	private void InitShowPrice() {
		money = 0;
		btnThirtyYuan.setBackgroundResource(R.drawable.thirty_yuan);
		btnFiftyYuan.setBackgroundResource(R.drawable.thirty_yuan);
		btnHundredYuan.setBackgroundResource(R.drawable.thirty_yuan);
		btnTHundredYuan.setBackgroundResource(R.drawable.thirty_yuan);
		btnFHundredYuan.setBackgroundResource(R.drawable.thirty_yuan);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.btnPrepaidSubmit:
			// Submission needs a chosen amount, both card fields non-empty and a network
			// connection, checked in that order, with a separate toast for each failure.
			if (money > 0) {
				String cardno = editPrepaidNum.getText().toString();
				String cardpwd = editPrepaidPwd.getText().toString();
				if ("".equals(cardno) || "".equals(cardpwd)) {
					Toast.makeText(this, "卡号和密码均不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (AppUtils.checkNetWork(this)) {
						showProgressDialog(this);
						HashMap<String, String> data = new HashMap<String, String>();
						data.put("userid", String.valueOf(BvinApp.getInstance()
								.getCurrentUser().getUserid()));
						// userpwd is the MD5 of the user id string followed by Config.MD5, not
						// anything the user typed.
						data.put(
								"userpwd",
								Tool.getMD5(String.valueOf(BvinApp
										.getInstance().getCurrentUser().getUserid())
										+ Config.MD5));
						data.put("frmid", String.valueOf(cardType));
						// The order number is taken from the launching Intent, not from this
						// screen.
						data.put("orderno",
								getIntent().getStringExtra("orderno"));
						data.put("card_no", cardno);
						data.put("card_pwd", cardpwd);
						data.put("money", String.valueOf(money));
						// When the reply arrives, its notice is toasted, the progress dialog held
						// in mpDialog is dismissed and the screen finishes; if notice is missing,
						// only the toast is skipped.
						new httpGetTask(data, new MethodObject() {

							@Override
							public void doJson(JSONObject jobj) {
								try {
									Toast.makeText(context,
											jobj.getString("notice"),
											Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
								mpDialog.dismiss();
								finish();
							}
						}).execute(Config.BASEURL_PAYCARD);
					} else {
						Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
					}

				}
			} else {
				Toast.makeText(this, "请选选择充值卡面额", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnThirtyYuan:
			InitShowPrice();
			money = 30;
			btnThirtyYuan.setBackgroundResource(R.drawable.thirty_yuan_r1);
			break;
		case R.id.btnFiftyYuan:
			InitShowPrice();
			money = 50;
			btnFiftyYuan.setBackgroundResource(R.drawable.fifty_yuan_r1);
			break;
		case R.id.btnHundredYuan:
			InitShowPrice();
			money = 100;
			btnHundredYuan.setBackgroundResource(R.drawable.f_hundred_yuan_r1);
			break;
		case R.id.btnTHundredYuan:
			InitShowPrice();
			// This button means 300 for most carriers but 50 when telecom is selected, matching
			// its relabelled text; for example, telecom then this button sends money 50.
			if (cardType == 3) {
				money = 50;
			} else {
				money = 300;
			}

			btnTHundredYuan.setBackgroundResource(R.drawable.t_hundred_yuan_r1);
			break;
		case R.id.btnFHundredYuan:
			InitShowPrice();
			// Likewise, this button means 500 normally and 100 for telecom.
			if (cardType == 3) {
				money = 100;
			} else {
				money = 500;
			}
			btnFHundredYuan
					.setBackgroundResource(R.drawable.f_hundred_yuan_r1);
			break;
		case R.id.btnWalkChina:
		case R.id.btnUnicom:
		case R.id.btnTelecom:
			// Each of the three carrier buttons first restores the shared state: amount cleared,
			// cardType 1, all five values visible with 300 and 500 labels, and every carrier
			// button unhighlighted.
			InitShowPrice();
			cardType = 1;
			btnThirtyYuan.setVisibility(View.VISIBLE);
			btnFiftyYuan.setVisibility(View.VISIBLE);
			btnHundredYuan.setVisibility(View.VISIBLE);

			btnTHundredYuan.setText("300元");
			btnFHundredYuan.setText("500元");
			btnWalkChina.setBackgroundResource(R.drawable.thirty_yuan);
			btnUnicom.setBackgroundResource(R.drawable.fifty_yuan);
			btnTelecom.setBackgroundResource(R.drawable.f_hundred_yuan);

			btnWalkChina.setTextColor(Color.BLACK);
			btnUnicom.setTextColor(Color.BLACK);
			btnTelecom.setTextColor(Color.BLACK);
			TextView txtTip = (TextView) findViewById(R.id.txtTip);
			// Only the tapped carrier is then highlighted and its tip shown; telecom also sets
			// cardType 3 and narrows the choices.
			if (arg0.getId() == R.id.btnWalkChina) {

				btnWalkChina
						.setBackgroundResource(R.drawable.thirty_yuan_r1);
				btnWalkChina.setTextColor(Color.WHITE);
				txtTip.setText(R.string.txt_service_pay_type_mobile_card_walkChina_tip);
			} else if (arg0.getId() == R.id.btnUnicom) {
				btnUnicom.setBackgroundResource(R.drawable.fifty_yuan_r1);
				btnUnicom.setTextColor(Color.WHITE);
				txtTip.setText(R.string.txt_service_pay_type_mobile_card_unicom_tip);

			} else if (arg0.getId() == R.id.btnTelecom) {
				// telecom cards only offer the 50 and 100 values
				cardType = 3;
				btnTelecom
						.setBackgroundResource(R.drawable.f_hundred_yuan_r1);
				btnTelecom.setTextColor(Color.WHITE);
				btnThirtyYuan.setVisibility(View.GONE);
				btnFiftyYuan.setVisibility(View.GONE);
				btnHundredYuan.setVisibility(View.GONE);
				btnTHundredYuan.setText("50元");
				btnFHundredYuan.setText("100元");
				txtTip.setText(R.string.txt_service_pay_type_mobile_card_telecom_tip);
			}
			break;
		default:
			break;

		}
	}

}
