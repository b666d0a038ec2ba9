/*
 * A variable with a shape: dims holds the size of each dimension, dimCount how many there are, and
 * the element count is their product. setDims sets a shape and checks it, clear resets it to one
 * dimension of size 0, and hasSameDims compares two shapes size by size.
 */
package com.velritix.basiccore;

public class DimensionedArray extends Variable {
boolean scalar;
int[] dims;
int dimCount;

/**
 * Starts with one dimension of size 1.
 */
DimensionedArray(final int type, final boolean persistent, final boolean scalar) {
	super(type, persistent);
	this.scalar = scalar;
	this.dimCount = 1;
	try {
		this.dims = new int[this.dimCount];
	} catch (OutOfMemoryError ex) {
		Run.error(ErrorCode.ERR_OUTOFMEMORY);
		return;
	}
	this.dims[0] = 1;
}

public final boolean hasSameDims(final DimensionedArray other) {
	// The counts are compared first, so the loop never reads past the end of other.dims.
	if (this.dimCount != other.dimCount)
		return false;
	for (int i = 0; i < this.dimCount; ++i) {
		if (this.dims[i] != other.dims[i])
			return false;
	}
	return true;
}

@Override
public void clear() {
	super.clear();
	this.setDims(new int[1]);
}

/**
 * Rejects a product outside int range. For example, {65536, 65536} gives 2^32 and fails. dims are
 * already replaced when this fails.
 */
public final boolean setDims(final int[] array) {
	this.dimCount = array.length;
	this.dims = new int[this.dimCount];
	long n = 1L;
	for (int i = 0; i < this.dimCount; ++i) {
		this.dims[i] = array[i];
		n *= array[i];
		// A negative size also fails here: {3, -2} makes n -6.
		if (n < 0L || n > Integer.MAX_VALUE) {
			Run.error(ErrorCode.ERR_OUTOFMEMORY);
			return false;
		}
	}
	return true;
}

/**
 * Returns a copy, so callers cannot change this array's shape.
 */
public final int[] getDims() {
	final int[] array = new int[this.dims.length];
	System.arraycopy(this.dims, 0, array, 0, this.dims.length);
	return array;
}

/**
 * dims {0} give 0 elements.
 */
public final int getTotalSize() {
	int n = 1;
	for (int i = 0; i < this.dimCount; ++i) {
		n *= this.dims[i];
	}
	return n;
}
}
