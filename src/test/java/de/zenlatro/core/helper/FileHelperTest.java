package de.zenlatro.core.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileHelperTest {

	@Test
	void GetSuffixIsWithoutDotAndOnlyFromTheName() {
		assertEquals("eml", FileHelper.GetSuffix("/tmp/a.b/Mail.vom.1.eml"));
		assertEquals("", FileHelper.GetSuffix("C:\\a.b\\README"));
	}

	@Test
	void GetUniqueFileNumbersTakenNames(@TempDir Path dir) {
		File first = FileHelper.GetUniqueFile(dir.toString(), "Anhang.pdf");
		File second = FileHelper.GetUniqueFile(dir.toString(), "Anhang.pdf");
		File unreserved = FileHelper.GetUniqueFile(dir.toString(), "Anhang.pdf", false);
		assertEquals("Anhang.pdf", first.getName());
		assertTrue(first.exists());
		assertEquals("Anhang (1).pdf", second.getName());
		assertEquals("Anhang (2).pdf", unreserved.getName());
		assertFalse(unreserved.exists());
	}

	@Test
	void GetInputStreamReadsClasspathResources() throws Exception {
		try (InputStream stream = FileHelper.GetInputStream("classpath:de/zenlatro/core/helper/FileHelper.class")) {
			assertEquals(0xCAFEBABE, new java.io.DataInputStream(stream).readInt());
		}
		assertThrows(java.io.FileNotFoundException.class, () -> FileHelper.GetInputStream("classpath:de/missing.eml"));
	}
}
