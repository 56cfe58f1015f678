/*
 * Shows a timer name above a minutes:seconds countdown, colours the background by state and reacts
 * to gestures. shoKika must run before any reset, because reset calls back into the owning
 * activity to load settings into this view. A single tap restarts a one-second countdown whose
 * TimerTic ticks arrive in tic. At zero, tic starts two one-shot timers: a sound after one second
 * and a reset after five.
 */
package com.valnoto.android.wazatimerlite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;

public class TimerLayout extends RelativeLayout implements GestureDetector.OnGestureListener,GestureDetector.OnDoubleTapListener {
//Timerの画面構成
	Context context;
	/**
	 * Receives the raw touch stream from onTouchEvent and calls this view's listener methods.
	 */
	GestureDetector gestureDetector;

	TextView labelName,
		labelTime;
	/**
	 * mainTimer ticks every second, while zeroTimer and kataTimer fire once after zero; deSt
	 * cancels and clears all three.
	 */
	Timer mainTimer,zeroTimer,kataTimer;
	TimerTic mainTic,zeroTic,kataTac;
	MainActivity oya;
	
	//初期設定時の値
	int zenTime = 0;
	int wavFile = 0;
	String timerName = "";
	int ban = 0;
	String ori = "";
	//現在の値
	int atoTime = 0;
	//色設定
	int stoColor = Color.WHITE;
	int runColor = Color.GREEN;
	int infoColor = Color.YELLOW;
	int keiColor = Color.RED;
	int endColor = Color.rgb(255, 153, 0);//オレンジ
	
	
	public TimerLayout(Context context){
		super(context);
		this.context = context;
		initTimer();
	}
	private void initTimer(){
		gestureDetector = new GestureDetector(context,this);
		float lmfs;
		labelName = new TextView(context);
		labelName.setSingleLine(false);
		labelName.setGravity(Gravity.CENTER);
		lmfs = getResources().getDimension(R.dimen.text_size_medium);
		labelName.setTextSize(TypedValue.COMPLEX_UNIT_PX,lmfs);
		labelName.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lnp;
		lnp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lnp.addRule(CENTER_HORIZONTAL);
		lnp.addRule(ALIGN_PARENT_TOP);
		addView(labelName,lnp);
		
		labelTime = new TextView(context);
		labelTime.setSingleLine(true);
		labelTime.setGravity(Gravity.CENTER);
		lmfs = getResources().getDimension(R.dimen.text_size_large);
		labelTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,lmfs);
		labelTime.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams ltp;
		ltp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		ltp.addRule(CENTER_HORIZONTAL);
		ltp.addRule(ALIGN_PARENT_BOTTOM);
		addView(labelTime,ltp);
	}
	//現在の表示を各種情報に反映する開始設定メソッド
	public void shoKika(String _ori,int _ban,MainActivity _oya){
		ori = _ori;	ban = _ban; oya = _oya;	
		// oya must be assigned just above, since reset calls oya.settingLoad.
		reset();
	}
	//動作中のタイマーをすべて停止する
	public void deSt(){
		// The null checks let deSt run before any timer exists, as on the first reset.
		if(mainTimer!=null){
			mainTimer.cancel();
			mainTimer = null;
		}
		if(zeroTimer!=null){
			zeroTimer.cancel();
			zeroTimer = null;
		}
		if(kataTimer!=null){
			kataTimer.cancel();
			kataTimer = null;
		}
	}
	//リセット。タイマーを停止状態にする
	public void reset(){
		deSt();
		atoTime = zenTime;
		//設定をロード
		oya.settingLoad(this);
		labelName.setText(timerName);
		setBackgroundColor(stoColor);
		atoSet();
	}
	//残り時間の更新表示
	private void atoSet(){
		labelTime.setText(timeToMoji(atoTime));
	}
	//秒数を「分:秒」の文字列にする
	private String timeToMoji(int toMojiTime){
		String txtTime;
		int mi,de;
		mi = toMojiTime/60;
		de = toMojiTime%60;
		// Example: 125 seconds gives 2 and 5, printed as "02:05"; minutes are not capped, so 6000
		// gives "100:00".
		txtTime = String.format("%1$02d",mi) + ":" + String.format("%1$02d",de);
		return txtTime;
	}
	/*タイマーの動作設定
	 * 1タップでタイマーを設定してから動作させる
	 */
	public boolean onSingleTapConfirmed(MotionEvent ev){
		oya.piyo(wavFile);
		// Stopping any running timers first means a repeated tap never leaves two countdowns
		// going.
		reset();
		setBackgroundColor(runColor);
		mainTimer = new Timer();
		mainTic = new TimerTic(this,"tic");
		// The first scheduled tick comes one second later, so the direct tic call below shows the
		// starting value at once.
		mainTimer.scheduleAtFixedRate(mainTic, 1000, 1000);
		tic();
		return false;
	}
	/*TicTac
	 * Tic=毎秒の減算処理
	 * Tac=終了後のリセット処理
	 * */
	public void tic(){
		atoSet();
		// Example counting from 12: 12 and 11 stay green, 10 to 7 turn yellow, 6 matches no branch
		// and stays yellow, 5 to 1 are red with a sound at 5, and 0 sounds, stops the main timer
		// and turns orange.
		if( (atoTime<=10 ) && (atoTime>6) ){
			setBackgroundColor(infoColor);
		}else if( (atoTime<=5)&&(atoTime>0) ){
			if( atoTime==5 ){ oya.piyo(wavFile); }
			setBackgroundColor(keiColor);
		}else if(atoTime==0){
			oya.piyo(wavFile);
			mainTimer.cancel();
			setBackgroundColor(endColor);
			zeroTimer = new Timer();
			zeroTic = new TimerTic(this,"pon");
			zeroTimer.schedule(zeroTic, 1000);
			kataTimer = new Timer();
			kataTac = new TimerTic(this,"tac");
			kataTimer.schedule(kataTac, 5000);
		}
		// The decrement comes after display, so each tick shows the value before it counts down.
		atoTime--;
	}
	/**
	 * Runs five seconds after zero through kataTimer and returns the view to its stopped colour
	 * and full time.
	 */
	public void tac(){
		reset();
	}
	/**
	 * Second sound, one second after the zero sound.
	 */
	public void pon(){
		oya.piyo(wavFile);
	}
	@Override
	public boolean onDoubleTap(MotionEvent ev){
		oya.piyo(wavFile);
		reset();
		return false;
	}
	@Override
	public boolean onDoubleTapEvent(MotionEvent ev) {
		return false;
	}
	/*長押しで設定画面を開く
	 */
	public void onLongPress(MotionEvent ev){
		Intent ins = new Intent(oya,SettingActivity.class);
		ins.putExtra("ori",ori);
		ins.putExtra("ban",ban);
		int reqCode = 1;
		// Request code 1 routes the settings result to oya's onActivityResult.
		oya.startActivityForResult(ins,reqCode);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event){
		gestureDetector.onTouchEvent(event);
		// Returning true claims the whole gesture, so the detector keeps receiving the later
		// events it needs to tell taps, double taps and long presses apart.
		return true;
	}
	public boolean onDown(MotionEvent e) {
		return false;
	}
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) { return false; }
	public void onShowPress(MotionEvent e) { }
	public boolean onSingleTapUp(MotionEvent e) { return false;	}
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) { return false; }

}
