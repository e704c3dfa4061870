package org.wellevia.util;

/** this class will construct plain Java
 *  member and object names from strings.
 */
public final class JavaHelper
{
  private JavaHelper()
  {
  }

  /**
   * Construct java object name from any string.
   *
   * @param str base string for java object name
   * @return resulting java object name
   */
  public static String objectName(String str)
  {
    StringBuffer out = new StringBuffer( variableName(str));
    // An empty input gives an empty name.
    if (out.length() > 0)
    {
      char c = Character.toUpperCase(out.charAt(0));
      out.setCharAt(0,c);
    }

    return out.toString();
  }

  /**
   * Construct singular java object name from any string.
   *
   * @param str base string for java object name
   * @return resulting singular java object name
   */
  public static String singleName(String str)
  {
    str = objectName(str);

    if (str.endsWith("s"))
    {
      // "ies" becomes "y" and any other trailing "s" is removed, e.g. "Categories" becomes
      // "Category" and "Status" becomes "Statu".
      if(str.endsWith("ies"))
        str = str.substring(0,str.length()-3)+"y";
      else
        str = str.substring(0,str.length()-1);
    }
    return str;
  }

  /**
   * Construct java member name from any string.
   *
   * @param str base string for java member name
   * @return resulting java member name
   */
  public static String memberName(String str)
  {
    return "m_"+variableName(str);
  }

  /**
   * Construct java variable name from any string.
   *
   * @param str base string for java variable name
   * @return resulting java variable name
   */
  public static String variableName(String str)
  {
    if (str == null)
      throw new NullPointerException("java name cannot be 'null'");

    StringBuffer sb = new StringBuffer();

    str = str.trim();

    for (int i = 0; i < str.length(); i++)
    {
      char c = str.charAt(i);
      // A space, dash or underscore is dropped and the following character is upper-cased, e.g.
      // "first name" becomes "firstName".
      if (c == ' ' || c == '-' || c == '_')
      {
        // The separator consumes the next character, unless that is another separator or there is
        // none.
        if (i + 1 < str.length() && " -_".indexOf(str.charAt(i + 1)) == -1)
          sb.append(Character.toUpperCase(str.charAt(++i)));
      }
      else
      {
        // A '#' is dropped; all other characters are lower-cased.
        if (c != '#')
          sb.append(Character.toLowerCase(c));
      }
    }

    return sb.toString();

  }
}
