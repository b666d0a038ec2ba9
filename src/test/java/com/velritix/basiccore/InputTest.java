/*
 * Drives Run's input dialog as a user would, while a separate thread plays the program and calls
 * run.input. The tests expect each run.input to hold that thread until its dialog is answered, so
 * the prompts come one at a time. type and press act on the dialog and then idle the main looper
 * so the dialog's handlers run. awaitDialog waits for each new dialog before the next answer is
 * typed. The tests check where answers land, what Back does during and after input, and the dialog
 * shown when no program is loaded.
 */
package com.velritix.basiccore;

import static com.velritix.basiccore.RunTestSupport.awaitDialog;
import static com.velritix.basiccore.RunTestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputTest {

	/** Types text into the input dialog that shows, and clicks OK. */
	private static String type(String text) throws InterruptedException {
		AlertDialog dialog = awaitDialog();
		Run.inputField.setText(text);
		// The title is read before the click, while the dialog still shows, and returned so the
		// caller can check which input call asked.
		String prompt = String.valueOf(shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the click left queued on the main looper before the next dialog is
		// awaited.
		idle();
		return prompt;
	}

	private static void press(DialogInterface dialog, int keyCode) {
		((AlertDialog) dialog).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		idle();
	}

	@Test
	public void whatIsTypedLandsInTheTargetAndTheProgramGoesOn() throws Exception {
		Run run = RunTestSupport.start(RunTestSupport.PROGRAM);
		VariableStore vs = Run.variableScopes;
		Thread program = RunTestSupport.program(() -> {
			// The third argument picks the element. Scalars use 0, and the arrays get elements 2
			// and 1 of what PROGRAM loads as {1, 2.5, -3} and {"red", "green"}.
			run.input("Number?", vs.getVariable(1000), 0);
			run.input("Name?", vs.getVariable(1001), 0);
			run.input("Element?", vs.getVariable(1002), 2);
			run.input("Colour?", vs.getVariable(1003), 1);
			// An empty answer into element 0 of 1002 gives 0, replacing the 1.
			run.input("Empty?", vs.getVariable(1002), 0);
		});
		// Surrounding spaces are accepted, so " -7.25 " ends as -7.25, and below "1e3" ends as
		// 1000.
		assertEquals("Number?", type(" -7.25 "));
		assertEquals("Name?", type("Ada Lovelace"));
		assertEquals("Element?", type("1e3"));
		assertEquals("Colour?", type("blue"));
		type("");
		// Joining with a limit makes a program thread still waiting fail the test instead of
		// hanging it.
		program.join(5000);
		assertFalse(program.isAlive());
		assertEquals("Ada Lovelace", ((StringVariable) vs.getVariable(1001)).getText());
		// {1, 2.5, -3} became {0, 2.5, 1000}: element 2 came from "1e3" and element 0 from the
		// empty answer.
		assertArrayEquals(new double[] { 0, 2.5, 1000 }, ((DoubleArray) vs.getVariable(1002)).values, 0);
		assertArrayEquals(new String[] { "red", "blue" }, ((StringArray) vs.getVariable(1003)).values);
		assertEquals(-7.25, ((DoubleVariable) vs.getVariable(1000)).value, 0);
		// After the last answer no input is pending, and answering leaves the program running.
		assertNull(Run.pendingInput);
		assertTrue(Run.programRunning);
	}

	@Test
	public void backBreaksTheInputAndBackAgainClosesRun() throws Exception {
		Run run = RunTestSupport.start(RunTestSupport.PROGRAM);
		Thread program = RunTestSupport.program(() -> run.input("Name?", Run.variableScopes.getVariable(1001), 0));
		AlertDialog dialog = awaitDialog();
		// Back during input ends the program thread and clears programRunning, but leaves Run
		// open.
		press(dialog, KeyEvent.KEYCODE_BACK);
		program.join(5000);
		assertFalse(program.isAlive());
		assertFalse(Run.programRunning);
		assertFalse(run.isFinishing());
		// The same dialog takes a second Back, which now finishes Run.
		press(dialog, KeyEvent.KEYCODE_BACK);
		assertTrue(run.isFinishing());
	}

	@Test
	public void backOrMenuWithNoProgramShowsDialog4WhoseButtonClosesRun() throws Exception {
		Run run = RunTestSupport.start(null);
		// With no program loaded, Menu is consumed and shows the no-program dialog.
		assertTrue(run.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		AlertDialog dialog = awaitDialog();
		assertEquals("No program is loaded.", String.valueOf(shadowOf(dialog).getMessage()));
		press(dialog, KeyEvent.KEYCODE_BACK);
		// Back does not dismiss this dialog; only its OK button, clicked next, finishes Run.
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(run.isFinishing());
	}
}
