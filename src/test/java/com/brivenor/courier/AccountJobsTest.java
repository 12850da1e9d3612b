package com.brivenor.courier;

import static com.brivenor.courier.TestSupport.await;
import static com.brivenor.courier.TestSupport.click;
import static com.brivenor.courier.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.brivenor.courier.common.MyApplication;
import com.brivenor.courier.common.util.AppUtils;
import com.brivenor.courier.ui.activity.BootActivity;
import com.brivenor.courier.ui.activity.LoginActivity;
import com.brivenor.courier.ui.activity.MainActivity;
import com.brivenor.courier.ui.activity.RegisterActivity;
import com.brivenor.courier.ui.activity.SchoolFloorActivity;
import com.brivenor.courier.ui.activity.SendOrderActivity;
import com.brivenor.courier.ui.activity.SettingActivity;
import com.brivenor.courier.ui.activity.TakeHelpActivity;
import com.brivenor.courier.ui.activity.TopUpActivity;
import com.brivenor.courier.ui.activity.UserCenterActivity;
import com.brivenor.courier.ui.activity.WithdrawalActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** Account jobs: sign up, reset password, log in, log out, login-required screens, start and restore. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends StandInTest {
	@Test
	public void signUpVerifiesPhoneAndCodeThenLogsIn() throws Exception {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
		click(login.get().findViewById(R.id.login_zhuce));
		Intent request = shadowOf(login.get()).getNextStartedActivity();
		login.pause().stop();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, request).setup().get();
		ShadowActivity.IntentForResult pick = shadowOf(register).getNextStartedActivityForResult();
		assertEquals(SchoolFloorActivity.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(register).receiveResult(pick.intent, 4, new Intent().putExtra("select_school", "华南理工大学").putExtra("select_floor", "C1栋"));
		click(register.findViewById(R.id.editbtn_xieyi));
		assertTrue(shadowOf(register).getNextStartedActivity().getStringExtra("loadurl").endsWith("/app5/regAgreement"));
		verifyPhone(register, "13900001111");
		step(register, "abc123");
		await(register::isFinishing);
		assertEquals(AppUtils.md5("abc123"), prefs.getPassword());
		login.restart().resume();
		await(() -> !prefs.getCookie().isEmpty());
		assertEquals("用户1111", prefs.getNickName());
		assertEquals("C1栋", prefs.getApartment());
		assertTrue(login.get().isFinishing());
	}

	@Test
	public void registrationEndsWhenTheSchoolPickerClosesWithoutASchool() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(register.isFinishing());
	}

	@Test
	public void registerRefusesMalformedPhoneAndCode() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("classCode", 14)).setup().get();
		step(register, "1380013800");
		assertEquals(register.getString(R.string.phone_number_error), ShadowToast.getTextOfLatestToast());
		assertNull(register.getFragmentManager().findFragmentByTag(""));
		ViewAnimator steps = sendCode(register, "13800138000");
		TextView code = steps.getCurrentView().findViewById(R.id.editbtn_edit);
		code.setText("12345");
		code.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		assertEquals(register.getString(R.string.verification_code_error), ShadowToast.getTextOfLatestToast());
		assertEquals(1, steps.getDisplayedChild());
	}

	@Test
	public void resetPasswordLogsInWithTheNewPasswordOnly() throws Exception {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
		click(login.get().findViewById(R.id.login_forgetpassword));
		Intent request = shadowOf(login.get()).getNextStartedActivity();
		login.pause().stop();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, request).setup().get();
		verifyPhone(register, "13800138000");
		step(register, "654321");
		await(register::isFinishing);
		login.restart().resume();
		TextView password = login.get().findViewById(R.id.login_password);
		assertEquals(AppUtils.md5("654321"), password.getText().toString());
		password.setText("123456");
		click(login.get().findViewById(R.id.login_btn_sure));
		await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.get().isFinishing());
		password.setText("654321");
		click(login.get().findViewById(R.id.login_btn_sure));
		await(login.get()::isFinishing);
		assertFalse(prefs.getCookie().isEmpty());
	}

	@Test
	public void logInSavesSessionSetsPushAliasAndReturns() throws Exception {
		Field alias = JPushInterface.class.getDeclaredField("alias");
		alias.setAccessible(true);
		alias.set(null, null);
		LoginActivity login = logInOn(new Intent());
		assertEquals("13800138000", prefs.getUserId());
		assertEquals(AppUtils.md5("123456"), prefs.getPassword());
		assertEquals("小明", prefs.getNickName());
		assertEquals("华南理工大学", prefs.getSchool());
		assertEquals("13800138000", prefs.getCellphone());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("13800138000", alias.get(null));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginRequiredScreenOpensAfterLoginAndExpiredCookieAsksAgain() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Intent request = clickPaused(main, R.id.topbar_back);
		assertEquals(LoginActivity.class.getName(), request.getComponent().getClassName());
		assertEquals(2, request.getIntExtra("classCode", 0));
		LoginActivity login = logInOn(request);
		assertEquals(UserCenterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		prefs.setCookie("expired");
		main.resume().pause();
		await(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", prefs.getCookie());
	}

	@Test
	public void logOutClearsSessionAndOrdersAskForLogin() throws Exception {
		TestSupport.logIn(prefs);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
		TextView balance = main.get().findViewById(R.id.main_coins_show);
		await(() -> balance.getText().toString().endsWith("20.0"));
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
		click(setting.findViewById(R.id.setting_logout));
		assertTrue(setting.isFinishing());
		assertEquals("", prefs.getCookie());
		assertEquals("", prefs.getNickName());
		assertEquals("13800138000", prefs.getUserId());
		assertTrue(balance.getText().toString().endsWith("0.00"));
		main.resume();
		Intent request = clickPaused(main, R.id.main_myorder);
		assertEquals(LoginActivity.class.getName(), request.getComponent().getClassName());
		assertEquals(6, request.getIntExtra("classCode", 0));
	}

	@Test
	public void bootRestoresLocationAndUserAndRestartDialogOffersRestartOrExit() throws Exception {
		TestSupport.logIn(prefs);
		prefs.getPrefs().edit().putString("locationInfo", "五山路;广东省;广州市;天河区").commit();
		BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(boot).getNextStartedActivity();
		Field location = MyApplication.class.getDeclaredField("location");
		location.setAccessible(true);
		assertArrayEquals(new String[] {"五山路", "广东省", "广州市", "天河区"}, (String[]) location.get(RuntimeEnvironment.getApplication()));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().pause().get();
		assertEquals("华南理工大学", text(main, R.id.main_shool));
		BootActivity restart = Robolectric.buildActivity(BootActivity.class, new Intent().addCategory("restart")).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(), shadowOf(restart).getNextStartedActivity().getComponent().getClassName());
		BootActivity exit = Robolectric.buildActivity(BootActivity.class, new Intent().addCategory("restart")).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(exit.isFinishing());
		assertNull(shadowOf(exit).getNextStartedActivity());
	}

	@Test
	public void rotatedAndClosedScreensAndContactPopupLeaveTheSession() throws Exception {
		HashMap courier = new HashMap();
		for (Object[] kv : new Object[][] {{"id", "102"}, {"nickName", "阿杰"}, {"headImgUrl", ""}, {"grade", "大三"}, {"signature", ""},
				{"gender", 0}, {"level", 4.8f}, {"totalOrderNum", 356}, {"startPrice", 200}, {"orderType", 1}}) {
			courier.put(kv[0], kv[1]);
		}
		Class<? extends Activity>[] screens = new Class[] {MainActivity.class, LoginActivity.class, UserCenterActivity.class,
				TopUpActivity.class, WithdrawalActivity.class, SendOrderActivity.class, TakeHelpActivity.class};
		for (Class<? extends Activity> screen : screens) {
			// A rotation destroys the screen without finish; then the user closes the new one.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, new Intent().putExtra("intentData", courier)).setup().recreate();
			assertEquals(screen.getName(), 1, prefs.countObservers());
			controller.get().finish();
			controller.pause().stop().destroy();
			assertEquals(screen.getName(), 0, prefs.countObservers());
		}
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(setting, R.id.setting_customer_service);
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_cancel));
		assertEquals(0, prefs.countObservers());
	}

	/** Logs the demo account in on a LoginActivity started with the given intent, submitting from the keyboard. */
	private LoginActivity logInOn(Intent intent) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((TextView) login.findViewById(R.id.login_phone)).setText("13800138000");
		TextView password = login.findViewById(R.id.login_password);
		password.setText("123456");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		password.onEditorAction(EditorInfo.IME_ACTION_DONE);
		await(login::isFinishing);
		return login;
	}

	/** Phone step and its confirm dialog, up to the code step. */
	private static ViewAnimator sendCode(RegisterActivity register, String phone) throws Exception {
		step(register, phone);
		((DialogFragment) register.getFragmentManager().findFragmentByTag("")).getView().findViewById(R.id.dialog_makesure).performClick();
		ViewAnimator steps = register.findViewById(R.id.va_hirachy);
		await(() -> steps.getDisplayedChild() == 1);
		return steps;
	}

	/** Phone, then the SMS code the stand-in sent, up to the password step. */
	private void verifyPhone(RegisterActivity register, String phone) throws Exception {
		ViewAnimator steps = sendCode(register, phone);
		step(register, server.smsCode(phone));
		await(() -> steps.getDisplayedChild() == 2);
	}

	/** Types into the shown step's field and taps its button. */
	private static void step(RegisterActivity register, String text) {
		View shown = ((ViewAnimator) register.findViewById(R.id.va_hirachy)).getCurrentView();
		((TextView) shown.findViewById(R.id.editbtn_edit)).setText(text);
		click(shown.findViewById(R.id.editbtn_btn));
	}

	/** Taps a main-screen entry with the radar paused and returns the screen it starts. */
	private static Intent clickPaused(ActivityController<MainActivity> main, int id) {
		main.pause();
		click(main.get().findViewById(id));
		return shadowOf(main.get()).getNextStartedActivity();
	}
}
