/*
 * Drives the chat plugin's dialogs under Robolectric the way Unity would. Messages arrive as
 * serialized nano protobuf bytes through UnityChatPlugin, a dialog is opened, and views are looked
 * up by resource name in the latest dialog's window. Each test checks row text, drawables and
 * visibility, then the JSON the plugin sends to named Unity methods, read back through Runs.
 * Downloads, uploads and translations go to a file server and a translate server created in setUp
 * and stopped in tearDown. Asynchronous work is awaited by waitFor polling, and message ids come
 * from a counter that starts again for every test.
 */
package com.lorrotor.androidplugin;

import static com.google.protobuf.nano.MessageNano.toByteArray;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Runs.nextUnity;
import static testsupport.Runs.unity;
import static testsupport.Runs.users;
import static testsupport.Runs.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ChatMessage.nano.Chatmessage;
import Msg.nano.Common;

import com.lorrotor.androidplugin.network.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.FileServer;
import standin.MediaStoreProvider;
import standin.TranslateServer;
import testsupport.Runs;

@RunWith(RobolectricTestRunner.class)
public class ChatWindowsTest {
    /**
     * User id of the local player; a text message whose sender has this id is drawn in the
     * player's own right-hand bubble.
     */
    private static final int ME = 7;
    private Activity activity;
    private FileServer files;
    private TranslateServer translator;
    /**
     * Counter behind message ids and default texts. JUnit makes a new instance for each test, so
     * each test starts at 1 and the n-th message built reads text followed by n.
     */
    private long ids;

    @Before
    public void setUp() throws Exception {
        activity = Runs.freshChat();
        files = new FileServer(0);
        translator = new TranslateServer(0);
        // Registers the local player as user 7 on server 1, with English and a language table
        // whose translate and translate_from entries the translate test reads back as label text.
        // The two URLs point the plugin at this test's servers.
        UnityChatPlugin.setUserInfo(toByteArray(user(ME, 1)), "English", "{\"translate\":\"Translate\",\"translate_from\":\"From {0:S}\"}",
                files.url("/upload"), translator.url());
    }

    @After
    public void tearDown() {
        files.stop();
        translator.stop();
    }

    private static Common.user_summary user(int id, int server) {
        Common.user_summary user = new Common.user_summary();
        user.UserId = id;
        user.Name = "user" + id;
        user.ServerId = server;
        return user;
    }

    /**
     * Each call takes the next id, so the texts asserted later (text1, text2, ...) follow the
     * order in which messages were built, not the order in which they were received.
     */
    private Chatmessage.message_content message(int type, Common.user_summary sender, long time) {
        Chatmessage.message_content message = new Chatmessage.message_content();
        message.Type = type;
        message.MessageId = ++ids;
        message.Time = time;
        message.Text = "text" + ids;
        message.Sender = sender;
        return message;
    }

    /**
     * Feeds each message to the plugin as nano protobuf bytes, in argument order, as if Unity had
     * forwarded it for that channel type and session.
     */
    private static void receive(int channel, int session, Chatmessage.message_content... messages) {
        for (Chatmessage.message_content message : messages) {
            UnityChatPlugin.onReceiveChatMessage(channel, session, toByteArray(message));
        }
    }

