/*
 * Runs the app once under Robolectric and prints the main screen as text: the action bar title,
 * then each pager page's title followed by the text of its rows. A list prints one line per
 * laid-out child, with all of that child's texts joined by bars; other visible view groups are
 * searched recursively.
 */
package brivefen.appsbackup;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app in Robolectric, its host here (mvn test -Dtest=AppStart). It opens the
 * launcher activity from the manifest's MAIN/LAUNCHER intent, lets its loading finish and prints
 * what the screen shows. Not a test: surefire picks it up only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        System.out.println(screen(Host.start()));
    }

    /** Title, tab titles and the text of each row of each tab. */
    public static String screen(AppListActivity activity) {
        StringBuilder out = new StringBuilder(activity.getSupportActionBar().getTitle() + "\n");
        ViewPager pager = activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            out.append("== ").append(pager.getAdapter().getPageTitle(i)).append('\n');
            // Pages are read from the activity's fragments by the same index as the pager titles,
            // so both must be in the same order.
            View page = activity.fragments.get(i).getView();
            appendRows(page, out);
        }
        return out.toString();
    }

    private static void appendRows(View view, StringBuilder out) {
        // Lists are matched before any visibility check, so a hidden list still prints its
        // laid-out children.
        if (view instanceof RecyclerView || view instanceof AbsListView) {
            ViewGroup list = (ViewGroup) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                out.append("  ").append(text(list.getChildAt(i)).trim()).append('\n');
            }
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) appendRows(((ViewGroup) view).getChildAt(i), out);
        } else if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
    }

    private static String text(View view) {
        // Each non-empty text ends with a space, a bar and a space, and the caller trims the
        // trailing space, so a row prints as Notes | Version: 2.1 |.
        if (view instanceof TextView) return ((TextView) view).length() > 0 ? ((TextView) view).getText() + " | " : "";
        StringBuilder s = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) s.append(text(((ViewGroup) view).getChildAt(i)));
        return s.toString();
    }
}
