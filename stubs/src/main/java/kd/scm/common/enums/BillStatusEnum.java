// Replacement for the SCM common library's kd.scm.common.enums.BillStatusEnum.
package kd.scm.common.enums;

/**
 * 单据状态
 */
public enum BillStatusEnum {
    SAVE("A"), AUDIT("C");

    private final String val;

    BillStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
