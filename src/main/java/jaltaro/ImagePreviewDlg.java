/*
 * Modal dialog that lists image file names from a sorted set in a one-column table and shows a
 * preview of the selected file. Picking a row replaces the centre component with a ZoomWindow
 * built from that file name. Dragging a row exports the name as a string. That removes it from the
 * set, which is shared with the caller, and resets the preview to a placeholder. When the export
 * ends, row 0 is selected again, so the selection listener loads the next preview.
 */
package jaltaro;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * shows the list of .jpeg files with a preview of the selected one.
 *
 */
public class ImagePreviewDlg extends JDialog implements ListSelectionListener, MouseListener {
	/**
	 * A java swing-model of the image files.
	 *
	 */
	private class FileListModel extends AbstractTableModel
	{
		/**
		 * The caller's set is kept, not copied, so entries removed by drag and drop also disappear
		 * from the caller's set.
		 */
		private TreeSet<String> fileNames;

		FileListModel(TreeSet<String> fileNames) {
			this.fileNames = fileNames;
		}
		
	    @Override
		public int getRowCount()
	    {
	        return fileNames.size();
	    }

	    @Override
		public int getColumnCount()
	    {
	        return 1;
	    }

	    @Override
		public Object getValueAt(int rowIndex, int columnIndex)
	    {
	        if (rowIndex >= fileNames.size() || rowIndex < 0) {
	            return null;
	        }
	        // The set is copied to an array on every call, so rows follow the TreeSet's natural
	        // string order and each cell lookup costs time proportional to the set's size.
	        return fileNames.toArray()[rowIndex];
	    }
	    public void remove(String name){
	    	fileNames.remove(name);
	    }    
	}
	
	/** The Model */
	private FileListModel fileListModel = null;
	/** for drag and drop */
	private final ListTransferHandler listTransferHandler = new ListTransferHandler();
	
	final JTable fileList = new JTable();
	final JPanel contentPanel = new JPanel(new BorderLayout());
	JComponent previewImage = null;
	int oldSel = -1;

	/**
	 * 
	 * @param frame
	 * @param imgFiles list of filenames
	 */
	ImagePreviewDlg(JFrame frame, TreeSet<String> imgFiles) {
		// Because the dialog is modal, setVisible(true) blocks the caller until the dialog closes,
		// and only then can the caller see the reduced set.
		super(frame, true);  // does not return while it is showing
		fileListModel = new FileListModel(imgFiles);
		setTitle("Preview");
		contentPanel.add(createFileList(), BorderLayout.WEST);
		previewImage = new JLabel("Bild");
		previewImage.setPreferredSize(new Dimension(600,480));
		contentPanel.add(previewImage, BorderLayout.CENTER);
		
		contentPanel.add(new JLabel("  ---  Use drag and drop   ---  "), BorderLayout.SOUTH);
		add(contentPanel);
		pack();
	}
	
	/** 
	 * JComponent  container of JTable
	 */
	private JPanel createFileList() {
		JPanel outer = new JPanel(new BorderLayout());
		outer.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		fileList.setModel(fileListModel);
		fileList.setShowGrid(false);
		fileList.getTableHeader().setVisible(true);
		fileList.getTableHeader().setReorderingAllowed(true);
		fileList.getTableHeader().setResizingAllowed(true);
		fileList.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		fileList.getColumnModel().getColumn(0).setHeaderValue("JPEGs zur Auswahl");
		fileList.getColumnModel().getColumn(0).setMinWidth(300);

		((JLabel) fileList.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
	    fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    // With single selection, at most one row is ever selected, and getSelectedRow reports it
	    // to the listener.
	    fileList.getSelectionModel().addListSelectionListener(this);
	    fileList.addMouseListener(this);
	    fileList.setRowHeight( 20);
		JScrollPane scrollPane = new JScrollPane(fileList,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
		scrollPane.setPreferredSize (new Dimension (160, 300));
		scrollPane.setMinimumSize (new Dimension (140, 150));
		outer.add(scrollPane, BorderLayout.CENTER);
	
        fileList.setDragEnabled(true);
        fileList.setTransferHandler(listTransferHandler);

		return outer;
	}

	/** drag and drop*/
	private class ListTransferHandler extends TransferHandler {
	    @Override
		public int getSourceActions(JComponent c) {
	        // Only copy is offered, yet the entry is still removed from the model inside
	        // getTransferData.
	        return TransferHandler.COPY;
	    }

	    @Override
		protected Transferable createTransferable(JComponent c) {
	        // The selected name is read when the drag starts, so every request gives that name.
	        final String ret = (String) fileListModel.getValueAt(fileList.getSelectedRow(),0);
	        return new Transferable() {
				@Override
				public DataFlavor[] getTransferDataFlavors() {
					return new DataFlavor[] { DataFlavor.stringFlavor };
				}

				@Override
				public boolean isDataFlavorSupported(DataFlavor flavor) {
					// Only the file name String is offered.
					return DataFlavor.stringFlavor.equals(flavor);
				}

				@Override
				public Object getTransferData(DataFlavor flavor)
						throws UnsupportedFlavorException, IOException {
					if (!isDataFlavorSupported(flavor))
						throw new UnsupportedFlavorException(flavor);
					System.out.println(ret);
					// The dragged name is removed from the set, so the table shrinks by one row.
					fileListModel.remove(ret);
					fileList.repaint();
					contentPanel.remove(previewImage);
					// After a drop, the old preview is swapped for a placeholder label with the
					// same preferred size, so the layout keeps its dimensions.
					previewImage =new JLabel("Nichts ausgewählt");
					previewImage.setPreferredSize(new Dimension(600,480));
					contentPanel.add(previewImage,BorderLayout.CENTER);
					oldSel = -1;
					System.out.println ("rowcount "+fileListModel.getRowCount());
					pack();
					repaint();
					return ret;
				}
			};
	    }

	    @Override
		protected void exportDone(JComponent source, Transferable data, int action) {
            fileList.clearSelection();
            fileList.selectAll();
            // Selecting row 0 fires valueChanged, which loads its preview, since oldSel was reset
            // with the placeholder.
            if(fileListModel.getRowCount()>0)
            	fileList.setRowSelectionInterval(0, 0);
            fileList.revalidate();
            fileList.updateUI();
	    }
	}

	/**
	 * reacts on selection of list entry
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		try {
			// A negative index means nothing is selected, which happens right after
			// clearSelection.
			if ( fileList.getSelectedRow() < 0) {
				return;
			}
			int newSel = fileList.getSelectedRow();
			// Selection events can repeat for the same row, so the preview is rebuilt only when
			// the row index actually changes.
			if(oldSel == newSel) {
				return;
			}
			oldSel = newSel;
			// The wait cursor is reset in the finally block on every path, including the early
			// returns and a FileNotFoundException.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			contentPanel.remove(previewImage);
			// The old preview has already been removed, so if building the ZoomWindow throws
			// FileNotFoundException, the centre area stays empty until another row is selected.
			previewImage = new ZoomWindow((String) fileListModel.getValueAt(newSel,0),null);
	    	previewImage.setPreferredSize(new Dimension(600,480));
			contentPanel.add(previewImage,BorderLayout.CENTER);
			// pack re-lays out the dialog around the newly added component, and repaint then draws
			// it.
			pack();
			repaint();
		} catch(FileNotFoundException fne) {
			// The message is shown; the row may be chosen again.
			oldSel = -1;
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}


	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

}
