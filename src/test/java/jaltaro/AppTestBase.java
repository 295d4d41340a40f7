package jaltaro;

import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Starts JaltaRoApp on maps of its own and drives its windows on the event thread. */
public abstract class AppTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected File dir;
	protected JFrame frame;
	protected final List<Throwable> errors = new ArrayList<Throwable>();

	/** tour.pmp: photo points a, b (circles) and c (square) on a white map. */
	protected static final String TOUR = "/Map=map.jpg  /Speed=990\n"
			+ "/X=50 /Y=50 /Radius=20 /ImageType=Picture /Image=a.jpg /Tooltip=A\n"
			+ "/X=150 /Y=50 /Radius=20 /ImageType=Picture /Image=b.jpg /Tooltip=B\n"
			+ "/X=250 /Y=50 /SquareLen=20 /ImageType=picture /Image=c.jpg /Tooltip=C\n";

	@Before
	public void setUpDir() throws Exception {
		dir = tmp.getRoot();
		ImageEx.currentDirectory = dir.getPath() + File.separator;
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
		jpg("map.jpg", 400, 300, Color.WHITE);
		jpg("a.jpg", 40, 30, Color.RED);
		jpg("b.jpg", 50, 30, Color.YELLOW);
		jpg("c.jpg", 60, 30, Color.CYAN);
	}

	@After
	public void tearDown() throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
		ImageEx.currentDirectory = "";
		assertTrue("exceptions on the event thread: " + errors, errors.isEmpty());
	}

	/** A JPEG in colour c, its right half in right[0] if given. */
	protected void jpg(String name, int w, int h, Color c, Color... right) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		if (right.length > 0) {
			g.setColor(right[0]);
			g.fillRect(w / 2, 0, w - w / 2, h);
		}
		ImageIO.write(img, "jpg", new File(dir, name));
	}

	protected File write(String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	/** Map files are in the platform's charset, as the program reads and writes them. */
	protected String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()));
	}

	/** Runs JaltaRoApp.main with the map file and waits for its frame. */
	protected MapWindow start(String map) throws Exception {
		JaltaRoApp.main(new String[] { map });
		return started();
	}

	protected MapWindow started() throws Exception {
		frame = waitFor(JFrame.class, MapWindow.class);
		return (MapWindow) view();
	}

	protected static void waitUntil(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	protected ImageBase view() throws Exception {
		sync();
		return (ImageBase) ((BorderLayout) frame.getContentPane().getLayout())
				.getLayoutComponent(BorderLayout.CENTER);
	}

	protected String status() {
		return ((JLabel) ((BorderLayout) frame.getContentPane().getLayout())
				.getLayoutComponent(BorderLayout.SOUTH)).getText();
	}

	protected static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Waits until the event queue has run what is queued, modal dialogs pumping it too. */
	protected static void sync() throws Exception {
		edt(() -> {
		});
	}

	/** The first showing window of that class that holds a holding, waited for up to 5 s. */
	protected static <T extends Window> T waitFor(Class<T> cls, Class<?> holding) throws Exception {
		for (int i = 0; i < 100; i++) {
			sync();
			for (Window w : Window.getWindows())
				if (cls.isInstance(w) && w.isShowing() && !find(w, holding).isEmpty())
					return cls.cast(w);
			Thread.sleep(50);
		}
		throw new AssertionError("no " + cls.getSimpleName() + " shown");
	}

	/** Waits for a message box, closes it and returns its text. */
	protected static String message() throws Exception {
		JDialog d = waitFor(JDialog.class, JOptionPane.class);
		String text = String.valueOf(find(d, JOptionPane.class).get(0).getMessage());
		edt(d::dispose);
		return text;
	}

	protected static boolean messageShown() throws Exception {
		sync();
		for (Window w : Window.getWindows())
			if (w.isShowing() && !find(w, JOptionPane.class).isEmpty())
				return true;
		return false;
	}

	protected static <T> List<T> find(Component c, Class<T> cls) {
		List<T> found = new ArrayList<T>();
		if (cls.isInstance(c))
			found.add(cls.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				found.addAll(find(child, cls));
		return found;
	}

	protected static AbstractButton button(Container c, String text) {
		for (AbstractButton b : find(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	/** Presses, moves to and releases at (x2, y2), then clicks if nothing moved, as AWT does. */
	protected static void mouse(Component c, int button, int mods, int x, int y, int x2, int y2) throws Exception {
		int mask = button == MouseEvent.BUTTON3 ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK;
		post(c, new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, mods | mask, x, y, 1, false, button));
		if (x != x2 || y != y2)
			post(c, new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, mods | mask, x2, y2, 1, false, button));
		post(c, new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, mods, x2, y2, 1, false, button));
		if (x == x2 && y == y2)
			post(c, new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, mods, x, y, 1, false, button));
		sync();
	}

	/** Presses the button as a user does, so that a modal dialog it opens does not block. */
	protected static void press(AbstractButton b) throws Exception {
		SwingUtilities.invokeLater(b::doClick);
		sync();
	}

	protected static void click(Component c, Point p, int button) throws Exception {
		mouse(c, button, 0, p.x, p.y, p.x, p.y);
	}

	/** Clicks the point at image coordinates (x, y) of the map. */
	protected static void clickPoint(MapWindow map, int x, int y) throws Exception {
		click(map, map.imageToScreenCoords(new Point(x, y)), MouseEvent.BUTTON1);
	}

	protected static void key(Component c, int code, char ch) throws Exception {
		post(c, new KeyEvent(c, KeyEvent.KEY_RELEASED, 0, 0, code, ch));
		sync();
	}

	private static void post(Component c, java.awt.AWTEvent e) {
		SwingUtilities.invokeLater(() -> c.dispatchEvent(e));
	}

	/** What the component paints. */
	protected static BufferedImage shot(Component c) throws Exception {
		BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		edt(() -> c.paint(img.getGraphics()));
		return img;
	}

	/** The colour that the view paints at image point (x, y) plus (dx, dy) on the screen. */
	protected static Color pixel(ImageBase c, int x, int y, int dx, int dy) throws Exception {
		Point p = c.imageToScreenCoords(new Point(x, y));
		return new Color(shot(c).getRGB(p.x + dx, p.y + dy));
	}
}
