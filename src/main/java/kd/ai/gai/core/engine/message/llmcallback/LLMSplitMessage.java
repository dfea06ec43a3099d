/*
 * Data bean for one result the model service calls back with; for a streamed answer, each instance
 * is a single piece. The request ID ties pieces back to their call, and the sequence number places
 * each piece within the stream. Status, error code and error message describe the outcome. All
 * fields are plain get/set pairs with no validation.
 */
package kd.ai.gai.core.engine.message.llmcallback;

/**
 * 模型服务回调的结果（流式为其中一段）
 */
public class LLMSplitMessage {

    /**
     * 请求ID
     */
    private long id;

    /**
     * 状态
     */
    private String status;

    /**
     * 结果
     */
    private String result;

    /**
     * 错误码
     */
    private String errCode;

    /**
     * 错误信息
     */
    private String errMsg;

    /**
     * 是否流式
     */
    private boolean stream;

    /**
     * 流式序号
     */
    private int streamSeqNO;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public boolean isStream() {
        return stream;
    }

    public void setStream(boolean stream) {
        this.stream = stream;
    }

    /**
     * Stays 0 when it was never set.
     */
    public int getStreamSeqNO() {
        return streamSeqNO;
    }

    public void setStreamSeqNO(int streamSeqNO) {
        this.streamSeqNO = streamSeqNO;
    }
}
