/*
 * Integration tests for the knowledge-base rules, run against the aidb database. They cover
 * sentence splitting and merging, OCR callbacks that must store each chunk exactly once even when
 * repeated, repo status and progress derived from file states, failing tasks left untouched too
 * long, and dispatch waiting until its repo is marked running. Helpers insert a repo and its files
 * directly through SQL, read a status column, and poll until a repo leaves status B. The tests
 * rely on a live database route, the platform's service dispatch and the gai.file.root system
 * property.
 */
package kd.ai.gai.core.service;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import org.junit.jupiter.api.Test;

import kd.ai.gai.core.domain.dto.Chunk;
import kd.ai.gai.core.enuz.repo.SpliteType;
import kd.ai.gai.core.rag.SplitConfig;
import kd.ai.gai.core.rag.service.RepoDispatchService;
import kd.ai.gai.core.rag.split.AbstractSplitter;
import kd.ai.gai.core.rag.split.SplitFactory;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.DispatchServiceHelper;

class RepoRulesTest {

    // 知识库及其文件，返回 [知识库ID, 文件ID...]
    static long[] repo(String status, long ageMs, String... fileStates) {
        // Allocates one id for the repo plus one for each file: ids[0] is the repo and ids[i + 1]
        // is the i-th file's entry id.
        long[] ids = ORM.create().genLongIds("gai_repo_info", fileStates.length + 1);
        // fmodifytime is set ageMs in the past so that a test can fake how long a task has gone
        // untouched.
        DB.update(DBRoute.of("aidb"), "insert into t_gai_repo_info (fid,fstatus,findexmethod,fmodifytime) values (?,?,'text-embedding',?)",
                new Object[]{ids[0], status, new Timestamp(System.currentTimeMillis() - ageMs)});
        for (int i = 0; i < fileStates.length; i++) {
            // Each file row uses the repo id as fid and points at rules.txt, which the dispatch
            // test writes under gai.file.root.
            DB.update(DBRoute.of("aidb"), "insert into t_gai_repo_doc_manage (fid,fentryid,ffiletype,ffilepath,ffilestatus) "
                    + "values (?,?,'text','rules.txt',?)", new Object[]{ids[0], ids[i + 1], fileStates[i]});
        }
        return ids;
    }

    static String status(String table, String key, long id) {
        // Tables whose names end in info hold fstatus, and the document table holds ffilestatus;
        // the result is null when no row matches.
        return DB.query(DBRoute.of("aidb"), "select " + (table.endsWith("info") ? "fstatus" : "ffilestatus") + " from " + table
                + " where " + key + " = ?", new Object[]{id}, rs -> rs.next() ? rs.getString(1) : null);
    }

    static String waitRepo(long repoId) throws InterruptedException {
        // Polls every 100 ms while the status is B and gives up after 100 tries, about 10 seconds,
        // returning whatever status is then stored.
        for (int i = 0; i < 100 && "B".equals(status("t_gai_repo_info", "fid", repoId)); i++) {
            Thread.sleep(100);
        }
        return status("t_gai_repo_info", "fid", repoId);
    }

