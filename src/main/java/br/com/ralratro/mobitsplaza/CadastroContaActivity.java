/*
 * Drives the account sign-up screen. onCreate reads which external source started it (a Facebook
 * id, or the NTK, Mobilicidade or Nepos flags), builds a Cliente and lays out the form; for an
 * external source it prefills the form and hides the password fields. Two resource arrays decide
 * which fields are shown and which are required, and the required ones get Boolean view tags that
 * validarCampos reads through isCampoMarcado. On the register click, cadastrar validates into the
 * shared mensagemErro, then fills a CreateClientRequest with the form values plus the credentials
 * of the first matching source and starts it behind a non-cancelable progress dialog. The
 * ConnectionListener callbacks close that dialog and either save the account and finish with
 * RESULT_OK, or show the error; as a DateRange the activity also gives the birth-date picker its
 * bounds, its starting calendar and a place to put the chosen value.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.CreateClientRequest;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.support.DateFormatter;
import br.com.ralratro.mobitsplaza.support.DateRange;
import br.com.ralratro.mobitsplaza.support.IntentHelper;
import br.com.ralratro.mobitsplaza.support.StringUtils;

import com.google.android.material.snackbar.Snackbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CadastroContaActivity extends BaseActivity implements
        ConnectionListener, DateRange {
    private static String LOG_TAG = "CadastroContaActivity";
    /**
     * Intent extra keys: EXTRA_FACEBOOK carries a Facebook id string, and the other three carry
     * boolean flags; onCreate reads all four before the screen is built.
     */
    public static String EXTRA_FACEBOOK = "cadastro_facebook";
    public static String EXTRA_NTK = "cadastro_ntk";
    public static String EXTRA_MOBILCIDADE = "cadastro_mobilcidade";
    public static String EXTRA_NEPOS = "cadastro_nepos";
    private TextView hintSenha;
    private TextView titulo;
    private EditText campoCpf;
    private EditText campoNome;
    private EditText campoSenha;
    private EditText campoConfirmaSenha;
    private EditText campoNascimento;
    private Spinner spinnerSexo;
    private EditText campoEmail;
    private TextView termoLink;

    private LinearLayout layoutErros;
    private TextView textoErros;

    protected EditText campoTelefone;
    protected EditText campoDdd;
    protected EditText campoCep;
    private CheckBox checkTermo;
    private Button botaoCadastrar;

    /**
     * Starts as an empty string and is reset to one when the extra is missing or reading it
     * throws, so the equalsIgnoreCase("") checks throughout never run on null.
     */
    private String idFacebook = "";
    /**
     * Filled by validarCampos as newline-separated messages and read by cadastrar right after, so
     * it only holds the errors of the latest validation.
     */
    private String mensagemErro;
    private boolean origemNtk;
    private boolean origemMobilcidade;
    private boolean origemNepos;

    /**
     * Built in onCreate before inicializarTela, because both the prefill branch and the
     * external-credential setters in cadastrar read from it.
     */
    private Cliente usuario;
    protected ProgressDialog progressDialog;
    protected Calendar calendario;

    protected CreateClientRequest conexao;

    /**
     * Reads two arrays of view ids: each listed view that exists is made VISIBLE, and it is tagged
     * Boolean true when its id is also in the required array; views not listed keep the visibility
     * and tag from the layout.
     */
    private void configurarCampos() {
        TypedArray camposVisiveis = getResources().obtainTypedArray(
                R.array.conta_cadastro_campos_visiveis);
        TypedArray camposObrigatorios = getResources().obtainTypedArray(
                R.array.conta_cadastro_campos_obrigatorios);
        for (int i = 0; i < camposVisiveis.length(); i++) {
            int id = camposVisiveis.getResourceId(i, 0);
            View view = findViewById(id);
            // Skips ids that resolve to 0 (a non-reference entry) or to no view in this layout, so
            // a stale array entry is ignored instead of crashing.
            if (view != null && id > 0) {
                view.setVisibility(View.VISIBLE);
                for (int j = 0; j < camposObrigatorios.length(); j++) {
                    int obrigatorio = camposObrigatorios.getResourceId(j, 0);
                    if (obrigatorio > 0 && obrigatorio == id) {
                        view.setTag(true);
                        break;
                    }
                }
            }
        }
        // TypedArrays must be recycled after use so the framework can reuse them; both are
        // released only after the loops finish reading.
        camposVisiveis.recycle();
        camposObrigatorios.recycle();
    }

    private void inicializarTela() {
        // The layout must be set before configurarCampos and the findViewById calls, since those
        // look views up in it.
        setContentView(R.layout.cadastro_conta);
        configurarCampos();
        layoutErros = (LinearLayout) findViewById(R.id.cadastro_conta_layout_erros);
        textoErros = (TextView) findViewById(R.id.cadastro_conta_texto_erros);

        titulo = (TextView) findViewById(R.id.cadastro_conta_titulo);
        campoCpf = (EditText) findViewById(R.id.cadastro_conta_cpf);
        campoNome = (EditText) findViewById(R.id.cadastro_conta_nome);
        campoSenha = (EditText) findViewById(R.id.cadastro_conta_senha);
        campoConfirmaSenha = (EditText) findViewById(R.id.cadastro_conta_confirma_senha);
        campoNascimento = (EditText) findViewById(R.id.cadastro_conta_nascimento);
        hintSenha = (TextView) findViewById(R.id.cadastro_conta_hint_senha);
        campoEmail = (EditText) findViewById(R.id.cadastro_conta_email);
        termoLink = (TextView) findViewById(R.id.cadastro_conta_termo);

        campoTelefone = (EditText) findViewById(R.id.cadastro_conta_telefone);
        campoDdd = (EditText) findViewById(R.id.cadastro_conta_ddd);
        campoCep = (EditText) findViewById(R.id.cadastro_conta_cep);

        // If the font resource is missing, the exception is swallowed and the password fields keep
        // their default typeface.
        try {
            campoSenha.setTypeface(ResourcesCompat.getFont(this, R.font.font_primaria));
            campoConfirmaSenha.setTypeface(ResourcesCompat.getFont(this, R.font.font_primaria));
        } catch (Resources.NotFoundException ex) {
        }
        campoSenha.setTransformationMethod(new PasswordTransformationMethod());
        campoConfirmaSenha
                .setTransformationMethod(new PasswordTransformationMethod());

        checkTermo = (CheckBox) findViewById(R.id.cadastro_conta_termo_check);
        botaoCadastrar = (Button) findViewById(R.id.cadastro_conta_cadastrar);

        // EXIBE DICA DE SENHA, SE HOUVER
        if (!IntentHelper.getConfigHint(this).equals("")) {
            // The hint comes from IntentHelper.getConfigHint, which is called twice: once to test
            // for emptiness and once to set the text.
            hintSenha.setVisibility(View.VISIBLE);
            hintSenha.setText(IntentHelper.getConfigHint(this));
        }

		/*
         * LISTAGEM DE ITENS DO SPINNER SEXO
		 */
        spinnerSexo = (Spinner) findViewById(R.id.cadastro_conta_sexo);
        ArrayAdapter<String> arrayAdapterOperadora = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, getResources()
                .getStringArray(R.array.sexo));
        arrayAdapterOperadora.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSexo.setAdapter(arrayAdapterOperadora);

        // Tapping the terms text opens the terms screen through abrirTermoDeUso, which also logs
        // an analytics event.
        termoLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abrirTermoDeUso();
            }
        });

        // Keeps the register button enabled exactly while the terms box is checked, so cadastrar
        // can only be reached from the button after acceptance.
        checkTermo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                botaoCadastrar.setEnabled(checkTermo.isChecked());
            }
        });

        // The birth-date field takes no focus and shows no cursor, so the keyboard never types
        // into it; its only input path is the date picker, which calls back into setDate.
        campoNascimento.setCursorVisible(false);
        campoNascimento.setFocusable(false);
        campoNascimento.setClickable(true);
        campoNascimento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides any keyboard still open from a previous field before the picker dialog
                // appears.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.show(CadastroContaActivity.this
                        .getSupportFragmentManager(), "datePicker");
            }
        });

        // PREENCHE CADASTRO COM DADOS DA CONTA EXTERNA (FACEBOOK, NTK, MOBILICIDADE OU NEPOS)
        if (!idFacebook.equalsIgnoreCase("") || origemNtk || origemMobilcidade
                || origemNepos) {
            // External sign-ups only complete the profile: the title changes, the password fields
            // are hidden, and cadastrar sends source credentials instead of a password.
            titulo.setText(getResources().getString(
                    R.string.cadastro_conta_complete_cadastro));
            // ESCONDER CAMPOS DE SENHA
            campoSenha.setVisibility(View.GONE);
            campoConfirmaSenha.setVisibility(View.GONE);
            campoCpf.setText(usuario.getCpf());
            campoNome.setText(usuario.getNome());
            campoEmail.setText(usuario.getEmail());
            campoNascimento.setText(usuario.getDataNascimento());

            if (usuario.getSexo().equals(R.string.cadastro_masculino)) {
                // These positions must match the order of the entries in R.array.sexo.
                spinnerSexo.setSelection(2);
            } else if (usuario.getSexo().equals(R.string.cadastro_feminino)) {
                spinnerSexo.setSelection(1);
            } else if (usuario.getSexo().equals(
                    R.string.cadastro_prefiro_nao_informar)) {
                spinnerSexo.setSelection(3);
            } else {
                spinnerSexo.setSelection(0);
            }

        }
    }

    /**
     * Returns true when at least one error was found (the reverse of "valid"), and leaves every
     * message in mensagemErro. Example: an empty required name plus an empty required email give
     * the two messages joined by a newline.
     */
    private boolean validarCampos() {
        boolean temErro = false;
        mensagemErro = "";

        // VALIDA CPF
        if (campoCpf.length() == 0 && isCampoMarcado(campoCpf)) {
            temErro = true;
            mensagemErro = getString(R.string.cpf_vazio);
        } else if (!StringUtils.isValidCpf(campoCpf.getText().toString())) {
            temErro = true;
            mensagemErro = getString(R.string.cpf_invalido);
        }

        // VALIDA NOME
        if (campoNome.length() == 0 && isCampoMarcado(campoNome)) {
            temErro = true;
            // A newline is added only when a message is already present, so the text never starts
            // with a blank line.
            if (!mensagemErro.equalsIgnoreCase("")) {
                mensagemErro = mensagemErro + "\n";
            }
            mensagemErro = mensagemErro + getString(R.string.nome_vazio);
        }

        // VALIDA EMAIL
        if (campoEmail.length() == 0 && isCampoMarcado(campoEmail)) {
            temErro = true;
            if (!mensagemErro.equalsIgnoreCase("")) {
                mensagemErro = mensagemErro + "\n";
            }
            mensagemErro = mensagemErro + getString(R.string.email_vazio);
        }

        // VALIDA DATA NASCIMENTO
        if (campoNascimento.length() == 0 && isCampoMarcado(campoNascimento)) {
            temErro = true;
            if (!mensagemErro.equalsIgnoreCase("")) {
                mensagemErro = mensagemErro + "\n";
            }
            mensagemErro = mensagemErro
                    + getString(R.string.nascimento_vazio);
        }
        // The format and age-range check always runs, whether or not the date field is marked
        // required.
        String mensagemErroData = validarDataNascimento();
        if (mensagemErroData != null) {
            temErro = true;
            if (!mensagemErro.equalsIgnoreCase("")) {
                mensagemErro = mensagemErro + "\n";
            }
            mensagemErro = mensagemErro + mensagemErroData;
        }

        // VALIDA DDD
        if (campoDdd.length() == 0 && isCampoMarcado(campoDdd)) {
            temErro = true;
            if (!mensagemErro.equalsIgnoreCase("")) {
                mensagemErro = mensagemErro + "\n";
            }
            mensagemErro = mensagemErro + getString(R.string.ddd_vazio);
        }

        // VALIDA TELEFONE
        if (campoTelefone.length() == 0 && isCampoMarcado(campoTelefone)) {
            temErro = true;
            if (!mensagemErro.equalsIgnoreCase("")) {
                mensagemErro = mensagemErro + "\n";
            }
            mensagemErro = mensagemErro + getString(R.string.telefone_vazio);
        }

        // VALIDA CEP
        if (campoCep.length() == 0 && isCampoMarcado(campoCep)) {
            temErro = true;
            if (!mensagemErro.equalsIgnoreCase("")) {
                mensagemErro = mensagemErro + "\n";
            }
            mensagemErro = mensagemErro + getString(R.string.cep_vazio);
        }

        // Password rules apply only to a plain email sign-up, matching the case where
        // inicializarTela left the password fields visible.
        if (idFacebook.equalsIgnoreCase("") && !origemNtk
                && !origemMobilcidade && !origemNepos) {
            // VALIDA SENHA
            boolean valida = true;
            // valida records whether both password fields passed their emptiness checks, so the
            // mismatch message is not added on top of an empty-field message. Example: password
            // "abc" and a required, empty confirmation give only the empty-confirmation message.
            if (campoSenha.length() == 0 && isCampoMarcado(campoSenha)) {
                temErro = true;
                valida = false;
                if (!mensagemErro.equalsIgnoreCase("")) {
                    mensagemErro = mensagemErro + "\n";
                }
                mensagemErro = mensagemErro + getString(R.string.senha_vazio);
            }

            // VALIDA CONFIRMAR SENHA
            if (campoConfirmaSenha.length() == 0
                    && isCampoMarcado(campoConfirmaSenha)) {
                temErro = true;
                valida = false;
                if (!mensagemErro.equalsIgnoreCase("")) {
                    mensagemErro = mensagemErro + "\n";
                }
                mensagemErro = mensagemErro
                        + getString(R.string.confirmacao_senha_nova_vazia);
            }

            // VALIDA SENHAS IGUAIS
            if (!campoSenha.getText().toString()
                    .equals(campoConfirmaSenha.getText().toString()) && valida) {
                temErro = true;
                if (!mensagemErro.equalsIgnoreCase("")) {
                    mensagemErro = mensagemErro + "\n";
                }
                mensagemErro = mensagemErro
                        + getString(R.string.senhas_nao_conferem);
            }
        }

        return temErro;
    }

    /**
     * Dismisses only a dialog that is still showing; callers must make sure progressDialog is not
     * null, as onDestroy does.
     */
    private void fecharProgresso() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void ocultarErros() {
        layoutErros.setVisibility(View.GONE);
    }

    /**
     * Maps the spinner text to "F" or "M" by comparing it case-insensitively with the localized
     * labels; every other entry sends an empty string.
     */
    private String getSexoSelecionado() {
        getString(R.string.cadastro_sexo);
        String sexo = "";

        if (spinnerSexo.getSelectedItem().toString()
                .equalsIgnoreCase(getString(R.string.cadastro_feminino))) {
            sexo = "F";
        } else if (spinnerSexo.getSelectedItem().toString()
                .equalsIgnoreCase(getString(R.string.cadastro_masculino))) {
            sexo = "M";
        }
        return sexo;

    }

    /**
     * The priority is Facebook, then NTK, Mobilicidade and Nepos, with "email" as the default.
     * cadastrar picks credentials in the same order, so the logged origin matches what is sent.
     */
    private String getOrigemCadastro() {
        String origem = "email";
        if (!idFacebook.equalsIgnoreCase("")) {
            origem = "facebook";
        } else if (origemNtk) {
            origem = "ntk";
        } else if (origemMobilcidade) {
            origem = "mobilicidade";
        } else if (origemNepos) {
            origem = "nepos";
        }
        return origem;
    }

    private void abrirTermoDeUso() {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_conta_shopping)));
        getAnalytics().logEvent("exibir_termos", bundle);

        // The class launched is taken from the instance that the app services return for
        // TermoDeUsoRalratroPlazaActivity, so a subclass registered there is opened instead.
        Intent intentTermo = new Intent(
                this.getApplicationContext(),
                RalratroPlazaApplication.getAppServices()
                        .createActivity(TermoDeUsoRalratroPlazaActivity.class).getClass());
        intentTermo.putExtra("VERTERMO", true);
        startActivity(intentTermo);
    }

    /**
     * Called when the server error body mentions "senha", so the user must type both passwords
     * again.
     */
    private void limparSenhas() {
        campoSenha.setText("");
        campoConfirmaSenha.setText("");
    }

    /**
     * Upper bound for a birth date: today's day and month, 18 years back, with the current time of
     * day. Calendar is lenient by default, so a day that does not exist in that year rolls forward
     * into the next month.
     */
    @Override
    public Date getMaxDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR) - 18,
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    /**
     * Earliest allowed birth date.
     */
    @Override
    public Date getMinDate() {
        Calendar calendar = Calendar.getInstance();
        // Only the year, month and day are set, so the current time of day carries over into this
        // bound.
        calendar.set(1900, Calendar.JANUARY, 1);
        return calendar.getTime();

    }

    /**
     * Returns null when the date is acceptable, otherwise a message. A date that fails to parse or
     * falls before getMinDate is invalid, and one after getMaxDate means the user is under 18.
     */
    private String validarDataNascimento() {
        Date dataNascimento = DateFormatter.parseWithPattern(
                campoNascimento.getText().toString(), "dd/MM/yyyy");
        if (dataNascimento == null) {
            return getString(R.string.data_nascimento_invalida);
        }

        if (getMinDate().after(dataNascimento)) {
            return getString(R.string.data_nascimento_invalida);
        } else if (getMaxDate().before(dataNascimento)) {
            return getString(R.string.data_nascimento_menor_dezoito);
        }

        return null;
    }

    private void exibirErros(String mensagem) {
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Scrolls to the top before the error panel is shown and its text set; a short snackbar
        // repeats a generic invalid-fields notice.
        scrollView.smoothScrollTo(0, 0);

        layoutErros.setVisibility(View.VISIBLE);
        textoErros.setText(mensagem);
        Snackbar.make(findViewById(R.id.cadastro_conta_layout),R.string.campos_cadastro_invalidos,Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Takes a View so it can be used as a click handler. It logs the start event with the sign-up
     * origin before validation, so attempts that fail validation are counted too.
     */
    public void cadastrar(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getOrigemCadastro()));
        getAnalytics().logEvent("cadastrar_conta_iniciado", bundle);

        if (validarCampos()) {
            exibirErros(mensagemErro);
        } else {
            ocultarErros();
            // The dialog cannot be cancelled, so it stays until a connection callback or onDestroy
            // closes it.
            progressDialog = ProgressDialog.show(this, null,
                    getString(R.string.cadastrando), true);
            progressDialog.setCancelable(false);
            // This activity is both the context and the listener, so the result arrives in
            // conexaoRetornouComSucesso or conexaoRetornouComErro; any stored account cookie is
            // sent with the request.
            conexao = new CreateClientRequest(this, this,
                    AccountStorage.getAccountCookie(this));
            conexao.setCpf(campoCpf.getText().toString());
            conexao.setName(campoNome.getText().toString());
            conexao.setEmail(campoEmail.getText().toString());
            conexao.setGender(getSexoSelecionado());
            conexao.setBirthDate(campoNascimento.getText().toString());
            conexao.setToken(RalratroPlazaApplication.getGcmToken(this));
            // DDD, phone and ZIP are sent only when configurarCampos or the layout made them
            // visible; hidden fields are left out of the request.
            if (campoDdd.getVisibility() == View.VISIBLE) {
                conexao.setDdd(campoDdd.getText().toString());
            }
            if (campoTelefone.getVisibility() == View.VISIBLE) {
                conexao.setPhone(campoTelefone.getText().toString());
            }
            if (campoCep.getVisibility() == View.VISIBLE) {
                conexao.setZipCode(campoCep.getText().toString());
            }

            // Only one credential set is attached, picked in the same priority as
            // getOrigemCadastro; the password is sent only for a plain email sign-up.
            if (!idFacebook.equalsIgnoreCase("")) {
                conexao.setFacebookId(idFacebook);
            } else if (origemNtk) {
                conexao.setNtkKey(usuario.getChaveNtk());
                conexao.setNtkToken(usuario.getTokenNtk());
                conexao.setNtkCode(usuario.getCodigoNtk());
            } else if (origemMobilcidade) {
                conexao.setMobilicityCode(usuario.getCodigoMobilicidade());
                conexao.setMobilicityToken(usuario.getTokenMobilicidade());
                conexao.setMobilicityRefreshToken(usuario.getRefreshToken());
            } else if (origemNepos) {
                conexao.setNeposCode(usuario.getCodigoNepos());
                conexao.setNeposToken(usuario.getTokenNepos());
                conexao.setNeposKey(usuario.getChaveNepos());
            } else {

                conexao.setPassword(campoSenha.getText().toString());
            }
            conexao.setEmail(campoEmail.getText().toString());
            conexao.start();
        }
    }

    /**
     * On success the server's Cliente and session cookie are stored locally, then the screen
     * closes with RESULT_OK so the caller knows an account now exists.
     */
    @Override
    public void conexaoRetornouComSucesso(HttpTask tarefa) {
        fecharProgresso();
        Bundle bundle = new Bundle();
        bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
        getAnalytics().logEvent("cadastrar_conta_concluido", bundle);

        // This local variable hides the usuario field; the field from onCreate is not updated.
        Cliente usuario = (Cliente) tarefa.getResult();
        AccountStorage.saveAccountCookie(this, tarefa.getCookie());
        usuario.salvar(this);
        Toast.makeText(this, R.string.cadastrado_com_sucesso,
                Toast.LENGTH_SHORT).show();
        IntentHelper.hideKeyboard(this);
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Logs the failed outcome, then chooses one way to tell the user. The error codes are checked
     * before the message, so codes -409 and -423 always get their own alert, whatever the message
     * says.
     */
    @Override
    public void conexaoRetornouComErro(HttpTask tarefa) {
        fecharProgresso();
        Bundle bundle = new Bundle();
        bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
        getAnalytics().logEvent("cadastrar_conta_concluido", bundle);

        // Clearing happens before the message is chosen, so the password fields are empty
        // whichever way the error is then shown.
        if (tarefa.getErrorBody().contains("senha")) {
            limparSenhas();
        }
        if (tarefa.getException().getErrorCode() == -409) {
            mostrarAlerta(getString(R.string.erro_nao_foi_possivel_criar_conta));
        } else if (tarefa.getException().getErrorCode() == -423) {
            mostrarAlerta(getString(R.string.erro_conta_ja_cadastrada));
        } else if (tarefa.getException().getErrorMessage().equalsIgnoreCase("")) {
            // An empty server message falls back to a generic connection-error snackbar.
            Snackbar.make(findViewById(R.id.cadastro_conta_layout),R.string.erro_conexao_conta,Snackbar.LENGTH_SHORT).show();
        } else {
            // Any other server message goes to the same error panel used by local validation.
            exibirErros(tarefa.getException().getErrorMessage());
        }
    }

    /**
     * The extras must be read before inicializarTela, because the prefill branch and the password
     * hiding depend on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getIntent() != null) {
                idFacebook = getIntent().getStringExtra(EXTRA_FACEBOOK);
                origemNtk = getIntent().getBooleanExtra(EXTRA_NTK, false);
                origemMobilcidade = getIntent().getBooleanExtra(EXTRA_MOBILCIDADE, false);
                origemNepos = getIntent().getBooleanExtra(EXTRA_NEPOS, false);
            }
            if (idFacebook == null) {
                idFacebook = "";
            }
        } catch (Exception ex) {
            // Any exception while reading the extras leaves the Facebook id empty; flags read
            // before the failure keep their values.
            idFacebook = "";
        }

        usuario = new Cliente(this);
        inicializarTela();
    }

    /**
     * Cancels a pending request and drops it, so no callback tries to update a destroyed screen,
     * and dismisses the dialog so it does not outlive the window.
     */
    @Override
    protected void onDestroy() {
        if (conexao != null) {
            conexao.cancelRequest();
            conexao = null;
        }
        if (progressDialog != null) {
            fecharProgresso();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.setCurrentScreen(this,getString(R.string.ga_cadastro_conta));

    }

    /**
     * Gives the picker its starting date: today when the field is empty, otherwise the field
     * parsed as dd/MM/yyyy. A malformed value throws ParseException to the caller.
     */
    @Override
    public Calendar getCurrentCalendar() throws ParseException {
        calendario = Calendar.getInstance();
        if (!campoNascimento.getText().toString().equalsIgnoreCase("")) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            calendario.setTime(sdf.parse(campoNascimento.getText().toString()));
        }
        return calendario;
    }

    /**
     * Only a Boolean tag counts: views with no tag, or a tag of another type, are treated as not
     * required.
     */
    private boolean isCampoMarcado(View campo) {
        boolean ismarcado = false;
        if (campo.getTag() != null && campo.getTag() instanceof Boolean) {
            ismarcado = (Boolean) campo.getTag();
        }
        return ismarcado;
    }

    /**
     * Rejects a picked date later than getMaxDate (under 18) with a snackbar. Dates before
     * getMinDate pass here and are caught by validarDataNascimento on submit.
     */
    @Override
    public boolean isDateAllowed(String dataSelecionada) {
        SimpleDateFormat formatoBarra = new SimpleDateFormat("dd/MM/yyyy");
        Date dataNascimento = null;
        try {
            dataNascimento = formatoBarra.parse(dataSelecionada);
        } catch (ParseException e) {
            Log.e(LOG_TAG, "Erro na convers\u00e3o de data.", e);
        }

        if (getMaxDate().before(dataNascimento)) {
            Snackbar.make(findViewById(R.id.cadastro_conta_layout), R.string.data_nascimento_menor_dezoito, Snackbar.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Stores the picked text as is; it is checked again by validarDataNascimento when the user
     * registers.
     */
    @Override
    public void setDate(String dataSelecionada) {
        campoNascimento.setText(dataSelecionada);
    }

    private void mostrarAlerta(String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(mensagem);
        // The neutral button has an empty listener; AlertDialog closes itself after any button
        // click, so OK only dismisses the alert.
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.create().show();
    }
}
