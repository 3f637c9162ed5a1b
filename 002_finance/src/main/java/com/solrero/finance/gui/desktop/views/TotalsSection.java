/*
 * Stacks three titled CategoryGraphs from top to bottom, for total income, total expenses and
 * total cashflow. It takes the values from the owner's analysis and the titles from the owner's
 * bundle, and each graph uses a fixed color set from CategoryGraphsPanel. The constructor builds
 * the graphs once. refresh() throws them away and builds them again, so it must be called to show
 * changed totals.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.gui.desktop.components.BasePanel3;
import com.solrero.finance.gui.desktop.components.SizeMode;
import com.solrero.finance.gui.desktop.components.TextLabel;

import javax.swing.Box;
import javax.swing.BoxLayout;

final class TotalsSection extends BasePanel3 {
	private CategoryGraphsPanel owner;

	public TotalsSection(CategoryGraphsPanel owner) {
		this.owner = owner;
		
		// The vertical BoxLayout keeps the order for each block: title, 8 px strut, graph, 30 px
		// strut.
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setSizeMode(SizeMode.FIT);
		// Reads owner.bundle and owner.analysis, so owner must be assigned before this call.
		this.addTotals();
	}
	
	private void addTotals() {
		TextLabel label;
		CategoryGraph graph;
		
		label = new TextLabel();
		label.setFont(CategoryGraphsPanel.headerFont);
		label.setForeground(CategoryGraphsPanel.textColor);
		label.setText(owner.bundle.getString("CategoryGraphs.totalIncomeTitle.text"));
		this.add(label);
		
		this.add(Box.createVerticalStrut(8));
		
		graph = new CategoryGraph(owner, SectionType.INCOME, owner.analysis.getTotalIncome(), CategoryGraphsPanel.incomeColors);
		this.add(graph);
		
		this.add(Box.createVerticalStrut(30));
		
		label = new TextLabel();
		label.setFont(CategoryGraphsPanel.headerFont);
		label.setForeground(CategoryGraphsPanel.textColor);
		label.setText(owner.bundle.getString("CategoryGraphs.totalExpensesTitle.text"));
		this.add(label);
		
		this.add(Box.createVerticalStrut(8));
		
		graph = new CategoryGraph(owner, SectionType.EXPENSE, owner.analysis.getTotalExpenses(), CategoryGraphsPanel.expenseColors);
		this.add(graph);
		
		this.add(Box.createVerticalStrut(30));
		
		label = new TextLabel();
		label.setFont(CategoryGraphsPanel.headerFont);
		label.setForeground(CategoryGraphsPanel.textColor);
		label.setText(owner.bundle.getString("CategoryGraphs.totalCashflowTitle.text"));
		this.add(label);
		
		this.add(Box.createVerticalStrut(8));
		
		// The cashflow graph passes a null section type, because it is neither income nor expense.
		graph = new CategoryGraph(owner, null, owner.analysis.getTotalCashflow(), CategoryGraphsPanel.cashflowColors);
		this.add(graph);
		
		this.add(Box.createVerticalStrut(30));
	}
	
	public final void refresh() {
		// Without removeAll, each refresh would append a second set of the three graphs.
		this.removeAll();
		this.addTotals();
		this.revalidate();
		this.repaint();
	}
	
}
