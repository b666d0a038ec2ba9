/*
 * A plain view made focusable so that it can hold focus and get keys, with one slot that
 * Run.addControl wires to key presses.
 */
package com.velritix.basiccore.ui.custom;

import android.content.Context;
import android.view.View;

import com.velritix.basiccore.ArrayVariable;

/**
 * A view of the program's own; keyHandler runs for a key pressed on it.
 */
public class CustomControl extends View {

	public ArrayVariable keyHandler;

	public CustomControl(Context context) {
		super(context);
		setFocusable(true);
	}
}
