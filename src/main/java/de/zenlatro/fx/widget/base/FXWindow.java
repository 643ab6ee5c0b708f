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
 * Die Stage hinter einem WindowBase. Lädt auch die Views: die View einer Controller-Klasse Ui_X ist die Ressource
 * Ui_X.fxml im selben Paket, geladen mit dem übergebenen Ui-Objekt als Controller.
 */
public class FXWindow {

	/** true: einfache OS-Dekoration (StageStyle.DECORATED) statt der eigenen Titelleiste; vor dem Start setzen */
	public static boolean WORKAROUND_DECORATED = false;

	private static final Map<Class<?>, byte[]> s_view_cache = new ConcurrentHashMap<>();

	private final Stage m_stage;

	FXWindow(Stage stage) {
		m_stage = stage;
	}

	/** Liest die View von ui_class in den Cache und baut sie einmal (Klassenladen); ohne WebView von jedem Thread */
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

	/** Baut die View von ui mit ui als Controller (die @FXML-Felder sind gesetzt, initialize() ist gelaufen) */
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

	/** Inline-CSS des Fensterinhalts, z. B. seine Hintergrundfarbe */
	public void SetStyle(String css) {
		m_stage.getScene().getRoot().setStyle(css);
	}

	/** Schließen in der Titelleiste ruft nur diesen Slot (das Fenster bleibt offen); ein späterer Aufruf ersetzt ihn */
	public void ConnectExclusiveCloseButton(Object receiver, String slot) {
		Runnable call = SlotHelper.GetSlot(receiver, slot);
		m_stage.setOnCloseRequest(e -> {
			e.consume();
			call.run();
		});
	}

	/** Nach dem Verschieben: hält die Oberkante (Titelleiste) unter dem oberen Rand seines Bildschirms */
	public void OnCheckTitelbarForMaxrect() {
		List<Screen> screens = Screen.getScreensForRectangle(m_stage.getX(), m_stage.getY(), Math.max(1, m_stage.getWidth()), 1);
		Rectangle2D bounds = (screens.isEmpty() ? Screen.getPrimary() : screens.get(0)).getVisualBounds();
		if (m_stage.getY() < bounds.getMinY()) {
			m_stage.setY(bounds.getMinY());
		}
	}
}
