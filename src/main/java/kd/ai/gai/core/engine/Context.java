/*
 * Holds the state of one assistant conversation: environment, session and page IDs, process, user,
 * the skill chosen so far, and the question-and-answer turns. Instances come only from the create
 * factories, which read the current user from RequestContext when they are called. HandlerFactory
 * reads the turns to build conversation history and appends to them after each successful answer,
 * sometimes from a callback thread. That cross-thread use is why the list is copy-on-write.
 */
package kd.ai.gai.core.engine;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.ai.gai.core.domain.vo.Skill;
import kd.ai.gai.core.enuz.SLIDEENV;
import kd.bos.context.RequestContext;

/**
 * 会话上下文
 */
public class Context {

    /**
     * 调用环境
     */
    private SLIDEENV slideEnv;

    /**
     * 会话ID
     */
    private String chatSessionId;

    /**
     * 表单ID
     */
    private String formId;

    /**
     * 流程ID
     */
    private long processId;

    /**
     * 根页面ID
     */
    private String rootPageId;

    /**
     * 助手页面ID
     */
    private String assistantPageId;

    /**
     * 全局会话ID
     */
    private String globalSessionId;

    /**
     * 当前用户
     */
    private long userId;

    /**
     * 当前技能
     */
    private Skill currentSkill;

    /**
     * 对话轮次：{用户输入, 模型回答}，含对话历史的调用复用（异步回答在回调线程中加入）
     */
    private final List<String[]> turns = new CopyOnWriteArrayList<>();

    /**
     * 新会话：生成会话ID
     */
    public static Context create(SLIDEENV slideEnv, long processId, String formId, String rootPageId,
                                 String assistantPageId, String globalSessionId) {
        // Generates a 32-character hex session ID from a random UUID with its hyphens removed. The
        // parameter order differs from the other create, with processId before formId here.
        return create(slideEnv, UUID.randomUUID().toString().replace("-", ""), formId, processId, rootPageId,
                assistantPageId, globalSessionId);
    }

    public static Context create(SLIDEENV slideEnv, String chatSessionId, String formId, long processId,
                                 String rootPageId, String assistantPageId, String globalSessionId) {
        Context context = new Context();
        context.slideEnv = slideEnv;
        context.chatSessionId = chatSessionId;
        context.formId = formId;
        context.processId = processId;
        context.rootPageId = rootPageId;
        context.assistantPageId = assistantPageId;
        context.globalSessionId = globalSessionId;
        // The user is captured from the calling thread's request context, so create must run on a
        // thread that has one.
        context.userId = RequestContext.get().getCurrUserId();
        return context;
    }

    /**
     * 会话未选定技能时（新会话或未缓存的会话）需要许可校验
     */
    public static boolean needCheckLicense(Context context) {
        return context == null || context.getCurrentSkill() == null;
    }

    public SLIDEENV getSlideEnv() {
        return slideEnv;
    }

    public String getChatSessionId() {
        return chatSessionId;
    }

    public String getFormId() {
        return formId;
    }

    public long getProcessId() {
        return processId;
    }

    public String getRootPageId() {
        return rootPageId;
    }

    public String getAssistantPageId() {
        return assistantPageId;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public long getUserId() {
        return userId;
    }

    public Skill getCurrentSkill() {
        return currentSkill;
    }

    public void setCurrentSkill(Skill currentSkill) {
        this.currentSkill = currentSkill;
    }

    /**
     * Returns the live list, not a copy; callers add to it directly, and iteration sees a snapshot
     * that concurrent additions do not disturb.
     */
    public List<String[]> getTurns() {
        return turns;
    }
}
