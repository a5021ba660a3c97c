// Stand-in for the platform's kd.bos.form.control.events.EntryGridBindDataListener.
package kd.bos.form.control.events;

/**
 * 分录表格绑定数据监听
 */
public interface EntryGridBindDataListener {

    default void entryGridBindData(EntryGridBindDataEvent e) {
    }
}
