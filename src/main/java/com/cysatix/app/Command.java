/*
 * Holds one user-defined command: its display name, command text, client id, numeric id and a flag
 * for whether it was loaded from storage. The only way to create one is newCommand.
 */
package com.cysatix.app;

public class Command {
    private String commandName;
    private  String command;
    private String clientId;
    private long id;
    /**
     * Set true only after a row is read from storage; the storage layer uses it to choose an
     * update over an insert.
     */
    private boolean fromDb;

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public boolean isFromDb() {
        return fromDb;
    }

    public void setFromDb(boolean fromDb) {
        this.fromDb = fromDb;
    }

    private Command() {

    }

    public static Command newCommand(){
        Command command=new Command();
        command.setCommandName("");
        command.setClientId("");
        command.setCommand("");
        // The creation time in milliseconds becomes the id, so two commands made in the same
        // millisecond get equal ids.
        command.setId(System.currentTimeMillis());
        return command;
    }
    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }



    public String getCommandName() {
        return commandName;
    }

    public String getClientId() {
        return clientId;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof Command){
            Command comparableObj=(Command)obj;
            // An id of zero never matches, even against itself; otherwise two commands are equal
            // exactly when their ids match, which list lookups such as indexOf rely on.
            if (comparableObj.getId()!=0 && this.getId()!=0 && comparableObj.getId()==this.getId()){
                return true;
            }
        }
        return false;
    }
}
