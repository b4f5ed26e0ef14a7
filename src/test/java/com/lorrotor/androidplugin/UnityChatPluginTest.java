/*
 * Tests UnityChatPlugin and the managers behind it without opening any dialog: friends and
 * blacklist data from Unity, session bookkeeping for received messages, sharing of coordinates,
 * mail and equipment, translation with its cache, photo upload and language lookups. Messages go
 * in as nano protobuf bytes and come out either as ChatMessage objects from ChatMessageManager or
 * as JSON sent to named Unity methods, read through Runs. Each test gets a file server and a
 * translate server from setUp. The local player is user 7 with English unless a test calls
 * setUserInfo again.
 */
package com.lorrotor.androidplugin;

import static com.google.protobuf.nano.MessageNano.toByteArray;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Runs.nextUnity;
import static testsupport.Runs.unity;
import static testsupport.Runs.users;
import static testsupport.Runs.waitFor;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Pair;

import ChatMessage.nano.Chatmessage;
import Msg.nano.Common;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import standin.FileServer;
import standin.TranslateServer;
import testsupport.Runs;

@RunWith(RobolectricTestRunner.class)
public class UnityChatPluginTest {
    private static final int ME = 7;
    private ChatMessageManager chats;
    private Activity activity;
    private FileServer files;
    private TranslateServer translator;

    @Before
    public void setUp() throws Exception {
        activity = Runs.freshChat();
        chats = ChatMessageManager.getInstance();
        files = new FileServer(0);
        translator = new TranslateServer(0);
        setUserInfo("English", files.url("/upload"));
    }

    @After
    public void tearDown() {
        files.stop();
        translator.stop();
    }

    private void setUserInfo(String language, String uploadUrl) {
        // Re-registers the local player; the language table maps confirm to OK, and the two URLs
        // point at this test's servers.
        UnityChatPlugin.setUserInfo(toByteArray(user(ME, 0)), language, "{\"confirm\":\"OK\"}", uploadUrl, translator.url());
    }

    /**
     * The block time is the moment from which a blacklisted user's messages are hidden.
     */
    private static Common.user_summary user(int id, long blockTime) {
        Common.user_summary user = new Common.user_summary();
        user.UserId = id;
        user.Name = "user" + id;
        user.BlockTime = blockTime;
        return user;
    }

    /**
     * Uses id for both MessageId and Time, so ordering by time and ordering by id agree.
     */
    private static Chatmessage.message_content message(int type, int sender, long id) {
        Chatmessage.message_content message = new Chatmessage.message_content();
        message.Type = type;
        message.MessageId = id;
        message.Time = id;
        message.Sender = user(sender, 0);
        return message;
    }

    private List<ChatMessage> session(int type, int id) {
        return chats.getChatMessageList(type, id);
    }

    @Test
    public void friendsAndBlacklistComeFromUnity() {
        UnityChatPlugin.setFriendsData(users(user(1, 0), user(2, 0)));
        UnityChatPlugin.setBlackListData(users(user(3, 0), user(4, 0)));
        int[] told = {0};
        // The listener is added after the first blacklist was set, so only the second set is
        // counted.
        FriendsManager.getInstance().addBlackListener(() -> told[0]++);
        UnityChatPlugin.setBlackListData(users(user(4, 0), user(5, 0)));

        FriendsManager friends = FriendsManager.getInstance();
        assertEquals("user2", friends.getFriend(2).Name);
        assertEquals(1, told[0]);
        // Setting the blacklist replaces it rather than merging: user 3 is dropped.
        assertFalse(friends.isInBlackList(3));
        assertTrue(friends.isInBlackList(4) && friends.isInBlackList(5));
    }

    @Test
    public void blacklistHidesMessagesFromBlockTimeOn() {
        UnityChatPlugin.setBlackListData(users(user(3, 1000)));
        FriendsManager friends = FriendsManager.getInstance();
        // The check is inclusive: a message at exactly the block time 1000 is blocked and one at
        // 999 is not, while user 1, who is not listed, is not blocked.
        assertFalse(friends.shouldBlockChatMessage(3, 999));
        assertTrue(friends.shouldBlockChatMessage(3, 1000));
        assertFalse(friends.shouldBlockChatMessage(1, 1000));
    }

