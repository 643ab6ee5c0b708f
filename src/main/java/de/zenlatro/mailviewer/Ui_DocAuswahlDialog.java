/*
 * Serves as the JavaFX controller for a document-selection dialog: toolbar, hint label, name
 * field, OK and Cancel buttons, and a document table. The FXMLLoader injects the nodes into the
 * @FXML fields and then calls initialize. initialize wraps each node in a public control object
 * and then calls customInit. customInit builds an AuswahlDokumentTable over the same table node.
 */
package de.zenlatro.mailviewer;

import de.zenlatro.fx.control.ButtonControl;
import de.zenlatro.fx.control.ComponentControl;
import de.zenlatro.fx.control.LabelControl;
import de.zenlatro.fx.control.TextEditControl;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

public class Ui_DocAuswahlDialog
{
    /**
     * Package-private and created only in customInit. Its name differs from the public m_DocList
     * only by letter case, and both wrap the same FxDocList table.
     */
    AuswahlDokumentTable m_doclist = null;

    private void customInit()
    {
        // customInit runs at the end of initialize, so FxDocList is already injected here and
        // m_DocList already wraps it.
        m_doclist = new AuswahlDokumentTable(FxDocList);
    }

    @FXML // This method is called by the FXMLLoader when initialization is complete
    void initialize()
    {
        m_Toolbar = new ComponentControl(FxToolbar);
        m_HinweisLabel = new LabelControl(FxHinweisLabel);
        m_CancelButton = new ButtonControl(FxCancelButton);
        m_OkButton = new ButtonControl(FxOkButton);
        m_DocNameEdit = new TextEditControl(FxDocNameEdit);
        m_DocList = new ComponentControl(FxDocList);

        customInit();
    }

    @FXML
    private AnchorPane FxToolbar;

    @FXML
    private Label FxHinweisLabel;

    @FXML
    private Button FxCancelButton;

    @FXML
    private Button FxOkButton;

    @FXML
    private TextField FxDocNameEdit;

    /**
     * The wildcard row type lets this one injected table serve both a generic ComponentControl and
     * the AuswahlDokumentTable.
     */
    @FXML
    private TableView<?> FxDocList;


    /**
     * All of these are null until initialize has run after the FXML load.
     */
    public ComponentControl m_Toolbar=null;
    public LabelControl m_HinweisLabel=null;
    public ButtonControl m_CancelButton=null;
    public ButtonControl m_OkButton=null;
    public TextEditControl m_DocNameEdit=null;
    public ComponentControl m_DocList=null;
}
