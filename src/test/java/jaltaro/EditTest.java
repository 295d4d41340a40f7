/*
 * Drives the point editor of a running map window: a Shift+Ctrl click or a drop from the F6 list
 * opens EditActionPointDlg, the helpers fill its text fields and press its save button, and the
 * tests then read the map file, the XML file beside it and the painted view. Every test starts the
 * app on maps written into the temporary folder by AppTestBase. Every press goes through the event
 * queue, so message() can read and close the modal message boxes the dialog raises.
 */
package jaltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.Test;

public class EditTest extends AppTestBase {

	/**
	 * Image coordinates of the new point, inside the 400 by 300 map and away from the three TOUR
	 * points.
	 */
	private static final Point AT = new Point(300, 200);

	/** Shift+Ctrl click at image point AT. */
	private static EditActionPointDlg newPoint(MapWindow map) throws Exception {
		Point p = map.imageToScreenCoords(AT);
		mouse(map, MouseEvent.BUTTON1, MouseEvent.SHIFT_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK, p.x, p.y, p.x, p.y);
		// Component.class matches any showing dialog of this class, because find counts the dialog
		// itself.
		return waitFor(EditActionPointDlg.class, Component.class);
	}

	private static List<JTextField> fields(EditActionPointDlg dlg) {
		return find(dlg, JTextField.class); // picture, tooltip, sound
	}

	private static String position(EditActionPointDlg dlg) {
		// The second label holds the position as "x / y", the format xy builds.
		return find(dlg, JLabel.class).get(1).getText();
	}

	private static void save(EditActionPointDlg dlg, String picture, String tooltip) throws Exception {
		// The fields are set on the event thread, and press clicks through invokeLater, so a
		// message box raised by the check does not block the test.
		edt(() -> {
			fields(dlg).get(0).setText(picture);
			fields(dlg).get(1).setText(tooltip);
			fields(dlg).get(2).setText("");
		});
		press(button(dlg, "Speichern"));
	}

	private static String xy(Point p) {
		return p.x + " / " + p.y;
	}

	@Test
	public void newPointIsCheckedAppendedShownAndWrittenToXml() throws Exception {
		write("tour.pmp", TOUR);
		MapWindow map = start("tour.pmp");
		EditActionPointDlg dlg = newPoint(map);
		// The click lands on a whole screen pixel, so the dialog shows AT after a round trip
		// through both conversions, not AT itself.
		Point at = map.screenToImageCoords(map.imageToScreenCoords(AT));
		assertEquals(xy(at), position(dlg));
		// An empty picture is refused first; a picture missing from the folder is named in the
		// message, the dialog stays open and the map file keeps every byte as written.
		save(dlg, "", "x");
		assertEquals("Eingabe nicht vollst\u00e4ndig", message());
		save(dlg, "gone.jpg", "x");
		assertTrue(message().contains("gone.jpg"));
		assertTrue(dlg.isShowing());
		assertEquals(TOUR, read("tour.pmp"));
		save(dlg, "a.jpg", "Br\u00fccke");
		assertFalse(dlg.isShowing());
		// The new line is appended with the default Radius=7, fixed spacing and CRLF; getBytes and
		// new String mirror read(), which decodes with the platform charset.
		assertTrue(read("tour.pmp").endsWith(new String(("/X=" + at.x + "   /Y=" + at.y
				+ "  /Radius=7  /ImageType=Picture   /Image=a.jpg  /Tooltip=Br\u00fccke\r\n").getBytes())));
		assertEquals(Color.PINK, pixel(map, at.x, at.y, 0, 0));
		// Saving also writes tour.xml in ISO-8859-15; splitting on "<point " gives one piece more
		// than there are points, so 4 means the three TOUR points plus the new one.
		String xml = new String(Files.readAllBytes(new File(dir, "tour.xml").toPath()), "ISO-8859-15");
		assertEquals(4, xml.split("<point ").length - 1);
		assertTrue(xml.contains("Tooltip=\"Br\u00fccke\""));
	}

	/** Presses the dlg's n-th "..." button and chooses the file; returns the folder it opened in. */
	private static File browse(EditActionPointDlg dlg, int n, File file) throws Exception {
		press(find(dlg, EditActionPointDlg.BrowseButton.class).get(n));
		JFileChooser chooser = find(waitFor(JDialog.class, JFileChooser.class), JFileChooser.class).get(0);
		// Read before approving, so this is the folder the chooser opened in, not the one holding
		// the chosen file.
		File opened = chooser.getCurrentDirectory();
		edt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		sync();
		return opened;
	}

	@Test
	public void browseButtonFillsItsFieldFromChooser() throws Exception {
		write("tour.pmp", TOUR);
		EditActionPointDlg dlg = newPoint(start("tour.pmp"));
		// Only the file name goes into the field, and choosing a picture leaves currentDirectory
		// at the map folder.
		assertEquals(dir, browse(dlg, 0, new File(dir, "c.jpg")));
		assertEquals("c.jpg", fields(dlg).get(0).getText());
		assertEquals(dir.getPath() + File.separator, ImageEx.currentDirectory);
		File sounds = tmp.newFolder("sounds");
		// Index 1 is the sound field's button; it fills the third text field even though the file
		// lies in another folder.
		browse(dlg, 1, new File(sounds, "s.wav"));
		assertEquals("s.wav", fields(dlg).get(2).getText());
		assertEquals(dir.getPath() + File.separator, ImageEx.currentDirectory); // the map folder stays
		press(button(dlg, "Speichern"));
		assertFalse(dlg.isShowing());
		// The tooltip field still holds its default text, and the sound is written as
		// /Anouncement.
		assertTrue(read("tour.pmp").contains("/Image=c.jpg  /Tooltip=Tooltip  /Anouncement=s.wav"));
	}

