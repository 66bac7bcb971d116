/*
 * Orders objects by the integer in their string form after the first four characters.
 */
package com.galdeto.xuesheng.utils;

import java.util.Comparator;

public class CompareUtil implements Comparator<Object> {

	/*
	 * 按第4位之后的数字部分排序
	 */
	public int compare(Object o1, Object o2) {
		// For example, "item12" vs "item3" gives 12 - 3 = 9, so "item12" sorts after "item3".
		return Integer.parseInt(o1.toString().substring(4)) - Integer.parseInt(o2.toString().substring(4));
	}

}
