/*
 * Launches the app under Robolectric the way a home launcher would, then renders its window to a
 * PNG in the single test. start() is shared: the other test classes call it to get a focused
 * activity whose queued main-looper work has already run. launch() only adds the drawing step on
 * top of it.
 */
package com.valnoto.android.wazatimerlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * 端末の代わりにアプリを起動する。ランチャーのインテントで画面を作り、ウィンドウのフォーカスを与え、
 * 表示を target/screen.png に保存する。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	//ランチャーと同じ手順で起動し、フォーカスを与える
	@SuppressWarnings("unchecked")
	public static ActivityController<Activity> start() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// The entry activity is looked up from the manifest's launcher intent rather than named,
		// so this follows whichever activity the app declares.
		Intent intent = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		Class<Activity> cls = (Class<Activity>)Class.forName(intent.getComponent().getClassName());
		ActivityController<Activity> ac = Robolectric.buildActivity(cls,intent).setup();
		// Focus is given before idling, so any work the activity posts on gaining focus has run by
		// the time the controller is returned.
		ac.windowFocusChanged(true);
		shadowOf(getMainLooper()).idle();
		return ac;
	}

	@Test
	public void launch() throws Exception {
		View v = start().get().getWindow().getDecorView();
		// The decor view has its real size only after setup() has laid it out; NATIVE graphics
		// mode is what makes draw() produce actual pixels.
		Bitmap bm = Bitmap.createBitmap(v.getWidth(),v.getHeight(),Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		// The relative path depends on the working directory, and the target directory must
		// already exist or the stream cannot be opened.
		try(FileOutputStream out = new FileOutputStream("target/screen.png")){
			bm.compress(Bitmap.CompressFormat.PNG,100,out);
		}
	}
}
