// Stand-in for the platform's kd.bos.bill.BillShowParameter: a bill to show.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/**
 * 单据显示参数
 */
public class BillShowParameter extends FormShowParameter {

    private Object pkId;
    private OperationStatus status;

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "bill " + super.toString() + " " + status + " id=" + pkId;
    }
}
