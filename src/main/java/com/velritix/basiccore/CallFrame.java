/*
 * Record pushed by VariableStore.pushCall holding a program, a line index and two doubles.
 */
package com.velritix.basiccore;

final class CallFrame {

	final private VariableStore owner;

	CallFrame(VariableStore owner) {
		this.owner = owner;
	}
	Program program;
	int lineIndex;
	double startValue;
	double endValue;
	
}
