/*
 * Shows exchange rates of the view model's currency against other currencies in a four-column
 * Swing table: the other currency, the rate, the inverted rate and a date. The table model reads
 * straight from the view model's list of Row objects. refresh() re-fetches that list and fires a
 * data change; it runs after a sort click on the currency header and whenever the GUI event
 * aggregator reports an exchange-rate change, because the constructor registers the table as a
 * listener. Double-click and the public create/update methods open an ExchangeRateForm, passing
 * either the stored rate loaded through the DAO or an unsaved rate built from the row.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exchangerate.bo.ExchangeRate;
import com.solrero.finance.gui.common.View;
import com.solrero.finance.gui.common.models.ExchangeRatesViewModel;
import com.solrero.finance.gui.common.models.ExchangeRatesViewModel.Row;
import com.solrero.finance.gui.common.models.FormMode;
import com.solrero.finance.gui.desktop.GuiConfig;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.events.GuiExchangeRateListener;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.finance.gui.desktop.views.forms.ExchangeRateForm;
import com.solrero.finance.gui.desktop.views.forms.ExchangeRatesHistoryTableForm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class ExchangeRatesTable extends JTable implements View, GuiExchangeRateListener {
	private ExchangeRatesViewModel exchangeRatesViewModel;
	private ResourceBundle bundle = null;
	private ExchangeRatesTableModel tableModel;
	private final static Color GRID_COLOR = new Color(150,150,150);
	private final static Color ROW_SELECTED_COLOR = new Color(220,220,255);
	private final static Color DEFINED_EXCH_RATE_COLOR = new Color(0,0,80);
	private JTableHeader header;
	private DateFormat dateFormat = null;
	private DecimalFormat decimalFormat = null;
	
	public ExchangeRatesTable(ExchangeRatesViewModel exchangeRatesViewModel) {
		this.exchangeRatesViewModel = exchangeRatesViewModel;
		// The bundle must be assigned before initGUI, because the table model constructor reads
		// its header texts from it.
		this.bundle = Main.getUserConfig().getResourceBundle();
		dateFormat = Main.getUserConfig().getDateFormat();
		decimalFormat = Main.getUserConfig().getExchangeRateDecimalFormat();
		header = getTableHeader();
		// From here on, exchange-rate events reach exchangeRatesStateChanged, which calls refresh.
		Main.getGuiEventAggregator().addExchangeRateListener(this);
		initGUI();
	}

	private void initGUI() {
		tableModel = new ExchangeRatesTableModel();
		// The model keeps whatever list getGrid returns; refresh later replaces this reference
		// with a fresh one.
		tableModel.grid = exchangeRatesViewModel.getGrid();
	    setModel(tableModel);

	    // Every column gets both renderers, but only columns whose index matches one of the four
	    // configured indices get a preferred width. Here the loop index serves as both view and
	    // model index, which holds because no column has been moved yet.
	    for (int i = 0; i < tableModel.getColumnCount(); i++) {
	      TableColumn column = getColumnModel().getColumn(i);
	      if (i == tableModel.SECOND_CURRENCY_COLUMN) {
	    	  column.setPreferredWidth(GuiConfig.getInstance().SECOND_CURR_COLUMN_WIDTH);
	      }
	      if (i == tableModel.EXCHANGE_RATE_COLUMN) {
	    	  column.setPreferredWidth(GuiConfig.getInstance().EXCH_RATE_COLUMN_WIDTH);  
	      }
	      if (i == tableModel.INVERTED_EXCHANGE_RATE_COLUMN) {
	    	  column.setPreferredWidth(GuiConfig.getInstance().INV_EXCH_RATE_COLUMN_WIDTH);
	      }
	      if (i == tableModel.DATE_COLUMN) { 
	    	  column.setPreferredWidth(GuiConfig.getInstance().EXCH_RATE_DATE_COLUMN_WIDTH);
		  }
	      column.setCellRenderer(new TextCellRenderer());
	      column.setHeaderRenderer(new HeaderCellRenderer());
	    }
	    
	    header.addMouseListener(new MouseAdapter() {
	    	@Override
	    	public void mousePressed(MouseEvent evt) {
	    		int index = convertColumnIndexToModel(columnAtPoint(evt.getPoint()));
	            HeaderCellRenderer tableCellRenderer = (HeaderCellRenderer) getColumnModel().getColumn(index).getHeaderRenderer();
	            // These flags choose the gradient colours in HeaderCellRenderer.paintComponent:
	            // darker while pressed, normal after release.
	            tableCellRenderer.mouseReleased = false;
	            tableCellRenderer.mousePressed = true;
	        }
	    	@Override
	        public void mouseReleased(MouseEvent evt) {
		    	int index = convertColumnIndexToModel(columnAtPoint(evt.getPoint()));
		        HeaderCellRenderer tableCellRenderer = (HeaderCellRenderer)getColumnModel().getColumn(index).getHeaderRenderer();
		        tableCellRenderer.mousePressed = false;
		        tableCellRenderer.mouseReleased = true;
			}

			@Override
			public void mouseClicked(MouseEvent event) {
				int column = convertColumnIndexToModel(columnAtPoint(event.getPoint()));
		        // columnAtPoint returns -1 outside every column, and JTable passes negative
		        // indices through the model conversion unchanged, so a click beside the columns is
		        // ignored.
		        if (column < 0) return;
		        
		        // Only the currency column sorts. Each click flips the comparator's direction and
		        // re-sorts the view model. refresh then reloads the rows, and the header repaint
		        // redraws the arrow icon, which reads isSortedAsc.
		        if (column == tableModel.SECOND_CURRENCY_COLUMN) {
					exchangeRatesViewModel.getCurrencyComparator().setSortedAsc(!exchangeRatesViewModel.getCurrencyComparator().isSortedAsc());
					exchangeRatesViewModel.sort();
					refresh();
					header.repaint();
				}
			}
		});

	    // The header height is fixed at 30 px, and rows are 25 px high.
	    header.setPreferredSize(new Dimension(header.getWidth(), 30));
	    setRowHeight(25);
	    setGridColor(GRID_COLOR);
	    
	    addMouseListener(new MouseAdapter() {
	    	/* DOUBLE_CLICK */
	    	@Override
			public void mouseClicked(MouseEvent event) {
				// Only a click count of exactly 2 opens the form; a triple click reports 3 and
				// does nothing. The form works on the row that mousePressed has just selected.
				if(event.getClickCount() == 2){
					updateExchangeRate();
				}
			}
	    	/* MousePressed */
	    	@Override
			public void mousePressed(MouseEvent e) {
				// A press selects exactly the row under the pointer. A press below the last row,
				// where rowAtPoint returns -1, clears the selection, so the later lookups find no
				// selected row. Release repeats this, so the selection follows the point where the
				// button is let go.
				int row = rowAtPoint(e.getPoint());
		    	if (row >= 0 && row < getRowCount()) {
		    		setRowSelectionInterval(row, row);
		    	} else {
		    		clearSelection();
		    	}
			}
	    	/* MouseReleased */
	    	@Override
			public void mouseReleased(MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
		    	if (row >= 0 && row < getRowCount()) {
		    		setRowSelectionInterval(row, row);
		    	} else {
		    		clearSelection();
		    	}
			}
	    });
	}
	
	/**
	 * Fallback chain: the stored rate of the selected row, else an unsaved rate built from the
	 * selected row, else one built from the first grid row. When the grid is empty the form gets
	 * null. The form always opens in NEW mode.
	 */
	public void createExchangeRate() {
		ExchangeRate exchangeRate = getSelectedExchangeRateFromDB();
		if (exchangeRate == null) {
			exchangeRate = getSelectedExchangeRate();
		}
		if (exchangeRate == null) {
			exchangeRate = getFirstExchangeRate();
		}
		
		ExchangeRateForm exchangeRateForm = new ExchangeRateForm(exchangeRate, Main.getMainWindow(), FormMode.NEW_EXCHANGE_RATE, Main.getUserConfig());
		exchangeRateForm.init();
	}
	
	/**
	 * UPDATE mode is used only when the selected row has an id and the DAO returns a rate. If the
	 * row has no id, or loading fails, the form opens in NEW mode with a rate built from the row;
	 * with no selection that rate is null.
	 */
	public void updateExchangeRate() {
		ExchangeRate exchangeRate = getSelectedExchangeRateFromDB();

		if (exchangeRate != null) {
			ExchangeRateForm exchangeRateForm = new ExchangeRateForm(exchangeRate, Main.getMainWindow(), FormMode.UPDATE_EXCHANGE_RATE, Main.getUserConfig());
			exchangeRateForm.init();
		} else {
			exchangeRate = getSelectedExchangeRate();
			ExchangeRateForm exchangeRateForm = new ExchangeRateForm(exchangeRate, Main.getMainWindow(), FormMode.NEW_EXCHANGE_RATE, Main.getUserConfig());
			exchangeRateForm.init();
		}
	}
	
	public void showHistory() {
		// Needs a selected row. The history form compares the view model's currency with the row's
		// currency.
		int selectedRow = convertRowIndexToModel(ExchangeRatesTable.this.getSelectedRow());
		Row row = tableModel.grid.get(selectedRow);
		
		ExchangeRatesHistoryTableForm exchangeRatesHistoryTableForm = new ExchangeRatesHistoryTableForm((Currency) exchangeRatesViewModel.getCurrency().getObject(), row.getCurrency());
		exchangeRatesHistoryTableForm.init();
	}
	
	/**
	 * Lade den selektierten Wechselkurs aus der DB.
	 */
	private ExchangeRate getSelectedExchangeRateFromDB() {
		int selectedRow = convertRowIndexToModel(ExchangeRatesTable.this.getSelectedRow());
		if (selectedRow == -1) {
			return null;
		}
		Row row = tableModel.grid.get(selectedRow);
		
		// A row without an id has never been stored, so the DAO is not asked. A
		// DataSourceException is printed and also yields null, which callers treat like an unsaved
		// row.
		if (row == null || row.getId() == null) {
			return null;
		}
		
		ExchangeRate exchangeRate = null;
		try {
			exchangeRate = DaoFactory.getExchangeRateDao(Main.getUserConfig()).getExchangeRate(row.getId());
		} catch (DataSourceException e) {
			e.printStackTrace();
		} // TODO Exception
		
		return exchangeRate;
	}
	
	/**
	 * Gib den selektierten Wechselkurs des Table zurück.
	 * Er ist noch nicht in der DB persistiert.
	 */
	private ExchangeRate getSelectedExchangeRate() {
		int selectedRow = convertRowIndexToModel(ExchangeRatesTable.this.getSelectedRow());
		if (selectedRow == -1) {
			return null;
		}
		Row row = tableModel.grid.get(selectedRow);
		
		// The view model's currency becomes the first currency and the row's currency the second;
		// date and rate are copied from the row.
		ExchangeRate exchangeRate = new ExchangeRate(exchangeRatesViewModel.getUserConfig());
		exchangeRate.setFirstCurrency((Currency) exchangeRatesViewModel.getCurrency().getObject());
		exchangeRate.setSecondCurrency(row.getCurrency());
		exchangeRate.setDate(row.getDate());
		exchangeRate.setExchangeRate(row.getExchangeRate());
		
		return exchangeRate;
	}
	
	/**
	 * Gib den ersten Wechselkurs des Table zurück.
	 * Er ist noch nicht in der DB persistiert.
	 */
	private ExchangeRate getFirstExchangeRate() {
		// Any exception, such as get(0) on an empty grid, turns into a null result, which
		// createExchangeRate passes on to the form.
		try {
			int selectedRow = 0;
			Row row = tableModel.grid.get(selectedRow);
			
			ExchangeRate exchangeRate = new ExchangeRate(exchangeRatesViewModel.getUserConfig());
			exchangeRate.setFirstCurrency((Currency) exchangeRatesViewModel.getCurrency().getObject());
			exchangeRate.setSecondCurrency(row.getCurrency());
			exchangeRate.setDate(row.getDate());
			exchangeRate.setExchangeRate(row.getExchangeRate());
			return exchangeRate;
		} catch (Exception e) {
			return null;
		}
	}
	
	public void refresh() {
		// The rate column's header reads "1 " plus the view model currency's display name and is
		// rebuilt on every refresh. The model index is converted to a view index because the user
		// may have dragged columns into a new order.
		TableColumn column = getColumnModel().getColumn(convertColumnIndexToView(tableModel.EXCHANGE_RATE_COLUMN));
		column.setHeaderValue(getSecondCurrencyName());
		header.repaint();
		
		// The grid is reassigned before fireTableDataChanged, so the table asks the model for its
		// row count and values again from the new list.
		tableModel.grid = exchangeRatesViewModel.getGrid();
		tableModel.fireTableDataChanged();
	}

	/**
	 * Column positions come from GuiConfig. headers has four slots indexed by them, so the four
	 * indices must be distinct and lie within 0 to 3; otherwise a slot stays null or an assignment
	 * throws.
	 */
	private class ExchangeRatesTableModel extends AbstractTableModel {

		private final int SECOND_CURRENCY_COLUMN = GuiConfig.getInstance().SECOND_CURR_COLUMN_INDEX;
		private final int EXCHANGE_RATE_COLUMN = GuiConfig.getInstance().EXCH_RATE_COLUMN_INDEX;
		private final int INVERTED_EXCHANGE_RATE_COLUMN = GuiConfig.getInstance().INV_EXCH_RATE_COLUMN_INDEX;
		private final int DATE_COLUMN = GuiConfig.getInstance().EXCH_RATE_DATE_COLUMN_INDEX;
		
		private List<Row> grid = new ArrayList<Row>();
		private String[] headers = new String[4];
		
		
		public ExchangeRatesTableModel() {
			headers[SECOND_CURRENCY_COLUMN] = bundle.getString("ExchangeRateTable.currencyHeader.text");
			headers[EXCHANGE_RATE_COLUMN] = getSecondCurrencyName();
			headers[INVERTED_EXCHANGE_RATE_COLUMN] = bundle.getString("ExchangeRateTable.invertedHeader.text");
			headers[DATE_COLUMN] = bundle.getString("ExchangeRateTable.lastUpdateHeader.text");
		}
		
		@Override
		public Class<?> getColumnClass(int column) {
			if(column == SECOND_CURRENCY_COLUMN) {
				return String.class;
		    } else if(column == DATE_COLUMN) {
		    	return Date.class;
		    } else {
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
			// row is a model index. Any column outside the four configured ones yields null.
			if (column == SECOND_CURRENCY_COLUMN) {
				return grid.get(row).getDisplayCurrencyName();
			} else if (column == EXCHANGE_RATE_COLUMN) {
				return grid.get(row).getExchangeRate();
			} else if (column == INVERTED_EXCHANGE_RATE_COLUMN) {
				return grid.get(row).getInvertedExchangeRate();
			} else if (column == DATE_COLUMN) {
				return grid.get(row).getDate();
			} else {
				return null;
			}
		}
		
		@Override
		public int getColumnCount() {
			return headers.length;
		}
	}
	
	/**
	 * Renderer für die Zellen des Tables.
	 */
	private class TextCellRenderer extends DefaultTableCellRenderer {
		@Override
      	public Component getTableCellRendererComponent(JTable table, 
                     									Object object,
                     									boolean isSelected, 
                     									boolean hasFocus, 
                     									int rowIndex, 
                     									int columnIndex) {
			// Swing passes view indices, which are converted so they can be compared with the
			// model's column constants and used to index the grid.
			int column = convertColumnIndexToModel(columnIndex);
			int row = convertRowIndexToModel(rowIndex);
			Row rowObj = tableModel.grid.get(row);
			
			// Default text for each cell; the branches below replace it for the four known
			// columns.
			setText((object != null) ? object.toString() : ""); 
			setBackground(Color.white);
			setForeground(Color.black);
			setFont(Fonts.TABLE_CELL_FONT_12);
			if (column == tableModel.SECOND_CURRENCY_COLUMN) {
				setHorizontalAlignment(SwingConstants.LEFT);
				setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
			} else {
				setHorizontalAlignment(SwingConstants.CENTER);
			}

			if(column == tableModel.SECOND_CURRENCY_COLUMN) {
				setText((String) object);
			} else if(column == tableModel.DATE_COLUMN) {
				// Dates use the user's configured date format; both rate columns use the
				// exchange-rate decimal format.
				setText(dateFormat.format((Date) object));
			} else if(column == tableModel.EXCHANGE_RATE_COLUMN
					|| column == tableModel.INVERTED_EXCHANGE_RATE_COLUMN) {
				setText(decimalFormat.format((BigDecimal) object));
			} else if(object == null) {
				setText("");
			}

			// A row with an id is a stored rate and is drawn bold in dark blue; unsaved rows stay
			// plain black. A selected row's light blue background replaces the white set above.
			if (rowObj.getId() != null) {
				setForeground(DEFINED_EXCH_RATE_COLOR);
				setFont(Fonts.TABLE_CELL_FONT_BOLD_12);
			}
			if (isSelected) {
				setBackground(ROW_SELECTED_COLOR);
			}
		
			return this;
		}
	}
	
	/**
	 * Paints header cells with a vertical gradient. startColor and endColor persist between
	 * paints, so when neither flag is set the last colours are kept.
	 */
	private class HeaderCellRenderer extends DefaultTableCellRenderer {
		private boolean mousePressed = false;
		private boolean mouseReleased = false;
		
		private final Color START_COLOR = new Color(255, 200, 0);
		private final Color END_COLOR = new Color(180, 140, 0);
		private final Color START_COLOR_PRESSED = new Color(220, 170, 0);
		private final Color END_COLOR_PRESSED = new Color(190, 150, 0);
		
		private Color startColor = START_COLOR;
		private Color endColor = END_COLOR;
		
		public HeaderCellRenderer() {
			setOpaque(false);
		}
		
		@Override
        public Component getTableCellRendererComponent(JTable table, 
															Object value, 
															boolean isSelected,
															boolean hasFocus, 
															int rowIndex, 
															int columnIndex) {
			int column = convertColumnIndexToModel(columnIndex);
			
			// Only String header values are shown; anything else gives an empty label.
			setText((value != null && value instanceof String) ? (String) value : ""); 
			setForeground(Color.black);
			setFont(Fonts.STANDARD_FONT_13_BOLD);
			setHorizontalAlignment(SwingConstants.CENTER);
			setHorizontalTextPosition(SwingConstants.LEFT);
			setVerticalAlignment(SwingConstants.CENTER);
			// The bevel's highlight takes the current gradient start colour.
			setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, 
														null, 
														startColor, 
														null, 
														null));
			// Only the currency header gets an arrow, ascending or descending as the comparator
			// reports. The icons come from the look-and-feel keys in UIManager.
			if (column == tableModel.SECOND_CURRENCY_COLUMN) {
				Icon icon = null;
				if (exchangeRatesViewModel.getCurrencyComparator().isSortedAsc()) {
					icon = UIManager.getIcon("Table.ascendingSortIcon");
				} else {
					icon = UIManager.getIcon("Table.descendingSortIcon");
				}
				
				setIcon(icon);
				setIconTextGap(5);
			}

			return this;
		}
		
		@Override
		public void paintComponent(Graphics g) {
            if (mousePressed) {
            	startColor = START_COLOR_PRESSED;
            	endColor = END_COLOR_PRESSED;
            } else if (mouseReleased){
            	startColor = START_COLOR;
            	endColor = END_COLOR;
            }
			int height = getHeight();
			int width = getWidth();
			
			// The gradient runs from the top centre in the start colour to the bottom centre in
			// the end colour.
			GradientPaint gradientPaint = new GradientPaint(width/2, 0, startColor, width/2, height, endColor);
			
			if (g instanceof Graphics2D) {
				Graphics2D graphics2D = (Graphics2D) g;
				graphics2D.setPaint(gradientPaint);
				graphics2D.fillRect(0, 0, width, height);
			}			
			// The gradient is filled first so that text and icon are drawn over it.
			// setOpaque(false) in the constructor stops the superclass from painting a background
			// over the gradient.
			super.paintComponent(g);
		}
	}
	
	private String getSecondCurrencyName() {
		// For a currency whose display name is "Euro", this gives the header "1 Euro".
		return "1 " + exchangeRatesViewModel.getCurrency().getDisplayName();
	}

	@Override
	public void exchangeRatesStateChanged() {
		refresh();
		
	}
}
