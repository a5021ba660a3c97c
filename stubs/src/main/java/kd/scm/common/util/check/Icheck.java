// Replacement for the SCM common library's kd.scm.common.util.check.Icheck: a check strategy.
package kd.scm.common.util.check;

import java.util.Map;

/**
 * 核对策略
 */
public interface Icheck {

    /**
     * 核对数据：{"sum": 按核对分组汇总的行, "detail": 明细行}
     */
    Map<String, Object> getData(String entityKey, Map<String, Map<String, Object>> params);
}
