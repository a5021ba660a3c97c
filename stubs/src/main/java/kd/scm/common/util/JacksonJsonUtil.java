// Replacement for the SCM common library's kd.scm.common.util.JacksonJsonUtil (Jackson).
package kd.scm.common.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON 工具
 */
public final class JacksonJsonUtil {

    private JacksonJsonUtil() {
    }

    public static <T> T fromJson(String json, Class<T> type) throws IOException {
        return new ObjectMapper().readValue(json, type);
    }
}
