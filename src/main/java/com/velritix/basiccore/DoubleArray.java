/*
 * Holds a dimensioned array of doubles, type code 1004, in a flat values array sized by
 * getTotalSize() after setDims. allocate sets the dims and makes a zeroed buffer. assign and
 * multiplyAssign either broadcast element 0 of a scalar source or work element by element on
 * matching dims. save writes the code, the dims, then the value count and the values as
 * tab-separated tokens, and load reads them back in that same order.
 */
package com.velritix.basiccore;

public final class DoubleArray extends DimensionedArray {
double[] values;

DoubleArray(final boolean scalar, final int[] array) {
	super(1004, false, scalar);
	this.allocate(array);
}

/**
 * Keeps the caller's values array itself rather than a copy, so writes through either reference
 * are seen by both.
 */
DoubleArray(final int[] array, final double[] values) {
	super(1004, false, false);
	this.setDims(array);
	this.values = values;
}

DoubleArray(final boolean persistent, final boolean scalar) {
	super(1004, persistent, scalar);
	this.allocate(new int[] { 1 });
}

public final DoubleArray copyArray() {
	final DoubleArray doubleArray = new DoubleArray(this.scalar, this.getDims());
	if (doubleArray.assign(this))
		return doubleArray;
	else
		return null;
}

@Override
public final void load(final SaveStream saveStream) {
	if (saveStream.readInt() != 1004) {
		Run.error(ErrorCode.ERR_LOADCODEERROR_DIMFLT);
		return;
	}
	final int[] dims = saveStream.readIntArray();
	if (dims == null)
		return;
	this.allocate(dims);
	final double[] values = saveStream.readDoubleArray();
	if (values == null) {
		Run.error(ErrorCode.ERR_OUTOFMEMORY);
		return;
	}
	this.values = values;
}

public final boolean assign(final DoubleArray doubleArray) {
	if (doubleArray == null) {
		Run.error(ErrorCode.ERR_ARRAYDIMENSIONS);
		return false;
	}
	if (doubleArray.scalar) {
		for (int totalSize = this.getTotalSize(), i = 0; i < totalSize; ++i) {
			this.values[i] = doubleArray.values[0];
		}
	} else {
		// When the dims differ, this array is reallocated to the source's shape before copying, so
		// a 2x3 target assigned a 3x1 source ends up 3x1.
		if (!this.hasSameDims(doubleArray) && !this.allocate(doubleArray.getDims())) {
			Run.error(ErrorCode.ERR_ARRAYDIMENSIONS);
			return false;
		}
		for (int totalSize = this.getTotalSize(), i = 0; i < totalSize; ++i) {
			this.values[i] = doubleArray.values[i];
		}
	}
	return true;
}

public final boolean allocate(final int[] dims) {
	if (this.setDims(dims)) {
		try {
			this.values = new double[this.getTotalSize()];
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

@Override
public final StringBuilder save(final StringBuilder sb) {
	if (sb.length() > 0)
		sb.append('\t');
	SaveStream.appendInt(sb, 1004);
	sb.append('\t');
	SaveStream.appendIntArray(sb, this.getDims());
	sb.append('\t');
	if (this.values != null) {
		SaveStream.appendInt(sb, this.values.length);
		for (double value : this.values) {
			sb.append('\t');
			SaveStream.appendDouble(sb, value);
		}
	}
	return sb;
}

@Override
public final void clear() {
	// Reallocates with dims {0} before the base class clear runs.
	this.allocate(new int[1]);
	super.clear();
}

public final boolean multiplyAssign(final DoubleArray doubleArray) {
	if (doubleArray == null) {
		Run.error(ErrorCode.ERR_ARRAYDIMENSIONS);
		return false;
	}

	// A scalar source multiplies every element by its element 0, so [2, 3] times scalar 4 gives
	// [8, 12]. Unlike assign, differing dims are an error here rather than a reshape.
	if (doubleArray.scalar) {
		for (int totalSize = this.getTotalSize(), i = 0; i < totalSize; ++i) {
			this.values[i] = Run.checkNumber(this.values[i] * doubleArray.values[0]);
		}
	} else {
		if (!this.hasSameDims(doubleArray)) {
			Run.error(ErrorCode.ERR_ARRAYDIMENSIONS);
			return false;
		}
		for (int totalSize = this.getTotalSize(), i = 0; i < totalSize; ++i) {
			this.values[i] = Run.checkNumber(this.values[i] * doubleArray.values[i]);
		}
	}
	return true;
}

}
