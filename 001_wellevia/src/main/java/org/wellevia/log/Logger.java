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

/**
 * A logger class. Has no dependencies and uses java.util.logging.Logger as proxy.
 * 
 */
public class Logger extends java.util.logging.Logger
{
	/** the panic level. */
	public static final int PANIC = 0;

	/** the information level. */
	public static final int INFO = 1;

	/** the error level. */
	public static final int ERROR = 2;

	/** the warning level. */
	public static final int WARNING = 4;

	/** the trace level. */
	public static final int TRACE = 8;

	/** the debugging mode. */
	public static final int DEBUG = 16;

	/** the verbose debugging mode. */
	public static final int DEBUG_VERBOSE = 32;

	/* an instance of the logger. */
	private static Logger m_instance;

	/* the settings of the properties file, under the system properties; null without a file. */
	private Properties m_fileProperties;

	/**
	 * Constructor.
	 * 
	 * @param name the name of the logger.
	 * @param resourceBundleName a bundle with localization.
	 */
	protected Logger(String name, String resourceBundleName)
	{
		// The constructor reads the properties file and then the system properties, and both go
		// through one init call, so there is one set of handlers.
		super(name, resourceBundleName);

		// INFO is the fallback when neither source names a level.
		setLevel(Level.INFO);

		/* loads the options from the properties file. */
		findFile();

		/* also loads up system properties */
		findSystemProperties();
	}

	/**
	 * Gets an instance of the logger.
	 * 
	 * @return the current logger.
	 */
	protected static synchronized Logger instance()
	{
		// Lazy creation, synchronized so that concurrent first calls build one logger.
		if (m_instance == null)
		{
			m_instance = new Logger("twelbox", null);
		}

		return m_instance;
	}

	/**
	 * Gets an instance of the Logger class.
	 * 
	 * @return the logger.
	 */
	public static Logger getLogger()
	{
		return instance();
	}

	/**
	 * Sets the trace level.
	 * 
	 * @param level an integer representing the degree of logging that is needed.
	 */
	public static void setLevel(int level)
	{
		// Unknown integers map to INFO through getLevel.
		instance().setLevel(instance().getLevel(level));
	}

	/**
	 * Prints a line using default information.
	 * 
	 * @param line the string to be printed.
	 */
	public static void println(String line)
	{
		instance().log(Level.INFO, line);
	}

	/**
	 * Prints a line using the given trace level.
	 * 
	 * @param line the string to be printed.
	 * @param traceLevel the trace level to be used for the printout.
	 */
	public static void println(String line, int traceLevel)
	{
		Level level = instance().getLevel(traceLevel);

		instance().log(level, line);
	}

	/**
	 * Prints an exception. The stack trace is only included at trace level or finer.
	 * 
	 * @param line the string to be printed to describe the exception.
	 * @param exception the exception to be printed.
	 */
	public static void printException(String line, Exception exception)
	{
		// CONFIG is what TRACE maps to, so stack traces appear only at TRACE, DEBUG or
		// DEBUG_VERBOSE.
		if (instance().isLoggable(Level.CONFIG))
		{
			instance().log(Level.SEVERE, line, exception);
		}
		else
		{
			instance().log(Level.SEVERE, line);
		}
	}

	/**
	 * Prints an exception.
	 * 
	 * @param exception the exception to be printed.
	 */
	public static void printException(Exception exception)
	{
		// getMessage may be null, in which case the record is logged with a null message.
		printException(exception.getMessage(), exception);
	}

