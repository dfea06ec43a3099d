package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

/**
 * Stand-in for the host platform's query filter: a property, a compare operator (=, in, or another
 * SQL comparison) and a value, joined with "and".
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    /**
     * The properties this filter and those joined to it name.
     */
    public List<String> getProperties() {
        List<String> props = new ArrayList<>();
        props.add(property);
        for (QFilter f : ands) {
            props.addAll(f.getProperties());
        }
        return props;
    }

    /**
     * The SQL condition, with column expressions from the resolver and values added to params.
     */
    public String toSql(Function<String, String> resolver, List<Object> params) {
        StringBuilder sql = new StringBuilder("(");
        String col = resolver.apply(property);
        if ("in".equalsIgnoreCase(cp.trim())) {
            List<Object> values = new ArrayList<>();
            if (value instanceof Collection) {
                values.addAll((Collection<?>) value);
            } else if (value != null && value.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(value); i++) {
                    values.add(Array.get(value, i));
                }
            } else {
                values.add(value);
            }
            if (values.isEmpty()) {
                sql.append("1 = 0");
            } else {
                sql.append(col).append(" in (").append(String.join(",", java.util.Collections.nCopies(values.size(), "?"))).append(')');
                params.addAll(values);
            }
        } else {
            sql.append(col).append(' ').append(cp).append(" ?");
            params.add(value);
        }
        for (QFilter f : ands) {
            sql.append(" and ").append(f.toSql(resolver, params));
        }
        return sql.append(')').toString();
    }
}
