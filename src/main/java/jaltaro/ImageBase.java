/*
 * Base panel for every image view: it loads or adopts an ImageEx, maps points and rectangles
 * between image and screen coordinates, and swaps views inside one shared frame. replaceMe
 * installs a new view and links it back to this one through previousWindow. Releasing the space
 * key calls replaceMeWithPreviousWindow, which puts that earlier instance back. Frame and status
 * bar are handed on from view to view, so the first view must receive them through setParentFrame
 * before any swap.
 */
package jaltaro;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The base class for all the windows and displays that have an image as a content<br>
 * ImageBase basically provides a wrapping of methods in the JPanel<br>
 * It also implements KeyListener interface to deal with the keystrokes. JPanel does not allow to attach such listener to itself
 */
public class ImageBase extends JPanel implements KeyListener {
	static final long serialVersionUID = 663311L;
	
	/**
	 * used to determine the speed of displaying and scrolling picture
	 */
	protected int speed;
	
	/**
	 * Statusbar allows user to know where he is by writing what type page he is in
	 */
	private JLabel statusBar;
	
	/**
	 * The window which had opened this window.<br>
	 * Window have the same 'parent' - the main window.
	 */
	protected JFrame parentFrame;
	
	/**
	 * Reference to a window which was created right before this window
	 */
	protected ImageBase previousWindow;
	
	/**
	 * used in the subclasses to be able to call ImageEx performing particular predefined operation...
	 */
	protected ImageEx image;

	

	/**
	 * ImageBase constructor<br>
	 * Used to call subwindows<br>
	 * If preloaded image is not null, filename is ignored<br>
	 * @param file the name of the image file to be loaded
	 * @param pi the instance of preloaded image
	 * @throws FileNotFoundException if the image file cannot be found
	 */
	ImageBase(String file, ImageEx pi) throws FileNotFoundException
	{
		// With a preloaded image nothing is read from disk, but the file name still becomes its
		// description.
		if(pi == null)
			loadImage(file);
		else
		{
			image = pi;
			image.setDescription(file);
		}
		// The panel listens to its own keys, which only works while it is focusable.
		setFocusable(true);
		addKeyListener(this);
	}
	
	/**
	 * loadImage - LightBox method<br>
	 * most basic and straightforward way of displaying the image
	 * @param file file name of the image file
	 * @throws FileNotFoundException if the image file cannot be found
	 */
	protected void loadImage(String file) throws FileNotFoundException
	{
		long sT = System.currentTimeMillis();
		// Both a failing ImageEx constructor and an errored MediaTracker status end in a message
		// box and FileNotFoundException; a null file leaves image unset.
		if(file != null)
		{
			try
			{
				image = new ImageEx(file);
			}
			catch(IOException e)
			{
				JOptionPane.showMessageDialog(this, file + " not found!");
				throw new FileNotFoundException(file + " not found!");
			}
			if(image.getImageLoadStatus() == MediaTracker.ERRORED)
			{
				requestFocus();
				JOptionPane.showMessageDialog(this, file + " not found!");
				throw new FileNotFoundException(file + " not found!");
			}
			image.setDescription(file);
			// Integer division by 1000 prints whole seconds, so loads under one second show 0.
			System.out.println("Load " + file + " takes " + (System.currentTimeMillis() - sT) / 1000  +  "sec");
		}
	}

	/**
	 * Sets the title of this components window
	 * @param title the title of the window
	 */
	protected void setWindowTitle(String title)
	{
		// Either target may be absent; each one is updated only if set.
		if(parentFrame != null)
		{
			parentFrame.setTitle(title);
		}
		if(statusBar != null)
			statusBar.setText(getStatusText());
	}
		
	/**
	 * used to display any image which is defined by ImageBase<br>
	 * takes reference to the window which becomes parent of this window<br>
	 * NOTE: This function must be called while new window is still invisible<br>
	 * Namely: w.setvisible(false); scp=new Window; scp.replaceMe(w);<br>
	 * @param f a frame to work with
	 * @param statusBar statusBar where the status is displayed
	 */
	void setParentFrame(JFrame f, JLabel statusBar)
	{
		// Only stores the references; the panel is not added to the frame here.
		this.statusBar = statusBar;
		parentFrame = f;
	}

	
	/**
	 * replaces current components drawing space with another window<br>
	 * NOTE: This function must be called while new window is invisible (see above)<br>
	 * @param newWindow the window that replaces this window 
	 */
	void replaceMe(ImageBase newWindow)
	{  
		// Requires statusBar, parentFrame and newWindow.image to be set. This view stops reacting
		// to keys, leaves the frame and stays reachable through newWindow.previousWindow, while
		// the new view inherits the frame, status bar and preferred size before the frame is
		// packed.
		removeKeyListener(this);
		
		statusBar.setText(newWindow.getStatusText() +
			"                                " + 
			newWindow.image.getDescription());

		parentFrame.getContentPane().remove(this);
		newWindow.parentFrame = parentFrame;
		newWindow.previousWindow = this;
		newWindow.statusBar = statusBar;
		newWindow.setPreferredSize(getPreferredSize());
		parentFrame.add(newWindow, BorderLayout.CENTER);
		
		parentFrame.pack();
		parentFrame.repaint();

		// From now, without interruption, control should be present.
		newWindow.requestFocus();
	}
	