	/**
	 * Configures the level and the handlers from the given properties.
	 * 
	 * @param props the properties to read.
	 */
	private void init(Properties props)
	{
		int logLevel = INFO;

		/* read the configured log level */
		String level = props.getProperty("logger.level"); //$NON-NLS-1$

		if (level != null)
		{
			// Independent ifs over distinct names, so at most one matches; unmatched text keeps
			// INFO.
			if ("TRACE".equalsIgnoreCase(level)) logLevel = TRACE;
			if ("DEBUG".equalsIgnoreCase(level)) logLevel = DEBUG;
			if ("DEBUG_VERBOSE".equalsIgnoreCase(level)) logLevel = DEBUG_VERBOSE;
			if ("WARNING".equalsIgnoreCase(level)) logLevel = WARNING;
			if ("ERROR".equalsIgnoreCase(level)) logLevel = ERROR;
		}
		
		// Without logger.level the level stays as it is.
		if (level != null) setLevel(getLevel(logLevel));

		/* now the storage properties */
		String errOut = props.getProperty("logger.err.out"); //$NON-NLS-1$

		if (errOut != null)
		{
			try
			{
				FileHandler err = new FileHandler(errOut, true);
				err.setLevel(Level.SEVERE);
				err.setFormatter(new ClassicFormatter());
				this.addHandler(err);
			}
			catch (IOException e)
			{
				// Clearing the path makes the block below fall back to the console for errors.
				errOut = null;
			}
		}

		if (errOut == null)
		{
			/* using the basic console handler */
			ConsoleHandler err = new ConsoleHandler();
			err.setLevel(Level.SEVERE);
			err.setFormatter(new ClassicFormatter());
			this.addHandler(err);
		}

		String stdOut = props.getProperty("logger.std.out"); //$NON-NLS-1$

		if (stdOut != null)
		{
			try
			{
				FileHandler std = new FileHandler(stdOut, true);
				std.setFormatter(new ClassicFormatter());
				std.setLevel(Level.FINEST);

				std.setFilter(new Filter()
				{
					public boolean isLoggable(LogRecord record)
					{
						// SEVERE records are excluded here because they go to the error handler,
						// keeping them out of the standard output.
						return (record.getLevel() != Level.SEVERE);
					}
				});

				this.addHandler(std);
			}
			catch (IOException e)
			{
				stdOut = null;
			}
		}

		if (stdOut == null)
		{
			// publish flushes after each record so console output appears immediately instead of
			// waiting in the buffer.
			StreamHandler std = new StreamHandler(System.out, new ClassicFormatter())
			{
				public synchronized void publish(LogRecord record)
				{
					super.publish(record);
					flush();
				}
			};

			std.setLevel(Level.FINEST);

			std.setFilter(new Filter()
			{
				public boolean isLoggable(LogRecord record)
				{
					return (record.getLevel() != Level.SEVERE);
				}
			});

			this.addHandler(std);
		}
	}

	/**
	 * Finds the properties file. Tries by name in the local folder and then in folder 
	 * conf/.
	 * 
	 */
	private void findFile()
	{
		try
		{
			// Relative paths resolve against the working directory, not the class location.
			File descriptor = new File("logger.properties"); //$NON-NLS-1$

			if (!descriptor.exists()) descriptor = new File("conf/logger.properties"); //$NON-NLS-1$

			if (descriptor.exists())
			{
				Properties props = new Properties();
				FileInputStream in = new FileInputStream(descriptor);
				props.load(in);
				in.close();
				m_fileProperties = props;
			}
		}
		catch (IOException e)
		{
			// the properties file is optional; read errors are ignored
		}
	}

	/**
	 * Reads the logger properties from the system properties.
	 * 
	 */
	private void findSystemProperties()
	{
		// a system property overrides the file's setting of the same name
		Properties props = new Properties(m_fileProperties);
		props.putAll(System.getProperties());
		init(props);
	}

	/**
	 * Gets a level based on its integer value.
	 * 
	 * @param level the level's integer value.
	 * @return the level, INFO for unknown values.
	 */
	private final Level getLevel(int level)
	{
		// The constants are flag-like powers of two, but only exact values match; combined values
		// such as DEBUG|TRACE fall to INFO.
		switch (level)
		{
			case TRACE:
				return Level.CONFIG;
			case DEBUG_VERBOSE:
				return Level.FINEST;
			case DEBUG:
				return Level.FINE;
			case INFO:
				return Level.INFO;
			case WARNING:
				return Level.WARNING;
			case PANIC:
			case ERROR:
				return Level.SEVERE;
		}
		
		return Level.INFO;
	}

	public static class ClassicFormatter extends Formatter
	{
		public String format(LogRecord lr)
		{
			String level = ""; //$NON-NLS-1$

			// Only SEVERE and WARNING get a prefix; other levels print the bare message.
			if (lr.getLevel() == Level.SEVERE)
				level = "[  error  ] "; //$NON-NLS-1$
			else if (lr.getLevel() == Level.WARNING) level = "[ warning ] "; //$NON-NLS-1$

			/* Simple check */
			if (lr.getThrown() == null)
			{
				// Uses getMessage directly, so resource-bundle keys and {0} parameters are not
				// substituted.
				return new StringBuffer().append(level).append(lr.getMessage()).append("\n").toString(); //$NON-NLS-1$
			}

			StringWriter format = new StringWriter();
			PrintWriter log = new PrintWriter(format);

			log.println(new StringBuffer().append(level).append(lr.getMessage()).toString());
			log.println("********************* [Stack Trace] ******************"); //$NON-NLS-1$
			lr.getThrown().printStackTrace(log);
			log.println("********************* [End Trace] ******************"); //$NON-NLS-1$
			log.flush();

			return format.toString();
		}
	}
}
