/*
 * Shows a list of groups as cards. The card whose group id equals selected_id gets the accent
 * color and every other card the normal background. A tap on a card hands the group and its
 * adapter position to the click listener, which can pass the chosen id back through setSelectedId.
 */
package ks.voyastic.com.prestoks.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ks.voyastic.com.prestoks.Models.Group;
import ks.voyastic.com.prestoks.R;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ViewHolder>{
    private List<Group> groupList;
    private Context context;
    private int layout;
    private onItemClickListener clickListener;
    /**
     * Stays -1 until setSelectedId is called, so no card is highlighted unless a group has that
     * id.
     */
    private int selected_id = -1;

    public GroupAdapter(List<Group> groupList, Context context, int layout,
                        onItemClickListener clickListener) {
        this.groupList = groupList;
        this.context = context;
        this.layout = layout;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        viewHolder.bindUI(groupList.get(i), clickListener);
    }

    @Override
    public int getItemCount() {
        if (groupList != null) { return groupList.size(); }
        return 0;
    }

    public void setSelectedId(int selected_id) {
        // Only stores the id. Cards already bound keep their color until they are bound again, for
        // example after the caller notifies the adapter of a change.
        this.selected_id = selected_id;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private CardView itemCard;
        private TextView groupName;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemCard = itemView.findViewById(R.id.itemCard);
            groupName = itemView.findViewById(R.id.txtGroupName);
        }

        private void bindUI(final Group group, final onItemClickListener listener) {
            groupName.setText(group.getGroupName());

            // Both branches set a color because views are recycled. Without the else branch, a
            // card highlighted for one group would keep the accent when reused for another.
            if(selected_id == group.getGroupId()){
                itemCard.setCardBackgroundColor(context.getResources().getColor(R.color.colorAccent));
            }
            else{
                itemCard.setCardBackgroundColor(context.getResources().getColor(R.color.cardBackground));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(group, getAdapterPosition());

                }
            });
        }
    }

    public interface onItemClickListener {
        void onItemClick(Group group, int position);
    }
}
