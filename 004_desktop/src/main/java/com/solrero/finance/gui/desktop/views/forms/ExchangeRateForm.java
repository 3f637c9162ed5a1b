/*
 * Dialog for creating or editing an exchange rate between two currencies, backed by an
 * ExchangeRateFormModel that holds the currencies, the date and both directions of the rate.
 * initComponents builds one row per direction, a date picker, and validation labels whose
 * visibility comes from the inherited validationFails set. Typing in either rate field goes
 * through the document listener methods, which push the text into the model and write the model's
 * value for the other direction into the other field. save() hands the model to persistence. On
 * validation failure it stores the failures and refreshes the form; on success it notifies other
 * views and closes the dialog.
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.domains.DomainItem;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.exchangerate.bo.ExchangeRate;
import com.solrero.finance.gui.common.models.ExchangeRateFormModel;
import com.solrero.finance.gui.common.models.FormMode;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.CalendarPopup;
import com.solrero.finance.gui.desktop.components.ComboBox;
import com.solrero.finance.gui.desktop.components.Form;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.components.TextField;
import com.solrero.finance.gui.desktop.style.Colors;
import com.solrero.finance.gui.desktop.style.Fonts;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Currency;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * The form is the DocumentListener of both rate fields, so one set of callbacks serves two
 * documents and has to tell them apart by comparing event.getDocument().
 */
public class ExchangeRateForm extends Form implements DocumentListener {

    private ExchangeRateFormModel exchangeRateFormModel = null;
    /**
     * firstCurrencyLabel sits beside the inverted field and secondCurrencyLabel beside the direct
     * rate field; each is updated by the listener of its own currency's combo box, which is on the
     * other row.
     */
    private Label firstCurrencyLabel;
    private Label secondCurrencyLabel;
    private TextField invertedExchangeRateField;
    private TextField firstExchangeRateField;

