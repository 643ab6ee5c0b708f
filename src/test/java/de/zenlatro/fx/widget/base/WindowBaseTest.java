package de.zenlatro.fx.widget.base;

import static de.zenlatro.fx.widget.base.FxDialogDriver.Fx;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.zenlatro.core.config.AnsichtConfig;
import de.zenlatro.mailviewer.LinkEdit;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Geometry kept under the location name, closing slot on every close. */
public class WindowBaseTest {

	public static class Receiver {
		final List<FXWindow> m_closed = new ArrayList<>();

		public void OnClosed(FXWindow window) {
			m_closed.add(window);
		}
	}

	@TempDir
	static Path s_dir;

	@BeforeAll
	static void StartFx() {
		FxDialogDriver.Start(s_dir);
	}

	@Test
	void GeometryIsStoredOnCloseAndRestoredOnShow() throws Throwable {
		Receiver receiver = new Receiver();
		Fx(() -> {
			LinkEdit first = new LinkEdit();
			first.SetLocationName("WindowBaseTest");
			first.ConnectOnClosing(receiver, "OnClosed()");
			first.SetPos(40, 50);
			first.SetWidth(500);
			first.SetHeight(200);
			first.Show();
			first.OnAccept(); // a non-modal window closes on OnAccept too
			assertSame(first.GetFXWindow(), receiver.m_closed.get(0));
			assertArrayEquals(new double[] { 40, 50, 500, 200 }, AnsichtConfig.GetWindowRect("WindowBaseTest"));

			LinkEdit second = new LinkEdit();
			second.SetLocationName("WindowBaseTest");
			second.Show();
			assertEquals(40, second.GetX());
			assertEquals(500, second.GetWidth());
			second.OnClose();
		});
	}
}
