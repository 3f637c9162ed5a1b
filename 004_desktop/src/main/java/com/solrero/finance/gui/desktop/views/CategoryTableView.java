/*
 * Builds a panel that shows three tables of per-month amounts (income, expenses and a summary),
 * all read from one CategoryViewModel and sitting under a single shared header strip. The Headers
 * table owns the column names and widths. Each CategoryTable copies those widths when it is built,
 * so headerTable and the column index constants must exist before any CategoryTable is created.
 * The table models read rows from the model's grids on every call, so refresh() only has to fire
 * data-changed events. A double-click, the Enter key or the popup menu on a month cell that holds
 * a CategorySubcategoryCell opens a MonthlyCategoryViewForm for that cell, and all other cells
 * refuse selection.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.Application;
import com.solrero.finance.gui.common.View;
import com.solrero.finance.gui.common.models.CategoryViewModel;
import com.solrero.finance.gui.common.models.CategoryViewModel.CategoryRow;
import com.solrero.finance.gui.common.models.CategoryViewModel.CategorySubcategoryCell;
import com.solrero.finance.gui.common.models.CategoryViewModel.NoCategoryRow;
import com.solrero.finance.gui.common.models.CategoryViewModel.NoSubcategoryRow;
import com.solrero.finance.gui.common.models.CategoryViewModel.Row;
import com.solrero.finance.gui.common.models.CategoryViewModel.SubcategoryRow;
import com.solrero.finance.gui.common.models.CategoryViewModel.TotalRow;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.Button;
import com.solrero.finance.gui.desktop.components.ImageComponent;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.components.MenuItem;
import com.solrero.finance.gui.desktop.components.Panel;
import com.solrero.finance.gui.desktop.components.ScrollPane;
import com.solrero.finance.gui.desktop.components.ScrollablePanel;
import com.solrero.finance.gui.desktop.components.Table;
import com.solrero.finance.gui.desktop.components.ToolTip;
import com.solrero.finance.gui.desktop.resources.images.ImageResourceLoader;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.finance.gui.desktop.views.forms.MonthlyCategoryViewForm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

/**
 * Swing view laid out in two rows: a fixed-height header strip on top, and below it a scroll pane
 * holding the three titled tables, one under another.
 */
public class CategoryTableView extends Panel implements View {
	/**
	 * Chooses which grid of the model a CategoryTable reads, which labels its model uses for
	 * special rows, and which colors TextCellRenderer applies.
	 */
	enum TableType {
		INCOME_TABLE,
		EXPENSES_TABLE,
		SUMMARY_TABLE
	}
	
	// model
	private CategoryViewModel categoryViewModel = null;
	
	// a bundle with localized texts
	private ResourceBundle bundle = Main.getUserConfig().getResourceBundle();
	
	// fonts
	private static final Font CATEGORY_FONT = Fonts.STANDARD_FONT_12_BOLD;
	private static final Font SUBCATEGORY_FONT = Fonts.STANDARD_FONT_12_ITALIC;
	private static final Font TITLE_FONT_14 = Fonts.STANDARD_FONT_14_BOLD;
	private static final Font TITLE_FONT_13 = Fonts.STANDARD_FONT_13_BOLD;
	
	// colors
	private static final Color GRID_COLOR = new Color(80, 80, 80);
	private static final Color CELL_SELECTED_COLOR = new Color(220, 220, 255);
	private static final Color TITLE_COLOR = new Color(0, 0, 80);
	private static final Color POSITIVE_NUMBER_COLOR = new Color(0, 94, 39);
	private static final Color NEGATIVE_NUMBER_COLOR = new Color(200, 0, 0);
	private static final Color INCOME_BACKGROUND_COLOR = new Color(146, 208, 80);
	private static final Color TOTAL_BACKGROUND_COLOR = new Color(255, 198, 26);
	private static final Color CASHFLOW_BACKGROUND_COLOR = new Color(215, 166, 215);
	private static final Color BUDGET_POSITIVE_COLOR = new Color(183, 255, 183);
	private static final Color BUDGET_NEGATIVE_COLOR = Color.PINK;
	
	// decimal format used to print cell values
	private DecimalFormat decimalFormat = null;
	
	// the table with headers (same headers for all forecast tables)
	private Headers headerTable;
	/**
	 * Pixel height given to the header table's header, and the same value as the 25 px first row
	 * in this panel's layout "0[25][]0".
	 */
	private int headersHeight = 25;
	
	// category tables
	private CategoryTable incomeTable;
	private CategoryTable expensesTable;
	private CategoryTable summaryTable;
	
