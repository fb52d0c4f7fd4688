/*
 * Presents a promotion's question as a radio group and lets the user move on only with a correct
 * answer. onCreate reads the Participation from the "promocao" extra and builds one radio button
 * per answer, whose view id is the answer's position in getAnswers(). enviar logs an analytics
 * event on every press, then validarResposta maps the checked id back to that list to decide
 * whether to finish with RESULT_OK or reset the choice and shake the group.
 */
package br.com.ralratro.easypromo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralratro.easypromo.componente.ToolbarCustomFont;
import br.com.ralratro.easypromo.model.Participation;
import br.com.ralratro.easypromo.model.PromoOption;
import br.com.ralratro.easypromo.util.BundleBuilder;
import br.com.ralratro.easypromo.util.ScreenTracker;

/**
 * Shows the question from promocao.getQuestion() with one radio button per entry of getAnswers().
 * It finishes with RESULT_OK only when the chosen answer's isCorrect() is true.
 */
public class PerguntaActivity extends BaseActivity {

    private Participation promocao;
    private RadioGroup respostasGroup;

    /**
     * Logs "respondeu_pergunta" before validating, so wrong or empty answers are counted too. Only
     * a correct answer finishes the screen; otherwise the user stays to try again.
     */
    public void enviar(View v) {

        BundleBuilder builder = BundleBuilder.create(this);
        builder.putStringResource("categoria", R.string.ep_ga_categoria_promocao_ep);
        builder.putString("item_nome", promocao.getName());
        getFirebaseAnalytics().logEvent("respondeu_pergunta", builder.getBundle());

        if (validarResposta()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pergunta);

        ToolbarCustomFont toolbar = (ToolbarCustomFont) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ep_pergunta);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Without a Participation extra there is nothing to show, so the screen reports an
        // unexpected error and closes at once.
        if (this.getIntent() != null && this.getIntent().getParcelableExtra("promocao") != null) {

            promocao = this.getIntent().getParcelableExtra("promocao");

            TextView perguntaTextView = (TextView) findViewById(R.id.perguntaTextView);
            perguntaTextView.setText(promocao.getQuestion());

            respostasGroup = (RadioGroup) findViewById(R.id.respostasRadioGroup);
            // The position from indexOf becomes the button id that validarResposta uses to index
            // back into getAnswers().
            for (PromoOption resposta : promocao.getAnswers()) {
                int index = promocao.getAnswers().indexOf(resposta);
                adicionarResposta(index, resposta);
            }
        } else {
            Toast.makeText(this, R.string.ep_erro_inesperado, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    // The radio button id is the answer's index in the list, used later to look it up.
    private void adicionarResposta(int id, PromoOption resposta) {
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View respostaLayout = layoutInflater.inflate(R.layout.resposta_item, null);
        respostaLayout.setVisibility(View.VISIBLE);

        RadioButton respostaRadioButton = (RadioButton) respostaLayout.findViewById(R.id.respostaRadioButton);
        respostaRadioButton.setText(resposta.getLabel());
        respostaRadioButton.setId(id);

        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so each answer sits 16 px below the previous one whatever the
        // screen density.
        layoutParams.setMargins(0, 16, 0, 0);
        respostaRadioButton.setLayoutParams(layoutParams);

        respostasGroup.addView(respostaLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen is tracked again.
        ScreenTracker.trackScreen(this, getString(R.string.ep_ga_tela_pergunta));
    }

    private boolean validarResposta() {

        int respostaSelecionadaId = respostasGroup.getCheckedRadioButtonId();
        // getCheckedRadioButtonId returns -1 when nothing is checked, so a non-negative id means a
        // button built by adicionarResposta was chosen.
        if (respostaSelecionadaId >= 0) {

            // isCorrect() on the option is what marks it as the accepted answer.
            boolean respostaCorreta = promocao.getAnswers().get(respostaSelecionadaId).isCorrect();
            if (respostaCorreta)
                return true;
        }

        // Reached both with no selection and with a wrong answer: the choice is cleared and the
        // group shakes.
        respostasGroup.clearCheck();
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        respostasGroup.startAnimation(shake);

        return false;
    }
}
