// Replacement for the SCM common library's kd.scm.common.helper.scdatahandle.handleplugin.AbstractDataHandlePlugin: the base of data-handle plug-ins.
package kd.scm.common.helper.scdatahandle.handleplugin;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.helper.scdatahandle.ScDataHandleResult;
import kd.scm.common.helper.scdatahandle.ScHandleParamProxy;

/**
 * 数据处理插件基类
 */
public abstract class AbstractDataHandlePlugin {

    protected final Log logger = LogFactory.getLog(getClass());

    private final ScHandleParamProxy scHandleParamProxy = new ScHandleParamProxy();
    private final ScDataHandleResult scDataHandleResult = new ScDataHandleResult();

    public ScHandleParamProxy getScHandleParamProxy() {
        return scHandleParamProxy;
    }

    public ScDataHandleResult getScDataHandleResult() {
        return scDataHandleResult;
    }
}
