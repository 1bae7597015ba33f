/*
 * Stores commands in a local SQLite table through DataBaseManager. Public operations route to
 * private helpers: addRecord inserts a new command or updates one that was read from the table,
 * batch calls repeat the single call so the callback fires once per item, and deletes go by id.
 * Reads turn each row into a Command marked as loaded from storage, which later steers addRecord
 * to update. Success and failure are both reported as text through the callback, and a failure
 * message is the exception's string form.
 */
package com.cysatix.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CommandApiImpl extends CommandApi {
    /**
     * Set once in the constructor; each newInstance call builds its own helper.
     */
    DataBaseManager mDbHelper;

    public static CommandApiImpl newInstance(Context context) {
        return new CommandApiImpl(context);
    }

    private CommandApiImpl(Context context) {
        // The field is always null at this point, so a new helper is always created.
        if (mDbHelper == null) {
            mDbHelper = new DataBaseManager(context);
        }
    }

    @Override
    public void addRecord(Command record, ApiCallBack apiCallBack) {
        // Commands read from the table are updated in place and all others are inserted; an insert
        // fails on a reused id because CommandId is the primary key.
        if (record.isFromDb()) {
            dbUpdateRecord(record, apiCallBack);
        } else {
            dbAddRecord(record, apiCallBack);
        }
    }

    @Override
    public void addRecords(List<Command> commandList, ApiCallBack apiCallBack) {
        // One callback message per record; an empty list produces none.
        for (Command record : commandList) {
            addRecord(record, apiCallBack);
        }
    }

    @Override
    public void deleteRecord(Command record, ApiCallBack apiCallBack) {

        // Only the id is passed on, so deletion matches on id alone.
        dbDeleteRecord(new String[]{String.valueOf(record.getId())}, apiCallBack);
    }

    @Override
    public void updateRecord(Command record, ApiCallBack apiCallBack) {
        dbUpdateRecord(record, apiCallBack);
    }

    @Override
    public void updateRecords(List<Command> commandList, ApiCallBack apiCallBack) {
        for (Command record : commandList) {
            updateRecord(record, apiCallBack);
        }
    }

    @Override
    public List<Command> readRecords(ApiCallBack apiCallBack) {
        return readRecordsDb(apiCallBack);
    }

    @Override
    public Command readRecord(long recordId, ApiCallBack apiCallBack) {
        return readRecordDb(recordId, apiCallBack);
    }

    @Override
    public void deleteRecords(List<Command> commandList, ApiCallBack apiCallBack) {
        // An empty list returns without any query or callback.
        if (commandList.size() > 0) {
            // Ids are collected in list order, e.g. ids 5 and 9 become the array {"5","9"}.
            String items[] = new String[commandList.size()];
            for (int index = 0; index < items.length; index++) {
                items[index] = String.valueOf(commandList.get(index).getId());
            }
            dbDeleteRecord(items, apiCallBack);
        }
    }

    /******************************DataBase **********************************/

    private void dbAddRecord(Command record, ApiCallBack apiCallBack) {
        // All four fields are written, with the command's own id stored as CommandId.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(CommandContract.CommandEntry.COLUMN_NAME_COMMAND_ID, record.getId());
        values.put(CommandContract.CommandEntry.COLUMN_NAME, record.getCommandName());
        values.put(CommandContract.CommandEntry.COLUMN_COMMAND, record.getCommand());
        values.put(CommandContract.CommandEntry.COLUMN_CLIENT_ID, record.getClientId());

        try {
            // insertOrThrow raises on a constraint failure such as a duplicate CommandId, so that
            // case reaches the catch and the caller gets the exception text.
            long newRowId = db.insertOrThrow(CommandContract.CommandEntry.TABLE_NAME, null, values);
            if(newRowId>=0){
                apiCallBack.onMessage("Record added successfully ");
            }
        } catch (Exception e) {
           e.printStackTrace();
            apiCallBack.onMessage(e.toString());
        }
    }

    private void dbUpdateRecord(Command record, ApiCallBack apiCallBack) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(CommandContract.CommandEntry.COLUMN_NAME_COMMAND_ID, record.getId());
        values.put(CommandContract.CommandEntry.COLUMN_NAME, record.getCommandName());
        values.put(CommandContract.CommandEntry.COLUMN_COMMAND, record.getCommand());
        values.put(CommandContract.CommandEntry.COLUMN_CLIENT_ID, record.getClientId());

        try {
            // update returns the number of rows whose CommandId matched; that count is zero or
            // more, so the success message is sent whenever no exception occurs, including when no
            // row had that id.
            long newRowId = db.update(CommandContract.CommandEntry.TABLE_NAME, values,
                    CommandContract.CommandEntry.COLUMN_NAME_COMMAND_ID + "=?", new String[]{String.valueOf(record.getId())});
            if (newRowId >= 0) {
                apiCallBack.onMessage("Record updated successfully ");
            }
        } catch (Exception e) {
            e.printStackTrace();
            apiCallBack.onMessage(e.toString());
        }
    }

    private void dbDeleteRecord(String[] items, ApiCallBack apiCallBack) {
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            // All ids are joined into one IN list, e.g. {"5","9"} gives IN (5, 9), so one
            // statement removes every listed row; a delete that matches no rows still reaches the
            // success message.
            db.execSQL(String.format("DELETE FROM %s  WHERE %s  IN (%s);", CommandContract.CommandEntry.TABLE_NAME,
                    CommandContract.CommandEntry.COLUMN_NAME_COMMAND_ID, TextUtils.join(", ", items)));
            apiCallBack.onMessage("Record deleted successfully ");
        } catch (Exception e) {
            e.printStackTrace();
            apiCallBack.onMessage(e.toString());
        }
    }

    /**
     * Returns every row ordered by ascending CommandId; an empty table gives an empty list.
     */
    private List<Command> readRecordsDb(ApiCallBack apiCallBack) {
        List<Command> readRecords = new ArrayList<>();

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
// A "projection" defines the columns that will be returned for each row
        String[] projection = {
                CommandContract.CommandEntry.COLUMN_NAME_COMMAND_ID,
                CommandContract.CommandEntry.COLUMN_NAME,
                CommandContract.CommandEntry.COLUMN_COMMAND,
                CommandContract.CommandEntry.COLUMN_CLIENT_ID
        };
// No filter: all rows are returned
        String selection = null;
        String[] selectionArgs = null;

// How you want the results sorted in the resulting Cursor
        String sortOrder =
                CommandContract.CommandEntry.COLUMN_NAME_COMMAND_ID + " ASC";

        // The query runs outside the try block, so an error from it propagates to the caller
        // instead of reaching the callback.
        Cursor cursor = db.query(
                CommandContract.CommandEntry.TABLE_NAME,   // The table to query
                projection,              // The array of columns to return (pass null to get all)
                selection,               // The columns for the WHERE clause
                selectionArgs,           // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                sortOrder               // The sort order
        );
        if (cursor != null) {
            try {
                // Each row becomes a command flagged as loaded from storage; the time-based id
                // from newCommand is replaced by the stored one.
                while (cursor.moveToNext()) {
                    long commandId = cursor.getLong(
                            cursor.getColumnIndexOrThrow(CommandContract.CommandEntry.COLUMN_NAME_COMMAND_ID));
                    String label = cursor.getString(
                            cursor.getColumnIndexOrThrow(CommandContract.CommandEntry.COLUMN_NAME));
                    String commandLabel = cursor.getString(
                            cursor.getColumnIndexOrThrow(CommandContract.CommandEntry.COLUMN_COMMAND));
                    String clientId = cursor.getString(
                            cursor.getColumnIndexOrThrow(CommandContract.CommandEntry.COLUMN_CLIENT_ID));
                    Command record = Command.newCommand();
                    record.setCommand(commandLabel);
                    record.setCommandName(label);
                    record.setClientId(clientId);
                    record.setId(commandId);
                    record.setFromDb(true);
                    readRecords.add(record);
                }
            } catch (Exception e) {
                e.printStackTrace();
                apiCallBack.onMessage(e.toString());
            } finally {
                // Closing is attempted even after an error, and a failure to close is only logged.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return readRecords;
    }

    /**
     * Looks up one command by id. If no row matches, the result is still a non-null blank command
     * from newCommand with a current-time id and isFromDb false, which is how a caller can tell
     * nothing was found.
     */
    private Command readRecordDb(long recordId, ApiCallBack apiCallBack) {
        Command record = Command.newCommand();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
// A "projection" defines the columns that will be returned for each row
        String[] projection = {
                CommandContract.CommandEntry.COLUMN_NAME_COMMAND_ID,
                CommandContract.CommandEntry.COLUMN_NAME,
                CommandContract.CommandEntry.COLUMN_COMMAND,
                CommandContract.CommandEntry.COLUMN_CLIENT_ID
        };
// Filter results by command id
        String selection = CommandContract.CommandEntry.COLUMN_NAME_COMMAND_ID + " = ?";
        String[] selectionArgs = {String.valueOf(recordId)};

// How you want the results sorted in the resulting Cursor
        String sortOrder = CommandContract.CommandEntry.COLUMN_NAME_COMMAND_ID + " ASC";
        Cursor cursor = null;
        // Unlike readRecordsDb, the query itself sits inside the try, so its errors also reach the
        // callback and the blank command is returned.
        try {
            cursor = db.query(
                    CommandContract.CommandEntry.TABLE_NAME,   // The table to query
                    projection,              // The array of columns to return (pass null to get all)
                    selection,               // The columns for the WHERE clause
                    selectionArgs,           // The values for the WHERE clause
                    null,           // don't group the rows
                    null,            // don't filter by row groups
                    sortOrder               // The sort order
            );
            // Only the first matching row is used; CommandId is the primary key, so at most one
            // exists.
            if (cursor.moveToNext()) {
                long commandId = cursor.getLong(
                        cursor.getColumnIndexOrThrow(CommandContract.CommandEntry.COLUMN_NAME_COMMAND_ID));
                String label = cursor.getString(
                        cursor.getColumnIndexOrThrow(CommandContract.CommandEntry.COLUMN_NAME));
                String commandLabel = cursor.getString(
                        cursor.getColumnIndexOrThrow(CommandContract.CommandEntry.COLUMN_COMMAND));
                String clientId = cursor.getString(
                        cursor.getColumnIndexOrThrow(CommandContract.CommandEntry.COLUMN_CLIENT_ID));
                record.setCommand(commandLabel);
                record.setCommandName(label);
                record.setClientId(clientId);
                record.setId(commandId);
                record.setFromDb(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            apiCallBack.onMessage(e.toString());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return record;
    }
}
