/*
 * Shows payee amounts for each month in three stacked tables (income, expenses and a summary)
 * beneath one shared column header, all backed by one PayeeViewModel. The constructor builds a
 * header-only table first, because each body table copies its column count and widths from it, and
 * then adds the three tables into one scrolling panel. Each table model and cell renderer picks
 * its row list by table type and maps column indices onto a payee column, the month columns and a
 * yearly-total column. Double-click, Enter or a context menu on a month cell opens a
 * MonthlyPayeeViewForm for that cell, and refresh() reloads all three tables after the view model
 * changes.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.Application;
import com.solrero.finance.gui.common.View;
import com.solrero.finance.gui.common.models.PayeeViewModel;
import com.solrero.finance.gui.common.models.PayeeViewModel.NoPayeeRow;
import com.solrero.finance.gui.common.models.PayeeViewModel.PayeePayerCell;
import com.solrero.finance.gui.common.models.PayeeViewModel.Row;
import com.solrero.finance.gui.common.models.PayeeViewModel.TotalRow;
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
import com.solrero.finance.gui.desktop.views.forms.MonthlyPayeeViewForm;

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
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class PayeeTableView extends Panel implements View {

    /**
     * Selects which grid of the view model a table reads and how its rows are labelled and
     * coloured.
     */
    enum TableType {
	INCOME_TABLE, EXPENSES_TABLE, SUMMARY_TABLE
    }

    private PayeeViewModel payeeViewModel = null;

    /**
     * Field initializers run in textual order, so this must stay above headerNames, which reads
     * the bundle while it is being built.
     */
    private ResourceBundle bundle = Main.getUserConfig().getResourceBundle();

    private static final Font TITLE_FONT_14 = Fonts.STANDARD_FONT_14_BOLD;
    private static final Font TITLE_FONT_13 = Fonts.STANDARD_FONT_13_BOLD;

    private static final Color GRID_COLOR = new Color(80, 80, 80);
    private static final Color CELL_SELECTED_COLOR = new Color(220, 220, 255);
    private static final Color TITLE_COLOR = new Color(0, 0, 80);
    private static final Color POSITIVE_NUMBER_COLOR = new Color(0, 94, 39);
    private static final Color NEGATIVE_NUMBER_COLOR = new Color(200, 0, 0);
    private static final Color INCOME_BACKGROUND_COLOR = new Color(146, 208, 80);
    private static final Color TOTAL_BACKGROUND_COLOR = new Color(255, 198, 26);
    private static final Color CASHFLOW_BACKGROUND_COLOR = new Color(215, 166, 215);

    /**
     * Formats every BigDecimal cell in TextCellRenderer; it is set in the constructor before any
     * table is built.
     */
    private DecimalFormat decimalFormat = null;

    /**
     * Shared header table; the body tables hide their own headers and take their column count and
     * widths from this one, so it must exist before any PayeeTable is created.
     */
    private Headers headerTable;

    /**
     * Used as the preferred header height in Headers; the constructor's layout row for the header
     * panel is also 25 pixels high.
     */
    private int headersHeight = 25;

    private PayeeTable incomeTable;
    private PayeeTable expensesTable;
    private PayeeTable summaryTable;

    /**
     * Fourteen column titles: the payee title, the twelve localized month names taken from indices
     * 0 to 11 of getMonths(), and the yearly-total title. HeadersTableModel reports exactly this
     * many columns.
     */
    private String[] headerNames = {
	    bundle.getString("PayeeTableView.payeeHeader.text"),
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
	    bundle.getString("PayeeTableView.totalPerYearHeader.text") };

    /**
     * Column indices are fixed in the constructor from the model's month count. With 12 months
     * they are 0, 1, 12 and 13, which matches the fourteen header names.
     */
    private final int PAYEE_COLUMN;
    private final int FIRST_MONTH_COLUMN;
    private final int LAST_MONTH_COLUMN;
    private final int TOTAL_PER_YEAR_COLUMN;

    /**
     * Preferred widths for the payee and yearly-total columns; month columns keep the table's
     * default width.
     */
    private final int payeeColumnWidth = 170;
    private final int totalPerYearColumnWidth = 80;

    /**
     * The payeeViewModel must be assigned and the column constants set before Headers and
     * PayeeTable are built, since both read them.
     */
    public PayeeTableView(PayeeViewModel payeeViewModel) {
	// One growing column with a 3-pixel gap at each side, a 25-pixel row for the header panel and
	// a free-height row for the scrolling tables.
	setLayout(new MigLayout("", "3[grow]3", "0[25][]0"));
	setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
	this.payeeViewModel = payeeViewModel;
	decimalFormat = Main.getUserConfig().getTransactionDecimalFormat();
	PAYEE_COLUMN = 0;
	FIRST_MONTH_COLUMN = PAYEE_COLUMN + 1;
	// The last month index is the first month index plus the month count minus one, e.g. 1 + 12 -
	// 1 = 12.
	LAST_MONTH_COLUMN = FIRST_MONTH_COLUMN - 1 + payeeViewModel.getMonthsCount();
	TOTAL_PER_YEAR_COLUMN = LAST_MONTH_COLUMN + 1;

	// info icon
	int imageScale = Application.isRetina() ? 2 : 1;
	// Preferred size in pixels of each info icon; the scale of 2 on a Retina display is passed
	// alongside it to ImageComponent.
	int infoIconSize = 23;
	BufferedImage infoIcon = null;
	// If the image cannot be read, the stack trace is printed and infoIcon stays null for the
	// three icons created below.
	try {
	    infoIcon = ImageIO.read(ImageResourceLoader.class.getResource("info_icon.png"));
	} catch (IOException e1) {
	    e1.printStackTrace();
	}

	// header panel
	Panel headerPanel = new Panel(new MigLayout("", "0[grow]0[]0", "0[]0"));
	// The header sits outside the scroll pane, so it stays visible while the tables scroll
	// underneath it.
	add(headerPanel, "cell 0 0, grow");

	// header table
	final JScrollPane headerScrollPane = new JScrollPane(headerTable = new Headers());
	// The header column widths are copied into the body tables, so the header's left edge lines up
	// with the tables below.
	headerScrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.GRAY));
	headerPanel.add(headerScrollPane, "cell 0 0, grow");
	// An empty label to the right of the header that stands in for the body's vertical scrollbar
	// width, keeping header columns aligned with table columns.
	final JLabel fillGapJLabel = new JLabel();
	// hidemode 3 makes MigLayout reserve no space for the label while it is invisible.
	headerPanel.add(fillGapJLabel, "cell 1 0, alignx right, hidemode 3");

	// tables panel
	ScrollablePanel incomePanel = new ScrollablePanel();
	incomePanel.setScrollableWidth(ScrollablePanel.ScrollableSizeHint.FIT);
	// Six rows: title, table, title, table, title, table, with 10 pixels at the top, 5 pixels
	// between each title and its table, and 20 pixels before each following title.
	incomePanel.setLayout(new MigLayout("", "0[grow]0", "10[25]5[]20[25]5[]20[25]5[]"));
	final ScrollPane incomeScrollPane = new ScrollPane(incomePanel);
	incomeScrollPane.setBorder(BorderFactory.createEmptyBorder());
	// Viewport changes fire whenever content size or scroll position changes, so the gap label is
	// rechecked each time the vertical scrollbar may have appeared or disappeared.
	incomeScrollPane.getViewport().addChangeListener(new ChangeListener() {
	    @Override
	    public void stateChanged(ChangeEvent e) {
		// When the scrollbar is visible, the label takes its preferred size so the header is
		// narrowed by the same width as the table viewport.
		if (incomeScrollPane.getVerticalScrollBar().isVisible()) {
		    fillGapJLabel.setVisible(true);
		    fillGapJLabel.setPreferredSize(incomeScrollPane.getVerticalScrollBar().getPreferredSize());
		    fillGapJLabel.setSize(incomeScrollPane.getVerticalScrollBar().getPreferredSize());
		    fillGapJLabel.setMaximumSize(incomeScrollPane.getVerticalScrollBar().getPreferredSize());
		} else {
		    fillGapJLabel.setVisible(false);
		}
		// Layout must be redone after the label's visibility or size changes, otherwise the header
		// keeps its old width.
		revalidate();
		repaint();
	    }
	});
	add(incomeScrollPane, "cell 0 1, grow");

	// income title panel
	Label incomeTitlePanel = new Label(bundle.getString("PayeeTableView.incomeTitle.text").toUpperCase());
	incomeTitlePanel.setFont(TITLE_FONT_14);
	incomeTitlePanel.setForeground(TITLE_COLOR);
	incomeTitlePanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 10));
	incomePanel.add(incomeTitlePanel, "cell 0 0, alignx left");
	ImageComponent incomeIcon = new ImageComponent(infoIcon, infoIconSize, infoIconSize, imageScale);
	ToolTip.createToolTip(incomeIcon, bundle.getString("PayeeTableView.incomeInfoIcon.text"));
	incomePanel.add(incomeIcon, "cell 0 0, alignx left");

	// income table
	incomePanel.add(incomeTable = new PayeeTable(TableType.INCOME_TABLE), "cell 0 1, growx");

	// expenses title panel
	Label expensesTitlePanel = new Label(bundle.getString("PayeeTableView.expensesTitle.text").toUpperCase());
	expensesTitlePanel.setFont(TITLE_FONT_14);
	expensesTitlePanel.setForeground(TITLE_COLOR);
	expensesTitlePanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 10));
	incomePanel.add(expensesTitlePanel, "cell 0 2, alignx left");
	ImageComponent expensesIcon = new ImageComponent(infoIcon, infoIconSize, infoIconSize, imageScale);
	ToolTip.createToolTip(expensesIcon, bundle.getString("PayeeTableView.expensesInfoIcon.text"));
	incomePanel.add(expensesIcon, "cell 0 2, alignx left");

	// expenses table
	incomePanel.add(expensesTable = new PayeeTable(TableType.EXPENSES_TABLE), "cell 0 3, growx");

	// cash flow title label
	Label cashFlowTitle = new Label(bundle.getString("PayeeTableView.summaryTitle.text").toUpperCase());
	cashFlowTitle.setFont(TITLE_FONT_14);
	cashFlowTitle.setForeground(TITLE_COLOR);
	cashFlowTitle.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
	incomePanel.add(cashFlowTitle, "cell 0 4, alignx left");
	ImageComponent cashFlowIcon = new ImageComponent(infoIcon, infoIconSize, infoIconSize, imageScale);
	ToolTip.createToolTip(cashFlowIcon, bundle.getString("PayeeTableView.summaryInfoIcon.text"));
	incomePanel.add(cashFlowIcon, "cell 0 4, alignx left");
	Label gap = new Label();
	incomePanel.add(gap, "cell 0 4, growx, pushx");

	// show hide categories button
	final Button showHideCategoriesButton = new Button(payeeViewModel.isDisplayWholeSummaryTable()
		? bundle.getString("PayeeTableView.showOnlyTotal.text")
		: bundle.getString("PayeeTableView.showWholeSummaryTable.text"));
	// The button text shows the action it will perform next, based on the model's current flag:
	// "show only total" while the whole table is displayed, and the opposite otherwise.
	showHideCategoriesButton.setFont(TITLE_FONT_13);
	showHideCategoriesButton.setForeground(TITLE_COLOR);
	showHideCategoriesButton.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		// The model flag is toggled first, and the label and tables are then refreshed from the
		// new state, so the summary table's row count is reread.
		PayeeTableView.this.payeeViewModel.switchSummaryTableDisplay();
		showHideCategoriesButton.setText(PayeeTableView.this.payeeViewModel.isDisplayWholeSummaryTable()
			? bundle.getString("PayeeTableView.showOnlyTotal.text")
			: bundle.getString("PayeeTableView.showWholeSummaryTable.text"));
		refresh();
	    }
	});
	incomePanel.add(showHideCategoriesButton, "cell 0 4, alignx right, aligny top");

	// cash flow table
	incomePanel.add(summaryTable = new PayeeTable(TableType.SUMMARY_TABLE), "cell 0 5, growx");
    }

    /**
     * Header-only table: its model has zero rows, so only the header row paints, using
     * HeaderCellRenderer.
     */
    @SuppressWarnings("rawtypes")
    private class Headers extends Table {

	Headers() {

	    final HeadersTableModel headersTableModel = new HeadersTableModel();
	    setModel(headersTableModel);

	    // Every column gets the custom header renderer; only the payee and yearly-total columns
	    // get fixed preferred widths.
	    for (int i = 0; i < headersTableModel.getColumnCount(); i++) {
		TableColumn tableColumn = getColumnModel().getColumn(i);
		tableColumn.setHeaderRenderer(new HeaderCellRenderer());
		if (i == PAYEE_COLUMN) {
		    tableColumn.setPreferredWidth(payeeColumnWidth);
		}
		if (i == TOTAL_PER_YEAR_COLUMN) {
		    tableColumn.setPreferredWidth(totalPerYearColumnWidth);
		}
	    }

	    setBorder(BorderFactory.createEmptyBorder());
	    // Only the height is meant to matter here; the layout supplies the real width.
	    getTableHeader().setPreferredSize(new Dimension(getTableHeader().getWidth(), headersHeight));
	    // Reordering and resizing are disabled because the body tables copy widths only once, at
	    // construction, and would drift out of line with the header.
	    getTableHeader().setReorderingAllowed(false);
	    getTableHeader().setResizingAllowed(false);
	    packHeaders(3);

	}

	/**
	 * Supplies only column names; getValueAt is never needed because there are no rows.
	 */
	@SuppressWarnings("serial")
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
	    public Object getValueAt(int rowIndex, int columnIndex) {
		return null;
	    }

	}
    }

    /**
     * One body table for a single TableType; its model, renderer and selection rules all branch on
     * tableType.
     */
    @SuppressWarnings("rawtypes")
    private class PayeeTable extends Table {

	private TableType tableType = null;

	/**
	 * headerTable must already be built: the loop below copies its widths and the model takes its
	 * column count from it.
	 */
	PayeeTable(TableType tableType) {
	    super();
	    this.tableType = tableType;
	    final PayeeTableModel payeeTableModel = new PayeeTableModel();
	    setModel(payeeTableModel);
	    for (int i = 0; i < payeeTableModel.getColumnCount(); i++) {
		TableColumn tableColumn = getColumnModel().getColumn(i);
		tableColumn.setCellRenderer(new TextCellRenderer());
		// Copying the header's minimum and preferred widths keeps each body column the same width
		// as its header column.
		tableColumn.setMinWidth(headerTable.getColumnModel().getColumn(i).getMinWidth());
		tableColumn.setPreferredWidth(headerTable.getColumnModel().getColumn(i).getPreferredWidth());
	    }

	    // Removing the table header means only the shared header above is visible.
	    setTableHeader(null);
	    setBorder(BorderFactory.createLineBorder(GRID_COLOR, 1));
	    setRowHeight(25);
	    setGridColor(GRID_COLOR);
	    // Single-cell selection; changeSelection below further limits which cells can be selected.
	    setCellSelectionEnabled(true);
	    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	    // select first row and current month column
	    if (!tableType.equals(TableType.SUMMARY_TABLE)) {
		// The summary table starts with nothing selected, since none of its cells can be selected.
		setRowSelectionInterval(0, 0);
		// Calendar.MONTH is zero-based, so in March it returns 2 and the selected column is 1 + 2
		// = 3.
		int cashFlowSelectedColumn = FIRST_MONTH_COLUMN + Calendar.getInstance().get(Calendar.MONTH);
		setColumnSelectionInterval(cashFlowSelectedColumn, cashFlowSelectedColumn);
	    }

	    // mouse listeners
	    addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent ev) {
		    // Any button double-click over a month cell selects it, but only the left button opens
		    // the details form; clicks on non-month cells return early.
		    if (ev.getClickCount() == 2) {
			PayeePayerCell payeePayerCell = getPayeePayeerCell(PayeeTable.this,
				rowAtPoint(ev.getPoint()), columnAtPoint(ev.getPoint()));
			if (payeePayerCell == null) {
			    return;
			}
			// Selects explicitly so the clicked cell is highlighted before the form opens.
			selectCell(ev.getPoint());
			if (SwingUtilities.isLeftMouseButton(ev)) {
			    MonthlyPayeeViewForm payeeViewForm = new MonthlyPayeeViewForm(payeePayerCell,
				    payeeViewModel, Main.getMainWindow(), Main.getUserConfig());
			    payeeViewForm.init();
			}
		    }
		}

		@Override
		public void mousePressed(MouseEvent ev) {
		    // Popup triggers are checked on both press and release because platforms differ in
		    // which event reports isPopupTrigger().
		    if (ev.isPopupTrigger()) {
			final PayeePayerCell payeePayerCell = getPayeePayeerCell(PayeeTable.this,
				rowAtPoint(ev.getPoint()), columnAtPoint(ev.getPoint()));
			if (payeePayerCell == null) {
			    return;
			}
			selectCell(ev.getPoint());
			createPopupMenu(payeePayerCell).show(PayeeTable.this, ev.getX(), ev.getY());
		    }
		}

		// Same handling as mousePressed, covering platforms that report the trigger on release.
		@Override
		public void mouseReleased(MouseEvent ev) {
		    if (ev.isPopupTrigger()) {
			final PayeePayerCell payeePayerCell = getPayeePayeerCell(PayeeTable.this,
				rowAtPoint(ev.getPoint()), columnAtPoint(ev.getPoint()));
			if (payeePayerCell == null) {
			    return;
			}
			selectCell(ev.getPoint());
			createPopupMenu(payeePayerCell).show(PayeeTable.this, ev.getX(), ev.getY());
		    }
		}
	    });

	    // key strokes
	    final String detailsActionName = "details";
	    // The Enter key opens the details form for the currently selected cell, matching the
	    // double-click and the popup menu.
	    KeyStroke enterKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
	    // This is bound in the map used while the table or one of its children has focus.
	    this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(enterKeyStroke, detailsActionName);
	    this.getActionMap().put(detailsActionName, new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
		    PayeePayerCell payeePayerCell = getPayeePayeerCell(PayeeTable.this, getSelectedRow(),
			    getSelectedColumn());
		    if (payeePayerCell == null) {
			return;
		    }
		    MonthlyPayeeViewForm payeeViewForm = new MonthlyPayeeViewForm(payeePayerCell, payeeViewModel,
			    Main.getMainWindow(), Main.getUserConfig());
		    payeeViewForm.init();
		}
	    });
	}

	/**
	 * Passes the same row and column as both ends of each interval, so exactly one cell ends up
	 * selected.
	 */
	private void selectCell(Point p) {
	    setRowSelectionInterval(rowAtPoint(p), rowAtPoint(p));
	    setColumnSelectionInterval(columnAtPoint(p), columnAtPoint(p));
	}

	/**
	 * Backing model for one PayeeTable; it reads the view model's grids on every call, so
	 * fireTableDataChanged is enough to show new data.
	 */
	private class PayeeTableModel extends AbstractTableModel {

	    /**
	     * Payee-column labels for the catch-all row and the total row; the text depends on the
	     * table type.
	     */
	    private String noPayee = "";
	    private String total = "";

	    PayeeTableModel() {
		if (tableType.equals(TableType.INCOME_TABLE)) {
		    noPayee = bundle.getString("PayeeTableView.otherIncome.text");
		    total = bundle.getString("PayeeTableView.totalIncome.text").toUpperCase();
		} else if (tableType.equals(TableType.EXPENSES_TABLE)) {
		    noPayee = bundle.getString("PayeeTableView.otherExpenses.text");
		    total = bundle.getString("PayeeTableView.expensesIncome.text").toUpperCase();
		} else if (tableType.equals(TableType.SUMMARY_TABLE)) {
		    noPayee = bundle.getString("PayeeTableView.otherSummary.text");
		    total = bundle.getString("PayeeTableView.total.text").toUpperCase();
		}
	    }

	    /**
	     * The column count comes from the header table, so body tables always have the same number
	     * of columns as the header.
	     */
	    @Override
	    public int getColumnCount() {
		return headerTable.getColumnCount();
	    }

	    /**
	     * The row count is read live from the matching grid, so it follows the view model after
	     * each refresh.
	     */
	    @Override
	    public int getRowCount() {
		if (tableType.equals(TableType.INCOME_TABLE)) {
		    return payeeViewModel.getIncomeGrid().size();
		} else if (tableType.equals(TableType.EXPENSES_TABLE)) {
		    return payeeViewModel.getExpensesGrid().size();
		} else if (tableType.equals(TableType.SUMMARY_TABLE)) {
		    return payeeViewModel.getSummaryGrid().size();
		}
		return 0;
	    }

	    @Override
	    public Object getValueAt(int rowIndex, int columnIndex) {
		Row row = null;
		if (tableType.equals(TableType.INCOME_TABLE)) {
		    row = payeeViewModel.getIncomeGrid().get(rowIndex);
		} else if (tableType.equals(TableType.EXPENSES_TABLE)) {
		    row = payeeViewModel.getExpensesGrid().get(rowIndex);
		} else if (tableType.equals(TableType.SUMMARY_TABLE)) {
		    row = payeeViewModel.getSummaryGrid().get(rowIndex);
		}
		// The class checks are exact, so NoPayeeRow and TotalRow get the fixed labels, and any
		// other row shows its own title.
		if (columnIndex == PAYEE_COLUMN) {
		    if (row.getClass().equals(NoPayeeRow.class)) {
			return noPayee;
		    } else if (row.getClass().equals(TotalRow.class)) {
			return total;
		    }
		    return row.getTitle();
		} else if (columnIndex >= FIRST_MONTH_COLUMN && columnIndex <= LAST_MONTH_COLUMN) {
		    // The model column is shifted by FIRST_MONTH_COLUMN to get the month index, e.g.
		    // column 3 gives month index 2.
		    Object object = row.getMonthCells().get(columnIndex - FIRST_MONTH_COLUMN);
		    // Month cells may be PayeePayerCell objects (shown by amount), plain BigDecimal
		    // values, or anything else, which shows as an empty string.
		    if (object instanceof PayeePayerCell) {
			PayeePayerCell cell = (PayeePayerCell) object;
			return cell.getAmount();
		    } else if (object instanceof BigDecimal) {
			return (BigDecimal) row.getMonthCells().get(columnIndex - FIRST_MONTH_COLUMN);
		    } else {
			return "";
		    }
		} else if (columnIndex == TOTAL_PER_YEAR_COLUMN) {
		    // Column 13 with 12 months; any index outside the known ranges returns null.
		    return row.getTotalPerYear();
		}
		return null;
	    }

	}

	/**
	 * A selection change, whether from a click or arrow keys, is applied only if the target cell
	 * resolves to a PayeePayerCell. Cells in the payee and yearly-total columns, cells that are
	 * not PayeePayerCell, and all summary table cells keep the previous selection.
	 */
	@Override
	public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
	    final PayeePayerCell payeePayerCell = getPayeePayeerCell(this, rowIndex, columnIndex);
	    if (payeePayerCell == null) {
		return;
	    } else {
		super.changeSelection(rowIndex, columnIndex, toggle, extend);
	    }
	}

    }

    /**
     * Builds a fresh one-item menu for each popup; the Details item opens the same form as a
     * double-click or Enter.
     */
    private JPopupMenu createPopupMenu(final PayeePayerCell payeePayerCell) {
	JPopupMenu popupMenu = new JPopupMenu();

	MenuItem details = new MenuItem();
	popupMenu.add(details);
	details.setText(bundle.getString("ForecastViewTableArea.detailsMenuItem.text"));

	// popup listeners
	details.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent evt) {
		MonthlyPayeeViewForm payeeViewForm = new MonthlyPayeeViewForm(payeePayerCell, payeeViewModel,
			Main.getMainWindow(), Main.getUserConfig());
		payeeViewForm.init();
	    }
	});

	return popupMenu;
    }

    /**
     * Resolves a view cell to its PayeePayerCell, or returns null when there is none; null is what
     * the mouse, key and selection handlers use to ignore a cell.
     */
    @SuppressWarnings("rawtypes")
    private PayeePayerCell getPayeePayeerCell(PayeeTable table, int rowIndex, int columnIndex) {
	// The summary table never yields a cell, and -1 is what rowAtPoint and columnAtPoint return
	// when the point lies outside the table.
	if (table.tableType.equals(TableType.SUMMARY_TABLE) || rowIndex == -1 || columnIndex == -1) {
	    return null;
	}
	try {
	    columnIndex = table.convertColumnIndexToModel(columnIndex);
	    rowIndex = table.convertRowIndexToModel(rowIndex);
	    // For the payee column this is -1, and for the yearly-total column it is one past the last
	    // month; both make the list lookup throw, which is caught below and returns null.
	    int monthIndex = columnIndex - FIRST_MONTH_COLUMN;
	    Row row = null;
	    if (table.tableType.equals(TableType.INCOME_TABLE)) {
		row = payeeViewModel.getIncomeGrid().get(rowIndex);
	    } else if (table.tableType.equals(TableType.EXPENSES_TABLE)) {
		row = payeeViewModel.getExpensesGrid().get(rowIndex);
	    } else if (table.tableType.equals(TableType.SUMMARY_TABLE)) {
		row = payeeViewModel.getSummaryGrid().get(rowIndex);
	    }
	    // A non-PayeePayerCell entry throws ClassCastException and returns null; a null entry
	    // casts to null.
	    return (PayeePayerCell) row.getMonthCells().get(monthIndex);
	} catch (Exception e) {
	    return null;
	}
    }

    /**
     * Starts from the header's default renderer so the look-and-feel styling stays, then centers
     * the text and bolds the payee and yearly-total columns.
     */
    private class HeaderCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
		int rowIndex, int columnIndex) {

	    // The view index is converted to a model index so the column checks still hold if the view
	    // order ever differs.
	    int column = table.convertColumnIndexToModel(columnIndex);

	    JLabel headerLabel = (JLabel) table.getTableHeader().getDefaultRenderer()
		    .getTableCellRendererComponent(table, value, isSelected, hasFocus, rowIndex, columnIndex);
	    headerLabel.setHorizontalAlignment(JLabel.CENTER);
	    headerLabel.setFont(Fonts.STANDARD_FONT_13);

	    if (column == PAYEE_COLUMN) {
		headerLabel.setFont(Fonts.STANDARD_FONT_13_BOLD);
	    } else if (column == TOTAL_PER_YEAR_COLUMN) {
		headerLabel.setFont(Fonts.STANDARD_FONT_13_BOLD);
	    }
	    return headerLabel;
	}
    }

    /**
     * One renderer instance paints every cell of a table, so text, border, font, background and
     * foreground are all set on every call, to avoid carrying values over from the previous cell.
     */
    private class TextCellRenderer extends DefaultTableCellRenderer {

	@Override
	@SuppressWarnings("rawtypes")
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
		int rowIndex, int columnIndex) {

	    // Flags for the owning table's type; the cast assumes this renderer is only installed on
	    // PayeeTable instances.
	    boolean incomeTable = ((PayeeTable) table).tableType.equals(TableType.INCOME_TABLE);
	    boolean expensesTable = ((PayeeTable) table).tableType.equals(TableType.EXPENSES_TABLE);
	    boolean summaryTable = ((PayeeTable) table).tableType.equals(TableType.SUMMARY_TABLE);

	    // get row and column
	    rowIndex = table.convertRowIndexToModel(rowIndex);
	    columnIndex = table.convertColumnIndexToModel(columnIndex);

	    // get row
	    Row row = null;
	    if (incomeTable) {
		row = payeeViewModel.getIncomeGrid().get(rowIndex);
	    } else if (expensesTable) {
		row = payeeViewModel.getExpensesGrid().get(rowIndex);
	    } else if (summaryTable) {
		row = payeeViewModel.getSummaryGrid().get(rowIndex);
	    }

	    // text alignment
	    if (columnIndex == PAYEE_COLUMN) {
		// Payee names are left-aligned with a 5-pixel left inset; numbers are right-aligned with a
		// 10-pixel right inset.
		setHorizontalAlignment(SwingConstants.LEFT);
		setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
	    } else {
		setHorizontalAlignment(SwingConstants.RIGHT);
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
	    }

	    // text
	    if (value != null) {
		// Strings are shown as they are, BigDecimal values go through decimalFormat, and null or
		// any other type shows as empty.
		if (value instanceof String) {
		    setText((String) value);
		} else if (value instanceof BigDecimal) {
		    setText(decimalFormat.format((BigDecimal) value));
		} else {
		    setText("");
		}
	    } else {
		setText("");
	    }

	    // font
	    if (columnIndex == PAYEE_COLUMN) {
		// The payee column uses a larger bold font than the numeric columns.
		setFont(Fonts.STANDARD_FONT_12_BOLD);
	    } else {
		setFont(Fonts.TABLE_CELL_FONT_BOLD_11);
	    }

	    // background
	    if (isSelected) {
		// Background precedence: a selected cell first, then any cell in a total row, then the
		// payee and yearly-total columns tinted by table type, and everything else white.
		setBackground(CELL_SELECTED_COLOR);
	    } else if (row instanceof TotalRow) {
		setBackground(summaryTable ? CASHFLOW_BACKGROUND_COLOR : TOTAL_BACKGROUND_COLOR);
	    } else if (columnIndex == PAYEE_COLUMN || columnIndex == TOTAL_PER_YEAR_COLUMN) {
		setBackground(incomeTable ? INCOME_BACKGROUND_COLOR
			: expensesTable ? Color.RED : summaryTable ? CASHFLOW_BACKGROUND_COLOR : Color.WHITE);
	    } else {
		setBackground(Color.WHITE);
	    }

	    // foreground
	    if (getBackground().equals(Color.RED)) {
		// White text is used only on the red background, which appears in the expenses table's
		// payee and yearly-total columns of non-total, unselected rows.
		setForeground(Color.WHITE);
	    } else if (columnIndex != PAYEE_COLUMN) {
		// These casts assume every non-payee value is a BigDecimal. Summary values are green above
		// zero, red below and black at zero; income is green above zero; expenses are red above
		// zero; zero is black everywhere.
		if (summaryTable) {
		    setForeground(((BigDecimal) value).signum() > 0 ? POSITIVE_NUMBER_COLOR
			    : ((BigDecimal) value).signum() < 0 ? NEGATIVE_NUMBER_COLOR : Color.BLACK);
		} else if (incomeTable) {
		    setForeground(((BigDecimal) value).signum() > 0 ? POSITIVE_NUMBER_COLOR : Color.BLACK);
		} else if (expensesTable) {
		    setForeground(((BigDecimal) value).signum() > 0 ? NEGATIVE_NUMBER_COLOR : Color.BLACK);
		}
	    } else {
		setForeground(Color.BLACK);
	    }

	    // Returns the renderer itself, now set up for this one cell.
	    return this;
	}
    }

    /**
     * Tells all three tables to reread row counts and values from the view model, and repaints the
     * header so it stays in step.
     */
    public void refresh() {
	((AbstractTableModel) incomeTable.getModel()).fireTableDataChanged();
	((AbstractTableModel) expensesTable.getModel()).fireTableDataChanged();
	((AbstractTableModel) summaryTable.getModel()).fireTableDataChanged();
	headerTable.getTableHeader().repaint();
    }

}
