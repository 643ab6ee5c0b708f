/*
 * Prints an HTML string: a print dialog collects the settings, the HTML is loaded into a WebEngine
 * on the JavaFX application thread, and it is printed once loading succeeds. After OK,
 * StartPrintDialog registers the instance and passes the dialog's settings to InitDefaultSettings.
 * That method schedules PrintHtmlDefault through Platform.runLater. Its load-state listener then
 * calls OnPrintWebEngine, which builds the job from m_print_settings, prints and calls Exit. The
 * static set holds the helper, and with it the WebEngine and listener, while this asynchronous
 * chain runs. Exit drops that reference after printing or on an error.
 */
package de.zenlatro.mailviewer;

import de.zenlatro.core.helper.MyCalendar;
import de.zenlatro.fx.widget.FxMessageDialog;
import de.zenlatro.fx.widget.base.IWindowInterface;
import de.zenlatro.fx.widget.base.WindowBase;
import de.zenlatro.print.PrintDialog;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.PrintColor;
import javafx.print.PrintQuality;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.web.WebEngine;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.standard.PrinterName;

/**
 * Druckauftrag für einen HTML String<br>
 *
 */
public class PrintJobHelper
{
	/**
	 * Replaced by a new engine on every PrintHtmlDefault call; OnPrintWebEngine prints from
	 * whichever engine is current.
	 */
	WebEngine m_webEngine = null;
	
	String m_html_content = "";

	/**
	 * Passed to the dialog through SetAuswahl before Exec.
	 */
	boolean m_is_auswahl = false;

	WindowBase m_parent = null;
	
	/**
	 * Set back to false before each load, so a later SUCCEEDED event from the same worker cannot
	 * trigger a second print.
	 */
	private volatile boolean m_webengine_loaded;

	/**
	 * Assigned only in InitDefaultSettings. OnPrintWebEngine dereferences it everywhere, so the
	 * settings must be set before printing starts.
	 */
	private PrintSettings m_print_settings;

	/** Laufende Druckaufträge, bis zu ihrem Ende gehalten */
	private static final Set<PrintJobHelper> m_running_jobs = ConcurrentHashMap.newKeySet();
	/**
	 * Erzeugt einen Druckjob (initial nichts weiter)
	 */
	public PrintJobHelper(String content, WindowBase parent)
	{
		m_html_content = content;
		
		m_parent = parent;
	}

	/**
	 * Lass den PrintDialog los<br>
	 * Achtung, der Druckjob wird über den Callback InitDefaultSettings gestartet
	 */
	public void StartPrintDialog()
	{
		// Lass den Druckdialog darüber entscheiden
		PrintDialog printdialog=null;
		try
		{
			printdialog = new PrintDialog();
			
			printdialog.SetAuswahl(m_is_auswahl);
			
			// Only an OK result registers the job and starts printing; any other result leaves
			// nothing registered.
			if(printdialog.Exec(m_parent.GetFXWindow()) == IWindowInterface.ReturnCode.ok )
			{
				// Registers before printing starts, so the static set keeps this helper alive
				// until OnPrintWebEngine calls Exit.
				Init();
				InitDefaultSettings(printdialog.GetPrintSettings());
			}
		}
		catch (Exception e)
		{
			FxMessageDialog.Error(e);
			// If Init has not run yet, remove finds nothing and changes nothing.
			Exit();
		}
	}

	/** 
	 * Übernimmt die Einstellungen und startet den Druck
	 */
	private void InitDefaultSettings(PrintSettings settings)
	{
		m_print_settings = settings;
		OnPrint();
	}

	/**
	 * Drucke (ohne Dialog)
	 */
	public void OnPrint()
	{
		// A WebEngine must be created and used on the JavaFX application thread, so the whole
		// load-and-print step is queued there.
		Platform.runLater(() -> PrintHtmlDefault());
	}
	
