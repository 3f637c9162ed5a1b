/*
 * Builds the application's main frame, sized from the default screen, holding a content area with
 * top navigation that opens on the accounts view. On close it backs up the database and saves the
 * GUI configuration. After the frame is shown, a background thread calls five view getters on the
 * content area. It also serves as a rebuild listener that re-reads the title, and it offers
 * helpers for screen size, icons and a recursive list of components.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.core.Application;
import com.solrero.finance.gui.desktop.GuiConfig;
import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.GradientPanel;
import com.solrero.finance.gui.desktop.events.GuiRebuildListener;
import com.solrero.finance.gui.desktop.layout.ContentArea;
import com.solrero.finance.gui.desktop.layout.TopNavigation;
import com.solrero.finance.gui.desktop.resources.images.ImageResourceLoader;
import com.solrero.util.math.Percentage;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Robot;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.commons.lang3.SystemUtils;

public class MainWindow extends JFrame implements GuiRebuildListener {
	private JPanel mainPanel;
	private ContentArea contentArea;
	private TopNavigation topNavigation;
	private static int screenWidth;
	private static int screenHeight;

	private int maxWindowWidthAtStart = 1600;
	private int maxWindowHeightAtStart = 900;
	private int minWindowWidthAtStart = 1024;
	private int minWindowHeightAtStart = 640;
	
	static {
		// Read once when the class loads, and only from the default screen device; other monitors
		// are not considered.
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gd = env.getDefaultScreenDevice();
		MainWindow.screenWidth = gd.getDisplayMode().getWidth();
		MainWindow.screenHeight = gd.getDisplayMode().getHeight();
	}	
	
	public MainWindow() {
		// Breite und Höhe des Fensters
		int width = Percentage.percQuotient(screenWidth, 85);		// 85% des Bildschirms
		int height = Percentage.percQuotient(screenHeight, 87);		// 87% des Bildschirms
		// Both dimensions fall back to 1024 × 640 together unless both lie within 1024–1600 by
		// 640–900. For example, a computed 1632 × 940 becomes 1024 × 640 rather than being clamped
		// to 1600 × 900.
		if (width < minWindowWidthAtStart
				|| height < minWindowHeightAtStart
				|| width > maxWindowWidthAtStart
				|| height > maxWindowHeightAtStart) {
			width = minWindowWidthAtStart;
			height = minWindowHeightAtStart;
		}
		setSize(width, height);
		
		// On macOS the frame is maximised; the size above only applies once it is restored.
		if (SystemUtils.IS_OS_MAC) {
			setExtendedState(MAXIMIZED_BOTH);
		}
		setLocationRelativeTo(null);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setIconImages(getIcons());
		setTitle(Main.getUserConfig().getResourceBundle().getString("MainWindow.title.text"));
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
		    		 // Backup and saving the configuration share one try block, so a failing
		    		 // backup skips saving the configuration. Errors are printed, and the frame
		    		 // still exits because of EXIT_ON_CLOSE.
		    		 try {
		    			 Application.getDatabase().backupDatabase();
		    			 
		    			 GuiConfig.getInstance().save();
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		});
		
		mainPanel = new GradientPanel(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);
		
		contentArea = new ContentArea();
		mainPanel.add(contentArea, BorderLayout.CENTER);
		
		topNavigation = new TopNavigation(contentArea);
		mainPanel.add(topNavigation, BorderLayout.NORTH);
		// The accounts view is the first one shown.
		topNavigation.setView("ACCOUNTS_VIEW");
		
		this.addWindowStateListener(new WindowAdapter() {
			@Override
			public void windowStateChanged(WindowEvent event) {
				try {
					// Each change into the fully maximised state moves the pointer to screen point
					// (10, 10). An AWTException from creating the Robot is printed and ignored.
					if (event.getNewState() == JFrame.MAXIMIZED_BOTH) {
						Robot robot = new Robot();
						robot.mouseMove(10, 10);
					}
				} catch (AWTException e) {
					e.printStackTrace();
				}
			}
		});
		
		this.setVisible(true);
		
		// Runs on a new thread after the frame is visible and reaches the content area through
		// Main.getMainWindow(). The returned views are discarded, so only what the getters
		// themselves do has any effect.
		class FinishGUIInitialization implements Runnable {
			@Override
			public void run() {
				Main.getMainWindow().getContentArea().getTransactionView();
				Main.getMainWindow().getContentArea().getCategoryView();
				Main.getMainWindow().getContentArea().getPayeeView();
				Main.getMainWindow().getContentArea().getExchangeRateView();
				Main.getMainWindow().getContentArea().getSetupView();
			}
		}
		Thread thread = new Thread(new FinishGUIInitialization());
		thread.start();
	}

	public ContentArea getContentArea() {
		return contentArea;
	}

	public TopNavigation getTopNavigation() {
		return topNavigation;
	}
	
	/**
	 * Rekursiv alle im Container enthaltenen Komponenten in eine Liste zufügen.
	 * @param container
	 * @return Liste aller Komponenten
	 */
	private List<Component> getAllComponents(final Container container) {
		Component[] comps = container.getComponents();
		List<Component> compList = new ArrayList<>();
		
		// Depth-first: each component is added before its descendants. Every Swing component is a
		// Container, so the recursion reaches leaf components too.
		for (Component comp : comps) {
			compList.add(comp);
			
			if (comp instanceof Container) {
				compList.addAll(getAllComponents((Container) comp));
			}
		}
	    return compList;
	}
	
	/**
	 * Rekursiv alle im MainWindow enthaltenen Komponenten in eine Liste zufügen.
	 * @return Liste aller Komponenten
	 */
	public List<Component> getAllComponents() {
	    return getAllComponents(this);
	}

	@Override
	public void rebuildGUI() {
		// The title follows whatever resource bundle the user configuration currently returns.
		setTitle(Main.getUserConfig().getResourceBundle().getString("MainWindow.title.text"));
	}
	
	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}
	
	public static List<Image> getIcons() {
		List<Image> icons = new ArrayList<Image>();

		// Three icon sizes are loaded relative to ImageResourceLoader's package; setIconImages
		// lets the platform choose the best-fitting size.
		Image iconSmall = new ImageIcon(ImageResourceLoader.class.getResource("app_icon@32.png")).getImage();
		icons.add(iconSmall);

		Image iconMBig = new ImageIcon(ImageResourceLoader.class.getResource("app_icon@64.png")).getImage();
		icons.add(iconMBig);
		
		Image iconBig = new ImageIcon(ImageResourceLoader.class.getResource("app_icon@256.png")).getImage();
		icons.add(iconBig);
		
		return icons;
	}
	
}
