/*
 * Runs tasks on one shared, unbounded cached pool of daemon threads named gai-worker, and copies
 * the submitter's RequestContext onto the worker before each task runs.
 */
package kd.ai.gai.core.trace.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 共享线程池：任务在提交者的请求上下文中执行
 */
public class ThreadUtils {

    private static final Log logger = LogFactory.getLog(ThreadUtils.class);

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "gai-worker");
        t.setDaemon(true);
        return t;
    });

    public static void execute(Runnable task) {
        // The context is read on the submitting thread before the hand-off, then set on the worker
        // thread before the task starts.
        RequestContext rc = RequestContext.get();
        EXECUTOR.execute(() -> {
            RequestContext.set(rc);
            try {
                task.run();
            } catch (Throwable e) {
                logger.error("【GPT-线程池】任务执行异常，traceId:{}", rc.getTraceId(), e);
            }
        });
    }
}
