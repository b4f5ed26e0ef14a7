/*
 * Supplies the rows of a chat ListView, turning each ChatMessage into a row whose view holder is
 * chosen by message type and by whether the local user sent it. setData copies a caller's list
 * while dropping blocked messages, and getView then inflates a left, right or centred base row,
 * attaches one holder per recycled view through the view tag, and re-binds that holder for every
 * position. Holders register themselves as callbacks for avatar and photo downloads, translation,
 * voice download, dictation and upload, and each callback re-binds the row only if it still shows
 * the same message or URL. Voice playback is shared adapter state: at most one voice message plays
 * at a time through a lazily created WBPlusLib, and voice holders poll its playing flag to drive
 * their progress bars.
 */
package com.lorrotor.androidplugin;

import static com.lorrotor.androidplugin.Utility.getDrawableId;
import static com.lorrotor.androidplugin.Utility.getStyleId;
import static com.lorrotor.androidplugin.Utility.getViewByName;
import static com.lorrotor.androidplugin.Utility.inflateView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrotor.androidplugin.network.HttpTask;
import com.lorrotor.wbplus.WBPlusLib;

import java.util.ArrayList;

public class ChatMessageAdapter extends BaseAdapter {
	/**
	 * View-type ids returned by getItemViewType; they run from 0 to 12, which must stay below the
	 * 13 reported by getViewTypeCount or ListView recycling breaks.
	 */
	private final static int CHATITEM_LEFT_TEXT = 0;
	private final static int CHATITEM_RIGHT_TEXT = 1;
	private final static int CHATITEM_LEFT_VOICE = 2;
	private final static int CHATITEM_RIGHT_VOICE = 3;
	private final static int CHATITEM_SYSTEM_TEXT = 4;
	private final static int CHATITEM_LEFT_PHOTO = 5;
	private final static int CHATITEM_RIGHT_PHOTO = 6;
	private final static int CHATITEM_LEFT_MAIL = 7;
	private final static int CHATITEM_RIGHT_MAIL = 8;
	private final static int CHATITEM_LEFT_COORD = 9;
	private final static int CHATITEM_RIGHT_COORD = 10;
	private final static int CHATITEM_LEFT_EQUIP = 11;
	private final static int CHATITEM_RIGHT_EQUIP = 12;
	/**
	 * Filtered copy of the caller's messages; positions passed to getView, getItem and getItemId
	 * all index into this list.
	 */
	private ArrayList<ChatMessage> dataList;	
	private WBPlusLib	wbplusLib;
	/**
	 * The one voice message currently playing, shared by every voice row; null when nothing plays.
	 */
	private ChatMessageVoice playingVoiceMessage;
	/**
	 * Set by setData and compared against 4 throughout binding, where, together with a sender on
	 * another server, it selects the "_serverwar" styles and backgrounds.
	 */
	private int channelType;
	private int sessionId;
	
	public ChatMessageAdapter()
	{
		dataList = new ArrayList<ChatMessage>();
	}
	
	/**
	 * Replaces the contents in place rather than keeping the caller's list, so later changes to
	 * chatMessagedataList are not seen until setData runs again. This method does not call
	 * notifyDataSetChanged.
	 */
	public void setData(int channelType, int sessionId, ArrayList<ChatMessage> chatMessagedataList)
	{
		dataList.clear();
		for (int i = 0; i < chatMessagedataList.size(); ++i)
		{
			ChatMessage message = chatMessagedataList.get(i);
			// Own messages are always kept; only other senders are checked against the block rule,
			// using the sender id and message time.
			if (!message.isMyMessage())
			{
				// 屏蔽
				if (FriendsManager.getInstance().shouldBlockChatMessage(message.getSenderId(), message.getTime()))
				{
					continue;
				}
			}
			dataList.add(message);
		}
		this.channelType = channelType;
		this.sessionId = sessionId;
	}
	
