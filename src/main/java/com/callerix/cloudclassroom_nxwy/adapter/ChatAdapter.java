/*
 * Shows chat messages as a list: a message whose real name differs from the current user's name
 * sits on the left, and the current user's own messages sit on the right. The adapter reports two
 * view types, so the list only hands back a recycled row inflated from the matching left or right
 * layout. Each row gets the time, content and name, plus an avatar. The avatar is looked up first
 * in the CourseDao cache by user id, falls back to the avatar carried on the message, and is
 * loaded by xUtils BitmapUtils with a placeholder shown while loading or on failure.
 */
package com.callerix.cloudclassroom_nxwy.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_nxwy.R;
import com.callerix.cloudclassroom_nxwy.bean.Chat;
import com.callerix.cloudclassroom_nxwy.database.CourseDao;
import com.callerix.cloudclassroom_nxwy.tools.BitmapHelper;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ChatAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Chat> chats;
	
	private BitmapUtils imageLoader;
	private CourseDao userAvatarCache;
    /**
     * Holder of the row most recently bound by getView; it is a field rather than a local, so each
     * getView call overwrites it.
     */
    ChatViewHolder currentHolder=null;
    String currentUsername;

	public ChatAdapter(Activity context, List<Chat> chats,String currentUsername) {
		super();
		this.context=context;
		this.chats=chats;
		inflater = LayoutInflater.from(context);
		userAvatarCache=CourseDao.getInstance(context);
		imageLoader=BitmapHelper.getBitmapUtils(context);
		imageLoader.configDefaultLoadFailedImage(R.drawable.person_null);
		imageLoader.configDefaultLoadingImage(R.drawable.person_null);
        this.currentUsername=currentUsername;
	}

	@Override
	public int getCount() {
		return chats.size();
	}

	@Override
	public Object getItem(int i) {
		return chats.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * This must agree with the isleft test in getView, because the type returned here decides
     * which recycled view getView receives; with two types, a left message only ever reuses a
     * left-layout row.
     */
    @Override
    public int getItemViewType(int position) {
        Chat chat=chats.get(position);
        if (!chat.getRealname().equals(currentUsername)) {
            return 0;//聊天在左边
        } else {
            return 1;//聊天在右边
        }
    }

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final Chat chat =chats.get(i);
        boolean isleft=true;
        if (!chat.getRealname().equals(currentUsername)) {
            isleft=true;//聊天在左边
        } else {
            isleft=false;//聊天在右边
        }
		if(view==null){
            if(isleft){
                view = inflater.inflate(R.layout.chatting_item_msg_text_left, null);
            }else {
                view = inflater.inflate(R.layout.chatting_item_msg_text_right, null);
            }
			currentHolder =new ChatViewHolder();
			currentHolder.time= (TextView) view.findViewById(R.id.tv_sendtime);
			currentHolder.username= (TextView) view.findViewById(R.id.tv_username);
			currentHolder.content= (TextView) view.findViewById(R.id.tv_chatcontent);
			currentHolder.avatar= (ImageView) view.findViewById(R.id.iv_userhead);
            currentHolder.isLeft=isleft;
			view.setTag(currentHolder);
		}else {
			currentHolder =(ChatViewHolder) view.getTag();
		}
		currentHolder.time.setText(chat.getCreate_time());
		currentHolder.content.setText(chat.getContent());
		currentHolder.username.setText(chat.getRealname());

        //设置聊天人的头像
         /*获取聊天人的头像地址*/
        String chatAvatarUrl=userAvatarCache.getChatAvatar(chat.getUser_id());
        // An empty string from the cache means no avatar is stored for this user, so the message's
        // own avatar path is used instead; a null from the cache would throw here.
        if(chatAvatarUrl.equals(""))
            chatAvatarUrl=chat.getAvatar();//取发言人的头像
        // The avatar path is appended to a fixed address prefix before loading.
        imageLoader.display(currentHolder.avatar, "https://learning.example/tm" + chatAvatarUrl);
	
		return view;
	}
	 

	public void setChats(List<Chat> chats) {
		this.chats = chats;
		this.notifyDataSetChanged();
	}

	static class ChatViewHolder {
	    public  TextView time;
        public  TextView username;
        public TextView content;
        public ImageView avatar;
        public boolean isLeft =true;
        }
}
