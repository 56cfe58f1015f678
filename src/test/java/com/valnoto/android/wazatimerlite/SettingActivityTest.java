/*
 * Opens the settings screen the way the main screen does: a long press, then the captured intent
 * is used to build SettingActivity. Tests then change digits, sounds and the name, and check the
 * stored file. backToMain hands the settings result back to the main activity so the panel can be
 * checked. open() must run first, since it fills m, ifr and a for every helper.
 */
package com.valnoto.android.wazatimerlite;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	MainActivity m;
	ShadowActivity.IntentForResult ifr;
	SettingActivity a;

	//メイン画面から長押しで設定画面を開く
	SettingActivity open() throws Exception {
		m = (MainActivity)Launcher.start().get();
		ifr = MainActivityTest.longPress(m);
		a = Robolectric.buildActivity(SettingActivity.class,ifr.intent).setup().get();
		return a;
	}

	/**
	 * row is the id of a button row; i picks the child. In the ue and shita rows, children 0 to 3
	 * act on m10, m1, s10 and s1.
	 */
	void click(int row,int i){
		((ViewGroup)a.findViewById(row)).getChildAt(i).performClick();
	}

	void clickTimes(int row,int i,int n){
		for(int k=0;k<n;k++) click(row,i);
	}

	String digits(){
		// The empty string forces String concatenation, since getText returns a CharSequence.
		return a.m10.getText() + "" + a.m1.getText() + a.s10.getText() + a.s1.getText();
	}

	//背景に触れる
	void touchBackground(){
		View d = a.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, at a point near the bottom-left corner of the window, away
		// from the digit fields.
		a.dispatchTouchEvent(MotionEvent.obtain(t,t,MotionEvent.ACTION_DOWN,5,d.getHeight()-5,0));
		shadowOf(getMainLooper()).idle();
	}

	void backToMain(){
		// The original intent identifies the request; the code and data come from what the
		// settings screen set before finishing.
		shadowOf(m).receiveResult(ifr.intent,shadowOf(a).getResultCode(),shadowOf(a).getResultIntent());
	}

	@Test
	public void showsStoredTimeSoundAndName() throws Exception {
		MainActivityTest.writeFile("p1","754\n4\nTea\n");
		open();
		// 754 seconds is 12:34, so the four digit fields read 1, 2, 3 and 4.
		assertEquals("1234",digits());
		assertEquals(R.id.r4,a.otorg.getCheckedRadioButtonId());
		assertEquals("Tea",a.tm.getText().toString());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,a.getRequestedOrientation());
	}

	@Test
	public void landscapePanelOpensLandscapeSettings() throws Exception {
		RuntimeEnvironment.setQualifiers("+land");
		open();
		assertEquals("l",a.ori);
		// The landscape default of 80 seconds shows as 01:20.
		assertEquals("0120",digits());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,a.getRequestedOrientation());
	}

	@Test
	public void upDownButtonsKeepDigitLimits() throws Exception {
		MainActivityTest.writeFile("p1","754\n4\nTea\n");
		open();
		// Digits clamp and never wrap. Starting at 1234: nine ups take m10 to 9, three ups stop
		// s10 at 5, five downs stop s1 at 0, and one down moves m1 from 2 to 1, giving 9150.
		clickTimes(R.id.ue,0,9);
		clickTimes(R.id.ue,2,3);
		clickTimes(R.id.shita,3,5);
		click(R.id.shita,1);
		assertEquals("9150",digits());
		clickTimes(R.id.shita,0,10);
		clickTimes(R.id.ue,3,10);
		assertEquals("0159",digits());
	}

	@Test
	public void digitFieldsEmptyOnFocusAndRestoreOnBackgroundTouch() throws Exception {
		MainActivityTest.writeFile("p1","754\n4\nTea\n");
		open();
		a.m1.requestFocus();
		assertEquals("",a.m1.getText().toString());
		//空欄のまま上ボタンを押すと退避した数字から数える
		click(R.id.ue,1);
		// The up button counts from the saved 2 while the field is empty, giving 3.
		assertEquals("3",a.m1.getText().toString());
		a.m10.requestFocus();
		touchBackground();
		assertEquals("1",a.m10.getText().toString());
		assertTrue(a.haikei.hasFocus());
		a.s10.requestFocus();
		a.s10.setText("8");
		touchBackground();
		// The typed 8 is clamped to 5 once focus leaves s10, so the time reads 13:54.
		assertEquals("1354",digits());
	}

	@Test
	public void choosingSoundPlaysPreview() throws Exception {
		open();
		assertTrue(shadowOf(a.sp).getResourcePlaybacks(R.raw.se_maoudamashii_onepoint13).isEmpty());
		a.findViewById(R.id.r5).performClick();
		assertEquals(1,shadowOf(a.sp).getResourcePlaybacks(R.raw.se_maoudamashii_onepoint23).size());
		shadowOf(a.sp).clearPlayed();
		a.findViewById(R.id.r0).performClick();
		assertEquals(R.id.r0,a.otorg.getCheckedRadioButtonId());
		// Choosing r0 selects silence without playing a preview.
		assertTrue(shadowOf(a.sp).getResourcePlaybacks(R.raw.silent).isEmpty());
	}

	@Test
	public void doneSavesAndPanelShowsItAtOnce() throws Exception {
		open();
		// From 00:20, one up on m1 gives 01:20 and two downs on s10 give 01:00, which is stored as
		// 60 seconds.
		click(R.id.ue,1);
		clickTimes(R.id.shita,2,2);
		a.findViewById(R.id.r7).performClick();
		a.tm.setText("Tea");
		click(R.id.kettei,0);
		assertEquals(Activity.RESULT_OK,shadowOf(a).getResultCode());
		assertEquals("60\n7\nTea\n",MainActivityTest.readFile("p1"));
		backToMain();
		TimerLayout tl = m.tvd[0];
		assertEquals("Tea",tl.labelName.getText().toString());
		assertEquals("01:00",MainActivityTest.time(tl));
		MainActivityTest.tap(tl);
		// Sound 7 plays se_maoudamashii_onepoint25 when the panel starts; deSt is called
		// afterwards because this class has no tearDown.
		assertEquals(1,MainActivityTest.plays(m,R.raw.se_maoudamashii_onepoint25));
		tl.deSt();
	}

	@Test
	public void cancelSavesNothing() throws Exception {
		open();
		click(R.id.ue,1);
		a.findViewById(R.id.r7).performClick();
		// Child 1 of the kettei row cancels, so the up press and the sound choice are dropped and
		// p1 keeps its defaults.
		click(R.id.kettei,1);
		assertEquals(Activity.RESULT_CANCELED,shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		assertEquals("20\n1\nPortrait:1\n",MainActivityTest.readFile("p1"));
		backToMain();
		assertEquals("00:20",MainActivityTest.time(m.tvd[0]));
	}
}
