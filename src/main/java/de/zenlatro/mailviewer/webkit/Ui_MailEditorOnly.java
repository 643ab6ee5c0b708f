/*
 * Binds the controls of an FXML-loaded mail editor window and wraps each one in a helper control
 * from the fx.control package, so other code can work with them through public fields. FXMLLoader
 * first injects every @FXML field whose name matches an fx:id in the markup. It then calls
 * initialize(), which builds one wrapper per injected node and finally runs customInit(). The
 * public m_ fields stay null until loading has finished. Two getters hand out the raw WebView and
 * the mail Menu for code that needs the JavaFX node itself.
 */
package de.zenlatro.mailviewer.webkit;

import de.zenlatro.fx.control.CheckMenuItemControl;
import de.zenlatro.fx.control.ComponentControl;
import de.zenlatro.fx.control.FlowPaneControl;
import de.zenlatro.fx.control.MenuControl;
import de.zenlatro.fx.control.MenuItemControl;
import de.zenlatro.fx.control.SliderControl;
import de.zenlatro.fx.control.StackControl;

import javafx.fxml.FXML;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Slider;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.StackPane;
import javafx.scene.web.WebView;

/**
 * All state comes from field injection and initialize(); an instance constructed directly without
 * FXMLLoader leaves every field null.
 */
public class Ui_MailEditorOnly {

	/**
	 * Each injected field name must equal an fx:id in the FXML; on a mismatch the field stays
	 * null, and its wrapper in initialize() then receives null.
	 */
	@FXML
	private MenuBar FxMenubar;
	@FXML
	private Menu FxMenuMail;
	@FXML
	private MenuItem FxDruckenMenu;
	@FXML
	private MenuItem FxSpeichernMenu;
	@FXML
	private MenuItem FxSpeichernUnterMenu;
	@FXML
	private MenuItem FxSchliessenMenu;
	@FXML
	private Menu MenuBearbeiten;
	@FXML
	private MenuItem FxKopierenMenu;
	@FXML
	private MenuItem FxAusschneidenMenu;
	@FXML
	private Menu FxSubmenuEinfuegen;
	@FXML
	private MenuItem FxEinfuegenPlainMenu;
	@FXML
	private MenuItem FxEinfuegenMenu;
	@FXML
	private MenuItem FxEinfuegenZitat;
	@FXML
	private MenuItem FxBildEinfuegenMenu;
	/**
	 * SeparatorMenuItem is a subclass of MenuItem, which is why initialize() can pass it to
	 * MenuItemControl like the ordinary entries.
	 */
	@FXML
	private SeparatorMenuItem FxFormatierungZurueckSeparator;
	@FXML
	private Menu FxSubmenuFormat;
	@FXML
	private MenuItem FxFormatSchrift;
	@FXML
	private MenuItem FxFormatAbsatz;
	@FXML
	private MenuItem FxFormatAlle;
	@FXML
	private Menu MenuEinstellungen;
	@FXML
	private Menu FxSprachMenu;
	/**
	 * The three language entries are independent CheckMenuItems; nothing in this class makes them
	 * mutually exclusive.
	 */
	@FXML
	private CheckMenuItem FxSprachKeine;
	@FXML
	private CheckMenuItem FxSprachDE;
	@FXML
	private CheckMenuItem FxSprachEN;
	@FXML
	private MenuItem FxMenuConfig;
	@FXML
	private AnchorPane FxAnchor;
	@FXML
	private StackPane FxStack;
	/**
	 * This WebView is wrapped as m_HtmlReader and also returned raw by GetWebView(), so both
	 * handles reach the same node.
	 */
	@FXML
	private WebView FxHtmlReader;
	@FXML
	private AnchorPane FxVorschauPane;
	@FXML
	private ScrollPane FxScrollPane;
	@FXML
	private Slider FxVorschauSlider;
	@FXML
	private AnchorPane FxAnhangPane;
	@FXML
	private FlowPane FxAnhangFlow;

	/**
	 * Runs as the last step of initialize(), when every m_ field is already set; its body is
	 * empty.
	 */
	private void customInit() {


	}

