/*
 * Runs one group chat screen on Firebase Realtime Database and Storage. On creation it reads the
 * group id, name and category from the intent, decides whether the user may post, loads the newest
 * page of messages and keeps a child listener on the message board, so additions, edits and
 * removals update messagesBeanList and the adapter. Scrolling to the top fetches older pages,
 * which fetchDataByOld merges in front. Sending builds a message map, optionally adds link preview
 * data, pushes it under groups/<id>/msgboard, then marks subscribed users unread and posts push
 * notifications to the device tokens stored under the user's package id. Captured photos and
 * videos are uploaded to Storage first and sent as their download URL, with the storage path kept
 * so deleting the message can also delete the file.
 */
package com.dorlavik.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.dorlavik.app.adapter.GroupChatAdapter;
import com.dorlavik.app.alerts.AlertEditMsg;
import com.dorlavik.app.beans.DeviceUserBean;
import com.dorlavik.app.beans.MessagesBean;
import com.dorlavik.app.beans.UsersBean;
import com.dorlavik.app.camera.KishanCamera;
import com.dorlavik.app.camera.manager.CameraOutputModel;
import com.dorlavik.app.enums.BtnEvents;
import com.dorlavik.app.enums.MessageType;
import com.dorlavik.app.interfaces.BtnClickEditMesssage;
import com.dorlavik.app.interfaces.isLongPressMessage;
import com.dorlavik.app.interfaces.isReplyClick;
import com.dorlavik.app.utils.ApplicationGlobles;
import com.dorlavik.app.utils.Constant;
import com.dorlavik.app.utils.Helper;
import com.dorlavik.app.utils.LinkMetaData;
import com.dorlavik.app.utils.MySharedPreferencesData;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and implements isReplyClick and isLongPressMessage,
 * whose methods onClickedReplyBtn and onActionOpen are below. The activity itself is passed to
 * GroupChatAdapter for both callbacks when the adapter is created.
 */
public class GroupChatActivity extends AppCompatActivity implements View.OnClickListener, isReplyClick, isLongPressMessage {

    //FireBase Database ref
    private FirebaseDatabase database;
    /**
     * Shared scratch reference. sendMessage, sendReplyMessage, checkLanguageAndMarkAsUnread,
     * retrieveChat, setGroupMuteOrUnMute and the edit and delete handlers each point it at a new
     * path before using it, so at any moment it holds whatever path the last of those calls set.
     */
    DatabaseReference myRef;
    MySharedPreferencesData mySharedPreferencesData;
    /**
     * Root of the default Storage bucket. uploadImage, uploadVideo and deleteMedia all resolve
     * child paths from it.
     */
    StorageReference storageReference;
    FirebaseStorage storage;

    //UI
    RecyclerView messageRecyclerView;
    GroupChatAdapter groupChatAdapter;
    AppCompatEditText messageEditText;
    AppCompatImageView sendButton, imgAddImages, imgMore, imgBtnSendImage, imgBack, imgBackPreview, imgImagePreview;
    AppCompatTextView txtGroupName, txtBack, txtBackPreview;
    SwipeRefreshLayout swipeRefresh;
    LinearLayoutManager mLayoutManager;
    RelativeLayout relCanMessage, relCantMessage, relLoader;

    //Global Usage Variable
    String groupId = "", categoryId = "", groupName, lastDate = "", lastDateBulk = "";
    /**
     * Read only by the imgBtnSendImage branch of onClick, which uploads it when it is non-null.
     */
    File fileImage;
    /**
     * getGroupLanguage appends the entries of groupinfo/languages here on every call and never
     * clears the list first.
     */
    List<String> groupLanguage = new ArrayList<>();
    AppBarLayout appBarLayout;
    private String mCurrentPhotoPath;
    /**
     * Holds every user under the users node except the current one, filled once by fetchDataUsers.
     * Sends mark users unread and send notifications only when this list is non-empty, so a
     * message sent before the list loads triggers neither.
     */
    List<UsersBean> usersBeanList = new ArrayList<>();

    //reply element
    private RelativeLayout relReply, imgVideoReplyLayout;
    private ImageView imgImageReply, imgVideoReply, imgCloseReply;

    private TextView txtReplyUserName, txtReplyText;
    private LinearLayout relReplyVideo,relReplyImage;
    /**
     * Reply draft. onClickedReplyBtn fills these fields, and sending a reply or closing the reply
     * bar clears them. rp_text is the replied message's text, which for image and video messages
     * is their download URL.
     */
    Boolean rp_isReplying = false, rp_was_image = false, rp_was_video = false;
    String rp_username = "", rp_user_color = "", rp_text = "";

    /**
     * Starts false. getMutedGroup sets it when groupId appears in the user's mutedGroups, and the
     * mute entry of the more menu flips it.
     */
    Boolean isThisGroupMuted = false;
    /**
     * Group description shown by showGroupDetail. It stays null until getGroupDetail answers and
     * becomes an empty string when no description is stored.
     */
    String groupInfo;
    View viewCheck;

