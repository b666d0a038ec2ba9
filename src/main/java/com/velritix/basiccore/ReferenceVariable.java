/*
 * A variable that points at a live object; only its kind survives save and load, so a reloaded
 * reference always starts with value null.
 */
package com.velritix.basiccore;

/**
 * 1009 is the type code. Holds a live object, such as a control, of the given kind. The record is
 * the code, then the kind: an object has no text form, so load leaves value null.
 */
public final class ReferenceVariable extends Variable {

	int kind;
	Object value;

	ReferenceVariable(int kind) {
		this(kind, null);
	}

	ReferenceVariable(int kind, Object value) {
		super(1009, false);
		this.kind = kind;
		this.value = value;
	}

	@Override
	public final void load(SaveStream loadStream) {
		// Skips the type code that Program.toVariable only peeked at.
		loadStream.readInt();
		kind = loadStream.readInt();
		value = null;
	}

	@Override
	public final StringBuilder save(StringBuilder saveStream) {
		// A tab separates this record from any earlier ones in the same builder.
		if (saveStream.length() > 0)
			saveStream.append('\t');
		SaveStream.appendInt(saveStream, 1009);
		saveStream.append('\t');
		return SaveStream.appendInt(saveStream, kind);
	}

	@Override
	public final void clear() {
		// kind stays as it was.
		value = null;
	}

	/**
	 * A new reference of the same kind to the same object.
	 */
	@Override
	public final Variable copy() {
		return new ReferenceVariable(kind, value);
	}
}
