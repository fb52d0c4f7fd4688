/*
 * Fills the event detail screen from the Evento stored in the arguments under the key evento. The
 * screen shows header dates, name, description, a Picasso-loaded image, an optional site button,
 * and share and calendar buttons. The image arrives through the target field, which also keeps the
 * bitmap in imagemEvento so sharing can attach it; until then sharing sends text only. Adding to
 * the calendar first checks WRITE_CALENDAR and, when it is missing, requests it with code 101.
 * onRequestPermissionsResult then resumes the insertion once the permission is granted. Each
 * button tap logs an analytics event before acting.
 */
package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.support.DateFormatter;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;

/**
 * Responsável por exibir os detalhes do evento.
 */
public class EventoFragment extends RalratroPlazaFragment {

    /**
     * Read from the arguments in onCreate, which runs before onCreateView uses it to fill the
     * screen.
     */
    protected Evento evento;

    /**
     * Held in a field because Picasso keeps only a weak reference to a Target; a local variable
     * could be collected before the image arrives.
     */
    private Target target;
    /**
     * Stays null until the bitmap loads. escolherCompartilhamento checks it to choose between
     * sharing with or without the image.
     */
    private Bitmap imagemEvento;

    /**
     * Seleciona onde o mensagem será compartilhada
     */
    private void escolherCompartilhamento() {
        // The message is the share text, a newline, then the event URL when it is not empty.
        // Otherwise the second line is the url_shopping string resource.
        String mensagem = this.evento.getShareText(getActivity())+"\n"+(!this.evento.getUrl().equals("") ? this.evento.getUrl() : getString(R.string.url_shopping));
        Bundle firebaseParams = new Bundle();
        firebaseParams.putString("categoria", truncarFirebase(getString(R.string.ga_evento)));
        firebaseParams.putString("item_nome", truncarFirebase(this.evento.getName()));
        firebaseParams.putString("meio", truncarFirebase(getString(R.string.ga_sistema)));

        getmFirebaseAnalytics().logEvent("compartilhar", firebaseParams);
        // With a loaded bitmap, the image is first written to the media store and shared by its
        // Uri. A NullPointerException on that path falls back to text-only sharing.
        if(imagemEvento != null) {
            try {
                compartilharComImagem(this.evento.getName(), mensagem, getImageUri(getContext(),this.imagemEvento));
            } catch(NullPointerException e){
                compartilhar(this.evento.getName(), mensagem);
            }
        } else {
            compartilhar(this.evento.getName(), mensagem);
        }
    }

