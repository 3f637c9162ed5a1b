/*
 * Dialog that asks the user to pick a currency and saves the choice through a ConfigFormModel
 * built from the given Config, mode and user config. The constructor builds everything itself. It
 * calls super.initComponents to get the shared panels and buttons, then adds a question label and
 * a currency combo box whose selections go straight into the model. Saving persists the model and
 * closes only this dialog. Cancel and closing the window both end the whole program with
 * System.exit(0).
 */
package com.solrero.finance.gui.desktop.views.forms;

import com.solrero.finance.core.UserConfig;
import com.solrero.finance.core.config.bo.Config;
import com.solrero.finance.core.domains.DomainItem;
import com.solrero.finance.core.exceptions.DataSourceConnectionException;
import com.solrero.finance.core.exceptions.DataSourceException;
import com.solrero.finance.gui.common.models.ConfigFormModel;
import com.solrero.finance.gui.common.models.FormMode;
import com.solrero.finance.gui.desktop.components.ComboBox;
import com.solrero.finance.gui.desktop.components.Form;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.finance.gui.desktop.views.MainWindow;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class ConfigForm extends Form {	
	private ConfigFormModel configFormModel = null;
	
	public ConfigForm(Config config, Window owner, FormMode mode, UserConfig userConfig) {
		super(owner, mode, userConfig);							
		configFormModel = new ConfigFormModel(config, mode, userConfig);		
		setIconImages(MainWindow.getIcons());

		super.initComponents();
		
		mainPanel.setBorder(new EmptyBorder(15, 15, 0, 15));

		// Two columns 30 px apart, the second at least 180 wide and growing. Row 0 holds the
		// question spanning both columns; row 1 holds the currency label and box.
		fieldsPanel.setLayout(new MigLayout("gapx 30, gapy 20", "[][180:n,grow]", "[25][25]"));

		Label questionlLabel = new Label();		
		questionlLabel.setFont(Fonts.STANDARD_FONT_13_BOLD);
		questionlLabel.setText(bundle.getString("ConfigForm.questionlLabel.text"));
		fieldsPanel.add(questionlLabel, "cell 0 0 2 1,alignx left,growy");

		Label currencyLabel = new Label();		
		currencyLabel.setText(bundle.getString("ConfigForm.lblCurrency.text"));
		fieldsPanel.add(currencyLabel, "cell 0 1");

		// The box lists the model's currencies, and each entry must be a DomainItem because the
		// listener casts the selection to that type.
		final com.solrero.finance.gui.desktop.components.ComboBox currencyComboBox = new ComboBox(configFormModel.getCurrencies().toArray());		
		// The current currency is selected before the listener is attached, so the initial
		// selection does not call setCurrency.
		currencyComboBox.setSelectedItem(configFormModel.getCurrency());			
		currencyComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				configFormModel.setCurrency((DomainItem) currencyComboBox.getSelectedItem());				
			}
		});
		fieldsPanel.add(currencyComboBox, "cell 1 1,grow");

	
		btnOk.setText(bundle.getString("ConfigForm.btnOk.text"));
		btnCancel.setText(bundle.getString("ConfigForm.btnCancel.text"));
				
		// Closing the window from its title bar exits the application instead of only disposing
		// the dialog, the same as cancel.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				System.exit(0);
			}

		});		
		pack();
	}
	public void save() {	
		try {
			// dispose runs only after save returns normally. On a DataSourceException the trace is
			// printed and the dialog stays open.
			configFormModel.save();				
			dispose();						
		} catch (DataSourceException e) {				
			e.printStackTrace();
		}			
	}	
	protected void cancel() {
		System.exit(0);
	}
	public ConfigFormModel getConfigFormModel() {
		return configFormModel;
	}	
	public static void main(String args[]) throws InterruptedException {
		// If the system look and feel cannot be set, the error is printed and the current look and
		// feel remains.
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
				
		// The form is built on the event dispatch thread. Its Config takes the locale and base
		// currency from the user config that InitDataSourceTest provides, and is opened in
		// UPDATE_CONFIG mode.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					InitDataSourceTest.init();					
					Config config = new Config(InitDataSourceTest.getUserConfig());
					config.setLocale(InitDataSourceTest.getUserConfig().getCurrentLocale());
					config.setBaseCurrency(InitDataSourceTest.getUserConfig().getBaseCurrency());
					ConfigForm form = new ConfigForm(config, null, FormMode.UPDATE_CONFIG, InitDataSourceTest.getUserConfig());
					form.init();
				} catch (DataSourceConnectionException e) {
					e.printStackTrace();
				}				
			}
		});	
	}
}
