/*
 * Backs a JavaFX mail-editor window whose layout comes from FXML. The loader injects the raw nodes
 * into the Fx-prefixed fields and then calls initialize. initialize wraps each node in a project
 * control wrapper, stores it in a matching public m_ field, and finally runs customInit to give
 * the toolbar buttons and sender link their images and tooltips. Outside code works through those
 * public wrappers and the three getters. The icon constants are static, so every editor instance
 * shares the same icon objects.
 */
package de.zenlatro.mailviewer.webkit;

import de.zenlatro.core.persistent.hilfsklassen.ZenlatroIcon;
import de.zenlatro.fx.control.ButtonControl;
import de.zenlatro.fx.control.CheckMenuItemControl;
import de.zenlatro.fx.control.ComponentControl;
import de.zenlatro.fx.control.FlowPaneControl;
import de.zenlatro.fx.control.HyperlinkControl;
import de.zenlatro.fx.control.ImageControl;
import de.zenlatro.fx.control.MenuControl;
import de.zenlatro.fx.control.MenuItemControl;
import de.zenlatro.fx.control.SliderControl;
import de.zenlatro.fx.control.StackControl;
import de.zenlatro.fx.control.TextEditControl;
import de.zenlatro.fx.util.ImageCache;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;

/**
 * View holder for the mail editor. Each m_ field stays null until initialize has run, so callers
 * must wait until the FXML has been loaded before using them.
 */
