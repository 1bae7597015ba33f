package com.cysatix.app;

import static com.cysatix.app.MainActivityTest.row;
import static com.cysatix.app.MainActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SettingsActivity activity;
    private RecyclerView recyclerView;

    private static List<Command> stored() {
        return CommandApiImpl.newInstance(RuntimeEnvironment.getApplication()).readRecords(message -> { });
    }

    private String text(int position, int id) {
        return ((TextView) row(recyclerView, position).findViewById(id)).getText().toString();
    }

    private void deleteFirstRow(int button) {
        row(recyclerView, 0).findViewById(R.id.delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Confirm delete?", title.getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String save() {
        activity.findViewById(R.id.save).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private void open(boolean withStoredCommands) {
        if (withStoredCommands) {
            store(1, "Valid", "4", "h70ww8lujp");
            store(2, "Invalid", "4", "m9i1f9urre");
        }
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        recyclerView = activity.findViewById(R.id.recyclerView);
    }

    @Test
    public void showsTheStoredCommandsAndTheirClientId() {
        open(true);
        assertEquals(2, recyclerView.getAdapter().getItemCount());
        assertEquals("2", text(1, R.id.number));
        assertEquals("Invalid", text(1, R.id.label));
        assertEquals("m9i1f9urre", text(1, R.id.command));
        assertEquals("4", ((EditText) activity.findViewById(R.id.clientId)).getText().toString());
    }

    @Test
    public void addAppendsABlankRow() {
        open(false);
        assertEquals(1, recyclerView.getAdapter().getItemCount());
        List<Integer> inserted = new ArrayList<>();
        recyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });
        activity.findViewById(R.id.add).performClick();
        assertEquals(2, recyclerView.getAdapter().getItemCount());
        assertEquals(Arrays.asList(1), inserted);
        assertEquals("2", text(1, R.id.number));
        assertEquals("", text(1, R.id.label));
    }

    @Test
    public void saveChecksThenInsertsThenUpdates() {
        open(false);
        deleteFirstRow(DialogInterface.BUTTON_POSITIVE);
        assertEquals(" Create a command first", save());
        activity.findViewById(R.id.add).performClick();
        assertEquals(" Please enter client id", save());
        ((EditText) activity.findViewById(R.id.clientId)).setText(" 7 ");
        assertEquals(" Some commands are empty", save());
        ((EditText) row(recyclerView, 0).findViewById(R.id.label)).setText("Valid");
        ((EditText) row(recyclerView, 0).findViewById(R.id.command)).setText("h70ww8lujp");
        assertEquals("Record added successfully ", save());
        assertEquals("7", stored().get(0).getClientId());

        ((EditText) row(recyclerView, 0).findViewById(R.id.label)).setText("Renamed");
        assertEquals("Record updated successfully ", save());
        assertEquals(1, stored().size());
        assertEquals("Renamed", stored().get(0).getCommandName());
    }

    @Test
    public void deleteAsksFirstThenRemovesFromStoreAndList() {
        open(true);
        deleteFirstRow(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, stored().size());
        deleteFirstRow(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, recyclerView.getAdapter().getItemCount());
        assertEquals("Invalid", text(0, R.id.label));
        assertEquals(1, stored().size());
        assertEquals("Invalid", stored().get(0).getCommandName());
    }

    @Test
    public void cancelLeavesWithoutSaving() {
        open(false);
        ((EditText) activity.findViewById(R.id.clientId)).setText("7");
        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, stored().size());
    }
}
