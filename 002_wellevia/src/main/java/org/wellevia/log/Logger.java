/*
 * Wraps java.util.logging in one process-wide Logger that the static methods reach through
 * instance(), turning the class's integer levels into standard Levels. On construction it reads
 * logger.properties and layers the system properties over it. init then installs two handler
 * paths: SEVERE records go to the logger.err.out file or to a ConsoleHandler (System.err), and all
 * other records go to the logger.std.out file or to System.out. Both paths use ClassicFormatter.
 */
package org.wellevia.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

public class Logger extends java.util.logging.Logger
{
    /**
     * getLevel turns these integers into Levels: PANIC and ERROR both become SEVERE, and INFO or
     * any unlisted value becomes Level.INFO.
     */
    public static final int PANIC=0;
    public static final int INFO=1;
    public static final int ERROR=2;
    public static final int WARNING=4;
    
    // for special debug
    public static final int TRACE=8;
    public static final int DEBUG = 16;
    public static final int DEBUG_VERBOSE=32;

    /**
     * SEVERE records get the "[  error  ] " prefix and WARNING records get "[ warning ] "; other
     * records get none. When a throwable is attached, the stack trace is printed between marker
     * lines after the message.
     */
    public static class ClassicFormatter extends Formatter{
        public String format(LogRecord record){
            String format="";
            if (record.getLevel() == Level.SEVERE) {format="[  error  ] ";}
            else if (record.getLevel() == Level.WARNING) {format="[ warning ] ";}
            if(record.getThrown()==null) {
                return (format+record.getMessage()+"\n");
            } else {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                pw.println(format+record.getMessage());
                pw.println("********************* [Stack Trace] ******************");
                record.getThrown().printStackTrace(pw);
                pw.println("********************* [End Trace] ******************");                
                pw.flush();
                return (sw.toString());
            }
        }
    }
    
    /**
     * Lazily created singleton; instance() is synchronised, so concurrent first calls build one
     * Logger.
     */
    private static Logger m_instance;
    /**
     * Settings read from logger.properties, under the system properties; null without a file.
     */
    private Properties m_fileProperties;
    
    protected Logger(String name, String resourceBundle) {
        super(name, resourceBundle);
        
        // INFO is the default; findFile and then findSystemProperties may override it, system
        // properties last. The file's settings and the system properties go through one init
        // call, so there is one set of handlers.
        setLevel(Level.INFO);
        findFile();
        findSystemProperties();
    }
    
    protected static synchronized Logger instance(){
        // The logger is named "twelbox" and has no resource bundle.
        if(m_instance==null) m_instance=new Logger("twelbox",null);
        return(m_instance);
    }
    
    public static Logger getLogger(){
        return(instance());
    }
    /**
     * For example, setLevel(DEBUG) sets FINE, so records logged at TRACE (CONFIG) and DEBUG now
     * pass, but DEBUG_VERBOSE (FINEST) does not.
     */
    public static void setLevel(int level){
         instance().setLevel(instance().getLevel(level));
    }
    public static void println(String str){
        instance().log(Level.INFO,str);
    }
    public static void print(Object o){
        if(o==null) o="null";
        instance().log(Level.INFO,o.toString());
    }
    public static void println(String str, int level){
        Level l=instance().getLevel(level);
        instance().log(l,str);
    }
    public static void print(Object o, int level){
        if(o==null) o="null";
        Level l=instance().getLevel(level);
        instance().log(l,o.toString());
    }
    /**
     * The stack trace is attached only when CONFIG is loggable, that is at TRACE, DEBUG or
     * DEBUG_VERBOSE. At the default INFO level only the message is logged.
     */
    public static void printException(String message, Exception ex){
        if(instance().isLoggable(Level.CONFIG))
            instance().log(Level.SEVERE,message,ex);
        else
            instance().log(Level.SEVERE,message);
    }
    /**
     * The logged message is whatever getMessage returns, and that can be null.
     */
    public static void printException(Exception ex){
        printException(ex.getMessage(),ex);
    }
    
