/*
 * Builds a one-column, checkable table of font names, each shown as given, with a fixed row height
 * of 36 and a notice when the list is empty.
 */
package de.zenlatro.mailviewer;

import de.zenlatro.fx.control.AbstractTableModel;

import javafx.scene.control.TableView;

import javax.swing.Icon;

public class AuswahlFontNameTable extends AbstractTableModel<String>{

	public static final int FLAG_SPALTE_FONT_NAME = 0;
	
	public AuswahlFontNameTable(TableView table)
	{
		super(table);
		// Check cells are added before the column so each font row can be ticked. The dialog reads
		// the ticked names back from the table.
		AddCheckCells();
		this.AddSpalte("Font Family", FLAG_SPALTE_FONT_NAME);
		this.SetLeerText("Keine Fonts gefunden");
		this.SetItemHeight(36);
	}
	
	@Override
	public String GetStringContent(String fontname, int text_flag)
	{		
		switch(text_flag)
		{
			case FLAG_SPALTE_FONT_NAME: return fontname;
			
		}
		return "";
	}	

	@Override
	public Icon GetItemIcon(String item, int icon_flag)
	{
		return null;
	}	
}
