// Replacement for the SCM common library's kd.scm.common.util.LowTimer: a millisecond timer.
package kd.scm.common.util;

/**
 * 计时器
 */
public class LowTimer {

    private long start = System.currentTimeMillis();

    public long msValue() {
        return System.currentTimeMillis() - start;
    }

    public void reset() {
        start = System.currentTimeMillis();
    }
}
