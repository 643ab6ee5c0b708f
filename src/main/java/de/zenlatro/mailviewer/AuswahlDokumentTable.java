/*
 * Supplies the cell text for a table of selectable documents, one column per flag: the date in
 * short form without time, the designation and the suffix. Rows get no icon.
 */
package de.zenlatro.mailviewer;

import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.fx.control.AbstractTableModel;
import de.zenlatro.jpa.jms.services.zenlatro.XMailAnhangAuswahlParam.AuswahlDokument;

import javafx.scene.control.TableView;

import javax.swing.Icon;

public class AuswahlDokumentTable extends AbstractTableModel<AuswahlDokument>{

	public static final int FLAG_SPALTE_DATUM = 0, FLAG_SPALTE_BEZEICHNUNG = 1, FLAG_SPALTE_SUFFIX = 2;
	
	public AuswahlDokumentTable(TableView table)
	{
		super(table);
	}
	
	@Override
	public String GetStringContent(AuswahlDokument doc, int text_flag)
	{		
		// Column flags come from the constants above, so a column added with an unknown flag shows
		// an empty string instead of failing.
		switch(text_flag)
		{
			case FLAG_SPALTE_DATUM: return StringHelper.datum_ohne_zeit_kurz(doc.GetDate());
			case FLAG_SPALTE_BEZEICHNUNG: return doc.GetBezeichnung();
			case FLAG_SPALTE_SUFFIX: return doc.GetSuffix();
		}
		return "";
	}	

	@Override
	public Icon GetItemIcon(AuswahlDokument item, int icon_flag)
	{
		return null;
	}
	
}
