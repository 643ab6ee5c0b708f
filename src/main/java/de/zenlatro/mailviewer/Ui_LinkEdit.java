/*
 * Wraps the two text fields and two buttons of a link editing dialog, which FXMLLoader injects, in
 * public control objects; initialize sets them before it calls customInit.
 */
package de.zenlatro.mailviewer;

import de.zenlatro.fx.control.ButtonControl;
import de.zenlatro.fx.control.TextEditControl;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

public class Ui_LinkEdit {
	



	/**
	 * initialize calls this last, so all four m_ fields are already set when it runs.
	 */
	private void customInit()
    {
		

    }

    
    
    public TextEditControl m_BezeichnungEdit=null;
    public TextEditControl m_LinkEdit=null;
    public ButtonControl m_AbbruchButton=null;
    public ButtonControl m_OkButton=null;

    
    @FXML
    private TextField FxBezeichnungEdit;
    @FXML
    private TextField FxLinkEdit;
    @FXML
    private Button FxAbbruchButton;
    @FXML
    private Button FxOkButton;

    @FXML
    void initialize()
    {
        m_BezeichnungEdit = new TextEditControl(FxBezeichnungEdit);
        m_LinkEdit = new TextEditControl(FxLinkEdit);
        m_AbbruchButton = new ButtonControl(FxAbbruchButton);
        m_OkButton = new ButtonControl(FxOkButton);
        
        customInit();
    }
}
