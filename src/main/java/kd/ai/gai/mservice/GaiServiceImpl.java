/*
 * Drives a sidebar chat assistant page, identified by a root page id, on behalf of microservice
 * callers. Each entry point resolves the root page id through FlowCacheData to a RootPageIdContext
 * and then to the chat session's Context. It then either pushes chat or config messages to the
 * assistant page through WebSocketService, or hands a process start to ThreadUtils.execute. An
 * empty root page id, or one with no cached context, raises a KDBizException that propagates to
 * the caller. Unlike the RAG service, no failure is converted into a result map here.
 */
package kd.ai.gai.mservice;

import com.alibaba.fastjson.JSON;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;

import kd.ai.gai.core.domain.dto.GaiInitConfig;
import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.Errors;
import kd.ai.gai.core.engine.FlowCacheData;
import kd.ai.gai.core.engine.RootPageIdContext;
import kd.ai.gai.core.helper.GptPrivacyHelper;
import kd.ai.gai.core.service.ProcessService;
import kd.ai.gai.core.service.WebSocketService;
import kd.ai.gai.core.trace.util.ThreadUtils;
import kd.ai.gai.core.util.GaiUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class GaiServiceImpl implements GaiService {

    private static final Log logger = LogFactory.getLog(GaiServiceImpl.class);

    /**
     * Used only to make the task id for the chat push in selectProcessInSideBar.
     */
    private static final Random random = new SecureRandom();

    /**
     * Pushes a chat message first, then a config change that marks the process as selected, sets
     * the switch-side flag and carries the user's privacy-agreement state.
     */
    @Override
    public void selectProcessInSideBar(long processId, String rootPageId, String assistant) {
        logger.info("Gai微服务调用 selectProcessInSideBar : processId: {},rootPageId: {},assistant: {}",
            processId, rootPageId, assistant);
        // The checks run in order: empty id first, then an unknown page, each with its own error
        // code.
        if (StringUtils.isEmpty(rootPageId)) {
            throw new KDBizException(Errors.MSERVICE_NO_ROOT_PAGE_ID);
        }
        RootPageIdContext rootPageIdContext = FlowCacheData.getContextByRootPageId(rootPageId);
        if (null == rootPageIdContext) {
            throw new KDBizException(Errors.MSERVICE_NO_CHAT_SESSION_ID);
        }
        Context context = FlowCacheData.getContext(rootPageIdContext.getChatSessionId());
        // A fresh random long as text, which can be negative; each call gets a new id.
        String taskId = random.nextLong() + "";
        WebSocketService.pushChat(null,context.getAssistantPageId(),taskId, context.getRootPageId(), context.getGlobalSessionId(),
            context.getChatSessionId(), assistant);
        GaiInitConfig gaiInitConfig = new GaiInitConfig();
        // The process id is sent as a string, for example 42 becomes "42".
        gaiInitConfig.setSelectedProcessId(processId + "");
        gaiInitConfig.setSwitchSide(Boolean.TRUE);
        gaiInitConfig.setUserAgree(GptPrivacyHelper.isUserAgree(context.getUserId()));
        logger.info("user {} GAIAGTREE:{}", context.getUserId(), GptPrivacyHelper.isUserAgree(context.getUserId()));
        WebSocketService.pushChangeConfig(null,context.getAssistantPageId(), context.getRootPageId(),
                context.getGlobalSessionId(), gaiInitConfig);
    }

    /**
     * Passes null as the user input, so this overload behaves like the four-argument one called
     * without input.
     */
    @Override
    public void startProcessInSideBar(long processId, String rootPageId, Map<String, String> paramMap) {
        logger.info("Gai微服务调用 startProcessInSideBar : processId: {},rootPageId: {}", processId, rootPageId);
        startProcess(processId, rootPageId, paramMap,null);
    }

    /**
     * Forwards the caller's user input to the process start.
     */
    @Override
    public void startProcessInSideBar(long processId, String rootPageId, Map<String, String> paramMap, String userInput) {
        logger.info("Gai微服务调用 startProcessInSideBar : processId: {},rootPageId: {}", processId, rootPageId);
        startProcess(processId, rootPageId, paramMap,userInput);
    }

    /**
     * Parses the init config, optionally starts a process and resolves a selected process number
     * to its id. It then adds the user's agreement flag and pushes the whole config to the
     * assistant page.
     */
    @Override
    public void sideBarInit(String rootPageId, String gaiInitConfigJson) {
        logger.info("Gai微服务调用 sideBarInit : gaiInitConfigJson: {},rootPageId: {}", gaiInitConfigJson, rootPageId);
        if (StringUtils.isEmpty(rootPageId)) {
            throw new KDBizException(Errors.MSERVICE_NO_ROOT_PAGE_ID);
        }
        RootPageIdContext rootPageIdContext = FlowCacheData.getContextByRootPageId(rootPageId);
        if (null == rootPageIdContext) {
            throw new KDBizException(Errors.MSERVICE_NO_CHAT_SESSION_ID);
        }
        // An empty config is rejected only after the root page checks pass, so a bad page id is
        // reported ahead of a missing config.
        if (StringUtils.isEmpty(gaiInitConfigJson)) {
            throw new KDBizException(Errors.M_SERVICE_ERROR);
        }
        GaiInitConfig gaiInitConfig = JSON.parseObject(gaiInitConfigJson, GaiInitConfig.class);
        String startProcessNumber = gaiInitConfig.getStartProcessNumber();
        // A start process number takes priority; when it is set, any start process id in the same
        // config is ignored.
        if (!StringUtils.isEmpty(startProcessNumber)) {
            startProcess(startProcessNumber, rootPageId, gaiInitConfig.getStartParams());
        }
        else {
            String startProcessId = gaiInitConfig.getStartProcessId();
            if (!StringUtils.isEmpty(startProcessId)) {
                // Long.parseLong throws NumberFormatException for a non-numeric id, and that
                // exception reaches the caller uncaught.
                startProcess(Long.parseLong(startProcessId), rootPageId, gaiInitConfig.getStartParams(),null);
            }
        }
        // A selected process number that matches no process is ignored silently. A match is
        // written into the selected process id field of the config that is pushed to the page.
        String selectProcessNumber = gaiInitConfig.getSelectedProcessNumber();
        if (!StringUtils.isEmpty(selectProcessNumber)) {
            kd.ai.gai.core.domain.dto.Process process = ProcessService.getProcessByNumber(selectProcessNumber);
            if (process != null) {
                gaiInitConfig.setSelectedProcessId(process.getId() + "");
            }
        }
        // The context is looked up here even though the process start above has already done its
        // own lookup of the same root page id.
        Context context = FlowCacheData.getContext(rootPageIdContext.getChatSessionId());
        gaiInitConfig.setUserAgree(GptPrivacyHelper.isUserAgree(context.getUserId()));
        logger.info("user2 {} GAIAGTREE:{}", context.getUserId(), GptPrivacyHelper.isUserAgree(context.getUserId()));
        WebSocketService.pushChangeConfig(null,context.getAssistantPageId(), context.getRootPageId(),
                context.getGlobalSessionId(), gaiInitConfig);
    }

    /**
     * Starts a process by number. Validation runs before the hand-off to ThreadUtils.execute, so
     * root page errors throw in the caller's thread, while the start itself receives null as user
     * input.
     */
    private void startProcess(String processNumber, String rootPageId, Map<String, String> paramMap) {
        if (StringUtils.isEmpty(rootPageId)) {
            throw new KDBizException(Errors.MSERVICE_NO_ROOT_PAGE_ID);
        }
        RootPageIdContext rootPageIdContext = FlowCacheData.getContextByRootPageId(rootPageId);
        if (null == rootPageIdContext) {
            throw new KDBizException(Errors.MSERVICE_NO_CHAT_SESSION_ID);
        }
        Context context = FlowCacheData.getContext(rootPageIdContext.getChatSessionId());
        ThreadUtils.execute(() -> GaiUtils.startProcess(processNumber, context, paramMap,null));
    }

    /**
     * Starts a process by id, with the same validation and hand-off as the by-number variant, but
     * forwarding userInput.
     */
    private void startProcess(long processId, String rootPageId, Map<String, String> paramMap, String userInput) {
        if (StringUtils.isEmpty(rootPageId)) {
            throw new KDBizException(Errors.MSERVICE_NO_ROOT_PAGE_ID);
        }
        RootPageIdContext rootPageIdContext = FlowCacheData.getContextByRootPageId(rootPageId);
        if (null == rootPageIdContext) {
            throw new KDBizException(Errors.MSERVICE_NO_CHAT_SESSION_ID);
        }
        Context context = FlowCacheData.getContext(rootPageIdContext.getChatSessionId());
        ThreadUtils.execute(() -> GaiUtils.startProcess(processId, context, paramMap, userInput));
    }
}
