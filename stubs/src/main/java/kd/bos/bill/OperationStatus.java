// Stand-in for the platform's kd.bos.bill.OperationStatus.
package kd.bos.bill;

/**
 * 单据界面状态
 */
public enum OperationStatus {
    VIEW, EDIT
}
