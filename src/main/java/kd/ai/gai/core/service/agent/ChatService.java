package kd.ai.gai.core.service.agent;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.ai.gai.core.domain.dto.agent.ChatMessageDTO;
import kd.ai.gai.core.domain.dto.agent.ChatSessionDTO;
import kd.ai.gai.core.domain.dto.agent.Message;
import kd.ai.gai.core.engine.Context;

/**
 * 会话服务
 */
public class ChatService {

    public static void startAgentChat(Context context, Message userMessage, Map<String, String> params) {
        throw new UnsupportedOperationException("Agents and chat: start, follow, cancel and update agents; session messages");
    }

    public static ChatSessionDTO getChatSession(String chatSessionId) {
        throw new UnsupportedOperationException("Agents and chat: start, follow, cancel and update agents; session messages");
    }

    public static void agentCancel(String chatSessionId, long runId) {
        throw new UnsupportedOperationException("Agents and chat: start, follow, cancel and update agents; session messages");
    }

    public static Map<Long, String> getSessionIdList(List<String> chatSessionIdList) {
        throw new UnsupportedOperationException("Agents and chat: start, follow, cancel and update agents; session messages");
    }

    public static List<ChatMessageDTO> getChatMessageList(Collection<Long> sessionIds, Date startTime) {
        throw new UnsupportedOperationException("Agents and chat: start, follow, cancel and update agents; session messages");
    }

    public static void pushUserOrAssistantMessage(Context context, Message message) {
        throw new UnsupportedOperationException("Agents and chat: start, follow, cancel and update agents; session messages");
    }
}
