/*
 * Checks the rating prompt that MainActivity shows when the stored launch count is 3. Each test
 * seeds that count with DataArchiver before the main screen starts. rate() sets the stars on the
 * dialog's RatingBar, presses the positive button and drains the main looper. lastMessage() reads
 * the text of the newest dialog's pack_nuevo button, which holds the prompt's reply.
 */
package com.dradanor.WAStickerapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.RatingBar;

import com.dradanor.WAStickerapps.Config.DataArchiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {

    /**
     * The dialog's custom view must be the RatingBar itself, or the cast fails. Idling the main
     * looper runs whatever the click posted, so any follow-up dialog is already shown when this
     * returns.
     */
    private static AlertDialog rate(AlertDialog dialog, float stars) {
        ((RatingBar) shadowOf(dialog).getView()).setRating(stars);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static String lastMessage() {
        return ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.pack_nuevo)).getText().toString();
    }

    @Test
    public void fromTheThirdLaunchTheRatingIsAskedAgainOnZeroAndThankedOnLow() throws Exception {
        DataArchiver.writeNentradas(3, RuntimeEnvironment.getApplication());
        MainActivity main = MainScreen.start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Once the prompt is shown, the stored count has gone from the seeded 3 to 0.
        assertEquals(0, DataArchiver.readNentradas(main));

        rate(dialog, 0);
        assertEquals(main.getString(R.string.seleccion_cero), lastMessage());
        // The zero-star reply is now the latest dialog, so the reopened prompt is second to last
        // in the shown list. assertNotSame proves it is a new dialog, not the first one shown
        // again.
        Dialog again = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        assertNotSame(dialog, again);
        rate((AlertDialog) again, 2);
        assertEquals(main.getString(R.string.dialogo_valoracion), lastMessage());
        // After a low rating is thanked, the stored count is -1.
        assertEquals(-1, DataArchiver.readNentradas(main));
    }

    @Test
    public void fourStarsOrMoreOpenTheStorePage() throws Exception {
        DataArchiver.writeNentradas(3, RuntimeEnvironment.getApplication());
        MainActivity main = MainScreen.start();
        rate((AlertDialog) ShadowDialog.getLatestDialog(), 4);
        // A four-star rating starts an activity whose data is the store URI for the app's package.
        assertEquals("market://details?id=com.fendenix.emoticonos", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
