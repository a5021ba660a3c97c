// Stand-in for the platform's kd.bos.entity.operate.result.OperationResult: what an operation did.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 操作结果
 */
public class OperationResult {

    private final Map<Object, String> billNos = new LinkedHashMap<>();
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    public void addSuccess(Object pk, String billNo) {
        successPkIds.add(pk);
        billNos.put(pk, billNo);
    }

    public void addError(String message) {
        errors.add(message);
    }

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public String getMessage() {
        return isSuccess() ? "" : errors.size() + "张单据操作失败：";
    }

    public Map<Object, String> getBillNos() {
        return billNos;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    /**
     * Errors are plain strings here, while the platform's getAllErrorOrValidateInfo returns
     * operate-info objects, not strings.
     */
    public List<String> getAllErrorOrValidateInfo() {
        return errors;
    }
}
