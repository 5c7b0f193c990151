/*
 * Drives HomeActivity under Robolectric against data seeded through put, checking the post feed,
 * likes, post options, stories, story posting, the profile and ban flag, the users list, update
 * offers, city lookup, the remote video list and the navigation buttons. Each test writes database
 * paths, starts the screen through launch, which grants runtime permissions first, and then reads
 * results back from views, database paths, SharedPreferences files and the intents the activity
 * starts. A test that starts a second screen reuses the data seeded before the first one. The
 * HTTPS handler installed for the video test stays in place for the rest of the JVM.
 */
package gold.akamako.globy.digital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends ScreenTestSupport {

    /**
     * Controller of the last screen started by launch, kept so a test can take it through pause,
     * stop and destroy before launching another.
     */
    private ActivityController<HomeActivity> screen;

    private HomeActivity launch() {
        // Permissions are granted before setup, because onCreate and onResume run inside setup and
        // Robolectric denies any permission that has not been granted.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        // Lets work posted during setup run before the activity is handed to the test.
        idle();
        return screen.get();
    }

    /**
     * Builds one post with every field a feed row reads. Its single Comment entry gives a comment
     * count of 1, and a Video post carries a VideoThumb where other types carry a PostImage.
     */
    private static Map<String, Object> post(String key, String rank, String uid, String type) {
        Map<String, Object> post = map("Pushkey", key, "rank", rank, "UID", uid, "PostType", type, "Titre", "fête " + key,
                "Ville", "Toamasina", "Date", "12/5/2024", "Heure", "18", "Minute", "30", "Participants", "20",
                "Verified", "False", "Username", "Bob", "ProfilePic", "", "Description", "Soirée", "Conditions", "", "Lat", "0", "Lng", "0",
                "Comment", "[{\"Username\":\"Ann\",\"UID\":\"u3\"}]");
        post.put(type.equals("Video") ? "VideoThumb" : "PostImage", "file:///thumb.png");
        post.put("Video", "file:///clip.mp4");
        return post;
    }

    /**
     * Clicks one dialog button, then idles so the work that click posts finishes before the caller
     * checks the result.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Asks the adapter directly for the row at a position, with no recycled view, so each call
     * returns a fresh row that later clicks and text reads act on.
     */
    private static View row(HomeActivity home, int position) {
        ListView list = home.findViewById(R.id.listviewPost);
        View row = list.getAdapter().getView(position, null, list);
        idle();
        return row;
    }



    /**
     * Ranks are compared as numbers. Ranks 1, 2 and 10 give the order p2, p1, p3, whereas text
     * order would put rank 10 before rank 2.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void feedShowsPostsByRankAndIsCachedForTheNextStart() {
        put("Post/p1", post("p1", "2", "u2", "Image"));
        Map<String, Object> video = post("p2", "1", "u2", "Video");
        video.put("Verified", "True");
        put("Post/p2", video);
        put("Post/p3", post("p3", "10", "u2", "Text"));
        HomeActivity home = launch();

        assertEquals(3, ((ListView) home.findViewById(R.id.listviewPost)).getAdapter().getCount());
        View first = row(home, 0), second = row(home, 1), third = row(home, 2);
        // Titles are shown in upper case, so the title fête p2 reads FÊTE P2.
        assertEquals("FÊTE P2", text(first, R.id.titre));
        assertEquals("FÊTE P1", text(second, R.id.titre));
        assertEquals("FÊTE P3", text(third, R.id.titre));
        assertEquals("Toamasina", text(first, R.id.ville));
        // The time text joins the Date field with Heure and Minute, here 18 and 30.
        assertEquals("12/5/2024 à 18:30", text(first, R.id.textviewtime));
        // The participant text is the number of Comment entries over Participants: one entry and
        // 20 give 1/20.
        assertEquals("1/20", text(first, R.id.participants));
        assertEquals(View.VISIBLE, first.findViewById(R.id.verifiedimg).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.verifiedimg).getVisibility());
        // Row media follows PostType: Video shows linear1 and hides Postimg, Image does the
        // reverse, and Text hides both.
        assertEquals(View.VISIBLE, first.findViewById(R.id.linear1).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.Postimg).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.Postimg).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.linear1).getVisibility());
        assertEquals(View.GONE, third.findViewById(R.id.Postimg).getVisibility());
        assertEquals(View.GONE, third.findViewById(R.id.linear1).getVisibility());
        // Each row is measured at the list's exact width with unbounded height, and must be no
        // taller than 432 dp converted to pixels.
        int width = View.MeasureSpec.makeMeasureSpec(home.findViewById(R.id.listviewPost).getWidth(), View.MeasureSpec.EXACTLY);
        for (View row : new View[]{first, second, third}) {
            row.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            assertTrue(row.getMeasuredHeight() <= 432 * app.getResources().getDisplayMetrics().density);
        }

        // The first screen is torn down and the Post branch emptied, so the second launch can only
        // fill the list from the copy saved in the data preferences.
        screen.pause().stop().destroy();
        put("Post", null);
        HomeActivity next = launch();
        assertEquals(3, ((ListView) next.findViewById(R.id.listviewPost)).getAdapter().getCount());
        assertEquals("FÊTE P2", text(row(next, 0), R.id.titre));
        // The saved copy is a JSON list with one entry per post.
        assertEquals(3, new Gson().fromJson(next.getSharedPreferences("data", Activity.MODE_PRIVATE).getString("Post", ""), List.class).size());
    }

    @Test
    public void likeButtonAddsThenFlipsTheUsersLike() {
        put("Post/p1", post("p1", "1", "u2", "Image"));
        // The Like record holds a PostID entry and one flag per user. Only the single True flag
        // counts, so the count starts at 1.
        put("Like/p1", map("p1", "PostID", "u2", "True", "u3", "False"));
        View row = row(launch(), 0);
        assertEquals("1 Likes", text(row, R.id.Likecount));

        // The first click adds the current user's flag as True, which raises the count to 2 and
        // switches the heart image.
        row.findViewById(R.id.Likebtn).performClick();
        idle();
        assertEquals("True", get("Like/p1/" + UID));
        assertEquals("2 Likes", text(row, R.id.Likecount));
        assertEquals(R.drawable.heart_outline1, imageRes(row, R.id.Likeimg));

        // A second click flips the same flag to False instead of removing it, and the count drops
        // back to 1.
        row.findViewById(R.id.Likebtn).performClick();
        idle();
        assertEquals("False", get("Like/p1/" + UID));
        assertEquals("1 Likes", text(row, R.id.Likecount));
        assertEquals(R.drawable.postico_2, imageRes(row, R.id.Likeimg));
    }

    /**
     * Opens a row's option dialog. Each caller opens a new one for every choice it makes.
     */
    private Dialog openOptions(View row) {
        row.findViewById(R.id.optionbtn).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void ownPostOptionsEditPinAndDelete() throws Exception {
        // The own post's image is a real file under the folder's bucket directory, so its deletion
        // can be checked on disk.
        File image = new File(folder.getRoot(), "bucket/PostImage/p1.jpg");
        image.getParentFile().mkdirs();
        assertTrue(image.createNewFile());
        Map<String, Object> own = post("p1", "1", UID, "Image");
        own.put("PostImage", Uri.fromFile(image).toString());
        put("Post/p1", own);
        put("Post/p2", post("p2", "2", "u2", "Image"));
        put("Like/p1", map("p1", "PostID"));
        put("SelfPost/p1", own);
        HomeActivity home = launch();
        View row = row(home, 0);
        // Only the current user's post shows the option button. The rank 2 post of another user
        // hides it.
        assertEquals(View.GONE, row(home, 1).findViewById(R.id.optionbtn).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.optionbtn).getVisibility());

        // Edit and Pin only answer with a toast.
        openOptions(row).findViewById(R.id.l1).performClick();
        assertEquals("Edit Post Clicked", ShadowToast.getTextOfLatestToast());
        openOptions(row).findViewById(R.id.l3).performClick();
        assertEquals("Pin Clicked", ShadowToast.getTextOfLatestToast());

        openOptions(row).findViewById(R.id.l2).performClick();
        // Deletion finishes asynchronously, so the test waits for the removal toast. It then
        // expects the image file and the Post, Like and SelfPost records of p1 to be gone while p2
        // stays.
        waitFor(() -> "Post Removed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Post Removed", ShadowToast.getTextOfLatestToast());
        assertFalse(image.exists());
        assertNull(get("Post/p1"));
        assertNull(get("Like/p1"));
        assertNull(get("SelfPost/p1"));
        assertNotNull(get("Post/p2"));
    }

    @Test
    public void tappingAPostOpensItWithItsDetails() {
        put("Post/p1", post("p1", "1", "u2", "Image"));
        // p2 has no Comment field, which must give a comment count of 0.
        Map<String, Object> unjoined = post("p2", "2", "u2", "Text");
        unjoined.remove("Comment");
        put("Post/p2", unjoined);
        HomeActivity home = launch();
        // Tapping the row base passes the post's fields to CommentActivity as string extras.
        // Commentcount comes from the size of the Comment list and PImage from PostImage.
        row(home, 0).findViewById(R.id.Base).performClick();
        Intent intent = lastStarted(home);
        assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("fête p1", intent.getStringExtra("Titre"));
        assertEquals("p1", intent.getStringExtra("Pushkey"));
        assertEquals("1", intent.getStringExtra("Commentcount"));
        assertEquals("20", intent.getStringExtra("Participants"));
        assertEquals("Image", intent.getStringExtra("Type"));
        assertEquals("file:///thumb.png", intent.getStringExtra("PImage"));
        assertEquals("u2", intent.getStringExtra("uid"));
        assertEquals("0", intent.getStringExtra("Lat"));
        row(home, 1).findViewById(R.id.Base).performClick();
        assertEquals("0", lastStarted(home).getStringExtra("Commentcount"));
    }

    /**
     * Builds a story whose Time lies age ms in the past and whose ExTime lies expiresIn ms ahead.
     * A negative expiresIn makes the story already expired.
     */
    private static Map<String, Object> story(String uid, String name, long age, long expiresIn) {
        long now = System.currentTimeMillis();
        return map("UID", uid, "Username", name, "ProfilePic", "", "StoryImg", "", "Verify", "True",
                "Time", String.valueOf(now - age), "ExTime", String.valueOf(now + expiresIn));
    }

    @Test
    public void storiesAreShownNewestKeyFirstAndExpiredOnesRemoved() {
        // u0 expired one second ago and must be deleted on load. u1 is 5 minutes old and u2 is 3
        // hours old, and each has an hour left.
        put("Story/u0", story("u0", "Old", 90_000_000L, -1000));
        put("Story/u1", story("u1", "Ann", 5 * 60_000L + 1000, 3_600_000L));
        Map<String, Object> bob = story("u2", "Bob", 3 * 3_600_000L + 1000, 3_600_000L);
        bob.put("Verify", "False");
        put("Story/u2", bob);
        HomeActivity home = launch();

        assertNull(get("Story/u0"));
        assertNotNull(get("Story/u1"));
        RecyclerView stories = home.findViewById(R.id.recyclerview1);
        RecyclerView.Adapter adapter = stories.getAdapter();
        // Only the two live stories reach the adapter, in descending key order, so position 0 is
        // Story/u2 and position 1 is Story/u1.
        assertEquals(2, adapter.getItemCount());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(stories, 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals("Bob", text(holder.itemView, R.id.username));
        // Ages are shown in whole units: 3 h plus one second reads 3h, and 5 min plus one second
        // reads 5min.
        assertEquals("3h", text(holder.itemView, R.id.timetxt));
        // An unverified story hides the badge with INVISIBLE, so the badge keeps its space, while
        // Verify True shows it.
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.verifyimg).getVisibility());
        adapter.bindViewHolder(holder, 1);
        assertEquals("Ann", text(holder.itemView, R.id.username));
        assertEquals("5min", text(holder.itemView, R.id.timetxt));
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.verifyimg).getVisibility());
        // Loaded stories are also cached as text under the Vibes key of the data preferences.
        assertTrue(app.getSharedPreferences("data", Activity.MODE_PRIVATE).getString("Vibes", "").contains("Ann"));
    }

    @Test
    public void postingAStoryReplacesTheUsersStoryAndTellsEveryone() throws Exception {
        put("Users/" + UID, map("UID", UID, "Username", "Me", "ProfilePic", "", "Verify", "False"));
        // The user already has a story, which posting must replace at the same Story/UID path.
        put("Story/" + UID, story(UID, "Me", 1000, 3_600_000L));
        File picture = file("beach.jpg", "picture bytes");
        HomeActivity home = launch();
        // A GPS fix is delivered before posting, so the story records it as lat 1.5 and lng 2.5.
        shadowOf((LocationManager) app.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix(LocationManager.GPS_PROVIDER, 1.5, 2.5));
        idle();

        // The add button opens a chooser whose positive button launches a GET_CONTENT picker. The
        // picked file comes back through receiveResult and brings up a confirm dialog, whose
        // neutral button uploads.
        home.findViewById(R.id.StoryAddBase).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent picker = lastStarted(home);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Poster un vibes", shadowOf(confirm).getTitle().toString());
        press(confirm, AlertDialog.BUTTON_NEUTRAL);
        File stored = new File(folder.getRoot(), "bucket/Story/beach.jpg");
        // The upload completes asynchronously, so the test waits until the story record gains a
        // PostImage field.
        waitFor(() -> getMap("Story/" + UID) != null && getMap("Story/" + UID).containsKey("PostImage"));

        assertTrue(stored.isFile());
        Map<String, Object> posted = getMap("Story/" + UID);
        // The file is copied under bucket/Story with its own name, and its URI becomes both
        // StoryImg and PostImage.
        assertEquals(Uri.fromFile(stored).toString(), posted.get("StoryImg"));
        assertEquals(posted.get("StoryImg"), posted.get("PostImage"));
        assertEquals("Me", posted.get("Username"));
        assertEquals(UID, posted.get("UID"));
        assertEquals("1.5", posted.get("lat"));
        assertEquals("2.5", posted.get("lng"));
        // ExTime is set one day after Time, which is 86,400,000 ms, with 5 ms allowed between the
        // two clock reads.
        assertEquals(86_400_000L, Long.parseLong((String) posted.get("ExTime")) - Long.parseLong((String) posted.get("Time")), 5);
        // The view count and all reaction counters start at 0.
        for (String counter : new String[]{"vue", "wink", "cheers", "iseeyou", "alright", "cool", "ilove"}) {
            assertEquals("0", posted.get(counter));
        }
        // The story's Pushkey also keys its SelfPost copy and the notification announcing it.
        String key = (String) posted.get("Pushkey");
        assertEquals(posted, getMap("SelfPost/" + key));
        assertEquals("Me vient de poster un Vibes.", getMap("Notification/" + key).get("Notification"));
        // Picking a file that does not exist must end with a toast naming the file and with the
        // latest dialog closed.
        home.findViewById(R.id.StoryAddBase).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        shadowOf(home).receiveResult(lastStarted(home), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(folder.getRoot(), "gone.jpg"))));
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("gone.jpg"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ownProfileIsKeptAndTheNotificationBadgeFollowsNotif() throws Exception {
        // Every media source is given a 100 ms duration and no preparation delay, so the
        // activity's player can be prepared and started under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // With notif True the badge must show, and the profile's Username, Verify and Bio are
        // copied into the data preferences.
        put("Users/" + UID, map("UID", UID, "Username", "Me", "ProfilePic", "", "Verify", "True", "Bio", "Salut", "notif", "True"));
        HomeActivity home = launch();
        assertEquals("Me", home.getSharedPreferences("data", Activity.MODE_PRIVATE).getString("username", ""));
        assertEquals("True", home.getSharedPreferences("data", Activity.MODE_PRIVATE).getString("verify", ""));
        assertEquals("Salut", home.getSharedPreferences("data", Activity.MODE_PRIVATE).getString("bio", ""));
        assertEquals(View.VISIBLE, home.findViewById(R.id.textview22).getVisibility());
        // The private mp field is read by reflection to check that the player reached STARTED on
        // load.
        Field player = HomeActivity.class.getDeclaredField("mp");
        player.setAccessible(true);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) player.get(home)).getState());

        // Changing notif afterwards updates the badge while the screen is open.
        put("Users/" + UID + "/notif", "False");
        idle();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.textview22).getVisibility());
        lastStarted(home);
        put("Users/" + UID + "/Ban", "True");
        idle();
        // Setting Ban to True starts BanActivity exactly once, and no further start follows it.
        assertEquals(BanActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void usersListOpensOwnOrOthersProfile() {
        // Both users are listed, the current one included, and the list is cached as text under
        // users in the data preferences.
        put("Users/" + UID, map("UID", UID, "Username", "Me"));
        put("Users/u2", map("UID", "u2", "Username", "Bob", "Gender", "Homme"));
        HomeActivity home = launch();
        ListView users = home.findViewById(R.id.listview2);
        assertEquals(2, users.getAdapter().getCount());
        assertTrue(home.getSharedPreferences("data", Activity.MODE_PRIVATE).getString("users", "").contains("Bob"));

        // Position 0 holds u2 and position 1 holds the current user. The Gender field fills the
        // distance view.
        View bob = users.getAdapter().getView(0, null, users);
        assertEquals("Bob", text(bob, R.id.textviewname));
        assertEquals("Homme", text(bob, R.id.distance));
        // Another user's row opens UsersprofileActivity with that user's UID as SecUID, while the
        // current user's row opens ProfileActivity.
        bob.findViewById(R.id.linear1).performClick();
        Intent other = lastStarted(home);
        assertEquals(UsersprofileActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("u2", other.getStringExtra("SecUID"));
        users.getAdapter().getView(1, null, users).findViewById(R.id.linear1).performClick();
        assertEquals(ProfileActivity.class.getName(), lastStarted(home).getComponent().getClassName());
    }

    @Test
    public void connectedUserIsMarkedOnline() {
        launch();
        // Launching alone must write Online to the user's Status field.
        assertEquals("Online", get("Users/" + UID + "/Status"));
    }

    @Test
    public void newerVersionOffersTheUpdateAndOlderOnesDoNot() {
        // An Update entry with the lower Version must raise no offer.
        put("Update/old", map("Update", "True", "Version", "11", "Link", "https://example.invalid/old.apk"));
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        put("Update/new", map("Update", "True", "Version", "13", "Link", "https://example.invalid/app.apk", "Log", "Corrections"));
        // The second screen is built without launch(). It reuses the grants made earlier on the
        // application but has the camera permission denied, and the offer must still appear.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nouveau mise à jour disponible ✅", shadowOf(offer).getTitle().toString());
        // Accepting opens DownloadActivity with the entry's Link as the link extra.
        press(offer, AlertDialog.BUTTON_POSITIVE);
        Intent download = lastStarted(home);
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("https://example.invalid/app.apk", download.getStringExtra("link"));
    }

    /** The device's geocoder, answering every place with the given addresses. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Shared by every Geocoder created afterwards. Each test sets it before launching the
         * screen that looks up the city.
         */
        static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns the list as it was set, whatever the coordinates and maxResults, so an empty
            // list reproduces a lookup that finds nothing.
            return addresses;
        }
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void networkFixShowsTheCityOrAskForARefresh() {
        // With no address, a network fix must leave the refresh request in the city view.
        CityGeocoder.addresses = Collections.emptyList();
        LocationManager locations = (LocationManager) app.getSystemService(Activity.LOCATION_SERVICE);
        HomeActivity failing = launch();
        shadowOf(locations).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, -18.1, 49.4));
        idle();
        assertEquals("Veuillez réactualiser la recherche", text(failing, R.id.ville));

        Address address = new Address(Locale.FRANCE);
        address.setLocality("Toamasina");
        address.setAddressLine(0, "Rue 1, Toamasina");
        // With one address, its locality becomes the city text, and the city and the fix's
        // coordinates are stored as text in the data preferences.
        CityGeocoder.addresses = Collections.singletonList(address);
        HomeActivity home = launch();
        shadowOf(locations).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, -18.1, 49.4));
        idle();
        assertEquals("Toamasina", text(home, R.id.ville));
        assertEquals("Toamasina", home.getSharedPreferences("data", Activity.MODE_PRIVATE).getString("Ville", ""));
        assertEquals("-18.1", home.getSharedPreferences("data", Activity.MODE_PRIVATE).getString("lat", ""));
        assertEquals("49.4", home.getSharedPreferences("data", Activity.MODE_PRIVATE).getString("lng", ""));
    }

    /** Answers the page's Graph API calls here, in place of the network this machine lacks. */
    private static void answerGraphCalls() {
        // URL.setURLStreamHandlerFactory may be called only once per JVM and throws an Error on a
        // second call, so a system property records that the factory is already installed.
        if (System.getProperty("test.graph.answered") != null) {
            return;
        }
        System.setProperty("test.graph.answered", "true");
        // Returning null for other protocols leaves their default handlers in use, so only HTTPS
        // is answered here.
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                // The offline suffix is read for each connection, so a test can switch a path
                // offline and back. The default suffix, a newline, ends no ordinary path, so
                // nothing fails unless the property is set.
                final boolean offline = url.getPath().endsWith(System.getProperty("test.graph.offline", "\n"));
                // Paths ending in /videos get a two-item video list, and every other path gets a
                // two-item picture list.
                final String body = url.getPath().endsWith("/videos")
                        ? "{\"data\":[{\"source\":\"https://v.invalid/1.mp4\",\"description\":\"Un\"},{\"source\":\"https://v.invalid/2.mp4\",\"description\":\"Deux\"}]}"
                        : "{\"data\":[{\"full_picture\":\"https://p.invalid/1.jpg\"},{\"full_picture\":\"https://p.invalid/2.jpg\"}]}";
                // connect and disconnect do nothing, and each getInputStream call serves the body
                // from memory.
                return new HttpURLConnection(url) {
                    @Override
                    public void connect() {
                    }

                    @Override
                    public int getResponseCode() throws IOException {
                        // An offline path fails when its status is requested, as a dropped
                        // connection would.
                        if (offline) {
                            throw new IOException("offline");
                        }
                        return 200;
                    }

                    @Override
                    public InputStream getInputStream() {
                        return new ByteArrayInputStream(body.getBytes());
                    }

                    @Override
                    public void disconnect() {
                    }

                    @Override
                    public boolean usingProxy() {
                        return false;
                    }
                };
            }
        });
    }

    @Test
    public void videosAndPicturesOfThePageAreKeptForTheVideosScreen() throws Exception {
        answerGraphCalls();
        // While the video call fails, the tv preference must still be written, as an empty JSON
        // list.
        System.setProperty("test.graph.offline", "/videos");
        try {
            HomeActivity offline = launch();
            waitFor(() -> !offline.getSharedPreferences("data", Activity.MODE_PRIVATE).getString("tv", "").isEmpty());
            assertEquals("[]", offline.getSharedPreferences("data", Activity.MODE_PRIVATE).getString("tv", ""));
        }
        finally {
            // Cleared in finally so a failure here cannot leave later tests offline.
            System.clearProperty("test.graph.offline");
        }
        HomeActivity home = launch();
        // The second launch pairs each video with the picture at the same index, under the key
        // sary.
        waitFor(() -> home.getSharedPreferences("data", Activity.MODE_PRIVATE).getString("tv", "").contains("sary"));
        List<?> tv = new Gson().fromJson(home.getSharedPreferences("data", Activity.MODE_PRIVATE).getString("tv", ""), List.class);
        assertEquals(2, tv.size());
        assertEquals(map("source", "https://v.invalid/1.mp4", "description", "Un", "sary", "https://p.invalid/1.jpg"), tv.get(0));
        assertEquals(map("source", "https://v.invalid/2.mp4", "description", "Deux", "sary", "https://p.invalid/2.jpg"), tv.get(1));
    }

    /**
     * Clicks a view and returns the class name of the activity that click started.
     */
    private static String startedBy(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        return lastStarted(home).getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheirScreens() throws Exception {
        put("Post/p1", post("p1", "1", "u2", "Image"));
        put("Post/p2", post("p2", "2", "u2", "Video"));
        put("Story/u2", story("u2", "Bob", 1000, 3_600_000L));
        HomeActivity home = launch();
        // Back must not finish the home screen.
        home.onBackPressed();
        assertFalse(home.isFinishing());

        // The call button places a call while CALL_PHONE is granted and opens the dialer once it
        // is denied.
        home.findViewById(R.id.textview21).performClick();
        Intent call = lastStarted(home);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0300000000", call.getDataString());
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        home.findViewById(R.id.textview21).performClick();
        assertEquals(Intent.ACTION_DIAL, lastStarted(home).getAction());
        // Each of the remaining buttons is checked by the activity it opens.
        assertEquals(SettingActivity.class.getName(), startedBy(home, R.id.linear31));
        assertEquals(ChatsActivity.class.getName(), startedBy(home, R.id.imageview53));
        assertEquals(NotificationActivity.class.getName(), startedBy(home, R.id.imageview51));
        assertEquals(SettingActivity.class.getName(), startedBy(home, R.id.imageview49));
        assertEquals(TsenaActivity.class.getName(), startedBy(home, R.id.Usersbtn));
        assertEquals(PharmaActivity.class.getName(), startedBy(home, R.id.linear53));
        assertEquals(ProActivity.class.getName(), startedBy(home, R.id.Notificationbtn));
        assertEquals(SoslandingActivity.class.getName(), startedBy(home, R.id.Settingbtn));
        assertEquals(PostimgvidActivity.class.getName(), startedBy(home, R.id._fab));
        // Homebtn opens GtvActivity with an empty link extra.
        home.findViewById(R.id.Homebtn).performClick();
        Intent gtv = lastStarted(home);
        assertEquals(GtvActivity.class.getName(), gtv.getComponent().getClassName());
        assertEquals("", gtv.getStringExtra("link"));

        // The chooser's neutral button opens VibesActivity with an empty link. Picking a picture
        // and accepting the confirm dialog instead passes the picture's path as link.
        home.findViewById(R.id.StoryAddBase).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        Intent text = lastStarted(home);
        assertEquals(VibesActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("", text.getStringExtra("link"));
        File picture = file("beach.jpg", "picture bytes");
        home.findViewById(R.id.StoryAddBase).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        shadowOf(home).receiveResult(lastStarted(home), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(picture.getPath(), lastStarted(home).getStringExtra("link"));

        // Opening a picture stores what the viewer shows in the HomeTp preferences: the URL,
        // poster name, post date and verified flag.
        row(home, 0).findViewById(R.id.Postimg).performClick();
        assertEquals(ImgviewActivity.class.getName(), lastStarted(home).getComponent().getClassName());
        assertEquals("file:///thumb.png", home.getSharedPreferences("HomeTp", Activity.MODE_PRIVATE).getString("SUrl", ""));
        assertEquals("Bob", home.getSharedPreferences("HomeTp", Activity.MODE_PRIVATE).getString("SName", ""));
        assertEquals("12/5/2024", home.getSharedPreferences("HomeTp", Activity.MODE_PRIVATE).getString("STime", ""));
        assertEquals("False", home.getSharedPreferences("HomeTp", Activity.MODE_PRIVATE).getString("SVerify", ""));
        // For the Video post, SUrl holds the clip URL, not its thumbnail.
        row(home, 1).findViewById(R.id.imageThumb).performClick();
        assertEquals(VidviewActivity.class.getName(), lastStarted(home).getComponent().getClassName());
        assertEquals("file:///clip.mp4", home.getSharedPreferences("HomeTp", Activity.MODE_PRIVATE).getString("SUrl", ""));

        // Tapping the first story opens StoryviewActivity with its position, as text, in Position.
        RecyclerView stories = home.findViewById(R.id.recyclerview1);
        RecyclerView.ViewHolder holder = stories.getAdapter().createViewHolder(stories, 0);
        stories.getAdapter().bindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.storyimg).performClick();
        Intent story = lastStarted(home);
        assertEquals(StoryviewActivity.class.getName(), story.getComponent().getClassName());
        assertEquals("0", story.getStringExtra("Position"));
    }
}
