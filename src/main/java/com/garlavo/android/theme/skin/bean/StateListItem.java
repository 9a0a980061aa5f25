/*
 * One entry of a Selector: a drawable name plus the state conditions, each a StatesParam, under
 * which that drawable applies.
 */
package com.garlavo.android.theme.skin.bean;

public class StateListItem {

	private String drawableName;
	private StatesParam[] states;

	/**
	 * Leaves both fields null for later setters.
	 */
	public StateListItem() {

	}

	public StateListItem(String drawableName, StatesParam[] states) {
		this.drawableName = drawableName;
		this.states = states;
	}

	public String getDrawableName() {
		return drawableName;
	}

	public void setDrawableName(String drawableName) {
		this.drawableName = drawableName;
	}

	public StatesParam[] getStates() {
		return states;
	}

	public void setStates(StatesParam[] states) {
		this.states = states;
	}

}
