/*
 * Holds the print options chosen by the user; PrintJobHelper reads them to build a printer job.
 * The defaults are A4, portrait, monochrome, one copy, one-sided, 10 on every margin, no page
 * ranges, no paper source and no printer. Callers configure an instance through setters before
 * handing it over.
 */
package de.zenlatro.mailviewer;

import de.zenlatro.core.helper.ListHelper;

import java.util.LinkedList;
import java.util.List;

import javafx.geometry.Insets;
import javafx.print.PageRange;
import javafx.print.Paper;
import javafx.print.PaperSource;
import javafx.print.PrintColor;
import javafx.print.PrintSides;
import javafx.print.Printer;

/**
 * 
 * Feste Daten von der Benutzerauswahl
 * 
 */
public class PrintSettings
{	
	/**
	 * An empty list means no range was chosen, and isPageRange reports exactly that. setPageRanges
	 * stores the caller's list reference itself.
	 */
	private List<PageRange> m_page_range_list = new LinkedList<PageRange>();
	/**
	 * Null until setPrinter is called; PrintJobHelper then fails with its "no suitable printer"
	 * error.
	 */
	private Printer m_printer;
	private Insets m_margins = new Insets(10.0);
	private boolean m_duplex = false;
	
	
	private int m_copies = 1;	
	
	private boolean m_landscape = false;
	private boolean m_print_to_pdf = false;  	
	private Paper m_paper = Paper.A4;
	private PrintColor m_print_color = PrintColor.MONOCHROME;
	
	
	private String m_print_file_path = "";
	
	private boolean m_print_selection_only = false;
	
	/**
	 * Null means the job keeps the printer's default source.
	 */
	private PaperSource m_paper_source = null;
	
	public void setCopies(int copies)
	{
		m_copies = copies;
	}
	
	public int getCopies()
	{
		return m_copies;
	}

	public void setLandscape(boolean landscape)
	{
		m_landscape = landscape;
	}

	public boolean isLandscape()
	{
		return m_landscape;
	}

	public void setColorModel(PrintColor color)
	{
		m_print_color = color;
	}
	
	public PrintColor getColorModel()
	{
		return m_print_color;
	}
	
	public void setPaperSize(Paper paper)
	{
		m_paper = paper;
	}
	
	public Paper getPaperSize()
	{
		return m_paper;
	}
	
	public void setPrintToPDF(boolean to_pdf)
	{
		m_print_to_pdf = to_pdf;
	}
	
	public void setPDFFilePath(String path)
	{
		m_print_file_path = path;
	}
	
	public void setPrintSelectionOnly(boolean only_selection)
	{
		m_print_selection_only = only_selection;
	}
	
	public boolean isPrintSelectionOnly()
	{
		return m_print_selection_only;
	}
	
	public PrintSides getPrintSides()
	{
		// A single flag gives only two outcomes, DUPLEX or ONE_SIDED.
		if(m_duplex) return PrintSides.DUPLEX;
		return PrintSides.ONE_SIDED;
	}

	public void setDuplex(boolean duplex)
	{
		m_duplex = duplex;
	}

	public void setPrinter(Printer printer)
	{
		m_printer = printer;
	}

	public Printer getPrinter()
	{
		return m_printer;
	}

	public void setPageMargins(Insets margins)
	{
		m_margins = margins;
	}
	
	public Insets getPageMargins()
	{
		return m_margins;
	}

	public boolean isPageRange()
	{
		return (!m_page_range_list.isEmpty());
	}
	
	public PageRange[] getPageRanges()
	{
		// Builds a new array from the list on each call.
		return ListHelper.ToArray(m_page_range_list, PageRange.class);
	}

	public void setPageRanges(List<PageRange> list)
	{
		m_page_range_list = list;
	}

	public PaperSource getPaperSource()
	{
		return m_paper_source;
	}

	public void setPaperSource(PaperSource paper_source)
	{
		m_paper_source = paper_source;
	}
}
