/*
 * A singly linked list node of handler parameters; a list grows by calling append on its last
 * node, and set fills each node.
 */
package com.velritix.basiccore;

/**
 * One parameter of a handler: the parameter's variable index and its type code. value and type
 * hold the same code; parse sets it as value, the handler tasks read it as type.
 */
final class CharNode {

	char index;
	char value;
	char type;
	CharNode next;

	final void set(char index, char value) {
		this.index = index;
		this.value = value;
		this.type = value;
	}

	/**
	 * Links a new node after this one and returns it.
	 */
	final CharNode append() {
		next = new CharNode();
		return next;
	}
}
