package de.zenlatro.fx.control;

import de.zenlatro.fx.helper.SlotHelper;

import java.util.function.BiPredicate;
import java.util.function.Consumer;

import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;

/** Wrapper für beliebige Nodes (Panes, WebView, TableView ...) */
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
	 * Jeder Mausklick auf den Node, der ihn erreicht (nicht von einem Kind verbraucht) und nicht dem getroffenen Kind
	 * überlassen wird (siehe SetConsumeIntersect); der Slot erhält die Klickposition (Point2D) in Node-Koordinaten.
	 */
	public void ConnectContext(Object receiver, String slot, Class<?> type) {
		Consumer<Point2D> call = SlotHelper.GetSlot(receiver, slot, type);
		m_node.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
			if (!IsLeftToChild(e.getPickResult().getIntersectedNode())) {
				call.accept(new Point2D(e.getX(), e.getY()));
			}
		});
	}

	/** true: ein Klick auf ein Kind bleibt dem Kind (den von SetConsumeIntersectCall angenommenen, sonst allen) */
	public ComponentControl SetConsumeIntersect(boolean consume) {
		m_consume_intersect = consume;
		return this;
	}

	/** call(node, getroffenes Kind) == true: der Klick bleibt dem Kind, kein Kontext-Signal */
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
