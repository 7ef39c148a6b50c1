/*
 * Orders entry names so "Back" comes first, then folders, then files. Two entries in the same
 * group compare as equal, so a stable sort keeps their input order.
 */
package com.weldenor.adapters;

import java.util.Comparator;

public class OrdersComparator implements Comparator<String> {


	@Override
	public int compare(String lOrder, String rOrder) {
		int result = 1;
		
		// The branch order fixes the ranking: Back beats everything, then a folder beats a file;
		// "folder" and ".DIR" both count as folders.
		if (type(rOrder).equals("Back"))
			result = type(lOrder).equals("Back") ? 0 : 1;
		else if (type(lOrder).equals("Back"))
			result = -1;
		else if (type(lOrder).equals("folder") || (type(lOrder).equals(".DIR")))
			// two folders keep their order
			result = type(rOrder).equals("folder") || type(rOrder).equals(".DIR") ? 0 : -1;
		else if (type(rOrder).equals("folder") || (type(rOrder).equals(".DIR")))
			result = 1;
		else {
			compareByExtension(lOrder, rOrder);
			result = 0;
		}
		return result;
	}

	private int compareByExtension(String lOrder, String rOrder) {
		
		if (type(lOrder).equals(".mp3") || type(lOrder).equals(".amr"))
			return -1;
		else if (type(rOrder).equals(".mp3") || type(rOrder).equals(".amr"))
			return 1;
		else return 0;
	}
	
	/**
	 * Returns "Back" as is, otherwise the extension with its dot, e.g. ".mp3". A name with no dot,
	 * or whose only dot is first such as ".hidden", counts as "folder".
	 */
	private String type (String name) {
		String result = "folder";
		if (name.equals("Back")) result = name;
		else {
			int pos = name.lastIndexOf(".");
			if (pos > 0) {
				result = name.substring(pos);
			}
		}
			return result;
	}

	
}
