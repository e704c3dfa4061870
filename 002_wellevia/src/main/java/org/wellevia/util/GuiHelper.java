package org.wellevia.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class GuiHelper {
	private GuiHelper() {}

	/**
	 * center the target rectangle on the source rectangle, without moving it
	 * above or left of the source
	 *
	 * @param target rectangle to display
	 * @param source the reference rectangle
	 * @return the new settings for the target rectangle
	 */
	public static Rectangle setMiddle(Rectangle target, Rectangle source) {
		if(target == null || source == null)
			throw new IllegalArgumentException("Cannot calculate middle if source or target is null");

		// The target is centred but clamped so it never starts above or left of the source; a
		// larger target extends right and down only.
		target.x = Math.max(source.x, ((int)source.getCenterX()) - target.width/2);
		target.y = Math.max(source.y, ((int)source.getCenterY()) - target.height/2);

		return target;
	}

	/**
	 * Decode dimension.
	 *
	 * @param dim the dim
	 * @return the dimension
	 */
	public final static Dimension decodeDimension(String dim) {
		if(StringHelper.isEmpty(dim))
			return null;

		Dimension d = new Dimension();
		try {
			int idx = dim.indexOf(',');
			// A single number gives a square, e.g. "20" becomes 20 by 20; "20,30" gives width 20
			// and height 30.
			if(idx == -1) {
				d.width = Integer.parseInt(dim);
				d.height = Integer.parseInt(dim);
			}
			else {
				d.width = Integer.parseInt(dim.substring(0,idx));
				d.height = Integer.parseInt(dim.substring(idx+1));
			}
		} catch(NumberFormatException nfex) {
			d = null;
		}
		return d;
	}

	/**
	 * encode a dimension
	 * @param d the dimension
	 * @return encoded dimension in string format
	 */
	public final static String encodeDimension(Dimension d) {
		if(d == null)
			return null;

		StringBuffer sb = new StringBuffer();
		sb.append(d.width).append(',').append(d.height);

		return sb.toString();
	}

	public static int getWidth(String str) {
		if(str == null)
			return 0;
		// Measured with the default label font, not the font of any particular component.
		JLabel jl = new JLabel();
		// An extra "M" is measured as a margin, so even an empty string has a non-zero width.
		str += "M";
		return SwingUtilities.computeStringWidth(jl.getFontMetrics(jl.getFont()),str);
	}

	public static int getWidth(String str, int width) {
		int w = getWidth(str);
		// The given width acts as a minimum.
		return (w > width ? w : width);
	}

	/**
	 * is the value a decodeableColor?
	 * @param value string to be evaluated
	 * @return boolean confirming or denying
	 */
	public static boolean isColor(String value) {
		try {
			Color c = Color.decode(value);
      if (c == null)
        return false;

      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * is the value a decodeableFont?
   * @param value string to be evaluated
   * @return boolean confirming or denying
   */
  public static boolean isFont(String value)
  {
    // Without this check a null would reach Font.decode, which gives a default font rather than
    // failing, so it would count as valid.
    if( value == null ) return false;

    try
    {
      // Font.decode never fails: a name it cannot find gives the Dialog family, so only a font
      // that kept its family, or that asked for Dialog, counts.
      Font f = Font.decode(value);
      if (Font.DIALOG.equals(f.getFamily()) && !Font.DIALOG.equalsIgnoreCase(f.getName()))
        return false;

      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }
}
