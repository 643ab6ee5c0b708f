/*
 * Opens a sample e-mail in the mail editor without JMS, for manual testing and timing. main
 * performs the same library setup as the service, loads two fonts from the classpath, enables
 * debug logging and loads the configuration, then hands control to JavaFX. start preloads the
 * editor UI, reads a classpath .eml through Aspose, starts the document in a MailEditor on the
 * primary stage, and passes the editor to the manager's debug entry.
 */
package de.zenlatro.services.jms.mailviewer;

import com.aspose.email.MailMessage;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.config.LocalConfig;
import de.zenlatro.core.helper.AsposeHelper;
import de.zenlatro.core.helper.FileHelper;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.fx.components.ItemNode;
import de.zenlatro.fx.helper.FxBasic;
import de.zenlatro.fx.widget.base.FXWindow;
import de.zenlatro.jpa.mail.AsposeMailFunctions;
import de.zenlatro.mailviewer.webkit.FroalaMailHelper;
import de.zenlatro.mailviewer.webkit.MailEditor;
import de.zenlatro.mailviewer.webkit.Ui_MailEditor;

import java.io.InputStream;

import javafx.application.Application;
import javafx.scene.text.Font;
import javafx.stage.Stage;

public class MailViewerStandAloneTest extends Application {
	public static Stage mainstage = null;

	public static void main(String[] args) throws Exception {
		AsposeHelper.InitAll();
		
		FroalaMailHelper.CleanFroalaTempdir();	
		FroalaMailHelper.Init();
		
		FXWindow.WORKAROUND_DECORATED = true;
		FxBasic.InitPlatformScreenParam();

		InputStream fontStream = MailViewerStandAloneTest.class
				.getResourceAsStream("/font/SourceSansPro-Regular.ttf");
		Font font = Font.loadFont(fontStream, 12);
		System.out.println("fx registered" + font.getFamily());
		
		InputStream nfontStream = MailViewerStandAloneTest.class
				.getResourceAsStream("/font/Nunito-Regular.ttf");
		Font nfont = Font.loadFont(nfontStream, 12);
		System.out.println("fx registered" + nfont.getFamily());
		
		
		LogHelper.LOG_DEBUG = true;
		FxBasic.Init();
		LocalConfig.LoadConfig();
		// Blocks until the application exits; JavaFX creates an instance of this class and calls
		// start on its application thread.
		launch(args);
	}

	@Override
	public void start(Stage stage) throws Exception {
		ItemNode.InitTextRendering();
		
		FXWindow.PreLoad(Ui_MailEditor.class);
		
		long start_millis = System.currentTimeMillis();
		System.out.println("start now: "+start_millis);
		InputStream inputStream = FileHelper.GetInputStream
				("classpath:de/zenlatro/test/email.eml");

		MailMessage message = AsposeMailFunctions.ReadMessageFromEml(inputStream);
		MailEditor mailviewer = new MailEditor(stage);	
		System.out.println("read now"+start_millis);
		mailviewer.ReadMailMessage(message);
		mailviewer.StartDoc();
		MailViewerManager.DebugStartMailViewerStandAlone(mailviewer);
		// Prints the elapsed milliseconds from before the .eml was read until the editor was
		// handed to the manager.
		System.out.println("opened time: "+ StringHelper.Double(System.currentTimeMillis() - start_millis));
	}
}
