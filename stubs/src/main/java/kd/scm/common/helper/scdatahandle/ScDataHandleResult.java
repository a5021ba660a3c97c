// Replacement for the SCM common library's kd.scm.common.helper.scdatahandle.ScDataHandleResult: the result of a data-handle run.
package kd.scm.common.helper.scdatahandle;

/**
 * 数据处理结果
 */
public class ScDataHandleResult {

    private Boolean success = Boolean.TRUE;
    private String message;

    public Boolean isSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "success=" + success + (message == null ? "" : " message=" + message);
    }
}
