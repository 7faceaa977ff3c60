/*
 * Shows the chat group categories that the signed-in user's package includes, and ends the session
 * when the user's session record names a different device token. On view creation it reads the
 * user's record for the expiration and package id, then reads that package for its allowed
 * category ids, and only then attaches a live listener on all group categories that keeps the
 * allowed ones, each with the groups whose info reports them active. Separately it gets this
 * device's messaging token and watches the stored session token, logging out when the two differ.
 * The lists and listener fields are shared by these asynchronous callbacks, reset in init and
 * detached in onDestroyView.
 */
package com.dorlavik.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlavik.app.LoginActivity;
import com.dorlavik.app.R;
import com.dorlavik.app.adapter.GroupCategoryAdapter;
import com.dorlavik.app.alerts.AlertPlanExpired;
import com.dorlavik.app.beans.GroupCategoryBean;
import com.dorlavik.app.beans.GroupsBean;
import com.dorlavik.app.interfaces.isActiveGroup;
import com.dorlavik.app.utils.Helper;
import com.dorlavik.app.utils.MySharedPreferencesData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatFragment extends Fragment {

    private FirebaseDatabase database;
    /**
     * Categories shown in the list; each accepted category is appended and the whole list is
     * re-sorted by order, and every adapter built here is given this same list object.
     */
    private List<GroupCategoryBean> groupCategoryBeanList=new ArrayList<>();
    private RecyclerView recyclerView;
    private GroupCategoryAdapter groupCategoryAdapter;
    /**
     * Kept as a field so the same listener object can be detached both on logout and in
     * onDestroyView.
     */
    private ValueEventListener eventListenerForSessionExpire;
    /**
     * Stays null until the token request succeeds, which is why onDestroyView checks it before
     * detaching.
     */
    private DatabaseReference sessionFcmRef;
    /**
     * Stays null when the package names no categories or its read fails, so onDestroyView skips
     * removal in that case.
     */
    private ChildEventListener groupCategoryListener;

    ProgressBar progressBar;
    TextView blankText;
    MySharedPreferencesData mySharedPreferencesData;
    /**
     * Category ids allowed by the user's package, filled from group_category_ids and compared
     * case-insensitively with each category's id.
     */
    List<String> categoryList=new ArrayList<>();


    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay even though it is empty.
     */
    public ChatFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    private void init(View view) {
        database = FirebaseDatabase.getInstance();
        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar =  view.findViewById(R.id.progressBar);
        blankText =  view.findViewById(R.id.blankText);

        // Keeps up to 50000 off-screen item views instead of rebinding them on scroll.
        recyclerView.setItemViewCacheSize(50000);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        mySharedPreferencesData = new MySharedPreferencesData(getActivity());
        blankText.setVisibility(View.GONE);
        // Each view creation loads the plan's categories again, into empty lists.
        groupCategoryBeanList.clear();
        categoryList.clear();
        // The category chain and the session watch start here without waiting on each other;
        // either may finish first.
        retrieveExpirationAndPackageData();
        logoutUserIfLoginOtherPhone();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    // The live listeners belong to this view; the next view creation attaches new ones.
    @Override
    public void onDestroyView() {
        if (groupCategoryListener != null) database.getReference("group_category").removeEventListener(groupCategoryListener);
        if (sessionFcmRef != null) sessionFcmRef.removeEventListener(eventListenerForSessionExpire);
        super.onDestroyView();
    }


    private void logoutUserIfLoginOtherPhone() {
        // The session watch is attached only if the token request succeeds; on failure the method
        // just logs and no logout can happen from this view.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("FCMToken", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        final String token = task.getResult().getToken();
                        Log.e("fcm_token_get_login", "Token received");
                        eventListenerForSessionExpire = new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                try {
                                    String fcm = (String) snapshot.getValue();
                                    // A null or empty stored token never logs out, and the
                                    // comparison ignores case, so a stored "ab1" matches a device
                                    // token "AB1".
                                    if (fcm != null && fcm.length() > 0) {
                                        if (!fcm.equalsIgnoreCase(token)) {
                                            if (getActivity() != null && !getActivity().isFinishing()) {
                                                // Detaching before logging out stops further writes
                                                // to this node from triggering a second logout; the
                                                // reference is rebuilt to the same path as
                                                // sessionFcmRef.
                                                database.getReference("session").child(mySharedPreferencesData.getUserID()).child("fcm").removeEventListener(eventListenerForSessionExpire);
                                                clearFcmAndLogout(token);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("exception>", e.toString()+"<<<");
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        };




                        // Assigned inside the callback, so until this runs onDestroyView has
                        // nothing to detach.
                        sessionFcmRef = database.getReference("session").child(mySharedPreferencesData.getUserID()).child("fcm");
                        sessionFcmRef.addValueEventListener(eventListenerForSessionExpire);
                    }
                });
    }

    private void clearFcmAndLogout(String refreshedToken){
        // Only reached after the caller checked that the activity is present and not finishing, so
        // the getActivity calls here have an activity.
        Helper.toast(getActivity(), getString(R.string.session_expired),false);
        mySharedPreferencesData.clearAllSharedata();
        // CLEAR_TASK together with NEW_TASK starts the login screen as the only activity in a
        // fresh task.
        startActivity(new Intent(getActivity(), LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        getActivity().finish();
        getActivity().finishAffinity();
    }

    private void retrieveExpirationAndPackageData() {
        // Every failure path below hides this spinner and shows the blank text when no category
        // has been loaded yet.
        progressBar.setVisibility(View.VISIBLE);
        ValueEventListener eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                fetchData(snapshot);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressBar.setVisibility(View.GONE);
                if (groupCategoryBeanList.size()==0){
                    blankText.setVisibility(View.VISIBLE);
                }
            }
        };
        // A single read: changes to the user record after this load are not picked up until the
        // view is created again.
        database.getReference("users/" + mySharedPreferencesData.getUserID()).addListenerForSingleValueEvent(eventListener);
    }

    private void fetchData(DataSnapshot snapshot) {
        Object value = snapshot.getValue();
        Gson gson = new Gson();
        // Gson turns the Firebase map into JSON text so org.json can walk it; a missing record or
        // non-object value fails at new JSONObject and lands in the outer catch.
        String jsonInString = gson.toJson(value);
        Log.e("chat",jsonInString+"<<<");
        try {
            JSONObject jsonObject = new JSONObject(jsonInString);
            Log.e("jsonObject",jsonObject.toString()+"<<<");
            try {
                mySharedPreferencesData.setExpiration(jsonObject.getString("expiration"));
                Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                // The stored expiration is in seconds, so it is scaled to milliseconds; for
                // example "60" becomes 60000 ms after the epoch.
                cal.setTimeInMillis(Long.parseLong(mySharedPreferencesData.getExpiration()) * 1000L);
                // A missing or non-numeric expiration throws and is swallowed by the empty catch,
                // so no alert shows and loading continues.
                if (isExpired(cal.getTime())){
                    AlertPlanExpired alertPlanExpired=new AlertPlanExpired(getActivity(),getActivity());
                    alertPlanExpired.show();
                }

            }catch (Exception e){

            }
            // Runs whether or not the expiration block succeeded; without a packageId the spinner
            // stops and the chain ends here.
            try {
                mySharedPreferencesData.setPackageId(jsonObject.getString("packageId"));
                retrievePackageInformationData(mySharedPreferencesData.getPackageId());
                // Token sync follows the package id being stored because the notification path is
                // keyed by it.
                checkAndUpdateFCMToken();
            }catch (Exception e){
                progressBar.setVisibility(View.GONE);
                if (groupCategoryBeanList.size()==0){
                    blankText.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e){
            progressBar.setVisibility(View.GONE);
            if (groupCategoryBeanList.size()==0){
                blankText.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Returns true when the past instant is now or earlier, false when it is still ahead, and true
     * if anything throws.
     */
    private Boolean isExpired(Date past) {
        try {
            Date currentDate = new Date();
            Log.e("date_past",past.toString()+"<<<");
            Log.e("date_now",currentDate.toString()+"<<<");

            // Millisecond difference is truncated toward zero, so an expiration 500 ms in the
            // future gives 0 seconds and already counts as expired, while 1500 ms ahead gives -1
            // and does not.
            long diffInSecond = TimeUnit.MILLISECONDS.toSeconds(currentDate.getTime() - past.getTime());
            if (diffInSecond < 0) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    private void retrievePackageInformationData(String PackageID){
        progressBar.setVisibility(View.VISIBLE);
        ValueEventListener eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                fetchDataPackage(snapshot);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressBar.setVisibility(View.GONE);
                if (groupCategoryBeanList.size()==0){
                    blankText.setVisibility(View.VISIBLE);
                }
            }
        };
        // Single read of the package; the category list it yields is fixed for the life of this
        // view.
        database.getReference("packageManager/" + PackageID).addListenerForSingleValueEvent(eventListener);
    }

    private void fetchDataPackage(DataSnapshot snapshot) {
        Object value = snapshot.getValue();
        Gson gson = new Gson();
        String jsonInString = gson.toJson(value);
        try {
            Log.e("json_package",jsonInString+"<<<");

            JSONObject jsonObject = new JSONObject(jsonInString);
            // package_info.name and includedModules.group_category_ids must all be present, or the
            // catch below stops the spinner and shows the blank text.
            JSONObject packageInfo = jsonObject.getJSONObject("package_info");
            mySharedPreferencesData.setPackageName(packageInfo.getString("name"));
            JSONObject includedModules = jsonObject.getJSONObject("includedModules");
            JSONArray group_category = includedModules.getJSONArray("group_category_ids");

            for (int i = 0; i < group_category.length(); i++) {
                // categoryList is cleared at each view creation, before this load.
                categoryList.add(group_category.getString(i));
            }

            // With an empty id list no category could pass the filter, so the live listener is not
            // attached at all.
            if (categoryList.size() > 0) {
                retrieveGroupsCategoryAndGroupsLive();
            }else{
                progressBar.setVisibility(View.GONE);
                if (groupCategoryBeanList.size()==0){
                    blankText.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            if (groupCategoryBeanList.size()==0){
                blankText.setVisibility(View.VISIBLE);
            }
            Log.e("error",e.toString()+"<<",e);
        }
    }

    private void checkAndUpdateFCMToken() {
        Log.e("fcc_sync_status", "" + mySharedPreferencesData.isFCMTokenSynced());
        // The synced flag is set only by a successful write below, so once it is true this whole
        // step is skipped on later loads.
        if (!mySharedPreferencesData.isFCMTokenSynced()) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Log.w("FCMToken", "getInstanceId failed", task.getException());
                                return;
                            }

                            // Get new Instance ID token
                            String token = task.getResult().getToken();
                            Log.e("fcm_token_chat", "Token received");
                            checkIfUserFCMTokenAlreadyExist(token);
                        }
                    });
        }
    }

    private void checkIfUserFCMTokenAlreadyExist(String token) {
        // String concatenation turns a null package or user id into the child name "null" rather
        // than throwing.
        database.getReference("notifications").child("" + mySharedPreferencesData.getPackageId()).child("" + mySharedPreferencesData.getUserID()).child("android").removeValue();
        // The android node is cleared and the token is then pushed under a newly generated key,
        // which is stored locally alongside the synced flag.
        database.getReference("notifications").child("" + mySharedPreferencesData.getPackageId()).child("" + mySharedPreferencesData.getUserID()).child("android").push().setValue(token, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference ref) {
                String uniqueKey = ref.getKey();
                Log.e("fcc_uniqueKey", "uniqueKey>>" + uniqueKey);
                // The token is marked as synced only when the write succeeded, so a failed write is
                // retried on a later load.
                if (error == null) {
                    mySharedPreferencesData.setFCMTokenSynced(true);
                    mySharedPreferencesData.setFcmTokenKey(uniqueKey);
                }
            }
        });
    }

    private void retrieveGroupsCategoryAndGroupsLive() {
        progressBar.setVisibility(View.VISIBLE);

        // Listens to every child of group_category; filtering against categoryList happens per
        // child in fetchDataLive.
        groupCategoryListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // Called once for each existing child on attach and again for each later addition.
                fetchDataLive(snapshot);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // Rebuilds the matching shown category from the changed data while keeping its
                // position in the list.
                Gson gson = new Gson();
                String jsonInString = gson.toJson(snapshot.getValue());
                String key = snapshot.getKey();
                Log.e("child change>>",jsonInString+"----\n"+key);
                for (int i=0;i<groupCategoryBeanList.size();i++){
                    // Child keys carry a prefix the bean ids lack, so a key of "category_12"
                    // matches a bean whose id is "12".
                    if (groupCategoryBeanList.get(i).getId().equals(key.replace("category_",""))){
                        try {
                            JSONObject jsonObject = new JSONObject(gson.toJson(snapshot.getValue()));
                            Iterator<String> groupIDList= jsonObject.getJSONObject("groups").keys();
                            List<GroupsBean> groups=new ArrayList<>();
                            boolean isNotificationCategory=false;
                            while (groupIDList.hasNext()) {
                                // get key
                                String groupKey = groupIDList.next();
                                GroupsBean groupsBean=new Gson().fromJson(""+jsonObject.getJSONObject("groups").getJSONObject(groupKey),GroupsBean.class);
                                groupsBean.setGroupId(groupKey);
                                boolean isNotify=false;
                                try {
                                    for (int j = 0; j < groupsBean.getUnread().size(); j++) {
                                        // Entries that are null or the text "null" are skipped;
                                        // the group is flagged when any entry equals the current
                                        // user id, and the category when any of its groups is.
                                        if (groupsBean.getUnread().get(j) != null && !groupsBean.getUnread().get(j).equals("null")) {
                                            if (groupsBean.getUnread().get(j).equals(mySharedPreferencesData.getUserID())) {
                                                isNotify = true;
                                                isNotificationCategory = true;
                                            }
                                        }
                                    }
                                    groupsBean.setShowUnread(isNotify);
                                }catch (Exception e){
                                    Log.e("error",e.toString()+"<<");
                                    groupsBean.setShowUnread(false);
                                }
                                Log.e("groups_show",groupsBean.getGroupId()+"---"+groupsBean.getShowUnread()+"<<");
                                // Only groups already shown in this category are kept; groups
                                // newly present in the changed data are not added here, and the
                                // activity check is not repeated.
                                for (int k=0;k<groupCategoryBeanList.get(i).getGroupsBeanList().size();k++){
                                    if (groupsBean.getGroupId().equals(groupCategoryBeanList.get(i).getGroupsBeanList().get(k).getGroupId())){
                                        groups.add(groupsBean);
                                    }
                                }
                            }

                            Log.e("isExpened",""+groupCategoryBeanList.get(i).isExpend()+"<<");

                            groupCategoryBeanList.get(i).setShowUnread(isNotificationCategory);
                            groupCategoryBeanList.get(i).setGroupsBeanList(groups);
                            // Refreshes only row i; the order and list size are unchanged by an
                            // edit.
                            groupCategoryAdapter.notifyItemChanged(i);
                        }catch (Exception e){
                            Log.e("error",e.toString()+"<<");
                        }
                    }
                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };
        // Attached once per view; onDestroyView removes it from this same path.
        database.getReference("group_category").addChildEventListener(groupCategoryListener);
    }

    private void fetchDataLive(DataSnapshot snapshot) {
        Object value = snapshot.getValue();
        Gson gson = new Gson();
        String jsonInString = gson.toJson(value);
        try {
            JSONObject jsonObject = new JSONObject(jsonInString);
            GroupCategoryBean groupCategoryBean=new Gson().fromJson(""+jsonObject,GroupCategoryBean.class);
            boolean isCatSet=false;
            // A category whose id is not in the package's list is parsed but discarded, and the
            // list is still re-sorted and rebound below.
            for (String cate:categoryList){
                if (groupCategoryBean.getId().equalsIgnoreCase(cate)){
                    isCatSet=true;
                    break;
                }
            }
            Log.e("cate_withoutcheck>>",groupCategoryBean.getId());
            if (isCatSet) {
                Log.e("cate_withcheck>>",groupCategoryBean.getId());
                // New categories start collapsed.
                groupCategoryBean.setExpend(false);
                Iterator<String> groupIDList= jsonObject.getJSONObject("groups").keys();
                List<GroupsBean> groups=new ArrayList<>();
                boolean isNotificationCategory=false;
                while (groupIDList.hasNext()) {
                    // get key
                    String key = groupIDList.next();
                    GroupsBean groupsBean=new Gson().fromJson(""+jsonObject.getJSONObject("groups").getJSONObject(key),GroupsBean.class);
                    groupsBean.setGroupId(key);
                    boolean isNotify=false;
                    try {
                        for (int i = 0; i < groupsBean.getUnread().size(); i++) {
                            if (groupsBean.getUnread().get(i) != null && !groupsBean.getUnread().get(i).equals("null")) {
                                if (groupsBean.getUnread().get(i).equals(mySharedPreferencesData.getUserID())) {
                                    isNotify = true;
                                    isNotificationCategory = true;
                                }
                            }
                        }
                        groupsBean.setShowUnread(isNotify);
                    }catch (Exception e){
                        groupsBean.setShowUnread(false);
                    }
                    // The activity lookup is asynchronous, so groups are appended to this list
                    // after this method has already handed it to the category; inactive or
                    // unreadable groups are never added.
                    checkGroupIsActive(key, new isActiveGroup() {
                        @Override
                        public void isActiveAndLanguage(boolean isActive, boolean isLanguage) {
                            if (isActive&&isLanguage){
                                groups.add(groupsBean);
                            }
                        }
                    });

                }
                // The unread flag is taken from all groups in the data, before the activity checks
                // answer.
                groupCategoryBean.setShowUnread(isNotificationCategory);
                groupCategoryBean.setGroupsBeanList(groups);
                groupCategoryBeanList.add(groupCategoryBean);
            }

        }catch (Exception e){
            Log.e("error",e.toString());
        }

        if (groupCategoryBeanList.size()>0){
            // Sorted ascending by order compared as Double values; orders 2, 0.5 and 1 give 0.5,
            // 1, 2.
            Collections.sort(groupCategoryBeanList, new Comparator<GroupCategoryBean>() {
                @Override
                public int compare(GroupCategoryBean h1, GroupCategoryBean h2) {
                    return Double.valueOf(h1.getOrder()).compareTo(Double.valueOf(h2.getOrder()));
                }
            });
            // Runs after every added child, so with five categories the adapter is rebuilt and
            // reattached five times.
            groupCategoryAdapter = new GroupCategoryAdapter(getContext(), groupCategoryBeanList);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setLayoutFrozen(false);
            recyclerView.setAdapter(groupCategoryAdapter);

            progressBar.setVisibility(View.GONE);
            blankText.setVisibility(View.GONE);
        }

        // If nothing has been accepted yet the blank text is shown; a later accepted category
        // hides it again above.
        if (groupCategoryBeanList.size()==0){
            blankText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reports through the callback whether the group's groupinfo marks it active; the second flag
     * is true only when the read parsed.
     */
    private void checkGroupIsActive(String key,isActiveGroup callBack) {
        ValueEventListener eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Object value = snapshot.getValue();
                Gson gson = new Gson();
                String jsonInString = gson.toJson(value);
                try {
                    JSONObject jsonObject = new JSONObject(jsonInString);
                    // A missing isActive key or a non-object groupinfo throws and is reported as
                    // inactive.
                    boolean isActive=jsonObject.getBoolean("isActive");
                    callBack.isActiveAndLanguage(isActive,true);

                }catch (Exception e){
                    callBack.isActiveAndLanguage(false,false);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled read also reports the group inactive, then stops the spinner and
                // shows the blank text if nothing is loaded.
                callBack.isActiveAndLanguage(false,false);

                progressBar.setVisibility(View.GONE);
                if (groupCategoryBeanList.size()==0){
                    blankText.setVisibility(View.VISIBLE);
                }
            }
        };
        database.getReference("groups/" + key+"/groupinfo/").addListenerForSingleValueEvent(eventListener);
    }


}
