package org.wellevia.console;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A map that holds arguments for a command line application.
 * 
 */
public class ArgumentMap
{
	/**
	 * Holds every declared entry in insertion order; lookups by name or short key return the first
	 * match, so duplicates are shadowed.
	 */
	private ArrayList m_args;
	
	public ArgumentMap()
	{
		m_args = new ArrayList();
	}
	
	/**
	 * Adds an argument without a ssociated value that might precede it (such as an option).
	 * 
	 * @param a_key the key.
	 * @param a_isRequired indicates if it is a required argument.
	 */
	public void addArgument(String a_key, boolean a_isRequired)
	{
		// '0' marks "no short key"; findNextWord only fills entries carrying it, which makes this
		// a positional argument.
		ArgumentEntry newArgument = new ArgumentEntry(a_key, '0', a_isRequired, null);
		m_args.add(newArgument);
	}
	
	/**
	 * Adds an argument with a default value that will be added always if no other value is passed within this argument.
	 * 
	 * @param a_key the key.
	 * @param a_defaultValue the default value.
	 */
	public void addArgument(String a_key, String a_defaultValue)
	{
		// Always required, but setDefaultValue also sets the value, so getList never reports it
		// missing.
		ArgumentEntry newArgument = new ArgumentEntry(a_key, '0', true, null);
		newArgument.setDefaultValue(a_defaultValue);
		m_args.add(newArgument);
	}
	
	/**
	 * Adds an option.
	 * 
	 * @param a_name the name of the key.
	 * @param a_shortKey the short key ('0' if unused).
	 * @param a_isRequired indicates if it is a required option.
	 */
	public void addOption(String a_name, char a_shortKey, boolean a_isRequired)
	{
		m_args.add(new ArgumentEntry(a_name, a_shortKey, a_isRequired, null));
	}
	
	/**
	 * Adds an argument that will be a subordinate of another argument.
	 * 
	 * @param a_superArgument the parent argument.
	 * @param a_key the key to be added.
	 * @param a_isRequired indicates if it is a required argument.
	 */
	public void addArgumentTo(String a_superArgument, String a_key, boolean a_isRequired)
	{
		// The parent must be declared first: getEntry returns null for an unknown name and
		// addChild then throws NullPointerException.
		m_args.add(new ArgumentEntry(a_key, '0', a_isRequired, a_superArgument));
		
		// add as a child to its parent
		getEntry(a_superArgument).addChild(a_key);
	}
	
	/**
	 * Adds an option that will be a subordinate of another argument.
	 * 
	 * @param a_superArgument the parent argument.
	 * @param a_key the key to be added.
	 * @param a_shortKey the short key ('0' if unused).
	 */
	public void addOptionTo(String a_superArgument, String a_key, char a_shortKey)
	{
		m_args.add(new ArgumentEntry(a_key, a_shortKey, false, a_superArgument));
		
		// add as a child to its parent
		getEntry(a_superArgument).addChild(a_key);
	}
	
	/**
	 * Each call writes into the shared entries and never clears them, so a second call sees values
	 * from the first; fills them from the array, then returns top-level names with values.
	 */
	public Map getList(String[] a_array) throws ArgumentException
	{
		HashMap thisList = new HashMap();
		
		processArgs(a_array);
		
		for (Iterator iterator = m_args.iterator(); iterator.hasNext(); )
		{
			ArgumentEntry entry = (ArgumentEntry)iterator.next();
			
			// Child entries are never returned themselves; they show up only as the value stored
			// on their parent.
			if (entry.getParent() == null && entry.getValue() != null)
			{
				thisList.put(entry.getName(), entry.getValue());
			}
			else if (entry.getParent() == null && entry.isRequired())
			{
				throw new ArgumentException(entry.getName(), ArgumentException.MISSING_ARGUMENT);
			}
		}
		
		return thisList;
	}
	
	private boolean isLong(String a_str)
	{
		// A one-character item such as "-" or an empty item is no key but a bare word.
		if (a_str.length() > 1 && a_str.charAt(0) == '-' && a_str.charAt(1) == '-') return true;
		return false;
	}
	
	private void processArgs(String[] a_array) throws ArgumentException
	{
		ArgumentEntry currentEntry;
		boolean passed2Anext;
		final int len = a_array.length;
		
		for (int thisItem = 0; thisItem < len; ++thisItem)
		{
			currentEntry = null;
			passed2Anext = false;
			
			if (isLong(a_array[thisItem]))
			{
				currentEntry = findLong(a_array[thisItem]);
				
				if (currentEntry != null)
				{
					// The next item is passed, or null at the end; when processArg consumes it as
					// a value the loop skips past it.
					passed2Anext = processArg(currentEntry, (thisItem + 1 < len ? a_array[thisItem + 1] : null)); // check for nulls as well
					if (passed2Anext) ++thisItem;
				}
			}
			else if (isShort(a_array[thisItem]))
			{
				// Each character after the dash is a separate short key, e.g. "-ab" looks up 'a'
				// then 'b'; a key that takes a value ends the group.
				for (int thisChar = 1; thisChar < a_array[thisItem].length(); ++thisChar)
				{
					currentEntry = findShort(a_array[thisItem], thisChar);
					if (currentEntry != null)
					{
						passed2Anext = processArg(currentEntry, (thisItem + 1 < len ? a_array[thisItem + 1] : null)); // check for nulls as well
						if (passed2Anext)
						{
							++thisItem;
							break;
						}
					}
					else break;
				}
			}
			else // then it must be a value (how else?) that follows an option or a whole new argument
			{
				// A bare word fills the first unfilled positional argument; once all are filled it
				// is reported as not recognized.
				currentEntry = findNextWord();
				if (currentEntry != null) currentEntry.setValue(a_array[thisItem]);
			}
			
			// An unknown character in a short group ends the group and is reported here.
			if (currentEntry == null)
			{
				throw new ArgumentException(a_array[thisItem], ArgumentException.NOT_RECOGNIZED);
			}
		}
	}
	
