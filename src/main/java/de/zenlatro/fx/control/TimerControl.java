package de.zenlatro.fx.control;

import de.zenlatro.fx.helper.FxBasic;
import de.zenlatro.fx.helper.SlotHelper;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.util.Duration;

/**
 * Timer auf dem FX-Thread. Start/Stop dürfen von jedem Thread gerufen werden: sie gehen in Aufrufreihenfolge
 * an den FX-Thread, und der Callback läuft dort.
 */
public class TimerControl {

	private final int m_interval;
	private final int m_count;
	private Runnable m_action = () -> {};
	private Timeline m_timeline = null;

	/** wiederholt alle interval_ms bis Stop() */
	public TimerControl(int interval_ms) {
		this(interval_ms, Animation.INDEFINITE);
	}

	/** läuft count-mal */
	public TimerControl(int interval_ms, int count) {
		m_interval = interval_ms;
		m_count = count;
	}

	public TimerControl ConnectTimer(Object receiver, String slot) {
		return ConnectTimer(SlotHelper.GetSlot(receiver, slot));
	}

	public TimerControl ConnectTimer(Runnable action) {
		m_action = action;
		return this;
	}

	/** startet den Timer (neu) */
	public void Start() {
		FxBasic.Run(() -> {
			if (m_timeline == null) {
				m_timeline = new Timeline(new KeyFrame(Duration.millis(m_interval), e -> m_action.run()));
				m_timeline.setCycleCount(m_count);
			}
			m_timeline.playFromStart();
		});
	}

	public void Stop() {
		FxBasic.Run(() -> {
			if (m_timeline != null) {
				m_timeline.stop();
			}
		});
	}
}
