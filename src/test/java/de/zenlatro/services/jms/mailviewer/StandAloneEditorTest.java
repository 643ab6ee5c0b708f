package de.zenlatro.services.jms.mailviewer;

import static de.zenlatro.fx.widget.base.FxDialogDriver.Await;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * MailViewerStandAloneTest als eigener Prozess, gestartet wie im README (im Testprozess ginge es nicht: er ruft
 * Application.launch und ersetzt den MailViewerManager). Die Fenstertitel liest xwininfo (x11-utils).
 */
class StandAloneEditorTest {

	/**
	 * Shared by the whole class. It is the child's work directory and receives out.txt with the
	 * child's console output.
	 */
	@TempDir
	static Path s_dir;

	@Test
	void OpensEditorOnBundledMail() throws Exception {
		// Skips instead of failing where xwininfo is missing, because window titles are read only
		// through it.
		assumeTrue(new File("/usr/bin/xwininfo").canExecute(), "no xwininfo");
		String cp = System.getProperty("java.class.path");
		String fx = Stream.of(cp.split(File.pathSeparator)).filter(p -> new File(p).getName().startsWith("javafx-"))
				.collect(Collectors.joining(File.pathSeparator));
		int port;
		// Port 0 gets a free port from the system. The socket is closed again before the child
		// starts.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// ohne Client: an diesem Port läuft kein Broker
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"--module-path", fx, "--add-modules", "javafx.controls,javafx.fxml,javafx.web,javafx.swing",
				"-Dzenlatro.workdir=" + s_dir, "-Dzenlatro.jms.broker=tcp://localhost:" + port, "-cp", cp,
				MailViewerStandAloneTest.class.getName()).redirectErrorStream(true)
				.redirectOutput(s_dir.resolve("out.txt").toFile()).start();
		try {
			// der Betreff von email.eml (Q-kodiert) im Titel des Editorfensters
			Await(() -> Fenster().contains("Unterlagen für die Besprechung\""), "editor window with the subject");
		} finally {
			// This runs in finally, so the viewer process never outlives a failed wait.
			process.destroy();
			process.waitFor(30, TimeUnit.SECONDS);
		}
	}

	/** Die Fenster des Displays mit ihren Titeln */
	static String Fenster() throws Exception {
		Process process = new ProcessBuilder("xwininfo", "-root", "-tree").start();
		// Reads until xwininfo exits.
		return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
