/*
 * Abstract Swing panel that first plays a growing intro of an image, then scrolls the image
 * horizontally with wrap-around. A javax.swing Timer calls actionPerformed, which subclasses
 * implement. isInIntroPhase advances the intro one step per call; when the image reaches full
 * height it swaps the 50 ms timer for one of speed ms. paintComponent reads the shared fields
 * introPhase, destIntroHeight, srcIntroWidth, horzOffset, blend and direction to decide what to
 * draw, and mouse clicks change direction or leave the panel.
 */
package jaltaro;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;

import javax.swing.Timer;

public abstract class Panorama extends ImageBase implements MouseListener,
		ActionListener {

	private static final long serialVersionUID = 7283643243180339L;

	public static final int STEPWIDTH = 1;

	/**
	 * Image column shown at the left edge of the panel; paintComponent draws from here to the
	 * image end and fills any remaining space with the start of the image.
	 */
	protected int horzOffset = 0;

	/**
	 * Cycled 0, 1, 2 by left clicks, and 2 stops the timer; in blend mode a value of 1 shifts the
	 * second copy by -1 pixel and any other value by +1.
	 */
	protected int direction = 0;

	protected boolean blend = false;

	protected Timer t;

	// Check for the intro phase

	protected boolean introPhase = true;

	// Current height of the intro rect which is shown
	protected int destIntroHeight = 0;

	protected int initialDestIntroHeight = 0;

	protected float srcIntroWidth = 0;

	// Creates a new instance of Panorama
	Panorama(String imageFile, int speed, ImageEx image)
			throws FileNotFoundException {
		super(imageFile, image);

		this.speed = speed;

		addMouseListener(this);
		t = new Timer(50, this);
		t.start();
	}
	
	@Override
	public void requestFocus() {
	    super.requestFocus();
	    // Check if we need to scale the image; an unreadable one is left to loadImage's message
        if (image.getImageLoadStatus() != MediaTracker.ERRORED
                && getHeight() < image.getIconHeight()) {
            BufferedImage displayImage = new BufferedImage(image
                    .getIconWidth() / 2, image.getIconHeight() / 2,
                    BufferedImage.TYPE_INT_RGB);
            Graphics2D g2d = displayImage.createGraphics();
            g2d.drawImage(image.getImage(), 0, 0, image.getIconWidth() / 2,
                    image.getIconHeight() / 2, 0, 0,
                    image.getIconWidth(), image.getIconHeight(), null);
            
            g2d.dispose();
            image.buff = displayImage;
        }
	}
	
	/*
	 * Checks if we're still in the intro phase and computes the intro geometry
	 */
	protected boolean isInIntroPhase() {
		if (introPhase) {
			// Intro mode, continue
			if (destIntroHeight == 0) {
				double[] dFactor = new double[] { 0 };
				Rectangle r = image.getFittingRect(getWidth(), getHeight(),
						dFactor);

				destIntroHeight = initialDestIntroHeight = r.height;
				srcIntroWidth = image.getIconWidth();
			} else {
				// Still more to draw
				destIntroHeight += 4;
				// Keeps the drawn strip's aspect ratio: with a fitting height of 200 and an image
				// width of 3000, the next step gives height 204 and source width 200/204*3000,
				// about 2941.
				srcIntroWidth = (float) initialDestIntroHeight / destIntroHeight
						* image.getIconWidth();
			}

			repaint();

			// Are we done? If yes, switch to panorama mode
			if (destIntroHeight >= image.getIconHeight()) {
				introPhase = false;
				t.stop();
				t = new Timer(speed, this);
				t.start();
			}

		}
		return introPhase;
	}

	public abstract void actionPerformed(ActionEvent e);

	protected void paintComponent(Graphics g) {
		if (image == null)
			return;

		int nImageHeight = image.getIconHeight();
		int nImageWidth = image.getIconWidth();

		if (introPhase && destIntroHeight > 0) {
			// =======================
			// Show the intro
			// =======================
			Graphics2D graphics = (Graphics2D) g.create();

			Rectangle rcSource = new Rectangle(0, 0, (int) srcIntroWidth,
					nImageHeight);
			// Centers the growing strip vertically; the margin stops at 0 once the strip is taller
			// than the panel.
			int nMargin = Math.max(0, (getHeight() - destIntroHeight) / 2);
			Rectangle rcDest = new Rectangle(0, nMargin, getWidth(),
					destIntroHeight);

			graphics.drawImage(image.getImage(), rcDest.x, rcDest.y, rcDest.x
					+ rcDest.width, rcDest.y + rcDest.height, rcSource.x,
					rcSource.y, rcSource.x + rcSource.width,
					rcSource.height, null);

			graphics.dispose();

			return;
		} else if (introPhase) {
			g.drawRect(0, 0, getWidth(), getHeight());
			return;
		}

		int nMargin = Math.max(0, (getHeight() - nImageHeight) / 2);
		// Columns from horzOffset to the image end, capped at the panel width: image width 3000,
		// panel 800 and offset 2500 give 500.
		int nImageSpot = Math.min(getWidth(), nImageWidth - horzOffset);

		Rectangle rcDest = new Rectangle(0, nMargin, nImageSpot, nImageHeight);
		Rectangle rcSource = new Rectangle(horzOffset, 0, nImageSpot,
				nImageHeight);

		Graphics2D graphics = (Graphics2D) g.create();

		if (blend == false) {
			graphics.drawImage(image.getImage(), rcDest.x, rcDest.y, rcDest.width,
					rcDest.y + rcDest.height, rcSource.x, rcSource.y, 
					rcSource.x + rcSource.width, rcSource.height, null);
		} else {
			// Draws the strip twice at half opacity, with the second copy one pixel to the side,
			// so each column is mixed with its neighbour.
			int offs = (direction == 1) ? -1 : 1;

			// Blend the image with a copy shifted by one pixel
			graphics.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, 0.5f));

			graphics.drawImage(image.getImage(), rcDest.x, rcDest.y, rcDest.x
					+ rcDest.width, rcDest.y + rcDest.height,
					rcSource.x, rcSource.y, rcSource.x + rcSource.width,
					rcSource.height, null);

			graphics.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, 0.5f));

			graphics.drawImage(image.getImage(), rcDest.x, rcDest.y, rcDest.x
					+ rcDest.width, rcDest.y + rcDest.height, rcSource.x
					+ offs, rcSource.y, rcSource.x + rcSource.width + offs,
					rcSource.height, null);
		}

		// Wrap around: fill the rest of the panel with the start of the image
		if (horzOffset + getWidth() >= nImageWidth && horzOffset > 0) {
			rcDest.x = (rcDest.x + rcDest.width) - 1;
			rcDest.width = horzOffset;
			rcSource.x = 0;
			rcSource.width = horzOffset;

			graphics.drawImage(image.getImage(), rcDest.x, rcDest.y, rcDest.x
					+ rcDest.width, rcDest.y + rcDest.height, rcSource.x,
					rcSource.y, rcSource.x + rcSource.width,
					rcSource.height, null);
		}
		
		graphics.dispose();
	}

	public void mouseClicked(MouseEvent e) {
		// A left click that leaves state 2 restarts the timer and one that enters it stops the
		// timer, so scrolling pauses on every third click.
		if (e.getButton() == MouseEvent.BUTTON1) {
			if (direction == 2)
				t.start();

			direction = (direction + 1) % 3;

			if (direction == 2)
				t.stop();

		} else if (e.getButton() == MouseEvent.BUTTON3) {
			// A right click stops the timer before handing the display back to the previous
			// window.
			t.stop();
			replaceMeWithPreviousWindow();
		}
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

}
