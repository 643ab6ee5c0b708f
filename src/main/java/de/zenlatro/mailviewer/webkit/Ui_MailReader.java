/*
 * Builds the widget layer of a mail reader window from an FXML layout. FXMLLoader injects every
 * @FXML field and then calls initialize(). initialize() wraps each injected JavaFX node in a
 * matching project control wrapper and stores it in a public m_ field, then calls customInit() to
 * set button icons and tooltips, hide the read-receipt panel and make the attachment area wrap.
 * Other code works through the public m_ wrappers or through the three getters that return raw
 * nodes. Both stay null until loading has finished.
 */
package de.zenlatro.mailviewer.webkit;

import de.zenlatro.core.persistent.hilfsklassen.ZenlatroIcon;
import de.zenlatro.fx.control.ButtonControl;
import de.zenlatro.fx.control.CheckMenuItemControl;
import de.zenlatro.fx.control.ComponentControl;
import de.zenlatro.fx.control.FlowPaneControl;
import de.zenlatro.fx.control.HyperlinkControl;
import de.zenlatro.fx.control.LabelControl;
import de.zenlatro.fx.control.MenuControl;
import de.zenlatro.fx.control.MenuItemControl;
import de.zenlatro.fx.control.SliderControl;
import de.zenlatro.fx.control.StackControl;
import de.zenlatro.fx.util.ImageCache;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Slider;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;

public class Ui_MailReader
{
  /**
   * Reply button icons in four states: regular, hover, pressed and disabled. Each is loaded from
   * an SVG path and given presentation size 28,21. SetPresentationSize is chained, so it returns
   * the icon that the final field stores. Being static, the icons are created once at class
   * initialization and shared by every reader instance.
   */
  static public final ZenlatroIcon ANTWORT_REGULAR_ICON = new ZenlatroIcon("tool/MailAntwortRegular.svg").SetPresentationSize(28,21);
  static public final ZenlatroIcon ANTWORT_HOVER_ICON = new ZenlatroIcon("tool/MailAntwortHover.svg").SetPresentationSize(28,21);
  static public final ZenlatroIcon ANTWORT_PRESSED_ICON = new ZenlatroIcon("tool/MailAntwortPressed.svg").SetPresentationSize(28,21);
  static public final ZenlatroIcon ANTWORT_DISABLED_ICON = new ZenlatroIcon("tool/MailAntwortDisabled.svg").SetPresentationSize(28,21);
  
  /**
   * Forward button icons, with the same four states and the same 28,21 presentation size as the
   * reply set. customInit assigns them to m_Weiter.
   */
  static public final ZenlatroIcon WEITER_REGULAR_ICON = new ZenlatroIcon("tool/MailWeiterRegular.svg").SetPresentationSize(28,21);
  static public final ZenlatroIcon WEITER_HOVER_ICON = new ZenlatroIcon("tool/MailWeiterHover.svg").SetPresentationSize(28,21);
  static public final ZenlatroIcon WEITER_PRESSED_ICON = new ZenlatroIcon("tool/MailWeiterPressed.svg").SetPresentationSize(28,21);
  static public final ZenlatroIcon WEITER_DISABLED_ICON = new ZenlatroIcon("tool/MailWeiterDisabled.svg").SetPresentationSize(28,21);
  
  /**
   * Reply-to-all icons, assigned to m_AntwortAlle in customInit. They keep the same 28,21 size as
   * the other two sets.
   */
  static public final ZenlatroIcon ANTWORT_ALLE_REGULAR_ICON = new ZenlatroIcon("tool/MailAntwortAlleRegular.svg").SetPresentationSize(28,21);
  static public final ZenlatroIcon ANTWORT_ALLE_HOVER_ICON = new ZenlatroIcon("tool/MailAntwortAlleHover.svg").SetPresentationSize(28,21);
  static public final ZenlatroIcon ANTWORT_ALLE_PRESSED_ICON = new ZenlatroIcon("tool/MailAntwortAllePressed.svg").SetPresentationSize(28,21);
  static public final ZenlatroIcon ANTWORT_ALLE_DISABLED_ICON = new ZenlatroIcon("tool/MailAntwortAlleDisabled.svg").SetPresentationSize(28,21);
  
  
  @FXML // fx:id="FxMenubar"
  private MenuBar FxMenubar; // Value injected by FXMLLoader