    /**
     * Always searches the newest dialog, so it must be called after the dialog under test is shown
     * and before another one opens.
     */
    private static View window(String id) {
        return Utility.getViewByName(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    private static ListView list() {
        return (ListView) window("lv_content");
    }

    private static View row(int position) {
        // Builds a fresh row with a null convertView, so the row reflects only the adapter's data
        // and not what the ListView has laid out.
        return list().getAdapter().getView(position, null, list());
    }

    /** The last message for the method that reached Unity. */
    private static String last(String method) {
        // Fails with an index error if the method never reached Unity, because get(-1) is out of
        // range on an empty list.
        List<String> messages = unity(method);
        return messages.get(messages.size() - 1);
    }

    private static View view(View row, String id) {
        return Utility.getViewByName(row, id);
    }

    private static String text(View row, String id) {
        return ((TextView) view(row, id)).getText().toString();
    }

    /** The name of the drawable resource it was made from. */
    private static String res(Drawable drawable) {
        // Maps a drawable back to its resource entry name through the Robolectric shadow's
        // recorded source resource id; null stays null, so a cleared drawable can be asserted as
        // null.
        return drawable == null ? null : Runs.app().getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
    }

    private static int bitmapWidth(ImageView image) {
        // Returns -1 while the view still shows a non-bitmap placeholder or has no bitmap, so
        // waitFor keeps polling until the downloaded image's real width appears.
        Drawable drawable = image.getDrawable();
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
                ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    private static byte[] image(int width, int height, String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a blank RGB image of the given size with ImageIO, which gives the file server
        // and the media store files that decode.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    @Test
    public void chatListShowsSessionsOpensAndDeletesThem() throws Exception {
        // A guild member whose avatar is hosted on the file server; the row is expected to show
        // the guild name in brackets before the user name.
        Common.user_summary bob = user(5, 1);
        bob.GuildId = 3;
        bob.GuildBaseName = "Wolves";
        bob.AvatarUrl = files.put("bob.png", image(40, 40, "png"));
        Common.user_summary ann = user(4, 1);
        UnityChatPlugin.setFriendsData(users(bob, ann));
        receive(2, 5, message(0, bob, 1000));
        UnityChatPlugin.showChatList();
        ListView list = (ListView) window("lv_chatlist");
        // Kept for the whole test: this view for the first session is clicked and long-clicked at
        // the end, even after the list has been reordered.
        View row = list.getAdapter().getView(0, null, list);

        assertEquals("[Wolves]user5", text(row, "tv_chat_list_name"));
        assertEquals("text1", text(row, "tv_chat_list_message"));
        assertEquals(Utility.getTimeString(1000), text(row, "tv_chat_list_time"));
        assertEquals(View.VISIBLE, view(row, "iv_chat_list_unread").getVisibility());
        ImageView avatar = (ImageView) view(row, "iv_chat_list_avatar");
        // The 40-pixel avatar is fetched from the file server asynchronously.
        waitFor(() -> bitmapWidth(avatar) == 40);
        receive(2, 4, message(0, ann, 1001));
        receive(1, 9, message(0, user(6, 1), 1002));
        // A message for session type 1 and one for a second private session arrive while the list
        // is open, and the list refreshes itself to three rows.
        waitFor(() -> list.getChildCount() == 3);
        // The newest session comes first: the type 1 session at time 1002 heads the list and shows
        // an empty name.
        View channel = list.getChildAt(0);
        assertEquals("", text(channel, "tv_chat_list_name"));
        assertEquals("text3", text(channel, "tv_chat_list_message"));
        assertEquals(Utility.getTimeString(1002), text(channel, "tv_chat_list_time"));
        assertEquals(View.VISIBLE, view(channel, "iv_chat_list_unread").getVisibility());
        receive(2, 5, message(0, bob, 1003)); // Bob's row moves to the top; the rows are recycled
        waitFor(() -> text(list.getChildAt(0), "tv_chat_list_message").equals("text4"));
        // The times are now 1003, 1002 and 1001 from the top, so the first child shows the guild
        // member and the last child shows the other private session's text2.
        assertEquals("[Wolves]user5", text(list.getChildAt(0), "tv_chat_list_name"));
        assertEquals("user4", text(list.getChildAt(2), "tv_chat_list_name"));
        assertEquals("text2", text(list.getChildAt(2), "tv_chat_list_message"));
        // Child 1 is the type 1 session; opening it clears its unread marker.
        list.getChildAt(1).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChatMessageDialog);
        waitFor(() -> view(list.getChildAt(1), "iv_chat_list_unread").getVisibility() == View.GONE);

        row.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChatMessageDialog);
        // Opening a session also marks it read in ChatMessageManager, not only in the view.
        assertFalse(ChatMessageManager.getInstance().hasUnreadMessage(2, 5));
        // A long click asks whether to delete the session; cancelling keeps the session and leaves
        // the row clickable.
        row.performLongClick();
        ShadowDialog.getLatestDialog().cancel(); // the back key: the row opens its chat again
        // Runs the posted cancel handling before the next click.
        shadowOf(Looper.getMainLooper()).idle();
        row.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChatMessageDialog);
        row.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming sends the session id to Unity's deleteSession and drops the row, leaving two
        // of the three sessions.
        assertEquals("{\"sessionId\":5}", nextUnity("deleteSession"));
        assertEquals(2, list.getCount());
    }

    @Test
    public void everyMessageTypeGetsItsRowAndClicksReachUnity() {
        Common.user_summary stranger = user(5, 2);
        stranger.VipLevel = 3;
        Common.user_summary neighbour = user(6, 1);
        // Type 4 with SenderType 1 and a bubble name; its background is chosen from that bubble
        // name.
        Chatmessage.message_content speaker = message(4, neighbour, 10);
        speaker.SenderType = 1;
        speaker.Bubble = "christmas";
        speaker.Mail = new Chatmessage.mail_content();
        speaker.Mail.MailId = 88;
        speaker.Mail.MailTitle = "Report";
        // Two type 5 messages: the one with SpecialType 1 and a mass id is clicked through to
        // onJoinUnionWar, the other to showCoord.
        Chatmessage.message_content rally = message(5, neighbour, 11);
        rally.Coord = new Chatmessage.coord_content();
        rally.Coord.SpecialType = 1;
        rally.Coord.MassId = 77;
        Chatmessage.message_content coord = message(5, neighbour, 12);
        coord.Coord = new Chatmessage.coord_content();
        coord.Coord.serverId = 1;
        coord.Coord.coordX = 300;
        Chatmessage.message_content equip = message(6, neighbour, 13);
        equip.Equip = new Chatmessage.equip_content();
        equip.Equip.starLevel = 3;
        equip.Equip.name = "Sword";
        Chatmessage.message_content voice = message(1, neighbour, 14);
        voice.Voice = new Chatmessage.voice_content();
        Chatmessage.message_content photo = message(3, user(ME, 1), 15);
        photo.Photo = new Chatmessage.photo_content();
        // Received in this order. Ids were taken in build order, so the four plain messages built
        // inside this call get ids 7 to 10, after the six built above.
        receive(4, 1, message(0, stranger, 1), message(0, user(ME, 1), 2), message(2, null, 3), speaker, rally, coord,
                equip, voice, photo, message(9, user(ME, 1), 16));
        UnityChatPlugin.showChatWindow(4, 1);
        ListView list = list();

        // Collects the adapter's view type for each position so the whole dispatch is checked in
        // one assertion.
        int[] types = new int[list.getCount()];
        for (int i = 0; i < types.length; i++) {
            types[i] = list.getAdapter().getItemViewType(i);
        }
        // Expected by position: text from another server gives 0, own text 1, the sender-less type
        // 2 gives 4, mail 7, both coordinate kinds 9, equipment 11, voice 2, own photo 6, and
        // unknown type 9 from the player falls back to 1.
        assertArrayEquals(new int[]{0, 1, 4, 7, 9, 9, 11, 2, 6, 1}, types);
        View other = row(0);
        // A sender from server 2, unlike the player's server 1, gets the war-style bubble, a dark
        // red name and a VIP badge for level 3.
        assertEquals("pop_war_left", res(view(other, "rl_chat_pop").getBackground()));
        assertEquals(0xFF8B0000, ((TextView) view(other, "tv_name")).getCurrentTextColor());
        assertEquals("vip3", res(((TextView) view(other, "tv_name")).getCompoundDrawables()[0]));
        // A click on the avatar sends the sender's summary to Unity.
        view(other, "iv_avatar").performClick();
        assertTrue(last("showUserSummaryView").contains("\"UserId\":5"));
        assertEquals("pop_right", res(view(row(1), "rl_chat_pop").getBackground()));
        // text9 belongs to the sender-less type 2 message, which took id 9.
        assertEquals("text9", text(row(2), "tv_chat_text"));
        View mail = row(3);
        assertEquals("pop_left_speaker_christmas", res(view(mail, "rl_chat_pop").getBackground()));
        mail.performClick();
        assertEquals("{\"mailId\":88,\"mailTitle\":\"Report\"}", last("showMail"));
        row(4).performClick();
        // The mass id reaches Unity as a string, while showCoord gets numbers, with the unset
        // coordY sent as 0.
        assertEquals("{\"massId\":\"77\"}", last("onJoinUnionWar"));
        row(5).performClick();
        assertEquals("{\"serverId\":1,\"coordX\":300,\"coordY\":0}", last("showCoord"));
        View sword = row(6);
        assertEquals("Sword", text(sword, "tv_equip_title"));
        // Star level 3 shows these two icons in the third and fourth star slots.
        assertEquals("ico_star_1", res(((ImageView) view(sword, "ico_star3")).getDrawable()));
        assertEquals("ico_star_2", res(((ImageView) view(sword, "ico_star4")).getDrawable()));
        sword.performClick();
        assertTrue(last("showEquip").contains("\"name\":\"Sword\""));
        // The unknown type still shows its text in the player's own text layout.
        assertEquals("text10", text(row(9), "tv_chat_text"));
    }

    @Test
    public void recycledRowTakesTheNewSendersLook() {
        Common.user_summary stranger = user(5, 2);
        stranger.VipLevel = 3;
        stranger.GuildId = 1;
        stranger.GuildBaseName = "Wolves";
        receive(4, 1, message(0, stranger, 1), message(0, user(6, 1), 2));
        UnityChatPlugin.showChatWindow(4, 1);
        View row = row(0);
        // Rebinds the first row as convertView for position 1, so every sender-specific attribute
        // has to be reset rather than left over.
        list().getAdapter().getView(1, row, list());

        TextView name = (TextView) view(row, "tv_name");
        assertEquals("user6", name.getText().toString());
        // The VIP badge, the dark red colour and the war bubble of the server 2 sender must all be
        // cleared for a same-server sender without a VIP level.
        assertEquals(null, name.getCompoundDrawables()[0]);
        assertEquals(0xFF1A4D80, name.getCurrentTextColor());
        assertEquals("pop_left", res(view(row, "rl_chat_pop").getBackground()));
        assertEquals("text2", text(row, "tv_chat_text"));
    }

    @Test
    public void translateTogglesAndBlacklistHidesFromBlockTime() {
        // Spanish text with its language code set; the translate server answers with the English
        // text checked below.
        Chatmessage.message_content spanish = message(0, user(5, 1), 100);
        spanish.Text = "hola amigo";
        spanish.Language = "es";
        Common.user_summary pest = user(6, 1);
        // The blacklisted sender's messages at times 400 and 600 fall on either side of the block
        // time 500 set later.
        receive(1, 1, spanish, message(0, pest, 400), message(0, pest, 600));
        UnityChatPlugin.showChatWindow(1, 1);
        // Waits for all three rows to be laid out, because this row itself is clicked and read
        // afterwards.
        waitFor(() -> list().getChildCount() == 3);
        View row = list().getChildAt(0);
        TextView label = (TextView) view(row, "tv_translate");

        assertEquals("Translate", label.getText().toString());
        label.performClick();
        waitFor(() -> text(row, "tv_chat_text").equals("hello friend"));
        // The label now fills the translate_from template with the name of the source language.
        assertEquals("From Español", label.getText().toString());
        // A second click shows the original text again.
        label.performClick();
        assertEquals("hola amigo", text(row, "tv_chat_text"));

        assertEquals(3, list().getCount());
        pest.BlockTime = 500;
        // Setting the blacklist refreshes the open list: only the message at 600, which is at or
        // after the block time, disappears, and the one at 400 (text2) stays.
        UnityChatPlugin.setBlackListData(users(pest));
        assertEquals(2, list().getCount());
        assertEquals("text2", text(row(1), "tv_chat_text"));
    }

    @Test
    public void voiceDownloadsPlaysAndEnds() throws Exception {
        Chatmessage.message_content voice = message(1, user(5, 1), 1);
        voice.Voice = new Chatmessage.voice_content();
        // A short voice file on the file server; the row enables its play button once the download
        // has finished.
        voice.Voice.Url = files.put("hi.amr", new byte[]{35, 33, 65, 77, 82});
        voice.Voice.Duration = 2.5f;
        receive(1, 1, voice);
        // Every media source reports a 100 ms duration with no preparation delay, and each player
        // created is recorded so that separate plays can be told apart.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        UnityChatPlugin.showChatWindow(1, 1);
        View row = row(0);
        ImageView play = (ImageView) view(row, "ib_voice_play_pause");
        waitFor(play::isEnabled);
        // A duration of 2.5 seconds is shown as 2 followed by a double quote, whole seconds only.
        assertEquals("2\"", text(row, "tv_voice_time"));

        // Playing asks Unity to stop the background music and plays the message's AMR-WB file in
        // the first player.
        play.performClick();
        assertEquals(1, unity("stopBGM").size());
        assertEquals("btn_pause", res(play.getDrawable()));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        String file = ((ChatMessageVoice) ChatMessageManager.getInstance().getChatMessageList(1, 1).get(0)).getAmrWbFile();
        assertEquals(DataSource.toDataSource(file), players.get(0).getDataSource());
        // Pausing swaps back to the play icon and asks Unity to resume the music.
        play.performClick();
        assertEquals("btn_play", res(play.getDrawable()));
        assertEquals(1, unity("resumeBGM").size());

        // A third click starts playback again with a second player.
        play.performClick();
        assertEquals("btn_pause", res(play.getDrawable()));
        // The row polls without a delay while it plays, so the clock is moved on by hand.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs queued main-thread tasks, up to 50, until the end of playback has been handled.
        for (int i = 0; i < 50 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertEquals("btn_play", res(play.getDrawable()));
        // At the end the second player is released, the icon resets, and Unity gets a second
        // stopBGM and at least one more resumeBGM.
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        assertEquals(2, unity("stopBGM").size());
        assertTrue(unity("resumeBGM").size() > 1);
    }

    @Test
    public void photoDownloadsIntoTheRowAndOpensTheViewer() throws Exception {
        Chatmessage.message_content photo = message(3, user(5, 1), 1);
        photo.Photo = new Chatmessage.photo_content();
        photo.Photo.Url = files.put("p.png", image(600, 400, "png"));
        photo.Photo.Width = 600;
        photo.Photo.Height = 400;
        receive(1, 1, photo);
        UnityChatPlugin.showChatWindow(1, 1);
        ImageView image = (ImageView) view(row(0), "iv_chat_photo");

        // Before the download the view is sized from the message's 600x400, here 360x240, which
        // keeps the 3:2 ratio.
        assertEquals(360, image.getLayoutParams().width);
        assertEquals(240, image.getLayoutParams().height);
        waitFor(() -> bitmapWidth(image) == 600);
        // Once the bitmap arrives, the width switches to wrap_content.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, image.getLayoutParams().width);
        // Tapping opens the viewer without the confirm button that picked images show, and the
        // viewer loads the same full image.
        image.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ViewPhotoDialog);
        assertEquals(View.GONE, window("bt_confirm").getVisibility());
        waitFor(() -> bitmapWidth((ImageView) window("cv_imageview")) == 600);
    }

    @Test
    public void pickedImageIsShrunkCachedAndSent() throws Exception {
        // Registers a media store provider so that the gallery query sees the rows inserted below.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // File name, mime type and encoder for each file; a null encoder writes three bytes that
        // no decoder accepts.
        String[][] device = {{"big.jpg", "image/jpeg", "jpg"}, {"small.png", "image/png", "png"}, {"anim.gif", "image/gif", "gif"},
                {"broken.jpg", "image/jpeg", null}};
        for (int i = 0; i < device.length; i++) {
            File file = new File(activity.getFilesDir(), device[i][0]);
            java.nio.file.Files.write(file.toPath(), device[i][2] == null ? new byte[]{1, 2, 3}
                    : image(i == 0 ? 2000 : 200, i == 0 ? 1500 : 200, device[i][2]));
            ContentValues row = new ContentValues();
            row.put("_data", file.getPath());
            row.put("mime_type", device[i][1]);
            // Modification times fall from row to row (10, 9, 8, 7), which gives the files a fixed
            // date order.
            row.put("date_modified", 10 - i);
            activity.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, row);
        }
        // Makes Robolectric's BitmapFactory fail on bytes it cannot decode, as a device would.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        UnityChatPlugin.pickImage(2, 5);
        GridView grid = (GridView) window("gv_gallery_album");
        // Four rows were inserted, but the grid settles at three entries.
        waitFor(() -> grid.getCount() == 3);
        ImageView thumb = (ImageView) view(grid.getAdapter().getView(0, null, grid), "iv_image_item");
        // The 2000-pixel image appears in the grid as a thumbnail 250 pixels wide.
        waitFor(() -> bitmapWidth(thumb) == 250);
        // Reads the dialog's private map of thumbnails still loading, to tell when every load has
        // ended.
        Field loading = PickImageDialog.class.getDeclaredField("loadingImageFile");
        loading.setAccessible(true);
        Map<?, ?> loads = (Map<?, ?>) loading.get(ShadowDialog.getLatestDialog());
        // Requests position 2 as well so its load starts, then waits for all loads to finish.
        grid.getAdapter().getView(2, null, grid);
        waitFor(loads::isEmpty);
        assertTrue(new File(activity.getFilesDir(), "broken.jpg").exists()); // a photo that can't be shown stays on the device

        grid.performItemClick(null, 0, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ViewPhotoDialog);
        // Opened from the picker, the viewer shows the confirm button, which sends the photo.
        assertEquals(View.VISIBLE, window("bt_confirm").getVisibility());
        window("bt_confirm").performClick();
        String sent = nextUnity("sendPhotoChatMessage");
        // The 2000x1500 image is scaled to a height of 640: 2000 × 640 / 1500 = 853.3, sent as
        // 853.
        assertTrue(sent, sent.contains("\"Width\":853,\"Height\":640"));
        String big = new File(activity.getFilesDir(), "big.jpg").getPath();
        // The shrunk copy is cached in the image cache directory under the MD5 of the source path.
        assertTrue(new File(UnityApplication.getImageCachePath(), MD5.compute(big)).length() > 0);
        UnityChatPlugin.pickImage(2, 5); // the same image again: sent from the cache, same size
        GridView again = (GridView) window("gv_gallery_album");
        waitFor(() -> again.getCount() == 3);
        again.performItemClick(null, 0, 0);
        window("bt_confirm").performClick();
        sent = nextUnity("sendPhotoChatMessage");
        // The copy sent from the cache must keep the 853x640 size.
        assertTrue(sent, sent.contains("\"Width\":853,\"Height\":640"));
    }

