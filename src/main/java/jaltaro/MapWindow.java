/*
 * Shows a map image with clickable action points, loaded from a line-based .pmp file or from an
 * XML file, and opens a panorama, zoom or nested map view when a point is clicked or Space is
 * pressed. Loading fills actionPoints and image. Painting draws the image fitted to the component,
 * then each point, then an arrow at the point indexed by curActionPoint. New points come from a
 * dialog opened by Shift+Ctrl click or by dropping text, and every addition rewrites an XML file
 * next to the map file. curActionPoint is the shared cursor for keyboard stepping, background
 * prefetching and the slideshow helpers, while preFilename and preloadImage hold the prefetched
 * image inside blocks synchronized on preloadLock.
 */
package jaltaro;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.TreeSet;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.TransferHandler;
import javax.swing.filechooser.FileFilter;

public class MapWindow extends ImageBase implements MouseListener, Runnable {
	static final long serialVersionUID = 663322L;

	/**
	 * Key prefixes looked up in the header line of a .pmp file: MAP gives the image file and SPEED
	 * the speed value.
	 */
	public final String MAP = "/Map=";
	public final String SPEED = "/Speed=";
	public final String MUSIC = "/Music=";

	/**
	 * The view opened for the last handled point; it is handed to replaceMe so that it takes this
	 * window's place.
	 */
	private ImageBase childWindow = null;
	protected String fileName;

	/**
	 * Image loaded ahead of time by run() for the point at curActionPoint; it is offered only
	 * while preFilename matches the requested file.
	 */
	protected ImageEx preloadImage;
	protected String preFilename = "";
	private final Object preloadLock = new Object();

	private ArrayList<ActionPoint> actionPoints = new ArrayList<ActionPoint>();
	/**
	 * Index of the point that Space opens next and that the arrow marks; getActionPoint sets it to
	 * the point after the clicked one, wrapping to 0 after the last.
	 */
	private int curActionPoint = 0;
	/**
	 * Cleared when Space starts opening a point, so further Space releases are ignored until
	 * requestFocus or a failed open sets it again.
	 */
	private boolean acceptKeyStrokes = true;

	private ImageTransferHandler imgTransfer = new ImageTransferHandler();

	/**
	 * Parses an XML attribute as an int; a non-numeric value such as "abc" shows the parser
	 * message and yields 1.
	 */
	private int toInt(String intVal) {
		try {
			return Integer.parseInt(intVal);
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(null, nfe.getLocalizedMessage());
			return 1;
		}
	}