    @Test
    public void receivedMessagesAreListedBySession() {
        for (int type = 0; type <= 6; type++) {
            // Message types 0 to 6, with ids 1 to 7, go to session type 2, id 1; one more message,
            // at time 8, goes to session 3/10.
            UnityChatPlugin.onReceiveChatMessage(2, 1, toByteArray(message(type, 1, type + 1)));
        }
        UnityChatPlugin.onReceiveChatMessage(3, 10, toByteArray(message(0, 1, 8)));

        ArrayList<ChatMessageManager.SessionKey> sessions = chats.getChatSessionList();
        assertEquals(2, sessions.size());
        // The newest session comes first, because session 3/10 received the last message.
        assertEquals(new ChatMessageManager.SessionKey(3, 10), sessions.get(0));
        assertEquals(new ChatMessageManager.SessionKey(2, 1), sessions.get(1));
        // Expected class for each type: 0 and 2 are both text, 1 is voice, 3 photo, 4 mail, 5
        // coordinate and 6 equipment.
        Class<?>[] kinds = {ChatMessageText.class, ChatMessageVoice.class, ChatMessageText.class, ChatMessagePhoto.class,
                ChatMessageMail.class, ChatMessageCoord.class, ChatMessageEquip.class};
        for (int i = 0; i < kinds.length; i++) {
            assertSame(kinds[i], session(2, 1).get(i).getClass());
            assertEquals(i + 1, session(2, 1).get(i).getMessageId());
        }
        assertTrue(chats.hasUnreadMessage(2, 1));

        // Removing the session also shrinks the list obtained earlier, so getChatSessionList
        // returns a live list.
        chats.removeChatSession(2, 1);
        assertEquals(1, sessions.size());
        assertTrue(session(2, 1).isEmpty() && !chats.hasUnreadMessage(2, 1));
    }

    @Test
    public void sharedCoordMailAndEquipGoToUnityAndFinishWithTheServersCopy() throws Exception {
        Chatmessage.message_content coord = message(5, ME, 0);
        coord.Coord = new Chatmessage.coord_content();
        coord.Coord.coordX = 12;
        coord.Coord.Des = "Camp";
        Chatmessage.message_content mail = message(4, ME, 0);
        mail.Mail = new Chatmessage.mail_content();
        mail.Mail.MailId = 99;
        Chatmessage.message_content equip = message(6, ME, 0);
        equip.Equip = new Chatmessage.equip_content();
        equip.Equip.name = "Sword";
        for (Chatmessage.message_content shared : new Chatmessage.message_content[] {coord, mail, equip}) {
            // Each share is forwarded to Unity as JSON through a method for its kind, and is also
            // listed at once as the player's own message, unfinished until the server sends it
            // back.
            UnityChatPlugin.sendChatMessage(2, 1, toByteArray(shared));
        }

        JSONObject coordSent = new JSONObject(unity("sendCoordChatMessage").get(0));
        assertEquals(12, coordSent.getInt("coordX"));
        assertEquals("Camp", coordSent.getString("Des"));
        assertEquals(99, new JSONObject(unity("sendMailChatMessage").get(0)).getLong("MailId"));
        assertEquals("Sword", new JSONObject(unity("sendEquipChatMessage").get(0)).getString("name"));
        ChatMessage sent = session(2, 1).get(0);
        assertTrue(sent instanceof ChatMessageCoord && sent.isMyMessage() && !sent.isAsyncMessageProcessFinish());
        // The clientId in the JSON is what pairs the later server copy with this waiting message.
        assertEquals(coordSent.getLong("clientId"), sent.getClientId());

        // The server's copy has id 500 and carries the same ClientId.
        Chatmessage.message_content copy = message(5, ME, 500);
        copy.Coord = coord.Coord;
        copy.ClientId = sent.getClientId();
        UnityChatPlugin.onReceiveChatMessage(2, 1, toByteArray(copy));
        // Still three messages: the copy completed the waiting message in place and gave it the
        // server's id, instead of being added.
        assertEquals(3, session(2, 1).size());
        assertTrue(sent.isAsyncMessageProcessFinish());
        assertEquals(500, sent.getMessageId());

        // a copy whose ClientId no waiting message has is a message of its own
        copy.ClientId = 1;
        UnityChatPlugin.onReceiveChatMessage(2, 1, toByteArray(copy));
        assertEquals(4, session(2, 1).size());
        // The waiting share at position 1 is left unfinished.
        assertFalse(session(2, 1).get(1).isAsyncMessageProcessFinish());
    }

