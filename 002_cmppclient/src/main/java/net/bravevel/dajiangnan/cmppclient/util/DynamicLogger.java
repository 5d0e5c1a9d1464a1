/*
 * Wraps a log4j logger so each message goes either to that base logger or to a derived logger for
 * a given dynamic value. The derived logger writes to files named by putting the value into the
 * base appenders' file paths. Derived loggers are built on first use under a class-wide lock,
 * cached in a static map shared by all instances, and reused after that. The two-argument methods
 * fall back to the base logger when the value is null or blank.
 */
package net.bravevel.dajiangnan.cmppclient.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Logger日志组件(支持日志文件动态化)
 */
public class DynamicLogger {

    /**
     * Holds one derived logger per derived name, created lazily and shared by all instances, as
     * log4j shares the logger. A Hashtable is used because lookups happen outside the lock.
     */
    private static Map<String, Logger> loggerMap = new Hashtable<String, Logger>();

    private Logger logger;

    /**
     * Regular expression searched for in each base file path and replaced by the dynamic value
     * through String.replaceAll, so regex and replacement metacharacters apply.
     */
    private String dynamicKey;

    public DynamicLogger(Class<?> cls, String dynamicKey) {
        this.logger = Logger.getLogger(cls);
        this.dynamicKey = dynamicKey;
    }

    public DynamicLogger(String logName, String dynamicKey) {
        this.logger = Logger.getLogger(logName);
        this.dynamicKey = dynamicKey;
    }

    /**
     * Base name "cmpp" with value "_7" gives the logger "cmpp_7", and with dynamicKey "KEY" a file
     * "logs/KEY.log" becomes "logs/_7.log". The second check inside the lock keeps two threads
     * from both building appenders for one name.
     */
    private Logger getLogger(String dynamicValue) {
        String name = this.logger.getName() + dynamicValue;
        if (loggerMap.get(name) == null) {
            synchronized (DynamicLogger.class) {
                if (loggerMap.get(name) == null) {
                    Logger loggerDynamic = Logger.getLogger(name);

                    for (Enumeration<?> e = logger.getAllAppenders(); e
                            .hasMoreElements(); ) {
                        Object appender = e.nextElement();
                        // Only DailyRollingFileAppender instances are copied; other appenders on
                        // the base logger get no counterpart.
                        if (appender instanceof DailyRollingFileAppender) {
                            DailyRollingFileAppender dailyRollingFileAppender = (DailyRollingFileAppender) appender;

                            DailyRollingFileAppender dailyRollingFileAppenderDynamic = new DailyRollingFileAppender();
                            dailyRollingFileAppenderDynamic
                                    .setThreshold(dailyRollingFileAppender
                                            .getThreshold());
                            dailyRollingFileAppenderDynamic
                                    .setName(dailyRollingFileAppender
                                            .getName() + dynamicValue);
                            dailyRollingFileAppenderDynamic
                                    .setAppend(dailyRollingFileAppender
                                            .getAppend());
                            dailyRollingFileAppenderDynamic
                                    .setFile(dailyRollingFileAppender.getFile()
                                            .replaceAll(this.dynamicKey,
                                                    dynamicValue));
                            dailyRollingFileAppenderDynamic
                                    .setDatePattern(dailyRollingFileAppender
                                            .getDatePattern());

                            PatternLayout patternLayoutDynamic = new PatternLayout();
                            // The base appender's layout must be a PatternLayout, or this cast
                            // throws ClassCastException.
                            patternLayoutDynamic
                                    .setConversionPattern(((PatternLayout) dailyRollingFileAppender
                                            .getLayout()).getConversionPattern());

                            dailyRollingFileAppenderDynamic
                                    .setLayout(patternLayoutDynamic);
                            // activateOptions applies the settings set above and opens the derived
                            // file; without it the appender is not ready to write.
                            dailyRollingFileAppenderDynamic.activateOptions();

                            loggerDynamic
                                    .addAppender(dailyRollingFileAppenderDynamic);
                        }
                    }

                    // A null base level is copied as null, so the derived logger then takes its
                    // level from its log4j ancestors.
                    loggerDynamic.setAdditivity(this.logger.getAdditivity());
                    loggerDynamic.setLevel(this.logger.getLevel());
                    // Stored only after all appenders are attached, so a thread that finds the
                    // entry outside the lock gets a fully built logger.
                    loggerMap.put(name, loggerDynamic);
                }
            }
        }

        return loggerMap.get(name);
    }

    public void debug(Object message) {
        if (logger.isDebugEnabled()) {
            logger.debug(message);
        }
    }

    public void info(Object message) {
        if (logger.isInfoEnabled()) {
            logger.info(message);
        }
    }

    public void warn(Object message) {
        logger.warn(message);
    }

    public void error(Object message) {
        logger.error(message);
    }

    public void fatal(Object message) {
        logger.fatal(message);
    }

    public void debug(String dynamicValue, Object message) {
        // The enabled check is made on the base logger before any lookup, so a disabled level
        // never creates a derived logger.
        if (logger.isDebugEnabled()) {
            if (this.isEmpty(dynamicValue)) {
                logger.debug(message);
            } else {
                this.getLogger(dynamicValue).debug(message);
            }
        }
    }

    public void info(String dynamicValue, Object message) {
        if (logger.isInfoEnabled()) {
            if (this.isEmpty(dynamicValue)) {
                logger.info(message);
            } else {
                this.getLogger(dynamicValue).info(message);
            }
        }
    }

    public void warn(String dynamicValue, Object message) {
        // warn, error and fatal have no enabled check and leave level filtering to log4j.
        if (this.isEmpty(dynamicValue)) {
            logger.warn(message);
        } else {
            this.getLogger(dynamicValue).warn(message);
        }
    }

    public void error(String dynamicValue, Object message) {
        if (this.isEmpty(dynamicValue)) {
            logger.error(message);
        } else {
            this.getLogger(dynamicValue).error(message);
        }
    }

    public void fatal(String dynamicValue, Object message) {
        if (this.isEmpty(dynamicValue)) {
            logger.fatal(message);
        } else {
            this.getLogger(dynamicValue).fatal(message);
        }
    }

    /**
     * Null, empty and whitespace-only values all count as empty and select the base logger.
     */
    private boolean isEmpty(String value) {
        return value == null || value.trim().equals("");
    }
}
