/*
 * Runs a support chat screen: saved chat history is shown in a RecyclerView, with rows placed left
 * or right by sender, and typed messages are sent through AppHandler. New entries reach the list
 * through the static chatHandler. Its callback builds a SupportChat, appends it to the shared
 * list, saves it and refreshes the adapter, so chatHandler must exist, set in onCreate, before
 * anything posts to it. An empty history gets a greeting one second after the view is made. A sent
 * message is followed five seconds later by a wait notice if it is still the last entry. A
 * notification reply carried by the launching intent is forwarded once and then cleared from the
 * intent.
 */
package lk.bhasha.iraj.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.RemoteInput;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

import lk.bhasha.iraj.R;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.model.SupportChat;
import lk.bhasha.sdk.service.NotificationBroadcastReceiver;
import lk.bhasha.sdk.util.AppHandler;
import lk.bhasha.sdk.util.TimeFormatter;
import lk.bhasha.sdk.views.EditTextPlus;
import lk.bhasha.sdk.views.TextViewPlus;

public class ChatFragment extends Fragment {
    /**
     * Sender codes carried in Message.arg1; their values match the adapter's view types, 0 for the
     * left layout and 1 for the right.
     */
    public static final int SUPPORT_USER = 0;
    public static final int APP_USER = 1;
    /**
     * Set by both onAttach overloads and used as the Context for every AppHandler call, inflation
     * and toast.
     */
    private Activity mActivity;
    private List<SupportChat> chats;
    private ChatAdapter chatAdapter;
    private RecyclerView recycler_messages;
    private SettRenderingEngine settRenderingEngine;
    /**
     * Public and static, so it can be reached without an instance; each onCreate replaces it, so
     * messages go to the most recently created fragment's list.
     */
    public static Handler chatHandler;


    public static ChatFragment getInstance() {
        return new ChatFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settRenderingEngine = new SettRenderingEngine(mActivity);
        chats = AppHandler.readChatHistory(mActivity);
        chatHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Expects message.obj to be the String text and arg1 a sender code.
                SupportChat chat = AppHandler.createChatObject(mActivity, (String) message.obj, message.arg1);

                if (chats == null) {
                    chats = AppHandler.readChatHistory(mActivity);
                }
                chats.add(chat);
                // Saved at once, so the history read by a later onCreate already contains it.
                AppHandler.saveChat(mActivity, chat);
                if (chatAdapter != null)
                    chatAdapter.notifyDataSetChanged();

                if (recycler_messages != null) {
                    // The newest entry is at index size - 1; with 4 chats that is position 3.
                    recycler_messages.scrollToPosition(chats.size() - 1);
                }
                // Returning false lets the Handler's own handleMessage run as well; this Handler
                // has no override of it.
                return false;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.fragment_chat, container, false);
        final EditTextPlus edt_message = (EditTextPlus) view.findViewById(R.id.edt_support_message);
        edt_message.getTextView().setTypeface(AppHandler.getBoldFont(mActivity));
        edt_message.setTypeface(AppHandler.getBoldFont(mActivity));

        recycler_messages = (RecyclerView) view.findViewById(R.id.recycler_messages);

        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        // The toolbar's top margin equals the status bar height, so it sits below the status bar.
        params.setMargins(0, getStatusBarHeight(), 0, 0);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        recycler_messages.setLayoutManager(layoutManager);
        // Stacking from the end keeps a short conversation at the bottom of the screen, as in a
        // chat.
        layoutManager.setStackFromEnd(true);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        chatAdapter = new ChatAdapter();

        recycler_messages.setAdapter(chatAdapter);

