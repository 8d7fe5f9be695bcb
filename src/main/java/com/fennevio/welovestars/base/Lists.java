package com.fennevio.welovestars.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Lists {

	/**
	 * Returns a new list holding the elements of the given collection.
	 */
	public static <E> List<E> asList(Collection<E> elements) {
		return new ArrayList<E>(elements);
	}
}