    @Test
    public void translationComesFromTheServerThenFromTheCache() {
        Chatmessage.message_content text = message(0, 1, 42);
        text.Text = "hola amigo";
        UnityChatPlugin.onReceiveChatMessage(2, 1, toByteArray(text));
        ChatMessage received = session(2, 1).get(0);
        Thread[] calledOn = {null};
        // Records which thread runs the callback; it must be the main looper's thread.
        received.setTranslateCallback(m -> calledOn[0] = Thread.currentThread());
        received.translate();
        waitFor(() -> calledOn[0] != null);

        assertEquals("hello friend", received.getTranslateText());
        assertEquals("es", received.getSourceLanguage());
        assertSame(Looper.getMainLooper().getThread(), calledOn[0]);
        // The result is stored in the translate cache under message id 42 and target code en,
        // together with the detected source language.
        assertEquals(Pair.create("hello friend", "es"), new TranslateCacheDatabaseHelper(activity).getTranslateText(42, "en"));

        // A new object for the same content is answered from the cache, so the server still counts
        // one request.
        ChatMessage again = new ChatMessageText(2, 1, text);
        again.translate();
        waitFor(again::isTranslateFinished);
        assertEquals("hello friend", again.getTranslateText());
        assertEquals(1, translator.requests());
    }

    @Test
    public void photoIsUploadedThenSentToUnity() throws Exception {
        // A 50,000-byte file is uploaded to the file server and then compared there byte for byte.
        byte[] bytes = new byte[50000];
        bytes[100] = 1;
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(bytes);
        }
        // The photo is listed at once and then uploaded; Unity hears about it only after the
        // upload has finished.
        chats.sendPhotoChatMessage(2, 1, photo.getPath(), 64, 48);
        ChatMessagePhoto sent = (ChatMessagePhoto) session(2, 1).get(0);
        List<Float> progress = new ArrayList<>();
        boolean[] uploaded = {false};
        sent.setUploadCallback(new ChatMessagePhoto.PhotoMessageSendCallback() {
            public void onUploadProgress(ChatMessagePhoto message, float value) {
                progress.add(value);
            }

            public void onPhotoUploadFinish(ChatMessagePhoto message) {
                uploaded[0] = true;
            }
        });

        // By the time the send to Unity is read, progress has reached 1 and the finish callback
        // has run.
        JSONObject toUnity = new JSONObject(nextUnity("sendPhotoChatMessage"));
        assertTrue(uploaded[0]);
        assertEquals(1f, progress.get(progress.size() - 1), 0);
        assertEquals(sent.getPhotoUrl(), toUnity.getString("Url"));
        assertEquals(sent.getClientId(), toUnity.getLong("clientId"));
        assertEquals(48, toUnity.getInt("Height"));
        // The uploaded file's name on the server is the last path segment of the photo URL.
        assertArrayEquals(bytes, files.get(sent.getPhotoUrl().substring(sent.getPhotoUrl().lastIndexOf('/') + 1)));
        // The upload alone doesn't finish the message; that takes the server's copy.
        assertFalse(sent.isAsyncMessageProcessFinish());
    }

    @Test
    public void failedPhotoUploadStaysUnfinishedAndUnsent() throws Exception {
        // Points the upload at a path the file server doesn't serve, so the upload fails.
        setUserInfo("English", files.url("/nowhere"));
        File photo = new File(activity.getCacheDir(), "photo.png");
        new FileOutputStream(photo).close();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The upload runs on AsyncTask's pool. Waiting for its completed-task count to rise, and
        // then idling the main looper, lets the failure's main-thread handling run.
        long done = pool.getCompletedTaskCount();
        chats.sendPhotoChatMessage(2, 1, photo.getPath(), 64, 48);
        waitFor(() -> pool.getCompletedTaskCount() > done);
        shadowOf(Looper.getMainLooper()).idle();

        ChatMessagePhoto sent = (ChatMessagePhoto) session(2, 1).get(0);
        assertFalse(sent.isAsyncMessageProcessFinish());
        // No URL is kept and nothing is sent to Unity.
        assertEquals("", sent.getPhotoUrl());
        assertTrue(unity("sendPhotoChatMessage").isEmpty());
    }

    @Test
    public void languageAnswersFromUserInfoAndResources() {
        assertEquals("OK", UnityChatPlugin.getLanguage("confirm"));
        // A key missing from the language table is answered from the app resources.
        assertEquals("delete", UnityChatPlugin.getLanguage("delete"));
        // Unity language names map to Google codes, English to en and ChineseSimplified to zh-CN.
        // Codes map back to language names, and an unknown code is returned unchanged.
        assertEquals("en", UnityChatPlugin.getUserLanguageForGoogle());
        setUserInfo("ChineseSimplified", files.url("/upload"));
        assertEquals("zh-CN", UnityChatPlugin.getUserLanguageForGoogle());
        assertEquals("Deutsch", UnityChatPlugin.getGoogleLanguageName("de"));
        assertEquals("xx", UnityChatPlugin.getGoogleLanguageName("xx"));
        assertEquals("GooglePlay", UnityChatPlugin.getChannelName(activity));
    }
}
