/*
 * Lists group users with an avatar and real name, and opens PersonDetailActivity for a tapped
 * user, passing that user as a Serializable extra. A Filter narrows the list by a case-insensitive
 * substring of the real name. It filters the list it was created with, and on publish it replaces
 * the adapter's users field with the result. Because the filter keeps that first list, an empty
 * query restores it even after earlier filtering has shrunk what the adapter shows. Avatars load
 * through xUtils BitmapUtils with a placeholder image.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.GroupUser;
import com.callerix.cloudclassroom_nxwy.tools.BitmapHelper;
import com.callerix.cloudclassroom_nxwy.ui.PersonDetailActivity;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class PersonAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GroupUser> users;
    private BitmapUtils imageLoader;
    private PersonFilter filter;
    public PersonAdapter(Context context,ArrayList<GroupUser> users) {
        this.context = context;
        this.users = users;

        imageLoader= BitmapHelper.getBitmapUtils(context);
        imageLoader.configDefaultLoadFailedImage(R.drawable.person_null);
        imageLoader.configDefaultLoadingImage(R.drawable.person_null);
    }

    public void setUsers(ArrayList<GroupUser> users) {
        this.users = users;
        this.notifyDataSetChanged();
    }

    /**
     * Built once, on the first call, from the users list current at that moment; later calls
     * return the same filter.
     */
    public Filter getFilter(){
        if(filter == null){
            filter=new PersonFilter(users);
        }

        return filter;
    }


    private class PersonFilter extends Filter{
        /**
         * The full list the filter searches, kept apart from the outer users field, which holds
         * what is currently shown.
         */
        private ArrayList<GroupUser> users;

        public PersonFilter(ArrayList<GroupUser> users) {
            this.users = users;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results=new FilterResults();
            // A null or empty query returns the full list unchanged.
            if(charSequence==null||charSequence.length()==0){
                results.values=users;
                results.count=users.size();
            }else {
                ArrayList<GroupUser> resultUsers=new ArrayList<GroupUser>();
                for(GroupUser user:users){
                    // Both sides are upper-cased with the default locale, so the query "an"
                    // matches the real names "ANNA" and "Dan".
                    if(user.getRealname().toUpperCase().contains(charSequence.toString().toUpperCase())){
                        resultUsers.add(user);
                    }
                }

                results.values=resultUsers;
                results.count=resultUsers.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the main thread; replacing the field and then notifying makes getCount and
            // getView read the filtered list.
            PersonAdapter.this.users= (ArrayList<GroupUser>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return users!=null?users.size():0;
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        PersonViewHolder holder;
        if(view==null){
            holder=new PersonViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.person_item,null);
            holder.avatar= (ImageView) view.findViewById(R.id.iv_bg);
            holder.name= (TextView) view.findViewById(R.id.tv_name);
            view.setTag(holder);
        }else {
            holder= (PersonViewHolder) view.getTag();
        }
        final GroupUser user=users.get(position);
        holder.name.setText(user.getRealname());
        // The avatar path is appended to a fixed address prefix.
        imageLoader.display(holder.avatar, "https://learning.example/tm" + user.getAvatar());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context, PersonDetailActivity.class);
                Bundle bundle=new Bundle();
                // At click time the user is read again from the current list at the position
                // captured when the row was bound; the cast requires GroupUser to be Serializable.
                bundle.putSerializable("Serializable", (Serializable) users.get(position));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return view;
    }

    class PersonViewHolder{
        ImageView avatar;
        TextView name;
    }
}
