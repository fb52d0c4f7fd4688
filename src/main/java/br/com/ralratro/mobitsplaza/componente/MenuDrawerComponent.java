package br.com.ralratro.mobitsplaza.componente;

import android.view.Menu;
import android.view.MenuItem;

import br.com.ralratro.mobitsplaza.BaseActivity;
import br.com.ralratro.mobitsplaza.R;

public class MenuDrawerComponent extends NavigationDrawerComponent {
    protected MenuDrawerComponent(BaseActivity parentActivity) {
        super(parentActivity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The side-menu item is inflated only when the drawer indicator is off. Otherwise the item does
        // not exist and the branch in onOptionsItemSelected is never reached.
        if (!drawerToggle.isDrawerIndicatorEnabled()) {
            activity.getMenuInflater().inflate(R.menu.menu_bt_menu_lateral, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Closes the drawer when open, else opens it. Returning true stops
        // the superclass from also handling this item.
        if(item.getItemId() == R.id.menu_bt_menu_lateral) {
            if (drawerLayout.isDrawerOpen(navigationView)) {
                drawerLayout.closeDrawer(navigationView);
            } else {
                drawerLayout.openDrawer(navigationView);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isToggleEnabled() {
        return false;
    }
}
