/*
 * Shows the grid of a MonthlyCategoryViewModel as a four-column Swing table (recurrence icon,
 * date, amount, comment) and lets the user sort it and execute, edit or delete the transaction
 * behind a row. The table model reads the view model's grid on every call, so after any change
 * only a data-changed event is needed. Header clicks set the sort attribute and direction on the
 * view model, which does the sorting. Row clicks map the clicked row to a grid Row, load the full
 * transaction through DaoFactory by the row's class and id, and then open a TransactionForm or
 * delete through the view model. Two renderers draw the header with a sort arrow and format cells
 * by column, colouring executed amounts by transaction type.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.transaction.bo.RecurrentTransaction;
import com.solrero.finance.core.transaction.bo.RecurrentTransaction.TransactionsSelection;
import com.solrero.finance.core.transaction.bo.SimpleTransaction;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.core.transaction.bo.TransactionTypes;
import com.solrero.finance.gui.common.View;
import com.solrero.finance.gui.common.models.FormMode;
import com.solrero.finance.gui.common.models.MonthlyCategoryViewModel;
import com.solrero.finance.gui.common.models.MonthlyCategoryViewModel.Row;
import com.solrero.finance.gui.common.models.MonthlyCategoryViewModel.SortableAttributes;
import com.solrero.finance.gui.common.resources.ValidationMessagesMapper;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.MenuItem;
import com.solrero.finance.gui.desktop.components.Table;
import com.solrero.finance.gui.desktop.dialogs.TransactionOptionDialog;
import com.solrero.finance.gui.desktop.resources.images.ImageResourceLoader;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.finance.gui.desktop.views.forms.MonthlyCategoryViewForm;
import com.solrero.finance.gui.desktop.views.forms.TransactionForm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class MonthlyCategoryViewTable extends Table implements View {
	private MonthlyCategoryViewForm monthlyCategoryViewForm = null;
	private MonthlyCategoryViewModel monthlyCategoryViewModel = null;
	/**
	 * Created in initGUI; the listeners and renderers read its column index constants, so it must
	 * exist before any of them run.
	 */
	private MonthlyCategoryViewTableModel tableModel = null;
	private ResourceBundle bundle = null;

	/**
	 * Both formats are read once from the user config at construction and reused by every cell
	 * render.
	 */
	private DateFormat dateFormat = Main.getUserConfig().getDateFormat();
	private DecimalFormat decimalFormat = Main.getUserConfig().getTransactionDecimalFormat();

	private static final Color GRID_COLOR = new Color(150, 150, 150);
	private static final Color ROW_SELECTED_COLOR = new Color(220, 220, 255);
	/**
	 * Applied as the text colour of executed deposit amounts in TextCellRenderer.
	 */
	private static final Color EXECUTED_INCOME_BACKGROUND_COLOR = new Color(58, 105, 0);

	/**
	 * Returned by the table model only for rows whose class type is RecurrentTransaction.
	 */
	private ImageIcon arrowIcon = new ImageIcon(ImageResourceLoader.class.getResource("rounded_arrow_dark.png"));

	public MonthlyCategoryViewTable(MonthlyCategoryViewForm monthlyCategoryViewForm) {
		this.monthlyCategoryViewForm = monthlyCategoryViewForm;
		monthlyCategoryViewModel = monthlyCategoryViewForm.getModel();
		bundle = Main.getUserConfig().getResourceBundle();
		// The bundle must be assigned before this call, because the inner table model reads it in
		// its header array initializer when initGUI constructs it.
		initGUI();
	}

	private void initGUI() {
		tableModel = new MonthlyCategoryViewTableModel();
		setModel(tableModel);
		// Each column gets its own renderer instances, so column-specific settings such as the
		// icon or the amount border stay within that column's renderer. The icon column is pinned
		// to 20 px.
		for (int i = 0; i < tableModel.getColumnCount(); i++) {
			TableColumn column = getColumnModel().getColumn(i);
			column.setHeaderRenderer(new HeaderCellRenderer());
			column.setCellRenderer(new TextCellRenderer());
			// min width to fit an icon
			if (i == tableModel.ICON_COLUMN) {
				column.setPreferredWidth(20);
				column.setMaxWidth(20);
			}
		}
		packHeaders(7);
		getTableHeader().setPreferredSize(new Dimension(getTableHeader().getWidth(), 25));
		// 0 is ListSelectionModel.SINGLE_SELECTION, so only one row can be selected at a time.
		setSelectionMode(0);
		setRowHeight(25);
		setGridColor(GRID_COLOR);

		// Header clicks toggle sorting. Clicking the column that is already sorted flips the
		// direction, and clicking the other sortable column starts it ascending. For example, with
		// DATE ascending, a click on date gives DATE descending, then a click on amount gives
		// AMOUNT ascending. Clicks on the icon or comment columns change nothing.
		header.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				int columnIndex = MonthlyCategoryViewTable.this.convertColumnIndexToModel(MonthlyCategoryViewTable.this
						.columnAtPoint(evt.getPoint()));
				// columnAtPoint gives -1 when the click is outside every column, and the
				// conversion passes negative indices through unchanged.
				if (columnIndex < 0) {
					return;
				}

				SortableAttributes sortAttribute = monthlyCategoryViewModel.getSortedAttribute();
				boolean isSortAsc = false;

				if (columnIndex == tableModel.DATE_COLUMN) {
					if (sortAttribute.equals(SortableAttributes.DATE)) {
						isSortAsc = !monthlyCategoryViewModel.isSortedAsc();
					} else {
						isSortAsc = true;
					}
					sortAttribute = SortableAttributes.DATE;
				} else if (columnIndex == tableModel.AMOUNT_COLUMN) {
					if (sortAttribute.equals(SortableAttributes.AMOUNT)) {
						isSortAsc = !monthlyCategoryViewModel.isSortedAsc();
					} else {
						isSortAsc = true;
					}
					sortAttribute = SortableAttributes.AMOUNT;
				} else {
					return;
				}

				// The attribute and direction are stored before sort() is called. refresh then
				// reloads the rows and repaints the header so the arrow moves to the new column.
				monthlyCategoryViewModel.setSortedAttribute(sortAttribute);
				monthlyCategoryViewModel.setSortedAsc(isSortAsc);
				monthlyCategoryViewModel.sort();
				refresh();
			}
		});

		// A double click opens the edit form. The popup trigger is checked on both press and
		// release because platforms differ in which of the two events reports it.
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2) {
					Transaction transaction = getTransaction(evt.getPoint());
					// getTransaction returns null when the click is not on a row or the
					// transaction cannot be loaded, so nothing is opened.
					if (transaction == null) {
						return;
					}
					updateTransaction(transaction);
				}
			}

			public void mousePressed(MouseEvent evt) {
				if (evt.isPopupTrigger()) {
					Transaction transaction = getTransaction(evt.getPoint());
					if (transaction == null) {
						return;
					}
					JPopupMenu popupMenu = createPopupMenu(transaction);
					popupMenu.show(MonthlyCategoryViewTable.this, evt.getX(), evt.getY());
				}
			}

			public void mouseReleased(MouseEvent evt) {
				if (evt.isPopupTrigger()) {
					Transaction transaction = getTransaction(evt.getPoint());
					if (transaction == null) {
						return;
					}
					JPopupMenu popupMenu = createPopupMenu(transaction);
					popupMenu.show(MonthlyCategoryViewTable.this, evt.getX(), evt.getY());
				}
			}
		});
	}

	/**
	 * The execute item is added only for transactions that are not yet executed; edit and delete
	 * are always present. The labels reuse the RecurrentTransactionsTable bundle keys.
	 */
	private JPopupMenu createPopupMenu(final Transaction transaction) {
		JPopupMenu popupMenu = new JPopupMenu();

		if (!transaction.isExecuted()) {
			// execute transaction
			MenuItem executeMenuItem = new MenuItem();
			popupMenu.add(executeMenuItem);
			executeMenuItem.setText(bundle.getString("RecurrentTransactionsTable.executeMenuItem.text"));
			executeMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					executeTransaction(transaction);
				}
			});
		}
		// edit
		MenuItem editMenuItem = new MenuItem();
		popupMenu.add(editMenuItem);
		editMenuItem.setText(bundle.getString("RecurrentTransactionsTable.editMenuItem.text"));
		editMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateTransaction(transaction);
			}
		});
		MenuItem deleteMenuItem = new MenuItem();
		popupMenu.add(deleteMenuItem);
		deleteMenuItem.setText(bundle.getString("RecurrentTransactionsTable.deleteMenuItem.text"));
		deleteMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				deleteTransaction(transaction);
			}
		});
		return popupMenu;
	}

	private void executeTransaction(final Transaction transaction) {
		if (transaction == null)
			return;

		// Opens the form in EXECUTE_TRANSACTION mode with no occurrence selection. Nothing in this
		// method refreshes the table after the form returns.
		TransactionForm form = new TransactionForm(transaction, transaction.getAccount(), Main.getMainWindow(),
				FormMode.EXECUTE_TRANSACTION, null, Main.getUserConfig());
		form.init();
	}

	private void updateTransaction(final Transaction transaction) {
		if (transaction == null)
			return;

		TransactionsSelection selection = null;

		// For recurrent transactions the user first picks which occurrences the edit applies to. A
		// null selection stops here without opening the form.
		if (transaction instanceof RecurrentTransaction) {
			TransactionOptionDialog dialog = new TransactionOptionDialog(Main.getMainWindow(),
					FormMode.UPDATE_RECURRENT_TRANSACTION, Main.getUserConfig());
			dialog.init();
			selection = dialog.getSelection();
			if (selection == null) {
				return;
			}
		}

		FormMode mode;
		// Executed state takes precedence over recurrence. An executed recurrent occurrence opens
		// as UPDATE_EXECUTED_TRANSACTION but still carries the selection chosen in the dialog.
		if (transaction.isExecuted()) {
			mode = FormMode.UPDATE_EXECUTED_TRANSACTION;
		} else if (transaction instanceof RecurrentTransaction) {
			mode = FormMode.UPDATE_RECURRENT_TRANSACTION;
		} else {
			mode = FormMode.UPDATE_SIMPLE_TRANSACTION;
		}

		TransactionForm form = new TransactionForm(transaction, transaction.getAccount(), Main.getMainWindow(), mode,
				selection, Main.getUserConfig());
		form.init();
	}

	private void deleteTransaction(final Transaction transaction) {
		if (transaction == null)
			return;
		TransactionsSelection selection = null;

		// Same occurrence dialog as for editing, in DELETE mode. A null selection aborts before
		// anything is deleted.
		if (transaction instanceof RecurrentTransaction) {
			TransactionOptionDialog dialog = new TransactionOptionDialog(Main.getMainWindow(), FormMode.DELETE, Main
					.getUserConfig());
			dialog.init();
			selection = dialog.getSelection();
			if (selection == null)
				return;
		}
		try {
			// The delete goes through the view model first, then the form is refreshed and other
			// views are notified. If the delete throws, neither step runs.
			monthlyCategoryViewModel.deleteTransaction(transaction, selection);
			monthlyCategoryViewForm.refresh();
			Main.getGuiEventAggregator().notifyTransactionsStateChanged();
		} catch (ValidationException e) {
			// Validation failures are turned into user messages. Data-source errors are only
			// printed to the error stream, and the user sees nothing.
			JOptionPane.showMessageDialog(Main.getMainWindow(), ValidationMessagesMapper.getValidationMessages(Main
					.getUserConfig(), e.getValidationFails()));
		} catch (DataSourceException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method returns a Transaction at the specified point of the table.
	 * 
	 * @param point
	 * @return null if there is no transaction at a specified point.
	 */
	private Transaction getTransaction(Point point) {
		Transaction transaction = null;
		try {
			// The view row is converted to a model index before indexing the grid. A point below
			// the last row yields -1, the lookup throws, and the catch below returns null.
			Row row = (Row) monthlyCategoryViewModel.getGrid().get(convertRowIndexToModel(rowAtPoint(point)));
			// Rows of any other class type leave the result null.
			if (row.getClassType().equals(SimpleTransaction.class)) {
				transaction = DaoFactory.getSimpleTransactionDao(Main.getUserConfig()).getTransaction(row.getId());
			} else if (row.getClassType().equals(RecurrentTransaction.class)) {
				transaction = DaoFactory.getRecurrentTransactionDao(Main.getUserConfig())
						.getRecurrentTransaction(row.getId().intValue());
				// The DAO loads the recurrent transaction by its int id. The planned date is then
				// set to this row's date, so later actions work on the clicked occurrence.
				transaction.setPlannedDate(row.getDate());
			}
		} catch (Exception e) {
			// transaction is already null
		}
		return transaction;
	}

	public void refresh() {
		// Because the table model reads the grid directly, firing a data-changed event is enough
		// to show new or re-sorted rows. The header is repainted so the sort arrow follows the
		// model.
		tableModel.fireTableDataChanged();
		getTableHeader().repaint();
	}

	private class MonthlyCategoryViewTableModel extends AbstractTableModel {
		/**
		 * Entry order must match the column constants below; the icon column has an empty title.
		 */
		private String[] headers = { "", bundle.getString("RecurrentTransactionsTable.dateHeader.text"),
				bundle.getString("RecurrentTransactionsTable.amountHeader.text"),
				bundle.getString("RecurrentTransactionsTable.commentHeader.text") };
		/**
		 * Instance fields of the model, read from outside through tableModel, for example
		 * tableModel.DATE_COLUMN.
		 */
		private final int ICON_COLUMN = 0;
		private final int DATE_COLUMN = 1;
		private final int AMOUNT_COLUMN = 2;
		private final int COMMENT_COLUMN = 3;

		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == ICON_COLUMN) {
				return ImageIcon.class;
			} else if (columnIndex == DATE_COLUMN) {
				return Date.class;
			} else if (columnIndex == AMOUNT_COLUMN) {
				return BigDecimal.class;
			} else if (columnIndex == COMMENT_COLUMN) {
				return String.class;
			}
			// Any index outside the four columns has no class.
			return null;
		}

		public String getColumnName(int column) {
			return headers[column];
		}

		public int getRowCount() {
			// The row count follows the grid's current size, so an empty grid shows an empty
			// table.
			return monthlyCategoryViewModel.getGrid().size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Row row = (Row) monthlyCategoryViewModel.getGrid().get(rowIndex);
			if (columnIndex == ICON_COLUMN) {
				// Non-recurrent rows get null, which makes the renderer clear its icon.
				return row.getClassType().equals(RecurrentTransaction.class) ? arrowIcon : null;
			} else if (columnIndex == DATE_COLUMN) {
				return row.getDate();
			} else if (columnIndex == AMOUNT_COLUMN) {
				return row.getAmount();
			} else if (columnIndex == COMMENT_COLUMN) {
				return row.getComment();
			}
			return null;
		}

		public int getColumnCount() {
			return headers.length;
		}
	}

	private class HeaderCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			int convertedColumn = MonthlyCategoryViewTable.this.convertColumnIndexToModel(column);
			// The header's default renderer supplies the base look, and font, alignment and icon
			// are then overridden. Non-String values show as empty text.
			JLabel label = (JLabel) MonthlyCategoryViewTable.this.getTableHeader().getDefaultRenderer()
					.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			label.setText(value != null && value instanceof String ? (String) value : "");
			label.setFont(Fonts.STANDARD_FONT_13_BOLD);
			label.setHorizontalAlignment(SwingConstants.CENTER);
			Icon icon = null;
			SortableAttributes sortAttribute = monthlyCategoryViewModel.getSortedAttribute();
			// The arrow appears only on the column that matches the model's sort attribute, with
			// its direction taken from isSortedAsc. If the look and feel defines no such icon,
			// UIManager returns null and no arrow is set.
			if ((sortAttribute.equals(SortableAttributes.DATE) && convertedColumn == tableModel.DATE_COLUMN)
					|| (sortAttribute.equals(SortableAttributes.AMOUNT) && convertedColumn == tableModel.AMOUNT_COLUMN)) {
				if (monthlyCategoryViewModel.isSortedAsc()) {
					icon = UIManager.getIcon("Table.ascendingSortIcon");
				} else {
					icon = UIManager.getIcon("Table.descendingSortIcon");
				}
			}
			// With the text positioned LEFT of the icon, the arrow sits to the right of the title
			// with a 5 px gap.
			if (icon != null) {
				label.setIcon(icon);
				label.setHorizontalTextPosition(SwingConstants.LEFT);
				label.setVerticalTextPosition(SwingConstants.CENTER);
				label.setIconTextGap(5);
			}
			return label;
		}
	}

	private class TextCellRenderer extends DefaultTableCellRenderer {

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			// The row and column are converted to model indices because the grid and the column
			// constants use model order. tableRow is needed later to colour amounts.
			row = convertRowIndexToModel(row);
			column = MonthlyCategoryViewTable.this.convertColumnIndexToModel(column);
			Row tableRow = (Row) monthlyCategoryViewModel.getGrid().get(row);

			setFont(Fonts.TABLE_CELL_FONT_11);
			if (column == tableModel.ICON_COLUMN) {
				// The value is the arrow icon or null, so non-recurrent rows show no icon.
				setIcon((ImageIcon) value);
			} else if (column == tableModel.DATE_COLUMN) {
				setText(dateFormat.format((Date) value));
			} else if (column == tableModel.AMOUNT_COLUMN) {
				setText(decimalFormat.format((BigDecimal) value));
			}
			// comment column
			else if (value instanceof String) {
				setText((String) value);
			} else {
				setText("");
			}
			// alignment and size
			if (column == tableModel.DATE_COLUMN) {
				setHorizontalAlignment(SwingConstants.CENTER);
			} else if (column == tableModel.AMOUNT_COLUMN) {
				setHorizontalAlignment(SwingConstants.RIGHT);
				setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
				setFont(Fonts.TABLE_CELL_FONT_BOLD_11);
			} else if (column == tableModel.COMMENT_COLUMN) {
				setHorizontalAlignment(SwingConstants.LEFT);
				setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
			}
			// row color state
			if (isSelected) {
				setBackground(ROW_SELECTED_COLOR);
			} else {
				setBackground(Color.WHITE);
			}

			// Only executed amounts are coloured: deposits in EXECUTED_INCOME_BACKGROUND_COLOR,
			// withdrawals in red. All other columns and unexecuted amounts are drawn in black.
			if (column == tableModel.AMOUNT_COLUMN && tableRow.isExecuted()) {
				if (tableRow.getType().equals(TransactionTypes.DEPOSIT)) {
					setForeground(EXECUTED_INCOME_BACKGROUND_COLOR);
				} else if (tableRow.getType().equals(TransactionTypes.WITHDRAWAL)) {
					setForeground(Color.RED);
				}
			} else {
				setForeground(Color.BLACK);
			}
			return this;
		}

	}

}
