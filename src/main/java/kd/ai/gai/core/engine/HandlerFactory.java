/*
 * Runs a prompt against a large model and routes the answer back. runHandler loads the prompt
 * record, adds retrieved repository chunks and the conversation history, and fills the template.
 * It then calls callLlm either synchronously or with a callback that records the turn and notifies
 * the calling service. callLlm registers a Pending entry in the shared PENDING map before sending.
 * The model service's replies arrive through callback, which assembles the streamed segments and
 * completes that entry's future.
 */
package kd.ai.gai.core.engine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.ai.gai.core.api.mservice.MserviceResultHelper;
import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.code.GaiExceptionUtil;
import kd.ai.gai.core.domain.dto.Chunk;
import kd.ai.gai.core.domain.vo.RepoVO;
import kd.ai.gai.core.engine.message.APILLMMessage;
import kd.ai.gai.core.engine.message.LLMMessage;
import kd.ai.gai.core.engine.message.llmcallback.LLMSplitMessage;
import kd.ai.gai.core.engine.message.llmcallback.MserviceLLMCallbackMessage;
import kd.ai.gai.core.enuz.LLM;
import kd.ai.gai.core.service.AiccService;
import kd.ai.gai.core.service.RepoService;
import kd.ai.gai.core.service.embedding.EmbeddingServiceFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 大模型调用处理
 */
public class HandlerFactory {

    private static final Log logger = LogFactory.getLog(HandlerFactory.class);

    /**
     * 模型服务回调状态：finish 为最后一段（非流式即整段），failed 为失败，其余为流式中间段
     */
    private static final String STATUS_FINISH = "finish";

    /**
     * A failed segment ends the request at once and discards any segments already received.
     */
    private static final String STATUS_FAILED = "failed";

    /**
     * 等待模型结果的上限（秒）
     */
    private static final long TIMEOUT_SECONDS = 120;

    /**
     * 未指定条数时的知识检索条数
     */
    private static final int DEFAULT_TOP_K = 3;

    /**
     * 模板变量：${变量名}，${input} 为用户输入
     */
    private static final Pattern VAR = Pattern.compile("\\$\\{([^}]*)}");

    /**
     * Seeded with the current time in milliseconds and incremented once per request, so IDs never
     * repeat within one running process.
     */
    private static final AtomicLong REQUEST_SEQ = new AtomicLong(System.currentTimeMillis());

    /**
     * 等待结果的模型请求：请求ID -> 已收到的分段
     */
    private static final Map<Long, Pending> PENDING = new ConcurrentHashMap<>();

    /**
     * Builds the prompt in a fixed order: known repository information, then history, then the
     * filled template. It returns the answer when synchronous, or a Result holding the model
     * request ID when asynchronous. It throws KDBizException when the prompt record is missing or
     * has no model set.
     */
    public static Result runHandler(Context context, LLMMessage message) {
        DynamicObject prompt = BusinessDataServiceHelper.loadSingle(message.getPromptId(), "gai_prompt");
        if (prompt == null) {
            throw new KDBizException(GaiExceptionUtil.buildErr(GaiErrorCode.NO_PROMPT));
        }
        String llmNumber = prompt.getString("language_model");
        if (StringUtils.isBlank(llmNumber)) {
            throw new KDBizException(String.format("提示词未设置大模型：%s", prompt.getString("number")));
        }
        String input = message.getUserInput() == null ? "" : message.getUserInput();
        StringBuilder text = new StringBuilder();
        List<Long> repoIds = message.getRepoIdList();
        if (repoIds != null && !repoIds.isEmpty()) {
            // topK 为 0（未指定）时取默认条数
            int topK = message instanceof APILLMMessage && ((APILLMMessage) message).getUseKnowledgeTopK() > 0
                    ? ((APILLMMessage) message).getUseKnowledgeTopK() : DEFAULT_TOP_K;
            text.append("已知信息：\n");
            // topK is applied to each model group separately, so the total number of chunks can
            // exceed topK when the repositories use different models.
            for (Chunk chunk : search(repoIds, input, topK)) {
                text.append(chunk.getChunk()).append('\n');
            }
        }
        // History is read before this call's answer exists, so the current exchange never appears
        // in its own prompt.
        List<String[]> turns = context.getTurns();
        if (!turns.isEmpty()) {
            text.append("对话历史：\n");
            for (String[] turn : turns) {
                text.append("用户：").append(turn[0]).append("\n助手：").append(turn[1]).append('\n');
            }
        }
        text.append(fill(prompt.getString("content"), message.getParamMap(), input));
        // OpenAPI 调用无回调信息，按同步处理
        MserviceLLMCallbackMessage callback = message.getCallbackMessage();
        boolean sync = message.isSync() || callback == null;
        logger.info("【GPT提示-调用模型】chatSessionId:{}，PromptID：{}，模型：{}，同步：{}", context.getChatSessionId(),
                message.getPromptId(), llmNumber, sync);
        if (sync) {
            Result result = callLlm(llmNumber, text.toString(), message.isStream(), null);
            keepTurn(context, input, result);
            return result;
        }
        // Returns at once with the request ID; the lambda runs where the future completes, storing
        // the turn before notifying the caller, with the chat session ID as requestId.
        return callLlm(llmNumber, text.toString(), message.isStream(), result -> {
            keepTurn(context, input, result);
            notifyCaller(callback, context.getChatSessionId(), result);
        });
    }

