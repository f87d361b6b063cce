/*
 * Checks that TouchDatabase keeps popup show counts, show timestamps and click flags separately
 * for each GrowingIO user id, with a null id as a bucket of its own. Switching the user through
 * the started GrowingIO instance changes what the database records and returns.
 */
package com.growingio.android.sdk.gtouch.data;

import static org.junit.Assert.assertEquals;

import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.gtouch.data.entity.PopupEventState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchDatabaseTest {

    /**
     * A positive show timestamp counts as shown, so a zero timestamp means never shown for the
     * current user.
     */
    private static void assertState(PopupEventState state, int showCount, boolean shown, boolean clicked) {
        assertEquals(showCount, state.getShowCount());
        assertEquals(shown, state.getShowTimestamp() > 0);
        assertEquals(clicked, state.isClicked());
    }

    @Test
    public void showsAndClicksAreCountedPerUser() {
        GrowingIO.start(RuntimeEnvironment.getApplication(), "p1", "growing.p1");
        TouchDatabase database = new TouchDatabase(RuntimeEnvironment.getApplication());
        GrowingIO.getInstance().setUserId("u1");
        database.addShowedEvent(7);
        database.addShowedEvent(7);
        GrowingIO.getInstance().setUserId(null);
        database.saveClickedEvent(7);
        // Both shows went to u1, so under the null user popup 7 has a click but no shows.
        assertState(database.queryPopupEventState(7), 0, false, true);
        database.addShowedEvent(7);
        assertState(database.queryPopupEventState(7), 1, true, true);

        GrowingIO.getInstance().setUserId("u1");
        // Back on u1, both earlier shows count, but the click made under the null user does not
        // carry over.
        assertState(database.queryPopupEventState(7), 2, true, false);
        assertState(database.queryPopupEventState(8), 0, false, false);
        GrowingIO.getInstance().setUserId("u2");
        // A user with nothing recorded gets zero shows and no click.
        assertState(database.queryPopupEventState(7), 0, false, false);
    }
}
