// Stand-in for the platform's kd.bos.form.MessageBoxOptions.
package kd.bos.form;

/**
 * 消息框按钮
 */
public enum MessageBoxOptions {
    YesNo
}
