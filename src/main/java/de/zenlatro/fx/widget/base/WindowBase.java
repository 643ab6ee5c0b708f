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
 * Base of all windows and dialogs: a Stage showing the FXML view of a Ui controller, shown non-modal (Show) or
 * modal (Exec). The geometry is kept in AnsichtConfig under the location name.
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

	/** New window with the view of ui (Ui_X.fxml beside the Ui_X class), ui as its controller. */
	public void InitWindow(Object ui) throws Exception {
		InitPrimaryWindow(ui, new Stage());
	}

	/** As InitWindow, in the given (not yet shown) stage. */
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

	/** Key under which the window geometry is stored. */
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

	/** NaN while the window has never been sized or shown. */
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

	/** Non-modal; an open window is brought to the front. */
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

	/** Modal: blocks until closed, ok when closed by OnAccept. */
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

	/** Restores the geometry stored under the location name; called when the window is first shown. */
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

	/** slot(FXWindow) is called whenever the window closes. */
	public void ConnectOnClosing(Object receiver, String slot) {
		m_closing_list.add(SlotHelper.GetSlot(receiver, slot, FXWindow.class));
	}

	/** Closes the window if open and drops its connections and content. */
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
