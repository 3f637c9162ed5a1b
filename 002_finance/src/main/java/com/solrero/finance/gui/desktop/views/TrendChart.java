/*
 * Paints a month-by-month line chart from a ChartModel. It first sizes a plot area from the panel
 * size, the label widths and the model's margin and padding. It places a zero line from the
 * series' total balance and total limit through Percentage.a. Then it paints a white background,
 * the axes, the title, gridlines at step spacing above and below zero, and month ticks. Last it
 * draws the point values as a polyline, in lineColor above zero and red below it; a segment that
 * crosses zero is split where it meets the zero line. Every value is read from the model again on
 * each paint.
 */
package com.solrero.finance.gui.desktop.views;

import com.solrero.finance.gui.desktop.Main;
import com.solrero.finance.gui.desktop.components.BasePanel2;
import com.solrero.util.math.Percentage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.util.Iterator;
import java.util.Map;

final class TrendChart extends BasePanel2 {
	/**
	 * Source of fonts, colors, formatter, margin, padding, step, selectedIndex and the series data
	 * used by each paint.
	 */
	private ChartModel model;

	private TrendChart(ChartModel model) {
		this.model = model;
	}

	@Override
	public final void paintComponent(Graphics g) {
		int fullWidth;
		Graphics2D g2;
		(g2 = (Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON);
		fullWidth = this.getWidth();
		int topLabelWidth = this.getFontMetrics(this.model.labelFont).stringWidth(this.model.formatter.format(
				this.model.series.data.getTotalBalance()));
		int bottomLabelWidth = this.getFontMetrics(this.model.labelFont).stringWidth(this.model.formatter.format(
				this.model.series.data.getTotalLimit()));
		int leftX;
		// The left gap is 20 px plus the wider of the two axis labels, with a floor of 50. Label
		// widths 40 and 25 give 60; widths 20 and 10 give 30, which is raised to 50.
		if ((leftX = 20 + (topLabelWidth >= bottomLabelWidth ? topLabelWidth : bottomLabelWidth)) < 50) {
			leftX = 50;
		}

		// Example: width 600, leftX 60 and margin 10 give plotWidth 530. Height 300 gives
		// plotHeight 260 (20 px is kept for month names), so the origin is at y 270 and yEnd at y
		// 10.
		double plotWidth = fullWidth - leftX - this.model.margin;
		double plotHeight = this.getHeight() - 2 * this.model.margin - 20;		
		Point origin = new Point(leftX, (int) (plotHeight + this.model.margin));
		Point xEnd = new Point((int) (origin.getX() + plotWidth), (int) origin.getY());
		Point yEnd = new Point((int) origin.getX(), (int) (origin.getY() - plotHeight));
				
		// In screen coordinates lineTop is the largest usable y, just above the x axis, and
		// lineBottom is the smallest; the gridline loops stop at these bounds.
		double lineTop = origin.getY() - this.model.padding;
		double lineBottom = yEnd.getY() + this.model.padding;
		
		double lineHeight = plotHeight - 2 * this.model.padding;
		// positiveMax is the balance only when it is positive, and negativeMax is the absolute
		// limit only when the limit is negative; otherwise each is zero. The two Percentage.a
		// results scale lineHeight into y4 and y3.
		BigDecimal totalDiff = this.model.series.data.getTotalBalance().subtract(this.model.series.data.getTotalLimit());
		BigDecimal positiveMax = this.model.series.data.getTotalBalance().signum() > 0 ? this.model.series.data.getTotalBalance() : new BigDecimal(0);
		BigDecimal negativeMax = this.model.series.data.getTotalLimit().signum() < 0 ? this.model.series.data.getTotalLimit().abs() : new BigDecimal(0);
		double positivePct = Percentage.a(totalDiff, positiveMax);
		double negativePct = Percentage.a(totalDiff, negativeMax);

		double y3 = lineHeight / 100.0 * negativePct;
		double y4 = lineHeight / 100.0 * positivePct;
		// zeroLine sits y3 pixels above lineTop, which leaves y3 pixels for values below zero.
		double zeroLine = lineTop - y3;

		g2.setColor(Color.WHITE);
		g2.fillRect((int) yEnd.getX(), (int) yEnd.getY(), (int) plotWidth, (int) plotHeight);
		
		// draw axis
		g2.setColor(this.model.axisColor);
		g2.setStroke(new BasicStroke(3));
		g2.draw(new Line2D.Double(origin, xEnd));
		g2.draw(new Line2D.Double(origin, yEnd));

		g2.setFont(this.model.titleFont);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, 
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
		// draw title
		int titleWidth;
		int textX;
		// Centres the title on the top end of the y axis, 10 px above it.
		textX = (int) yEnd.getX() - (titleWidth = g2.getFontMetrics(this.model.titleFont).stringWidth(this.model.series.data.getTitle()))/2;
		g2.drawString(this.model.series.data.getTitle(), textX, (int) yEnd.getY() - 10);
		g2.setFont(this.model.labelFont);
		
		// draw lines
		BigDecimal amount = null;
		g2.setStroke(new BasicStroke(1));
		double deltaY = zeroLine;
		BigDecimal step = this.model.getStep();
		// Pixel spacing between gridlines. When it is not positive, only the zero line and its
		// label are drawn.
		double height = lineHeight / 100.0 * Percentage.a(totalDiff, step);
		g2.draw(new Line2D.Double(origin.getX(), deltaY, xEnd.getX(), deltaY));
		String formatted = this.model.formatter.format(new Integer(0)); 
		int width = g2.getFontMetrics(this.model.labelFont).stringWidth(formatted);
		int startX = (int) origin.getX();

		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, 
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// Labels end 15 px left of the y axis; the +5 brings the baseline near the line.
		g2.drawString(formatted, startX - width - 15, (int) deltaY + 5);


		if (height > 0) {
			deltaY = zeroLine - height;
			amount = new BigDecimal(0).add(step);
			// Example: zeroLine 200, height 50 and lineBottom 20 draw lines at 150, 100 and 50,
			// labelled step, 2×step and 3×step. The next line would be at 0, which is above 20, so
			// the loop stops.
			while (deltaY >= lineBottom) {
				g2.setColor(this.model.axisColor);

				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				g2.draw(new Line2D.Double(origin.getX(), deltaY, xEnd.getX(), deltaY));
				// Labels above zero use CategoryGraphsPanel.axisColor; labels below zero use red.
				g2.setColor(CategoryGraphsPanel.axisColor);
				formatted = this.model.formatter.format(amount);
				width = g2.getFontMetrics(this.model.labelFont).stringWidth(formatted);
				startX = (int) origin.getX();
				g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
						RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g2.drawString(formatted, startX - width - 15, (int) deltaY + 5);
				deltaY -= height;
				amount = amount.add(step);
			}

			deltaY = zeroLine + height;
			amount = new BigDecimal(0).subtract(step);

			// Same walk downward: each line is height lower and the label is one step more
			// negative, until the line passes lineTop.
			while (deltaY <= lineTop) {
				g2.setColor(this.model.axisColor);
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				g2.draw(new Line2D.Double(origin.getX(), deltaY, xEnd.getX(), deltaY));
				g2.setColor(Color.RED);
				formatted = this.model.formatter.format(amount);
				width = g2.getFontMetrics(this.model.labelFont).stringWidth(formatted);
				startX = (int) origin.getX();
				g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
						RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g2.drawString(formatted, startX - width - 15, (int) deltaY + 5);
				deltaY += height;
				amount = amount.subtract(step);
			}
		}

		g2.setColor(this.model.axisColor);
		g2.setStroke(new BasicStroke(3));
		// Splits the width into one slot per point. A tick goes at each slot's right edge, and the
		// month name for index i goes 10 px right of the slot start.
		double xInc = plotWidth / (double)(this.model.series.data.getPointCount());
		double currX = origin.getX();
		g2.setFont(this.model.axisFont);
		for ( int i = 0; i < this.model.series.data.getPointCount(); i++ ){
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g2.draw(new Line2D.Double(currX + xInc, origin.getY() - 10, currX + xInc, origin.getY()));
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			String month = DateFormatSymbols.getInstance(Main.getConfig().getLocale()).getMonths()[i];
			// The selected month is drawn in selectedFont, and the font is set back to axisFont
			// after each name.
			if ( i == this.model.selectedIndex ){
				g2.setFont(this.model.selectedFont);
			}
			g2.drawString(month, (int)currX + 10, (int) origin.getY() + 20);
			g2.setFont(this.model.axisFont);
			currX += xInc;
		}
		
		// A line needs at least two points.
		if (this.model.series.data.getPointValues().size() > 1) {
			g2.setColor(Color.BLACK);
			g2.setStroke(new BasicStroke(2));
			// Points are placed by key: x = origin.x + key × (plotWidth / span).
			xInc = plotWidth / this.model.series.data.getSpan();
			
			int xPoint = (int) origin.getX();
			int yPoint = (int) zeroLine;
			int lastX = (int) origin.getX();
			int lastY = (int) zeroLine;
			
			Iterator it = this.model.series.data.getPointValues().entrySet().iterator();

			while (it.hasNext()) {
				Map.Entry point = (Map.Entry) it.next();
				
				// Positive values rise above zeroLine by (y4/100) times Percentage.a(balance,
				// value). Negative values drop below it by (y3/100) times Percentage.a(|limit|,
				// |value|). Zero stays on zeroLine.
				if (((BigDecimal) point.getValue()).signum() > 0) {
					double diff = Percentage.a(this.model.series.data.getTotalBalance(),
							(BigDecimal) point.getValue());
					
					double point4 = (double) zeroLine - (y4 / 100.0) * diff;
					lastY = (int) point4;
				}else if (((BigDecimal) point.getValue()).signum() < 0) {
					double diff = Percentage.a(this.model.series.data.getTotalLimit().abs(), 
							((BigDecimal) point.getValue()).abs());
									
					double point4 = (double) zeroLine + (y3 / 100.0) * diff;
					lastY = (int) point4;
				}else if (((BigDecimal) point.getValue()).signum() == 0){
					lastY = (int) zeroLine;
				}
				
				lastX = (int) (origin.getX() + ((Integer) point.getKey()).intValue() * xInc);
				
				
				// The first entry only sets the starting point; segments are drawn from the second
				// entry on.
				if (!((Integer) point.getKey()).equals(this.model.series.data.getPointValues().firstKey())) {					
					// Smaller y is higher on screen, so yPoint <= zeroLine means the previous
					// point is at or above zero.
					if (yPoint <= zeroLine) {
						if (lastY <= zeroLine) {
							g2.setColor(this.model.lineColor);
							
							g2.drawLine(xPoint, yPoint, lastX, lastY);
						}else if (lastY > zeroLine) {
														
							// Interpolates where the segment meets zeroLine. From (100,150) to
							// (200,250) with zeroLine 200, the slope is 1 and x_zero = (200−150)/1
							// + 100 = 150. The part above zero is drawn in lineColor and the part
							// below in red.
							double distY = (lastY - yPoint);
							double distX = (lastX - xPoint);							
							int x_zero = (int) ((zeroLine - yPoint) / (distY / distX) + xPoint);
							
							g2.setColor(this.model.lineColor);
							g2.drawLine(xPoint, yPoint, x_zero, (int) zeroLine);
							
							g2.setColor(Color.RED);
							g2.drawLine(x_zero, (int) zeroLine, lastX, lastY);
						}
					}else if (yPoint > zeroLine) {
						if (lastY >= zeroLine) {
										
							g2.setColor(Color.RED);
							g2.drawLine(xPoint, yPoint, lastX, lastY);
						}else if (lastY < zeroLine) {
							
														
							// Mirror case: the part below zero is drawn first in red, then
							// lineColor from the crossing upward.
							double distY = (lastY - yPoint);
							double distX = (lastX - xPoint);							
							int x_zero = (int) ((zeroLine - yPoint) / (distY / distX) + xPoint);
							
							g2.setColor(Color.RED);
							g2.drawLine(xPoint, yPoint, x_zero, (int) zeroLine);
							
							g2.setColor(this.model.lineColor);
							g2.drawLine(x_zero, (int) zeroLine, lastX, lastY);
						}
					}
				}
				
				// The current point becomes the start of the next segment.
				xPoint = lastX;
				yPoint = lastY;
			}
		}
	}        

	/**
	 * The constructor that classes outside TrendChart can reach; it hands the model to the private
	 * constructor and never reads the byte.
	 */
	TrendChart(ChartModel model, byte unused) {
		this(model);
	}
	
}