public class Ui_MailEditor
{
	/**
	 * Each toolbar button gets four icons, one each for normal, hover, pressed and disabled. All
	 * are sized to 24 so the buttons keep a uniform size whichever state image is showing.
	 */
	public static final ZenlatroIcon DRUCKER_REGULAR_ICON = new ZenlatroIcon("tool/DruckerRegular.svg").SetPresentationSize(24);
	public static final ZenlatroIcon DRUCKER_HOVER_ICON = new ZenlatroIcon("tool/DruckerHover.svg").SetPresentationSize(24);
	public static final ZenlatroIcon DRUCKER_PRESSED_ICON = new ZenlatroIcon("tool/DruckerPressed.svg").SetPresentationSize(24);
	public static final ZenlatroIcon DRUCKER_DISABLED_ICON = new ZenlatroIcon("tool/DruckerDisabled.svg").SetPresentationSize(24);
	public static final ZenlatroIcon PAPER_PLANE_ICON = new ZenlatroIcon("tool/PaperPlane.svg").SetPresentationSize(24);
	public static final ZenlatroIcon PAPER_PLANE_HOVER_ICON = new ZenlatroIcon("tool/PaperPlaneHover.svg").SetPresentationSize(24);
	public static final ZenlatroIcon PAPER_PLANE_PRESSED_ICON = new ZenlatroIcon("tool/PaperPlanePressed.svg").SetPresentationSize(24);
	public static final ZenlatroIcon PAPER_PLANE_DISABLED_ICON = new ZenlatroIcon("tool/PaperPlaneDisabled.svg").SetPresentationSize(24);
	/**
	 * The feather set also has a SELECT variant, which customInit does not assign to any button
	 * state.
	 */
	public static final ZenlatroIcon FEDER_REGULAR_ICON = new ZenlatroIcon("tool/FederRegular.svg").SetPresentationSize(24);
	public static final ZenlatroIcon FEDER_SELECT_ICON = new ZenlatroIcon("tool/FederSelect.svg").SetPresentationSize(24);
	public static final ZenlatroIcon FEDER_HOVER_ICON = new ZenlatroIcon("tool/FederHover.svg").SetPresentationSize(24);
	public static final ZenlatroIcon FEDER_PRESSED_ICON = new ZenlatroIcon("tool/FederPressed.svg").SetPresentationSize(24);
	public static final ZenlatroIcon FEDER_DISABLED_ICON = new ZenlatroIcon("tool/FederDisabled.svg").SetPresentationSize(24);
	/**
	 * The key set follows the same five-variant pattern as the feather set, including a SELECT
	 * variant.
	 */
	public static final ZenlatroIcon KEY_REGULAR_ICON = new ZenlatroIcon("tool/KeyRegular.svg").SetPresentationSize(24);
	public static final ZenlatroIcon KEY_SELECT_ICON = new ZenlatroIcon("tool/KeySelect.svg").SetPresentationSize(24);
	public static final ZenlatroIcon KEY_HOVER_ICON = new ZenlatroIcon("tool/KeyHover.svg").SetPresentationSize(24);
	public static final ZenlatroIcon KEY_PRESSED_ICON = new ZenlatroIcon("tool/KeyPressed.svg").SetPresentationSize(24);
	public static final ZenlatroIcon KEY_DISABLED_ICON = new ZenlatroIcon("tool/KeyDisabled.svg").SetPresentationSize(24);
	/**
	 * The eye set has colour variants (white, green, grey) and slashed variants alongside the
	 * usual hover, pressed and disabled states.
	 */
	public static final ZenlatroIcon EYE_REGULAR_ICON = new ZenlatroIcon("tool/EyeRegular.svg").SetPresentationSize(24);
	public static final ZenlatroIcon EYE_WHITE_ICON = new ZenlatroIcon("tool/EyeWhite.svg").SetPresentationSize(24);
	public static final ZenlatroIcon EYE_WHITE_SLASH_ICON = new ZenlatroIcon("tool/EyeSlashWhite.svg").SetPresentationSize(24);
	public static final ZenlatroIcon EYE_WHITE_SLASH_TRANS_ICON = new ZenlatroIcon("tool/EyeSlashWhiteTrans.svg").SetPresentationSize(24);
	public static final ZenlatroIcon EYE_SELECT_ICON = new ZenlatroIcon("tool/EyeSelect.svg").SetPresentationSize(24);
	public static final ZenlatroIcon EYE_HOVER_ICON = new ZenlatroIcon("tool/EyeHover.svg").SetPresentationSize(24);
	public static final ZenlatroIcon EYE_PRESSED_ICON = new ZenlatroIcon("tool/EyePressed.svg").SetPresentationSize(24);
	public static final ZenlatroIcon EYE_GREEN_ICON = new ZenlatroIcon("tool/EyeGreen.svg").SetPresentationSize(24);
	public static final ZenlatroIcon EYE_GREY_ICON = new ZenlatroIcon("tool/EyeGrey.svg").SetPresentationSize(24);
	public static final ZenlatroIcon EYE_DISABLED_ICON = new ZenlatroIcon("tool/EyeDisabled.svg").SetPresentationSize(24);
	public static final ZenlatroIcon EYE_NO_DISABLED_ICON = new ZenlatroIcon("tool/EyeSlashDisabled.svg").SetPresentationSize(24);
	/**
	 * The appointment and contact icons come only in colour variants (grey, white, green), with no
	 * hover, pressed or disabled states.
	 */
	public static final ZenlatroIcon TERMIN_GREY_ICON = new ZenlatroIcon("tool/TerminGrey.svg").SetPresentationSize(24);
	public static final ZenlatroIcon TERMIN_WHITE_ICON = new ZenlatroIcon("tool/TerminWhite.svg").SetPresentationSize(24);
	public static final ZenlatroIcon TERMIN_GREEN_ICON = new ZenlatroIcon("tool/TerminGreen.svg").SetPresentationSize(24);
	public static final ZenlatroIcon KONTAKT_GREY_ICON = new ZenlatroIcon("tool/KontaktGrey.svg").SetPresentationSize(24);
	public static final ZenlatroIcon KONTAKT_WHITE_ICON = new ZenlatroIcon("tool/KontaktWhite.svg").SetPresentationSize(24);
	public static final ZenlatroIcon KONTAKT_GREEN_ICON = new ZenlatroIcon("tool/KontaktGreen.svg").SetPresentationSize(24);
	
