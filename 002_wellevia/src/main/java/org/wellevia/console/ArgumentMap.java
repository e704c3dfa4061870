/*
 * Parses a command line against registered entries: options with a long "--name" or one-letter
 * "-x" key, positional arguments filled by bare words, and child entries that feed into a parent.
 * Callers register entries first, then call getList. It runs processArgs, which matches each word
 * through findLong, findShort or findNextWord and lets processArg store values on the entries.
 * Only top-level entries are then read back, so a child's result appears under its parent's name.
 */
package org.wellevia.console;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ArgumentMap
{
    /**
     * A short key of '0' means none. A parent names the entry this one's name is written into, and
     * children lists the names attached to it.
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

        public ArgumentEntry( String name, char shortKey, boolean required,
                              String parent )
        {
            m_name = name;
            m_shortKey = shortKey;
            m_required = required;
            m_parent = parent;
        }

        public char getShortKey()
        {
            return m_shortKey;
        }

        public void addChild( String name )
        {
            // Stays null until the first child, and processArg and findNextWord read null as
            // having no children.
            if( m_children == null )
                m_children = new ArrayList();
            m_children.add( name );
        }

        public List getChildren()
        {
            return m_children;
        }

        public String getName()
        {
            return m_name;
        }

        public String getParent()
        {
            return m_parent;
        }

        public String getDefaultValue()
        {
            return m_default;
        }

        public String getValue()
        {
            return m_value;
        }

        public void setValue( String value )
        {
            m_value = value;
        }

        public void setDefaultValue( String value )
        {
            // Setting both makes the default count as a value, so getList returns it and a
            // required entry is satisfied. processArg compares the two by reference to tell if it
            // was replaced.
            m_default = value;
            m_value = value;
        }

        public boolean isRequired()
        {
            return m_required;
        }
    }

    private ArrayList m_args = new ArrayList();

    public void addArgument( String name, boolean required )
    {
        ArgumentEntry entry = new ArgumentEntry( name, '0', required, null );
        m_args.add( entry );
    }

    public void addArgument( String name, String defaultValue )
    {
        // Required, but never missing, since the default fills it. Because its value is already
        // set, findNextWord skips it, so only its child options or its long key change it.
        ArgumentEntry arg = new ArgumentEntry( name, '0', true, null );
        arg.setDefaultValue( defaultValue );
        m_args.add( arg );
    }

    public void addOption( String longKey, char shortKey, boolean required )
    {
        m_args.add( new ArgumentEntry( longKey, shortKey, required, null ) );
    }

    public void addArgumentTo( String option, String name, boolean required )
    {
        m_args.add( new ArgumentEntry( name, '0', required, option ) );
        // The option must already be registered; otherwise getEntry returns null and addChild
        // throws NullPointerException.
        getEntry( option ).addChild( name );
    }

    public void addOptionTo( String argument, String longKey, char shortKey )
    {
        m_args.add( new ArgumentEntry( longKey, shortKey, false, argument ) );
        getEntry( argument ).addChild( longKey );
    }

    public Map getList( String[] args ) throws ArgumentException
    {
        HashMap list = new HashMap();
        processArgs( args );
        // A top-level entry that is required and still null after processing raises
        // MISSING_ARGUMENT with its name; an optional one is left out.
        Iterator it = m_args.iterator();
        while(it.hasNext())
        {
            ArgumentEntry entry = (ArgumentEntry)it.next();
            // do not process children, only parents
            if( entry.getParent() == null && entry.getValue() != null )
                list.put( entry.getName(), entry.getValue() );
            else if( entry.getParent() == null && entry.isRequired() )
                throw new ArgumentException(entry.getName(), ArgumentException.MISSING_ARGUMENT);
        }
        return list;
    }

    private boolean isLong( String arg )
    {
        // An empty word or a lone "-" is neither a long nor a short key, but a bare word.
        if( arg.length() > 1 && arg.charAt( 0 ) == '-' && arg.charAt( 1 ) == '-')
            return true;
        return false;
    }

    private void processArgs( String[] args ) throws ArgumentException
    {
        int size = args.length;
        for( int idx = 0; idx < size; idx++ )
        {
            ArgumentEntry arg = null;
            if( isLong( args[idx] ) )
            {
                arg = findLong( args[idx] );
                // When processArg took the following word as a value, idx skips it. A long key
                // matches any registered name, child entries included.
                if( arg != null && processArg( arg, (idx+1<size)?args[idx+1]:null ) )
                    idx ++;
            }
            else if( isShort( args[idx] ) )
            {
                // In "-ab", a and b are looked up in turn; if a takes the next word, the loop
                // stops and b is not read. An unknown key stops it too and is reported below.
                for( int i = 1; i < args[idx].length(); i++ )
                {
                    arg = findShort( args[idx], i );
                    if( arg == null )
                        break;
                    if( processArg( arg, (idx+1<size)?args[idx+1]:null ) )
                    {
                        idx ++;
                        break;
                    }
                }
            }
            else
            {
                // Fills the first positional argument still empty. For example, with "in" then
                // "out" registered, "a.txt b.txt" sets in=a.txt and out=b.txt; a third word finds
                // none and is NOT_RECOGNIZED.
                arg = findNextWord();
                if( arg != null )
                    arg.setValue( args[idx] );
            }
            if( arg == null )
                throw new ArgumentException( args[idx],
                                             ArgumentException.NOT_RECOGNIZED );
        }
    }

    private boolean processArg( ArgumentEntry arg, String nextArg ) throws ArgumentException
    {
        // An entry with children takes the next word as its value unless that word is a key. Then
        // it fails only if its first child is required; otherwise it stays unset.
        if( arg.getChildren() != null )
        {
            ArgumentEntry child = getEntry( (String)arg.getChildren().get( 0 ) );
            if( nextArg != null && !isLong( nextArg ) && !isShort(nextArg) )
            {
                arg.setValue( nextArg );
                return true;
            }
            else if( child.isRequired() )
                throw new ArgumentException( arg.getName(),
                                             ArgumentException.MISSING_ARGUMENT );
        }
        else if( arg.getParent() != null )
        {
            ArgumentEntry parent = getEntry( arg.getParent() );
            // A child option writes its name into its parent. For example, with
            // addArgument("mode","fast") and addOptionTo("mode","slow",'s'), "-s" turns mode from
            // fast to slow. The == test holds only while the value is null or still the default
            // object, so the first option given wins.
            if( parent.getValue() == null || parent.getValue() == parent.getDefaultValue() )
                parent.setValue( arg.getName() );
        }
        else
            arg.setValue( "true" );
        // Flags store "true"; none of these branches consumes the next word.
        return false;
    }

    private boolean isShort( String arg )
    {
        // Needs a letter or digit after '-', so "-5" is short key 5, not a value or bare word,
        // while "-." is a bare word.
        if( arg.length() > 1 && arg.charAt( 0 ) == '-' && Character.isLetterOrDigit( arg.charAt( 1 ) ) )
            return true;
        return false;
    }

    private ArgumentEntry findLong( String arg )
    {
        return getEntry( arg.substring( 2 ) );
    }

    private ArgumentEntry findShort( String arg, int pos )
    {
        // The first entry with this short key wins; '0' marks entries without one and matches none.
        char key = arg.charAt( pos );
        if( key == '0' )
            return null;
        Iterator it = m_args.iterator();
        while(it.hasNext())
        {
            ArgumentEntry entry = (ArgumentEntry)it.next();
            if( entry.getShortKey() == key )
                return entry;
        }
        return null;
    }

    private ArgumentEntry findNextWord()
    {
        Iterator it = m_args.iterator();
        while(it.hasNext())
        {
            ArgumentEntry entry = (ArgumentEntry)it.next();
            // Positional arguments have no short key, parent or children; the null-value test
            // makes each take one word, in registration order.
            if( entry.getShortKey() == '0' && entry.getParent() == null &&
                entry.getChildren() == null && entry.getValue() == null )
                return entry;
        }
        return null;
    }

    private final ArgumentEntry getEntry( String key )
    {
        Iterator it = m_args.iterator();
        while(it.hasNext())
        {
            ArgumentEntry entry = (ArgumentEntry)it.next();
            // The first entry with this name wins; a null key throws NullPointerException.
            if( key.equals( entry.getName() ) )
                return entry;
        }
        return null;
    }
}
