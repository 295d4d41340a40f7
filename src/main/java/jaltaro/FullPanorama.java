/*
 * Scrolls a panorama endlessly by one pixel per action event, wrapping the horizontal offset
 * around the image width; nothing moves without an image or during the intro, and while blend is
 * set it only repaints.
 */
package jaltaro;

import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;

/**
 * This class defines the full Panorama class<br>
 * It extends Panorama class<br>
 * @see Panorama
 */
public class FullPanorama extends Panorama {

	private static final long serialVersionUID = 3257283643243180339L;

	FullPanorama(String file, int nDelta, ImageEx preloadedImage) throws FileNotFoundException {
		super(file, nDelta, preloadedImage);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (image == null)
			return;
		
		// don't scroll before fading in intro is finished
		if(super.isInIntroPhase())
			return;
		
		if(blend)
		{
			// repaint here too. 
			repaint();
			return;
		}
		
		int nImageWidth = image.getIconWidth();
		
		if(direction != 1)
		{
			horzOffset++;
			horzOffset %= nImageWidth;
		}
		else
		{
			// Adding the width before the modulo makes a step back from 0 land on width - 1, e.g.
			// 799 for an 800-pixel image.
			horzOffset--;
			horzOffset += nImageWidth;
			horzOffset %= nImageWidth;
		}
		
		// keep the offset non-negative
		horzOffset = horzOffset < 0 ? 0 : horzOffset;
		
		repaint();
	}
}
