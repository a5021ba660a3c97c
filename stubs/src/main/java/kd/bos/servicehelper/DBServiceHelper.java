// Stand-in for the platform's kd.bos.servicehelper.DBServiceHelper: new ids.
package kd.bos.servicehelper;

/**
 * 数据库服务
 */
public final class DBServiceHelper {

    private DBServiceHelper() {
    }

    public static long[] genLongIds(String tableName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.newId();
        }
        return ids;
    }
}
