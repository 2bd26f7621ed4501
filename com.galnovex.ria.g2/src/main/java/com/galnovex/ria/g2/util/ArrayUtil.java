/*
 * Tests whether an array holds an element equal to a target.
 */
package com.galnovex.ria.g2.util;

public class ArrayUtil {

	public ArrayUtil() {
		super();
	}

	/**
	 * A null array or null target gives false, and null slots are skipped.
	 */
	public static boolean contain(Object[] aArray,Object aTarget){
		if((aArray==null)||(aTarget==null))
			return false;
		for(Object o:aArray){
			if(o!=null&&o.equals(aTarget))
				return true;
		}
		return false;
	}
}
