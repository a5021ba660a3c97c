// Stand-in for the platform's kd.bos.form.MessageTypes.
package kd.bos.form;

/**
 * 消息类型
 */
public enum MessageTypes {
    Default
}
