/*
 * Shows one invoice inside the pager. newInstance packs the invoice into the arguments,
 * onCreateView inflates the layout and binds the views into fields, and onActivityCreated, which
 * runs after it, reads the invoice back and fills those views. The status line, icon and dates
 * depend on whether the invoice is approved, rejected or still unevaluated. Each detail row is
 * revealed only for a field that is not empty, and decideFotoOuNavegador reveals either a button
 * opening the invoice URL or the invoice photo.
 */
package br.com.ralratro.mobitsplaza;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.Invoice;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class NotaFragment extends RalratroPlazaFragment {

	private Invoice nota;
	private ImageView imagemNota;
	private ImageView imagemStatus;
	private TextView status;
	private TextView data;
	private TextView loja;
	private TextView dataCompra;
	private TextView valor;
	private TextView chaveDeAcesso;
	private TextView numeroNota;
    private LinearLayout layoutLoja;
	private LinearLayout layoutDataCompra;
	private LinearLayout layoutValor;
	private LinearLayout layoutChaveAcesso;
	private LinearLayout layoutDataValor;
	private LinearLayout layoutNumeroNota;
	private LinearLayout imagemErro;
	private Button verNota;

	/**
	 * The invoice travels in the arguments under the "EXTRA" key, so it comes back with the
	 * fragment when the system recreates it.
	 */
	public static final NotaFragment newInstance(Invoice nota) {
		NotaFragment notaFragment = new NotaFragment();
		Bundle args = new Bundle(1);
		args.putParcelable("EXTRA", nota);
		notaFragment.setArguments(args);
		return notaFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			// Sets the field that the "ver nota" click listener reads for its URL.
			nota = getArguments().getParcelable("EXTRA");
			decideFotoOuNavegador(nota);
			if (nota.isApproved()) {
				imagemStatus.setImageResource(R.drawable.ico_aprovado);
				status.setText(getString(R.string.nota_aprovada));
				status.setTextColor(getResources().getColor(R.color.nota_aprovada));
				data.setText(getString(R.string.enviada_em, nota.getSentDate() + " - " +
						getString(R.string.aprovada_em, nota.getEvaluationDate())));

				preencheNota(nota);
			} else {
				// Not approved with an evaluation date means rejected. With no evaluation date the
				// invoice is still pending: only the sent date is written, and the icon and status
				// text stay as the layout defines them.
				if (nota.getEvaluationDate() != null) {
					imagemStatus.setImageResource(R.drawable.ico_reprovado);
					// The rejection reason is shown in lower case using the device locale.
					status.setText(nota.getRejectionReason().toLowerCase(Locale.getDefault()));
					status.setTextColor(getResources().getColor(R.color.nota_reprovada));
					data.setText(getString(R.string.enviada_em, nota.getSentDate() + " - " +
							getString(R.string.reprovada_em, nota.getEvaluationDate())));

					preencheNota(nota);
				} else {
					data.setText(getString(R.string.enviada_em, nota.getSentDate()));

					preencheNota(nota);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.nota_frag, container, false);

		imagemNota = (ImageView) view.findViewById(R.id.fragment_nota_imagem);
		imagemStatus = (ImageView) view.findViewById(R.id.fragment_nota_imagem_status);
		status = (TextView) view.findViewById(R.id.fragment_nota_motivo);
		data = (TextView) view.findViewById(R.id.fragment_nota_data);
		loja = (TextView) view.findViewById(R.id.nota_fidelidade_loja_conteudo);
		dataCompra = (TextView) view.findViewById(R.id.nota_fidelidade_data_compra_conteudo);
		valor = (TextView) view.findViewById(R.id.nota_fidelidade_valor_conteudo);
		chaveDeAcesso = (TextView) view.findViewById(R.id.nota_fidelidade_chave_acesso_conteudo);
		numeroNota = (TextView) view.findViewById(R.id.nota_fidelidade_numero_nota_conteudo);
        layoutLoja = (LinearLayout) view.findViewById(R.id.nota_fidelidade_loja);
		layoutDataCompra = (LinearLayout) view.findViewById(R.id.nota_fidelidade_data_compra_layout);
		layoutValor = (LinearLayout) view.findViewById(R.id.nota_fidelidade_valor_layout);
		layoutChaveAcesso = (LinearLayout) view.findViewById(R.id.nota_fidelidade_chave_acesso_layout);
		layoutDataValor = (LinearLayout) view.findViewById(R.id.nota_fidelidade_data_e_valor_layout);
		layoutNumeroNota = (LinearLayout) view.findViewById(R.id.nota_fidelidade_numero_nota_layout);
		imagemErro = (LinearLayout) view.findViewById(R.id.imagem_erro);
		verNota = (Button) view.findViewById(R.id.botao_ver_nfce_nota);

		// Logs an "abrir_navegador" analytics event with fixed category, mini-browser and
		// item-name values, each passed through truncarFirebase, before opening the invoice URL in
		// a custom tab.
		verNota.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();

				bundle.putString("categoria", truncarFirebase(getString(R.string.ga_fidelidade)));
				bundle.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_nao)));
				bundle.putString("item_nome", truncarFirebase(getString(R.string.ga_ver_nota)));

				getmFirebaseAnalytics().logEvent("abrir_navegador", bundle);

				abrirUrlNavegador(nota.getNfeUrl());
			}
		});

		return view;
	}

	/**
	 * A non-empty NFe URL reveals the button. Otherwise the photo is fetched from the server's
	 * base URL followed by the invoice's image path, and a failed load swaps the image for the
	 * error layout.
	 */
	private void decideFotoOuNavegador(final Invoice nota) {
		if (!nota.getNfeUrl().isEmpty()) {
			verNota.setVisibility(View.VISIBLE);
		} else {
			imagemNota.setVisibility(View.VISIBLE);

			Picasso.get().load(Uri.parse(HttpTask.getBaseUrl() + nota.getImage()))
					.into(imagemNota, new Callback() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onError(Exception e) {
							imagemNota.setVisibility(View.GONE);
							imagemErro.setVisibility(View.VISIBLE);
						}
					});
		}
	}

	/**
	 * Reveals each detail row only when its field has text; rows for empty fields are left as the
	 * layout sets them.
	 */
	private void preencheNota(Invoice nota) {
		if (!nota.getCompanyName().isEmpty()) {
            layoutLoja.setVisibility(View.VISIBLE);
            loja.setText(nota.getCompanyName());
        }
        // Value and purchase date share one container. With both present both rows show, with only
        // one just that row shows, and with neither the container is not touched. The purchase
        // time, when present, follows the date after a space.
        if (!nota.getValue().isEmpty() && !nota.getPurchaseDate().isEmpty()) {
            layoutDataValor.setVisibility(View.VISIBLE);
			layoutValor.setVisibility(View.VISIBLE);
			layoutDataCompra.setVisibility(View.VISIBLE);
            // The value is shown after "R$ " exactly as received, without number formatting.
            valor.setText("R$ " + nota.getValue());
			if(!nota.getPurchaseTime().isEmpty()) {
				dataCompra.setText(nota.getPurchaseDate() + " " + nota.getPurchaseTime());
			}else{
				dataCompra.setText(nota.getPurchaseDate());
			}
        } else if (!nota.getValue().isEmpty() && nota.getPurchaseDate().isEmpty()) {
            layoutDataValor.setVisibility(View.VISIBLE);
			layoutValor.setVisibility(View.VISIBLE);
            valor.setText("R$ " + nota.getValue());
        } else if (nota.getValue().isEmpty() && !nota.getPurchaseDate().isEmpty()) {
            layoutDataValor.setVisibility(View.VISIBLE);
			layoutDataCompra.setVisibility(View.VISIBLE);
			if(!nota.getPurchaseTime().isEmpty()) {
				dataCompra.setText(nota.getPurchaseDate() + " " + nota.getPurchaseTime());
			}else{
				dataCompra.setText(nota.getPurchaseDate());
			}
        }
        if (!nota.getAccessKey().isEmpty()) {
            layoutChaveAcesso.setVisibility(View.VISIBLE);
            // Agrupa a chave de acesso em blocos de 4 caracteres
            String teste = nota.getAccessKey();
            StringBuilder builder = new StringBuilder();
            // A space goes before every index divisible by four, index 0 included, and trim then
            // drops the leading one: "12345678" becomes " 1234 5678" and then "1234 5678".
            for(int i = 0;i<teste.length();i++){
                if(i%4==0){
                    builder.append(" ");
                }
                builder.append(teste.charAt(i));
            }
            teste = builder.toString();
            chaveDeAcesso.setText(teste.trim());
        }
        if (!nota.getInvoiceNumber().isEmpty()) {
            layoutNumeroNota.setVisibility(View.VISIBLE);
            numeroNota.setText(nota.getInvoiceNumber());
        }
    }
}
