/*
 * Collects print options in a JavaFX dialog (printer or PDF output, paper source, paper size,
 * colour, layout, copies, page range, margins, duplex) and turns them into a PrintSettings object.
 * Construction builds the controls, connects their handlers, restores the last choices from
 * PrintConfig and refreshes the printer-dependent options. OnDrucken accepts the dialog, or
 * rejects it when PDF output is chosen but no file is picked. The caller then reads
 * GetPrintSettings, which also writes the current choices back to PrintConfig.
 */
package de.zenlatro.print;

import de.zenlatro.core.config.PrintConfig;
import de.zenlatro.core.helper.ListHelper;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.fx.helper.FxFileHelper;
import de.zenlatro.fx.widget.base.WindowBase;
import de.zenlatro.mailviewer.PrintSettings;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import javafx.geometry.Insets;
import javafx.print.PageRange;
import javafx.print.Paper;
import javafx.print.PaperSource;
import javafx.print.PrintColor;
import javafx.print.PrintSides;
import javafx.print.Printer;
import javafx.stage.Stage;

public class PrintDialog extends WindowBase
{
	/**
	 * Config keys under which the last printer, paper source, format, layout and the four margins
	 * are stored and read back.
	 */
	private static final String MAIL_PRINT_RIGHT = "MAIL_PRINT_RIGHT";
	private static final String MAIL_PRINT_BOTTOM = "MAIL_PRINT_BOTTOM";
	private static final String MAIL_PRINT_TOP = "MAIL_PRINT_TOP";
	private static final String MAIL_PRINT_LEFT = "MAIL_PRINT_LEFT";
	private static final String MAIL_PRINT_FORMAT = "MAIL_PRINT_FORMAT";
	private static final String MAIL_PRINT_LANDSCAPE = "MAIL_PRINT_LANDSCAPE";
	private static final String MAIL_PRINT_DRUCKER = "MAIL_PRINT_DRUCKER";
	private static final String MAIL_PRINT_SCHACHT = "MAIL_PRINT_SCHACHT";

	/**
	 * Flag values kept with combo entries: PRINT_TO_PDF is compared with the printer combo's flag
	 * in IsPdfDruck, while LANDSCAPE and PORTRÄT tag the two layout entries.
	 */
	final static int PRINT_TO_PDF = -123;
	final static int LANDSCAPE = -125;
	final static int PORTRÄT  = -126;

	Ui_PrintDialog m_ui = new Ui_PrintDialog();
	/**
	 * PDF target chosen in OnDrucken; it is cleared on every print attempt and passed on by
	 * GetPrintSettings only in PDF mode.
	 */
	private String m_print_pdf_path = "";


	public PrintDialog() throws Exception
	{
		InitWindow(m_ui);
		InitDialog();
	}


	public PrintDialog( Stage stage ) throws Exception
	{
		InitPrimaryWindow(m_ui, stage);
		InitDialog();
	}


	/**
	 * OnSeitenAuswahlChanged runs once to set the page spins for the preselected 'Alle' radio.
	 * ReadSettings may then switch the printer, and the final OnPrinterChanged fills the paper
	 * sources for whichever printer is current at the end.
	 */
	private void InitDialog()
	{
		SetFrameTitel("Druckereinstellungen");
		m_ui.m_LayoutCombo.AppendFlag(PORTRÄT, "Hochformat");
		m_ui.m_LayoutCombo.AppendFlag(LANDSCAPE, "Querformat");
		m_ui.m_LayoutCombo.SetFirstItem();
		// Copies and page numbers accept 1 to 99; margins accept 0 to 99 and start at 10.
		m_ui.m_Int_Kopien.SetRange(1,99);

		m_ui.m_Int_VonSpin.SetRange(1,99);
		m_ui.m_Int_BisSpin.SetRange(1,99);

		m_ui.m_Int_VonSpin.ConnectChanged(this, "OnVonSpin()");
		m_ui.m_Int_BisSpin.ConnectChanged(this, "OnBisSpin()");

		m_ui.m_Int_TopSpin.SetRange(0,99);
		m_ui.m_Int_LeftSpin.SetRange(0,99);
		m_ui.m_Int_RightSpin.SetRange(0,99);
		m_ui.m_Int_BottomSpin.SetRange(0,99);

		m_ui.m_Int_Kopien.SetCurrentValue(1);
		m_ui.m_Int_TopSpin.SetCurrentValue(10);
		m_ui.m_Int_LeftSpin.SetCurrentValue(10);
		m_ui.m_Int_RightSpin.SetCurrentValue(10);
		m_ui.m_Int_BottomSpin.SetCurrentValue(10);
		
		m_ui.m_seiten_radio.ConnectRadioChanged(this, "OnSeitenAuswahlChanged()");
		m_ui.m_seiten_radio.SelectButton( m_ui.m_AlleRadio.GetComponent());
		m_ui.m_AbbruchButton.ConnectClicked(this, SlotOnReject);
		m_ui.m_DruckenButton.ConnectClicked(this, "OnDrucken");
		m_ui.m_printerCombo.ConnectActivated(this, "OnPrinterChanged()");
		
		OnSeitenAuswahlChanged();  
		ReadSettings();
		OnPrinterChanged();
	}


