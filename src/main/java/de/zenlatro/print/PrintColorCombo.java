/*
 * Combo control for choosing colour or monochrome printing, with German labels and monochrome
 * preselected.
 */
package de.zenlatro.print;

import de.zenlatro.fx.control.AbstractComboControl;

import javafx.print.PrintColor;
import javafx.scene.control.ComboBox;

public class PrintColorCombo extends AbstractComboControl<PrintColor>
{

	public PrintColorCombo(ComboBox<?> combo)
	{
		super(combo);
		Init();
	}

	
	public void Init()
	{
		AppendObject(PrintColor.COLOR);
		AppendObject(PrintColor.MONOCHROME);
		SetCurrentObject(PrintColor.MONOCHROME);
	}


	@Override
	public String GetDisplayString(PrintColor model)
	{
		if(model.equals(PrintColor.COLOR))
			return "Farbe";
		
		if(model.equals(PrintColor.MONOCHROME))
			return "Schwarz/Weiss ";
		
		// Any value other than the two appended choices is shown as "Sonstige".
		return "Sonstige";
	}

}
