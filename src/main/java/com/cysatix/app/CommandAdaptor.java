/*
 * Feeds a list of commands to a RecyclerView in one of two row styles fixed at construction. One
 * style shows a plain button per command that reports clicks to a listener. The other shows an
 * editable row whose text fields write straight back into the command objects and whose delete
 * icon removes the stored row after a confirmation. The list passed in is the one held and
 * mutated, so getCommands returns the same objects the user edited. Each bound row keeps its
 * Command in a view tag, and each listener reads that tag when it fires.
 */
package com.cysatix.app;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class CommandAdaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference; additions, removals and text edits all land in the caller's list.
     */
    private List<Command> mCommandList;
    private Context mContext;
    private OnCommandClickListener mOnCommandClickListener;
    /**
     * Chosen once; it decides which layout and holder onCreateViewHolder builds for every row.
     */
    private boolean mEditMode;

    public CommandAdaptor(Context context, List<Command> commands, OnCommandClickListener onCommandClickListener, boolean editMode) {
        mCommandList = commands;
        mContext = context;
        mOnCommandClickListener = onCommandClickListener;
        // A null listener is rejected here, so later listener calls can rely on it being set.
        if (mOnCommandClickListener == null) {
            throw new RuntimeException("Please implement " + OnCommandClickListener.class.getSimpleName() + " ");
        }
        mEditMode = editMode;
    }

    public void addNewCommand() {
        Command command = Command.newCommand();
        mCommandList.add(command);
        // The new blank command is appended, so its position is the last index, e.g. a size of 4
        // after adding means position 3.
        notifyItemInserted(mCommandList.size() - 1);
    }

    /**
     * Returns true as soon as any command has a null or whitespace-only name or command text; an
     * empty list gives false.
     */
    public boolean isDirtyAnCommand() {
        for (Command command : mCommandList) {
            if (command.getCommand() == null || command.getCommand().trim().length() == 0
                    || command.getCommandName() == null || command.getCommandName().trim().length() == 0) {
                return true;
            }
        }
        return false;
    }

    public List<Command> getCommands() {
        return mCommandList;
    }

    public void addAll(List<Command> commands, int position) {
        // Positions from 0 to size inclusive insert there; any other value, negative or past the
        // end, inserts at the front instead, e.g. position 7 on a list of 3 inserts at 0.
        if (position >= 0 && position <= mCommandList.size()) {
            mCommandList.addAll(position, commands);
            notifyDataSetChanged();
        } else {
            mCommandList.addAll(0, commands);
            notifyDataSetChanged();
        }
    }

    public void removeAll() {
        mCommandList.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        if (mEditMode) {
            View view = layoutInflater.inflate(R.layout.edit_command_layout, parent, false);
            return new EditCommandButtonHolder(view);
        } else {
            View view = layoutInflater.inflate(R.layout.command_layout, parent, false);
            return new CommandButtonHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Holders are told apart by class, which follows mEditMode through onCreateViewHolder.
        if (viewHolder instanceof CommandButtonHolder) {
            CommandButtonHolder commandButtonHolder = (CommandButtonHolder) viewHolder;
            if (commandButtonHolder != null) {
                Command command = mCommandList.get(i);
                commandButtonHolder.mButton.setText(command.getCommandName());
                // The command rides on the button's tag so the click listener can recover it from
                // the clicked view.
                commandButtonHolder.mButton.setTag(command);
                commandButtonHolder.mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Command commandClicked = (Command) view.getTag();
                        if (mOnCommandClickListener != null) {
                            mOnCommandClickListener.onCommandClicked(commandClicked);
                        }
                    }
                });
            }
        } else if (viewHolder instanceof EditCommandButtonHolder) {
            final EditCommandButtonHolder editCommandButtonHolder = (EditCommandButtonHolder) viewHolder;
            Command command = mCommandList.get(i);
            // The tag is set before the fields are filled, so any text watcher attached to this
            // holder in an earlier bind, which fires on setText, writes into the command now bound
            // here.
            viewHolder.itemView.setTag(command);

            editCommandButtonHolder.mLabel.setText(command.getCommandName());
            editCommandButtonHolder.mCommand.setText(command.getCommand());
            // Row numbers shown to the user start at 1, e.g. position 0 displays 1.
            editCommandButtonHolder.mNumberTextView.setText(String.valueOf((i + 1)));

            editCommandButtonHolder.mLabel.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Reads the command from the tag at edit time, so the edit goes to whichever
                    // command the row currently shows.
                    Command parentCommand = (Command) viewHolder.itemView.getTag();
                    parentCommand.setCommandName(s.toString());
                }
            });
            editCommandButtonHolder.mCommand.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    Command parentCommand = (Command) viewHolder.itemView.getTag();
                    parentCommand.setCommand(s.toString());
                }
            });

            editCommandButtonHolder.mDeleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(mContext)
                            .setTitle("Confirm delete?")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Resolved only when Ok is pressed, so a row rebound while the
                                    // dialog was open deletes its current command.
                                    final Command parentCommand = (Command) viewHolder.itemView.getTag();
                                    CommandApiImpl commandApi = CommandApiImpl.newInstance(mContext);
                                    // Deletion matches on the command id alone; a command never
                                    // saved also gets the success message, because a delete that
                                    // matches no rows does not fail.
                                    commandApi.deleteRecord(parentCommand, new CommandApi.ApiCallBack() {
                                        @Override
                                        public void onMessage(String message) {
                                            // Only the exact success prefix counts; null or any
                                            // other message, such as an exception's text, is shown
                                            // as a toast and the row stays.
                                            if (message == null || !message.startsWith("Record deleted successfully ")) {
                                                showToast(message);
                                            } else {
                                                // The index is taken before removal because
                                                // notifyItemRemoved needs the old position; indexOf
                                                // and remove both match by id through
                                                // Command.equals.
                                                int indexUsed = mCommandList.indexOf(parentCommand);
                                                mCommandList.remove(parentCommand);
                                                notifyItemRemoved(indexUsed);
                                            }
                                        }
                                    });
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
        }
    }

    private void showToast(String message) {
        Toast.makeText(mContext,message,Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getItemCount() {
        return mCommandList.size();
    }

    /**
     * Row holder for the read-only style: a single button labelled with the command name.
     */
    public static class CommandButtonHolder extends RecyclerView.ViewHolder {

        private Button mButton;

        public CommandButtonHolder(@NonNull View itemView) {
            super(itemView);
            mButton = itemView.findViewById(R.id.button);
        }
    }

    /**
     * Row holder for the edit style: name and command fields, a position number and a delete icon.
     */
    public static class EditCommandButtonHolder extends RecyclerView.ViewHolder {

        private EditText mLabel;
        private EditText mCommand;
        private TextView mNumberTextView;
        private ImageView mDeleteImageView;
        private ImageView mEditImageView;


        public EditCommandButtonHolder(@NonNull View itemView) {
            super(itemView);
            mLabel = itemView.findViewById(R.id.label);
            mCommand = itemView.findViewById(R.id.command);
            mNumberTextView = itemView.findViewById(R.id.number);
            mDeleteImageView = itemView.findViewById(R.id.delete);
        }
    }

    /**
     * Receives the Command behind a tapped button in the read-only style.
     */
    public interface OnCommandClickListener {
        void onCommandClicked(Command command);
    }
}
