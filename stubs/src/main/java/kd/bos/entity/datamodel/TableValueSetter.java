// Stand-in for the platform's kd.bos.entity.datamodel.TableValueSetter: values of entry rows to create in one go.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 分录批量赋值器
 */
public class TableValueSetter {

    final List<Map<String, Object>> rows = new ArrayList<>();

    public void set(String key, Object value, int row) {
        while (rows.size() <= row) {
            rows.add(new LinkedHashMap<>());
        }
        rows.get(row).put(key, value);
    }
}
