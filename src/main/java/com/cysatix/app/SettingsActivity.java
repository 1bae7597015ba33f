/*
 * Edits a list of commands plus one client id shared by all of them, and saves them through
 * CommandApiImpl. The screen starts with one blank command, replaced by the stored records when
 * any exist, and the add button appends more blank rows. Save checks the input, writes the client
 * id into every command, then adds commands not yet stored and updates the rest, toasting each
 * result message.
 */
package com.cysatix.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity implements CommandAdaptor.OnCommandClickListener, View.OnClickListener {

    private RecyclerView mRecyclerView;
    private CommandAdaptor mCommandAdaptor;

    private View mAddImageView;
    private Button saveButton;
    private Button cancelButton;
    private CommandApiImpl commandApi;
    private EditText clientIdEditText;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        mRecyclerView = findViewById(R.id.recyclerView);
        clientIdEditText = findViewById(R.id.clientId);
        commandApi = CommandApiImpl.newInstance(this);
        List<Command> commandList = new ArrayList<>();
        // A blank row gives a first-time user a command to fill in.
        commandList.add(Command.newCommand());
        mCommandAdaptor = new CommandAdaptor(this, commandList, this, true);
        mRecyclerView.setAdapter(mCommandAdaptor);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAddImageView = findViewById(R.id.add);
        saveButton = findViewById(R.id.save);
        cancelButton = findViewById(R.id.cancel);
        mAddImageView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        List<Command> storedCommands = commandApi.readRecords(new CommandApi.ApiCallBack() {
            @Override
            public void onMessage(String msg) {

            }
        });
        // With nothing stored, the blank row stays and the client id field is left empty.
        if (storedCommands.size() > 0) {
            mCommandAdaptor.removeAll();
            mCommandAdaptor.addAll(storedCommands, 0);
            // Save writes the same client id into every command, so the first record's client id
            // stands for all of them.
            clientIdEditText.setText(storedCommands.get(0).getClientId());
        }
    }

    @Override
    public void onCommandClicked(final Command command) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                mCommandAdaptor.addNewCommand();
                break;
            case R.id.save:
                List<Command> commandList = mCommandAdaptor.getCommands();
                // The checks run in order: no commands, then a blank client id, then the adaptor's
                // empty-command check; the first one that fails shows its toast and nothing is
                // saved.
                if (commandList.size() == 0) {
                    showToast(" Create a command first");
                    return;
                } else if (clientIdEditText.getText().toString().trim().length() == 0) {
                    showToast(" Please enter client id");
                    return;
                } else if (mCommandAdaptor.isDirtyAnCommand()) {
                    showToast(" Some commands are empty");
                    return;
                }
                // Trimmed, so " 4 " is saved as "4".
                String clientId = clientIdEditText.getText().toString().trim();
                for (final Command command : commandList) {
                    command.setClientId(clientId);
                    // The from-storage flag chooses between adding a new record and updating an
                    // existing one.
                    if (!command.isFromDb()) {
                        commandApi.addRecord(command, new CommandApi.ApiCallBack() {
                            @Override
                            public void onMessage(final String msg) {
                                if (msg != null) {
                                    // An add whose message lacks "Exception" marks the command as
                                    // stored, so the next save updates it; a failed add leaves the
                                    // flag unset and the next save tries to add it again.
                                    if (msg.indexOf("Exception") == -1) {
                                        command.setFromDb(true);
                                    }
                                    showToast(msg);
                                }
                            }
                        });
                    } else {
                        commandApi.updateRecord(command, new CommandApi.ApiCallBack() {
                            @Override
                            public void onMessage(final String msg) {
                                if (msg != null) {
                                    // Update results are only shown; they do not change the flag.
                                    showToast(msg);
                                }
                            }
                        });
                    }
                }
                break;
            case R.id.cancel:
                // Leaves without saving; edits not yet saved are lost, and MainActivity reloads
                // from storage in onResume.
                finish();
                break;

        }
    }

    private void showToast(final String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
