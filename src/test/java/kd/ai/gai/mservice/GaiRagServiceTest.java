/*
 * Exercises the knowledge-repo lifecycle: building from text and PDF files, adding and deleting
 * files, search, deleting a repo and validating create input. files() writes two text files and a
 * three-page PDF under the gai.file.root directory, and file infos refer to them by name. Building
 * runs in the background, so waitDone polls while status is "B", and tests expect "C". Stored
 * chunks are checked in t_gai_text_chunk, and vectors through the TEXT_EMBEDDING executor's
 * search.
 */
package kd.ai.gai.mservice;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.ai.gai.core.domain.dto.Chunk;
import kd.ai.gai.core.enuz.LLM;
import kd.ai.gai.core.service.embedding.EmbeddingServiceFactory;
import kd.ai.gai.openapi.RagRepoServiceController;
import kd.ai.gai.pojo.GaiRepoAddFileParams;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.DispatchServiceHelper;

class GaiRagServiceTest {

    private final RagRepoServiceController controller = new RagRepoServiceController();

    /**
     * Static file-info maps with declared sizes, so GaiPromptServiceTest can reuse them.
     */
    static final Object VEC = file("vec.txt", "text", 80), TEA = file("tea.txt", "text", 60);

    @BeforeAll
    static void files() throws Exception {
        // createDirectories does not fail when the directory already exists, so repeated runs just
        // overwrite the files.
        Path root = Files.createDirectories(Paths.get(System.getProperty("gai.file.root")));
        Files.writeString(root.resolve("vec.txt"), "Vector databases rank stored vectors by cosine similarity. Indexes make search fast.");
        Files.writeString(root.resolve("tea.txt"), "绿茶用八十度的水冲泡。红茶可以用沸水冲泡三分钟。");
        try (PDDocument doc = new PDDocument()) {
            // Page one stops mid-sentence and page two finishes it. Page three is one long
            // sentence made by repeating a clause seven times.
            for (String text : new String[]{"Cranes lift containers at the north quay. Trucks wait for the", "gate clerk. Fog closes the harbour.",
                "Pilots board" + " each ship outside the breakwater and guide it to its berth,".repeat(7) + " all day."}) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA, 12);
                    // Each page gets one line of Helvetica 12 at offset (50, 700).
                    cs.newLineAtOffset(50, 700);
                    cs.showText(text);
                    cs.endText();
                }
            }
            doc.save(root.resolve("port.pdf").toFile());
        }
    }

    static Map<?, ?> call(String method, Object... args) {
        // Positional args are passed to GaiRagService unchanged.
        return (Map<?, ?>) DispatchServiceHelper.invokeBizService("ai", "gai", "GaiRagService", method, args);
    }

    static Map<String, Object> file(String name, String type, long size) {
        return Map.of("fileName", name, "fileType", type, "filePath", name, "fileSize", size);
    }

    static String createJson(String name, long org, String type, Object... files) {
        // useOrg, type and file list are the fields the create validation checks at the end of
        // this class.
        return JSON.toJSONString(Map.of("name", name, "type", type, "useOrg", org, "fileInfos", List.of(files)));
    }

    static long query(String sql, Object... params) {
        // Returns the first column of the first row, or -1 when there is no row.
        return DB.query(DBRoute.of("aidb"), sql, params, rs -> rs.next() ? rs.getLong(1) : -1L);
    }

    // 有界轮询等待后台任务结束
    static String waitDone(long repoId) throws InterruptedException {
        // Starting at "B" makes the loop query at least once. After 100 polls of 100 ms it returns
        // the last status, so a repo still building reports "B" and fails the caller's check.
        String status = "B";
        for (int i = 0; i < 100 && "B".equals(status); i++) {
            Thread.sleep(100);
            status = (String) ((Map<?, ?>) call("queryRepoInfo", repoId).get("data")).get("status");
        }
        return status;
    }

    static long createDone(Object... files) throws InterruptedException {
        // The cast needs data to be a boxed Long.
        long repoId = (Long) call("createRepo", createJson("repo", 100000L, "qa", files)).get("data");
        assertEquals("C", waitDone(repoId));
        return repoId;
    }

    @Test
    void createRepoFillsTextAndPdfUntilDoneWithEachChunkStoredOnce() throws Exception {
        long repoId = createDone(VEC, file("port.pdf", "pdf", 900));
        // process is returned as the Float 1.0 once the repo is done.
        assertEquals(1.0f, ((Map<?, ?>) call("queryRepoInfo", repoId).get("data")).get("process"));
        List<?> files = (List<?>) call("queryRepoFilesInfo", repoId).get("data");
        assertEquals(2, files.size());
        files.forEach(f -> assertEquals("C", ((Map<?, ?>) f).get("status")));
        // Both files produced chunks.
        assertEquals(2, query("select count(distinct ffileid) from t_gai_text_chunk where frepoid = ?", repoId));
        // PDF 第一页末句未完，与第二页合并
        assertEquals(1, query("select count(1) from t_gai_text_chunk where frepoid = ? and fchunk like '%wait for the gate clerk.%'", repoId));
        // 第三页不与上一页合并，切片序号接续而不重复
        assertEquals(1, query("select count(1) from t_gai_text_chunk where frepoid = ? and fchunk like 'Pilots board%'", repoId));
    }

    @Test
    void addRepoFilesRaisesTotalAndEndsDoneAgain() throws Exception {
        long repoId = createDone(VEC);
        GaiRepoAddFileParams params = JSON.parseObject(JSON.toJSONString(Map.of("repoId", repoId,
                "fileInfos", List.of(TEA))), GaiRepoAddFileParams.class);
        assertTrue(controller.addRepoFiles(params).isStatus());
        assertEquals("C", waitDone(repoId));
        assertEquals(2, query("select ffiletotal from t_gai_repo_info where fid = ?", repoId));
    }

    @Test
    void deleteRepoFilesDropsThatFilesChunksAndVectors() throws Exception {
        long repoId = createDone(VEC, TEA);
        // Reads the entry id of the vec.txt row, which deleteRepoFiles takes as the file id.
        long vecId = query("select fentryid from t_gai_repo_doc_manage where fid = ? and ffilename = 'vec.txt'", repoId);
        assertEquals(true, call("deleteRepoFiles", JSON.toJSONString(Map.of("repoId", repoId, "fileIds", List.of(vecId)))).get("status"));
        assertEquals(1, query("select ffiletotal from t_gai_repo_info where fid = ?", repoId));
        assertEquals(0, query("select count(1) from t_gai_text_chunk where ffileid = ?", vecId));
        // A topK of 5 returns only the tea chunk, showing that the deleted file's vectors are gone
        // as well.
        List<Chunk> found = EmbeddingServiceFactory.getExecutor(LLM.TEXT_EMBEDDING).search(List.of(repoId), "cosine similarity", 5);
        assertEquals(1, found.size());
        assertTrue(found.get(0).getChunk().contains("红茶"));
    }

    @Test
    void searchEndsInLicenceRefusalWhileGuardedSearchPutsMatchingChunkFirst() throws Exception {
        long repoId = createDone(VEC, TEA);
        // The service search is refused with gai.license.001, while the executor's own search
        // ranks the vector-database chunk first.
        assertEquals("gai.license.001", call("search", JSON.toJSONString(Map.of("repoIds", List.of(repoId), "input", "红茶", "topK", 2))).get("errCode"));
        List<Chunk> found = EmbeddingServiceFactory.getExecutor(LLM.TEXT_EMBEDDING).search(List.of(repoId), "cosine similarity of vectors", 2);
        assertTrue(found.get(0).getChunk().startsWith("Vector databases"));
    }

    @Test
    void deleteRepoByIdRemovesRepoChunksAndVectors() throws Exception {
        long repoId = createDone(VEC);
        assertTrue(controller.deleteRepoById(repoId).isStatus());
        assertEquals(0, query("select count(1) from t_gai_repo_info where fid = ?", repoId));
        assertEquals(0, query("select count(1) from t_gai_text_chunk where frepoid = ?", repoId));
        // After the repo is deleted, search finds nothing for it.
        assertTrue(EmbeddingServiceFactory.getExecutor(LLM.TEXT_EMBEDDING).search(List.of(repoId), "vectors", 3).isEmpty());
    }

    /**
     * Creates a repo from a single vec.txt info with the given type and size, and returns its
     * errCode; "0" means it was accepted.
     */
    static Object createCode(String name, long org, String type, String fileType, long size) {
        return call("createRepo", createJson(name, org, type, file("vec.txt", fileType, size))).get("errCode");
    }

    @Test
    void harmlessMistakesGiveTheCodesOwnErrors() {
        // 100 MiB is 104,857,600 bytes. Exactly max is accepted, while max + 1 and zero are
        // refused.
        long max = 1024 * 1024 * 100L;
        assertEquals("gai.rag.001", createCode("", 100000L, "qa", "text", 80));
        assertEquals("gai.rag.001", createCode("x", 100000L, "qa", "text", 0));
        assertEquals("gai.rag.001", createCode("x", 100000L, "qa", "text", max + 1));
        assertEquals("0", createCode("x", 100000L, "qa", "text", max));
        // Org 42 and file type docx are refused.
        assertEquals("gai.rag.001", createCode("x", 42L, "qa", "text", 80));
        assertEquals("gai.rag.001", createCode("x", 100000L, "qa", "docx", 80));
        // 代码生成知识库文件类型须含 json
        assertEquals("gai.rag.001", createCode("x", 100000L, "kd_code_gen", "text", 80));
        // kd_code_gen repos accept kd_json files.
        assertEquals("0", createCode("x", 100000L, "kd_code_gen", "kd_json", 80));
        // Deleting repo 424242, which does not exist, gives gai.rag.002.
        assertEquals("gai.rag.002", call("deleteRepoById", 424242L).get("errCode"));
    }
}
