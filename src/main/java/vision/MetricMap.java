/*
 * Wraps a caller-supplied map of named metric values; putValue writes into that same map, while
 * snapshot returns a new copy.
 */
package vision;

import java.util.HashMap;
import java.util.Map;

public class MetricMap {
    private final Map<String, Double> values;

    public MetricMap(Map<String, Double> values) {
        this.values = values;
    }
    public Map<String, Object> snapshot() {
        return new HashMap<>(values);
    }

    public void putValue(String key, Double value) {
        values.put(key, value);
    }
}
