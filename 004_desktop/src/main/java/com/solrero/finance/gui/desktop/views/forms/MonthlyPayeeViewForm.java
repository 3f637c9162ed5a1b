/*
 * Shows one payee/payer cell broken down for a month, in a resizable document-modal dialog opened
 * from a payee view. The constructor builds a MonthlyPayeeViewModel from that cell and the parent
 * view model's filter. It then registers the form for transaction events before laying out a title
 * over a scrolling table. The table is given the form itself, and getModel returns the model built
 * here. When transactions change, the listener callback refreshes the form.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.UserConfig;
import com.solrero.finance.gui.common.models.MonthlyPayeeViewModel;
import com.solrero.finance.gui.common.models.PayeeViewModel;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.Form;
import com.solrero.finance.gui.desktop.components.GradientPanel;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.components.Panel;
import com.solrero.finance.gui.desktop.events.GuiTransactionListener;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.finance.gui.desktop.views.MonthlyPayeeViewTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class MonthlyPayeeViewForm extends Form implements GuiTransactionListener {
	
	private MonthlyPayeeViewModel monthlyPayeeViewModel = null;
	
	private final static Color[] rangeGreen = new Color[2];
	
	static {
		rangeGreen[0] = new Color(0, 200, 0);
		rangeGreen[1] = new Color(0, 110, 0);
	}

	private final static Color[] rangeRed = new Color[2];
	
	static {
		rangeRed[0] = new Color(255, 0, 0);
		rangeRed[1] = new Color(130, 0, 0);
	}
	
	private final static Color[] rangeDarkBlue = new Color[2];
	
	static {
		rangeDarkBlue[0] = new Color(20, 145, 255);
		rangeDarkBlue[1] = new Color(0, 64, 128);
	}
	
	private static final Font TITLE_FONT_15 = Fonts.STANDARD_FONT_15_BOLD;
	private static final Color TITLE_COLOR = new Color(0, 0, 80);

	public MonthlyPayeeViewForm(PayeeViewModel.PayeePayerCell payeePayerCell, PayeeViewModel payeeViewModel, Window owner, UserConfig config) {
		super(owner, null, config);
		
		// The parent model's filter is passed through, so the monthly breakdown uses the same
		// filter the payee view was using.
		monthlyPayeeViewModel = new MonthlyPayeeViewModel(payeePayerCell, payeeViewModel.getFilter(), config, 
				Main.getModelEventAggregator());
		
		setResizable(true);
		// DOCUMENT_MODAL blocks input only to the other windows of the owner's document while this
		// dialog is open, not to the whole application.
		setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		// Every later transaction change now calls transactionsStateChanged on this form, and the
		// model field is already assigned by this point.
		Main.getGuiEventAggregator().addTransactionListener(this);
		
		initComponents();
	}

	@Override
	protected void initComponents() {
		// The title is the model's month-and-year text, so the model must exist before this method
		// runs, as the constructor ensures.
		setTitle(monthlyPayeeViewModel.getMonthAndYear());
		setSize(400, 350);
		
		mainPanel = new GradientPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		add(mainPanel, BorderLayout.CENTER);
		
		// One column fills the width with no outer gaps; two rows, the title and then the table,
		// are 15 pixels apart.
		Panel contentPanel = new Panel(new MigLayout("", "0[grow]0", "0[]15[]0"));
		mainPanel.add(contentPanel, BorderLayout.CENTER);
		
		Label tableTitle = new Label(bundle.getString("MonthlyPayeeViewForm.tableTitle.text"));
		tableTitle.setFont(TITLE_FONT_15);
		tableTitle.setForeground(TITLE_COLOR);
		contentPanel.add(tableTitle, "cell 0 0, alignx center");
		
		Panel tablePanel = new Panel(new BorderLayout());
		// The table receives the form rather than the model; getModel below returns the model
		// built in the constructor.
		MonthlyPayeeViewTable table = new MonthlyPayeeViewTable(this);
		JScrollPane tableScrollPane = new JScrollPane(table);
		tableScrollPane.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		tableScrollPane.getViewport().setBackground(new Color(245, 245, 255));
		tablePanel.add(tableScrollPane);
		
		contentPanel.add(tablePanel, "cell 0 1,grow");
	}
	
	public MonthlyPayeeViewModel getModel() {
		return monthlyPayeeViewModel;
	}

	@Override
	protected void save() {
	}

	@Override
	protected void cancel() {
	}

	@Override
	public void transactionsStateChanged() {
		this.refresh();
	}

}
