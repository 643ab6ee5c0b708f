/*
 * Shows a dialog in which the user ticks documents from a list that can be filtered by typing. The
 * caller hands in the documents with SetDokAuswahlList, and each name edit rebuilds the visible
 * rows from that full list. Ticking rows enables OK, and GetAuswahlList returns the ticked rows
 * after the dialog closes.
 */
package de.zenlatro.mailviewer;

import de.zenlatro.fx.widget.base.WindowBase;
import de.zenlatro.jpa.jms.services.zenlatro.XMailAnhangAuswahlParam.AuswahlDokument;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javafx.stage.Stage;

public class DocAuswahlDialog extends WindowBase{

	Ui_DocAuswahlDialog m_ui = new Ui_DocAuswahlDialog();
	/**
	 * Keeps the full, unfiltered list so that clearing the filter can restore every row.
	 */
	private List<AuswahlDokument> m_doc_list = new LinkedList<AuswahlDokument>();
	
	public DocAuswahlDialog() throws Exception
	{
		InitWindow(m_ui);
		InitDialog();
	}
	
	public DocAuswahlDialog(Stage stage) throws Exception
	{		
		InitPrimaryWindow(m_ui, stage);
		InitDialog();
	}
	
	private void InitDialog()
	{
		this.SetFrameTitel("Dokumente auswählen");	
		m_ui.m_OkButton.ConnectClicked(this, SlotOnAccept);
		m_ui.m_CancelButton.ConnectClicked(this, SlotOnReject);
		m_ui.m_doclist.SetItemHeight(36);
		
		m_ui.m_doclist.AddSpalte("Datum", AuswahlDokumentTable.FLAG_SPALTE_DATUM).SetSortDate();
		m_ui.m_doclist.AddSpalte("Bezeichnung", AuswahlDokumentTable.FLAG_SPALTE_BEZEICHNUNG);
		m_ui.m_doclist.AddSpalte("Suffix", AuswahlDokumentTable.FLAG_SPALTE_SUFFIX);
		m_ui.m_doclist.AddCheckCells();
		m_ui.m_doclist.SetLeerText("Keine Dokumente");
		m_ui.m_doclist.ConnectCheckState(this, "OnCheckChanged()");
		// Typing is handled through a delayed connection rather than on every keystroke.
		m_ui.m_DocNameEdit.ConnectTextEdited(this, "OnNameEdit").SetDelay(300, 300);	
		// OK starts disabled and is only enabled by OnCheckChanged once at least one row is
		// ticked.
		m_ui.m_OkButton.SetEnabled(false);
	}
	
	public void SetDokAuswahlList(List<AuswahlDokument> doc_list)
	{
		m_doc_list = doc_list;
		m_ui.m_doclist.SetObjectList(doc_list);
		// Sorts by the date column, which is marked for date sorting above.
		m_ui.m_doclist.SortierenAb(new String[]{"Datum"});
	}
	
	public void OnNameEdit()
	{
		String filter = m_ui.m_DocNameEdit.GetTrimText().toLowerCase();
		if(filter.isEmpty())
		{
			// An empty or blank filter shows every document again.
			m_ui.m_doclist.SetObjectList(m_doc_list);
		}		
		else
		{			
			// Works on a copy so that removing rows never shrinks the stored full list.
			List<AuswahlDokument> filter_list = new LinkedList<AuswahlDokument>(m_doc_list);
			Iterator<AuswahlDokument> filter_it = filter_list.iterator();
			while(filter_it.hasNext())
			{
				AuswahlDokument dok = filter_it.next();
				// Matching ignores case and looks for a substring of the designation, so the
				// filter "rech" keeps "Rechnung Mai" and drops "Angebot".
				if(!dok.GetBezeichnung().toLowerCase().contains(filter))
				{
					filter_it.remove();
				}
			}	
			m_ui.m_doclist.SetObjectList(filter_list);
		}
	}
	
	public void OnCheckChanged()
	{
		m_ui.m_OkButton.SetEnabled(m_ui.m_doclist.IsChecked());
	}
	
	public List<AuswahlDokument> GetAuswahlList()
	{
		return m_ui.m_doclist.GetCheckedList();
	}
	
}
