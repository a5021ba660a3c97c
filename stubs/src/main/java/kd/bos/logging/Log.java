// Stand-in for the platform's kd.bos.logging.Log.
package kd.bos.logging;

/**
 * 日志
 */
public interface Log {

    void info(String message);

    void error(String message);
}
