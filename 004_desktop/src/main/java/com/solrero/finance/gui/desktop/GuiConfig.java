/*
 * Keeps GUI preferences by Java-serializing a whole GuiConfig into the folder and file name that
 * ConfigLoader supplies. These preferences are the account and currency filters, the summary-table
 * toggles, the update-check settings, and the column order and widths of the transactions and
 * exchange-rate tables. save first pulls the current state out of the main window's views through
 * the set... methods, so the main window and those views must exist, and then writes the object.
 * getInstance reads the file back and falls back to a new object with the field defaults when
 * reading fails. Callers read the public fields directly once loaded.
 */
package com.solrero.finance.gui.desktop;

import com.solrero.finance.gui.desktop.views.ExchangeRatesTable;
import com.solrero.finance.gui.desktop.views.TransactionsTable;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * Saves some configuration from the GUI, like column sizes, etc.
 * The configuration is stored with the java serialization mechanism.
 * 
 */
public class GuiConfig implements Serializable {
	
	private static GuiConfig instance = null;
	
	
	/**
	 * Any exception from read yields a fresh GuiConfig with the defaults declared below. Examples
	 * are a missing file, bytes that aren't serialized data, or a class mismatch after fields
	 * change. A file holding some other object type makes read return null, which is passed on.
	 */
	public static GuiConfig getInstance() {
		
		if (instance == null) {
			
			try {
				return read();
			}
			catch (Exception e) {
				return new GuiConfig();
			}
		}
		else {
			return null;
		}
	}
	
	public void save() throws IOException {
	
		// The setters must run first because writeObject captures the fields as they are at that
		// moment; without them the saved file would hold the loaded values or the defaults.
		setAccountsViewGuiConfig();
		setTransactionsTableGuiConfig();
		setExchangeRateViewGuiConfig();
		setCategoryView();
		setPayeeView();
		setExchangeRateTable();
		setSetupViewGuiConfig();
    	
	    String dir = ConfigLoader.getGuiConfigDir();
	    String file = ConfigLoader.getGuiConfigFileName();
    	// The path is dir + "/" + file; if the folder doesn't exist FileOutputStream throws
    	// FileNotFoundException, an IOException that save passes to its caller.
    	FileOutputStream f_out = new FileOutputStream(dir + "/" + file);
    	ObjectOutputStream obj_out = new ObjectOutputStream(f_out);
    	try {
    	  obj_out.writeObject(this);
    	} 
    	finally {
    	  // Closing the ObjectOutputStream flushes it and also closes the underlying
    	  // FileOutputStream.
    	  obj_out.close();
	    }
	  }

	  
	  private static GuiConfig read() throws IOException, ClassNotFoundException {
		    
		  String dir = ConfigLoader.getGuiConfigDir();
		  String file = ConfigLoader.getGuiConfigFileName();
		  FileInputStream f_in = new FileInputStream(dir + "/" + file);
		  ObjectInputStream obj_in = new ObjectInputStream(f_in);
		  Object obj = null;
		  try {
			obj = obj_in.readObject();
		  } 
		  finally {
			obj_in.close();
		  }
		  // Guards against a file that deserializes to some other type.
		  if (obj instanceof GuiConfig) {
			return (GuiConfig) obj;
		  }
		  else {
			  return null;
		  }
	  }
	  
	  
	  // Individual GUI config entries
	  // =============================
	  
	  // Accounts view
	  // =============
	  
	  public boolean SHOW_ONLY_ACTIVE_ACCOUNTS = true;
	  
	  public void setAccountsViewGuiConfig() {
		  SHOW_ONLY_ACTIVE_ACCOUNTS = Main.getMainWindow().getContentArea().getAccountsView().getAccountViewModel().isShowOnlyActiveAccounts();
	  }
	  
	  
	  // Exchange rate view
	  // ==================
	  
	  public boolean DISPLAY_ALL_CURRENCIES  = false;;
	  
	  public void setExchangeRateViewGuiConfig() {
		  DISPLAY_ALL_CURRENCIES = Main.getMainWindow().getContentArea().getExchangeRateView().getExchangeRatesViewModel().isDisplayAllCurrencies();
	  }
	  
	  
	  // Transactions table
	  // ==================
	  
	    public int ICON_COLUMN_INDEX = 0;
		public int DATE_COLUMN_INDEX = 1;
		public int CATEGORY_COLUMN_INDEX = 2;
		public int PAYEE_COLUMN_INDEX = 3;
		public int AMOUNT_COLUMN_INDEX = 4;
		public int CURRENT_BALANCE_COLUMN_INDEX = 5;
		public int COMMENT_COLUMN_INDEX = 6;

		/**
		 * These widths stay 0 until setTransactionsTableGuiConfig fills them, unlike
		 * SECOND_CURR_COLUMN_WIDTH which starts at 200.
		 */
		public int PAYEE_COLUMN_WIDTH;
		public int CATEGORY_COLUMN_WIDTH;
		public int AMOUNT_COLUMN_WIDTH;
		public int CURRENT_BALANCE_COLUMN_WIDTH;
		public int COMMENT_COLUMN_WIDTH;
	  
