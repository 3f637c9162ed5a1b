/*
 * Shows the monthly payee view model's grid as a Swing table with icon, date, amount and comment
 * columns, and lets the user sort, edit, execute and delete the transactions behind the rows. The
 * inner table model reads every value live from monthlyPayeeViewModel.getGrid(), so refresh() only
 * has to fire a data-changed event and repaint the header. Sort state (attribute and direction)
 * lives in the view model and is shared by the header click listener, which changes it and calls
 * sort(), and the header renderer, which reads it to draw the arrow. Mouse handlers map a clicked
 * row back to a Transaction loaded through the DAOs, then open a form, a dialog or a popup for it.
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
import com.solrero.finance.gui.common.models.MonthlyPayeeViewModel;
import com.solrero.finance.gui.common.resources.ValidationMessagesMapper;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.MenuItem;
import com.solrero.finance.gui.desktop.components.Table;
import com.solrero.finance.gui.desktop.dialogs.TransactionOptionDialog;
import com.solrero.finance.gui.desktop.resources.images.ImageResourceLoader;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.finance.gui.desktop.views.forms.MonthlyPayeeViewForm;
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
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class MonthlyPayeeViewTable extends Table implements View {
    private MonthlyPayeeViewForm monthlyPayeeViewForm = null;
    private MonthlyPayeeViewModel monthlyPayeeViewModel = null;
    private MonthlyPayeeViewTableModel tableModel = null;

    private ResourceBundle bundle = null;

    /**
     * Both formats are read from the user config once, when this table instance is built, and are
     * reused by every cell render.
     */
    private DateFormat dateFormat = Main.getUserConfig().getDateFormat();
    private DecimalFormat decimalFormat = Main.getUserConfig().getTransactionDecimalFormat();

    private static final Color GRID_COLOR = new Color(150, 150, 150);
    private static final Color ROW_SELECTED_COLOR = new Color(220, 220, 255);
    /**
     * Used as the text colour, not the background, of amounts on executed deposit rows.
     */
    private static final Color EXECUTED_INCOME_BACKGROUND_COLOR = new Color(58, 105, 0);

    /**
     * Shown in the icon column only for rows whose class type is RecurrentTransaction.
     */
    private ImageIcon arrowIcon;


    public MonthlyPayeeViewTable(MonthlyPayeeViewForm monthlyPayeeViewForm) {
        this.arrowIcon = new ImageIcon(ImageResourceLoader.class.getResource("rounded_arrow_dark.png"));

        this.monthlyPayeeViewForm = monthlyPayeeViewForm;
        // The view model is shared with the form, so sorting here and deleting through it affect
        // what the form shows.
        this.monthlyPayeeViewModel = monthlyPayeeViewForm.getModel();

        this.bundle = Main.getUserConfig().getResourceBundle();

        initGUI();
    }

    private void initGUI() {
        // The model must be set before the loop because the column model and its columns are
        // created from it.
        this.tableModel = new MonthlyPayeeViewTableModel();

        setModel(tableModel);

        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            TableColumn column = getColumnModel().getColumn(i);
            column.setHeaderRenderer(new HeaderCellRenderer());
            // Each column gets its own renderer instances, so state a renderer keeps between calls
            // (icon, border, alignment) stays within that one column.
            column.setCellRenderer(new TextCellRenderer());

            // Only the icon column is fixed: 20 px preferred and 20 px maximum, so it cannot be
            // widened.
            if (i == tableModel.ICON_COLUMN) {
                column.setPreferredWidth(20);
                column.setMaxWidth(20);
            }
        }

        packHeaders(7);

        // A 25 px header height, the same as the row height set below.
        getTableHeader().setPreferredSize(new Dimension(tableHeader.getWidth(), 25));

        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setRowHeight(25);
        setGridColor(GRID_COLOR);

        header.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // The view index is converted to a model index so the checks against DATE_COLUMN
                // and AMOUNT_COLUMN still hold if columns are reordered; a click outside any
                // column gives -1, which stays negative and is ignored.
                int column = MonthlyPayeeViewTable.this.convertColumnIndexToModel(MonthlyPayeeViewTable.this.columnAtPoint(evt.getPoint()));

                if (column < 0) {
                    return;
                }

                boolean isSortAsc = false;
                MonthlyPayeeViewModel.SortableAttributes sortedAttribute = monthlyPayeeViewModel.getSortedAttribute();

                // Clicking the column that is already sorted flips the direction, and clicking the
                // other sortable column starts ascending; for example, with DATE ascending, a date
                // click gives DATE descending, and an amount click gives AMOUNT ascending.
                if (column == tableModel.DATE_COLUMN) {
                    isSortAsc = true;
                    if (sortedAttribute.equals(MonthlyPayeeViewModel.SortableAttributes.DATE)) {
                        isSortAsc = !monthlyPayeeViewModel.isSortedAsc();
                    }
                    sortedAttribute = MonthlyPayeeViewModel.SortableAttributes.DATE;
                }
                else if (column == tableModel.AMOUNT_COLUMN) {
                    isSortAsc = true;
                    if (sortedAttribute.equals(MonthlyPayeeViewModel.SortableAttributes.AMOUNT)) {
                        isSortAsc = !monthlyPayeeViewModel.isSortedAsc();
                    }
                    sortedAttribute = MonthlyPayeeViewModel.SortableAttributes.AMOUNT;
                }
                else {
                    // Icon and comment headers are not sortable, so the model is left as it is.
                    return;
                }

                // Attribute and direction must both be set before sort() runs, and refresh() comes
                // last so the rows and the header arrow show the new order.
                monthlyPayeeViewModel.setSortedAttribute(sortedAttribute);
                monthlyPayeeViewModel.setSortedAsc(isSortAsc);
                monthlyPayeeViewModel.sort();

                refresh();
            }
        });

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // A double-click on a row opens its edit form; clicks that map to no transaction
                // do nothing.
                if (evt.getClickCount() == 2) {
                    Transaction transaction = getTransaction(evt.getPoint());
                    if (transaction == null) {
                        return;
                    }

                    updateTransaction(transaction);
                }
            }

            @Override
            public void mousePressed(MouseEvent evt) {
                // The popup trigger is checked on both press and release because platforms differ
                // on which of the two events reports isPopupTrigger().
                if (evt.isPopupTrigger()) {
                    Transaction transaction = getTransaction(evt.getPoint());
                    if (transaction == null) {
                        return;
                    }

                    createPopupMenu(transaction).show(MonthlyPayeeViewTable.this, evt.getX(), evt.getY());
                }
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                if (evt.isPopupTrigger()) {
                    Transaction transaction = getTransaction(evt.getPoint());
                    if (transaction == null) {
                        return;
                    }

                    createPopupMenu(transaction).show(MonthlyPayeeViewTable.this, evt.getX(), evt.getY());
                }
            }
        });
    }

    private JPopupMenu createPopupMenu(final Transaction transaction) {
        JPopupMenu popupMenu = new JPopupMenu();

        // Execute is offered only for transactions not yet executed, while edit and delete are
        // always added.
        if (!transaction.isExecuted()) {
            MenuItem executeMenuItem = new MenuItem();
            popupMenu.add(executeMenuItem);
            executeMenuItem.setText(bundle.getString("MonthlyPayeeViewTable.executeMenuItem.text"));
            executeMenuItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    executeTransaction(transaction);
                }
            });
        }

        MenuItem editMenuItem = new MenuItem();
        popupMenu.add(editMenuItem);
        editMenuItem.setText(bundle.getString("MonthlyPayeeViewTable.editMenuItem.text"));
        editMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                updateTransaction(transaction);
            }
        });

        MenuItem deleteMenuItem = new MenuItem();
        popupMenu.add(deleteMenuItem);
        deleteMenuItem.setText(bundle.getString("MonthlyPayeeViewTable.deleteMenuItem.text"));
        deleteMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                deleteTransaction(transaction);
            }
        });

        return popupMenu;
    }

    private void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            return;
        }

        // Execution needs no occurrence selection, so null is passed where updates pass the
        // dialog's choice.
        TransactionForm transactionForm = new TransactionForm(transaction, transaction.getAccount(), Main.getMainWindow(), FormMode.EXECUTE_TRANSACTION, null, Main.getUserConfig());
        transactionForm.init();
    }

    private void updateTransaction(Transaction transaction) {
        if (transaction == null) {
            return;
        }

        // For recurrent transactions the user first picks which occurrences the change applies to;
        // a null selection means the dialog was dismissed and nothing is edited.
        RecurrentTransaction.TransactionsSelection selection = null;
        if (transaction instanceof RecurrentTransaction) {
            TransactionOptionDialog dialog = new TransactionOptionDialog(Main.getMainWindow(), FormMode.UPDATE_RECURRENT_TRANSACTION, Main.getUserConfig());
            dialog.init();

            selection = dialog.getSelection();
            if (selection == null) {
                return;
            }
        }

        // Executed is checked first, so an executed recurrent transaction opens in
        // UPDATE_EXECUTED_TRANSACTION mode even though its selection was still asked for above.
        FormMode mode;
        if (transaction.isExecuted()) {
            mode = FormMode.UPDATE_EXECUTED_TRANSACTION;
        }
        else if (transaction instanceof RecurrentTransaction) {
            mode = FormMode.UPDATE_RECURRENT_TRANSACTION;
        }
        else {
            mode = FormMode.UPDATE_SIMPLE_TRANSACTION;
        }

        TransactionForm transactionForm = new TransactionForm(transaction, transaction.getAccount(), Main.getMainWindow(), mode, selection, Main.getUserConfig());
        transactionForm.init();
    }

    private void deleteTransaction(Transaction transaction) {
        if (transaction == null) {
            return;
        }

        // As with updates, a recurrent deletion needs an occurrence selection, and a dismissed
        // dialog cancels it.
        RecurrentTransaction.TransactionsSelection selection = null;
        if (transaction instanceof RecurrentTransaction) {
            TransactionOptionDialog dialog = new TransactionOptionDialog(Main.getMainWindow(), FormMode.DELETE, Main.getUserConfig());
            dialog.init();

            selection = dialog.getSelection();
            if (selection == null) {
                return;
            }
        }

        try {
            // After a successful delete the whole form is refreshed and the app-wide event
            // aggregator is notified, in that order.
            monthlyPayeeViewModel.deleteTransaction(transaction, selection);

            monthlyPayeeViewForm.refresh();

            Main.getGuiEventAggregator().notifyTransactionsStateChanged();
        }
        catch (ValidationException e) {
            // Validation failures are turned into user messages through the mapper and shown in a
            // dialog over the main window.
            JOptionPane.showMessageDialog(Main.getMainWindow(), ValidationMessagesMapper.getValidationMessages(Main.getUserConfig(), e.getValidationFails()));
        }
        catch (DataSourceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null whenever the point maps to no usable row; any exception, such as get(-1) when
     * rowAtPoint finds no row, is swallowed, and callers treat null as "do nothing".
     */
    private Transaction getTransaction(Point point) {
        Transaction transaction = null;

        try {
            MonthlyPayeeViewModel.Row row = monthlyPayeeViewModel.getGrid().get(convertRowIndexToModel(rowAtPoint(point)));

            // The row stores only its class type and id, so the full transaction is fetched from
            // the DAO that matches the type; rows of any other type give null.
            if (row.getClassType().equals(SimpleTransaction.class)) {
                transaction = DaoFactory.getSimpleTransactionDao(Main.getUserConfig()).getTransaction(row.getId());
            }
            else if (row.getClassType().equals(RecurrentTransaction.class)) {
                transaction = DaoFactory.getRecurrentTransactionDao(Main.getUserConfig()).getRecurrentTransaction(row.getId().intValue());
                // The recurrent DAO takes an int id, and the row's date is stamped as the planned
                // date so the loaded transaction carries the date of the clicked row.
                transaction.setPlannedDate(row.getDate());
            }
        }
        catch (Exception e) {}

        return transaction;
    }

    public void refresh() {
        // Asks the table to re-read every row and cell from the grid, which may have changed size
        // or order.
        tableModel.fireTableDataChanged();

        // The header is repainted too so the renderer redraws the sort arrow for the current
        // attribute and direction.
        getTableHeader().repaint();
    }

    /**
     * Read-only model over the view model's grid, with four columns, 0 to 3; the column count
     * comes from the headers array, whose icon header is an empty string.
     */
    private class MonthlyPayeeViewTableModel extends AbstractTableModel {
        private String[] headers;

        private final int ICON_COLUMN = 0;
        private final int DATE_COLUMN = 1;
        private final int AMOUNT_COLUMN = 2;
        private final int COMMENT_COLUMN = 3;

        private MonthlyPayeeViewTableModel() {
            this.headers = new String[]{"", bundle.getString("MonthlyPayeeViewTable.dateHeader.text"), bundle.getString("MonthlyPayeeViewTable.amountHeader.text"),
                                        bundle.getString("MonthlyPayeeViewTable.commentHeader.text")};
        }

        /**
         * The declared classes match the values getValueAt returns, and an unknown index gives
         * null.
         */
        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex == ICON_COLUMN) {
                return ImageIcon.class;
            }
            else if (columnIndex == DATE_COLUMN) {
                return Date.class;
            }
            else if (columnIndex == AMOUNT_COLUMN) {
                return BigDecimal.class;
            }
            else if (columnIndex == COMMENT_COLUMN) {
                return String.class;
            }

            return null;
        }

        public String getColumnName(int column) {
            return headers[column];
        }

        public int getRowCount() {
            // Read live on each call, so no copy of the grid is kept here.
            return monthlyPayeeViewModel.getGrid().size();
        }

        public Object getValueAt(int row, int col) {
            MonthlyPayeeViewModel.Row tableRow = monthlyPayeeViewModel.getGrid().get(row);

            if (col == ICON_COLUMN) {
                // Non-recurrent rows return null, which leaves the icon cell empty.
                return tableRow.getClassType().equals(RecurrentTransaction.class) ? arrowIcon : null;
            }
            else if (col == DATE_COLUMN) {
                return tableRow.getDate();
            }
            else if (col == AMOUNT_COLUMN) {
                return tableRow.getAmount();
            }
            else if (col == COMMENT_COLUMN) {
                return tableRow.getComment();
            }

            return null;
        }

        public int getColumnCount() {
            return headers.length;
        }
    }

    /**
     * Starts from the header's default renderer to keep the look-and-feel style, then forces bold
     * centred text and adds a sort arrow to the model column that matches the sorted attribute.
     */
    private class HeaderCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column) {
            int modelColumn = convertColumnIndexToModel(column);

            JLabel label = (JLabel) getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, object, isSelected, hasFocus, row, column);

            // Header values that are not strings are shown as blank text.
            label.setText(object == null || !(object instanceof String) ? "" : (String) object);
            label.setFont(Fonts.STANDARD_FONT_13_BOLD);

            label.setHorizontalAlignment(JLabel.CENTER);

            Icon icon = null;

            MonthlyPayeeViewModel.SortableAttributes sortedAttribute = monthlyPayeeViewModel.getSortedAttribute();
            if ((sortedAttribute.equals(MonthlyPayeeViewModel.SortableAttributes.DATE) && modelColumn == tableModel.DATE_COLUMN) ||
                (sortedAttribute.equals(MonthlyPayeeViewModel.SortableAttributes.AMOUNT) && modelColumn == tableModel.AMOUNT_COLUMN)) {
                if (monthlyPayeeViewModel.isSortedAsc()) {
                    // UIManager returns null if the look and feel defines no such icon, and then
                    // no arrow is drawn.
                    icon = UIManager.getIcon("Table.ascendingSortIcon");
                }
                else {
                    icon = UIManager.getIcon("Table.descendingSortIcon");
                }
            }

            if (icon != null) {
                label.setIcon(icon);
                // The text is placed to the left of the arrow, vertically centred, with a 5 px
                // gap.
                label.setHorizontalTextPosition(JLabel.LEFT);
                label.setVerticalTextPosition(JLabel.CENTER);
                label.setIconTextGap(5);
            }

            return label;
        }
    }

    private class TextCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column) {
            // Row and column are converted to model indices so the grid lookup and the column
            // checks refer to the model's layout.
            row = convertRowIndexToModel(row);
            column = convertColumnIndexToModel(column);

            MonthlyPayeeViewModel.Row tableRow = monthlyPayeeViewModel.getGrid().get(row);

            setFont(Fonts.TABLE_CELL_FONT_11);

            // The casts rely on getValueAt returning ImageIcon, Date and BigDecimal for these
            // columns; values are formatted with the user's date and decimal formats.
            if (column == tableModel.ICON_COLUMN) {
                setIcon((ImageIcon) object);
            }
            else if (column == tableModel.DATE_COLUMN) {
                setText(dateFormat.format((Date) object));
            }
            else if (column == tableModel.AMOUNT_COLUMN) {
                setText(decimalFormat.format((BigDecimal) object));
            }
            else if (object instanceof String) {
                setText((String) object);
            }
            else {
                setText("");
            }

            // Dates are centred; amounts are right-aligned in bold with a 10 px right padding;
            // comments are left-aligned with a 10 px left padding.
            if (column == tableModel.DATE_COLUMN) {
                setHorizontalAlignment(JLabel.CENTER);
            }
            else if (column == tableModel.AMOUNT_COLUMN) {
                setHorizontalAlignment(JLabel.RIGHT);
                setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
                setFont(Fonts.TABLE_CELL_FONT_BOLD_11);
            }
            else if (column == tableModel.COMMENT_COLUMN) {
                setHorizontalAlignment(JLabel.LEFT);
                setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
            }

            // Every call sets the background, because the renderer instance is reused for all
            // cells of its column.
            if (isSelected) {
                setBackground(ROW_SELECTED_COLOR);
            }
            else {
                setBackground(Color.WHITE);
            }

            // Only amounts on executed rows are coloured, using the executed-income colour for
            // deposits and red for withdrawals; every other cell is drawn in black.
            if (column == tableModel.AMOUNT_COLUMN && tableRow.isExecuted()) {
                if (tableRow.getType().equals(TransactionTypes.DEPOSIT)) {
                    setForeground(EXECUTED_INCOME_BACKGROUND_COLOR);
                }
                else if (tableRow.getType().equals(TransactionTypes.WITHDRAWAL)) {
                    setForeground(Color.RED);
                }
            }
            else {
                setForeground(Color.BLACK);
            }

            return this;
        }
    }
}
