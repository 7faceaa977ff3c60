/*
 * Lists group categories in a RecyclerView. Each item has a header and a container that gets one
 * child row per group while the category is expanded. The expanded flag lives in each
 * GroupCategoryBean, not in the holder, so a recycled holder shows the right state for its new
 * position. onBindViewHolder sets the name and unread dot, builds the children through showGroups
 * and toggles the flag when the header is tapped. Tapping a group opens GroupChatActivity with the
 * group's name, id and category key.
 */
package com.dorlavik.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlavik.app.GroupChatActivity;
import com.dorlavik.app.R;
import com.dorlavik.app.beans.GroupCategoryBean;
import com.dorlavik.app.beans.GroupsBean;

import java.util.List;

/**
 * One row per category; tapping a row expands or collapses its groups. The groups are read from
 * the bean when the row binds or expands, since they arrive after the adapter is built.
 */
public class GroupCategoryAdapter extends RecyclerView.Adapter<GroupCategoryAdapter.CategoryHolder> {

    /**
     * Inflates the group rows and starts GroupChatActivity when one is tapped.
     */
    private Context context;
    /**
     * Held by reference; a null list counts as empty in getItemCount.
     */
    private List<GroupCategoryBean> listCategory;

    public GroupCategoryAdapter(Context mContext, List<GroupCategoryBean> listCategory) {
        this.context = mContext;
        this.listCategory = listCategory;
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_category, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public int getItemCount() {
        return listCategory == null ? 0 : listCategory.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
        GroupCategoryBean categoryBean = listCategory.get(position);
        holder.txtCategoryName.setText(categoryBean.getName());
        holder.imgCategoryUnread.setVisibility(categoryBean.getShowUnread() ? View.VISIBLE : View.GONE);
        showGroups(holder, categoryBean);
        // Every bind replaces the listener from the holder's previous position, so a tap always
        // toggles the bean shown now.
        holder.linCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the bean's flag and rebuilds only this item's children, without notifying
                // the adapter, so the RecyclerView neither rebinds nor animates the item.
                categoryBean.setExpend(!categoryBean.isExpend());
                showGroups(holder, categoryBean);
            }
        });
    }

    private void showGroups(CategoryHolder holder, GroupCategoryBean categoryBean) {
        // Clearing first stops rows from piling up, since each bind or tap inflates the whole list
        // again; e.g. a category with 3 groups that is collapsed and expanded still shows 3 rows.
        holder.linGroups.removeAllViews();
        // A collapsed category skips inflation, so its group list is not read.
        if (!categoryBean.isExpend()) {
            holder.linGroups.setVisibility(View.GONE);
            return;
        }
        holder.linGroups.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Child rows are plain views in a LinearLayout, not recycled, so each expansion inflates
        // one view per group.
        for (GroupsBean groupsBean : categoryBean.getGroupsBeanList()) {
            View row = inflater.inflate(R.layout.item_group, holder.linGroups, false);
            TextView txtGroupName = row.findViewById(R.id.txtGroupName);
            ImageView imgGroupUnread = row.findViewById(R.id.imgGroupUnread);
            // The name is shown with a leading "#", e.g. "general" as "#general", while the extra
            // below carries the bare name.
            txtGroupName.setText("#" + groupsBean.getGroupname());
            imgGroupUnread.setVisibility(groupsBean.getShowUnread() ? View.VISIBLE : View.GONE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // GroupChatActivity builds group_category/<categoryId>/groups/<groupId> paths,
                    // where category keys take the form "category_<id>".
                    context.startActivity(new Intent(context, GroupChatActivity.class)
                            .putExtra("group_name", groupsBean.getGroupname())
                            .putExtra("groupId", groupsBean.getGroupId())
                            .putExtra("categoryId", "category_" + categoryBean.getId()));
                }
            });
            holder.linGroups.addView(row);
        }
    }

    /**
     * Looks up the header, group container, name and unread views once per inflated item view.
     */
    static class CategoryHolder extends RecyclerView.ViewHolder {

        private LinearLayout linCategory, linGroups;
        private TextView txtCategoryName;
        private ImageView imgCategoryUnread;

        CategoryHolder(@NonNull View itemView) {
            super(itemView);
            linCategory = itemView.findViewById(R.id.linCategory);
            linGroups = itemView.findViewById(R.id.linGroups);
            txtCategoryName = itemView.findViewById(R.id.txtCategoryName);
            imgCategoryUnread = itemView.findViewById(R.id.imgCategoryUnread);
        }
    }
}
