/*
 * Wraps a single Tab and hands it out unchanged.
 */
package de.zenlatro.fx.control;

import javafx.scene.control.Tab;

public class TabControl {

	private final Tab m_tab;

	public TabControl(Tab tab) {
		m_tab = tab;
	}

	public Tab GetComponent() {
		return m_tab;
	}
}