    /**
     * 发送提示词给模型服务。onAnswer 为空时等待（有上限）并返回结果，data 为回答文本；
     * 否则立即返回，data 为模型请求ID，结果（含失败、超时）到达后交给 onAnswer（在回调线程中）
     */
    public static Result callLlm(String llmNumber, String prompt, boolean stream, Consumer<Result> onAnswer) {
        // The entry is registered before sending, so a reply that arrives while chat is still
        // returning still finds it.
        long id = REQUEST_SEQ.incrementAndGet();
        Pending pending = new Pending();
        PENDING.put(id, pending);
        try {
            AiccService.chat(id, llmNumber, prompt, stream);
        } catch (RuntimeException e) {
            PENDING.remove(id);
            throw e;
        }
        // Example: in sync mode a timeout yields code gai.prompt.004, with the timeout suffix
        // appended to its message.
        ErrorCode timeoutErr = GaiExceptionUtil.buildExtMsgErr(onAnswer == null ? GaiErrorCode.PROMPT_MS_SYNC_ERROR
                : GaiErrorCode.PROMPT_MS_ASYNC_ERROR, "：等待模型结果超时");
        // After 120 seconds orTimeout fails the future, and exceptionally then removes the entry
        // and turns the failure into a failed Result, so join does not throw on a timeout. A
        // callback that arrives later finds no entry and is only logged.
        CompletableFuture<Result> answer = pending.future.orTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS).exceptionally(e -> {
            PENDING.remove(id);
            logger.error("【GPT-模型回调】等待模型结果超时，id:{}", id);
            return Result.fail(timeoutErr.getCode(), timeoutErr.getMessage());
        });
        if (onAnswer == null) {
            return answer.join();
        }
        // An exception from onAnswer is only logged; the request ID is still returned.
        answer.thenAccept(onAnswer).exceptionally(e -> {
            logger.error("【GPT-模型回调】结果处理异常，id:{}", id, e);
            return null;
        });
        return Result.ok(id);
    }

    /**
     * 模型服务的结果：流式分段按 streamSeqNo（从 0 起）排序拼接，收齐到 finish 段为止
     */
    public static void callback(LLMSplitMessage message) {
        // IDs that were never registered, have timed out or are already complete are logged and
        // dropped.
        Pending pending = PENDING.get(message.getId());
        if (pending == null) {
            logger.warn("【GPT-模型回调】请求不存在或已结束，id:{}", message.getId());
            return;
        }
        Result result;
        // Locking on the Pending object keeps parts and lastSeqNo consistent when segments of one
        // request arrive on different threads.
        synchronized (pending) {
            if (STATUS_FAILED.equals(message.getStatus())) {
                result = Result.fail(message.getErrCode(), message.getErrMsg());
            } else {
                pending.parts.put(message.getStreamSeqNO(), message.getResult());
                if (STATUS_FINISH.equals(message.getStatus())) {
                    pending.lastSeqNo = message.getStreamSeqNO();
                }
                // Example: finish arrives with sequence 2 while sequence 0 is stored, so the size
                // is 2, which is not above 2, and it waits. When sequence 1 arrives the size
                // becomes 3 and the parts join as 0, 1, 2. A non-streamed reply, finish at
                // sequence 0, completes at once.
                if (pending.lastSeqNo < 0 || pending.parts.size() <= pending.lastSeqNo) {
                    return;
                }
                result = Result.ok(String.join("", pending.parts.values()));
            }
        }
        // Removal and completion happen outside the lock; completing wakes a synchronous waiter or
        // may run onAnswer on this thread.
        PENDING.remove(message.getId());
        pending.future.complete(result);
    }

    /**
     * 填充模板：${input} 为用户输入，其余取变量参数，缺少的变量填空串；模板中没有 ${input} 时输入附在末尾
     */
    private static String fill(String template, Map<String, String> params, String input) {
        // A null template counts as empty, so with input "hi" the result is a newline followed by
        // "hi".
        Matcher matcher = VAR.matcher(template == null ? "" : template);
        StringBuffer sb = new StringBuffer();
        boolean hasInput = false;
        while (matcher.find()) {
            String name = matcher.group(1).trim();
            hasInput |= "input".equals(name);
            String value = "input".equals(name) ? input : params == null ? null : params.get(name);
            if (value == null) {
                logger.info("【GPT提示-模板】缺少变量：{}，填空", name);
            }
            // quoteReplacement stops $ and backslashes in values being read as group references.
            // Example: "Q: ${input} in ${lang}" with input "hi" and no lang parameter gives "Q: hi
            // in ".
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value));
        }
        matcher.appendTail(sb);
        if (!hasInput && !input.isEmpty()) {
            sb.append('\n').append(input);
        }
        return sb.toString();
    }

    /**
     * 按知识库的索引模型分组检索
     */
    private static List<Chunk> search(List<Long> repoIds, String input, int topK) {
        // LinkedHashMap keeps the groups in the order their model first appears, which fixes the
        // chunk order in the prompt.
        Map<LLM, List<Long>> repoIdsByLlm = new LinkedHashMap<>();
        for (Long repoId : repoIds) {
            RepoVO repo = RepoService.getRepoInfo(repoId);
            if (repo == null) {
                // Any unknown repository aborts the whole search before any executor runs.
                GaiExceptionUtil.throwGaiException(GaiErrorCode.RAG_REPO_EXEIT_ERR);
            }
            repoIdsByLlm.computeIfAbsent(repo.getLlm(), k -> new ArrayList<>()).add(repoId);
        }
        List<Chunk> chunks = new ArrayList<>();
        repoIdsByLlm.forEach((llm, ids) -> chunks.addAll(EmbeddingServiceFactory.getExecutor(llm).search(ids, input, topK)));
        return chunks;
    }

    private static void keepTurn(Context context, String input, Result result) {
        if (result.isStatus()) {
            context.getTurns().add(new String[]{input, String.valueOf(result.getData())});
        }
    }

    /**
     * 结果交给调用方服务：有服务工厂包前缀时按前缀调用，否则按云ID调用
     */
    public static void notifyCaller(MserviceLLMCallbackMessage callback, String requestId, Result result) {
        // Converts the Result into the standard response map and passes it as the only argument,
        // so failures and timeouts arrive as error maps.
        Map<String, Object> resp = MserviceResultHelper.build(requestId, result);
        logger.info("【GPT提示-异步回调】requestId:{}，服务：{}.{}", requestId, callback.getServiceName(), callback.getMethodName());
        if (StringUtils.isEmpty(callback.getFactoryQualifiedPrefix())) {
            DispatchServiceHelper.invokeBizService(callback.getCloudId(), callback.getAppId(), callback.getServiceName(),
                    callback.getMethodName(), resp);
        } else {
            DispatchServiceHelper.invokeService(callback.getFactoryQualifiedPrefix(), callback.getAppId(),
                    callback.getServiceName(), callback.getMethodName(), resp);
        }
    }

    /**
     * Per-request accumulator shared between callback threads and the waiting caller, guarded by
     * its own monitor.
     */
    private static class Pending {

        private final TreeMap<Integer, String> parts = new TreeMap<>();

        /**
         * Stays at -1 until the finish segment arrives, which blocks completion however many parts
         * are stored.
         */
        private int lastSeqNo = -1;

        private final CompletableFuture<Result> future = new CompletableFuture<>();
    }
}
