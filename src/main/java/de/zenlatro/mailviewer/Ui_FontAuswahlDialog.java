/*
 * Wraps the nodes of an FXML dialog layout in control objects. FXMLLoader injects the Fx fields
 * and then calls initialize, which wraps each node and builds the font table; the public fields
 * stay null until then.
 */
package de.zenlatro.mailviewer;

import de.zenlatro.fx.control.ButtonControl;
import de.zenlatro.fx.control.ComponentControl;
import de.zenlatro.fx.control.LabelControl;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.layout.AnchorPane;

public class Ui_FontAuswahlDialog
{
    /**
     * Reads FxFontList, so it only works after injection, which is why initialize calls it last.
     */
    private void customInit()
    {
    	m_font_list = new AuswahlFontNameTable(this.FxFontList);
    }

    public AuswahlFontNameTable m_font_list=null;
    public ComponentControl m_Toolbar=null;
    public LabelControl m_HinweisLabel=null;
    public LabelControl m_InfoLabel=null;
    public ComponentControl m_FontList=null;
    public ButtonControl m_CancelButton=null;
    public ButtonControl m_OkButton=null;

    
    @FXML
    private AnchorPane FxToolbar;
    @FXML
    private Label FxHinweisLabel;
    @FXML
    private Label FxInfoLabel;
    @FXML
    private TableView<?> FxFontList;
    @FXML
    private Button FxCancelButton;
    @FXML
    private Button FxOkButton;

    @FXML
    void initialize()
    {
        m_Toolbar = new ComponentControl(FxToolbar);
        m_HinweisLabel = new LabelControl(FxHinweisLabel);
        m_InfoLabel = new LabelControl(FxInfoLabel);
        m_FontList = new ComponentControl(FxFontList);
        m_CancelButton = new ButtonControl(FxCancelButton);
        m_OkButton = new ButtonControl(FxOkButton);
        
        // Fills m_font_list last, after the plain wrappers exist.
        customInit();
    }
}
