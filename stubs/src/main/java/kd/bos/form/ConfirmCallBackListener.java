// Stand-in for the platform's kd.bos.form.ConfirmCallBackListener: the id a confirmation answers to.
package kd.bos.form;

/**
 * 确认框回调
 */
public class ConfirmCallBackListener {

    private final String callBackId;

    public ConfirmCallBackListener(String callBackId) {
        this.callBackId = callBackId;
    }

    public String getCallBackId() {
        return callBackId;
    }
}
