/*
 * The abstract base for modal dialogs. The constructor only picks the resource bundle and sets up
 * a fixed-size BorderLayout window that disposes on close. Building the widgets happens in
 * initComponents, which refresh calls and subclasses may extend. This puts a gradient main panel,
 * a fields panel and a buttons panel in place, with OK and Cancel buttons that call the abstract
 * save and cancel. Callers build the components before calling init, which centres the dialog and
 * shows it. The protected fields are the shared state subclasses fill in and read.
 */
package com.solrero.finance.gui.desktop.components;

import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.domains.LocaleDomain;
import com.solrero.finance.core.types.ValidationFail;
import com.solrero.finance.gui.common.models.FormMode;
import com.solrero.finance.gui.common.resources.ResourceLoader;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public abstract class Form extends JDialog {
	protected FormMode mode = null;
	protected UserConfig config = null;
	protected ResourceBundle bundle = null;
	protected GradientPanel mainPanel = null;
	protected Panel fieldsPanel = null;
	protected Panel buttonsPanel = null;
	protected Button btnOk = null;
	protected Button btnCancel = null;
	protected Font font = null;
	protected java.util.List<ValidationFail> validationFails = new ArrayList<ValidationFail>();

	public Form(Window window, FormMode mode, UserConfig config) {
		// APPLICATION_MODAL blocks input to every other window of the application. It also makes
		// setVisible(true) in init return only after this dialog closes.
		super(window, ModalityType.APPLICATION_MODAL);
		this.mode = mode;
		this.config = config;
		initBase();
	}

	/**
	 * Uses the bundle from the user config when one is set. Otherwise it loads one for the
	 * operating system's locale, so the bundle is never left unset after construction.
	 */
	private void initBase() {
		// Initialize resource bundle
		if (config != null && config.getResourceBundle() != null) {
			// Load master bundle from config
			bundle = config.getResourceBundle();
		} else {
			// Load bundle based off default OS locale
			bundle = ResourceLoader.loadBundle(LocaleDomain.getOSLocaleIfSupportedByApp());
		}

		// Setup main container
		this.setLayout(new BorderLayout());
		this.setResizable(false);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/**
	 * The old main panel is removed before the rebuild so repeated refreshes do not stack panels.
	 * On the first call mainPanel is null and nothing is removed.
	 */
	public void refresh() {
		if (mainPanel != null) {
			this.remove(mainPanel);
		}
		initComponents();
		// Revalidation lays out the freshly added components, since the dialog was already built
		// when refresh is called again.
		mainPanel.revalidate();
	}

	protected void initComponents() {
		mainPanel = new GradientPanel(new BorderLayout());
		this.add(mainPanel, BorderLayout.CENTER);

		fieldsPanel = new Panel();
		mainPanel.add(fieldsPanel, BorderLayout.CENTER);
		fieldsPanel.setBorder(new EmptyBorder(0, 0, 0, 0));

		buttonsPanel = new Panel();
		buttonsPanel.setBorder(new EmptyBorder(15, 0, 5, 0));
		buttonsPanel.setLayout(new MigLayout("", // Layout Constraints
				"[]", // Column constraints
				"[]")); // Row constraints
		mainPanel.add(buttonsPanel, BorderLayout.SOUTH);

		// Submit button
		btnOk = new Button();
		btnOk.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		// Making OK the default button means pressing Enter anywhere in the dialog calls save.
		this.getRootPane().setDefaultButton(btnOk);
		btnOk.requestFocus();
		// Both buttons share cell 0 0. The "tag ok" and "tag cancel" markers let MigLayout order
		// them by platform convention, and "sizegroup btn" gives them equal size. They are created
		// without text, so subclasses must set their labels.
		buttonsPanel.add(btnOk, "tag ok, cell 0 0, sizegroup btn, push");

		// Cancel button
		btnCancel = new Button();
		btnCancel.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		buttonsPanel.add(btnCancel, "tag cancel, cell 0 0, sizegroup btn, push");
	}

	public void init() {
		// A null argument centres the dialog on the screen. Because the dialog is modal,
		// setVisible blocks here until it closes.
		this.setLocationRelativeTo(null); // Centre window
		this.setVisible(true);
	}

	/**
	 * Called when the OK button is pressed
	 */
	protected abstract void save();

	/**
	 * Called by the Cancel button. Closing the window with its own close control just disposes the
	 * dialog, because of DISPOSE_ON_CLOSE, and does not call this.
	 */
	protected abstract void cancel();
}
