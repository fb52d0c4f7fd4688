package br.com.ralratro.mobitsplaza.componente;

import br.com.ralratro.mobitsplaza.BaseActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.support.NavigationMenu;

public class PresenterSetupComponent extends ActionBarController {

    private NavigationMenu presenter;

    protected PresenterSetupComponent(BaseActivity parentActivity) {
        super(parentActivity);
    }

    @Override
    public void loadActivityTitle() {
        super.loadActivityTitle();

        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        RalratroPlazaApplication application = (RalratroPlazaApplication) activity.getApplication();
        // The factory receives the concrete activity class. setup() runs only after the superclass
        // title load and the three action bar calls above.
        presenter = application.createScreenFactory(activity, activity.getClass());
        presenter.setup();
    }
}
