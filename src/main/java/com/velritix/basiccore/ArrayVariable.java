/*
 * Keeps a number with an optional chain of two-char nodes, and turns them into one comma-separated
 * line and back; parse accepts the text that format writes.
 */
package com.velritix.basiccore;

public final class ArrayVariable extends Variable {
	
	int number;
	CharNode  parts;
	
	ArrayVariable() {
		super(1008,true);
		this.number=0;
		this.parts=null;
	}
	
    ArrayVariable(int number) {
        super(1008, true);
        this.number = number;
        this.parts = null;
    }

    public final String format() {
        String s = Integer.toString(number);
        // Without parts the result is only the number, e.g. "7"; nodes ('a','b') and ('c','d')
        // after 3 give "3,abcd".
        if (this.parts != null) {
            s += ",";
            CharNode node = this.parts;
            while (node != null) {
                s += (char) node.index;
                s += (char) node.value;
                node = node.next;
            }
        }
        return s;
    }

    public final boolean parse(String str) {
        try {
            // A non-numeric first field returns false before parts is touched.
            this.number = Integer.parseInt(CsvUtil.getField(str, 0, ','));
        } catch (Exception e) {
            return false;
        }
        str = CsvUtil.getField(str, 1, ',');
        this.parts = null;
        // A second field shorter than two chars leaves parts null; "abcd" gives two appended nodes
        // set with a,b and then c,d.
        if (str.length() > 1) {
            int i = 0;
            CharNode node = new CharNode();
            this.parts = node;
            while (i < str.length()) {
                char idx = str.charAt(i++);
                node.set(idx, str.charAt(i++));
                if (i < str.length()) {
                    node = node.append();
                }
            }
        }
        return true;
    }
}
