package unnamed;

import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;

public class VMMount extends JDialog
	implements ActionListener
{
	private JButton downButton;
	private JButton upButton;
	JTable table;
	private JButton exitButton;
	private JButton mountButton;
	private JButton removeButton;
	JButton addButton;
	private JPanel mainPanel;
	JPanel toolPanel;
	Vector mounts;
	final String columnNames[];
	final String deviceTypes[];
	final String writeModes[];
	public static final int DEFAULT_BLOCK_SIZE = 256;
	public static final int MAX_MOUNTS = 10;
	AbstractTableModel tableModel;

	/**
	 * Builds the read-only/read-write menu for row i only when exactly two write modes exist, else
	 * null; the row number is appended to each action command.
	 */
	private JPopupMenu createWriteModeMenu(int i, int j)
	{
		if (writeModes.length == 2)
		{
			JPopupMenu menu = new JPopupMenu();
			JMenuItem readOnlyItem = new JMenuItem(writeModes[0]);
			readOnlyItem.setActionCommand("READONLY" + i);
			readOnlyItem.addActionListener(this);
			menu.add(readOnlyItem);
			JMenuItem readWriteItem = new JMenuItem(writeModes[1]);
			readWriteItem.setActionCommand("READWRITE" + i);
			readWriteItem.addActionListener(this);
			menu.add(readWriteItem);
			return menu;
		} else
		{
			return null;
		}
	}

	final void refreshTable()
	{
		tableModel.fireTableDataChanged();
	}

	/**
	 * The USB submenu appears only when a third device type is configured; the constructor sets
	 * two, so it is not shown.
	 */
	final JPopupMenu createAddMenu()
	{
		JPopupMenu menu = new JPopupMenu();
		JMenuItem item;

		item = new JMenuItem(deviceTypes[0]);
		item.setActionCommand("ISO");
		item.addActionListener(this);
		menu.add(item);

		item = new JMenuItem(deviceTypes[1]);
		item.setActionCommand("Folder");
		item.addActionListener(this);
		menu.add(item);
		if (deviceTypes.length > 2)
		{
			JMenu usbMenu = new JMenu(deviceTypes[2]);
			JMenuItem usbItem = new JMenuItem("USB1");
			usbItem.setActionCommand("USB1");
			usbItem.addActionListener(this);
			usbMenu.add(usbItem);
			menu.add(usbMenu);
		}
		return menu;
	}

	/**
	 * Handles the add menu commands. ISO and Folder entries are made only when a path was chosen;
	 * any other command creates a host device entry.
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		FileTransfer fileTransfer;

		fileTransfer=JCs9k.getInstance().dataController;
		MountEntry mountEntry;
		mountEntry=null;
		if(event.getActionCommand().equalsIgnoreCase("ISO"))
		{
			String tmp;
			tmp=fileTransfer.chooseFile(this, JFileChooser.FILES_AND_DIRECTORIES, 1);
			if(tmp!=null)
			{
				mountEntry = new MountEntry();
				mountEntry.index=0; // ISO file
				mountEntry.path=tmp;
				mountEntry.status=0;
			}
		}else if(event.getActionCommand().equalsIgnoreCase("Folder"))
		{
			String tmp;
			tmp=fileTransfer.chooseFile(this, JFileChooser.FILES_AND_DIRECTORIES, 2);
			if(tmp!=null)
			{
				mountEntry = new MountEntry();
				mountEntry.index=1; // folder
				mountEntry.path=tmp;
				mountEntry.status=0;
				mountEntry.offset=0;
				mountEntry.length=0;
				mountEntry.flags=0;
				// Only folders are checked for write access; other entries keep their default
				// writable value.
				if(new File(tmp).canWrite()==true)
				{
					mountEntry.enabled=true;
				}
			}
		}else
		{
			mountEntry = new MountEntry();
			mountEntry.index=2; // host device
			mountEntry.path="Host";
			mountEntry.status=0;
		}
		if(mountEntry!=null)
		{
			mounts.add(mountEntry);
			refreshTable();
			// The add button is disabled once four entries exist, below MAX_MOUNTS.
			if(mounts.size()==4)
			{
				addButton.setEnabled(false);
			}
		}
	}

	VMMount(JFrame frame)
	{
		super(frame, true);
		// Builds the widgets before the name arrays are set, so the table columns that rely on
		// columnNames are set up later in setUpControls.
		initComponents();
		columnNames = (new String[] {
				"Write Mode", "Device Type", "Device Name/Path", "Volume Size (MB)"
		});
		deviceTypes = (new String[] {
				"ISO File", "Folder"
		});
		writeModes = (new String[] {
				"Read Only", "Read/Write"
		});
		mounts = new Vector();
		setTitle("Virtual Media Control");
	}

	/**
	 * Must run after the constructor and before the dialog is shown: it wires listeners, icons and
	 * the table model.
	 */
	void setUpControls()
	{
		VMMount membercls = this;
		addButton.addActionListener(new AddListener(this, membercls));
		exitButton.addActionListener(new ExitListener(this, membercls));
		removeButton.addActionListener(new RemoveListener(this));
		mountButton.addActionListener(new MountListener(this));

		String d="/resources/images/";
		URL url = ToolbarPanel.class.getResource(d+"UpArrow.jpg");
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Image image = toolkit.getImage(url);
		ImageIcon icon = new ImageIcon(image);
		upButton.setIcon(icon);

		url = ToolbarPanel.class.getResource(d+"DownArrow.jpg");
		toolkit = Toolkit.getDefaultToolkit();
		image = toolkit.getImage(url);
		icon = new ImageIcon(image);
		downButton.setIcon(icon);
		
		upButton.addActionListener(new UpListener(this));
		downButton.addActionListener(new DownListener(this));
		
		// The model must be set before getColumn, which looks up columns by their header names.
		tableModel = new VolumeTableModel(this);
		table.setModel(tableModel);
		// Column lookups use columnNames, so the model's headers must match these strings.
		table.getColumn(columnNames[0]).setPreferredWidth(5);
		table.getColumn(columnNames[1]).setPreferredWidth(5);
		DefaultCellEditor cellEditor;
		cellEditor=new DefaultCellEditor(new JCheckBox());
		alvodor.CheckBoxCellRenderer cr;
		cr=new alvodor.CheckBoxCellRenderer("Enable Write");
		table.getColumn(columnNames[0]).setCellEditor(cellEditor);
		table.getColumn(columnNames[0]).setCellRenderer(cr);
		VolumeCellRenderer renderer;
		renderer = new VolumeCellRenderer(this);
		table.getColumn(columnNames[3]).setCellRenderer(renderer);
		
		getContentPane().add(mainPanel);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setSize(600, 300);
	}

	public static void main(String args[])
	{
		try
		{
			Cipher cipher;
			cipher=Cipher.getInstance("DES/ECB/NoPadding");
			
			byte buffer[]=new byte[8];
			for(int i=0;i<8;i++)
			{
				buffer[i]=(byte)(i+1);
			}
			SecretKeySpec keySpec;
			keySpec=new SecretKeySpec(buffer, "DES");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			byte data[]=new byte[] { 0x00-45, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
			byte result[];
			result=cipher.doFinal(data, 0, data.length);
			result=cipher.doFinal(data, 0, data.length);
			result=cipher.doFinal(data, 0, data.length);
			System.out.println("Len:"+result.length);
		}catch(Exception ex)
		{
			System.out.println(ex);
		}
		VMMount vmmount = new VMMount(null);
		vmmount.setUpControls();
		vmmount.setVisible(true);
	}

	/**
	 * Does nothing and returns false when the list is empty; otherwise sends all entries and
	 * closes the dialog.
	 */
	final boolean commitMounts()
	{
		int nSize;
		nSize = mounts.size();
		if (nSize <= 0)
			return false;
		JCs9k.getInstance().protocolDispatcher.mountDevices(mounts);
		dispose();
		return true;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents()
	{
		mainPanel = new JPanel();
		// Top panel: two rows, table and arrows above, buttons below.
		mainPanel.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(2, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
		{
			toolPanel = new JPanel();
			toolPanel.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(1, 4, new Insets(10, 10, 10, 10), -1, -1, false, false));
			mainPanel.add(toolPanel, new com.intellij.uiDesigner.core.GridConstraints(
				1, 0, 1, 1,
				0, 3, 3, 0,
				null, null, null));
			{
				addButton = new JButton();
				addButton.setText("Add");
				toolPanel.add(addButton, new com.intellij.uiDesigner.core.GridConstraints(
					0, 0, 1, 1,
					0, 1, 3, 0,
					null, null, null));
			}
			{
				removeButton = new JButton();
				removeButton.setText("Remove");
				toolPanel.add(removeButton, new com.intellij.uiDesigner.core.GridConstraints(
					0, 1, 1, 1,
					0, 1, 3, 0,
					null, null, null));
			}
			{
				mountButton = new JButton();
				mountButton.setText("Mount");
				toolPanel.add(mountButton, new com.intellij.uiDesigner.core.GridConstraints(
					0, 2, 1, 1,
					0, 1, 3, 0,
					null, null, null));
			}
			{
				exitButton = new JButton();
				exitButton.setText("Exit");
				toolPanel.add(exitButton, new com.intellij.uiDesigner.core.GridConstraints(
					0, 3, 1, 1,
					0, 1, 3, 0,
					null, null, null));
			}
		}
		{
			JPanel arrowTable;
			arrowTable = new JPanel();
			arrowTable.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
			mainPanel.add(arrowTable, new com.intellij.uiDesigner.core.GridConstraints(
				0, 0, 1, 1,
				0, 3, 3, 3,
				null, null, null));
			{
				JPanel arrowPan;
				arrowPan = new JPanel();
				// Five rows: spacers in 0, 2 and 4 keep the up and down buttons in rows 1 and 3
				// apart.
				arrowPan.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(5, 1, new Insets(10, 5, 10, 10), -1, -1, false, false));
				arrowTable.add(arrowPan, new com.intellij.uiDesigner.core.GridConstraints(
					0, 1, 1, 1,
					0, 3, 0, 3,
					null, null, null));
				{
					upButton = new JButton();
					upButton.setText("");
					arrowPan.add(upButton, new com.intellij.uiDesigner.core.GridConstraints(
						1, 0, 1, 1,
						0, 1, 0, 0,
						null, null, null));
				}
				{
					downButton = new JButton();
					downButton.setText("");
					arrowPan.add(downButton, new com.intellij.uiDesigner.core.GridConstraints(
						3, 0, 1, 1,
						0, 1, 0, 0,
						null, null, null));
				}
				arrowPan.add(new com.intellij.uiDesigner.core.Spacer(), new com.intellij.uiDesigner.core.GridConstraints(
					4, 0, 1, 1,
					0, 2, 1, 6,
					null, null, null));
				arrowPan.add(new com.intellij.uiDesigner.core.Spacer(), new com.intellij.uiDesigner.core.GridConstraints(
					0, 0, 1, 1,
					0, 2, 1, 6,
					null, null, null));
				arrowPan.add(new com.intellij.uiDesigner.core.Spacer(), new com.intellij.uiDesigner.core.GridConstraints(
					2, 0, 1, 1,
					0, 2, 1, 6,
					null, null, null));
			}
			{
				JScrollPane scrollPane;
				scrollPane = new JScrollPane();
				arrowTable.add(scrollPane, new com.intellij.uiDesigner.core.GridConstraints(
					0, 0, 1, 1,
					0, 3, 7, 7,
					null, null, null));
				{
					table = new JTable();
					table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
					table.setShowVerticalLines(true);
					scrollPane.setViewportView(table);
				}
			}
		}
	}
}
