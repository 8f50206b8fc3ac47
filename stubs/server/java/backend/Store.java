/*
 * The backend stand-in's data: named collections of JSON records, seeded from every *.json file of
 * the data folder (the file name is the collection's name) and kept in memory while the server runs.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {

    private final Map<String, JSONArray> tables = new HashMap<>();

    public static Store load(String folder) {
        Store store = new Store();
        File[] files = new File(folder).listFiles((dir, name) -> name.endsWith(".json"));
        if (files != null) {
            for (File f : files) {
                try {
                    String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                    store.tables.put(f.getName().replace(".json", ""), JSON.parseArray(text));
                } catch (Exception e) {
                    throw new IllegalStateException("bad data file " + f, e);
                }
            }
        }
        return store;
    }

    void replaceWith(Store other) {
        tables.clear();
        tables.putAll(other.tables);
    }

    public JSONArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JSONArray());
    }

    public List<JSONObject> find(String table, Predicate<JSONObject> match) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < table(table).size(); i++) {
            JSONObject row = table(table).getJSONObject(i);
            if (match.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    public JSONObject first(String table, Predicate<JSONObject> match) {
        List<JSONObject> rows = find(table, match);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds a row, giving it the next number in idField when it has none. */
    public JSONObject insert(String table, String idField, JSONObject row) {
        if (row.get(idField) == null) {
            int max = 0;
            for (int i = 0; i < table(table).size(); i++) {
                max = Math.max(max, table(table).getJSONObject(i).getIntValue(idField));
            }
            row.put(idField, max + 1);
        }
        table(table).add(row);
        return row;
    }

    public boolean delete(String table, Predicate<JSONObject> match) {
        return table(table).removeIf(o -> match.test((JSONObject) o));
    }

    /** One page (1-based) of rows. */
    public static <T> List<T> page(List<T> rows, int pageIndex, int pageSize) {
        int from = Math.max(0, (Math.max(pageIndex, 1) - 1) * pageSize);
        return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + pageSize));
    }
}