	/**
	 * a method to get the status display string<br>
	 * can be overriden by descendant classes
	 * @return status display string
	 */
	String getStatusText()
	{
		return "Mit der rechten Maustaste kommen Sie zur \u00dcbersicht zur\u00fcck";
	}
	
	/**
	 * Replaces the view with the view prior to the current<br>
	 * The previous window is reused, not recreated
	 */ 
	void replaceMeWithPreviousWindow()
	{       	
		removeKeyListener(this);

		// Requires previousWindow, which keyReleased checks. The restored view keeps its own
		// previousWindow, so repeated space presses walk further back along the chain.
		statusBar.setText(previousWindow.getStatusText());

		parentFrame.getContentPane().remove(this);
		previousWindow.setPreferredSize(getPreferredSize());
		previousWindow.setMaximumSize(getPreferredSize());
		parentFrame.add(previousWindow, BorderLayout.CENTER);
		previousWindow.addNotify();
		previousWindow.setRequestFocusEnabled(true);
		previousWindow.addKeyListener(previousWindow);
		previousWindow.setCursor(Cursor.getDefaultCursor());
		parentFrame.pack();
		parentFrame.repaint();
		previousWindow.requestFocus();
	}
	
	/**
	 * does nothing here
	 */
	public void setFocus()
	{    
	}

	
	/**
	 * auxiliary method to get the real height<br>
	 * (the component height minus 28 pixels)
	 */
	public int RealHeight()
	{
		// Every coordinate mapping below fits the image into this reduced height rather than the
		// full panel height.
		return getHeight() - 28;
	}
	
	/**
	 * auxiliary method to map point from image coordinate system onto screen
	 */
	public Point imageToScreenCoords(Point pt) {
            // getFittingRect returns where the image sits in the panel and writes the scale into
            // factor[0]; with factor 0.5 and rect.x 20, image x 100 maps to screen x 70.
            double[] factor = {0.0};
            Rectangle rect = image.getFittingRect(getWidth(), RealHeight(), factor);

            return new Point((int) (pt.x * factor[0]) + rect.x, (int) (pt.y * factor[0]) + rect.y);
    }
        
        /**
         * The corner gets both scale and offset, but width and height are only scaled.
         */
        public Rectangle imageToScreenCoords(Rectangle rectIn) {
            double[] factor = {0.0};
            Rectangle rect = image.getFittingRect(getWidth(), RealHeight(), factor);
            
            int x1 = (int) (rectIn.x * factor[0]) + rect.x;
            int y1 = (int) (rectIn.y * factor[0]) + rect.y;
            
            int x2 = (int) (rectIn.width * factor[0]);
            int y2 = (int) (rectIn.height * factor[0]);
            
            return new Rectangle(x1, y1, x2, y2);
        }
        
        /**
         * Width and height are only divided by the scale, while the corner uses its distance from
         * the fitted rectangle's corner.
         */
        public Rectangle screenToImageCoords(Rectangle rectIn) {
            double[] factor = {0.0};
            Rectangle rect = image.getFittingRect(getWidth(), RealHeight(), factor);
            
            int x1 = (int) (Math.abs(rectIn.x - rect.x) / factor[0]);
            int y1 = (int) (Math.abs(rectIn.y - rect.y) / factor[0]);
            
            int x2 = (int) (rectIn.width / factor[0]);
            int y2 = (int) (rectIn.height / factor[0]);
            
            return new Rectangle(x1, y1, x2, y2);
        }
	
	/**
	 * auxiliary method to map point from displayed on the screen into the image coordinates
	 */
	public Point screenToImageCoords(Point pt) {
            // Inverse of imageToScreenCoords: screen x 70 with rect.x 20 and factor 0.5 gives
            // image x 100. Without an image it returns (0, 0).
            double[] factor = {0.0};
            if(this.image == null)
                return new Point(0, 0);
            Rectangle rect = image.getFittingRect(getWidth(), RealHeight(), factor);
            return new Point((int) ((pt.x - rect.x) / factor[0]), (int) ((pt.y - rect.y) / factor[0]));
    }

        /**
         * Required by KeyListener; only a key release triggers anything.
         */
        public void keyTyped(KeyEvent e) {
        }

        public void keyPressed(KeyEvent e) {
        }

	/**
	 * the method designated to handle the ' ' key press<br>
	 * returns to the previous window if there is one
         * @param e the event being handled
	 */
	public void keyReleased(KeyEvent e)
	{
            if(e.getKeyChar() == ' ' && previousWindow != null)
            {
                replaceMeWithPreviousWindow();
            }
	}
}
