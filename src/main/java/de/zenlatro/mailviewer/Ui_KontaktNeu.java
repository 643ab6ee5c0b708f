/*
 * Binds the controls of a form for adding a contact to wrapper objects exposed as public fields.
 * FXMLLoader injects the @FXML nodes, initialize wraps each one, and customInit then adds a typed
 * list wrapper. The node FxMailAddressList ends up wrapped twice: once generically as
 * m_MailAddressList and once as m_kontakt_list_control. The typed wrapper renders
 * XMailKontaktUebernehmenParam items with display name, real name and address.
 */
package de.zenlatro.mailviewer;

import de.zenlatro.fx.control.ButtonControl;
import de.zenlatro.fx.control.ComponentControl;
import de.zenlatro.fx.control.ItemListControl;
import de.zenlatro.fx.control.LabelControl;
import de.zenlatro.fx.control.ProgressbarControl;
import de.zenlatro.fx.control.StackControl;
import de.zenlatro.fx.control.StringChoiceControl;
import de.zenlatro.fx.control.TextEditControl;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;

public class Ui_KontaktNeu {
	
	
	
    /**
     * Typed view of the address list; it stays null until customInit runs at the end of
     * initialize.
     */
    public XMailKontaktListControl m_kontakt_list_control=null;
    /**
     * This runs after initialize has built the other wrappers and after FXMLLoader has injected
     * FxMailAddressList, so the node passed here is already set.
     */
    private void customInit()
    {
    	m_kontakt_list_control = new XMailKontaktListControl(FxMailAddressList);
    }


    
    public ComponentControl m_Toolbar=null;
    public LabelControl m_HinweisLabel=null;
    public TextEditControl m_RealNameEdit=null;
    public StringChoiceControl m_String_CCBox=null;
    public TextEditControl m_AddressEdit=null;
    public LabelControl m_AddressLabel=null;
    public StackControl m_Stack=null;
    /**
     * Generic wrapper over the same ListView that m_kontakt_list_control uses, so both fields
     * refer to one node.
     */
    public ItemListControl m_MailAddressList=null;
    public ComponentControl m_ProgressPane=null;
    public ProgressbarControl m_ProgressBar=null;
    public LabelControl m_LeerText=null;
    public ButtonControl m_CancelButton=null;
    public ButtonControl m_OkButton=null;

    
    @FXML
    private AnchorPane FxToolbar;
    @FXML
    private Label FxHinweisLabel;
    @FXML
    private TextField FxRealNameEdit;
    @FXML
    private ChoiceBox<?> FxString_CCBox;
    @FXML
    private TextField FxAddressEdit;
    @FXML
    private Label FxAddressLabel;
    @FXML
    private StackPane FxStack;
    @FXML
    private ListView<?> FxMailAddressList;
    @FXML
    private AnchorPane FxProgressPane;
    @FXML
    private ProgressBar FxProgressBar;
    @FXML
    private Label FxLeerText;
    @FXML
    private Button FxCancelButton;
    @FXML
    private Button FxOkButton;

    @FXML
    void initialize()
    {
        m_Toolbar = new ComponentControl(FxToolbar);
        m_HinweisLabel = new LabelControl(FxHinweisLabel);
        m_RealNameEdit = new TextEditControl(FxRealNameEdit);
        m_String_CCBox = new StringChoiceControl(FxString_CCBox);
        m_AddressEdit = new TextEditControl(FxAddressEdit);
        m_AddressLabel = new LabelControl(FxAddressLabel);
        m_Stack = new StackControl(FxStack);
        m_MailAddressList = new ItemListControl(FxMailAddressList);
        m_ProgressPane = new ComponentControl(FxProgressPane);
        m_ProgressBar = new ProgressbarControl(FxProgressBar);
        m_LeerText = new LabelControl(FxLeerText);
        m_CancelButton = new ButtonControl(FxCancelButton);
        m_OkButton = new ButtonControl(FxOkButton);
        
        customInit();
    }
}
