/*
 * Small AWT and Swing helpers for centering rectangles, storing sizes as width,height text,
 * measuring text widths and checking whether strings name a color or font.
 */
package org.wellevia.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class GuiHelper {

	private GuiHelper() {
	}
	
	public static Rectangle setMiddle (Rectangle object, Rectangle parent) {
		if (object == null || parent == null)
			throw new IllegalArgumentException ("Cannot calculate middle if source or target is null");

		// Moves the given rectangle in place and returns it; a 40 by 20 rectangle in a parent
		// centered at (100, 50) goes to x 80, y 40.
		object.x = (int)parent.getCenterX () - object.width / 2;
		object.y = (int)parent.getCenterY () - object.height / 2;
		return (object);
	}

	/**
	 * Decodes a dimension encoded as width,height by encodeDimension
	 * @param source String to decode
	 */
	public static final Dimension decodeDimension (String source) {
		if (StringHelper.isEmpty (source))
			return (null);

		Dimension result = new Dimension ();
		try {
			int pos = source.indexOf (',');
			// A single number gives a square, so 30 decodes to 30 by 30; any unparsable part,
			// including spaces around the comma, yields null.
			if (pos == -1) {
				result.width = Integer.parseInt (source);
				result.height = Integer.parseInt (source);
			} else {
				result.width = Integer.parseInt (source.substring (0, pos));
				result.height = Integer.parseInt (source.substring (pos+1));
			}
		} catch (NumberFormatException nfe) {
			result = null;
		}

		return (result);
	}

	/**
	 * Encodes a dimension as width,height
	 * @param dimension Dimension to encode
	 */
	public static final String encodeDimension (Dimension dimension) {
		if (dimension == null)
			return (null);

		StringBuffer sb = new StringBuffer ();
		sb.append (dimension.width).append (',').append (dimension.height);
		return (sb.toString ());
	}

	public static int getWidth (String text) {
		if (text == null)
			return (0);
		
		JLabel lbl = new JLabel ();
		// The extra M adds one wide character of margin to the width measured in the default label
		// font.
		String buffer = text + "M";
		return (SwingUtilities.computeStringWidth (lbl.getFontMetrics (lbl.getFont ()), buffer));
	}

	public static int getWidth (String text, int currentWidth) {
		int width = getWidth (text);
		if (width > currentWidth)
			return (width);
		else
			return (currentWidth);
	}

	public static boolean isColor (String color) {
		try {
			// Color.decode accepts decimal, hex and octal integer forms; null or bad input throws
			// and is reported as false.
			Color c = Color.decode (color);
			return (c != null);
		} catch (Exception e) {
			return (false);
		}
	}
	
	public static boolean isFont (String font) {
		if (font == null)
			return (false);
			
		try {
			// A name Font.decode cannot find gives the Dialog family.
			Font f = Font.decode (font);
			return (!Font.DIALOG.equals (f.getFamily ()) || Font.DIALOG.equalsIgnoreCase (f.getName ()));
		} catch (Exception e) {
			return (false);
		}
	}
}