	/**
	 * LESE_SELECT_CHECKON_ICON and LESE_REGULAR_ICON are built from the same SVG file, as are
	 * LESE_SELECT_EDIT_CHECK_ICON and LESE_HOVER_ICON. They are still separate ZenlatroIcon
	 * instances.
	 */
	public static final ZenlatroIcon LESE_SELECT_CHECKON_ICON = new ZenlatroIcon("tool/LeseRegular.svg").SetPresentationSize(24);
	public static final ZenlatroIcon LESE_SELECT_EDIT_CHECK_ICON = new ZenlatroIcon("tool/LeseHover.svg").SetPresentationSize(24);
	public static final ZenlatroIcon LESE_SELECT_NOEDIT_ORANGE_ICON = new ZenlatroIcon("tool/LeseOrange.svg").SetPresentationSize(24);
	/**
	 * This icon is made from two SVG files. The second is added through AddIcon before the size is
	 * set, so the combined icon gets the same 24 size.
	 */
	public static final ZenlatroIcon LESE_SELECT_NOEDIT_GREEN_ORANGE_ICON = new ZenlatroIcon("tool/LeseGreen.svg").AddIcon("tool/LeseCheckOrange.svg").SetPresentationSize(24);
	public static final ZenlatroIcon LESE_SELECT_NOEDIT_GREEN_ICON = new ZenlatroIcon("tool/LeseGreen.svg").SetPresentationSize(24);
	public static final ZenlatroIcon LESE_REGULAR_ICON = new ZenlatroIcon("tool/LeseRegular.svg").SetPresentationSize(24);
	public static final ZenlatroIcon LESE_HOVER_ICON = new ZenlatroIcon("tool/LeseHover.svg").SetPresentationSize(24);
	public static final ZenlatroIcon LESE_PRESSED_ICON = new ZenlatroIcon("tool/LesePressed.svg").SetPresentationSize(24);
	public static final ZenlatroIcon LESE_DISABLED_ICON = new ZenlatroIcon("tool/LeseDisabled.svg").SetPresentationSize(24);
	
	/**
	 * The circle icons are sized to 12, half the size of the toolbar icons.
	 */
	public static final ZenlatroIcon KREIS_ORANGE = new ZenlatroIcon("tool/KreisOrange.svg").SetPresentationSize(12);
	public static final ZenlatroIcon KREIS_GREEN= new ZenlatroIcon("tool/KreisGruen.svg").SetPresentationSize(12);
	public static final ZenlatroIcon KREIS_GREY= new ZenlatroIcon("tool/KreisHellGrau.svg").SetPresentationSize(12);

    /**
     * The FXML loader injects these fields by matching each field name to an fx:id. Renaming a
     * field without changing the FXML leaves it null, and initialize would then pass null into its
     * wrapper.
     */
    @FXML
    private MenuBar FxMenubar;

    @FXML
    private Menu FxMenuMail;

    @FXML
    private MenuItem FxSendenMenu;

    @FXML
    private MenuItem FxMailAlsNeuMenu;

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
    private Menu FxSubmenuTextbaustein;

    @FXML
    private MenuItem FxLinkEinfuegenMenu;

    @FXML
    private MenuItem FxBildEinfuegenMenu;

    /**
     * This field is typed as a separator, yet initialize wraps it in a MenuItemControl. That works
     * because SeparatorMenuItem is a MenuItem subclass in JavaFX.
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
    private Menu MenuSicherheit;

    /**
     * These three check items hold on/off state, unlike plain menu items. initialize wraps them in
     * CheckMenuItemControl rather than MenuItemControl.
     */
    @FXML
    private CheckMenuItem FxLesebestaetigungMenu;

    @FXML
    private CheckMenuItem FxSignierenMenu;

    @FXML
    private CheckMenuItem FxEncryptMenu;

    @FXML
    private Menu MenuAnzeigen;

    @FXML
    private MenuItem MenuAnzeigenAkte;

    @FXML
    private Menu MenuAnzeigenPersonMenu;