  @FXML // fx:id="MenuMail"
  private Menu MenuMail; // Value injected by FXMLLoader

  @FXML // fx:id="DruckenMenu"
  private MenuItem DruckenMenu; // Value injected by FXMLLoader

  @FXML // fx:id="MailAntwortParent"
  private Menu MailAntwortParent; // Value injected by FXMLLoader

  @FXML // fx:id="MenuAntwort"
  private MenuItem MenuAntwort; // Value injected by FXMLLoader

  @FXML // fx:id="MenuAntwortAuswahl"
  private MenuItem MenuAntwortAuswahl; // Value injected by FXMLLoader

  @FXML // fx:id="MenuAntwortOhne"
  private MenuItem MenuAntwortOhne; // Value injected by FXMLLoader

  @FXML // fx:id="MailAntwortAlleParent"
  private Menu MailAntwortAlleParent; // Value injected by FXMLLoader

  @FXML // fx:id="MenuAntwortAlle"
  private MenuItem MenuAntwortAlle; // Value injected by FXMLLoader

  @FXML // fx:id="MenuAntwortAlleAuswahl"
  private MenuItem MenuAntwortAlleAuswahl; // Value injected by FXMLLoader

  @FXML // fx:id="MenuAntwortAlleOhne"
  private MenuItem MenuAntwortAlleOhne; // Value injected by FXMLLoader

  @FXML // fx:id="MailWeiterleitenParent"
  private Menu MailWeiterleitenParent; // Value injected by FXMLLoader

  @FXML // fx:id="MenuWeiterleitenEml"
  private MenuItem MenuWeiterleitenEml; // Value injected by FXMLLoader

  @FXML // fx:id="MenuWeiterleitenInline"
  private MenuItem MenuWeiterleitenInline; // Value injected by FXMLLoader

  @FXML // fx:id="MenuWeiterEmlMenu"
  private Menu MenuWeiterEmlMenu; // Value injected by FXMLLoader

  @FXML // fx:id="MenuWeiterleitenEmlMit"
  private MenuItem MenuWeiterleitenEmlMit; // Value injected by FXMLLoader

  /**
   * The spelling of this name must match its fx:id exactly, and the m_ wrapper field keeps the
   * same spelling. Renaming one of the three alone would break injection or the code that uses the
   * wrapper.
   */
  @FXML // fx:id="MenuWeiterrleitenEmlOhne"
  private MenuItem MenuWeiterrleitenEmlOhne; // Value injected by FXMLLoader

  @FXML // fx:id="MenuWeiterInlineMenu"
  private Menu MenuWeiterInlineMenu; // Value injected by FXMLLoader

  @FXML // fx:id="MenuWeiterleitenInlineMit"
  private MenuItem MenuWeiterleitenInlineMit; // Value injected by FXMLLoader

  @FXML // fx:id="MenuWeiterleitenInlineOhne"
  private MenuItem MenuWeiterleitenInlineOhne; // Value injected by FXMLLoader

  @FXML // fx:id="SchliessenMenu"
  private MenuItem SchliessenMenu; // Value injected by FXMLLoader

  @FXML // fx:id="MenuAnsicht"
  private Menu MenuAnsicht; // Value injected by FXMLLoader

  /**
   * These three items are CheckMenuItems, so they carry a selected state. initialize() wraps them
   * in CheckMenuItemControl rather than MenuItemControl.
   */
  @FXML // fx:id="MenuBilder"
  private CheckMenuItem MenuBilder; // Value injected by FXMLLoader

  @FXML // fx:id="MenuExtBilder"
  private CheckMenuItem MenuExtBilder; // Value injected by FXMLLoader

  @FXML // fx:id="MenuEinfachAnsicht"
  private CheckMenuItem MenuEinfachAnsicht; // Value injected by FXMLLoader

