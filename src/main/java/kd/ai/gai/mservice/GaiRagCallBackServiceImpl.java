/*
 * Handles the OCR callback for an uploaded file. It parses the OCR JSON, looks up the file's
 * repository and chunking rule, splits each page into sentences and merges them into ordered
 * chunks. It then saves those chunks and queues an embedding task for the file. Chunks are built
 * page by page into one list, and the last chunk of a page can be carried into the next page, so
 * page breaks do not force chunk boundaries. Chunk order numbers start at 1 and continue across
 * pages.
 */
package kd.ai.gai.mservice;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kd.ai.gai.core.domain.dto.Chunk;
import kd.ai.gai.core.domain.dto.PdfOcrData;
import kd.ai.gai.core.domain.vo.RepoOcrAsyncVO;
import kd.ai.gai.core.engine.json.JsonUtil;
import kd.ai.gai.core.enuz.LLM;
import kd.ai.gai.core.enuz.repo.ChunkRule;
import kd.ai.gai.core.enuz.repo.SpliteType;
import kd.ai.gai.core.rag.Sentence;
import kd.ai.gai.core.rag.SplitConfig;
import kd.ai.gai.core.rag.service.RepoDispatchService;
import kd.ai.gai.core.rag.split.AbstractSplitter;
import kd.ai.gai.core.rag.split.SplitFactory;
import kd.ai.gai.core.service.ChunkService;
import kd.ai.gai.core.service.RepoService;
import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

public class GaiRagCallBackServiceImpl implements GaiRagCallBackService {

    private static final Log logger = LogFactory.getLog(GaiRagCallBackServiceImpl.class);

    /**
     * One sentence splitter is created per service instance and shared by every callback that
     * instance handles.
     */
    private AbstractSplitter splitter = SplitFactory.getSplit(SpliteType.SENTENCE);

    @Override
    public void ragOcrRagNotify(String ocrData) {
        logger.info("【知识库-文档处理】GaiRagCallBackService({}) ragOcrRagNotify:{}", RequestContext.get().getTraceId(), ocrData);
        List<Chunk> pdfAllChunks = new LinkedList<>();
        //1.获取ocr数据
        PdfOcrData pdfOcrData = (PdfOcrData) JsonUtil.fromJson(ocrData, PdfOcrData.class);
        Long fileId = pdfOcrData.getBizTaskId();
        RepoOcrAsyncVO repoInfo = RepoService.getRepoInfoByFileId(fileId);
        Long repoId = repoInfo.getRepoId();
        LLM llm = repoInfo.getLlm();
        ChunkRule.ChunkStrategy chunkStrategy = repoInfo.getChunkStrategy();
        ChunkRule chunkRule = ChunkRule.parse(llm, chunkStrategy);
        // maxChunkLen is compared below against the String length of the merged text, so it counts
        // characters.
        int maxChunkLen = chunkRule.getMaxSize();

        List<PdfOcrData.PageInfo> pdfContents = pdfOcrData.getPdfContents();
        // With no pages the list stays empty, yet the empty batch is still saved and the embedding
        // task is still queued.
        if (pdfContents != null && !pdfContents.isEmpty()) {
            for (PdfOcrData.PageInfo pdfContent : pdfContents) {
                int pageNum = pdfContent.getPageNum();
                String pageContent = pdfContent.getPageDocument();
                if (!StringUtils.isNotEmpty(pageContent)) {
                    logger.info("【知识库-文档处理】file:{} ,第{}页非可解析内容，OCR结果为空", fileId, pageNum);
                    continue;
                }
                //2.拆分句子
                int startChunkOrder = pdfAllChunks.isEmpty() ? 1 : pdfAllChunks.get(pdfAllChunks.size() - 1).getOrder() + 1;
                ArrayList<Sentence> sentences = splitter.split(pageNum, pageContent);
                //如果上个片段是不完整片段,需要处理有没有长度达标
                if (!pdfAllChunks.isEmpty() && !sentences.isEmpty()) {
                    int prevPageLastChunkIndex = pdfAllChunks.size() - 1;
                    Chunk prevPageLastChunk = pdfAllChunks.get(prevPageLastChunkIndex);
                    // The previous page's last chunk is carried over if it is marked incomplete,
                    // or if it still fits together with this page's first sentence. For example,
                    // 300 plus 150 characters with a max of 500 gives 450, so the chunk is
                    // reopened.
                    if (!prevPageLastChunk.isChunkComplete()
                            || (prevPageLastChunk.getChunk() + sentences.get(0).getContent()).length() <= maxChunkLen) {
                        //复用之前最后一个chunk顺序,不完整chunk合并后再插入,保证不重复
                        startChunkOrder = prevPageLastChunk.getOrder();
                        // The carried chunk becomes a sentence that keeps its original page and
                        // completeness flag, so merge still knows where it came from.
                        Sentence sentence = new Sentence(prevPageLastChunk.getPage(), prevPageLastChunk.getChunk(), prevPageLastChunk.isChunkComplete());
                        //插入头部,后面合并判断需要,保证原chunk index信息保持不变
                        sentences.add(0, sentence);
                        pdfAllChunks.remove(prevPageLastChunkIndex);
                        // Chunks before the carried one are final, so they are written now; the
                        // carried chunk is written once it has been merged.
                        ChunkService.batchConditionInsert(pdfAllChunks);
                    }
                }
                if (!sentences.isEmpty()) {
                    //3.合并切片
                    SplitConfig splitConfig = new SplitConfig(repoId, fileId, startChunkOrder, maxChunkLen);
                    LinkedList<Chunk> currentPageChunks = splitter.merge(splitConfig, sentences);
                    pdfAllChunks.addAll(currentPageChunks);
                }

            }
        }
        //4.保存切片
        ChunkService.batchInsert(pdfAllChunks);
        logger.info("file:{}文件chunk处理完成,共{}chunk", fileId, pdfAllChunks.size());
        //5.根据指定策略投递embedding任务
        RepoDispatchService.addEmbeddingTask(repoId, llm, fileId);
    }
}
