// Stand-in for the platform's kd.bos.form.events.HyperLinkClickListener.
package kd.bos.form.events;

/**
 * 超链接点击监听
 */
public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent evt);
}