    @FXML
    private Menu MenuAnrufen;

    @FXML
    private Menu MenuEinstellungen;

    @FXML
    private Menu FxSprachMenu;

    /**
     * Three language check items sit under the language menu. Nothing in this class makes them
     * mutually exclusive, so any exclusivity must be handled by whoever uses the wrappers.
     */
    @FXML
    private CheckMenuItem FxSprachKeine;

    @FXML
    private CheckMenuItem FxSprachDE;

    @FXML
    private CheckMenuItem FxSprachEN;

    @FXML
    private MenuItem FxMenuConfig;

    /**
     * Despite its name, this VBox is what GetContentVBox returns to callers.
     */
    @FXML
    private VBox FxToolbar;

    @FXML
    private HBox FxToPanel;

    /**
     * The To, CC and BCC rows each pair an HBox panel with a FlowPane. initialize wraps the panel
     * as a ComponentControl and the flow pane as a FlowPaneControl.
     */
    @FXML
    private FlowPane FxToFlowPane;

    @FXML
    private HBox FxCCPanel;

    @FXML
    private FlowPane FxCCFlowPane;

    @FXML
    private HBox FxBCCPanel;

    @FXML
    private FlowPane FxBCCFlowPane;

    @FXML
    private HBox FxAbsPanel;

    /**
     * customInit gives the sender hyperlink bracket PNG images instead of SVG icons.
     */
    @FXML
    private Hyperlink FxAbsenderLink;

    @FXML
    private HBox FxBetreffPanel;

    @FXML
    private TextField FxSubjectEdit;

    /**
     * The send button and the image view next to it are wrapped separately in initialize, as
     * m_SendenButton and m_SendenImage.
     */
    @FXML
    private Button FxSendenButton;

    @FXML
    private ImageView FxSendenImage;

    @FXML
    private Button FxSignButton;

    @FXML
    private Button FxEncryptButton;

    @FXML
    private Button FxLesebestaetigungButton;

    @FXML
    private Button FxPrintButton;

    @FXML
    private AnchorPane FxAnchor;

    @FXML
    private StackPane FxStack;

    /**
     * The HTML view is exposed twice: as the raw WebView through GetWebView, and wrapped as
     * m_HtmlReader.
     */
    @FXML
    private WebView FxHtmlReader;

    @FXML
    private AnchorPane FxVorschauPane;

    @FXML
    private ScrollPane FxScrollPane;

    /**
     * The preview slider is wrapped in a SliderControl, and its scroll pane in a ComponentControl.
     */
    @FXML
    private Slider FxVorschauSlider;

    @FXML
    private AnchorPane FxAnhangPane;

    /**
     * The attachment flow pane's wrap length is bound to its own width in customInit.
     */
    @FXML
    private FlowPane FxAnhangFlow;