    private void init(java.util.Properties prop){
        String value=prop.getProperty("logger.level");
        int level=INFO;
        if(value!=null){
            // Names match case-insensitively, so "debug" selects DEBUG, which getLevel maps to
            // FINE.
            if("TRACE".equalsIgnoreCase(value))
                level=TRACE;
            if("DEBUG".equalsIgnoreCase(value))
                level=DEBUG;
            if("DEBUG_VERBOSE".equalsIgnoreCase(value))
                level=DEBUG_VERBOSE;
            if("WARNING".equalsIgnoreCase(value))
                level=WARNING;
            if("ERROR".equalsIgnoreCase(value))
                level=ERROR;
        }
        // An unrecognised logger.level value sets INFO; without one the level stays as it is.
        if(value!=null)
            setLevel(getLevel(level));
        value=prop.getProperty("logger.err.out");
        if(value!=null){
            try{
                // The FileHandler appends to an existing file. Its level of SEVERE keeps this file
                // to errors only.
                FileHandler fh=new FileHandler(value,true);
                fh.setLevel(Level.SEVERE);
                fh.setFormatter(new ClassicFormatter());
                this.addHandler(fh);
            }catch(java.io.IOException iex) {
                // Clearing value makes the console fallback below take over when the file cannot
                // be opened.
                value=null;
            }
        } 
        if(value==null){
            ConsoleHandler sh=new ConsoleHandler();
            sh.setLevel(Level.SEVERE);
            sh.setFormatter(new ClassicFormatter());
            this.addHandler(sh);
        }
        value=prop.getProperty("logger.std.out");
        if(value!=null){
            try{
                FileHandler fh=new FileHandler(value,true);
                fh.setFormatter(new ClassicFormatter());
                fh.setLevel(Level.FINEST);
                // The handler passes every level, and this filter drops SEVERE, so errors reach
                // only the error handler and are not written twice.
                fh.setFilter(new Filter(){
                    public boolean isLoggable(LogRecord record) {
                        return record.getLevel()!=Level.SEVERE;
                    }
                });
                this.addHandler(fh);
            }catch(java.io.IOException iex) {
                value=null;
            }
        }
        if(value==null){
            // Each record is flushed at once, because StreamHandler otherwise buffers output until
            // flush or close.
            StreamHandler sh=new StreamHandler(System.out, new ClassicFormatter()){
                public synchronized void publish(LogRecord record) {
                    super.publish(record);
                    flush();
                }
            };
            sh.setLevel(Level.FINEST);
            sh.setFilter(new Filter(){
                public boolean isLoggable(LogRecord record) {
                    return record.getLevel()!=Level.SEVERE;
                }
            });
            this.addHandler(sh);
        }
    }
    
    private void findFile(){
        try{
            // Both paths are relative to the working directory, and the root file is preferred
            // over conf/.
            java.io.File fl=new java.io.File("logger.properties");
            if(!fl.exists()) fl=new java.io.File("conf/logger.properties");
            if(fl.exists()){
                java.util.Properties prop= new Properties();
                FileInputStream in=new FileInputStream(fl);
                prop.load(in);
                in.close();
                m_fileProperties=prop;
            }
        } catch(java.io.IOException ex){
        }
    }
    
    private void findSystemProperties(){
        // A system property overrides the file's setting of the same name.
        Properties prop=new Properties(m_fileProperties);
        // The system properties go into prop's own table, while the file's entries are only
        // defaults, so getProperty finds a system value first.
        prop.putAll(System.getProperties());
        init(prop);
    }

    private final Level getLevel(int level){
        switch(level){
            case PANIC: return Level.SEVERE;
            case ERROR: return Level.SEVERE;
            case WARNING: return Level.WARNING;
            case TRACE: return Level.CONFIG;
            case DEBUG: return Level.FINE;
            case DEBUG_VERBOSE: return Level.FINEST;
            default: return Level.INFO;
        }
    } 
}
