package app.util;

import java.util.ArrayList;

public class ShortArrays {

	/** Joins the short arrays of the list, in list order, into one array. */
	public static short[] toArray(ArrayList list) {
		int n = 0;
		for (int i = 0; i < list.size(); i++) {
			n += ((short[]) list.get(i)).length;
		}
		short[] result = new short[n];
		int at = 0;
		for (int i = 0; i < list.size(); i++) {
			short[] part = (short[]) list.get(i);
			System.arraycopy(part, 0, result, at, part.length);
			at += part.length;
		}
		return result;
	}
}
