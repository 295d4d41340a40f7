/*
 * Loads an image file through ImageIO and exposes its size, the image and a free-text description.
 * The static getFittingRect works out where an image of a given size lands when it is scaled to
 * fill a target area while keeping its aspect ratio. The instance overload feeds the loaded
 * image's own width and height into it.
 */
package jaltaro;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Image read with ImageIO from a file relative to currentDirectory.
 */
public class ImageEx {
	
	static final long serialVersionUID = 66353322;

	/**
	 * This prefix is joined to the file name by plain string concatenation, so it must end with a
	 * path separator or be empty.
	 */
	public static String currentDirectory = "";

	private String imageFile;
	BufferedImage buff;
	
	public ImageEx(String imageFile) throws IOException {
		buff = ImageIO.read(new File( currentDirectory + imageFile ) );
		this.imageFile = imageFile;
	}

	@Override
	public String toString() {
		if(imageFile!=null) {
			return imageFile;
		}
		return super.toString();
	}
	
	public Rectangle getFittingRect(int xSize, int ySize, double[] pdFactor) {
		Point pt = new Point(getIconWidth(), getIconHeight());
		return getFittingRect(pt, xSize, ySize, pdFactor);
	}
	
	/**
	 * The smaller of the two scale factors is chosen so the whole image fits, and the result is
	 * centred on the other axis. For example, a 1200x600 image in a 600x480 area gives a width
	 * factor of 0.5 and a height factor of 0.8. Width then limits, so the margin is
	 * (480-300)/2=90, giving rect (0,90,600,300), and pdFactor[0] is set to 0.5.
	 */
	public static Rectangle getFittingRect(Point pt, int xSize, int ySize, double[] pdFactor) {
		double dHeightFactor = ((double) ySize) / pt.y;
		double dWidthFactor = ((double) xSize) / pt.x;
		Rectangle rect = new Rectangle(0, 0, xSize, ySize);

		if(dHeightFactor > dWidthFactor) {
			// room above and below the map
			// margin is 1/2 of (full size - image size)
			int nMargin = (int) ((rect.height - pt.y * dWidthFactor) / 2.);
			// margins on top and bottom
			rect.y += nMargin;
			rect.height = (int) (pt.y * dWidthFactor);
			
			// one element? =>set as zoom factor
			if(pdFactor != null && pdFactor.length > 0) {
				pdFactor[0] = dWidthFactor;
			}
		} else {
			// empty horizontal space => horizontal margins
			int nMargin = (int) ((rect.width - pt.x * dHeightFactor) / 2.);
			// horizontal margins
			rect.x += nMargin;
			rect.width = (int) (pt.x * dHeightFactor);

			// one element? => set as zoom factor
			if(pdFactor != null && pdFactor.length > 0) {
				pdFactor[0] = dHeightFactor;
			}
		}
		return rect;
	}

	public int getIconHeight() {
		return buff.getHeight();
	}
	
	public int getIconWidth() {
		return buff.getWidth();
	}
	
	public Image getImage() {
		return buff;
	}

	/**
	 * MediaTracker.ERRORED when ImageIO could read no image from the file, else 0.
	 */
	public int getImageLoadStatus() {
		return buff == null ? MediaTracker.ERRORED : 0;
	}
	String desc="";
	public void setDescription(String description) {
		this.desc = description;
	}

	public String getDescription() {
		return desc;
	}
	
}
