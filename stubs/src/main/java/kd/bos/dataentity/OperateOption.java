// Stand-in for the platform's kd.bos.dataentity.OperateOption: variables handed to an operation (the stand-in's operations read none).
package kd.bos.dataentity;

/**
 * 操作选项
 */
public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
    }
}
