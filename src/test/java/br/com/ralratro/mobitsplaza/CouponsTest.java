/*
 * Robolectric tests that drive the app's coupon, promotion, event, movie, show and news screens
 * against an in-process backend whose state the tests seed and inspect through CouponRoutes,
 * AccountRoutes and MallState. The static helpers locate views, lists, rows and recycler items,
 * and they simulate clicks and touches. Each one returns the Intent that the action started, so a
 * test can check its target with assertOpens and then pass it to launch to get the created screen.
 * Content arrives asynchronously, so a test waits with waitUntil before it asserts anything on
 * screen or in backend state. signIn must run before the screen whose request needs the session.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.AccountRoutes;
import br.com.ralratro.mobitsplaza.model.Evento;
import backend.CouponRoutes;
import backend.MallState;
import br.com.ralratro.mobitsplaza.support.AccountStorage;

/** Coupons, promotions, events, movies, shows and news, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest extends BackendTest {

	/** The launcher opens the home, which is shown once its highlights have arrived. */
	static Activity home() throws Exception {
		// setup() takes the splash through create, start and resume. waitForNextActivity yields
		// the intent the splash starts, and launch turns that intent into the home activity.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Activity home = launch(waitForNextActivity(splash));
		// The cards are filled asynchronously, so the helper waits for a movie title to appear
		// before it returns the home.
		waitUntil(() -> texts(home.getWindow().getDecorView()).contains("Filme 1"));
		// the first-access instructions it opens are another area's
		shadowOf(home).clearNextStartedActivities();
		return home;
	}

	/** Opens a drawer item of the home and starts the screen it asks for. */
	static <T extends Activity> T drawer(Activity home, int item) throws Exception {
		// performIdentifierAction runs the drawer item's handler as a tap would. The started
		// intent is then read from the shadow and launched. T is inferred from the caller's
		// assignment, so a mismatched screen fails with a ClassCastException at the call site.
		NavigationView nv = home.findViewById(R.id.navigation_view);
		nv.getMenu().performIdentifierAction(item, 0);
		return launch(shadowOf(home).getNextStartedActivity());
	}

	/** Clicks the view and returns the screen it starts (not yet created). */
	static Intent tap(Activity from, View view) {
		// performClick returns true only when a click listener is attached. A view with no
		// listener therefore fails here instead of waiting for an activity that never starts.
		assertTrue(view.performClick());
		return waitForNextActivity(from);
	}

	/** Touches the middle of the view with a finger and returns the screen it starts. */
	static Intent touch(Activity from, View view) {
		// getLocationInWindow gives the view's top-left corner in the window, and half the size is
		// added to reach the centre. For example, a view at (0, 200) sized 400×300 is touched at
		// (200, 350).
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// The events go to the decor view, not to the view itself, so they pass through normal
		// hit-testing. Views that react to touches rather than to performClick still respond.
		View screen = from.getWindow().getDecorView();
		// A down and an up at the same point, 10 ms apart, with no movement in between and far
		// below the long-press delay.
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
		return waitForNextActivity(from);
	}

	/**
	 * The intent's component holds a class name rather than a Class, so the names are compared. An
	 * intent without a component would throw a NullPointerException here.
	 */
	static void assertOpens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	static boolean shows(Activity screen, String text) {
		return texts(screen.getWindow().getDecorView()).contains(text);
	}

	/** Every text in the view tree, shown or not. */
	static List<String> allTexts(View view) {
		// Walks the tree depth-first, adding a parent's text before its children's. Any TextView
		// subclass, such as a Button, is included.
		List<String> all = new ArrayList<String>();
		if (view instanceof TextView) {
			all.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.addAll(allTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all;
	}

	/** The first list shown in the view tree. */
	static ListView list(View view) {
		// isShown is false when the view or any ancestor is hidden or detached, so lists on hidden
		// tabs are skipped. The first match in child order wins.
		if (view instanceof ListView && view.isShown()) {
			return (ListView) view;
		}
		// The instanceof check sits in the loop condition, so a leaf that is not a list falls
		// straight through to null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = list(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	/** Texts of the screen's list rows. */
	static List<String> rows(Activity screen) {
		ListView list = list(screen.getWindow().getDecorView());
		List<String> rows = new ArrayList<String>();
		// Each row is built fresh with getView(i, null, list) instead of being read from the
		// on-screen children, so rows scrolled out of view count too. With no list or no adapter
		// the result is empty. All rows' texts are merged into one flat list.
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.addAll(allTexts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	/** The item of a RecyclerView that shows the text (its first child, the button, when it has children). */
	@SuppressWarnings("unchecked")
	static View recyclerItem(RecyclerView recycler, String text) {
		// getAdapter returns a wildcard type, and the cast lets createViewHolder and
		// bindViewHolder accept the same holder type.
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) recycler.getAdapter();
		View found = null;
		for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
			// A new holder is created and bound for every position, so off-screen items are found
			// as well. The loop keeps binding after a match, but only the first match is kept.
			RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			if (found == null && allTexts(holder.itemView).contains(text)) {
				// When the item is a group, its first child is returned because that child is the
				// clickable button. A leaf item is returned as it is.
				found = holder.itemView instanceof ViewGroup && ((ViewGroup) holder.itemView).getChildCount() > 0
						? ((ViewGroup) holder.itemView).getChildAt(0) : holder.itemView;
			}
		}
		return found;
	}

	/** Taps the list row showing the text and returns the screen it starts. */
	static Intent tapRow(Activity screen, String text) {
		// Expects a shown list with an adapter; otherwise this throws a NullPointerException.
		ListView list = list(screen.getWindow().getDecorView());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (allTexts(list.getAdapter().getView(i, null, list)).contains(text)) {
				// The shadow calls the list's item-click listener with this position, and only the
				// first matching row is clicked.
				shadowOf(list).performItemClick(i);
				return waitForNextActivity(screen);
			}
		}
		// The message lists every row text, so a failing test shows what the screen actually held.
		throw new AssertionError("no row " + text + " in " + rows(screen));
	}

	/** Signs a client in: an account of AccountRoutes and its cookie in the app. */
	AccountRoutes.Account signIn() {
		AccountRoutes.Account conta = new AccountRoutes.Account();
		conta.cliente.put("id", 7);
		conta.cliente.put("email", "cliente@exemplo.com.br");
		conta.cliente.put("cpf", "52998224725");
		conta.cliente.put("nome", "Cliente");
		conta.cliente.put("saldo_atual", 100);
		AccountRoutes contas = AccountRoutes.forBackend(backend);
		// The account and its session are both added while holding the state's monitor, so code
		// that synchronizes on the same state never sees one without the other.
		synchronized (contas.state) {
			contas.state.contas.add(conta);
			// The session key is the full cookie string saved just below. Requests the app sends
			// with that cookie resolve to this account.
			contas.state.sessoes.put("_conta_session=teste", conta);
		}
		AccountStorage.saveAccountCookie(RuntimeEnvironment.getApplication(), "_conta_session=teste");
		return conta;
	}

	/**
	 * Returns the live backend state, so tests can seed it before opening screens and inspect it
	 * afterwards.
	 */
	CouponRoutes.State coupons() {
		return CouponRoutes.forBackend(backend).state;
	}

	@Test
	public void homeCardsOpenTheirDetailsAndLists() throws Exception {
		Activity home = home();
		// The poster is looked up inside the movie pager because the same ids repeat in other
		// cards.
		View poster = home.findViewById(R.id.viewpager_filme).findViewById(R.id.poster);
		Intent filme = tap(home, poster);
		assertOpens(FilmeActivity.class, filme);
		// Only the movie intent is launched, to check that its room shows. The other taps are
		// checked by target alone.
		assertTrue(shows(launch(filme), "Sala 1"));
		assertOpens(VerCupomActivity.class, tap(home, home.findViewById(R.id.viewpager_cupom).findViewById(R.id.imagem_do_cupom)));
		assertOpens(PromocaoActivity.class, tap(home, home.findViewById(R.id.promocao).findViewById(R.id.destaque_info)));
		assertOpens(NoticiaActivity.class, tap(home, home.findViewById(R.id.noticia).findViewById(R.id.destaque_info)));
		assertOpens(EventoActivity.class, tap(home, home.findViewById(R.id.evento).findViewById(R.id.destaque_info)));

		// Pairs of a home section id and the list screen its "ver_todos" button opens. The button
		// is searched inside each section because every section has one with the same id.
		Object[][] lists = {{R.id.filmes, ListarFilmesActivity.class}, {R.id.cupons, ListarCuponsActivity.class},
				{R.id.promocao, ListarPromocoesActivity.class}, {R.id.noticia, ListarNoticiasActivity.class},
				{R.id.evento, ListarEventosActivity.class}};
		for (Object[] list : lists) {
			assertOpens((Class<?>) list[1], tap(home, home.findViewById((Integer) list[0]).findViewById(R.id.ver_todos)));
		}
	}

	@Test
	public void couponsListFiltersAndDetail() throws Exception {
		Activity cupons = drawer(home(), R.id.menu_cupons);
		// The campaign and category pages below must show the dessert coupon but not the "10%"
		// one, which proves those pages filter the list.
		waitUntil(() -> rows(cupons).contains("Sobremesa grátis"));
		assertTrue(rows(cupons).contains("10% de desconto"));

		// a campaign's page lists its coupons
		Activity campanha = launch(touch(cupons, cupons.findViewById(R.id.campanha_corrossel)));
		waitUntil(() -> rows(campanha).contains("Sobremesa grátis"));
		assertFalse(rows(campanha).contains("10% de desconto"));

		// recyclerItem returns the category's button, and tapping it opens the coupons of that
		// type.
		View gastronomia = recyclerItem(cupons.findViewById(R.id.categorias_recycle_view), "gastronomia");
		Activity tipo = launch(tap(cupons, gastronomia));
		waitUntil(() -> rows(tipo).contains("Sobremesa grátis"));
		assertFalse(rows(tipo).contains("10% de desconto"));

		MenuItem busca = shadowOf(cupons).getOptionsMenu().findItem(R.id.menu_bt_busca);
		busca.expandActionView();
		// opening the search reloads the list; the term is typed once that has arrived
		waitUntil(() -> ((ListarCuponsActivity) cupons).apiRequest.getStatus() == AsyncTask.Status.FINISHED);
		((SearchView) busca.getActionView()).setQuery("sobremesa", false);
		// Advances the main looper's fake clock by half a second, so main-thread work posted with
		// a delay up to then runs. Plain waiting does not move that clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitUntil(() -> rows(cupons).contains("Sobremesa grátis") && !rows(cupons).contains("10% de desconto"));
		// a term with spaces and a percent sign reaches the server whole
		((SearchView) busca.getActionView()).setQuery("10% de", false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitUntil(() -> rows(cupons).contains("10% de desconto") && !rows(cupons).contains("Sobremesa grátis"));

		// The category screen is still alive, so its row can be tapped after the search steps.
		Activity detalhe = launch(tapRow(tipo, "Sobremesa grátis"));
		// The detail reports an impression for coupon id 3, the dessert coupon, as the redeem test
		// below also confirms.
		waitUntil(() -> coupons().impressoes.containsKey(3));
		// the related coupons are asked for half a second after the detail shows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitUntil(() -> recyclerItem(detalhe.findViewById(R.id.recycle_view_cupom_recomendado), "Café por pontos") != null);
		assertTrue(shows(detalhe, "Na compra de um prato."));
	}

	@Test
	public void categoryRowsReusedWhileScrollingShowNoStaleHighlight() throws Exception {
		// Adds 28 categories, so the horizontal list is longer than the screen and its row views
		// have to be recycled.
		for (int i = 3; i <= 30; i++) {
			coupons().categorias.add(MallState.obj("id", i, "nome", "Categoria " + i));
		}
		Activity cupons = drawer(home(), R.id.menu_cupons);
		waitUntil(() -> rows(cupons).contains("Sobremesa grátis"));
		// a campaign's page heads its categories with a highlighted "all" entry
		Activity campanha = launch(touch(cupons, cupons.findViewById(R.id.campanha_corrossel)));
		RecyclerView categorias = campanha.findViewById(R.id.categorias_recycle_view);
		waitUntil(() -> allTexts(categorias).contains("todos"));
		assertTrue(categorias.getChildAt(0).findViewById(R.id.item_button).isSelected());
		// the row views are reused as the list scrolls to its end: only "all" stays highlighted
		for (int step = 0; step < 60; step++) {
			// Each step scrolls half the visible width, and idle() lets layout and rebinding run
			// before the visible rows are checked.
			categorias.scrollBy(categorias.getWidth() / 2, 0);
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < categorias.getChildCount(); i++) {
				List<String> row = allTexts(categorias.getChildAt(i));
				assertEquals(row.toString(), row.contains("todos"), categorias.getChildAt(i).findViewById(R.id.item_button).isSelected());
			}
		}
		// The name was inserted as "Categoria 30" but is shown lowercased, as "categoria 30".
		// Seeing it proves the scroll reached the end.
		assertTrue(allTexts(categorias).contains("categoria 30"));
	}

	@Test
	public void redeemShowsTheVoucherAndMyCoupons() throws Exception {
		Activity home = home();
		Activity detalhe = launch(tap(home, home.findViewById(R.id.viewpager_cupom).findViewById(R.id.imagem_do_cupom)));
		waitUntil(() -> detalhe.findViewById(R.id.resgatar_cupom) != null);
		// signed out: the sign-in screen
		assertOpens(CadastrarContaActivity.class, tap(detalhe, detalhe.findViewById(R.id.resgatar_cupom)));

		// Signing in after the detail is open still works, because the cookie is used when redeem
		// is tapped.
		signIn();
		Activity voucher = launch(tap(detalhe, detalhe.findViewById(R.id.resgatar_cupom)));
		// Exactly one coupon is issued in the backend, and its code must appear on the voucher.
		assertEquals(1, coupons().emitidos.size());
		String codigo = coupons().emitidos.get(0).codigo;
		assertTrue(shows(voucher, codigo));
		// the QR code is drawn square, as a reader needs it
		View qr = voucher.findViewById(R.id.qr_code_cupom);
		// A width above zero shows the view was laid out before its sides are compared.
		assertTrue(qr.getWidth() > 0 && qr.getWidth() == qr.getHeight());
		// The backend records QR contents, and this one must be the voucher's code with the
		// "cupom:" prefix.
		waitUntil(() -> coupons().qrcodes.contains("cupom:" + codigo));

		Activity meus = launch(tap(voucher, voucher.findViewById(R.id.bt_ver_meus_cupons)));
		waitUntil(() -> rows(meus).contains("10% de desconto"));
		assertOpens(CupomActivity.class, tapRow(meus, "10% de desconto"));
	}

	@Test
	public void redeemAfterOpeningARelatedCouponIssuesTheCouponShown() throws Exception {
		// Signed in before the home opens, so the redeem below goes straight to the server.
		signIn();
		Activity cupons = drawer(home(), R.id.menu_cupons);
		waitUntil(() -> rows(cupons).contains("Sobremesa grátis"));
		Activity detalhe = launch(tapRow(cupons, "Sobremesa grátis"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitUntil(() -> recyclerItem(detalhe.findViewById(R.id.recycle_view_cupom_recomendado), "Café por pontos") != null);
		// The related coupon's screen is only checked by target and never launched, so the detail
		// stays on the dessert coupon.
		assertOpens(VerCupomActivity.class, tap(detalhe, recyclerItem(detalhe.findViewById(R.id.recycle_view_cupom_recomendado), "Café por pontos")));

		// back on the dessert coupon, redeeming issues the dessert coupon
		detalhe.findViewById(R.id.resgatar_cupom).performClick();
		waitUntil(() -> coupons().emitidos.size() == 1);
		// Coupon 3 is the dessert coupon, not the related one that was opened last.
		assertEquals(3, coupons().emitidos.get(0).cupomId);
	}

	@Test
	public void loyaltyCouponsTabListsThePointCoupons() throws Exception {
		signIn();
		// Built directly rather than from the drawer, with the session from signIn already saved.
		Activity fidelidade = Robolectric.buildActivity(ProgramaDeFidelidadeActivity.class).setup().get();
		((TabHost) fidelidade.findViewById(android.R.id.tabhost)).setCurrentTabByTag("CUPONS_FIDELIDADE");
		waitUntil(() -> rows(fidelidade).contains("Café por pontos"));
		assertFalse(rows(fidelidade).contains("10% de desconto"));
	}

	@Test
	public void refusedSessionShowsTheExpiredSessionDialog() throws Exception {
		Activity home = home();
		Activity detalhe = launch(tap(home, home.findViewById(R.id.viewpager_cupom).findViewById(R.id.imagem_do_cupom)));
		// The backend holds no session for this cookie, so the redeem request is refused.
		AccountStorage.saveAccountCookie(detalhe, "_conta_session=vencida");
		detalhe.findViewById(R.id.resgatar_cupom).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& allTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(detalhe.getString(R.string.erro_sessao_expirada)));
		// The refused session also clears the saved cookie.
		assertFalse(AccountStorage.hasAccountCookie(detalhe));

		// my coupons as well, on opening
		AccountStorage.saveAccountCookie(detalhe, "_conta_session=vencida");
		Activity meus = drawer(home, R.id.menu_meus_cupons);
		waitUntil(() -> !AccountStorage.hasAccountCookie(meus));
	}

	@Test
	public void couponsTheServerRefusesAreNotIssued() throws Exception {
		signIn();
		// Coupon 1, the home card's coupon, has zero stock, so redeeming it yields the "sold out"
		// message.
		coupons().estoque.put(1, 0);
		// This client's points are too few for the loyalty coupon, as the message checked below
		// shows.
		coupons().pontos.put("cliente@exemplo.com.br", 10.0);
		Activity home = home();
		Activity detalhe = launch(tap(home, home.findViewById(R.id.viewpager_cupom).findViewById(R.id.imagem_do_cupom)));
		detalhe.findViewById(R.id.resgatar_cupom).performClick();
		waitUntil(() -> texts(detalhe.getWindow().getDecorView()).contains("Cupom esgotado."));

		// a loyalty coupon asks before spending the points, which the client does not have
		Activity cupons = drawer(home, R.id.menu_cupons);
		waitUntil(() -> rows(cupons).contains("Café por pontos"));
		Activity fidelidade = launch(tapRow(cupons, "Café por pontos"));
		fidelidade.findViewById(R.id.resgatar_cupom).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> texts(fidelidade.getWindow().getDecorView()).contains("Você não tem pontos suficientes para este cupom."));
		// Neither refusal left an issued coupon in the backend.
		assertTrue(coupons().emitidos.isEmpty());
	}

	@Test
	public void promotionsHandEasyPromoOverAndShowTheirDetail() throws Exception {
		signIn();
		Activity home = home();
		Activity lista = drawer(home, R.id.menu_promocoes);
		waitUntil(() -> rows(lista).contains("Raspadinha premiada"));
		Intent instantanea = tapRow(lista, "Raspadinha premiada");
		assertOpens(br.com.ralratro.easypromo.PromocaoInstantaneoActivity.class, instantanea);
		// The easypromo screen receives the session cookie saved by signIn as its user token.
		assertEquals("_conta_session=teste", instantanea.getStringExtra("tokenUsuario"));
		assertOpens(br.com.ralratro.easypromo.PromocaoActivity.class, tapRow(lista, "Promoção de verão"));

		// a plain promotion of the mall opens the app's detail, which leads to its store
		Intent simples = tapRow(lista, "Festival de descontos");
		assertOpens(PromocaoActivity.class, simples);
		Activity festival = launch(simples);
		assertTrue(shows(festival, "Descontos especiais nas lojas participantes."));
		assertOpens(LojaActivity.class, tap(festival, festival.findViewById(R.id.promocao_bt_loja)));

		// the home's card, a promotion without a store, shows no store button
		Activity promocao = launch(tap(home, home.findViewById(R.id.promocao).findViewById(R.id.destaque_info)));
		assertTrue(shows(promocao, "Compre e concorra."));
		// The store button exists in the layout but is hidden for a promotion without a store.
		assertFalse(promocao.findViewById(R.id.promocao_bt_loja).isShown());
	}

	@Test
	public void eventsListDetailShareAndCalendar() throws Exception {
		Activity lista = drawer(home(), R.id.menu_eventos);
		waitUntil(() -> rows(lista).contains("Feira de artesanato"));
		Activity evento = launch(tapRow(lista, "Feira de artesanato"));
		assertTrue(shows(evento, "Artesãos da região."));
		evento.findViewById(R.id.evento_bt_compartilhar).performClick();
		Intent share = shadowOf(evento).getNextStartedActivity();
		// Sharing goes through a chooser, and the text to share sits in the wrapped intent under
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("Feira de artesanato"));

		// The permission is granted before the click, so the event is inserted without a
		// permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
		evento.findViewById(R.id.evento_bt_calendario).performClick();
		// The shadow content resolver records inserts, and exactly one event row carrying the
		// event's title must be written.
		assertEquals(1, shadowOf(evento.getContentResolver()).getInsertStatements().size());
		assertEquals("Feira de artesanato", shadowOf(evento.getContentResolver()).getInsertStatements().get(0)
				.getContentValues().getAsString(CalendarContract.Events.TITLE));
	}

	@Test
	public void eventWithoutDescriptionIsFetchedAndAnUnknownOneClosesTheScreen() throws Exception {
		// An event holding only id 2: the screen has to fetch the description from the backend.
		Evento soId = new Evento();
		soId.setId(2);
		Activity evento = launch(new Intent(RuntimeEnvironment.getApplication(), EventoActivity.class).putExtra("evento", soId));
		waitUntil(() -> shows(evento, "Artesãos da região."));

		Evento removido = new Evento();
		// Id 99 is unknown to the backend, so the screen shows its fetch error.
		removido.setId(99);
		Activity erro = launch(new Intent(RuntimeEnvironment.getApplication(), EventoActivity.class).putExtra("evento", removido));
		waitUntil(() -> shows(erro, erro.getString(R.string.erro_ao_buscar_evento)));
	}

	@Test
	public void moviesAndShowsListsAndDetails() throws Exception {
		Activity home = home();
		Activity filmes = drawer(home, R.id.menu_filmes);
		waitUntil(() -> rows(filmes).contains("Filme 2"));
		Activity filme = launch(tapRow(filmes, "Filme 2"));
		// The detail shows the session's room and time for the chosen movie.
		assertTrue(shows(filme, "Sala 2"));
		assertTrue(shows(filme, "21:00"));

		Activity espetaculos = drawer(home, R.id.menu_espetaculos);
		waitUntil(() -> rows(espetaculos).contains("Peça 1"));
		Activity espetaculo = launch(tapRow(espetaculos, "Peça 1"));
		assertTrue(shows(espetaculo, "Sinopse da peça."));
	}

	@Test
	public void newsListAndSharedItem() throws Exception {
		Activity lista = drawer(home(), R.id.menu_noticias);
		waitUntil(() -> rows(lista).contains("Horário especial de feriado"));
		Activity noticia = launch(tapRow(lista, "Horário especial de feriado"));
		assertTrue(shows(noticia, "Horário especial de feriado"));
		// Here sharing is triggered through the options menu, and the shared text is again read
		// from the chooser's wrapped intent.
		shadowOf(noticia).clickMenuItem(R.id.menu_bt_compartilhar);
		Intent share = shadowOf(noticia).getNextStartedActivity();
		assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
				.contains("Horário especial de feriado"));
	}
}
