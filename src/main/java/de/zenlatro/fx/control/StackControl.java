/*
 * Switches the visible page of a StackPane by toggling each child's visibility, leaving all
 * children in place.
 */
package de.zenlatro.fx.control;

import javafx.scene.Node;
import javafx.scene.layout.StackPane;

public class StackControl {

	private final StackPane m_stack;

	public StackControl(StackPane stack) {
		m_stack = stack;
	}

	/** zeigt dieses Kind, verbirgt die anderen */
	public void ShowPage(ComponentControl page) {
		Node shown = page.GetComponent();
		for (Node child : m_stack.getChildren()) {
			// Compares by identity, so if the page's component is not a child, every child is
			// hidden.
			child.setVisible(child == shown);
		}
	}
}
