/*
 * Stores what the user confirmed into the variable that an INPUT statement named, casting
 * target.value by target.kind.
 */
package com.velritix.basiccore;

/**
 * Where an INPUT statement stores what is typed: target's kind is the variable's type code (1002
 * to 1005) and its value the variable; element is the array element.
 */
final class PendingInput {

	final ReferenceVariable target;
	final int element;

	PendingInput(ReferenceVariable target, int element) {
		this.target = target;
		this.element = element;
	}

	final void setString(String text) {
		// Kind 1005 writes one element; any other kind is taken as a StringVariable, and element
		// goes unused then. setNumber chooses the same way by 1004.
		if (target.kind == 1005)
			((StringArray) target.value).setElement(element, new StringBuilder(text));
		else
			((StringVariable) target.value).setText(text);
	}

	final void setNumber(double number) {
		if (target.kind == 1004)
			((DoubleArray) target.value).values[element] = number;
		else
			((DoubleVariable) target.value).value = number;
	}
}
