/*
 * Starts the program. main sets the cross-platform look and feel, then on the event thread builds
 * a screen-sized frame holding a MapWindow above a status bar, and the process exits when the
 * frame closes. The first command-line argument, if present, names the map file; otherwise
 * MapWindow asks for one.
 */
package jaltaro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class JaltaRoApp {

	private static void createAndShowGUI(String[] args) {
		final JFrame frame = new JFrame("Max's Urlaubsshow");
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		String initFileName = null;
		if (args != null && args.length > 0)
			initFileName = args[0];

		JLabel statusBar = new JLabel("Statuszeile");
		statusBar.setBorder(BorderFactory.createLoweredBevelBorder());

		MapWindow map;
		try {
			// If the MapWindow constructor throws FileNotFoundException, no frame is shown.
			map = new MapWindow(initFileName, frame, statusBar);
		} catch (FileNotFoundException e1) {
			return;
		}
		// Fills the screen width and all but 50 pixels of the screen height.
		map.setPreferredSize(new Dimension(screenSize.width, screenSize.height - 50));
		frame.getContentPane().add(map, BorderLayout.CENTER);
		frame.getContentPane().add(statusBar, BorderLayout.SOUTH);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});

		// Display the window.
		frame.pack();
		frame.setLocation(0, 0);
		frame.setVisible(true);
	}

	public static void main(String[] args) {
		try {
			// A failed look-and-feel change is ignored and the default look stays.
			UIManager.setLookAndFeel(UIManager
					.getCrossPlatformLookAndFeelClassName());
		} catch (Exception e) {
		}

		// Schedule a job for the event-dispatching thread:
		// creating and showing this application's GUI.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createAndShowGUI(args);
			}
		});
	}

}
