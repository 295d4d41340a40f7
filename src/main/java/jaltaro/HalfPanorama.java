/*
 * Scrolls a panorama back and forth by one pixel per action event, reversing at either edge; there
 * is no movement without an image or during the intro.
 */
package jaltaro;

import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;

/**
 * This class defines the half Panorama class<br>
 * It extends Panorama class<br>
 * @see Panorama
 */
public class HalfPanorama extends Panorama {
	private static final long serialVersionUID = 3905803058964411442L;

	/**
	 * HalfPanorama constructor<br>
	 * creates Panorama with the name <i>newFile</i><br>
	 * The rate of scrolling is given by <i>n</i><br>
	 * If preloadedImage is not null this image will be used instead of filename<br>
	 */
	HalfPanorama(String newFile, int n, ImageEx preloadedImage) throws FileNotFoundException{
		super(newFile, n, preloadedImage);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (image == null)
			return;
		
		// don't scroll before fading in intro is finished
		if(super.isInIntroPhase())
			return;
		
		int nImageWidth = image.getIconWidth();
		
		// Direction flips before the step is taken, so with a 1000-pixel image in a 400-pixel
		// panel the offset runs between 1 and 599.
		if(direction != 1)
		{
			if(horzOffset + 1 + getWidth() >= nImageWidth)
				direction = 1;
		}
		else
		{
			if(horzOffset - 1 <= 0)
				direction = 0;
		}
		if(direction != 1)
			horzOffset++;
		else
			horzOffset--;
		horzOffset = horzOffset < 0 ? 0 : horzOffset;
		repaint();
	}
}
