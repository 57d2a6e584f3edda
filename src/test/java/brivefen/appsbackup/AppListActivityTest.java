package brivefen.appsbackup;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {

    @Test
    public void startsWithThreeTabs() {
        Host.installApp("com.example.notes", "Notes", "2.1", false, 3000);
        AppListActivity activity = Host.start();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Installed", tabs.getTabAt(0).getText());
        assertEquals("Backups", tabs.getTabAt(1).getText());
        assertEquals("System apps", tabs.getTabAt(2).getText());
    }
}
