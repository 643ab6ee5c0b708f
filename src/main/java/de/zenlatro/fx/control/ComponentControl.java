package de.zenlatro.fx.control;

import de.zenlatro.fx.helper.SlotHelper;

import java.util.function.BiPredicate;
import java.util.function.Consumer;

import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;

/** Wrapper for any node (panes, WebView, TableView ...). */
public class ComponentControl {

	protected final Node m_node;
	private boolean m_consume_intersect = false;
	private BiPredicate<Node, Node> m_intersect_call = null;

	public ComponentControl(Node node) {
		m_node = node;
	}

	@SuppressWarnings("unchecked")
	public <N extends Node> N GetComponent() {
		return (N) m_node;
	}

	public void SetVisible(boolean visible) {
		m_node.setVisible(visible);
	}

	/**
	 * Any mouse click on the node that reaches it (not consumed by a child) and is not left to the child hit
	 * (see SetConsumeIntersect); the slot gets the click position (Point2D) in the node's coordinates.
	 */
	public void ConnectContext(Object receiver, String slot, Class<?> type) {
		Consumer<Point2D> call = SlotHelper.GetSlot(receiver, slot, type);
		m_node.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
			if (!IsLeftToChild(e.getPickResult().getIntersectedNode())) {
				call.accept(new Point2D(e.getX(), e.getY()));
			}
		});
	}

	/** true: a click on a child is left to that child (for the children SetConsumeIntersectCall accepts, all if none set) */
	public ComponentControl SetConsumeIntersect(boolean consume) {
		m_consume_intersect = consume;
		return this;
	}

	/** call(node, child hit) == true: the click is left to the child, no context signal */
	public ComponentControl SetConsumeIntersectCall(BiPredicate<Node, Node> call) {
		m_intersect_call = call;
		return this;
	}

	private boolean IsLeftToChild(Node hit) {
		if (!m_consume_intersect || hit == null || hit == m_node) {
			return false;
		}
		return m_intersect_call == null || m_intersect_call.test(m_node, hit);
	}
}
