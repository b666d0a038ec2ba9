/*
 * Record pushed by VariableStore.pushLoop holding a start index and an end position.
 */
package com.velritix.basiccore;

final class LoopFrame {

	private final VariableStore owner;

	LoopFrame(VariableStore owner) {
		this.owner = owner;
	}
	int startIndex;
	int endIndex;
	
}
