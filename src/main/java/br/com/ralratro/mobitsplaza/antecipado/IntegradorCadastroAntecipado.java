/*
 * Runs an early-registration request for the signed-in account, or sends the user to account
 * registration first. iniciar checks for a stored account cookie. With one, it shows a loading
 * dialog and starts a ClienteRequest with the cookie and the subclass URL. Without one, it opens
 * the registration screen for result, and onActivityResult resumes the request on success. The
 * success callback saves the returned Cliente and builds the parameter map (user, phones, emails,
 * addresses, support contact); the error callback shows a dialog. The host activity must forward
 * onActivityResult and onDestroy to this object.
 */
package br.com.ralratro.mobitsplaza.antecipado;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.BaseActivity;
import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.conexao.ClienteRequest;
import br.com.ralratro.mobitsplaza.conexao.ConnectionListener;
import br.com.ralratro.mobitsplaza.conexao.HttpTask;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.support.AccountStorage;

import com.google.android.material.snackbar.Snackbar;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class IntegradorCadastroAntecipado implements ConnectionListener {

    /**
     * Choice codes for the factory below; any value other than ANTECIPADO_FIDELIDADE, including
     * ANTECIPADO_PROMOCAO, yields the promotion variant.
     */
    public static final int ANTECIPADO_PROMOCAO = 1;
    public static final int ANTECIPADO_FIDELIDADE = 2;

    private static final String TAG = "IntegradorCadastroAntec";
    protected final BaseActivity activity;
    /**
     * Loading dialog of the current request; null until the first request starts, and replaced
     * each time one starts.
     */
    private ProgressDialog carregando;
    /**
     * Request in flight, kept so onDestroy can cancel it; null until iniciarAntecipado runs.
     */
    private ClienteRequest conexao;

    protected IntegradorCadastroAntecipado(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing while no dialog has been created yet; called from both callbacks and from
     * onDestroy.
     */
    private void esconderCarregando() {
        if (carregando != null) {
            carregando.dismiss();
        }
    }

    private void exibirCarregando() {
        // Indeterminate, untitled dialog showing the loading string, tied to the host activity.
        carregando = ProgressDialog.show(activity, null, activity.getString(R.string.carregando), true);
        carregando.show();
    }

    /**
     * Unknown codes fall back to the promotion variant instead of failing.
     */
    public static IntegradorCadastroAntecipado getIntegradorCadastroAntecipado(BaseActivity activity, int escolha) {
        if (escolha == ANTECIPADO_FIDELIDADE)
            return new IntegradorCadastroAntecipadoFidelidade(activity);
        else {
            return new IntegradorCadastroAntecipadoPromocao(activity);
        }
    }

    /**
     * The dialog is shown before the request starts, so it is already up when either callback
     * hides it.
     */
    private void iniciarAntecipado() {
        exibirCarregando();
        conexao = new ClienteRequest(this, AccountStorage.getAccountCookie(activity), getUrl(), System.currentTimeMillis());
        conexao.start();
    }

    private List<Map<String, Object>> listaAddresses(Cliente cliente) {
        List<Map<String, Object>> addresses = new ArrayList<>();
        Map<String, Object> addressMap;
        // An address entry is added only when city, neighbourhood, street type, street, number and
        // postal code are all non-empty; state and complement are sent as they are, and otherwise
        // the list is empty.
        if (!cliente.getCidade().isEmpty() &&
                !cliente.getBairro().isEmpty() &&
                !cliente.getTipoLogradouro().isEmpty() &&
                !cliente.getLogradouro().isEmpty() &&
                !cliente.getNumero().isEmpty() &&
                !cliente.getCep().isEmpty()) {
            addressMap = new HashMap<>();
            addressMap.put("zipCode", cliente.getCep());
            addressMap.put("country", "Brasil");
            addressMap.put("state", cliente.getEstado());
            addressMap.put("city", cliente.getCidade());
            addressMap.put("neighborhood", cliente.getBairro());
            // Street type and name are joined with a space, e.g. "Rua" and "Flores" give "Rua
            // Flores".
            addressMap.put("address", cliente.getTipoLogradouro() + " " + cliente.getLogradouro());
            addressMap.put("number", cliente.getNumero());
            addressMap.put("complement", cliente.getComplemento());
            addressMap.put("isOptIn", true);
            addresses.add(addressMap);
        }
        return addresses;
    }

    private List<Map<String, Object>> listaEmails(Cliente cliente) {
        List<Map<String, Object>> emails = new ArrayList<>();
        // Exactly one email entry is always returned, even when the email is empty.
        Map<String, Object> emailsMap = new HashMap<>();
        emailsMap.put("email", cliente.getEmail());
        emailsMap.put("isOptIn", true);
        emails.add(emailsMap);
        return emails;
    }

    private List<Map<String, Object>> listaTelefones(Cliente cliente) {
        List<Map<String, Object>> phones = new ArrayList<>();
        // Both area code and number are required; they are concatenated without a separator, e.g.
        // "21" and "999998888" give "21999998888".
        if (!cliente.getTelefone().isEmpty() && !cliente.getDdd().isEmpty()) {
            Map<String, Object> phoneMap = new HashMap<>();
            phoneMap.put("phoneNumber", cliente.getDdd() + cliente.getTelefone());
            phoneMap.put("isOptIn", true);
            phones.add(phoneMap);
        }
        return phones;
    }

    /**
     * Collects the subclass credentials, app name, fixed asset addresses, two colour resources
     * read through getString (which the suppression allows), the user map and the support-contact
     * map into one map.
     */
    @SuppressLint("ResourceType")
    private Map<String, Object> mapaParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", getAppId());
        params.put("secret", getAppSecret());
        params.put("appName", activity.getString(R.string.app_name));
        params.put("appLogo", "http://maven.prizor.com/assets/logo.svg");
        params.put("appBrand", "http://maven.prizor.com/assets/brand.svg");
        params.put("accentColor", activity.getString(R.color.cor_accent_prizor));
        params.put("accentForegroundColor", activity.getString(R.color.branco));
        params.put("user", mapaUser());
        params.put("sac", mapaSac());
        return params;
    }

    private Map<String, Object> mapaSac() {
        Map<String, Object> sac = new HashMap<>();
        sac.put("title", activity.getString(R.string.prizor_sac_title));
        sac.put("content", activity.getString(R.string.prizor_sac_content));
        sac.put("email", activity.getString(R.string.prizor_sac_email));
        sac.put("phone1", activity.getString(R.string.prizor_sac_phone_1));
        sac.put("phone1caption", activity.getString(R.string.prizor_sac_phone_1_caption));
        sac.put("phone2", activity.getString(R.string.prizor_sac_phone_2));
        sac.put("phone2caption", activity.getString(R.string.prizor_sac_phone_2_caption));
        return sac;
    }

    /**
     * Builds the user section from a Cliente created on the activity, converting gender, birth
     * date, phones, emails and addresses to the shapes the request map uses.
     */
    private Map<String, Object> mapaUser() {
        Map<String, Object> user = new HashMap<>();
        Cliente cliente = new Cliente(activity);
        user.put("name", cliente.getNome());
        user.put("documentNumber", cliente.getCpf());
        user.put("otherDocument", cliente.getRg());
        // getSexo holds a string resource id: male maps to 1, female to 2, prefer-not-to-say to an
        // empty string, and any other value to null.
        if (cliente.getSexo() == R.string.cadastro_masculino)
            user.put("gender", 1);
        else if (cliente.getSexo() == R.string.cadastro_feminino)
            user.put("gender", 2);
        else if (cliente.getSexo() == R.string.cadastro_prefiro_nao_informar)
            user.put("gender", "");
        else
            user.put("gender", null);
        // The birth date is read by fixed positions as dd?mm?yyyy, e.g. "25/12/1990" gives day 25,
        // month 12, year 1990; a shorter or non-numeric string makes parsing throw.
        String dataNascimento = cliente.getDataNascimento();
        user.put("day", Integer.parseInt(dataNascimento.substring(0, 2)));
        user.put("month", Integer.parseInt(dataNascimento.substring(3, 5)));
        user.put("year", Integer.parseInt(dataNascimento.substring(6, 10)));
        user.put("phones", listaTelefones(cliente));
        user.put("emails", listaEmails(cliente));
        user.put("addresses", listaAddresses(cliente));
        return user;
    }

    @Override
    public void conexaoRetornouComErro(HttpTask conexao) {
        esconderCarregando();
        // Error code -401 is the only case that later clears the stored cookie; the flag is
        // computed here so the button handler can capture it.
        boolean expirado = conexao.getException().getErrorCode() == -401;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.actionbar_aviso);
        builder.setMessage(conexao.getException().getErrorMessage());
        // The cookie is cleared only when the user taps OK, so the next iniciar call goes to the
        // registration screen instead of sending the request.
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            if (expirado) {
                AccountStorage.clearAccountCookie(activity);
            }
        });
        builder.create().show();
    }

    @Override
    public void conexaoRetornouComSucesso(HttpTask conexao) {
        esconderCarregando();
        // The result is cast to Cliente and saved before mapaParams runs, which reads user data
        // through a new Cliente built on the activity.
        Cliente cliente = (Cliente) conexao.getResult();
        cliente.salvar(activity);
        try {
            // Keeps the checked exceptions of the catch clause reachable for the compiler
            if (false) {
                throw (ClassNotFoundException) null;
            }
            if (false) {
                throw (NoSuchMethodException) null;
            }
            if (false) {
                throw (InvocationTargetException) null;
            }
            if (false) {
                throw (IllegalAccessException) null;
            }
            mapaParams();
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            // Any of these exceptions is logged and reported with a short snackbar on the
            // activity's content view.
            Log.e(TAG, "iniciarAntecipado: ", e);
            Snackbar.make(activity.findViewById(android.R.id.content), R.string.erro_conexao_inesperado, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Credentials and endpoint come from each subclass; getUrl is the path handed to
     * ClienteRequest.
     */
    protected abstract String getAppId();

    protected abstract String getAppSecret();

    protected abstract String getUrl();

    /**
     * Value sent as the "index_tela" extra when the registration screen must be shown first.
     */
    protected abstract int escolherFonte();

    /**
     * Without a stored cookie the request waits: registration opens for result with code 4000, and
     * onActivityResult resumes the flow.
     */
    public void iniciar() {
        if (AccountStorage.hasAccountCookie(activity)) {
            iniciarAntecipado();
        } else {
            // The intent targets the runtime class of the instance that the app services create
            // for CadastrarContaActivity, so a substituted subclass is the one launched.
            Intent intent = new Intent(activity.getApplicationContext(), RalratroPlazaApplication.getAppServices().createActivity(CadastrarContaActivity.class).getClass());
            intent.putExtra("index_tela", escolherFonte());
            activity.startActivityForResult(intent, 4000);
        }
    }

    /**
     * Only request 4000 with RESULT_OK restarts the request; a cancelled registration ends the
     * flow.
     */
    public void onActivityResult(int requestCode, int resultCode) {
        if (requestCode == 4000 && resultCode == Activity.RESULT_OK) {
            iniciarAntecipado();
        }
    }

    /**
     * Dismisses the dialog and cancels the request if one was started.
     */
    public void onDestroy() {
        esconderCarregando();
        if (conexao != null) {
            conexao.cancelRequest();
        }
    }
}
