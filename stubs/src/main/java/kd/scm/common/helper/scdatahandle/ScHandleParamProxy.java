// Replacement for the SCM common library's data-handle param proxy: the data handed in and the requests put.
package kd.scm.common.helper.scdatahandle;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.scm.common.helper.scdatahandle.args.DataHandleArgs;
import kd.scm.common.helper.scdatahandle.args.MajorDataParamArgs;

/**
 * 数据处理参数代理
 */
public class ScHandleParamProxy {

    private final MajorDataParamArgs majorDataParamArgs = new MajorDataParamArgs();
    private final Map<String, DataHandleArgs> dataHandleArgs = new LinkedHashMap<>();

    public MajorDataParamArgs getMajorDataParamArgs() {
        return majorDataParamArgs;
    }

    public void putDataHandleArgs(DataHandleArgs args) {
        putDataHandleArgs(args, args.getClass().getSimpleName());
    }

    public void putDataHandleArgs(DataHandleArgs args, String key) {
        dataHandleArgs.put(key, args);
    }

    /**
     * 放入的请求：key → 请求参数
     */
    public Map<String, DataHandleArgs> getDataHandleArgs() {
        return dataHandleArgs;
    }
}
