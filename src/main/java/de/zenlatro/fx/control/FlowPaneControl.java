/*
 * Adds and removes child nodes of a FlowPane, either directly or through a HyperlinkControl's
 * component; click handling comes from ComponentControl.
 */
package de.zenlatro.fx.control;

import javafx.scene.Node;
import javafx.scene.layout.FlowPane;

public class FlowPaneControl extends ComponentControl {

	private final FlowPane m_pane;

	public FlowPaneControl(FlowPane pane) {
		super(pane);
		// Kept as a FlowPane so getChildren can be reached without casting the Node held by the
		// superclass.
		m_pane = pane;
	}

	public void AddComponent(Node node) {
		m_pane.getChildren().add(node);
	}

	public void AddComponent(HyperlinkControl link) {
		AddComponent(link.GetComponent());
	}

	/** ohne Wirkung, wenn nicht enthalten */
	public void RemoveComponent(Node node) {
		m_pane.getChildren().remove(node);
	}

	public void RemoveComponent(HyperlinkControl link) {
		RemoveComponent(link.GetComponent());
	}
}
