/*
 * Builds a home screen of tappable cards that open shop pages in a browser, and manages a saved
 * shortcut to the homepage editor. onCreate lays out the page and adds one card per action through
 * addAction. The edit card opens showHomepageEditor, which reads the shortcut from the activity's
 * private preferences. editShortcut saves or removes that shortcut and then reopens
 * showHomepageEditor. validEditorUrl checks the address both when it is read and before it is
 * saved, and openPage launches every address as a browsable VIEW intent.
 */
package no.valrerel.mobil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URI;
import java.net.URISyntaxException;

public final class MainActivity extends Activity {
    /**
     * Fallback target when no valid shortcut is saved, and the prefix that saved shortcuts must
     * sit under.
     */
    private static final String ADMIN = "https://butikk.example/admin";
    /**
     * Preference key for the shortcut in this activity's private preferences.
     */
    private static final String SHORTCUT = "homepage_editor";

    @Override protected void onCreate(Bundle saved) {
        super.onCreate(saved); setContentView(R.layout.home);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30 the window draws edge to edge, and the page root pads itself by the
            // system-bar and cutout insets so content stays clear of them. Returning the insets
            // unconsumed lets child views still see them. Below API 30 the window keeps its
            // default fitting.
            getWindow().setDecorFitsSystemWindows(false);
            findViewById(R.id.page).setOnApplyWindowInsetsListener((view, insets) -> {
                android.graphics.Insets i = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                view.setPadding(i.left, i.top, i.right, i.bottom); return insets;
            });
        }
        addAction("Åpne forsiden", "Se nettbutikken slik kundene ser den.", R.drawable.ic_store, v -> openPage("https://butikk.example/", true));
        addAction("Rediger forsiden", "Gå til redigering i Butikk-admin.", R.drawable.ic_edit, v -> showHomepageEditor());
        addAction("Administrer butikken", "Åpne Butikk-admin med din vanlige innlogging.", R.drawable.ic_dashboard, v -> openPage(ADMIN, true));
        // Passing false leaves out the Custom Tabs extras, so the push page opens as a plain
        // browser intent.
        addAction("Pushvarsler", "Aktiver og test varsler på denne telefonen.", R.drawable.ic_bell, v -> openPage("https://push.example/varsler", false));
    }

    private void addAction(String title, String description, int icon, android.view.View.OnClickListener listener) {
        android.view.ViewGroup actions = findViewById(R.id.actions);
        // Inflated with attachToRoot false so the layout parameters come from the container, then
        // attached by addView once filled in.
        android.view.View row = getLayoutInflater().inflate(R.layout.action, actions, false);
        ((TextView) row.findViewById(R.id.title)).setText(title);
        ((TextView) row.findViewById(R.id.description)).setText(description);
        ((ImageView) row.findViewById(R.id.icon)).setImageResource(icon);
        // Reads title and description as one phrase, for example "Pushvarsler. Aktiver og test
        // varsler på denne telefonen."
        row.setContentDescription(title + ". " + description);
        // Announce the card as a button to accessibility services.
        row.setAccessibilityDelegate(new android.view.View.AccessibilityDelegate() {
            @Override public void onInitializeAccessibilityNodeInfo(android.view.View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info); info.setClassName(android.widget.Button.class.getName());
            }
        });
        row.setOnClickListener(listener); actions.addView(row);
    }

    private void showHomepageEditor() {
        String shortcut = getPreferences(MODE_PRIVATE).getString(SHORTCUT, null);
        // The stored value is checked again, so a missing or invalid saved address is handled as
        // no shortcut.
        boolean hasShortcut = validEditorUrl(shortcut);
        new AlertDialog.Builder(this).setTitle("Rediger forsiden")
            .setMessage(hasShortcut ? "Din lagrede snarvei\n" + shortcut : "Åpne Butikk-admin og finn innstillingene for forsiden. Du kan lagre adressen til redigeringssiden som en snarvei på telefonen.")
            .setPositiveButton(hasShortcut ? "Åpne snarvei" : "Åpne admin", (dialog, which) -> openPage(hasShortcut ? shortcut : ADMIN, true))
            .setNeutralButton(hasShortcut ? "Endre snarvei" : "Lagre snarvei", (dialog, which) -> editShortcut(hasShortcut ? shortcut : null))
            .setNegativeButton("Lukk", null).show();
    }

    private void editShortcut(String current) {
        final EditText input = new EditText(this); input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        input.setSingleLine(true); input.setHint("https://butikk.example/admin/…"); input.setText(current);
        android.widget.FrameLayout container = new android.widget.FrameLayout(this);
        // 24dp converted to pixels: at density 2.0 this gives 48px side padding and 24px top
        // padding.
        int margin = Math.round(24 * getResources().getDisplayMetrics().density); container.setPadding(margin, margin / 2, margin, 0); container.addView(input);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setTitle("Snarvei til forsiden").setMessage("Lim inn adressen til redigeringssiden fra Butikk-admin.").setView(container)
            .setNegativeButton("Avbryt", null).setPositiveButton("Lagre", null);
        if (current != null) builder.setNeutralButton("Fjern snarvei", (dialog, which) -> {
            // Reopening after removal shows the no-shortcut text and the admin button.
            getPreferences(MODE_PRIVATE).edit().remove(SHORTCUT).apply(); showHomepageEditor();
        });
        AlertDialog dialog = builder.create();
        // Replace the positive button's handler so an invalid address keeps the dialog open.
        dialog.setOnShowListener(shown -> dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String candidate = input.getText().toString().trim();
            if (!validEditorUrl(candidate)) { input.setError("Bruk en full HTTPS-adresse under butikk.example/admin/ uten parametere eller anker."); return; }
            // The dialog is dismissed by hand because the default auto-dismiss was replaced, and
            // the reopened summary shows the new address.
            getPreferences(MODE_PRIVATE).edit().putString(SHORTCUT, candidate).apply(); dialog.dismiss(); showHomepageEditor();
        }));
        dialog.show();
    }

    // Accepts only plain HTTPS paths below /admin/ on the shop host: no query, fragment, percent-encoding or dot segments.
    static boolean validEditorUrl(String value) {
        if (value == null || value.length() > 1024) return false;
        try {
            URI uri = new URI(value); String path = uri.getRawPath();
            // The raw authority must equal the host exactly, so a port or user info fails. The
            // path needs at least one character after "/admin/", so the bare "/admin/" fails.
            // "/admin/a/../b" normalizes to "/admin/b", differs from the raw path and is rejected.
            return "https".equals(uri.getScheme()) && "butikk.example".equals(uri.getRawAuthority())
                && uri.getRawQuery() == null && uri.getRawFragment() == null
                && path != null && path.startsWith("/admin/") && path.length() > 7
                && !path.contains("%") && path.equals(uri.normalize().getRawPath());
        } catch (URISyntaxException rejected) { return false; }
    }

    private void openPage(String address, boolean customTab) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        // BROWSABLE limits the match to activities that accept links opened from a browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        if (customTab) {
            // Custom Tabs extras: ask the browser for a tab tinted with the app's colour.
            Bundle session = new Bundle(); session.putBinder("android.support.customtabs.extra.SESSION", null);
            session.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", getColor(R.color.ink));
            intent.putExtras(session);
        }
        // With no matching activity a dialog is shown instead of letting the exception end the
        // activity.
        try { startActivity(intent); } catch (ActivityNotFoundException missing) {
            new AlertDialog.Builder(this).setTitle("Nettleser mangler").setMessage("Aktiver en nettleser på telefonen for å åpne denne siden.").setPositiveButton("Lukk", null).show();
        }
    }
}
