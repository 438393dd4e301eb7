package com.ibm.iss.asset.coop;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Trace and error logging for all parts of Coop, over java.util.logging. The source of each
 * record is the class passed, or the class of the object passed.
 */
public class CoopLogger {

	/** Bundle of the catalogued messages */
	private static final String MESSAGES = "com.ibm.iss.asset.coop.resources.Messages";

	private static final CoopLogger instance = new CoopLogger();

	private CoopLogger() {
	}

	public static CoopLogger singleton() {
		return instance;
	}

	private static String sourceName(Object src) {
		if (src instanceof Class) {
			return ((Class<?>) src).getName();
		}
		return src == null ? CoopLogger.class.getName() : src.getClass().getName();
	}

	private static Logger logger(Object src) {
		return Logger.getLogger(sourceName(src));
	}

	public boolean isFinerTraceEnabled() {
		return Logger.getLogger("com.ibm").isLoggable(Level.FINER);
	}

	public void traceEntry(Object src, String method) {
		logger(src).entering(sourceName(src), method);
	}

	public void traceExit(Object src, String method) {
		logger(src).exiting(sourceName(src), method);
	}

	public void exception(Object src, String method, Throwable t) {
		logger(src).logp(Level.SEVERE, sourceName(src), method, String.valueOf(t), t);
	}

	public void trace(Object src, String method, String msg, Object... params) {
		logger(src).logp(Level.FINEST, sourceName(src), method, msg, params);
	}

	public void traceFine(Object src, String method, String msg, Object... params) {
		logger(src).logp(Level.FINE, sourceName(src), method, msg, params);
	}

	public void traceFiner(Object src, String method, String msg, Object... params) {
		logger(src).logp(Level.FINER, sourceName(src), method, msg, params);
	}

	/**
	 * Logs the catalogued message msgKey of the Messages bundle, formatted with params.
	 */
	@SuppressWarnings("deprecation")
	public void message(Level level, Object src, String method, String msgKey, Object... params) {
		logger(src).logrb(level, sourceName(src), method, MESSAGES, msgKey, params);
	}
}
