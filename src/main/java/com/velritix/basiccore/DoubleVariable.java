/*
 * Holds a single double under type code 1003. save appends "1003", a tab and the value, and load
 * checks the code before reading the value back.
 */
package com.velritix.basiccore;

public final class DoubleVariable extends Variable {
double value;

DoubleVariable(final boolean persistent, final double value) {
	super(1003, persistent);
	this.value = value;
}

@Override
public final void load(final SaveStream saveStream) {
	if (saveStream.readInt() != 1003) {
		Run.error(ErrorCode.ERR_LOADCODEERROR_FLT);
		return;
	}
	this.value = saveStream.readDouble();
}

@Override
public final StringBuilder save(final StringBuilder sb) {
	if (sb.length() > 0)
		sb.append('\t');
	SaveStream.appendInt(sb, 1003);
	sb.append('\t');
	SaveStream.appendDouble(sb, this.value);
	return sb;
}

@Override
public final Variable copy() {
	// The copy keeps the persistent flag as well as the value.
	return new DoubleVariable(this.persistent, this.value);
}

}
