/*
 * Builds and drives the action bar for a BaseActivity. create picks one of five components by
 * comparing the activity's menu type with integer resources. The base class supplies defaults that
 * subclasses may override: no options menu, no up arrow, and finishing the activity when home is
 * pressed. loadActivityTitle reads the manifest label and passes it to setTitle, which can
 * upper-case it and apply a custom font.
 */
package br.com.ralratro.mobitsplaza.componente;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import br.com.ralratro.mobitsplaza.BaseActivity;
import br.com.ralratro.mobitsplaza.R;

public abstract class ActionBarController {
	
	protected BaseActivity activity;
	
	protected ActionBarController(BaseActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * The first matching resource wins, and any unmatched menu type falls through to
	 * ToolbarDrawerLockedComponent.
	 */
	public static ActionBarController create(BaseActivity activity) {
		int typeMenu = activity.getMenuType();

        if(typeMenu == activity.getResources().getInteger(R.integer.config_sem_menu_com_up)){
            return new ToolbarDrawerComponent(activity);
        } else if(typeMenu == activity.getResources().getInteger(R.integer.config_menu_drop_down)){
			return new PresenterSetupComponent(activity);
		} else if(typeMenu == activity.getResources().getInteger(R.integer.config_menu_lateral)){
			return new NavigationDrawerComponent(activity);
		}else if(typeMenu == activity.getResources().getInteger(R.integer.config_menu_lateral_direita)){
			return new MenuDrawerComponent(activity);
        }else{
			return new ToolbarDrawerLockedComponent(activity);
		}
	}
	
	public void onInit(){
		
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	public void loadActivityTitle() {
		try {
			ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			
			activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
			activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			// A labelRes of 0 means the manifest declares no label resource, so the title is
			// hidden instead of set.
			if(info.labelRes != 0) {
				setTitle(activity.getString(info.labelRes));
			} else {
				activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
			}
		} catch (Exception e) {
			// Any exception, such as NameNotFoundException from the lookup, is only logged, and
			// the bar keeps its earlier state.
			e.printStackTrace();
		}
	}
	
	public boolean shouldShowUp() {
		return false;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // This is the id of the home or up button in the action bar.
        case android.R.id.home:
            activity.finish();
            return true;
        default:
        	return false;
        }
    }
	
	public void setTitle(String titulo) {
		String fonte = activity.getString(R.string.fonte_titulo_actionbar);
		if(activity.getResources().getBoolean(R.bool.capitalize_title_actionbar)){
			titulo = titulo.toUpperCase();
		}
		SpannableString s = new SpannableString(titulo);
		if (!TextUtils.isEmpty(fonte)) {
			// The span covers the whole title, from index 0 to its length.
			s.setSpan(new CustomFontSpan(activity, fonte), 0, s.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		activity.getSupportActionBar().setTitle(s);
	}
	

}
