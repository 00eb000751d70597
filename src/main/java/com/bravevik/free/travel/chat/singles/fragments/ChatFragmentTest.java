/*
 * Shows the signed-in user's chat peers in a RecyclerView and keeps that list current.
 * AppListLoader fetches the peer array over HTTP with the stored token, turns each element into a
 * People object, drops peers on the user's own block list and sorts the rest by last message time.
 * onLoadFinished then swaps in a fresh ChatAdapter on the main thread. Loads start from view
 * creation, becoming visible, swipe-to-refresh, the refresh button and socket messages, and all
 * use loader id 0, so later calls reuse one loader and forceLoad restarts it. The Me preferences
 * supply the user id, token, socket mode and the flag that decides whether the view is rebuilt.
 */
package com.bravevik.free.travel.chat.singles.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.activities.ChatActivity;
import com.bravevik.free.travel.chat.singles.models.People;
import com.bravevik.free.travel.chat.singles.utils.CheckNetwork;
import com.bravevik.free.travel.chat.singles.utils.Me;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat list screen. It loads the peer list through loader 0 and reloads it when the socket
 * delivers a message addressed to the current user. The static alreadyCalled flag keeps a second
 * load from starting while one is pending. It is cleared when a result (or null) arrives, when the
 * loader resets, when the network is down, and when the fragment is hidden.
 */
public class ChatFragmentTest extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<ArrayList<People>> {
    private View rootView;
    private ChatAdapter mAdapter;
    SwipeRefreshLayout swipeLayout;
    RecyclerView rv;
    private TextView status;
    private Context context;
    /**
     * Set by the socket listener to the sender id and text of the latest message addressed to this
     * user; static, so the values outlive this fragment instance.
     */
    public static String bold = "";
    public static String boldMessage = "";
    public static Boolean alreadyCalled = false;
    private Socket socket;
    private String myId;
    private AdView mAdView;
    private ImageView mNotification2;
    private boolean mIsVisibleToUser;
    /**
     * Empty list handed to the first adapter; each later result gets a new adapter instead of
     * being copied into this list.
     */
    private ArrayList<People> data_list;
    private Button refreshBtn;
    /**
     * Layout manager installed on rv; onPause swaps in a fresh instance.
     */
    private static class LinearCustomManager extends LinearLayoutManager {

        public LinearCustomManager(Context context) {
            super(context);
        }

        public LinearCustomManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public LinearCustomManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }


