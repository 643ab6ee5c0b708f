/*
 * Wraps a MenuItem with one click action plus enable, visibility and text setters.
 * MenuControl.Append uses the Runnable overload.
 */
package de.zenlatro.fx.control;

import de.zenlatro.fx.helper.SlotHelper;

import javafx.scene.control.MenuItem;

public class MenuItemControl {

	protected final MenuItem m_item;

	public MenuItemControl(MenuItem item) {
		m_item = item;
	}

	public MenuItem GetComponent() {
		return m_item;
	}

	/** ein späteres Connect ersetzt das frühere */
	public void ConnectClicked(Object receiver, String slot) {
		ConnectClicked(SlotHelper.GetSlot(receiver, slot));
	}

	public void ConnectClicked(Runnable action) {
		// setOnAction holds only one handler, so a later connect replaces this one.
		m_item.setOnAction(e -> action.run());
	}

	public void SetEnabled(boolean enabled) {
		m_item.setDisable(!enabled);
	}

	public void SetVisible(boolean visible) {
		m_item.setVisible(visible);
	}

	public void SetText(String text) {
		m_item.setText(text);
	}
}
