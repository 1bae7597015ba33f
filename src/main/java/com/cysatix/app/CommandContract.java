package com.cysatix.app;

import android.provider.BaseColumns;

/**
 * Table and column names shared by the schema and every query.
 */
public class CommandContract {
    // To prevent someone from accidentally instantiating the contract class,
    // make the constructor private.
    private CommandContract() {
    }

    /* Nested class that defines the table contents */
    public static class CommandEntry implements BaseColumns {
        public static final String TABLE_NAME = "Secure_Commands";
        /**
         * Holds Command.getId(), which is the primary key.
         */
        public static final String COLUMN_NAME_COMMAND_ID = "CommandId";
        public static final String COLUMN_NAME = "Name";
        public static final String COLUMN_COMMAND = "Command";
        /**
         * Holds Command.getClientId().
         */
        public static final String COLUMN_CLIENT_ID = "ClientId";
    }
}
