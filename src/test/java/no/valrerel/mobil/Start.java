/*
 * Finds the launcher activity through the package manager rather than by class name, so tests
 * follow whichever activity the manifest declares for MAIN and LAUNCHER.
 */
package no.valrerel.mobil;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does, under Robolectric, and prints the home screen's cards. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static Activity launch() throws ClassNotFoundException {
        // setPackage limits resolution to this app; a null result from resolveActivity would fail
        // on activityInfo.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("no.valrerel.mobil");
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo.name;
        // setup drives create, start and resume and makes the activity visible, passing the
        // launcher intent as its own.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
    }

    @Test public void start() throws Exception {
        ViewGroup actions = launch().findViewById(R.id.actions);
        for (int i = 0; i < actions.getChildCount(); i++) {
            System.out.println(((TextView) actions.getChildAt(i).findViewById(R.id.title)).getText() + ": "
                + ((TextView) actions.getChildAt(i).findViewById(R.id.description)).getText());
        }
    }
}
