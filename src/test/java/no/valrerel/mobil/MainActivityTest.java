/*
 * Robolectric tests that launch the home activity through Start.launch and drive its four action
 * cards by clicking views, then reading the newest AlertDialog or the next started intent. Helpers
 * chain: card picks a child of the actions container, tap clicks and idles the main looper before
 * fetching the latest dialog, and opened checks the browser intent. Shortcut tests depend on
 * order: save goes from the editor card to its edit dialog, fills the field and presses the
 * positive button, and the test then checks the "homepage_editor" preference directly.
 */
package no.valrerel.mobil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Insets;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String NO_SHORTCUT = "Åpne Butikk-admin og finn innstillingene for forsiden. Du kan lagre adressen til redigeringssiden som en snarvei på telefonen.";
    static final String SAVED = "https://butikk.example/admin/forside";
    Activity activity;

    @Before public void launch() throws Exception { activity = Start.launch(); }

    /**
     * Index follows the child order of the actions container: 0 storefront, 1 editor, 2 admin, 3
     * push, as the first test asserts by title.
     */
    View card(int index) { return ((ViewGroup) activity.findViewById(R.id.actions)).getChildAt(index); }

    AlertDialog tap(View view) {
        // Idling the main looper runs the posted click work so the dialog exists; if the click
        // shows none, getLatestDialog returns an earlier dialog instead.
        view.performClick(); shadowOf(Looper.getMainLooper()).idle(); return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    String message(AlertDialog dialog) { return shadowOf(dialog).getMessage().toString(); }

    /**
     * Relies on the dialog's custom view being a ViewGroup whose first child is the address field.
     */
    EditText field(AlertDialog dialog) { return (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0); }

    /**
     * A custom-tab launch is recognised by the session extra and a toolbar colour equal to
     * R.color.ink; a plain browser intent must carry no extras at all.
     */
    void opened(String address, boolean customTabs) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction()); assertEquals(address, intent.getDataString());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(customTabs, intent.hasExtra("android.support.customtabs.extra.SESSION"));
        // getIntExtra falls back to 0, so a missing colour fails unless ink itself resolves to 0.
        if (customTabs) assertEquals(activity.getColor(R.color.ink), intent.getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0));
        else assertNull(intent.getExtras());
    }

    AlertDialog save(String address) {
        // Two taps: the editor card shows the shortcut dialog, and its neutral button opens the
        // edit dialog holding the text field.
        AlertDialog edit = tap(tap(card(1)).getButton(AlertDialog.BUTTON_NEUTRAL));
        // The positive button is tapped through the looper too, so validation has run before the
        // caller inspects the returned dialog.
        field(edit).setText(address); tap(edit.getButton(AlertDialog.BUTTON_POSITIVE));
        return edit;
    }

    @Test public void homeShowsFourCardsAndPadsByInsets() {
        String[][] cards = {{"Åpne forsiden", "Se nettbutikken slik kundene ser den."}, {"Rediger forsiden", "Gå til redigering i Butikk-admin."},
            {"Administrer butikken", "Åpne Butikk-admin med din vanlige innlogging."}, {"Pushvarsler", "Aktiver og test varsler på denne telefonen."}};
        int[] icons = {R.drawable.ic_store, R.drawable.ic_edit, R.drawable.ic_dashboard, R.drawable.ic_bell};
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.actions)).getChildCount());
        for (int i = 0; i < 4; i++) {
            View card = card(i);
            assertEquals(cards[i][0], ((TextView) card.findViewById(R.id.title)).getText().toString());
            assertEquals(cards[i][1], ((TextView) card.findViewById(R.id.description)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageView) card.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
            assertEquals(cards[i][0] + ". " + cards[i][1], card.getContentDescription());
            assertEquals("android.widget.Button", card.createAccessibilityNodeInfo().getClassName());
        }
        View page = activity.findViewById(R.id.page);
        // System-bar insets of left 1, top 2, right 3, bottom 4 are dispatched; the page's padding
        // must match them side for side.
        page.dispatchApplyWindowInsets(new WindowInsets.Builder().setInsets(WindowInsets.Type.systemBars(), Insets.of(1, 2, 3, 4)).build());
        assertArrayEquals(new int[] {1, 2, 3, 4}, new int[] {page.getPaddingLeft(), page.getPaddingTop(), page.getPaddingRight(), page.getPaddingBottom()});
    }

    @Test public void storefrontOpensInCustomTab() { card(0).performClick(); opened("https://butikk.example/", true); }

    @Test public void adminOpensInCustomTab() { card(2).performClick(); opened("https://butikk.example/admin", true); }

    @Test public void pushOpensAsPlainBrowserIntent() { card(3).performClick(); opened("https://push.example/varsler", false); }

    @Test public void editorWithoutShortcutOpensAdmin() {
        AlertDialog editor = tap(card(1));
        assertEquals(NO_SHORTCUT, message(editor)); assertEquals("Åpne admin", editor.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        tap(editor.getButton(AlertDialog.BUTTON_POSITIVE)); opened("https://butikk.example/admin", true);
    }

    @Test public void saveShortcutRefusesInvalidAndKeepsValid() {
        // An empty address and one with a query string must both be refused: the edit dialog stays
        // open, the field shows an error and no preference is written.
        for (String bad : new String[] {"", "https://butikk.example/admin/?a=1"}) {
            AlertDialog edit = save(bad);
            assertTrue(edit.isShowing()); assertNotNull(field(edit).getError());
            // Each refused dialog is dismissed before the next attempt.
            assertFalse(activity.getPreferences(Activity.MODE_PRIVATE).contains("homepage_editor")); edit.dismiss();
        }
        // A valid address closes the edit dialog, and the newest dialog is then the editor showing
        // the saved address with an open button.
        assertFalse(save(SAVED).isShowing());
        AlertDialog editor = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Din lagrede snarvei\n" + SAVED, message(editor));
        assertEquals("Åpne snarvei", editor.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        tap(editor.getButton(AlertDialog.BUTTON_POSITIVE)); opened(SAVED, true);
    }

    @Test public void changeShortcutIsFilledAndRemoveClearsIt() {
        save(SAVED);
        // After saving, the shortcut dialog's neutral button opens the edit dialog prefilled with
        // the stored address; that dialog's neutral button removes it, so the next dialog shows
        // the no-shortcut text again.
        AlertDialog edit = tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals(SAVED, field(edit).getText().toString());
        assertEquals(NO_SHORTCUT, message(tap(edit.getButton(AlertDialog.BUTTON_NEUTRAL))));
    }

    @Test public void missingBrowserShowsDialog() {
        // With checkActivities(true), starting an intent that no activity resolves throws, which
        // the app must catch and report in a dialog while staying open.
        shadowOf(activity.getApplication()).checkActivities(true);
        AlertDialog dialog = tap(card(0));
        assertEquals("Nettleser mangler", shadowOf(dialog).getTitle().toString()); assertFalse(activity.isFinishing());
    }

    @Test public void validEditorUrlRules() {
        // Each refused address breaks one rule: scheme, host, port, user info, query, fragment,
        // percent escape, dot segments, empty path after /admin/, excessive length, or null.
        for (String bad : new String[] {"http://butikk.example/admin/a", "https://annen.example/admin/a", "https://butikk.example:8443/admin/a",
                "https://u@butikk.example/admin/a", "https://butikk.example/admin/a?x", "https://butikk.example/admin/a#x",
                "https://butikk.example/admin/%41", "https://butikk.example/admin/a/../b", "https://butikk.example/admin/",
                "https://butikk.example/admin/" + "a".repeat(1000), null}) {
            assertFalse(bad, MainActivity.validEditorUrl(bad));
        }
        assertTrue(MainActivity.validEditorUrl(SAVED));
    }
}
