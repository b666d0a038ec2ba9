/*
 * Holds variable slots addressed from 1000 up, together with a call stack of CallFrame and a loop
 * stack of LoopFrame. newScope gives a store that shares the same slots but has empty stacks of
 * its own.
 */
package com.velritix.basiccore;

import java.util.Stack;

public final class VariableStore {

	Program program;
	Stack callStack;
	Stack loopStack;
	CallFrame currentFrame;
	
	private Variable[] variables = null;
	private int variableCount;
	
	VariableStore (VariableStore parent, int variablesCount) {
		variableCount=variablesCount;
		try {
			// A child reuses the parent's array, so a write through either store is seen by both.
			if (parent==null)
				variables= new Variable[variableCount];
			else
				variables=parent.variables;
			callStack = new Stack();
			loopStack = new Stack();
		} catch (OutOfMemoryError e) {
			Run.error(ErrorCode.ERR_OUTOFMEMORY);
		}
	}
	
	// User variable indices start at 1000
	public final Variable getVariable (int index) {		
		Variable var=null;
		if (variables==null) return null;
		// With variableCount 5, index 1004 maps to slot 4, while 1005 or 999 gives null; an empty
		// slot also gives null.
		if (index>=1000) {
			if (index<1000+variableCount) {
				try {
					var=variables[index-1000];
				} catch (Exception e) {
				}
			}
		}
		return var;
	}

	/**
	 * Indexes outside the range are ignored without any error.
	 */
	public final void setVariable (int index, Variable var ) {		
		if (index>=1000) {
			if (index<1000+variableCount) {
				try {
					if (variables!=null) {
						variables[index-1000]=var;
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Drops only this store's references, so a parent or child sharing the slots keeps them.
	 */
	public final void release () {
		variables=null;
		callStack=null;
		loopStack=null;
	}
		
	/**
	 * A new store on this one, sharing its variables, for a handler's call.
	 */
	public final VariableStore newScope () {
		return new VariableStore(this, variableCount);
	}

	public final boolean pushLoop (int index, int position) {
		boolean rc=false;
		try {
			LoopFrame loop=new LoopFrame(this);
			loop.startIndex=index;
			loop.endIndex=position;
			loopStack.push(loop);
			rc=true;
		} catch (Exception e) {
		}
		return rc;
	}

	final public boolean pushCall (Program prog, int position,double v1, double v2) {
		boolean rc=false;
		try {
			CallFrame call=new CallFrame(this);
			call.program=prog;
			call.lineIndex=position;
			call.startValue=v1;
			call.endValue=v2;
			callStack.push(call);
			rc=true;
		} catch (Exception e) {
		}
		return rc;
	}

	/**
	 * java.util.Stack throws EmptyStackException on an empty stack, so check isCallStackEmpty
	 * first.
	 */
	public final void popCall () {
		callStack.pop();
	}

	public final boolean isCallStackEmpty () {
		return callStack.size()<=0;
	}
	
	public final boolean isLoopStackEmpty () {
		return loopStack.size()<=0;
	}

}
