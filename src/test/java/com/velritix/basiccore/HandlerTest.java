/*
 * Robolectric tests that events on a running program's controls and keys run the matching
 * handlers. Each test starts a program of six 1003 records, which become variables 1000 to 1005.
 * It builds a handler with RunTestSupport.handler, fires a real view or key event and calls idle,
 * and parameter(i) then reads what the handler received in variable 1000 + i. A handler whose
 * parameters do not fit the event does not run. An error pending when a handler runs is shown and
 * stops the program.
 */
package com.velritix.basiccore;

import static com.velritix.basiccore.RunTestSupport.handler;
import static com.velritix.basiccore.RunTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.velritix.basiccore.ui.Control;
import com.velritix.basiccore.ui.ControlGroup;
import com.velritix.basiccore.ui.custom.CustomControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandlerTest {

	private Run run;

	@Before
	public void startProgramWithSixVariables() throws Exception {
		run = RunTestSupport.start("1003\t0\t1003\t0\t1003\t0\t1003\t0\t1003\t0\t1003\t0");
	}

	/**
	 * Returns the object of a ReferenceVariable or the number of a DoubleVariable, boxed for the
	 * asserts.
	 */
	private static Object parameter(int i) {
		Variable variable = Run.variableScopes.getVariable(1000 + i);
		return (variable instanceof ReferenceVariable) ? ((ReferenceVariable) variable).value
				: ((DoubleVariable) variable).value;
	}

	/** The handler returned: the program goes on at its line, running. */
	private static void assertProgramGoesOn() {
		assertTrue(Run.programRunning);
		assertEquals(0, Run.currentLine);
		assertNull(RunTestSupport.errorShown());
	}

	@Test
	public void aClickRunsTheClickHandlerWithTheControl() {
		Control button = new Control(new Button(run));
		button.clickHandler = handler(10, 1003);
		run.addControl(button);
		button.view.performClick();
		idle();
		assertSame(button, parameter(0));
		assertProgramGoesOn();
	}

	@Test
	public void aCheckedChangeRunsTheChangeHandlerWithTheState() {
		Control box = new Control(new CheckBox(run));
		box.changeHandler = handler(20, 1003, 1003);
		run.addControl(box);
		((CheckBox) box.view).setChecked(true);
		idle();
		assertSame(box, parameter(0));
		assertEquals(1.0, parameter(1));
		assertProgramGoesOn();
	}

	@Test
	public void aFocusMoveRunsTheNewControlsFocusHandlerWithBoth() {
		Control first = new Control(new EditText(run));
		Control second = new Control(new EditText(run));
		second.focusHandler = handler(30, 1003, 1003);
		run.addControl(first);
		run.addControl(second);
		// Only the second request moves focus between two controls, so only it posts, with first
		// as the old control and second as the new one.
		first.view.requestFocus();
		second.view.requestFocus();
		idle();
		assertSame(first, parameter(0));
		assertSame(second, parameter(1));
		assertProgramGoesOn();
	}

	@Test
	public void aTouchRunsTheTouchHandlerAndTheClickStillHappens() {
		Control button = new Control(new Button(run));
		button.touchHandler = handler(40, 1003, 1003, 1003, 1003, 1003);
		button.clickHandler = new ArrayVariable();
		// Built by parse with one parameter at variable index 1005, so the click's control lands
		// in parameter 5, apart from the five parameters the touch handler fills.
		button.clickHandler.parse("41," + (char) 1005 + (char) 1003);
		run.addControl(button);
		long now = SystemClock.uptimeMillis();
		// A down at x 3, y 4 with one pointer fills parameters 1 to 4.
		button.view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 3, 4, 0));
		idle();
		assertSame(button, parameter(0));
		assertEquals((double) MotionEvent.ACTION_DOWN, parameter(1));
		assertEquals(1.0, parameter(2));
		assertEquals(3.0, parameter(3));
		assertEquals(4.0, parameter(4));
		// The up completes a click, which the touch listener let through, so clickHandler runs
		// too.
		button.view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 3, 4, 0));
		idle();
		assertEquals((double) MotionEvent.ACTION_UP, parameter(1));
		assertSame(button, parameter(5));
		assertProgramGoesOn();
	}

	@Test
	public void aGroupChoiceRunsTheChangeHandlerWithTheIndex() {
		ControlGroup group = new ControlGroup(run);
		group.changeHandler = handler(50, 1003, 1003);
		RadioButton second = new RadioButton(run);
		group.addView(new RadioButton(run));
		group.addView(second);
		run.addControl(group);
		// The second child has index 1.
		second.setChecked(true);
		idle();
		assertSame(group, parameter(0));
		assertEquals(1.0, parameter(1));
		assertProgramGoesOn();
	}

	@Test
	public void aKeyOnACustomControlRunsItsKeyHandlerWithTheCode() {
		CustomControl custom = new CustomControl(run);
		custom.keyHandler = handler(60, 1003, 1003);
		run.addControl(custom);
		// Focus comes first, so that the key event reaches the custom control's key listener.
		custom.requestFocus();
		idle();
		run.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		idle();
		assertSame(custom, parameter(0));
		assertEquals((double) KeyEvent.KEYCODE_A, parameter(1));
		assertProgramGoesOn();
	}

	@Test
	public void aHandlerOfAnotherShapeDoesNotRun() {
		Control button = new Control(new Button(run));
		// A click offers one control, which a 1002 parameter does not fit, so nothing runs and
		// variable 1000 stays a number.
		button.clickHandler = handler(70, 1002);
		run.addControl(button);
		button.view.performClick();
		idle();
		assertFalse(Run.variableScopes.getVariable(1000) instanceof ReferenceVariable);

		button.clickHandler = handler(71, 1003, 1003);
		// This pending error is not shown: a two-parameter handler does not fit a click, so no
		// handler runs and the program keeps running.
		Run.error(ErrorCode.ERR_OVERFLOW);
		button.view.performClick();
		idle();
		assertTrue(Run.programRunning);
		assertNull(RunTestSupport.errorShown());
	}

	@Test
	public void anErrorPendingWhenAHandlerRunsShowsItAndStopsTheProgram() {
		Control button = new Control(new Button(run));
		button.clickHandler = handler(80, 1003);
		run.addControl(button);
		Run.currentLine = 12;
		Run.error(ErrorCode.ERR_OVERFLOW, "too large");
		button.view.performClick();
		idle();
		assertEquals("Error " + ErrorCode.ERR_OVERFLOW + " / Line 12: too large", RunTestSupport.errorShown());
		assertFalse(Run.programRunning);
		assertEquals(12, Run.currentLine);
	}

	@Test
	public void aKeyRunsTheKeyPairHandlerWithCodeAndCharacter() {
		// A key pressed while intPairHandler is set passes its code and its character, 'b'.
		Run.intPairHandler = handler(90, 1003, 1003);
		run.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
		idle();
		assertEquals((double) KeyEvent.KEYCODE_B, parameter(0));
		assertEquals((double) 'b', parameter(1));
		assertProgramGoesOn();
	}

	@Test
	public void backRunsTheBackHandlerInsteadOfBreaking() {
		Run.pendingHandler = handler(100);
		run.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertProgramGoesOn();
		assertFalse(run.isFinishing());

		Run.error(ErrorCode.ERR_OVERFLOW);
		run.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals("Error " + ErrorCode.ERR_OVERFLOW + " / Line 0: ", RunTestSupport.errorShown());
	}
}
