// Replacement for the SCM common library's kd.scm.common.util.ExceptionUtil.
package kd.scm.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * 异常工具
 */
public final class ExceptionUtil {

    private ExceptionUtil() {
    }

    public static String getErrorInfoDetails(List<String> errorInfos) {
        return String.join("\n", errorInfos);
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
