/*
 * Shows a dialog for editing a recurrence pattern: a radio group picks daily, weekly or monthly
 * repetition, a card panel shows the matching interval and weekday controls, and a bottom panel
 * holds the begin date and one of three end rules (no end, a number of occurrences, or an end
 * date). Every control writes straight into a RecurrenceFormModel, which the constructor builds
 * before any component exists, and the form reads derived values back from that model. A change of
 * frequency, or a failed validation on OK, rebuilds the whole component tree through refresh().
 * Smaller edits only resync the occurrences field and the end-date picker, and two flags stop
 * those programmatic updates from being fed back into the model. Callers check
 * isRecurrenceConfirmed() once the dialog has closed and then read getRecurrencePattern().
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.exceptions.ValidationException;
import com.solrero.finance.core.transaction.bo.RecurrencePattern;
import com.solrero.finance.core.transaction.bo.RecurrentTransaction.RecurrentTransactionValidationFail;
import com.solrero.finance.gui.common.models.FormMode;
import com.solrero.finance.gui.common.models.RecurrenceFormModel;
import com.solrero.finance.gui.desktop.components.Button;
import com.solrero.finance.gui.desktop.components.CalendarPopup;
import com.solrero.finance.gui.desktop.components.CheckBox;
import com.solrero.finance.gui.desktop.components.Form;
import com.solrero.finance.gui.desktop.components.GradientPanel;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.components.Panel;
import com.solrero.finance.gui.desktop.components.RadioButton;
import com.solrero.finance.gui.desktop.components.TextField;
import com.solrero.finance.gui.desktop.style.Colors;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * Displays recurrence pattern for RecurrentTransaction Allows to modify any aspect of the recurrence pattern.
 * 
 * @see com.solrero.finance.core.transaction.bo.RecurrentTransaction
 * @see com.solrero.finance.core.transaction.bo.RecurrencePattern
 * 
 */
public class RecurrenceForm extends Form {

	/**
	 * Holds all editable state. Every listener writes into it, and each rebuild in initComponents
	 * reads from it, so the model outlives any one component tree.
	 */
	private RecurrenceFormModel recurrenceFormModel;

	/**
	 * Becomes true only when save() passes validation. cancel() sets it back to false, so callers
	 * can tell OK from Cancel after dispose.
	 */
	private boolean recurrenceConfirmed = false;

	/**
	 * Kept as a field so refreshEndDate can push model values into it and its commit listener can
	 * read the chosen date.
	 */
	private CalendarPopup endDateCalendarCombo;

	private CalendarPopup beginDateCalendarCombo;

	// textField
	private TextField occurrencesTextField;

	// ComboBoxes
	private JComboBox dailyComboBox;

	private JComboBox weeklyComboBox;

	private JComboBox monthlyComboBox;

	// CheckBoxes
	private CheckBox sundayCheckBox;

	private CheckBox mondayCheckBox;

	private CheckBox tuesdayCheckBox;

	private CheckBox wendesdayCheckBox;

	private CheckBox thursdayCheckBox;

	private CheckBox saturdayCheckBox;

	private CheckBox fridayCheckBox;

	/**
	 * Card names under which the three frequency panels are added to centralPanel's CardLayout.
	 * The same strings select the visible card.
	 */
	private String DAILY = "DAILY";

	private String WEEKLY = "WEEKLY";

	private String MONTHLY = "MONTHLY";

	/**
	 * Uses a CardLayout. Only the card for the current frequency is visible.
	 */
	private Panel centralPanel;

	/**
	 * Five columns: labels and buttons, begin date, end-rule radios, the occurrences field or
	 * end-date picker, and the occurrences label. Rows go from validation messages at the top to
	 * OK/Cancel at the bottom.
	 */
	private Panel southPanel;

	/**
	 * Set as true when occurrences text field is filled with available occurrences
	 */
	private boolean occurrencesBeingRefreshed;

	/**
	 * Set as true when end date field is filled with available end date
	 */
	private boolean endDateBeingRefreshed;

