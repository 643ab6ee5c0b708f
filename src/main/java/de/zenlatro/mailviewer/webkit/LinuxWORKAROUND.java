/*
 * Adds a key-press filter to an HTMLEditor, but only when Config reports Linux; filters run before
 * the editor's own handlers.
 */
package de.zenlatro.mailviewer.webkit;

import de.zenlatro.config.local.Config;

import java.lang.reflect.Method;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.web.HTMLEditor;
import javafx.scene.web.HTMLEditorSkin;

public class LinuxWORKAROUND
{
	/* 
	 * Schluckt auf Linux das ENTER Event komplett und nutzt stattdessen
	 * den internen Befehl "insertnewline" des Editor-Skins.
	 */
	public static void EnterWORKAROUND(final HTMLEditor root)
	{
		if( Config.IsLinux() ) 
			root.addEventFilter(KeyEvent.KEY_PRESSED, (KeyEvent event) -> 
			{
				switch( event.getCode() )
				{
				default: break;
				case ENTER:
					// Consuming first keeps the editor's default ENTER handling from also running.
					event.consume();
					HTMLEditorSkin skin = (HTMLEditorSkin)root.getSkin();
					try
					{		
						// getDeclaredMethod searches only the skin's own runtime class, and
						// setAccessible allows calling a non-public method.
						final Method method = skin.getClass().getDeclaredMethod("executeCommand", String.class, String.class);
						method.setAccessible(true);
						method.invoke(skin, "insertnewline", "");
					}
					catch (Throwable e)
					{
						// The event is already consumed, so on failure ENTER inserts nothing.
						e.printStackTrace();
					}
					break;
				}
			});
	}
}
