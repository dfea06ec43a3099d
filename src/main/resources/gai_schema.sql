-- 知识库
CREATE TABLE IF NOT EXISTS t_gai_repo_info (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(50),
    fname VARCHAR(200),
    fuseorg BIGINT,
    ftype VARCHAR(50),
    fdesc VARCHAR(500),
    fstatus VARCHAR(2),
    findexmethod VARCHAR(100),
    fchunkstrategy VARCHAR(50),
    freposource VARCHAR(20),
    fcreator BIGINT,
    fenable VARCHAR(2),
    ffiletotal INT DEFAULT 0,
    fmodifytime TIMESTAMP
);
CREATE TABLE IF NOT EXISTS t_gai_repo_doc_manage (
    fid BIGINT NOT NULL,
    fentryid BIGINT PRIMARY KEY,
    ffilename VARCHAR(500),
    ffiletype VARCHAR(50),
    ffilepath VARCHAR(1000),
    ffilesize BIGINT,
    ffilestatus VARCHAR(2),
    ffilesource VARCHAR(20),
    fcreatedate TIMESTAMP
);
CREATE TABLE IF NOT EXISTS t_gai_text_chunk (
    fid BIGINT PRIMARY KEY,
    frepoid BIGINT,
    ffileid BIGINT,
    forder INT,
    fpage INT,
    fchunk CLOB,
    ftitle VARCHAR(500),
    furl VARCHAR(1000),
    fbusinessid BIGINT
);

-- 提示词
CREATE TABLE IF NOT EXISTS t_gai_prompt (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(50),
    fname VARCHAR(200),
    fcontent CLOB,
    flanguagemodel VARCHAR(100),
    fmodifytime TIMESTAMP
);
CREATE TABLE IF NOT EXISTS t_gai_assistant_config (
    fid BIGINT PRIMARY KEY,
    fprompt BIGINT
);
MERGE INTO t_gai_prompt (fid, fnumber, fname, fcontent, flanguagemodel) KEY (fid)
    VALUES (10001, 'GAI_ASSISTANT', '助手中控', '${input}', 'gpt-chat');
MERGE INTO t_gai_assistant_config (fid, fprompt) KEY (fid) VALUES (10000, 10001);

-- 智能体与会话

-- 隐私协议

-- 监控日志

-- 助手流程
CREATE TABLE IF NOT EXISTS t_gai_process (
    fid BIGINT PRIMARY KEY,
    fnumber VARCHAR(50),
    fname VARCHAR(200),
    fprompt BIGINT,
    fmodifytime TIMESTAMP
);