        // Only an empty history gets the greeting, posted after 1000 ms.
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
                // Only the keyboard's send action with non-empty text is handled; returning true
                // consumes it, and any other action is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND && !v.getText().toString().equals("")) {
                    sendNewMessage(v.getText().toString());
                    v.setText("");
                    recycler_messages.scrollToPosition(chats.size() - 1);
                    return true;
                }

                return false;
            }
        });

        view.findViewById(R.id.img_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The send button follows the same path as the keyboard send action.
                if (!edt_message.getText().toString().equals("")) {

                    sendNewMessage(edt_message.getText().toString());
                    recycler_messages.scrollToPosition(chats.size() - 1);
                    edt_message.setText("");
                }
            }
        });


        // Launched from a notification reply. The RemoteInput text goes straight to AppHandler
        // with the push id from the extras (0 when absent). It is not added to the local list
        // here. The action is then taken off the intent, so a recreated view sends it no more.
        if ("reply_action".equals(mActivity.getIntent().getAction())) {

            CharSequence message = getReplyMessage(mActivity.getIntent());
            if (message != null) {
                Log.d(NotificationBroadcastReceiver.class.getSimpleName(), "Support Message sending : " + message);

                AppHandler.sendNewMessage(mActivity, message.toString(), mActivity.getIntent().getIntExtra("notification_push_id", 0));
            }
            mActivity.getIntent().setAction(null);
        }
        return view;
    }

    /**
     * The greeting embeds the app_name resource, is posted as SUPPORT_USER, and plays a
     * notification sound. MediaPlayer.create returns null when it cannot load the sound, so
     * playback is skipped then, and the player releases itself when playback completes.
     */
    private void addFirstMessage() {
        Message msg = new Message();
        msg.obj = String.format(Locale.getDefault(), "Ayubowan! Let us know if you have any issues, concerns or feedback on %s App. We’re happy to provide you technical support in person via this App Support",
                AppHandler.getResourceString(mActivity, "app_name"));
        msg.arg1 = SUPPORT_USER;
        chatHandler.sendMessage(msg);
        MediaPlayer mediaPlayer = MediaPlayer.create(mActivity, R.raw.sound_notification_active);
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mediaPlayer.start(); // no need to call prepare(); create() does that for you
        }
    }

    /**
     * Posted as a support message so it shows on the left like a reply.
     */
    private void addWaitMessage() {
        Message msg = new Message();
        msg.obj = "Thanks for your message! We will get back to you soon.";
        msg.arg1 = SUPPORT_USER;
        chatHandler.sendMessage(msg);
    }

    /**
     * Returns null when the intent carries no RemoteInput results or has no "reply_message" entry.
     */
    private CharSequence getReplyMessage(Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            return remoteInput.getCharSequence("reply_message");
        }
        return null;
    }

    /**
     * When offline, only a toast is shown and nothing is sent, saved or listed. When online, the
     * text goes to AppHandler first and is then queued to chatHandler as APP_USER. After 5000 ms
     * the wait notice is added only if the last entry's text still equals the sent text. Example:
     * sending "hi" with no support reply in those five seconds adds the notice, while a reply
     * arriving at three seconds becomes the last entry and suppresses it.
     */
    private void sendNewMessage(final String message) {
        if (AppHandler.isConnected(mActivity)) {
            AppHandler.sendNewMessage(mActivity, message);
            Message msg = new Message();
            msg.arg1 = APP_USER;
            msg.obj = message;
            chatHandler.sendMessage(msg);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (chats.get(chats.size() - 1).getMessage().equals(message)) {
                        addWaitMessage();
                    }
                }
            }, 5000);
        } else {
            Toast.makeText(mActivity, "No Internet Connection!", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Reads the fragment's chats field directly, so every list change must be followed by a notify
     * call.
     */
    class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

        private int VIEW_TYPE_SUPPORT = 0;
        private int VIEW_TYPE_USER = 1;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == VIEW_TYPE_USER) {
                view = LayoutInflater.from(mActivity).inflate(R.layout.component_chat_row_right, parent, false);
            } else {
                view = LayoutInflater.from(mActivity).inflate(R.layout.component_chat_row_left, parent, false);
            }
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            SupportChat chat = chats.get(position);

            // Sender code 0 is labelled "Support Team"; any other value is labelled "You".
            holder.userName.setText(chat.getUser() == VIEW_TYPE_SUPPORT ? "Support Team" : "You");
            // The message text is passed through SettRenderingEngine before display.
            holder.message.setText(settRenderingEngine.getSettString(chat.getMessage()));
            holder.time.setText(TimeFormatter.getRelativeShort(mActivity, Locale.getDefault(), chat.getTimeStamp()));
        }

        @Override
        public int getItemViewType(int position) {
            SupportChat chat = chats.get(position);

            if (chat.getUser() == VIEW_TYPE_SUPPORT) {
                return VIEW_TYPE_SUPPORT;
            } else {
                // A user code other than 0 or 1 falls back to RecyclerView.Adapter's default type,
                // 0, and so uses the left layout.
                return chat.getUser() == VIEW_TYPE_USER ? VIEW_TYPE_USER : super.getItemViewType(position);
            }
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            return chats != null ? chats.size() : 0;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView userName;
            TextView time;
            TextViewPlus message;

            ViewHolder(View itemView) {
                super(itemView);
                userName = (TextView) itemView.findViewById(R.id.txt_user);
                time = (TextView) itemView.findViewById(R.id.txt_time);
                message = (TextViewPlus) itemView.findViewById(R.id.txt_message);
                message.setTypeface(AppHandler.getBoldFont(mActivity));
            }
        }
    }

    /**
     * Looks up the platform dimension "status_bar_height"; getIdentifier returns 0 when it is not
     * found, and the height is then 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
