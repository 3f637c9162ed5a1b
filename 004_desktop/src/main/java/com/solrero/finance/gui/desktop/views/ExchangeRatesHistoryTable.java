/*
 * A Swing table that shows the history of one currency pair's exchange rates from a view model,
 * with three columns: the rate, its inverse and the date. The inner table model reads rows from
 * the view model's grid list, and two renderers format the cells with the user's configured date
 * and decimal formats and put a sort-direction icon on the date header. Clicking the date header
 * flips the view model's date comparator, re-sorts and refreshes. A double-click or the
 * right-click menu loads the selected row's rate from the data source by id, then edits or deletes
 * it. The table registers itself as an exchange-rate listener and refreshes whenever
 * exchangeRatesStateChanged is called.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exchangerate.bo.ExchangeRate;
import com.solrero.finance.gui.common.View;
import com.solrero.finance.gui.common.models.ExchangeRatesHistoryViewModel;
import com.solrero.finance.gui.common.models.FormMode;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.MenuItem;
import com.solrero.finance.gui.desktop.events.GuiExchangeRateListener;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.finance.gui.desktop.views.forms.ExchangeRateForm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ExchangeRatesHistoryTable extends JTable implements View, GuiExchangeRateListener {

	private ExchangeRatesHistoryViewModel exchangeRatesHistoryViewModel;
	private ResourceBundle bundle = null;

	private ExchangeRatesHistoryTableModel tableModel;
	private JPopupMenu popupMenu = null;
	
	private static final Color GRID_COLOR = new Color(150, 150, 150);
	private static final Color ROW_SELECTED_COLOR = new Color(220, 220, 255);
	
	private JTableHeader header;
	
	/**
	 * Both formats are read from the user config once, when the table is created.
	 */
	private DateFormat dateFormat = Main.getUserConfig().getDateFormat();
	private DecimalFormat decimalFormat = Main.getUserConfig().getExchangeRateDecimalFormat();

	private class TextCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent (JTable table, Object object, boolean isSelected, boolean hasFocus, int rowIndex, int columnIndex) {
			
			// The renderer receives a view index. Converting it to the model index keeps the
			// comparisons with the model's column constants correct after the user drags columns
			// into a new order.
			int column = convertColumnIndexToModel(columnIndex);
			
			this.setText((object != null) ? object.toString() : "");
			
			// One renderer instance paints many cells, so the colours are reset on every call;
			// otherwise the selection colour would carry over into unselected cells.
			this.setBackground(Color.WHITE);
			this.setForeground(Color.BLACK);
			
			this.setFont(Fonts.STANDARD_FONT_12);
			this.setHorizontalAlignment(CENTER);
			
			if(column == tableModel.DATE_COLUMN) {
				// The casts match the classes that getColumnClass reports for these columns.
				this.setText(dateFormat.format((Date)object));
			}
			else if(column == tableModel.EXCHANGE_RATE_COLUMN || column == tableModel.INVERTED_EXCHANGE_RATE_COLUMN) {
				this.setText(decimalFormat.format((BigDecimal)object));
			}
			else if(object == null) {
				this.setText("");
			}
			
			if(isSelected) {
				this.setBackground(ROW_SELECTED_COLOR);
			}
			
			return this;
		}
	}
	
	private class HeaderCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int columnIndex) {
			int column = convertColumnIndexToModel(columnIndex);
			
			JLabel label = null;
			// Starts from the header's default renderer so the look-and-feel header styling is
			// kept, then overrides the text, font and alignment.
			label = (JLabel)header.getDefaultRenderer().getTableCellRendererComponent(table, value, isSelected, hasFocus, rowIndex, columnIndex);
			label.setText((value != null && value instanceof String) ? (String)value : "");
			
			label.setFont(Fonts.STANDARD_FONT_13_BOLD);
			label.setHorizontalAlignment(CENTER);
			
			if(column == tableModel.DATE_COLUMN) {
				Icon icon = null;
				// The icon follows the view model's comparator state, the same flag the header
				// click listener toggles.
				if(exchangeRatesHistoryViewModel.getDateComparator().isSortedAsc()) {
					icon = UIManager.getIcon("Table.ascendingSortIcon");					
				}
				else {
					icon = UIManager.getIcon("Table.descendingSortIcon");
				}
				
				label.setIcon(icon);
				label.setHorizontalTextPosition(SwingConstants.LEFT);
				label.setIconTextGap(5);
			}
			
			return label;
		}
	}
	
	private class ExchangeRatesHistoryTableModel extends AbstractTableModel {
		private String[] headers;
		/**
		 * Model column indices. The order of the headers array built in the constructor must match
		 * them.
		 */
		private final int EXCHANGE_RATE_COLUMN = 0;
		private final int INVERTED_EXCHANGE_RATE_COLUMN = 1;
		private final int DATE_COLUMN = 2;

		public List<ExchangeRatesHistoryViewModel.Row> grid = null;

		private ExchangeRatesHistoryTableModel() {
			// Needs bundle and the view model already set, which is why the outer constructor
			// assigns them before calling initGUI.
			headers = new String[] {getExchRateHeaderValue(), 
					  				getInvertedExchRateHeaderValue(),
					  				bundle.getString("ExchangeRatesHistoryTable.dateHeader.text")};
			grid = new ArrayList<ExchangeRatesHistoryViewModel.Row>();
		}

		@Override
		public Class<?> getColumnClass(int column) {
			if(column == DATE_COLUMN) {
				return Date.class;
			}
			else {
				// Every column other than the date is reported as BigDecimal.
				return BigDecimal.class;
			}
		}
		
		@Override
		public String getColumnName(int column) {
			return headers[column];
		}

		@Override
		public int getRowCount() {
			return grid.size();
		}

		@Override
		public Object getValueAt(int row, int column) {
			if(column == EXCHANGE_RATE_COLUMN) {
				return grid.get(row).getExchangeRate();
			}
			else if(column == INVERTED_EXCHANGE_RATE_COLUMN) {
				return grid.get(row).getInvertedExchangeRate();
			}
			else if(column == DATE_COLUMN) {
				return grid.get(row).getDate();
			}
			
			// An unknown column yields null, which the text renderer shows as an empty string.
			return null;
		}

		@Override
		public int getColumnCount() {
			return headers.length;
		}
	}

	public ExchangeRatesHistoryTable(ExchangeRatesHistoryViewModel exchangeRatesHistoryViewModel) {
		this.exchangeRatesHistoryViewModel = exchangeRatesHistoryViewModel;
		// The header is kept in a field because the header renderer and the click listener both
		// use it.
		this.header = getTableHeader();
		this.bundle = Main.getUserConfig().getResourceBundle();
		// Registers as a listener before the GUI exists, so an early notification would call
		// refresh before tableModel is set.
		Main.getGuiEventAggregator().addExchangeRateListener(this);
		initGUI();
	}

	/**
	 * Initialize GUI and add listeners
	 */
	private void initGUI() {
		tableModel = new ExchangeRatesHistoryTableModel();
		
		// deal with grid
		tableModel.grid = exchangeRatesHistoryViewModel.getGrid();

		setModel(tableModel);

		for (int i = 0; i < tableModel.getColumnCount(); i++) {
			TableColumn column = getColumnModel().getColumn(i);
			column.setPreferredWidth(60);
			// Each column gets its own renderer instances.
			column.setCellRenderer(new TextCellRenderer());
			column.setHeaderRenderer(new HeaderCellRenderer());
		}

		header.addMouseListener(new MouseAdapter() {
			/**
			 * Click on the date column header toggles the sort order
			 */
			public void mouseClicked(MouseEvent event) {
				// columnAtPoint returns -1 when the point is outside every column, and the
				// conversion passes -1 through unchanged.
				int column = convertColumnIndexToModel(columnAtPoint(event.getPoint()));

			    if(column < 0) { // just in case
			    	return;
			    }
			    
			    if (column == tableModel.DATE_COLUMN) {
			    	// Inverts the flag (ascending becomes descending and back), re-sorts the view
			    	// model, then refresh reloads the grid and repaints the header so the icon
			    	// flips.
			    	exchangeRatesHistoryViewModel.getDateComparator().setSortedAsc(!exchangeRatesHistoryViewModel.getDateComparator().isSortedAsc());
			    	exchangeRatesHistoryViewModel.sort();
			    	refresh();
			    	return;
			    }
			}
		});

		// Only the 25 pixel height matters here. The width is whatever the header has at this
		// moment.
		header.setPreferredSize(new Dimension(tableHeader.getWidth(), 25));
		
		setRowHeight(25);
		setGridColor(GRID_COLOR);

		/* POPUP MENU */
		popupMenu = new JPopupMenu();
		MenuItem updateMenuItem = new MenuItem();
		popupMenu.add(updateMenuItem);
		updateMenuItem.setText(bundle.getString("ExchangeRatesHistoryTable.updateMenuItem.text"));
		updateMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateExchangeRate();
			}
		});

		MenuItem deleteMenuItem = new MenuItem();
		popupMenu.add(deleteMenuItem);
		deleteMenuItem.setText(bundle.getString("ExchangeRatesHistoryTable.deleteMenuItem.text"));
		deleteMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				deleteExchangeRate();
			}
		});
		
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent event) {
				// The press of the first click has already selected the row under the cursor, so
				// the edit acts on that row.
				if (event.getClickCount() == 2) {
					updateExchangeRate();
				}
			};
			// Selection is set on both press and release because the popup trigger fires on press
			// on some platforms and on release on others. The menu actions then read
			// getSelectedRow, and a click outside every row clears the selection so those actions
			// do nothing.
			public void mousePressed(MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
				if (row >= 0 && row < getRowCount()) {
					setRowSelectionInterval(row, row);
				}
				else {
					clearSelection();
				}
				
				if (e.isPopupTrigger()) {
					popupMenu.show(ExchangeRatesHistoryTable.this, e.getX(), e.getY());
			    }
			};
			public void mouseReleased(MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
				if (row >= 0 && row < getRowCount()) {
					setRowSelectionInterval(row, row);
				}
				else {
					clearSelection();
				}
				
				if (e.isPopupTrigger()) {
					popupMenu.show(ExchangeRatesHistoryTable.this, e.getX(), e.getY());
				}
			}
		});

	}

	public void updateExchangeRate() {
		// Null when no row is selected or when loading fails; in that case no form opens.
		ExchangeRate exchangeRate = getSelectedExchangeRateFromDB();

		if (exchangeRate != null) {
			ExchangeRateForm exchangeRateForm = new ExchangeRateForm(exchangeRate, Main.getMainWindow(), FormMode.UPDATE_EXCHANGE_RATE, Main.getUserConfig());
			exchangeRateForm.init();
		}
	}

	public void deleteExchangeRate() {
		ExchangeRate exchangeRate = getSelectedExchangeRateFromDB();
		
		if (exchangeRate == null) {
			return;
		}

		try {
			// On success, the aggregator is notified so listeners, including this table, can
			// refresh. On a DataSourceException the stack trace is printed and the table is left
			// unchanged.
			exchangeRatesHistoryViewModel.deleteExchangeRate(exchangeRate);
			Main.getGuiEventAggregator().notifyExchangeRatesStateChanged();
		}
		catch (DataSourceException e) {
			e.printStackTrace();
		}
	}

	private ExchangeRate getSelectedExchangeRateFromDB() {
		int selectedViewRow = getSelectedRow();
		if (selectedViewRow < 0) {
			return null;
		}
		// Converts the view row to a model row before indexing the grid, in case the view order
		// differs from the model order.
		int selectedRow = convertRowIndexToModel(selectedViewRow);
		ExchangeRatesHistoryViewModel.Row row = tableModel.grid.get(selectedRow);

		if (row == null) {
			return null;
		}

		ExchangeRate exchangeRate = null;
		try {
			// The rate is reloaded by the row's id, so the form and the delete work on the stored
			// record rather than on the grid row.
			exchangeRate = DaoFactory.getExchangeRateDao(Main.getUserConfig()).getExchangeRate(row.getId());
		}
		catch (DataSourceException e) {
			e.printStackTrace();
		}

		return exchangeRate;
	}
	
	private String getExchRateHeaderValue() {
		// Builds "main / second", for example EUR / USD; the inverted header below gives USD /
		// EUR.
		return new StringBuilder()
		.append(exchangeRatesHistoryViewModel.getMainCurrency().getCurrencyCode())
		.append(" / ")
		.append(exchangeRatesHistoryViewModel.getSecondCurrency().getCurrencyCode())
		.toString();
	}
	
	private String getInvertedExchRateHeaderValue() {
		return new StringBuilder()
		.append(exchangeRatesHistoryViewModel.getSecondCurrency().getCurrencyCode())
		.append(" / ")
		.append(exchangeRatesHistoryViewModel.getMainCurrency().getCurrencyCode())
		.toString();
	}

	@Override
	public void exchangeRatesStateChanged() {
		refresh();
	}

	public void refresh() {
		// Each column is found through the view index of its model column, because the user may
		// have moved the columns.
		TableColumn exchangeRateColumn = getColumnModel().getColumn(convertColumnIndexToView(tableModel.EXCHANGE_RATE_COLUMN));
		TableColumn invertedExchangeRateColumn = getColumnModel().getColumn(convertColumnIndexToView(tableModel.INVERTED_EXCHANGE_RATE_COLUMN));
				
		// Header texts are rebuilt from the view model's current currencies.
		exchangeRateColumn.setHeaderValue(getExchRateHeaderValue());
		invertedExchangeRateColumn.setHeaderValue(getInvertedExchRateHeaderValue());
		
		header.repaint();
		
		// The grid is fetched again from the view model, and fireTableDataChanged makes the table
		// ask again for the row count and every value.
		tableModel.grid = exchangeRatesHistoryViewModel.getGrid();
		
		tableModel.fireTableDataChanged();
		tableHeader.repaint();
	}

}
