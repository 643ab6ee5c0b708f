/*
 * Binds the controls of a settings form, injected by FXMLLoader from a layout file, to wrapper
 * objects that the rest of the program reads and writes through public fields. FXMLLoader fills
 * each @FXML field by matching its fx:id and then calls initialize. initialize wraps every node in
 * the matching control class and runs customInit as its last step. Until initialize has run, every
 * public m_ field is null, so callers may use them only after the layout has been loaded.
 */
package de.zenlatro.mailviewer;

import de.zenlatro.fx.control.ButtonControl;
import de.zenlatro.fx.control.CheckBoxControl;
import de.zenlatro.fx.control.ColorPickerControl;
import de.zenlatro.fx.control.ComboControl;
import de.zenlatro.fx.control.ComponentControl;
import de.zenlatro.fx.control.DoubleSpinnerControl;
import de.zenlatro.fx.control.IntegerSpinnerControl;
import de.zenlatro.fx.control.ItemListControl;
import de.zenlatro.fx.control.TabControl;
import de.zenlatro.fx.control.TabPaneControl;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.Spinner;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;

public class Ui_EinstellungLokal
{
    /**
     * This is a hook for setup that needs the wrappers; initialize calls it last, so every m_
     * field is already set when it runs and code placed here may use any of them.
     */
    private void customInit()
    {
    	
    }

    /**
     * Public wrapper fields, one per injected node; each starts as null and is assigned in
     * initialize, so code that reaches the controller before loading has finished sees null here.
     */
    public TabPaneControl m_TabPane=null;
    public TabControl m_StylePage=null;
    public ComboControl m_InternCombo=null;
    public ComboControl m_AusgangCombo=null;
    /**
     * Line height is a double while paragraph spacing and font size are integers, which is why
     * these fields use different spinner wrapper types.
     */
    public DoubleSpinnerControl m_InternZeilenHoehe=null;
    public IntegerSpinnerControl m_InternVorAbsatz=null;
    public IntegerSpinnerControl m_InternSchriftGroesse=null;
    public DoubleSpinnerControl m_AusgangZeilenHohe=null;
    public IntegerSpinnerControl m_AusgangVorAbsatz=null;
    public IntegerSpinnerControl m_AusgangSchriftGroesse=null;
    public ComboControl m_AusgangSchrift=null;
    public ComboControl m_InternSchrift=null;
    /**
     * The outgoing and internal text colors each get a ColorPickerControl; m_IntenTextColor is
     * paired with the node IntenTextColor.
     */
    public ColorPickerControl m_AusgangTextColor=null;
    public ColorPickerControl m_IntenTextColor=null;
    public ComboControl m_MailViewerUseCombo=null;
    public CheckBoxControl m_CloseSendCheck=null;
    public CheckBoxControl m_SignWennMoeglich=null;
    public CheckBoxControl m_CryptWennMoeglich=null;
    public CheckBoxControl m_SchnellEinfuegenCheck=null;
    public CheckBoxControl m_RenderLCDCheck=null;
    /**
     * m_LinkList with the three link buttons forms one group, and m_TextBauList with its five
     * buttons another; this class only wraps these buttons and attaches no handlers to them.
     */
    public ItemListControl m_LinkList=null;
    public ButtonControl m_LinkEditButton=null;
    public ButtonControl m_LinkDeleteButton=null;
    public ButtonControl m_LinkNeuButton=null;
    public ComboControl m_LangCombo=null;
    /**
     * MerkWordList is a TextArea but is wrapped as a plain ComponentControl rather than a text
     * control type.
     */
    public ComponentControl m_MerkWordList=null;
    public ItemListControl m_TextBauList=null;
    public ButtonControl m_TextbauNeu=null;
    public ButtonControl m_TextbauBearbeiten=null;
    public ButtonControl m_TextbauLoeschen=null;
    public ButtonControl m_TextBauCopy=null;
    public ButtonControl m_TextBauDefault=null;
    public ButtonControl m_Abbruch=null;
    public ButtonControl m_Uebernehmen=null;
    public ButtonControl m_VorschauMailViewer=null;

    
    /**
     * FXMLLoader sets these private targets by name, so each field name must equal an fx:id in the
     * layout; a field with no match stays null, and initialize then passes null to its wrapper.
     */
    @FXML
    private TabPane FxTabPane;
    @FXML
    private Tab FxStylePage;
    @FXML
    private ComboBox<?> InternCombo;
    @FXML
    private ComboBox<?> AusgangCombo;
    /**
     * These Spinner fields are raw types; the Double or Int suffix of each fx:id shows which
     * spinner wrapper initialize uses for it.
     */
    @FXML
    private Spinner InternZeilenHoeheDouble;
    @FXML
    private Spinner InternVorAbsatzInt;
    @FXML
    private Spinner InternSchriftGroesseInt;
    @FXML
    private Spinner AusgangZeilenHoheDouble;
    @FXML
    private Spinner AusgangVorAbsatzInt;
    @FXML
    private Spinner AusgangSchriftGroesseInt;
    @FXML
    private ComboBox<?> AusgangSchrift;
    @FXML
    private ComboBox<?> InternSchrift;
    @FXML
    private ColorPicker AusgangTextColor;
    @FXML
    private ColorPicker IntenTextColor;
    @FXML
    private ComboBox<?> MailViewerUseCombo;
    @FXML
    private CheckBox CloseSendCheck;
    @FXML
    private CheckBox SignWennMoeglich;
    @FXML
    private CheckBox CryptWennMoeglich;
    @FXML
    private CheckBox SchnellEinfuegenCheck;
    @FXML
    private CheckBox RenderLCDCheck;
    @FXML
    private ListView<?> LinkList;
    @FXML
    private Button FxLinkEditButton;
    @FXML
    private Button FxLinkDeleteButton;
    @FXML
    private Button FxLinkNeuButton;
    @FXML
    private ComboBox<?> LangCombo;
    @FXML
    private TextArea MerkWordList;
    @FXML
    private ListView<?> FxTextBauList;
    @FXML
    private Button TextbauNeu;
    @FXML
    private Button TextbauBearbeiten;
    @FXML
    private Button TextbauLoeschen;
    @FXML
    private Button TextBauCopy;
    @FXML
    private Button TextBauDefault;
    @FXML
    private Button Abbruch;
    @FXML
    private Button Uebernehmen;
    @FXML
    private Button VorschauMailViewer;

