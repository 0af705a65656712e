/*
 * Tests the hub, MainActivity: the title grid in the language of the default locale, and paging of
 * the Pivot by taps, swipes, menu items and back. It also covers the contact and review buttons,
 * including the fallback to a web page when no store app exists. Finally, it checks that the buy
 * button opens the paid app and is hidden once GlobalSystem.IsPaid is set. Each check starts a
 * fresh MainActivity with startMain, and any static setting changed for a check is restored in a
 * finally block.
 */
package com.pritatro.wordfillfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.pritatro.wordfillfree.helpers.WordDictionaryManager;
import com.pritatro.wordfillfree.model.Puzzle;
import com.pritatro.wordfillfree.model.PuzzleWord;
import com.pritatro.wp.controls.Pivot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** J1 start and hub, J10 contact, J11 buy. */
@RunWith(RobolectricTestRunner.class)
public class HubTest extends AppTestSupport {

    /**
     * The default locale here is English, so the grid shows WORD and FILL with words from the EN
     * list.
     */
    @Test
    public void hubShowsTitleGridOfThePreferredLanguage() {
        MainActivity activity = startMain().get();
        assertTitle(activity, "WORD", "FILL", "EN");

        Locale locale = Locale.getDefault();
        // Only a MainActivity started after the locale changes picks up Dutch; the finally block
        // restores the locale for the tests that follow.
        Locale.setDefault(new Locale("nl", "NL"));
        try {
            assertTitle(startMain().get(), "WOORD", "LEGGER", "NL");
        } finally {
            Locale.setDefault(locale);
        }
    }

    private void assertTitle(MainActivity activity, String first, String second, String language) {
        // The grid's puzzle is a private field: its first two words are fixed, the rest come from
        // that language's short word list, and the first word starts out solved.
        Puzzle title = field(activity.findViewById(R.id.titlelettercanvas), "puzzle");
        List<String> texts = new ArrayList<>();
        for (PuzzleWord w : title.getWords())
            texts.add(w.getText());
        assertEquals(first, texts.get(0));
        assertEquals(second, texts.get(1));
        assertTrue("small words fill the grid", texts.size() > 2);
        for (String t : texts.subList(2, texts.size()))
            assertTrue(t, WordDictionaryManager.GetSmallWords(language).contains(t));
        assertEquals(first, title.getSolvedWords().get(0).getText());
    }

    @Test
    public void pivotMovesWrapsAndFollowsMenuAndBack() {
        MainActivity activity = startMain().get();
        Pivot pivot = activity.findViewById(R.id.pivot);
        assertEquals("first run shows the profile", R.id.pivotItemProfile, pivot.getSelectedItem().getId());

        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Both points are the same, so this is a tap and not a swipe.
        swipe(pivot, width / 2, width / 2);          // header tap: next page
        assertEquals(R.id.pivotItemHowTo, pivot.getSelectedItem().getId());
        // HowTo is the last page, so moving on from it wraps round to Game, the first page.
        swipe(pivot, width - 10, 10);                // swipe left past the last page wraps
        assertEquals(R.id.pivotItemGame, pivot.getSelectedItem().getId());
        // Moving back from Game, the first page, wraps round to HowTo.
        swipe(pivot, 10, width - 10);                // swipe right before the first page wraps
        assertEquals(R.id.pivotItemHowTo, pivot.getSelectedItem().getId());
        // The drag is only about an eighth of the width, too short to change the page.
        swipe(pivot, 10, width / 8);                 // a short drag snaps back
        assertEquals(R.id.pivotItemHowTo, pivot.getSelectedItem().getId());

        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertEquals(R.id.pivotItemOptions, pivot.getSelectedItem().getId());
        shadowOf(activity).clickMenuItem(R.id.menu_help);
        assertEquals(R.id.pivotItemHowTo, pivot.getSelectedItem().getId());

        // The first back goes from HowTo to the Game page without finishing the activity; the
        // second back, made on the Game page, finishes it.
        activity.onBackPressed();
        settle();
        assertEquals(R.id.pivotItemGame, pivot.getSelectedItem().getId());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A finger on the header row from x1 to x2. */
    private static void swipe(View pivot, int x1, int x2) {
        // The y value is 50 dp, converted to pixels, which places the touch on the header row.
        int y = (int) (50 * pivot.getResources().getDisplayMetrics().density);
        touch(pivot, MotionEvent.ACTION_DOWN, x1, y);
        touch(pivot, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y);
        touch(pivot, MotionEvent.ACTION_UP, x2, y);
        // settle lets the snap animation finish before the selected page is read.
        settle();
    }

    @Test
    public void contactButtonsSendMailAndOpenTheStorePage() {
        MainActivity activity = startMain().get();
        activity.findViewById(R.id.buttonemail).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The mail goes out wrapped in a chooser, and the ACTION_SEND intent is its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(activity.getString(R.string.emailaddress), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(activity.getString(R.string.emailsubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        activity.findViewById(R.id.buttonreview).performClick();
        assertEquals(Uri.parse("market://details?id=com.pritatro.wordfillfree"),
                shadowOf(activity).getNextStartedActivity().getData());

        // No store app: the review button falls back to the web page.
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.pritatro.wordfillfree");
        // Only the web URL is given an activity to resolve to.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // With activity checks switched on, starting an intent that nothing resolves throws, so
        // the market link fails and the button falls back to the web link.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.buttonreview).performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void buyButtonOpensThePaidAppAndHidesWhenPaid() {
        MainActivity activity = startMain().get();
        activity.findViewById(R.id.buygamebutton).performClick();
        assertEquals(Uri.parse("market://details?id=com.pritatro.wordfill"),
                shadowOf(activity).getNextStartedActivity().getData());

        // IsPaid is static and lives on across tests, so the finally block turns it back off.
        GlobalSystem.IsPaid = true;
        try {
            assertEquals(View.GONE, startMain().get().findViewById(R.id.buygamebutton).getVisibility());
        } finally {
            GlobalSystem.IsPaid = false;
        }
    }
}