    @Test
    public void keyboardShowsWhenTheWindowShrinksAndScrollsToTheEnd() {
        for (int i = 0; i < 30; i++) {
            // Thirty messages, more than fit on screen, so the list has to scroll.
            receive(1, 1, message(0, user(5, 1), i));
        }
        UnityChatPlugin.showChatWindow(1, 1);
        KeyboardNotifyLayout root = (KeyboardNotifyLayout) window("keyboard_notify");
        ListView list = list();
        waitFor(() -> list.getChildCount() > 0);
        // The full height with nothing shrunk serves as the baseline.
        int height = root.getHeight();
        // Scrolled to the top first, so that a later jump to the end can be seen.
        list.setSelection(0);
        layout(root, height);
        assertEquals(0, list.getFirstVisiblePosition());

        // A 10-pixel shrink is not taken for a keyboard; shrinking to half the height is.
        layout(root, height - 10);
        assertFalse(root.isKeyBoardShowing());
        layout(root, height / 2);
        assertTrue(root.isKeyBoardShowing());
        // Runs what the keyboard handling posted, then lays out again so the scroll to the last of
        // the 30 rows takes effect.
        shadowOf(Looper.getMainLooper()).idle();
        layout(root, height / 2);
        assertEquals(29, list.getLastVisiblePosition());
        // Going back to the full height clears the keyboard state.
        layout(root, height);
        assertFalse(root.isKeyBoardShowing());
    }

    /**
     * Forces a resize like the one the keyboard causes: an exact measure at the current width and
     * the given height, then a layout.
     */
    private static void layout(View root, int height) {
        root.measure(MeasureSpec.makeMeasureSpec(root.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), height);
    }
}
