package vectordb;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Stand-in for the outside vector database behind MilvusService: in-memory collections by name,
 * each holding vectors under an id together with the repo id they belong to; search ranks by
 * cosine similarity within the given repo ids.
 */
public class VectorDatabase {

    private static final Map<String, Map<Long, Object[]>> COLLECTIONS = new ConcurrentHashMap<>();

    private static Map<Long, Object[]> collection(String name) {
        return COLLECTIONS.computeIfAbsent(name, n -> new ConcurrentHashMap<>());
    }

    public static void insert(String name, long id, long repoId, float[] vector) {
        collection(name).put(id, new Object[]{repoId, vector});
    }

    public static void delete(String name, List<Long> ids) {
        collection(name).keySet().removeAll(ids);
    }

    /**
     * The ids of the topK vectors nearest to the given one, best first.
     */
    public static List<Long> search(String name, List<Long> repoIds, float[] vector, int topK) {
        return collection(name).entrySet().stream()
                .filter(e -> repoIds.contains((Long) e.getValue()[0]))
                .sorted(Comparator.comparingDouble(e -> -cosine(vector, (float[]) e.getValue()[1])))
                .limit(topK).map(Map.Entry::getKey).collect(Collectors.toList());
    }

    private static double cosine(float[] a, float[] b) {
        double dot = 0, na = 0, nb = 0;
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            dot += a[i] * b[i];
            na += a[i] * a[i];
            nb += b[i] * b[i];
        }
        return na == 0 || nb == 0 ? 0 : dot / Math.sqrt(na * nb);
    }
}
