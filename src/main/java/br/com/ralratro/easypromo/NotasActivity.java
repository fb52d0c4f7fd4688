/*
 * Shows a promotion's submitted receipts in a two-column grid and lets the user add new ones as a
 * camera photo or a scanned QR code. onCreate reads the promotion from the intent, builds the
 * grid, may open the camera or reader at once through restaurarEstado, and starts the list
 * request. The list request and both upload tasks report to the same onSuccess/onFailure pair. A
 * successful upload reloads the list, and an expired session opens sign-in and retries the same
 * step when it returns. Camera, reader, instructions, chooser and sign-in results all come back
 * through onActivityResult, keyed by the request codes below. modoEnvio carries a pending send
 * mode across recreation, and finalizarAoCancelar closes the screen when an add started from
 * outside is cancelled.
 */
package br.com.ralratro.easypromo;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.easypromo.adapter.NotaAdapter;
import br.com.ralratro.easypromo.conexao.ApiTask;
import br.com.ralratro.easypromo.conexao.ErroConexaoException;
import br.com.ralratro.easypromo.conexao.NotasPromoRequest;
import br.com.ralratro.easypromo.conexao.ReceiptImageUploadTask;
import br.com.ralratro.easypromo.conexao.ReceiptUrlUploadTask;
import br.com.ralratro.easypromo.model.Participation;
import br.com.ralratro.easypromo.model.PromoDetail;
import br.com.ralratro.easypromo.model.PromoInfo;
import br.com.ralratro.easypromo.model.UserData;
import br.com.ralratro.easypromo.util.BundleBuilder;
import br.com.ralratro.easypromo.util.RecyclerItemClickListener;
import br.com.ralratro.easypromo.util.ScreenTracker;
import br.com.ralratro.mobitsplaza.BarcodeActivity;
import br.com.ralratro.mobitsplaza.pairs.BarcodeResult;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;

/**
 * Request codes: 1 camera, 2 barcode reader, 3 sign-in after an expired session on the list load,
 * 4 sign-in after an expired session on a photo upload, 5 instructions, 6 send-type chooser,
 * 7 sign-in after an expired session on a QR code upload, 100 camera permission.
 */
@SuppressWarnings("ConstantConditions")
public class NotasActivity extends BaseActivity implements ApiTask.Listener {

  private RecyclerView recyclerView;
  private NotaAdapter adapter;
  private ProgressDialog progressDialog;
  /**
   * Read from the "promocao" intent extra in onCreate; nearly every method dereferences it without
   * a null check.
   */
  private Participation promocao;
  // 0 = nenhum, 1 = leitor de QR code, 2 = camera
  private int modoEnvio;
  /**
   * The same list object the adapter was built with, so later loads refill it in place instead of
   * replacing it.
   */
  private ArrayList<PromoDetail> notas;
  /**
   * True when the screen was opened with novaNota > 0; cleared by any upload result, so cancels
   * after that no longer close the screen.
   */
  private boolean finalizarAoCancelar;
  private ReceiptUrlUploadTask enviarQrCodeTask;
  private ReceiptImageUploadTask enviarFotoTask;
  private NotasPromoRequest buscarNotasTask;
  /**
   * Filled from the reader's result and reused when a QR upload is retried after sign-in (request
   * 7).
   */
  @Nullable private BarcodeResult codigoBarra;
  /**
   * Sent as the seller with every upload and kept until one of the *ComObservacao methods replaces
   * it.
   */
  private String observacao = "";
  private GridLayoutManager gridLayoutManager;