	@FXML
	void initialize() {
		// The MenuBar gets the generic ComponentControl, while menus, menu items, check items, the
		// stack, slider and flow pane get their specific wrapper types.
		m_Menubar = new ComponentControl(FxMenubar);
		m_MenuMail = new MenuControl(FxMenuMail);
		m_DruckenMenu = new MenuItemControl(FxDruckenMenu);
		m_SpeichernMenu = new MenuItemControl(FxSpeichernMenu);
		m_SpeichernUnterMenu = new MenuItemControl(FxSpeichernUnterMenu);
		m_SchliessenMenu = new MenuItemControl(FxSchliessenMenu);
		m_MenuBearbeiten = new MenuControl(MenuBearbeiten);
		m_KopierenMenu = new MenuItemControl(FxKopierenMenu);
		m_AusschneidenMenu = new MenuItemControl(FxAusschneidenMenu);
		m_SubmenuEinfuegen = new MenuControl(FxSubmenuEinfuegen);
		m_EinfuegenPlainMenu = new MenuItemControl(FxEinfuegenPlainMenu);
		m_EinfuegenMenu = new MenuItemControl(FxEinfuegenMenu);
		m_EinfuegenZitat = new MenuItemControl(FxEinfuegenZitat);
		m_BildEinfuegenMenu = new MenuItemControl(FxBildEinfuegenMenu);
		m_FormatierungZurueckSeparator = new MenuItemControl(FxFormatierungZurueckSeparator);
		m_SubmenuFormat = new MenuControl(FxSubmenuFormat);
		m_FormatSchrift = new MenuItemControl(FxFormatSchrift);
		m_FormatAbsatz = new MenuItemControl(FxFormatAbsatz);
		m_FormatAlle = new MenuItemControl(FxFormatAlle);
		m_MenuEinstellungen = new MenuControl(MenuEinstellungen);
		m_SprachMenu = new MenuControl(FxSprachMenu);
		m_SprachKeine = new CheckMenuItemControl(FxSprachKeine);
		m_SprachDE = new CheckMenuItemControl(FxSprachDE);
		m_SprachEN = new CheckMenuItemControl(FxSprachEN);
		m_MenuConfig = new MenuItemControl(FxMenuConfig);
		m_Anchor = new ComponentControl(FxAnchor);
		m_Stack = new StackControl(FxStack);
		m_HtmlReader = new ComponentControl(FxHtmlReader);
		m_VorschauPane = new ComponentControl(FxVorschauPane);
		m_ScrollPane = new ComponentControl(FxScrollPane);
		m_VorschauSlider = new SliderControl(FxVorschauSlider);
		m_AnhangPane = new ComponentControl(FxAnhangPane);
		m_AnhangFlow = new FlowPaneControl(FxAnhangFlow);
		customInit();
	}

	/**
	 * Public wrapper fields that are null until initialize() has run; code holding this controller
	 * reads them directly.
	 */
	public ComponentControl m_Menubar = null;
	public MenuControl m_MenuMail = null;
	public MenuItemControl m_DruckenMenu = null;
	public MenuItemControl m_SpeichernMenu = null;
	public MenuItemControl m_SpeichernUnterMenu = null;
	public MenuItemControl m_SchliessenMenu = null;
	public MenuControl m_MenuBearbeiten = null;
	public MenuItemControl m_KopierenMenu = null;
	public MenuItemControl m_AusschneidenMenu = null;
	public MenuControl m_SubmenuEinfuegen = null;
	public MenuItemControl m_EinfuegenPlainMenu = null;
	public MenuItemControl m_EinfuegenMenu = null;
	public MenuItemControl m_EinfuegenZitat = null;
	public MenuItemControl m_BildEinfuegenMenu = null;
	public MenuItemControl m_FormatierungZurueckSeparator = null;
	public MenuControl m_SubmenuFormat = null;
	public MenuItemControl m_FormatSchrift = null;
	public MenuItemControl m_FormatAbsatz = null;
	public MenuItemControl m_FormatAlle = null;
	public MenuControl m_MenuEinstellungen = null;
	public MenuControl m_SprachMenu = null;
	public CheckMenuItemControl m_SprachKeine = null;
	public CheckMenuItemControl m_SprachDE = null;
	public CheckMenuItemControl m_SprachEN = null;
	public MenuItemControl m_MenuConfig = null;
	public ComponentControl m_Anchor = null;
	public StackControl m_Stack = null;
	public ComponentControl m_HtmlReader = null;
	public ComponentControl m_VorschauPane = null;
	public ComponentControl m_ScrollPane = null;
	public SliderControl m_VorschauSlider = null;
	public ComponentControl m_AnhangPane = null;
	public FlowPaneControl m_AnhangFlow = null;

	/**
	 * Returns the injected node itself, not its m_HtmlReader wrapper; the result is null before
	 * the FXML is loaded.
	 */
	public WebView GetWebView()
	{
		return FxHtmlReader;
	}
	
	/**
	 * Returns the raw mail Menu, the same node that m_MenuMail wraps.
	 */
	public Menu GetMailMenu()
	{
		return FxMenuMail;
	}
}
