/*
 * Carries the result of OCR on a PDF: the repository file ID the task belongs to, and one PageInfo
 * per page holding its page number and recognised text.
 */
package kd.ai.gai.core.domain.dto;

import java.util.List;

/**
 * PDF OCR 结果
 */
public class PdfOcrData {

    /**
     * 业务任务ID（知识库文件ID）
     */
    private Long bizTaskId;

    /**
     * 各页内容
     */
    private List<PageInfo> pdfContents;

    public Long getBizTaskId() {
        return bizTaskId;
    }

    public void setBizTaskId(Long bizTaskId) {
        this.bizTaskId = bizTaskId;
    }

    /**
     * Pages are stored in the order given; pageNum is carried on each page and is not checked
     * against its list position.
     */
    public List<PageInfo> getPdfContents() {
        return pdfContents;
    }

    public void setPdfContents(List<PageInfo> pdfContents) {
        this.pdfContents = pdfContents;
    }

    /**
     * 页内容
     */
    public static class PageInfo {

        private int pageNum;

        private String pageDocument;

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public String getPageDocument() {
            return pageDocument;
        }

        public void setPageDocument(String pageDocument) {
            this.pageDocument = pageDocument;
        }
    }
}
