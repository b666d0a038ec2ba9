/*
 * Base for typed variables, carrying a type code and a persistence flag; its own load, save and
 * clear do nothing.
 */
package com.velritix.basiccore;

public class Variable {

	boolean persistent=false;
	int type;
	
	Variable (int type,boolean persistent) {
		this.type=type;
		this.persistent=persistent;
	}
	
	/**
	 * Only codes 1002 to 1005, 1009 and 1010 create a variable. Any other code, or running out of
	 * memory, reports an error and returns null.
	 */
	public static Variable create (int type) {
		try {
			switch (type) {
			case 1002:
				return new StringVariable(false,"");
			case 1003:
				return new DoubleVariable(false,0.0);
			case 1004:
				return new DoubleArray (false, false);
			case 1005:
				return new StringArray(false, false);				
			case 1009:
				return new ReferenceVariable(0);
			case 1010:
				return new ObjectArray(false,0);
			}
		} catch (OutOfMemoryError e) {
			Run.error(ErrorCode.ERR_OUTOFMEMORY);
			return null;
		}
		
		Run.error(ErrorCode.ERR_CREATEVARIABLE);
		
		return null;
	}
		
	public void load (SaveStream loadStream) {
	}
	
	public StringBuilder save (StringBuilder saveStream) {
		return saveStream;
	}
	
	public void clear () {
	}
	
	public Variable copy() {
		Program p= new Program(this);
		return p.toVariable();
	}
}
