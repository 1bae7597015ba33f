package com.cysatix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubs.CommandServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HttpsServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
        System.clearProperty("cysatix.server");
    }

    private void startServer() throws Exception {
        server = CommandServer.start(0);
        System.setProperty("cysatix.server", "https://localhost:" + server.getAddress().getPort() + "/");
    }

    static void store(long id, String label, String clientId, String text) {
        Command command = Command.newCommand();
        command.setId(id);
        command.setCommandName(label);
        command.setClientId(clientId);
        command.setCommand(text);
        CommandApiImpl.newInstance(RuntimeEnvironment.getApplication()).addRecord(command, message -> { });
    }

    static View row(RecyclerView recyclerView, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void startListsTheStoredCommandsAgainOnEveryResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
        assertEquals(0, recyclerView.getAdapter().getItemCount());

        store(1, "Valid", "4", "h70ww8lujp");
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());
        assertEquals(1, recyclerView.getAdapter().getItemCount());
        assertEquals("Valid", ((Button) row(recyclerView, 0)).getText().toString());
    }

    @Test
    public void settingsOpensWithRequestCode10() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10, started.requestCode);
    }

    /**
     * Stores the command through the Settings screen, as a person would, then taps it on return.
     */
    private String tap(String text) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        View settingsRow = row(settings.findViewById(R.id.recyclerView), 0);
        ((TextView) settingsRow.findViewById(R.id.label)).setText("Valid");
        ((TextView) settingsRow.findViewById(R.id.command)).setText(text);
        ((TextView) settings.findViewById(R.id.clientId)).setText("4");
        settings.findViewById(R.id.save).performClick();
        settings.findViewById(R.id.cancel).performClick();
        controller.pause().resume();
        row(activity.findViewById(R.id.recyclerView), 0).performClick();
        long end = System.currentTimeMillis() + 10000;
        TextView snackbar;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        } while (snackbar == null && System.currentTimeMillis() < end);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_horizontal).getVisibility());
        return snackbar.getText().toString();
    }

    @Test
    public void tappedCommandShowsTheServersReplyWithoutBrackets() throws Exception {
        startServer();
        assertEquals("Command h70 ww sent for client 4", tap("h70 ww"));
    }

    @Test
    public void stopWhileSendingHidesTheProgressBar() {
        store(1, "Valid", "4", "h70ww8lujp");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        row(controller.get().findViewById(R.id.recyclerView), 0).performClick();
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, controller.get().findViewById(R.id.progress_horizontal).getVisibility());
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        assertEquals("Check your internet connection", tap("h70ww8lujp"));
    }

    @Test
    public void withoutServerTheCertificateCannotBeVerified() throws Exception {
        startServer();
        server.stop(0);
        server = null;
        assertEquals("Unable to verify certificate", tap("h70ww8lujp"));
    }
}