	  public void setTransactionsTableGuiConfig() {
		  
			TransactionsTable table = Main.getMainWindow().getContentArea().
										   getTransactionView().
										   getTransactionsTable();
			
			// Each stored index goes in as a model index, and the on-screen position returned
			// replaces it, so after this call every field holds a view position; if the user
			// dragged Payee (model 3) to the second slot, PAYEE_COLUMN_INDEX becomes 1.
			ICON_COLUMN_INDEX = table.convertColumnIndexToView(ICON_COLUMN_INDEX);
			DATE_COLUMN_INDEX = table.convertColumnIndexToView(DATE_COLUMN_INDEX);
			PAYEE_COLUMN_INDEX = table.convertColumnIndexToView(PAYEE_COLUMN_INDEX);
			CATEGORY_COLUMN_INDEX = table.convertColumnIndexToView(CATEGORY_COLUMN_INDEX);
			AMOUNT_COLUMN_INDEX = table.convertColumnIndexToView(AMOUNT_COLUMN_INDEX);
			CURRENT_BALANCE_COLUMN_INDEX = table.convertColumnIndexToView(CURRENT_BALANCE_COLUMN_INDEX);
			COMMENT_COLUMN_INDEX = table.convertColumnIndexToView(COMMENT_COLUMN_INDEX);
	
			// The column model is ordered by view position, so looking up widths with the
			// converted indices fetches the column the user sees at that slot.
			PAYEE_COLUMN_WIDTH = table.getColumnModel().getColumn(PAYEE_COLUMN_INDEX).getPreferredWidth();
			CATEGORY_COLUMN_WIDTH = table.getColumnModel().getColumn(CATEGORY_COLUMN_INDEX).getPreferredWidth();
			AMOUNT_COLUMN_WIDTH = table.getColumnModel().getColumn(AMOUNT_COLUMN_INDEX).getPreferredWidth();
			CURRENT_BALANCE_COLUMN_WIDTH = table.getColumnModel().getColumn(CURRENT_BALANCE_COLUMN_INDEX).getPreferredWidth();
			COMMENT_COLUMN_WIDTH = table.getColumnModel().getColumn(COMMENT_COLUMN_INDEX).getPreferredWidth();
	  }
	  
	  
	  // Category view
	  // =============
		  
	  public boolean DISPLAY_CATEGORY_SUMMARY_TABLE = false;
		  
	  public void setCategoryView() {
		  DISPLAY_CATEGORY_SUMMARY_TABLE = Main.getMainWindow().getContentArea().getCategoryView().getModel().isDisplayWholeSummaryTable();
	  }
	  
	  
	   // Payee view
	   // ==========
		  
	   public boolean DISPLAY_PAYEE_SUMMARY_TABLE = false;
			  
	   public void setPayeeView() {
		  DISPLAY_PAYEE_SUMMARY_TABLE = Main.getMainWindow().getContentArea().getPayeeView().getModel().isDisplayWholeSummaryTable();
	   }
	  
	   
	   // Exchange rate table
	   // ===================
	  
		public int SECOND_CURR_COLUMN_INDEX = 0;
		public int EXCH_RATE_COLUMN_INDEX = 1;
		public int INV_EXCH_RATE_COLUMN_INDEX = 2;
		public int EXCH_RATE_DATE_COLUMN_INDEX = 3;

		public int SECOND_CURR_COLUMN_WIDTH = 200;
		public int EXCH_RATE_COLUMN_WIDTH;
		public int INV_EXCH_RATE_COLUMN_WIDTH;
		public int EXCH_RATE_DATE_COLUMN_WIDTH;
	  
	  public void setExchangeRateTable() {
		  
		 ExchangeRatesTable table = Main.getMainWindow().getContentArea().getExchangeRateView().getExchangeRatesTable();
		 
		 // Same model-to-view conversion as the transactions table; swapping the two rate columns
		 // on screen turns EXCH_RATE_COLUMN_INDEX from 1 into 2.
		 SECOND_CURR_COLUMN_INDEX = table.convertColumnIndexToView(SECOND_CURR_COLUMN_INDEX);
		 EXCH_RATE_COLUMN_INDEX = table.convertColumnIndexToView(EXCH_RATE_COLUMN_INDEX);
		 INV_EXCH_RATE_COLUMN_INDEX = table.convertColumnIndexToView(INV_EXCH_RATE_COLUMN_INDEX);
		 EXCH_RATE_DATE_COLUMN_INDEX = table.convertColumnIndexToView(EXCH_RATE_DATE_COLUMN_INDEX);

		 SECOND_CURR_COLUMN_WIDTH = table.getColumnModel().getColumn(SECOND_CURR_COLUMN_INDEX).getPreferredWidth();
		 EXCH_RATE_COLUMN_WIDTH = table.getColumnModel().getColumn(EXCH_RATE_COLUMN_INDEX).getPreferredWidth();
		 INV_EXCH_RATE_COLUMN_WIDTH = table.getColumnModel().getColumn(INV_EXCH_RATE_COLUMN_INDEX).getPreferredWidth();
		 EXCH_RATE_DATE_COLUMN_WIDTH = table.getColumnModel().getColumn(EXCH_RATE_DATE_COLUMN_INDEX).getPreferredWidth();
	  }
	  
	  
	  // Setup view 
	  // ==========
	  
	  public boolean CHECK_UPDATES_AUTOMATICALLY = false;
	  public Date LAST_UPDATE_CHECK = null; 
		  
	  public void setSetupViewGuiConfig() {

		  // Both values come from the setup view's model, so the saved flag and timestamp reflect
		  // that view's state at save time, not any value loaded earlier.
		  CHECK_UPDATES_AUTOMATICALLY =
				  Main.getMainWindow().getContentArea().getSetupView().getModel().isCheckUpdateAutomatically();
		  LAST_UPDATE_CHECK =
				  Main.getMainWindow().getContentArea().getSetupView().getModel().getLastUpdateCheck(); 
	  }
}
