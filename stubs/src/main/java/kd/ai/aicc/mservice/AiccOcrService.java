package kd.ai.aicc.mservice;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.slf4j.LoggerFactory;

import kd.bos.fileservice.FileServiceFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * Stand-in for the outside model service's (AICC) OCR of PDF files: fetches the file from the
 * host's file service, reads each page's text with PDFBox and answers from a background thread
 * through GaiRagCallBackService.ragOcrRagNotify ({bizTaskId, pdfContents: [{pageNum,
 * pageDocument}]}); an unreadable file is answered with no pages.
 */
public class AiccOcrService {

    public void ocr(long bizTaskId, String filePath) {
        Thread t = new Thread(() -> {
            List<Map<String, Object>> pages = new ArrayList<>();
            try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(filePath);
                 PDDocument doc = PDDocument.load(in)) {
                PDFTextStripper stripper = new PDFTextStripper();
                for (int p = 1; p <= doc.getNumberOfPages(); p++) {
                    stripper.setStartPage(p);
                    stripper.setEndPage(p);
                    pages.add(Map.of("pageNum", p, "pageDocument", stripper.getText(doc)));
                }
            } catch (Exception e) {
                LoggerFactory.getLogger(AiccOcrService.class).error("OCR failed: {}", filePath, e);
            }
            Map<String, Object> data = new HashMap<>();
            data.put("bizTaskId", bizTaskId);
            data.put("pdfContents", pages);
            DispatchServiceHelper.invokeBizService("ai", "gai", "GaiRagCallBackService", "ragOcrRagNotify", JSON.toJSONString(data));
        }, "aicc-ocr");
        t.setDaemon(true);
        t.start();
    }
}
