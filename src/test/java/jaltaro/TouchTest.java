/*
 * Runs jaltaro.Touch as its own Java process in a temporary working directory that holds a folder
 * of three empty pictures, then checks its report and that it dated the files one second apart.
 */
package jaltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TouchTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void touchDatesTheFolderASecondApartFromNewYear2008() throws Exception {
		File folder = new File(tmp.getRoot(), "D:\\Fotos\\_F\u00fcr Projektor\\USA 2008");
		assertTrue(folder.mkdir());
		for (String name : new String[] { "a.jpg", "b.jpg", "c.jpg" })
			assertTrue(new File(folder, name).createNewFile());
		// The classes directory or jar that Touch was loaded from, so the child JVM finds the same
		// class.
		String classes = new File(Touch.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Process touch = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes,
				"jaltaro.Touch").directory(tmp.getRoot()).redirectErrorStream(true).start();
		// \A makes the whole output one token; stderr is merged in, so any error text fails the
		// comparison.
		String out = new Scanner(touch.getInputStream()).useDelimiter("\\A").next();
		assertEquals(0, touch.waitFor());
		assertEquals("3 files touched", out.trim());
		long time = new GregorianCalendar(2008, 0, 1).getTimeInMillis();
		for (File file : folder.listFiles()) {
			assertEquals(time, file.lastModified());
			time += 1000;
		}
	}
}
