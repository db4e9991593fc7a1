/*
 * Shows one Twitter user list for one account and turns its buttons into actions: edit, delete,
 * subscribe, view members or subscribers, and add or remove members. The host must call setList_id
 * and setACCOUNT_NO before the view is created, because onCreateView uses both to look the list up
 * in local storage and to pick which buttons to show. The list data may come from that lookup or
 * later through setAskUserList, and only setData fills the counts and attaches click listeners.
 * Long-running work goes to background services, and the outcome comes back as bus events. Each
 * bus handler moves its UI work onto the main thread and keeps rescheduling itself while the
 * fragment has no activity.
 */
package dev.abhishek.blazeapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.widgets.Dialog;
import com.gc.materialdesign.widgets.ProgressDialog;
import com.nispok.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import dev.abhishek.blazeapp.AskBus;
import dev.abhishek.blazeapp.Constants;
import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;
import dev.abhishek.blazeapp.activities.AddListActivity;
import dev.abhishek.blazeapp.activities.UsersArrayActivity;
import dev.abhishek.blazeapp.database.AskUserList;
import dev.abhishek.blazeapp.database.TwitterListHandler;
import dev.abhishek.blazeapp.helpers.ColorScheme;
import dev.abhishek.blazeapp.helpers.TwitterHelper;
import dev.abhishek.blazeapp.ottoEvents.ListCreated;
import dev.abhishek.blazeapp.ottoEvents.ListOfUsersReceived;
import dev.abhishek.blazeapp.ottoEvents.UserListDeleteEvent;
import dev.abhishek.blazeapp.ottoEvents.UserListUpdated;
import dev.abhishek.blazeapp.services.TwitterUserService;
import dev.abhishek.blazeapp.services.TwitterUtilityService;

public class TwitterUserListProfile extends Fragment {

    boolean deleted = false;
    /**
     * Set in onAttach and cleared in onDetach. The bus handlers treat null as "not attached" and
     * retry later instead of touching the UI.
     */
    Activity activity;

    /**
     * Compared with the account number carried by update and delete events, so events for other
     * accounts are ignored. It stays 0 unless setACCOUNT_NO is called first.
     */
    int ACCOUNT_NO;

    Fragment fragment=this;
    /**
     * Shared by the delete, add-members and remove-members flows. listUpdated reads a non-null
     * value as a sign that this fragment started an operation that is still pending, and nulls it
     * after dismissing.
     */
    ProgressDialog dialog;
    TextView fullName;
    Button mem_count, sub_count, edit, delete, share, view_timeLine, subscribe, viewMembers, viewSubscribers, deleteMembers, addMembrsFollowers, addMembersFollowings;

    /**
     * Holds a list passed in before the view existed, so onCreateView can apply it later.
     */
    AskUserList askUserList;

