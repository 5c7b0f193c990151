/*
 * Robolectric tests for CommunitychatActivity, a shared group chat. Messages are seeded under
 * CommunityChat/<key> with message(), and launch() starts the screen with permissions granted and
 * the user record in place. Uploads are checked by waiting for the message that follows them and
 * reading the stored object its URL points to under bucket/<folder>. The tests cover drawing rows
 * by kind and author, detaching after destroy, sending text, pictures, camera shots, videos and
 * files, downloading attachments, and opening viewers.
 */
package gold.akamako.globy.digital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommunitychatActivityTest extends ScreenTestSupport {

    /**
     * Kept so a test can drive the lifecycle after launch, as
     * aClosedChatNoLongerFollowsTheMessages does.
     */
    private ActivityController<CommunitychatActivity> screen;

    /**
     * Camera and storage permissions are granted before setup. The user's name and picture seeded
     * here are what sent messages copy.
     */
    private CommunitychatActivity launch() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        put("Users/" + UID, map("UID", UID, "Username", "Me", "ProfilePic", "file:///me.png"));
        screen = Robolectric.buildActivity(CommunitychatActivity.class).setup();
        idle();
        return screen.get();
    }

    /**
     * By default the message is unreplied, timed 1000, and named Me for the signed-in UID or Bob
     * otherwise. The extra pairs are put afterwards, so they add fields or override a default,
     * e.g. Time 2000.
     */
    private static Map<String, Object> message(String uid, String type, Object... more) {
        Map<String, Object> message = map("Username", uid.equals(UID) ? "Me" : "Bob", "ProfilePic", "", "Time", "1000", "UID", uid, "MessageType", type, "Reply", "False");
        message.putAll(map(more));
        return message;
    }

    /**
     * Returns the whole row built by the adapter, so checks can reach any of its parts.
     */
    private static View row(Activity chat, int position) {
        ListView list = chat.findViewById(R.id.listviewchat);
        return list.getAdapter().getView(position, null, list);
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    /** The one message of the chat, once the upload that makes it has ended. */
    private static Map<String, Object> onlyMessage() throws InterruptedException {
        // Uploads finish off the main thread, so this polls until the chat node exists and then
        // requires exactly one message in it.
        waitFor(() -> get("CommunityChat") != null);
        Map<String, Object> chat = getMap("CommunityChat");
        assertEquals(1, chat.size());
        return (Map<String, Object>) chat.values().iterator().next();
    }

    /** What a picker gives back for the file. */
    private static void pick(CommunitychatActivity chat, int button, File file) {
        // The picker must be a single-choice GET_CONTENT, and its answer is a file: URI to the
        // given file.
        chat.findViewById(button).performClick();
        Intent picker = lastStarted(chat);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertFalse(picker.hasExtra(Intent.EXTRA_ALLOW_MULTIPLE));
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The text of the stored object a download URL points to, which lies in the given folder of the bucket. */
    private String stored(String folderName, Object url) throws Exception {
        File object = new File(Uri.parse((String) url).getPath());
        // Canonical paths collapse any .. parts, so the object must sit directly in that folder.
        assertEquals(new File(folder.getRoot(), "bucket/" + folderName).getCanonicalPath(), object.getParentFile().getCanonicalPath());
        return new String(Files.readAllBytes(object.toPath()), "UTF-8");
    }

    /**
     * Rows follow the seeded order, m1 to m4. The author picks the own or other base, and
     * MessageType picks the text, image-and-video or all-files section within it.
     */
    @Test
    public void messagesAreDrawnByKindAndAuthor() {
        put("CommunityChat/m1", message(UID, "TextMessage", "Message", "Salut"));
        put("CommunityChat/m2", message("u2", "TextMessage", "Message", "Bonjour"));
        put("CommunityChat/m3", message("u2", "ImageFile", "Image", "file:///i.png"));
        put("CommunityChat/m4", message(UID, "AllFile", "File", "file:///a.pdf", "FileName", "a.pdf", "Extention", "pdf"));
        CommunitychatActivity chat = launch();
        assertEquals(4, ((ListView) chat.findViewById(R.id.listviewchat)).getAdapter().getCount());

        View own = row(chat, 0), other = row(chat, 1), image = row(chat, 2), file = row(chat, 3);
        assertEquals(View.VISIBLE, visibility(own, R.id.OwnMsgBase));
        assertEquals(View.GONE, visibility(own, R.id.otherUsermsgBase));
        assertEquals("Salut", text(own, R.id.owntextmsg));
        assertEquals(View.VISIBLE, visibility(other, R.id.otherUsermsgBase));
        assertEquals(View.GONE, visibility(other, R.id.OwnMsgBase));
        assertEquals("Bonjour", text(other, R.id.othermsgtextuser));
        assertEquals(View.VISIBLE, visibility(image, R.id.ImageAndVideoBase));
        assertEquals(View.GONE, visibility(image, R.id.chattextbase));
        assertEquals(View.VISIBLE, visibility(image, R.id.OtheruserImgBase));
        assertEquals(View.GONE, visibility(image, R.id.ownuserimgBase));
        assertEquals(View.VISIBLE, visibility(file, R.id.AllFilesBase));
        assertEquals(View.VISIBLE, visibility(file, R.id.ownFilebase));
        assertEquals(View.GONE, visibility(file, R.id.otherfileBase));
        assertEquals("a.pdf", text(file, R.id.ownfilenametxt));
    }

    /**
     * Launched empty, the list gets no adapter. After destroy, a new message followed by idle()
     * still leaves none, which shows the screen no longer receives chat updates.
     */
    @Test
    public void aClosedChatNoLongerFollowsTheMessages() {
        CommunitychatActivity chat = launch();
        screen.pause().stop().destroy();
        put("CommunityChat/m1", message("u2", "TextMessage", "Message", "Salut"));
        idle();
        assertNull(((ListView) chat.findViewById(R.id.listviewchat)).getAdapter());
    }

    /**
     * An empty field gives a toast and sends nothing. The camera shot taken before sending adds an
     * image message, so the test waits for two messages and picks the text one by its Message key.
     * The sent message copies the name and picture from the user record and stamps Time with the
     * current milliseconds as text. It is stored under its own Pushkey, and the field is emptied.
     */
    @Test
    public void sendingTextPushesTheMessageAndClearsTheField() throws Exception {
        CommunitychatActivity chat = launch();
        chat.findViewById(R.id.SendBtn).performClick();
        assertEquals("Veuillez entrer un message !", ShadowToast.getTextOfLatestToast());

        EditText field = chat.findViewById(R.id.messagetext);
        field.setText("Salut tout le monde");
        shoot(chat, "camera bytes");
        chat.findViewById(R.id.SendBtn).performClick();
        waitFor(() -> getMap("CommunityChat") != null && getMap("CommunityChat").size() == 2);
        Map<String, Object> sent = null;
        for (Object message : getMap("CommunityChat").values()) {
            sent = ((Map<String, Object>) message).containsKey("Message") ? (Map<String, Object>) message : sent;
        }
        assertEquals("Me", sent.get("Username"));
        assertEquals("file:///me.png", sent.get("ProfilePic"));
        assertEquals("Salut tout le monde", sent.get("Message"));
        assertEquals("False", sent.get("Reply"));
        assertEquals(UID, sent.get("UID"));
        assertEquals("TextMessage", sent.get("MessageType"));
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong((String) sent.get("Time"))) < 60_000);
        assertEquals(sent, getMap("CommunityChat/" + sent.get("Pushkey")));
        assertEquals("", field.getText().toString());
    }

    /**
     * Picking alone sends the picture. The text typed afterwards is not part of it, and exactly
     * one ImageFile message results.
     */
    @Test
    public void pickedPictureIsUploadedAndSent() throws Exception {
        CommunitychatActivity chat = launch();
        pick(chat, R.id.imagebtn, file("photo.jpg", "jpeg bytes"));
        ((EditText) chat.findViewById(R.id.messagetext)).setText("Salut");
        Map<String, Object> sent = onlyMessage();
        assertEquals("ImageFile", sent.get("MessageType"));
        assertEquals("jpeg bytes", stored("CommunityImages", sent.get("Image")));
    }

    /**
     * A missing file makes the upload fail: a toast appears, the progress dialog is closed, and no
     * chat node is written.
     */
    @Test
    public void aFailedUploadClosesItsDialogAndSendsNothing() throws Exception {
        CommunitychatActivity chat = launch();
        pick(chat, R.id.imagebtn, new File(folder.getRoot(), "gone.jpg"));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(get("CommunityChat"));
    }

    /** A camera shot: the camera app writes the picture where the screen asked, and answers. */
    private static Uri shoot(CommunitychatActivity chat, String picture) throws Exception {
        // An output path such as /external/a/b.jpg maps to <external storage>/a/b.jpg. The bytes
        // are written there before the answer, which is RESULT_OK with no data intent.
        chat.findViewById(R.id.Cambtn).performClick();
        Intent camera = lastStarted(chat);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        Files.write(shot.toPath(), picture.getBytes("UTF-8"));
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        return output;
    }

    /**
     * Each shot must get a new output URI. After the second upload, the first message's object
     * still holds its own bytes, so the second shot did not overwrite the first.
     */
    @Test
    public void cameraShotIsUploadedAndSent() throws Exception {
        CommunitychatActivity chat = launch();
        Uri first = shoot(chat, "camera bytes");
        Map<String, Object> sent = onlyMessage();
        assertEquals("ImageFile", sent.get("MessageType"));
        assertEquals("camera bytes", stored("CommunityImages", sent.get("Image")));

        assertNotEquals(first, shoot(chat, "second shot"));
        waitFor(() -> getMap("CommunityChat").size() == 2);
        assertEquals("camera bytes", stored("CommunityImages", sent.get("Image")));
    }

    /**
     * The Download folder is created before launch, and the thumbnail is written there as
     * VidThumbnailChat.png. The message's Image is that thumbnail, uploaded to ThumbnailVideoChat.
     * Its Video is the clip in CommunityVideo, and its type stays ImageFile.
     */
    @Test
    public void pickedVideoSendsItsThumbnailAndTheVideo() throws Exception {
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Download").mkdirs());
        CommunitychatActivity chat = launch();
        pick(chat, R.id.Videobtn, file("clip.mp4", "video bytes"));
        Map<String, Object> sent = onlyMessage();
        assertFalse(stored("ThumbnailVideoChat", sent.get("Image")).isEmpty());
        assertEquals("ImageFile", sent.get("MessageType"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Download/VidThumbnailChat.png").length() > 0);
        assertEquals("video bytes", stored("CommunityVideo", sent.get("Video")));
    }

    /**
     * The name is kept whole, and the extension is taken after the last dot, giving pdf for
     * report.final.pdf; the own-file icon for it is error_outline_7. A second file of the same
     * name from another folder must not replace the first stored object.
     */
    @Test
    public void pickedFileIsSentWithItsNameAndExtension() throws Exception {
        CommunitychatActivity chat = launch();
        pick(chat, R.id.Attachebtn, file("report.final.pdf", "pdf bytes"));
        Map<String, Object> sent = onlyMessage();
        assertEquals("report.final.pdf", sent.get("FileName"));
        assertEquals("pdf", sent.get("Extention"));
        assertEquals("AllFile", sent.get("MessageType"));
        assertEquals("pdf bytes", stored("CommunityFiles", sent.get("File")));
        View row = row(chat, 0);
        assertEquals(R.drawable.error_outline_7, imageRes(row, R.id.ownfileimg));

        File other = new File(folder.newFolder("other"), "report.final.pdf");
        Files.write(other.toPath(), "other pdf".getBytes("UTF-8"));
        pick(chat, R.id.Attachebtn, other);
        waitFor(() -> getMap("CommunityChat").size() == 2);
        assertEquals("pdf bytes", stored("CommunityFiles", sent.get("File")));
    }

    /**
     * m1 is copied into the Socially folder, with a toast whose text ends in a space. m2's name
     * starts with ../ and m3 has no File link, so both are refused with Download Link Error!!, and
     * no a.pdf appears at the storage root. reset clears the earlier toast, so the last check can
     * only see m3's.
     */
    @Test
    public void downloadCopiesTheFileIntoSociallyOrRefusesABadLink() throws Exception {
        File object = new File(folder.getRoot(), "bucket/CommunityFiles/a.pdf");
        object.getParentFile().mkdirs();
        Files.write(object.toPath(), "pdf bytes".getBytes("UTF-8"));
        String url = Uri.fromFile(object).toString();
        put("CommunityChat/m1", message("u2", "AllFile", "File", url, "FileName", "a.pdf", "Extention", "pdf"));
        put("CommunityChat/m2", message("u2", "AllFile", "File", url, "FileName", "../a.pdf", "Extention", "pdf"));
        put("CommunityChat/m3", message("u2", "AllFile", "FileName", "b.pdf", "Extention", "pdf"));
        CommunitychatActivity chat = launch();

        row(chat, 0).findViewById(R.id.downloadbtnother).performClick();
        File copy = new File(Environment.getExternalStorageDirectory(), "Socially/a.pdf");
        waitFor(() -> "Fichier téléchargé ".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Fichier téléchargé ", ShadowToast.getTextOfLatestToast());
        assertEquals("pdf bytes", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));

        row(chat, 1).findViewById(R.id.downloadbtnother).performClick();
        assertEquals("Download Link Error!!", ShadowToast.getTextOfLatestToast());
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "a.pdf").exists());
        ShadowToast.reset();
        row(chat, 2).findViewById(R.id.downloadbtnother).performClick();
        assertEquals("Download Link Error!!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Tapping another user's picture stores its URL, the sender name and the message Time in
     * HomeTp, then opens the image viewer. Tapping an own image that also has a Video opens the
     * video viewer with the video URL. The Bottomother bar starts GONE, and openothertabbtn
     * toggles it.
     */
    @Test
    public void picturesAndVideosOpenTheirViewersAndTheAttachmentBarToggles() {
        put("CommunityChat/m1", message("u2", "ImageFile", "Image", "file:///i.png", "Time", "2000"));
        put("CommunityChat/m2", message(UID, "ImageFile", "Image", "file:///t.png", "Video", "file:///v.mp4"));
        CommunitychatActivity chat = launch();
        row(chat, 0).findViewById(R.id.OtherImg).performClick();
        assertEquals(ImgviewActivity.class.getName(), lastStarted(chat).getComponent().getClassName());
        assertEquals("file:///i.png", chat.getSharedPreferences("HomeTp", Activity.MODE_PRIVATE).getString("SUrl", ""));
        assertEquals("Bob", chat.getSharedPreferences("HomeTp", Activity.MODE_PRIVATE).getString("SName", ""));
        assertEquals("2000", chat.getSharedPreferences("HomeTp", Activity.MODE_PRIVATE).getString("STime", ""));
        row(chat, 1).findViewById(R.id.ownimg).performClick();
        assertEquals(VidviewActivity.class.getName(), lastStarted(chat).getComponent().getClassName());
        assertEquals("file:///v.mp4", chat.getSharedPreferences("HomeTp", Activity.MODE_PRIVATE).getString("SUrl", ""));

        View bar = chat.findViewById(R.id.Bottomother);
        assertEquals(View.GONE, bar.getVisibility());
        chat.findViewById(R.id.openothertabbtn).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        chat.findViewById(R.id.openothertabbtn).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertNotNull(chat.findViewById(R.id.lineartumbnail));
    }
}