  @FXML // fx:id="MenuAnzeigen"
  private Menu MenuAnzeigen; // Value injected by FXMLLoader

  @FXML // fx:id="MenuAnzeigenAkte"
  private MenuItem MenuAnzeigenAkte; // Value injected by FXMLLoader

  @FXML // fx:id="MenuAnzeigenPersonMenu"
  private Menu MenuAnzeigenPersonMenu; // Value injected by FXMLLoader

  @FXML // fx:id="MenuAnrufen"
  private Menu MenuAnrufen; // Value injected by FXMLLoader

  @FXML // fx:id="MenuEinstellungen"
  private Menu MenuEinstellungen; // Value injected by FXMLLoader

  @FXML // fx:id="FxMenuConfig"
  private MenuItem FxMenuConfig; // Value injected by FXMLLoader

  /**
   * Despite the name, this node is a VBox. GetContentVBox() hands it out directly.
   */
  @FXML // fx:id="FxToolbar"
  private VBox FxToolbar; // Value injected by FXMLLoader

  @FXML // fx:id="FxAbsPanel"
  private HBox FxAbsPanel; // Value injected by FXMLLoader

  /**
   * customInit gives this sender hyperlink PNG images from ImageCache, unlike the SVG icons used
   * for the buttons.
   */
  @FXML // fx:id="FxAbsenderLink"
  private Hyperlink FxAbsenderLink; // Value injected by FXMLLoader

  @FXML // fx:id="FxAntwort"
  private Button FxAntwort; // Value injected by FXMLLoader

  @FXML // fx:id="FxAntwortAlle"
  private Button FxAntwortAlle; // Value injected by FXMLLoader

  @FXML // fx:id="FxWeiter"
  private Button FxWeiter; // Value injected by FXMLLoader

  @FXML // fx:id="FxPrint"
  private Button FxPrint; // Value injected by FXMLLoader

  @FXML // fx:id="FxSicherheitPanel"
  private HBox FxSicherheitPanel; // Value injected by FXMLLoader

  @FXML // fx:id="FxSicherheitFlowPane"
  private FlowPane FxSicherheitFlowPane; // Value injected by FXMLLoader

  @FXML // fx:id="FxSignLabel"
  private Label FxSignLabel; // Value injected by FXMLLoader

  @FXML // fx:id="FxEncryptLabel"
  private Label FxEncryptLabel; // Value injected by FXMLLoader

  @FXML // fx:id="FxToPanel"
  private HBox FxToPanel; // Value injected by FXMLLoader

  @FXML // fx:id="FxToFlowPane"
  private FlowPane FxToFlowPane; // Value injected by FXMLLoader

  @FXML // fx:id="FxCCPanel"
  private HBox FxCCPanel; // Value injected by FXMLLoader

  @FXML // fx:id="FxCCFlowPane"
  private FlowPane FxCCFlowPane; // Value injected by FXMLLoader

  @FXML // fx:id="FxBCCPanel"
  private HBox FxBCCPanel; // Value injected by FXMLLoader

  @FXML // fx:id="FxBCCFlowPane"
  private FlowPane FxBCCFlowPane; // Value injected by FXMLLoader

  @FXML // fx:id="FxBetreffPanel"
  private HBox FxBetreffPanel; // Value injected by FXMLLoader

  @FXML // fx:id="FxSubjectLabel"
  private Label FxSubjectLabel; // Value injected by FXMLLoader

  @FXML // fx:id="FxDatumLabel"
  private Label FxDatumLabel; // Value injected by FXMLLoader

  /**
   * customInit hides this read-receipt panel and takes it out of layout at startup. Whatever later
   * shows it has to reverse both settings.
   */
  @FXML // fx:id="FxLesebestaetigungPanel"
  private HBox FxLesebestaetigungPanel; // Value injected by FXMLLoader

  @FXML // fx:id="FxLesebestaetigungMeldung"
  private Label FxLesebestaetigungMeldung; // Value injected by FXMLLoader

  @FXML // fx:id="FxLesebestaetigungSenden"
  private Button FxLesebestaetigungSenden; // Value injected by FXMLLoader