	/**
	 * Must agree with getView's choice of layout and holder, because ListView only hands back a
	 * convertView made for the same view type. Type 2 ignores the sender, and any unknown type
	 * falls back to text, matching getView's default branch.
	 */
	public int getItemViewType (int position) {
		int viewType = CHATITEM_LEFT_TEXT;
		ChatMessage message = dataList.get(position);
		switch (message.getMessageType()) {
		case 0:
			viewType = message.isMyMessage() ? CHATITEM_RIGHT_TEXT : CHATITEM_LEFT_TEXT;
			break;
			
		case 1:
			viewType = message.isMyMessage() ? CHATITEM_RIGHT_VOICE : CHATITEM_LEFT_VOICE;
			break;
			
		case 2:
			viewType = CHATITEM_SYSTEM_TEXT;
			break;
			
		case 3:
			viewType = message.isMyMessage() ? CHATITEM_RIGHT_PHOTO : CHATITEM_LEFT_PHOTO;
			break;
		case 4:
			viewType = message.isMyMessage() ? CHATITEM_RIGHT_MAIL : CHATITEM_LEFT_MAIL;
			break;
		case 5:
			viewType = message.isMyMessage() ? CHATITEM_RIGHT_COORD : CHATITEM_LEFT_COORD;
			break;
		case 6:
			viewType = message.isMyMessage() ? CHATITEM_RIGHT_EQUIP : CHATITEM_LEFT_EQUIP;
			break;
			
		default:
			viewType = message.isMyMessage() ? CHATITEM_RIGHT_TEXT : CHATITEM_LEFT_TEXT;
			break;
		}
		return viewType;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	/**
	 * Returns null for an out-of-range position instead of throwing, unlike getItemId and getView,
	 * which index the list directly.
	 */
	@Override
	public Object getItem(int position) {
		if (position < 0 || position >= dataList.size())
		{
			return null;
		}
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return dataList.get(position).getMessageId();
	}
	
	/**
	 * Common face of every holder so getView can bind a recycled row without knowing its concrete
	 * class.
	 */
	private interface BaseHolder {
		void setChatData(ChatMessage message);
	}
	
	/**
	 * Shared row header for non-system messages: avatar, name, time, optional translate label and
	 * the three-point progress indicator. It also receives avatar download and translation
	 * callbacks, and subclasses fill the content frame and bind their own fields after calling
	 * setChatData here.
	 */
	private abstract class BaseChatItemHolder implements BaseHolder, ChatMessage.MessageTranslateCallback, HttpTask.DownloadImageCallback {
		private ChatMessage chatMessage;
		private ImageView avatarImage;
		private TextView nameText;
		private TextView timeText;
		private TextView translateText;
		private FrameLayout content;
		protected ChatMessage3PointProgress chatItemProgress;
		private String styleNameText;
		private String styleTimeText;
		private String styleTranslateText;
		
		/**
		 * Looks up header views by resource name and inflates the subclass's content into
		 * fl_chat_content before the subclass constructor body runs. Subclass constructors then
		 * find their content views through the same row view, so they depend on this order;
		 * subclass field initialisers have not yet run when addChatContentView is called.
		 */
		public BaseChatItemHolder(View view) {
			avatarImage = (ImageView)getViewByName(view, "iv_avatar");
			nameText = (TextView)getViewByName(view, "tv_name");
			timeText = (TextView)getViewByName(view, "tv_time");
			translateText = (TextView)getViewByName(view, "tv_translate");
			content = (FrameLayout)getViewByName(view, "fl_chat_content");
			chatItemProgress = (ChatMessage3PointProgress)getViewByName(view, "cv_chatmessage_progress");
			addChatContentView(content);
			styleNameText = "tvname";
			styleTimeText = "timer";
			styleTranslateText = "timer";
		}
		
		/**
		 * Rebinds every header property each time, because the same holder is reused for other
		 * messages of the same view type and any property left unset would show the previous
		 * message's state.
		 */
		@SuppressWarnings("deprecation")
		public void setChatData(ChatMessage message) {
			chatMessage = message;
			// When channelType is not 1 and the sender has a guild, the guild is prefixed in
			// brackets, e.g. guild "ABC" and name "Foo" give "[ABC]Foo".
			if (channelType != 1 && message.hasGuild()) {
				nameText.setText("[" + message.getGuildName() +"]" + message.getName());
			} else {
				nameText.setText(message.getName());
			}
			// A positive VIP level picks a drawable named "vip" plus the level, e.g. level 3 gives
			// "vip3"; zero or below clears the drawable left by a previous binding.
			if (message.getVipLevel() > 0) {
				nameText.setCompoundDrawablesWithIntrinsicBounds(getDrawableId(nameText.getContext(), "vip" + message.getVipLevel()),0,0,0);
			} else {
				nameText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			}
			timeText.setText(Utility.getTimeString(message.getTime()));
			
			// The indicator shows while the local user's message is still being processed
			// asynchronously, or while another sender's translatable message is set to show its
			// translation that has not finished. In both cases the holder registers as the
			// message's translate callback; for other senders it unregisters once nothing is
			// pending.
			if (message.isMyMessage() && !message.isAsyncMessageProcessFinish()) {
				chatItemProgress.setVisibility(View.VISIBLE);
				chatMessage.setTranslateCallback(this);
			} else if (!message.isMyMessage() && message.isTranslateable()) {
				if (message.isTranslateFinished() || !message.isShowTranslate()) {
					chatItemProgress.setVisibility(View.GONE);
					chatMessage.setTranslateCallback(null);
				} else {
					chatItemProgress.setVisibility(View.VISIBLE);
					chatMessage.setTranslateCallback(this);
				}
				
			} else {
				chatItemProgress.setVisibility(View.GONE);
			}
			
			// Some row layouts have no tv_translate view, so every use of translateText is
			// guarded.
			if (translateText != null) {
				String srcLanguage = chatMessage.getSourceLanguage();
				if (chatMessage.isShowTranslate()) {
					if (TextUtils.isEmpty(srcLanguage)) {
						translateText.setText(UnityChatPlugin.getLanguage("unknown_language"));
					} else {
						// The localized template's "{0:S}" placeholder is turned into %s for
						// String.format, e.g. "From {0:S}" with source language name "French"
						// becomes "From French".
						String showName = String.format(UnityChatPlugin.getLanguage("translate_from").replace("{0:S}", "%s"), UnityChatPlugin.getGoogleLanguageName(srcLanguage));
						translateText.setText(showName);
					}
					translateText.setCompoundDrawablesWithIntrinsicBounds(0,0,getDrawableId(translateText.getContext(), "btn_translate_none"),0);
				} else {
					translateText.setText(UnityChatPlugin.getLanguage("translate"));
					translateText.setCompoundDrawablesWithIntrinsicBounds(0,0,getDrawableId(translateText.getContext(), "btn_translate_done"),0);
				}
				translateText.setOnClickListener(translateListener);
				// The label appears only for translatable messages whose source language differs
				// from the user's language, so a message already in the user's language never
				// offers translation.
				if (chatMessage.isTranslateable() && !UnityChatPlugin.getUserLanguageForGoogle().equals(srcLanguage)) {
					translateText.setVisibility(View.VISIBLE);
				} else {
					translateText.setVisibility(View.GONE);
				}
			}
			
			//Draw avatar
			String avatarUrl = message.getAvatarUrl();
			// The avatar view's tag holds the URL it is showing or loading; a new URL resets the
			// default image and starts a download, while the same URL skips both so rebinding does
			// not restart it.
			if (!avatarUrl.equals(avatarImage.getTag())) {
				avatarImage.setTag(avatarUrl);
				avatarImage.setImageResource(getDrawableId(avatarImage.getContext(), "avatar_default"));
				HttpTask.getInstance().downloadImage(avatarUrl, this);
			}
			avatarImage.setOnClickListener(avatarClickListener);
			// The "_serverwar" suffix gives style names such as "tvname_serverwar" and
			// "timer_serverwar"; otherwise the message's bubbleName is appended to the same
			// prefixes.
			if (channelType == 4 && UnityChatPlugin.myself.ServerId != message.getSenderServerId()) {
				int newTextStyleId = getStyleId(nameText.getContext(), styleNameText + "_serverwar");
				nameText.setTextAppearance(nameText.getContext(), newTextStyleId);
				int newTimeTextStyleId = getStyleId(timeText.getContext(), styleTimeText + "_serverwar");
				timeText.setTextAppearance(timeText.getContext(), newTimeTextStyleId);
				if (translateText != null) {
					int newTranslateTextStyleId = getStyleId(translateText.getContext(), styleTranslateText + "_serverwar");
					translateText.setTextAppearance(translateText.getContext(), newTranslateTextStyleId);
				}
			} else {
				String bubbleName = message.bubbleName();
				int newTextStyleId = getStyleId(nameText.getContext(), styleNameText + bubbleName);
				nameText.setTextAppearance(nameText.getContext(), newTextStyleId);
				int newTimeTextStyleId = getStyleId(timeText.getContext(), styleTimeText + bubbleName);
				timeText.setTextAppearance(timeText.getContext(), newTimeTextStyleId);
				if (translateText != null) {
					int newTranslateTextStyleId = getStyleId(translateText.getContext(), styleTranslateText + bubbleName);
					translateText.setTextAppearance(translateText.getContext(), newTranslateTextStyleId);
				}
			}
		}
		
		/**
		 * Called from the base constructor, before subclass fields are set, so implementations may
		 * only use the frame passed in.
		 */
		abstract protected void addChatContentView(FrameLayout content);
		
		/**
		 * Reads the chatMessage field at click time, so it acts on whichever message was bound
		 * last.
		 */
		private View.OnClickListener avatarClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UnityChatPlugin.showUserSummaryView(chatMessage.message.Sender);
			}
		};
		
