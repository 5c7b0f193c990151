/*
 * Robolectric tests for CommentActivity, the screen showing one post and its participant list.
 * Each test builds the intent a tapped post sends with opened, then seeds the signed-in user and
 * post p1, owned by u2, through launch, using helpers inherited from ScreenTestSupport. The tests
 * check the displayed details, joining and leaving the participant list, navigation to the place,
 * and the chat, image viewer and profile screens reached from the post.
 */
package gold.akamako.globy.digital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest extends ScreenTestSupport {

    /**
     * A participant entry shaped like the one the screen writes when the user joins, as checked
     * after participating. Its Verify False means no badge on its row.
     */
    private static final Map<String, Object> ANN = map("Username", "Ann", "ProfilePic", "", "Verify", "False", "UID", "u3", "CommentMsg", "Je participe", "Pushkey", "p1");

    /** The intent HomeActivity builds when its post row is tapped. */
    private static Intent opened(String type, String verified, String lat, String author) {
        Intent intent = new Intent();
        // Flat key/value pairs, read two at a time. Lat "0" marks an unknown place, and
        // Commentcount 1 with Participants 20 shows as "1 / 20".
        String[] extras = {"PUsername", "Bob", "PProfilepic", "", "Titre", "Soirée", "Description", "Venez nombreux", "Pushkey", "p1",
                "Verified", verified, "Date", "12/5/2024", "Heure", "18", "Minute", "30", "Ville", "Toamasina", "Participants", "20",
                "Commentcount", "1", "Conditions", "", "uid", author, "Type", type, "PImage", "file:///p1.png", "Lat", lat, "Lng", "49.4"};
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /**
     * The user record supplies the name, picture and badge copied into a new participant entry.
     * Participants go on the post as a JSON list under Comment only when some are given. setup()
     * runs the screen to resumed, and idle() is still needed before loaded data shows, as
     * participatingAddsTheUserToThePost checks.
     */
    private CommentActivity launch(Intent intent, Object... participants) {
        put("Users/" + UID, map("UID", UID, "Username", "Me", "ProfilePic", "", "Verify", "True"));
        Map<String, Object> post = map("Pushkey", "p1", "UID", "u2", "Titre", "Soirée");
        if (participants.length > 0) {
            post.put("Comment", new Gson().toJson(Arrays.asList(participants)));
        }
        put("Post/p1", post);
        CommentActivity screen = Robolectric.buildActivity(CommentActivity.class, intent.setClass(app, CommentActivity.class)).setup().get();
        idle();
        return screen;
    }


    /**
     * Builds a fresh row through the adapter; its linear1 child carries the tap and long-press
     * handlers the tests fire.
     */
    private static View row(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.listview2);
        return list.getAdapter().getView(position, null, list).findViewById(R.id.linear1);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> participants() {
        return new Gson().fromJson((String) get("Post/p1/Comment"), List.class);
    }

    /**
     * The Date extra is day/month/year and shows with a French month name, and Heure and Minute
     * join as hour:minute. A Text post hides the picture with GONE, while an unverified author's
     * badge is INVISIBLE rather than GONE.
     */
    @Test
    public void detailsOfThePost() {
        CommentActivity screen = launch(opened("Image", "True", "0", "u2"));
        assertEquals("Soirée", text(screen, R.id.textviewtitre));
        assertEquals("PROPOSÉ PAR BOB", text(screen, R.id.cmtusernametxt));
        assertEquals("Venez nombreux", text(screen, R.id.Posttxt));
        assertEquals("12 Mai 2024", text(screen, R.id.date));
        assertEquals("Toamasina", text(screen, R.id.textviewville));
        assertEquals("18:30", text(screen, R.id.textviewheure));
        assertEquals("1 / 20", text(screen, R.id.textviewplace));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.postimgthubimg).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.verifiedimg).getVisibility());

        CommentActivity text = launch(opened("Text", "False", "0", "u2"));
        assertEquals(View.GONE, text.findViewById(R.id.postimgthubimg).getVisibility());
        assertEquals(View.INVISIBLE, text.findViewById(R.id.verifiedimg).getVisibility());
    }

    /**
     * ANN is unverified, so her row badge is hidden while the header badge still follows the
     * post's Verified extra. Tapping a row toasts "Pseudo : " plus that participant's Username.
     */
    @Test
    public void participantsAreListedAndNamedOnTap() {
        CommentActivity screen = launch(opened("Image", "True", "0", "u2"), ANN);
        assertEquals(1, ((ListView) screen.findViewById(R.id.listview2)).getAdapter().getCount());
        assertEquals(View.INVISIBLE, row(screen, 0).findViewById(R.id.verifiedimg).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.verifiedimg).getVisibility());
        row(screen, 0).performClick();
        assertEquals("Pseudo : Ann", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The second screen is only created, not idled, and its participate button stays disabled
     * until idle() runs. On the first screen, a tap adds the user's row at once. After idle the
     * stored list keeps ANN first and appends an entry built from the user record. The button then
     * locks on VOUS PARTICIPEZ, and the place count follows the list size, 2, not the Commentcount
     * extra.
     */
    @Test
    public void participatingAddsTheUserToThePost() {
        CommentActivity screen = launch(opened("Image", "True", "0", "u2"), ANN);
        CommentActivity unread = Robolectric.buildActivity(CommentActivity.class, opened("Image", "True", "0", "u2").setClass(app, CommentActivity.class)).create().get();
        assertFalse(unread.findViewById(R.id.button2).isEnabled());
        idle();
        assertTrue(unread.findViewById(R.id.button2).isEnabled());

        Button participate = screen.findViewById(R.id.button2);
        participate.performClick();
        row(screen, 1).performClick();
        assertEquals("Pseudo : Me", ShadowToast.getTextOfLatestToast());
        idle();
        List<Map<String, Object>> participants = participants();
        assertEquals(2, participants.size());
        assertEquals(ANN, participants.get(0));
        assertEquals(map("Username", "Me", "ProfilePic", "", "Verify", "True", "UID", UID, "CommentMsg", "Je participe", "Pushkey", "p1"), participants.get(1));
        assertFalse(participate.isEnabled());
        assertEquals("VOUS PARTICIPEZ", participate.getText().toString());
        assertEquals("2 / 20", text(screen, R.id.textviewplace));
    }

    /**
     * With the user already listed, the participate button starts disabled. A long press on
     * someone else's row opens no dialog. On the user's own row it asks for confirmation, and
     * accepting removes only that entry and closes the screen.
     */
    @Test
    public void longPressOnOwnEntryWithdrawsAndOnAnothersDoesNothing() {
        Map<String, Object> me = map("Username", "Me", "ProfilePic", "", "Verify", "True", "UID", UID, "CommentMsg", "Je participe", "Pushkey", "p1");
        CommentActivity screen = launch(opened("Image", "True", "0", "u2"), ANN, me);
        assertFalse(screen.findViewById(R.id.button2).isEnabled());
        row(screen, 0).performLongClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        row(screen, 1).performLongClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ne plus participer ?", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList(ANN), participants());
        assertTrue(screen.isFinishing());
    }

    /**
     * A latitude of "0" gives the "Lieu non spécifié" toast and starts nothing. A real latitude
     * starts a driving-mode navigation view to lat,lng, aimed at the Google Maps package.
     */
    @Test
    public void placeOpensNavigationUnlessUnknown() {
        CommentActivity unknown = launch(opened("Image", "True", "0", "u2"));
        unknown.findViewById(R.id.linear12).performClick();
        assertEquals("Lieu non spécifié", ShadowToast.getTextOfLatestToast());

        CommentActivity screen = launch(opened("Image", "True", "-18.1", "u2"));
        screen.findViewById(R.id.linear12).performClick();
        Intent map = lastStarted(screen);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("google.navigation:q=-18.1,49.4&mode=d", map.getDataString());
        assertEquals("com.google.android.apps.maps", map.getPackage());
    }

    /**
     * The contact button opens a private chat with the author's uid and type msg. The picture
     * stores its URL and the author name in the HomeTp preferences and opens the image viewer. The
     * author's avatar opens that user's profile by SecUID, or the own profile screen when the
     * author is the signed-in UID.
     */
    @Test
    public void contactImageAndAuthorProfile() {
        CommentActivity screen = launch(opened("Image", "True", "0", "u2"));
        screen.findViewById(R.id.button1).performClick();
        Intent chat = lastStarted(screen);
        assertEquals(PrivatechatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2", chat.getStringExtra("UID"));
        assertEquals("msg", chat.getStringExtra("type"));

        screen.findViewById(R.id.postimgthubimg).performClick();
        assertEquals(ImgviewActivity.class.getName(), lastStarted(screen).getComponent().getClassName());
        assertEquals("file:///p1.png", screen.getSharedPreferences("HomeTp", Activity.MODE_PRIVATE).getString("SUrl", ""));
        assertEquals("Bob", screen.getSharedPreferences("HomeTp", Activity.MODE_PRIVATE).getString("SName", ""));

        screen.findViewById(R.id.cmtuserimg).performClick();
        Intent author = lastStarted(screen);
        assertEquals(UsersprofileActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("u2", author.getStringExtra("SecUID"));
        CommentActivity own = launch(opened("Image", "True", "0", UID));
        own.findViewById(R.id.cmtuserimg).performClick();
        assertEquals(ProfileActivity.class.getName(), lastStarted(own).getComponent().getClassName());
    }
}
