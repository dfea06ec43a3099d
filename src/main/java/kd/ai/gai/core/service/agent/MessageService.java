package kd.ai.gai.core.service.agent;

import kd.ai.gai.core.domain.dto.agent.ApiChatMessageDTO;
import kd.ai.gai.core.domain.dto.agent.Message;
import kd.ai.gai.core.domain.vo.Skill;
import kd.ai.gai.core.enuz.ChatMessageTypeEnum;
import kd.ai.gai.core.enuz.agent.EnableEnum;

/**
 * 会话消息服务
 */
public class MessageService {

    public static Message insertMessage(String chatSessionId, String content, String config, Skill skill,
                                        ChatMessageTypeEnum type, EnableEnum enable) {
        throw new UnsupportedOperationException("Agents and chat: start, follow, cancel and update agents; session messages");
    }

    public static ApiChatMessageDTO getAssistantMessage(long runId) {
        throw new UnsupportedOperationException("Agents and chat: start, follow, cancel and update agents; session messages");
    }

    public static Message getLastUserMessage(String chatSessionId, Long runId) {
        throw new UnsupportedOperationException("Agents and chat: start, follow, cancel and update agents; session messages");
    }

    public static Message saveMessage(String chatSessionId, Message message) {
        throw new UnsupportedOperationException("Agents and chat: start, follow, cancel and update agents; session messages");
    }
}
