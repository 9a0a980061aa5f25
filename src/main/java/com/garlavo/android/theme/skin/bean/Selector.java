/*
 * Holds the ordered items of a state list; isValid fails for a null or empty array.
 */
package com.garlavo.android.theme.skin.bean;

public class Selector {
	private StateListItem[] items;

	public Selector() {
	}

	public Selector(StateListItem[] items) {
		this.items = items;
	}

	public StateListItem[] getItems() {
		return items;
	}

	public void setItems(StateListItem[] items) {
		this.items = items;
	}

	public boolean isValid() {
		return items != null && items.length > 0;
	}
}