	// header label names
	private String[] headerNames = new String[] { bundle.getString("ForecastViewTable.categoryHeader.text"),
		DateFormatSymbols.getInstance(Main.getUserConfig().getCurrentLocale()).getMonths()[0],
		DateFormatSymbols.getInstance(Main.getUserConfig().getCurrentLocale()).getMonths()[1],
		DateFormatSymbols.getInstance(Main.getUserConfig().getCurrentLocale()).getMonths()[2],
		DateFormatSymbols.getInstance(Main.getUserConfig().getCurrentLocale()).getMonths()[3],
		DateFormatSymbols.getInstance(Main.getUserConfig().getCurrentLocale()).getMonths()[4],
		DateFormatSymbols.getInstance(Main.getUserConfig().getCurrentLocale()).getMonths()[5],
		DateFormatSymbols.getInstance(Main.getUserConfig().getCurrentLocale()).getMonths()[6],
		DateFormatSymbols.getInstance(Main.getUserConfig().getCurrentLocale()).getMonths()[7],
		DateFormatSymbols.getInstance(Main.getUserConfig().getCurrentLocale()).getMonths()[8],
		DateFormatSymbols.getInstance(Main.getUserConfig().getCurrentLocale()).getMonths()[9],
		DateFormatSymbols.getInstance(Main.getUserConfig().getCurrentLocale()).getMonths()[10],
		DateFormatSymbols.getInstance(Main.getUserConfig().getCurrentLocale()).getMonths()[11],
		bundle.getString("ForecastViewTable.totalPerYearHeader.text")
	};
	
	// columns - depend on the model's months count
	private final int CATEGORY_COLUMN;
	/**
	 * Column indices are fixed per instance from the model's month count. With 12 months,
	 * CATEGORY_COLUMN is 0, FIRST_MONTH_COLUMN 1, LAST_MONTH_COLUMN 12 and TOTAL_PER_YEAR_COLUMN
	 * 13.
	 */
	private final int FIRST_MONTH_COLUMN;
	private final int LAST_MONTH_COLUMN;
	private final int TOTAL_PER_YEAR_COLUMN;
	
