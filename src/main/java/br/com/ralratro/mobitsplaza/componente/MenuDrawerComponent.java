package br.com.ralratro.mobitsplaza.componente;

import android.view.Menu;
import android.view.MenuItem;

import br.com.ralratro.mobitsplaza.BaseActivity;
import br.com.ralratro.mobitsplaza.IdRes2;
import br.com.ralratro.mobitsplaza.MenuRes;

public class MenuDrawerComponent extends NavigationDrawerComponent {
    protected MenuDrawerComponent(BaseActivity parentActivity) {
        super(parentActivity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The side-menu item is inflated only when AppConfig.b() is false. Otherwise the item does
        // not exist and the branch in onOptionsItemSelected is never reached.
        if (!AppConfig.b()) {
            activity.getMenuInflater().inflate(MenuRes.menu_bt_menu_lateral, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // SessionHelper.h picks between SessionHelper.a and SessionHelper.k. Returning true stops
        // the superclass from also handling this item.
        if(item.getItemId() == IdRes2.menu_bt_menu_lateral) {
            if (SessionHelper.h(navigationView)) {
                SessionHelper.a(navigationView);
            } else {
                SessionHelper.k(navigationView);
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
