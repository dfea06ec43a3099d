-- Stand-in for the host platform's own tables: ids, coding rules and organisations.
CREATE SEQUENCE IF NOT EXISTS seq_bos_id START WITH 1000000;
CREATE TABLE IF NOT EXISTS t_bos_coderule (fentity VARCHAR(100) PRIMARY KEY, fseq BIGINT NOT NULL);
CREATE TABLE IF NOT EXISTS t_bos_org (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100));
MERGE INTO t_bos_org (fid, fnumber, fname) KEY (fid) VALUES (100000, '100000', '集团');
