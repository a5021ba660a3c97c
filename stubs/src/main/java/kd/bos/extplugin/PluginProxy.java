// Stand-in for the platform's kd.bos.extplugin.PluginProxy: the implementations registered for an extension point in the data file.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.servicehelper.Store;

/**
 * 扩展插件代理：扩展点上注册的实现，没有注册时为默认实现
 */
public final class PluginProxy<T> {

    private final List<T> plugins;

    private PluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    /**
     * The filter argument is ignored here, while the platform uses it to pick among registered
     * plug-ins.
     */
    public static <T> PluginProxy<T> create(T defaultPlugin, Class<T> type, String extPointKey, Object filter) {
        List<T> plugins = new ArrayList<>();
        for (String className : Store.getExtPlugins(extPointKey)) {
            try {
                plugins.add(type.cast(Class.forName(className).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("extension plug-in " + className + " cannot be created", e);
            }
        }
        if (plugins.isEmpty()) {
            plugins.add(defaultPlugin);
        }
        return new PluginProxy<>(plugins);
    }

    public List<T> getPlugins() {
        return plugins;
    }
}
