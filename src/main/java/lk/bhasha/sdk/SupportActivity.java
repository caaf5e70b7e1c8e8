/*
 * Shows a support chat screen where the user's messages and automatic support replies appear as a
 * list of rows. Every new row goes through the static chatHandler, whether it is typed here,
 * posted by the notification reply receiver or generated automatically. The handler builds a
 * SupportChat, appends it to the shared chats list, saves it through AppHandler and refreshes the
 * adapter. The list is loaded from stored history on creation, and if it is empty a greeting is
 * posted after one second. Messages go to the server through AppHandler, and a wait reply follows
 * five seconds later if nothing else has arrived.
 */
package lk.bhasha.sdk;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.RemoteInput;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

import lk.bhasha.sdk.model.SupportChat;
import lk.bhasha.sdk.service.NotificationBroadcastReceiver;
import lk.bhasha.sdk.util.AppHandler;
import lk.bhasha.sdk.util.TimeFormatter;
import lk.bhasha.sdk.views.EditTextPlus;
import lk.bhasha.sdk.views.TextViewPlus;

import static lk.bhasha.sdk.configs.AppConfig.APP_NAME;
import static lk.bhasha.sdk.configs.AppConfig.SUPPORT_FIRST_AUTO_MESSAGE;
import static lk.bhasha.sdk.configs.AppConfig.SUPPORT_WAIT_AUTO_MESSAGE;

/**
 * This is the Activity that Shows <b>Support</b> page
 * Several Static Classes Are using by <b>SupportActivity</b>
 */
public class SupportActivity extends AppCompatActivity {