    //Permissions needed for capturing media
    String PERMISSIONS[] = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up every view by id and would
        // otherwise get nulls.
        setContentView(R.layout.activity_group_chat);
        init();
    }

    // This method initialize all components of the UI.
    private void init() {
        // Database and storage handles are fetched first because every reader started at the end
        // of init depends on them.
        database = FirebaseDatabase.getInstance();

        //get firebase storage reference
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        mySharedPreferencesData = new MySharedPreferencesData(this);
        imgImagePreview = findViewById(R.id.imgImagePreview);
        appBarLayout = findViewById(R.id.appBarLayout);
        viewCheck = findViewById(R.id.viewCheck);
        messageRecyclerView = findViewById(R.id.messageRecyclerView);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        relCanMessage = findViewById(R.id.relCanMessage);
        relCantMessage = findViewById(R.id.relCantMessage);
        relLoader = findViewById(R.id.relLoader);
        imgBack = findViewById(R.id.imgBack);
        imgBackPreview = findViewById(R.id.imgBackPreview);
        imgBtnSendImage = findViewById(R.id.imgBtnSendImage);
        sendButton = findViewById(R.id.sendButton);
        imgMore = findViewById(R.id.imgMore);
        imgAddImages = findViewById(R.id.imgAddImages);
        txtBack = findViewById(R.id.txtBack);
        txtBackPreview = findViewById(R.id.txtBackPreview);
        txtGroupName = findViewById(R.id.txtGroupName);
        messageEditText = findViewById(R.id.messageEditText);

        //reply_element
        relReply = findViewById(R.id.relReply);
        txtReplyUserName = findViewById(R.id.txtReplyUserName);
        txtReplyText = findViewById(R.id.txtReplyText);
        relReplyImage = findViewById(R.id.relReplyImage);
        relReplyVideo = findViewById(R.id.relReplyVideo);
        imgImageReply = findViewById(R.id.imgImageReply);
        imgVideoReplyLayout = findViewById(R.id.imgVideoReplyLayout);
        imgVideoReply = findViewById(R.id.imgVideoReply);
        imgCloseReply = findViewById(R.id.imgCloseReply);

        // The intent must carry group_name, groupId and categoryId. A missing value would be
        // concatenated as the text "null" into the header and into every database path.
        groupName = getIntent().getStringExtra("group_name");
        txtGroupName.setText(getString(R.string.hash) + groupName);
        groupId = getIntent().getStringExtra("groupId");
        categoryId = getIntent().getStringExtra("categoryId");
        // Records which chat is showing, so other parts of the app can see it. onPause clears
        // isChatScreenOpen, and onResume and onRestart set it again.
        Constant.idIfChatScreenOpen = "" + groupId;
        Constant.isChatScreenOpen = true;

        imgBack.setOnClickListener(this);
        imgBackPreview.setOnClickListener(this);
        txtBack.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        imgMore.setOnClickListener(this);
        imgAddImages.setOnClickListener(this);
        txtBackPreview.setOnClickListener(this);
        imgBtnSendImage.setOnClickListener(this);
        imgCloseReply.setOnClickListener(this);

        // Clears the tray and the stored notification list before anything loads, so opening the
        // chat dismisses notifications that were already posted.
        clearAllNotification();

        // These calls each start an independent asynchronous read, and their listeners run
        // whenever the data arrives. None of them may assume another has finished; for example, a
        // send right after opening can happen before usersBeanList is loaded.
        checkIfGroupIsPublic();
        getMutedGroup();
        markGroupAllMessageAsRead();
        getGroupLanguage();
        // With null, retrieveChat loads the newest page and attaches the live listener. The scroll
        // listener later calls it with a push key to page backwards.
        retrieveChat(null);
        retrieveAllRelatedUsersList();
        getGroupLanguage();
        getGroupDetail();
        // The scroll listener reads mLayoutManager, which fetchData creates together with the
        // adapter when the first message arrives.
        addRecyclerViewScroll();

        // These colours only affect the spinner that retrieveChat shows while an older page loads.
        swipeRefresh.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_purple,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }


    /**
     * Sampled from the layout manager on every scroll callback. Only mFirstVisibleItemPosition
     * drives paging; the other two are only logged.
     */
    int mTotalItemCount = 0,
            mLastVisibleItemPosition = 0,
            mFirstVisibleItemPosition = 0;

    /**
     * Gate for paging. It starts true, so nothing pages until fetchData or fetchDataByOld first
     * sets it false. It is set true while a page request is in flight and stays true after an
     * empty or already-known page, which stops further requests.
     */
    boolean mIsLoading = true;

    // Add OnScrollListener in recyclerview; older messages are loaded once the top is reached
    private void addRecyclerViewScroll() {
        // On each scroll tick, if no load is running and row 0 is visible, the next older page is
        // requested with the adapter's getLastItemId as the end key.
        messageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                mTotalItemCount = mLayoutManager.getItemCount();
                mLastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
                mFirstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                Log.e("scroll_mIsLoading", mIsLoading + "<");
                Log.e("scroll_mTotalItemCount", "" + mTotalItemCount + "<");
                Log.e("scroll_mLastV", "" + mLastVisibleItemPosition + "<");
                Log.e("scroll_mFirstV", "" + mFirstVisibleItemPosition + "<");
                // Setting the flag before the request keeps the repeated scroll ticks that arrive
                // while the list sits at the top from firing duplicate page requests.
                if (!mIsLoading && mFirstVisibleItemPosition == 0) {
                    mIsLoading = true;
                    retrieveChat(groupChatAdapter.getLastItemId());
                }
            }
        });
    }

    //method to clear all messages from notification tray
    private void clearAllNotification() {
        try {
            // Resets the stored notification list to an empty JSON array and cancels every
            // notification this app has posted. Opening any chat therefore clears the whole tray,
            // not only this group's entries.
            mySharedPreferencesData.setOldNotifications("[]");
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {
            Log.e("error", e.toString(), e);
        }
    }

    //method to mark this group all unread message as read
    private void markGroupAllMessageAsRead() {
        // The group's unread node holds an array of user ids. Gson turns the snapshot back into
        // JSON and the first index holding this user's id is deleted. A missing node becomes the
        // JSON text null, which the JSONArray constructor rejects; that failure is only logged.
        database.getReference("group_category/" + categoryId + "/groups/" + groupId + "/unread/").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Object messagesJsonObject = dataSnapshot.getValue();
                try {
                    JSONArray jsonArray = new JSONArray(new Gson().toJson(messagesJsonObject));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (jsonArray.getString(i).equals(mySharedPreferencesData.getUserID())) {
                            // Deletes just that one child. checkLanguageAndMarkAsUnread rewrites
                            // the whole node on the next send, so the entry comes back for the
                            // next message.
                            database.getReference("group_category/" + categoryId + "/groups/" + groupId + "/unread/" + i).removeValue();
                            break;
                        }
                    }
                } catch (Exception ee) {
                    Log.e("error", ee.toString() + "<<<");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    //get all muted group from current user profile
    private void getMutedGroup() {
        // Reads the user's mutedGroups array once, caches a copy in preferences for
        // setGroupMuteOrUnMute, and sets isThisGroupMuted if groupId is one of the entries.
        database.getReference("users/" + mySharedPreferencesData.getUserID() + "/mutedGroups").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Object messagesJsonObject = dataSnapshot.getValue();
                try {
                    JSONArray jsonArray = new JSONArray(new Gson().toJson(messagesJsonObject));
                    String s = "" + jsonArray.toString();
                    // Removes "null," fragments, so holes that Gson writes as null entries are not
                    // kept in the cached string. For example [null,"g1"] is stored as ["g1"].
                    s = s.replaceAll("null,", "");
                    mySharedPreferencesData.setMutedGroups(s);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (jsonArray.getString(i).equals(groupId)) {
                            isThisGroupMuted = true;
                            break;
                        }
                    }
                } catch (Exception ee) {
                    Log.e("error", ee.toString() + "<<<");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    //check if the group is public
    private void checkIfGroupIsPublic() {
        ValueEventListener isGroupPublicListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Only a stored boolean true opens the composer directly. False, a missing value
                // or any non-boolean value falls through to the admin check.
                if (Boolean.TRUE.equals(dataSnapshot.getValue())) {
                    relCanMessage.setVisibility(View.VISIBLE);
                    relCantMessage.setVisibility(View.GONE);
                } else {
                    //check if user has admin right
                    checkIfUserHaveAdminRights();
                }
            }

            // A cancelled read hides the composer and shows the cannot-message panel. Posting is
            // then blocked until the screen is reopened.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                //error getting group detail
                relCanMessage.setVisibility(View.GONE);
                relCantMessage.setVisibility(View.VISIBLE);
            }
        };
        database.getReference("groups/" + groupId + "/groupinfo/isPublic").addListenerForSingleValueEvent(isGroupPublicListener);
    }

    //check if user has permission to send message in this group
    private void checkIfUserHaveAdminRights() {
        // Shows the composer only when the user's id equals one of the entries under adminUsers. A
        // missing node or a parse failure leaves haveRights false, so the cannot-message panel is
        // shown.
        ValueEventListener isGroupPublicListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Object messagesJsonObject = dataSnapshot.getValue();
                boolean haveRights = false;
                try {
                    JSONArray jsonArray = new JSONArray(new Gson().toJson(messagesJsonObject));
                    Log.e("jsoArray", jsonArray.toString() + "");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // get(i).equals compares the raw array element with the id string, so only
                        // string entries equal to the user id grant rights.
                        if (jsonArray.get(i).equals(mySharedPreferencesData.getUserID())) {
                            relCanMessage.setVisibility(View.VISIBLE);
                            relCantMessage.setVisibility(View.GONE);
                            haveRights = true;
                            break;
                        }
                    }
                } catch (Exception ee) {
                }
                if (!haveRights) {
                    relCanMessage.setVisibility(View.GONE);
                    relCantMessage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                //error getting group detail
                relCanMessage.setVisibility(View.GONE);
                relCantMessage.setVisibility(View.VISIBLE);
            }
        };
        database.getReference("groups/" + groupId + "/groupinfo/adminUsers").addListenerForSingleValueEvent(isGroupPublicListener);
    }

    //get group allowed language
    private void getGroupLanguage() {
        // Converts the languages value to JSON and appends each entry as a string. A missing node
        // makes the constructor throw, and that is ignored, leaving the list unchanged.
        ValueEventListener listenerGroupLanguage = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Object messagesJsonObject = dataSnapshot.getValue();
                String groupInfoJson = new Gson().toJson(messagesJsonObject);
                try {
                    JSONArray jsonArray = new JSONArray(groupInfoJson);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        groupLanguage.add(jsonArray.getString(i));
                    }
                } catch (Exception ee) {
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };
        database.getReference("groups/" + groupId + "/groupinfo/languages").addListenerForSingleValueEvent(listenerGroupLanguage);
    }

    //get group description
    private void getGroupDetail() {
        // Keeps the description's toString. A missing description yields a null value whose
        // toString throws, and the catch turns that into an empty groupInfo.
        ValueEventListener listenerGroupLanguage = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Object messagesJsonObject = dataSnapshot.getValue();
                try {
                    groupInfo = "" + messagesJsonObject.toString();
                } catch (Exception ee) {
                    groupInfo = "";
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };
        database.getReference("groups/" + groupId + "/groupinfo/description").addListenerForSingleValueEvent(listenerGroupLanguage);
    }

    /**
     * here start of code to send group message
     **/
    private void sendMessage(String text, Boolean IsReply, Boolean IsImage, Boolean IsVideo, String mediaPath) {
        //Check internet connection
        if (ApplicationGlobles.isConnectingToInternet(GroupChatActivity.this)) {
            //clear message edit text
            messageEditText.setText("");

            //Constructing the message node
            myRef = database.getReference("groups/" + groupId + "/msgboard");
            // The board reference is also kept in a local, because the link preview callbacks push
            // later, and by then the myRef field may point at another path.
            DatabaseReference msgBoardRef = myRef;

            // fetchData and fetchDataByOld require the color, initial, groupid, message, sentby,
            // timestamp and username keys and skip a message that lacks any of them. The flag and
            // metadata keys fall back to defaults when absent.
            Map actualmsg = new HashMap();
            actualmsg.put("color", mySharedPreferencesData.getColor());
            actualmsg.put("displayName", mySharedPreferencesData.getDisplayName());
            actualmsg.put("groupid", groupId);
            actualmsg.put("initial", mySharedPreferencesData.getInitial());
            actualmsg.put("isReply", IsReply);
            actualmsg.put("is_image", IsImage);
            actualmsg.put("isVideo", IsVideo);
            actualmsg.put("message", text);
            actualmsg.put("sentby", mySharedPreferencesData.getUserID());
            // Device clock in milliseconds. This value, not the push key, decides the display
            // order in fetchData, and it is also the source of each message's date and time
            // labels.
            actualmsg.put("timestamp", System.currentTimeMillis());
            actualmsg.put("username", mySharedPreferencesData.getUserName());

            // Media messages store the Storage path as well as the URL held in message.
            // deleteMedia needs that path to remove the file when the message is deleted.
            if (IsImage || IsVideo)
                actualmsg.put("mediaPath", mediaPath);

            // Only the first link found is previewed. Image and video messages carry their
            // download URL as text, so they also go through the preview lookup before being
            // pushed.
            String[] metaData = extractLinks(text);
            if (metaData.length > 0) {
                LinkMetaData linkMetaData = new LinkMetaData();
                linkMetaData.url(metaData[0]);
                linkMetaData.setMetaDataListener(new LinkMetaData.Listener() {
                    @Override
                    public void onResponse(LinkMetaData.Model model) {
                        String image = "", title = "", description = "", url = "";
                        boolean hasLinkData = false;
                        try {
                            // The preview image is kept only when it ends in .png, .jpg or .jpeg,
                            // in all lower or all upper case. An image ending in .JPG is kept,
                            // while one ending in .webp, or with a query string after the
                            // extension, leaves image as an empty string. Title, description and
                            // url are copied as returned.
                            if (model.getImage().length() > 0 && (model.getImage().endsWith(".png") || model.getImage().endsWith(".PNG") || model.getImage().endsWith(".jpg") || model.getImage().endsWith(".JPG") || model.getImage().endsWith(".JPEG") || model.getImage().endsWith(".jpeg"))) {
                                image = model.getImage();
                            }
                            title = model.getTitle();
                            description = model.getDescription();
                            url = model.getUrl();
                            // hasLinkData stays false if any getter throws, for example when the
                            // model's image is null and length() fails. The message is then sent
                            // with isMetaData false.
                            hasLinkData = true;
                        } catch (Exception ee) {

                        }
                        if (hasLinkData) {
                            actualmsg.put("isMetaData", true);
                            actualmsg.put("metaDataImage", image);
                            actualmsg.put("metaDataTitle", title);
                            actualmsg.put("metaDataDesc", description);
                            actualmsg.put("metaDataUrl", url);
                        } else {
                            actualmsg.put("isMetaData", false);
                        }
                        //Push chat to database
                        msgBoardRef.push().setValue(actualmsg).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // Unread marks and notifications run only when usersBeanList is
                                // non-empty. The message type picks the notification text: image
                                // and video messages are announced with a fixed string instead of
                                // their URL.
                                if (usersBeanList.size() > 0) {
                                    checkLanguageAndMarkAsUnread();
                                    if (IsImage) {
                                        //call fcm for group image
                                        getRelatedFCMIds(text, MessageType.IMAGE);
                                    } else if (IsVideo) {
                                        //call fcm for group video
                                        getRelatedFCMIds(text, MessageType.VIDEO);
                                    } else {
                                        //call fcm for group text
                                        getRelatedFCMIds(text, MessageType.TEXT);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String message) {
                        // A failed preview lookup still sends the message, without preview fields.
                        actualmsg.put("isMetaData", false);
                        //Push chat to database
                        msgBoardRef.push().setValue(actualmsg).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (usersBeanList.size() > 0) {
                                    checkLanguageAndMarkAsUnread();
                                    if (IsImage) {
                                        //call fcm for group image
                                        getRelatedFCMIds(text, MessageType.IMAGE);
                                    } else if (IsVideo) {
                                        //call fcm for group video
                                        getRelatedFCMIds(text, MessageType.VIDEO);
                                    } else {
                                        //call fcm for group text
                                        getRelatedFCMIds(text, MessageType.TEXT);
                                    }
                                }
                            }
                        });
                    }
                });
            } else {
                // Text without links skips the lookup and is pushed at once through the myRef
                // field set a few lines above.
                actualmsg.put("isMetaData", false);
                //Push chat to database
                myRef.push().setValue(actualmsg).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (usersBeanList.size() > 0) {
                            checkLanguageAndMarkAsUnread();
                            if (IsImage) {
                                //call fcm for group image
                                getRelatedFCMIds(text, MessageType.IMAGE);
                            } else if (IsVideo) {
                                //call fcm for group video
                                getRelatedFCMIds(text, MessageType.VIDEO);
                            } else {
                                //call fcm for group text
                                getRelatedFCMIds(text, MessageType.TEXT);
                            }
                        }
                    }
                });
            }
        } else {
            // Without a connection the typed text is left in the box and nothing is written.
            Helper.toast(GroupChatActivity.this, "" + getString(R.string.check_connection), false);
        }
    }

    String[] extractLinks(String text) {
        List<String> links = new ArrayList<String>();
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find()) {
            String url = m.group();
            if (url.startsWith("http://")) {
                links.add(url);
            } else if (url.startsWith("https://")) {
                links.add(url);
            } else {
                links.add("http://" + url);
            }
        }

        return links.toArray(new String[links.size()]);
    }

    //Method to get All data on all user at time of room opening
    private void retrieveAllRelatedUsersList() {
        // Reads the entire users node once. If the read is cancelled, usersBeanList stays empty,
        // which turns off unread marking and notifications for every send from this screen.
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                fetchDataUsers(dataSnapshot);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        database.getReference("users").addListenerForSingleValueEvent(valueEventListener);
    }

    //method to get All data on all user at time of room opening
    private void fetchDataUsers(DataSnapshot dataSnapshot) {
        // Each user child must have color, displayName, email, language and uid as strings, or it
        // is skipped. The subscriber flag is read from roles.subscriber, then from
        // role.subscriber, and is false if neither exists.
        Object messagesJsonObject = dataSnapshot.getValue();
        String messageJsonString = new Gson().toJson(messagesJsonObject);

        try {
            JSONObject jsonObject = new JSONObject(messageJsonString);
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    JSONObject value = jsonObject.getJSONObject(key);

                    UsersBean usersBean = new UsersBean();
                    usersBean.setColor(value.getString("color"));
                    usersBean.setDisplayName(value.getString("displayName"));
                    usersBean.setEmail(value.getString("email"));
                    usersBean.setLanguage(value.getString("language"));
                    usersBean.setUid(value.getString("uid"));

                    try {
                        usersBean.setSubscriber(value.getJSONObject("roles").getBoolean("subscriber"));
                    } catch (Exception ee) {
                        try {
                            usersBean.setSubscriber(value.getJSONObject("role").getBoolean("subscriber"));
                        } catch (Exception ef) {
                            usersBean.setSubscriber(false);
                        }
                    }

                    // The current user is left out, so a sender is never marked unread for their
                    // own message and is not counted among subscribers.
                    if (!usersBean.getUid().equals(mySharedPreferencesData.getUserID()))
                        usersBeanList.add(usersBean);
                } catch (JSONException e) {
                }
            }
        } catch (Exception error) {

        }
    }

    //Mark the group as unread for all subscribed users and update its last timestamp
    private void checkLanguageAndMarkAsUnread() {
        //add user id as unread user for group message
        Map unReadMap = new HashMap();
        // Builds a map keyed "0", "1", ... from subscribed users, so Firebase stores it as an
        // array, and replaces the whole unread node with it. For example, subscribers u1 and u3
        // give {"0":u1,"1":u3}. Using the running map size as the key keeps the keys contiguous
        // when non-subscribers are skipped.
        for (UsersBean usersBean : usersBeanList) {
            if (usersBean.getSubscriber())
                unReadMap.put("" + unReadMap.size(), usersBean.getUid());
        }

        // With no subscribers the existing unread node is left as it is rather than cleared.
        if (unReadMap.size() > 0) {
            myRef = database.getReference("group_category/" + categoryId + "/groups/" + groupId + "/unread");
            myRef.setValue(unReadMap);
        }

        // lasttimestamp is always set from the device clock at the time of the follow-up, not from
        // the message's own timestamp.
        long tsLong = System.currentTimeMillis();
        myRef = database.getReference("group_category/" + categoryId + "/groups/" + groupId + "/lasttimestamp");
        myRef.setValue(tsLong);
    }

    /**
     * here start of code to Retrieve group message
     **/
    Query query, liveQuery;
    /**
     * query is the query most recently built by retrieveChat. liveQuery and liveListener remember
     * the single child listener that was attached, so onDestroy can detach exactly that one.
     */
    ChildEventListener chatListener, liveListener;
    /**
     * Page size for both the initial window and each older page. onActionOpen also uses it to
     * decide which deletions it removes from the list itself.
     */
    final private int LOAD_ITEM_IN_ONCE = 15;
    ValueEventListener moreChatListener;

    /**
     * With null, retrieveChat targets the last 15 messages. With a key, it targets up to 15
     * messages ordered by push key and ending at that key, inclusive; push keys sort in creation
     * order, so this is the page just before the key. A single read of the board first decides
     * between the live listener, a one-off page read and the empty-board path.
     */
    public void retrieveChat(String lastKeyId) {
        if (lastKeyId == null) {
            relLoader.setVisibility(View.VISIBLE);
            query = FirebaseDatabase.getInstance().getReference("groups/" + groupId + "/msgboard").limitToLast(LOAD_ITEM_IN_ONCE);
        } else {
            swipeRefresh.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(true);
            query = FirebaseDatabase.getInstance().getReference("groups/" + groupId + "/msgboard")
                    .orderByKey().endAt(lastKeyId).limitToLast(LOAD_ITEM_IN_ONCE);
        }
        // Both listener objects are rebuilt on every call. A child listener that is already
        // attached keeps the instance it was registered with.
        initLiveChildListenerGetNewMessages();
        initMoreChatLoadListener();

        myRef = database.getReference("groups/" + groupId + "/msgboard");
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChildren()) {
                    if (lastKeyId == null) {
                        // A child listener on limitToLast(15) first delivers the 15 newest
                        // messages as separate onChildAdded calls, then each new message. When a
                        // newer message enters the window, the oldest one in the window gets
                        // onChildRemoved, which the removal handler checks against the stored
                        // data.
                        liveQuery = query;
                        liveListener = query.addChildEventListener(chatListener);
                    } else {
                        // Paging uses a one-off read, so older pages are merged once and never
                        // receive live updates.
                        query.addListenerForSingleValueEvent(moreChatListener);
                    }
                } else {
                    // With an empty board the loader is hidden at once, since no onChildAdded will
                    // arrive to hide it.
                    relLoader.setVisibility(View.GONE);
                    //no messages yet: wait for the board to change, then listen for new messages
                    ValueEventListener valueEventListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // Detaches itself on its first callback, so the child listener is
                            // attached only once. This listener covers the whole board with no
                            // limit.
                            myRef.removeEventListener(this);
                            liveQuery = myRef;
                            liveListener = myRef.addChildEventListener(chatListener);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    };
                    myRef.addValueEventListener(valueEventListener);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled check only hides the loader; no listener is attached, so the screen
                // shows no messages.
                relLoader.setVisibility(View.GONE);
            }
        });
    }

    //Initialize listener to set callback on load more chats
    private void initMoreChatLoadListener() {
        // Every older page goes through fetchDataByOld, which also hides the swipe spinner.
        moreChatListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                fetchDataByOld(dataSnapshot);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On failure the spinner is hidden but mIsLoading stays true, so the scroll
                // listener does not ask for another page.
                swipeRefresh.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
            }
        };
    }

    //Initialize listener to set callback on listening new messages
    private void initLiveChildListenerGetNewMessages() {
        chatListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Every addition, including the first 15, goes through fetchData, which ignores
                // push keys already in the list.
                fetchData(dataSnapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // Finds the row by push key and copies only the new message text into it. Other
                // changed fields, such as preview data, are not applied to the shown row.
                for (int index = 0; index < messagesBeanList.size(); index++) {
                    if (messagesBeanList.get(index).getMessage_id().equals(dataSnapshot.getKey())) {
                        try {
                            JSONObject value = new JSONObject(new Gson().toJson(dataSnapshot.getValue()));
                            messagesBeanList.get(index).setMessage(value.getString("message"));
                            groupChatAdapter.notifyItemChanged(index);
                        } catch (Exception ee) {

                        }
                        break;
                    }
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                //a message that only dropped out of the last-messages window is still stored: it stays on screen
                database.getReference("groups/" + groupId + "/msgboard/" + dataSnapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot stored) {
                        if (stored.getValue() != null) return;
                        // If the removed row carries its day's date header and the next row is on
                        // the same day, the header moves to that row. For example, [A (shows
                        // date), B] of one day becomes [B (shows date)].
                        boolean dateRemoved = false;
                        for (int index = 0; index < messagesBeanList.size(); index++) {
                            if (messagesBeanList.get(index).getMessage_id().equals(dataSnapshot.getKey())) {
                                try {
                                    if (messagesBeanList.get(index).isShowDate()) {
                                        if (messagesBeanList.size() > index + 1) {
                                            if (messagesBeanList.get(index).getDate().equals(messagesBeanList.get(index + 1).getDate())) {
                                                messagesBeanList.get(index + 1).setShowDate(true);
                                                if (messagesBeanList.size() == index + 1)
                                                    dateRemoved = true;
                                            }
                                        } else {
                                            dateRemoved = true;
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("error", e.toString(), e);
                                }
                                // Removing shifts later rows up. notifyItemRangeChanged rebinds
                                // from that index to the end so the shifted rows refresh their
                                // positions.
                                messagesBeanList.remove(index);
                                groupChatAdapter.notifyItemRemoved(index);
                                groupChatAdapter.notifyItemRangeChanged(index, messagesBeanList.size());

                                try {
                                    groupChatAdapter.notifyItemChanged(index);
                                } catch (Exception ee) {
                                }

                                break;
                            }
                        }
                        // Clearing lastDate makes the next getIsShowDate call treat its day as
                        // new.
                        if (dateRemoved) {
                            try {
                                lastDate = "";
                            } catch (Exception ff) {
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled live query clears every loading indicator and re-enables paging.
                relLoader.setVisibility(View.GONE);
                swipeRefresh.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                mIsLoading = false;
            }
        };
    }

    //method call when user fetch old message data
    @SuppressLint("StaticFieldLeak")
    private void fetchDataByOld(DataSnapshot dataSnapshot) {
        // Parses a page snapshot, which is a map from push key to message, into beans. The JSON
        // object's key order is not guaranteed, which is why the list is sorted by timestamp
        // below.
        Object messagesJsonObject = dataSnapshot.getValue();
        String messageJsonString = new Gson().toJson(messagesJsonObject);
        Log.e("message_old", "" + messageJsonString + "<<<");
        List<MessagesBean> messagesBeanArrayList = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(messageJsonString);
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    JSONObject value = jsonObject.getJSONObject(key);

                    MessagesBean messagesBean = new MessagesBean();
                    messagesBean.setMessage_id("" + key);
                    messagesBean.setColor(value.getString("color"));
                    messagesBean.setInitial(value.getString("initial"));
                    messagesBean.setGroupId(value.getString("groupid"));
                    // Optional fields fall back to false or an empty string, with the replied user
                    // colour defaulting to "#000". Messages written without replies, media or
                    // previews therefore still parse; the string fields read after this block are
                    // the required ones.
                    try {
                        messagesBean.setImage(value.getBoolean("is_image"));
                    } catch (Exception ee) {
                        messagesBean.setImage(false);
                    }
                    try {
                        messagesBean.setVideo(value.getBoolean("isVideo"));
                    } catch (Exception ee) {
                        messagesBean.setVideo(false);
                    }
                    //set isReplyOfMsgImg
                    try {
                        messagesBean.setReplyOfMsgImage(value.getBoolean("isReplyOfMsgImg"));
                    } catch (Exception ee) {
                        messagesBean.setReplyOfMsgImage(false);
                    }
                    //set isReplyOfMsgVideo
                    try {
                        messagesBean.setReplyOfMsgVideo(value.getBoolean("isReplyOfMsgVideo"));
                    } catch (Exception ee) {
                        messagesBean.setReplyOfMsgVideo(false);
                    }
                    //set repliedMsgUsrColor
                    try {
                        messagesBean.setRepliedMsgUsrColor(value.getString("repliedMsgUsrColor"));
                    } catch (Exception ee) {
                        messagesBean.setRepliedMsgUsrColor("#000");
                    }
                    //set repliedMsgUsrMsg
                    try {
                        messagesBean.setRepliedMsgUsrMsg(value.getString("repliedMsgUsrMsg"));
                    } catch (Exception ee) {
                        messagesBean.setRepliedMsgUsrMsg("");
                    }
                    //set repliedMsgUsrName
                    try {
                        messagesBean.setRepliedMsgUsrName(value.getString("repliedMsgUsrName"));
                    } catch (Exception ee) {
                        messagesBean.setRepliedMsgUsrName("");
                    }
                    //set is reply message
                    try {
                        messagesBean.setReply(value.getBoolean("isReply"));
                    } catch (Exception ee) {
                        messagesBean.setReply(false);
                    }
                    try {
                        messagesBean.setMetaData(value.getBoolean("isMetaData"));
                    } catch (Exception ee) {
                        messagesBean.setMetaData(false);
                    }
                    try {
                        messagesBean.setMetaDataImage(value.getString("metaDataImage"));
                    } catch (Exception ee) {
                        messagesBean.setMetaDataImage("");
                    }
                    try {
                        messagesBean.setMetaDataTitle(value.getString("metaDataTitle"));
                    } catch (Exception ee) {
                        messagesBean.setMetaDataTitle("");
                    }
                    try {
                        messagesBean.setMetaDataDesc(value.getString("metaDataDesc"));
                    } catch (Exception ee) {
                        messagesBean.setMetaDataDesc("");
                    }
                    try {
                        messagesBean.setMetaDataUrl(value.getString("metaDataUrl"));
                    } catch (Exception ee) {
                        messagesBean.setMetaDataUrl("");
                    }
                    try {
                        messagesBean.setMediaPath(value.getString("mediaPath"));
                    } catch (Exception ee) {
                        messagesBean.setMediaPath("");
                    }

                    messagesBean.setMessage(value.getString("message"));
                    messagesBean.setSentBy(value.getString("sentby"));
                    messagesBean.setTimestamp(value.getString("timestamp"));
                    messagesBean.setUsername(value.getString("username"));
                    messagesBean.setDate(getDate(value.getString("timestamp")));
                    messagesBean.setTime(getTime(value.getString("timestamp")));
                    // The date flag set here is overwritten by the whole-list recomputation once
                    // the page has been merged.
                    messagesBean.setShowDate(getIsShowDate(value.getString("timestamp")));
                    messagesBeanArrayList.add(messagesBean);
                } catch (Exception ee) {
                    Log.e("error", "" + ee.toString(), ee);
                    // A malformed entry only skips that message; the rest of the page is still
                    // merged.
                    continue;
                }
            }
        } catch (Exception error) {
            Log.e("error", "" + error.toString(), error);
        }
        Log.e("message_old_length>>", "" + messagesBeanArrayList.size() + "<<");
        //the message list is shared with the adapter, so the task changes it on the main thread only
        new AsyncTask<Void, Void, Void>() {
            // Counts the rows put at the front, so the UI step announces that many insertions.
            int messageOld = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // An empty page leaves mIsLoading true, so the scroll listener does not request
                // again.
                if (messagesBeanArrayList.size() < 1) {
                    mIsLoading = true;
                    return null;
                } else {
                    // A one-item page whose message is already shown means the oldest message was
                    // reached. endAt is inclusive, so only the known end-key message came back,
                    // and paging stops.
                    if (messagesBeanArrayList.size() == 1) {
                        boolean isOldMessage = false;
                        for (MessagesBean messagesBean : messagesBeanList) {
                            if (messagesBeanArrayList.get(0).getMessage_id().equals(messagesBean.getMessage_id())) {
                                isOldMessage = true;
                                break;
                            }
                        }
                        if (isOldMessage) {
                            mIsLoading = true;
                            return null;
                        }
                    } else {
                        // Sorts ascending by the timestamp string. This matches numeric order only
                        // while all timestamps have the same number of digits: "1200" sorts before
                        // "1300", but "999" would sort after "1000".
                        Collections.sort(messagesBeanArrayList, new Comparator<MessagesBean>() {
                            @Override
                            public int compare(MessagesBean a, MessagesBean b) {
                                return a.getTimestamp().compareTo(b.getTimestamp());
                            }
                        });
                        // Removes the newest fetched item, the end-key message that is already on
                        // screen because endAt is inclusive. The removal happens once, at the
                        // first shown message whose id differs from that item.
                        for (MessagesBean messagesBean : messagesBeanList) {
                            if (!messagesBean.getMessage_id().equals(messagesBeanArrayList.get(messagesBeanArrayList.size() - 1).getMessage_id())) {
                                messagesBeanArrayList.remove(messagesBeanArrayList.size() - 1);
                                break;
                            }
                        }
                    }
                }
                for (int i = 0; i < messagesBeanArrayList.size(); i++) {
                    Log.e("message_old_text>>", "" + messagesBeanArrayList.get(i).getMessage() + "<<<");
                }
                // Reversing and then inserting each item at index 0 restores chronological order
                // at the front. For example, [A,B] reversed is [B,A]; inserting B and then A at 0
                // gives [A,B,...old rows].
                Collections.reverse(messagesBeanArrayList);
                for (int i = 0; i < messagesBeanArrayList.size(); i++) {
                    messagesBeanList.add(0, messagesBeanArrayList.get(i));
                    messageOld++;
                }
                // Date headers are recomputed over the whole list from the oldest row, because a
                // prepended page can change which row is the first of its day.
                lastDateBulk = "";
                MessagesBean messageBean;
                for (int i = 0; i < messagesBeanList.size(); i++) {
                    messageBean = messagesBeanList.get(i);
                    messageBean.setShowDate(getIsShowDateBulk(messageBean.getTimestamp()));
                    messagesBeanList.set(i, messageBean);
                }


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The old first row is rebound because its date header may have changed.
                        // Then one insertion at 0 is announced for each prepended row.
                        groupChatAdapter.notifyItemChanged(0);
                        for (int i = 0; i < messageOld; i++) {
                            groupChatAdapter.notifyItemInserted(0);
                            groupChatAdapter.notifyItemRangeChanged(0, groupChatAdapter.getItemCount());
                        }
                    }
                });
                // Re-enables paging only after rows were actually merged.
                mIsLoading = false;
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Hides the spinner that retrieveChat showed for this page, on every path
                // including an early return.
                swipeRefresh.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                super.onPostExecute(aVoid);
            }
        }.executeOnExecutor(ContextCompat.getMainExecutor(GroupChatActivity.this));

    }

    //method call when user fetch new message data on child add by firebase
    List<MessagesBean> messagesBeanList = new ArrayList<>();

    /**
     * Handles one onChildAdded snapshot. It skips keys already in the list, checking the newest
     * rows first, parses the message, then re-sorts the whole list by timestamp and recomputes
     * every date header.
     */
    private void fetchData(DataSnapshot dataSnapshot) {
        Object messagesJsonObject = dataSnapshot.getValue();
        String messageJsonString = new Gson().toJson(messagesJsonObject);

        Log.e("message", "" + messageJsonString + "<<<");

        try {
            MessagesBean messagesBean = new MessagesBean();
            JSONObject value = new JSONObject(messageJsonString);
            messagesBean.setMessage_id("" + dataSnapshot.getKey());
            for (int i = messagesBeanList.size() - 1; i >= 0; i--) {
                try {
                    if (messagesBeanList.get(i).getMessage_id().equals("" + dataSnapshot.getKey())) {
                        // A duplicate key returns before anything else changes, so the loader and
                        // mIsLoading keep their current state.
                        return;
                    }
                } catch (Exception e) {
                    break;
                }
            }
            Log.e("call", "3");
            messagesBean.setColor(value.getString("color"));
            messagesBean.setInitial(value.getString("initial"));
            messagesBean.setGroupId(value.getString("groupid"));
            try {
                messagesBean.setImage(value.getBoolean("is_image"));
            } catch (Exception ee) {
                messagesBean.setImage(false);
            }
            try {
                messagesBean.setVideo(value.getBoolean("isVideo"));
            } catch (Exception ee) {
                messagesBean.setVideo(false);
            }
            //set isReplyOfMsgImg
            try {
                messagesBean.setReplyOfMsgImage(value.getBoolean("isReplyOfMsgImg"));
            } catch (Exception ee) {
                messagesBean.setReplyOfMsgImage(false);
            }
            //set isReplyOfMsgVideo
            try {
                messagesBean.setReplyOfMsgVideo(value.getBoolean("isReplyOfMsgVideo"));
            } catch (Exception ee) {
                messagesBean.setReplyOfMsgVideo(false);
            }
            //set repliedMsgUsrColor
            try {
                messagesBean.setRepliedMsgUsrColor(value.getString("repliedMsgUsrColor"));
            } catch (Exception ee) {
                messagesBean.setRepliedMsgUsrColor("#000");
            }
            //set repliedMsgUsrMsg
            try {
                messagesBean.setRepliedMsgUsrMsg(value.getString("repliedMsgUsrMsg"));
            } catch (Exception ee) {
                messagesBean.setRepliedMsgUsrMsg("");
            }
            //set repliedMsgUsrName
            try {
                messagesBean.setRepliedMsgUsrName(value.getString("repliedMsgUsrName"));
            } catch (Exception ee) {
                messagesBean.setRepliedMsgUsrName("");
            }
            //set is reply message
            try {
                messagesBean.setReply(value.getBoolean("isReply"));
            } catch (Exception ee) {
                messagesBean.setReply(false);
            }
            try {
                messagesBean.setMetaData(value.getBoolean("isMetaData"));
            } catch (Exception ee) {
                messagesBean.setMetaData(false);
            }
            try {
                messagesBean.setMetaDataImage(value.getString("metaDataImage"));
            } catch (Exception ee) {
                messagesBean.setMetaDataImage("");
            }
            try {
                messagesBean.setMetaDataTitle(value.getString("metaDataTitle"));
            } catch (Exception ee) {
                messagesBean.setMetaDataTitle("");
            }
            try {
                messagesBean.setMetaDataDesc(value.getString("metaDataDesc"));
            } catch (Exception ee) {
                messagesBean.setMetaDataDesc("");
            }
            try {
                messagesBean.setMetaDataUrl(value.getString("metaDataUrl"));
            } catch (Exception ee) {
                messagesBean.setMetaDataUrl("");
            }
            try {
                messagesBean.setMediaPath(value.getString("mediaPath"));
            } catch (Exception ee) {
                messagesBean.setMediaPath("");
            }

            messagesBean.setMessage(value.getString("message"));
            messagesBean.setSentBy(value.getString("sentby"));
            messagesBean.setTimestamp(value.getString("timestamp"));
            messagesBean.setUsername(value.getString("username"));
            messagesBean.setDate(getDate(value.getString("timestamp")));
            messagesBean.setTime(getTime(value.getString("timestamp")));
            messagesBeanList.add(messagesBean);
        } catch (Exception error) {
            // A message missing a required field is logged and not added, but the sort, header and
            // adapter steps below still run.
            Log.e("error", "" + error.toString(), error);
        }
        Collections.sort(messagesBeanList, new Comparator<MessagesBean>() {
            @Override
            public int compare(MessagesBean a, MessagesBean b) {
                return a.getTimestamp().compareTo(b.getTimestamp());
            }
        });

        // The bulk pass restarts from an empty day key, so the oldest row always shows its date
        // and each later row shows it only when its day differs from the row before.
        lastDateBulk = "";
        MessagesBean messageBean;
        for (int i = 0; i < messagesBeanList.size(); i++) {
            messageBean = messagesBeanList.get(i);
            messageBean.setShowDate(getIsShowDateBulk(messageBean.getTimestamp()));
            messagesBeanList.set(i, messageBean);
        }

        // The first message builds the adapter and layout manager, and stackFromEnd anchors the
        // list at the bottom. Each later addition refreshes every row and scrolls smoothly to the
        // last one.
        if (groupChatAdapter != null) {
            groupChatAdapter.notifyDataSetChanged();
            messageRecyclerView.smoothScrollToPosition(messagesBeanList.size() - 1);
        } else {
            groupChatAdapter = new GroupChatAdapter(GroupChatActivity.this, messagesBeanList, GroupChatActivity.this, GroupChatActivity.this);
            mLayoutManager = new LinearLayoutManager(this);
            mLayoutManager.setStackFromEnd(true);
            messageRecyclerView.setLayoutManager(mLayoutManager);
            // A 1000-row view cache keeps rows built once they have been shown, at the cost of
            // memory for long chats.
            messageRecyclerView.setItemViewCacheSize(1000);
            messageRecyclerView.setDrawingCacheEnabled(true);
            messageRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            messageRecyclerView.setAdapter(groupChatAdapter);
        }
        relLoader.setVisibility(View.GONE);
        // Hides the initial loader and enables paging once at least one message has been
        // processed.
        mIsLoading = false;
    }

    //method to get date {DD/MM/YYYY}
    private String getDate(String timeStamp) {
        // Long.parseLong throws on a non-numeric timestamp. The callers' try blocks catch it and
        // drop that message.
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(Long.parseLong(timeStamp));
        // Calendar uses the device's default time zone, so the same message can get a different
        // date on a device in another zone.
        return DateFormat.format("dd/MM/yyyy", calendar).toString();
    }

    //method to check weather to show date or not
    private boolean getIsShowDate(String timeStamp) {
        // Returns true only when the day differs from the previous call's. For example, three
        // messages on one day followed by one on the next day give true, false, false, true.
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(Long.parseLong(timeStamp));
        String date = DateFormat.format("MMMM dd, yyyy", calendar).toString();
        if (date.equals(lastDate)) {
            return false;
        }
        lastDate = date;
        return true;
    }

    //method to check weather to show date or not
    private boolean getIsShowDateBulk(String timeStamp) {
        // Works like getIsShowDate but with its own lastDateBulk. Full-list passes reset that
        // field to an empty string first, and lastDate, which the removal handler uses, is left
        // alone.
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(Long.parseLong(timeStamp));
        String date = DateFormat.format("MMMM dd, yyyy", calendar).toString();
        if (date.equals(lastDateBulk)) {
            return false;
        }
        lastDateBulk = date;
        return true;
    }

    //method to get time {hh:mm AM/PM}
    private String getTime(String timeStamp) {
        // Twelve-hour clock with an AM/PM marker; for example, 13:05 becomes "01:05 PM".
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(Long.parseLong(timeStamp));
        return DateFormat.format("hh:mm aa", calendar).toString();
    }

    //method to on all cick event
    @Override
    public void onClick(View view) {
        if (view == imgBack || view == txtBack) {
            finish();
        } else if (view == sendButton) {
            // Blank or whitespace-only input sends nothing. Otherwise the untrimmed text is sent.
            if (messageEditText.getText().toString().trim().length() > 0) {
                if (!rp_isReplying) {
                    //send text message
                    sendMessage("" + messageEditText.getText(), false, false, false, "");
                } else {
                    //reply for a message that user is currently replying to
                    sendReplyMessage("" + messageEditText.getText(), rp_was_image, rp_was_video, rp_username, rp_text, rp_user_color);
                    // After a reply is sent, the reply bar and every rp_ field are reset, in the
                    // same way as tapping the close button.
                    relReply.setVisibility(View.GONE);
                    relReplyImage.setVisibility(View.GONE);
                    relReplyVideo.setVisibility(View.GONE);
                    txtReplyUserName.setText("");
                    txtReplyText.setText("");
                    txtReplyText.setVisibility(View.GONE);
                    imgVideoReply.setVisibility(View.GONE);
                    imgVideoReplyLayout.setVisibility(View.GONE);
                    imgImageReply.setVisibility(View.GONE);
                    txtReplyText.setVisibility(View.GONE);
                    rp_isReplying = false;
                    rp_username = "";
                    rp_user_color = "";
                    rp_text = "";
                    rp_was_image = false;
                    rp_was_video = false;
                }
            }
        } else if (view == imgAddImages) {
            // Without all four permissions the camera is not opened. The permission result handler
            // reopens it once they are granted.
            if (!ApplicationGlobles.hasPermissions(GroupChatActivity.this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(GroupChatActivity.this, PERMISSIONS, 2121);
            } else {
                // Opens the camera with the picker off, cropping off and both photo and video
                // allowed. In the callback, type 0 is uploaded as an image and type 1 as a video;
                // any other type is ignored.
                KishanCamera.with(GroupChatActivity.this).setShowPicker(false).setVideoFileSize(20).setMediaAction(KishanCamera.MEDIA_ACTION_BOTH).enableImageCropping(false).launchCamera(new KishanCamera.CameraCallback() {
                    @Override
                    public void onComplete(CameraOutputModel model) {
                        Log.e("File", "" + model.getPath());
                        Log.e("Type", "" + model.getType());
                        Toast.makeText(getApplicationContext(), "Media captured.", Toast.LENGTH_SHORT).show();

                        if (model.getType() == 0) {
                            File selectedImage = new File(model.getPath());
                            uploadImage(selectedImage);
                        } else if (model.getType() == 1) {
                            File selectedImage = new File(model.getPath());
                            uploadVideo(selectedImage);
                        }
                    }
                });
            }
        } else if (view == imgBackPreview || view == txtBackPreview) {
            // Only shows the app bar again; nothing is sent.
            appBarLayout.setVisibility(View.VISIBLE);
        } else if (view == imgBtnSendImage) {
            // Uploads fileImage through the same path as a captured photo, and does so only when
            // fileImage is set.
            if (fileImage != null) {
                appBarLayout.setVisibility(View.VISIBLE);
                uploadImage(fileImage);
            }
        } else if (view == imgCloseReply) {
            // Closing the bar discards the draft, so the next send is a plain message.
            relReply.setVisibility(View.GONE);
            relReplyImage.setVisibility(View.GONE);
            relReplyVideo.setVisibility(View.GONE);
            txtReplyUserName.setText("");
            txtReplyText.setText("");
            txtReplyText.setVisibility(View.GONE);
            imgVideoReply.setVisibility(View.GONE);
            imgVideoReplyLayout.setVisibility(View.GONE);
            imgImageReply.setVisibility(View.GONE);
            txtReplyText.setVisibility(View.GONE);
            rp_isReplying = false;
            rp_username = "";
            rp_user_color = "";
            rp_text = "";
            rp_was_image = false;
            rp_was_video = false;
        } else if (view == imgMore) {
            // Builds the more menu each time it opens: the about entry opens showGroupDetail, and
            // the mute entry toggles muting. The icons forward their taps to the matching text
            // views.
            final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
            View sheetView = getLayoutInflater().inflate(R.layout.layout_btmsheet_dialog_mute_details, null);
            mBottomSheetDialog.setContentView(sheetView);
            mBottomSheetDialog.show();
            AppCompatImageView imgAbout = sheetView.findViewById(R.id.imgAbout);
            AppCompatTextView txtAbout = sheetView.findViewById(R.id.txtAbout);
            AppCompatImageView imgMute = sheetView.findViewById(R.id.imgMute);
            AppCompatTextView txtMute = sheetView.findViewById(R.id.txtMute);
            AppCompatTextView btnCancel = sheetView.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBottomSheetDialog.cancel();
                }
            });
            txtAbout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBottomSheetDialog.cancel();
                    showGroupDetail();
                }
            });
            imgAbout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    txtAbout.performClick();
                }
            });
            txtAbout.setText(getString(R.string.details_about) + " " + groupName);

            txtMute.setText(getString(R.string.mute) + " ");
            // The label and icon reflect isThisGroupMuted as it is when the sheet opens. Before
            // getMutedGroup answers, that is false, so the menu offers to mute.
            if (isThisGroupMuted) {
                txtMute.setText(getString(R.string.unmute) + " ");
                imgMute.setImageResource(R.drawable.ic_unmute);
            } else {
                txtMute.setText(getString(R.string.mute) + " ");
                imgMute.setImageResource(R.drawable.ic_mute);
            }
            txtMute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag flips before the write. setGroupMuteOrUnMute then rebuilds the list
                    // from the cached preference copy.
                    isThisGroupMuted = !isThisGroupMuted;
                    setGroupMuteOrUnMute(isThisGroupMuted);
                    mBottomSheetDialog.cancel();
                }
            });
            imgMute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    txtMute.performClick();
                }
            });
        }
    }

    //method to set current chat mute or unmute
    private void setGroupMuteOrUnMute(boolean isMute) {
        // Rebuilds the muted list from the cached copy in preferences and writes the result both
        // back to preferences and to users/<id>/mutedGroups, as a map keyed "0", "1", .... For
        // example, muting g3 with a cache of [g1,g2] writes {0:g1,1:g2,2:g3}, and unmuting g2 from
        // [g1,g2] writes {0:g1}.
        try {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(mySharedPreferencesData.getMutedGroups().replaceAll("null,", ""));
            } catch (Exception ee) {
                // An unreadable or missing cache starts from an empty list.
                jsonArray = new JSONArray();
            }
            Map mutedGroup = new HashMap();
            for (int i = 0; i < jsonArray.length(); i++) {
                if (isMute) {
                    mutedGroup.put("" + i, jsonArray.get(i));
                } else {
                    // When unmuting, keys come from the running map size, so the remaining entries
                    // stay contiguous and are still stored as an array.
                    if (!groupId.equals(jsonArray.get(i)))
                        mutedGroup.put("" + mutedGroup.size(), jsonArray.get(i));
                }
            }

            if (isMute) {
                jsonArray.put("" + groupId);
                mutedGroup.put("" + mutedGroup.size(), groupId);
                mySharedPreferencesData.setMutedGroups("" + jsonArray.toString());
            } else {
                JSONArray stillMuted = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (!groupId.equals(jsonArray.get(i)))
                        stillMuted.put(jsonArray.get(i));
                }
                mySharedPreferencesData.setMutedGroups("" + stillMuted.toString());
            }

            myRef = database.getReference("users/" + mySharedPreferencesData.getUserID() + "/mutedGroups");
            // An empty result deletes the node instead of writing an empty map.
            if (mutedGroup.size() > 0) {
                myRef.setValue(mutedGroup);
            } else {
                myRef.removeValue();
            }
        } catch (Exception e) {
            Log.e("error", e.toString() + "<<", e);
        }
    }

    //method to show current GroupDetail
    private void showGroupDetail() {
        // groupInfo is null until getGroupDetail answers, and TextView shows a null text as empty.
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        View sheetView = getLayoutInflater().inflate(R.layout.layout_btmsheet_group_dtl, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();
        AppCompatTextView txtGroupName = sheetView.findViewById(R.id.txtGroupName);
        AppCompatTextView txtGroupDetail = sheetView.findViewById(R.id.txtGroupDetail);
        AppCompatTextView txtClose = sheetView.findViewById(R.id.txtClose);
        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.cancel();
            }
        });
        txtGroupName.setText(getString(R.string.hash) + groupName);
        txtGroupDetail.setText(groupInfo);
    }

    //method to upload image to firebase storage
    private void uploadImage(File newFile) {
        // A null file does nothing. The stored name puts the current milliseconds before the file
        // name, so uploading the same file twice gives two different paths.
        if (newFile != null) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(getString(R.string.uploading_image));
            // The dialog cannot be cancelled and is dismissed only by the success or failure
            // listener.
            progressDialog.setCancelable(false);
            progressDialog.show();
            String filePath = "uploads/images/" + System.currentTimeMillis() + "_" + newFile.getName();
            StorageReference ref = storageReference.child(filePath);

            //upload the file
            ref.putFile(Uri.fromFile(newFile))
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // Image Uploading Succeeded
                            progressDialog.dismiss();
                            Helper.toast(GroupChatActivity.this, "Uploaded", false);
                        }
                    })
                    // On failure while uploading
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            // Image Uploading Failed
                            progressDialog.dismiss();
                            Helper.toast(GroupChatActivity.this, "" + exception.getMessage(), false);
                        }
                    })
                    // Progress Listener for loading
                    // percentage on the dialog box
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            // Progress is the percentage of bytes sent, truncated to an integer:
                            // 512 of 2048 bytes shows 25%.
                            double progress = (100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount());
                            progressDialog.setMessage(getString(R.string.uploading) + " " + (int) progress + "%");
                        }
                    }).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    // Rethrowing the upload failure makes the chained task fail, so no download
                    // URL is fetched and no message is sent.
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }

                    // Continue with the task to get the download url
                    return ref.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    // Sends the download URL as the message text and the storage path as
                    // mediaPath. If the URL lookup fails, nothing is sent.
                    if (task.isSuccessful()) {
                        //get file url and send message for this image url
                        String urlImage = task.getResult().toString();
                        sendMessage("" + urlImage, false, true, false, filePath);
                        Log.e("url", urlImage);
                    }
                }
            });
        }
    }

    //method to upload video to firebase storage
    private void uploadVideo(File newFile) {
        // Mirrors uploadImage under uploads/videos/ and sends the result with isVideo set instead
        // of is_image.
        if (newFile != null) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(getString(R.string.uploading_video));
            progressDialog.setCancelable(false);
            progressDialog.show();
            String filePath = "uploads/videos/" + System.currentTimeMillis() + "_" + newFile.getName();
            StorageReference ref = storageReference.child(filePath);

            //upload the file
            ref.putFile(Uri.fromFile(newFile))
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // Video Uploading Succeeded
                            progressDialog.dismiss();
                            Helper.toast(GroupChatActivity.this, "Uploaded", false);
                        }
                    })
                    // On failure while uploading
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            // Video Uploading Failed
                            progressDialog.dismiss();
                            Helper.toast(GroupChatActivity.this, "" + exception.getMessage(), false);
                        }
                    })
                    // Progress Listener for loading
                    // percentage on the dialog box
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            double progress = (100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount());
                            progressDialog.setMessage(getString(R.string.uploading) + " " + (int) progress + "%");
                        }
                    }).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }

                    // Continue with the task to get the download url
                    return ref.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    if (task.isSuccessful()) {
                        //get file url and send message for this video url
                        String urlImage = task.getResult().toString();
                        sendMessage("" + urlImage, false, false, true, filePath);
                        Log.e("url", urlImage);
                    }
                }
            });
        }
    }

    //method to show the message being replied to and remember its details for the reply
    @Override
    public void onClickedReplyBtn(@NotNull MessagesBean msgBean) {
        // Clears any earlier draft first, so tapping reply on another message replaces it rather
        // than mixing the two.
        relReplyImage.setVisibility(View.GONE);
        relReplyVideo.setVisibility(View.GONE);
        txtReplyUserName.setText("");
        txtReplyText.setText("");
        txtReplyText.setVisibility(View.GONE);
        imgVideoReply.setVisibility(View.GONE);
        imgVideoReplyLayout.setVisibility(View.GONE);
        imgImageReply.setVisibility(View.GONE);
        txtReplyText.setVisibility(View.GONE);
        rp_isReplying = false;
        rp_username = "";
        rp_user_color = "";
        rp_text = "";
        rp_was_image = false;
        rp_was_video = false;
        relReply.setVisibility(View.VISIBLE);
        txtReplyUserName.setText(msgBean.getUsername());
        // The message colour must be a string Color.parseColor accepts; otherwise it throws
        // IllegalArgumentException.
        txtReplyUserName.setTextColor(Color.parseColor(msgBean.getColor()));
        if (msgBean.isImage()) {
            relReplyImage.setVisibility(View.VISIBLE);
            imgImageReply.setVisibility(View.VISIBLE);
            // For image and video messages the text is their download URL, which Glide loads as
            // the preview thumbnail.
            Glide.with(GroupChatActivity.this).load(msgBean.getMessage()).into(imgImageReply);
            rp_isReplying = true;
            rp_username = msgBean.getUsername();
            rp_user_color = msgBean.getColor();
            rp_text = msgBean.getMessage();
            rp_was_image = true;
            rp_was_video = false;
        } else if (msgBean.isVideo()) {
            relReplyVideo.setVisibility(View.VISIBLE);
            imgVideoReply.setVisibility(View.VISIBLE);
            imgVideoReplyLayout.setVisibility(View.VISIBLE);
            Glide.with(GroupChatActivity.this).load(msgBean.getMessage()).into(imgVideoReply);
            rp_isReplying = true;
            rp_username = msgBean.getUsername();
            rp_user_color = msgBean.getColor();
            rp_text = msgBean.getMessage();
            rp_was_image = false;
            rp_was_video = true;
        } else {
            // A text reply shows the quoted text in the bar instead of a thumbnail.
            rp_isReplying = true;
            rp_username = msgBean.getUsername();
            rp_text = msgBean.getMessage();
            rp_user_color = msgBean.getColor();
            rp_was_image = false;
            rp_was_video = false;
            txtReplyText.setVisibility(View.VISIBLE);
            txtReplyText.setText(msgBean.getMessage());
        }
    }

    //method to send new message as a reply
    private void sendReplyMessage(String text, Boolean IsReplyOfImage, Boolean IsReplyOfVideo, String repliedMsgUsrName, String repliedMsgUsrMsg, String repliedMsgUsrColor) {
        //Check internet connection
        if (ApplicationGlobles.isConnectingToInternet(GroupChatActivity.this)) {
            //clear message edit text
            messageEditText.setText("");

            //Constructing the message node
            myRef = database.getReference("groups/" + groupId + "/msgboard");

            // Reply messages are always text, with is_image and isVideo false. The replied
            // message's name, colour and text, or its media URL, are copied into the new message
            // as plain values. No link preview is fetched, so isMetaData is absent and reads back
            // as false.
            Map actualmsg = new HashMap();
            actualmsg.put("color", mySharedPreferencesData.getColor());
            actualmsg.put("displayName", mySharedPreferencesData.getDisplayName());
            actualmsg.put("groupid", groupId);
            actualmsg.put("initial", mySharedPreferencesData.getInitial());
            //IsReply
            actualmsg.put("isReply", true);
            actualmsg.put("is_image", false);
            actualmsg.put("isVideo", false);
            actualmsg.put("isReplyOfMsgImg", IsReplyOfImage);
            actualmsg.put("isReplyOfMsgVideo", IsReplyOfVideo);
            actualmsg.put("repliedMsgUsrMsg", repliedMsgUsrMsg);
            actualmsg.put("repliedMsgUsrName", repliedMsgUsrName);
            actualmsg.put("repliedMsgUsrColor", repliedMsgUsrColor);

            actualmsg.put("message", text);
            actualmsg.put("sentby", mySharedPreferencesData.getUserID());
            actualmsg.put("timestamp", System.currentTimeMillis());
            actualmsg.put("username", mySharedPreferencesData.getUserName());

            //Push chat to database
            myRef.push().setValue(actualmsg).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // A reply is always announced as a text notification, even when it quotes an
                    // image or video.
                    if (usersBeanList.size() > 0) {
                        checkLanguageAndMarkAsUnread();
                        //call fcm for group text
                        getRelatedFCMIds(text, MessageType.TEXT);
                    }
                }
            });
        } else {
            Helper.toast(GroupChatActivity.this, "" + getString(R.string.check_connection), false);
        }
    }

    //method to get all related users Firebase Token Ids
    void getRelatedFCMIds(final String message, final MessageType type) {
        // Reads the notifications node for the user's package id once and passes the sent text and
        // type to handlePackageUsersData. A cancelled read sends no notifications.
        ValueEventListener listenerGroupLanguage = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                handlePackageUsersData(dataSnapshot, message, type);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };
        database.getReference("notifications/" + mySharedPreferencesData.getPackageId()).addListenerForSingleValueEvent(listenerGroupLanguage);
    }

    private void handlePackageUsersData(DataSnapshot dataSnapshot, String message, MessageType type) {
        // The node maps user ids to objects that may contain android and ios maps of device
        // tokens. Every token of every other user is collected and tagged with its platform.
        List<DeviceUserBean> deviceIdsFCM = new ArrayList<>();
        Gson gson = new Gson();
        try {
            String data = gson.toJson(dataSnapshot.getValue());
            Log.e("data", "" + data + "<<");
            JSONObject jsonObject = new JSONObject(data);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The sender's own devices are skipped, so the sender does not receive a
                // notification for their own message.
                if (!key.equals(mySharedPreferencesData.getUserID())) {
                    try {
                        JSONObject value = jsonObject.getJSONObject(key);
                        try {
                            JSONObject ids = value.getJSONObject("android");
                            Iterator<String> idKeys = ids.keys();
                            while (idKeys.hasNext()) {
                                String idKey = idKeys.next();
                                DeviceUserBean deviceUserBean = new DeviceUserBean();
                                deviceUserBean.setDeviceType("android");
                                deviceUserBean.setDeviceToken(ids.getString(idKey));
                                deviceIdsFCM.add(deviceUserBean);
                            }
                        } catch (Exception ee) {
                            // A user without an android map is only logged, and the ios map is
                            // still read.
                            Log.e("error", "" + ee.toString() + "<<<");
                        }
                        try {
                            JSONObject ids = value.getJSONObject("ios");
                            Iterator<String> idKeys = ids.keys();
                            while (idKeys.hasNext()) {
                                String idKey = idKeys.next();
                                DeviceUserBean deviceUserBean = new DeviceUserBean();
                                deviceUserBean.setDeviceType("ios");
                                deviceUserBean.setDeviceToken(ids.getString(idKey));
                                deviceIdsFCM.add(deviceUserBean);
                            }
                        } catch (Exception ee) {
                            Log.e("error", "" + ee.toString() + "<<<");
                        }
                    } catch (Exception ee) {
                        Log.e("error", "" + ee.toString() + "<", ee);
                        // A user entry that is not an object ends the whole scan, so users after
                        // it in iteration order get no notification.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("error", "" + e.toString() + "<", e);
        }

        // Tokens are split by platform and empty ones are dropped. Each platform that has at least
        // one token gets a single multicast request.
        JSONArray androidArray = new JSONArray();
        JSONArray iosArray = new JSONArray();
        try {
            for (DeviceUserBean bean : deviceIdsFCM) {
                if (bean.getDeviceType().equals("android")) {
                    if (!TextUtils.isEmpty(bean.getDeviceToken()))
                        androidArray.put(bean.getDeviceToken());
                } else {
                    if (!TextUtils.isEmpty(bean.getDeviceToken()))
                        iosArray.put(bean.getDeviceToken());
                }
            }
            if (androidArray.length() > 0)
                sendNotificationForAndroid(androidArray, message, type);
            if (iosArray.length() > 0)
                sendNotificationForIos(iosArray, message, type);
        } catch (Exception ee) {

        }
    }

    //method to send FireBase Cloude Message to all listed users token Id
    void sendNotificationForAndroid(JSONArray idArray, String message, MessageType type) {
        // Media messages are announced with a localized fixed string instead of their URL. The
        // payload carries data only, with the message details nested under data.body.
        if (type == MessageType.IMAGE) {
            message = getString(R.string.sent_image_attachment);
        } else if (type == MessageType.VIDEO) {
            message = getString(R.string.sent_video_attachment);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("registration_ids", idArray);
            JSONObject dataJsonObject = new JSONObject();
            JSONObject messageJsonObject = new JSONObject();
            messageJsonObject.put("type", "open_group_chat");
            messageJsonObject.put("group_name", groupName);
            messageJsonObject.put("user_name", mySharedPreferencesData.getUserName());
            messageJsonObject.put("message", message);
            //extra
            messageJsonObject.put("groupId", groupId);
            messageJsonObject.put("categoryId", categoryId);
            // notificationId is groupId with every "group_" removed; for example "group_42" gives
            // "42".
            messageJsonObject.put("notificationId", groupId.replace("group_", ""));

            dataJsonObject.put("body", messageJsonObject);
            dataJsonObject.put("msg_type", "open_group_chat");
            dataJsonObject.put("title", "" + groupName);

            jsonObject.put("data", dataJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("jsonObject", "" + jsonObject.toString());

        // Posted to the FCM send endpoint with the server key from string resources as
        // Authorization. Success and failure are only logged.
        AndroidNetworking.post("https://fcm.googleapis.com/fcm/send")
                .addJSONObjectBody(jsonObject)
                .addHeaders("Content-Type", "application/json")
                .addHeaders("Authorization", "" + getString(R.string.fcm_server_key))
                .setTag("send_notification")
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("error_android", response.toString() + "<<");
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("error_android", error + "<<");
                    }
                });
    }

    //method to send FireBase Cloude Message to all listed users token Id
    void sendNotificationForIos(JSONArray idArray, String message, MessageType type) {
        // Builds the same data payload as the Android variant and also adds a notification block
        // for iOS devices.
        if (type == MessageType.IMAGE) {
            message = getString(R.string.sent_image_attachment);
        } else if (type == MessageType.VIDEO) {
            message = getString(R.string.sent_video_attachment);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("registration_ids", idArray);
            JSONObject dataJsonObject = new JSONObject();
            JSONObject messageJsonObject = new JSONObject();
            messageJsonObject.put("type", "open_group_chat");
            messageJsonObject.put("group_name", groupName);
            messageJsonObject.put("user_name", mySharedPreferencesData.getUserName());
            messageJsonObject.put("message", message);
            //extra
            messageJsonObject.put("groupId", groupId);
            messageJsonObject.put("categoryId", categoryId);
            messageJsonObject.put("notificationId", groupId.replace("group_", ""));

            dataJsonObject.put("body", messageJsonObject);
            dataJsonObject.put("msg_type", "open_group_chat");
            dataJsonObject.put("title", "" + groupName);

            jsonObject.put("data", dataJsonObject);

            JSONObject dataNotification = new JSONObject();
            // The iOS alert body has the form "user : message", with the group name as title and
            // the default sound.
            dataNotification.put("body", mySharedPreferencesData.getUserName() + " : " + message);
            dataNotification.put("title", groupName);
            dataNotification.put("icon", "icon");
            dataNotification.put("content_available", "true");
            dataNotification.put("sound", "Default");
            jsonObject.put("notification", dataNotification);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("IOS>>jsonObject-", "" + jsonObject.toString());

        AndroidNetworking.post("https://fcm.googleapis.com/fcm/send")
                .addJSONObjectBody(jsonObject)
                .addHeaders("Content-Type", "application/json")
                .addHeaders("Authorization", "" + getString(R.string.fcm_server_key))
                .setTag("send_notification")
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("error_ios", response.toString() + "<<");
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("error_ios", error + "<<");
                    }
                });
    }

    //method to send FireBase Cloude Message to all listed users token Id
    void sendNotification(JSONArray idArray, String message, MessageType type) {
        // Builds the same data payload as the Android variant but reads the response as a JSON
        // array.
        if (type == MessageType.IMAGE) {
            message = getString(R.string.sent_image_attachment);
        } else if (type == MessageType.VIDEO) {
            message = getString(R.string.sent_video_attachment);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("registration_ids", idArray);
            JSONObject dataJsonObject = new JSONObject();
            JSONObject messageJsonObject = new JSONObject();
            messageJsonObject.put("type", "open_group_chat");
            messageJsonObject.put("group_name", groupName);
            messageJsonObject.put("user_name", mySharedPreferencesData.getUserName());
            messageJsonObject.put("message", message);
            //extra
            messageJsonObject.put("groupId", groupId);
            messageJsonObject.put("categoryId", categoryId);
            messageJsonObject.put("notificationId", groupId.replace("group_", ""));

            dataJsonObject.put("body", messageJsonObject);
            dataJsonObject.put("msg_type", "open_group_chat");
            dataJsonObject.put("title", "" + groupName);

            jsonObject.put("data", dataJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("jsonObject", "" + jsonObject.toString());

        AndroidNetworking.post("https://fcm.googleapis.com/fcm/send")
                .addJSONObjectBody(jsonObject)
                .addHeaders("Content-Type", "application/json")
                .addHeaders("Authorization", "" + getString(R.string.fcm_server_key))
                .setTag("send_notification")
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("error", response.toString() + "<<");
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("error", error + "<<");
                    }
                });
    }

    //method to perform user can edit or delete this message long cick event
    @Override
    public void onActionOpen(@NotNull final MessagesBean msgBean, final int position) {
        // Builds the edit and delete sheet for a long-pressed message. position is the row index
        // at the moment of the press.
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        View sheetView = getLayoutInflater().inflate(R.layout.layout_btmsheet_dialog_edit_delete, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();

        AppCompatTextView txtEditMessage = sheetView.findViewById(R.id.txt_edit_message);
        AppCompatImageView imgEditMessage = sheetView.findViewById(R.id.imgEditMessage);
        AppCompatImageView imgDeleteMessage = sheetView.findViewById(R.id.imgDeleteMessage);
        AppCompatTextView txtDeleteMessage = sheetView.findViewById(R.id.txtDeleteMessage);
        AppCompatTextView btnCancel = sheetView.findViewById(R.id.btnCancel);
// Media messages cannot be edited, because their text is the download URL, so the edit option is
// hidden and only delete remains.
if(msgBean.isVideo() || msgBean.isImage()){
    imgEditMessage.setVisibility(View.GONE);
    txtEditMessage.setVisibility(View.GONE);
}
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.cancel();
            }
        });

        txtEditMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.cancel();
                //code for edit and save edited message
                new AlertEditMsg(GroupChatActivity.this).setBtnClickMessageAction(new BtnClickEditMesssage() {
                    @Override
                    public boolean onButtonClick(@NotNull BtnEvents button, @NotNull String editMessage) {
                        // OK with non-empty text writes the edit and returns true. Empty text
                        // shows a toast and returns false, as any other button does.
                        if (button == BtnEvents.OK) {
                            if (editMessage.length() > 0) {
                                //user clicked ok button
                                myRef = database.getReference("groups/" + groupId + "/msgboard/" + msgBean.getMessage_id() + "/message");
                                myRef.setValue(editMessage).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        try {
                                            // The row is updated by the stored position. If the
                                            // list changed since the press, the get can fail or
                                            // hit another row, and a failure is caught.
                                            messagesBeanList.get(position).setMessage(editMessage);
                                            groupChatAdapter.notifyItemChanged(position);
                                        } catch (Exception e) {

                                        }
                                    }
                                });
                                return true;
                            } else {
                                Toast.makeText(GroupChatActivity.this, getString(R.string.plz_entr_some_txt), Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        }
                        return false;
                    }
                }).setText("" + msgBean.getMessage()).show();
            }
        });
        imgEditMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtEditMessage.performClick();
            }
        });
        txtDeleteMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.cancel();
                //code to delete message
                myRef = database.getReference("groups/" + groupId + "/msgboard/" + msgBean.getMessage_id());
                // The media path is read before removal so the success callback can still delete
                // the file.
                String mediaURL=msgBean.getMediaPath();
                myRef.removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The Storage file is deleted only after the database node is gone, and
                        // only for messages that have a media path.
                        if(mediaURL!=null && mediaURL.length()>0)deleteMedia(mediaURL);
                        //message get deleted successfully
                        try {
                            // Only rows at least 15 from the end are removed here. For example,
                            // with 40 rows, position 25 is removed because 40 - 15 = 25, while
                            // position 26 is left to the live listener's onChildRemoved, which
                            // covers the last-15 window.
                            if (messagesBeanList.size() - LOAD_ITEM_IN_ONCE >= position) {
                                messagesBeanList.remove(position);
                                groupChatAdapter.notifyItemRemoved(position);
                                groupChatAdapter.notifyItemRangeChanged(position, messagesBeanList.size());
                            }
                        } catch (Exception ee) {

                        }
                    }
                });
            }
        });
        imgDeleteMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtDeleteMessage.performClick();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Detaches the one child listener that was attached, if any. One-off reads already started
        // are not cancelled.
        if (liveQuery != null) liveQuery.removeEventListener(liveListener);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Sets the chat-open flag whenever the screen returns to the foreground, matching the
        // reset in onPause.
        Constant.isChatScreenOpen = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        Constant.isChatScreenOpen = false;
        super.onPause();
    }

    @Override
    protected void onRestart() {
        Constant.isChatScreenOpen = true;
        super.onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the locale chosen through LocaleChanger after a configuration change.
        LocaleChanger.onConfigurationChanged();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so strings and layouts use the locale chosen through
        // LocaleChanger.
        super.attachBaseContext(LocaleChanger.configureBaseContext(newBase));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code and grant results are ignored. Permissions are checked again, and only
        // when all four are granted is the add-media click repeated.
        if (ApplicationGlobles.hasPermissions(GroupChatActivity.this, PERMISSIONS))
            imgAddImages.performClick();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //method to delete media from firebase storage
    private void deleteMedia(String filePath) {
        // Deletes the file at the storage path saved in the message. The result is only logged, so
        // a failed deletion leaves the file in place without telling the user.
        storageReference.child(filePath).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // File deleted successfully
                Log.e("media_deleted", "Success");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Log.e("media_deleted", "Fail" + exception.toString());
            }
        });
    }
}