	/**
	 * True only for "true" in any letter case; anything else, including "yes" or "1", gives false.
	 */
	private boolean toBool(String boolVal) {
		if (boolVal.compareToIgnoreCase("true")==0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Accepts drops that offer plain text and passes that text to the point dialog as the new
	 * point's initial value.
	 */
	private class ImageTransferHandler extends TransferHandler {

		ImageTransferHandler() {
		}

		public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
			for (int i = 0; i < transferFlavors.length; i++) {
				if (transferFlavors[i].equals(DataFlavor.stringFlavor))
					return true;
			}
			return false;
		}

		/**
		 * Opens the point dialog at the drop position in image coordinates with the dropped string
		 * prefilled, adds the point if its string form parses, then saves and repaints; any
		 * exception returns false.
		 */
		public boolean importData(JComponent comp, Transferable tr) {
			try {
				try {
					Object transferData = tr
							.getTransferData(DataFlavor.stringFlavor);
					if (transferData instanceof String) {
						EditActionPointDlg dlg = new EditActionPointDlg(
								parentFrame, screenToImageCoords(comp
										.getMousePosition()), fileName,
								(String) transferData);
						dlg.setLocation(300, 300);
						dlg.setVisible(true);
						ActionPoint actionPoint = new ActionPoint();
						if (actionPoint.Init(dlg.getNewPointAsString()))
							actionPoints.add(actionPoint);
						// The XML is rewritten even when the dialog result did not parse, so the
						// file always mirrors the current list.
						WriteXMLFile(fileName);
						repaint();
					} else
						return false;
				} catch (UnsupportedFlavorException e) {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		};
	}

	/**
	 * Without a map file name, a chooser asks for one, and its directory becomes
	 * ImageEx.currentDirectory with a trailing separator, which the .pmp loader prepends to the
	 * name. The transfer handler is installed last, after the points are loaded.
	 */
	MapWindow(String mapFile, JFrame parent, JLabel statusBar)
			throws FileNotFoundException {
		super(null, null);

		this.addMouseListener(this);
		this.setParentFrame(parent, statusBar);
		if (mapFile == null || mapFile.length() == 0) {
			JFileChooser chooser = new JFileChooser();
			chooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
			chooser.setSelectedFile(new File("*.pmp;*.xml"));
			chooser.addChoosableFileFilter(new FileFilter() {
				public boolean accept(File f) {
					if (f != null
							&& ((f.getName().toLowerCase().endsWith("pmp") || f
									.getName().toLowerCase().endsWith("xml"))))
						return true;
					else
						return false;
				}

				public String getDescription() {
					return "*.pmp";
				}
			});
			chooser.showOpenDialog(this);
			// Only the bare name is kept; the directory travels separately in
			// ImageEx.currentDirectory.
			mapFile = chooser.getSelectedFile().getName();
			ImageEx.currentDirectory = chooser
					.getCurrentDirectory().getAbsolutePath()
					+ File.separator;
			loadMapFile(mapFile);
		} else {
			loadMapFile(mapFile);
		}

		this.setTransferHandler(imgTransfer);
	}

	String getStatusText() {
		return "Klicken Sie auf die Punkte."
				+ "            Neue Punkte erstellen mit F6";
	}

	/**
	 * Clears the point list, then reads a .pmp file: the first line names the image and the speed,
	 * and each later non-empty line becomes a point when ActionPoint.Init accepts it. Names ending
	 * in .xml go to loadXMLFile instead, after fileName and the title are set. Errors show a
	 * dialog and return false, keeping whatever points were already read.
	 */
	protected boolean loadMapFile(String fileName) {
		actionPoints.clear();

		try {
			this.fileName = fileName;
			// Drops a four-character extension for the title, e.g. "alps.pmp" becomes "alps".
			if (fileName.length() > 4)
				setWindowTitle(fileName.substring(0, fileName.length() - 4));

			if (fileName.toLowerCase().endsWith(".xml"))
				return loadXMLFile(fileName);

			File mapFile = new File(ImageEx.currentDirectory + fileName);
			FileReader read = new FileReader(mapFile);
			BufferedReader fileReader = new BufferedReader(read);

			String line = fileReader.readLine();
			if (line == null) {
				fileReader.close();
				return false;
			}
			String imageFile = ActionPoint.GetToken(line, MAP);
			// SPEED is capped at 980 and inverted, so a larger value gives a smaller number: 200
			// becomes 800 and 2000 becomes 20. A missing or non-positive value gives 10.
			if (ActionPoint.GetValue(line, SPEED) > 0) {
				speed = Math.min(980, ActionPoint.GetValue(line, SPEED));
				speed = 1000 - speed;
			} else
				speed = 10; // Default speed
			while (true) {
				line = fileReader.readLine();
				if (line == null) {
					break;
				}
				if (line.length() == 0)
					continue;
				ActionPoint actionPoint = new ActionPoint();
				if (actionPoint.Init(line))
					actionPoints.add(actionPoint);
			}
			fileReader.close();
			read.close();
			// The image is loaded only after all points, so an image failure lands in the catch
			// with the points already filled.
			image = new ImageEx(imageFile);
			return true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.getLocalizedMessage());
			return false;
		}
	}

	/**
	 * Takes the img attribute of the first Map element as the image and turns each point element's
	 * attributes into an ActionPoint. The name is opened under ImageEx.currentDirectory, and
	 * speed takes loadMapFile's default, as an XML map names none.
	 */
	private boolean loadXMLFile(String fileNameXml) {
		javax.xml.parsers.DocumentBuilderFactory builderFactory = javax.xml.parsers.DocumentBuilderFactory
				.newInstance();
		speed = 10; // Default speed

		try {
			// Keine externen Entitaeten aufloesen
			builderFactory.setFeature(
					"http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setExpandEntityReferences(false);
			javax.xml.parsers.DocumentBuilder builder = builderFactory
					.newDocumentBuilder();
			org.w3c.dom.Document document = builder
					.parse(new java.io.FileInputStream(ImageEx.currentDirectory + fileNameXml));

			org.w3c.dom.Element element = (org.w3c.dom.Element) document
					.getElementsByTagName("Map").item(0);
			String imageFile = element.getAttribute("img");
			image = new ImageEx(imageFile);

			org.w3c.dom.NodeList pointList = document
					.getElementsByTagName("point");
			for (int i = 0; i < pointList.getLength(); i++) {
				org.w3c.dom.Node node = pointList.item(i);
				if (node instanceof org.w3c.dom.Element) {
					org.w3c.dom.Element child = (org.w3c.dom.Element) node;
					// <point X="0" Y="0" Radius="600" Image="feldh.jpg"
					// Anouncement="" ImageType="Full-to-Half" Circle="true"
					// Tooltip="Auf zum Hohenstaufen" />
					ActionPoint p = new ActionPoint(toInt(child
							.getAttribute("X")), toInt(child
							.getAttribute("Y")), toInt(child
							.getAttribute("Radius")), toBool(child
							.getAttribute("Circle")), child
							.getAttribute("Image"), child
							.getAttribute("Anouncement"), child
							.getAttribute("Tooltip"), child
							.getAttribute("ImageType"));
					actionPoints.add(p);
				}
			}
			return true;
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			JOptionPane.showMessageDialog(null, e.getLocalizedMessage());
			return false;
		} catch (org.xml.sax.SAXException e) {
			JOptionPane.showMessageDialog(null, e.getLocalizedMessage());
			return false;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, e.getLocalizedMessage());
			return false;
		}
	}

	/**
	 * Blanks the whole area with the current color, draws the image scaled into the rectangle from
	 * getFittingRect, then draws the points on top and the arrow last so it stays visible.
	 */
	protected void paintComponent(Graphics g) {
		if (image != null) {
			g.fillRect(0, 0, getWidth(), getHeight());
			Rectangle rectDest = image.getFittingRect(getWidth(), getHeight(),
					null);

			g.drawImage(image.getImage(), rectDest.x, rectDest.y,
					rectDest.width + rectDest.x, rectDest.height + rectDest.y,
					0, 0, image.getIconWidth(), image.getIconHeight(), null);

		}
		for (int i = 0; i < actionPoints.size(); i++) {
			actionPoints.get(i).Paint(g, this);
		}
		paintSmallArrow(g);
	}

	/**
	 * Draws a red arrow coming from the lower left, with its tip 2 pixels left of and below the
	 * current point; nothing is drawn when curActionPoint is past the end of the list.
	 */
	protected void paintSmallArrow(Graphics g) {
		if (actionPoints.size() > curActionPoint) {
			ActionPoint actionPoint = actionPoints.get(curActionPoint);
			Point pt = imageToScreenCoords(actionPoint.getLocation());
			g.setColor(Color.RED);
			g.drawLine(pt.x - 10, pt.y + 10, pt.x - 2, pt.y + 2);
			g.drawLine(pt.x - 5, pt.y + 3, pt.x - 2, pt.y + 2);
			g.drawLine(pt.x - 3, pt.y + 5, pt.x - 2, pt.y + 2);
		}
	}

	/**
	 * Same arrow with a 30-pixel shaft and a 4-pixel stroke, drawn straight onto the component's
	 * graphics as a brief highlight.
	 */
	protected void paintBigArrow(Graphics g) {
		if (actionPoints.size() > curActionPoint) {
			ActionPoint actionPoint = actionPoints.get(curActionPoint);
			Point pt = imageToScreenCoords(actionPoint.getLocation());
			g.setColor(Color.RED);
			((Graphics2D) g).setStroke(new BasicStroke(4.0f));
			g.drawLine(pt.x - 30, pt.y + 30, pt.x - 2, pt.y + 2);
			g.drawLine(pt.x - 5, pt.y + 3, pt.x - 2, pt.y + 2);
			g.drawLine(pt.x - 3, pt.y + 5, pt.x - 2, pt.y + 2);
		}
	}

	/**
	 * Returns the first point hit by the screen position after conversion to image coordinates,
	 * and sets curActionPoint to the following index, wrapping like keyReleased, so that Space
	 * continues after the clicked point.
	 */
	private ActionPoint getActionPoint(Point ptDib) {
		for (int nCount = 0; nCount < actionPoints.size(); nCount++) {
			ActionPoint point = actionPoints.get(nCount);
			if (point != null
					&& point.PointHits(screenToImageCoords(ptDib))) {
				curActionPoint = (nCount + 1) % actionPoints.size();
				return point;
			}
		}
		return null;
	}

	/**
	 * Builds the child view from actionType: a half panorama, a full panorama, a nested map, and a
	 * zoom window for any other type. A prefetched image is passed on when run()
	 * loaded the same file. On FileNotFoundException this window stays, Space is enabled again,
	 * and the big arrow flashes for 150 ms before a repaint.
	 */
	private void handleActionPoint(ActionPoint aPt) {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			synchronized (preloadLock) {
				ImageEx quickImage = getPreloadImage(aPt.imageFile);

				switch (aPt.actionType) {
				case ActionPoint.IHALFPANORAMA:
					childWindow = new HalfPanorama(aPt.imageFile, speed,
							quickImage);
					break;
				case ActionPoint.IPANORAMA:
					childWindow = new FullPanorama(aPt.imageFile, speed,
							quickImage);
					break;
				case ActionPoint.IMAP:
					childWindow = new MapWindow(aPt.imageFile, null, null);
					break;
				default:
					childWindow = new ZoomWindow(aPt.imageFile, quickImage);
				}
			}

			// The frame title becomes the point's comment before the views are swapped.
			parentFrame.setTitle(aPt.comment);
			replaceMe(childWindow);

		} catch (FileNotFoundException e) {
			// Nicht möglich, Flag zurücksetzen
			acceptKeyStrokes = true;
			this.paintBigArrow(this.getGraphics());
			try {
				Thread.sleep(150);
				this.repaint();
			} catch (InterruptedException e1) {
			}
		}
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * A right click on a map opened from another map returns to that map; other buttons but the
	 * left one are ignored. Shift and Ctrl together open the new-point dialog at the click;
	 * otherwise the click opens the point it hits, if any.
	 */
	public void mouseClicked(MouseEvent event) {
		if (event.getButton() == MouseEvent.BUTTON3 && previousWindow != null)
			replaceMeWithPreviousWindow();
		if (event.getButton() != MouseEvent.BUTTON1)
			return;

		boolean bCreate = (event.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) != 0
				& (event.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) != 0;
		if (bCreate) {
			EditActionPointDlg dlg = new EditActionPointDlg(parentFrame,
					screenToImageCoords(event.getPoint()), fileName, "");
			dlg.setLocation(300, 300);
			dlg.setVisible(true);
			ActionPoint actionPoint = new ActionPoint();
			if (actionPoint.Init(dlg.getNewPointAsString()))
				actionPoints.add(actionPoint);
			WriteXMLFile(fileName);
			repaint();
			return;
		}

		Point pt = new Point(event.getX(), event.getY());
		ActionPoint aPt = getActionPoint(pt);
		if (aPt != null)
			handleActionPoint(aPt);
	}

	/**
	 * Writes the image name and each point's XML into a file named like baseFileName with its last
	 * four characters replaced by .xml, e.g. tour.pmp becomes tour.xml, inside
	 * ImageEx.currentDirectory, in the ISO-8859-15 encoding it declares. Names shorter than four
	 * characters write nothing, and an existing file is overwritten.
	 */
	private void WriteXMLFile(String baseFileName) {
		if (baseFileName.length() < 4)
			return;

		String xmlFileName = baseFileName.substring(0, baseFileName.length() - 4)
				+ ".xml";

		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\"  encoding=\"ISO-8859-15\" ?>\r\n" +
				"<MapData>\r\n<Map img=\"");
		sb.append(ActionPoint.escapeXML(image.toString()) + "\" />\r\n");
		sb.append("<Points>\r\n");
		for (ActionPoint point : actionPoints) {
			sb.append(point.toXML());
		}
		sb.append("\r\n</Points>\r\n</MapData>");
		
		try {
			Writer write = new OutputStreamWriter(new FileOutputStream(
					ImageEx.currentDirectory + xmlFileName, false), "ISO-8859-15");
			BufferedWriter fileWriter = new BufferedWriter(write);

			fileWriter.write(sb.toString());
			fileWriter.flush();
			fileWriter.close();
			write.close();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, e.getLocalizedMessage());
		}
	}