	private boolean processArg(ArgumentEntry a_arg, String a_nextItem) throws ArgumentException
	{
		// An entry with children takes the following word as its value, e.g. "--mode fast"; only
		// the first child decides whether a missing value is an error.
		if (a_arg.getChildren() != null) // here one should add a value (unless if it is required parameter, with no default value and thus it is null
		{
			ArgumentEntry child = getEntry((String)a_arg.getChildren().get(0));
			
			// A new argument, be it long or short, has not been given, so we cannot take it as our value:
			if (a_nextItem != null && !isLong(a_nextItem) && !isShort(a_nextItem))
			{
				a_arg.setValue(a_nextItem);
				return true;
			}
			else if (child.isRequired()) throw new ArgumentException(a_arg.getName(), ArgumentException.MISSING_ARGUMENT);
		}
		else if (a_arg.getParent() != null) // then it should add its name to the parent
		{
			// ah, but wait: there should have not been another value given:
			final ArgumentEntry parent = getEntry(a_arg.getParent());
			// Reference comparison: the child's name replaces the parent's value only while it is
			// unset or still the very default string, so the first explicit choice wins.
			if (parent.getValue() == null || parent.getValue() == parent.getDefaultValue()) parent.setValue(a_arg.getName());
		}
		else // then it must have no parent or children, so it will receive the value 'true'
		{
			// A flag with neither parent nor children is stored as the string "true".
			a_arg.setValue("true");
		}
		
		return false;
	}
	
	/**
	 * Gets whether a string is recognized as a short key.
	 * 
	 * @param a_str the string to check.
	 * @return true if it starts with a dash followed by a letter or digit.
	 */
	private boolean isShort(String a_str)
	{
		// Same length check as isLong; "--x" does not match here because '-' is not a letter
		// or digit.
		if (a_str.length() > 1 && a_str.charAt(0) == '-' && Character.isLetterOrDigit(a_str.charAt(1))) return true;
		return false;
	}
	
	/**
	 * Finds the entry named by a long key.
	 * 
	 * @param a_str the long key, including its leading dashes.
	 * @return the matching entry, or null.
	 */
	private ArgumentEntry findLong(String a_str)
	{
		// Strips the two leading dashes, e.g. "--verbose" looks up "verbose".
		return getEntry(a_str.substring(2));
	}
	
	/**
	 * Finds the entry whose short key is the character at the given offset.
	 * 
	 * @param a_str the short key group.
	 * @param a_offset the offset of the character to look up.
	 * @return the matching entry, or null.
	 */
	private ArgumentEntry findShort(String a_str, int a_offset)
	{
		char thisChar = a_str.charAt(a_offset);
		
		for (Iterator iterator = m_args.iterator(); iterator.hasNext(); )
		{
			ArgumentEntry entry = (ArgumentEntry)iterator.next();
			// '0' is the unused marker, so a literal "-0" matches no entry.
			if (thisChar != '0' && entry.getShortKey() == thisChar) return entry;
		}
		
		return null;
	}
	
	/**
	 * Looks for a key that can receive a new value. It needs to have no short key, parent, children or value.
	 * 
	 * @return the matching key.
	 */
	private ArgumentEntry findNextWord()
	{
		for (Iterator iterator = m_args.iterator(); iterator.hasNext(); )
		{
			ArgumentEntry entry = (ArgumentEntry)iterator.next();
			// Returns the first match in declaration order, so positional arguments fill in the
			// order they were added.
			if (entry.getShortKey() == '0' && entry.getParent() == null && entry.getChildren() == null && entry.getValue() == null) return entry;
		}
		
		return null;
	}

	/**
	 * Gets an entry based on its name.
	 * 
	 * @param a_name the entry's name.
	 * @return the entry.
	 */
	final private ArgumentEntry getEntry(String a_name)
	{
		for (Iterator iterator = m_args.iterator(); iterator.hasNext(); )
		{
			ArgumentEntry entry = (ArgumentEntry)iterator.next();
			// a_name is dereferenced, so a null name throws NullPointerException rather than
			// returning null.
			if (a_name.equals(entry.getName())) return entry;
		}
		
		return null;
	}
	
	
	/////// [ARGUMENTS and OPTIONS]
	
	/**
	 * Describes a single argument or option, with its parent, children and value.
	 */
	class ArgumentEntry
	{
		private String m_name;
		private char m_shortKey;
		private boolean m_required;
		private String m_parent;
		private String m_default;
		private String m_value;
		private ArrayList m_children;
		
		public ArgumentEntry(String a_key, char a_shortKey, boolean a_isRequired, String a_parent)
		{
			m_name = a_key;
			m_shortKey = a_shortKey;
			m_required = a_isRequired;
			m_parent = a_parent;
		}
		
		public char getShortKey() { return m_shortKey; }
		
		public void addChild(String a_child)
		{
			if (m_children == null) m_children = new ArrayList();
			m_children.add(a_child);
		}
		
		public List getChildren() { return m_children; }
		
		public String getName() { return m_name; }
		public String getParent() { return m_parent; }
		public String getDefaultValue() { return m_default; }
		public String getValue() { return m_value; }
		
		public void setValue(String a_value) { m_value = a_value; }
		/**
		 * The default is also the initial value, and processArg tells "still default" apart by
		 * reference.
		 */
		public void setDefaultValue(String a_defaultValue) { m_default = a_defaultValue; m_value = a_defaultValue; }
		
		public boolean isRequired() { return m_required; }
	}
}
