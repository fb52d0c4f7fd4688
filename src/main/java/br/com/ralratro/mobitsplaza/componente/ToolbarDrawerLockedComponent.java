package br.com.ralratro.mobitsplaza.componente;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.ralratro.mobitsplaza.BaseActivity;

/**
 * Componente que configura a toolbar, se existir, e mantem o menu lateral travado fechado.
 */
public class ToolbarDrawerLockedComponent extends ActionBarController {

    protected ToolbarDrawerLockedComponent(BaseActivity parentActivity) {
        super(parentActivity);
    }

    @Override
    public void loadActivityTitle() {
        // Ids are looked up by name at runtime. A layout without a "toolbar" view leaves toolbar
        // null, and that step is skipped.
        int toolbar_id = activity.getResources().getIdentifier("toolbar", "id", activity.getPackageName());
        Toolbar toolbar = (Toolbar)activity.findViewById(toolbar_id);

        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
        }

        int drawer_layout_id = activity.getResources().getIdentifier("drawer_layout", "id", activity.getPackageName());
        DrawerLayout drawerLayout = (DrawerLayout)activity.findViewById(drawer_layout_id);

        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // The superclass title loading runs last, after activity.setSupportActionBar(toolbar) and the drawer lock.
        super.loadActivityTitle();
    }
}
