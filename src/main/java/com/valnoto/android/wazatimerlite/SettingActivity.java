/*
 * Edits one timer's settings, taking the orientation letter and timer number from intent extras to
 * choose a landscape or portrait layout and to name the same three-line file MainActivity uses.
 * onCreate reads that file into four single-digit fields, a sound radio group and a name field. Up
 * and down buttons step the digits within their ranges, and picking a sound plays it. Each digit
 * field clears on focus, parks its old text in tmpT and restores it on blur if left empty; the
 * buttons and save also fall back to tmpT for an empty field. Saving writes the file and returns
 * letter and number with RESULT_OK, while cancelling returns them with RESULT_CANCELED.
 */
package com.valnoto.android.wazatimerlite;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class SettingActivity extends Activity {

	/**
	 * Digits of the time as mm:ss: tens of minutes, minutes, tens of seconds and seconds, plus the
	 * timer name field.
	 */
	EditText m10,m1,s10,s1,tm;
	int ban;
	String ori;
	RelativeLayout haikei;
	/**
	 * Text a digit field held before it was focused and cleared; shared by all four fields, so it
	 * holds the value of whichever field last gained focus.
	 */
	CharSequence tmpT;
	RadioGroup otorg;
	int sid[];
	SoundPool sp;
	InputMethodManager imm;

	/**
	 * Each of the eight step handlers hides the keyboard and reads its field, or the saved tmpT
	 * when the field is empty because it has focus. It then steps by one and clamps: the minute
	 * digits and the seconds digit stay within 0..9, the tens-of-seconds digit within 0..5.
	 */
	public void m10up(View view){

		imm.hideSoftInputFromWindow(haikei.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //kill

		int i = 0;

		if(m10.getText().toString().equals("")){
			i = Integer.valueOf(tmpT.toString());
		}else{
			i = Integer.valueOf(m10.getText().toString());
		}

		if(++i>9){i=9;}
		m10.setText(String.valueOf(i));
	}

	public void m10dw(View view){

		imm.hideSoftInputFromWindow(haikei.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //kill

		int i = 0;

		if(m10.getText().toString().equals("")){
			i = Integer.valueOf(tmpT.toString());
		}else{
			i = Integer.valueOf(m10.getText().toString());
		}

		if(--i<0){i=0;}
		m10.setText(String.valueOf(i));

	}

	public void m1up(View view){

		imm.hideSoftInputFromWindow(haikei.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //kill

		int i = 0;

		if(m1.getText().toString().equals("")){
			i = Integer.valueOf(tmpT.toString());
		}else{
			i = Integer.valueOf(m1.getText().toString());
		}

		if(++i>9){i=9;}
		m1.setText(String.valueOf(i));
	}

	public void m1dw(View view){

		imm.hideSoftInputFromWindow(haikei.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //kill

		int i = 0;

		if(m1.getText().toString().equals("")){
			i = Integer.valueOf(tmpT.toString());
		}else{
			i = Integer.valueOf(m1.getText().toString());
		}

		if(--i<0){i=0;}
		m1.setText(String.valueOf(i));

	}

	public void s10up(View view){

		imm.hideSoftInputFromWindow(haikei.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //kill

		int i = 0;

		if(s10.getText().toString().equals("")){
			i = Integer.valueOf(tmpT.toString());
		}else{
			i = Integer.valueOf(s10.getText().toString());
		}

		// Capped at 5 so the seconds part never passes 59.
		if(++i>5){i=5;}
		s10.setText(String.valueOf(i));
	}

	public void s10dw(View view){

		imm.hideSoftInputFromWindow(haikei.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //kill

		int i = 0;

		if(s10.getText().toString().equals("")){
			i = Integer.valueOf(tmpT.toString());
		}else{
			i = Integer.valueOf(s10.getText().toString());
		}

		if(--i<0){i=0;}
		s10.setText(String.valueOf(i));

	}

	public void s1up(View view){

		imm.hideSoftInputFromWindow(haikei.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //kill

		int i = 0;

		if(s1.getText().toString().equals("")){
			i = Integer.valueOf(tmpT.toString());
		}else{
			i = Integer.valueOf(s1.getText().toString());
		}

		if(++i>9){i=9;}
		s1.setText(String.valueOf(i));
	}

	public void s1dw(View view){

		imm.hideSoftInputFromWindow(haikei.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //kill

		int i = 0;

		if(s1.getText().toString().equals("")){
			i = Integer.valueOf(tmpT.toString());
		}else{
			i = Integer.valueOf(s1.getText().toString());
		}

		if(--i<0){i=0;}
		s1.setText(String.valueOf(i));

	}

	/**
	 * Builds the total in seconds as m10*600 + m1*60 + s10*10 + s1, with empty fields taken from
	 * tmpT; e.g. digits 1,2,3,4 give 600+120+30+4 = 754, and digits at their button limits 9,9,5,9
	 * give 5999.
	 */
	public void doneSetting(View view){

		imm.hideSoftInputFromWindow(haikei.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //kill

		int newTime = 0;

		//【経過時間の数字組み立て】*********************************************
		if(m10.getText().toString().equals("")){
			newTime += Integer.valueOf(tmpT.toString())*600;
		}else{
			newTime += Integer.valueOf(m10.getText().toString())*600;
		}

		if(m1.getText().toString().equals("")){
			newTime += Integer.valueOf(tmpT.toString())*60;
		}else{
			newTime += Integer.valueOf(m1.getText().toString())*60;
		}

		if(s10.getText().toString().equals("")){
			newTime += Integer.valueOf(tmpT.toString())*10;
		}else{
			newTime += Integer.valueOf(s10.getText().toString())*10;
		}

		if(s1.getText().toString().equals("")){
			newTime += Integer.valueOf(tmpT.toString());
		}else{
			newTime += Integer.valueOf(s1.getText().toString());
		}
		//*********************************************************************************

		//波形ファイル番号
		RadioButton rdb = findViewById(otorg.getCheckedRadioButtonId());
		// The sound number comes from the checked button's label: "0:silent" is saved as 0, and
		// other labels are saved as they are and must parse as an integer when MainActivity reads
		// line two.
		String wavRa = rdb.getText().toString();
		String newWav = wavRa;
		if(wavRa.equals("0:silent")) newWav = "0";

		// Overwrites the file MainActivity reads, with lines in the order time, sound, name.
		String FILENAME = ori + String.valueOf(ban);

		try{
			OutputStream out = openFileOutput(FILENAME,MODE_PRIVATE);
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(out,"UTF-8"));

			pw.println(String.valueOf(newTime));
			pw.println(newWav);
			pw.println(tm.getText().toString());

			pw.close();
			out.close();

		}catch(IOException e){
			e.printStackTrace();
		}

		// Returns the letter and 1-based number so MainActivity can find and reset the matching
		// view.
		Intent intent = new Intent();
		intent.putExtra("ori",ori);
		intent.putExtra("ban",ban);
		setResult(RESULT_OK,intent);

		finish();

	}

	/**
	 * Returns RESULT_CANCELED without writing, so the file stays as it was.
	 */
	public void cancelSetting(View v){

		imm.hideSoftInputFromWindow(haikei.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //kill

		Intent intent = new Intent();
		intent.putExtra("ori",ori);
		intent.putExtra("ban",ban);
		setResult(RESULT_CANCELED,intent);
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by a child view hide the keyboard and move focus to the background,
		// which fires the digit fields' focus-lost handlers to restore or clamp them.
		imm.hideSoftInputFromWindow(haikei.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //kill
		haikei.requestFocus();
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		ori = intent.getStringExtra("ori");
		ban = intent.getIntExtra("ban",0);

		// Letter "l" picks the landscape layout and locks landscape; any other letter picks
		// portrait.
		if(ori.equals("l")){
			setContentView(R.layout.activity_setting_l);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setContentView(R.layout.activity_setting_p);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		haikei = findViewById(R.id.haikei);
		haikei.setBackgroundColor(Color.WHITE);

		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

		int zenTime = 0;
		int wavFile = 0;
		String timerName = "";

		tm = findViewById(R.id.timerName);
		m10 = findViewById(R.id.m10tx);
		m1 = findViewById(R.id.m1tx);
		s10 = findViewById(R.id.s10tx);
		s1 = findViewById(R.id.s1tx);
		otorg = findViewById(R.id.otowaku);

		sid = new int[10];
		sp = new SoundPool(10,AudioManager.STREAM_MUSIC,0);
		sid[0] = sp.load(this,R.raw.silent,1);
		sid[1] = sp.load(this,R.raw.se_maoudamashii_onepoint13,1);
		sid[2] = sp.load(this,R.raw.se_maoudamashii_onepoint20,1);
		sid[3] = sp.load(this,R.raw.se_maoudamashii_onepoint21,1);
		sid[4] = sp.load(this,R.raw.se_maoudamashii_onepoint22,1);
		sid[5] = sp.load(this,R.raw.se_maoudamashii_onepoint23,1);
		sid[6] = sp.load(this,R.raw.se_maoudamashii_onepoint24,1);
		sid[7] = sp.load(this,R.raw.se_maoudamashii_onepoint25,1);
		sid[8] = sp.load(this,R.raw.se_maoudamashii_onepoint28,1);
		sid[9] = sp.load(this,R.raw.se_maoudamashii_onepoint33,1);

		//設定値読み取り
		String FILENAME = ori + String.valueOf(ban);
		// If the file cannot be opened, the locals keep 0, 0 and empty, so the screen shows 00:00,
		// the silent sound and no name.
		try {
			InputStream in = openFileInput(FILENAME);
			BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));

			zenTime = Integer.valueOf(br.readLine());
			wavFile = Integer.valueOf(br.readLine());
			timerName = br.readLine();
			br.close();
			in.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		//最終時間セット
		m10.setText(String.valueOf(zenTime/600));m1.setText(String.valueOf((zenTime/60)%10));
		// Together with the line above, splits the seconds back into digits: 754 gives 754/600 =
		// 1, (754/60)%10 = 2, (754%60)/10 = 3 and (754%60)%10 = 4.
		s10.setText(String.valueOf((zenTime%60)/10));s1.setText(String.valueOf((zenTime%60)%10));

		// Checks the button for the stored sound number before the change listener is attached, so
		// loading plays nothing; numbers outside 0..9 leave no button checked.
		switch(wavFile){
		case 0:otorg.check(R.id.r0);break;
		case 1:otorg.check(R.id.r1);break;
		case 2:otorg.check(R.id.r2);break;
		case 3:otorg.check(R.id.r3);break;
		case 4:otorg.check(R.id.r4);break;
		case 5:otorg.check(R.id.r5);break;
		case 6:otorg.check(R.id.r6);break;
		case 7:otorg.check(R.id.r7);break;
		case 8:otorg.check(R.id.r8);break;
		case 9:otorg.check(R.id.r9);break;
		}

		//タイマー名値セット
		tm.setText(timerName);

		//選択した波形を試聴
		otorg.setOnCheckedChangeListener(
			new RadioGroup.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(RadioGroup group, int id) {
					// Plays the chosen clip by parsing its label as the sound index; the silent
					// entry is skipped.
					RadioButton rdb = findViewById(id);
					String wavRa = rdb.getText().toString();
					if(!wavRa.equals("0:silent")){
						piyo(Integer.valueOf(wavRa));
					}
				}
			}
		);

		//EditText*******************************************************
		m10.setOnFocusChangeListener( //フォーカス時に値を退避、10分
			new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view,boolean hasFocus) {
					// Focus gain saves and clears the text so a new digit can be typed; losing
					// focus with nothing typed puts the saved text back.
					if(hasFocus){
						tmpT = m10.getText();
						m10.setText(null);
					}else{
						if(m10.getText().toString().equals("")){m10.setText(tmpT);}
					}
				}
			}
		);
		//*****************************************************************
		m1.setOnFocusChangeListener( //フォーカス時に値を退避、1分
			new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view,boolean hasFocus) {
					if(hasFocus){
						tmpT = m1.getText();
						m1.setText(null);
					}else{
						if(m1.getText().toString().equals("")){m1.setText(tmpT);}
					}
				}
			}
		);
		//*****************************************************************
		s10.setOnFocusChangeListener( //フォーカス時に値を退避、10秒
			new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view,boolean hasFocus) {
					if(hasFocus){
						tmpT = s10.getText();
						s10.setText(null);
					}else{
						if(s10.getText().toString().equals("")){
							s10.setText(tmpT);
						}else{
							// A typed tens-of-seconds value above 5 is cut to 5 when the field
							// loses focus, matching the 0..5 range of the step buttons.
							if(Integer.valueOf(s10.getText().toString())>5){
								s10.setText("5");
							}
						}
					}
				}
			}
		);
		//*****************************************************************
		s1.setOnFocusChangeListener( //フォーカス時に値を退避、１秒
			new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view,boolean hasFocus) {
					if(hasFocus){
						tmpT = s1.getText();
						s1.setText(null);
					}else{
						if(s1.getText().toString().equals("")){s1.setText(tmpT);}
					}
				}
			}
		);
		//****************************************************************

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the SoundPool loaded in onCreate.
		sp.release();
	}

	/**
	 * Same playback as in MainActivity: full volume, no loop, normal rate, with pid within 0..9.
	 */
	public void piyo(int pid){
		sp.play(sid[pid],1.0f,1.0f,0,0,1.0f);
	}

}