    public ExchangeRateForm(ExchangeRate exchangeRate, Window owner, FormMode mode, UserConfig config) {
        super(owner, mode, config);
        exchangeRateFormModel = new ExchangeRateFormModel(exchangeRate, mode, config,
                                                          Main.getModelEventAggregator());
        setTitle(bundle.getString("ExchangeRateForm.title"));
        // Must run after the model is created, because every widget takes its initial value from
        // exchangeRateFormModel.
        initComponents();
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        mainPanel.setBorder(new EmptyBorder(15, 10, 0, 10));

        // Five columns hold the symbol label, the currency combo (at least 100 px, growing), the
        // equals label, the rate field (at least 80 px, growing) and the currency code. Row 0
        // holds the currency and rate validation messages, rows 1 and 2 are the two 25 px rate
        // rows with 25 px gaps, row 3 holds the date message and row 4 the calendar.
        fieldsPanel.setLayout(new MigLayout(
                "", // layout
                "[]10[100:n,grow]10[]10[80:n,grow]10[]", // col
                "[][25]25[25]25[][]")); // row

        ComboBox firstCurrencyComboBox = new ComboBox(exchangeRateFormModel.getFirstCurrencies().toArray());
        // Currencies and date can be changed only when creating a rate; in other modes only the
        // rate values are editable.
        firstCurrencyComboBox.setEnabled(mode.equals(FormMode.NEW_EXCHANGE_RATE));
        // The selection is set before the listener is attached, so the initial value is not
        // written back to the model and the listener never touches firstCurrencyLabel, which is
        // still null at this point.
        firstCurrencyComboBox.setSelectedItem(exchangeRateFormModel.getFirstCurrency());
        firstCurrencyComboBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // A combo box fires DESELECTED for the old item and SELECTED for the new one; only
                // the latter updates the model and label.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    exchangeRateFormModel.setFirstCurrency((DomainItem)firstCurrencyComboBox.getSelectedItem());
                    firstCurrencyLabel.setText(
                            ((Currency)(exchangeRateFormModel.getFirstCurrency().getObject())).getCurrencyCode());
                }
            }
        });
        Label exchangeRateValidationLabel = new Label();
        // Visibility is decided from validationFails each time the components are built; it is not
        // re-evaluated while the user types.
        exchangeRateValidationLabel.setVisible(
                validationFails.contains(ExchangeRate.ExchangeRateValidationFail.EXCHANGE_RATE_NOT_DEFINED));
        exchangeRateValidationLabel.setText(bundle.getString("ExchRate.exchRateNotDefined"));
        exchangeRateValidationLabel.setForeground(Colors.VALIDATION_TEXT);
        // With hidemode 3 a hidden label takes up no space, so the grid does not leave an empty
        // gap when validation passes.
        fieldsPanel.add(exchangeRateValidationLabel, "hidemode 3,cell 3 0 2 1");
        boolean currNotSame = validationFails.contains(ExchangeRate.ExchangeRateValidationFail.CURRENCIES_CANNOT_BE_SAME);
        boolean exchRateAlreadyCreated = validationFails.contains(ExchangeRate.ExchangeRateValidationFail.EXCHANGE_RATE_ALREADY_CREATED);
        Label currencyValidationLabel = new Label();
        // If both currency failures are present, the same-currency message wins and the
        // already-created message is not shown.
        currencyValidationLabel.setVisible(currNotSame || exchRateAlreadyCreated);
        if (currNotSame) {
            currencyValidationLabel.setText(bundle.getString("ExchRate.currenciesNotTheSame"));
        }
        else if (exchRateAlreadyCreated) {
            currencyValidationLabel.setText(bundle.getString("ExchRate.exchRateAlreadyCreated"));
        }
        currencyValidationLabel.setForeground(Colors.VALIDATION_TEXT);
        fieldsPanel.add(currencyValidationLabel, "hidemode 3,cell 0 0 2 1");
        Label numberOneSymbolLabel1 = new Label();
        numberOneSymbolLabel1.setFont(Fonts.STANDARD_FONT_12_BOLD);
        numberOneSymbolLabel1.setText(bundle.getString("ExchangeRateForm.numberOneSymbolLabel1.text"));
        fieldsPanel.add(numberOneSymbolLabel1, "cell 0 1,alignx trailing");
        fieldsPanel.add(firstCurrencyComboBox, "cell 1 1,grow");
        Label equalsSymbol1 = new Label();
        equalsSymbol1.setFont(Fonts.STANDARD_FONT_12_BOLD);
        equalsSymbol1.setText(bundle.getString("ExchangeRateForm.equalsSymbol1.text"));
        fieldsPanel.add(equalsSymbol1, "cell 2 1,alignx trailing");
        firstExchangeRateField = new TextField();
        // The text is filled in before the listener is registered, so the initial value does not
        // trigger the sync into the inverted field.
        firstExchangeRateField.setText(exchangeRateFormModel.getExchangeRate());
        firstExchangeRateField.getDocument().addDocumentListener(this);
        fieldsPanel.add(firstExchangeRateField, "cell 3 1,grow");
        secondCurrencyLabel = new Label(
                ((Currency)exchangeRateFormModel.getSecondCurrency().getObject()).getCurrencyCode());
        fieldsPanel.add(secondCurrencyLabel, "cell 4 1,grow");
        // Second-currency row, mirroring the first: symbol label, combo box, equals label,
        // inverted rate field and the first currency's code.
        final ComboBox secondCurrencyComboBox = new ComboBox(exchangeRateFormModel.getSecondCurrencies().toArray());
        secondCurrencyComboBox.setEnabled(mode.equals(FormMode.NEW_EXCHANGE_RATE));
        secondCurrencyComboBox.setSelectedItem(exchangeRateFormModel.getSecondCurrency());
        secondCurrencyComboBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    exchangeRateFormModel.setSecondCurrency((DomainItem)secondCurrencyComboBox.getSelectedItem());
                    secondCurrencyLabel.setText(((Currency)exchangeRateFormModel.getSecondCurrency().getObject()).
                            getCurrencyCode());
                }
            }
        });
        Label numberOneSymbolLabel2 = new Label();
        numberOneSymbolLabel2.setFont(Fonts.STANDARD_FONT_12_BOLD);
        numberOneSymbolLabel2.setText(bundle.getString("ExchangeRateForm.numberOneSymbolLabel2.text"));
        fieldsPanel.add(numberOneSymbolLabel2, "cell 0 2,alignx trailing");
        fieldsPanel.add(secondCurrencyComboBox, "cell 1 2,grow");
        Label equalsSymbol2 = new Label();
        equalsSymbol2.setFont(Fonts.STANDARD_FONT_12_BOLD);
        equalsSymbol2.setText(bundle.getString("ExchangeRateForm.equalsSymbol2.text"));
        fieldsPanel.add(equalsSymbol2, "cell 2 2,alignx trailing");
        invertedExchangeRateField = new TextField();
        invertedExchangeRateField.setText(exchangeRateFormModel.getInvertedExchangeRate());
        // Registered after setText for the same reason as the first field.
        invertedExchangeRateField.getDocument().addDocumentListener(this);
        fieldsPanel.add(invertedExchangeRateField, "cell 3 2,grow");
        firstCurrencyLabel = new Label(((Currency)exchangeRateFormModel.getFirstCurrency().getObject()).
                getCurrencyCode());
        fieldsPanel.add(firstCurrencyLabel, "cell 4 2,grow");
        // The locale comes from this form's config, but the date format is read from Main's global
        // user config.
        final CalendarPopup calendarPopup = new CalendarPopup(
                exchangeRateFormModel.getDate(), config.getCurrentLocale(),
                Main.getUserConfig().getDateFormat());
        calendarPopup.setEnabled(mode.equals(FormMode.NEW_EXCHANGE_RATE));
        calendarPopup.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Only a committed pick changes the model's date; other picker actions are
                // ignored.
                if("datePickerCommit".equals(e.getActionCommand())) {
                    exchangeRateFormModel.setDate(calendarPopup.getDate());
                }
            }
        });
        fieldsPanel.add(calendarPopup, "cell 1 4,alignx left,growy");
        Label dateValidationLabel = new Label();
        dateValidationLabel.setVisible(validationFails.contains(ExchangeRate.ExchangeRateValidationFail.DATE_NOT_DEFINED));
        dateValidationLabel.setText(bundle.getString("ExchRate.dateNotDefined"));
        dateValidationLabel.setForeground(Colors.VALIDATION_TEXT);
        fieldsPanel.add(dateValidationLabel, "hidemode 3,cell 1 3");
        btnOk.setText(bundle.getString("ExchangeRateForm.btnSave.text"));
        btnCancel.setText(bundle.getString("ExchangeRateForm.btnCancel.text"));
        // Sizes the dialog to the preferred size of the finished layout.
        pack();
    }

    /**
     * Reentrancy guard shared by insertUpdate and removeUpdate while one rate field is being
     * rewritten from the other.
     */
    private boolean exchRateUpdating = false;

    @Override
    public void insertUpdate(DocumentEvent event) {
        // setText on the other field fires its own remove and insert events back into this
        // listener. The flag makes those nested calls return at once. Without it they would push
        // the rewritten value into the model and overwrite the field the user is typing in. For
        // example, typing a digit in the direct field updates the model, then sets the inverted
        // text, and the two resulting events are skipped.
        if(!exchRateUpdating) {
            exchRateUpdating = true;
            if(event.getDocument().equals(firstExchangeRateField.getDocument())) {
                exchangeRateFormModel.setExchangeRate(firstExchangeRateField.getText());
                invertedExchangeRateField.setText(exchangeRateFormModel.getInvertedExchangeRate());
            } else if(event.getDocument().equals(invertedExchangeRateField.getDocument())) {
                       exchangeRateFormModel.setInvertedExchangeRate(invertedExchangeRateField.getText());
                       firstExchangeRateField.setText(exchangeRateFormModel.getExchangeRate());
            }
            exchRateUpdating = false;
        }
    }

    @Override
    public void removeUpdate(DocumentEvent event) {
        // Deletions are handled the same way as insertions, so clearing or shortening either field
        // also re-syncs the other.
        if(!exchRateUpdating) {
            exchRateUpdating = true;
            if(event.getDocument().equals(firstExchangeRateField.getDocument())) {
                exchangeRateFormModel.setExchangeRate(firstExchangeRateField.getText());
                invertedExchangeRateField.setText(exchangeRateFormModel.getInvertedExchangeRate());
            } else if(event.getDocument().equals(invertedExchangeRateField.getDocument())) {
                       exchangeRateFormModel.setInvertedExchangeRate(invertedExchangeRateField.getText());
                       firstExchangeRateField.setText(exchangeRateFormModel.getExchangeRate());
            }
            exchRateUpdating = false;
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
    }

    public ExchangeRateFormModel getExchangeRateFormModel() {
        return exchangeRateFormModel;
    }

    @Override
    public void save() {
        try {
            exchangeRateFormModel.save();
            Main.getGuiEventAggregator().notifyExchangeRatesStateChanged();
            dispose();
        } catch (DataSourceException e) {
            // A data source failure is only printed; the dialog stays open with the user's input
            // intact.
            e.printStackTrace();
        } catch (ValidationException exception) {
            // The failures replace validationFails, which initComponents reads to decide which
            // validation labels to show before refresh() is called.
            validationFails = exception.getValidationFails();
            refresh();
        }


    }

    @Override
    protected void cancel() {
        // Closes the dialog without calling the model's save().
        dispose();

    }
    /**
     * Launch the application.
     */
    public static void main(String[] args) {

        try
        {
            // Each look-and-feel failure is only printed, and startup continues with the default
            // look and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch(ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch(InstantiationException e)
        {
            e.printStackTrace();
        }
        catch(IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch(UnsupportedLookAndFeelException e)
        {
            e.printStackTrace();
        }

        try {
            InitDataSourceTest.init();
            ExchangeRateForm dialog = new ExchangeRateForm(null, null, FormMode.UPDATE_EXCHANGE_RATE,
                                                           InitDataSourceTest.getUserConfig());
            dialog.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
