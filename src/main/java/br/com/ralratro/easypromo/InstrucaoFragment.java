/*
 * Shows one instruction page built from a PromoInfo received as a parcelable argument under
 * ARG_INSTRUCAO. onCreate reads that argument, and onCreateView inflates the item layout, looks up
 * its image, title and description views and fills them through preencherTela. When the title or
 * description has no content, its view is hidden rather than left blank.
 */
package br.com.ralratro.easypromo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.ralratro.easypromo.model.PromoInfo;

public class InstrucaoFragment extends Fragment {
  public static String ARG_INSTRUCAO = "instrucao";
  
  private PromoInfo promoInfo;
  private ImageView imagemView;
  private TextView tituloView;
  private TextView descricaoView;
  
  /**
   * Every field is read from promoInfo, so ARG_INSTRUCAO must be set before the view is created.
   */
  private void preencherTela() {
    // getImageRes is used as a drawable resource ID.
    imagemView.setImageResource(promoInfo.getImageRes());
    
    // The ID is checked against 0 first, so getString is only called with a real resource; the
    // title is also hidden when that resource resolves to an empty string.
    if(promoInfo.getTitleRes() != 0 && !getString(promoInfo.getTitleRes()).isEmpty()) {
      tituloView.setText(promoInfo.getTitleRes());
    } else {
      tituloView.setVisibility(View.GONE);
    }
    
    // An empty description hides the description view.
    if(promoInfo.getDescription().isEmpty()) {
      descricaoView.setVisibility(View.GONE);
    } else {
      descricaoView.setText(promoInfo.getDescription());
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    if (getArguments() != null) {
      promoInfo = getArguments().getParcelable(ARG_INSTRUCAO);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.instrucoes_item, container, false);
    
    imagemView = (ImageView) view.findViewById(R.id.instrucao_imagem);
    tituloView = (TextView) view.findViewById(R.id.instrucao_titulo);
    descricaoView = (TextView) view.findViewById(R.id.instrucao_descricao);
    
    preencherTela();
    
    return view;
  }

}
