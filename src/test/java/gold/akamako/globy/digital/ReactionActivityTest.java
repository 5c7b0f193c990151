/*
 * Robolectric tests of the reaction screen. Each test seeds two stories in the in-memory database
 * and opens the screen with position "0", and the tests expect that to pick story b. launch()
 * checks that the six reaction images start disabled right after create, then resumes the screen
 * and runs the looper so the story read is delivered. The tests then check the shown counters and
 * the images, and that a tap raises exactly one counter of b by one, leaves a unchanged and
 * finishes the screen.
 */
package gold.akamako.globy.digital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReactionActivityTest extends ScreenTestSupport {

    /**
     * Counter field names, in the same order as IMAGES and as the counts argument of story, so
     * index i of each belongs together.
     */
    private static final String[] COUNTERS = {"wink", "cheers", "iseeyou", "alright", "cool", "ilove"};
    private static final int[] IMAGES = {R.id.imageview1, R.id.imageview2, R.id.imageview3, R.id.imageview4, R.id.imageview5, R.id.imageview6};

    /** A story with every field HomeActivity writes when it posts one. */
    private static Map<String, Object> story(String uid, String... counts) {
        Map<String, Object> story = map("Username", "User " + uid, "ProfilePic", "", "Verify", "False", "Time", "1000", "ExTime", "86401000",
                "StoryImg", "file:///s.png", "PostImage", "file:///s.png", "Pushkey", "k" + uid, "UID", uid, "lat", "0", "lng", "0", "vue", "0", "comment", "");
        // counts needs at least six entries, one per counter; fewer throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < COUNTERS.length; i++) {
            story.put(COUNTERS[i], counts[i]);
        }
        return story;
    }

    private ReactionActivity launch() {
        // Story a is all ones and b has distinct counts, so the numbers on screen show which story
        // was picked.
        put("Story/a", story("a", "1", "1", "1", "1", "1", "1"));
        put("Story/b", story("b", "4", "2", "3", "0", "9", "6"));
        ActivityController<ReactionActivity> screen = Robolectric.buildActivity(ReactionActivity.class,
                new Intent(app, ReactionActivity.class).putExtra("position", "0")).create();
        // At this point the looper has not run, so no posted database callback has reached the
        // screen yet.
        for (int image : IMAGES) {
            assertFalse(screen.get().findViewById(image).isEnabled());
        }
        screen.start().postCreate(null).resume().visible();
        // Runs the posted database callbacks, so the counters are filled in before the test reads
        // them.
        idle();
        return screen.get();
    }

    @Test
    public void showsTheCountersOfTheChosenStory() throws Exception {
        ReactionActivity reaction = launch();
        int[] counters = {R.id.textviewwink, R.id.textviewcheers, R.id.textviewiseeyou, R.id.textviewalright, R.id.textviewcool, R.id.textviewilove};
        String[] expected = {"4", "2", "3", "0", "9", "6"};
        for (int i = 0; i < counters.length; i++) {
            assertEquals(expected[i], ((TextView) reaction.findViewById(counters[i])).getText().toString());
        }
        assertTrue(reaction.getWindow().isFloating());
        // The drawables can arrive later than the counters, so the test polls for the sixth for up
        // to about 500 × 10 ms = 5 s before checking all six.
        waitFor(() -> ((ImageView) reaction.findViewById(R.id.imageview6)).getDrawable() != null);
        for (int image : IMAGES) {
            assertNotNull(((ImageView) reaction.findViewById(image)).getDrawable());
        }
    }

    @Test
    public void tappingAReactionRaisesItsCounterAndCloses() throws Exception {
        ReactionActivity reaction = launch();
        assertTrue(reaction.findViewById(R.id.imageview1).isEnabled());
        reaction.findViewById(R.id.imageview1).performClick();
        waitFor(reaction::isFinishing);
        assertTrue(reaction.isFinishing());
        Map<String, Object> story = getMap("Story/b");
        // Only wink rises, from 4 to 5; every other field of b, stored as strings, must match
        // exactly.
        assertEquals(story("b", "5", "2", "3", "0", "9", "6"), story);
    }

    @Test
    public void eachImageRaisesItsOwnCounterOnly() throws Exception {
        // Index 0 is checked by tappingAReactionRaisesItsCounterAndCloses. Each round relaunches,
        // and put rewrites both stories, so the counts start from the seeds again.
        for (int i = 1; i < IMAGES.length; i++) {
            ReactionActivity reaction = launch();
            reaction.findViewById(IMAGES[i]).performClick();
            waitFor(reaction::isFinishing);
            String[] counts = {"4", "2", "3", "0", "9", "6"};
            // For i = 4 (cool) the expected count is 9 + 1, stored as the string "10".
            counts[i] = String.valueOf(Integer.parseInt(counts[i]) + 1);
            // The counter name is the failure message, so a failed round names its reaction.
            assertEquals(COUNTERS[i], story("b", counts), getMap("Story/b"));
            assertEquals(story("a", "1", "1", "1", "1", "1", "1"), getMap("Story/a"));
        }
    }
}
