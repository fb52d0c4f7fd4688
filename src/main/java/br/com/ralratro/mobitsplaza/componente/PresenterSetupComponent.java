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

        activity.A().e(false);
        activity.A().d(false);

        activity.A().f(false);

        RalratroPlazaApplication application = (RalratroPlazaApplication) activity.getApplication();
        // The factory receives the concrete activity class. setup() runs only after the superclass
        // title load and the three A() calls above.
        presenter = application.createScreenFactory(activity, activity.getClass());
        presenter.setup();
    }
}
