/*
 * Combo control filled with the printers JavaFX reports, showing each by its name and preselecting
 * the system default printer.
 */
package de.zenlatro.print;

import de.zenlatro.fx.control.AbstractComboControl;

import javafx.collections.ObservableSet;
import javafx.print.Printer;
import javafx.scene.control.ComboBox;

public class PrinterCombo extends AbstractComboControl<Printer>
{

	public PrinterCombo(ComboBox<?> combo)
	{
		super(combo);
		Init();
	}

	
	public static void main(String[] arg)
	{
		// Standalone entry point that prints each installed printer's name to standard output.
		ObservableSet<Printer> printer_list = Printer.getAllPrinters();
		for (Printer printer : printer_list)
		{
			System.out.println(printer.getName());
		}
	}
	
	
	public void Init()
	{
		ObservableSet<Printer> printer_list = Printer.getAllPrinters();
 
		for (Printer printer : printer_list)
		{
			// Null entries from the printer set are skipped and never added to the combo.
			if (printer != null)
				AppendObject(printer);
		}
		
	
		SetCurrentObject(Printer.getDefaultPrinter());
	}


	@Override
	public String GetDisplayString(Printer model)
	{ 
		// A null printer is shown as "Unbekannt".
		if (model != null)
			return model.getName();
		else
			return "Unbekannt";
	}

}
