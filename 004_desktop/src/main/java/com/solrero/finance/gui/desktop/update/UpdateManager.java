/*
 * Checks a remote XML document for a newer product version and downloads the installer.
 * getInstance creates the single instance, whose constructor starts a one-shot timer. A minute
 * later, if the setup model allows it and enough days have passed, the timer runs checkForUpdate
 * and opens UpdateProductOptionDialog when a newer version was found. checkForUpdate parses the
 * version and pay elements into the newVersion and pay fields and keeps newVersion only when
 * compareVersions ranks it above the installed version. downloadAndRunInstaller depends on that
 * state: it does nothing while newVersion is null, and otherwise streams the download into the
 * given file behind a progress dialog.
 */
package com.solrero.finance.gui.desktop.update;

import com.solrero.finance.gui.desktop.ConfigLoader;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.GradientPanel;
import com.solrero.finance.gui.desktop.components.Label;
import com.solrero.finance.gui.desktop.dialogs.UpdateProductOptionDialog;
import com.solrero.finance.gui.desktop.style.Fonts;
import com.solrero.util.time.DateUtilsCustom;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UpdateManager {

	// singleton class
	private static UpdateManager updateManager = null;
	
	/**
	 * Version text from the last check, kept only when newer than the installed version, otherwise
	 * null.
	 */
	private String newVersion = null;
	/**
	 * Set from the pay element of the downloaded document; passed to UpdateProductOptionDialog
	 * when an update is offered.
	 */
	private boolean pay = false;
	private ResourceBundle bundle = null;
	
	/**
	 * Used with Pattern.LITERAL, so the dot is a plain delimiter rather than the regex
	 * any-character.
	 */
	private static final String PRODUCT_VERSION_DELIMITER = ".";
	// number of days between update checks
	private static final int DAY_UPDATE_INTERVAL = 1;
	
	private static final String VERSION_TAG_NAME = "version";
	private static final String PAY_TAG_NAME = "pay";
					
	private UpdateManager() {
		bundle = Main.getUserConfig().getResourceBundle();
		
		// Swing Timer with a 60-second delay; its action runs on the event dispatch thread and
		// stops the timer after the first firing, so the check is attempted once per instance.
		Timer timer = new Timer(1000 * 60, new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				boolean checkAutomatically = Main.getMainWindow().getContentArea().getSetupView().getModel().isCheckUpdateAutomatically();
				Date lastUpdateCheck = Main.getMainWindow().getContentArea().getSetupView().getModel().getLastUpdateCheck();
				
				// A check runs when automatic checks are on and either no check was ever made or
				// isAfterDay reports today after the last check plus DAY_UPDATE_INTERVAL days; a
				// last check on the 10th needs isAfterDay(today, 11th) to hold.
				if (checkAutomatically && (lastUpdateCheck == null || DateUtilsCustom.isAfterDay(new Date(), DateUtils.addDays(lastUpdateCheck, DAY_UPDATE_INTERVAL)))) {
					try {
						checkForUpdate();
						
						// if a new version is available, inform the user
						if (newVersion != null) {
							new UpdateProductOptionDialog(Main.getMainWindow(), Main.getUserConfig(), pay).init();
						}
					}
					catch (Exception e) {
						// ignore exceptions
						e.printStackTrace();
					}
				}

				// run timer once
				((Timer)evt.getSource()).stop();
			}			
		});
			
		timer.start();
	}
	
	/**
	 * Creating the instance starts the timer, so the first call schedules the automatic check.
	 */
	public static UpdateManager getInstance() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}
		
	public void checkForUpdate() throws IOException, ParserConfigurationException, SAXException {
		URL url = new URL(ConfigLoader.getCheckUpdateUrl());
		URLConnection urlConn = url.openConnection();
		// Connect and read both time out after 10 seconds, so an unreachable server surfaces as an
		// IOException to the caller rather than an open-ended wait.
		urlConn.setConnectTimeout(1000 * 10); // 10 secs timeout
		urlConn.setReadTimeout(1000 * 10); // 10 secs read timeout

		InputStream inputStream = urlConn.getInputStream();        
		
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// do not resolve external entities or DTDs in the downloaded document
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser saxParser = factory.newSAXParser();
		// The flags mark that the next text belongs to a version or pay element; the text of the
		// first characters callback is taken and the flag cleared, so later text is ignored. When
		// several version elements appear, the last one wins.
		DefaultHandler handler = new DefaultHandler() {
			boolean versionCheck = false;
			boolean payCheck = false;
			
			@Override
			public void startElement(String uri, String localName,String qName, Attributes attributes) throws SAXException {
				if (qName.equalsIgnoreCase(VERSION_TAG_NAME))
					versionCheck = true;
				
				if (qName.equalsIgnoreCase(PAY_TAG_NAME))
					payCheck = true;
			}
			
			@Override
			public void characters(char ch[], int start, int length) throws SAXException {
				if (versionCheck) {
					newVersion = new String(ch, start, length).trim();
					versionCheck = false;
				}

				if (payCheck) {
					String payTmp = new String(ch, start, length).trim();
					// Only "true" or "false", in any case, changes pay; any other text leaves the
					// earlier value.
					if (payTmp.equalsIgnoreCase("true"))
						pay = true;
					else if (payTmp.equalsIgnoreCase("false"))
						pay = false;
					
					payCheck = false;
				}
			}
		};
		
		saxParser.parse(inputStream, handler);

		// newVersion is reset to null unless it ranks above the installed version, so
		// getNewVersion and downloadAndRunInstaller see only real updates.
		boolean isNewVersion = compareVersions(ConfigLoader.getProductVersion().trim(), newVersion);
		newVersion = isNewVersion ? newVersion : null;
		
		// setting here last update check date-time
		Main.getMainWindow().getContentArea().getSetupView().getModel().setLastUpdateCheck(new Date());
	}
	
	// return true if new version is bigger than current version
	private boolean compareVersions(String currentVersion, String newVersion) {
		String[] currentVersionField = Pattern.compile(PRODUCT_VERSION_DELIMITER, Pattern.LITERAL).split(currentVersion);
		String[] newVersionField = Pattern.compile(PRODUCT_VERSION_DELIMITER, Pattern.LITERAL).split(newVersion);
		
		boolean isNewVersion = false;
		
		try {
			if (Integer.parseInt(newVersionField[0]) > Integer.parseInt(currentVersionField[0])) {
				isNewVersion = true;
			}
			else if (Integer.parseInt(newVersionField[0]) == Integer.parseInt(currentVersionField[0])) {
				if (Integer.parseInt(newVersionField[1]) > Integer.parseInt(currentVersionField[1])) {
					isNewVersion = true;
				}
				else if (Integer.parseInt(newVersionField[1]) == Integer.parseInt(currentVersionField[1])) {
					if (Integer.parseInt(newVersionField[2]) > Integer.parseInt(currentVersionField[2])) {
						isNewVersion = true;
					}
					else if (Integer.parseInt(newVersionField[2]) == Integer.parseInt(currentVersionField[2])) {
						if (Integer.parseInt(newVersionField[3]) > Integer.parseInt(currentVersionField[3])) {
							isNewVersion = true;
						}
					}
				}
			}
		}
		catch (Exception e) {
			// if exception while parsing version fields, return false
		}
		
		return isNewVersion;
	}
	
	/**
	 * Returns at once unless checkForUpdate found a newer version. The dialog is shown first and
	 * the download then runs on a SwingWorker background thread, so this method returns before the
	 * download ends.
	 */
	public void downloadAndRunInstaller(File installerFile) throws Exception {
		if (newVersion == null) {
			return;
		}
		
		final JDialog updateWindow = new JDialog(Main.getMainWindow());
		updateWindow.setSize(400, 300);
		updateWindow.setIconImage(null);
        // A null reference component centres the dialog on the screen.
        updateWindow.setLocationRelativeTo(null);
        updateWindow.setLayout(new BorderLayout());
        updateWindow.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // content ui
        GradientPanel panel = new GradientPanel(new MigLayout("", "[grow]", "[grow][30]10"));
        updateWindow.add(panel);
        
        final Label progressLabel = new Label();
        progressLabel.setFont(Fonts.STANDARD_FONT_16_BOLD);
        progressLabel.setForeground(new Color(0, 0, 80));
        panel.add(progressLabel, "cell 0 0, align center");
        
        final JProgressBar updateProgressBar = new JProgressBar(0, 100);
        updateProgressBar.setValue(0);
        updateProgressBar.setStringPainted(true);
        panel.add(updateProgressBar, "cell 0 1, grow");
        
        updateWindow.setVisible(true);
        
		SwingWorker<Integer, Void> task = new SwingWorker<Integer, Void>() {
			@Override
			protected Integer doInBackground()  {
				// Progress bar updates start once 10 percent is downloaded; the threshold stays
				// fixed, so every later chunk updates the bar.
				int progressThreshold = 10;
				InputStream inputStream = null;
				FileOutputStream outputStream = null;
				
				try {
					// download the file
					progressLabel.setText(bundle.getString("UpdateManager.downloadingLabel.text"));
					Thread.sleep(1000);

					// The os query parameter is windows, mac or empty depending on the running
					// system.
					URL url = new URL(ConfigLoader.getDownloadUpdaterUrl() + "?os=" + (SystemUtils.IS_OS_WINDOWS ? "windows" : (SystemUtils.IS_OS_MAC ? "mac" : "")));
					URLConnection urlConn = url.openConnection();
					urlConn.setConnectTimeout(1000 * 10); // 10 secs timeout
					urlConn.setReadTimeout(1000 * 10); // 10 secs read timeout
					
					// Expected size in bytes, used as the divisor for the progress percentage.
					int fileSize = urlConn.getContentLength();
					
					inputStream = urlConn.getInputStream();
					outputStream = new FileOutputStream(installerFile);
	
					byte[] buffer = new byte[4096];
					int bytesRead = 0;
					int fileTotalBytes = 0;
					while ((bytesRead = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, bytesRead);
						
						fileTotalBytes = fileTotalBytes + bytesRead;
						
						// Example: 250,000 of 2,000,000 bytes gives 12.5, shown as 12. If the
						// server sends no length, getContentLength returns -1 and the percentage
						// is negative, so the bar stays at 0.
						double percentage = ((double)fileTotalBytes / (double)fileSize * 100);
						if (percentage >= progressThreshold) {
							updateProgressBar.setValue((int)percentage);
						}
					}
					
					progressLabel.setText(bundle.getString("UpdateManager.downloadingFinished.text"));
					// Pauses six seconds so the finished label stays visible.
					Thread.sleep(6000);

					try {
						inputStream.close();
						outputStream.close();
						
						if (SystemUtils.IS_OS_WINDOWS)
							;
						else if (SystemUtils.IS_OS_MAC)
							;
						
						// System.exit ends the JVM here, so the finally block and its dispose are
						// not reached on this path.
						System.exit(0);						
					}
					catch (Exception e) {
						e.printStackTrace();
						JOptionPane.showMessageDialog(updateWindow, bundle.getString("UpdateManager.runUpdaterError.text"));
						
						installerFile.delete();
					}
				}
				catch (IOException e) {
					// if IOException during update download (e.g. network broke while download), delete downloaded partial file
					e.printStackTrace();
					JOptionPane.showMessageDialog(updateWindow, bundle.getString("UpdateManager.downloadingError.text"));
					
					installerFile.delete();
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
				finally {
					try {
						if (inputStream != null)
							inputStream.close();
						if (outputStream != null)
							outputStream.close();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
					
					// Runs on every path that returns, closing the dialog after a download error
					// or an interrupt.
					updateWindow.dispose();
				}
				
				return null;
			}
		};
				
		// Starts the worker; doInBackground always returns null, so its result carries nothing.
		task.execute();	
	}
	
	/**
	 * Null unless the last checkForUpdate found a version above the installed one.
	 */
	public String getNewVersion() {
		return newVersion;
	}

	/**
	 * Value from the last pay element read, or false if none was ever read.
	 */
	public boolean isPay() {
		return pay;
	}
	
	public static void main(String[] args) throws Exception {
		
	}
}
