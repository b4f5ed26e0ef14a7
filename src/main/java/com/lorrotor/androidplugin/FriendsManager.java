/*
 * Keeps friend and blacklist user summaries in a single lazily created instance and answers
 * lookups by UserId by scanning each list in order. SetBlackListData rebuilds the blacklist from
 * scratch and then notifies the registered listeners. SetFriendsData only adds users whose UserId
 * is not yet present, so friends accumulate across calls. Blocking decisions compare a message
 * time against the BlockTime stored for a blacklisted user.
 */
package com.lorrotor.androidplugin;

import Msg.nano.Common.user_summary;

import java.util.ArrayList;

public class FriendsManager {

	public interface BlackListChangeListener{
		void OnBlackListChanged();
	}
	private static FriendsManager instance;
	
	private ArrayList<BlackListChangeListener> blackListenerList = new ArrayList<BlackListChangeListener>();
	private ArrayList<user_summary> friendsList = new ArrayList<>();
	private ArrayList<user_summary> blackList = new ArrayList<>();

	public static FriendsManager getInstance(){
		if(instance == null){
			instance = new FriendsManager();
		}
		return instance;
	}
	private FriendsManager(){
	}

	/**
	 * The list is cleared first, and each input entry is then checked against the list being
	 * rebuilt, so later duplicates in the input are dropped and the first entry for each UserId is
	 * kept. Listeners fire once, after the whole list is in place.
	 */
	public void SetBlackListData(ArrayList<user_summary> list){
		blackList.clear();
		for (int i = 0; i < list.size(); i++) {
			user_summary data = list.get(i);
			if(!isInBlackList(data.UserId)){
				blackList.add(data);
			}
		}
		notifyBlackListener();
	}
	
	/**
	 * Existing friends are kept: calling with users 1 and 2, then with 2 and 3, leaves 1, 2 and 3,
	 * and the first object stored for user 2 stays.
	 */
	public void SetFriendsData(ArrayList<user_summary> list){
		for (int i = 0; i < list.size(); i++) {
			user_summary data = list.get(i);
			addFriendUserData(data);
		}
	}
	
	public user_summary getFriend(int userId){
		for (int i = 0; i < friendsList.size(); i++) {
			user_summary data = friendsList.get(i);
			if(data.UserId == userId){
				return data;
			}
		}
		return null;
	}
	
	/**
	 * Duplicate UserIds are ignored, so the first summary added for a user wins.
	 */
	public void addFriendUserData(user_summary user){
		if(getFriend(user.UserId) != null){
			return;
		}
		friendsList.add(user);
	}
	 
	public boolean isInBlackList(int userId){
		for (int i = 0; i < blackList.size(); i++) {
			if(blackList.get(i).UserId == userId){
				return true;
			}
		}
		return false;
	}
	/**
	 * Blocks only messages at or after the user's BlockTime. With BlockTime 100, messages at 100
	 * or 150 are blocked and one at 99 is not. Users who are not on the blacklist are never
	 * blocked.
	 */
	public boolean shouldBlockChatMessage(int userId, long messageTime){
		for (int i = 0; i < blackList.size(); i++) {
			user_summary data = blackList.get(i);
			if(data.UserId == userId){
				if(data.BlockTime <= messageTime){
					return true;
				}else{
					return false;
				}
			}
		}
		return false;
	}
	public void addBlackListener(BlackListChangeListener listener){
		blackListenerList.add(listener);
	}
	
	public void removeBlackListener(BlackListChangeListener listener){
		blackListenerList.remove(listener);
	}
	
	/**
	 * Listeners run in registration order on the thread that replaced the blacklist.
	 */
	private void notifyBlackListener(){
		for (int i = 0; i < blackListenerList.size(); i++) {
			blackListenerList.get(i).OnBlackListChanged();
		}
	}
}
