package com.cysatix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommandApiImplTest {
    private final CommandApiImpl commandApi = CommandApiImpl.newInstance(RuntimeEnvironment.getApplication());
    private final List<String> messages = new ArrayList<>();
    private final CommandApi.ApiCallBack callBack = messages::add;

    private static Command command(long id, String label) {
        Command command = Command.newCommand();
        command.setId(id);
        command.setCommandName(label);
        command.setCommand("h70ww8lujp" + id);
        command.setClientId("4");
        return command;
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (Command command : commandApi.readRecords(callBack)) {
            labels.add(command.getCommandName());
        }
        return labels;
    }

    @Test
    public void addRecordsAndUpdateRecordsStoreEachCommand() {
        commandApi.addRecords(Arrays.asList(command(2, "Second"), command(1, "First")), callBack);
        assertEquals(Arrays.asList("First", "Second"), labels());
        commandApi.updateRecords(Arrays.asList(command(1, "One"), command(2, "Two")), callBack);
        assertEquals(Arrays.asList("One", "Two"), labels());
        assertEquals(Arrays.asList("Record added successfully ", "Record added successfully ",
                "Record updated successfully ", "Record updated successfully "), messages);
    }

    @Test
    public void addInsertsNewCommandsAndUpdatesStoredOnes() {
        commandApi.addRecord(command(1, "First"), callBack);
        commandApi.addRecord(command(1, "Again"), callBack);
        assertTrue(messages.get(1), messages.get(1).contains("SQLiteConstraintException"));

        Command stored = commandApi.readRecords(callBack).get(0);
        stored.setCommandName("Renamed");
        commandApi.addRecord(stored, callBack);
        assertEquals("Record updated successfully ", messages.get(2));
        assertEquals(Arrays.asList("Renamed"), labels());
    }

    @Test
    public void readRecordGivesTheStoredCommandOrAFreshOne() {
        commandApi.addRecord(command(1766016000000L, "Five"), callBack);
        Command stored = commandApi.readRecord(1766016000000L, callBack);
        assertTrue(stored.isFromDb());
        assertEquals("Five", stored.getCommandName());
        assertEquals("h70ww8lujp1766016000000", stored.getCommand());
        assertEquals("4", stored.getClientId());

        Command fresh = commandApi.readRecord(6, callBack);
        assertFalse(fresh.isFromDb());
        assertEquals("", fresh.getCommandName());
    }

    @Test
    public void deleteRecordsRemovesJustThose() {
        commandApi.addRecords(Arrays.asList(command(1, "First"), command(2, "Second"), command(3, "Third")), callBack);
        commandApi.deleteRecords(Arrays.asList(command(1, "First"), command(3, "Third")), callBack);
        assertEquals(Arrays.asList("Second"), labels());
        assertEquals("Record deleted successfully ", messages.get(3));
    }
}
