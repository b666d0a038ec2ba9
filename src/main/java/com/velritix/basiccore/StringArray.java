/*
 * Holds a dimensioned array of strings, type code 1005, in a flat values array where an element
 * may be null. getElement and concatAssign read null as "", while assign copies null as null. save
 * writes the code, the dims, then the count and the URL-encoded elements, and load reads the same
 * layout back.
 */
package com.velritix.basiccore;

public final class StringArray extends DimensionedArray {
String[] values;

public final void setElement(final int n, final StringBuilder sb) {
	// Stores a new String built from the builder, so later changes to sb do not reach the element.
	this.values[n] = sb.toString();
}

StringArray(final boolean scalar, final int[] array) {
	super(1005, false, scalar);
	this.allocate(array);
}

StringArray(final boolean persistent, final boolean scalar) {
	super(1005, persistent, scalar);
	this.allocate(new int[] { 1 });
}

@Override
public final void load(final SaveStream saveStream) {
	if (saveStream.readInt() != 1005) {
		Run.error(ErrorCode.ERR_LOADCODEERROR_DIMSTR);
		return;
	}
	final int[] dims = saveStream.readIntArray();
	if (dims == null)
		return;
	// The dims are set without allocating. values is replaced by whatever count and elements
	// readStringArray finds, or by null.
	this.setDims(dims);
	this.values = saveStream.readStringArray();
}

public final boolean assign(final StringArray stringArray) {
	if (stringArray == null) {
		Run.error(ErrorCode.ERR_ARRAYDIMENSIONS);
		return false;
	}

	// For a scalar source, its element 0 is copied into each slot, and this array keeps its own
	// dims. A null element stays null.
	if (stringArray.scalar) {
		final int totalSize = this.getTotalSize();
		for (int i = 0; i < totalSize; ++i) {
			try {
				if (stringArray.values[0] == null)
					this.values[i] = null;
				else
					this.values[i] = new String(stringArray.values[0]);
			} catch (OutOfMemoryError ex) {
				Run.error(ErrorCode.ERR_OUTOFMEMORY);
				return false;
			}
		}
	} else {
		// A failed reallocation returns false here without reporting an error itself.
		if (!this.hasSameDims(stringArray) && !this.allocate(stringArray.getDims()))
			return false;
		for (int totalSize = this.getTotalSize(), i = 0; i < totalSize; ++i) {
			try {
				if (stringArray.values[i] == null)
					this.values[i] = null;
				else
					this.values[i] = new String(stringArray.values[i]);
			} catch (OutOfMemoryError ex) {
				Run.error(ErrorCode.ERR_OUTOFMEMORY);
				return false;
			}
		}
	}
	return true;
}

public final boolean allocate(final int[] dims) {
	if (this.setDims(dims)) {
		try {
			this.values = new String[this.getTotalSize()];
		} catch (OutOfMemoryError ex) {
			Run.error(ErrorCode.ERR_OUTOFMEMORY);
			return false;
		}
		if (this.values == null) {
			Run.error(ErrorCode.ERR_OUTOFMEMORY);
			return false;
		}
		return true;
	}
	return false;

}

public final String[] toStringArray() {
	// The result is a new array holding the same String references.
	final String[] values = new String[this.values.length];
	try {
		for (int n = 0; n < this.values.length; ++n) {
			values[n] = this.values[n];
		}
	} catch (OutOfMemoryError ex) {
		Run.error(ErrorCode.ERR_OUTOFMEMORY);
		return null;
	}
	return values;
}

public final String getElement(final int n) {
	if (this.values[n] == null)
		return "";
	return this.values[n];
}

@Override
public final StringBuilder save(final StringBuilder sb) {
	if (sb.length() > 0)
		sb.append('\t');
	SaveStream.appendInt(sb, 1005);
	sb.append('\t');
	SaveStream.appendIntArray(sb, this.getDims());
	sb.append('\t');
	return SaveStream.appendStringArray(sb, this.values);
}

@Override
public final void clear() {
	this.allocate(new int[1]);
	super.clear();
}

public final boolean concatAssign(final StringArray stringArray) {
	if (stringArray == null) {
		Run.error(ErrorCode.ERR_ARRAYDIMENSIONS);
		return false;
	}
	if (stringArray.scalar) {
		final int totalSize = this.getTotalSize();
		for (int i = 0; i < totalSize; ++i) {
			// Each element gets the scalar's element 0 appended, with nulls read as "", so ["a",
			// null] with "b" gives ["ab", "b"].
			this.values[i] = this.getElement(i) + stringArray.getElement(0);
		}
	} else {
		if (!this.hasSameDims(stringArray)) {
			Run.error(ErrorCode.ERR_ARRAYDIMENSIONS);
			return false;
		}
		for (int j = 0; j < this.getTotalSize(); ++j) {
			// A null target slot starts as "", and a null source element appends nothing, so null
			// + "x" gives "x".
			if (this.values[j] == null)
				this.values[j] = "";
			if (stringArray.values[j] != null) {
				this.values[j] += stringArray.values[j];
			}
		}
	}
	return true;
}

public final StringArray copyArray() {
	final StringArray stringArray = new StringArray(this.scalar, this.getDims());
	// The constructor's allocate returns no status, so any error it reported is checked through
	// Run.hasError before assigning.
	if (Run.hasError())
		return null;
	if (stringArray.assign(this))
		return stringArray;
	return null;
}
}
