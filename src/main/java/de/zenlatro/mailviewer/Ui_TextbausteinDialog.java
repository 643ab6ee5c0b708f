/*
 * Wraps the controls of a text block dialog, which FXMLLoader injects, in public control objects.
 * initialize builds an untyped wrapper for every node, then customInit adds typed combo wrappers
 * for the user and position combos. As a result, FxUserCombo and FxPosCombo each sit behind two
 * wrapper fields. The typed wrappers carry ZenlatroUID and MailTextBausteinConfig.Textpos values.
 */
package de.zenlatro.mailviewer;

import de.zenlatro.core.config.MailTextBausteinConfig;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.fx.control.AbstractComboControl;
import de.zenlatro.fx.control.ButtonControl;
import de.zenlatro.fx.control.ComboControl;
import de.zenlatro.fx.control.ImageControl;
import de.zenlatro.fx.control.TextAreaControl;
import de.zenlatro.fx.control.TextEditControl;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;

public class Ui_TextbausteinDialog {



    /**
     * This relies on FxUserCombo and FxPosCombo already being injected, which holds because
     * initialize calls it last.
     */
    private void customInit()
    {
		// The anonymous subclass adds no overrides, so this combo takes all its behavior from
		// AbstractComboControl, with ZenlatroUID as the item type.
		m_UserUidCombo = new AbstractComboControl<ZenlatroUID>(FxUserCombo)
		{
	
		};
		m_posCombo = new AbstractComboControl<MailTextBausteinConfig.Textpos>(FxPosCombo)
		{

		};
    }

    
    /**
     * Typed combo fields that stay null until customInit; they share their nodes with m_UserCombo
     * and m_PosCombo below.
     */
    public AbstractComboControl<ZenlatroUID> m_UserUidCombo=null;
    public AbstractComboControl<MailTextBausteinConfig.Textpos> m_posCombo=null;
    
    public ComboControl m_UserCombo=null;
    public ImageControl m_Avatar=null;
    public TextEditControl m_NameEdit=null;
    public TextEditControl m_KategorieEdit=null;
    public TextAreaControl m_BeschreibungArea=null;
    public TextAreaControl m_ScriptArea=null;
    public TextAreaControl m_BedingungArea=null;
    public ComboControl m_PosCombo=null;
    public ButtonControl m_CancelButton=null;
    public ButtonControl m_OkButton=null;

    
    @FXML
    private ComboBox<?> FxUserCombo;
    @FXML
    private ImageView FxAvatar;
    @FXML
    private TextField FxNameEdit;
    @FXML
    private TextField FxKategorieEdit;
    @FXML
    private TextArea FxBeschreibungArea;
    @FXML
    private TextArea FxScriptArea;
    @FXML
    private TextArea FxBedingungArea;
    @FXML
    private ComboBox<?> FxPosCombo;
    @FXML
    private Button FxCancelButton;
    @FXML
    private Button FxOkButton;

    @FXML
    void initialize()
    {
        m_UserCombo = new ComboControl(FxUserCombo);
        m_Avatar = new ImageControl(FxAvatar);
        m_NameEdit = new TextEditControl(FxNameEdit);
        m_KategorieEdit = new TextEditControl(FxKategorieEdit);
        m_BeschreibungArea = new TextAreaControl(FxBeschreibungArea);
        m_ScriptArea = new TextAreaControl(FxScriptArea);
        m_BedingungArea = new TextAreaControl(FxBedingungArea);
        m_PosCombo = new ComboControl(FxPosCombo);
        m_CancelButton = new ButtonControl(FxCancelButton);
        m_OkButton = new ButtonControl(FxOkButton);
        
        customInit();
    }
}
