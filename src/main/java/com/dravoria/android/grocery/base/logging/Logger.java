package com.dravoria.android.grocery.base.logging;

import android.util.Log;

import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.config.Config;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Wraps android.util.Log. Tags are "GroceryApp_" plus the caller's simple class name.
 */
@Singleton
public class Logger {
	
	@Inject
	private Config config;

	@Inject
	private DevConsoleManager devConsoleManager;
	
	private final String BASE_TAG = "GroceryApp";

	/**
	 * Add debug message, log tag will be class simple name.<br>
	 * Logging is enabled based on config setting (dev on by default).<br>
	 * 
	 * @param classOfLogger
	 *            class to be used for simple name in tag
	 * @param message
	 *            message to be logged
	 */
	public void d(Class classOfLogger, String message) {
		// The three-argument overload checks the level again. This check only skips the extra
		// call.
		if (isLoggable(Log.DEBUG)) {
			d(classOfLogger, message, null);
		}
	}
	
	/**
	 * Adds debug message and cause, log tag will be class simple name.<br>
	 * Logging is enabled based on config setting (dev on by default).<br>
	 * 
	 * @param classOfLogger
	 *            class to be used for simple name in tag
	 * @param message
	 *            message to be logged
	 * @param cause
	 *            exception to be logged with the message
	 */
	public void d(Class classOfLogger, String message, Throwable cause) {
		if (isLoggable(Log.DEBUG)) {
			Log.d(getTag(classOfLogger), message, cause);
		} 
	}
	
	/**
	 * Add debug message to the log and the associated Developer console,
	 *  log tag will be class simple name.<br>
	 * Logging is enabled based on config setting (dev on by default).<br>
	 * 
	 * @param classOfLogger
	 *            class to be used for simple name in tag
	 * @param message
	 *            message to be logged
	 */
	public void debugWithConsole(Class classOfLogger, String message) {
		if (isLoggable(Log.DEBUG)) {
			d(classOfLogger, message, null);
		}
		
		// The message reaches the dev console whatever the log level or environment.
		devConsoleManager.logToDevConsole(message);
	} 
	
	/**
	 * Add info message, log tag will be class simple name.<br>
	 * Logging is enabled based on config setting (dev on by default).<br>
	 * 
	 * @param classOfLogger
	 *            class to be used for simple name in tag
	 * @param message
	 *            message to be logged
	 */
	public void i(Class classOfLogger, String message) {
		if (isLoggable(Log.INFO)) {
			i(classOfLogger, message, null);
		}
	}
	
	/**
	 * Adds info message and cause, log tag will be class simple name.<br>
	 * Logging is enabled based on config setting (dev on by default).<br>
	 * 
	 * @param classOfLogger
	 *            class to be used for simple name in tag
	 * @param message
	 *            message to be logged
	 * @param cause
	 *            exception to be logged with the message
	 */
	public void i(Class classOfLogger, String message, Throwable cause) {
		if (isLoggable(Log.INFO)) {
			Log.i(getTag(classOfLogger), message, cause);
		} 
	}	
		
	/**
	 * Add error message, log tag will be class simple name.<br>
	 * Logging is enabled always (including PROD).
	 * 
	 * @param classOfLogger
	 *            class to be used for simple name in tag
	 * @param message
	 *            message to be logged
	 */	
	public void e(Class classOfLogger, String message) {
		// ERROR is at least WARN, so this check always passes.
		if (isLoggable(Log.ERROR)) {
			e(classOfLogger, message, null);
		} 
	}
	
	/**
	 * Adds error message and cause, log tag will be class simple name.<br>
	 * Logging is enabled always (including PROD).
	 * 
	 * @param classOfLogger
	 *            class to be used for simple name in tag
	 * @param message
	 *            message to be logged
	 * @param cause
	 *            exception to be logged with the message
	 */
	public void e(Class classOfLogger, String message, Throwable cause) {
		if (isLoggable(Log.ERROR)) {
			Log.e(getTag(classOfLogger), message, cause);
		}
		
		// Errors are the only level copied to the dev console here, with the cause converted to
		// text by StringUtil.
		if (cause != null) {
			devConsoleManager.logToDevConsole(message+ " " + StringUtil.toString(cause));
		} else {
			devConsoleManager.logToDevConsole(message);
		}
	}

	/**
	 * Add verbose message, log tag will be class simple name.<br>
	 * Logging is enabled based on config setting (dev on by default).
	 * 
	 * @param classOfLogger
	 *            class to be used for simple name in tag
	 * @param message
	 *            message to be logged
	 */
	public void v(Class classOfLogger, String message) {
		if (isLoggable(Log.VERBOSE)) {
			v(classOfLogger, message, null);
		}
	}
	
	/**
	 * Adds verbose message and cause, log tag will be class simple name.<br>
	 * Logging is enabled based on config setting (dev on by default).
	 * 
	 * @param classOfLogger
	 *            class to be used for simple name in tag
	 * @param message
	 *            message to be logged
	 * @param cause
	 *            exception to be logged with the message
	 */
	public void v(Class classOfLogger, String message, Throwable cause) {
		if (isLoggable(Log.VERBOSE)) {
			Log.v(getTag(classOfLogger), message, cause);
		} 
	}

	/**
	 * Add warning message, log tag will be class simple name.<br>
	 * Logging is enabled always (including PROD).
	 * 
	 * @param classOfLogger
	 *            class to be used for simple name in tag
	 * @param message
	 *            message to be logged
	 */
	public void w(Class classOfLogger, String message) {
		// Unlike e, warnings are not copied to the dev console.
		if (isLoggable(Log.WARN)) {
			w(classOfLogger, message, null);
		} 
	}
	
	/**
	 * Adds warning message and cause, log tag will be class simple name.<br>
	 * Logging is enabled always (including PROD).
	 * 
	 * @param classOfLogger
	 *            class to be used for simple name in tag
	 * @param message
	 *            message to be logged
	 * @param cause
	 *            exception to be logged with the message
	 */
	public void w(Class classOfLogger, String message, Throwable cause) {
		if (isLoggable(Log.WARN)) {			
			Log.w(getTag(classOfLogger), message, cause);
		}
	}

	private String getTag(Class classOfLogger) {
		String tag = BASE_TAG + "_" + classOfLogger.getSimpleName();
		// Android limits log tags to 23 characters. "GroceryApp_" uses 11 of them, leaving 12 for
		// the class name.
		return StringUtil.truncate(tag, 23);
	}
	
	/**
	 * Returns true if logging is enabled based on specified level. 
	 * If level is WARN or above, logging is enabled even if the environment is 
	 * PROD.
	 * 
	 * @param level log level. One of Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR
	 * @return true if logging is enabled based on specified level
	 */
	public boolean isLoggable(int level) {		
		// WARN and ERROR always pass. VERBOSE, DEBUG and INFO need development mode or the
		// all-logging flag.
		return (level >= Log.WARN || 
				config.getEnvironmentMode().equals(Config.EnvironmentMode.DEVELOPMENT) ||
				config.isAllLoggingEnabled());
	}
}
