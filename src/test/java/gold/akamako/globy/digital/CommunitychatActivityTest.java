package gold.akamako.globy.digital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommunitychatActivityTest extends ScreenTestSupport {

    private CommunitychatActivity launch() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        put("Users/" + UID, map("UID", UID, "Username", "Me", "ProfilePic", "file:///me.png"));
        CommunitychatActivity chat = Robolectric.buildActivity(CommunitychatActivity.class).setup().get();
        idle();
        return chat;
    }

    private static Map<String, Object> message(String uid, String type, Object... more) {
        Map<String, Object> message = map("Username", uid.equals(UID) ? "Me" : "Bob", "ProfilePic", "", "Time", "1000", "UID", uid, "MessageType", type, "Reply", "False");
        message.putAll(map(more));
        return message;
    }

    private static View row(Activity chat, int position) {
        ListView list = chat.findViewById(R.id.listviewchat);
        return list.getAdapter().getView(position, null, list);
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    /** The one message of the chat, once the upload that makes it has ended. */
    private static Map<String, Object> onlyMessage() throws InterruptedException {
        waitFor(() -> get("CommunityChat") != null);
        Map<String, Object> chat = getMap("CommunityChat");
        assertEquals(1, chat.size());
        return (Map<String, Object>) chat.values().iterator().next();
    }

    /** What a picker gives back for the file. */
    private static void pick(CommunitychatActivity chat, int button, File file) {
        chat.findViewById(button).performClick();
        Intent picker = lastStarted(chat);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private File stored(String path) {
        return new File(folder.getRoot(), "bucket/" + path);
    }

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

    @Test
    public void sendingTextPushesTheMessageAndClearsTheField() throws Exception {
        CommunitychatActivity chat = launch();
        chat.findViewById(R.id.SendBtn).performClick();
        assertEquals("Veuillez entrer un message !", ShadowToast.getTextOfLatestToast());

        EditText field = chat.findViewById(R.id.messagetext);
        field.setText("Salut tout le monde");
        chat.findViewById(R.id.SendBtn).performClick();
        Map<String, Object> sent = onlyMessage();
        assertEquals("Me", sent.get("Username"));
        assertEquals("file:///me.png", sent.get("ProfilePic"));
        assertEquals("Salut tout le monde", sent.get("Message"));
        assertEquals("False", sent.get("Reply"));
        assertEquals(UID, sent.get("UID"));
        assertEquals("TextMessage", sent.get("MessageType"));
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong((String) sent.get("Time"))) < 60_000);
        assertEquals(getMap("CommunityChat").keySet().iterator().next(), sent.get("Pushkey"));
        assertEquals("", field.getText().toString());
    }

    @Test
    public void pickedPictureIsUploadedAndSent() throws Exception {
        CommunitychatActivity chat = launch();
        pick(chat, R.id.imagebtn, file("photo.jpg", "jpeg bytes"));
        Map<String, Object> sent = onlyMessage();
        assertEquals("ImageFile", sent.get("MessageType"));
        assertEquals(Uri.fromFile(stored("CommunityImages/photo.jpg")).toString(), sent.get("Image"));
        assertEquals("jpeg bytes", new String(Files.readAllBytes(stored("CommunityImages/photo.jpg").toPath()), "UTF-8"));
    }

    @Test
    public void cameraShotIsUploadedAndSent() throws Exception {
        CommunitychatActivity chat = launch();
        chat.findViewById(R.id.Cambtn).performClick();
        Intent camera = lastStarted(chat);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        Files.write(shot.toPath(), "camera bytes".getBytes("UTF-8"));
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        Map<String, Object> sent = onlyMessage();
        assertEquals("ImageFile", sent.get("MessageType"));
        File upload = new File(Uri.parse((String) sent.get("Image")).getPath());
        assertEquals(stored("CommunityImages").getCanonicalPath(), upload.getParentFile().getCanonicalPath());
        assertEquals("camera bytes", new String(Files.readAllBytes(upload.toPath()), "UTF-8"));
    }

    @Test
    public void pickedVideoSendsItsThumbnailAndTheVideo() throws Exception {
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Download").mkdirs());
        CommunitychatActivity chat = launch();
        pick(chat, R.id.Videobtn, file("clip.mp4", "video bytes"));
        Map<String, Object> sent = onlyMessage();
        assertEquals(Uri.fromFile(stored("ThumbnailVideoChat/clip.mp4")).toString(), sent.get("Image"));
        assertEquals(Uri.fromFile(stored("CommunityVideo/clip.mp4")).toString(), sent.get("Video"));
        assertEquals("ImageFile", sent.get("MessageType"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Download/VidThumbnailChat.png").length() > 0);
        assertEquals("video bytes", new String(Files.readAllBytes(stored("CommunityVideo/clip.mp4").toPath()), "UTF-8"));
    }

    @Test
    public void pickedFileIsSentWithItsNameAndExtension() throws Exception {
        CommunitychatActivity chat = launch();
        pick(chat, R.id.Attachebtn, file("report.final.pdf", "pdf bytes"));
        Map<String, Object> sent = onlyMessage();
        assertEquals("report.final.pdf", sent.get("FileName"));
        assertEquals("pdf", sent.get("Extention"));
        assertEquals("AllFile", sent.get("MessageType"));
        assertEquals(Uri.fromFile(stored("CommunityFiles/report.final.pdf")).toString(), sent.get("File"));
        View row = row(chat, 0);
        assertEquals(R.drawable.error_outline_7, imageRes(row, R.id.ownfileimg));
    }

    @Test
    public void downloadCopiesTheFileIntoSociallyOrRefusesABadLink() throws Exception {
        File object = stored("CommunityFiles/a.pdf");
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
