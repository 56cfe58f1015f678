/*
 * Runs on a java.util.Timer thread and posts one call (tic, tac or pon, chosen by the constructor
 * key) to a TimerLayout on the thread that built the task.
 */
package com.valnoto.android.wazatimerlite;

import android.os.Handler;

import java.util.TimerTask;

public class TimerTic extends TimerTask {
	/**
	 * The no-argument Handler binds to the constructing thread's looper; TimerLayout creates these
	 * tasks on the UI thread.
	 */
	private Handler handler = new Handler();
	private TimerLayout tl;
	private String timerTicTac;

	public TimerTic(TimerLayout _tl,String ticTac){
		tl = _tl;
		timerTicTac = ticTac;
	}
	
	@Override
	public void run(){
		handler.post(new Runnable() {
			
			@Override
			public void run(){
				
				switch (timerTicTac) {
				case "tic":tl.tic();break;
				case "tac":tl.tac();break;
				case "pon":tl.pon();break;
				default:break;
				}
			}
		});

	}
}
