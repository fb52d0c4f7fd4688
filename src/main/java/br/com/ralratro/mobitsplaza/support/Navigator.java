/*
 * Resolves activity and fragment classes by simple name, so a class of the same name in a
 * configured package takes precedence over one higher up, and starts the resolved screen.
 * findClass does the lookup for createActivity and createFragment. navigateTo uses createActivity
 * to choose between launching an activity through launchTarget and showing a dialog fragment named
 * after the menu item's class. Both constructors set the context and default package before
 * building defaultItem, because building it runs the same lookup for DestaquesActivity.
 */
package br.com.ralratro.mobitsplaza.support;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import br.com.ralratro.mobitsplaza.BaseActivity;
import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaDialogFragment;
import br.com.ralratro.mobitsplaza.R;

public class Navigator {

	/**
	 * The area the user is leaving. The two-argument constructor leaves it null, in which case
	 * launchTarget never finishes the caller.
	 */
	private Class<?> targetClass;
	private Context context;
	TypeKey defaultItem;
	private String packageName;

	public Navigator(Class<?> targetClass, Context appContext, String defaultPackageName) {
		this.targetClass = targetClass;
		this.context = appContext;
		this.packageName = defaultPackageName;
		this.defaultItem = new TypeKey("", 0, 0, createActivity(DestaquesActivity.class).getClass());
	}	

	/**
	 * Going to the default item adds CLEAR_TOP and SINGLE_TOP, so the activities above an existing
	 * instance of it are removed and that instance is reused.
	 */
	protected void launchTarget(Intent i, BaseActivity base, TypeKey selected) {
		if (selected.equals(defaultItem)) { // volta direto para a main
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		// The current activity is finished unless it is the default item, compared by simple name,
		// so leaving Destaques keeps it on the back stack.
		if (targetClass != null && !targetClass.getSimpleName().equals(defaultItem.getType().getSimpleName())) {
			base.finish();
		}
		base.startActivity(i);
	}

	/**
	 * Resolves the fragment class through findClass and instantiates it with its no-argument
	 * constructor. Returns null when instantiation throws.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Fragment> T createFragment(Class<T> fragment) {
		Class<?> foundFragment = findClass(fragment.getSimpleName());
		try {
			return (T) foundFragment.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
			Log.e(Navigator.class.getSimpleName(), "Erro ao instanciar o fragment encontrado.");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Log.e(Navigator.class.getSimpleName(), "Erro ao instanciar o fragment encontrado.");
		}

		return null;
	}

	public Navigator(Context appContext, String defaultPackageName) {
		this.context = appContext;
		this.packageName = defaultPackageName;
		this.defaultItem = new TypeKey("", 0, 0, createActivity(DestaquesActivity.class).getClass());
	}

	protected void showDialog(RalratroPlazaDialogFragment fragmentDialog, BaseActivity from, String tag) {
		fragmentDialog.show(from.getSupportFragmentManager(), tag);
	}

	/**
	 * Returns true after starting an activity. It returns false after showing a dialog, and
	 * NavigationMenu uses that to reset its selection.
	 */
	protected boolean navigateTo(BaseActivity from, TypeKey selected) {
		boolean isDialogFragment = false;
		BaseActivity activity = createActivity(selected.getType());

		// Without a matching activity, looks for a dialog fragment named after it
		Class<?> dialog = null;
		if (activity == null) {
			// The name is derived from the item's class: ShoppingActivity gives
			// ShoppingDialogFragment, which is then looked up like any other class.
			String dialogName = selected.getType().getSimpleName().replace("Activity", "") + "DialogFragment";
			dialog = findClass(dialogName);
			isDialogFragment = (dialog != null);
		}

		if (isDialogFragment) {
			RalratroPlazaDialogFragment fragmentDialog = null;

			try {
				fragmentDialog = (RalratroPlazaDialogFragment) dialog.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
				Log.e(Navigator.class.getSimpleName(), "Nâo foi possivel instanciar o dialog fragment com o nome fornecido: " + selected.getType().getSimpleName());
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				Log.e(Navigator.class.getSimpleName(), "Nâo foi possivel instanciar o dialog fragment com o nome fornecido: " + selected.getType().getSimpleName());
			}

			showDialog(fragmentDialog, from, "frag_dialog");

			return false;
		}

		// The activity is instantiated only to learn its concrete class for the Intent; the
		// Android system creates the instance that actually runs.
		BaseActivity target = createActivity(selected.getType());
		Intent i = new Intent(from.getApplicationContext(), target.getClass());
		launchTarget(i, from, selected);

		return true;
	}

	// Looks the class up from the configured package through its parent packages,
	// stopping at the default package
	private Class<?> findClass(String targetName) {
		// With configured package a.b.c and default package a, the lookup tries a.b.c.X, then
		// a.b.X, then a.X, and returns null after a.X fails. The default package must be the
		// configured one or one of its parents; otherwise, once no dot remains, substring throws
		// StringIndexOutOfBoundsException.
		String customPackageName = context.getString(R.string.package_name_ralratro_plaza);
		if (customPackageName.isEmpty()) {
			customPackageName = context.getPackageName();
		}

		while (true) {
			try {
				return Class.forName(customPackageName + "." + targetName);
			} catch (ClassNotFoundException e) {

				if (customPackageName.equals(this.packageName)) {
					Log.e(Navigator.class.getSimpleName(), "Classe não encontrada no pacote padrão.");
					return null;
				}
				customPackageName = customPackageName.substring(0, customPackageName.lastIndexOf("."));
			}
		}
	}

	/**
	 * Returns null when no class is found or instantiation throws, and callers must check for that
	 * null.
	 */
	public BaseActivity createActivity(Class<?> activity) {

		Class<?> foundActivity = findClass(activity.getSimpleName());

		if (foundActivity == null) {
			return null;
		}

		BaseActivity instance = null;
		try {
			instance = (BaseActivity) foundActivity.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
			Log.e(Navigator.class.getSimpleName(), "Erro ao instanciar a activity encontrada.");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Log.e(Navigator.class.getSimpleName(), "Erro ao instanciar a activity encontrada.");
		}

		return instance;
	}

}
