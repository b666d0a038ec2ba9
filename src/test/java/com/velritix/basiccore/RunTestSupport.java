/*
 * Test helpers that launch Run from the manifest's launcher entry with a temporary program file.
 * They let a test act both as the user, through dialogs, and as the program, on a thread of its
 * own. Tasks posted to the main looper run when idle is called, so helpers that wait for the UI
 * call it over and over. Tests and Run share Run's static fields and the latest AlertDialog that
 * Robolectric records.
 */
package com.velritix.basiccore;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts Run as Android does, through the manifest's launcher entry, and drives it as a user and
 * the program's own thread would.
 */
final class RunTestSupport {

	/** A number, a string, a number array and a string array, as examples/program.txt holds. */
	static final String PROGRAM = "1003\t42\t1002\thello+world\t1004\t1\t3\t3\t1\t2.5\t-3\t1005\t1\t2\t2\tred\tgreen";

	private RunTestSupport() {
	}

	/**
	 * Launches Run with a program file holding text, or with no file when text is null.
	 */
	static Run start(String text) throws Exception {
		if (text == null)
			return startWithFile(null);
		// The text is written as UTF-8 to a new temp file, so Run reads it through a file URI as
		// it would any program file.
		File file = File.createTempFile("program", ".txt");
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return startWithFile(file);
	}

	/**
	 * Launches Run as Android does, from the manifest's launcher entry, with file as its data.
	 */
	static Run startWithFile(File file) throws Exception {
		// Resolving through the package manager uses the manifest's launcher entry. With no such
		// entry, launch is null and the next calls throw.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.velritix.basiccore");
		if (file != null)
			launch.setData(Uri.fromFile(file));
		// The activity class comes from the launch intent, so a manifest whose launcher is not Run
		// fails at the cast below.
		Class<? extends Activity> activity = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume, so loading has run by the
		// time this returns.
		return (Run) Robolectric.buildActivity(activity, launch).setup().get();
	}

	/** A handler at line number whose parameters are the variables 1000 and up, of these types. */
	static ArrayVariable handler(int number, int... types) {
		// Each parameter adds two chars, its variable index and then its type. handler(120, 1003,
		// 1002) gives "120," followed by the chars 1000, 1003, 1001 and 1002. A type above 65535
		// is cut by the char cast.
		StringBuilder text = new StringBuilder().append(number).append(',');
		for (int i = 0; i < types.length; i++)
			text.append((char) (1000 + i)).append((char) types[i]);
		ArrayVariable handler = new ArrayVariable();
		handler.parse(text.toString());
		return handler;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs statement on a thread of its own, as the program's statements run. */
	static Thread program(Runnable statement) {
		// The thread is not a daemon, and tests join it with a time limit.
		Thread thread = new Thread(statement);
		thread.start();
		return thread;
	}

	/** Idles the UI thread until a dialog shows, and returns it. */
	static AlertDialog awaitDialog() throws InterruptedException {
		// Up to 1000 rounds of idle plus a 5 ms sleep, so it waits at least about five seconds
		// before giving up. The isShowing check skips a dialog just dismissed, such as the one
		// answered before.
		for (int i = 0; i < 1000; i++) {
			idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing())
				return dialog;
			Thread.sleep(5);
		}
		// fail throws, so the null return is never reached.
		fail("no dialog shows");
		return null;
	}

	/** The error dialog's text, as showError writes it. */
	static String errorShown() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null when no dialog shows; otherwise the title and message joined by " / ".
		return (dialog == null || !dialog.isShowing()) ? null
				: shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage();
	}
}
