// Stand-in for the platform's kd.bos.orm.query.QFilter: a condition on a field path, joined with and/or.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 查询条件：比较符 = != > >= < <= in "not in"；and/or 依次连接在本条件上
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Nest> nests = new ArrayList<>();

    private record Nest(boolean and, QFilter filter) {
    }

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Nest(true, filter));
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Nest(false, filter));
        return this;
    }

    /**
     * 用取值函数（字段路径 → 值）判断是否满足
     */
    public boolean test(Function<String, Object> resolver) {
        // Conditions are evaluated here in memory, one row at a time through the resolver, while
        // the platform turns a QFilter into a database query.
        boolean result = match(resolver.apply(property));
        for (Nest nest : nests) {
            result = nest.and() ? result && nest.filter().test(resolver) : result || nest.filter().test(resolver);
        }
        return result;
    }

    public void collectProperties(Collection<String> properties) {
        properties.add(property);
        nests.forEach(nest -> nest.filter().collectProperties(properties));
    }

    private boolean match(Object actual) {
        if (actual == null) {
            return "!=".equals(cp) || "not in".equals(cp);
        }
        switch (cp) {
            case "=":
                return compare(actual, value) == 0;
            case "!=":
                return compare(actual, value) != 0;
            case ">":
                return compare(actual, value) > 0;
            case ">=":
                return compare(actual, value) >= 0;
            case "<":
                return compare(actual, value) < 0;
            case "<=":
                return compare(actual, value) <= 0;
            case "in":
                return values().anyMatch(v -> compare(actual, v) == 0);
            case "not in":
                return values().noneMatch(v -> compare(actual, v) == 0);
            default:
                throw new IllegalArgumentException("unknown compare type: " + cp);
        }
    }

    @SuppressWarnings("unchecked")
    private Stream<Object> values() {
        if (value instanceof Collection) {
            return ((Collection<Object>) value).stream();
        }
        return value instanceof Object[] ? Arrays.stream((Object[]) value) : Stream.of(value);
    }

    /**
     * 比较两个值：数值按大小（数字文本与数值比较时也按数值），日期按先后，其余按文本
     */
    public static int compare(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        b = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
        if ((a instanceof Number || b instanceof Number) && isNumber(a) && isNumber(b)) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static boolean isNumber(Object o) {
        return o instanceof Number || o instanceof String && ((String) o).matches("-?\\d+(\\.\\d+)?");
    }
}
