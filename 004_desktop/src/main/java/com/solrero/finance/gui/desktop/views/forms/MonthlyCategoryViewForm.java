/*
 * Shows one category or subcategory for one month in a dialog: a table of its transactions and,
 * when the model says a budget applies, a second column of bar charts. The charts compare the
 * monthly amount, the budget limit and their difference. The constructor builds a
 * MonthlyCategoryViewModel from the clicked cell and the parent view's filter, registers the form
 * for transaction and budget change events, then lays out the widgets from the model's values.
 * Both change callbacks call refresh(). dispose() unregisters the form from the GUI aggregator and
 * the model from the model aggregator before closing.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.Application;
import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.budget.bo.Budget;
import com.solrero.finance.core.budget.bo.BudgetTypes;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.transaction.bo.TransactionTypes;
import com.solrero.finance.gui.common.models.CategoryViewModel;
import com.solrero.finance.gui.common.models.MonthlyCategoryViewModel;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.Button;
import com.solrero.finance.gui.desktop.components.Form;
import com.solrero.finance.gui.desktop.components.GradientPanel;
import com.solrero.finance.gui.desktop.components.ImageComponent;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.components.Panel;
import com.solrero.finance.gui.desktop.components.ToolTip;
import com.solrero.finance.gui.desktop.dialogs.BudgetDeleteOptionDialog;
import com.solrero.finance.gui.desktop.events.GuiBudgetListener;
import com.solrero.finance.gui.desktop.events.GuiTransactionListener;
import com.solrero.finance.gui.desktop.resources.images.ImageResourceLoader;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.finance.gui.desktop.views.MonthlyCategoryViewTable;
import com.solrero.util.math.Percentage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * Both listener interfaces are answered the same way, by calling refresh(), so any transaction or
 * budget change rebuilds the view from the model.
 */
public class MonthlyCategoryViewForm extends Form implements GuiTransactionListener, GuiBudgetListener {
    /**
     * Two-stop gradient for bars. Index 0 is the top colour and index 1 the bottom colour in
     * ChartRow's paint, so every range array must hold exactly these two entries. The array is
     * static and shared by all instances.
     */
    private static Color[]                  rangeGreen                  = new Color[2];

    static {
        rangeGreen[0] = new Color(0, 200, 0);
        rangeGreen[1] = new Color(0, 110, 0);
    }

    /**
     * Red gradient, used for withdrawal amounts, for expenses over budget and for income not
     * reached.
     */
    private static Color[]                  rangeRed                    = new Color[2];

    static {
        rangeRed[0] = new Color(255, 0, 0);
        rangeRed[1] = new Color(130, 0, 0);
    }

    /**
     * Blue gradient, used only for the budget limit bar.
     */
    private static Color[]                  rangeDarkBlue               = new Color[2];

