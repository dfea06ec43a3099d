package kd.ai.gai.mservice;

/**
 * 会话服务
 */
public interface GaiChatService {

    /**
     * 获取会话消息列表
     */
    String getMessageList(String requiredParams, String bizParams);

    /**
     * 外部系统发送消息
     */
    String sendMsg(String requiredParams, String bizParams);
}
