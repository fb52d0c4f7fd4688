/*
 * Starts the NTK, WPS and Linkc parking screens directly, with extras taken from a real request to
 * the test backend. Each test then types a card, pays and follows the receipt or voucher that
 * opens. Result turns the app's callback-based requests into a blocking call, while start and pay
 * wrap launching a screen and paying on it. Each test signs in through ParkingTest first, so the
 * requests carry an account.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AccountRoutes;
import backend.MallState;
import backend.ParkingRoutes;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.conexao.ParkingQueryRequest;
import br.com.ralratro.mobitsplaza.conexao.ParkingSessionRequest;
import br.com.ralratro.mobitsplaza.conexao.PaymentsQueryRequest;
import br.com.ralratro.mobitsplaza.conexao.TicketRequest;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.ParkingQueryResult;
import br.com.ralratro.mobitsplaza.model.ParkingTicket3;

/**
 * The WPS, NTK and Linkc screens that nothing in the app starts: each started with the
 * extras its code reads, taken from its provider's own look-up, as a provider's parking screen would.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingProvidersTest extends BackendTest {

	/** Listens to one request; of(task) runs it to its end and returns its result. */
	static class Result implements ConnectionListener {
		/**
		 * Volatile so the write from the callback is seen by the waitUntil loop whichever thread
		 * delivers it; it is never reset, so each Result serves one request only.
		 */
		volatile boolean done;

		@Override
		public void conexaoRetornouComSucesso(HttpTask t) {
			done = true;
		}

		@Override
		public void conexaoRetornouComErro(HttpTask t) {
			// A failed request becomes an AssertionError carrying the request's error message.
			throw new AssertionError(t.getException().getErrorMessage());
		}

		/**
		 * Starts the task, waits until the success callback sets done, then returns the task's
		 * result; on error the callback throws instead and done stays false.
		 */
		Object of(HttpTask task) {
			task.start();
			waitUntil(() -> done);
			return task.getResult();
		}
	}

	/**
	 * The given intent's extras are copied into an explicit intent for the screen.
	 */
	static Activity start(Class<? extends Activity> screen, Intent extras) throws Exception {
		return launch(new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras));
	}

	/**
	 * Taps pay, checks that the next started screen is the expected receipt class, and launches it
	 * from that intent so the receipt sees the extras the pay screen put in.
	 */
	static Activity pay(Activity payScreen, Class<? extends Activity> receipt) throws Exception {
		payScreen.findViewById(R.id.pagamento_botao_pagar).performClick();
		Intent next = waitForNextActivity(payScreen);
		assertEquals(receipt.getName(), next.getComponent().getClassName());
		return launch(next);
	}

	// NTK: the pay screen shows the amount due, pays with a card and opens the NTK receipt.
	@Test
	public void ntkPaysTicketAndShowsReceipt() throws Exception {
		// Signs in with the NEPOS terms, then adds an NTK identity to the client map and saves
		// that client on the device again, so the app can read the NTK code and token.
		AccountRoutes.Account conta = ParkingTest.signIn(backend, true);
		conta.cliente.put("identidade_ntk", MallState.obj("codigo", "NTK-7", "token", "ntk-tok-7", "chave", ParkingTest.CHAVE));
		new Cliente(new JSONObject(conta.cliente)).salvar(RuntimeEnvironment.getApplication());
		// The provider side holds the same key under the NTK code.
		ParkingRoutes.forBackend(backend).state.chaves.put("NTK-7", ParkingTest.CHAVE);
		// The same 90-minute stay is used in every test in this file, and it is quoted as 15,00.
		String numero = ParkingTest.ticket("3001", 90);

		Result result = new Result();
		ParkingQueryRequest query = new ParkingQueryRequest(result);
		query.setUserId("NTK-7");
		query.setToken("ntk-tok-7");
		query.setCardNumber(numero);
		ParkingQueryResult ticket = (ParkingQueryResult) result.of(query);
		ticket.setBarcode(numero);
		// The look-up result, now carrying the typed number as its barcode, is passed under
		// ticketNTK.
		Activity payScreen = start(PagarTicketNTKActivity.class, new Intent().putExtra("ticketNTK", ticket));
		assertEquals("R$ 15,00", ((TextView) payScreen.findViewById(R.id.pagamento_tarifa_ticket)).getText().toString());

		ParkingTest.typeCard(payScreen, "5555666677778884", ParkingTest.futureExpiry(), "123");
		Activity receipt = pay(payScreen, ReceiptNtkActivity.class);
		assertTrue(ParkingTest.shown(receipt).contains("R$ 15,00"));
		// The backend keeps only the masked card, with the last four digits 8884 of the typed
		// number visible.
		assertEquals("XXXX-XXXX-XXXX-8884", ParkingRoutes.forBackend(backend).state.pagamentos.get(0).cartaoMascarado);
	}

	// WPS: the pay screen pays the ticket of a WPS look-up and opens the payment voucher.
	@Test
	public void wpsPaysTicketAndShowsVoucher() throws Exception {
		ParkingTest.signIn(backend, true);
		ParkingTicket3 consulta = new ParkingTicket3();
		consulta.setNumber(ParkingTest.ticket("4001", 90));
		Result result = new Result();
		// The look-up uses the client uuid "uuid-7" that signIn stored, and the returned ticket is
		// what the pay screen receives.
		ParkingTicket3 ticket = (ParkingTicket3) result.of(TicketRequest.createRequest(result, RuntimeEnvironment.getApplication(),
				"uuid-7", consulta));
		Activity payScreen = start(PagarTicketWPSActivity.class, new Intent().putExtra("ticket", ticket));
		assertTrue(ParkingTest.shown(payScreen).contains("15,00"));

		ParkingTest.typeCard(payScreen, "4111111111111111", ParkingTest.futureExpiry(), "123");
		Activity voucher = pay(payScreen, ComprovantePagamentoEstacionamentoActivity.class);
		assertTrue(ParkingTest.shown(voucher).contains("Pagamento de R$ 15,00 aprovado"));

		Result payments = new Result();
		// Payments are fetched for the same uuid; the first one feeds the receipt screen, which
		// must show the paid ticket's number.
		List<?> pagos = (List<?>) payments.of(new PaymentsQueryRequest(payments, "uuid-7"));
		// The cast selects the Parcelable overload of putExtra.
		Activity receipt = start(ReciboWPSActivity.class, new Intent().putExtra("recibo", (Parcelable) pagos.get(0)));
		assertTrue(ParkingTest.shown(receipt).contains(ticket.getNumber()));
	}

	// WPS promotions: the garage's promotions for a ticket are listed; one opens its details.
	@Test
	public void wpsPromotionsListAndDetails() throws Exception {
		ParkingTest.signIn(backend, true);
		// A promotion valid for one more day (86400000 ms) is placed in the backend before the
		// ticket look-up, so the list screen finds it.
		ParkingRoutes.forBackend(backend).state.promocoesWps.add(MallState.obj("systemId", 11, "titulo", "Cinema: R$ 3 de desconto",
				"descricao", "Apresente o ingresso do dia.", "tipoPromocao", "CUPOM", "valorDesconto", 300,
				"validade", System.currentTimeMillis() + 86400000L, "imagem", "http://127.0.0.1:18089/imagens/cinema.png"));
		ParkingTicket3 consulta = new ParkingTicket3();
		consulta.setNumber(ParkingTest.ticket("6001", 90));
		Result result = new Result();
		ParkingTicket3 ticket = (ParkingTicket3) result.of(TicketRequest.createRequest(result, RuntimeEnvironment.getApplication(),
				"uuid-7", consulta));

		Activity list = start(ListarPromocoesEstacionamentoWPSActivity.class, new Intent().putExtra("ticket", ticket));
		waitUntil(() -> ParkingTest.shown(list).contains("Cinema: R$ 3 de desconto"));
		ListView rows = list.findViewById(android.R.id.list);
		// Clicks the first row through the list's item-click path, as a tap would.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(PromocaoEstacionamentoWPSActivity.class.getName(), next.getComponent().getClassName());
		Activity details = launch(next);
		assertTrue(ParkingTest.shown(details).contains("Apresente o ingresso do dia."));
	}

	// Linkc: the pay screen pays the stay of a Linkc look-up and opens the receipt; the statement lists it.
	@Test
	public void linkcPaysStayAndListsItInStatement() throws Exception {
		ParkingTest.signIn(backend, true);
		String numero = ParkingTest.ticket("5001", 90);
		Result result = new Result();
		Object stay = result.of(new ParkingSessionRequest(result, RuntimeEnvironment.getApplication(), numero));
		// The stay returned by the session request is cast to select the Parcelable overload of
		// putExtra.
		Activity payScreen = start(PagarTicketLinkcActivity.class, new Intent().putExtra("ticketLinkc", (Parcelable) stay));
		assertTrue(ParkingTest.shown(payScreen).contains("15,00"));

		((EditText) payScreen.findViewById(R.id.pagamento_nome_cartao)).setText("MARIA SILVA");
		ParkingTest.typeCard(payScreen, "4111111111111111", ParkingTest.futureExpiry(), "123");
		Activity receipt = pay(payScreen, ReciboLinkcActivity.class);
		assertTrue(ParkingTest.shown(receipt).contains(numero));

		// The statement screen is started with no extras.
		Activity statement = start(ExtratoLinkcActivity.class, new Intent());
		// (?s) lets .* cross the newlines that shown() joins with, and [.,] accepts either decimal
		// separator.
		waitUntil(() -> ParkingTest.shown(statement).matches("(?s).*R\\$ 15[.,]00.*"));
	}
}
