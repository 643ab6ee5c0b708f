package de.zenlatro.fx.widget.base;

import de.zenlatro.core.config.AnsichtConfig;
import de.zenlatro.fx.helper.SlotHelper;
import de.zenlatro.fx.widget.base.IWindowInterface.ReturnCode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Basis aller Fenster und Dialoge: eine Stage mit der FXML-View eines Ui-Controllers, nicht modal (Show) oder
 * modal (Exec). Die Geometrie wird in AnsichtConfig unter dem Ortsnamen gehalten.
 */
public class WindowBase {

	public static final String SlotOnAccept = "OnAccept()";
	public static final String SlotOnReject = "OnReject()";

	private static final String STYLESHEET = "/de/zenlatro/fx/zenlatro.css";

	private FXWindow m_fxwindow = null;
	private ReturnCode m_return_code = ReturnCode.cancel;
	private String m_location_name = "";
	private boolean m_was_shown = false;
	private final List<Consumer<FXWindow>> m_closing_list = new ArrayList<>();

	/** Neues Fenster mit der View von ui (Ui_X.fxml neben der Klasse Ui_X), ui als Controller */
	public void InitWindow(Object ui) throws Exception {
		InitPrimaryWindow(ui, new Stage());
	}

	/** Wie InitWindow, in der übergebenen (noch nicht gezeigten) Stage */
	public void InitPrimaryWindow(Object ui, Stage stage) throws Exception {
		Scene scene = new Scene(FXWindow.LoadView(ui));
		scene.getStylesheets().add(WindowBase.class.getResource(STYLESHEET).toExternalForm());
		stage.initStyle(FXWindow.WORKAROUND_DECORATED ? StageStyle.DECORATED : StageStyle.UNIFIED);
		stage.setScene(scene);
		stage.setOnHidden(e -> OnHidden());
		m_fxwindow = new FXWindow(stage);
	}

	public FXWindow GetFXWindow() {
		return m_fxwindow;
	}

	public void SetFrameTitel(String titel) {
		GetStage().setTitle(titel);
	}

	/** Schlüssel, unter dem die Fenstergeometrie gespeichert wird */
	public void SetLocationName(String name) {
		m_location_name = name;
	}

	public void SetWidth(double width) {
		GetStage().setWidth(width);
	}

	public void SetHeight(double height) {
		GetStage().setHeight(height);
	}

	public void SetPos(double x, double y) {
		GetStage().setX(x);
		GetStage().setY(y);
	}

	/** NaN, solange das Fenster nie bemessen oder gezeigt wurde */
	public double GetWidth() {
		return GetStage().getWidth();
	}

	public double GetHeight() {
		return GetStage().getHeight();
	}

	public double GetX() {
		return GetStage().getX();
	}

	public double GetY() {
		return GetStage().getY();
	}

	/** Nicht modal; ein offenes Fenster kommt nach vorn */
	public void Show() {
		if (GetStage().isShowing()) {
			GetStage().toFront();
			return;
		}
		BeforeShow();
		GetStage().show();
	}

	public ReturnCode Exec() {
		return Exec(null);
	}

	/** Modal: blockiert bis zum Schließen, ok wenn durch OnAccept geschlossen */
	public ReturnCode Exec(FXWindow parent) {
		if (!m_was_shown) {
			GetStage().initModality(Modality.APPLICATION_MODAL);
			if (parent != null) {
				GetStage().initOwner(parent.GetStage());
			}
		}
		BeforeShow();
		GetStage().showAndWait();
		return m_return_code;
	}

	private void BeforeShow() {
		m_return_code = ReturnCode.cancel;
		if (!m_was_shown) {
			m_was_shown = true;
			ReadConfigSize();
		}
	}

	/** Stellt die unter dem Ortsnamen gespeicherte Geometrie her; beim ersten Zeigen gerufen */
	public void ReadConfigSize() {
		if (m_location_name.isEmpty()) {
			return;
		}
		double[] rect = AnsichtConfig.GetWindowRect(m_location_name);
		if (rect != null) {
			SetPos(rect[0], rect[1]);
			SetWidth(rect[2]);
			SetHeight(rect[3]);
		}
	}

	public void OnAccept() {
		m_return_code = ReturnCode.ok;
		GetStage().close();
	}

	public void OnReject() {
		m_return_code = ReturnCode.cancel;
		GetStage().close();
	}

	public void OnClose() {
		GetStage().close();
	}

	/** slot(FXWindow) wird bei jedem Schließen des Fensters gerufen */
	public void ConnectOnClosing(Object receiver, String slot) {
		m_closing_list.add(SlotHelper.GetSlot(receiver, slot, FXWindow.class));
	}

	/** Schließt das Fenster, wenn offen, und gibt seine Verbindungen und seinen Inhalt frei */
	public void FreeAll() {
		GetStage().close();
		m_closing_list.clear();
		GetStage().setOnCloseRequest(null);
		GetStage().setScene(null);
	}

	private void OnHidden() {
		if (!m_location_name.isEmpty() && !Double.isNaN(GetWidth())) {
			AnsichtConfig.SetWindowRect(m_location_name, GetX(), GetY(), GetWidth(), GetHeight());
		}
		for (Consumer<FXWindow> slot : new ArrayList<>(m_closing_list)) {
			slot.accept(m_fxwindow);
		}
	}

	private Stage GetStage() {
		return m_fxwindow.GetStage();
	}
}
