/*
 * Command-line utility that sets the last-modified time of every entry in a fixed directory. The
 * entries get timestamps one second apart, starting from a fixed moment, in the order listFiles
 * returns them.
 */
package jaltaro;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class Touch {
	
	private final Date startDate = new Date(108, 0, 1); // 1.1.2008
	private final String fileDir = "D:\\Fotos\\_Für Projektor\\USA 2008";
	
	public static void main(String[] args) {
		Touch touch = new Touch();
		touch.touchAll();
	}
	
	/**
	 * Copies src to dst through a 1 KB buffer until read returns no more bytes.
	 */
	void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
	    OutputStream out = new FileOutputStream(dst);
		
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0){
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	private void touchAll() {
		// Touch all files in fileDir
		File f = new File(fileDir);
		File[] allfiles = f.listFiles();
		if (allfiles == null) {
			System.err.println(fileDir + " not found");
			System.exit(1);
		}

		// Assign timestamps one second apart
		
		long curtime = startDate.getTime();
		// With three entries, they get the start time, the start plus 1000 ms and the start plus
		// 2000 ms.
		for (File file : allfiles) {
			file.setLastModified(curtime);
			curtime += 1000;
		}
		
		System.out.println(allfiles.length + " files touched");
	}
	
}
