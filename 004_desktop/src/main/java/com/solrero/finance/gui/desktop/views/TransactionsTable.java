/*
 * Shows the transactions of one account as a Swing table with rows colored by status and amounts
 * shown with a sign. The table reads its rows from the TransactionViewModel grid through an inner
 * table model, and refresh() re-reads that grid after any change. Clicking a header changes the
 * view model's sort attribute and direction, re-sorts, and refreshes, and the header renderer
 * marks the sorted column with an icon. A double-click or the popup menu loads the selected
 * transaction again through DaoFactory and opens a TransactionForm whose mode matches the action;
 * for recurrent transactions a TransactionOptionDialog asks first which occurrences are meant.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.DaoFactory;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.transaction.bo.RecurrentTransaction;
import com.solrero.finance.core.transaction.bo.SimpleTransaction;
import com.solrero.finance.core.transaction.bo.Transaction;
import com.solrero.finance.core.transaction.bo.TransactionTypes;
import com.solrero.finance.gui.common.View;
import com.solrero.finance.gui.common.models.FormMode;
import com.solrero.finance.gui.common.models.TransactionViewModel;
import com.solrero.finance.gui.common.resources.ValidationMessagesMapper;
import com.solrero.finance.gui.desktop.GuiConfig;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.MenuItem;
import com.solrero.finance.gui.desktop.components.Table;
import com.solrero.finance.gui.desktop.dialogs.TransactionOptionDialog;
import com.solrero.finance.gui.desktop.resources.images.ImageResourceLoader;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.finance.gui.desktop.views.forms.TransactionForm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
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

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class TransactionsTable extends Table implements View {

	/**
	 * Source of the rows, the sort state and the viewed account; every renderer and action reads
	 * it.
	 */
	private TransactionViewModel transactionViewModel = null;

	private ResourceBundle bundle = null;
	private TransactionsTableModel tableModel;

	/**
	 * Row background colors, one per transaction status; the renderers use them only for
	 * unselected rows.
	 */
	private Color EXPIRED_NOT_EXECUTED_COLOR = new Color(255, 0, 0);
	private Color NOT_EXPIRED_NOT_EXECUTED_COLOR = Color.LIGHT_GRAY;
	private Color NOT_EXPIRED_TODAY_COLOR = new Color(255, 198, 37);
	private Color EXECUTED_COLOR = new Color(146, 208, 80);

	/**
	 * Foreground colors for amounts and balances: red for money leaving the viewed account, green
	 * for money coming in.
	 */
	private Color NEGATIVE_NUMBER_COLOR = new Color(220, 0, 0);
	private Color POSITIVE_NUMBER_COLOR = new Color(0, 102, 51);

	private final Font TABLE_HEADER_FONT_PLAIN = Fonts.STANDARD_FONT_13;
	private final Font TABLE_HEADER_FONT_BOLD = Fonts.STANDARD_FONT_13_BOLD;

	/**
	 * Arrow shown in the icon column for rows that are or were recurrent.
	 */
	private ImageIcon arrowIcon = new ImageIcon(ImageResourceLoader.class.getResource("rounded_arrow.png"));

	/**
	 * Set during field initialization, before the constructor body runs, so it is already
	 * available when initGUI builds the renderers.
	 */
	private DateFormat dateFormat = Main.getUserConfig().getDateFormat();
	private DecimalFormat decimalFormat = null;

	public TransactionsTable(TransactionViewModel transactionViewModel) {
		this.transactionViewModel = transactionViewModel;

		// The bundle must be set before initGUI, because both the table model constructor and each
		// TextCellRenderer constructor read their texts from it.
		this.bundle = Main.getUserConfig().getResourceBundle();
		this.decimalFormat = Main.getUserConfig().getTransactionDecimalFormat();

		initGUI();
	}

	private void initGUI() {
		tableModel = new TransactionsTableModel();
		// The grid is assigned before setModel so the first row count the table asks for already
		// matches the view model.
		tableModel.grid = transactionViewModel.getGrid();

		setModel(tableModel);

		// Each column gets its own TextCellRenderer instance, so state left on one renderer, such
		// as the icon set in the icon column, stays inside that column.
		for (int columnIndex = 0; columnIndex < tableModel.getColumnCount(); columnIndex++) {
			TableColumn column = getColumnModel().getColumn(columnIndex);
			column.setCellRenderer(new TextCellRenderer());
			column.setHeaderRenderer(new HeaderCellRenderer());

			// Column indices come from GuiConfig; the icon column is fixed at 20 pixels, and the
			// others only get preferred widths.
			if (columnIndex == tableModel.ICON_COLUMN) {
				column.setPreferredWidth(20);
				column.setMaxWidth(20);
			}
			if (columnIndex == tableModel.PAYEE_COLUMN) {
				column.setPreferredWidth(GuiConfig.getInstance().PAYEE_COLUMN_WIDTH);
			}
			if (columnIndex == tableModel.CATEGORY_COLUMN) {
				column.setPreferredWidth(GuiConfig.getInstance().CATEGORY_COLUMN_WIDTH);
			}
			if (columnIndex == tableModel.AMOUNT_COLUMN) {
				column.setPreferredWidth(GuiConfig.getInstance().AMOUNT_COLUMN_WIDTH);
			}
			if (columnIndex == tableModel.CURRENT_BALANCE_COLUMN) {
				column.setPreferredWidth(GuiConfig.getInstance().CURRENT_BALANCE_COLUMN_WIDTH);
			}
			if (columnIndex == tableModel.COMMENT_COLUMN) {
				column.setPreferredWidth(GuiConfig.getInstance().COMMENT_COLUMN_WIDTH);
			}
		}
		packHeaders(7);
		packColumn(tableModel.DATE_COLUMN, 15);

		// Gives the header a height of 25 pixels, the same as the row height set below.
		header.setPreferredSize(new Dimension(tableHeader.getWidth(), 25));

		// With AUTO_RESIZE_ALL_COLUMNS the preferred widths above act as proportions when the
		// table is resized.
		setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
		setRowHeight(25);
		setGridColor(new Color(150, 150, 150));
		setColumnSelectionAllowed(false);

		header.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent event) {
				// Converting to the model index keeps the mapping correct after columns are
				// dragged; a click outside any column gives -1 and is ignored.
				int column = convertColumnIndexToModel(columnAtPoint(event.getPoint()));
				if (column < 0) {
					return;
				}

				boolean isSortAsc;
				TransactionViewModel.SortableAttributes sortedAttribute = transactionViewModel.getSortedAttribute();

				// A second click on the already sorted column flips the direction, and a click on
				// another column starts ascending. Example: with DATE sorted ascending, clicking
				// the date header gives DATE descending, while clicking the payee header gives
				// PAYEE ascending.
				if (column == tableModel.DATE_COLUMN) {
					isSortAsc = (sortedAttribute.equals(TransactionViewModel.SortableAttributes.DATE)) ? !transactionViewModel
							.isSortedAsc() : true;
					sortedAttribute = TransactionViewModel.SortableAttributes.DATE;

				} else if (column == tableModel.PAYEE_COLUMN) {
					isSortAsc = (sortedAttribute.equals(TransactionViewModel.SortableAttributes.PAYEE)) ? !transactionViewModel
							.isSortedAsc() : true;
					sortedAttribute = TransactionViewModel.SortableAttributes.PAYEE;

				} else if (column == tableModel.CATEGORY_COLUMN) {
					isSortAsc = (sortedAttribute.equals(TransactionViewModel.SortableAttributes.CATEGORY)) ? !transactionViewModel
							.isSortedAsc() : true;
					sortedAttribute = TransactionViewModel.SortableAttributes.CATEGORY;

				} else if (column == tableModel.AMOUNT_COLUMN) {
					isSortAsc = (sortedAttribute.equals(TransactionViewModel.SortableAttributes.AMOUNT)) ? !transactionViewModel
							.isSortedAsc() : true;
					sortedAttribute = TransactionViewModel.SortableAttributes.AMOUNT;

				} else if (column == tableModel.COMMENT_COLUMN) {
					isSortAsc = (sortedAttribute.equals(TransactionViewModel.SortableAttributes.COMMENT)) ? !transactionViewModel
							.isSortedAsc() : true;
					sortedAttribute = TransactionViewModel.SortableAttributes.COMMENT;

				} else {
					return;
				}

				// The order matters: attribute and direction are stored before sort() uses them,
				// and refresh() then re-reads the grid and repaints the header so the sort icon
				// moves.
				transactionViewModel.setSortedAttribute(sortedAttribute);
				transactionViewModel.setSortedAsc(isSortAsc);
				transactionViewModel.sort();
				refresh();
			}
		});

		addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent event) {
				// The row was already selected by mousePressed of the first click, so the
				// double-click acts on that row.
				if (event.getClickCount() == 2) {
					Transaction transaction = getSelectedTransactionFromDB();
					updateTransaction(transaction);
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// Selects the row under the cursor so that a right-click menu acts on the row that
				// was clicked, not on the previous selection.
				int row = rowAtPoint(e.getPoint());
				setRowSelectionInterval(row, row);
				// Popup triggers fire on press on some platforms and on release on others, so both
				// handlers check isPopupTrigger.
				if (e.isPopupTrigger()) {
					final Transaction transaction = getSelectedTransactionFromDB();
					createPopupMenu(transaction).show(TransactionsTable.this, e.getX(), e.getY());
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
				// Releasing below the last row clears the selection instead of keeping the old
				// one.
				if (row >= 0) {
					setRowSelectionInterval(row, row);
				} else {
					clearSelection();
				}
				if (e.isPopupTrigger()) {
					final Transaction transaction = getSelectedTransactionFromDB();
					createPopupMenu(transaction).show(TransactionsTable.this, e.getX(), e.getY());
				}
			}
		});
	}

	/**
	 * Builds a fresh menu for the given transaction each time. Execute is offered only for
	 * transactions not yet executed, and plan only for executed ones; clone, edit and delete are
	 * always present. Each item captures the transaction loaded when the menu was opened.
	 */
	private JPopupMenu createPopupMenu(final Transaction transaction) {
		JPopupMenu popupMenu = new JPopupMenu();

		if (!transaction.isExecuted()) {
			MenuItem executeMenuItem = new MenuItem();
			popupMenu.add(executeMenuItem);
			executeMenuItem.setText(bundle.getString("TransactionsTable.executeMenuItem.text"));
			executeMenuItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent evt) {
					executeTransaction(transaction);
				}
			});
		}

		MenuItem cloneMenuItem = new MenuItem();
		popupMenu.add(cloneMenuItem);
		cloneMenuItem.setText(bundle.getString("TransactionsTable.cloneMenuItem.text"));
		cloneMenuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				cloneTransaction(transaction);
			}
		});

		if (transaction.isExecuted()) {
			MenuItem planTransactionMenuItem = new MenuItem();
			popupMenu.add(planTransactionMenuItem);
			planTransactionMenuItem.setText(bundle.getString("TransactionsTable.planTransactionMenuItem.text"));
			planTransactionMenuItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent evt) {
					planTransaction(transaction);
				}
			});
		}

		MenuItem editMenuItem = new MenuItem();
		popupMenu.add(editMenuItem);
		editMenuItem.setText(bundle.getString("TransactionsTable.editMenuItem.text"));
		editMenuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				updateTransaction(transaction);
			}
		});

		MenuItem deleteMenuItem = new MenuItem();
		popupMenu.add(deleteMenuItem);
		deleteMenuItem.setText(bundle.getString("TransactionsTable.deleteMenuItem.text"));
		deleteMenuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				deleteTransaction(transaction);
			}
		});

		return popupMenu;
	}

	/**
	 * Takes the grid reference from the view model again, since sorting or other changes may
	 * replace it, then tells the table that all data changed.
	 */
	public void refresh() {
		tableModel.grid = transactionViewModel.getGrid();
		tableModel.fireTableDataChanged();

		// The header repaint is needed so HeaderCellRenderer redraws the sort icon and bold font
		// for the current sort state.
		header.repaint();
	}

	/**
	 * Maps the selected view row to its model row, then reloads the full transaction by id from
	 * the matching DAO, so the forms work on stored data rather than on the display row. On a
	 * DataSourceException the trace is printed and null is returned, which every action below
	 * treats as nothing to do; a row of any other class type also yields null.
	 */
	private Transaction getSelectedTransactionFromDB() {
		TransactionViewModel.Row row = tableModel.grid.get(convertRowIndexToModel(getSelectedRow()));
		if (row == null) {
			return null;
		}

		Transaction transaction = null;
		try {
			if (row.getClassType().equals(SimpleTransaction.class)) {
				transaction = DaoFactory.getSimpleTransactionDao(Main.getUserConfig()).getTransaction(row.getTransactionId());
			}
			else if (row.getClassType().equals(RecurrentTransaction.class)) {
				// A recurrent transaction can fill several rows, so the row's date is set as the
				// planned date to tie the loaded object to the occurrence that was clicked.
				transaction = DaoFactory.getRecurrentTransactionDao(Main.getUserConfig()).getRecurrentTransaction((int) row.getTransactionId());
				((RecurrentTransaction) transaction).setPlannedDate(row.getDate());
			}
		}
		catch (DataSourceException e) {
			e.printStackTrace();
		}

		return transaction;
	}

	/**
	 * Opens the form in execute mode with no occurrence selection; init() displays it.
	 */
	private void executeTransaction(final Transaction transaction) {
		if (transaction == null) {
			return;
		}
		TransactionForm transactionForm = new TransactionForm(transaction, transaction.getAccount(),
				Main.getMainWindow(), FormMode.EXECUTE_TRANSACTION, null, Main.getUserConfig());
		transactionForm.init();
	}

	private void cloneTransaction(Transaction transaction) {
		if (transaction == null) {
			return;
		}
		// The form works on a clone so the loaded object stays unchanged; the form mode depends on
		// whether the clone is recurrent or simple.
		transaction = (Transaction) transaction.clone();
		TransactionForm transactionForm = new TransactionForm(transaction, transaction.getAccount(),
				Main.getMainWindow(),
				(transaction instanceof RecurrentTransaction ? FormMode.CLONE_RECURRENT_TRANSACTION
						: FormMode.CLONE_SIMPLE_TRANSACTION), null, Main.getUserConfig());
		transactionForm.init();
	}

	private void planTransaction(Transaction transaction) {
		if (transaction == null) {
			return;
		}
		// The plan item is only added for executed transactions, and the cast assumes the executed
		// transaction is a SimpleTransaction; cloneExecutedToPlanned gives the planned copy the
		// form edits.
		transaction = ((SimpleTransaction) transaction).cloneExecutedToPlanned();
		TransactionForm transactionForm = new TransactionForm(transaction, transaction.getAccount(),
				Main.getMainWindow(), FormMode.PLAN_TRANSACTION, null, Main.getUserConfig());
		transactionForm.init();
	}

	/**
	 * Opens the edit form for the transaction, asking first for an occurrence selection when it is
	 * recurrent.
	 */
	private void updateTransaction(Transaction transaction) {
		if (transaction == null) {
			return;
		}

		RecurrentTransaction.TransactionsSelection selection = null;
		if (transaction instanceof RecurrentTransaction) {
			TransactionOptionDialog dialog = new TransactionOptionDialog(Main.getMainWindow(),
					FormMode.UPDATE_RECURRENT_TRANSACTION, Main.getUserConfig());
			dialog.init();

			// A null selection means the dialog was closed without a choice, so no form is opened.
			selection = dialog.getSelection();
			if (selection == null) {
				return;
			}
		}
		// Executed transactions use the executed mode whatever their type; otherwise the type
		// decides. Example: a planned recurrent transaction gets UPDATE_RECURRENT_TRANSACTION, an
		// executed simple one gets UPDATE_EXECUTED_TRANSACTION.
		FormMode mode = (transaction.isExecuted() ? FormMode.UPDATE_EXECUTED_TRANSACTION : (transaction instanceof RecurrentTransaction ? FormMode.UPDATE_RECURRENT_TRANSACTION
				: FormMode.UPDATE_SIMPLE_TRANSACTION));

		TransactionForm transactionForm = new TransactionForm(transaction, transaction.getAccount(),
				Main.getMainWindow(), mode, selection, Main.getUserConfig());
		transactionForm.init();
	}

	/**
	 * Deletes through the view model, first asking recurrent transactions which occurrences to
	 * remove; a dialog closed without a choice cancels the deletion.
	 */
	private void deleteTransaction(Transaction transaction) {
		if (transaction == null) {
			return;
		}

		RecurrentTransaction.TransactionsSelection selection = null;
		if (transaction instanceof RecurrentTransaction) {
			TransactionOptionDialog dialog = new TransactionOptionDialog(Main.getMainWindow(), FormMode.DELETE,
					Main.getUserConfig());
			dialog.init();

			selection = dialog.getSelection();
			if (selection == null) {
				return;
			}
		}

		try {
			transactionViewModel.deleteTransaction(transaction, selection);
			// Other views are notified only after the delete call has returned without an
			// exception.
			Main.getGuiEventAggregator().notifyTransactionsStateChanged();

		}
		catch (ValidationException exception) {
			// Validation failures are mapped to localized messages and shown to the user; data
			// source errors are only printed.
			JOptionPane
					.showMessageDialog(Main.getMainWindow(), ValidationMessagesMapper.getValidationMessages(
							Main.getUserConfig(), exception.getValidationFails()));
		}
		catch (DataSourceException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Starts from the header's default renderer so the look-and-feel styling stays, then sets a
	 * plain centered font and, for the sorted column only, a bold font with a direction icon.
	 */
	private class HeaderCellRenderer extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex,
				int columnIndex) {
			// The sort attribute is tied to model columns, so the view index is converted first.
			int column = convertColumnIndexToModel(columnIndex);

			JLabel label = (JLabel) header.getDefaultRenderer().getTableCellRendererComponent(table, value, isSelected, hasFocus,
					rowIndex, columnIndex);

			label.setFont(TABLE_HEADER_FONT_PLAIN);
			label.setHorizontalAlignment(JLabel.CENTER);

			Icon icon = null;

			TransactionViewModel.SortableAttributes sortedAttribute = transactionViewModel.getSortedAttribute();
			if ((sortedAttribute.equals(TransactionViewModel.SortableAttributes.DATE) && column == tableModel.DATE_COLUMN)
					|| (sortedAttribute.equals(TransactionViewModel.SortableAttributes.PAYEE) && column == tableModel.PAYEE_COLUMN)
					|| (sortedAttribute.equals(TransactionViewModel.SortableAttributes.CATEGORY) && column == tableModel.CATEGORY_COLUMN)
					|| (sortedAttribute.equals(TransactionViewModel.SortableAttributes.AMOUNT) && column == tableModel.AMOUNT_COLUMN)
					|| (sortedAttribute.equals(TransactionViewModel.SortableAttributes.COMMENT) && column == tableModel.COMMENT_COLUMN)) {
				// The icons come from UIManager; if the look-and-feel has no such icon it is null
				// and the header stays plain.
				if (transactionViewModel.isSortedAsc()) {
					icon = UIManager.getIcon("Table.ascendingSortIcon");
				} else {
					icon = UIManager.getIcon("Table.descendingSortIcon");
				}
			}
			if (icon != null) {
				label.setFont(TABLE_HEADER_FONT_BOLD);
				label.setIcon(icon);
				// Text is placed to the left of the icon with a gap of 5 pixels.
				label.setHorizontalTextPosition(JLabel.LEFT);
				label.setVerticalTextPosition(JLabel.CENTER);
				label.setIconTextGap(5);
			}
			return label;
		}
	}

	/**
	 * Exposes the view model grid as seven columns whose positions come from GuiConfig; each
	 * configured index must lie in 0 to 6 and be distinct, or the header array below cannot hold
	 * them all.
	 */
	private class TransactionsTableModel extends AbstractTableModel {

		private final int ICON_COLUMN = GuiConfig.getInstance().ICON_COLUMN_INDEX;
		private final int DATE_COLUMN = GuiConfig.getInstance().DATE_COLUMN_INDEX;
		private final int PAYEE_COLUMN = GuiConfig.getInstance().PAYEE_COLUMN_INDEX;
		private final int CATEGORY_COLUMN = GuiConfig.getInstance().CATEGORY_COLUMN_INDEX;
		private final int AMOUNT_COLUMN = GuiConfig.getInstance().AMOUNT_COLUMN_INDEX;
		private final int CURRENT_BALANCE_COLUMN = GuiConfig.getInstance().CURRENT_BALANCE_COLUMN_INDEX;
		private final int COMMENT_COLUMN = GuiConfig.getInstance().COMMENT_COLUMN_INDEX;

		/**
		 * The length of this array is the column count the table reports.
		 */
		private String[] headers = new String[7];
		/**
		 * Replaced in initGUI and refresh by the list the view model returns; the empty list only
		 * covers the time before that.
		 */
		private List<TransactionViewModel.Row> grid = new ArrayList<TransactionViewModel.Row>();

		private TransactionsTableModel() {
			// The icon column has an empty header text.
			headers[ICON_COLUMN] = "";
			headers[DATE_COLUMN] = bundle.getString("TransactionsTable.dateHeader.text");
			headers[PAYEE_COLUMN] = bundle.getString("TransactionsTable.payeeHeader.text");
			headers[CATEGORY_COLUMN] = bundle.getString("TransactionsTable.categoryHeader.text");
			headers[AMOUNT_COLUMN] = bundle.getString("TransactionsTable.amountHeader.text");
			headers[CURRENT_BALANCE_COLUMN] = bundle.getString("TransactionsTable.balanceHeader.text");
			headers[COMMENT_COLUMN] = bundle.getString("TransactionsTable.commentHeader.text");
		}

		/**
		 * Declares the value type of each column; getValueAt returns values of these types for
		 * every column.
		 */
		@Override
		public Class<?> getColumnClass(int column) {
			if (column == ICON_COLUMN) {
				return ImageIcon.class;
			}
			if (column == DATE_COLUMN) {
				return java.util.Date.class;
			}
			else if (column == AMOUNT_COLUMN || column == CURRENT_BALANCE_COLUMN) {
				return BigDecimal.class;
			}
			else {
				return String.class;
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
		public int getColumnCount() {
			return headers.length;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			TransactionViewModel.Row row = grid.get(rowIndex);
			if (columnIndex == ICON_COLUMN) {
				// Shows the arrow for recurrent rows and for rows that were recurrent; other rows
				// get null, which leaves the icon cell empty.
				return (row.getClassType().equals(RecurrentTransaction.class) || row.wasRecurrent()) ? arrowIcon : null;
			}
			if (columnIndex == DATE_COLUMN) {
				return row.getDate();
			}
			if (columnIndex == PAYEE_COLUMN) {
				return row.getPayee();
			}
			if (columnIndex == CATEGORY_COLUMN) {
				return row.getCategory();
			}
			if (columnIndex == AMOUNT_COLUMN) {
				return row.getAmount();
			}
			if (columnIndex == CURRENT_BALANCE_COLUMN) {
				return row.getBalance();
			}
			if (columnIndex == COMMENT_COLUMN) {
				return row.getComment();
			}
			// Any index outside the configured columns gives null.
			return null;
		}
	}

	/**
	 * Renders every column of the table; the signs, transfer texts and colors need the whole row,
	 * so it reads the row object from the grid besides the cell value.
	 */
	private class TextCellRenderer extends DefaultTableCellRenderer {

		private String transferFrom;
		private String transferTo;

		private TextCellRenderer() {
			// Localized prefixes used in the payee column for transfers.
			transferFrom = bundle.getString("TransactionsTable.transferFrom.text");
			transferTo = bundle.getString("TransactionsTable.transferTo.text");
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex,
				int columnIndex) {
			// The row is converted to its model index because the grid is in model order.
			int row = convertRowIndexToModel(rowIndex);
			int column = convertColumnIndexToModel(columnIndex);

			TransactionViewModel.Row rowObj = tableModel.grid.get(row);

			// Black text and the plain font are reset first, because the same renderer instance
			// draws every cell of its column.
			setForeground(Color.BLACK);
			setFont(Fonts.TABLE_CELL_FONT_12);

			if (column == tableModel.ICON_COLUMN) {
				setIcon((value != null ? (ImageIcon) value : null));
			}
			else if (column == tableModel.DATE_COLUMN) {
				setText(dateFormat.format((java.util.Date) value));
			}
			else if (column == tableModel.PAYEE_COLUMN) {
				// Transfer message
				if (rowObj.getTransactionType().equals(TransactionTypes.TRANSFER)) {
					if (transactionViewModel.getAccount().equals(rowObj.getToAccount())) {
						setText(transferFrom + " " + rowObj.getAccount().getName());
					}
					else {
						setText(transferTo + " " + rowObj.getToAccount().getName());
					}
				}
				else {
					setText((String) value);
				}
			}
			else if (column == tableModel.AMOUNT_COLUMN) {
				setFont(Fonts.TABLE_CELL_FONT_BOLD_12);

				// The sign is added from the transaction type, not from the number: a withdrawal
				// gets the format's minus sign and a space, a deposit gets a plus, and a transfer
				// gets a plus only when the viewed account is its target. A zero amount is shown
				// without any sign.
				BigDecimal amount = (BigDecimal) value;
				TransactionTypes type = rowObj.getTransactionType();

				String formattedAmount = decimalFormat.format(amount);
				if (amount.signum() != 0) {
					if (type.equals(TransactionTypes.WITHDRAWAL)) {
						setText(decimalFormat.getDecimalFormatSymbols().getMinusSign() + " " + formattedAmount);
					}
					else if (type.equals(TransactionTypes.DEPOSIT)) {
						setText("+ " + formattedAmount);
					}
					else if (type.equals(TransactionTypes.TRANSFER)) {
						if (transactionViewModel.getAccount().equals(rowObj.getToAccount())) {
							setText("+ " + formattedAmount);
						}
						else {
							setText(decimalFormat.getDecimalFormatSymbols().getMinusSign() + " " + formattedAmount);
						}
					}
				}
				else {
					setText(formattedAmount);
				}
			}
			else if (column == tableModel.CURRENT_BALANCE_COLUMN) {
				setFont(Fonts.TABLE_CELL_FONT_BOLD_12);

				// The balance is shown as formatted, with the format supplying any minus sign.
				BigDecimal currentBalance = (BigDecimal) value;
				setText(decimalFormat.format(currentBalance));
			}
			else {
				if (value instanceof String) {
					setText((String) value);
				} else {
					setText("");
				}
			}

			// Numbers are right aligned with 10 pixels of right padding and text is left aligned
			// with 10 pixels of left padding; the icon and date columns are centered.
			if (column == tableModel.ICON_COLUMN || column == tableModel.DATE_COLUMN) {
				setHorizontalAlignment(JLabel.CENTER);
			}
			else if (column == tableModel.AMOUNT_COLUMN || column == tableModel.CURRENT_BALANCE_COLUMN) {
				setHorizontalAlignment(JLabel.RIGHT);
				setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
			}
			else {
				setHorizontalAlignment(JLabel.LEFT);
				setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
			}

			// Selected rows are gray; other rows take the color of their status.
			if (isSelected) {
				setBackground(Color.GRAY);
			}
			else {
				if (rowObj.getStatus().equals(Transaction.Status.EXECUTED)) {
					setBackground(EXECUTED_COLOR);
				}
				else if (rowObj.getStatus().equals(Transaction.Status.TO_BE_EXECUTED_IN_FUTURE)) {
					setBackground(NOT_EXPIRED_NOT_EXECUTED_COLOR);
				}
				else if (rowObj.getStatus().equals(Transaction.Status.TO_BE_EXECUTED_TODAY)) {
					setBackground(NOT_EXPIRED_TODAY_COLOR);
				}
				else if (rowObj.getStatus().equals(Transaction.Status.EXPIRED)) {
					setBackground(EXPIRED_NOT_EXECUTED_COLOR);
				}
			}

			if (isSelected) {
				setForeground(Color.WHITE);
			}
			else {
				// Expired rows get white text, overriding the amount colors, to stay readable on
				// the red background.
				if (rowObj.getStatus().equals(Transaction.Status.EXPIRED)) {
					setForeground(Color.WHITE);
				}
				else if (column == tableModel.AMOUNT_COLUMN) {
					BigDecimal amount = (BigDecimal) value;
					// Text color depends on transaction type (including transfer)
					if (amount.signum() != 0 && rowObj.getTransactionType().equals(TransactionTypes.DEPOSIT)) {
						setForeground(POSITIVE_NUMBER_COLOR);
					}
					else if (amount.signum() != 0 && rowObj.getTransactionType().equals(TransactionTypes.WITHDRAWAL)) {
						setForeground(NEGATIVE_NUMBER_COLOR);
					}
					else if (amount.signum() != 0 && rowObj.getTransactionType().equals(TransactionTypes.TRANSFER)) {
						if (transactionViewModel.getAccount().equals(rowObj.getAccount())) {
							setForeground(NEGATIVE_NUMBER_COLOR);
						}
						else {
							setForeground(POSITIVE_NUMBER_COLOR);
						}
					}
				}
				else if (column == tableModel.CURRENT_BALANCE_COLUMN) {
					BigDecimal currentBalance = (BigDecimal) value;
					// Negative balances are red and positive ones green; a zero balance keeps the
					// black set at the start.
					if (currentBalance.signum() < 0) {
						setForeground(NEGATIVE_NUMBER_COLOR);
					}
					else if (currentBalance.signum() > 0) {
						setForeground(POSITIVE_NUMBER_COLOR);
					}
				}
				else {
					setForeground(Color.BLACK);
				}
			}
			return this;
		}
	}

	/**
	 * Draws a Boolean cell value as a centered check box with the same status backgrounds and the
	 * same gray selection as the text cells.
	 */
	private class CheckBoxRenderer extends JCheckBox implements TableCellRenderer {

		public CheckBoxRenderer() {
			setHorizontalAlignment(JCheckBox.CENTER);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex,
				int columnIndex) {
			int row = convertRowIndexToModel(rowIndex);
			convertColumnIndexToModel(columnIndex);

			TransactionViewModel.Row rowObj = tableModel.grid.get(row);

			setForeground(Color.BLACK);
			if (isSelected) {
				setBackground(Color.GRAY);
			}
			else {
				if (rowObj.getStatus().equals(Transaction.Status.EXECUTED)) {
					setBackground(EXECUTED_COLOR);
				}
				else if (rowObj.getStatus().equals(Transaction.Status.TO_BE_EXECUTED_IN_FUTURE)) {
					setBackground(NOT_EXPIRED_NOT_EXECUTED_COLOR);
				}
				else if (rowObj.getStatus().equals(Transaction.Status.TO_BE_EXECUTED_TODAY)) {
					setBackground(NOT_EXPIRED_TODAY_COLOR);
				}
				else if (rowObj.getStatus().equals(Transaction.Status.EXPIRED)) {
					setBackground(EXPIRED_NOT_EXECUTED_COLOR);
					// White text on the red expired background, as in the text renderer.
					setForeground(Color.WHITE);
				}
			}

			// A null value is shown as unchecked.
			boolean cleared = value != null && ((Boolean) value).booleanValue();

			setSelected(cleared);
			return this;
		}

	}

}
