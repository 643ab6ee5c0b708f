/*
 * Stores a list of font names in an XML file in the work directory and uses that list to filter
 * other font lists. GetAuswahl reads the file with JAXB. If the file is missing or cannot be read,
 * it returns a new instance holding fifteen built-in font names. SaveAuswahl writes the current
 * list back to the same file. GetAuswahlList keeps only those entries of a caller's list that also
 * appear in the stored list.
 */
package de.zenlatro.param;

import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.ListHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "FontAuswahlParam")
public class FontAuswahlParam
{
	public List<String> font_list = new LinkedList<>();
	
	public FontAuswahlParam()	
	{
		font_list.addAll(ListHelper.GetList(new String[] {"Lucida Sans",
				"SansSerif","Futura","Helvetica","Microsoft Sans Serif","Arial","Casual",
				"Times New Roman","Courier New","Calibri","Verdana","Tahoma","Arial Black",
				"Courier","Serif"}));
	}
	 
	
	
	public void SetFontList( List<String> list)
	{
		this.font_list = list; 
	}
	
 
	public List<String> GetFontList()
	{
		// Returns a copy, so callers can change the result without changing the stored list.
		return new LinkedList<>(font_list);
	}
	
	 
	private static File GetConfigFile() 
	{
		// Load and save both build the path here, so they always use the same fixed file name
		// under Config.GetWorkDir().
		return new File(Config.GetWorkDir() + "/mail_font_config.xml");
	}	
	
	
	public static FontAuswahlParam GetAuswahl()
	{
		return LoadFromXml(GetConfigFile());
	}
	
	
	public boolean SaveAuswahl()
	{
		return Save(GetConfigFile());
	}	
	
	
	public boolean IsEmpty()
	{
		return font_list.isEmpty();
	}
	
	
	private static FontAuswahlParam LoadFromXml( File file)
	{
		if (file.exists())
		{
			// Decodes the XML as UTF-8, and try-with-resources closes the stream whether parsing
			// succeeds or fails.
			try (InputStreamReader reader = new InputStreamReader( new BufferedInputStream(new FileInputStream(file)),
															StandardCharsets.UTF_8))
			{
				JAXBContext context = JAXBContext.newInstance(FontAuswahlParam.class);
				 Unmarshaller um = context.createUnmarshaller();
				return (FontAuswahlParam)um.unmarshal(reader);				
			}
			catch (Exception e)
			{
				// Any read or parse error is logged, and the default font list is returned instead
				// of the error being passed on.
				LogHelper.LogError("FontAuswahlParam.LoadAkteImportParam: " + e.getLocalizedMessage());
				return new FontAuswahlParam();
			}
		}
		else
			return new FontAuswahlParam();
	}
	
	
	private boolean Save(File file)
	{
		try
		{
			JAXBContext context = JAXBContext.newInstance(FontAuswahlParam.class);
			Marshaller marshaler = context.createMarshaller();
			marshaler.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);   
			// Writes indented XML directly to the file. Any JAXB or I/O exception returns false
			// without logging.
			marshaler.marshal(this, file);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}		
	}	
		

	public List<String> GetAuswahlList( List<String> list)
	{
		// An empty stored list turns filtering off, and the caller's own list object is returned,
		// not a copy.
		if (IsEmpty())
			return list;
		
		List<String> neue_font_list = new LinkedList<>(list);
		List<String> checked_list = GetFontList();
		
		// Collects the input entries that are missing from the stored list, then removes them from
		// the copy. Example: input [Arial, Foo, Verdana] with stored [Verdana, Arial] gives
		// missing [Foo] and result [Arial, Verdana], in the input's order.
		List<String> nicht_vorhanden_list = new LinkedList<>(neue_font_list);
		nicht_vorhanden_list.removeAll(checked_list);		
		neue_font_list.removeAll(nicht_vorhanden_list);
		return neue_font_list;
	}

}
