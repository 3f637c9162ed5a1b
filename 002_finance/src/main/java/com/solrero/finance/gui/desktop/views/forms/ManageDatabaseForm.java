/*
 * Shows the directory and file name of the current H2 database and offers buttons to create,
 * switch or reset a database. initComponents builds the layout once, from the constructor, and
 * attaches action objects to the three buttons. The static createDatabase and switchDatabase
 * methods take this form as their parent. Each asks for a directory, through an AWT FileDialog on
 * macOS or a JFileChooser elsewhere, then calls the data source held by AppContext and disposes
 * the form on success. Switching also stores the new location in DesktopSettings and queues a
 * refresh on the event thread.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.AccountRegistry;
import com.solrero.finance.core.AppContext;
import com.solrero.finance.core.Ledger;
import com.solrero.finance.core.exception.ResultCodeException;
import com.solrero.finance.core.exception.StatusCodeException;
import com.solrero.finance.core.persistence.database.h2.H2Database;
import com.solrero.finance.gui.desktop.DesktopSettings;
import com.solrero.finance.gui.desktop.components.BaseDialog;
import com.solrero.finance.gui.desktop.components.BasePanel;
import com.solrero.finance.gui.desktop.components.BasePanel2;
import com.solrero.finance.gui.desktop.components.DialogUtils;
import com.solrero.finance.gui.desktop.components.FormButton;
import com.solrero.finance.gui.desktop.components.FormTextField;
import com.solrero.finance.gui.desktop.components.IconLabel;
import com.solrero.finance.gui.desktop.components.SuccessMessageDialog;
import com.solrero.finance.gui.desktop.components.TextLabel;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.finance.gui.desktop.resources.images.ImageResourceLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.SystemUtils;

public final class ManageDatabaseForm extends BaseDialog {

	/**
	 * One dark blue shared by every instance for labels, values and button text; it is static but
	 * not final.
	 */
	private static Color textColor = new Color(0, 0, 80);

	public ManageDatabaseForm(Window parent, Ledger dataSource) {

		// The Ledger passed in is kept by the base dialog as dataSource, which the static methods
		// read through parentForm.
		super(parent, null, dataSource);

		initComponents();

	}

	@Override
	protected final void initComponents() {

		super.initComponents();

		setTitle(messages.getString("ManageDatabaseForm.title"));

		// Six rows hold cells 0 to 5 below, with gaps of 10, 25, 10, 30 and 20 pixels between
		// them.
		panel = new BasePanel(new MigLayout("", // layout constraint
				"5[]5", // column constraint
				"[]10[]25[]10[]30[]20[]")); // row constraint
		panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

		add(panel, BorderLayout.CENTER);

		// Passed as the last argument of each IconLabel: 2 on HiDPI screens and 1 otherwise.
		int size = AppContext.isHiDpi() ? 2 : 1;

		BufferedImage infoIcon = null;
		// If the icon cannot be read, the stack trace is printed and infoIcon stays null, but it
		// is still handed to all three IconLabels.
		try {
			infoIcon = ImageIO.read(ImageResourceLoader.class.getResource("info_icon.png"));
		} catch (IOException exc) {
			exc.printStackTrace();
		}

		TextLabel databaseDirLabel = new TextLabel(messages.getString("ManageDatabaseForm.databaseDirLocationLabel"));
		databaseDirLabel.setFont(Fonts.LABEL_FONT);
		databaseDirLabel.setForeground(textColor);

		panel.add(databaseDirLabel, "cell 0 0, alignx left");

		// Casts the shared data source to H2Database; any other implementation would throw
		// ClassCastException here and when reading the name below.
		JTextArea databaseDirValue = new JTextArea(((H2Database) AppContext.getDataSource()).getDirectory());
		// With a fixed 50 columns and line wrap, a long directory path breaks across lines instead
		// of widening the dialog.
		databaseDirValue.setColumns(50);
		databaseDirValue.setLineWrap(true);
		databaseDirValue.setOpaque(false);
		databaseDirValue.setEditable(false);
		databaseDirValue.setBorder(null);
		databaseDirValue.setFont(Fonts.VALUE_FONT);
		databaseDirValue.setForeground(textColor);

		panel.add(databaseDirValue, "cell 0 1, alignx left");

		TextLabel databaseFileNameLabel = new TextLabel(
				messages.getString("ManageDatabaseForm.databaseFileNameLabel"));
		databaseFileNameLabel.setFont(Fonts.LABEL_FONT);
		databaseFileNameLabel.setForeground(textColor);

		panel.add(databaseFileNameLabel, "cell 0 2, alignx left");

		FormTextField databaseFileNameValue = new FormTextField(((H2Database) AppContext.getDataSource()).getName());
		databaseFileNameValue.setOpaque(false);
		databaseFileNameValue.setEditable(false);
		databaseFileNameValue.setBorder(null);
		databaseFileNameValue.setFont(Fonts.VALUE_FONT);
		databaseFileNameValue.setForeground(textColor);

		panel.add(databaseFileNameValue, "cell 0 3, alignx left");

		// Three columns, one per button, 20 pixels apart with no outer padding.
		BasePanel2 buttonsPanel = new BasePanel2(new MigLayout("", // layout
																// constraint
				"0[]20[]20[]0", // column constraint
				"0[]0")); // row constraint
		panel.add(buttonsPanel, "cell 0 4, growy");

		FormButton createDbButton = new FormButton(messages.getString("ManageDatabaseForm.createNewDatabase"));
		createDbButton.setFont(Fonts.LABEL_FONT);
		createDbButton.setForeground(textColor);

		createDbButton.addActionListener(new CreateDatabaseAction(this));
		// "flowx" with the same cell as the info icon below puts the button and its icon side by
		// side in one cell.
		buttonsPanel.add(createDbButton, "flowx, cell 0 0, alignx left, growy");

		IconLabel createDbInfoIcon = new IconLabel(infoIcon, 25, 25, size);

		DialogUtils.setToolTip(createDbInfoIcon, messages.getString("ManageDatabaseForm.createDatabaseInfoIcon.toolTip"));

		buttonsPanel.add(createDbInfoIcon, "flowx, cell 0 0, alignx left");

		FormButton switchDbButton = new FormButton(messages.getString("ManageDatabaseForm.switchDatabase"));
		switchDbButton.setFont(Fonts.LABEL_FONT);
		switchDbButton.setForeground(textColor);

		switchDbButton.addActionListener(new SwitchDatabaseAction(this));
		buttonsPanel.add(switchDbButton, "flowx, cell 1 0, alignx left, growy");

		IconLabel switchDbInfoIcon = new IconLabel(infoIcon, 25, 25, size);

		DialogUtils.setToolTip(switchDbInfoIcon, messages.getString("ManageDatabaseForm.switchDatabaseInfoIcon.toolTip"));

		buttonsPanel.add(switchDbInfoIcon, "flowx, cell 1 0, alignx left");

		FormButton resetDbButton = new FormButton(messages.getString("ManageDatabaseForm.resetDatabase"));
		resetDbButton.setFont(Fonts.LABEL_FONT);
		resetDbButton.setForeground(textColor);

		resetDbButton.addActionListener(new ResetDatabaseAction(this));
		buttonsPanel.add(resetDbButton, "flowx, cell 2 0, alignx left, growy");

		IconLabel resetDbInfoIcon = new IconLabel(infoIcon, 25, 25, size);

		DialogUtils.setToolTip(resetDbInfoIcon, messages.getString("ManageDatabaseForm.resetDatabaseInfoIcon.toolTip"));

		buttonsPanel.add(resetDbInfoIcon, "flowx, cell 2 0, alignx left");

		TextLabel warningInfoLabel = new TextLabel(messages.getString("ManageDatabaseForm.warningLabel"));
		warningInfoLabel.setForeground(Color.RED);

		panel.add(warningInfoLabel, "cell 0 5, growy");

		// Sizes the dialog to the preferred sizes only after every component has been added.
		pack();
	}

	@Override
	protected final void onLoad() {

		// Nothing to load; the values shown are read once in initComponents.
		return;
	}

	@Override
	protected final void onClose() {

		dispose();
	}

	/**
	 * Asks for a target directory, then for a database name through DatabaseNameDialog, and
	 * creates the database only when both are non-blank.
	 */
	static void createDatabase(ManageDatabaseForm parent) {

		final ManageDatabaseForm parentForm = parent;

		String dbFileDir = null;

		if (SystemUtils.IS_OS_MAC) { // on Mac, an AWT dialog in directory mode is used

			// Makes the macOS FileDialog choose folders; the property is set back to false once
			// the dialog closes, so later FileDialogs choose files again.
			System.setProperty("apple.awt.fileDialogForDirectories", "true"); // for Mac
			// FileDialog

			FileDialog fileChooser = new FileDialog(parentForm,
					parentForm.messages.getString("ManageDatabaseForm.createDatabase.fileChooser.title"), FileDialog.LOAD);
			fileChooser.setDirectory(System.getProperty("user.home"));
			fileChooser.setFilenameFilter(new CreateDatabaseFileFilter(parentForm));
			fileChooser.setVisible(true);

			System.setProperty("apple.awt.fileDialogForDirectories", "false");

			// A null directory means the dialog was cancelled.
			if (fileChooser.getDirectory() == null) {

				return;
			}

			// Joins the returned directory with the chosen entry, or uses the directory alone when
			// no entry came back.
			File dbFile = new File(fileChooser.getDirectory(),
					fileChooser.getFile() != null ? fileChooser.getFile() : "");
			dbFileDir = dbFile.getAbsolutePath();
		}

		else { // normal file chooser dialog for other than Mac OS (e.g. Windows or linux)

			JFileChooser fileChooser = new JFileChooser(System.getProperty("user.home"));
			fileChooser.setDialogTitle(
					parentForm.messages.getString("ManageDatabaseForm.createDatabase.fileChooser.title"));
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			fileChooser.setAcceptAllFileFilterUsed(false);

			// Anything but approval, such as cancel or close, ends the action without asking for a
			// name.
			if (fileChooser.showOpenDialog(parentForm) != JFileChooser.APPROVE_OPTION) {

				return;
			} else {

				dbFileDir = fileChooser.getSelectedFile().getAbsolutePath();
			}
		}

		// open panel for entering database file name
		DatabaseNameDialog dnd = new DatabaseNameDialog(parentForm, parentForm, null, parentForm.dataSource);
		dnd.showDialog();

		// Read only after showDialog returns; a null or blank value is treated below as no name
		// given.
		String logicalDbUrl = dnd.logicalDbUrl;

		if (dbFileDir == null || dbFileDir.trim().isEmpty() || logicalDbUrl == null || logicalDbUrl.trim().isEmpty()) { // no
			// directory or database name given

			return;
		}

		try {

			// The order is directory, database name, then the user name of this form's ledger.
			String[] dbArgs = new String[] { dbFileDir, logicalDbUrl,
					parentForm.dataSource.getUserName() };
			AppContext.getDataSource().createDatabase(dbArgs);
			// The form is disposed before the success message appears, so that message is not tied
			// to it.
			parentForm.dispose();

			new SuccessMessageDialog(parentForm.messages.getString("ManageDatabaseForm.createDatabaseSuccess"),
					Fonts.LABEL_FONT, new Color(0, 0, 80));

		} catch (StatusCodeException exc) {

			// Codes 1 and 2 each map to their own message; any other code prints the trace and
			// shows a generic error. The form stays open in every case.
			if (exc.getErrorCode() == 1) { // access to the directory denied

				JOptionPane.showMessageDialog(parentForm,
						parentForm.messages.getString("ManageDatabaseForm.createDatabase.accessToDirDenied"));

			} else if (exc.getErrorCode() == 2) { // database already exists

				JOptionPane.showMessageDialog(parentForm,
						parentForm.messages.getString("ManageDatabaseForm.createDatabase.databaseAlreadyExistsError"));
			} else {
				exc.printStackTrace();
				JOptionPane.showMessageDialog(parentForm,
						parentForm.messages.getString("ManageDatabaseForm.createDatabase.error"));
			}

			return;

		}

	}

	/**
	 * Gets a directory and a file name ending in ".h2.db", switches the data source to it and
	 * saves the new location in the settings.
	 */
	static void switchDatabase(ManageDatabaseForm parent) {

		final ManageDatabaseForm parentForm = parent;

		String dbFileDir = null;
		String logicalDbUrl = null;

		if (SystemUtils.IS_OS_MAC) {

			System.setProperty("apple.awt.fileDialogForDirectories", "true"); // for
			// Mac
			// FileDialog

			FileDialog fileChooser = new FileDialog(parentForm,
					parentForm.messages.getString("ManageDatabaseForm.switchDatabase.fileChooser.title.mac"),
					FileDialog.LOAD);
			fileChooser.setDirectory(System.getProperty("user.home"));
			fileChooser.setFilenameFilter(new SwitchDatabaseFileFilter(parentForm));
			fileChooser.setVisible(true);

			System.setProperty("apple.awt.fileDialogForDirectories", "false");

			if (fileChooser.getDirectory() == null) {

				return;
			}

			File dbFile = new File(fileChooser.getDirectory(),
					fileChooser.getFile() != null ? fileChooser.getFile() : "");

			// Only files ending in ".h2.db" in the chosen directory are offered in the list form;
			// the raw List is passed on as is.
			List dbFileNames = AccountRegistry.listFilesWithSuffix(dbFile,
					".h2.db");

			DatabaseNamesListForm dialog = new DatabaseNamesListForm(parentForm, parentForm.dataSource,
					dbFile.getAbsolutePath(), dbFileNames);
			dialog.showDialog();

			// Without confirmation no name is taken and nothing changes.
			if (!dialog.isConfirmed()) {

				return; // cancel was pressed
			}

			dbFileDir = dbFile.getAbsolutePath();
			logicalDbUrl = dialog.getSelectedName();
		}

		else { // for Windows or linux

			JFileChooser fileChooser = new JFileChooser(System.getProperty("user.home"));
			fileChooser.setDialogTitle(
					parentForm.messages.getString("ManageDatabaseForm.switchDatabase.fileChooser.title"));
			fileChooser.setAcceptAllFileFilterUsed(false);

			// The "db" extension filter also shows other files ending in ".db"; those are rejected
			// by the suffix check below.
			fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(
					parentForm.messages.getString("ManageDatabaseForm.databaseFile.text"), "db"));

			if (fileChooser.showOpenDialog(parentForm) != JFileChooser.APPROVE_OPTION) {

				return; // cancel button pressed on file chooser
							// dialog
			} else {

				// Splits the chosen file into its parent directory and file name, e.g.
				// "/home/u/ledger.h2.db" gives "/home/u" and "ledger.h2.db".
				dbFileDir = fileChooser.getSelectedFile().getParent();
				logicalDbUrl = fileChooser.getSelectedFile().getName();
			}
		}

		if (dbFileDir == null || dbFileDir.trim().isEmpty() || logicalDbUrl == null
				|| logicalDbUrl.trim().isEmpty()) { // no
			// directory or database file name

			return;
		}

		try {

			// logicalDbUrl must end with .h2.db suffix

			if (!logicalDbUrl.endsWith(".h2.db")) {

				JOptionPane.showMessageDialog(parentForm, parentForm.messages
						.getString("ManageDatabaseForm.switchDatabase.wrongDbFileSuffix"));

				return;
			}

			// Drops the six characters of ".h2.db", so "ledger.h2.db" becomes "ledger".
			logicalDbUrl = logicalDbUrl.substring(0, logicalDbUrl.length() - 6);

			String[] dbArgs = new String[] { dbFileDir, logicalDbUrl };
			// The switch runs first, so if it throws, the settings below keep the old location.
			AppContext.getDataSource().switchDatabase(dbArgs);

			DesktopSettings.setDatabaseDir(dbFileDir);
			DesktopSettings.setDatabaseName(logicalDbUrl);

			// The directory is saved as an absolute path, together with the name without its
			// suffix.
			DesktopSettings.saveDatabaseLocation(new File(DesktopSettings.getDatabaseDir()).getAbsolutePath(),
					logicalDbUrl);

			parentForm.dispose();
			// The refresh is queued to run after the current event finishes, once this form has
			// been disposed.
			SwingUtilities.invokeLater(new RefreshAfterSwitch(parentForm));

		} catch (ResultCodeException exc) {
			exc.printStackTrace();

			// For code 1 the directory is appended to the message; any other code gets the generic
			// switch error.
			if (exc.getErrorCode() == 1) { // database file not accessible

				JOptionPane.showMessageDialog(parentForm,
						parentForm.messages.getString("ManageDatabaseForm.switchDatabaseError.databaseFileNotAccessible")
								+ dbFileDir);

			} else {

				JOptionPane.showMessageDialog(parentForm,
						parentForm.messages.getString("ManageDatabaseForm.switchDatabaseError"));

			}

		} catch (Exception exc) {

			// Any other failure is only printed: no message is shown and the form stays open.
			exc.printStackTrace();

		}

	}

}
