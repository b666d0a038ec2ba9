/*
 * Holds a dimensioned array of objects of one element type, type code 1010, in a flat values
 * array. save, load, clear and copy handle each element through a ReferenceVariable built with
 * elemType. The save layout is the code, 2, elemType, the dims, then each element in index order,
 * and load walks them in that same order.
 */
package com.velritix.basiccore;

public final class ObjectArray extends DimensionedArray {
int elemType;
Object[] values;

ObjectArray(final boolean scalar, final int objectType) {
	super(1010, false, scalar);
	this.elemType = objectType;
	this.allocate(new int[] { 1 });
}

ObjectArray(final boolean scalar, final int objectType, final int[] array) {
	super(1010, false, scalar);
	this.elemType = objectType;
	this.allocate(array);
}

public final ObjectArray copyArray() {
	final ObjectArray objectArray = new ObjectArray(this.scalar, this.elemType, this.getDims());
	if (objectArray.assign(this))
		return objectArray;
	else
		return null;
}

@Override
public final void load(final SaveStream saveStream) {
	if (saveStream.readInt() != 1010) {
		Run.error(ErrorCode.ERR_LOADCODEERROR_DIMOBJ);
		return;
	}
	// Skips the token that save writes as 2 between the code and elemType.
	saveStream.readToken();
	this.elemType = saveStream.readInt();
	final int[] dims = saveStream.readIntArray();
	if (dims == null)
		return;
	this.allocate(dims);
	// One ReferenceVariable is reused for every element, and each element's value is taken out of
	// it straight after its load.
	final ReferenceVariable referenceVariable = new ReferenceVariable(this.elemType);
	for (int totalSize = this.getTotalSize(), i = 0; i < totalSize; ++i) {
		referenceVariable.load(saveStream);
		this.values[i] = referenceVariable.value;
	}
}

public final boolean assign(final ObjectArray objectArray) {
	if (objectArray == null) {
		Run.error(ErrorCode.ERR_ARRAYDIMENSIONS);
		return false;
	}
	// Element types must match before any copying, even for a scalar source.
	if (this.elemType != objectArray.elemType) {
		Run.error(ErrorCode.ERR_TYPEMISMATCHOBJECTNOMATCH);
		return false;
	}
	if (objectArray.scalar) {
		for (int totalSize = this.getTotalSize(), i = 0; i < totalSize; ++i) {
			this.values[i] = objectArray.values[0];
		}
	} else {
		if (!this.hasSameDims(objectArray) && !this.allocate(objectArray.getDims())) {
			Run.error(ErrorCode.ERR_ARRAYDIMENSIONS);
			return false;
		}
		// Only references are copied, so both arrays then share the same element objects. copy()
		// instead stores what ReferenceVariable.copy returns for each element.
		for (int totalSize = this.getTotalSize(), i = 0; i < totalSize; ++i) {
			this.values[i] = objectArray.values[i];
		}
	}
	return true;
}

public final boolean allocate(final int[] dims) {
	if (this.setDims(dims)) {
		try {
			this.values = new Object[this.getTotalSize()];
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
	SaveStream.appendInt(sb, 1010);
	sb.append('\t');
	SaveStream.appendInt(sb, 2);
	sb.append('\t');
	SaveStream.appendInt(sb, this.elemType);
	sb.append('\t');
	SaveStream.appendIntArray(sb, this.getDims());
	final ReferenceVariable referenceVariable = new ReferenceVariable(this.elemType);
	for (int totalSize = this.getTotalSize(), i = 0; i < totalSize; ++i) {
		referenceVariable.value = this.values[i];
		referenceVariable.save(sb);
	}
	return sb;
}

@Override
public final void clear() {
	final ReferenceVariable referenceVariable = new ReferenceVariable(this.elemType);
	for (int totalSize = this.getTotalSize(), i = 0; i < totalSize; ++i) {
		// Each non-null element is passed to ReferenceVariable.clear and its slot set to null
		// before the array is reallocated with dims {0}.
		if (this.values[i] != null) {
			referenceVariable.value = this.values[i];
			referenceVariable.clear();
			this.values[i] = null;
		}
	}
	this.allocate(new int[1]);
	super.clear();
}

@Override
public final Variable copy() {
	final ObjectArray objectArray = new ObjectArray(this.scalar, this.elemType, this.getDims());
	for (int totalSize = this.getTotalSize(), i = 0; i < totalSize; ++i) {
		// Each element is wrapped in a ReferenceVariable, and the new array keeps the value of
		// that wrapper's copy().
		objectArray.values[i] = ((ReferenceVariable) new ReferenceVariable(this.elemType, this.values[i]).copy()).value;
	}
	return objectArray;
}

}
