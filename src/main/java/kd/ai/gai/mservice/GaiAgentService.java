package kd.ai.gai.mservice;

/**
 * 智能体服务
 */
public interface GaiAgentService {

    /**
     * 智能体开始对话
     */
    String agentStart(String requiredParams, String bizParams);

    /**
     * 获取执行过程数据
     */
    String runMessage(String requiredParams, String bizParams);

    /**
     * 取消智能体执行
     */
    String agentCancel(String requiredParams, String bizParams);

    /**
     * 修改智能体
     */
    String updateAgent(String requiredParams, String bizParams);
}
