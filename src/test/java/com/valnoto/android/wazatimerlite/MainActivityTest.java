/*
 * Drives the main screen with raw MotionEvents and checks the countdown display, background
 * colour, sounds and the per-orientation settings files. The helpers build taps, double taps and
 * long presses, and advance the main looper; waitFor also sleeps in real time so timer ticks can
 * arrive. Settings files hold three lines: seconds, sound number and name, so "754\n4\nTea\n"
 * means 12:34 with sound 4. Every test calls start() first, because tearDown reads the controller
 * that start() stores.
 */
package com.valnoto.android.wazatimerlite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static final int ORANGE = Color.rgb(255,153,0);
	/**
	 * The controller set by start(); recreate, lifecycle steps and tearDown all go through it.
	 */
	ActivityController<Activity> ac;

	@After
	public void tearDown(){
		((MainActivity)ac.get()).tvd[0].deSt();
	}

	MainActivity start() throws Exception {
		ac = Launcher.start();
		return (MainActivity)ac.get();
	}

	//--- 共通の道具 ---
	static void writeFile(String name,String text) throws Exception {
		// Writing before start() lets the activity read the file when it is created; MODE_PRIVATE
		// replaces any earlier content.
		try(PrintWriter pw = new PrintWriter(RuntimeEnvironment.getApplication().openFileOutput(name,Context.MODE_PRIVATE))){
			pw.print(text);
		}
	}

	static String readFile(String name) throws Exception {
		StringBuilder sb = new StringBuilder();
		try(BufferedReader br = new BufferedReader(new InputStreamReader(RuntimeEnvironment.getApplication().openFileInput(name),"UTF-8"))){
			// readLine drops line ends, so each line gets '\n' back; the file
			// "20\n1\nPortrait:1\n" therefore compares exactly.
			for(String l; (l = br.readLine()) != null; ) sb.append(l).append('\n');
		}
		return sb.toString();
	}

	static void touch(TimerLayout tl,long down,int action){
		// Down and up of one gesture share the same down time, and both land at (10,10) inside the
		// panel.
		tl.dispatchTouchEvent(MotionEvent.obtain(down,SystemClock.uptimeMillis(),action,10,10,0));
	}

	static void idle(long ms){
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void tap(TimerLayout tl){
		long t = SystemClock.uptimeMillis();
		touch(tl,t,MotionEvent.ACTION_DOWN);
		touch(tl,t,MotionEvent.ACTION_UP);
		// Idling past the double-tap timeout lets any pending single-tap handling run before the
		// caller asserts, and keeps a following tap from pairing with this one.
		idle(ViewConfiguration.getDoubleTapTimeout() + 50);
	}

	static void doubleTap(TimerLayout tl){
		long t = SystemClock.uptimeMillis();
		touch(tl,t,MotionEvent.ACTION_DOWN);
		touch(tl,t,MotionEvent.ACTION_UP);
		// The 100 ms gap stays inside the double-tap timeout, so the two taps form one double tap;
		// no idle follows the second tap.
		idle(100);
		t = SystemClock.uptimeMillis();
		touch(tl,t,MotionEvent.ACTION_DOWN);
		touch(tl,t,MotionEvent.ACTION_UP);
	}

	static ShadowActivity.IntentForResult longPress(MainActivity m){
		TimerLayout tl = m.tvd[0];
		long t = SystemClock.uptimeMillis();
		touch(tl,t,MotionEvent.ACTION_DOWN);
		// Holding past the long-press timeout while the looper runs lets the posted long-press
		// callback fire before the finger is lifted.
		idle(ViewConfiguration.getLongPressTimeout() + 100);
		touch(tl,t,MotionEvent.ACTION_UP);
		// This gives the next activity started for a result, or null if none was started.
		return shadowOf(m).getNextStartedActivityForResult();
	}

	//タイマーのスレッドがメインルーパーに投げるので、実時間を待ちつつ処理させる
	static void waitFor(BooleanSupplier ok) throws Exception {
		// The 8-second limit is wall-clock time; when it passes, the loop fails with "timed out".
		long end = System.currentTimeMillis() + 8000;
		while(true){
			shadowOf(getMainLooper()).idle();
			if(ok.getAsBoolean()) return;
			assertTrue("timed out",System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static String time(TimerLayout tl){ return tl.labelTime.getText().toString(); }

	/**
	 * This assumes the panel background is always a plain ColorDrawable.
	 */
	static int color(TimerLayout tl){ return ((ColorDrawable)tl.getBackground()).getColor(); }

	/**
	 * Counts how many times the given raw resource was played on the activity's sp pool.
	 */
	static int plays(MainActivity m,int res){ return shadowOf(m.sp).getResourcePlaybacks(res).size(); }

	//--- ジョブ ---
	@Test
	public void startWritesDefaultSlotAndShowsIt() throws Exception {
		TimerLayout tl = start().tvd[0];
		assertEquals("Portrait:1",tl.labelName.getText().toString());
		assertEquals("00:20",time(tl));
		assertEquals(Color.WHITE,color(tl));
		// On first start with no file, the defaults of 20 seconds, sound 1 and name "Portrait:1"
		// are both shown and written to p1.
		assertEquals("20\n1\nPortrait:1\n",readFile("p1"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void textSizesMatchDimensOnDenseScreen() throws Exception {
		TimerLayout tl = start().tvd[0];
		assertEquals(tl.getResources().getDimension(R.dimen.text_size_medium),tl.labelName.getTextSize(),0.5f);
		assertEquals(tl.getResources().getDimension(R.dimen.text_size_large),tl.labelTime.getTextSize(),0.5f);
	}

	@Test
	public void singleTapPlaysAndCountsDownOnGreen() throws Exception {
		MainActivity m = start();
		TimerLayout tl = m.tvd[0];
		tap(tl);
		assertEquals(1,plays(m,R.raw.se_maoudamashii_onepoint13));
		assertEquals("00:20",time(tl));
		// The tap starts the countdown without changing the shown time; the first tick drops it to
		// 00:19.
		assertEquals(Color.GREEN,color(tl));
		waitFor(() -> time(tl).equals("00:19"));
		assertEquals(Color.GREEN,color(tl));
	}

	@Test
	public void countdownEndsOrangeWithTwoBeepsAndResets() throws Exception {
		// Two seconds with sound 3: the time is at or below five from the start, so the panel is
		// red at once.
		writeFile("p1","2\n3\nTea\n");
		MainActivity m = start();
		TimerLayout tl = m.tvd[0];
		int se = R.raw.se_maoudamashii_onepoint21;
		tap(tl);
		assertEquals("00:02",time(tl));
		assertEquals(Color.RED,color(tl));
		waitFor(() -> time(tl).equals("00:00"));
		assertEquals(ORANGE,color(tl));
		// Two beeps play at zero and a third follows later; only then does the panel turn white
		// and show the stored 00:02 again.
		assertEquals(2,plays(m,se));
		waitFor(() -> plays(m,se) == 3);
		waitFor(() -> color(tl) == Color.WHITE);
		assertEquals("00:02",time(tl));
	}

	@Test
	public void ticColoursAndBeepAtFive() throws Exception {
		MainActivity m = start();
		TimerLayout tl = m.tvd[0];
		int se = R.raw.se_maoudamashii_onepoint13;
		// atoTime is set directly and tic() is called by hand. Above 10 the panel is white, from
		// 10 to 6 yellow, and from 5 down red; the beep sounds only at exactly 5, so the count
		// stays 1 at 1.
		tl.atoTime = 11; tl.tic();
		assertEquals(Color.WHITE,color(tl));
		tl.atoTime = 10; tl.tic();
		assertEquals(Color.YELLOW,color(tl));
		tl.atoTime = 6; tl.tic();
		assertEquals(Color.YELLOW,color(tl));
		tl.atoTime = 5; tl.tic();
		assertEquals(Color.RED,color(tl));
		assertEquals(1,plays(m,se));
		tl.atoTime = 1; tl.tic();
		assertEquals(Color.RED,color(tl));
		assertEquals(1,plays(m,se));
	}

	@Test
	public void doubleTapStopsAndResets() throws Exception {
		MainActivity m = start();
		TimerLayout tl = m.tvd[0];
		tap(tl);
		waitFor(() -> time(tl).equals("00:19"));
		doubleTap(tl);
		// One play comes from the starting tap and one from the double tap.
		assertEquals(2,plays(m,R.raw.se_maoudamashii_onepoint13));
		assertEquals("00:20",time(tl));
		assertEquals(Color.WHITE,color(tl));
		// Sleeping past one tick period checks that no tick arrives after the stop.
		Thread.sleep(1300);
		shadowOf(getMainLooper()).idle();
		assertEquals("00:20",time(tl));
	}

	@Test
	public void longPressOpensSettingsForPanel() throws Exception {
		ShadowActivity.IntentForResult ifr = longPress(start());
		// The long press starts settings with request code 1 and extras "p" and 1 for this panel.
		assertEquals(1,ifr.requestCode);
		assertEquals(SettingActivity.class.getName(),ifr.intent.getComponent().getClassName());
		assertEquals("p",ifr.intent.getStringExtra("ori"));
		assertEquals(1,ifr.intent.getIntExtra("ban",0));
	}

	@Test
	public void turningLoadsEachOrientationsFile() throws Exception {
		start();
		// After the qualifier changes, recreate rebuilds the activity; it needs focus and an idle
		// again, as in start().
		RuntimeEnvironment.setQualifiers("+land");
		ac.recreate().windowFocusChanged(true);
		shadowOf(getMainLooper()).idle();
		TimerLayout tl = ((MainActivity)ac.get()).tvd[0];
		assertEquals("Landscape:1",tl.labelName.getText().toString());
		// The landscape default is 80 seconds, shown as 01:20, and it goes to l1 while p1 keeps
		// its content.
		assertEquals("01:20",time(tl));
		assertEquals("80\n1\nLandscape:1\n",readFile("l1"));
		assertEquals("20\n1\nPortrait:1\n",readFile("p1"));
	}

	@Test
	public void leavingStopsCountdown() throws Exception {
		MainActivity m = start();
		TimerLayout tl = m.tvd[0];
		tap(tl);
		ac.pause().stop().destroy();
		Thread.sleep(1300);
		shadowOf(getMainLooper()).idle();
		// After destroy, sleeping past a tick shows no further countdown on the detached panel.
		assertEquals("00:20",time(tl));
	}
}