    static {
        rangeDarkBlue[0] = new Color(20, 145, 255);
        rangeDarkBlue[1] = new Color(0, 64, 128);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // //////////// FIELDS
    // ////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * View's model
     */
    private MonthlyCategoryViewModel        monthlyCategoryViewModel    = null;

    /**
     * Title fonts and colours shared by captions and buttons. TITLE_FONT_15 is for column and
     * window headings, TITLE_FONT_13 for captions inside the budget panel.
     */
    private static final Font               TITLE_FONT_13               = Fonts.STANDARD_FONT_13_BOLD;
    private static final Font               TITLE_FONT_15               = Fonts.STANDARD_FONT_15_BOLD;
    private static final Color              TITLE_COLOR                 = new Color(0, 0, 80);
    /**
     * Text colours for the difference amount: green when the budget outcome is favourable, red
     * when expenses exceed the budget or income falls short.
     */
    private static final Color              POSITIVE_NUMBER_COLOR       = new Color(0, 94, 39);
    private static final Color              NEGATIVE_NUMBER_COLOR       = new Color(200, 0, 0);

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // //////////// CONSTRUCTORS
    // ////////////////////////////////////////////////////////////////////////////////////////////////
    public MonthlyCategoryViewForm(CategoryViewModel.CategorySubcategoryCell cell, CategoryViewModel categoryViewModel, Window parent,
            UserConfig config) {
        // Order matters here. The model must exist before initComponents runs, since every widget
        // reads its text and numbers from it. The two listeners added below stay registered until
        // dispose removes them.
        super(parent, null, config);
        // creates model
        monthlyCategoryViewModel = new MonthlyCategoryViewModel(cell, categoryViewModel.getFilter(), config, Main.getModelEventAggregator());
        // sets form resizable
        setResizable(true);
        // sets modality type
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        // registers form as transaction listener for transactions state
        // changes events
        Main.getGuiEventAggregator().addTransactionListener(this);
        // registers form as budget listener for budgets state changes events
        Main.getGuiEventAggregator().addBudgetListener(this);
        // initializes form components
        initComponents();
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // //////////// METHODS
    // ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void initComponents() {
        // check if budget panel should be included in form
        boolean includeBudget = monthlyCategoryViewModel.isIncludedBudget();
        // sets title
        setTitle(monthlyCategoryViewModel.getMonthAndYear());
        // sets size
        setSize(includeBudget ? 650 : 350, includeBudget ? 430 : 350);
        // With a budget the dialog is set to 650 by 430 pixels so that two columns fit. Without
        // one it is 350 by 350 and holds only the table column. mainPanel is assigned here, not
        // declared in this class.
        mainPanel = new GradientPanel(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        add(mainPanel, BorderLayout.CENTER);

        // creates north panel
        if (includeBudget) {
            // The heading row exists only in the budget layout. It repeats the month and year from
            // the window title, prefixed with the category or subcategory name.
            Panel northPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
            northPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
            mainPanel.add(northPanel, BorderLayout.NORTH);
            Label monthTitle = new Label(monthlyCategoryViewModel.getCategoryOrSubcategoryName() + " : " + monthlyCategoryViewModel.getMonthAndYear());
            monthTitle.setFont(TITLE_FONT_15);
            monthTitle.setForeground(Color.BLACK);
            northPanel.add(monthTitle);
        }

        // creates content panel
        Panel contentPanel = new Panel(includeBudget ? new MigLayout("", "0[50%]20[50%]0", "0[]15[]0") : new MigLayout("", "0[100%]0", "0[]15[]0"));
        // MigLayout grid. In the budget layout there are two 50% columns with a 20 px gap;
        // otherwise there is a single 100% column. Both variants have two rows with a 15 px gap:
        // row 0 holds the titles and row 1 the content, which the cell constraints below rely on.
        mainPanel.add(contentPanel, BorderLayout.CENTER);

        // *****************************************
        // PANEL FOR TABLE
        // ****************************************
        {
            // creates label with 'Table' title
            Label tableTitle = new Label(bundle.getString("MonthlyCategoryViewForm.tableTitle.text"));
            // Table title goes in column 0, row 0, centred above the table.
            tableTitle.setFont(TITLE_FONT_15);
            tableTitle.setForeground(TITLE_COLOR);
            contentPanel.add(tableTitle, "cell 0 0, alignx center");
            // creates panel for table and add it to content panel
            Panel tablePanel = new Panel(new BorderLayout());
            // creates table for transactions
            MonthlyCategoryViewTable table = new MonthlyCategoryViewTable(this);
            // The table is built with the form itself as its argument, and it is wrapped in a
            // scroll pane so that long transaction lists scroll inside the fixed dialog size.
            JScrollPane tableScrollPane = new JScrollPane(table);
            tableScrollPane.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
            // sets viewport background
            tableScrollPane.getViewport().setBackground(new Color(245, 245, 255));
            // ads table scroll pane to table panel
            tablePanel.add(tableScrollPane);
            // grow makes the table fill the whole of column 0, row 1.
            contentPanel.add(tablePanel, "cell 0 1,grow");
        }

        // Budget column, built only when the model includes a budget for this cell.
        if (includeBudget) {
            // *****************************************
            // PANEL FOR BUDGET VIEW
            // ****************************************
            // creates label with 'Budget' title
            Label budgetGraphTitle = new Label(monthlyCategoryViewModel.getBudgetType().equals(BudgetTypes.INCOME) ? bundle
                    .getString("MonthlyCategoryViewForm.incomeBudgetTitle.text") : (monthlyCategoryViewModel.getBudgetType().equals(BudgetTypes.EXPENSE) ? bundle
                            .getString("MonthlyCategoryViewForm.expenseBudgetTitle.text") : ""));
            // The title was chosen by budget type: INCOME and EXPENSE each have their own bundle
            // text, and any other type gives an empty label.
            budgetGraphTitle.setFont(TITLE_FONT_15);
            budgetGraphTitle.setForeground(TITLE_COLOR);
            contentPanel.add(budgetGraphTitle, "cell 1 0, alignx center");
            // creates image (budget type information icon)
            int imageScale = Application.isRetina() ? 2 : 1;
            // The icon is 23 by 23 logical pixels. imageScale is 2 on retina displays and 1
            // elsewhere, and is passed to ImageComponent along with the size.
            int infoIconSize = 23;
            BufferedImage infoIcon = null;
            // If reading the resource fails, the stack trace is printed and infoIcon stays null,
            // and it is still passed to ImageComponent below.
            try {
                infoIcon = ImageIO.read(ImageResourceLoader.class.getResource("info_icon.png"));
            } catch (IOException exc) {
                exc.printStackTrace();
            }
            ImageComponent budgetTypeInfoIcon = new ImageComponent(infoIcon, infoIconSize, infoIconSize, imageScale);
            // The tooltip text follows the same three-way choice as the title: income text,
            // expense text, or empty for other budget types.
            ToolTip.createToolTip(budgetTypeInfoIcon, monthlyCategoryViewModel.getBudgetType().equals(BudgetTypes.INCOME) ? bundle
                    .getString("MonthlyCategoryViewForm.incomeBudgetInfoIcon.text") : (monthlyCategoryViewModel.getBudgetType().equals(BudgetTypes.EXPENSE)
                    ? bundle.getString("MonthlyCategoryViewForm.expenseBudgetInfoIcon.text") : ""));
            // Placed in the same cell 1 0 as the budget title, so the icon and the title share
            // that grid cell.
            contentPanel.add(budgetTypeInfoIcon, "cell 1 0, alignx center");
            // creates panel for budget with vertical box layout and add it to
            // content panel
            BudgetPanel budgetPanel = new BudgetPanel();
            // growx stretches the panel across column 1; aligny top keeps it at the top when the
            // table column is taller.
            contentPanel.add(budgetPanel, "cell 1 1, growx, aligny top");
        }
    }

    /**
     * Exposes the form's model to callers that hold the form.
     */
    public MonthlyCategoryViewModel getModel() {
        return monthlyCategoryViewModel;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // //////////// INNER CLASSES
    // ////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Panel showing monthly amount, budget limit and their difference as bar
     * charts
     */
    private class BudgetPanel extends Panel {

        /**
         * Stacks its rows vertically in this order: total caption and bar, limit caption and bar
         * (or a no-budget notice), balance caption and bar, then the buttons. Vertical struts of
         * 5, 30 and 40 px set the spacing between groups.
         */
        BudgetPanel() {
            super();
            // sets layout
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            // ****************************************
            // TOTAL AMOUNT
            // ****************************************
            // creates total amount label caption and add it to this panel
            Label totalAmountLabel = new Label(monthlyCategoryViewModel.getType().equals(TransactionTypes.DEPOSIT) ? bundle
                    .getString("MonthlyCategoryViewForm.totalIncomeLabel.text") : (monthlyCategoryViewModel.getType().equals(TransactionTypes.WITHDRAWAL) ? bundle
                    .getString("MonthlyCategoryViewForm.totalExpensesLabel.text") : ""));
            // The caption depends on the transaction type: DEPOSIT gives the total income text,
            // WITHDRAWAL gives total expenses, and any other type gives an empty label.
            totalAmountLabel.setFont(TITLE_FONT_13);
            totalAmountLabel.setForeground(TITLE_COLOR);
            add(totalAmountLabel);
            // add strut
            add(Box.createVerticalStrut(5));
            // add chart label
            ChartRow amountChartLabel = new ChartRow(monthlyCategoryViewModel.getMonthlyAmount(), monthlyCategoryViewModel.getMonthlyAmountPercentage(),
                    monthlyCategoryViewModel.getType().equals(TransactionTypes.DEPOSIT) ? rangeGreen : rangeRed, TITLE_COLOR);
            // The amount bar is green only for DEPOSIT; every other type, including ones with an
            // empty caption, is drawn red.
            add(amountChartLabel);
            // add strut
            add(Box.createVerticalStrut(30));

            // ****************************************
            // BUDGET LIMIT
            // ****************************************
            // creates budget limit caption and add it to this panel
            Label budgetLabel = new Label(monthlyCategoryViewModel.getType().equals(TransactionTypes.DEPOSIT) ? bundle
                    .getString("MonthlyCategoryViewForm.incomeLimitLabel.text") : monthlyCategoryViewModel.getType().equals(TransactionTypes.WITHDRAWAL) ? bundle
                    .getString("MonthlyCategoryViewForm.expensesLimitLabel.text") : "");
            // Limit caption, chosen by the same DEPOSIT/WITHDRAWAL test as the total caption.
            budgetLabel.setFont(TITLE_FONT_13);
            budgetLabel.setForeground(TITLE_COLOR);
            add(budgetLabel);
            // add strut
            add(Box.createVerticalStrut(5));

            // add chart label
            if (monthlyCategoryViewModel.isBudgetExists()) {
                // Limit bar uses the model's actual budget limit and budget percentage, drawn in
                // dark blue with title-coloured text.
                ChartRow budgetChartLabel = new ChartRow(monthlyCategoryViewModel.getActualBudgetLimit(), monthlyCategoryViewModel.getBudgetAmountPercentage(),
                        rangeDarkBlue, TITLE_COLOR);
                add(budgetChartLabel);
                // add strut
                add(Box.createVerticalStrut(30));
                // creates budget balance label caption and add it to this
                // panel
                // gets budget balance amount label's text depending on
                // budget status
                String balanceLabelText = "";
                Color[] colorRange = null;
                // The budget status chooses the balance caption and bar colour. Expenses over
                // budget and income not reached are red; expenses under budget, income reached and
                // fits budget are green. Any other status leaves the caption empty and colorRange
                // null.
                if (monthlyCategoryViewModel.getBudgetStatus().equals(MonthlyCategoryViewModel.BudgetStatus.EXPENSE_OVER_BUDGETED)) {
                    balanceLabelText = bundle.getString("MonthlyCategoryViewForm.expensesOverBudget.text");
                    colorRange = rangeRed;
                } else if (monthlyCategoryViewModel.getBudgetStatus().equals(MonthlyCategoryViewModel.BudgetStatus.EXPENSE_UNDER_BUDGETED)) {
                    balanceLabelText = bundle.getString("MonthlyCategoryViewForm.expensesUnderBudget.text");
                    colorRange = rangeGreen;
                } else if (monthlyCategoryViewModel.getBudgetStatus().equals(MonthlyCategoryViewModel.BudgetStatus.INCOME_NOT_REACHED)) {
                    balanceLabelText = bundle.getString("MonthlyCategoryViewForm.incomeNotReached.text");
                    colorRange = rangeRed;
                } else if (monthlyCategoryViewModel.getBudgetStatus().equals(MonthlyCategoryViewModel.BudgetStatus.INCOME_REACHED)) {
                    balanceLabelText = bundle.getString("MonthlyCategoryViewForm.incomeOvercome.text");
                    colorRange = rangeGreen;
                } else if (monthlyCategoryViewModel.getBudgetStatus().equals(MonthlyCategoryViewModel.BudgetStatus.FITS_BUDGET)) {
                    balanceLabelText = bundle.getString("MonthlyCategoryViewForm.fitsBudget.text");
                    colorRange = rangeGreen;
                }
                Label budgetBalanceLabel = new Label(balanceLabelText);
                budgetBalanceLabel.setFont(TITLE_FONT_13);
                budgetBalanceLabel.setForeground(TITLE_COLOR);
                // Balance caption, styled like the other captions.
                add(budgetBalanceLabel);
                // add strut
                add(Box.createVerticalStrut(5));
                // calculates difference
                double budgetBalancePercentage = (new BigDecimal(monthlyCategoryViewModel.getBudgetAmountPercentage()
                        - monthlyCategoryViewModel.getMonthlyAmountPercentage())).abs().doubleValue();
                // The difference bar width is the absolute gap between the two percentages: a
                // budget percentage of 80 and a monthly percentage of 100 give 20. The BigDecimal
                // round trip only applies abs. The amount text is red only for
                // EXPENSE_OVER_BUDGETED and INCOME_NOT_REACHED, and green for every other status.
                Color textColor = monthlyCategoryViewModel.getBudgetStatus().equals(MonthlyCategoryViewModel.BudgetStatus.EXPENSE_OVER_BUDGETED)
                        || monthlyCategoryViewModel.getBudgetStatus().equals(MonthlyCategoryViewModel.BudgetStatus.INCOME_NOT_REACHED) ? NEGATIVE_NUMBER_COLOR
                        : POSITIVE_NUMBER_COLOR;
                // add chart label
                ChartRow differenceChartLabel = new ChartRow(monthlyCategoryViewModel.getBudgetDifference(), new BigDecimal(budgetBalancePercentage).abs()
                        .doubleValue(), colorRange, textColor);
                // The difference amount text comes from the model's getBudgetDifference.
                add(differenceChartLabel);
            } else {
                // Shown instead of the limit and balance rows when no budget exists for this cell.
                // It is bold red text inset 10 px from the top and 20 px from the left.
                Label noBudgetDefinedLabel = new Label(bundle.getString("MonthlyCategoryViewForm.noBudgetDefined.text"));
                noBudgetDefinedLabel.setBorder(BorderFactory.createEmptyBorder(10, 20, 0, 0));
                noBudgetDefinedLabel.setFont(Fonts.STANDARD_FONT_12_BOLD);
                noBudgetDefinedLabel.setForeground(new Color(220, 0, 0));
                // add no budget selected info label
                add(noBudgetDefinedLabel);
            }

            // add strut
            add(Box.createVerticalStrut(40));

            // creates panel for buttons
            Panel buttonsPanel = new Panel(new MigLayout("", "0[]10[]0", "0[30]0"));
            // adds buttons panel to this panel
            add(buttonsPanel);

            // creates 'Create/Update budget' button
            Button showBudgetFormButton = new Button(
                    monthlyCategoryViewModel.isBudgetExists() ? bundle.getString("MonthlyCategoryViewForm.updateBudgetButton.text") : bundle
                            .getString("MonthlyCategoryViewForm.createBudgetButton.text"));
            // The button text reads update when a budget exists and create otherwise; both cases
            // open the same BudgetForm.
            showBudgetFormButton.setFont(TITLE_FONT_13);
            showBudgetFormButton.setForeground(TITLE_COLOR);
            // Opens a BudgetForm for this cell, passing the category or subcategory id, the budget
            // type, the budget class type and the month from the model. init() then shows it.
            showBudgetFormButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // shows budget form
                    BudgetForm budgetForm = new BudgetForm(MonthlyCategoryViewForm.this, monthlyCategoryViewModel.getCategorySubcategoryId(),
                            monthlyCategoryViewModel.getBudgetType(), monthlyCategoryViewModel.getBudgetClassType(), monthlyCategoryViewModel.getMonth(), config);
                    // initializes budget form
                    budgetForm.init();
                }
            });
            // First grid cell of the 30 px button row; growy stretches the button to that height.
            buttonsPanel.add(showBudgetFormButton, "cell 0 0, growy");

            // creates 'Delete budget' button
            Button deleteBudgetButton = new Button(bundle.getString("MonthlyCategoryViewForm.deleteBudgetButton.text"));
            // Hidden when no budget exists. With hidemode 3 below, the hidden button takes up no
            // space in the row.
            deleteBudgetButton.setVisible(monthlyCategoryViewModel.isBudgetExists());
            deleteBudgetButton.setFont(TITLE_FONT_13);
            deleteBudgetButton.setForeground(TITLE_COLOR);
            deleteBudgetButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Deletion needs the user to pick an option first. The option dialog decides
                    // how the delete is carried out, and only then is the change broadcast.
                    try {
                        // creates dialog for option selection, then shows it
                        Budget.BudgetDeleteOptions option = null;
                        // The option dialog is parented to the application's main window and built
                        // with the global user config, not with this form.
                        BudgetDeleteOptionDialog dialog = new BudgetDeleteOptionDialog(Main.getMainWindow(), Main.getUserConfig());
                        dialog.init();
                        // gets selected option
                        option = dialog.getOption();
                        // checks if dialog was closed
                        if (null == option) {
                            // A null option means the dialog was closed without a choice, so
                            // nothing is deleted and no event is sent.
                            return;
                        }
                        // deletes budget define in cell
                        monthlyCategoryViewModel.deleteBudget(option);
                        // wakes up listeners to notify about budgets state
                        // change
                        Main.getGuiEventAggregator().notifyBudgetsStateChanged();
                    } catch (DataSourceException exc) {
                        // A DataSourceException skips the notify line, so listeners are not told
                        // of a change. The error is only printed.
                        exc.printStackTrace();
                    }
                }
            });
            // Second grid cell, next to the create/update button.
            buttonsPanel.add(deleteBudgetButton, "cell 1 0, hidemode 3, growy");
        }
    }

    /**
     * Chart row with a gradient bar and an amount label
     */

    private class ChartRow extends Panel {
        /**
         * Bar percentage (at least 3)
         */
        private BigDecimal percentage;
        /**
         * Font for amount label
         */
        private Font       font = Fonts.STANDARD_FONT_12_BOLD;

        /**
         * Builds one horizontal row: a gradient-filled bar whose width follows the percentage,
         * followed by the amount text. colorRange must hold two colours, indexes 0 and 1, because
         * paint reads both.
         */
        public ChartRow(String amount, double percentage, final Color[] colorRange, final Color textColor) {
            super();
            // Values below 3, including zero and negative ones, are raised to 3, so a bar always
            // shows at least a thin sliver.
            this.percentage = (percentage < 3) ? new BigDecimal(3) : new BigDecimal(percentage);
            // percQuotient is applied to the clamped percentage and 80. The result is truncated to
            // two decimals with RoundingMode.DOWN (for example 12.349 becomes 12.34) and used as
            // the bar column's percentage width in the MigLayout string.
            BigDecimal widthPerc = new BigDecimal(Percentage.percQuotient(this.percentage, new BigDecimal(80))).setScale(2, RoundingMode.DOWN);

            // sets layout
            setLayout(new MigLayout("", "0[" + widthPerc + "%" + "]15[]0", "0[28]0"));

            // creates label with gradient fill
            Label chartRowLabel = new Label() {
                // Paints a vertical gradient: the x coordinate is fixed at mid-width, so colour
                // changes only from top (colorRange[0]) to bottom (colorRange[1]) over the full
                // height.
                @Override
                public void paint(Graphics g) {
                    // prepare parameters
                    int height = getHeight();
                    int width = getWidth();
                    GradientPaint gradientPaint = new GradientPaint(width / 2, 0f, colorRange[0], width / 2, height, colorRange[1]);

                    // check if graphics is 2D (only necessary for gradient)
                    if (g instanceof Graphics2D) {
                        // The gradient fill needs Graphics2D. For a plain Graphics, only the label
                        // content below is painted, with no fill.
                        Graphics2D graphics2D = (Graphics2D) g;
                        // sets paint
                        graphics2D.setPaint(gradientPaint);
                        // paints image
                        graphics2D.fillRect(0, 0, width, height);
                    }
                    // paints label content
                    super.paintComponent(g);
                }
            };
            // adds chart row to this panel
            add(chartRowLabel, "cell 0 0, grow");

            // creates amount label and add it to this panel
            Label amountLabel = new Label();
            // The amount is prefixed with the model's base currency symbol and a space, so a
            // symbol of $ and an amount of 120.00 read "$ 120.00". The text is left-aligned in the
            // second column, 15 px after the bar.
            amountLabel.setText(monthlyCategoryViewModel.getBaseCurrencySymbol() + " " + amount);
            amountLabel.setForeground(textColor);
            amountLabel.setFont(font);
            add(amountLabel, "cell 1 0, alignx left");
        }
    }

    /**
     * Does nothing; the form has no editable fields to store.
     */
    @Override
    protected void save() {
    }

    /**
     * Does nothing; closing needs no rollback.
     */
    @Override
    protected void cancel() {
    }

    @Override
    public void dispose() {
        // the closed form and its model stop listening to transactions and budgets state changes events
        Main.getGuiEventAggregator().removeTransactionListener(this);
        // Each registration made in the constructor, and the model's registrations on the model
        // aggregator, are removed before the window is released. Otherwise the aggregators would
        // still hold this form and its model after closing.
        Main.getGuiEventAggregator().removeBudgetListener(this);
        Main.getModelEventAggregator().removeTransactionListener(monthlyCategoryViewModel);
        Main.getModelEventAggregator().removeBudgetListener(monthlyCategoryViewModel);
        // The parent dispose runs last, after every listener has been removed.
        super.dispose();
    }

    @Override
    public void transactionsStateChanged() {
        // Any transaction change can alter the table rows and the monthly total, so the whole form
        // is refreshed.
        refresh();
    }

    @Override
    public void budgetsStateChanged() {
        // A created, updated or deleted budget changes the limit, status and buttons, so the form
        // is refreshed. This includes the delete made from this form's own button.
        refresh();
    }
}
