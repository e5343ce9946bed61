/*
 * Names the four places from which a focus can be added.
 */
package com.norsazo.focus.commom;

public enum AddFocusPlace {
	search,
	select,
	recomm,
	register;
}
