/*
 * Adds checked-state access to MenuItemControl by casting the wrapped item, which the constructor
 * requires to be a CheckMenuItem.
 */
package de.zenlatro.fx.control;

import javafx.scene.control.CheckMenuItem;

/** ConnectClicked-Slots laufen, nachdem der Eintrag umgeschaltet hat */
public class CheckMenuItemControl extends MenuItemControl {

	public CheckMenuItemControl(CheckMenuItem item) {
		super(item);
	}

	public boolean IsChecked() {
		return ((CheckMenuItem) m_item).isSelected();
	}

	public void SetChecked(boolean checked) {
		((CheckMenuItem) m_item).setSelected(checked);
	}

	/**
	 * Enabled is read as the inverse of the disable flag.
	 */
	public boolean IsEnabled() {
		return !m_item.isDisable();
	}
}