	// columns' width
	private final int categoryColumnWidth = 170;
	/**
	 * Only the first and last columns get explicit widths; month columns keep the table's default
	 * preferred width, and CategoryTable copies all of them from the header table.
	 */
	private final int totalPerYearColumnWidth = 80;
	
	
	/**
	 * The column constants are assigned before Headers and the CategoryTables are built, because
	 * both read them. headerTable is created before the tables, because their constructors copy
	 * widths from it.
	 */
	public CategoryTableView(CategoryViewModel categoryViewModel) {
		// One growing column with 3 px insets; row 0 is 25 px tall for the headers and row 1 takes
		// the rest for the scrolling tables.
		setLayout(new MigLayout("", "3[grow]3", "0[25][]0"));
		setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
		
		this.categoryViewModel = categoryViewModel;
		
		// Format used by TextCellRenderer for every BigDecimal cell value.
		this.decimalFormat = Main.getUserConfig().getTransactionDecimalFormat();
		
		this.CATEGORY_COLUMN = 0;
		this.FIRST_MONTH_COLUMN = this.CATEGORY_COLUMN + 1;
		// With FIRST_MONTH_COLUMN 1 and 12 months this gives 1 - 1 + 12 = 12, so the months fill
		// columns FIRST..LAST inclusive.
		this.LAST_MONTH_COLUMN = this.FIRST_MONTH_COLUMN - 1 + this.categoryViewModel.getMonthsCount();
		this.TOTAL_PER_YEAR_COLUMN = this.LAST_MONTH_COLUMN + 1;
		
		// Scale factor passed to every ImageComponent: 2 when Application.isRetina() is true, else
		// 1.
		int imageScale = Application.isRetina() ? 2 : 1;
		int infoIconSize = 23;
		BufferedImage infoIcon = null;
		try {
			// One image is loaded and shared by all four info icons. On IOException the stack
			// trace is printed and infoIcon stays null.
			infoIcon = ImageIO.read(ImageResourceLoader.class.getResource("info_icon.png"));
		}catch(IOException e) {
			e.printStackTrace();
		}
		
		// Two columns: the header scroll pane grows in the first, and the second holds
		// fillGapLabel, which takes the width of the tables' vertical scroll bar so header columns
		// stay over the table columns.
		final Panel topPanel = new Panel(new MigLayout("", "0[grow]0[]0", "0[]0"));
		this.add(topPanel, "cell 0 0, grow");
		// The header table is wrapped in a JScrollPane because a JTable shows its header only
		// inside an enclosing scroll pane.
		JScrollPane headersScrollPane = new JScrollPane(this.headerTable = new Headers());
		headersScrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.GRAY));
		topPanel.add(headersScrollPane, "cell 0 0, grow");
		final JLabel fillGapLabel = new JLabel();
		// hidemode 3 makes the label take no space while invisible, so the headers span the full
		// width when there is no scroll bar.
		topPanel.add(fillGapLabel, "cell 1 0, alignx right, hidemode 3");
		
		ScrollablePanel mainPanel = new ScrollablePanel();
		// FIT makes the panel follow the viewport width, so the tables stretch or shrink instead
		// of scrolling horizontally.
		mainPanel.setScrollableWidth(ScrollablePanel.ScrollableSizeHint.FIT);
		// Six rows, one title row and one table row per section: 25 px title rows, with a 20 px
		// gap before each later section.
		mainPanel.setLayout(new MigLayout("", "0[grow]0", "10[25]5[]20[25]5[]20[25]5[]"));
		final ScrollPane tablesScrollPane = new ScrollPane(mainPanel);
		tablesScrollPane.setBorder(BorderFactory.createEmptyBorder()); // remove border
		// Runs on every viewport change, such as a resize or a change in content height, which is
		// when the vertical scroll bar can appear or disappear.
		tablesScrollPane.getViewport().addChangeListener(new ChangeListener() {

			// keep the headers aligned with the tables when the vertical scroll bar shows up
			@Override
			public void stateChanged(ChangeEvent e) {
				// When the scroll bar is visible, the label takes the bar's preferred size, which
				// narrows the header area by the same amount the bar takes from the tables.
				if(tablesScrollPane.getVerticalScrollBar().isVisible()) {
					fillGapLabel.setVisible(true);
					fillGapLabel.setPreferredSize(tablesScrollPane.getVerticalScrollBar().getPreferredSize());
					fillGapLabel.setSize(tablesScrollPane.getVerticalScrollBar().getPreferredSize());
					fillGapLabel.setMaximumSize(tablesScrollPane.getVerticalScrollBar().getPreferredSize());
					 
				}else{
					fillGapLabel.setVisible(false);
				}
				// revalidate makes MigLayout recompute after the label's visibility or size
				// changes; without it the header widths would lag behind.
				revalidate();
				repaint();
			}
			
		});
		this.add(tablesScrollPane, "cell 0 1, grow");
		
		// EXPECTED INCOME
		Label incomeTitle = new Label(this.bundle.getString("ForecastViewTableArea.expectedIncomeTitle.text").toUpperCase());
		incomeTitle.setFont(TITLE_FONT_14);
		incomeTitle.setForeground(TITLE_COLOR);
		incomeTitle.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 10));
		// Title and info icon share cell 0 0 and flow side by side in it.
		mainPanel.add(incomeTitle, "cell 0 0, alignx left");
		
		// Each icon is a square of infoIconSize (23) pixels, scaled by imageScale.
		ImageComponent incomeInfoIcon = new ImageComponent(infoIcon, infoIconSize, infoIconSize, imageScale);
		ToolTip.createToolTip(incomeInfoIcon, this.bundle.getString("ForecastViewTableArea.incomeInfoIcon.text"));
		mainPanel.add(incomeInfoIcon, "cell 0 0, alignx left");
		
		this.incomeTable = new CategoryTable(TableType.INCOME_TABLE);
		mainPanel.add(this.incomeTable, "cell 0 1, growx"); // income table goes here
		
		// EXPECTED EXPENSES
		Label expensesTitle = new Label(this.bundle.getString("ForecastViewTableArea.expectedExpensesTitle.text").toUpperCase());
		expensesTitle.setFont(TITLE_FONT_14);
		expensesTitle.setForeground(TITLE_COLOR);
		expensesTitle.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 10));
		mainPanel.add(expensesTitle, "cell 0 2, alignx left");
		
		ImageComponent expensesInfoIcon = new ImageComponent(infoIcon, infoIconSize, infoIconSize, imageScale);
		ToolTip.createToolTip(expensesInfoIcon, this.bundle.getString("ForecastViewTableArea.expensesInfoIcon.text"));
		mainPanel.add(expensesInfoIcon, "cell 0 2, alignx left");
		
		Label gapOverspendingLabel = new Label();
		// This empty label grows and pushes, which moves the overspending label and its icon to
		// the right edge of cell 0 2.
		mainPanel.add(gapOverspendingLabel, "cell 0 2, growx, pushx");
		
		Label overspendingLabel = new Label(this.bundle.getString("ForecastViewTableArea.overspendingLabel.text"));
		overspendingLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		overspendingLabel.setFont(TITLE_FONT_13);
		overspendingLabel.setForeground(TITLE_COLOR);
		mainPanel.add(overspendingLabel, "cell 0 2, alignx right");
		
		ImageComponent overspendingInfoIcon = new ImageComponent(infoIcon, infoIconSize, infoIconSize, imageScale);
		// This icon gets a custom tooltip holding a color legend instead of plain text.
		this.createOverspendingToolTip(overspendingInfoIcon);
		mainPanel.add(overspendingInfoIcon, "cell 0 2");
		
		this.expensesTable = new CategoryTable(TableType.EXPENSES_TABLE);
		mainPanel.add(this.expensesTable, "cell 0 3, growx"); // expenses table goes here
		
		// SUMMARY
		Label summaryTitle = new Label(this.bundle.getString("ForecastViewTableArea.summaryTitle.text").toUpperCase());
		summaryTitle.setFont(TITLE_FONT_14);
		summaryTitle.setForeground(TITLE_COLOR);
		summaryTitle.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
		mainPanel.add(summaryTitle, "cell 0 4, alignx left");
		
		// Same size as the other info icons, given here as a literal 23.
		ImageComponent netInfoIcon = new ImageComponent(infoIcon, 23, 23, imageScale);
		ToolTip.createToolTip(netInfoIcon, this.bundle.getString("ForecastViewTableArea.netInfoIcon.text"));
		mainPanel.add(netInfoIcon, "cell 0 4, alignx left");
		
		Label gapLabel = new Label();
		mainPanel.add(gapLabel, "cell 0 4, growx, pushx");
		
		// The button text names the action the next click will perform, based on the model's
		// current summary-table display state.
		final Button showHideCategoriesButton = new Button(categoryViewModel.isDisplayWholeSummaryTable() ? 
				this.bundle.getString("ForecastViewTableArea.showOnlyTotal.text") : this.bundle.getString("ForecastViewTableArea.showAllNetCategories.text"));
		
		showHideCategoriesButton.setFont(TITLE_FONT_13);
		showHideCategoriesButton.setForeground(TITLE_COLOR);
		showHideCategoriesButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The model state is toggled first, the button text is then derived from the new
				// state, and refresh() then makes the summary table re-read its row count and
				// values from getSummaryGrid.
				CategoryTableView.this.categoryViewModel.switchSummaryTableDisplay();
				
				showHideCategoriesButton.setText(CategoryTableView.this.categoryViewModel.isDisplayWholeSummaryTable() ? 
						CategoryTableView.this.bundle.getString("ForecastViewTableArea.showOnlyTotal.text") : CategoryTableView.this.bundle.getString("ForecastViewTableArea.showAllNetCategories.text"));
				
				CategoryTableView.this.refresh();
			}
			
		});
		mainPanel.add(showHideCategoriesButton, "cell 0 4, alignx right, aligny top");
		
		this.summaryTable = new CategoryTable(TableType.SUMMARY_TABLE);
		mainPanel.add(this.summaryTable, "cell 0 5, growx"); // summary table goes here
	}
	
	
	
	/**
	 * Table with zero rows, used only for its header; it defines the column names and widths that
	 * every CategoryTable copies.
	 */
	private class Headers extends Table {
		Headers() {
			HeadersTableModel tableModel = new HeadersTableModel();
			this.setModel(tableModel);
			
			// Each column gets HeaderCellRenderer; only the category and total-per-year columns
			// get explicit preferred widths.
			for(int columnIndex=0; columnIndex<tableModel.getColumnCount(); columnIndex++) {
				TableColumn column = this.getColumnModel().getColumn(columnIndex);
				column.setHeaderRenderer(new HeaderCellRenderer());
				
				if(columnIndex == CATEGORY_COLUMN) {
					column.setPreferredWidth(categoryColumnWidth);
				}
				if(columnIndex == TOTAL_PER_YEAR_COLUMN) {
					column.setPreferredWidth(totalPerYearColumnWidth);
				}
			}
			
			this.setBorder(BorderFactory.createEmptyBorder());
			
			// Fixes the header height at headersHeight so it fits the 25 px top row of the outer
			// layout.
			this.getTableHeader().setPreferredSize(new Dimension(this.getTableHeader().getWidth(), headersHeight));
			this.getTableHeader().setReorderingAllowed(false); // prevent from column reordering (by dragging)
			this.getTableHeader().setResizingAllowed(false); // prevent from column resizing
			
			this.packHeaders(3);
		}
		
		/**
		 * Column names come from headerNames and there are no data rows, so only the header is
		 * ever painted.
		 */
		private class HeadersTableModel extends AbstractTableModel {

			@Override
			public String getColumnName(int column) {
				return headerNames[column];
			}
			
			@Override
			public int getRowCount() {
				return 0;
			}

			@Override
			public int getColumnCount() {
				return headerNames.length;
			}

			@Override
			public Object getValueAt(int row, int column) {
				return null;
			}			
		}
	}
	
	
	
	/**
	 * One of the three data tables; tableType decides which model grid it shows and how
	 * TextCellRenderer colors it.
	 */
	private class CategoryTable extends Table {
		
		private TableType tableType = null;
		
		CategoryTable(TableType tableType) {
			this.tableType = tableType;
			
			CategoryTableModel tableModel = new CategoryTableModel();
			this.setModel(tableModel);
			
			// Each column gets a TextCellRenderer and copies its min and preferred widths from the
			// header table column at the same index. Widths are copied once here and do not follow
			// later changes to the header table.
			for(int columnIndex=0; columnIndex<tableModel.getColumnCount(); columnIndex++) {
				TableColumn column = this.getColumnModel().getColumn(columnIndex);
				column.setCellRenderer(new TextCellRenderer());
				
				column.setMinWidth(headerTable.getColumnModel().getColumn(columnIndex).getMinWidth());
				column.setPreferredWidth(headerTable.getColumnModel().getColumn(columnIndex).getPreferredWidth());
			}
			
			// Its own header is removed because the shared Headers table above shows the column
			// names.
			this.setTableHeader(null); // remove header
			this.setBorder(BorderFactory.createLineBorder(GRID_COLOR, 1));
			this.setRowHeight(25);
			
			this.setGridColor(GRID_COLOR);
			this.setCellSelectionEnabled(true);
			// 0 is ListSelectionModel.SINGLE_SELECTION, so at most one cell is selected at a time.
			this.setSelectionMode(0);
			
			// Income and expenses tables start with row 0 and the current month selected.
			// Calendar.MONTH is zero-based, so for March (2) the column is 1 + 2 = 3.
			if(!tableType.equals(TableType.SUMMARY_TABLE)) {
				this.setRowSelectionInterval(0, 0); // select first row
				int month = FIRST_MONTH_COLUMN + Calendar.getInstance().get(Calendar.MONTH); // current month is selected
				this.setColumnSelectionInterval(month, month);
			}
			
			// A double-click opens the details form. Popup triggers are checked on both press and
			// release because platforms differ in which event reports isPopupTrigger. Each handler
			// returns early when the point maps to no CategorySubcategoryCell.
			this.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent event) {
					if(event.getClickCount() == 2) {
						CategorySubcategoryCell cell = getCategorySubcategoryCell(CategoryTable.this, CategoryTable.this.rowAtPoint(event.getPoint()), CategoryTable.this.columnAtPoint(event.getPoint()));
						if(cell == null) return;
						
						// Highlights the clicked cell before the form opens; selectCell sets the
						// intervals directly, so it bypasses the changeSelection filter, but the
						// cell was already checked to be non-null.
						selectCell(event.getPoint());
						
						// Only the left button opens the form; a double right-click still selects
						// the cell.
						if(SwingUtilities.isLeftMouseButton(event)) {
							MonthlyCategoryViewForm form = new MonthlyCategoryViewForm(cell, categoryViewModel, Main.getMainWindow(), Main.getUserConfig());
							form.init();
						}
					}
				}
				
				@Override
				public void mousePressed(MouseEvent event) {
					if(event.isPopupTrigger()) {
						CategorySubcategoryCell cell = getCategorySubcategoryCell(CategoryTable.this, CategoryTable.this.rowAtPoint(event.getPoint()), CategoryTable.this.columnAtPoint(event.getPoint()));
						if(cell == null) return;
						
						selectCell(event.getPoint());
						// A new popup menu is built for each trigger, bound to the cell under the
						// pointer.
						createPopupMenu(cell).show(CategoryTable.this, event.getX(), event.getY());
					}
				}
				
				@Override
				public void mouseReleased(MouseEvent event) {
					if(event.isPopupTrigger()) {
						CategorySubcategoryCell cell = getCategorySubcategoryCell(CategoryTable.this, CategoryTable.this.rowAtPoint(event.getPoint()), CategoryTable.this.columnAtPoint(event.getPoint()));
						if(cell == null) return;
						
						selectCell(event.getPoint());
						createPopupMenu(cell).show(CategoryTable.this, event.getX(), event.getY());
					}
				}
				
			});
			
			// show details by pressing Enter
			final String details = "details";
			// Putting Enter into this component's own input map overrides the look-and-feel's
			// default Enter binding for the table, which would otherwise move the selection to the
			// next row.
			KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
			this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(enter, details);
			this.getActionMap().put(details, new AbstractAction() {

				@Override
				public void actionPerformed(ActionEvent event) {
					// Uses the current selection, so Enter opens details for a cell chosen by
					// either keyboard or mouse.
					CategorySubcategoryCell cell = getCategorySubcategoryCell(CategoryTable.this, CategoryTable.this.getSelectedRow(), CategoryTable.this.getSelectedColumn());
					if(cell == null) return;
					
					MonthlyCategoryViewForm form = new MonthlyCategoryViewForm(cell, categoryViewModel, Main.getMainWindow(), Main.getUserConfig());
					form.init();
				}
				
			});
		}
		
		/**
		 * Selects the single cell under the given point by setting matching row and column
		 * intervals.
		 */
		private void selectCell(Point point) {
			this.setRowSelectionInterval(this.rowAtPoint(point), this.rowAtPoint(point));
			this.setColumnSelectionInterval(this.columnAtPoint(point), this.columnAtPoint(point));
		}
		
		// only cells holding a category/subcategory cell can be selected
		@Override
		public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean expand) {
			// Clicks and arrow keys reach here. A target with no CategorySubcategoryCell (the
			// category or total column, any summary-table cell, or a month holding something else)
			// is ignored, and the previous selection stays.
			CategorySubcategoryCell cell = getCategorySubcategoryCell(CategoryTable.this, rowIndex, columnIndex);
			if(cell != null) {
				super.changeSelection(rowIndex, columnIndex, toggle, expand);
			}
		}
		
		/**
		 * Adapts one grid of the model to the table. The label fields keep "" if tableType matches
		 * none of the three types.
		 */
		private class CategoryTableModel extends AbstractTableModel {
			private String noSubcategory = "";
			private String noCategory = "";
			private String total = "";
			
			CategoryTableModel() {
				// The labels for the no-category row and the total row depend on the table type.
				// The total label is upper-cased, and the no-subcategory label is the same for all
				// three types.
				if(CategoryTable.this.tableType.equals(TableType.INCOME_TABLE)) {
					this.noCategory = bundle.getString("ForecastViewTableArea.otherIncome.text");
					this.total = bundle.getString("ForecastViewTableArea.totalIncome.text").toUpperCase();
					
				}else if(CategoryTable.this.tableType.equals(TableType.EXPENSES_TABLE)) {
					this.noCategory = bundle.getString("ForecastViewTableArea.otherExpenses.text");
					this.total = bundle.getString("ForecastViewTableArea.totalExpenses.text").toUpperCase();
					
				}else if(CategoryTable.this.tableType.equals(TableType.SUMMARY_TABLE)) {
					this.noCategory = bundle.getString("ForecastViewTableArea.otherSummary.text");
					this.total = bundle.getString("ForecastViewTableArea.total.text").toUpperCase();
				}
				
				this.noSubcategory = bundle.getString("ForecastViewTableArea.other.text");
			}

			@Override
			public int getColumnCount() {
				// The column count follows the header table, so data columns always line up with
				// header columns.
				return headerTable.getColumnCount();
			}

			@Override
			public int getRowCount() {
				// The row count is read from the grid on each call, so after fireTableDataChanged
				// the table picks up a new grid size, such as when the summary table display is
				// switched.
				if(CategoryTable.this.tableType.equals(TableType.INCOME_TABLE)) {
					return categoryViewModel.getIncomeGrid().size();
					
				}else if(CategoryTable.this.tableType.equals(TableType.EXPENSES_TABLE)) {
					return categoryViewModel.getExpensesGrid().size();
					
				}else if(CategoryTable.this.tableType.equals(TableType.SUMMARY_TABLE)) {
					return categoryViewModel.getSummaryGrid().size();
				}
				return 0;
			}
			
			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				// The row is fetched anew from the grid that matches tableType on every call.
				Row<?> row = null;
				
				if(CategoryTable.this.tableType.equals(TableType.INCOME_TABLE)) {
					row = categoryViewModel.getIncomeGrid().get(rowIndex);
					
				}else if(CategoryTable.this.tableType.equals(TableType.EXPENSES_TABLE)) {
					row = categoryViewModel.getExpensesGrid().get(rowIndex);
					
				}else if(CategoryTable.this.tableType.equals(TableType.SUMMARY_TABLE)) {
					row = categoryViewModel.getSummaryGrid().get(rowIndex);
				}
				
				if(columnIndex == CATEGORY_COLUMN) {
					// The special rows are matched by exact class with getClass().equals, so a
					// subclass of these row types falls through to getTitle().
					if(row.getClass().equals(NoSubcategoryRow.class)) {
						return this.noSubcategory;
						
					}else if(row.getClass().equals(NoCategoryRow.class)) {
						return this.noCategory;
						
					}else if(row.getClass().equals(TotalRow.class)) {
						return this.total;
						
					}else {
						return row.getTitle();
					}
					
				}else if(columnIndex >= FIRST_MONTH_COLUMN && columnIndex <= LAST_MONTH_COLUMN) {
					// The month index is columnIndex - FIRST_MONTH_COLUMN, so column 1 reads month
					// cell 0. A CategorySubcategoryCell yields its amount, a plain BigDecimal is
					// returned as is, and anything else shows as "".
					Object cell = row.getMonthCells().get(columnIndex - FIRST_MONTH_COLUMN);
					if(cell instanceof CategorySubcategoryCell) {
						return ((CategorySubcategoryCell)cell).getAmount();
						
					}else if(cell instanceof BigDecimal) {
						return (BigDecimal)cell;
						
					}else {
						return "";
					}
					
				}else if(columnIndex == TOTAL_PER_YEAR_COLUMN) {
					// The last column shows the row's yearly total from the model.
					return row.getTotalPerYear();
				}
				
				return null;
			}

		}
	}
	
	
	
	/**
	 * Renders header cells using the table header's default renderer, so the look-and-feel styling
	 * is kept. It then centers the text and sets the font.
	 */
	private class HeaderCellRenderer extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			// Column reordering is disabled, so view and model indices match; the conversion keeps
			// the bold check correct either way.
			int columnIndex = table.convertColumnIndexToModel(column);
			
			JLabel label = (JLabel)table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			label.setHorizontalAlignment(JLabel.CENTER);
			label.setFont(Fonts.STANDARD_FONT_13);
			
			// The category and total-per-year headers are bold; the month headers stay in the
			// regular 13 pt font.
			if(columnIndex == CATEGORY_COLUMN || columnIndex == TOTAL_PER_YEAR_COLUMN) {
				label.setFont(Fonts.STANDARD_FONT_13_BOLD);
			}
			
			return label;
		}
	}
	
	
	
	/**
	 * A DefaultTableCellRenderer returns itself for every cell, so every property (alignment,
	 * border, text, font, background, foreground) is set on each call; a branch that skipped one
	 * would carry over the value from the last cell painted.
	 */
	private class TextCellRenderer extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object object,
				boolean isSelected, boolean hasFocus, int row, int column) {
			// The table type is read from the table being painted, so one renderer class serves
			// all three tables.
			boolean incomeTable = ((CategoryTable)table).tableType.equals(TableType.INCOME_TABLE); 
			boolean expensesTable = ((CategoryTable)table).tableType.equals(TableType.EXPENSES_TABLE);
			boolean summaryTable = ((CategoryTable)table).tableType.equals(TableType.SUMMARY_TABLE);
			
			// Converts view indices to model indices so the grid lookup and the column constants
			// refer to the same row and column.
			row = table.convertRowIndexToModel(row); // view index to model index
			column= table.convertColumnIndexToModel(column); // view index to model index
			
			Row<?> tableRow = incomeTable ? categoryViewModel.getIncomeGrid().get(row) : expensesTable ? categoryViewModel.getExpensesGrid().get(row) : summaryTable ? categoryViewModel.getSummaryGrid().get(row) : null;
			
			// set horizontal alignment
			if(column == CATEGORY_COLUMN) {
				this.setHorizontalAlignment(JLabel.LEFT);
				
				if(tableRow instanceof SubcategoryRow || tableRow instanceof NoSubcategoryRow) {
					this.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0)); // indent a little
				}else {
					this.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0)); // indent a little
				}
				
			}else {
				this.setHorizontalAlignment(JLabel.RIGHT);
				this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10)); // indent a little
			}
			
			// set text
			if(object != null) {
				// A String is shown as is and a BigDecimal is formatted with decimalFormat; any
				// other type, or null, shows as "".
				this.setText((object instanceof String) ? (String)object : (object instanceof BigDecimal) ? decimalFormat.format((BigDecimal)object) : "");
			}else {
				this.setText("");
			}
			
			// set font
			if(tableRow instanceof SubcategoryRow || tableRow instanceof NoSubcategoryRow) {
				this.setFont(column == CATEGORY_COLUMN ? SUBCATEGORY_FONT : Fonts.TABLE_CELL_FONT_11);
			}else {
				if(tableRow instanceof CategoryRow) {
					this.setFont(column == CATEGORY_COLUMN ? CATEGORY_FONT : Fonts.TABLE_CELL_FONT_BOLD_11);
				}else {
					this.setFont(Fonts.TABLE_CELL_FONT_BOLD_11);
				}
			}
			
			// set background
			if(isSelected) {
				// Background priority: the selected color first, then the total-row color
				// (cashflow color in the summary table), then a color per table type for the first
				// and last columns, and otherwise the budget status of the month cell.
				this.setBackground(CELL_SELECTED_COLOR); // cell selected
				
			}else if(tableRow instanceof TotalRow) {
				this.setBackground(summaryTable ? CASHFLOW_BACKGROUND_COLOR : TOTAL_BACKGROUND_COLOR);
				
			}else if(column == CATEGORY_COLUMN || column == TOTAL_PER_YEAR_COLUMN) {
				this.setBackground(incomeTable ? INCOME_BACKGROUND_COLOR : expensesTable ? Color.RED : summaryTable ? CASHFLOW_BACKGROUND_COLOR : Color.WHITE);
				
			}else {
				// Negative budget states are checked first, so if a cell reports both kinds of
				// flag it is shown pink rather than light green. A cell with none of the flags
				// stays white.
				CategorySubcategoryCell cell = (CategorySubcategoryCell)tableRow.getMonthCells().get(column - FIRST_MONTH_COLUMN);
				if(cell.isIncomeBudgetNotReached() || cell.isOverExpenseBudget()) {
					this.setBackground(BUDGET_NEGATIVE_COLOR);
				}else if(cell.isFitsExpensesBudget() || cell.isFitsIncomeBudget() || cell.isIncomeBudgetOvercome() || cell.isUnderExpensesBudget()) {
					this.setBackground(BUDGET_POSITIVE_COLOR);
				}else {
					this.setBackground(Color.WHITE);
				}
			}
			
			// set text color
			if(this.getBackground().equals(Color.RED)) {
				// white text on the red background
				this.setForeground(Color.WHITE);
				
			}else {
				// Names in the category column are always black, except on the red expenses
				// background, where the earlier branch sets white text.
				if(column == CATEGORY_COLUMN) {
					this.setForeground(Color.BLACK);
				}else {
					// Summary amounts are green when positive, red when negative and black when
					// zero. Income amounts are green only when positive, and expense amounts red
					// only when positive. For example, an expense of 50.00 shows red and 0.00
					// shows black.
					if(summaryTable) {
						this.setForeground(((BigDecimal)object).signum() > 0 ? POSITIVE_NUMBER_COLOR : ((BigDecimal)object).signum() < 0 ? NEGATIVE_NUMBER_COLOR : Color.BLACK);
					}else if(incomeTable) {
						this.setForeground(((BigDecimal)object).signum() > 0 ? POSITIVE_NUMBER_COLOR : Color.BLACK); // only positive amounts get the positive color
					}else if(expensesTable) {
						this.setForeground(((BigDecimal)object).signum() > 0 ? NEGATIVE_NUMBER_COLOR : Color.BLACK); // only positive amounts get the negative color
					}
				}
			}
			
			// Returns the same configured instance for every cell, as the DefaultTableCellRenderer
			// pattern requires.
			return this;
		}
		
	}
	
    /**
     * Builds a one-item popup menu whose item opens the monthly details form for the cell captured
     * at creation time.
     */
    private JPopupMenu createPopupMenu(final CategorySubcategoryCell cell) {
    	JPopupMenu popupMenu = new JPopupMenu();
    	
    	// details
    	MenuItem deleteMenuItem = new MenuItem();
    	popupMenu.add(deleteMenuItem);
    	deleteMenuItem.setText(this.bundle.getString("ForecastViewTableArea.detailsMenuItem.text"));
    	deleteMenuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				MonthlyCategoryViewForm monthlyForm = new MonthlyCategoryViewForm(cell, categoryViewModel, Main.getMainWindow(), Main.getUserConfig());
				monthlyForm.init();
			}
    		
		});
    	
    	return popupMenu;
    }
    
    private CategorySubcategoryCell getCategorySubcategoryCell(CategoryTable table, int rowIndex, int columnIndex) {
    	// Returns null for the summary table and for -1 indices, which rowAtPoint and
    	// columnAtPoint give outside any row or column. Callers treat null as "nothing to select
    	// or open".
    	if(table.tableType.equals(TableType.SUMMARY_TABLE) || rowIndex == -1 || columnIndex == -1) { // summary table or no cell
    		return null;
    	}
		
		// Any exception (an index outside the month cells, or a month value that is not a
		// CategorySubcategoryCell) becomes null. For example, with 12 months, column 0 gives month
		// index -1 and column 13 gives 12, both outside 0..11.
		try {
			columnIndex = table.convertColumnIndexToModel(columnIndex); // view index to model index
			rowIndex = table.convertRowIndexToModel(rowIndex); // view index to model index
			
			int monthIndex = columnIndex - FIRST_MONTH_COLUMN;
			Row<?> tableRow = table.tableType.equals(TableType.INCOME_TABLE) ? categoryViewModel.getIncomeGrid().get(rowIndex) : table.tableType.equals(TableType.EXPENSES_TABLE) ? categoryViewModel.getExpensesGrid().get(rowIndex) : table.tableType.equals(TableType.SUMMARY_TABLE) ? categoryViewModel.getSummaryGrid().get(rowIndex) : null;
			
			return (CategorySubcategoryCell)tableRow.getMonthCells().get(monthIndex);
			
		}catch(Exception e) {
			return null;
		}
    }
    
    
    
    /**
     * Builds the overspending legend inside the tooltip dialog: a title spanning both columns,
     * then two rows each pairing a color swatch with its text. The swatches use the same two
     * budget colors as TextCellRenderer, so the legend matches the table.
     */
    private void createOverspendingToolTip(JComponent component) {
    	JDialog toolTip = ToolTip.createToolTip(component);
    	JPanel panel = new JPanel(new MigLayout("", "[]15[]", "5[]8[]5[]10"));
    	panel.setBackground(ToolTip.TOOL_TIP_BACKGROUND_COLOR);
    	panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    	toolTip.add(panel);
    	
    	JLabel titleLabel = new JLabel(bundle.getString("ForecastViewTableArea.overspendingInfoIconTitle.text"));
    	titleLabel.setFont(ToolTip.TOOL_TIP_FONT_PLAIN);
    	titleLabel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
    	panel.add(titleLabel, "cell 0 0 2 1");
    	
    	JLabel overBudgetImage = new JLabel();
    	overBudgetImage.setPreferredSize(new Dimension(40, 20));
    	overBudgetImage.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    	// JLabel is transparent by default, so without setOpaque(true) the swatch background color
    	// would not paint.
    	overBudgetImage.setOpaque(true);
    	overBudgetImage.setBackground(BUDGET_NEGATIVE_COLOR);
    	panel.add(overBudgetImage, "cell 0 1");
    	JLabel overBudgetText = new JLabel(bundle.getString("ForecastViewTableArea.overBudgetInfoIcon.text"));
    	overBudgetText.setFont(ToolTip.TOOL_TIP_FONT_BOLD);
    	panel.add(overBudgetText, "cell 1 1");
    	
    	JLabel underBudgetImage = new JLabel();
    	underBudgetImage.setOpaque(true);
    	underBudgetImage.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    	underBudgetImage.setPreferredSize(new Dimension(40, 20));
    	underBudgetImage.setBackground(BUDGET_POSITIVE_COLOR);
    	panel.add(underBudgetImage, "cell 0 2");
    	JLabel underBudgetText = new JLabel(bundle.getString("ForecastViewTableArea.underBudgetInfoIcon.text"));
    	underBudgetText.setFont(ToolTip.TOOL_TIP_FONT_BOLD);
    	panel.add(underBudgetText, "cell 1 2");
    }
    
	
	/**
	 * Fires a data change on all three models so their row counts and cell values are read again
	 * from the model's grids, then repaints the shared header strip.
	 */
	public void refresh() {
		((AbstractTableModel)this.incomeTable.getModel()).fireTableDataChanged();
		((AbstractTableModel)this.expensesTable.getModel()).fireTableDataChanged();
		((AbstractTableModel)this.summaryTable.getModel()).fireTableDataChanged();
		this.headerTable.getTableHeader().repaint();
	}
	
}
