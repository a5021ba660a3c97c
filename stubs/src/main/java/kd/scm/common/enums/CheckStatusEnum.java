// Replacement for the SCM common library's kd.scm.common.enums.CheckStatusEnum.
package kd.scm.common.enums;

/**
 * 核对状态
 */
public enum CheckStatusEnum {
    NODIFFERENCE("1", "无差异"), DIFFERENCE("2", "有差异");

    private final String val;
    private final String name;

    CheckStatusEnum(String val, String name) {
        this.val = val;
        this.name = name;
    }

    public String getVal() {
        return val;
    }

    public String getName() {
        return name;
    }

    public static CheckStatusEnum fromVal(String val) {
        for (CheckStatusEnum status : values()) {
            if (status.val.equals(val)) {
                return status;
            }
        }
        return null;
    }
}
