/*
 * Lets a signed-in customer view and edit their account profile. On creation it binds the form,
 * shows only the fields listed in a resource array and tags the required ones, then fetches the
 * profile with the stored account cookie and fills the form from the result. Saving first
 * validates the form locally and joins every problem into one message shown in a panel at the top.
 * Only when nothing fails does it send an update request with the same cookie. Both requests
 * report back through the ConnectionListener callbacks, which close the progress dialog and then
 * refill the form, finish with a result or show the error. The birth date limits are the DateRange
 * methods implemented here, which local validation also calls.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.componente.TextMasks;
import br.com.ralratro.mobitsplaza.conexao.ClientProfileRequest;
import br.com.ralratro.mobitsplaza.conexao.ClienteUpdateRequest;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.AccountStorage;
import br.com.ralratro.mobitsplaza.support.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.support.DateFormatter;
import br.com.ralratro.mobitsplaza.support.DateRange;
import br.com.ralratro.mobitsplaza.support.StringUtils;

import com.google.android.material.snackbar.Snackbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EditarContaActivity extends BaseActivity implements ConnectionListener, DateRange {

    /**
     * Profile last returned by the server, or rebuilt from Cliente(this) in onActivityResult.
     * preencherCampos reads it, so it must be set before that call.
     */
    protected Cliente conta;

    /**
     * Error panel. ocultarErros hides it before each save attempt, and mostrarErros shows it with
     * erroTexto holding the joined messages.
     */
    private LinearLayout erroLayout;
    private TextView erroTexto;

    /**
     * Position 0 of both spinners counts as "nothing chosen": validarCampos flags it and obterUf
     * turns it into an empty string.
     */
    private Spinner sexoSpinner;
    private Spinner ufSpinner;

    protected EditText nome;
    protected EditText cpf;
    protected EditText nascimento;
    protected EditText email;
    protected EditText telefone;
    protected EditText ddd;
    protected EditText endereco;
    protected EditText logradouro;
    protected EditText complemento;
    protected EditText bairro;
    protected EditText cidade;
    protected EditText cep;
    protected EditText numero;
    protected EditText rg;
    /**
     * Filled by validarCampos as a side effect and read by onClickSalvar right after. It is reset
     * to empty at the start of every validation.
     */
    private String mensagemErros;

    /**
     * Created by carregarConta during onCreate and replaced by salvar. fecharProgresso and
     * onDestroy assume it has been set.
     */
    protected ProgressDialog progressDialog;
    /**
     * Holds the calendar last built by getCurrentCalendar.
     */
    protected Calendar calendario;

    /**
     * Kept so onDestroy can cancel a request that is still referenced when the screen closes.
     */
    private ClientProfileRequest buscarConta;
    private ClienteUpdateRequest salvarConta;


    // Shows the configured fields and tags the required ones with Boolean.TRUE
    private void configurarCamposVisiveis() {

        // getResourceId falls back to 0 for an entry that is not a resource, and the loop below
        // skips that entry via campoid > 0.
        TypedArray camposVisiveisResourceid = getResources().obtainTypedArray(R.array.conta_edicao_campos_visiveis);
        TypedArray camposObrigatorios = getResources().obtainTypedArray(R.array.conta_edicao_campos_obrigatorios);

        // With more required ids than visible ones, the configuration is rejected as a whole.
        // Nothing is shown or tagged, so every field keeps its layout visibility and counts as
        // optional, though sex is still checked.
        if(camposObrigatorios.length() > camposVisiveisResourceid.length()){
            Log.e("EditarContaActivity","Número de campos obrigatorios está maior do que os número de campos visíveis. Verifique as configurações realizadas");
            camposVisiveisResourceid.recycle();
            camposObrigatorios.recycle();
            return;
        }

        for(int position = 0; position < camposVisiveisResourceid.length(); position++){
            int campoid = camposVisiveisResourceid.getResourceId(position, 0);
            View campoView = findViewById(campoid);

            // Ids that are not found in this layout are skipped without error.
            if(campoView != null && campoid > 0){
                campoView.setVisibility(View.VISIBLE);
                // Revealing any phone field also reveals the phone title and layout, so the group
                // appears once at least one of DDD or phone is configured.
                if (campoid == R.id.editar_conta_ddd || campoid == R.id.editar_conta_telefone){
                    View tituloTelefoneView = findViewById(R.id.editar_conta_titulo_telefone);
                    if(tituloTelefoneView != null){
                        tituloTelefoneView.setVisibility(View.VISIBLE);
                    }

                    View layoutTelefoneView = findViewById(R.id.editar_conta_layout_telefone);
                    if(layoutTelefoneView != null){
                        layoutTelefoneView.setVisibility(View.VISIBLE);
                    }

                } else if(campoid == R.id.editar_conta_logradouro
                        || campoid == R.id.editar_conta_bairro
                        || campoid == R.id.editar_conta_numero
                        || campoid == R.id.editar_conta_endereco
                        || campoid == R.id.editar_conta_cep
                        || campoid == R.id.editar_conta_cidade
                        || campoid == R.id.editar_conta_uf
                        || campoid == R.id.editar_conta_complemento){

                    // Any single address field reveals the address title together with the
                    // logradouro, numero and UF layouts.
                    View titulo = findViewById(R.id.editar_conta_titulo_endereco);
                    if(titulo != null){
                        titulo.setVisibility(View.VISIBLE);
                    }

                    View layoutLogradouroView = findViewById(R.id.editar_conta_layout_logradouro);
                    if(layoutLogradouroView != null){
                        layoutLogradouroView.setVisibility(View.VISIBLE);
                    }

                    View layoutNumeroView = findViewById(R.id.editar_conta_layout_numero);
                    if(layoutNumeroView != null){
                        layoutNumeroView.setVisibility(View.VISIBLE);
                    }

                    View layoutUfView = findViewById(R.id.editar_conta_layout_uf);
                    if(layoutUfView != null){
                        layoutUfView.setVisibility(View.VISIBLE);
                    }

                }

                // Only visible fields can become required. A required id missing from the visible
                // list is never tagged, and isCampoObrigatorio then reports it as optional.
                for(int qPosition = 0; qPosition < camposObrigatorios.length(); qPosition++){
                    int obrigatorioid= camposObrigatorios.getResourceId(qPosition, 0);
                    if(obrigatorioid > 0 && obrigatorioid == campoid){
                        // Autoboxed to Boolean.TRUE, which is the type isCampoObrigatorio checks
                        // for.
                        campoView.setTag(true);
                        break;
                    }
                }
            }
        }

        // Both arrays are recycled on this path and on the early return above.
        camposVisiveisResourceid.recycle();
        camposObrigatorios.recycle();
    }

    /**
     * Returns true when at least one check fails, the opposite of "valid". Each failure appends
     * its message to mensagemErros, so all problems are listed at once rather than stopping at the
     * first. Empty-field checks apply only to fields tagged required by configurarCamposVisiveis.
     * The sex choice and the birth date range are checked whatever the tags say.
     */
    private boolean validarCampos(){
        boolean temErros = false;
        mensagemErros = "";

        // An empty required CPF reports "empty". Any other value, including an empty optional one,
        // goes to StringUtils.isValidCpf.
        if(cpf.length() == 0 && isCampoObrigatorio(cpf)){
            mensagemErros = getString(R.string.cpf_vazio);
            temErros = true;
        } else if (!StringUtils.isValidCpf(cpf.getText().toString())){
            mensagemErros = getString(R.string.cpf_invalido);
            temErros = true;
        }

        if (nome.length() == 0 && isCampoObrigatorio(nome)){
            // The newline is added only when an earlier message exists, so the text never starts
            // with a blank line. For example, an invalid CPF plus an empty required name gives
            // "cpf message\nname message".
            if(!mensagemErros.equalsIgnoreCase("")){
                mensagemErros += "\n";
            }
            temErros = true;
            mensagemErros += getString(R.string.nome_vazio);
        }

        // Sex is required regardless of tags: position 0 always fails.
        if(sexoSpinner.getSelectedItemPosition() == 0){
            if(!mensagemErros.equalsIgnoreCase("")){
                mensagemErros += "\n";
            }
            temErros = true;
            mensagemErros += getString(R.string.sexo_vazio);
        }

        if(email.length() == 0 && isCampoObrigatorio(email)){
            if(!mensagemErros.equalsIgnoreCase("")){
                mensagemErros += "\n";
            }
            temErros = true;
            mensagemErros += getString(R.string.email_vazio);
        }

        if(nascimento.length() == 0 && isCampoObrigatorio(nascimento)){
            if(!mensagemErros.equalsIgnoreCase("")){
                mensagemErros += "\n";
            }
            temErros = true;
            mensagemErros += getString(R.string.nascimento_vazio);
        }

        // Runs even when the field is optional, so an empty birth date is judged by
        // validarNascimento as well as by the required check above.
        String erroNascimento = validarNascimento();

        if(erroNascimento != null){
            if(!mensagemErros.equalsIgnoreCase("")){
                mensagemErros += "\n";
            }
            temErros = true;
            mensagemErros += erroNascimento;
        }

        if(ddd.length() == 0 && isCampoObrigatorio(ddd)){
            if(!mensagemErros.equalsIgnoreCase("")){
                mensagemErros += "\n";
            }
            temErros = true;
            mensagemErros += getString(R.string.ddd_vazio);
        }

        if(telefone.length() == 0 && isCampoObrigatorio(telefone)){
            if(!mensagemErros.equalsIgnoreCase("")){
                mensagemErros += "\n";
            }
            temErros = true;
            mensagemErros += getString(R.string.telefone_vazio);
        }

        if(logradouro.length() == 0 && isCampoObrigatorio(logradouro)){
            if(!mensagemErros.equalsIgnoreCase("")){
                mensagemErros += "\n";
            }
            temErros = true;
            mensagemErros += getString(R.string.logradouro_vazio);
        }

        if(endereco.length() == 0 && isCampoObrigatorio(endereco)){
            if(!mensagemErros.equalsIgnoreCase("")){
                mensagemErros += "\n";
            }
            temErros = true;
            mensagemErros += getString(R.string.endereco_vazio);
        }

        if(numero.length() == 0 && isCampoObrigatorio(numero)){
            if(!mensagemErros.equalsIgnoreCase("")){
                mensagemErros += "\n";
            }
            temErros = true;
            mensagemErros += getString(R.string.numero_vazio);
        }

        if(bairro.length() == 0 && isCampoObrigatorio(bairro)){
            if(!mensagemErros.equalsIgnoreCase("")){
                mensagemErros += "\n";
            }
            temErros = true;
            mensagemErros += getString(R.string.bairro_vazio);
        }

        if(cidade.length() == 0 && isCampoObrigatorio(cidade)){
            if(!mensagemErros.equalsIgnoreCase("")){
                mensagemErros += "\n";
            }
            temErros = true;
            mensagemErros += getString(R.string.cidade_vazio);
        }

        if(complemento.length() == 0 && isCampoObrigatorio(complemento)){
            if(!mensagemErros.equalsIgnoreCase("")){
                mensagemErros += "\n";
            }
            temErros = true;
            mensagemErros += getString(R.string.complemento_vazio);
        }

        if(cep.length() == 0 && isCampoObrigatorio(cep)){
            if(!mensagemErros.equalsIgnoreCase("")){
                mensagemErros += "\n";
            }
            temErros = true;
            mensagemErros += getString(R.string.cep_vazio);
        }

        // The UF spinner gets its required flag from the same tag mechanism as the text fields.
        if(ufSpinner.getSelectedItemPosition() == 0 && isCampoObrigatorio(ufSpinner)){
            if(!mensagemErros.equalsIgnoreCase("")){
                mensagemErros += "\n";
            }
            temErros = true;
            mensagemErros += getString(R.string.estado_vazio);
        }

        return temErros;
    }

    /**
     * Needs progressDialog to be non-null. onCreate sets it through carregarConta before any
     * request can answer.
     */
    private void fecharProgresso() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void ocultarErros() {
        erroLayout.setVisibility(View.GONE);
    }

    /**
     * Maps the spinner label to the code sent to the server: "F", "M", or an empty string for
     * prefer-not-to-say. Matching is case-insensitive on the label text, so the entries of
     * R.array.sexo must use the same strings as these resources.
     */
    private String obterSexo() {
        String value = String.valueOf(R.string.cadastro_sexo);

        if (sexoSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.cadastro_feminino))) {
            value = "F";
        } else if (sexoSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.cadastro_prefiro_nao_informar))) {
            value = "";
        } else if (sexoSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.cadastro_masculino))) {
            value = "M";
        }

        return value;

    }

    private void carregarConta() {
        // Indeterminate dialog. Cancelling it closes the screen rather than leaving an unfilled
        // form.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.aguarde), true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });

        // The stored account cookie goes with the fetch. The outcome arrives in
        // conexaoRetornouComSucesso or conexaoRetornouComErro.
        buscarConta = new ClientProfileRequest(this, AccountStorage.getAccountCookie(this));
        buscarConta.start();
    }

    /**
     * Called only from the typed-entry branch in onCreate, to warn as soon as the user submits or
     * leaves the field. It does not block saving; validarCampos repeats the check.
     */
    private void exibirErroNascimento() {
        String mensagem = validarNascimento();

        if (mensagem != null) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.editar_conta_layout), mensagem, Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    /**
     * Returns null when valid, else the message to show. The allowed range is getMinDate() up to
     * getMaxDate(), with the text in dd/MM/yyyy.
     */
    private String validarNascimento() {
        // Uses the same dd/MM/yyyy pattern as the input mask and getCurrentCalendar.
        Date novo = DateFormatter.parseWithPattern(nascimento.getText().toString(), "dd/MM/yyyy");
        if(novo == null){
            return getString(R.string.data_nascimento_invalida);
        }

        // A date before getMinDate gives the generic invalid message, and one after getMaxDate
        // gives the under-eighteen message. Both bounds keep the current time of day while the
        // parsed date sits at midnight, so a birth date exactly eighteen years ago today passes.
        if(getMinDate().after(novo)){
            return getString(R.string.data_nascimento_invalida);
        }

        if (getMaxDate().before(novo)) {
            return getString(R.string.data_nascimento_menor_dezoito);
        }

        return null;
    }

    /**
     * Position 0 is the placeholder entry and is sent as an empty state.
     */
    protected String obterUf(){
        String ufVlr = ufSpinner.getSelectedItem().toString();
        if(ufSpinner.getSelectedItemPosition() == 0) {
            ufVlr = "";
        }
        return ufVlr;
    }

    protected void salvar() {
        // Unlike the loading dialog, this one cannot be cancelled, so it stays up during the
        // update. It is closed by the connection callbacks or by onDestroy.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.salvando), true);
        progressDialog.setCancelable(false);

        salvarConta = new ClienteUpdateRequest(this, this, AccountStorage.getAccountCookie(this));
        salvarConta.setSexo(obterSexo());
        salvarConta.setNome(nome.getText().toString());
        salvarConta.setCpf(cpf.getText().toString());
        salvarConta.setRg(rg.getText().toString());
        salvarConta.setEmail(email.getText().toString());
        // The endereco field carries the server's logradouro, and the logradouro field carries its
        // tipo de logradouro. preencherCampos uses the same crossed mapping, so change both
        // together.
        salvarConta.setLogradouro(endereco.getText().toString());
        salvarConta.setTipoLogradouro(logradouro.getText().toString());
        salvarConta.setNumero(numero.getText().toString());
        salvarConta.setComplemento(complemento.getText().toString());
        salvarConta.setBairro(bairro.getText().toString());
        salvarConta.setCidade(cidade.getText().toString());
        salvarConta.setEstado(obterUf());
        salvarConta.setCep(cep.getText().toString());
        salvarConta.setTelefone(telefone.getText().toString());
        salvarConta.setDdd(ddd.getText().toString());
        salvarConta.setDataNascimento(nascimento.getText().toString());
        salvarConta.start();

    }

    protected void abrirDatePicker() {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Needs conta to be non-null. It is called after a successful profile fetch and from
     * onActivityResult.
     */
    protected void preencherCampos() {
        nome.setText(conta.getNome());
        cpf.setText(conta.getCpf());
        rg.setText(conta.getRg());
        nascimento.setText(conta.getDataNascimento());
        email.setText(conta.getEmail());
        telefone.setText(conta.getTelefone());
        ddd.setText(conta.getDdd());
        logradouro.setText(conta.getTipoLogradouro());
        endereco.setText(conta.getLogradouro());
        complemento.setText(conta.getComplemento());
        bairro.setText(conta.getBairro());
        cidade.setText(conta.getCidade());
        cep.setText(conta.getCep());
        numero.setText(conta.getNumero());

        if (conta.getSexo().equals(R.string.cadastro_feminino)) {
            sexoSpinner.setSelection(1);
        } else if (conta.getSexo().equals(R.string.cadastro_prefiro_nao_informar)) {
            sexoSpinner.setSelection(3);
        } else if (conta.getSexo().equals(R.string.cadastro_masculino)) {
            sexoSpinner.setSelection(2);
        } else {
            sexoSpinner.setSelection(0);
        }

        // There is no break, so when several entries match, the last one wins. When none matches,
        // the current selection stays.
        for(int position = 0; position < ufSpinner.getCount(); position++){
            if(ufSpinner.getItemAtPosition(position).toString().equals(conta.getEstado())){
                ufSpinner.setSelection(position);
            }
        }
    }

    @Override
    public void setDate(String sqlDate) {
        nascimento.setText(sqlDate);
    }

    @Override
    public void conexaoRetornouComErro(HttpTask tarefa) {
        fecharProgresso();
        // Error code -401 goes with the expired-session message. The cookie is cleared and
        // RESULT_FIRST_USER is set at once, while the screen stays open behind a non-cancelable
        // dialog until OK finishes it.
        if (tarefa.getException().getErrorCode() == -401) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.aviso);
            builder.setMessage(R.string.erro_sessao_expirada);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    finish();
                }
            });
            builder.setCancelable(false);
            builder.show();

            AccountStorage.clearAccountCookie(this);
            setResult(RESULT_FIRST_USER);
        } else if( tarefa.getException().getErrorCode() == -422){
            mostrarErros(tarefa.getException().getErrorMessage());
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.editar_conta_layout), R.string.erro_conexao_conta, Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask tarefa) {
        fecharProgresso();
        // Both requests report through this one callback, so the task type tells them apart.
        if (tarefa instanceof ClientProfileRequest) {
            conta = (Cliente) tarefa.getResult();
            // Saved locally before the form is filled.
            conta.salvar(this);
            preencherCampos();
        } else if (tarefa instanceof ClienteUpdateRequest) {
            conta = (Cliente)tarefa.getResult();
            conta.salvar(this);

            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncarFirebase(getString(R.string.ga_conta_shopping)));
            bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
            getAnalytics().logEvent("editar_conta_concluido", bundle);

            Toast.makeText(this, R.string.dados_alterados_sucesso, Toast.LENGTH_SHORT).show();

            // A fresh Cliente(this), created after conta.salvar(this) above, supplies the CPF
            // returned to the caller together with the stored cookie.
            Cliente anterior = new Cliente(this);
            Intent intent = new Intent();
            intent.putExtra("tokenUsuario", AccountStorage.getAccountCookie(this));
            intent.putExtra("cpfUsuario", anterior.getCpf());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public Date getMaxDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR) - 18, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    @Override
    public Date getMinDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(1900, Calendar.JANUARY, 1);
        return calendar.getTime();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with RESULT_OK refills the form. If no profile has arrived yet, a
        // Cliente is built from the context instead.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (conta == null) {
                    conta = new Cliente(this);
                }

                preencherCampos();
            }
        }
    }

    /**
     * Logs the start event before validating, so it is recorded even when validation fails. Old
     * errors are hidden first, so a stale panel is not left on screen while a valid form is being
     * saved.
     */
    public void onClickSalvar(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_conta_shopping)));
        getAnalytics().logEvent("editar_conta_iniciado", bundle);
        ocultarErros();

        if (validarCampos()) {
            mostrarErros(mensagemErros);
        } else {
            salvar();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editar_conta);

        erroLayout = (LinearLayout) findViewById(R.id.editar_conta_layout_erros);
        erroTexto = (TextView) findViewById(R.id.editar_conta_texto_erros);

        // An "erros" extra lets the caller open this screen with messages already shown.
        if (getIntent() != null){
            String erros = getIntent().getStringExtra("erros");

            if(erros != null){
                mostrarErros(erros);
            }
        }

        nome = (EditText) findViewById(R.id.editar_conta_nome);
        cpf = (EditText) findViewById(R.id.editar_conta_cpf);
        rg= (EditText) findViewById(R.id.editar_conta_rg);
        nascimento = (EditText) findViewById(R.id.editar_conta_nascimento);
        email = (EditText) findViewById(R.id.editar_conta_email);
        telefone = (EditText) findViewById(R.id.editar_conta_telefone);
        ddd = (EditText) findViewById(R.id.editar_conta_ddd);
        endereco= (EditText) findViewById(R.id.editar_conta_endereco);
        logradouro= (EditText) findViewById(R.id.editar_conta_logradouro);
        complemento= (EditText) findViewById(R.id.editar_conta_complemento);
        bairro= (EditText) findViewById(R.id.editar_conta_bairro);
        cidade= (EditText) findViewById(R.id.editar_conta_cidade);
        cep= (EditText) findViewById(R.id.editar_conta_cep);
        numero= (EditText) findViewById(R.id.editar_conta_numero);


        sexoSpinner = (Spinner) findViewById(R.id.editar_conta_sexo);
        // The first entry of each string array is treated by the rest of the class as "no choice".
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.sexo));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sexoSpinner.setAdapter(adapter);

        ufSpinner = (Spinner) findViewById(R.id.editar_conta_uf);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.estados));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ufSpinner.setAdapter(adapter);

        // From Honeycomb on, the field cannot be typed into: a tap hides the keyboard and opens
        // the date picker. Older versions type the date through a ##/##/#### mask and warn on
        // submit or focus loss.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            nascimento.setCursorVisible(false);
            nascimento.setFocusable(false);
            nascimento.setClickable(true);
            nascimento.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(v.getWindowToken(), 0);
                    abrirDatePicker();
                }
            });
        } else {
            nascimento.addTextChangedListener(TextMasks.maskTextWatcher("##/##/####", nascimento));
            nascimento.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
                            || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
                        // The action is ignored when Shift is held. Returning true marks the
                        // action as handled, so the editor's default handling does not also run.
                        if (event == null || !event.isShiftPressed()) {
                            exibirErroNascimento();
                            return true;
                        }
                    }
                    return false;
                }
            });

            nascimento.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        exibirErroNascimento();
                    }
                }
            });
        }

        // carregarConta also creates progressDialog, which fecharProgresso and onDestroy depend
        // on.
        configurarCamposVisiveis();
        carregarConta();
    }

    @Override
    protected void onDestroy() {
        // Cancels whichever requests are still referenced and drops them, then closes the dialog
        // before the activity is torn down.
        if (salvarConta != null) {
            salvarConta.cancelRequest();
            salvarConta = null;
        }

        if (buscarConta != null) {
            buscarConta.cancelRequest();
            buscarConta = null;
        }

        fecharProgresso();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.setCurrentScreen(this, getString(R.string.ga_edicao_de_perfil_conta));
    }

    @Override
    public Calendar getCurrentCalendar() throws ParseException {
        calendario = Calendar.getInstance();
        if(!nascimento.getText().toString().equalsIgnoreCase("")){
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            calendario.setTime(simpleDateFormat.parse(nascimento.getText().toString()));
        }

        return calendario;
    }

    @Override
    public boolean isDateAllowed(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date novo = null;
        try {
            novo = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            Log.e("EditarContaActivity", "Erro na conversão de data.", e);
        }

        if (getMaxDate().before(novo)) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.editar_conta_layout), R.string.data_nascimento_menor_dezoito, Snackbar.LENGTH_SHORT);
            snackbar.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Scrolls to the top both before and after setting the text, so the panel at the top of the
     * form comes into view along with the Snackbar.
     */
    private void mostrarErros(String erros) {
        ((ScrollView)findViewById(R.id.scrollView)).smoothScrollTo(0,0);
        erroLayout.setVisibility(View.VISIBLE);
        erroTexto.setText(erros);
        ((ScrollView)findViewById(R.id.scrollView)).smoothScrollTo(0,0);

        Snackbar snackbar = Snackbar.make(findViewById(R.id.editar_conta_layout), R.string.erro_alterar_dados, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    /**
     * Only a Boolean tag counts. Untagged views, or views tagged with anything else, are treated
     * as optional.
     */
    private boolean isCampoObrigatorio(View view){
        boolean isObrigatorio = false;

        if(view.getTag() != null && view.getTag() instanceof Boolean){
            isObrigatorio = (Boolean)view.getTag();
        }

        return isObrigatorio;
    }
}
