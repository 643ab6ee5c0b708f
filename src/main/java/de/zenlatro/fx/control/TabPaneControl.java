/*
 * Wraps a TabPane, exposes the selected tab and reports selection changes to a slot named on a
 * receiver.
 */
package de.zenlatro.fx.control;

import de.zenlatro.fx.helper.SlotHelper;

import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

public class TabPaneControl {

	private final TabPane m_pane;

	public TabPaneControl(TabPane pane) {
		m_pane = pane;
	}

	public Tab GetCurrentTab() {
		return m_pane.getSelectionModel().getSelectedItem();
	}

	public void ConnectTabChanged(Object receiver, String slot) {
		Runnable call = SlotHelper.GetSlot(receiver, slot);
		// Runs on every selection change, programmatic ones too, and the slot reads the new tab
		// through GetCurrentTab.
		m_pane.getSelectionModel().selectedItemProperty().addListener((o, alt, neu) -> call.run());
	}
}
