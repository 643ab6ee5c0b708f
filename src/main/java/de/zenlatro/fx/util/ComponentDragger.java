package de.zenlatro.fx.util;

import de.zenlatro.fx.helper.SlotHelper;

import javafx.scene.Node;
import javafx.stage.Window;

/**
 * Macht einen Node zum Ziehgriff, der sein Fenster verschiebt; nach dem Ziehen wird der finished-Slot gerufen
 */
public class ComponentDragger {

	private double m_offset_x;
	private double m_offset_y;
	private boolean m_dragged = false;
	private Runnable m_finished = null;

	public ComponentDragger(Node handle) {
		handle.setOnMousePressed(e -> {
			Window window = handle.getScene().getWindow();
			m_offset_x = e.getScreenX() - window.getX();
			m_offset_y = e.getScreenY() - window.getY();
			m_dragged = false;
		});
		handle.setOnMouseDragged(e -> {
			Window window = handle.getScene().getWindow();
			window.setX(e.getScreenX() - m_offset_x);
			window.setY(e.getScreenY() - m_offset_y);
			m_dragged = true;
		});
		handle.setOnMouseReleased(e -> {
			if (m_dragged && m_finished != null) {
				m_finished.run();
			}
			m_dragged = false;
		});
	}

	/** slot() von receiver wird nach jedem Ziehen gerufen */
	public void ConnectFinished(Object receiver, String slot) {
		m_finished = SlotHelper.GetSlot(receiver, slot);
	}
}
