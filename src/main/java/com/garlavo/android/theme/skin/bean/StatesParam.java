/*
 * Plain pair of strings naming a view state and its switcher value, used in a StateListItem's
 * states array; both stay null until set.
 */
package com.garlavo.android.theme.skin.bean;

public class StatesParam {

	private String state;
	private String switcher;

	public StatesParam(String state, String switcher) {
		this.state = state;
		this.switcher = switcher;
	}

	public StatesParam() {

	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getSwitcher() {
		return switcher;
	}

	public void setSwitcher(String switcher) {
		this.switcher = switcher;
	}

}
