/*
 * Mutable request bean for starting an agent conversation: agent id, optional session id, user
 * input, callback info and a flag for pushing messages. All values pass through unchecked.
 */
package kd.ai.gai.pojo.agent;

import java.util.Map;

/**
 * 智能体开始对话参数
 */
public class AgentStartParams {

    /**
     * 智能体ID
     */
    private String agentId;

    /**
     * 会话ID，为空时开启新会话
     */
    private String chatSessionId;

    /**
     * 用户输入
     */
    private String input;

    /**
     * 回调信息
     */
    private Map<String, String> callBackInfo;

    /**
     * 是否推送消息
     */
    private boolean needPushMsg;

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getChatSessionId() {
        return chatSessionId;
    }

    public void setChatSessionId(String chatSessionId) {
        this.chatSessionId = chatSessionId;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    /**
     * Returns the stored map itself, not a copy.
     */
    public Map<String, String> getCallBackInfo() {
        return callBackInfo;
    }

    public void setCallBackInfo(Map<String, String> callBackInfo) {
        this.callBackInfo = callBackInfo;
    }

    /**
     * A get prefix is valid for a boolean under JavaBeans rules, so the property is still named
     * needPushMsg; an unset flag reads as false.
     */
    public boolean getNeedPushMsg() {
        return needPushMsg;
    }

    public void setNeedPushMsg(boolean needPushMsg) {
        this.needPushMsg = needPushMsg;
    }
}
