/*
 * A radio group with one handler slot, which Run.addControl calls with the index of the newly
 * checked child.
 */
package com.velritix.basiccore.ui;

import android.content.Context;
import android.widget.RadioGroup;

import com.velritix.basiccore.ArrayVariable;

/**
 * A group of choices; changeHandler runs when another one is checked.
 */
public class ControlGroup extends RadioGroup {

	public ArrayVariable changeHandler;

	public ControlGroup(Context context) {
		super(context);
	}
}
