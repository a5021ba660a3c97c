// Stand-in for the platform's kd.bos.entity.cache.IAppCache: an app cache region.
package kd.bos.entity.cache;

/**
 * 应用缓存
 */
public interface IAppCache {

    <T> T get(String key, Class<T> type);

    void put(String key, Object value);

    void remove(String key);
}