	@Test
	public void xmlMapTakesNewPointsAndReloads() throws Exception {
		jpg("pan.jpg", 1200, 100, Color.BLUE);
		write("tour.xml", "<?xml version=\"1.0\" encoding=\"ISO-8859-15\" ?><MapData><Map img=\"map.jpg\" /><Points>"
				+ "<point X=\"50\" Y=\"50\" Radius=\"20\" Circle=\"true\" Image=\"pan.jpg\" Anouncement=\"\" "
				+ "Tooltip=\"P\" ImageType=\"panorama\" /></Points></MapData>");
		MapWindow map = start("tour.xml");
		// An XML map without a speed gets 10, the same default RulesTest sees for a .pmp map
		// without /Speed.
		assertEquals(10, map.speed);
		clickPoint(map, 50, 50);
		// A panorama point opens FullPanorama; the right click returns to the map before the new
		// point is added.
		assertTrue(view() instanceof FullPanorama);
		click(view(), new Point(5, 5), MouseEvent.BUTTON3);
		save(newPoint(map), "a.jpg", "A");
		// F5 reloads from tour.xml, so the pink point shows that the save reached the XML file,
		// and the green one shows that the panorama point survived the reload.
		key(map, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED);
		Point at = map.screenToImageCoords(map.imageToScreenCoords(AT));
		assertEquals(Color.PINK, pixel(map, at.x, at.y, 0, 0));
		assertEquals(Color.GREEN, pixel(map, 50, 50, 0, 0));
	}

	private static <T> T onEdt(Callable<T> call) throws Exception {
		// invokeLater plus get() runs the call on the event thread and returns its result; get()
		// blocks and rethrows a failure wrapped in ExecutionException, so this must not be called
		// on the event thread.
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeLater(task);
		return task.get();
	}

	/** Calls the F6 list's drag handler as Swing's drag and drop does. */
	private static Object drag(ImagePreviewDlg list, String method, Object... args) throws Exception {
		TransferHandler handler = list.fileList.getTransferHandler();
		// Matches by name only, so the first declared method with that name is used; setAccessible
		// opens the handler's non-public methods.
		for (Method m : handler.getClass().getDeclaredMethods())
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				return onEdt(() -> m.invoke(handler, args));
			}
		throw new AssertionError(method);
	}

	@Test
	public void f6ListsUnusedPicturesAndADropOpensThePointDialog() throws Exception {
		jpg("castle2.jpg", 20, 20, Color.GREEN);
		jpg("spare.JPG", 20, 20, Color.GREEN);
		write("tour.pmp", TOUR);
		MapWindow map = start("tour.pmp");
		key(map, KeyEvent.VK_F6, KeyEvent.CHAR_UNDEFINED);
		ImagePreviewDlg list = waitFor(ImagePreviewDlg.class, Component.class);
		// castle2.jpg and spare.JPG are the only pictures that no point uses, the upper-case
		// extension included.
		assertEquals(2, list.fileList.getRowCount());
		assertEquals("castle2.jpg", list.fileList.getValueAt(0, 0));
		edt(() -> list.fileList.setRowSelectionInterval(1, 1));
		ImageBase preview = (ImageBase) list.previewImage;
		assertEquals("spare.JPG", preview.image.toString());
		click(preview, new Point(5, 5), MouseEvent.BUTTON1); // no map behind it: nothing happens
		// A right click on the preview must not throw either; any exception on the event thread
		// fails tearDown.
		click(preview, new Point(5, 5), MouseEvent.BUTTON3);

		edt(() -> list.fileList.setRowSelectionInterval(0, 0));
		Transferable drag = (Transferable) drag(list, "createTransferable", list.fileList);
		Point drop = new Point(100, 150); // beside the list
		Point screen = new Point(drop);
		SwingUtilities.convertPointToScreen(screen, map);
		// The drop position comes from the real mouse, so the Robot moves it over the map and the
		// test waits until Swing sees it there.
		new Robot().mouseMove(screen.x, screen.y);
		waitUntil(() -> map.getMousePosition() != null);
		// invokeLater, because importData opens the modal point dialog and would block the test
		// thread.
		SwingUtilities.invokeLater(() -> map.getTransferHandler().importData(map, drag));
		EditActionPointDlg dlg = waitFor(EditActionPointDlg.class, Component.class);
		assertEquals("castle2.jpg", fields(dlg).get(0).getText());
		// The tooltip is prefilled from the file name, here "castle " for castle2.jpg.
		assertEquals("castle ", fields(dlg).get(1).getText());
		assertEquals(xy(map.screenToImageCoords(drop)), position(dlg));
		// The import has already removed the dropped name from the list, before the drag ends.
		assertEquals(1, list.fileList.getRowCount());
		drag(list, "exportDone", list.fileList, drag, TransferHandler.COPY); // the drag ends
		// exportDone leaves the preview on the remaining picture and does not change the list.
		assertEquals("spare.JPG", ((ImageBase) list.previewImage).image.toString());
		assertEquals("castle2.jpg", onEdt(() -> drag.getTransferData(DataFlavor.stringFlavor)));
		assertEquals(1, list.fileList.getRowCount()); // asked again, it takes no other name
		assertFalse(drag.isDataFlavorSupported(DataFlavor.imageFlavor));
		press(button(dlg, "Speichern"));
		assertTrue(read("tour.pmp").contains("/Image=castle2.jpg  /Tooltip=castle "));
	}
}