	/**
	 * Sets the images and tooltips of the toolbar buttons and sender link, then binds the
	 * attachment flow's wrap length. It reads the m_ wrappers, so it must run after initialize has
	 * assigned them. Calling it earlier would throw a NullPointerException on the first button.
	 */
	private void customInit()
	{
		// All five toolbar buttons are set up in the same order: regular, hover, pressed and
		// disabled images, then the tooltip.
		m_PrintButton.SetImage(DRUCKER_REGULAR_ICON);
		m_PrintButton.SetHooverImage(DRUCKER_HOVER_ICON);
		m_PrintButton.SetPressedImage(DRUCKER_PRESSED_ICON);
		m_PrintButton.SetDisabledImage(DRUCKER_DISABLED_ICON);
		m_PrintButton.SetToolTip("Druckt den Inhalt der Mail");

		m_SendenButton.SetImage(PAPER_PLANE_ICON);
		m_SendenButton.SetHooverImage(PAPER_PLANE_HOVER_ICON);
		m_SendenButton.SetPressedImage(PAPER_PLANE_PRESSED_ICON);
		m_SendenButton.SetDisabledImage(PAPER_PLANE_DISABLED_ICON);
		m_SendenButton.SetToolTip("Sendet die Mail");
		
		m_SignButton.SetImage(FEDER_REGULAR_ICON);
		m_SignButton.SetHooverImage(FEDER_HOVER_ICON);
		m_SignButton.SetPressedImage(FEDER_PRESSED_ICON);
		m_SignButton.SetDisabledImage(FEDER_DISABLED_ICON);
		m_SignButton.SetToolTip("Mail signieren");

		m_EncryptButton.SetImage(KEY_REGULAR_ICON);
		m_EncryptButton.SetHooverImage(KEY_HOVER_ICON);
		m_EncryptButton.SetPressedImage(KEY_PRESSED_ICON);
		m_EncryptButton.SetDisabledImage(KEY_DISABLED_ICON);
		m_EncryptButton.SetToolTip("Mail verschlüsseln");

		m_LesebestaetigungButton.SetImage(LESE_REGULAR_ICON);
		m_LesebestaetigungButton.SetHooverImage(LESE_HOVER_ICON);
		m_LesebestaetigungButton.SetPressedImage(LESE_PRESSED_ICON);
		m_LesebestaetigungButton.SetDisabledImage(LESE_DISABLED_ICON);
		m_LesebestaetigungButton.SetToolTip("Lesebestätigung anfordern");
		
		// The sender link gets no disabled image. Hover and pressed both use the same
		// bottom-bracket PNG, so pressing looks the same as hovering.
		m_AbsenderLink.SetImage(ImageCache.GetPngImage("bracket_12_close.png"));
		m_AbsenderLink.SetHooverImage(ImageCache.GetPngImage("bracket_12_bottom.png"));
		m_AbsenderLink.SetPressedImage(ImageCache.GetPngImage("bracket_12_bottom.png"));
		
		// Binding rather than setting once keeps the wrap length equal to the current width as the
		// window resizes. Attachment entries therefore wrap to a new line at the pane's edge
		// instead of overflowing it.
		FxAnhangFlow.prefWrapLengthProperty().bind(FxAnhangFlow.widthProperty());
	}
	
	/**
	 * Returns the raw WebView rather than the m_HtmlReader wrapper, so callers can reach the
	 * WebView API directly, for example its engine.
	 */
	public WebView GetWebView()
	{
		return FxHtmlReader;
	}
	
	/**
	 * Returns the raw Mail menu rather than the m_MenuMail wrapper built around it.
	 */
	public Menu GetMailMenu()
	{
		return FxMenuMail;
	}

	/**
	 * Returns the VBox injected as FxToolbar, not a separate content container.
	 */
	public VBox GetContentVBox()
	{
		return FxToolbar;
	}
	
