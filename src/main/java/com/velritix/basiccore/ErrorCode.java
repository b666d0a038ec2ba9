/*
 * Fixed error numbers that are passed to Run.error and shown in the "Error n" title of
 * Run.showError.
 */
package com.velritix.basiccore;

/**
 * The error numbers that Run.error and Run.reportError record. Each is distinct, and 0 means no
 * error.
 */
public final class ErrorCode {

	/**
	 * The numbers run from 1 to 15 without gaps; a new code needs an unused number other than 0,
	 * since Run keeps 0 as its no-error value.
	 */
	public static final int ERR_OUTOFMEMORY = 1;
	public static final int ERR_CREATEVARIABLE = 2;
	public static final int ERR_ARRAYDIMENSIONS = 3;
	public static final int ERR_TYPEMISMATCHOBJECTNOMATCH = 4;
	public static final int ERR_OVERFLOW = 5;
	public static final int ERR_SAVECODEFORMATERROR = 6;
	public static final int ERR_LOADCODEERROR_STR = 7;
	public static final int ERR_LOADCODEERROR_STR_DECODE = 8;
	public static final int ERR_LOADCODEERROR_FLT = 9;
	public static final int ERR_LOADCODEERROR_DIMFLT = 10;
	public static final int ERR_LOADCODEERROR_DIMSTR = 11;
	public static final int ERR_LOADCODEERROR_DIMSTR_DECODE = 12;
	public static final int ERR_LOADCODEERROR_DIMOBJ = 13;
	public static final int ERR_ZIPCREATEERROR = 14;
	public static final int ERR_UNZIPERROR = 15;

	private ErrorCode() {
	}
}
