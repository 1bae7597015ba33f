/*
 * Shows the stored commands in a list and, when one is tapped, sends it as an HTTPS request and
 * shows the reply in a Snackbar. onResume reloads the list through CommandApiImpl each time the
 * activity comes to the front, so changes saved in SettingsActivity appear on return. A tap flows
 * from onCommandClicked to callNetworkCommand, which checks connectivity, gives a short buzz and
 * runs processRequest on a new thread through RxJava, delivering the result on the main thread.
 * The disposable field links callNetworkCommand to onStop, which cancels the pending callbacks.
 */
package com.cysatix.app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

public class MainActivity extends AppCompatActivity implements CommandAdaptor.OnCommandClickListener {

    private ProgressBar mProgressBar;
    private CommandAdaptor mCommandAdaptor;
    private RecyclerView mRecyclerView;
    /**
     * Holds only the latest request; a second tap overwrites it, so onStop disposes only the most
     * recent one.
     */
    private Disposable disposable;
    private TextView mEmptyTextView;
    private View mainView;
    /**
     * Set by startVibrate and read by stopVibrate, so stopVibrate needs startVibrate to have run
     * at least once.
     */
    private Vibrator vibrator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainView = findViewById(R.id.main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        mProgressBar = findViewById(R.id.progress_horizontal);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mEmptyTextView = findViewById(R.id.emptyView);
        List<Command> commandList = new ArrayList<>();

        Command command1 = Command.newCommand();
        command1.setCommandName("Valid");
        command1.setClientId("4");
        command1.setCommand("h70ww8lujp700000h70ww8lu");
        commandList.add(command1);

        Command command2 = Command.newCommand();
        command2.setCommandName("Invalid");
        command2.setClientId("4");
        command2.setCommand("m9i1f9urre000000m9i1f9ur");
        commandList.add(command2);

        commandList.clear();

        mCommandAdaptor = new CommandAdaptor(this, commandList, this, false);
        mRecyclerView.setAdapter(mCommandAdaptor);
        // The list is empty at this point, so the empty view shows until onResume loads the stored
        // records.
        if (commandList.size() == 0) {
            mEmptyTextView.setVisibility(View.VISIBLE);
        } else {
            mEmptyTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommandApiImpl commandApi = CommandApiImpl.newInstance(this);
        // Messages from the read are dropped, so the list is the only result used here.
        List<Command> commandList = commandApi.readRecords(new CommandApi.ApiCallBack() {

            @Override
            public void onMessage(String msg) {

            }
        });
        // Clearing first keeps repeated onResume calls from stacking duplicate rows.
        mCommandAdaptor.removeAll();
        if (commandList.size() > 0) {
            mCommandAdaptor.addAll(commandList, 0);
        }
        if (commandList.size() == 0) {
            mEmptyTextView.setVisibility(View.VISIBLE);
        } else {
            mEmptyTextView.setVisibility(View.GONE);
        }
    }

    private void callNetworkCommand(final String commandUrl) {
        // Without a network the user gets the warning and the same buzz, but no request is sent
        // and the progress bar stays hidden.
        if (!Util.isNetworkAvailiable(this)) {
            Snackbar.make(mainView, "Check your internet connection", Snackbar.LENGTH_LONG).show();
            startVibrate();
            // The progress bar is used only for its handler: the vibration is cancelled on the
            // main thread 200 ms later, matching the pattern's length.
            mProgressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopVibrate();
                }
            }, 200);
            return;
        }
        mProgressBar.setVisibility(View.VISIBLE);
        startVibrate();
        mProgressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopVibrate();
            }
        }, 200);
        // The work runs on its own thread and observeOn moves both callbacks to the main thread,
        // where touching the views is allowed.
        disposable = networkCommandCallable(this, commandUrl)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        mProgressBar.setVisibility(View.GONE);
                        if (s != null) {
                            // Failures inside processRequest also arrive here as text, since that
                            // method returns the error's text instead of throwing.
                            Snackbar.make(mainView, s.trim(), Snackbar.LENGTH_LONG).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable != null) {
                            Snackbar.make(mainView, throwable.getMessage(), Snackbar.LENGTH_LONG).show();
                        }
                        mProgressBar.setVisibility(View.GONE);
                    }
                });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disposing stops the callbacks from touching views after the activity has stopped, so the
        // progress bar is hidden here. Nothing is shown for a reply that arrives later.
        if (disposable != null) {
            disposable.dispose();
            mProgressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    private void refreshUI() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            // Request code 10 is the value onActivityResult checks for.
            startActivityForResult(new Intent(this, SettingsActivity.class), 10);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startVibrate() {
        // No initial delay, then 200 ms on; the repeat index -1 plays the pattern once.
        long[] vibrationCycle = {0, 200};
        vibrator = ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));
        vibrator.vibrate(vibrationCycle, -1);
    }

    private void stopVibrate() {
        vibrator.cancel();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The command list itself is reloaded by onResume, which runs on return whatever the
        // result code.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            refreshUI();
        }
    }

    /**
     * fromCallable defers processRequest until subscription, and subscribeOn gives each
     * subscription a fresh thread.
     */
    private Observable networkCommandCallable(final Context context, final String commandUrl) {
        return Observable.fromCallable(new Callable() {
            @Override
            public String call() throws Exception {
                return processRequest(context, commandUrl);
            }
        }).subscribeOn(Schedulers.newThread());
    }

    @Override
    public void onCommandClicked(final Command command) {
        // The target URL comes from the command's client id and command string.
        final String commandUrl = Util.buildCommandUrl(command.getClientId(), command.getCommand());
        callNetworkCommand(commandUrl);
    }

    /**
     * Returns the response body, or a fixed message when the connection can't be set up, or the
     * error's text on any other failure.
     */
    private static String processRequest(final Context context, final String commandUrl) {
        String response = null;
        InputStream is = null;
        try {
            HttpsURLConnection connection;
            try {
                connection = Util.getConnection(commandUrl);
            } catch (Exception e) {
                // Unable to verify certificate
                return "Unable to verify certificate";
            }
            is = connection.getInputStream();
            // The whole body is gathered in 1024-byte chunks before it is turned into a string.
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            StringBuilder sb = new StringBuilder();

            while ((bytesRead = is.read(buffer)) != -1) {
                bao.write(buffer, 0, bytesRead);
            }
            // Decoded with the platform's default charset.
            response = new String(bao.toByteArray());
            // An empty body makes charAt(0) throw; the outer catch then returns that error's text.
            sb.append(response);
            // Strip surrounding brackets from a bracketed response
            if (sb.charAt(0) == '[' && sb.charAt(sb.length() - 1) == ']') {
                // Only the outer pair is removed: "[ok]" becomes "ok" and "[a][b]" becomes "a][b".
                response = sb.substring(1, sb.length() - 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The error's text is returned as a normal result, so the caller shows it like any
            // other reply.
            return e.toString();
        } finally {
            if (is != null) {
                try {
                    // A failure while closing is ignored so the already read response is still
                    // returned.
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return response;
    }

    /**
     * An AsyncTask alternative that runs processRequest in the background for the first URL passed
     * to execute.
     */
    private static class NetworkCommandTask extends AsyncTask<String, Integer, String> {

        private final Context context;
        ProgressBar progressBar;

        NetworkCommandTask(final Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = new ProgressBar(context);

        }

        @Override
        protected String doInBackground(String... strings) {
            // At least one URL must be passed; with none this throws.
            String commandUrl = strings[0];
            return processRequest(context, commandUrl);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                progressBar.setVisibility(View.GONE);
            } catch (Exception ex) {

            }
        }
    }
}
