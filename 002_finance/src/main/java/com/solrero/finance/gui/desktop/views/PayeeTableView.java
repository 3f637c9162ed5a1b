/*
 * Builds a year summary panel: a header-only payee table on top, and below it a scrolling stack of
 * income, expenses and summary section tables, each with a title, info icon and tooltip. The
 * YearSummary model is shared by reference with the section tables, the details popup and the
 * summary toggle, which flips its overall flag and then calls refreshTables. The column indices
 * fixed in the constructor are read by the header renderer, the payee table and getItemAt to map
 * cells to month values. A viewport listener keeps a spacer beside the header table sized like the
 * vertical scrollbar.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.AppContext;
import com.solrero.finance.gui.common.models.MonthValue;
import com.solrero.finance.gui.common.models.Summary;
import com.solrero.finance.gui.common.models.YearSummary;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.BasePanel2;
import com.solrero.finance.gui.desktop.components.BasePanel3;
import com.solrero.finance.gui.desktop.components.DialogUtils;
import com.solrero.finance.gui.desktop.components.FormButton;
import com.solrero.finance.gui.desktop.components.FormMenuItem;
import com.solrero.finance.gui.desktop.components.FormScrollPane;
import com.solrero.finance.gui.desktop.components.IconLabel;
import com.solrero.finance.gui.desktop.components.SizeMode;
import com.solrero.finance.gui.desktop.components.TextLabel;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.finance.gui.desktop.resources.images.ImageResourceLoader;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

import net.miginfocom.swing.MigLayout;

public final class PayeeTableView extends BasePanel2 {

    /**
     * Holds the shared summary data. Section tables, the details form and the toggle listener all
     * read it through this field, so it is assigned before any of them is built.
     */
    YearSummary model = null;
    // locale resource
    ResourceBundle bundle = Main.getConfig().getBundle();
    private static final Font titleFont = Fonts.titleFont;
    private static final Font cellFont = Fonts.cellFont;
    // colors used
    static final Color darkGrayColor = new Color(80, 80, 80);
    static final Color selectionColor = new Color(220, 220, 255);
    private static final Color titleColor = new Color(0, 0, 80);
    static final Color greenColor = new Color(00, 94, 39);
    static final Color redColor = new Color(200, 00, 00);
    static final Color lightGreenColor = new Color(146, 208, 80);
    static final Color amberColor = new Color(255, 198, 26);
    static final Color purpleColor = new Color(215, 166, 215);
    // number formatting for amounts
    DecimalFormat decimalFormat = null;

    /**
     * A header-only table whose widths and renderers come from columnNames and totalColumn;
     * refreshTables repaints its header.
     */
    PayeeTable payeeTable;

    // height of the table header
    int headerHeight = 25;

    // tabela z sekcją INCOME
    private SectionTable incomeTable;
    // tabela z sekcją EXPENSES
    private SectionTable expensesTable;
    // tabela z sekcją SUMMARY
    private SectionTable summaryTable;

    // nagłówki kolumn
    String[] columnNames = {
        // nagłówek listy płatników 
        bundle.getString("PayeeTableView.payeeHeader.text"),
        // nazwy miesięcy dla bieżącego locale
        DateFormatSymbols.getInstance(Main.getConfig().getLocale()).getMonths()[0],
        DateFormatSymbols.getInstance(Main.getConfig().getLocale()).getMonths()[1],
        DateFormatSymbols.getInstance(Main.getConfig().getLocale()).getMonths()[2],
        DateFormatSymbols.getInstance(Main.getConfig().getLocale()).getMonths()[3],
        DateFormatSymbols.getInstance(Main.getConfig().getLocale()).getMonths()[4],
        DateFormatSymbols.getInstance(Main.getConfig().getLocale()).getMonths()[5],
        DateFormatSymbols.getInstance(Main.getConfig().getLocale()).getMonths()[6],
        DateFormatSymbols.getInstance(Main.getConfig().getLocale()).getMonths()[7],
        DateFormatSymbols.getInstance(Main.getConfig().getLocale()).getMonths()[8],
        DateFormatSymbols.getInstance(Main.getConfig().getLocale()).getMonths()[9],
        DateFormatSymbols.getInstance(Main.getConfig().getLocale()).getMonths()[10],
        DateFormatSymbols.getInstance(Main.getConfig().getLocale()).getMonths()[11],
        // total per calendar year
        bundle.getString("PayeeTableView.totalPerYearHeader.text")
    };

    /**
     * Model column layout: payee at 0, months from 1 onward, and the total right after the last
     * month.
     */
    private final int payeeColumn;
    final int firstMonthColumn;
    final int lastMonthColumn;
    final int totalColumn;

    public PayeeTableView(YearSummary summary) {
        super();

        // layout size
        setLayout(new MigLayout("", "3[grow]3", "0[25][]0"));

        setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));

        // set summary model
        this.model = summary;
        // get decimal format
        decimalFormat = Main.getConfig().getDecimalFormat();

        this.payeeColumn = 0;
        this.firstMonthColumn = 1;
        // With 12 months, lastMonthColumn is 1 - 1 + 12 = 12 and totalColumn is 13. columnNames
        // always has 14 entries, so its last header sits at totalColumn only when getMonthCount
        // returns 12.
        this.lastMonthColumn = this.firstMonthColumn - 1 + model.getMonthCount();
        this.totalColumn = this.lastMonthColumn + 1;
        // The scale is 2 on HiDPI displays and 1 otherwise; it is handed to every IconLabel along
        // with the 23 by 23 size.
        int scaleFactor = AppContext.isHiDpi() ? 2 : 1;
        
        BufferedImage icon = null;
        // If a read throws, the stack trace is printed and icon stays null, and that null is what
        // the three IconLabels receive.
        try {
            icon = ImageIO.read(ImageResourceLoader.class.getResource("info_icon.png"));
            ImageIO.read(ImageResourceLoader.class.getResource("print.png"));
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // The first column grows with the payee table; the second holds the scrollbar spacer
        // label.
        BasePanel2 tablePanel = new BasePanel2(new MigLayout("", "0[grow]0[]0", "0[]0"));
        add(tablePanel, "cell 0 0, grow");

        // tabela płatników
        JScrollPane payeeScroll = new JScrollPane(payeeTable = new PayeeTable(this));
        payeeScroll.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.GRAY));
        tablePanel.add(payeeScroll, "cell 0 0, grow");

        // zmienna pomocnicza reprezentująca suwak
        JLabel lblSuwak = new JLabel();
        // hidemode 3 makes the spacer take no space while hidden, so the header table spans the
        // full width when the sections below show no vertical scrollbar.
        tablePanel.add(lblSuwak, "cell 1 0, alignx right, hidemode 3");

        // panel z pozostałymi tabelami, w scroll panelu
        BasePanel3 tablesPanel = new BasePanel3();
        tablesPanel.setSizeMode(SizeMode.FIT);
        // Three title rows of 25 px, each followed by its table row, with 20 px gaps between
        // sections; cells 0 0 to 0 5 below fill them in order.
        tablesPanel.setLayout(new MigLayout("", "0[grow]0", "10[25]5[]20[25]5[]20[25]5[]"));
        FormScrollPane tablesScroll = new FormScrollPane(tablesPanel);
        tablesScroll.setBorder(BorderFactory.createEmptyBorder());
        // On each viewport change, the listener shows or hides the spacer and sizes it to match
        // the vertical scrollbar.
        tablesScroll.getViewport().addChangeListener(new ViewportChangeListener(this, tablesScroll, lblSuwak));
        add(tablesScroll, "cell 0 1, grow");

        // sekcja INCOME
        TextLabel txtIncome;
        tablesPanel.add(txtIncome = new TextLabel(bundle.getString("PayeeTableView.incomeTitle.text").toUpperCase()), "cell 0 0, alignx left");
        txtIncome.setFont(titleFont);
        txtIncome.setForeground(titleColor);
        txtIncome.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 10));
        // income description icon
        IconLabel infoIncome;
        tablesPanel.add(infoIncome = new IconLabel(icon, 23, 23, scaleFactor),
                "cell 0 0, alignx left");
        // The tooltip text for each icon comes from the locale bundle, like every visible label
        // here.
        DialogUtils.setTooltip(infoIncome, bundle.getString("PayeeTableView.incomeInfoIcon.text"));
        // tabela z sekcją INCOME
        tablesPanel.add(incomeTable = new SectionTable(this, SectionType.INCOME_TABLE),
                "cell 0 1, growx");

        // sekcja EXPENSES
        TextLabel txtExpenses;
        tablesPanel.add(txtExpenses = new TextLabel(bundle.getString("PayeeTableView.expensesTitle.text").toUpperCase()), "cell 0 2, alignx left");
        txtExpenses.setFont(titleFont);
        txtExpenses.setForeground(titleColor);
        txtExpenses.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 10));
        // expenses description icon
        IconLabel infoExpenses;
        tablesPanel.add(infoExpenses = new IconLabel(icon, 23, 23, scaleFactor),
                "cell 0 2, alignx left");
        DialogUtils.setTooltip(infoExpenses, bundle.getString("PayeeTableView.expensesInfoIcon.text"));
        // tabela z sekcją EXPENSES
        tablesPanel.add(expensesTable = new SectionTable(this, SectionType.EXPENSES_TABLE),
                "cell 0 3, growx");

        // sekcja SUMMARY
        TextLabel txtSummary;
        tablesPanel.add(txtSummary = new TextLabel(bundle.getString("PayeeTableView.summaryTitle.text").toUpperCase()), "cell 0 4, alignx left");
        txtSummary.setFont(titleFont);
        txtSummary.setForeground(titleColor);
        txtSummary.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        // summary description icon
        IconLabel infoSummary;
        tablesPanel.add(infoSummary = new IconLabel(icon, 23, 23, scaleFactor),
                "cell 0 4, alignx left");
        DialogUtils.setTooltip(infoSummary, bundle.getString("PayeeTableView.summaryInfoIcon.text"));
        // summary table toggle
        tablesPanel.add(new TextLabel(), "cell 0 4, growx, pushx");
        FormButton btnSummary;
        // The text depends on the model's overall flag, using the same two bundle keys that
        // SummaryToggleListener switches between after each click.
        String summaryText = (model.isShowOverall() ? bundle.getString("PayeeTableView.showOnlyTotal.text") : bundle.getString("PayeeTableView.showWholeSummaryTable.text"));
        btnSummary = new FormButton(summaryText);
        btnSummary.setFont(cellFont);
        btnSummary.setForeground(titleColor);
        btnSummary.addActionListener(new SummaryToggleListener(this, btnSummary));
        tablesPanel.add(btnSummary, "cell 0 4, alignx right, aligny top");
        // tabela z sekcją SUMMARY
        tablesPanel.add(summaryTable = new SectionTable(this, SectionType.SUMMARY_TABLE),
                "cell 0 5, growx");
    }

    /**
     * Maps a view cell of the income or expenses table to its MonthValue. View indices are
     * converted to model indices, and the row picks a Summary from the deposit or withdrawal rows.
     * The month index is column minus firstMonthColumn, so model column 3 gives month 2. Returns
     * null for the summary table, for a row or column of -1, and whenever the lookup throws, as
     * can happen for the payee column, where the month index is -1.
     */
    final MonthValue getItemAt(SectionTable table, int row, int column) {
        if (table.type.equals(SectionType.SUMMARY_TABLE) || row == -1 || column == -1) {
            return null;
        }

        try {
            column = table.convertColumnIndexToModel(column);
            row = table.convertRowIndexToModel(row);

            int monthNum = column - firstMonthColumn;
            // pobiera odpowiedni wiersz z odpowiedniej listy w zależności od tabeli
            Summary sumEntry = null;
            if (table.type.equals(SectionType.INCOME_TABLE)) {
                sumEntry = (Summary) model.getDepositRows().get(row);
            } else if (table.type.equals(SectionType.EXPENSES_TABLE)) {
                sumEntry = (Summary) model.getWithdrawalRows().get(row);
            } else if (table.type.equals(SectionType.SUMMARY_TABLE)) {
                sumEntry = (Summary) model.getOverallRows().get(row);
            }

            return (MonthValue) sumEntry.getMonths().get(monthNum);
        } catch (Exception exe) {
        }

        return null;
    }

    /**
     * Fires a data-changed event on each section model so their cells are reread from the shared
     * YearSummary, then repaints the payee table header. Each section model must extend
     * AbstractTableModel for these casts to succeed.
     */
    public final void refreshTables() {
        ((AbstractTableModel) incomeTable.getModel()).fireTableDataChanged();
        ((AbstractTableModel) expensesTable.getModel()).fireTableDataChanged();
        ((AbstractTableModel) summaryTable.getModel()).fireTableDataChanged();
        payeeTable.getTableHeader().repaint();
    }

    // context menu with a single details entry for the given month value
    final JPopupMenu createDetailsPopup(MonthValue value) {
        JPopupMenu menu = new JPopupMenu();
        FormMenuItem detailsItem = new FormMenuItem();
        menu.add(detailsItem);
        detailsItem.setText(bundle.getString("ForecastViewTableArea.detailsMenuItem.text"));
        // Each call builds a new menu bound to this value; choosing the item opens a DetailsForm
        // through DetailsActionListener.
        detailsItem.addActionListener(new DetailsActionListener(this, value));
        return menu;
    }
}
