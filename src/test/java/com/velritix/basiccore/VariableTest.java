/*
 * Unit checks on the variable classes that run without loading a program. They cover copying,
 * loading a record of the wrong type, whole-array assignment with its scalar and shape rules, and
 * handler references that format and parse. Failures come back as a false return and through the
 * static Run.errorNumber. For that reason each test starts errorNumber at 0 and reads it after the
 * call it checks. numbers and strings build arrays straight from given values.
 */
package com.velritix.basiccore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VariableTest {

	@Before
	public void noError() {
		// errorNumber is static, so a value left by an earlier test would be mistaken for this
		// test's error.
		Run.errorNumber = 0;
	}

	private static DoubleArray numbers(int[] dims, double... values) {
		return new DoubleArray(dims, values);
	}

	private static StringArray strings(String... values) {
		StringArray array = new StringArray(false, new int[] { values.length });
		// The varargs array itself becomes values, so the caller's array and the variable share
		// elements.
		array.values = values;
		return array;
	}

	@Test
	public void copiesAreEqualAndIndependent() {
		StringVariable text = new StringVariable(false, "a\tb c");
		StringVariable textCopy = (StringVariable) text.copy();
		text.setText("changed");
		// The copy keeps the tab and space, and a later setText on the original leaves the copy
		// alone.
		assertEquals("a\tb c", textCopy.getText());

		assertEquals(2.5, ((DoubleVariable) new DoubleVariable(false, 2.5).copy()).value, 0);

		DoubleArray numbers = numbers(new int[] { 2, 2 }, 1, 2, 3, 4.5);
		DoubleArray numbersCopy = (DoubleArray) numbers.copy();
		numbers.values[0] = 9;
		// Changing the original after copying shows that dims and values are copied, not shared.
		assertArrayEquals(new int[] { 2, 2 }, numbersCopy.getDims());
		assertArrayEquals(new double[] { 1, 2, 3, 4.5 }, numbersCopy.values, 0);

		StringArray strings = strings("x", "y z", null);
		StringArray stringsCopy = (StringArray) strings.copy();
		strings.values[0] = "changed";
		assertArrayEquals(new String[] { "x", "y z", null }, stringsCopy.values);

		Object control = new Object();
		ObjectArray objects = new ObjectArray(false, 15, new int[] { 2 });
		objects.values[1] = control;
		ObjectArray objectsCopy = (ObjectArray) objects.copy();
		objects.values[1] = null;
		assertEquals(15, objectsCopy.elemType);
		// An object array copy gets its own array but the same elements: clearing the original
		// slot leaves the copy pointing at the same control object.
		assertSame(control, objectsCopy.values[1]);
		assertEquals(0, Run.errorNumber);
	}

	@Test
	public void aRecordOfAnotherTypeReportsItsLoadError() {
		String number = "1003\t1";
		// A record whose code is not the target's type sets a load error named for the target. The
		// test uses text starting 1003 into a string variable here, and 1002 into each of the four
		// targets below.
		new StringVariable(false, "").load(new SaveStream(new StringBuilder(number)));
		assertEquals(ErrorCode.ERR_LOADCODEERROR_STR, Run.errorNumber);
		int[] expected = { ErrorCode.ERR_LOADCODEERROR_FLT, ErrorCode.ERR_LOADCODEERROR_DIMFLT,
				ErrorCode.ERR_LOADCODEERROR_DIMSTR, ErrorCode.ERR_LOADCODEERROR_DIMOBJ };
		Variable[] targets = { new DoubleVariable(false, 0), new DoubleArray(false, false), new StringArray(false, false),
				new ObjectArray(false, 0) };
		for (int i = 0; i < targets.length; i++) {
			// The reset inside the loop ties each error code to its own target.
			Run.errorNumber = 0;
			targets[i].load(new SaveStream(new StringBuilder("1002\tx")));
			assertEquals(expected[i], Run.errorNumber);
		}
	}

	@Test
	public void assignTakesAScalarOrTheSourceShape() {
		DoubleArray target = numbers(new int[] { 3 }, 1, 2, 3);
		// A one-element source built with true acts as a scalar: its 0 fills all three elements,
		// and the target keeps length 3.
		assertTrue(target.assign(new DoubleArray(true, new int[] { 1 })));
		assertArrayEquals(new double[] { 0, 0, 0 }, target.values, 0);
		// A non-scalar source replaces the shape, so {3} becomes {1, 2} holding 7 and 8.
		assertTrue(target.assign(numbers(new int[] { 1, 2 }, 7, 8)));
		assertArrayEquals(new int[] { 1, 2 }, target.getDims());
		assertArrayEquals(new double[] { 7, 8 }, target.values, 0);

		StringArray strings = strings("a", "b");
		// A size-3 source into a size-2 target grows it and keeps the null.
		assertTrue(strings.assign(strings("c", null, "d")));
		assertArrayEquals(new String[] { "c", null, "d" }, strings.values);
		// A null source returns false with ERR_ARRAYDIMENSIONS.
		assertFalse(strings.assign(null));
		assertEquals(ErrorCode.ERR_ARRAYDIMENSIONS, Run.errorNumber);
	}

	@Test
	public void multiplyAssignNeedsTheSameDimsAndReportsOverflow() {
		DoubleArray target = numbers(new int[] { 2 }, 2, 3);
		// Multiplication goes element by element: {2, 3} times {4, 5} gives {8, 15}. A length-3
		// source against length 2 then fails.
		assertTrue(target.multiplyAssign(numbers(new int[] { 2 }, 4, 5)));
		assertArrayEquals(new double[] { 8, 15 }, target.values, 0);
		assertFalse(target.multiplyAssign(numbers(new int[] { 3 }, 1, 1, 1)));
		assertEquals(ErrorCode.ERR_ARRAYDIMENSIONS, Run.errorNumber);

		Run.errorNumber = 0;
		DoubleArray scalar = new DoubleArray(true, new int[] { 1 });
		scalar.values[0] = Double.MAX_VALUE;
		// Double.MAX_VALUE times 8 and 15 leaves the double range and sets ERR_OVERFLOW. The
		// return is not checked here.
		target.multiplyAssign(scalar);
		assertEquals(ErrorCode.ERR_OVERFLOW, Run.errorNumber);
	}

	@Test
	public void concatAssignTakesUnsetElementsAsEmpty() {
		StringArray target = strings(null, "x", null);
		// Unset elements count as "": null plus "ab" is "ab", "x" plus "y" is "xy", and two nulls
		// give "" rather than null.
		assertTrue(target.concatAssign(strings("ab", "y", null)));
		assertArrayEquals(new String[] { "ab", "xy", "" }, target.values);

		StringArray scalar = new StringArray(true, new int[] { 1 });
		scalar.values[0] = "!";
		StringArray unset = strings(null, "q");
		// A scalar "!" is appended to every element, and the null one becomes "!".
		assertTrue(unset.concatAssign(scalar));
		assertArrayEquals(new String[] { "!", "q!" }, unset.values);
		// Three elements against two fail as they do for multiplyAssign.
		assertFalse(unset.concatAssign(strings("1", "2", "3")));
		assertEquals(ErrorCode.ERR_ARRAYDIMENSIONS, Run.errorNumber);
	}

	@Test
	public void copyArrayKeepsShapeAndValues() {
		DoubleArray numbers = numbers(new int[] { 2 }, 1.5, 2);
		// copyArray returns a new values array with equal contents.
		DoubleArray numbersCopy = numbers.copyArray();
		assertNotSame(numbers.values, numbersCopy.values);
		assertArrayEquals(numbers.values, numbersCopy.values, 0);
		assertArrayEquals(new String[] { "m", null }, strings("m", null).copyArray().values);

		ObjectArray objects = new ObjectArray(false, 15, new int[] { 1 });
		// An object array of kind 15 cannot be assigned into one of kind 17.
		assertFalse(new ObjectArray(false, 17).assign(objects));
		assertEquals(ErrorCode.ERR_TYPEMISMATCHOBJECTNOMATCH, Run.errorNumber);
	}

	@Test
	public void aHandlerReferenceFormatsAndParsesBack() {
		// Parameters 1000 and 1001 get types 1003 and 1002, so format followed by parse must
		// rebuild the same parts.
		ArrayVariable handler = RunTestSupport.handler(120, 1003, 1002);
		ArrayVariable parsed = new ArrayVariable();
		assertTrue(parsed.parse(handler.format()));
		assertEquals(120, parsed.number);
		// parts is a linked list in parameter order that ends with next null.
		assertEquals(1000, parsed.parts.index);
		assertEquals(1003, parsed.parts.type);
		assertEquals(1001, parsed.parts.next.index);
		assertEquals(1002, parsed.parts.next.type);
		assertNull(parsed.parts.next.next);

		// A bare number parses to a handler with no parameters, and "x,ab" is refused.
		assertTrue(parsed.parse("7"));
		assertNull(parsed.parts);
		assertFalse(parsed.parse("x,ab"));
	}
}
