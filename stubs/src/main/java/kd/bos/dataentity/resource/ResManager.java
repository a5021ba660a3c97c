// Stand-in for the platform's kd.bos.dataentity.resource.ResManager: multi-language texts, here the Chinese text itself.
package kd.bos.dataentity.resource;

/**
 * 多语言资源
 */
public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return text;
    }
}
