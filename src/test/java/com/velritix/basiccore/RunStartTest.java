/*
 * Launches Run with a program file and checks what loading leaves in Run's static state: the
 * variables numbered from 1000 in file order, the programRunning flag and the error fields. Each
 * file holds tab-separated records. A record that cannot be made into a variable stops the load
 * and keeps the variables made before it.
 */
package com.velritix.basiccore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RunStartTest {

	@Test
	public void startLoadsTheProgramFileIntoVariables() throws Exception {
		RunTestSupport.start(RunTestSupport.PROGRAM);
		assertTrue(Run.programRunning);
		assertEquals(42, ((DoubleVariable) Run.variableScopes.getVariable(1000)).value, 0);
		// PROGRAM holds hello+world, so the plus loads as a space.
		assertEquals("hello world", ((StringVariable) Run.variableScopes.getVariable(1001)).getText());
		assertArrayEquals(new double[] { 1, 2.5, -3 }, ((DoubleArray) Run.variableScopes.getVariable(1002)).values, 0);
		assertArrayEquals(new String[] { "red", "green" }, ((StringArray) Run.variableScopes.getVariable(1003)).values);
		// PROGRAM makes four variables, so 1004 has none.
		assertNull(Run.variableScopes.getVariable(1004));
	}

	@Test
	public void startWithoutAFileLoadsNoProgram() throws Exception {
		RunTestSupport.start(null);
		assertNull(Run.currentProgram);
		assertFalse(Run.programRunning);
	}

	@Test
	public void referencesAndObjectArraysLoadWithTheirKinds() throws Exception {
		RunTestSupport.start("1009\t15\t1010\t2\t17\t1\t2\t1009\t17\t1009\t17");
		// The first record makes a reference of kind 15 in 1000, and the second makes an object
		// array of kind 17 with two elements in 1001.
		assertEquals(15, ((ReferenceVariable) Run.variableScopes.getVariable(1000)).kind);
		ObjectArray array = (ObjectArray) Run.variableScopes.getVariable(1001);
		assertEquals(17, array.elemType);
		// Both elements stay null after loading.
		assertArrayEquals(new Object[2], array.values);
		assertTrue(Run.programRunning);
	}

	@Test
	public void anUnknownTypeCodeStopsTheStartWithTheError() throws Exception {
		// The first record loads the number 1 into 1000. Code 1008 is refused, so 1001 is never
		// made.
		RunTestSupport.start("1003\t1\t1008\t5");
		assertEquals(ErrorCode.ERR_CREATEVARIABLE, Run.errorNumber);
		assertEquals(1.0, ((DoubleVariable) Run.variableScopes.getVariable(1000)).value, 0);
		assertNull(Run.variableScopes.getVariable(1001));
		assertFalse(Run.programRunning);
		assertEquals("Error " + ErrorCode.ERR_CREATEVARIABLE + " / Line 0: ", RunTestSupport.errorShown());
	}
}
