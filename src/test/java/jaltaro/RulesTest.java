/*
 * Checks the parsing and geometry rules without a window: ActionPoint reading a point line and
 * testing hits, ImageEx and ImageBase fitting an image into a view and converting coordinates, and
 * MapWindow turning /Speed into its speed. Each expectation is a worked number, so a changed rule
 * shows up as a wrong value rather than a wrong picture.
 */
package jaltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

import org.junit.Test;

public class RulesTest extends AppTestBase {

	private static ActionPoint point(String line, boolean usable) {
		ActionPoint p = new ActionPoint();
		// The line is also the assertion message, so a failure names the line that Init judged
		// wrongly.
		assertEquals(line, usable, p.Init(line));
		return p;
	}

	private static int type(String name) {
		return point("/X=1 /Y=2 /Radius=7 /ImageType=" + name + " /Image=a.jpg", true).actionType;
	}

	@Test
	public void initTakesTypesInAnyCaseAndRejectsUnusableLines() {
		assertEquals(ActionPoint.IPICTURE, type("Picture"));
		assertEquals(ActionPoint.IHALFPANORAMA, type("HALFPAN"));
		assertEquals(ActionPoint.IPANORAMA, type("panorama"));
		assertEquals(ActionPoint.IMOVIE, type("avi"));
		assertEquals(ActionPoint.IMAP, type("Map"));
		assertEquals(ActionPoint.IPANORAMA, new ActionPoint(1, 2, 7, true, "p.jpg", "", "", " Panorama").actionType);
		// Rejected: an unknown type, no image, a negative X, and a point with neither Radius nor
		// SquareLen.
		point("/X=1 /Y=2 /Radius=7 /ImageType=Film /Image=a.jpg", false);
		point("/X=1 /Y=2 /Radius=7 /ImageType=Picture", false);
		point("/X=-1 /Y=2 /Radius=7 /ImageType=Picture /Image=a.jpg", false);
		point("/X=1 /Y=2 /ImageType=Picture /Image=a.jpg", false);
	}

	@Test
	public void tokensRunToTheNextSingleSlash() {
		String line = "/X= 12  /Y=abc /Tooltip= Castle by night  /Image=a.jpg";
		assertEquals("Castle by night", ActionPoint.GetToken(line, "/Tooltip="));
		assertEquals("a.jpg", ActionPoint.GetToken(line, "/Image="));
		assertEquals("", ActionPoint.GetToken(line, "/Radius="));
		// Values are trimmed before parsing; text that is not a number and a missing key both give
		// -1.
		assertEquals(12, ActionPoint.GetValue(line, "/X="));
		assertEquals(-1, ActionPoint.GetValue(line, "/Y="));
		assertEquals(-1, ActionPoint.GetValue(line, "/Radius="));
	}

	@Test
	public void circleAndSquareHits() {
		ActionPoint circle = point("/X=100 /Y=100 /Radius=20 /ImageType=Picture /Image=a.jpg", true);
		// Radius=20 hits within 10 pixels of the centre: (110,100) is 10 away, (108,108) about
		// 11.3.
		assertTrue(circle.PointHits(new Point(110, 100)));
		assertFalse(circle.PointHits(new Point(108, 108)));
		ActionPoint square = point("/X=100 /Y=100 /SquareLen=20 /ImageType=Picture /Image=a.jpg", true);
		// A square with SquareLen=20 spans 90 to 110 on both axes, edges included.
		assertTrue(square.PointHits(new Point(108, 108)));
		assertTrue(square.PointHits(new Point(90, 110)));
		assertFalse(square.PointHits(new Point(111, 100)));
		assertFalse(square.PointHits(new Point(100, 89)));
	}

	@Test
	public void fittingRectCentresTheImageOnTheSpareAxis() {
		double[] factor = { 0 };
		// 1200x600 into 600x480 gives factor min(0.5, 0.8) = 0.5, so 600x300 with (480-300)/2 = 90
		// above; 600x1200 gives min(1, 0.4) = 0.4, so 240x480 at x = (600-240)/2 = 180.
		assertEquals(new Rectangle(0, 90, 600, 300), ImageEx.getFittingRect(new Point(1200, 600), 600, 480, factor));
		assertEquals(0.5, factor[0], 1e-9);
		assertEquals(new Rectangle(180, 0, 240, 480), ImageEx.getFittingRect(new Point(600, 1200), 600, 480, factor));
		assertEquals(0.4, factor[0], 1e-9);
	}

	@Test
	public void viewMapsImageAndScreenCoordinates() throws Exception {
		jpg("m.jpg", 400, 200, Color.WHITE);
		ImageBase view = new ImageBase("m.jpg", null);
		view.setSize(420, 128); // 28 pixels less for the picture: factor 0.5, left margin 110
		// (100,40) scales to (50,20) and shifts right by the margin to (160,20); rectangles scale
		// their size too, 50x30 to 25x15.
		assertEquals(new Point(160, 20), view.imageToScreenCoords(new Point(100, 40)));
		assertEquals(new Point(100, 40), view.screenToImageCoords(new Point(160, 20)));
		assertEquals(new Rectangle(160, 20, 25, 15), view.imageToScreenCoords(new Rectangle(100, 40, 50, 30)));
		assertEquals(new Rectangle(100, 40, 50, 30), view.screenToImageCoords(new Rectangle(160, 20, 25, 15)));
	}

	@Test
	public void speedIsInvertedCappedOrDefaulted() throws Exception {
		write("s1.pmp", "/Map=map.jpg  /Speed=200\n");
		write("s2.pmp", "/Map=map.jpg  /Speed=2000\n");
		write("s3.pmp", "/Map=map.jpg\n");
		// The window is built without a frame, and loadMapFile reloads into the same window, so
		// each file's speed replaces the last: 200 gives 800, 2000 gives 20 and a missing /Speed
		// gives 10.
		MapWindow map = new MapWindow("s1.pmp", null, null);
		assertEquals(800, map.speed);
		map.loadMapFile("s2.pmp");
		assertEquals(20, map.speed);
		map.loadMapFile("s3.pmp");
		assertEquals(10, map.speed);
	}
}