	/**
	 * 
	 * @param recurrencePattern
	 *            <code>RecurrencePattern</code> to be modified
	 */
	public RecurrenceForm(RecurrencePattern recurrencePattern, Date beginDate,
			Window owner, FormMode formMode, UserConfig config) {
		// The bundle, config and validationFails fields used below are inherited from Form, so the
		// superclass must be constructed first.
		super(owner, null, config);
		// The model must exist before initComponents runs, because every control takes its initial
		// value from it.
		this.recurrenceFormModel = new RecurrenceFormModel(recurrencePattern,
				beginDate, formMode, config);
		this.setTitle(this.bundle.getString("RecurrenceForm.title"));
		this.initComponents();
	}

	@Override
	protected void initComponents() {
		// A fresh main panel is made on every call. refresh() removes the old one before calling
		// this, so repeated rebuilds don't stack panels.
		this.mainPanel = new GradientPanel(new BorderLayout());
		this.getContentPane().add(this.mainPanel);

		final Panel leftPanel = new Panel();
		leftPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		this.mainPanel.add(leftPanel, BorderLayout.WEST);
		leftPanel.setLayout(new MigLayout("", "[]", "[]10[]10[]"));

		final RadioButton dailyRadioButton = new RadioButton(this.bundle
				.getString("RecurrenceForm.dailyRepeatRadioButton.text"));
		// Only one of the three frequency buttons starts selected, according to the model. The
		// ButtonGroup below keeps them exclusive afterwards.
		dailyRadioButton.setSelected(this.recurrenceFormModel.isDaily());
		dailyRadioButton.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED is handled. The button being turned off in the same group fires
				// DESELECTED, and ignoring it means one click causes one rebuild.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					RecurrenceForm.this.recurrenceFormModel.setDaily();
					// A full rebuild is needed because the visible card, the interval combo and
					// the focus target all depend on the frequency.
					RecurrenceForm.this.refresh();
				}
			}
		});
		leftPanel.add(dailyRadioButton, "cell 0 0");

		final RadioButton weeklyRadioButton = new RadioButton(this.bundle
				.getString("RecurrenceForm.weeklyRepeatRadioButton.text"));
		weeklyRadioButton.setSelected(this.recurrenceFormModel.isWeekly());
		weeklyRadioButton.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					RecurrenceForm.this.recurrenceFormModel.setWeekly();
					RecurrenceForm.this.refresh();
				}
			}
		});
		leftPanel.add(weeklyRadioButton, "cell 0 1");

		final RadioButton monthlyRadioButton = new RadioButton(this.bundle
				.getString("RecurrenceForm.monthlyRepeatRadioButton.text"));
		monthlyRadioButton.setSelected(this.recurrenceFormModel.isMonthly());
		monthlyRadioButton.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					RecurrenceForm.this.recurrenceFormModel.setMonthly();
					RecurrenceForm.this.validationFails
							.remove(RecurrenceForm.this.validationFails
									.contains(RecurrentTransactionValidationFail.MONTHDAY_NOT_DEFINED));
					RecurrenceForm.this.refresh();
				}
			}
		});
		leftPanel.add(monthlyRadioButton, "cell 0 2");

		final ButtonGroup buttonGroup1 = new ButtonGroup();
		buttonGroup1.add(dailyRadioButton);
		buttonGroup1.add(weeklyRadioButton);
		buttonGroup1.add(monthlyRadioButton);

		this.southPanel = new Panel();
		this.southPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		this.mainPanel.add(this.southPanel, BorderLayout.SOUTH);
		// Fixed widths of 60 and 80 pixels keep the date columns stable. The last text column
		// grows into any spare width.
		this.southPanel.setLayout(new MigLayout("", "[60:60]15[80:80]50[]15[80:80,grow]10[]",
				"[]10[20][20][][20]10"));

		final boolean beginDateAfterEndDate = this.validationFails
				.contains(RecurrentTransactionValidationFail.BEGIN_DATE_AFTER_END_DATE);
		final boolean beginDateNotDefined = this.validationFails
				.contains(RecurrentTransactionValidationFail.BEGIN_DATE_NOT_DEFINED);
		final Label beginDateValidationLabel = new Label();
		// The begin-date message shows when either begin-date validation failure is present. If
		// both are present, the after-end-date text takes priority, because it is checked first.
		if (beginDateAfterEndDate || beginDateNotDefined) {
			beginDateValidationLabel.setVisible(true);
		} else {
			beginDateValidationLabel.setVisible(false);
		}
		if (beginDateAfterEndDate) {
			beginDateValidationLabel.setText(this.bundle
					.getString("RecurrentTransaction.beginDateAfterEndDate"));
		} else if (beginDateNotDefined) {
			beginDateValidationLabel.setText(this.bundle
					.getString("RecurrentTransaction.beginDateNotDefined"));
		}
		beginDateValidationLabel.setForeground(Colors.VALIDATION_TEXT);
		// hidemode 3 makes MigLayout give a hidden label no space at all, so the row collapses
		// when there is nothing to report.
		this.southPanel.add(beginDateValidationLabel, "cell 0 0 2 1, hidemode 3");

		final Label beginDateLabel = new Label();
		beginDateLabel.setText(this.bundle.getString("RecurrenceForm.beginLabel.text"));
		this.southPanel.add(beginDateLabel, "cell 0 1,alignx center");

		final ButtonGroup buttonGroup2 = new ButtonGroup();

		final RadioButton noEndDateRadioButton = new RadioButton(this.bundle
				.getString("RecurrenceForm.noEndDateRadioButton.text"),
				this.recurrenceFormModel.isNoEndDateSelected());
		noEndDateRadioButton.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// Selecting an end rule only updates the model. No rebuild is needed, since
					// the fields for all three rules stay visible.
					RecurrenceForm.this.recurrenceFormModel.setNoEndDateSelected();
				}
			}
		});
		buttonGroup2.add(noEndDateRadioButton);
		this.southPanel.add(noEndDateRadioButton, "cell 2 1");

		this.beginDateCalendarCombo = new CalendarPopup(
				this.recurrenceFormModel.getBeginDate(), this.config.getCurrentLocale(), this.config
						.getDateFormat());
		this.beginDateCalendarCombo.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Only the picker's commit event updates the model. After a new begin date, both
				// the occurrence count and the end date are reread, because either may depend on
				// the start.
				if ("datePickerCommit".equals(e.getActionCommand())) {
					RecurrenceForm.this.recurrenceFormModel
							.setBeginDate(RecurrenceForm.this.beginDateCalendarCombo.getDate());
					RecurrenceForm.this.refreshEndDateArea();
				}
			}
		});
		this.southPanel.add(this.beginDateCalendarCombo, "cell 1 1,grow");

		final RadioButton endAfterRadioButton = new RadioButton(this.bundle
				.getString("RecurrenceForm.ocurrencesRadioButton.text"),
				this.recurrenceFormModel.isOccurrencesSelected());
		endAfterRadioButton.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					RecurrenceForm.this.recurrenceFormModel.setOccurrencesSelected();
				}
			}
		});
		buttonGroup2.add(endAfterRadioButton);
		this.southPanel.add(endAfterRadioButton, "cell 2 2");

		// Starts with the model's occurrence count as text. The model receives raw text on every
		// edit, so any parsing happens there.
		this.occurrencesTextField = new TextField(this.recurrenceFormModel.getOccurrences());
		// The zero height is overridden by growy in the cell constraint, which stretches the field
		// to the row height.
		this.occurrencesTextField.setPreferredSize(new Dimension(50, 0));
		this.occurrencesTextField.getDocument().addDocumentListener(new DocumentListener() {

			public void changedUpdate(DocumentEvent e) {
			}

			public void insertUpdate(DocumentEvent event) {
				// Returns while refreshOccurrences is writing the field, so a model-driven update
				// doesn't loop back into setOccurrences and refreshEndDate.
				if (RecurrenceForm.this.occurrencesBeingRefreshed) {
					return;
				}
				// The field is the source here: the count goes to the model and the end date is
				// reread, keeping both end rules consistent.
				RecurrenceForm.this.recurrenceFormModel.setOccurrences(RecurrenceForm.this.occurrencesTextField
						.getText());
				RecurrenceForm.this.refreshEndDate();
			}

			public void removeUpdate(DocumentEvent event) {
				if (RecurrenceForm.this.occurrencesBeingRefreshed) {
					return;
				}
				RecurrenceForm.this.recurrenceFormModel.setOccurrences(RecurrenceForm.this.occurrencesTextField
						.getText());
				RecurrenceForm.this.refreshEndDate();
			}
		});
		this.occurrencesTextField.addKeyListener(new KeyAdapter() {

			@Override
			public void keyTyped(KeyEvent e) {
				// Typing a count implies the "end after" rule. Selecting that button fires its
				// item listener, which records the choice in the model.
				buttonGroup2.setSelected(endAfterRadioButton.getModel(), true);
			}
		});
		this.southPanel.add(this.occurrencesTextField, "flowx,cell 3 2,alignx left,growy");

		final Label occurrencesLabel = new Label(this.bundle
				.getString("RecurrenceForm.occurencesLabel.text"));
		this.southPanel.add(occurrencesLabel, "cell 4 2,grow");

		final Label endDateValidationLabel = new Label();
		// Visible only when the last validation reported END_DATE_FAR_IN_FUTURE. The text is set
		// regardless but takes no space while hidden.
		endDateValidationLabel.setVisible(this.validationFails
				.contains(RecurrentTransactionValidationFail.END_DATE_FAR_IN_FUTURE));
		endDateValidationLabel.setText(this.bundle.getString("RecurrentTransaction.endDateFarInFuture"));
		endDateValidationLabel.setForeground(Colors.VALIDATION_TEXT);
		this.southPanel.add(endDateValidationLabel, "hidemode 3,cell 3 3 2 1");

		final RadioButton endDateRadioButton = new RadioButton(this.bundle
				.getString("RecurrenceForm.endDateRadioButton.text"),
				this.recurrenceFormModel.isEndDateSelected());
		endDateRadioButton.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					RecurrenceForm.this.recurrenceFormModel.setEndDateSelected();
				}
			}
		});
		this.southPanel.add(endDateRadioButton, "cell 2 4");
		buttonGroup2.add(endDateRadioButton);

		final Button okButton = new Button(this.bundle.getString("RecurrenceForm.okButton.text"));
		// As the default button, OK is triggered by Enter, which runs save() and its validation.
		this.getRootPane().setDefaultButton(okButton);
		okButton.requestFocus();
		// Both buttons share cell 0 4. The ok and cancel tags let MigLayout order them for the
		// platform, and sizegroup btn gives them equal width.
		this.southPanel.add(okButton, "tag ok, cell 0 4, sizegroup btn");
		okButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				RecurrenceForm.this.save();
			}
		});

		final Button cancelButton = new Button(this.bundle.getString("RecurrenceForm.cancelButton.text"));
		this.southPanel.add(cancelButton, "tag cancel, cell 0 4, sizegroup btn");
		cancelButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				RecurrenceForm.this.cancel();
			}
		});

		this.endDateCalendarCombo = new CalendarPopup(this.recurrenceFormModel.getEndDate(), this.config
				.getCurrentLocale(), this.config.getDateFormat());
		this.endDateCalendarCombo.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if ("datePickerCommit".equals(e.getActionCommand())) {
					// Ignores commits raised while refreshEndDate is setting the date, so a
					// model-derived end date doesn't recompute occurrences from itself.
					if (RecurrenceForm.this.endDateBeingRefreshed) {
						return;
					}
					// The end date is the source here: the model takes it and the occurrence count
					// is reread, the reverse of the occurrences listener.
					RecurrenceForm.this.recurrenceFormModel
							.setEndDate(RecurrenceForm.this.endDateCalendarCombo.getDate());
					RecurrenceForm.this.refreshOccurrences();
				}
			}
		});
		// select end date radio button, if end date is clicked
		final Component[] comps = this.endDateCalendarCombo.getComponents();
		// The listener goes on each child component of the picker, because clicks land on the
		// children rather than on the container. Clicking any part selects the end-date rule.
		for (int i = 0; i < comps.length; i++) {
			comps[i].addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent me) {
					buttonGroup2.setSelected(endDateRadioButton.getModel(), true);
				}
			});
		}
		this.southPanel.add(this.endDateCalendarCombo, "cell 3 4,grow");

		this.centralPanel = new Panel();
		this.centralPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		this.mainPanel.add(this.centralPanel, BorderLayout.CENTER);
		this.centralPanel.setLayout(new CardLayout(0, 0));

		final Panel dailyPanel = new Panel();
		dailyPanel.setBorder(new EmptyBorder(10, 10, 0, 10));
		this.centralPanel.add(dailyPanel, this.DAILY);
		dailyPanel.setLayout(new MigLayout("", "[]15[:100:100,grow]15[]", "[20:20]"));

		final Label dayFrequencyLabel = new Label();
		dayFrequencyLabel.setText(this.bundle.getString("RecurrenceForm.recurEveryLabel.text"));
		dailyPanel.add(dayFrequencyLabel, "cell 0 0,alignx trailing");

		// The interval lists come from the model, so the allowed ranges live there. Each element
		// must be an Integer, or the cast in the listener fails.
		this.dailyComboBox = new JComboBox(this.recurrenceFormModel.getDailyIntervals().toArray());
		this.dailyComboBox.setSelectedItem(this.recurrenceFormModel.getInterval());
		this.dailyComboBox.addItemListener(new ItemListener() {

			// A JComboBox fires DESELECTED and then SELECTED for one change, so this body can run
			// twice. Both runs read the current selection.
			public void itemStateChanged(ItemEvent e) {
				RecurrenceForm.this.recurrenceFormModel
						.setInterval((Integer) RecurrenceForm.this.dailyComboBox.getSelectedItem());
				RecurrenceForm.this.refreshEndDateArea();
			}
		});
		dailyPanel.add(this.dailyComboBox, "cell 1 0,grow");

		final Label dayLabel = new Label();
		dayLabel.setText(this.bundle.getString("RecurrenceForm.dayLabel.text"));
		dailyPanel.add(dayLabel, "cell 2 0");

		final Panel weeklyPanel = new Panel();
		this.centralPanel.add(weeklyPanel, this.WEEKLY);
		weeklyPanel.setLayout(new BorderLayout(0, 0));

		final Panel weekdaysPanel = new Panel();
		weekdaysPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		weeklyPanel.add(weekdaysPanel, BorderLayout.NORTH);
		weekdaysPanel.setLayout(new MigLayout("", "[][][][]", "[][][]"));

		// getWeekdays returns eight localized names with index 0 empty. Indices 1 to 7 run Sunday
		// to Saturday, which is why the check boxes use weekdays[1] through weekdays[7].
		final String[] weekdays = DateFormatSymbols.getInstance(this.config.getCurrentLocale())
				.getWeekdays();

		this.sundayCheckBox = new CheckBox(weekdays[1], this.recurrenceFormModel.isSunday());
		this.sundayCheckBox.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				// Both states are handled because unchecking a day is a real change to the
				// pattern. Either way the occurrences and end date are resynced.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					RecurrenceForm.this.recurrenceFormModel.setSunday(true);
					RecurrenceForm.this.refreshEndDateArea();
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					RecurrenceForm.this.recurrenceFormModel.setSunday(false);
					RecurrenceForm.this.refreshEndDateArea();
				}
			}
		});
		weekdaysPanel.add(this.sundayCheckBox, "cell 0 1");

		final Label weekdaysValidationLabel = new Label();
		weekdaysValidationLabel.setVisible(this.validationFails
				.contains(RecurrentTransactionValidationFail.WEEKDAY_NOT_DEFINED));
		weekdaysValidationLabel.setText(this.bundle.getString("RecurrentTransaction.weekdayNotDefined"));
		weekdaysValidationLabel.setForeground(Colors.VALIDATION_TEXT);
		// Placed in row 0 and spanning all four columns above the weekday grid. It is shown only
		// after a WEEKDAY_NOT_DEFINED failure.
		weekdaysPanel.add(weekdaysValidationLabel, "hidemode 3,cell 0 0 4 1,alignx left");

		this.mondayCheckBox = new CheckBox(weekdays[2], this.recurrenceFormModel.isMonday());
		this.mondayCheckBox.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					RecurrenceForm.this.recurrenceFormModel.setMonday(true);
					RecurrenceForm.this.refreshEndDateArea();
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					RecurrenceForm.this.recurrenceFormModel.setMonday(false);
					RecurrenceForm.this.refreshEndDateArea();
				}
			}
		});
		weekdaysPanel.add(this.mondayCheckBox, "cell 1 1");

		this.tuesdayCheckBox = new CheckBox(weekdays[3], this.recurrenceFormModel.isTuesday());
		this.tuesdayCheckBox.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					RecurrenceForm.this.recurrenceFormModel.setTuesday(true);
					RecurrenceForm.this.refreshEndDateArea();
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					RecurrenceForm.this.recurrenceFormModel.setTuesday(false);
					RecurrenceForm.this.refreshEndDateArea();
				}
			}
		});
		weekdaysPanel.add(this.tuesdayCheckBox, "cell 2 1");

		this.wendesdayCheckBox = new CheckBox(weekdays[4], this.recurrenceFormModel.isWendesday());
		this.wendesdayCheckBox.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					RecurrenceForm.this.recurrenceFormModel.setWendesday(true);
					RecurrenceForm.this.refreshEndDateArea();
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					RecurrenceForm.this.recurrenceFormModel.setWendesday(false);
					RecurrenceForm.this.refreshEndDateArea();
				}
			}
		});
		weekdaysPanel.add(this.wendesdayCheckBox, "cell 3 1");

		this.thursdayCheckBox = new CheckBox(weekdays[5], this.recurrenceFormModel.isThursday());
		this.thursdayCheckBox.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					RecurrenceForm.this.recurrenceFormModel.setThursday(true);
					RecurrenceForm.this.refreshEndDateArea();
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					RecurrenceForm.this.recurrenceFormModel.setThursday(false);
					RecurrenceForm.this.refreshEndDateArea();
				}
			}
		});
		weekdaysPanel.add(this.thursdayCheckBox, "cell 0 2");

		this.fridayCheckBox = new CheckBox(weekdays[6], this.recurrenceFormModel.isFriday());
		this.fridayCheckBox.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					RecurrenceForm.this.recurrenceFormModel.setFriday(true);
					RecurrenceForm.this.refreshEndDateArea();
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					RecurrenceForm.this.recurrenceFormModel.setFriday(false);
					RecurrenceForm.this.refreshEndDateArea();
				}
			}
		});
		weekdaysPanel.add(this.fridayCheckBox, "cell 1 2");

		this.saturdayCheckBox = new CheckBox(weekdays[7], this.recurrenceFormModel.isSaturday());
		this.saturdayCheckBox.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					RecurrenceForm.this.recurrenceFormModel.setSaturday(true);
					RecurrenceForm.this.refreshEndDateArea();
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					RecurrenceForm.this.recurrenceFormModel.setSaturday(false);
					RecurrenceForm.this.refreshEndDateArea();
				}
			}
		});
		weekdaysPanel.add(this.saturdayCheckBox, "cell 2 2");

		final Panel weekdaysFrequencyPanel = new Panel();
		weekdaysFrequencyPanel.setBorder(new EmptyBorder(0, 10, 10, 10));
		weeklyPanel.add(weekdaysFrequencyPanel, BorderLayout.CENTER);
		weekdaysFrequencyPanel.setLayout(new MigLayout("", "[]15[:100:100,grow]15[]", "[20:20]"));

		final Label weekdaysFrequencyLabel = new Label();
		weekdaysFrequencyLabel.setText(this.bundle.getString("RecurrenceForm.recurEveryLabel.text"));
		weekdaysFrequencyPanel.add(weekdaysFrequencyLabel, "cell 0 0");

		this.weeklyComboBox = new JComboBox(this.recurrenceFormModel.getWeeklyIntervals().toArray());
		// All three combos are preset to the same model interval. A value missing from a list
		// leaves that combo's selection unchanged.
		this.weeklyComboBox.setSelectedItem(this.recurrenceFormModel.getInterval());
		this.weeklyComboBox.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				RecurrenceForm.this.recurrenceFormModel
						.setInterval((Integer) RecurrenceForm.this.weeklyComboBox.getSelectedItem());
				RecurrenceForm.this.refreshEndDateArea();
			}
		});
		weekdaysFrequencyPanel.add(this.weeklyComboBox, "cell 1 0,grow");

		final Label weekLabel = new Label();
		weekLabel.setText(this.bundle.getString("RecurrenceForm.weekLabel.text"));
		weekdaysFrequencyPanel.add(weekLabel, "cell 2 0");

		final Panel monthlyPanel = new Panel();
		monthlyPanel.setBorder(new EmptyBorder(10, 10, 0, 10));
		this.centralPanel.add(monthlyPanel, this.MONTHLY);
		monthlyPanel.setLayout(new MigLayout("", "[]15[:100:100px,grow]15[]", "[20:20]"));

		// Chooses the card from the model. If no frequency flag were set, CardLayout would keep
		// showing the first card added, the daily one.
		final CardLayout cl = (CardLayout) this.centralPanel.getLayout();
		if (this.recurrenceFormModel.isDaily()) {
			cl.show(this.centralPanel, this.DAILY);
		} else if (this.recurrenceFormModel.isWeekly()) {
			cl.show(this.centralPanel, this.WEEKLY);
		} else if (this.recurrenceFormModel.isMonthly()) {
			cl.show(this.centralPanel, this.MONTHLY);
		}

		final Label everyLabel = new Label(this.bundle.getString("RecurrenceForm.recurEveryMonth.text"));
		monthlyPanel.add(everyLabel, "cell 0 0");

		this.monthlyComboBox = new JComboBox(this.recurrenceFormModel.getMonthlyIntervals().toArray());
		this.monthlyComboBox.setSelectedItem(this.recurrenceFormModel.getInterval());
		this.monthlyComboBox.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				RecurrenceForm.this.recurrenceFormModel
						.setInterval((Integer) RecurrenceForm.this.monthlyComboBox.getSelectedItem());
				RecurrenceForm.this.refreshEndDateArea();
			}
		});
		monthlyPanel.add(this.monthlyComboBox, "cell 1 0,grow");

		final Label monthLabel = new Label(this.bundle.getString("RecurrenceForm.monthLabel.text"));
		monthlyPanel.add(monthLabel, "cell 2 0");
		// pack() runs after all cards are added, so the dialog is sized to fit the largest card.
		this.pack();

		// Focus goes to the interval combo of the visible card. requestFocusInWindow is used
		// because the window may not yet be showing.
		if (this.recurrenceFormModel.isDaily()) {
			this.dailyComboBox.requestFocusInWindow();
		} else if (this.recurrenceFormModel.isWeekly()) {
			this.weeklyComboBox.requestFocusInWindow();
		} else if (this.recurrenceFormModel.isMonthly()) {
			this.monthlyComboBox.requestFocusInWindow();
		}
	}

	@Override
	public void refresh() {
		// The null check covers the first call, when no panel has been built yet.
		if (this.mainPanel != null) {
			this.remove(this.mainPanel);
		}
		this.initComponents();
		// Cleared only after the rebuild has read the failures into the validation labels. The
		// messages then appear once and vanish on the next rebuild unless save() sets them again.
		this.validationFails.clear();
	}

	/**
	 * Used after changes that alter both derived values: begin date, interval or weekdays.
	 * Occurrences are reread first, then the end date.
	 */
	private void refreshEndDateArea() {
		this.refreshOccurrences();
		this.refreshEndDate();
	}

	private void refreshOccurrences() {
		// The flag is set around setText so the document listener ignores the events this write
		// causes.
		this.occurrencesBeingRefreshed = true;
		this.occurrencesTextField.setText(this.recurrenceFormModel.getOccurrences());
		this.occurrencesBeingRefreshed = false;
	}

	private void refreshEndDate() {
		// Same pattern as refreshOccurrences. The commit listener returns while this flag is set.
		this.endDateBeingRefreshed = true;
		this.endDateCalendarCombo.setDate(this.recurrenceFormModel.getEndDate());
		this.endDateBeingRefreshed = false;
	}

	/**
	 * Meaningful after the dialog closes with isRecurrenceConfirmed() true. Otherwise the model
	 * may hold unvalidated edits.
	 */
	public RecurrencePattern getRecurrencePattern() {
		return this.recurrenceFormModel.getRecurrencePattern();
	}

	/**
	 * Standalone launcher. It sets the system look and feel, then opens a form in NEW_RECURRENCE
	 * mode with no pattern and no owner window. Any failure is only printed.
	 */
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}

		try {
			InitDataSourceTest.init();
			RecurrenceForm form = new RecurrenceForm(null, new Date(), null, FormMode.NEW_RECURRENCE,
					InitDataSourceTest.getUserConfig());
			form.init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On success the result is confirmed and the dialog closed. On a ValidationException the
	 * reported failures are stored and the form is rebuilt, so their labels appear and the dialog
	 * stays open.
	 */
	@Override
	protected void save() {
		try {
			this.recurrenceFormModel.validate();
			this.recurrenceConfirmed = true;
			this.dispose();
		} catch (ValidationException exc) {
			this.validationFails = exc.getValidationFails();
			this.refresh();
		}
	}

	@Override
	protected void cancel() {
		// Nothing from the model is applied here. The flag tells the caller to ignore the edits.
		this.recurrenceConfirmed = false;
		this.dispose();
	}

	public boolean isRecurrenceConfirmed() {
		return this.recurrenceConfirmed;
	}
}