        // it will always pass false to RecyclerView.State's willRunPredictiveAnimations.
        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

    }
    LinearCustomManager linearCustomManager ;
	ChatAdapter chatAdapter;
	@Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
		Me myself = new Me(getActivity());
    	// The view is built and the socket opened only when the saved flag is unset or no view
    	// exists yet; otherwise the cached rootView is returned with its listeners and socket as
    	// they are.
    	if (myself.loadCalledC() == false || rootView == null) {

			rootView = inflater.inflate(R.layout.fragment_blank, container, false);

			rv = rootView.findViewById(R.id.rv_recycler_view);
			// myId is fixed here and is what the socket listener compares each message's recipient
			// against.
			myId = myself.loadMe().get_id();

			status = rootView.findViewById(R.id.status_text);
			mNotification2 = rootView.findViewById(R.id.notification2);
			swipeLayout = rootView.findViewById(R.id.swipe_container);
			swipeLayout.setOnRefreshListener(this);
			// Publishes this fragment through a static field of ChatActivity.
			ChatActivity.myActivity = this;

			refreshBtn = rootView.findViewById(R.id.refresh_btn);
			refreshBtn.setText(R.string.rate);
			refreshBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Starts a load without checking or setting alreadyCalled.
					StartLoader();
				}
			});

			data_list = new ArrayList<>();
			rv.setHasFixedSize(true);

			// The adapter starts over the empty list, so the screen shows no rows until the first
			// load finishes.
			chatAdapter = new ChatAdapter(data_list, getActivity());

			if (!alreadyCalled) {
				alreadyCalled = true;
				getLoaderManager().initLoader(0,null,this).forceLoad();
			} else
				Log.d("HUH","already called");
			rv.setAdapter(chatAdapter);
			linearCustomManager = new LinearCustomManager(getActivity());
			rv.setLayoutManager(linearCustomManager);
        
        	// Any previous socket is disconnected before a new one is made, so the old connection
        	// stops delivering events to its listener.
        	try {
				if (socket != null)
					socket.disconnect();
				socket = IO.socket(Me.BASE_URL);
				socket.on("server:message",new Emitter.Listener() {
					@Override
					public void call(Object... args) {
						// The listener runs on the socket's thread and needs the activity below,
						// so it returns when the fragment is detached.
						if (getActivity() == null) return;

						//pull out data from the server
						try {
							JSONObject data = (JSONObject) args[0];
							String from = "";
							String to = "";
							String msg = "";
							// Keys missing from the payload leave the matching value as an empty
							// string.
							if (data.has("recipient"))
								to = data.getString("recipient");
							if (data.has("user"))
								from = data.getString("user");

							if (data.has("username"))
								data.getString("username");

							if (data.has("message"))
								msg = data.getString("message");

							// reload the chat list when a message for me arrives while the chat screen is active
							Me myself = new Me(getActivity());
							// Reloads only when the recipient equals myId and the saved socket
							// mode is "chat": recipient "u1" with myId "u1" and mode "chat"
							// reloads, while any other mode is ignored.
							if (myId != null) {
								if (to.equals(myId) && "chat".equals(myself.loadSocket())) {
									bold = from;
									boldMessage = msg;

									// Loader calls must run on the main thread, hence
									// runOnUiThread; this path ignores alreadyCalled and sets it
									// after starting the load.
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											getLoaderManager().initLoader(0,null,ChatFragmentTest.this).forceLoad();
											alreadyCalled = true;
										}
									});
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				socket.connect();
			} catch (URISyntaxException e) {
        		e.printStackTrace();
			} catch (Exception e)  {
				e.printStackTrace();
			}

			// With the flag saved, later onCreateView calls return the existing rootView instead
			// of building a new one.
			myself.setCalledC(true);
		}
		if (rootView != null) {
			return rootView;
		} else {
			rootView = inflater.inflate(R.layout.fragment_blank, container, false);
			return rootView;
		}
    }

    /**
     * initLoader returns the existing loader when id 0 already exists, and onCreateLoader runs
     * only the first time, so the user id captured there stays for that loader's life.
     */
    public void StartLoader () {
		getLoaderManager().initLoader(0,null,ChatFragmentTest.this).forceLoad();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
    	mIsVisibleToUser = isVisibleToUser;
    	if (mIsVisibleToUser && getContext() != null) {
			Me myself = new Me(getActivity());
    		myself.loadId();
			// Permission is requested only when neither fine nor coarse location is granted; the
			// list is hidden meanwhile and shown again once either one is granted.
			if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(getActivity(), new String[]{
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION
				}, 0);
				if (rv != null)
					rv.setVisibility(View.GONE);
			} else  {
				// If the view has not been built yet, the method returns here and the load below
				// is skipped.
				if (rv == null) return;
				rv.setVisibility(View.VISIBLE);

			}
			if (!alreadyCalled) {
				alreadyCalled = true;
				getLoaderManager().initLoader(0,null,this).forceLoad();
			} else
				Log.d("HUH","already called");

		} else {
			// When hidden, the flag is cleared and loader 0 is destroyed if the saved flag is set,
			// so a pending result is not delivered.
			alreadyCalled = false;
			if (getContext() != null) {
				Me myself = new Me(getContext());
				if (myself.loadCalledC())
					getLoaderManager().destroyLoader(0);
			}
		}
	}

	@Override
	public void onRefresh() {
    	Me myself = new Me(getActivity());
    	myself.loadId();

		if (!alreadyCalled) {
			alreadyCalled = true;
			getLoaderManager().initLoader(0,null,this).forceLoad();
		} else
			Log.d("HUH","already called");
    }

	@Override
	public Loader<ArrayList<People>> onCreateLoader(int id, Bundle args) {
		// LoaderManager calls this only when loader 0 does not exist yet; the loader is bound to
		// the user id stored at that moment.
		Me myself = new Me(getActivity());
		String userId = myself.loadId();
		return new AppListLoader(getActivity(),userId);
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<People>> loader, final ArrayList<People> data) {

		// Null means no network or any failure in loadInBackground; both are shown as a connection
		// error with the empty-list status.
		if (data == null) {
				alreadyCalled = false;
				swipeLayout.setRefreshing(false);
				makeToast(getResources().getString(R.string.error_internet));
				status.setText(R.string.no_chats);
				status.setVisibility(View.VISIBLE);
				return;
		}
		alreadyCalled = false;
		final int temp = data.size();
		// A zero delay still defers the work until after this callback returns, running it on the
		// thread that created the Handler.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
			if (data == null) {
				makeToast(getResources().getString(R.string.error_internet));
			}

			try {
				if (rv != null) {
					// A new adapter is built for each result rather than updating the old one; the
					// registered observer only calls its super method.
					chatAdapter = new ChatAdapter(data,getActivity());
					RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
						@Override
						public void onChanged() {
							super.onChanged();
						}
					};
					chatAdapter.registerAdapterDataObserver(observer);
					rv.setAdapter(chatAdapter);
					if (linearCustomManager == null)
						linearCustomManager = new LinearCustomManager(getActivity());
					rv.setLayoutManager(linearCustomManager);
					rv.setHasFixedSize(true);
					if (swipeLayout != null)
						swipeLayout.setRefreshing(false);
				}
				// A size of 0 shows the no-chats label; any other size hides it.
				if (temp == 0) {
					status.setText(R.string.no_chats);
					status.setVisibility(View.VISIBLE);
				}
				if (temp != 0) {
					status.setText(R.string.no_chats);
					status.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			}
		}, 0);

	}


	@Override
	public void onLoaderReset(Loader<ArrayList<People>> loader) {
		try {
			alreadyCalled = false;
			if (swipeLayout != null)
				swipeLayout.setRefreshing(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    public static class AppListLoader extends AsyncTaskLoader<ArrayList<People>> {

		// We hold a reference to the Loader's data here.
		private ArrayList<People> the_list;
		/**
		 * Sent to the server as the _id query parameter.
		 */
		private String id;
		private Activity context;
	   
        public AppListLoader(Activity context, String id) {
            super(context);
			this.id = id;
			the_list = new ArrayList<>();
			this.context = context;
        }

        @Override
        public ArrayList<People> loadInBackground() {
			// Without a network the flag is cleared here, on the background thread, and null is
			// returned.
			Boolean isNetwork = CheckNetwork.isNetworkAvailable(context);
			if (isNetwork == false) {
				alreadyCalled = false;
				return null;
			}
			OkHttpClient client = new OkHttpClient();
			Me myself = new Me(context);

			// The saved token goes unchanged into the Authorization header; for id "abc" the URL
			// is BASE_URL followed by "api/user/peers?_id=abc".
			Request request = new Request.Builder()
					.addHeader("Authorization",myself.loadToken())
					.url(Me.BASE_URL + "api/user/peers?_id=" + id)

					.build();
			try {
				Response response = client.newCall(request).execute();
				// The body must be a JSON array; anything else throws JSONException, and the whole
				// load returns null.
				final JSONArray myArr = new JSONArray(response.body().string());
				the_list = new ArrayList<>();
				for (int a = 0; a < myArr.length(); ++a) {
					JSONObject aUser = myArr.getJSONObject(a);

					String _id = aUser.getString("_id");
					// Optional fields default to an empty string and paytimeAndroid to 0, but _id
					// is required, and a missing one aborts the load.
					String about = aUser.has("about") ? aUser.getString("about") : "";

					String first_name = aUser.has("first_name") ? aUser.getString("first_name") : "";
					String picture = aUser.has("picture") ? aUser.getString("picture") : "";
					String picture1 = aUser.has("picture1") ? aUser.getString("picture1") : "";
					String picture2 = aUser.has("picture2") ? aUser.getString("picture2") : "";
					String picture3 = aUser.has("picture3") ? aUser.getString("picture3") : "";
					String picture4 = aUser.has("picture4") ? aUser.getString("picture4") : "";
					String email = aUser.has("email") ? aUser.getString("email") : "";

					String birthday = aUser.has("birthday") ? aUser.getString("birthday") : "";
					String startDate = aUser.has("startDate") ? aUser.getString("startDate") : "";
					String endDate = aUser.has("endDate") ? aUser.getString("endDate") : "";
					String startDateSearch = aUser.has("startDateSearch") ? aUser.getString("startDateSearch") : "";
					String endDateSearch = aUser.has("endDateSearch") ? aUser.getString("endDateSearch") : "";
					String location = aUser.has("location") ? aUser.getString("location") : "";
					String search = aUser.has("search") ? aUser.getString("search"): "";
					String androidId = aUser.has("androidID") ? aUser.getString("androidID") : "";
					String iosId = aUser.has("iosID") ? aUser.getString("iosID") : "";
					String lat = aUser.has("lat") ? aUser.getString("lat") : "";
					String payableAndroid = aUser.has("payableAndroid") ? aUser.getString("payableAndroid") : "";
					int paytimeAndroid = aUser.has("paytimeAndroid") ? aUser.getInt("paytimeAndroid") : 0;
							String education = aUser.has("education") ? aUser.getString("education") : "";
					String work = aUser.has("work") ? aUser.getString("work") : "";
					String hobbies = aUser.has("hobbies") ? aUser.getString("hobbies") : "";
					String online = aUser.has("online") ? aUser.getString("online") : "";
					String genderFromServer = aUser.has("gender") ? aUser.getString("gender") : "";

					// True only for the exact value "male"; any other or missing gender gives
					// false.
					Boolean gender = genderFromServer.equals("male");

					// When a peer has a nested message object, its "message", "seen" and "time"
					// keys are required because getString throws otherwise; only recipient is
					// optional.
					String message = aUser.has("message") ? aUser.getJSONObject("message").getString("message") : "";
					String recipient = (aUser.has("message") == true && aUser.getJSONObject("message").has("recipient")) ? aUser.getJSONObject("message").getString("recipient") : "";
					String seenString = (aUser.has("message")) ? aUser.getJSONObject("message").getString("seen") : "";

					String time = (aUser.has("message") ? aUser.getJSONObject("message").getString("time") : "");
					// Peers without a message get seen as false.
					Boolean seen = seenString != "" ? Boolean.parseBoolean(seenString) : false;
					// True whenever the recipient differs from the peer's id, including an empty
					// recipient: for peer "p1", recipient "me" gives true and recipient "p1" gives
					// false.
					Boolean messageIsForMe = (recipient.equals(_id) == false);

					List<String> blockArr = new ArrayList<String>();
					if (aUser.has("block")) {
						JSONArray myBlock = aUser.getJSONArray("block");
						for (int i = 0; i < myBlock.length(); ++i)
							blockArr.add(myBlock.getString(i));
					}
					People mPeople = new People(_id, about, first_name, picture, picture1, picture2,
							picture3, picture4,email, birthday, education, work, hobbies, location, androidId, iosId,
							lat, search, startDate, endDate, startDateSearch, endDateSearch, blockArr, online, gender,payableAndroid,paytimeAndroid,context);
					mPeople.setMessage(message);
					mPeople.setMessageSeen(seen);
					mPeople.setMessageIsForMe(messageIsForMe);
					mPeople.setTime(time);


					// The user's own block list is read again for each peer, and the peer is
					// dropped when its _id appears in that list.
					Me me = new Me(getContext());
					List<String> myBlockList = me.loadMe().getBlock();
					Boolean isBlocked = false;
					for (int i =0; i < myBlockList.size(); ++i) {
						if (myBlockList.get(i).equals(_id)) {
							isBlocked =  true;
						}
					}
					if (isBlocked == false)
						the_list.add(mPeople);
				}
				// Descending by time parsed as int: times 200 and 100 put the 200 peer first. An
				// empty time (no message) counts as 0, so such peers come last.
				Collections.sort(the_list, new Comparator<People>() {
					@Override
					public int compare(People people1, People people2) {
						try {
							String time1 = people1.getTime();
							String time2 = people2.getTime();

							int first = time1.isEmpty() ? 0 : Integer.parseInt(time1);
							int second = time2.isEmpty() ? 0 : Integer.parseInt(time2);

							if (first > second)
								return -1;
							else if (first < second)
								return 1;
							else
								return 0;
						} catch (Exception e) {
							e.printStackTrace();
							// An unparseable time makes compare return 1, placing people1 after
							// people2.
							return 1;
						}
					}

				});
			} catch (JSONException e1) {
				e1.printStackTrace();
				// Every failure yields null, which onLoadFinished reports as a connection error.
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}


            return the_list;
        }

	}
	/**
	 * Posts the toast on the UI thread; if the fragment is detached, getActivity() returns null
	 * and the resulting exception is caught and logged.
	 */
	private void makeToast(final String message) {
    	try {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast errorToast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
					errorToast.show();
				}
			});
		} catch (Exception e) {
    		e.printStackTrace();
		}

	}

	@Override
    public void onPause() {
        super.onPause();
		// Replaces the layout manager with a new instance, so the old manager and its scroll
		// position are dropped.
		if (rv != null)
			rv.setLayoutManager(new LinearCustomManager(this.getActivity()));

		if (swipeLayout != null) {
			swipeLayout.setRefreshing(false);
			swipeLayout.destroyDrawingCache();
			swipeLayout.clearAnimation();
		}
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The socket is disconnected only here, not in onPause, so messages keep triggering
		// reloads while the fragment is paused.
		if (socket != null)
			socket.disconnect();
	}

}
