// Stand-in for the platform's kd.bos.algo.DataSet: query rows to iterate once.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 数据集
 */
public class DataSet implements Iterable<Row> {

    private final List<Row> rows = new ArrayList<>();

    public DataSet(List<DynamicObject> objects) {
        objects.forEach(object -> rows.add(object::getString));
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    public void close() {
        rows.clear();
    }
}
