/*
 * Marks types that can tell whether another instance depends on them, and builds a comparator that
 * puts required items first.
 */
package com.codedisaster.rt.build;

import java.util.Comparator;

interface Dependency<T extends Dependency<T>> {

	boolean isRequiredBy(T dependant);

	static <T extends Dependency<T>> Comparator<T> sorter() {
		return (d1, d2) -> {
			if (d1.isRequiredBy(d2)) {
				return -1;
			} else if (d2.isRequiredBy(d1)) {
				return +1;
			} else {
				return 0;
			}
		};
	}

}
