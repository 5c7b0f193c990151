/*
 * Checks the business card screen. launch stores a username, writes the business under prodb/<uid>
 * and hands the same map to PropActivity as a JSON data extra, so each test can check both what
 * the card shows and what it writes back to that record. The tests cover the displayed fields and
 * hidden sections, rating, the owner's blocked rating, the contact buttons, location sharing and
 * navigation, and the photo viewer.
 */
package gold.akamako.globy.digital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PropActivityTest extends ScreenTestSupport {

    /**
     * A fully filled business: star 3.5, verify 1, nonzero coordinates, non-empty site and email,
     * and one earlier review in comment.
     */
    private static Map<String, Object> business(String uid, String phone) {
        return map("nom", "Chez Ann", "details", "Cuisine locale", "phone", phone, "email", "ann@example.invalid",
                "site", "https://example.invalid", "adresse", "Rue 1", "type", "Restaurant", "pdp", "file:///pdp.png",
                "porte1", "file:///1.png", "porte2", "file:///2.png", "porte3", "file:///3.png", "uid", uid, "star", "3.5",
                "rank", "1", "lat", "-18.1", "lng", "49.4", "verify", "1", "ville", "Toamasina", "comment", "\n\n• BOB : 4\nBon");
    }

    /**
     * Kept so a test can destroy the last screen and check what stops with it.
     */
    private ActivityController<PropActivity> screen;

    private PropActivity launch(Map<String, Object> business) {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION);
        // The username is stored because a new review is signed with it in upper case, giving ME.
        app.getSharedPreferences("data", Activity.MODE_PRIVATE).edit().putString("username", "Me").commit();
        // The record is written as well as passed in the extra, because rating updates fields of
        // prodb/<uid>.
        put("prodb/" + business.get("uid"), business);
        Intent intent = new Intent(app, PropActivity.class).putExtra("data", new Gson().toJson(business));
        screen = Robolectric.buildActivity(PropActivity.class, intent).setup();
        idle();
        return screen.get();
    }


    @Test
    public void cardShowsTheBusiness() {
        PropActivity card = launch(business("u2", "0340000000"));
        assertEquals("Chez Ann", text(card, R.id.nom));
        assertEquals("Restaurant", text(card, R.id.type));
        assertEquals("Cuisine locale", text(card, R.id.details));
        assertEquals("Rue 1", text(card, R.id.adresse));
        assertEquals("Toamasina", text(card, R.id.textviewville));
        assertEquals("3.5", text(card, R.id.textview1));
        assertEquals("\n\n• BOB : 4\nBon", text(card, R.id.textviewcoms));
        // A star value of 3.5 selects the star3 image.
        assertEquals(R.drawable.star3, imageRes(card.getWindow().getDecorView(), R.id.imageview9));
        assertEquals(View.VISIBLE, card.findViewById(R.id.imageview11).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.linear5).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.linear6).getVisibility());
        assertTrue(((FloatingActionButton) card.findViewById(R.id._fab)).isOrWillBeShown());

        // Empty site and email hide their rows, verify 0 hides the badge, and lat 0 hides the
        // navigation button.
        Map<String, Object> bare = business("u3", "0340000001");
        bare.put("site", "");
        bare.put("email", "");
        bare.put("verify", "0");
        bare.put("lat", "0");
        PropActivity plain = launch(bare);
        assertEquals(View.GONE, plain.findViewById(R.id.linear5).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.linear6).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.imageview11).getVisibility());
        assertTrue(((FloatingActionButton) plain.findViewById(R.id._fab)).isOrWillBeHidden());
    }

    @Test
    public void ratingMovesTheScoreAndIsSent() {
        PropActivity card = launch(business("u2", "0340000000"));
        // Sending before any rating only shows a toast.
        card.findViewById(R.id.button1).performClick();
        assertEquals("Veuillez noter le service !", ShadowToast.getTextOfLatestToast());

        // The rating block starts hidden and is shown by linear15.
        card.findViewById(R.id.linear15).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.linear14).getVisibility());
        ((RatingBar) card.findViewById(R.id.ratingbar1)).setRating(5);
        // A rating of 5 over the stored 3.5 changes the shown score to 4.0 at once, before
        // anything is sent.
        assertEquals("4.0", text(card, R.id.textview1));
        ((EditText) card.findViewById(R.id.edittextcomment)).setText("Très bon");
        // Sending writes the new star and appends the review as a new bullet holding the
        // upper-cased username, the rating and then the comment. Other fields such as nom are left
        // as they were, and the screen returns to HomeActivity.
        card.findViewById(R.id.button1).performClick();
        idle();
        assertEquals("Note envoyé !", ShadowToast.getTextOfLatestToast());
        assertEquals("4.0", get("prodb/u2/star"));
        assertEquals("\n\n• BOB : 4\nBon\n\n• ME : 5\nTrès bon", get("prodb/u2/comment"));
        assertEquals("Chez Ann", get("prodb/u2/nom"));
        assertEquals(HomeActivity.class.getName(), lastStarted(card).getComponent().getClassName());
    }

    @Test
    public void ownBusinessCannotBeRated() {
        // When the business uid is the current user, opening the rating block is refused with a
        // toast and the block stays hidden.
        PropActivity card = launch(business(UID, "0340000000"));
        card.findViewById(R.id.linear15).performClick();
        assertEquals("Vous ne pouvez pas noter votre entreprise !", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, card.findViewById(R.id.linear14).getVisibility());
    }

    @Test
    public void siteMailCallAndChat() {
        PropActivity card = launch(business("u2", "0340000000"));
        // In each pair, the first click starts an intent that is read but not checked. The second
        // click must start an implicit intent, with no component, for the site, the mail address
        // or the phone.
        card.findViewById(R.id.imageview8).performClick();
        lastStarted(card);
        card.findViewById(R.id.imageviewsite).performClick();
        Intent site = lastStarted(card);
        assertNull(site.getComponent());
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://example.invalid", site.getDataString());
        card.findViewById(R.id.imageview6).performClick();
        lastStarted(card);
        card.findViewById(R.id.imageviewmail).performClick();
        Intent mail = lastStarted(card);
        assertNull(mail.getComponent());
        assertEquals("mailto:ann@example.invalid", mail.getDataString());
        card.findViewById(R.id.imageview7).performClick();
        lastStarted(card);
        card.findViewById(R.id.imageview4).performClick();
        Intent call = lastStarted(card);
        assertNull(call.getComponent());
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0340000000", call.getDataString());
        // Without CALL_PHONE, the phone button opens the dialer instead of calling.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        card.findViewById(R.id.imageview4).performClick();
        assertEquals(Intent.ACTION_DIAL, lastStarted(card).getAction());
        // The chat button opens PrivatechatActivity with the business owner's uid.
        card.findViewById(R.id.imageview3).performClick();
        Intent chat = lastStarted(card);
        assertEquals(PrivatechatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u2", chat.getStringExtra("UID"));
    }

    @Test
    public void ownerSharesLocationAndVisitorsNavigate() {
        PropActivity visitor = launch(business("u2", "0340000000"));
        // A visitor's button starts navigation to the stored lat and lng in driving mode.
        visitor.findViewById(R.id._fab).performClick();
        assertEquals("google.navigation:q=-18.1,49.4&mode=d", lastStarted(visitor).getDataString());

        PropActivity owner = launch(business(UID, "0340000000"));
        // The owner's button asks first. Once accepted, a GPS fix is written to the business
        // record.
        owner.findViewById(R.id._fab).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        gpsFix(-18.2, 49.5);
        assertEquals("-18.2", get("prodb/" + UID + "/lat"));
        assertEquals("49.5", get("prodb/" + UID + "/lng"));

        // After the screen is destroyed, a further fix must leave the stored position unchanged.
        screen.pause().stop().destroy();
        gpsFix(-18.3, 49.6);
        assertEquals("-18.2", get("prodb/" + UID + "/lat"));
    }

    /**
     * Delivers a GPS fix and idles so the location callback runs.
     */
    private void gpsFix(double lat, double lng) {
        shadowOf((LocationManager) app.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix(LocationManager.GPS_PROVIDER, lat, lng));
        idle();
    }

    @Test
    public void photosOpenTheViewerAndBackGoesHome() {
        PropActivity card = launch(business("u2", "0340000000"));
        // The second photo button puts porte2 in SUrl, together with the profile picture and the
        // name, into the HomeTp preferences for the viewer.
        card.findViewById(R.id.imageview7).performClick();
        assertEquals(ImgviewActivity.class.getName(), lastStarted(card).getComponent().getClassName());
        assertEquals("file:///2.png", card.getSharedPreferences("HomeTp", Activity.MODE_PRIVATE).getString("SUrl", ""));
        assertEquals("file:///pdp.png", card.getSharedPreferences("HomeTp", Activity.MODE_PRIVATE).getString("SImage", ""));
        assertEquals("Chez Ann", card.getSharedPreferences("HomeTp", Activity.MODE_PRIVATE).getString("SName", ""));
        // Back starts HomeActivity.
        card.onBackPressed();
        assertEquals(HomeActivity.class.getName(), lastStarted(card).getComponent().getClassName());
    }
}