  @FXML // fx:id="FxLesebestaetigungIgnorieren"
  private Button FxLesebestaetigungIgnorieren; // Value injected by FXMLLoader

  @FXML // fx:id="FxAnchor"
  private AnchorPane FxAnchor; // Value injected by FXMLLoader

  @FXML // fx:id="FxStack"
  private StackPane FxStack; // Value injected by FXMLLoader

  /**
   * This is a WebView that renders the mail body. GetWebView() returns it, and initialize() wraps
   * it only in a generic ComponentControl.
   */
  @FXML // fx:id="FxHtmlEditor"
  private WebView FxHtmlEditor; // Value injected by FXMLLoader

  @FXML // fx:id="FxVorschauPane"
  private AnchorPane FxVorschauPane; // Value injected by FXMLLoader

  @FXML // fx:id="FxScrollPane"
  private ScrollPane FxScrollPane; // Value injected by FXMLLoader

  @FXML // fx:id="FxVorschauSlider"
  private Slider FxVorschauSlider; // Value injected by FXMLLoader

  @FXML // fx:id="FxAnhangPane"
  private AnchorPane FxAnhangPane; // Value injected by FXMLLoader

  /**
   * customInit binds the wrap length of this attachment FlowPane to its own width.
   */
  @FXML // fx:id="FxAnhangFlow"
  private FlowPane FxAnhangFlow; // Value injected by FXMLLoader

  /**
   * Returns the raw injected node, not its wrapper. It is null until FXMLLoader has injected the
   * fields.
   */
  public WebView GetWebView()
  {
    return FxHtmlEditor;
  }
  
  /**
   * Returns FxToolbar, the VBox injected under that fx:id. Like the other getters, it is null
   * before loading.
   */
  public VBox GetContentVBox()
  {
    return FxToolbar;
  }
  
  /**
   * Returns the raw top-level mail Menu rather than m_MenuMail, so callers can work with the
   * JavaFX API directly.
   */
  public Menu GetMailMenu()
  {
    return MenuMail;
  }
  
  /**
   * Reads the m_ wrapper fields, so it must run only after initialize() has assigned all of them.
   * Called any earlier, the first m_Print access would throw a NullPointerException. Its only
   * caller is the end of initialize().
   */
  private void customInit()
  {
    // The print button borrows its four icon states from Ui_MailEditor's static fields, so the
    // reader and the editor show the same printer images.
    m_Print.SetImage(Ui_MailEditor.DRUCKER_REGULAR_ICON);
    m_Print.SetHooverImage(Ui_MailEditor.DRUCKER_HOVER_ICON);
    m_Print.SetPressedImage(Ui_MailEditor.DRUCKER_PRESSED_ICON);
    m_Print.SetDisabledImage(Ui_MailEditor.DRUCKER_DISABLED_ICON);
    m_Print.SetToolTip("Druckt den Inhalt der Mail");
    
    // Every toolbar button gets all four image states, so the disabled look comes from a dedicated
    // icon and not from default dimming of the regular one.
    m_Antwort.SetImage(ANTWORT_REGULAR_ICON);
    m_Antwort.SetHooverImage(ANTWORT_HOVER_ICON);
    m_Antwort.SetPressedImage(ANTWORT_PRESSED_ICON);
    m_Antwort.SetDisabledImage(ANTWORT_DISABLED_ICON);
    m_Antwort.SetToolTip("Antwort an Absender");
    
    m_AntwortAlle.SetImage(ANTWORT_ALLE_REGULAR_ICON);
    m_AntwortAlle.SetHooverImage(ANTWORT_ALLE_HOVER_ICON);
    m_AntwortAlle.SetPressedImage(ANTWORT_ALLE_PRESSED_ICON);
    m_AntwortAlle.SetDisabledImage(ANTWORT_ALLE_DISABLED_ICON);
    m_AntwortAlle.SetToolTip("Antwort an alle");

    m_Weiter.SetImage(WEITER_REGULAR_ICON);
    m_Weiter.SetHooverImage(WEITER_HOVER_ICON);
    m_Weiter.SetPressedImage(WEITER_PRESSED_ICON);
    m_Weiter.SetDisabledImage(WEITER_DISABLED_ICON);
    m_Weiter.SetToolTip("Weiterleiten der Mail"); 
   
    // The sender link uses the same PNG for hover and pressed, and it gets no disabled image. This
    // differs from the four-state setup of the buttons above.
    m_AbsenderLink.SetImage(ImageCache.GetPngImage("bracket_12_close.png"));
    m_AbsenderLink.SetHooverImage(ImageCache.GetPngImage("bracket_12_bottom.png"));
    m_AbsenderLink.SetPressedImage(ImageCache.GetPngImage("bracket_12_bottom.png"));
    m_AbsenderLink.SetToolTip("Absender dieser Mail");

    // Both calls are needed. setVisible(false) alone would still reserve the panel's height in the
    // parent layout, while setManaged(false) removes it from layout so the rows below move up.
    FxLesebestaetigungPanel.setManaged(false);
    FxLesebestaetigungPanel.setVisible(false);
    
    // Binding prefWrapLength to the current width makes the horizontal FlowPane wrap attachment
    // entries at the visible edge. Resizing the window re-flows them. While the binding is active,
    // calling setPrefWrapLength directly throws a RuntimeException, so the binding must be removed
    // before any manual value is set.
    FxAnhangFlow.prefWrapLengthProperty().bind( FxAnhangFlow.widthProperty() );
    
  }
 