	/**
	 * Loads the current point's image on a new thread through run(), so that opening the point
	 * later can reuse preloadImage.
	 */
	public void prefetch() {
		new Thread(this).start();
	}

	public void run() {
		// curActionPoint ist auf den nächsten Punkt eingestellt
		synchronized (preloadLock) {
			try {
				// Records which file was preloaded so that getPreloadImage can match it; on an I/O
				// error or an unreadable image both fields are reset and no preload is offered.
				preFilename = actionPoints.get(curActionPoint).imageFile;
				preloadImage = new ImageEx(preFilename);
				if (preloadImage.getImageLoadStatus() == MediaTracker.ERRORED)
					throw new IOException(preFilename);
			} catch (IOException e) {
				preloadImage = null;
				preFilename = "";
			}
		}
	}

	/**
	 * Returns the preloaded image only for the exact file name that run() loaded; a null, empty or
	 * different name gives null, and the caller then loads the image itself.
	 */
	public ImageEx getPreloadImage(String fileName) {
		synchronized (preloadLock) {
			if (fileName == null || fileName.length() == 0
					|| !fileName.equals(preFilename))
				return null;
			return preloadImage;
		}
	}

	/**
	 * Space opens the current point, then advances curActionPoint cyclically and prefetches the
	 * next image. F5 reloads and repaints the map, F6 lists the JPG files not yet used, and F1
	 * shows the help text.
	 */
	public void keyReleased(KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.VK_SPACE) && acceptKeyStrokes) {
			acceptKeyStrokes = false;
			handleActionPoint(actionPoints.get(curActionPoint));
			// Wraps to 0 after the last point, e.g. with 3 points index 2 becomes 0.
			curActionPoint = (curActionPoint + 1) % actionPoints.size();
			prefetch();
		} else if (event.getKeyCode() == KeyEvent.VK_F5) {
			this.loadMapFile(fileName);
			repaint();
		} else if (event.getKeyCode() == KeyEvent.VK_F6) {
			try {
				// Searches the map folder, ImageEx.currentDirectory.
				File f = new File(new File(ImageEx.currentDirectory + ".").getCanonicalPath());
				System.out.println("Current directory:  "
						+ f.getAbsolutePath());
				String[] found = f.list(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						// Matches names whose last three characters are JPG in any letter case,
						// e.g. photo.jpg or IMG.Jpg.
						if (name.length() > 3
								&& name.substring(name.length() - 3)
										.toUpperCase().equals("JPG"))
							return true;
						else
							return false;
					}
				});
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// The TreeSet sorts the names and drops duplicates before the dialog shows them.
				TreeSet<String> set = new TreeSet<String>();
				for (int i = 0; i < found.length; i++) {
					set.add(found[i]);
				}
				System.out.println("Number of files: " + found.length);
				// Jetzt alle vergebenen Files herausnehmen
				for (int i = 0; i < actionPoints.size(); i++) {
					set.remove(actionPoints.get(i).imageFile);
				}
				// Das Hintergrundbild herausnehmen
				set.remove(this.image.toString().trim());
				ImagePreviewDlg dlg = new ImagePreviewDlg(parentFrame, set);
				dlg.setLocation(300, 300);

				// Non-modal, so the map keeps taking input, such as drops, while the dialog stays
				// open.
				dlg.setModal(false);
				dlg.setVisible(true);
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} else if (event.getKeyCode() == KeyEvent.VK_F1){
			String message = "Jaltaro von Max Muster C2008/2009\r\n\r\n" +
			"Mit Klick auf die Punkte öffnet sich ein weiteres Fenster. (Pink=Foto Grün=Panorama Gelb=AVI Rot=Halbpano)\r\n" +
			"Bei normalen Fotos kann man einen Rahmen aufziehen. Dann wird der Inhalt des Rahmens vergrößert dargestellt. \r\n" +
			"Zurück kommt man mit der rechten Maustaste.\n" +
			"Tastaturbedienung: Mit der Leertaste kommt man jeweils zum nächsten Bild und zurück zur Landkarte.\r\n" +
			"Ist man in der Ansicht eines Bildes, so kann man mit der Eingabetaste oder + Taste oder ein Mausklick zum nächsten Bild springen (mit Überblendeffekt). \r\n" +
			"Es wird dann nicht zuerst zurück zur Landkarte gesprungen. \r\n\r\n" +
			"Eingabe neuer Bilder: Mit Shift-Ctrl click öffnet sich ein Dialog. Besser aber F6 drücken.\r\n" +
			"Dann werden alle verfügbarenBilder angezeigt und man kann sie auf die Landkarte ziehen und anschließend die Attribute eingeben.";
			JOptionPane.showMessageDialog(this, message);			
		}
	}

	/**
	 * Enables Space again and flashes the big arrow, sleeping 150 ms on the calling thread.
	 */
	public void requestFocus() {
		acceptKeyStrokes = true;
		super.requestFocus();
		paintBigArrow(this.getGraphics());
		try {
			Thread.sleep(150);
		} catch (InterruptedException e1) {
		}
	}

	// mehrere Empty Methods
	public void mousePressed(MouseEvent event) {
	}

	public void mouseReleased(MouseEvent event) {
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}

	// Funktionen für Diashows
	public String getNextImageFileNameAndIncrement() {

		// Returns the current point's file and advances cyclically, e.g. index 4 of 5 returns that
		// file and wraps to 0.
		String ret = actionPoints.get(curActionPoint).imageFile;
		curActionPoint = (curActionPoint + 1) % actionPoints.size();
		return ret;
	}

	/**
	 * Steps back two because curActionPoint already points past the image just shown: with 5
	 * points and curActionPoint 1, previous is (5+1-2)%5 = 4. The index is then kept one past that
	 * point, as after every other step, so the next call walks back one more.
	 */
	public String getPreviousImageFileNameAndDecrement() {
		int previous = (actionPoints.size() + curActionPoint - 2)
				% actionPoints.size();
		String ret = actionPoints.get(previous).imageFile;
		curActionPoint = (previous + 1) % actionPoints.size();
		return ret;
	}

	/**
	 * Comment of the point that the next forward call will return; the index does not move.
	 */
	public String getNextImageComment() {
		return actionPoints.get(curActionPoint).comment;
	}
}