    /**
     *
     * Gera uma Uri para a imagem do evento.
     *
     * @param context  Contexto.
     * @param bitmap   Bitmap a ser convertido em Uri.
     */
    private Uri getImageUri(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage saves the bitmap to the device images collection with the title Title and
        // returns its content Uri as a string. When the insertion fails it returns null, and
        // Uri.parse then throws the NullPointerException that escolherCompartilhamento catches.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Insere o evento no calendário do sistema.
     */
    private void inserirNoCalendario() {
        // A returned id of 0 is treated as failure; any other value counts as a created calendar
        // entry.
        long id = inserirNoCalendario(this.evento);
        if (id == 0) {
            Snackbar.make(getView(), R.string.nao_possivel_inserir_evento,
                    Snackbar.LENGTH_LONG).show();
        } else {
            Snackbar.make(getView(), R.string.evento_criado, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Compartilha o evento.
     */
    public void compartilhar() {
        escolherCompartilhamento();
    }

    /**
     * Exibe os botões de compartilhar o evento e de adicioná-lo ao calendário do sistema.
     *
     * @param rootView  View de raiz para configurar o comportamento dos botões.
     */
    protected void exibirBotoesCompartilhamentoCalendario(final View rootView) {
        // Compartilhamento
        rootView.findViewById(R.id.evento_bt_compartilhar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compartilhar();
            }
        });

        // Calendário
        View btCalendario = rootView.findViewById(R.id.evento_bt_calendario);
        // Logs that the calendar flow was opened, then goes through the permission check instead
        // of inserting directly.
        btCalendario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle firebaseParams = new Bundle();
                firebaseParams.putString("categoria", truncarFirebase(getString(R.string.ga_evento)));
                firebaseParams.putString("item_nome", truncarFirebase(evento.getName()));
                firebaseParams.putString("aplicativo", truncarFirebase(getString(R.string.ga_calendario)));
                getmFirebaseAnalytics().logEvent("abrir_aplicativo", firebaseParams);
                solicitarPermissaoAdicionarAoCalendario();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // The parcel comes from the bundle that EventoActivity.mostrarFragmento builds under the
        // same key.
        this.evento = bundle.getParcelable("evento");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.evento_frag, container, false);

        return preencherTelaComEvento(rootView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // 101 matches the request code sent by solicitarPermissaoAdicionarAoCalendario.
            case 101: {
                // An empty result array means the permission request was interrupted, so it is
                // handled like a denial.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(getActivity().findViewById(android.R.id.content),
                            R.string.sem_permissao_calendario,
                            Snackbar.LENGTH_LONG).show();
                } else {
                    inserirNoCalendario();
                }
                break;
            }
            default: {
                // Other request codes go to the parent handler.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the analytics screen name is set again each time the fragment
        // becomes visible, not only on first creation.
        AnalyticsUtils.setCurrentScreen(getActivity(), getActivity().getApplication().getString(R.string.ga_evento));
    }

    /**
     * Atualiza os <code>TextView</code> do cabeçalho do evento com a data/período formatados.
     *
     * @param rootView  View onde serão localizados os componentes para preenchimento.
     */
    protected void preencherCabecalho(View rootView) {
        try {
            TextView conector = (TextView) rootView.findViewById(R.id.evento_lista_conector);
            TextView dataInicio = (TextView) rootView.findViewById(R.id.evento_lista_data_inicio);
            TextView dataFim = (TextView) rootView.findViewById(R.id.evento_lista_data_fim);

            // The end date is always shown; the start date and its connector appear only when a
            // start day is known.
            dataFim.setText(DateFormatter.reformatDate(this.evento.getEndDate(), getString(R.string.formato_data_evento)));

            // A start day of ? means there is no start date. The connector and start date are then
            // hidden, leaving a single date instead of a range.
            if (this.evento.getStartDay().equals("?")) {
                conector.setVisibility(View.GONE);
                dataInicio.setVisibility(View.GONE);
            } else {
                conector.setVisibility(View.VISIBLE);
                dataInicio.setVisibility(View.VISIBLE);

                dataInicio.setText(DateFormatter.reformatDate(this.evento.getStartDate(), getString(R.string.formato_data_evento)));
            }
        } catch (ParseException e) {
         }
    }

    /**
     * Exibe os detalhes do evento na tela.
     *
     * @param rootView  View de raiz da tela. Todos os componentes serão extraídos a partir desta view.
     * @return A própria view de raiz, já preenchida.
     */
    protected View preencherTelaComEvento(final View rootView) {
        preencherCabecalho(rootView);

        TextView nome = (TextView) rootView.findViewById(R.id.evento_nome);
        nome.setText(this.evento.getName());

        // A null or empty description leaves the layout's default text in place.
        if (!TextUtils.isEmpty(this.evento.getDescription())) {
            TextView descricao = (TextView) rootView.findViewById(R.id.evento_descricao);
            descricao.setText(this.evento.getDescription());
        }

        // Obtém a referência da imagem.
        final ImageView imagem = (ImageView) rootView.findViewById(R.id.evento_imagem);

        this.target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Keeping the bitmap makes it available for sharing as well as for display.
                imagemEvento = bitmap;
                imagem.setImageBitmap(imagemEvento);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // On failure the image view is hidden and imagemEvento stays null, so sharing
                // sends text only.
                imagem.setVisibility(View.GONE);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        // The event's image value is appended to the shared HTTP base URL with no separator added,
        // so the two must join correctly as stored.
        RequestCreator requisicao = Picasso.get().load(Uri.parse(HttpTask.getBaseUrl() + evento.getImage()));
        // A transparent placeholder keeps the image area blank while loading.
        requisicao.placeholder(android.R.color.transparent);

        requisicao.into(target);

        // With no URL the site button is hidden. Otherwise its label comes from urlTitle when
        // present, lowercased if the lower_case_text_button flag is on. Without a urlTitle, the
        // layout's default label stays.
        if (TextUtils.isEmpty(this.evento.getUrl())) {
            rootView.findViewById(R.id.evento_bt_site).setVisibility(View.GONE);
        } else {

            Button bSite = (Button) rootView.findViewById(R.id.evento_bt_site);
            if (this.evento.getUrlTitle() != null && !this.evento.getUrlTitle().isEmpty()) {
                if (getResources().getBoolean(R.bool.lower_case_text_button)) {
                    bSite.setText(this.evento.getUrlTitle().toLowerCase());
                } else {
                    bSite.setText(this.evento.getUrlTitle());
                }
            }
            bSite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle firebaseParams = new Bundle();
                    firebaseParams.putString("categoria", truncarFirebase(getString(R.string.ga_evento)));
                    firebaseParams.putString("item_nome", truncarFirebase(evento.getName()));
                    // A urlMode of browser opens the URL with abrirUrlNavegador and logs
                    // mini_browser as the no value. Any other mode, null included, goes through
                    // abrirUrl and logs the yes value.
                    if ("browser".equals(evento.getUrlMode())) {
                        abrirUrlNavegador(evento.getUrl());
                        firebaseParams.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                    } else {
                        abrirUrl(evento.getUrl());
                        firebaseParams.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                    }
                    getmFirebaseAnalytics().logEvent("abrir_navegador", firebaseParams);
                }
            });
        }


        // Mostra os botões de ação para compartilhar e adicionar ao calendário.
        exibirBotoesCompartilhamentoCalendario(rootView);

        return rootView;
    }

    /**
     * Solicita permissão para interagir com o calendário, se ainda não tiver. Chama o método para adicionar o
     * evento diretamente, caso já tenha acesso.
     */
    public void solicitarPermissaoAdicionarAoCalendario() {
        final int permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR);
        // With the permission already granted, the event is inserted at once. Otherwise the answer
        // arrives later in onRequestPermissionsResult.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            inserirNoCalendario();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, 101);
        }
    }
}