  @FXML // This method is called by the FXMLLoader when initialization is complete
  void initialize() 
  {
    // The MenuBar has no specific wrapper here, so it gets a generic ComponentControl. The same
    // holds for the panels, the anchors, the WebView and the ScrollPane below.
    m_Menubar = new ComponentControl(FxMenubar);
    m_MenuMail = new MenuControl(MenuMail);
    m_DruckenMenu = new MenuItemControl(DruckenMenu);
    m_MailAntwortParent = new MenuControl(MailAntwortParent);
    m_MenuAntwort = new MenuItemControl(MenuAntwort);
    m_MenuAntwortAuswahl = new MenuItemControl(MenuAntwortAuswahl);
    m_MenuAntwortOhne = new MenuItemControl(MenuAntwortOhne);
    m_MailAntwortAlleParent = new MenuControl(MailAntwortAlleParent);
    m_MenuAntwortAlle = new MenuItemControl(MenuAntwortAlle);
    m_MenuAntwortAlleAuswahl = new MenuItemControl(MenuAntwortAlleAuswahl);
    m_MenuAntwortAlleOhne = new MenuItemControl(MenuAntwortAlleOhne);
    m_MailWeiterleitenParent = new MenuControl(MailWeiterleitenParent);
    m_MenuWeiterleitenEml = new MenuItemControl(MenuWeiterleitenEml);
    m_MenuWeiterleitenInline = new MenuItemControl(MenuWeiterleitenInline);
    m_MenuWeiterEmlMenu = new MenuControl(MenuWeiterEmlMenu);
    m_MenuWeiterleitenEmlMit = new MenuItemControl(MenuWeiterleitenEmlMit);
    // The wrapper field keeps the same spelling as the injected field, so the two names stay in
    // step.
    m_MenuWeiterrleitenEmlOhne = new MenuItemControl(MenuWeiterrleitenEmlOhne);
    m_MenuWeiterInlineMenu = new MenuControl(MenuWeiterInlineMenu);
    m_MenuWeiterleitenInlineMit = new MenuItemControl(MenuWeiterleitenInlineMit);
    m_MenuWeiterleitenInlineOhne = new MenuItemControl(MenuWeiterleitenInlineOhne);
    m_SchliessenMenu = new MenuItemControl(SchliessenMenu);
    m_MenuAnsicht = new MenuControl(MenuAnsicht);
    m_MenuBilder = new CheckMenuItemControl(MenuBilder);
    m_MenuExtBilder = new CheckMenuItemControl(MenuExtBilder);
    m_MenuEinfachAnsicht = new CheckMenuItemControl(MenuEinfachAnsicht);
    m_MenuAnzeigen = new MenuControl(MenuAnzeigen);
    m_MenuAnzeigenAkte = new MenuItemControl(MenuAnzeigenAkte);
    m_MenuAnzeigenPersonMenu = new MenuControl(MenuAnzeigenPersonMenu); 
    m_MenuAnrufen = new MenuControl(MenuAnrufen);
    m_MenuEinstellungen = new MenuControl(MenuEinstellungen);
    m_MenuConfig = new MenuItemControl(FxMenuConfig);
    m_Toolbar = new ComponentControl(FxToolbar);
    m_AbsPanel = new ComponentControl(FxAbsPanel);
    m_AbsenderLink = new HyperlinkControl(FxAbsenderLink);
    m_Antwort = new ButtonControl(FxAntwort);
    m_AntwortAlle = new ButtonControl(FxAntwortAlle);
    m_Weiter = new ButtonControl(FxWeiter);
    m_Print = new ButtonControl(FxPrint);
    m_SicherheitPanel = new ComponentControl(FxSicherheitPanel);
    // The To, CC, BCC, security and attachment containers are FlowPanes, so they get
    // FlowPaneControl, which is the wrapper type for holding a row of child entries.
    m_SicherheitFlowPane = new FlowPaneControl(FxSicherheitFlowPane);
    m_SignLabel = new LabelControl(FxSignLabel);
    m_EncryptLabel = new LabelControl(FxEncryptLabel);
    m_ToPanel = new ComponentControl(FxToPanel);
    m_ToFlowPane = new FlowPaneControl(FxToFlowPane);
    m_CCPanel = new ComponentControl(FxCCPanel);
    m_CCFlowPane = new FlowPaneControl(FxCCFlowPane);
    m_BCCPanel = new ComponentControl(FxBCCPanel);
    m_BCCFlowPane = new FlowPaneControl(FxBCCFlowPane);
    m_BetreffPanel = new ComponentControl(FxBetreffPanel);
    m_SubjectLabel = new LabelControl(FxSubjectLabel);
    m_DatumLabel = new LabelControl(FxDatumLabel);
    m_LesebestaetigungPanel = new ComponentControl(FxLesebestaetigungPanel);
    m_LesebestaetigungMeldung = new LabelControl(FxLesebestaetigungMeldung);
    m_LesebestaetigungSenden = new ButtonControl(FxLesebestaetigungSenden);
    m_LesebestaetigungIgnorieren = new ButtonControl(FxLesebestaetigungIgnorieren);
    m_Anchor = new ComponentControl(FxAnchor);
    // FxStack is the only StackPane, and it is the only node wrapped in StackControl.
    m_Stack = new StackControl(FxStack);
    m_HtmlEditor = new ComponentControl(FxHtmlEditor);
    m_VorschauPane = new ComponentControl(FxVorschauPane);
    m_ScrollPane = new ComponentControl(FxScrollPane);
    // The preview slider gets its own SliderControl type, while the preview pane and scroll pane
    // around it use plain ComponentControl.
    m_VorschauSlider = new SliderControl(FxVorschauSlider);
    m_AnhangPane = new ComponentControl(FxAnhangPane);
    m_AnhangFlow = new FlowPaneControl(FxAnhangFlow);
    
    // Runs last, because customInit() uses m_Print, m_Antwort, m_AntwortAlle, m_Weiter and
    // m_AbsenderLink, which the lines above have just assigned.
    customInit();
    
  }
 