    /**
     * Sender codes carried in Message.arg1. They equal ChatAdapter's VIEW_TYPE_SUPPORT and
     * VIEW_TYPE_USER, so a stored sender value also serves as the row's view type.
     */
    public static final int SUPPORT_USER = 0;
    public static final int APP_USER = 1;
    private RecyclerView recycler_messages;
    private ChatAdapter chatAdapter;
    private SettRenderingEngine settRenderingEngine;
    private List<SupportChat> chats;
    /**
     * Static so NotificationBroadcastReceiver can post replies into an open chat. Each onCreate
     * replaces it with a handler bound to the main thread's looper, because onCreate runs on that
     * thread.
     */
    public static Handler chatHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supprt);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Created before any row is bound, because onBindViewHolder renders every message text
        // through it.
        settRenderingEngine = new SettRenderingEngine(this);
        chats = AppHandler.readChatHistory(this);

        // Every chat row is added here, on the main thread, one message at a time; msg.obj is the
        // text and msg.arg1 the sender code.
        chatHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                SupportChat chatObject = AppHandler.createChatObject(SupportActivity.this, (String) msg.obj, msg.arg1);

                // Reloads the history if the list is missing, so the append below always has a
                // list to work on.
                if (chats == null) {
                    chats = AppHandler.readChatHistory(SupportActivity.this);
                }

                chats.add(chatObject);

                // Saved as each row is added, so the next readChatHistory in onCreate brings it
                // back.
                AppHandler.saveChat(SupportActivity.this, chatObject);

                // The null checks cover a message handled before the adapter and list view are set
                // up; scrolling to size - 1 shows the row just added.
                if (chatAdapter != null)
                    chatAdapter.notifyDataSetChanged();

                if (recycler_messages != null)
                    recycler_messages.scrollToPosition(chats.size() - 1);

                // Returning false lets Handler.handleMessage run as well, and by default it does
                // nothing.
                return false;
            }
        });


        final EditTextPlus edt_message = (EditTextPlus) findViewById(R.id.edt_support_message);
        edt_message.getTextView().setTypeface(AppHandler.getBoldFont(this));
        edt_message.setTypeface(AppHandler.getBoldFont(this));

        recycler_messages = (RecyclerView) findViewById(R.id.recycler_messages);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recycler_messages.setLayoutManager(linearLayoutManager);
        // Stacking from the end keeps a short history anchored at the bottom, next to the input
        // box.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        chatAdapter = new ChatAdapter();
        recycler_messages.setAdapter(chatAdapter);

        // Only a brand-new chat gets the greeting, and the one-second delay lets the screen appear
        // first.
        if (chats.size() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addFirstMessage();
                }
            }, 1000);
        }


        edt_message.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Sends only for the keyboard's send action and only for non-empty text. Returning
                // true stops the keyboard from handling the action itself.
                if (actionId == EditorInfo.IME_ACTION_SEND && !v.getText().toString().equals("")) {
                    sendNewMessage(v.getText().toString());
                    v.setText("");
                    recycler_messages.scrollToPosition(chats.size() - 1);
                    handled = true;

                }

                return handled;
            }
        });


        // The send icon follows the same rule as the keyboard action, so empty text is ignored.
        findViewById(R.id.img_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!edt_message.getText().toString().equals("")) {
                    sendNewMessage(edt_message.getText().toString());
                    recycler_messages.scrollToPosition(chats.size() - 1);
                    edt_message.setText("");
                }
            }
        });

        // When the screen is opened from a notification reply, the typed reply goes to the server
        // with the notification's push id, or 0 if that extra is missing.
        if ("reply_action".equals(getIntent().getAction())) {
            CharSequence message = getReplyMessage(getIntent());

            if (message != null) {
                Log.d(NotificationBroadcastReceiver.class.getSimpleName(), "Support Message sending : " + message);
                AppHandler.sendNewMessage(this, message.toString(), getIntent().getIntExtra("notification_push_id", 0));
            }
            // Sent once: a recreated screen (a rotation) finds no action left.
            getIntent().setAction(null);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adding initial message to Support Activity
     */
    private void addFirstMessage() {

        Message msg = new Message();
        // The %s in the greeting is filled with the app's own name, looked up by resource name,
        // and the row is posted as a support message.
        msg.obj = String.format(Locale.getDefault(), SUPPORT_FIRST_AUTO_MESSAGE, AppHandler.getResourceString(this, APP_NAME));
        msg.arg1 = SUPPORT_USER;
        chatHandler.sendMessage(msg);
        // MediaPlayer.create returns null when the sound cannot be prepared, so the chime is
        // skipped then. The player releases itself once playback finishes.
        MediaPlayer chime= MediaPlayer.create(this,R.raw.sound_notification_active);
        if (chime != null) {
            chime.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            chime.start();
        }
    }

    /**
     * Adds the automatic wait reply from support to the chat
     */
    private void addWaitMessage() {
        Message msg = new Message();
        // The wait reply is posted as a support row, so it is saved and shown like the greeting.
        msg.obj = SUPPORT_WAIT_AUTO_MESSAGE;
        msg.arg1 = SUPPORT_USER;
        chatHandler.sendMessage(msg);
    }

    /**
     * Get reply message sent from the device notification
     *
     * @param intent Android Intent
     * @return Reply text given by user, or null if there is none
     */
    private CharSequence getReplyMessage(Intent intent) {
        // RemoteInput results are present only when the intent came from a notification's inline
        // reply, and the text is read under the key "reply_message".
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            return remoteInput.getCharSequence("reply_message");
        }
        return null;
    }

    /**
     * Send user message to SupportTeam
     *
     * @param message given by user
     */
    private void sendNewMessage(final String message) {
        // Without a connection the message is neither sent nor added to the chat; only a toast
        // appears.
        if (AppHandler.isConnected(this)) {

            // Sends to the server first, then posts the row locally as the app user.
            AppHandler.sendNewMessage(this, message);

            Message msg = new Message();
            msg.arg1 = APP_USER;
            msg.obj = message;
            chatHandler.sendMessage(msg);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After five seconds the wait reply is added only if the last row still holds
                    // this text, meaning nothing has arrived since. For example, sending "hi"
                    // alone gets a wait reply. Sending "hi" and then "ok" within five seconds
                    // makes the first check see "ok", so only "ok" is answered.
                    SupportChat chat = chats.get(chats.size() - 1);
                    if (chat.getMessage().equals(message)) {
                        addWaitMessage();
                    }
                }
            }, 5000);

        } else {
            Toast.makeText(this, "No Internet Connection!", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Plain data holder with APP, IID, FEEDBACK and DID fields
     */
    public static class AppData {

        private String APP;
        private String IID;
        private String FEEDBACK;
        private String DID;

        public void setAPP(String APP) {
            this.APP = APP;
        }

        public void setIID(String IID) {
            this.IID = IID;
        }

        public void setFEEDBACK(String FEEDBACK) {
            this.FEEDBACK = FEEDBACK;
        }

        public void setDID(String DID) {
            this.DID = DID;
        }
    }

    /**
     * Adapter class that handle Recycler View Adapter of Message History
     */
    class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

        /**
         * These must keep the values of SUPPORT_USER and APP_USER, since getItemViewType compares
         * stored sender codes against them.
         */
        private int VIEW_TYPE_SUPPORT = 0;
        private int VIEW_TYPE_USER = 1;


        class ViewHolder extends RecyclerView.ViewHolder {

            TextView userName;
            TextViewPlus message;
            TextView time;

            /**
             * Finds the three row views once per holder so binding only sets text. Both row
             * layouts must therefore contain txt_user, txt_time and txt_message.
             */
            ViewHolder(View itemView) {
                super(itemView);
                userName = (TextView) itemView.findViewById(R.id.txt_user);
                time = (TextView) itemView.findViewById(R.id.txt_time);
                message = (TextViewPlus) itemView.findViewById(R.id.txt_message);
                message.setTypeface(AppHandler.getBoldFont(SupportActivity.this));
            }
        }


        @Override
        public SupportActivity.ChatAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // User rows use the right-aligned layout and every other view type gets the left one.
            if (viewType == VIEW_TYPE_USER) {
                view = LayoutInflater.from(SupportActivity.this).inflate(R.layout.component_chat_row_right, parent, false);

            } else {
                view = LayoutInflater.from(SupportActivity.this).inflate(R.layout.component_chat_row_left, parent, false);
            }
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SupportActivity.ChatAdapter.ViewHolder holder, int position) {
            SupportChat supportChat = chats.get(position);
            // Sender 0 is labelled "Support Team", and any other value is labelled "You".
            holder.userName.setText((supportChat.getUser() == VIEW_TYPE_SUPPORT) ? "Support Team" : "You");
            holder.message.setText(settRenderingEngine.getSettString(supportChat.getMessage()));
            // The timestamp is shown in short relative form by TimeFormatter.
            holder.time.setText(TimeFormatter.getRelativeShort(SupportActivity.this, supportChat.getTimeStamp()));
        }

        @Override
        public int getItemViewType(int position) {
            final SupportChat userChatObject = chats.get(position);
            // Sender 0 or 1 maps to its own view type. Any other value falls back to the default
            // view type 0 and so gets the left layout.
            return userChatObject.getUser() == VIEW_TYPE_SUPPORT ? VIEW_TYPE_SUPPORT
                    : (userChatObject.getUser() == VIEW_TYPE_USER ? VIEW_TYPE_USER
                    : super.getItemViewType(position));
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, so the list view shows nothing instead of failing.
            return chats != null ? chats.size() : 0;
        }
    }


}