	/**
	 * Duplex can only be ticked when the printer supports DUPLEX; otherwise it is also unchecked,
	 * so a stale tick cannot reach GetPrintSettings.
	 */
	public void OnPrinterChanged()
	{
		// When the current entry carries no Printer object, the printer-dependent controls keep
		// their state.
		Printer printer = (Printer) m_ui.m_printerCombo.GetCurrentInfo();
		if (printer == null)
			return;
		 
		Set<PrintSides>  print_sides = printer.getPrinterAttributes().getSupportedPrintSides();
		if (print_sides.contains(PrintSides.DUPLEX))
			m_ui.m_TwoSideCheck.SetEnabled(true);
		else
		{
			m_ui.m_TwoSideCheck.SetEnabled(false);
			m_ui.m_TwoSideCheck.SetChecked(false);
		}

		// Read before the list is replaced and SetFirstItem moves the selection, so a source with
		// the same name on the new printer stays selected.
		String current_schacht = m_ui.m_pageSourceCombo.GetCurrentItemText();
		// The HashSet removes duplicate sources; its iteration order is unspecified, so the "first
		// item" fallbacks below can differ between runs.
		Set<PaperSource> paper_sources = new HashSet<>(
						printer.getPrinterAttributes().getSupportedPaperSources());
		m_ui.m_pageSourceCombo.SetObjectList(ListHelper.GetList(paper_sources));
		m_ui.m_pageSourceCombo.SetFirstItem();

		if (!current_schacht.isEmpty())
			m_ui.m_pageSourceCombo.SetCurrentItemText(current_schacht);

		// Fallback chain: the previous source text, then "Automatisch", then the first entry. For
		// example, with "Schacht 2" missing on the new printer and "Automatisch" present,
		// "Automatisch" is selected.
		if (!m_ui.m_pageSourceCombo.IsSelection())
			m_ui.m_pageSourceCombo.SetCurrentItemText("Automatisch");

		if (!m_ui.m_pageSourceCombo.IsSelection())
			m_ui.m_pageSourceCombo.SetFirstItem();
	}


	/**
	 * Each stored value is applied only when it is non-empty, so missing keys leave InitDialog's
	 * defaults in place. The printer is applied first and OnPrinterChanged rerun, so the saved
	 * source is looked up in that printer's list.
	 */
	private void ReadSettings()
	{
		PrintConfig config = new PrintConfig();	
		String last_drucker = config.GetKeyText(MAIL_PRINT_DRUCKER);
		String last_schacht = config.GetKeyText(MAIL_PRINT_SCHACHT);
		String format = config.GetKeyText(MAIL_PRINT_FORMAT);
		String landscape = config.GetKeyText(MAIL_PRINT_LANDSCAPE);
		String left = config.GetKeyText(MAIL_PRINT_LEFT);
		String top = config.GetKeyText(MAIL_PRINT_TOP);
		String bottom = config.GetKeyText(MAIL_PRINT_BOTTOM);
		String right = config.GetKeyText(MAIL_PRINT_RIGHT);

		if (!last_drucker.isEmpty())
		{
			m_ui.m_printerCombo.SetCurrentItemText(last_drucker);  
			OnPrinterChanged();
		}

		if (!last_schacht.isEmpty())
			m_ui.m_pageSourceCombo.SetCurrentItemText(last_schacht);

		if (!format.isEmpty())
			m_ui.m_FormatCombo.SetCurrentItemText(format);

		if (!landscape.isEmpty())
			m_ui.m_LayoutCombo.SetCurrentItemText(landscape);

		// Margins are written as ints by SaveSettings and parsed back here with
		// StringHelper.IntExt.
		if (!left.isEmpty())
			m_ui.m_Int_LeftSpin.SetCurrentValue(StringHelper.IntExt(left));
		
		if (!right.isEmpty())
			m_ui.m_Int_RightSpin.SetCurrentValue(StringHelper.IntExt(right));
		
		if (!top.isEmpty())
			m_ui.m_Int_TopSpin.SetCurrentValue(StringHelper.IntExt(top));
		
		if (!bottom.isEmpty())
			m_ui.m_Int_BottomSpin.SetCurrentValue(StringHelper.IntExt(bottom));
		
		 
	}

	
	/**
	 * Combo choices are stored by their visible text, so restoring works only while an entry with
	 * the same text exists.
	 */
	private void SaveSettings()
	{
			String last_drucker = m_ui.m_printerCombo.GetCurrentItemText();  
			int left = m_ui.m_Int_LeftSpin.GetCurrentValue();
			int top = m_ui.m_Int_TopSpin.GetCurrentValue();
			int right = m_ui.m_Int_RightSpin.GetCurrentValue();
			int bottom = m_ui.m_Int_BottomSpin.GetCurrentValue();
			
			String format = m_ui.m_FormatCombo.GetCurrentItemText();
			String landscape = m_ui.m_LayoutCombo.GetCurrentItemText();
			String schacht = m_ui.m_pageSourceCombo.GetCurrentItemText();
			
			PrintConfig config = new PrintConfig();	
			config.SetKey(MAIL_PRINT_DRUCKER, last_drucker);
			config.SetKey(MAIL_PRINT_SCHACHT, schacht);
			config.SetKey(MAIL_PRINT_FORMAT, format);
			config.SetKey(MAIL_PRINT_LANDSCAPE, landscape);
			
			config.SetInt(MAIL_PRINT_LEFT, left);
			config.SetInt(MAIL_PRINT_TOP, top);
			config.SetInt(MAIL_PRINT_BOTTOM, bottom);
			config.SetInt(MAIL_PRINT_RIGHT, right);	
			config.SaveConfig();
	}


