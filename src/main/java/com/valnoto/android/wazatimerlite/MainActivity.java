/*
 * Hosts up to six timer views in one relative layout, loads ten sound clips into a SoundPool and
 * keeps each timer's settings in a three-line UTF-8 file in private storage. Each file is named by
 * orientation letter plus timer number, for example "l1". Whenever window focus changes, haichi
 * sizes and places the views. On the first call, or when the orientation letter changes,
 * gamenRoteto writes a default file for any timer that lacks one and then passes orientation,
 * number and this activity to each view. Results from the settings screen carry the same letter
 * and number, and reset the matching view when the letter is the current one.
 */
package com.valnoto.android.wazatimerlite;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class MainActivity extends Activity{

	/**
	 * Timer views indexed from 0; view i gets id and timer number i+1, so a returned timer number
	 * b maps back to index b-1.
	 */
	TimerLayout[] tvd;
	/**
	 * Count of timers in use; haichi picks a one-, two- or six-cell layout from it, and the
	 * creation and reload loops run only up to it.
	 */
	int tvc = 1;
	/**
	 * Current orientation letter, "l" for landscape or "p" otherwise; it starts empty so the first
	 * haichi call always sees a change and triggers gamenRoteto.
	 */
	String ori = "";
	/**
	 * Sound IDs returned by SoundPool.load, indexed by the sound number stored on line two of a
	 * timer file; index 0 is the silent clip.
	 */
	int sid[];
	SoundPool sp;
	/**
	 * Container size and the computed size of one timer cell, in pixels, recomputed on every
	 * haichi call.
	 */
	int gamenW = 0,gamenH = 0,timerW = 0,timerH = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		RelativeLayout rl = findViewById(R.id.acmain);
		rl.setBackgroundColor(Color.LTGRAY);

		// Sized for the six-timer layout even when tvc is smaller.
		tvd = new TimerLayout[6];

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

		// Views are only created and added here; their size and position come later from haichi,
		// once the container has a measured size.
		for(int i=0; i<tvc; i++){

			// カスタムレイアウトをつくり、追加
			TimerLayout tl = new TimerLayout(this);
			tl.setId(1+i);
			tvd[i] = tl;
			rl.addView(tl);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Calls deSt on the views that exist for one or two timers, otherwise on all six slots,
		// then releases the SoundPool so its loaded clips are freed.
		if(tvc == 1){

			tvd[0].deSt();

		}else if(tvc == 2){

			tvd[0].deSt();
			tvd[1].deSt();

		}else{

			tvd[0].deSt();
			tvd[1].deSt();
			tvd[2].deSt();
			tvd[3].deSt();
			tvd[4].deSt();
			tvd[5].deSt();

		}
		sp.release();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Makes sure a settings file exists for the current orientation and each timer number before
	 * that view is given the orientation, number and this activity.
	 */
	public void gamenRoteto(){
		for(int i=0;i<tvc;i++){
			initDataMake(ori,1+i);
			tvd[i].shoKika(ori,1+i,this);
		}
	}

	/**
	 * Reads the file named by the view's own orientation and number: line one is the total time in
	 * seconds, copied into both zenTime and atoTime, line two the sound number, line three the
	 * timer name. If the file cannot be opened, the catch leaves the view's fields unchanged.
	 */
	public void settingLoad(TimerLayout tl){

		String FILENAME = tl.ori + String.valueOf(tl.ban);

		try {
			InputStream in = openFileInput(FILENAME);
			BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));

			tl.zenTime = Integer.valueOf(br.readLine());
			tl.atoTime = tl.zenTime;
			tl.wavFile = Integer.valueOf(br.readLine());
			tl.timerName = br.readLine();

			br.close();
			in.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays the clip at index pid of sid at full left and right volume, priority 0, no loop and
	 * normal rate; pid must lie in 0..9.
	 */
	public void piyo(int pid){
		sp.play(sid[pid],1.0f,1.0f,0,0,1.0f);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){ //表示幅が確定してから配置する
		super.onWindowFocusChanged(hasFocus);
		// Runs on focus gain and loss alike; haichi redoes the sizing each time but reloads timers
		// only when the orientation letter has changed.
		haichi();
	}

	private void haichi(){

		String tmpOri = "";

		RelativeLayout rl = findViewById(R.id.acmain);
		gamenW = rl.getWidth();
		gamenH = rl.getHeight();

		// Margins come from dimension resources already in pixels; adding 0.5 before the int cast
		// rounds to the nearest pixel, e.g. 31.6 becomes 32.
		float mfW = getResources().getDimension(R.dimen.activity_horizontal_margin);
		float mfH = getResources().getDimension(R.dimen.activity_vertical_margin);

		float scale = 1.0f;
		int pW = (int)(mfW*scale+0.5f); //px
		int pH = (int)(mfH*scale+0.5f); //px

		Configuration conf = getResources().getConfiguration();

		// One timer fills the container minus a margin on each side, e.g. 1080 px wide with 32 px
		// margins gives 1080 - 64 = 1016 px, centred.
		if(tvc == 1){

			timerW = gamenW - pW - pW;
			timerH = gamenH - pH - pH;

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(timerW,timerH);
			tvd[0].setLayoutParams(lp);
			// getLayoutParams returns the object just set, so rules added to it apply to the view.
			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)tvd[0].getLayoutParams();
			lp2.addRule(RelativeLayout.CENTER_IN_PARENT);

			if(conf.orientation == Configuration.ORIENTATION_LANDSCAPE){
				tmpOri="l";
			}else{
				tmpOri="p";
			}

		}else if(tvc == 2){

			// In landscape two timers sit side by side with three margins across, e.g. (1920 -
			// 3*32)/2 = 912 px each, aligned to the left and right edges.
			if(conf.orientation == Configuration.ORIENTATION_LANDSCAPE){

				tmpOri="l";

				timerW = (gamenW - pW - pW - pW)/2;
				timerH = gamenH - pH - pH;

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(timerW,timerH);
				tvd[0].setLayoutParams(lp);
				RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)tvd[0].getLayoutParams();
				lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp2.addRule(RelativeLayout.CENTER_IN_PARENT);

				RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(timerW,timerH);
				tvd[1].setLayoutParams(lp3);
				RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams)tvd[1].getLayoutParams();
				lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp4.addRule(RelativeLayout.CENTER_IN_PARENT);

			}else{

				// In portrait the two timers stack at top and bottom, with three margins sharing
				// the height.
				tmpOri="p";

				timerW = gamenW - pW - pW;
				timerH = (gamenH - pH - pH - pH)/2;

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(timerW,timerH);
				tvd[0].setLayoutParams(lp);
				RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)tvd[0].getLayoutParams();
				lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);

				RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(timerW,timerH);
				tvd[1].setLayoutParams(lp3);
				RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams)tvd[1].getLayoutParams();
				lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}

		}else{

			// In landscape six timers form three columns and two rows, e.g. width (1920 - 4*32)/3
			// = 597 px; each view gets fresh params before its position rules are added.
			if(conf.orientation == Configuration.ORIENTATION_LANDSCAPE){

				tmpOri="l";

				timerW = (gamenW - pW - pW - pW - pW)/3;
				timerH = (gamenH - pH - pH - pH)/2;

				for(int i=0;i<tvc;i++){
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(timerW,timerH);
					tvd[i].setLayoutParams(lp);
				}

				// Indices 0 to 2 take the top row, left, middle and right; 3 to 5 the bottom row
				// in the same order.
				RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)tvd[0].getLayoutParams();
				lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);

				RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams)tvd[1].getLayoutParams();
				lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
				lp3.addRule(RelativeLayout.ALIGN_PARENT_TOP);

				RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams)tvd[2].getLayoutParams();
				lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp4.addRule(RelativeLayout.ALIGN_PARENT_TOP);

				RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams)tvd[3].getLayoutParams();
				lp5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				RelativeLayout.LayoutParams lp6 = (RelativeLayout.LayoutParams)tvd[4].getLayoutParams();
				lp6.addRule(RelativeLayout.CENTER_IN_PARENT);
				lp6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				RelativeLayout.LayoutParams lp7 = (RelativeLayout.LayoutParams)tvd[5].getLayoutParams();
				lp7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			}else{

				// In portrait the grid turns to two columns and three rows: 0 and 1 on top, 2 and
				// 3 in the middle, 4 and 5 at the bottom, left then right.
				tmpOri="p";

				timerW = (gamenW - pW - pW - pW)/2;
				timerH = (gamenH - pH - pH - pH - pH)/3;

				for(int i=0;i<tvc;i++){
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(timerW,timerH);
					tvd[i].setLayoutParams(lp);
				}

				RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)tvd[0].getLayoutParams();
				lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);

				RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams)tvd[1].getLayoutParams();
				lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp3.addRule(RelativeLayout.ALIGN_PARENT_TOP);

				RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams)tvd[2].getLayoutParams();
				lp4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp4.addRule(RelativeLayout.CENTER_IN_PARENT);

				RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams)tvd[3].getLayoutParams();
				lp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp5.addRule(RelativeLayout.CENTER_IN_PARENT);

				RelativeLayout.LayoutParams lp6 = (RelativeLayout.LayoutParams)tvd[4].getLayoutParams();
				lp6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				RelativeLayout.LayoutParams lp7 = (RelativeLayout.LayoutParams)tvd[5].getLayoutParams();
				lp7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			}
		}

		//共通.向きが変化した/初回呼び出しなら.
		if(!tmpOri.equals(ori)){
			ori = tmpOri;
			gamenRoteto();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		// Only request code 1 with RESULT_OK is handled; a cancel from the settings screen returns
		// RESULT_CANCELED and is ignored.
		if(requestCode == 1 && resultCode == RESULT_OK){
			String o = intent.getStringExtra("ori");
			int b = intent.getIntExtra("ban",0);
			// The returned timer number is 1-based, so tvd[b-1] is its view; results for an
			// orientation letter other than the current one are ignored.
			if(o.equals(ori)) tvd[b-1].reset(); //【とりあえずリセットしとく】表示更新
		}
	}

	/**
	 * Writes a default settings file for this orientation and number only when none exists, so
	 * saved settings are never overwritten.
	 */
	private void initDataMake(String ori, int ban){

		String tn = "";
		int bt = 0;

		String FILENAME = ori + String.valueOf(ban);
		String FILEPATH = getFilesDir().getAbsolutePath() + "/" + FILENAME;
		File file = new File(FILEPATH);
		boolean exists = file.exists();

		try{

			if(!exists){

				OutputStream out = openFileOutput(FILENAME,MODE_PRIVATE);
				PrintWriter pw = new PrintWriter(new OutputStreamWriter(out,"UTF-8"));

				// Base time per orientation: "l" adds 60 s, "p" 0, "u" 90 and "r" 180; any other
				// letter keeps the name prefix empty and the base 0.
				switch(ori){
				case "l":tn = getString(R.string.initnameL);bt = 60;break;
				case "p":tn = getString(R.string.initnameP);bt = 0;break;
				case "u":tn = "Down:";bt = 90;break;
				case "r":tn = "Right:";bt = 180;break;
				}

				// Default file: time 20*ban plus the base in seconds (e.g. "l" with ban 2 gives
				// 100), sound number equal to ban, and the name prefix followed by ban.
				pw.println(String.valueOf(20*ban+bt));
				pw.println(String.valueOf(ban));
				pw.println(tn + String.valueOf(ban));

				pw.close();
				out.close();

			}

		}catch(IOException e){
			e.printStackTrace();
		}
	}
}
