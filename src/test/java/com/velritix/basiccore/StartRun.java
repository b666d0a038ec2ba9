/*
 * Loads a program file named by a system property through the real launch path. It prints each
 * variable the file made, from 1000 up to the first number with none, then whether the program
 * runs or which error stopped it. It asserts nothing and is for looking at a file by hand.
 * describe turns each variable into one line and tells scalars, references and the three array
 * kinds apart.
 */
package com.velritix.basiccore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts Run under Robolectric, launched from the manifest, with the program file that
 * -Dprogram names, and prints what the program holds and its state:
 * mvn -q test -Dtest=StartRun -Dprogram=examples/program.txt
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

	@Test
	public void start() throws Exception {
		// A relative path resolves against the working directory.
		File file = new File(System.getProperty("program", "examples/program.txt"));
		RunTestSupport.startWithFile(file.getAbsoluteFile());
		System.out.println("program " + file + (Run.currentProgram == null ? ": none loaded" : ":"));
		// The currentProgram check comes first, so nothing is looked up when no program loaded.
		// The loop ends at the first number without a variable.
		for (int i = 1000; Run.currentProgram != null && Run.variableScopes.getVariable(i) != null; i++)
			System.out.println("  " + i + " " + describe(Run.variableScopes.getVariable(i)));
		System.out.println(Run.programRunning ? "running"
				: "not running" + (Run.errorPending() ? ", error " + Run.errorNumber + ": " + Run.errorText : ""));
	}

	private static String describe(Variable variable) {
		if (variable instanceof StringVariable)
			return "string \"" + ((StringVariable) variable).getText() + "\"";
		if (variable instanceof DoubleVariable)
			return "number " + SaveStream.appendDouble(new StringBuilder(), ((DoubleVariable) variable).value);
		if (variable instanceof ReferenceVariable)
			return "reference of kind " + ((ReferenceVariable) variable).kind;
		// Anything not matched above is taken as a DimensionedArray, so another Variable kind
		// would throw ClassCastException here.
		StringBuilder text = new StringBuilder();
		// Dims print as "(3" or "(2, 3", and the branches below close the bracket.
		for (int n : ((DimensionedArray) variable).getDims())
			text.append(text.length() == 0 ? "(" : ", ").append(n);
		if (variable instanceof ObjectArray)
			return "object array " + text + ") of kind " + ((ObjectArray) variable).elemType;
		// For example, the PROGRAM string array prints as string array (2): "red" "green".
		text.append("):");
		for (int n = 0; n < ((DimensionedArray) variable).getTotalSize(); n++) {
			if (variable instanceof DoubleArray)
				SaveStream.appendDouble(text.append(' '), ((DoubleArray) variable).values[n]);
			else
				text.append(" \"").append(((StringArray) variable).getElement(n)).append('"');
		}
		return (variable instanceof DoubleArray ? "number array " : "string array ") + text;
	}
}
