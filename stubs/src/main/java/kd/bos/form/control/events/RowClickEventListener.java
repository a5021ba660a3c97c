// Stand-in for the platform's kd.bos.form.control.events.RowClickEventListener.
package kd.bos.form.control.events;

/**
 * 分录行点击监听
 */
public interface RowClickEventListener {

    void entryRowClick(RowClickEvent evt);
}