  /**
   * The first time a promotion (keyed by its id) asks for a photo, the instructions open
   * instead. Their OK result (request 5) comes back here and opens the camera.
   */
  private void abrirCamera() {
    final SharedPreferences sharedPref =
      getSharedPreferences(getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
    // The key includes the promotion id, so each promotion shows its instructions once; an absent
    // key counts as true.
    final boolean verInstrucoes = sharedPref.getBoolean("exibirInstrucoes" + promocao.getId(), true);

    if (verInstrucoes) {
      // The flag is cleared before the instructions open, so when request 5 returns OK this same
      // method goes straight to the camera.
      SharedPreferences.Editor editor = sharedPref.edit();
      editor.putBoolean("exibirInstrucoes" + promocao.getId(), false);
      editor.apply();

      abrirInstrucoes();
    } else {
      // Evento do Analytics
      BundleBuilder evento = BundleBuilder.create(this);
      evento.putStringResource("categoria", R.string.ep_ga_categoria_promocao_ep);
      evento.putString("item_nome", promocao.getName());
      evento.putStringResource("meio", R.string.ep_ga_meio_foto);
      getFirebaseAnalytics().logEvent("enviar_item", evento.getBundle());

      // A fixed file name: each capture overwrites the last one, and enviarFoto reads the image
      // back from this same path.
      File imagePath = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image.jpg");
      // The camera app gets a content URI from the FileProvider, and the flags let it write the
      // image there.
      Uri imageUri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), imagePath);
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
      intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
      try {
        startActivityForResult(intent, 1);
        // Cleared only once the camera has actually started; if it fails to launch, the mode stays
        // as it was.
        modoEnvio = 0;
      } catch (ActivityNotFoundException e) {
        Toast.makeText(this, R.string.ep_voce_nao_possui_camera, Toast.LENGTH_SHORT).show();
      } catch (SecurityException exception) {
        Log.w("NotasActivity", "abrirCamera: ", exception);
      }
    }
  }

  private void carregarNotas() {
    mostrarProgresso();
    buscarNotasTask = new NotasPromoRequest(this, this, promocao);
    buscarNotasTask.start();
  }

  private void enviarFoto() {
    // Evento do Analytics
    BundleBuilder evento = BundleBuilder.create(this);
    evento.putStringResource("categoria", R.string.ep_ga_categoria_promocao_ep);
    evento.putString("item_nome", promocao.getName());
    evento.putStringResource("meio", R.string.ep_ga_meio_foto);
    getFirebaseAnalytics().logEvent("enviar_item_iniciado", evento.getBundle());

    mostrarProgresso();

    File imagePath = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image.jpg");
    // Scaled down by sampling to roughly 1280 px per side and turned upright from the EXIF
    // orientation before upload.
    Bitmap photo = decodificarBitmap(imagePath.getAbsolutePath(), 1280, 1280);

    enviarFotoTask = new ReceiptImageUploadTask(this, this, promocao, photo);
    enviarFotoTask.setSeller(observacao);
    enviarFotoTask.start();
  }

  private void enviarQrCode() {
    // Any exception while building or starting the upload, including a null codigoBarra, ends in
    // the catch, which closes the dialog and shows the send error.
    try {
      // Evento do Analytics
      BundleBuilder evento = BundleBuilder.create(this);
      evento.putStringResource("categoria", R.string.ep_ga_categoria_promocao_ep);
      evento.putString("item_nome", promocao.getName());
      evento.putStringResource("meio", R.string.ep_ga_meio_qr_code);
      getFirebaseAnalytics().logEvent("enviar_item_iniciado", evento.getBundle());

      mostrarProgresso();

      enviarQrCodeTask = new ReceiptUrlUploadTask(this, this, promocao, codigoBarra.code);
      enviarQrCodeTask.setSeller(observacao);
      enviarQrCodeTask.start();
    } catch (Exception exception) {
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      Toast.makeText(this, R.string.ep_erro_conexao_envio_nota, Toast.LENGTH_LONG).show();
    }
  }

  private void abrirLeitorCodigoBarras() {
    // Evento do Analytics
    BundleBuilder evento = BundleBuilder.create(this);
    evento.putStringResource("categoria", R.string.ep_ga_categoria_promocao_ep);
    evento.putString("item_nome", promocao.getName());
    evento.putStringResource("meio", R.string.ep_ga_meio_qr_code);
    getFirebaseAnalytics().logEvent("enviar_item", evento.getBundle());

    Intent intent = new Intent(this, BarcodeActivity.class);
    intent.putExtra("AutoFocus", true);
    intent.putExtra("UseFlash", false);
    intent.putExtra("BarcodeFormat", 256);

    // Reset after the launch, so a recreated activity saves 0 and does not open the reader a
    // second time.
    startActivityForResult(intent, 2);
    modoEnvio = 0;
  }

  private void mostrarProgresso() {
    // Skipped when a dialog is already showing or the activity is finishing; it cannot be
    // cancelled, so only onSuccess, onFailure or onDestroy close it.
    if ((progressDialog == null || !progressDialog.isShowing()) && !isFinishing()) {
      progressDialog = ProgressDialog.show(this, null, getString(R.string.ep_aguarde), true);
      progressDialog.setCancelable(false);
    }
  }

  private void abrirInstrucoes() {
    ArrayList<PromoInfo> instrucoes = new ArrayList<>();
    TypedArray imgs;
    String[] desc;

    // The promotion's payment-proof setting picks which pair of image and description arrays is
    // used.
    if (promocao.requiresPaymentProof()) {
      imgs = getResources().obtainTypedArray(R.array.instrucoes_imagens_com_comprovante);
      desc = getResources().getStringArray(R.array.instrucoes_descricoes_com_comprovante);
    } else {
      imgs = getResources().obtainTypedArray(R.array.instrucoes_imagens_sem_comprovante);
      desc = getResources().getStringArray(R.array.instrucoes_descricoes_sem_comprovante);
    }


    // Exactly three steps are read, so each array must hold at least three entries; a missing
    // image id falls back to 0.
    for (int i = 0; i < 3; i++) {
      PromoInfo instrucao = new PromoInfo();
      instrucao.setImageRes(imgs.getResourceId(i, 0));
      instrucao.setDescription(desc[i]);
      instrucao.setActive(false);
      instrucoes.add(instrucao);
    }

    // The TypedArray is recycled once the ids are copied, because the loop above is its only use.
    imgs.recycle();

    Intent instrucoesIntent = new Intent(this, InstrucoesActivity.class);
    instrucoesIntent.putExtra(InstrucoesActivity.instructionsExtra, instrucoes);
    instrucoesIntent.putExtra("promocao", promocao);
    // Request 5: an OK result calls abrirCamera again, which now finds the flag off and opens the
    // camera.
    startActivityForResult(instrucoesIntent, 5);
  }

  private void adicionarNota() {
    Participation.ParticipationType tipo = promocao.getType();

    // A promotion that takes every kind of receipt first asks which one; the chooser returns a
    // novaNota extra that restaurarEstado turns into the camera or the reader.
    if (tipo == Participation.ParticipationType.TODOS) {
      Intent intent = new Intent(this, TipoEnvioNotasActivity.class);
      intent.putExtra("promocao", promocao);
      intent.putExtra("finalizar", true);
      startActivityForResult(intent, 6);
    } else {
      // Both the photo and the QR path need the camera. Without the permission, request 100 is
      // made, and a grant calls this method again.
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
        if (tipo == Participation.ParticipationType.FOTO) {
          // The mode is set only when none is pending; abrirCamera clears it again once the camera
          // has started.
          if (modoEnvio == 0) {
            modoEnvio = 2;
          }

          abrirCamera();
        } else if (tipo == Participation.ParticipationType.QRCODE) {
          if (modoEnvio == 0) {
            modoEnvio = 1;
          }

          abrirLeitorCodigoBarras();
        }
      } else {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
      }
    }
  }

  private void salvarTokenUsuario(Intent intent) {
    if (intent.hasExtra("tokenUsuario")) {
      String token = intent.getStringExtra("tokenUsuario");
      UserData.getInstance(this).setToken(token);
      UserData.getInstance(this).save();
    }
  }

  /**
   * Callers pass 1 for a QR code and 2 for a photo, the same values modoEnvio uses.
   */
  private void mostrarPerguntaVendedor(int tipoEnvioNota) {
    Bundle arguments = new Bundle();
    PerguntaVendedorDialog dialog = PerguntaVendedorDialog.newInstance();
    arguments.putParcelable("promocao_pergunta_vendedor", promocao);
    arguments.putInt("tipo_envio_nota", tipoEnvioNota);
    dialog.setArguments(arguments);
    dialog.show(getSupportFragmentManager(), "PerguntaVendedorDialogFragment");
  }

  @Override
  public void onSuccess(ApiTask task) {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }

    if (task instanceof NotasPromoRequest) {
      // For the list request the result is taken to be an ArrayList of PromoDetail; the cast is
      // unchecked.
      ArrayList<PromoDetail> promocoes = (ArrayList<PromoDetail>) task.getResult();
      if (!promocoes.isEmpty()) {
        // The first non-empty load creates the adapter; later loads reuse it and only refresh its
        // data.
        if (adapter == null) {
          notas = promocoes;
          adapter = new NotaAdapter(this, notas);
          recyclerView.setAdapter(adapter);
        } else {
          notas.clear();
          notas.addAll(promocoes);
          adapter.notifyDataSetChanged();
        }

        findViewById(R.id.avisoLayout).setVisibility(View.GONE);
      } else {
        findViewById(R.id.avisoLayout).setVisibility(View.VISIBLE);
      }

    } else {
      // This branch handles either upload task: it logs completion by the medium used, then
      // reloads the list so the new receipt appears.
      finalizarAoCancelar = false;
      if (task instanceof ReceiptImageUploadTask) {
        // Evento do Analytics
        BundleBuilder evento = BundleBuilder.create(this);
        evento.putStringResource("categoria", R.string.ep_ga_categoria_promocao_ep);
        evento.putString("item_nome", promocao.getName());
        evento.putStringResource("meio", R.string.ep_ga_meio_foto);
        getFirebaseAnalytics().logEvent("enviar_item_concluido", evento.getBundle());
      } else if (task instanceof ReceiptUrlUploadTask) {
        // Evento do Analytics
        BundleBuilder evento = BundleBuilder.create(this);
        evento.putStringResource("categoria", R.string.ep_ga_categoria_promocao_ep);
        evento.putString("item_nome", promocao.getName());
        evento.putStringResource("meio", R.string.ep_ga_meio_qr_code);
        getFirebaseAnalytics().logEvent("enviar_item_concluido", evento.getBundle());
      }

      carregarNotas();
    }
  }

  public void enviarFotoComObservacao(String observacao) {
    this.observacao = observacao;
    enviarFoto();
  }

  public void enviarQrCodeComObservacao(String observacao) {
    this.observacao = observacao;
    enviarQrCode();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      // Request 4 returns from sign-in after a photo upload got -401. The new token is saved, then the
      // photo at the fixed path is sent again, as after a capture.
      if (requestCode == 1 || requestCode == 4) {
        if (requestCode == 4 && data != null) {
          salvarTokenUsuario(data);
        }

        // When the seller question is active it is asked first; otherwise the photo is sent
        // with the current observacao.
        if (promocao.isSellerQuestionActive()) {
          mostrarPerguntaVendedor(2);
        } else {
          enviarFoto();
        }

        // Cleared so that a state saved after this point does not reopen the camera.
        modoEnvio = 0;
      } else if (requestCode == 5) {
        abrirCamera();
      } else if (requestCode == 3) {
        if (data != null) {
          salvarTokenUsuario(data);
        }

        carregarNotas();
      } else if (requestCode == 6) {
        // restaurarEstado is called with no saved state, so the chooser's novaNota extra decides
        // what opens next.
        restaurarEstado(data, null);
      } else if (requestCode == 7) {
        if (data != null) {
          salvarTokenUsuario(data);
        }

        // Retries the QR upload with the codigoBarra kept from the first scan.
        if (promocao.isSellerQuestionActive()) {
          mostrarPerguntaVendedor(1);
        } else {
          enviarQrCode();
        }
      }
    } else if (requestCode == 1) {
      if (finalizarAoCancelar) {
        setResult(Activity.RESULT_CANCELED);
        finish();
      }
    } else if (requestCode == 2) {
      // The reader returns its barcode with result code 0, the value of RESULT_CANCELED, which is
      // why this case is handled outside the OK branch.
      if (resultCode == 0 && data != null) {
        codigoBarra = data.getParcelableExtra("Barcode");

        if (codigoBarra != null) {
          if (promocao.isSellerQuestionActive()) {
            mostrarPerguntaVendedor(1);
          } else {
            enviarQrCode();
          }
        } else {
          Toast.makeText(this, R.string.ep_erro_conexao_inesperado, Toast.LENGTH_SHORT).show();
        }

        modoEnvio = 0;
      } else if (finalizarAoCancelar) {
        setResult(Activity.RESULT_CANCELED);
        finish();
      }
    } else if (requestCode == 5 && finalizarAoCancelar) {
      setResult(Activity.RESULT_CANCELED);
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.notas);

    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.ep_notas);
    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    if (getIntent() != null) {
      // A positive novaNota means the caller wants a receipt added right away, so cancelling that
      // first capture should close this screen.
      if (getIntent().getIntExtra("novaNota", 0) > 0) {
        finalizarAoCancelar = true;
      }

      promocao = getIntent().getParcelableExtra("promocao");

      // Rebuilds the menu so onCreateOptionsMenu can hide the add action while participation is
      // closed.
      if (promocao.isParticipationClosed()) {
        invalidateOptionsMenu();
      }

      recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
      recyclerView.setHasFixedSize(true);

      gridLayoutManager = new GridLayoutManager(this, 2);
      gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          // View type 0 (a receipt) takes one of the two columns and type 1 takes the full row;
          // any other type gets -1.
          final int viewType = adapter.getItemViewType(position);
          switch (viewType) {
            case 0: {
              return 1;
            }
            case 1: {
              return 2;
            }
            default: {
              return -1;
            }
          }
        }
      });
      recyclerView.setLayoutManager(gridLayoutManager);
      recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) -> {
        int viewType = adapter.getItemViewType(position);
        if (viewType == 0) {
          // The adapter position is used directly as the index into notas, and only receipt cells
          // open a detail screen.
          abrirDetalheNota(notas.get(position));
        }
      }));

      RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
      itemAnimator.setAddDuration(1000L);
      itemAnimator.setRemoveDuration(1000L);
      recyclerView.setItemAnimator(itemAnimator);

      // May open the camera or reader before the list has loaded; saved state, when present, wins
      // over the intent extra.
      restaurarEstado(getIntent(), savedInstanceState);

      carregarNotas();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_notas, menu);

    if (promocao.isParticipationClosed()) {
      menu.findItem(R.id.action_adicionar).setVisible(false);
    }

    return true;
  }

  @Override
  protected void onDestroy() {
    // Each pending request is cancelled and dropped, and the dialog is closed, before the activity
    // is destroyed.
    if (buscarNotasTask != null) {
      buscarNotasTask.cancelRequest();
      buscarNotasTask = null;
    }

    if (enviarFotoTask != null) {
      enviarFotoTask.cancelRequest();
      enviarFotoTask = null;
    }

    if (enviarQrCodeTask != null) {
      enviarQrCodeTask.cancelRequest();
      enviarQrCodeTask = null;
    }

    if (progressDialog != null) {
      progressDialog.dismiss();
    }

    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == android.R.id.home) {
      finish();
      return true;
    } else if (id == R.id.action_adicionar) {
      adicionarNota();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 100: {
        // If request is allowed
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          adicionarNota();
        } else {
          Snackbar
            .make(findViewById(android.R.id.content), R.string.ep_sem_permissao_envio_nota, Snackbar.LENGTH_LONG)
            .show();
        }
        break;
      }
      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    ScreenTracker.trackScreen(this, getString(R.string.ep_ga_tela_notas));
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved under the same key as the intent extra, so restaurarEstado reads it the same way from
    // either source.
    outState.putInt("novaNota", modoEnvio);
  }

  private void abrirCadastro(int requestCode) {
    // A standalone build opens its own login screen; otherwise the host app's account screen is
    // loaded by class name. If that class is missing, only the stack trace is printed and no
    // sign-in opens.
    if (getResources().getBoolean(R.bool.standalone)) {
      startActivityForResult(new Intent(this, LoginActivity.class), requestCode);
    } else {
      try {
        Class<?> classeCadastro = Class.forName("br.com.ralratro.mobitsplaza.CadastrarContaActivity");
        startActivityForResult(new Intent(this, classeCadastro), requestCode);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onFailure(ApiTask task) {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }

    if (task instanceof NotasPromoRequest) {

      if (task.getException() instanceof ErroConexaoException) {
        ErroConexaoException exception = (ErroConexaoException) task.getException();
        // -401 means the session expired: sign-in opens with request 3 and the method returns
        // early, so the empty-list notice is not shown.
        if (exception.getCode() == -401) {
          Toast.makeText(this, R.string.ep_erro_conexao_sessao_expirada, Toast.LENGTH_SHORT).show();
          abrirCadastro(3);
          return;
        } else {
          Toast.makeText(this, ErroConexaoException.messageResId(exception.getCode()), Toast.LENGTH_SHORT).show();
        }
      }

      // Other list failures, including exceptions that are not ErroConexaoException, show the
      // empty-list notice.
      findViewById(R.id.avisoLayout).setVisibility(View.VISIBLE);
    } else if (task instanceof ReceiptImageUploadTask || task instanceof ReceiptUrlUploadTask) {
      finalizarAoCancelar = false;
      if (task.getException() instanceof ErroConexaoException) {
        ErroConexaoException exception = (ErroConexaoException) task.getException();
        // -400 shows the server's detail text; every other failure gets a generic send error.
        if (exception.getCode() == -400) {
          Toast.makeText(this, exception.getDetail(), Toast.LENGTH_SHORT).show();
        } else if (exception.getCode() == -401) {
          Toast.makeText(this, R.string.ep_erro_conexao_sessao_expirada, Toast.LENGTH_SHORT).show();
          // The request code records which upload failed, 7 for QR and 4 for photo, so
          // onActivityResult resends the right kind after sign-in.
          abrirCadastro(task instanceof ReceiptUrlUploadTask ? 7 : 4);
        } else {
          Toast.makeText(this, R.string.ep_erro_conexao_envio_nota, Toast.LENGTH_SHORT).show();
        }
      } else {
        Toast.makeText(this, R.string.ep_erro_conexao_envio_nota, Toast.LENGTH_SHORT).show();
      }
    }
  }

  private void restaurarEstado(Intent intent, Bundle savedInstanceState) {
    // Example: opened with novaNota 2, the camera starts and modoEnvio drops to 0. If the activity
    // is then recreated, the saved 0 opens nothing.
    if (savedInstanceState != null) {
      modoEnvio = savedInstanceState.getInt("novaNota");
    } else {
      modoEnvio = intent.getIntExtra("novaNota", 0);
    }

    if (modoEnvio == 1) {
      abrirLeitorCodigoBarras();
    } else if (modoEnvio == 2) {
      abrirCamera();
    }
  }

  private void abrirDetalheNota(PromoDetail nota) {
    // Evento do Analytics
    if (nota.isApproved()) {
      BundleBuilder evento = BundleBuilder.create(this);
      evento.putStringResource("categoria", R.string.ep_ga_categoria_nota_aprovada_ep);
      evento.putString("item_nome", promocao.getName());
      getFirebaseAnalytics().logEvent("ver_item", evento.getBundle());
    } else if (nota.getEvaluatedAt() != null) {
      BundleBuilder evento = BundleBuilder.create(this);
      evento.putStringResource("categoria", R.string.ep_ga_categoria_nota_reprovada_ep);
      evento.putString("item_nome", promocao.getName());
      getFirebaseAnalytics().logEvent("ver_item", evento.getBundle());
    } else {
      BundleBuilder evento = BundleBuilder.create(this);
      evento.putStringResource("categoria", R.string.ep_ga_categoria_nota_pendente_ep);
      evento.putString("item_nome", promocao.getName());
      getFirebaseAnalytics().logEvent("ver_item", evento.getBundle());
    }

    Intent intent;

    // Type 0 opens NotaActivity; any other type opens the electronic receipt screen.
    if (nota.getType() == 0) {
      intent = new Intent(this, NotaActivity.class);
    } else {
      intent = new Intent(this, NotaEletronicaActivity.class);
    }

    intent.putExtra("nota", nota);
    startActivity(intent);
  }

  private Bitmap decodificarBitmap(String imagePath, int reqWidth, int reqHeight) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // This first pass reads only the image size, without loading pixels.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(imagePath, options);

    // Raw height and width of image
    final int height = options.outHeight;
    final int width = options.outWidth;
    // RGB_565 uses two bytes per pixel instead of four.
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    int inSampleSize = 1;

    // Example: 4000 wide by 3000 high gives round(3000/1280) = 2, but 4000/2 = 2000 is still over
    // 1280, so the width-based round(4000/1280) = 3 replaces it.
    if (height > reqHeight) {
      inSampleSize = Math.round((float) height / (float) reqHeight);
    }

    int expectedWidth = width / inSampleSize;

    if (expectedWidth > reqWidth) {
      inSampleSize = Math.round((float) width / (float) reqWidth);
    }

    options.inSampleSize = inSampleSize;

    // Decode bitmap with inSampleSize set
    options.inJustDecodeBounds = false;
    Bitmap response = BitmapFactory.decodeFile(imagePath, options);

    try {
      // Any failure reading EXIF or rotating is logged, and the bitmap is returned unrotated.
      ExifInterface ei = new ExifInterface(imagePath);
      int orientation = ei.getAttributeInt(
        ExifInterface.TAG_ORIENTATION,
        ExifInterface.ORIENTATION_NORMAL);

      Matrix matrix = new Matrix();

      // Orientations other than these three leave the matrix as identity, so the image is not
      // rotated.
      switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          matrix.postRotate(90);
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          matrix.postRotate(180);
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          matrix.postRotate(270);
          break;
      }

      response = Bitmap.createBitmap(response, 0, 0, response.getWidth(), response.getHeight(), matrix, true);
    } catch (Exception e) {
      Log.e("NotasActivity", "obterBitmapDoArquivo: ", e);
    }

    return response;
  }
}
