/*
 * Hands every caller the same logger, backed by the java.util.logging logger "com.fr". Each level
 * method maps to a JUL level, with debug and sql both at FINE, and passes its arguments to log().
 * log() returns early when that level is off; otherwise it builds the text with format() and sends
 * a LogRecord carrying the cause.
 */
package com.fr.log;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Hands out the engine's logger. Messages go to java.util.logging (logger "com.fr"), with "{}"
 * placeholders filled from the arguments in order; a trailing Throwable argument is logged as
 * the cause.
 */
public class FineLoggerFactory {

    /**
     * Created once when the class loads and shared by every caller of getLogger.
     */
    private static final FineLogger LOGGER = new FineLogger(Logger.getLogger("com.fr"));

    public static FineLogger getLogger() {
        return LOGGER;
    }

    public static class FineLogger {

        private final Logger logger;

        FineLogger(Logger logger) {
            this.logger = logger;
        }

        public void debug(String message, Object... args) {
            log(Level.FINE, message, args);
        }

        public void info(String message, Object... args) {
            log(Level.INFO, message, args);
        }

        public void warn(String message, Object... args) {
            log(Level.WARNING, message, args);
        }

        public void error(String message, Object... args) {
            log(Level.SEVERE, message, args);
        }

        public void sql(String message, Object... args) {
            log(Level.FINE, message, args);
        }

        private void log(Level level, String message, Object[] args) {
            // The level is checked first, so a message that is turned off costs no formatting.
            if (!logger.isLoggable(level)) {
                return;
            }
            Throwable cause = null;
            int count = args == null ? 0 : args.length;
            // Only the last argument is taken as the cause, and lowering count keeps it out of the
            // placeholders; for ("a {} b", 5, ex), 5 fills the placeholder and ex becomes the
            // thrown cause.
            if (count > 0 && args[count - 1] instanceof Throwable) {
                cause = (Throwable) args[count - 1];
                count--;
            }
            LogRecord record = new LogRecord(level, format(message, args, count));
            record.setThrown(cause);
            record.setLoggerName(logger.getName());
            logger.log(record);
        }

        static String format(String message, Object[] args, int count) {
            // A null message or no arguments returns the message unchanged, with any "{}" left in
            // it as it was.
            if (message == null || count == 0) {
                return message;
            }
            StringBuilder sb = new StringBuilder();
            int from = 0;
            int used = 0;
            int at;
            // Stops when the arguments run out or no "{}" is left; for "x={} y={}" with one
            // argument 1 the result is "x=1 y={}", and extra arguments are ignored.
            while (used < count && (at = message.indexOf("{}", from)) >= 0) {
                // A null argument is written as "null", through StringBuilder.append(Object).
                sb.append(message, from, at).append(args[used++]);
                from = at + 2;
            }
            return sb.append(message.substring(from)).toString();
        }
    }
}
