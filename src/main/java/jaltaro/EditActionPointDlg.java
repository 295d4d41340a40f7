/*
 * Modal Swing dialog that gathers the data for a new map point at a fixed image position and
 * appends it as one "/Key=value" line to the map file. The constructor lays out the grid and
 * prefills the image name and a tooltip derived from it. The browse buttons fill the text fields,
 * and the image's one moves the shared ImageEx.currentDirectory. Saving runs through
 * actionPerformed, which checks that the image exists, builds the line with radius 7, appends it
 * under currentDirectory and hides the dialog. Because the dialog is modal, the caller reads
 * getNewPointAsString after setVisible(true) returns.
 */
package jaltaro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

/**
 * The dialog window for adding new points into the map<br>
 */
public class EditActionPointDlg extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 3761686775604655673L;
	
	/**
	 * The filed where the name of the image file is entered
	 */
	private JTextField imageField = new JTextField("Bild.jpg");
	
	/**
	 * The filed where the tooltip is entered
	 */
	private JTextField commentField = new JTextField("Tooltip");
	
	/**
	 * The filed where the name of the sound file is entered
	 */
	private JTextField soundField = new JTextField("Sound.wav");
	
	/**
	 * The array of radio buttons to select the type of the image<br>
	 * Pict, halfpan, pan, AVI and Map.
	 */
	private JRadioButton[] imageType = new JRadioButton[5];
	
	/**
	 * The x position of the new point entered
	 */
	private int X = 0;
	
	/**
	 * The y position of the new point entered
	 */
	private int Y = 0;
        
	/**
	 * Map file name, resolved against ImageEx.currentDirectory both when writing and when opening
	 * the editor.
	 */
	private String fileName = "";
	
	/**
	 * Returns new data as a string.
	 * @return new data as a string
	 * @see call to actionPerformed
	 */
	public String getNewPointAsString()
	{
		// Stays null until actionPerformed gets past its checks; it then holds the exact appended
		// line, trailing CRLF included.
		return result;
	}
	
	/**
	 * The result as a string
	 * @see call to actionPerformed
	 */
	private String result;

	/**
	 * We need our own browse button that interacts with the JFileChooser to specify the file<br>
	 * Included as inner class
	 */
	class BrowseButton extends JButton implements ActionListener
	{
		private static final long serialVersionUID = 1L;

		/**
		 * The field which is being changed on action
		 */
		JTextField toFill;
		
		/**
		 * BrowseButton constructor
		 * @param toFill the field which is being changed on action
		 */
		BrowseButton(JTextField toFill)
		{
			// The button is its own listener; toFill is the field it overwrites.
			super("...");
			this.toFill = toFill;
			addActionListener(this);
		}
		
		public void actionPerformed(ActionEvent e)
		{
			JFileChooser j = new JFileChooser();
			j.setCurrentDirectory(new File(ImageEx.currentDirectory));
        
			// filter that accepts every file
			j.setFileFilter(new FileFilter()
					{
						// Every file is accepted; the description is only the label shown.
						public boolean accept(File f)
						{
							return true;
						}
						
						public String getDescription()
						{
							return "*.jpg";
						}
					}
			);
        
				// The open file dialog-box will appear when using the following call.
			if (j.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			{				
				// Only the bare name goes into the field. For the image, currentDirectory takes the
				// chosen folder plus a separator; later paths are built as currentDirectory + name,
				// so browsing elsewhere also moves where the map file is appended.
				toFill.setText(j.getSelectedFile().getName());
				if (toFill == imageField)
					ImageEx.currentDirectory = j.getCurrentDirectory().getAbsolutePath() + File.separator;
			}
		}
	}
	
	/**
	 * The button to save data
	 */
	class SaveAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		public SaveAction()
		{
			putValue(Action.NAME,"Speichern");
			// The mnemonic uses the key code of the KeyStroke for "S".
			int keyCode = KeyStroke.getKeyStroke("S").getKeyCode();
			putValue(Action.MNEMONIC_KEY, new Integer(keyCode));
			
		}
		
		public void actionPerformed(ActionEvent evt)
		{
			// Delegates to the dialog's own handler, so the Save button runs the same checks and
			// writing.
			EditActionPointDlg.this.actionPerformed(evt);
		}
	}
	
	/**
	 * EditAction the button to start the text editor allowing to change map-file
	 */
	class EditAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		public EditAction()
		{

			putValue(Action.NAME,"Editor");
			int keyCode = KeyStroke.getKeyStroke("N").getKeyCode();
			putValue(Action.MNEMONIC_KEY, new Integer(keyCode));
			
		}
		
                // start the text editor allowing to change map-file
		public void actionPerformed(ActionEvent evt)
		{
			try {
				// Opens the map file in Notepad; a failure to start it is only printed.
				Runtime.getRuntime().exec(new String[] { "notepad.exe", ImageEx.currentDirectory + fileName });
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * EditActionPointDlg constructor - all the field used are defined in the body of the method
	 * @param f the parent frame (used for modality)
	 * @param pt the new point 
	 * @param fileName map file name
	 * @param imgFile default image file name
	 */
	EditActionPointDlg(JFrame f, Point pt, String fileName, String imgFile)
	{
		// make window modal
		super(f, true);
		
		X = pt.x;
		Y = pt.y;
                this.fileName = fileName;
		
		setTitle("Eingabe eines Punktes:");
		setPreferredSize(new Dimension(400,370));
		
		// Eleven rows of two cells: position, image, tooltip, five type buttons each with an empty
		// filler, sound, an empty row and the two buttons.
		JPanel cP = new JPanel(new GridLayout(11,2));
		cP.setBorder(BorderFactory.createEmptyBorder(20,24,14,14));
		
		// A name longer than four characters becomes the default image, and the tooltip drops its
		// last four characters and blanks leading and trailing digits; "12Castle3.jpg" gives "
		// Castle " with the blanks kept, since trimToSize only shrinks capacity.
		if(imgFile.length() > 4)
		{
			imageField.setText(imgFile);
			StringBuffer imgName = new StringBuffer(imgFile.substring(0, imgFile.length() - 4));
			imgName.trimToSize();
			int i = 0;
			while(i < imgName.length() && Character.isDigit(imgName.charAt(i)))
			{
				imgName.setCharAt(i, ' ');
				++i;
			}
			
			i = imgName.length() - 1;
			while(i >= 0 && Character.isDigit(imgName.charAt(i)))
			{
				imgName.setCharAt(i, ' ');
				--i;
			}
			imgName.trimToSize();
			commentField.setText(new String(imgName));
			commentField.requestFocus();
		}
		
		JPanel textAndBrowse = new JPanel(new BorderLayout());
		textAndBrowse.add(imageField, BorderLayout.CENTER);
		textAndBrowse.add(new BrowseButton(imageField), BorderLayout.EAST);	
		
		cP.add(new JLabel("X / Y:"));
		cP.add(new JLabel(X + " / " + Y));
		
		cP.add(new JLabel("Bildname:"));
		cP.add(textAndBrowse);
		
		cP.add(new JLabel("Tooltip:"));
		cP.add(commentField);
		
		// Index order must match the type strings chosen in actionPerformed; the ButtonGroup makes
		// the choice exclusive, and index 0 is the default.
		imageType[0] = new JRadioButton("Bild");
		imageType[1] = new JRadioButton("Halbpanorama");
		imageType[2] = new JRadioButton("Panorama");
		imageType[3] = new JRadioButton("Film");
		imageType[4] = new JRadioButton("Landkarte");
		
		cP.add(imageType[0]);
		cP.add(new JLabel(""));
		cP.add(imageType[1]);
		cP.add(new JLabel(""));
		cP.add(imageType[2]);
		cP.add(new JLabel(""));
		cP.add(imageType[3]);
		cP.add(new JLabel(""));
		cP.add(imageType[4]);
		cP.add(new JLabel(""));
		
		JPanel soundAndBrowse = new JPanel(new BorderLayout());
		soundAndBrowse.add(soundField, BorderLayout.CENTER);
		soundAndBrowse.add(new BrowseButton(soundField), BorderLayout.EAST);	
		
		cP.add(new JLabel("Sound:"));
		cP.add(soundAndBrowse);
		cP.add(new JLabel(""));
		cP.add(new JLabel(""));
		cP.add(new JButton(new EditAction()));
		cP.add(new JButton(new SaveAction()));
		
		ButtonGroup group = new ButtonGroup();
		for(int i = 0; i < 5; ++i)
			group.add(imageType[i]);
		
		imageType[0].setSelected(true);
		
		add(cP);
		pack();
	}
		
        // method defined in ActionListener interface
	public void actionPerformed(ActionEvent evt)
	{
		// An empty image name, or an image that cannot be opened under currentDirectory, keeps the
		// dialog open and leaves result unchanged.
		if(imageField.getText().length() <= 0)
		{
			JOptionPane.showMessageDialog(this, "Eingabe nicht vollst\u00e4ndig");
			return;
		}
		
		// to check if the file exists, which we had chosen.
		try
		{
			// Opening and closing a reader serves only as an existence check; a missing file raises
			// FileNotFoundException, which is an IOException.
			new FileReader(new File(ImageEx.currentDirectory + imageField.getText())).close();
		}
		catch(IOException e)
		{
			JOptionPane.showMessageDialog(this, e.getLocalizedMessage());
			return;
		}
		
		// These strings are ActionPoint's type names, which it compares case-insensitively.
		String imageTypeStr = "Picture";
		if(imageType[0].isSelected())
			imageTypeStr = "Picture";
		else if(imageType[1].isSelected())
			imageTypeStr = "Halfpan";
		else if(imageType[2].isSelected())
			imageTypeStr = "Panorama";
		else if(imageType[3].isSelected())
			imageTypeStr = "AVI";
		else if(imageType[4].isSelected())
			imageTypeStr = "Map";
		else
			imageTypeStr = "Picture";
		
		// result is data string of the point
		result = "/X=" + X + "   /Y=" + Y + "  /Radius=7  /ImageType=" + imageTypeStr + "   /Image=" + 
			imageField.getText();
		
		// For X=120, Y=45 and a picture, the line starts "/X=120   /Y=45  /Radius=7
		// /ImageType=Picture   /Image=a.jpg", and GetToken trims the extra spaces. Tooltip and
		// sound keys are added only when non-empty, and a single slash inside any value would end
		// that value when parsed.
		if(commentField.getText().length() > 0) result += "  /Tooltip=" + commentField.getText();
		if(soundField.getText().length() > 0) result += "  /Anouncement=" + soundField.getText();
		result += "\r\n";
		
		// boolean add: to rewrite the files if it is false
		try
		{
			// The path is currentDirectory followed by the map name exactly as given.
			FileWriter write = new FileWriter(ImageEx.currentDirectory + fileName, true);
			BufferedWriter fileWriter = new BufferedWriter(write);
			fileWriter.write(result);
			fileWriter.flush();
			fileWriter.close();
			write.close();
		}
		catch(IOException e)
		{
			// A write failure is reported, but the dialog is still hidden and result already holds
			// the line.
			JOptionPane.showMessageDialog(this, e.getLocalizedMessage());
		}
		
		// hide the dialog; the caller reads the result afterwards
		setVisible(false);
	}
}
