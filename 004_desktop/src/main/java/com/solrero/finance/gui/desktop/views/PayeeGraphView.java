/*
 * Builds a Swing view of cash flow by payee for one month, laid out in three columns: income per
 * payer, expenses per payee, and totals. Every figure comes from the PayeeViewModel. The month
 * combo box writes the chosen month back to that model, and then each column panel discards its
 * children and rebuilds them from the model's current chart labels. Each entry is a name label
 * above a ChartRow, which draws a gradient bar whose width follows the entry's percentage and
 * prints the formatted amount beside it. Color ranges are static and shared by all instances,
 * while the view model, resource bundle and number format are instance fields read by the inner
 * panels.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.domains.DomainItem;
import com.solrero.finance.gui.common.View;
import com.solrero.finance.gui.common.models.PayeeViewModel;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.components.Panel;
import com.solrero.finance.gui.desktop.components.ScrollPane;
import com.solrero.finance.gui.desktop.components.ScrollablePanel;
import com.solrero.finance.gui.desktop.style.Colors;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.util.math.Percentage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import net.miginfocom.swing.MigLayout;

public class PayeeGraphView extends Panel implements View {

    /**
     * Selects which chart label list a PayeePanel reads and, for per-payee rows, whether the
     * amount is shown in the positive or the negative color.
     */
    public static enum Type {INCOME, EXPENSE}

    /**
     * Palette cycled through for per-payee bars, filled by the static block in insertion order:
     * dark blue, purple, light blue, yellow, pink, orange. Each entry is a two-color range: index
     * 0 paints the top of a bar and index 1 the bottom.
     */
    private static List<Color[]> chartsColors = new ArrayList<Color[]>();

    /**
     * These ranges are kept in fields because they are used outside the palette. Green and red
     * color the income and expense totals, brown colors the grouped other-payees row, and dark
     * blue colors the summary row as well as being the first palette entry.
     */
    private static Color[] rangeGreen = new Color[2];
    private static Color[] rangeDarkBlue = new Color[2];
    private static Color[] rangeRed = new Color[2];
    private static Color[] rangeBrown = new Color[2];

    static {
        rangeGreen[0] = new Color(0, 200, 0);
        rangeGreen[1] = new Color(0, 110, 0);

        rangeRed[0] = new Color(255, 0, 0);
        rangeRed[1] = new Color(130, 0, 0);

        rangeDarkBlue[0] = new Color(20, 145, 255);
        rangeDarkBlue[1] = new Color(0, 64, 128);
        // Added first, so it colors the first income row and, in the reversed list, the last of
        // the six expense colors.
        chartsColors.add(rangeDarkBlue);

        rangeBrown[0] = new Color(255, 162, 0);
        rangeBrown[1] = new Color(161, 102, 0);

        Color[] rangePurple = new Color[2];
        rangePurple[0] = new Color(200, 150, 150);
        rangePurple[1] = new Color(100, 50, 50);
        chartsColors.add(rangePurple);

        Color[] rangeLightBlue = new Color[2];
        rangeLightBlue[0] = new Color(140, 140, 255);
        rangeLightBlue[1] = new Color(0, 0, 220);
        chartsColors.add(rangeLightBlue);

        Color[] rangeYellow = new Color[2];
        rangeYellow[0] = new Color(235, 235, 50);
        rangeYellow[1] = new Color(150, 150, 0);
        chartsColors.add(rangeYellow);

        Color[] rangePink = new Color[2];
        rangePink[0] = new Color(255, 130, 130);
        rangePink[1] = new Color(210, 0, 0);
        chartsColors.add(rangePink);

        Color[] rangeOrange = new Color[2];
        rangeOrange[0] = new Color(255, 200, 0);
        rangeOrange[1] = new Color(180, 140, 0);
        chartsColors.add(rangeOrange);

    }

    /**
     * Read by the inner panels while they build rows; set in the constructor before any panel is
     * created.
     */
    private PayeeViewModel payeeViewModel = null;
    private ResourceBundle bundle = null;

    private final static Color FONT_COLOR = new Color(0, 0, 80);
    private final static Color POSITIVE_NUMBER_COLOR = new Color(0, 100, 0);
    private final static Color NEGATIVE_NUMBER_COLOR = new Color(200, 0, 0);
    private final static Font PAYEE_NAME_FONT = Fonts.STANDARD_FONT_13_BOLD;
    private final static Font TITLE_FONT = Fonts.STANDARD_FONT_15_BOLD;
    private final static Font AMOUNT_FONT = Fonts.STANDARD_FONT_14_BOLD;

    private PayeePanel incomePayeerPanel;
    private PayeePanel expensesPayeePanel;
    private DecimalFormat decimalFormat = null;
    private JComboBox monthFilterComboBox;
    private TotalPanel totalPanel;
    private Label incomeTitleLabel;
    private Label expensesTitleLabel;

    /**
     * The model, bundle and decimal format are assigned before any child is built because
     * PayeePanel, TotalPanel and ChartRow read them from their own constructors.
     */
    public PayeeGraphView(PayeeViewModel payeeViewModel) {
        this.payeeViewModel = payeeViewModel;
        this.bundle = Main.getUserConfig().getResourceBundle();
        this.decimalFormat = Main.getUserConfig().getTransactionDecimalFormat();

        // Three equal columns with 20 pixel outer gaps and 25 pixel inner gaps. The rows are the
        // 25 pixel filter row, the title row, and the content row holding the scroll panes.
        setLayout(new MigLayout("", "20[33.33%]25[33.33%]25[33.33%]20", "20[25]20[]20[]0"));
        setBorder(BorderFactory.createLineBorder(Color.GRAY));

        // The model is built from an array copy of the month list, so later changes to that list
        // only show up when refresh installs a new model.
        monthFilterComboBox = new JComboBox(new DefaultComboBoxModel(this.payeeViewModel.getMonths().toArray()));
        monthFilterComboBox.setPreferredSize(new Dimension(150, 35));
        monthFilterComboBox.setSelectedItem(this.payeeViewModel.getMonth());
        monthFilterComboBox.setFont(Fonts.STANDARD_FONT_15_BOLD);
        monthFilterComboBox.setForeground(Colors.FONT);
        monthFilterComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // A selection change fires one DESELECTED and one SELECTED event, so acting only
                // on SELECTED stores the month and rebuilds the graphs once per change. The combo
                // items must be DomainItem instances for the cast to hold.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    PayeeGraphView.this.payeeViewModel.setMonth((DomainItem) monthFilterComboBox.getSelectedItem());
                    refreshGraphs();
                }
            }
        });
        add(monthFilterComboBox, "cell 0 0, alignx left");

        incomeTitleLabel = new Label();
        incomeTitleLabel.setFont(TITLE_FONT);
        incomeTitleLabel.setForeground(FONT_COLOR);
        incomeTitleLabel.setText(bundle.getString("PayeeGraphs.incomeByPayer.text"));
        add(incomeTitleLabel, "cell 0 1, alignx left");

        expensesTitleLabel = new Label();
        expensesTitleLabel.setFont(TITLE_FONT);
        expensesTitleLabel.setForeground(FONT_COLOR);
        expensesTitleLabel.setText(bundle.getString("PayeeGraphs.expensesByPayee.text"));
        add(expensesTitleLabel, "cell 1 1, alignx left");

        Label totalLabel = new Label();
        totalLabel.setFont(TITLE_FONT);
        totalLabel.setForeground(FONT_COLOR);
        totalLabel.setText(bundle.getString("PayeeGraphs.total.text"));
        add(totalLabel, "cell 2 1, alignx left");

        // Each content panel sits in its own borderless scroll pane in row 2 and grows to fill its
        // column cell. The cell strings, not the order of the add calls, decide where each panel
        // goes.
        totalPanel = new TotalPanel();
        ScrollPane totalScrollPane = new ScrollPane(totalPanel);
        totalScrollPane.setBorder(BorderFactory.createEmptyBorder());
        add(totalScrollPane, "cell 2 2, grow");

        incomePayeerPanel = new PayeePanel(Type.INCOME);
        ScrollPane incomePayeeScrollPane = new ScrollPane(incomePayeerPanel);
        incomePayeeScrollPane.setBorder(BorderFactory.createEmptyBorder());
        add(incomePayeeScrollPane, "cell 0 2, grow");

        expensesPayeePanel = new PayeePanel(Type.EXPENSE);
        ScrollPane expensesPayeeScrollPane = new ScrollPane(expensesPayeePanel);
        expensesPayeeScrollPane.setBorder(BorderFactory.createEmptyBorder());
        add(expensesPayeeScrollPane, "cell 1 2, grow");
    }

    /**
     * Rebuilds all three columns from whatever month the view model holds now.
     */
    private void refreshGraphs() {
        incomePayeerPanel.refresh();
        expensesPayeePanel.refresh();
        totalPanel.refresh();
    }

    /**
     * The graphs are rebuilt first. The combo box then gets a fresh model from the current month
     * list and reselects the model's month, since a new DefaultComboBoxModel selects its first
     * entry. revalidate and repaint make the container lay out and draw the replaced children.
     */
    public void refresh() {
        refreshGraphs();
        monthFilterComboBox.setModel(new DefaultComboBoxModel(payeeViewModel.getMonths().toArray()));
        monthFilterComboBox.setSelectedItem(payeeViewModel.getMonth());

        revalidate();
        repaint();
    }

    /**
     * Vertical list of one column's entries; the Type fixed at construction picks which labels it
     * reads and which palette order it uses.
     */
    private class PayeePanel extends ScrollablePanel {

        private Type type = null;

        public PayeePanel(Type type) {
            this.type = type;
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
            setScrollableWidth(ScrollableSizeHint.FIT);

            initPayeeChartElements();
        }

        private void initPayeeChartElements() {
            List<PayeeViewModel.ChartLabel> payeeChartLabels = new ArrayList<>();
            switch (type) {
                case INCOME:
                    payeeChartLabels.addAll(payeeViewModel.getIncomePayeeChartLabels());
                    break;
                case EXPENSE:
                    payeeChartLabels.addAll(payeeViewModel.getExpensesPayeeChartLabels());
                    break;
            }

            // With no labels the column shows only a localized message for its type instead of
            // bars.
            if (payeeChartLabels.size() < 1) {
                Label noPayeeCashflowLabel = new Label();
                noPayeeCashflowLabel.setFont(TITLE_FONT);
                noPayeeCashflowLabel.setForeground(FONT_COLOR);
                noPayeeCashflowLabel.setText(type.equals(Type.INCOME) ? bundle.getString("PayeeGraphs.noIncome.text") : type.equals(Type.EXPENSE) ? bundle.getString("PayeeGraphs.noExpenses.text") : "");
                add(noPayeeCashflowLabel);
            } else {
                // Expenses walk the palette in reverse so the two columns start from different
                // colors. Income rows go dark blue, purple, light blue and so on, while expense
                // rows go orange, pink, yellow and onward.
                List<Color[]> reverseChartsColors = new ArrayList<>(chartsColors);
                Collections.reverse(reverseChartsColors);
                List<Color[]> payeeChartsColors = type.equals(Type.INCOME) ? chartsColors : (type.equals(Type.EXPENSE) ? reverseChartsColors : null);
                int colorIndex = 0;
                for (PayeeViewModel.ChartLabel chartLabel : payeeChartLabels) {

                    // Wraps the index after the last palette entry, so with six colors the seventh
                    // payee reuses the first color.
                    if (colorIndex > payeeChartsColors.size() - 1) {
                        colorIndex = 0;
                    }

                    Label nameLabel = new Label();
                    nameLabel.setFont(PAYEE_NAME_FONT);
                    nameLabel.setForeground(FONT_COLOR);
                    // The grouped other-payees entry is labelled with localized text instead of
                    // its name and is drawn in brown rather than a palette color.
                    nameLabel.setText(chartLabel instanceof PayeeViewModel.OtherPayeeChartLabel ? bundle.getString("PayeeGraphs.other.text") : chartLabel.getName());
                    add(nameLabel);
                    // Each entry adds four children in order: the name, an 8 pixel gap, the bar
                    // row and a 30 pixel gap.
                    add(Box.createVerticalStrut(8));

                    Color[] colorRange = chartLabel instanceof PayeeViewModel.OtherPayeeChartLabel ? rangeBrown : payeeChartsColors.get(colorIndex);
                    ChartRow chartRow = new ChartRow(type, chartLabel, colorRange);
                    add(chartRow);
                    add(Box.createVerticalStrut(30));

                    // The index also advances for the other-payees entry, so the payee after it
                    // skips one palette color.
                    colorIndex++;
                }
            }
        }

        /**
         * Children are removed before rebuilding so the old rows are not kept alongside the new
         * ones; revalidate then recomputes the layout and the scroll size.
         */
        public void refresh() {
            removeAll();
            initPayeeChartElements();
            revalidate();
            repaint();
        }
    }

    /**
     * Fixed three-entry column: total income in green, total expenses in red, and net cash flow in
     * dark blue.
     */
    private class TotalPanel extends ScrollablePanel {

        public TotalPanel() {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setScrollableWidth(ScrollableSizeHint.FIT);

            initChartElements();
        }

        private void initChartElements() {

            Label incomeLabel = new Label();
            incomeLabel.setFont(PAYEE_NAME_FONT);
            incomeLabel.setForeground(FONT_COLOR);
            incomeLabel.setText(bundle.getString("PayeeGraphs.totalIncomeTitle.text"));
            add(incomeLabel);
            add(Box.createVerticalStrut(8));
            ChartRow incomeChartRow = new ChartRow(Type.INCOME, payeeViewModel.getTotalIncomeChartLabel(), rangeGreen);
            add(incomeChartRow);
            add(Box.createVerticalStrut(30));

            Label expensesLabel = new Label();
            expensesLabel.setFont(PAYEE_NAME_FONT);
            expensesLabel.setForeground(FONT_COLOR);
            expensesLabel.setText(bundle.getString("PayeeGraphs.totalExpensesTitle.text"));
            add(expensesLabel);
            add(Box.createVerticalStrut(8));
            ChartRow expensesChartRow = new ChartRow(Type.EXPENSE, payeeViewModel.getTotalExpensesChartLabel(), rangeRed);
            add(expensesChartRow);
            add(Box.createVerticalStrut(30));

            Label summaryLabel = new Label();
            summaryLabel.setFont(PAYEE_NAME_FONT);
            summaryLabel.setForeground(FONT_COLOR);
            summaryLabel.setText(bundle.getString("PayeeGraphs.totalCashflowTitle.text"));
            add(summaryLabel);
            add(Box.createVerticalStrut(8));
            // The summary row passes a null type; ChartRow only reads the type when the label is a
            // PayeeChartLabel.
            ChartRow summaryChartRow = new ChartRow(null, payeeViewModel.getSummaryChartLabel(), rangeDarkBlue);
            add(summaryChartRow);
            add(Box.createVerticalStrut(30));
        }

        public void refresh() {
            removeAll();
            initChartElements();
            revalidate();
            repaint();
        }
    }

    /**
     * A bar with its amount: column 0 holds the painted bar and column 1 holds the amount after a
     * 15 pixel gap.
     */
    private class ChartRow extends Panel {

        public ChartRow(final Type type, PayeeViewModel.ChartLabel chartLabel, final Color[] colorRange) {
            // Small shares are drawn at a minimum of 3% so the bar stays visible
            BigDecimal payeePerc = chartLabel.getPercentage() < 3 ? new BigDecimal(3) : new BigDecimal(chartLabel.getPercentage());
            // The width is Percentage.percQuotient of the share and 80, truncated to two decimals
            // with RoundingMode.DOWN, so 26.6666 becomes 26.66. That value becomes the bar
            // column's percentage width.
            BigDecimal widthPerc = new BigDecimal(Percentage.percQuotient(payeePerc, new BigDecimal(80))).setScale(2, RoundingMode.DOWN);

            // The bar column's width is a percentage of the row and the amount column is sized to
            // its content; the row is 28 pixels tall.
            setLayout(new MigLayout("", "0[" + widthPerc + "%]15[]0", "0[28]0"));

            // Overrides paint to fill the label's full bounds with a vertical gradient, centered
            // horizontally, from the range's first color at the top to its second at the bottom.
            // The fill happens only when the Graphics is a Graphics2D; paintComponent then draws
            // the label's own content over it.
            Label chartRowLabel = new Label() {
                public void paint(Graphics g) {
                    int height = getHeight();
                    int width = getWidth();
                    GradientPaint gradientPaint = new GradientPaint(width / 2, 0, colorRange[0], width / 2, height, colorRange[1]);
                    if (g instanceof Graphics2D) {
                        Graphics2D graphics2D = (Graphics2D) g;
                        graphics2D.setPaint(gradientPaint);
                        graphics2D.fillRect(0, 0, width, height);
                    }

                    super.paintComponent(g);
                }
            };
            add(chartRowLabel, "cell 0 0, grow");

            // Black remains the color for any label kind not matched below.
            Color foregroundColor = Color.BLACK;

            if (chartLabel instanceof PayeeViewModel.PayeeChartLabel) {
                // Per-payee amounts follow their column: green for income, red for expenses.
                foregroundColor = type.equals(Type.INCOME) ? POSITIVE_NUMBER_COLOR : type.equals(Type.EXPENSE) ? NEGATIVE_NUMBER_COLOR : Color.BLACK;
            } else if (chartLabel instanceof PayeeViewModel.IncomeTotalChartLabel) {
                foregroundColor = POSITIVE_NUMBER_COLOR;
            } else if (chartLabel instanceof PayeeViewModel.ExpensesTotalChartLabel) {
                foregroundColor = NEGATIVE_NUMBER_COLOR;
            } else if (chartLabel instanceof PayeeViewModel.SummaryChartLabel) {
                // The summary color follows the sign of the amount: -120.50 is shown in red, while
                // zero or any positive amount is shown in green.
                foregroundColor = chartLabel.getAmount().signum() < 0 ? NEGATIVE_NUMBER_COLOR : POSITIVE_NUMBER_COLOR;
            }
            Label amountLabel = new Label();
            add(amountLabel, "cell 1 0, alignx left");
            amountLabel.setForeground(foregroundColor);
            // Formatted with the user's transaction decimal format, which the constructor takes
            // from the user config.
            amountLabel.setText(decimalFormat.format(chartLabel.getAmount()));
            amountLabel.setFont(AMOUNT_FONT);
        }
    }
}
