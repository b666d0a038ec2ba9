/*
 * A string variable with type code 1002 whose text is never null. It is saved as the code and the
 * URL-encoded text, separated by a tab.
 */
package com.velritix.basiccore;

import java.net.URLDecoder;
import java.net.URLEncoder;

public final class StringVariable extends Variable {

	private String text= "";

	// 1002 is the string type code
	StringVariable(StringBuilder value) {
		super(1002, true);
		setText(value);
	}

	StringVariable(boolean permanent,String value) {
		super(1002, permanent);
		setText(value);
	}

	public final String getText () {
		if (text==null)  text= "";
		return text;
	}

	@Override
	public final void load(SaveStream loadStream) {
        // A stream whose next int isn't 1002 is reported as an error, and the text is left as it
        // was.
        if (loadStream.readInt()!=1002) {
            Run.error(ErrorCode.ERR_LOADCODEERROR_STR);
        } else {
            try {
                setText(URLDecoder.decode(loadStream.readToken(), "UTF-8"));
            } catch (Exception e) {
                Run.error(ErrorCode.ERR_LOADCODEERROR_STR_DECODE,e.getMessage());
            } catch (Error e) {
		    	Run.error(ErrorCode.ERR_OUTOFMEMORY);
		    }
        }
	}

	public final void setText(String text) {
		if (text==null)
			this.text="";
		else
			this.text= text;
	}

	public final void setText (StringBuilder value) {
		if (value==null)
			this.text= "";
		else
			this.text=value.toString();
	}

	@Override
	public final StringBuilder save(StringBuilder saveStream) {
		// A tab separates this entry from any earlier one; e.g. "a b" on an empty stream gives the
		// code 1002, a tab, then "a+b".
		if (saveStream.length()>0) saveStream.append('\t');
        try {
            SaveStream.appendInt(saveStream, 1002);
            saveStream.append('\t');
            saveStream.append(URLEncoder.encode(getText(),"UTF-8"));
        } catch (Exception e) {
            Run.error(ErrorCode.ERR_SAVECODEFORMATERROR,e.getMessage());
        } catch (Error e) {
		    // Any Error thrown while saving, such as running out of memory, is reported as
		    // out-of-memory.
		    Run.error(ErrorCode.ERR_OUTOFMEMORY);
		}
		return saveStream;
	}
}
