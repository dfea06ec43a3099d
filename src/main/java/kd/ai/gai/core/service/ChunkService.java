/*
 * Stores and reads text chunks in t_gai_text_chunk on the "aidb" route. Both insert entry points
 * share one insert routine. It drops chunks that already have an id or whose (file ID, order) pair
 * is already stored or already seen earlier in the same call. It then generates ids in one
 * request, writes one row per chunk, and writes each new id back onto its Chunk. Reads share one
 * row mapper, and listByIds reorders rows to match the caller's id list.
 */
package kd.ai.gai.core.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.ai.gai.core.domain.dto.Chunk;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;

/**
 * 切片存储：切片以（文件ID，序号）为准只存一次，已入库的切片带上其ID
 */
public class ChunkService {

    private static final Log logger = LogFactory.getLog(ChunkService.class);

    /**
     * Column order here is the order load reads by index, so adding or moving a column means
     * changing the getter indexes in load too.
     */
    private static final String select_sql = "select fid,frepoid,ffileid,forder,fpage,fchunk,ftitle,furl,fbusinessid from t_gai_text_chunk ";

    /**
     * 文件切片全部入库，已入库的跳过
     */
    public static void batchInsert(List<Chunk> chunks) {
        insert(chunks);
    }

    /**
     * 已定稿的切片先行入库，可对同一批切片反复调用，已入库的跳过
     */
    public static void batchConditionInsert(List<Chunk> chunks) {
        insert(chunks);
    }

    /**
     * 文件的切片，按序号排列
     */
    public static List<Chunk> listByFile(long fileId) {
        return load("where ffileid = ? order by forder", new Object[]{fileId});
    }

    /**
     * 按ID取切片，顺序同所给ID
     */
    public static List<Chunk> listByIds(List<Long> ids) {
        // Returns early because an empty list would produce the invalid SQL "in ()".
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        // One placeholder per id, e.g. three ids give "where fid in (?,?,?)" with the ids bound in
        // order.
        List<Chunk> chunks = load("where fid in (" + String.join(",", Collections.nCopies(ids.size(), "?")) + ")", ids.toArray());
        // The database returns rows in no set order, so they are sorted by each id's position in
        // the argument list. indexOf scans the list, so cost grows with the square of the list
        // size. Ids with no row are simply absent from the result.
        chunks.sort((a, b) -> ids.indexOf(a.getId()) - ids.indexOf(b.getId()));
        return chunks;
    }

    private static void insert(List<Chunk> chunks) {
        List<Chunk> news = new ArrayList<>();
        Map<Long, Set<Integer>> stored = new HashMap<>();
        // The map caches the stored orders per file for this call only, so each file costs one
        // query however many chunks it has.
        for (Chunk chunk : chunks) {
            // A chunk is new only if it has no id and Set.add succeeds. add returns false for an
            // order already stored or already taken earlier in this batch. Example: stored orders
            // {0,1} and a batch with orders 1,2,2 inserts only the first chunk with order 2.
            if (chunk.getId() == 0L && stored.computeIfAbsent(chunk.getFileId(), ChunkService::storedOrders).add(chunk.getOrder())) {
                news.add(chunk);
            }
        }
        if (news.isEmpty()) {
            return;
        }
        // Ids are reserved in one call, sized to the chunks that will actually be inserted.
        long[] ids = ORM.create().genLongIds("gai_text_chunk", news.size());
        String sql = "insert into t_gai_text_chunk (fid,frepoid,ffileid,forder,fpage,fchunk,ftitle,furl,fbusinessid) values (?,?,?,?,?,?,?,?,?)";
        for (int i = 0; i < news.size(); i++) {
            Chunk c = news.get(i);
            // One statement per chunk; a failure partway leaves earlier rows stored with their ids
            // already set.
            DB.update(DBRoute.of("aidb"), sql, new Object[]{ids[i], c.getRepositoryId(), c.getFileId(), c.getOrder(),
                    c.getPage(), c.getChunk(), c.getTitle(), c.getUrl(), c.getBusinessId()});
            // Setting the id makes a later call with the same Chunk objects skip them at the id
            // check.
            c.setId(ids[i]);
        }
        // Only the first new chunk's file is logged, even when the batch spans several files.
        logger.info("【知识库-切片】文件:{}，新入库切片{}个", news.get(0).getFileId(), news.size());
    }

    private static Set<Integer> storedOrders(long fileId) {
        // Reads every stored order for the file; a file with no chunks gives an empty set, so all
        // its orders count as new.
        return DB.query(DBRoute.of("aidb"), "select forder from t_gai_text_chunk where ffileid = ?", new Object[]{fileId}, rs -> {
            Set<Integer> orders = new HashSet<>();
            while (rs.next()) {
                orders.add(rs.getInt(1));
            }
            return orders;
        });
    }

    private static List<Chunk> load(String where, Object[] params) {
        return DB.query(DBRoute.of("aidb"), select_sql + where, params, rs -> {
            List<Chunk> chunks = new ArrayList<>();
            while (rs.next()) {
                Chunk c = new Chunk();
                c.setId(rs.getLong(1));
                c.setRepositoryId(rs.getLong(2));
                c.setFileId(rs.getLong(3));
                c.setOrder(rs.getInt(4));
                c.setPage(rs.getInt(5));
                c.setChunk(rs.getString(6));
                c.setTitle(rs.getString(7));
                c.setUrl(rs.getString(8));
                // Read with getObject so a null business id stays null instead of turning into 0.
                c.setBusinessId((Long) rs.getObject(9));
                chunks.add(c);
            }
            return chunks;
        });
    }
}
