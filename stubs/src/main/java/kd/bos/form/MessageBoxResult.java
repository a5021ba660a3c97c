// Stand-in for the platform's kd.bos.form.MessageBoxResult.
package kd.bos.form;

/**
 * 消息框结果
 */
public enum MessageBoxResult {
    Yes, No
}
