/*
 * Serves as the JavaFX controller for an address-correction form. The FXMLLoader injects the grid,
 * label, text field and two buttons into the @FXML fields by fx:id, then calls initialize.
 * initialize wraps each node in a de.zenlatro control object and publishes it in a public m_
 * field. It then runs customInit last.
 */
package de.zenlatro.mailviewer;

import de.zenlatro.fx.control.ButtonControl;
import de.zenlatro.fx.control.ComponentControl;
import de.zenlatro.fx.control.LabelControl;
import de.zenlatro.fx.control.TextEditControl;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

public class Ui_AdresseKorrigieren
{

    /**
     * Runs at the end of initialize, so code placed here can rely on every m_ wrapper already
     * being set.
     */
    private void customInit()
    {
        
    }

    @FXML // This method is called by the FXMLLoader when initialization is complete
    void initialize()
    {
        // Each Fx field is filled by the loader before this point, so each wrapper receives its
        // FXML node.
        m_Grid = new ComponentControl(FxGrid);
        m_AdresseLabel = new LabelControl(FxAdresseLabel);
        m_AdresseKorrektur = new TextEditControl(FxAdresseKorrektur);
        m_CancelButton = new ButtonControl(FxCancelButton);
        m_ApplyButton = new ButtonControl(FxApplyButton);

        customInit();
    }

    @FXML
    private GridPane FxGrid;

    @FXML
    private Label FxAdresseLabel;

    @FXML
    private TextField FxAdresseKorrektur;

    @FXML
    private Button FxCancelButton;

    @FXML
    private Button FxApplyButton;


    /**
     * These stay null until the FXML is loaded and initialize has run, so callers must not use
     * them earlier.
     */
    public ComponentControl m_Grid=null;
    public LabelControl m_AdresseLabel=null;
    public TextEditControl m_AdresseKorrektur=null;
    public ButtonControl m_CancelButton=null;
    public ButtonControl m_ApplyButton=null;
}
