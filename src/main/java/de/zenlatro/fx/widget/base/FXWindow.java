package de.zenlatro.fx.widget.base;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.fx.helper.SlotHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.fxml.FXMLLoader;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.stage.Screen;
import javafx.stage.Stage;

/**
 * The Stage behind a WindowBase. Also loads the views: the view of a controller class Ui_X is the resource
 * Ui_X.fxml in the same package, loaded with the given Ui object as controller.
 */
public class FXWindow {

	/** true: plain OS decoration (StageStyle.DECORATED) instead of the unified title bar; set before launch. */
	public static boolean WORKAROUND_DECORATED = false;

	private static final Map<Class<?>, byte[]> s_view_cache = new ConcurrentHashMap<>();

	private final Stage m_stage;

	FXWindow(Stage stage) {
		m_stage = stage;
	}

	/** Reads the view of ui_class into the cache and builds it once (class loading); any thread for views without WebView. */
	public static void PreLoad(Class<?> ui_class) {
		try {
			new FXMLLoader().load(new ByteArrayInputStream(GetView(ui_class)));
		} catch (Exception e) {
			LogHelper.Error("FXWindow.PreLoad " + ui_class.getSimpleName(), e);
		}
	}

	private static byte[] GetView(Class<?> ui_class) throws IOException {
		byte[] view = s_view_cache.get(ui_class);
		if (view == null) {
			String name = ui_class.getSimpleName() + ".fxml";
			try (InputStream stream = ui_class.getResourceAsStream(name)) {
				if (stream == null) {
					throw new IOException("view not found: " + ui_class.getPackageName() + "/" + name);
				}
				view = stream.readAllBytes();
			}
			s_view_cache.put(ui_class, view);
		}
		return view;
	}

	/** Builds the view of ui with ui as controller (its @FXML fields are injected, initialize() has run). */
	static Parent LoadView(Object ui) throws IOException {
		FXMLLoader loader = new FXMLLoader();
		loader.setController(ui);
		return loader.load(new ByteArrayInputStream(GetView(ui.getClass())));
	}

	public Stage GetStage() {
		return m_stage;
	}

	public Point2D GetLocation() {
		return new Point2D(m_stage.getX(), m_stage.getY());
	}

	/** Inline CSS of the window's content, e.g. its background colour. */
	public void SetStyle(String css) {
		m_stage.getScene().getRoot().setStyle(css);
	}

	/** The close request of the title bar only calls this slot (the window stays open); a later call replaces it. */
	public void ConnectExclusiveCloseButton(Object receiver, String slot) {
		Runnable call = SlotHelper.GetSlot(receiver, slot);
		m_stage.setOnCloseRequest(e -> {
			e.consume();
			call.run();
		});
	}

	/** After the window was dragged: keeps its top edge (title bar) below the top of the screen it is on. */
	public void OnCheckTitelbarForMaxrect() {
		List<Screen> screens = Screen.getScreensForRectangle(m_stage.getX(), m_stage.getY(), Math.max(1, m_stage.getWidth()), 1);
		Rectangle2D bounds = (screens.isEmpty() ? Screen.getPrimary() : screens.get(0)).getVisualBounds();
		if (m_stage.getY() < bounds.getMinY()) {
			m_stage.setY(bounds.getMinY());
		}
	}
}
