package com.bravevik.free.travel.chat.singles.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.fragments.MessageAdapter;
import com.bravevik.free.travel.chat.singles.models.ChatMessage;
import com.bravevik.free.travel.chat.singles.requests.PictureRequest;
import com.bravevik.free.travel.chat.singles.requests.SeenRequest;
import com.bravevik.free.travel.chat.singles.utils.Me;
import com.bravevik.free.travel.chat.singles.utils.RealPathUtil;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The conversation with one person, whose profile comes in the ChatActivity.* extras: earlier
 * messages load from the backend, text goes over the socket, pictures through PictureRequest, and
 * every message between the two arrives back as server:message.
 */
public class ChatActivity extends AppCompatActivity {
    private static final String KEY = "com.bravevik.free.travel.chat.singles.ChatActivity.";
    private static final int PICK_PICTURE = 1;

    /** The conversation list that opened this screen. */
    public static Fragment myActivity;

    private final ArrayList<ChatMessage> chatMessages = new ArrayList<>();
    private MessageAdapter adapter;
    private Socket socket;
    private String myId;
    private String myName;
    private String userid;
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Me me = new Me(this);
        myId = me.loadMe().get_id();
        myName = me.loadMe().getFirst_name();
        userid = getIntent().getStringExtra(KEY + "id");
        username = getIntent().getStringExtra(KEY + "name");
        ((TextView) findViewById(R.id.chat_name)).setText(username);

        adapter = new MessageAdapter(this, chatMessages);
        ((ListView) findViewById(R.id.messagesContainer)).setAdapter(adapter);
        final EditText messageEdit = findViewById(R.id.messageEdit);
        Button sendButton = findViewById(R.id.chatSendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = messageEdit.getText().toString().trim();
                if (text.isEmpty()) {
                    return;
                }
                JSONObject info = new JSONObject();
                try {
                    info.put("user", myId);
                    info.put("recipient", userid);
                    info.put("username", myName);
                    info.put("recipientname", username);
                    info.put("message", text);
                    info.put("time", System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                socket.emit("client:message", info);
                messageEdit.setText("");
            }
        });
        findViewById(R.id.chatPictureButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PICTURE);
            }
        });

        try {
            socket = IO.socket(Me.BASE_URL);
        } catch (URISyntaxException e) {
            Log.d("myTag", e.getMessage());
            return;
        }
        socket.on("server:message", onMessage);
        socket.connect();
        loadMessages();
    }

    private final Emitter.Listener onMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            final JSONObject data = (JSONObject) args[0];
            // likes and visits come as server:message too; only messages carry an _id
            if (!data.has("_id")) {
                return;
            }
            String from = data.optString("user");
            String to = data.optString("recipient");
            if (!(from.equals(userid) && to.equals(myId)) && !(from.equals(myId) && to.equals(userid))) {
                return;
            }
            if (from.equals(userid)) {
                new SeenRequest(ChatActivity.this, data.optString("_id"), userid).makeRequest();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.add(toChatMessage(data));
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };

    private ChatMessage toChatMessage(JSONObject message) {
        return new ChatMessage(message.optString("user").equals(myId), message.optString("message"),
                message.optString("picture"), message.optInt("time"));
    }

    private void loadMessages() {
        new AsyncTask<Void, Void, ArrayList<ChatMessage>>() {
            @Override
            protected ArrayList<ChatMessage> doInBackground(Void... params) {
                ArrayList<ChatMessage> earlier = new ArrayList<>();
                Request request = new Request.Builder().addHeader("Authorization", new Me(ChatActivity.this).loadToken())
                        .url(Me.BASE_URL + "api/user/messages?_id=" + myId + "&userid=" + userid).build();
                try {
                    Response response = new OkHttpClient().newCall(request).execute();
                    JSONArray array = new JSONArray(response.body().string());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject message = array.getJSONObject(i);
                        earlier.add(toChatMessage(message));
                        if (message.optString("user").equals(userid) && !message.optBoolean("seen")) {
                            new SeenRequest(ChatActivity.this, message.getString("_id"), userid).makeRequest();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return earlier;
            }

            @Override
            protected void onPostExecute(ArrayList<ChatMessage> earlier) {
                chatMessages.addAll(0, earlier);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && data != null) {
            String path = RealPathUtil.getRealPath(this, data.getData());
            if (path != null) {
                new PictureRequest(this, myId, userid, myName, username, "", new File(path)).makeRequest();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (socket != null) {
            socket.off("server:message", onMessage);
            socket.disconnect();
        }
        super.onDestroy();
    }
}