		/**
		 * Always consumes the long click; when the row's parent is a ListView the row's context
		 * menu opens there.
		 */
		protected View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				try {
					ListView listView = (ListView)v.getParent();
					listView.showContextMenuForChild(v);
				} catch (Exception e) { }
				return true;
			}
		};
		
		/**
		 * Toggles between original and translated text; showing starts a translation only if none
		 * has finished yet.
		 */
		private View.OnClickListener translateListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chatMessage.isShowTranslate()) {
					chatMessage.setShowTranslate(false);
				} else {
					chatMessage.setShowTranslate(true);
					if (!chatMessage.isTranslateFinished()) {
						chatMessage.translate();
					}
				}
				// Rebinding here refreshes the label, the indicator and the subclass's text, and
				// registers the holder as translate callback if a translation is now pending.
				setChatData(chatMessage);
			}
		};

		/**
		 * Downloads can finish after the row was recycled for another message, so a bitmap is
		 * applied only if its URL still matches the tag set during binding.
		 */
		@Override
		public void onImageDownloaded(String fileUrl, Bitmap bitmap) {
			if (!fileUrl.equals(avatarImage.getTag())) {
				return;
			}
			avatarImage.setImageBitmap(bitmap);
		}

		@Override
		public void onImageDownloadProgress(String fileUrl, float progress) {
		}
		
		/**
		 * Ignores callbacks for a message this holder no longer shows, then rebinds to display the
		 * finished translation.
		 */
		@Override
		public void onMessageTranslated(ChatMessage newMessage) {
			if (chatMessage.equals(newMessage)) {
				setChatData(chatMessage);
			}
		}
	}
	
	/**
	 * Plain text row; the message must be a ChatMessageText, as the cast in setChatData requires.
	 */
	private class TextChatItemHolder extends BaseChatItemHolder {
		private TextView chatText;
		private String styleChatText;
		
		public TextChatItemHolder(View view) {
			super(view);
			view.setOnLongClickListener(longClickListener);
			chatText = (TextView)getViewByName(view, "tv_chat_text");
			styleChatText = "normal";
		}

		@SuppressWarnings("deprecation")
		@Override
		public void setChatData(ChatMessage message) {
			super.setChatData(message);

			ChatMessageText textMessage = (ChatMessageText)message;
			
			// The translated text is shown only when translation is both requested and finished;
			// otherwise the original text stays visible.
			if (textMessage.isShowTranslate() && textMessage.isTranslateFinished()) {
				chatText.setText(textMessage.getTranslateText());
			} else {
				chatText.setText(textMessage.getText());
			}
			
			if (channelType == 4 && UnityChatPlugin.myself.ServerId != message.getSenderServerId()) {
				int newStyleId = getStyleId(chatText.getContext(), styleChatText + "_serverwar");
				chatText.setTextAppearance(chatText.getContext(), newStyleId);
			} else {
				String bubbleName = message.bubbleName();
				int newStyleId = getStyleId(chatText.getContext(), styleChatText + bubbleName);
				chatText.setTextAppearance(chatText.getContext(), newStyleId);
			}
		}

		@Override
		protected void addChatContentView(FrameLayout fl) {
			inflateView(fl, "chatitem_text", true);
		}
	};
	
	/**
	 * Centred system row with no header, avatar, listeners or translation; it only sets the text.
	 */
	private class SystemTextItemHolder implements BaseHolder {
		private TextView chatText;
		
		public SystemTextItemHolder(View view) {
			chatText = (TextView)getViewByName(view, "tv_chat_text");
		}

		@SuppressWarnings("deprecation")
		@Override
		public void setChatData(ChatMessage message) {
			ChatMessageText textMessage = (ChatMessageText)message;
			chatText.setText(textMessage.getText());
		}
	}
	
	/**
	 * Equipment share row; clicking it opens the equipment carried by the bound message.
	 */
	private class EquipChatItemHolder extends BaseChatItemHolder {
		private ImageView[] listStarView;
		private TextView equipTipsText;
		private TextView equipNameText;
		private ChatMessageEquip equipMessage;
		private String styleEquipTipsText;
		private String styleEquipNameText;
		
		private View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UnityChatPlugin.showEquip(equipMessage.message.Equip);
			}
		};
		
		public EquipChatItemHolder(View view) {
			super(view);
			view.setOnLongClickListener(longClickListener);
			view.setOnClickListener(clickListener);
			// Five star slots, filled from ico_star1 to ico_star5 below.
			listStarView = new ImageView[5];
			equipTipsText = (TextView)getViewByName(view, "tv_equip_tips");
			equipNameText = (TextView)getViewByName(view, "tv_equip_title");
			listStarView[0] = (ImageView)getViewByName(view, "ico_star1");
			listStarView[1] = (ImageView)getViewByName(view, "ico_star2");
			listStarView[2] = (ImageView)getViewByName(view, "ico_star3");
			listStarView[3] = (ImageView)getViewByName(view, "ico_star4");
			listStarView[4] = (ImageView)getViewByName(view, "ico_star5");
			
			styleEquipTipsText = "normal";
			styleEquipNameText = "title";
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void addChatContentView(FrameLayout content) {
			inflateView(content, "chatitem_equip", true);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void setChatData(ChatMessage message) {
			super.setChatData(message);
			equipMessage = (ChatMessageEquip)message;
			equipTipsText.setText(UnityChatPlugin.getLanguage("send_alliance_equipment_push_message"));
			equipNameText.setText(equipMessage.Name());
			// The first n stars get ico_star_1 and the rest ico_star_2, with n capped at 5, e.g.
			// star level 3 fills slots 0 to 2 and dims 3 and 4, and level 7 fills all five.
			int n = Math.min(equipMessage.StarLevel(), listStarView.length);
			for (int i = 0; i < n; ++i) {
				ImageView star = listStarView[i];
				star.setImageResource(getDrawableId(star.getContext(), "ico_star_1"));
			}
			
			for (int i = n; i < listStarView.length; ++i) {
				ImageView star = listStarView[i];
				star.setImageResource(getDrawableId(star.getContext(), "ico_star_2"));
			}
			
			if (channelType== 4 && UnityChatPlugin.myself.ServerId != message.getSenderServerId()) {
				int newStyleId = getStyleId(equipTipsText.getContext(), styleEquipTipsText + "_serverwar");
				equipTipsText.setTextAppearance(equipTipsText.getContext(), newStyleId);
				int newNameStyleId = getStyleId(equipNameText.getContext(), styleEquipNameText + "_serverwar");
				equipNameText.setTextAppearance(equipNameText.getContext(), newNameStyleId);
			} else {
				
				String bubbleName = message.bubbleName();
				int newStyleId = getStyleId(equipTipsText.getContext(), styleEquipTipsText + bubbleName);
				equipTipsText.setTextAppearance(equipTipsText.getContext(), newStyleId);
				int newNameStyleId = getStyleId(equipNameText.getContext(), styleEquipNameText + bubbleName);
				equipNameText.setTextAppearance(equipNameText.getContext(), newNameStyleId);
			}
			
		}
		
		
		
	}
	
	/**
	 * Coordinate share row; its text and click action both depend on the message's special type.
	 */
	private class CoordChatItemHolder extends BaseChatItemHolder {
		private TextView coordTipsText;
		private ChatMessageCoord coordMessage;
		private String styleCoordTipsText;
		
		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Special type 1 joins a rally using the mass id as a string; every other type
				// jumps to the server and coordinates.
				if (coordMessage.getSpecialType() == 1) {
					UnityChatPlugin.onJoinUnionWar("" + coordMessage.getMassId());
				} else {
					UnityChatPlugin.showCoord(coordMessage.getServerId(), coordMessage.getCoordX(), coordMessage.getCoordY());
				}
				
			}
		};
		
		public CoordChatItemHolder(View view) {
			super(view);
			view.setOnLongClickListener(longClickListener);
			view.setOnClickListener(clickListener);
			coordTipsText = (TextView)getViewByName(view, "tv_coord_tips");
			styleCoordTipsText = "normal";
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void addChatContentView(FrameLayout content) {
			inflateView(content, "chatitem_coord", true);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void setChatData(ChatMessage message) {
			super.setChatData(message);
			coordMessage = (ChatMessageCoord)message;
			String subText = null;
			// The "{0:S}" placeholder is removed from the localized prefix, and the description is
			// appended after it as a separate coloured span instead.
			if (coordMessage.message.Coord.SpecialType == 1) {
				subText = UnityChatPlugin.getLanguage("rally_chat_text").replace("{0:S}", "");
			} else {
				subText = UnityChatPlugin.getLanguage("share_coord").replace("{0:S}", "");
			}
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(subText);
			
			String nameString = coordMessage.getDesc();
			// Each appended piece carries its own colour span over its whole length, so the prefix
			// keeps the TextView's default colour.
			ForegroundColorSpan nameColorSpan = new ForegroundColorSpan(Color.parseColor("#8c461e"));
			SpannableString nameSpan = new SpannableString(nameString);
			nameSpan.setSpan(nameColorSpan, 0, nameString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(nameSpan);
			
			// With server 12, x 300 and y 450 this yields "(K:12 " plus the coord_x label, "300,",
			// the coord_y label and "450)".
			String coordString = String.format("(K:%d " + UnityChatPlugin.getLanguage("coord_x") +"%d,"+UnityChatPlugin.getLanguage("coord_y") +"%d)", coordMessage.getServerId(), coordMessage.getCoordX(), coordMessage.getCoordY());
			ForegroundColorSpan coordColorSpan = new ForegroundColorSpan(Color.parseColor("#0f6196"));
			SpannableString coordSpan = new SpannableString(coordString);
			coordSpan.setSpan(coordColorSpan, 0, coordString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(coordSpan);
			
			// For special type 1 a coloured action hint is added, which differs between the
			// sender's own message and others'.
			if (coordMessage.getSpecialType() == 1) {
				String endString;
				if(coordMessage.isMyMessage()) {
					endString = " " + UnityChatPlugin.getLanguage("click_view");
				} else {
					endString = " " + UnityChatPlugin.getLanguage("join_now");
				}
				ForegroundColorSpan endColorSpan = new ForegroundColorSpan(Color.parseColor("#0f6196"));
				SpannableString coordEndSpan = new SpannableString(endString);
				coordEndSpan.setSpan(endColorSpan, 0, endString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.append(coordEndSpan);
			}
			
			coordTipsText.setText(builder);
			
			if (channelType == 4 && UnityChatPlugin.myself.ServerId != message.getSenderServerId()) {
				int newStyleId = getStyleId(coordTipsText.getContext(), styleCoordTipsText + "_serverwar");
				coordTipsText.setTextAppearance(coordTipsText.getContext(), newStyleId);
			} else {
				String bubbleName = message.bubbleName();
				int newStyleId = getStyleId(coordTipsText.getContext(), styleCoordTipsText  + bubbleName);
				coordTipsText.setTextAppearance(coordTipsText.getContext(), newStyleId);
			}
		}
	}
	
	/**
	 * Mail share row showing title and summary, with three text styles that switch together.
	 */
	private class MailChatItemHolder extends BaseChatItemHolder {
		private TextView mailTipsText;
		private TextView mailTitleText;
		private TextView mailDescText;
		private ChatMessageMail mailMessage;
		private String styleMailTipsText;
		private String styleMailTitleText;
		private String styleMailDescText;
		
		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes both the mail id and title of the currently bound message.
				UnityChatPlugin.showMail(mailMessage.getMailId(), mailMessage.getMailTitle());
			}
		};
		
		public MailChatItemHolder(View view) {
			super(view);
			view.setOnLongClickListener(longClickListener);
			view.setOnClickListener(clickListener);
			mailTipsText = (TextView)getViewByName(view, "tv_mail_tips");
			mailTitleText = (TextView)getViewByName(view, "tv_mail_title");
			mailDescText = (TextView)getViewByName(view, "tv_mail_desc");
			styleMailTipsText = "normal";
			styleMailTitleText = "title";
			styleMailDescText = "normal";
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void addChatContentView(FrameLayout content) {
			inflateView(content, "chatitem_mail", true);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void setChatData(ChatMessage message) {
			super.setChatData(message);
			mailMessage = (ChatMessageMail)message;
			mailTipsText.setText(UnityChatPlugin.getLanguage("share_report"));
			
			mailTitleText.setText(mailMessage.getMailTitle());
			mailDescText.setText(mailMessage.getMailSummary());
			if (channelType == 4 && UnityChatPlugin.myself.ServerId != message.getSenderServerId()) {
				int newStyleId = getStyleId(mailTipsText.getContext(), styleMailTipsText + "_serverwar");
				mailTipsText.setTextAppearance(mailTipsText.getContext(), newStyleId);
				
				newStyleId = getStyleId(mailTitleText.getContext(), styleMailTitleText + "_serverwar");
				mailTitleText.setTextAppearance(mailTitleText.getContext(), newStyleId);

				newStyleId = getStyleId(mailDescText.getContext(), styleMailDescText + "_serverwar");
				mailDescText.setTextAppearance(mailDescText.getContext(), newStyleId);
			} else {
				String bubbleName = message.bubbleName();
				int newStyleId = getStyleId(mailTipsText.getContext(), styleMailTipsText + bubbleName);
				mailTipsText.setTextAppearance(mailTipsText.getContext(), newStyleId);
				
				newStyleId = getStyleId(mailTitleText.getContext(), styleMailTitleText + bubbleName);
				mailTitleText.setTextAppearance(mailTitleText.getContext(), newStyleId);

				newStyleId = getStyleId(mailDescText.getContext(), styleMailDescText + bubbleName);
				mailDescText.setTextAppearance(mailDescText.getContext(), newStyleId);
			}
		}
	}
	
	/**
	 * Voice row that handles download, dictation, upload and playback. It is its own play-button
	 * listener and its own refresh Runnable, and rebinds whenever a voice callback reports on the
	 * message it shows.
	 */
	private class VoiceChatItemHolder extends BaseChatItemHolder implements View.OnClickListener, Runnable, HttpTask.DownloadVoiceCallback, ChatMessageVoice.VoiceMessageSendCallback {
		/**
		 * Created on the thread that builds the holder, which is the one running getView, so
		 * refresh runs and UI updates happen there.
		 */
		private Handler refreshHandler = new Handler();
		private TextView chatText;
		private ChatMessageVoice voiceMessage;
		private VoiceProgressView progress;
		/**
		 * tv_voice_time inside the voice content, a separate view from the header's private
		 * timeText.
		 */
		private TextView timeText;
		private ImageButton playButton;
		private String styleChatText;
		private String styleTimeText;
		
		public VoiceChatItemHolder(View view) {
			super(view);
			view.setOnLongClickListener(longClickListener);
			chatText = (TextView)getViewByName(view, "tv_voice_text");
			progress = (VoiceProgressView)getViewByName(view, "sb_voice_progress");
			timeText = (TextView)getViewByName(view, "tv_voice_time");
			playButton = (ImageButton)getViewByName(view, "ib_voice_play_pause");
			styleChatText = "normal";
			styleTimeText = "vocie";
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void addChatContentView(FrameLayout fl) {
			inflateView(fl, "chatitem_voice", true);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void setChatData(ChatMessage message) {
			super.setChatData(message);
			// Cancels any refresh loop still posted for the message this recycled holder showed
			// before.
			refreshHandler.removeCallbacks(this);
			voiceMessage = (ChatMessageVoice)message;
			Context context = chatText.getContext();
			
			if (voiceMessage.isShowTranslate() && voiceMessage.isTranslateFinished()) {
				chatText.setText(voiceMessage.getTranslateText());
			} else {
				chatText.setText(voiceMessage.getText());
			}
			chatText.setVisibility(View.VISIBLE);
			// The base class may have shown the indicator for translation; the voice states below
			// decide it again.
			chatItemProgress.setVisibility(View.GONE);
			
			// Duration is truncated to whole seconds and marked with a double quote, e.g. 4.7
			// seconds shows as 4".
			timeText.setText((int)(voiceMessage.getDurationTime()) + "\"");
			String localVoiceFile = voiceMessage.getAmrWbFile();
			String downloadVoiceFile = voiceMessage.getVoiceUrl();
			// With no local file, playback is disabled until the download finishes;
			// onVoiceDownloaded then stores the path and rebinds, which takes the other branch.
			if (TextUtils.isEmpty(localVoiceFile)) {
				playButton.setEnabled(false);
				progress.setProgress(0);
				chatItemProgress.setVisibility(View.VISIBLE);
				HttpTask.getInstance().downloadVoiceFile(downloadVoiceFile, this);
			} else {
				// While dictation or upload is unfinished, the holder registers for send callbacks
				// and keeps the indicator up; text is hidden until dictation exists.
				if (!voiceMessage.isDictationed() || !voiceMessage.isUploaded()) {
					voiceMessage.setVoiceSendCallback(this);
					chatItemProgress.setVisibility(View.VISIBLE);
					
					if (!voiceMessage.isDictationed()) {
						chatText.setVisibility(View.GONE);
					}
					
					if (voiceMessage.isUploaded()) {
						
					}
					
				} else {
					voiceMessage.setVoiceSendCallback(null);
					chatItemProgress.setVisibility(View.GONE);
				}
				playButton.setEnabled(true);
				// A row bound to a message that is already playing, for example after scrolling
				// back, resumes its progress loop.
				if (voiceMessage.isPlaying()) {
					setProgress();
					playButton.setImageResource(getDrawableId(context, "btn_pause"));
					refreshHandler.post(this);
				} else {
					playButton.setImageResource(getDrawableId(context, "btn_play"));
					progress.setProgress(0);
				}
				playButton.setOnClickListener(this);
			}
			
			if (channelType == 4 && UnityChatPlugin.myself.ServerId != message.getSenderServerId()) {
				int newStyleId = getStyleId(chatText.getContext(), styleChatText + "_serverwar");
				chatText.setTextAppearance(chatText.getContext(), newStyleId);
				newStyleId = getStyleId(timeText.getContext(), styleTimeText + "_serverwar");
				timeText.setTextAppearance(timeText.getContext(), newStyleId);
			} else {
				String bubbleName = message.bubbleName();
				int newStyleId = getStyleId(chatText.getContext(), styleChatText + bubbleName);
				chatText.setTextAppearance(chatText.getContext(), newStyleId);
				newStyleId = getStyleId(timeText.getContext(), styleTimeText + bubbleName);
				timeText.setTextAppearance(timeText.getContext(), newStyleId);
			}
		}

		/**
		 * Toggles playback for this row: stopping resumes background music and resets the bar,
		 * while starting pauses background music and begins the refresh loop. playVoice only stops
		 * a voice already playing elsewhere and returns, and run then restores the play icon.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View view) {
			Context context = view.getContext();
			if (voiceMessage.isPlaying()) {
				UnityChatPlugin.resumeBGM();
				playButton.setImageResource(getDrawableId(context, "btn_play"));
				progress.setProgress(0);
				stopPlayVoice();
				return;
			}
			UnityChatPlugin.stopBGM();
			playButton.setImageResource(getDrawableId(context, "btn_pause"));
			playVoice(voiceMessage);
			refreshHandler.post(this);
		}

		/**
		 * Reposts itself with no delay while the message plays, so the bar updates on every pass
		 * of the handler's queue; when playback ends, it resumes background music and resets the
		 * button and bar.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			if (voiceMessage.isPlaying()) {
				setProgress();
				refreshHandler.post(this);
			} else {
				UnityChatPlugin.resumeBGM();
				progress.setProgress(0);
				playButton.setImageResource(getDrawableId(playButton.getContext(), "btn_play"));
			}
		}
		
		/**
		 * Works in milliseconds from the start time stored by playVoice, e.g. a 4.5 second clip
		 * started 1200 ms ago gives max 4500 and progress 1200.
		 */
		private void setProgress()
		{
			int duration = (int)(voiceMessage.getDurationTime() * 1000);
			int currentTime = (int)(System.currentTimeMillis() - (voiceMessage.getPlayStartTime()));
			progress.setMax(duration);
			progress.setProgress(currentTime);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onVoiceDownloaded(String fileUrl, String localFile) {
			if (!fileUrl.equals(voiceMessage.getVoiceUrl())) {
				return;
			}
			voiceMessage.setAmrWbFile(localFile);
			setChatData(voiceMessage);
		}

		@Override
		public void onVoiceDownloadProgress(String fileUrl, float progress) {
			if (!fileUrl.equals(voiceMessage.getVoiceUrl())) {
				return;
			}
		}

		/**
		 * Rebinds only for the bound message, so the text and indicator reflect finished
		 * dictation.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void onDictationFinish(ChatMessageVoice message) {
			if (!message.equals(voiceMessage)) {
				return;
			}
			setChatData(message);
		}

		/**
		 * Same guard as dictation; rebinding clears the indicator once both steps are done.
		 */
		@Override
		public void onVoiceUploadFinish(ChatMessageVoice message) {
			if (!message.equals(voiceMessage)) {
				return;
			}
			setChatData(message);
		}

		@Override
		public void onUploadProgress(ChatMessageVoice message, float progress) {
			if (!message.equals(voiceMessage)) {
				return;
			}
		}
	}
	
	/**
	 * Photo row that shows a grey placeholder at a scaled size until the image downloads, and
	 * rebinds when its own upload finishes.
	 */
	private class PhotoChatItemHolder extends BaseChatItemHolder implements ChatMessagePhoto.PhotoMessageSendCallback {
		private ImageView photoImage;
		private ChatMessagePhoto photoMessage;
		
		private View.OnClickListener photoClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Prefers the local file over the URL, the same choice setChatData makes.
				String localPhoto = photoMessage.getPhotoFile();
				String url = photoMessage.getPhotoUrl();
				String showPhoto = TextUtils.isEmpty(localPhoto) ? url : localPhoto;
				new ViewPhotoDialog(v.getContext(), showPhoto).show();
			}
		};
		
		public PhotoChatItemHolder(View view) {
			super(view);
			photoImage = (ImageView)getViewByName(view, "iv_chat_photo");
			photoImage.setOnClickListener(photoClick);
			view.setOnLongClickListener(longClickListener);
		}


		@SuppressWarnings("deprecation")
		@Override
		protected void addChatContentView(FrameLayout content) {
			inflateView(content, "chatitem_photo", true);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void setChatData(ChatMessage message) {
			super.setChatData(message);
			photoMessage = (ChatMessagePhoto)message;
			
			String localPhoto = photoMessage.getPhotoFile();
			String url = photoMessage.getPhotoUrl();
			String showPhoto = TextUtils.isEmpty(localPhoto) ? url : localPhoto;
			
			// The photo view's tag guards against restarting the placeholder and download when the
			// same image is bound again.
			if (!showPhoto.equals(photoImage.getTag())) {
				photoImage.setTag(showPhoto);
				int width = photoMessage.getWidth();
				int height = photoMessage.getHeight();
				
				// Size limits 270 and 360 are passed to Utility.scaleWidthAndHeight, whose two
				// results give the placeholder and view size.
				int[] wh = Utility.scaleWidthAndHeight(width, height, 270, 360);
				width = wh[0];
				height = wh[1];
				
				// The grey drawable reserves the scaled area so the row has its final size before
				// the bitmap arrives.
				ColorDrawable drawable = new ColorDrawable(Color.LTGRAY);
				
				drawable.setBounds(0, 0, width, height);
				photoImage.setImageDrawable(drawable);
				photoImage.getLayoutParams().width = width;
				photoImage.getLayoutParams().height = height;
				
				// Only the sender's own unfinished photo listens for upload completion.
				if (!photoMessage.isAsyncMessageProcessFinish() && photoMessage.isMyMessage()) {
					photoMessage.setUploadCallback(this);
				}
				
				HttpTask.getInstance().downloadImage(showPhoto, this);
			}
		}

		/**
		 * The avatar and the photo both report through this one callback; the URL is compared with
		 * the photo tag here and with the avatar tag in the base class.
		 */
		@Override
		public void onImageDownloaded(String fileUrl, Bitmap bitmap) {
			if (fileUrl.equals(photoImage.getTag())) {
				// Switching to WRAP_CONTENT drops the fixed placeholder size and lets the bitmap
				// set the view size.
				photoImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
				photoImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				photoImage.setImageBitmap(bitmap);
			}
			super.onImageDownloaded(fileUrl, bitmap);
		}

		@Override
		public void onImageDownloadProgress(String fileUri, float progress) {
			
		}

		@Override
		public void onUploadProgress(ChatMessagePhoto message, float progress) {
		}

		/**
		 * Rebinding after upload can switch the shown source and trigger a new download if the
		 * local path or URL changed.
		 */
		@Override
		public void onPhotoUploadFinish(ChatMessagePhoto message) {
			if (message.equals(photoMessage)) {
				setChatData(message);
			}
		}
	}
	/**
	 * Builds the row only when no recycled view is given; otherwise reuses the holder stored in
	 * the view tag. Either way it binds the message and then sets the bubble background.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMessage message = dataList.get(position);
		BaseHolder holder;
		if (convertView == null) {
			View view;
			// Type 2 uses the centred system layout; other types use a right or left base layout
			// according to the sender, matching getItemViewType.
			if (message.getMessageType() == 2) {
				view = Utility.inflateView(parent, "chatitem_system_mid", false);
			} else if (message.isMyMessage()) {
				view = Utility.inflateView(parent, "chatitem_base_right", false);
			} else {
				view = Utility.inflateView(parent, "chatitem_base_left", false);
			}
			
			// Each message type gets its matching holder, and unknown types fall back to the text
			// holder, as in getItemViewType.
			switch (message.getMessageType()) {
			
			case 0:
				holder = new TextChatItemHolder(view);
				break;
				
			case 1:
				holder = new VoiceChatItemHolder(view);
				break;
				
			case 2:
				holder = new SystemTextItemHolder(view);
				break;
			case 3:
				holder = new PhotoChatItemHolder(view);
				break;
				
			case 4:
				holder = new MailChatItemHolder(view);
				break;
				
			case 5:
				holder = new CoordChatItemHolder(view);
				break;
				
			case 6:
				holder = new EquipChatItemHolder(view);
				break;
				
			default:
				holder = new TextChatItemHolder(view);
				break;
			}
			
			convertView = view;
			// Storing the holder in the tag lets later calls skip inflation and view lookup.
			convertView.setTag(holder);
		} else {
			holder = (BaseHolder)convertView.getTag();
		}
		// Bound on every call, so recycled rows always show the message at this position.
		holder.setChatData(message);
		// System rows may have no bubble view, in which case no background is set.
		View popView = getViewByName(convertView, "rl_chat_pop");
		if (popView != null) {
			int background;
			// Messages from another server while channelType is 4 get the war bubbles; otherwise
			// the name is built from sender type and side plus bubbleName, e.g. an own message
			// with sender type 1 starts from "pop_right_speaker".
			if (channelType == 4 && UnityChatPlugin.myself.ServerId != message.getSenderServerId()) {
				if (message.isMyMessage()) {
					background = getDrawableId(parent.getContext(), "pop_war_right");
				} else {
					background = getDrawableId(parent.getContext(), "pop_war_left");
				}
				
			} else {
				
				String bubbleName = message.bubbleName();
				String popStyle;
				if (message.getMessageSenderType() == 1) {
					if (message.isMyMessage()) {
						popStyle = "pop_right_speaker";
					} else {
						popStyle = "pop_left_speaker";
					}
				} else {
					if (message.isMyMessage()) {
						popStyle = "pop_right";
					} else {
						popStyle = "pop_left";
					}
				}
				popStyle += bubbleName;
				background = getDrawableId(parent.getContext(), popStyle);
			}
			popView.setBackgroundResource(background);
		}
		
		return convertView;
	}

	/**
	 * Matches the 13 view-type ids 0 to 12, so ListView keeps a separate recycle pool for each.
	 */
	@Override
	public int getViewTypeCount() {
		return 13;
	}
	
	/**
	 * Creates the player once; its state handler stops playback when the library reports
	 * STATE_PLAY_END, which clears the playing flag that the voice rows' refresh loops poll.
	 */
	private void createWbplusLib()
	{
		if (wbplusLib == null) {
			wbplusLib = new WBPlusLib();
			// Built without an explicit Looper, so it uses the calling thread's looper, which is
			// the UI thread when reached from a play click.
			wbplusLib.setStateHandler(new Handler(
					new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							if (msg.what == WBPlusLib.STATE_PLAY_END) {
								stopPlayVoice();
							}
							return true;
						}
			}));
		}
	}

	/**
	 * Records the start time and playing flag on the message before starting the library, since
	 * setProgress and the row refresh loop read both.
	 */
	public void playVoice(ChatMessageVoice voiceMessage)
	{
		// At most one voice plays: if another is active, this call only stops it and returns
		// without starting the new message.
		if (playingVoiceMessage != null) {
			stopPlayVoice();
			return;
		}
		
		playingVoiceMessage = voiceMessage;
		playingVoiceMessage.setPlayStartTime(System.currentTimeMillis());
		playingVoiceMessage.setPlaying(true);
		
		createWbplusLib();
		wbplusLib.play(voiceMessage.getAmrWbFile(), AudioManager.STREAM_MUSIC);
	}

	/**
	 * Can be called when nothing plays; it resets the message's start time and flag, then stops
	 * the library if it was ever created.
	 */
	public void stopPlayVoice()
	{
		if (playingVoiceMessage != null) {
			playingVoiceMessage.setPlayStartTime(0);
			playingVoiceMessage.setPlaying(false);
			playingVoiceMessage = null;
		}
		
		if (wbplusLib != null) {
			wbplusLib.stopPlay();
		}
	}
	
	/**
	 * Finds a message's position in the filtered list by equality, or returns -1 when it is absent
	 * or was filtered out by setData.
	 */
	public int indexOf(Object message)
	{
		return dataList.indexOf(message);
	}
}
