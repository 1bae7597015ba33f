/*
 * Declares the storage operations for commands: single and batch add, update and delete, plus
 * reading one or all records. Outcomes and errors are reported as text through ApiCallBack, while
 * reads also return their results directly.
 */
package com.cysatix.app;

import java.util.List;

public abstract class CommandApi {
    public abstract void addRecord(Command record, ApiCallBack apiCallBack);

    public abstract void deleteRecord(Command record, ApiCallBack apiCallBack);

    public abstract void updateRecord(Command record, ApiCallBack apiCallBack);

    public abstract List<Command> readRecords(ApiCallBack apiCallBack);

    public abstract Command readRecord(long recordId, ApiCallBack apiCallBack);

    public abstract void addRecords(List<Command> commandList, ApiCallBack apiCallBack);

    public abstract void updateRecords(List<Command> commandList, ApiCallBack apiCallBack);

    public abstract void deleteRecords(List<Command> commandList, ApiCallBack apiCallBack);

    public interface ApiCallBack {
        void onMessage(String message);
    }
}
