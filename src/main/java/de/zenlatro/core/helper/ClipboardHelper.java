package de.zenlatro.core.helper;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

import org.jsoup.Jsoup;

/**
 * Systemzwischenablage über AWT (java.awt.datatransfer); nicht auf dem FX-Thread aufrufen.
 * Gelesen wird über de.zenlatro.fx.helper.FxClipboardHelper, das einen {@link ClipInfo} liefert.
 */
public class ClipboardHelper {

	/** true, wenn der Text HTML-Markup (mindestens ein Element) enthält und daher auch als HTML kopiert wird. */
	public static boolean IsBasicHtml(String html) {
		return html != null && !html.isBlank() && !Jsoup.parseBodyFragment(html).body().children().isEmpty();
	}

	/** text/plain und text/html zugleich. */
	public static void CopyToClipboard(String plain, String html) {
		SetContents(new Content(new DataFlavor[] { DataFlavor.allHtmlFlavor, DataFlavor.fragmentHtmlFlavor,
				DataFlavor.stringFlavor }, html, plain));
	}

	/** Nur Text. */
	public static void SetText(String text) {
		SetContents(new StringSelection(text));
	}

	public static void CopyImageToClipboard(BufferedImage image) {
		SetContents(new Content(new DataFlavor[] { DataFlavor.imageFlavor }, image, null));
	}

	private static void SetContents(Transferable content) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(content, null);
	}

	/** Inhalt mit festen Flavors: der erste Wert für alle ausser stringFlavor, plain für stringFlavor. */
	private record Content(DataFlavor[] flavors, Object data, String plain) implements Transferable {
		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return flavors.clone();
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			for (DataFlavor f : flavors) {
				if (f.equals(flavor)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(flavor)) {
				throw new UnsupportedFlavorException(flavor);
			}
			return flavor.equals(DataFlavor.stringFlavor) ? plain : data;
		}
	}

	// ===========================================================================
	/**
	 * Momentaufnahme der Zwischenablage (von FxClipboardHelper aus der FX-Zwischenablage erstellt).
	 */
	public static class ClipInfo {

		private final String m_plain;
		private final String m_html;
		private final BufferedImage m_image;

		/** plain und html dürfen null sein (Flavor fehlt), image ebenso. */
		public ClipInfo(String plain, String html, BufferedImage image) {
			m_plain = plain == null ? "" : plain;
			m_html = html == null ? "" : html;
			m_image = image;
		}

		/** Text vorhanden. */
		public boolean isPlain() {
			return !m_plain.isEmpty();
		}

		/** HTML-Flavor vorhanden. */
		public boolean isHtml() {
			return !m_html.isBlank();
		}

		/** HTML mit Markup (siehe IsBasicHtml). */
		public boolean isBasicHtml() {
			return IsBasicHtml(m_html);
		}

		/** HTML, das ein Bild enthält. */
		public boolean isHtmlBild() {
			return isHtml() && Jsoup.parseBodyFragment(m_html).selectFirst("img") != null;
		}

		/** Bild-Flavor vorhanden. */
		public boolean isImage() {
			return m_image != null;
		}

		public String getPlain() {
			return m_plain;
		}

		public String getHtml() {
			return m_html;
		}

		/** HTML, sonst der Text als HTML (für "als Zitat einfügen"). */
		public String getHtmlOrPlain() {
			return isHtml() ? m_html : MailHtmlHelperCore.GetHtmlFromMailPlaintext(m_plain);
		}

		/** Das Bild als &lt;img src="data:image/png;base64,..."&gt;, "" ohne Bild. */
		public String getClipboardHtmlImageFromImage() {
			if (m_image == null) {
				return "";
			}
			try {
				return "<img src=\"data:image/png;base64," + ImageHelper.ImgToBase64String(m_image, "png") + "\">";
			} catch (Exception e) {
				de.zenlatro.config.local.LogHelper.Error(e);
				return "";
			}
		}
	}
}