    @FXML
	void initialize()
	{
		// The menu bar has no dedicated wrapper type, so it uses the generic ComponentControl, as
		// do the panels, anchor, scroll pane and HTML view below.
		m_Menubar = new ComponentControl(FxMenubar);
		m_MenuMail = new MenuControl(FxMenuMail);
		m_SendenMenu = new MenuItemControl(FxSendenMenu);
		m_MailAlsNeuMenu = new MenuItemControl(FxMailAlsNeuMenu);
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
		m_SubmenuTextbaustein = new MenuControl(FxSubmenuTextbaustein);
		m_LinkEinfuegenMenu = new MenuItemControl(FxLinkEinfuegenMenu);
		m_BildEinfuegenMenu = new MenuItemControl(FxBildEinfuegenMenu);
		// A separator is wrapped as an ordinary menu item, so calls meant for clickable items can
		// also reach it through this wrapper.
		m_FormatierungZurueckSeparator = new MenuItemControl(FxFormatierungZurueckSeparator);
		m_SubmenuFormat = new MenuControl(FxSubmenuFormat);
		m_FormatSchrift = new MenuItemControl(FxFormatSchrift);
		m_FormatAbsatz = new MenuItemControl(FxFormatAbsatz);
		m_FormatAlle = new MenuItemControl(FxFormatAlle);
		m_MenuSicherheit = new MenuControl(MenuSicherheit);
		m_LesebestaetigungMenu = new CheckMenuItemControl(FxLesebestaetigungMenu);
		m_SignierenMenu = new CheckMenuItemControl(FxSignierenMenu);
		m_EncryptMenu = new CheckMenuItemControl(FxEncryptMenu);
		m_MenuAnzeigen = new MenuControl(MenuAnzeigen);
		m_MenuAnzeigenAkte = new MenuItemControl(MenuAnzeigenAkte);
		m_MenuAnzeigenPersonMenu = new MenuControl(MenuAnzeigenPersonMenu);
		m_MenuAnrufen = new MenuControl(MenuAnrufen);
		m_MenuEinstellungen = new MenuControl(MenuEinstellungen);
		m_SprachMenu = new MenuControl(FxSprachMenu);
		m_SprachKeine = new CheckMenuItemControl(FxSprachKeine);
		m_SprachDE = new CheckMenuItemControl(FxSprachDE);
		m_SprachEN = new CheckMenuItemControl(FxSprachEN);
		m_MenuConfig = new MenuItemControl(FxMenuConfig);
		m_Toolbar = new ComponentControl(FxToolbar);
		m_ToPanel = new ComponentControl(FxToPanel);
		// Recipient flow panes use FlowPaneControl, while their surrounding HBox rows use the
		// generic ComponentControl.
		m_ToFlowPane = new FlowPaneControl(FxToFlowPane);
		m_CCPanel = new ComponentControl(FxCCPanel);
		m_CCFlowPane = new FlowPaneControl(FxCCFlowPane);
		m_BCCPanel = new ComponentControl(FxBCCPanel);
		m_BCCFlowPane = new FlowPaneControl(FxBCCFlowPane);
		m_AbsPanel = new ComponentControl(FxAbsPanel);
		m_AbsenderLink = new HyperlinkControl(FxAbsenderLink);
		m_BetreffPanel = new ComponentControl(FxBetreffPanel);
		m_SubjectEdit = new TextEditControl(FxSubjectEdit);
		m_SendenButton = new ButtonControl(FxSendenButton);
		m_SendenImage = new ImageControl(FxSendenImage);
		m_SignButton = new ButtonControl(FxSignButton);
		m_EncryptButton = new ButtonControl(FxEncryptButton);
		m_LesebestaetigungButton = new ButtonControl(FxLesebestaetigungButton);
		m_PrintButton = new ButtonControl(FxPrintButton);
		m_Anchor = new ComponentControl(FxAnchor);
		// The stack pane gets its own StackControl instead of the generic wrapper.
		m_Stack = new StackControl(FxStack);
		m_HtmlReader = new ComponentControl(FxHtmlReader);
		m_VorschauPane = new ComponentControl(FxVorschauPane);
		m_ScrollPane = new ComponentControl(FxScrollPane);
		m_VorschauSlider = new SliderControl(FxVorschauSlider);
		m_AnhangPane = new ComponentControl(FxAnhangPane);
		m_AnhangFlow = new FlowPaneControl(FxAnhangFlow);
		// Runs last because it dereferences m_PrintButton, m_SendenButton, m_SignButton,
		// m_EncryptButton, m_LesebestaetigungButton and m_AbsenderLink, all assigned above.
		customInit();
	}

