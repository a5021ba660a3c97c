// Stand-in for the platform's kd.bos.form.ShowType.
package kd.bos.form;

/**
 * 打开方式
 */
public enum ShowType {
    MainNewTabPage
}