    @FXML
    void initialize()
    {
        m_TabPane = new TabPaneControl(FxTabPane);
        m_StylePage = new TabControl(FxStylePage);
        m_InternCombo = new ComboControl(InternCombo);
        m_AusgangCombo = new ComboControl(AusgangCombo);
        // The fx:ids ending in Double go to DoubleSpinnerControl and those ending in Int go to
        // IntegerSpinnerControl.
        m_InternZeilenHoehe = new DoubleSpinnerControl(InternZeilenHoeheDouble);
        m_InternVorAbsatz = new IntegerSpinnerControl(InternVorAbsatzInt);
        m_InternSchriftGroesse = new IntegerSpinnerControl(InternSchriftGroesseInt);
        m_AusgangZeilenHohe = new DoubleSpinnerControl(AusgangZeilenHoheDouble);
        m_AusgangVorAbsatz = new IntegerSpinnerControl(AusgangVorAbsatzInt);
        m_AusgangSchriftGroesse = new IntegerSpinnerControl(AusgangSchriftGroesseInt);
        m_AusgangSchrift = new ComboControl(AusgangSchrift);
        m_InternSchrift = new ComboControl(InternSchrift);
        m_AusgangTextColor = new ColorPickerControl(AusgangTextColor);
        m_IntenTextColor = new ColorPickerControl(IntenTextColor);
        m_MailViewerUseCombo = new ComboControl(MailViewerUseCombo);
        m_CloseSendCheck = new CheckBoxControl(CloseSendCheck);
        m_SignWennMoeglich = new CheckBoxControl(SignWennMoeglich);
        m_CryptWennMoeglich = new CheckBoxControl(CryptWennMoeglich);
        m_SchnellEinfuegenCheck = new CheckBoxControl(SchnellEinfuegenCheck);
        m_RenderLCDCheck = new CheckBoxControl(RenderLCDCheck);
        // ItemListControl is the untyped list wrapper, used for both the link list and the text
        // block list.
        m_LinkList = new ItemListControl(LinkList);
        m_LinkEditButton = new ButtonControl(FxLinkEditButton);
        m_LinkDeleteButton = new ButtonControl(FxLinkDeleteButton);
        m_LinkNeuButton = new ButtonControl(FxLinkNeuButton);
        m_LangCombo = new ComboControl(LangCombo);
        m_MerkWordList = new ComponentControl(MerkWordList);
        m_TextBauList = new ItemListControl(FxTextBauList);
        m_TextbauNeu = new ButtonControl(TextbauNeu);
        m_TextbauBearbeiten = new ButtonControl(TextbauBearbeiten);
        m_TextbauLoeschen = new ButtonControl(TextbauLoeschen);
        m_TextBauCopy = new ButtonControl(TextBauCopy);
        m_TextBauDefault = new ButtonControl(TextBauDefault);
        m_Abbruch = new ButtonControl(Abbruch);
        m_Uebernehmen = new ButtonControl(Uebernehmen);
        m_VorschauMailViewer = new ButtonControl(VorschauMailViewer);
        
        // This runs after every wrapper above exists; calling it earlier would hand it null m_
        // fields.
        customInit();
    }
}