	/**
	 * The von and bis spins are usable only when a radio other than 'Alle' is selected.
	 */
	public void OnSeitenAuswahlChanged()
	{
		if (m_ui.m_seiten_radio.GetSelectedRadio() == m_ui.m_AlleRadio.GetComponent())
		{
			m_ui.m_Int_VonSpin.SetEnabled(false);
			m_ui.m_Int_BisSpin.SetEnabled(false);
		}
		else
		{
			m_ui.m_Int_VonSpin.SetEnabled(true);
			m_ui.m_Int_BisSpin.SetEnabled(true);
		}
	}


	/**
	 * Keeps von <= bis: raising von to 5 while bis is 3 pushes bis up to 5. OnBisSpin mirrors
	 * this, so lowering bis to 2 with von at 4 pulls von down to 2.
	 */
	public void OnVonSpin()
	{
		int von = m_ui.m_Int_VonSpin.GetCurrentValue();
		int bis = m_ui.m_Int_BisSpin.GetCurrentValue();
		if (von > bis)
			m_ui.m_Int_BisSpin.SetCurrentValue(von);
	}


	public void OnBisSpin()
	{
		int von = m_ui.m_Int_VonSpin.GetCurrentValue();
		int bis = m_ui.m_Int_BisSpin.GetCurrentValue();
		if (bis < von)
			m_ui.m_Int_VonSpin.SetCurrentValue(bis);
	}


	/**
	 * In PDF mode an empty path from the save dialog rejects the whole dialog rather than
	 * accepting without a target file.
	 */
	public void OnDrucken()
	{
		m_print_pdf_path = "";
		if (IsPdfDruck())
		{
			m_print_pdf_path = FxFileHelper.GetSaveFileName(GetFXWindow(), "Ausdruck.pdf",
												"Wählen Sie die zu druckende Datei", new String[] {"pdf"});
			if (m_print_pdf_path.isEmpty())
			{
				OnReject();
				return;
			}
		}

		OnAccept();
	}


	private boolean IsPdfDruck() 
	{
		return m_ui.m_printerCombo.GetCurrentFlag() == PRINT_TO_PDF;
	}


	/**
	 * Enables the selection-only checkbox; its checked state becomes setPrintSelectionOnly.
	 */
	public void SetAuswahl(boolean auswahl)
	{
		m_ui.m_AuswahlCheck.SetEnabled(auswahl);
	}


	/**
	 * Every call also saves the current choices through SaveSettings before building the result.
	 */
	public PrintSettings GetPrintSettings()
	{
		SaveSettings();
		PrintSettings settings = new PrintSettings();
		settings.setColorModel(m_ui.m_printcolorCombo.GetCurrentObject());
		settings.setCopies(m_ui.m_Int_Kopien.GetCurrentValue());
		settings.setLandscape(m_ui.m_LayoutCombo.GetCurrentFlag() == LANDSCAPE);
		settings.setPaperSize(m_ui.m_papersizeCombo.GetCurrentObject());
		settings.setPaperSource(m_ui.m_pageSourceCombo.GetCurrentObject());

		if (IsPdfDruck())
		{
			settings.setPrintToPDF(true);
			settings.setPDFFilePath(m_print_pdf_path);
		}
		else
		{
			settings.setPrintToPDF(false);
			settings.setPrinter(m_ui.m_printerCombo.GetCurrentObject());
		}

		// Insets takes its values in top, right, bottom, left order, so each spin is passed in
		// that order.
		Insets margins = new Insets(m_ui.m_Int_TopSpin.GetCurrentValue(),
									m_ui.m_Int_RightSpin.GetCurrentValue(),
									m_ui.m_Int_BottomSpin.GetCurrentValue(),
									m_ui.m_Int_LeftSpin.GetCurrentValue());
		settings.setPageMargins(margins);

		// Only the Von radio yields a range, a single range from von to bis; every other choice
		// passes an empty list.
		if  (m_ui.m_VonRadio.IsSelected())
			settings.setPageRanges(ListHelper.GetList(new PageRange[] {
					new PageRange(m_ui.m_Int_VonSpin.GetCurrentValue(), m_ui.m_Int_BisSpin.GetCurrentValue())}));
		else
			settings.setPageRanges(new LinkedList<PageRange>());

		settings.setPrintSelectionOnly(m_ui.m_AuswahlCheck.IsChecked());
		settings.setDuplex(m_ui.m_TwoSideCheck.IsChecked());
		return settings;
	}


}