    @Test
    void mergeKeepsChunksWithinMaxLenAndCarriesAnUnfinishedChunkAcrossPagesOnce() throws Exception {
        AbstractSplitter splitter = SplitFactory.getSplit(SpliteType.SENTENCE);
        // The asserts below tie the third SplitConfig argument to the first chunk's order and the
        // fourth to the maximum chunk length.
        LinkedList<Chunk> chunks = splitter.merge(new SplitConfig(1L, 2L, 5, 60),
                splitter.split(3, "Short one. " + "x".repeat(130) + ". Tail without end"));
        // The text ends without a full stop, so the last chunk is left incomplete.
        assertFalse(chunks.getLast().isChunkComplete());
        chunks.forEach(c -> assertTrue(c.getChunk().length() <= 60));
        assertEquals(5, chunks.getFirst().getOrder());
        // The page number given to split, 3, survives the merge.
        assertEquals(3, chunks.getLast().getPage());

        // 三页 OCR 结果：第一页以残句结尾，第二页为空，第三页续完；回调两次，切片不重复
        long[] ids = repo("B", 0L, "B");
        // The sentence is 57 characters long, so twelve copies make 684, more than the
        // 500-character cap, and each page must split.
        String sentence = "The harbour crane lifts one container every two minutes. ";
        // bizTaskId is the file's entry id, which ties the pages to file ids[1]; the empty page 2
        // sits between the two halves of a sentence.
        String ocr = JSON.toJSONString(Map.of("bizTaskId", ids[1], "pdfContents", List.of(
                Map.of("pageNum", 1, "pageDocument", sentence.repeat(12) + "The night shift starts"),
                Map.of("pageNum", 2, "pageDocument", ""),
                Map.of("pageNum", 3, "pageDocument", "at ten. " + sentence.repeat(12)))));
        // Delivered twice to check that the repeated callback adds no duplicate chunks.
        for (int i = 0; i < 2; i++) {
            DispatchServiceHelper.invokeBizService("ai", "gai", "GaiRagCallBackService", "ragOcrRagNotify", ocr);
        }
        List<Chunk> stored = ChunkService.listByFile(ids[1]);
        for (int i = 0; i < stored.size(); i++) {
            // Orders must run 1, 2, 3 and so on without gaps, which rules out a second appended
            // set of chunks.
            assertEquals(i + 1, stored.get(i).getOrder());
            assertTrue(stored.get(i).getChunk().length() <= 500);
        }
        // The sentence begun on page 1 and finished on page 3 must appear joined, and only once.
        assertEquals(1, stored.stream().filter(c -> c.getChunk().contains("The night shift starts at ten.")).count());
        // 内容既不丢也不重
        assertEquals((sentence.repeat(12) + "The night shift starts at ten. " + sentence.repeat(12)).trim(),
                String.join(" ", stored.stream().map(Chunk::getChunk).toArray(String[]::new)));
        // The repo was inserted as B and must settle on C once its only file is done.
        assertEquals("C", waitRepo(ids[0]));
    }

    @Test
    void repoStatusAndProgressFollowFileStates() {
        // 文件状态 -> 知识库状态、进度
        for (String[] c : new String[][]{{"C", "B", "B", "0.5"}, {"C", "D", "D", "1.0"}, {"C", "C", "C", "1.0"}}) {
            long repoId = repo("B", 0L, c[0], c[1])[0];
            RepoService.updateRepoStatus(repoId);
            assertEquals(c[2], status("t_gai_repo_info", "fid", repoId));
            // Compares float values exactly, so the progress must come out as exactly 0.5 or 1.0.
            assertEquals(Float.parseFloat(c[3]), RepoService.algoRepoTaskProcess(repoId));
        }
    }

    @Test
    void taskUntouchedForTwoHoursIsMarkedFailed() {
        // 7,300,000 ms is just over two hours (7,200,000 ms), while the fresh repo is only one
        // hour old.
        long[] stale = repo("B", 7300000L, "C", "B");
        long[] fresh = repo("B", 3600000L, "C", "B");
        for (long[] ids : new long[][]{stale, fresh}) {
            // Both responses still report B, while the stored status of the stale repo changes, as
            // the asserts below show.
            Map<?, ?> resp = (Map<?, ?>) DispatchServiceHelper.invokeBizService("ai", "gai", "GaiRagService", "queryRepoInfo", ids[0]);
            assertEquals("B", ((Map<?, ?>) resp.get("data")).get("status"));
        }
        assertEquals("D", status("t_gai_repo_info", "fid", stale[0]));
        // The stale repo's still-running file is failed too; its finished file is not checked.
        assertEquals("D", status("t_gai_repo_doc_manage", "fentryid", stale[2]));
        assertEquals("B", status("t_gai_repo_info", "fid", fresh[0]));
    }

    @Test
    void taskWaitsForTheCallerToMarkTheRepoRunningSoItsFinalStatusStands() throws Exception {
        // Writes rules.txt, the path every helper file row uses, under the gai.file.root directory
        // so the task can read it.
        Files.writeString(Files.createDirectories(Paths.get(System.getProperty("gai.file.root"))).resolve("rules.txt"), "Rules apply.");
        long[] ids = repo("A", 0L, "A");
        // The repo starts in A; dispatch returns true, yet the next asserts show that the file
        // stays A until the repo is set to B.
        assertTrue(RepoDispatchService.dispatchTask(ids[0]));
        // Gives the task 400 ms to show that it leaves the file alone while the repo is still A.
        Thread.sleep(400);
        assertEquals("A", status("t_gai_repo_doc_manage", "fentryid", ids[1]));
        // Plays the caller's part by marking the repo running; only after this does the task
        // finish, leaving both the repo and the file at C.
        DB.update(DBRoute.of("aidb"), "update t_gai_repo_info set fstatus = 'B' where fid = ?", new Object[]{ids[0]});
        assertEquals("C", waitRepo(ids[0]));
        assertEquals("C", status("t_gai_repo_doc_manage", "fentryid", ids[1]));
    }
}
