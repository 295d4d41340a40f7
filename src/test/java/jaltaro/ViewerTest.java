/*
 * Plays through maps as a viewer does: it clicks points and presses keys, then reads the title,
 * the status text, painted pixels and the view in the frame's centre. Each test writes its map,
 * starts JaltaRoApp and checks that a point opens the right kind of view and that a right click,
 * Space or another key leads back or on. Pixel checks go through AppTestBase.pixel in image
 * coordinates, so they follow the view's scaling.
 */
package jaltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ViewerTest extends AppTestBase {

	/**
	 * A screen point near the view's top left, used where only the button matters.
	 */
	private static final Point CORNER = new Point(5, 5);

	private static void space(ImageBase v) throws Exception {
		key(v, KeyEvent.VK_SPACE, ' ');
	}

	private String shown() throws Exception {
		return view().image.toString();
	}

	private static boolean red(int rgb) {
		Color c = new Color(rgb);
		// JPEG compression shifts the colours, so red is judged by thresholds rather than by
		// equality.
		return c.getRed() > 200 && c.getBlue() < 80;
	}

	@Test
	public void startShowsMapPointsArrowTitleAndStatus() throws Exception {
		write("tour.pmp", TOUR);
		MapWindow map = start("tour.pmp");
		// The title is the map file's name without its extension.
		assertEquals("tour", frame.getTitle());
		assertTrue(status().startsWith("Klicken Sie auf die Punkte."));
		assertEquals(Color.PINK, pixel(map, 150, 50, 0, 0));
		assertEquals(Color.RED, pixel(map, 50, 50, -6, 6)); // the arrow at the first point
		assertEquals(Color.PINK, pixel(map, 250, 50, 9, 9)); // square corner
		assertFalse(Color.PINK.equals(pixel(map, 150, 50, 9, 9))); // outside the circle
	}

	@Test
	public void chooserLoadsMapFromItsFolder() throws Exception {
		File maps = tmp.newFolder("maps");
		Files.write(new File(maps, "tour.pmp").toPath(), TOUR.getBytes());
		Files.move(new File(dir, "map.jpg").toPath(), new File(maps, "map.jpg").toPath());
		// With no current directory, main opens a chooser in the working directory; choosing the
		// map makes its folder the current directory, which is where map.jpg was moved.
		ImageEx.currentDirectory = "";
		JaltaRoApp.main(new String[0]);
		JFileChooser chooser = find(waitFor(JDialog.class, JFileChooser.class), JFileChooser.class).get(0);
		assertEquals(new File(System.getProperty("user.dir")), chooser.getCurrentDirectory());
		edt(() -> {
			chooser.setSelectedFile(new File(maps, "tour.pmp"));
			chooser.approveSelection();
		});
		started();
		assertEquals(maps.getPath() + File.separator, ImageEx.currentDirectory);
		assertEquals("map.jpg", shown());
		assertEquals("tour", frame.getTitle());
	}

	@Test
	public void photoOpensAndRightClickOrSpaceGoesBack() throws Exception {
		write("tour.pmp", TOUR);
		MapWindow map = start("tour.pmp");
		clickPoint(map, 50, 50);
		assertTrue(view() instanceof ZoomWindow);
		assertEquals("a.jpg", shown());
		// The photo's title is the point's tooltip, and the status line ends with the file name.
		assertEquals("A", frame.getTitle());
		assertTrue(status().startsWith("Mit der rechten Maustaste"));
		assertTrue(status().endsWith("a.jpg"));
		click(view(), CORNER, MouseEvent.BUTTON3);
		assertSame(map, view());
		// Back on the same MapWindow, the visited point a is painted black.
		assertEquals(Color.BLACK, pixel(map, 50, 50, 0, 0));
		// the right click loaded nothing on its way back: Space opens the point after a
		space(map);
		assertEquals("b.jpg", shown());
		space(view());
		assertSame(map, view());
	}

	@Test
	public void dragZoomsAndRightClickDropsIt() throws Exception {
		jpg("a.jpg", 40, 30, Color.RED, Color.BLUE);
		write("tour.pmp", TOUR);
		clickPoint(start("tour.pmp"), 50, 50);
		ImageBase photo = view();
		int x = photo.getWidth() / 2 + 100, y = photo.getHeight() / 2;
		// The sample lies 100 pixels right of centre, in the blue half of a.jpg; after a drag from
		// (100,200) to (450,445) the same pixel shows red, so the view now shows a magnified part
		// of the picture.
		assertFalse(red(shot(photo).getRGB(x, y)));
		mouse(photo, MouseEvent.BUTTON1, 0, 100, 200, 450, 445);
		assertTrue(red(shot(photo).getRGB(x, y)));
		click(photo, CORNER, MouseEvent.BUTTON3);
		assertTrue(view() instanceof MapWindow);
	}

	private static long fadeTimers() {
		// java.util.Timer names its threads Timer-N; counting them before and after shows whether
		// fade timers are left running.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void slideshowStepsBothWaysAndWrapsFromTheLastPoint() throws Exception {
		long timers = fadeTimers();
		write("tour.pmp", TOUR);
		// Opens c, the last point; Enter wraps to a with a cross-fade, + and a left click step on,
		// - steps back, and Enter steps on again.
		clickPoint(start("tour.pmp"), 250, 50);
		ZoomWindow photo = (ZoomWindow) view();
		key(photo, KeyEvent.VK_ENTER, '\n');
		assertEquals("A", frame.getTitle());
		assertEquals("a.jpg", shown());
		assertTrue(photo.overblendSource != null); // cross-fade from c
		key(photo, KeyEvent.VK_ADD, '+');
		assertEquals("B", frame.getTitle());
		click(photo, CORNER, MouseEvent.BUTTON1);
		assertEquals("C", frame.getTitle());
		assertEquals("c.jpg", shown());
		key(photo, KeyEvent.VK_MINUS, '-');
		assertEquals("b.jpg", shown());
		key(photo, KeyEvent.VK_MINUS, '-');
		assertEquals("a.jpg", shown());
		key(photo, KeyEvent.VK_ENTER, '\n');
		assertEquals("b.jpg", shown());
		waitUntil(() -> fadeTimers() <= timers); // each fade's timer ends with it
	}

	private Panorama openPanorama(String type, int width) throws Exception {
		jpg("pan.jpg", width, 100, Color.BLUE);
		write("tour.pmp", "/Map=map.jpg  /Speed=990\n/X=50 /Y=50 /Radius=20 /ImageType=" + type
				+ " /Image=pan.jpg\n");
		clickPoint(start("tour.pmp"), 50, 50);
		Panorama pan = (Panorama) view();
		// The intro must end first, so the scrolling measured later comes from the running timer.
		waitUntil(() -> !pan.introPhase);
		sync();
		assertEquals(20, pan.t.getDelay()); // the map's /Speed=990
		return pan;
	}

	private static int scrolled(Panorama pan) throws Exception {
		int before = pan.horzOffset;
		// The sign of the change over 300 ms gives the direction: positive forward, negative back,
		// zero paused.
		Thread.sleep(300);
		return pan.horzOffset - before;
	}

	@Test
	public void panoramaScrollsReversesPausesAndGoesBack() throws Exception {
		Panorama pan = openPanorama("Panorama", 2400);
		// 1000 keeps the offset away from both ends of the 2400 pixel picture, so each change of
		// direction comes from a click: the first reverses, the second pauses, the third resumes
		// forward.
		edt(() -> pan.horzOffset = 1000);
		assertTrue(scrolled(pan) > 0);
		click(pan, CORNER, MouseEvent.BUTTON1);
		assertTrue(scrolled(pan) < 0);
		click(pan, CORNER, MouseEvent.BUTTON1);
		assertEquals(0, scrolled(pan));
		click(pan, CORNER, MouseEvent.BUTTON1);
		assertTrue(scrolled(pan) > 0);
		click(pan, CORNER, MouseEvent.BUTTON3);
		assertTrue(view() instanceof MapWindow);
	}

	@Test
	public void halfPanoramaTurnsAtBothEnds() throws Exception {
		Panorama pan = openPanorama("HALFPAN", 1150);
		// A half panorama runs to its right end, where direction turns to 1 without scrolling past
		// the 1150 pixel width, then back to the left end, where it turns to 0.
		waitUntil(() -> pan.direction == 1);
		assertTrue(pan.horzOffset + pan.getWidth() <= 1150);
		waitUntil(() -> pan.direction == 0);
		assertTrue(pan.horzOffset < 10);
		space(pan);
		assertTrue(view() instanceof MapWindow);
	}

	@Test
	public void nestedMapOpensAndRightClickReturns() throws Exception {
		// ImageType=Map opens inner.pmp as a second MapWindow titled with the tooltip, and each
		// right click goes back one level.
		write("tour.pmp", "/Map=map.jpg\n/X=50 /Y=50 /Radius=20 /ImageType=Map /Image=inner.pmp /Tooltip=Inner\n");
		write("inner.pmp", "/Map=b.jpg\n/X=10 /Y=10 /Radius=20 /ImageType=Picture /Image=c.jpg\n");
		MapWindow map = start("tour.pmp");
		clickPoint(map, 50, 50);
		MapWindow inner = (MapWindow) view();
		assertEquals("Inner", frame.getTitle());
		clickPoint(inner, 10, 10);
		assertEquals("c.jpg", shown());
		click(view(), CORNER, MouseEvent.BUTTON3);
		assertSame(inner, view());
		click(inner, CORNER, MouseEvent.BUTTON3);
		assertSame(map, view());
	}

	@Test
	public void spaceOpensCurrentPointMovesOnAndPrefetches() throws Exception {
		write("tour.pmp", TOUR);
		MapWindow map = start("tour.pmp");
		space(map);
		assertEquals("a.jpg", shown());
		// Opening a starts loading the next point's picture, b.jpg, in the background.
		waitUntil(() -> map.getPreloadImage("b.jpg") != null);
		space(view());
		assertEquals(Color.RED, pixel(map, 150, 50, -6, 6)); // the arrow moved on to b
		ImageEx ahead = map.getPreloadImage("b.jpg");
		space(map);
		// Space on the map then opens b with the very ImageEx that was prefetched.
		assertSame(ahead, view().image);
	}

	@Test
	public void f5ShowsPointAddedByHand() throws Exception {
		write("tour.pmp", TOUR);
		MapWindow map = start("tour.pmp");
		// The point is appended behind the app's back and F5 rereads the file; after 300 ms for
		// the repaint, the Robot reads the colour from the real screen, where the panorama point
		// shows green.
		Files.write(new File(dir, "tour.pmp").toPath(),
				"/X=300 /Y=200 /Radius=20 /ImageType=Panorama /Image=a.jpg\n".getBytes(), StandardOpenOption.APPEND);
		key(map, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED);
		Thread.sleep(300);
		Point p = map.imageToScreenCoords(new Point(300, 200));
		SwingUtilities.convertPointToScreen(p, map);
		assertEquals(Color.GREEN, new Robot().getPixelColor(p.x, p.y));
	}

	@Test
	public void f1ShowsHelpOnceAfterAReturn() throws Exception {
		write("tour.pmp", TOUR);
		MapWindow map = start("tour.pmp");
		space(map);
		space(view());
		key(map, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED);
		// After a return, F1 shows the help once, and no second message box follows.
		assertTrue(message().startsWith("Jaltaro"));
		assertFalse(messageShown());
	}

	@Test
	public void unreadableOrMissingPictureKeepsTheMap() throws Exception {
		// film.avi holds text, so it cannot be read as a film or as a picture.
		write("film.avi", "no film");
		write("tour.pmp", "/Map=map.jpg\n/X=50 /Y=50 /Radius=20 /ImageType=Picture /Image=a.jpg\n"
				+ "/X=150 /Y=50 /Radius=20 /ImageType=AVI /Image=film.avi\n"
				+ "/X=250 /Y=50 /Radius=20 /ImageType=Picture /Image=gone.jpg\n"
				+ "/X=350 /Y=50 /Radius=20 /ImageType=Panorama /Image=film.avi\n");
		MapWindow map = start("tour.pmp");
		space(map); // opens a and prefetches the film
		Thread.sleep(300);
		space(view());
		space(map);
		// Each failure, whether an unreadable film, a missing picture or a film given as a
		// panorama, shows its message and leaves the same map in the frame.
		assertEquals("film.avi not found!", message());
		assertSame(map, view());
		clickPoint(map, 250, 50);
		assertEquals("gone.jpg not found!", message());
		assertSame(map, view());
		clickPoint(map, 350, 50);
		assertEquals("film.avi not found!", message());
		assertSame(map, view());
	}
}
