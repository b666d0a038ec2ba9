/*
 * Pairs a view with its handler slots; the listeners that Run.addControl sets read the click,
 * change and focus slots when each event fires.
 */
package com.velritix.basiccore.ui;

import android.view.View;

import com.velritix.basiccore.ArrayVariable;

/**
 * A control of the program's screen around an Android view, with the program's handlers for its
 * events. A handler left null is not run.
 */
public class Control {

	public final View view;
	public ArrayVariable clickHandler;
	public ArrayVariable changeHandler;
	public ArrayVariable focusHandler;
	public ArrayVariable touchHandler;

	public Control(View view) {
		this.view = view;
	}
}