  /**
   * Public wrapper fields that other code reads and drives directly. Each is null until
   * initialize() runs and is assigned only there. Most take the name of the injected field with an
   * m_ prefix, except m_Menubar, m_MenuConfig, m_Toolbar and the other Fx-prefixed nodes, which
   * drop the Fx prefix.
   */
  public ComponentControl m_Menubar = null;
  public MenuControl m_MenuMail = null;
  public MenuItemControl m_DruckenMenu = null;
  public MenuControl m_MailAntwortParent = null;
  public MenuItemControl m_MenuAntwort = null;
  public MenuItemControl m_MenuAntwortAuswahl = null;
  public MenuItemControl m_MenuAntwortOhne = null;
  public MenuControl m_MailAntwortAlleParent = null;
  public MenuItemControl m_MenuAntwortAlle = null;
  public MenuItemControl m_MenuAntwortAlleAuswahl = null;
  public MenuItemControl m_MenuAntwortAlleOhne = null;
  public MenuControl m_MailWeiterleitenParent = null;
  public MenuItemControl m_MenuWeiterleitenEml = null;
  public MenuItemControl m_MenuWeiterleitenInline = null;
  public MenuControl m_MenuWeiterEmlMenu = null;
  public MenuItemControl m_MenuWeiterleitenEmlMit = null;
  public MenuItemControl m_MenuWeiterrleitenEmlOhne = null;
  public MenuControl m_MenuWeiterInlineMenu = null;
  public MenuItemControl m_MenuWeiterleitenInlineMit = null;
  public MenuItemControl m_MenuWeiterleitenInlineOhne = null;
  public MenuItemControl m_SchliessenMenu = null;
  public MenuControl m_MenuAnsicht = null;
  /**
   * These three wrappers are CheckMenuItemControl, matching the CheckMenuItem fields they wrap.
   */
  public CheckMenuItemControl m_MenuBilder = null;
  public CheckMenuItemControl m_MenuExtBilder = null;
  public CheckMenuItemControl m_MenuEinfachAnsicht = null;
  public MenuControl m_MenuAnzeigen = null;
  public MenuItemControl m_MenuAnzeigenAkte = null;
  public MenuControl m_MenuAnzeigenPersonMenu = null;
  public MenuControl m_MenuAnrufen = null;
  public MenuControl m_MenuEinstellungen = null;
  public MenuItemControl m_MenuConfig = null;
  public ComponentControl m_Toolbar = null;
  public ComponentControl m_AbsPanel = null;
  /**
   * This is a HyperlinkControl and not a ButtonControl, yet customInit still calls the same
   * SetImage, SetHooverImage, SetPressedImage and SetToolTip methods on it as on the buttons.
   */
  public HyperlinkControl m_AbsenderLink = null;
  public ButtonControl m_Antwort = null;
  public ButtonControl m_AntwortAlle = null;
  public ButtonControl m_Weiter = null;
  public ButtonControl m_Print = null;
  public ComponentControl m_SicherheitPanel = null;
  public FlowPaneControl m_SicherheitFlowPane = null;
  public LabelControl m_SignLabel = null;
  public LabelControl m_EncryptLabel = null;
  public ComponentControl m_ToPanel = null;
  public FlowPaneControl m_ToFlowPane = null;
  public ComponentControl m_CCPanel = null;
  public FlowPaneControl m_CCFlowPane = null;
  public ComponentControl m_BCCPanel = null;
  public FlowPaneControl m_BCCFlowPane = null;
  public ComponentControl m_BetreffPanel = null;
  public LabelControl m_SubjectLabel = null;
  public LabelControl m_DatumLabel = null;
  /**
   * Wraps the read-receipt panel that customInit hides. Use this wrapper or the raw node to make
   * the panel visible and managed again.
   */
  public ComponentControl m_LesebestaetigungPanel = null;
  public LabelControl m_LesebestaetigungMeldung = null;
  public ButtonControl m_LesebestaetigungSenden = null;
  public ButtonControl m_LesebestaetigungIgnorieren = null;
  public ComponentControl m_Anchor = null;
  /**
   * The only StackControl field. It wraps FxStack, which contains other content nodes.
   */
  public StackControl m_Stack = null;
  public ComponentControl m_HtmlEditor = null;
  public ComponentControl m_VorschauPane = null;
  public ComponentControl m_ScrollPane = null;
  public SliderControl m_VorschauSlider = null;
  public ComponentControl m_AnhangPane = null;
  /**
   * Wraps the attachment FlowPane whose wrap length is bound in customInit. It is the last field
   * initialize() assigns before customInit() runs.
   */
  public FlowPaneControl m_AnhangFlow = null;
}
