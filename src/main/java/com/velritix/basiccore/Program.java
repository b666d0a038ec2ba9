/*
 * Wraps a SaveStream of records that toVariable reads out one at a time, in stream order; callers
 * check atEnd before each call, as Run.loadProgram does.
 */
package com.velritix.basiccore;

/**
 * Compiled code: a stream of the tab-separated records that Variable.save writes.
 */
public final class Program {

	final SaveStream stream;

	/**
	 * Holds the variable's own record, so that toVariable reads back a copy of it.
	 */
	Program(Variable variable) {
		stream = new SaveStream(variable.save(new StringBuilder()));
	}

	/**
	 * Takes a program file's text. A line end after the last record is not part of it.
	 */
	Program(String text) {
		stream = new SaveStream(new StringBuilder(text.trim()));
	}

	/**
	 * Reads the next record into a new variable of the record's type. An unknown type code reports
	 * an error, returns null and reads nothing.
	 */
	public final Variable toVariable() {
		// peekInt leaves the code in the stream, so load reads the record from its code onward, as
		// ReferenceVariable.load does.
		Variable variable = Variable.create(stream.peekInt());
		if (variable != null)
			variable.load(stream);
		return variable;
	}
}
