/*
 * Starts a process by number or by id. Both overloads look the process up and pass it to
 * runProcess. runProcess sends the process's prompt through HandlerFactory in the given context,
 * with the message marked synchronous, and pushes the text outcome to the assistant page over
 * WebSocket. A handler failure reaches the user as its error message rather than as an exception.
 * A missing process raises KDBizException before any message is built.
 */
package kd.ai.gai.core.util;

import java.util.Map;

import kd.ai.gai.core.api.mservice.MserviceResultHelper;
import kd.ai.gai.core.domain.dto.Process;
import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.Errors;
import kd.ai.gai.core.engine.HandlerFactory;
import kd.ai.gai.core.engine.Result;
import kd.ai.gai.core.engine.message.LLMMessage;
import kd.ai.gai.core.service.ProcessService;
import kd.ai.gai.core.service.WebSocketService;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 流程启动
 */
public class GaiUtils {

    private static final Log logger = LogFactory.getLog(GaiUtils.class);

    public static void startProcess(String processNumber, Context context, Map<String, String> paramMap, String userInput) {
        runProcess(ProcessService.getProcessByNumber(processNumber), context, paramMap, userInput);
    }

    public static void startProcess(long processId, Context context, Map<String, String> paramMap, String userInput) {
        runProcess(ProcessService.getProcessById(processId), context, paramMap, userInput);
    }

    /**
     * 在会话上下文中执行流程的提示词，结果推送到助手页面
     */
    private static void runProcess(Process process, Context context, Map<String, String> paramMap, String userInput) {
        // A lookup that found nothing for the number or id stops here with PROCESS_NOT_EXIST.
        if (process == null) {
            throw new KDBizException(Errors.PROCESS_NOT_EXIST);
        }
        logger.info("【GPT-流程】启动流程：{}，chatSessionId:{}", process.getNumber(), context.getChatSessionId());
        LLMMessage message = new LLMMessage();
        message.setPromptId(process.getPromptId());
        message.setUserInput(userInput);
        message.setParamMap(paramMap);
        // The message is marked synchronous, and the result is read directly from runHandler's
        // return value below.
        message.setSync(true);
        Result result = HandlerFactory.runHandler(context, message);
        // On success the data is stringified, so null data becomes the text "null"; on failure the
        // error message is pushed instead.
        String content = result.isStatus() ? String.valueOf(result.getData()) : result.getErrMsg();
        // The first argument is null and a fresh request id is built for each push; the page, root
        // page, global session and chat session ids all come from the context.
        WebSocketService.pushChat(null, context.getAssistantPageId(), MserviceResultHelper.buildRequestId(),
                context.getRootPageId(), context.getGlobalSessionId(), context.getChatSessionId(), content);
    }
}
