// Stand-in for the platform's kd.bos.logging.LogFactory: logs through java.lang.System.Logger (info at debug level).
package kd.bos.logging;

import java.lang.System.Logger.Level;

/**
 * 日志工厂
 */
public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        System.Logger logger = System.getLogger(type.getName());
        return new Log() {
            @Override
            public void info(String message) {
                logger.log(Level.DEBUG, message);
            }

            @Override
            public void error(String message) {
                logger.log(Level.ERROR, message);
            }
        };
    }
}