	/**
	 * Lädt den HTML Inhalt in eine WebEngine und druckt, sobald das Laden erfolgreich abgeschlossen wurde
	 */
	private void PrintHtmlDefault()
	{
		m_webengine_loaded=false;
		try
		{
			m_webEngine = new WebEngine();
			m_webEngine.loadContent(m_html_content);
			m_webEngine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>(){

				@Override
				public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldState, Worker.State newState)
				{
					
					// Prints only on the first SUCCEEDED state; all other states are ignored here.
					if (!m_webengine_loaded && newState == Worker.State.SUCCEEDED)
					{
						OnPrintWebEngine();
						m_webengine_loaded=true;
					}
				}});
		}
		catch (Exception ex)
		{
			FxMessageDialog.Error(ex);
			Exit();
		}
	}
	
	/**
	 * PrintHtml WebEngineAnsatz<br>
	 * Wird gestartet, wenn über StartPrintdialog eine Ok erfolgt ist und, die WebEngine "loadContent" erfolgreich abgeschlossen wurde
	 */
	public void OnPrintWebEngine()
	{
		try
		{
			Printer printer = GetPrinter();
			if (printer == null)
			{
				// Thrown into the catch below so the user sees the message and Exit still runs.
				throw new Exception("Es wurde kein passender Drucker gefunden.");
			}

			Paper paper = GetPaper();
			PageOrientation orientation = GetOrientation();

			// Margins come from the settings' Insets; the default Insets(10.0) gives 10 on every
			// side.
			PageLayout pageLayout = printer.createPageLayout(paper, orientation, m_print_settings.getPageMargins().getLeft(),
					m_print_settings.getPageMargins().getRight(), m_print_settings.getPageMargins().getTop(),
					m_print_settings.getPageMargins().getBottom());

			// createPrinterJob can return null; then nothing is printed, but Exit below still
			// runs.
			PrinterJob job = PrinterJob.createPrinterJob(printer);
			if (job != null)
			{
				// An empty range list leaves the job's default page range untouched.
				if(m_print_settings.isPageRange())
				{
					job.getJobSettings().setPageRanges(m_print_settings.getPageRanges());
				}
				// A null paper source keeps the printer job's default source.
				if(m_print_settings.getPaperSource() != null)
				{
					job.getJobSettings().setPaperSource(m_print_settings.getPaperSource());
				}				
				job.getJobSettings().setPageLayout(pageLayout);		
				job.getJobSettings().setCopies(m_print_settings.getCopies());
				// The resolution is not user-selectable; it is always the printer's default.
				job.getJobSettings().setPrintResolution(printer.getPrinterAttributes().getDefaultPrintResolution());
				job.getJobSettings().setPrintQuality(PrintQuality.HIGH);
 				job.getJobSettings().setPrintColor(GetPageColor());
				job.getJobSettings().setPrintSides(m_print_settings.getPrintSides());	
				job.getJobSettings().setJobName("Druckauftrag " + MyCalendar.currentDateTime().GetDatumUmZeitUhr());
							
				m_webEngine.print(job);

				// Ends the job after the page content has been handed to it.
				job.endJob();
			}
		}
		catch (Exception e)
		{
			FxMessageDialog.Error(e);
		}
		// Reached after success, after a null job and after any caught error, so the registration
		// is always released here.
		Exit();
	}

	private PrintColor GetPageColor()
	{
		return m_print_settings.getColorModel();
	}
	
	private PageOrientation GetOrientation()
	{
		if(m_print_settings.isLandscape()) return PageOrientation.LANDSCAPE;
		
		return PageOrientation.PORTRAIT;
	}
	
	private Paper GetPaper()
	{		
		return m_print_settings.getPaperSize();
	}
	
	private Printer GetPrinter()
	{
		return m_print_settings.getPrinter();
	}
	
	/**
	 * Liefert zum echten Druckernamen den Anzeigenamen des PrintService, sonst den echten Namen
	 */
	private String GetAnzeigePrinterName(String real_name)
	{
		// Returns getName() of the first service whose PrinterName attribute equals real_name. It
		// returns real_name unchanged when no service matches or none exist.
		PrintService xprintServices[] = PrintServiceLookup.lookupPrintServices(null, null);
		for (PrintService printer : xprintServices)
		{
			String printer_anzeige_name = printer.getName();
			String printer_real_name = printer.getAttribute(PrinterName.class).getValue();
			if (real_name.equals(printer_real_name)) return printer_anzeige_name;
		}
		
		return real_name;
	}

	public void Init()
	{
		// The set is concurrent and the class does not override equals, so membership is per
		// instance, and adding the same helper twice keeps one entry.
		m_running_jobs.add(this);
	}

	public void Exit()
	{
		m_running_jobs.remove(this);
	}

	public static void ExitAll()
	{
		// Only drops the references held by the set; it does not cancel printing already handed to
		// a printer job.
		m_running_jobs.clear();
	}
}
