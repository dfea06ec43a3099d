package kd.bos.context;

import java.util.UUID;

/**
 * Stand-in for the host platform's request context: who calls (tenant, user) and under which
 * request and trace id. Threads started by the module inherit the context of the thread that
 * starts them.
 */
public class RequestContext {

    private static final InheritableThreadLocal<RequestContext> CURRENT = new InheritableThreadLocal<>();

    private final String tenantId;
    private final long currUserId;
    private final String traceId;
    private String requestId;

    private RequestContext(String tenantId, long currUserId) {
        this.tenantId = tenantId;
        this.currUserId = currUserId;
        this.traceId = UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Opens a new context for the calling thread, as the host does when a request arrives.
     */
    public static RequestContext create(String tenantId, long currUserId) {
        RequestContext rc = new RequestContext(tenantId, currUserId);
        CURRENT.set(rc);
        return rc;
    }

    /**
     * Binds an existing context to the calling thread, as the host does for its worker threads.
     */
    public static void set(RequestContext rc) {
        CURRENT.set(rc);
    }

    public static RequestContext get() {
        RequestContext rc = CURRENT.get();
        return rc != null ? rc : create("gai_tenant", 0L);
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getTraceId() {
        return traceId;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getTenantId() {
        return tenantId;
    }
}
