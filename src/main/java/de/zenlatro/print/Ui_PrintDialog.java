/*
 * Controller for a print dialog loaded from FXML. The loader injects the @FXML controls by field
 * name and then calls initialize(), which wraps each control in a generic project control class.
 * initialize() then calls customInit() to build the specialised printer, paper size, colour, tray
 * and page-range wrappers. Callers work only through the public m_ fields, which stay null until
 * initialize() has run.
 */
package de.zenlatro.print;

import de.zenlatro.fx.control.ButtonControl;
import de.zenlatro.fx.control.CheckBoxControl;
import de.zenlatro.fx.control.ComboControl;
import de.zenlatro.fx.control.IntegerSpinnerControl;
import de.zenlatro.fx.control.RadioButtonControl;
import de.zenlatro.fx.control.RadioControl;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Spinner;

public class Ui_PrintDialog
{
  /**
   * Runs last in initialize(), so every injected control is already set. The four combos built
   * here wrap the same ComboBox nodes as m_DruckerCombo, m_FormatCombo, m_ColorCombo and
   * m_SchachtCombo, so each of those boxes is reachable through two wrappers. The page-range group
   * holds FxAlleRadio and FxVonRadio in that order.
   */
  private void customInit()
  {
    m_papersizeCombo  = new PaperSizeCombo(FxFormatCombo);
    m_printcolorCombo = new PrintColorCombo(FxColorCombo);
    m_seiten_radio = new RadioButtonControl(new RadioButton[] { FxAlleRadio, FxVonRadio });
    m_printerCombo = new PrinterCombo(FxDruckerCombo);
    m_pageSourceCombo = new PageSourceCombo(FxSchachtCombo);
  }

  /**
   * Typed wrappers assigned by customInit(); they remain null if the controller is created without
   * FXML loading, because then initialize() is never called.
   */
  public RadioButtonControl m_seiten_radio = null;
  public PaperSizeCombo     m_papersizeCombo = null;
  public PrintColorCombo    m_printcolorCombo = null;
  public PrinterCombo       m_printerCombo = null;
  public PageSourceCombo    m_pageSourceCombo = null;

/**
 * Injected by the FXML loader, which matches each field to the element whose fx:id equals the
 * field name; renaming a field without changing the FXML leaves it null, and its wrapper is then
 * built around null.
 */
@FXML private RadioButton FxAlleRadio;

@FXML private RadioButton FxVonRadio;

@FXML private Spinner FxInt_VonSpin;

@FXML private Spinner FxInt_BisSpin;

@FXML private CheckBox FxTwoSideCheck;

@FXML private CheckBox FxAuswahlCheck;

@FXML private ComboBox<?> FxDruckerCombo;

@FXML private ComboBox<?> FxFormatCombo;

@FXML private ComboBox<?> FxLayoutCombo;

@FXML private ComboBox<?> FxColorCombo;

@FXML private Spinner FxInt_RightSpin;

@FXML private Spinner FxInt_TopSpin;

@FXML private Spinner FxInt_BottomSpin;

@FXML private Spinner FxInt_LeftSpin;

@FXML private Button FxAbbruchButton;

@FXML private Button FxDruckenButton;

@FXML private Spinner FxInt_Kopien;

@FXML private ComboBox<?> FxSchachtCombo;

@FXML
    void initialize()
    {
        m_AlleRadio = new RadioControl(FxAlleRadio);
        m_VonRadio = new RadioControl(FxVonRadio);
        m_Int_VonSpin = new IntegerSpinnerControl(FxInt_VonSpin);
        m_Int_BisSpin = new IntegerSpinnerControl(FxInt_BisSpin);
        m_TwoSideCheck = new CheckBoxControl(FxTwoSideCheck);
        m_AuswahlCheck = new CheckBoxControl(FxAuswahlCheck);
        m_DruckerCombo = new ComboControl(FxDruckerCombo);
        m_FormatCombo = new ComboControl(FxFormatCombo);
        m_LayoutCombo = new ComboControl(FxLayoutCombo);
        m_ColorCombo = new ComboControl(FxColorCombo);
        m_Int_RightSpin = new IntegerSpinnerControl(FxInt_RightSpin);
        m_Int_TopSpin = new IntegerSpinnerControl(FxInt_TopSpin);
        m_Int_BottomSpin = new IntegerSpinnerControl(FxInt_BottomSpin);
        m_Int_LeftSpin = new IntegerSpinnerControl(FxInt_LeftSpin);
        m_AbbruchButton = new ButtonControl(FxAbbruchButton);
        m_DruckenButton = new ButtonControl(FxDruckenButton);
        m_Int_Kopien = new IntegerSpinnerControl(FxInt_Kopien);
        m_SchachtCombo = new ComboControl(FxSchachtCombo);
        this.customInit();
    }

    /**
     * Generic wrappers, one per injected control, each named after the control it holds.
     */
    public RadioControl m_AlleRadio = null;
    public RadioControl m_VonRadio = null;
    public IntegerSpinnerControl m_Int_VonSpin = null;
    public IntegerSpinnerControl m_Int_BisSpin = null;
    public CheckBoxControl m_TwoSideCheck = null;
    public CheckBoxControl m_AuswahlCheck = null;
    public ComboControl m_DruckerCombo = null;
    public ComboControl m_FormatCombo = null;
    public ComboControl m_LayoutCombo = null;
    public ComboControl m_ColorCombo = null;
    public IntegerSpinnerControl m_Int_RightSpin = null;
    public IntegerSpinnerControl m_Int_TopSpin = null;
    public IntegerSpinnerControl m_Int_BottomSpin = null;
    public IntegerSpinnerControl m_Int_LeftSpin = null;
    public ButtonControl m_AbbruchButton = null;
    public ButtonControl m_DruckenButton = null;
    public IntegerSpinnerControl m_Int_Kopien = null;
    public ComboControl m_SchachtCombo = null;
}