	/**
	 * The public wrapper fields start as null and are filled only by initialize. Each one wraps
	 * the node in the Fx field of the same base name, so adding a control needs a new FXML field,
	 * a new assignment in initialize and a new field here.
	 */
	public ComponentControl	m_Menubar	= null;
	public MenuControl	m_MenuMail	= null;
	public MenuItemControl	m_SendenMenu	= null;
	public MenuItemControl	m_MailAlsNeuMenu	= null;
	public MenuItemControl	m_DruckenMenu	= null;
	public MenuItemControl	m_SpeichernMenu	= null;
	public MenuItemControl	m_SpeichernUnterMenu	= null;
	public MenuItemControl	m_SchliessenMenu	= null;
	public MenuControl	m_MenuBearbeiten	= null;
	public MenuItemControl	m_KopierenMenu	= null;
	public MenuItemControl	m_AusschneidenMenu	= null;
	public MenuControl	m_SubmenuEinfuegen	= null;
	public MenuItemControl	m_EinfuegenPlainMenu	= null;
	public MenuItemControl	m_EinfuegenMenu	= null;
	public MenuItemControl	m_EinfuegenZitat	= null;
	public MenuControl	m_SubmenuTextbaustein	= null;
	public MenuItemControl	m_LinkEinfuegenMenu	= null;
	public MenuItemControl	m_BildEinfuegenMenu	= null;
	public MenuItemControl	m_FormatierungZurueckSeparator	= null;
	public MenuControl	m_SubmenuFormat	= null;
	public MenuItemControl	m_FormatSchrift	= null;
	public MenuItemControl	m_FormatAbsatz	= null;
	public MenuItemControl	m_FormatAlle	= null;
	public MenuControl	m_MenuSicherheit	= null;
	public CheckMenuItemControl	m_LesebestaetigungMenu	= null;
	public CheckMenuItemControl	m_SignierenMenu	= null;
	public CheckMenuItemControl	m_EncryptMenu	= null;
	public MenuControl	m_MenuAnzeigen	= null;
	public MenuItemControl	m_MenuAnzeigenAkte	= null;
	public MenuControl	m_MenuAnzeigenPersonMenu	= null;
	public MenuControl	m_MenuAnrufen	= null;
	public MenuControl	m_MenuEinstellungen	= null;
	public MenuControl	m_SprachMenu	= null;
	public CheckMenuItemControl	m_SprachKeine	= null;
	public CheckMenuItemControl	m_SprachDE	= null;
	public CheckMenuItemControl	m_SprachEN	= null;
	public MenuItemControl	m_MenuConfig	= null;
	public ComponentControl	m_Toolbar	= null;
	public ComponentControl	m_ToPanel	= null;
	public FlowPaneControl	m_ToFlowPane	= null;
	public ComponentControl	m_CCPanel	= null;
	public FlowPaneControl	m_CCFlowPane	= null;
	public ComponentControl	m_BCCPanel	= null;
	public FlowPaneControl	m_BCCFlowPane	= null;
	public ComponentControl	m_AbsPanel	= null;
	/**
	 * The sender link wrapper is the only HyperlinkControl. customInit sets its images through the
	 * same SetImage-style calls that the buttons use.
	 */
	public HyperlinkControl	m_AbsenderLink	= null;
	public ComponentControl	m_BetreffPanel	= null;
	/**
	 * The subject field is wrapped in a TextEditControl, and is the only text input this class
	 * exposes.
	 */
	public TextEditControl	m_SubjectEdit	= null;
	public ButtonControl	m_SendenButton	= null;
	public ImageControl	m_SendenImage	= null;
	public ButtonControl	m_SignButton	= null;
	public ButtonControl	m_EncryptButton	= null;
	public ButtonControl	m_LesebestaetigungButton	= null;
	public ButtonControl	m_PrintButton	= null;
	public ComponentControl	m_Anchor	= null;
	public StackControl	m_Stack	= null;
	public ComponentControl	m_HtmlReader	= null;
	public ComponentControl	m_VorschauPane	= null;
	public ComponentControl	m_ScrollPane	= null;
	/**
	 * The preview slider wrapper is public, so it is up to callers to connect the slider to
	 * whatever it controls.
	 */
	public SliderControl	m_VorschauSlider	= null;
	public ComponentControl	m_AnhangPane	= null;
	/**
	 * The attachment flow wrapper wraps the same FlowPane whose wrap length customInit binds.
	 */
	public FlowPaneControl	m_AnhangFlow	= null;

}
