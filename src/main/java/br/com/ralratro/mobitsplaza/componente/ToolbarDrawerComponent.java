/*
 * Sets up an activity whose toolbar becomes the support action bar. If a drawer layout exists, the
 * drawer is locked closed. Then the superclass loads the title, and afterwards the up arrow is
 * shown without the home icon. Views are found by resource name at runtime rather than by compiled
 * ids.
 */
package br.com.ralratro.mobitsplaza.componente;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.ralratro.mobitsplaza.BaseActivity;

public class ToolbarDrawerComponent extends ActionBarController {

    protected ToolbarDrawerComponent(BaseActivity parentActivity) {
        super(parentActivity);
    }

    @Override
    public void loadActivityTitle() {
        // getIdentifier returns 0 when the activity's package defines no id of this name.
        int toolbar_id = activity.getResources().getIdentifier("toolbar", "id", activity.getPackageName());

        Toolbar toolbar = (Toolbar)activity.findViewById(toolbar_id);
        activity.setSupportActionBar(toolbar);

        int drawer_layout_id = activity.getResources().getIdentifier("drawer_layout", "id", activity.getPackageName());
        DrawerLayout drawerLayout = (DrawerLayout)activity.findViewById(drawer_layout_id);

        // Layouts without a drawer skip the lock.
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        super.loadActivityTitle();

        // These run after super.loadActivityTitle(), so they are the last action bar settings applied
        // here.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Set after super.loadActivityTitle(), so these two settings win over anything the
        // superclass applied.
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
    }
}
