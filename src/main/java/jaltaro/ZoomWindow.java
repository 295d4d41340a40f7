/*
 * Image viewer panel that fits the current image to the panel and lets a left drag select a region
 * to zoom. RectTracker holds the drag corners and draws a dashed outline while the mouse is down.
 * On release, paintComponent uses getTrackDestinationRect to map that region so it fills the
 * panel. A right click clears the zoom and returns to the previous window, which is cast to
 * MapWindow for file names, comments, preloads and prefetching. Enter, + or a left click without
 * a drag advances with a timed cross-fade; - steps back without one.
 */
package jaltaro;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.util.Timer;
import java.util.TimerTask;

public class ZoomWindow extends ImageBase implements
		MouseListener, MouseMotionListener {

	static final long serialVersionUID = 673311L;

	/**
	 * True between press and release; while it is set, painting shows the whole image with the
	 * selection outline instead of the zoomed region.
	 */
	private boolean mouseIsDown = false;
	private RectTracker rectTracker;

	// Creates a new instance of ZoomWindow
	ZoomWindow(String imageFile, ImageEx image)
			throws FileNotFoundException {
		super(imageFile, image);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * This one is to show the selection rectangle while dragging
	 * 
	 */
	private class RectTracker {

		private Point end;
		private Point start;

		public RectTracker(Point start) {
			this.start = start;
			this.end = start;
		}

		/**
		 * Returns the union of the old and new outlines grown by one pixel, because drawRect
		 * covers width+1 columns: start (10,10) with the end moving from (20,20) to (15,30) yields
		 * (10,10,11,21), which repaints both outlines.
		 */
		public Rectangle update(Point pt) {
			Rectangle oldRect = this.getRect();
			this.end = pt;

			Rectangle unionRect = this.getRect();
			Rectangle2D.union(oldRect, unionRect, unionRect);
			unionRect.setSize(unionRect.width + 1, unionRect.height + 1);

			return unionRect;
		}

		/**
		 * Orders the corners, so dragging up or to the left still gives a positive width and
		 * height.
		 */
		public Rectangle getRect() {
			final Rectangle rect = new Rectangle();
			final double x1 = Math.min(this.end.x, this.start.x);
			final double y1 = Math.min(this.end.y, this.start.y);
			final double x2 = Math.max(this.end.x, this.start.x);
			final double y2 = Math.max(this.end.y, this.start.y);
			rect.setFrameFromDiagonal(x1, y1, x2, y2);
			return rect;
		}

		public void paint(Graphics g) {
			Graphics2D g2d = (Graphics2D) g.create();

			Rectangle rect = this.getRect();

			float[] dashPattern = { 4, 2 };

			// Draw the dotted rectangle
			BasicStroke s = new BasicStroke(1, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_MITER, 1, dashPattern, 0);

			g2d.setStroke(s);
			g2d.setColor(Color.black);
			g2d.setXORMode(Color.white);
			g2d.drawRect(rect.x, rect.y, rect.width, rect.height);
			g2d.dispose();

		}
	}

	public void mousePressed(MouseEvent e) {
		// Start tracking a zoom rectangle unless the right button is used

		mouseIsDown = true;

		// Only one tracker exists until a right click clears it; later left drags keep its start
		// point and move only its end.
		if (rectTracker == null && e.getButton() != MouseEvent.BUTTON3) {
			rectTracker = new RectTracker(e.getPoint());
		}
	}

	/*
	 * Release: show the zoomed area or load the next image
	 */
	public void mouseReleased(MouseEvent e) {

		mouseIsDown = false;

		// After a drag, the release shows the zoom. Otherwise the empty tracker is dropped, and a
		// left click goes to the next image as Enter does when a map lies behind this view; a
		// missing file leaves the current image in place.
		if (rectTracker != null && !rectTracker.getRect().isEmpty()) {
			repaint();
		} else {
			rectTracker = null;
			repaint();
			try {
				if (e.getButton() == MouseEvent.BUTTON1 && previousWindow instanceof MapWindow)
					showNextImage();
			} catch (FileNotFoundException ex) {

			}

		}
	}

	public void mouseDragged(MouseEvent e) {

		if (rectTracker != null) {
			Rectangle updateRect = rectTracker.update(e.getPoint());
			repaint(updateRect);
		}

	}

	public void mouseClicked(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON3)
			return;

		// A right click drops the zoom and prefetches, then returns to the previous window, if any.
		if (rectTracker != null) {
			rectTracker = null;

			repaint();

			if (previousWindow instanceof MapWindow)
				((MapWindow) previousWindow).prefetch();
		}

		if (previousWindow != null)
			replaceMeWithPreviousWindow();
	}

	/**
	 * Fills the one-element arrays as output parameters. After a drag, the source is the selection
	 * mapped to image coordinates and the destination is that size fitted to the panel; otherwise
	 * it is the whole image and its fitting rectangle. The result is always true.
	 */
	private boolean getTrackDestinationRect(Rectangle[] rectSrc, Rectangle[] rectDest) {
		
		Rectangle rectTrack = this.rectTracker.getRect();

		// Show all
		double[] dStretch = new double[] { 0 };
		rectDest[0] = image.getFittingRect(getWidth(),
				getHeight(), dStretch);

		if (rectTrack != null && mouseIsDown == false) {
			double[] dFactor = new double[] { 0 };
			
			rectSrc[0] = screenToImageCoords(rectTrack);

			rectDest[0] = ImageEx.getFittingRect(new Point(rectSrc[0].width,
					rectSrc[0].height), getWidth(), getHeight(), dFactor);
			
		} else {
			// Show all
			rectSrc[0] = new Rectangle(0, 0, image.getIconWidth(), image.getIconHeight());
			return true;
		}
		
		return true;
	}

	@Override
	protected void paintComponent(Graphics g) {
		// A fade is running while sourcePercentage is above 0 and the old image is still held.
		if (image != null && sourcePercentage > 0 && overblendSource != null) {
			paintOverblendImage((Graphics2D)g);
		}
		else {
			g.fillRect(0,0,getWidth(),getHeight());
			
			if (image == null) return;
			
			// If in Zoom Mode
			if (mouseIsDown == false && rectTracker != null) {
				Rectangle[] rectSrc = {new Rectangle(0,0,0,0)}; 
				Rectangle[] rectDest = {new Rectangle(0,0,0,0)};
				this.getTrackDestinationRect(rectSrc, rectDest);
				g.drawImage(image.getImage(), rectDest[0].x, rectDest[0].y,
						rectDest[0].x + rectDest[0].width, rectDest[0].y + rectDest[0].height,
						rectSrc[0].x, rectSrc[0].y, rectSrc[0].x + rectSrc[0].width, rectSrc[0].y
								+ rectSrc[0].height, null);
				
				System.out.println("Draw in zoom mode");
			}
			else {
				Rectangle rectDest = image.getFittingRect(getWidth(), getHeight(), null);
				
				// Standard draw
				g.drawImage(image.getImage(), rectDest.x, rectDest.y, rectDest.width + rectDest.x,
						rectDest.height + rectDest.y, 0, 0, image.getIconWidth(), image
								.getIconHeight(), null);
				
				// Draw zoom rect
				if (rectTracker != null)
					rectTracker.paint(g);
				
				System.out.println("Draw unzoomed");
			}
		}
	}

	public void keyReleased(KeyEvent keyEvent) {
		super.keyReleased(keyEvent);

		/*
		 * Enter or plus (+): next image
		 */
		try {
			if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER
					|| keyEvent.getKeyChar() == '+') {
				showNextImage();
			}

			/*
			 * Minus (-): previous image
			 */
			if (keyEvent.getKeyChar() == '-') {
				// Going back loads synchronously under a wait cursor and repaints without a fade.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				String fname = ((MapWindow) previousWindow)
						.getPreviousImageFileNameAndDecrement();

				loadImage(fname);

				setCursor(Cursor.getDefaultCursor());

				repaint();

			}
		} catch (FileNotFoundException e) {
		}
	}

	/**
	 * Next image for Enter, + and a left click. The current image is kept as the fade source
	 * before image is replaced, by a preloaded image when the previous window has one and by
	 * loading the file otherwise.
	 */
	private void showNextImage() throws FileNotFoundException {
		// Remember the current image for overblending

		overblendSource = image;
		String comment = ((MapWindow) previousWindow)
				.getNextImageComment();
		String fname = ((MapWindow) previousWindow)
				.getNextImageFileNameAndIncrement();

		ImageEx preimg = ((MapWindow) previousWindow)
				.getPreloadImage(fname);
		if (preimg == null) {
			loadImage(fname);
		} else {
			image = preimg;
			image.setDescription(fname);
		}

		parentFrame.setTitle(comment);
		startOverblending();

		((MapWindow) previousWindow).prefetch();
	}

	public void mouseEntered(MouseEvent arg0) {
	}

	public void mouseExited(MouseEvent arg0) {
	}

	public void mouseMoved(MouseEvent arg0) {
	}

	// *** Overblending

	// Opacity of the image being faded out
	protected float sourcePercentage = 0;
	protected float destinationPercentage = 1;
	
	/**
	 * Fade step per paint: about twenty paints take the old image from fully shown to hidden.
	 */
	protected static double STEP_CHANGE = 0.05f;
	protected static int SLEEP_DELAY = 10;
	
	protected ImageEx overblendSource = null;
	
	/**
	 * Begins the overblending procedure.
	 */
	protected void startOverblending() {		
		// The fade is counted in paints, not ticks. The task only repaints every 50 ms on the
		// Timer's own daemon thread, and each paintOverblendImage lowers sourcePercentage. Once it
		// drops below 0, the task resets both opacities, drops the old image, restores the cursor
		// and cancels the timer, whose thread then ends; a timer of an earlier fade that finds the
		// reset opacity ends too.
		sourcePercentage = 1.0f;
		destinationPercentage = 0.0f;
		
		final Timer timer = new Timer(true);
		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				repaint();
				
				if (sourcePercentage <= 0) {
						sourcePercentage = 0;
						destinationPercentage = 1.0f;
						
						overblendSource = null;
						
						setCursor(Cursor.getDefaultCursor());
						timer.cancel();
				}
			}
		};
		
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		timer.schedule(task, 0, 50);
	}
	
	protected void paintOverblendImage(Graphics2D g2d) {
		// Starting the overblend
		if (this.sourcePercentage == 1.0f) {
			g2d.fillRect(0, 0, getWidth(), getHeight());
		}
		
		// Both images are composed offscreen in ARGB, so areas outside their fitting rectangles
		// stay transparent.
		BufferedImage dest = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
		
		Graphics2D destG = dest.createGraphics();
		destG.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, sourcePercentage));
		Rectangle rectOverblend = overblendSource.getFittingRect(getWidth(), getHeight(), null);
		destG.drawImage(overblendSource.getImage(), rectOverblend.x, rectOverblend.y, rectOverblend.width + rectOverblend.x, rectOverblend.height + rectOverblend.y, 0, 0, overblendSource.getIconWidth(), overblendSource.getIconHeight(), null);
		// With Porter-Duff XOR at destinationPercentage, the new image shows where the old one is
		// faded or absent; at the start only the old image remains and at the end only the new
		// one.
		destG.setComposite(AlphaComposite.getInstance(AlphaComposite.XOR, destinationPercentage));
		Rectangle rectDest = image.getFittingRect(getWidth(), getHeight(), null);
		destG.drawImage(image.getImage(), rectDest.x, rectDest.y, rectDest.width + rectDest.x, rectDest.height + rectDest.y, 0, 0, image.getIconWidth(), image.getIconHeight(), null);
		
		g2d.drawImage(dest, 0, 0, this);
		
		// Advancing the fade here means that repaints from other causes also speed it up.
		sourcePercentage -= STEP_CHANGE;
		destinationPercentage += STEP_CHANGE;
	}
}
