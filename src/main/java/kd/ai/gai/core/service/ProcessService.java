/*
 * Loads a process definition from gai_process by number or by id through one shared query, and
 * maps it to a Process DTO.
 */
package kd.ai.gai.core.service;

import kd.ai.gai.core.domain.dto.Process;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 流程服务
 */
public class ProcessService {

    public static Process getProcessByNumber(String number) {
        return getProcess(new QFilter("number", "=", number));
    }

    public static Process getProcessById(long processId) {
        return getProcess(new QFilter("id", "=", processId));
    }

    /**
     * 流程不存在时返回 null
     */
    private static Process getProcess(QFilter filter) {
        // queryOne takes a single matching row; numbers and ids are expected to identify one
        // process.
        DynamicObject process = QueryServiceHelper.queryOne("gai_process", "id,number,name,prompt",
                new QFilter[]{filter});
        if (process == null) {
            return null;
        }
        // The prompt field is read as a long, not as text.
        return new Process(process.getLong("id"), process.getString("number"), process.getString("name"),
                process.getLong("prompt"));
    }
}
