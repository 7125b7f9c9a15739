package lemon.com.plasticcalc;

import java.util.HashMap;
import java.util.Map;

/**
 * One logged piece of plastic, stored under "Entries/<uid>/<key>". The public fields and the
 * no-argument constructor let the database map a snapshot back to an entry. Two entries are equal
 * when their keys are, so an entry delivered twice is listed once.
 */
public class PlasticEntry {
    public String date;
    public double weight;
    public String key;
    public String label;

    public PlasticEntry() {
    }

    public PlasticEntry(String date, double weight, String key, String label) {
        this.date = date;
        this.weight = weight;
        this.key = key;
        this.label = label;
    }

    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("date", date);
        result.put("weight", weight);
        result.put("key", key);
        result.put("label", label);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PlasticEntry && key != null && key.equals(((PlasticEntry) o).key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}