    /**
     * Identifies the list for the storage lookup, for every launched activity and service, and for
     * filtering incoming events.
     */
    long list_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The preference is stored as a string and must parse as an integer, or parseInt throws.
        // Even values pick the light layout and odd values the dark one: "0" and "2" give light,
        // "1" gives dark.
        int layout_no = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(MyApp.getContext()).getString("tweet_layout", "0"));

        View view;

        if (layout_no % 2 == 0)
            view = inflater.inflate(R.layout.fragment_twitter_user_list_profile, container, false);
        else
            view = inflater.inflate(R.layout.fragment_twitter_user_list_profile_dark, container, false);

        mem_count = (Button) view.findViewById(R.id.user_list_member_count);
        sub_count = (Button) view.findViewById(R.id.user_list_subscriber_count);
        view_timeLine = (Button) view.findViewById(R.id.user_list_view_timeline);
        edit = (Button) view.findViewById(R.id.user_list_edit);
        share = (Button) view.findViewById(R.id.user_list_share);
        delete = (Button) view.findViewById(R.id.user_list_delete);
        fullName = (TextView) view.findViewById(R.id.user_list_name);
        subscribe = (Button) view.findViewById(R.id.user_list_subscribe);
        viewMembers = (Button) view.findViewById(R.id.user_list_show_members);
        viewSubscribers = (Button) view.findViewById(R.id.user_list_show_subscribers);
        deleteMembers = (Button) view.findViewById(R.id.user_list_delete_members);
        addMembrsFollowers = (Button) view.findViewById(R.id.user_list_add_members_followers);
        addMembersFollowings = (Button) view.findViewById(R.id.user_list_add_members_followings);

        // Hidden by default and shown only when the list is not stored locally for this account.
        subscribe.setVisibility(View.GONE);

        // A null result means the list is not stored for this account. Only Subscribe is offered
        // then. setData waits for the list that the activity fetches, so until then no button gets
        // a click listener and the counts are not filled in.
        AskUserList aul = TwitterListHandler.getHandler().getUserList(list_id, ACCOUNT_NO);

        if (aul == null) {
            subscribe.setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
            addMembersFollowings.setVisibility(View.GONE);
            addMembrsFollowers.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);
            deleteMembers.setVisibility(View.GONE);
            // Covers the case where setAskUserList ran before the view was inflated.
            if (askUserList != null)
                setData(askUserList);
        } else
            setData(aul);

        // A stored list whose owner screen name differs from the current account's user hides
        // every owner-only action and leaves Delete visible. For the owner's own list the layout's
        // default visibility stays, apart from Subscribe, which was hidden above.
        if (aul != null && !aul.getScreenName().equals(TwitterHelper.getNewInstance().getTwitterAskUser(MyApp.getContext(), ACCOUNT_NO).getScreenName())) {
            subscribe.setVisibility(View.GONE);
            delete.setVisibility(View.VISIBLE);
            addMembersFollowings.setVisibility(View.GONE);
            addMembrsFollowers.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);
            deleteMembers.setVisibility(View.GONE);
        }

        // Registered for the whole life of the view, so events can arrive before setData has run
        // or while the fragment is detached.
        AskBus.getInstance().register(this);

        return view;
    }

    /**
     * The mem_count check tells whether the views exist yet. If they don't, only the field is
     * stored and onCreateView uses it.
     */
    public void setAskUserList(AskUserList askUserList) {
        this.askUserList = askUserList;
        if (mem_count != null)
            setData(askUserList);
    }

    /**
     * Needs onCreateView to have run first, since it writes to the inflated views. A list set
     * earlier through setAskUserList is applied by onCreateView.
     */
    public void setData(final AskUserList aul) {

        // Each value gets a trailing space before it is shown. Every listener below is replaced on
        // each call, so calling setData again after an update is harmless.
        mem_count.setText(aul.getMemberCount() + " ");
        sub_count.setText(aul.getSubscriberCount() + " ");
        fullName.setText(aul.getFullName() + " ");

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is sent until the user accepts. Cancelling just closes the dialog.
                Dialog confirmDialog = new Dialog(activity, null, "Are you sure to delete this?");

                confirmDialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The service gets the id of the list object passed to setData, and the
                        // progress dialog stays up until the delete handler dismisses it.
                        TwitterUtilityService.startActionDeleteUserList(activity, ACCOUNT_NO, aul.getId());
                        dialog = new ProgressDialog(activity, "deleting", ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getHeader());
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                });

                confirmDialog.show();
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This intent uses the extra key ACCOUNT, while the user-list intents below use
                // ACCOUNT_NO, so the receiving activity must read that key.
                Intent intent = new Intent(activity, AddListActivity.class);
                intent.putExtra("id", list_id);
                intent.putExtra("edit", true);
                intent.putExtra("ACCOUNT", ACCOUNT_NO);
                activity.startActivity(intent);
            }
        });

        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(activity, "subscribing..", Toast.LENGTH_SHORT).show();
                // The result is expected back as a ListCreated event, which listCreated turns into
                // a success or failure snackbar.
                TwitterUtilityService.startActionSubscribeUserList(activity, ACCOUNT_NO, list_id);
            }
        });

        viewMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This and the next two listeners open the same activity and differ only in the
                // TYPE constant, which tells it whether to show members, show subscribers or pick
                // members to remove.
                Intent intent = new Intent(activity, UsersArrayActivity.class);
                intent.putExtra("ACCOUNT_NO", ACCOUNT_NO);
                intent.putExtra("TYPE", Constants.GET_LIST_MEMBERS);
                intent.putExtra("id", list_id);
                startActivity(intent);
            }
        });

        viewSubscribers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UsersArrayActivity.class);
                intent.putExtra("ACCOUNT_NO", ACCOUNT_NO);
                intent.putExtra("TYPE", Constants.GET_LIST_SUBSCRIBERS);
                intent.putExtra("id", list_id);
                startActivity(intent);
            }
        });

        deleteMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UsersArrayActivity.class);
                intent.putExtra("ACCOUNT_NO", ACCOUNT_NO);
                intent.putExtra("TYPE", Constants.DELETE_LIST_MEMBERS);
                intent.putExtra("id", list_id);
                startActivity(intent);
            }
        });

        addMembersFollowings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UsersArrayActivity.class);
                intent.putExtra("ACCOUNT_NO", ACCOUNT_NO);
                intent.putExtra("TYPE", Constants.CREATE_LIST_MEMBERS_FOLLOWINGS);
                intent.putExtra("id", list_id);
                // Both add-member actions use request code 20. Their TYPE values match the codes
                // that listOfusersReceived acts on.
                startActivityForResult(intent, 20);
            }
        });

        addMembrsFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UsersArrayActivity.class);
                intent.putExtra("ACCOUNT_NO", ACCOUNT_NO);
                intent.putExtra("TYPE", Constants.CREATE_LIST_MEMBERS_FOLLOWERS);
                intent.putExtra("id", list_id);
                startActivityForResult(intent, 20);
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // After this the bus handlers stop doing UI work directly and fall back to retrying every
        // 500 ms.
        activity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView.
        AskBus.getInstance().unregister(this);
    }

    @Subscribe
    public void listCreated(final ListCreated event) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A match needs both a successful event and the same list id. Events for other
                // lists are ignored without any message.
                if (event.isSuccessful() && event.getList().getId() == list_id)
                    Snackbar.with(activity).text("List Subscribed").show(activity);

                if (!event.isSuccessful() && event.getList() != null && event.getList().getId() == list_id)
                    Snackbar.with(activity).text("List Subscription Failed").show(activity);

            }
        };

        // While detached, the handler re-calls itself every 500 ms for as long as activity stays
        // null. The main looper is used so the snackbar is shown on the UI thread whichever thread
        // posted the event.
        if (activity != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        } else {
            // not attached yet, try again shortly
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listCreated(event);
                }
            }, 500);
        }
    }

    @Subscribe
    public void listOfusersReceived(final ListOfUsersReceived event) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // Only the add and remove codes start work. Any other code, such as
                // GET_LIST_MEMBERS, is ignored.
                if (event.getCode() == Constants.CREATE_LIST_MEMBERS_FOLLOWINGS || event.getCode() == Constants.CREATE_LIST_MEMBERS_FOLLOWERS) {

                    // getUserIds() must be non-null, because its size is read before the service
                    // starts.
                    Log.e("user size", event.getUserIds().size() + " is the size");
                    dialog = new ProgressDialog(activity, "Addding Users To list", ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getHeader());
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                    // The selected ids go to the user service together with the list id. The
                    // progress dialog shown just before stays up until listUpdated or delete
                    // dismisses it.
                    TwitterUserService.startActionAddUsersToList(activity, ACCOUNT_NO, event.getUserIds(), list_id);
                } else if (event.getCode() == Constants.DELETE_LIST_MEMBERS) {
                    Log.e("user size", event.getUserIds().size() + " is the size");
                    dialog = new ProgressDialog(activity, "Deleting users From List", ColorScheme.getInstance().getColorScheme(MyApp.getContext()).getHeader());
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                    TwitterUserService.startActionDeleteUsersFromList(activity, ACCOUNT_NO, event.getUserIds(), list_id);
                }


            }
        };

        if (activity != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listOfusersReceived(event);
                }
            }, 500);
        }
    }

    @Subscribe
    public void listUpdated(final UserListUpdated event) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // On success for this account and list, the dialog is closed and the local copy is
                // rebuilt from the event's list. setAskUserList then refreshes the counts and name
                // if the views exist.
                if (event.isOk() && event.getACCOUNT_NO() == ACCOUNT_NO && event.getUserList().getId() == list_id) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }


                    Snackbar.with(activity).text("List Updated.").show(activity);

                    setAskUserList(new AskUserList(event.getUserList().getFullName(), event.getUserList().getSlug(), event.getUserList().getId(), event.getUserList().getMemberCount(), event.getUserList().getSubscriberCount(), event.getUserList().isPublic(),
                            event.getUserList().getDescription(), event.getUserList().getUser().getScreenName()));
                }

                // Runs after the success branch. Because success nulls dialog, this branch only
                // fires for a matching event that was not ok while an operation was pending. A
                // failed event with no open dialog shows nothing.
                if (event.getACCOUNT_NO() == ACCOUNT_NO && event.getUserList().getId() == list_id && dialog != null) {
                    dialog.dismiss();
                    dialog = null;

                    Snackbar.with(activity).text("Failed to Update.").show(activity);

                }
            }
        };

        if (activity != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listUpdated(event);
                }
            }, 500);
        }
    }

    @Subscribe
    public void delete(final UserListDeleteEvent event) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // The dialog is dismissed without being nulled, so listUpdated can later see it as
                // still pending.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };

        if (activity != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    delete(event);
                }
            }, 500);
        }

        // While detached, the retry posted above covers this event, so the outcome messages wait
        // for that later call.
        if (activity == null)
            return;

        // Matches on account number only, not list id. On success the snackbar shows after 500 ms
        // and the activity is finished after 1500 ms, so the message is visible before the screen
        // closes.
        if (event.isDone() && event.getACCOUNT_NO() == ACCOUNT_NO && activity != null) {
            Handler handler = new Handler(Looper.getMainLooper());

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Snackbar.with(activity).text("Deleted Successfully").show(activity);
                }
            }, 500);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            }, 1500);

        } else {
            // Any event that is not done, or that belongs to another account, lands here and shows
            // the failure message.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Snackbar.with(activity).text("Failed to delete").show(activity);
                }
            }, 500);
        }
    }

    /**
     * Must be called before the view is created, because onCreateView's storage lookup reads
     * list_id.
     */
    public void setList_id(long list_id) {
        this.list_id = list_id;
    }

    public void setACCOUNT_NO(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
    }
}
