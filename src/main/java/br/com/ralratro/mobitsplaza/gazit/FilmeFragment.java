/*
 * Extends the base movie screen. After the superclass fills the view, one row per screening room
 * is added from the movie's schedule JSON, and the ticket button appears only when the ticket URL
 * string resource isn't empty. Each row shows the room, its times, optional comments and one badge
 * per session type, cut to three upper-case letters.
 */
package br.com.ralratro.mobitsplaza.gazit;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.gazit.model.SessaoInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FilmeFragment extends br.com.ralratro.mobitsplaza.FilmeFragment {
    @Override
    protected View preencherTelaComFilme(View filmeView) {
        // super fills the common parts first; the rows below are appended to horariosPorSala
        // without removing its existing children.
        super.preencherTelaComFilme(filmeView);
        LinearLayout horariosPorSalaView;
        List<SessaoInfo> sessoes;
        horariosPorSalaView = (LinearLayout) filmeView.findViewById(R.id.horariosPorSala);
        // A null result, from a null schedule or bad JSON, skips the rows entirely.
        sessoes = parseSessions(filme.getSchedule());

        if (sessoes != null) {
            for (SessaoInfo sessao: sessoes) {
                horariosPorSalaView.addView(createSessionView(sessao));
            }
        }

        Button bt = (Button) filmeView.findViewById(R.id.filme_bt_ingresso);
        // An empty url_ingresso_ponto_com hides the button; otherwise a click calls the listener's
        // openIngresso.
        if (!TextUtils.isEmpty(getString(R.string.url_ingresso_ponto_com))) {
            bt.setVisibility(View.VISIBLE);
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.openIngresso();
                }
            });
        } else {
            bt.setVisibility(View.GONE);
        }

        return filmeView;
    }

    private View createSessionView(SessaoInfo sessao) {
        LayoutInflater factory = LayoutInflater.from(getActivity());
        // Inflated with no parent, so the layout_ attributes on the root of filme_horario aren't
        // applied and addView gives the row the container's default parameters.
        View itemView = factory.inflate(R.layout.filme_horario, null);
        TextView salaView, horariosView, comentariosView;
        LinearLayout tiposView;
        salaView = itemView.findViewById(R.id.sala);
        horariosView = itemView.findViewById(R.id.horarios);
        comentariosView = itemView.findViewById(R.id.comentarios);
        tiposView = itemView.findViewById(R.id.tipos);
        salaView.setText(sessao.getSala());
        horariosView.setText(sessao.getHorarios());
        // Null or empty comments hide the line with GONE, so it takes no space.
        if (TextUtils.isEmpty(sessao.getComentarios())) {
            comentariosView.setVisibility(View.GONE);
        } else {
            comentariosView.setVisibility(View.VISIBLE);
            comentariosView.setText(sessao.getComentarios());
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Each type gets its own tipo_filme badge; a null list adds none.
        if (sessao.getTipos() != null) {
            for (String tipo: sessao.getTipos()) {
                View v = inflater.inflate(R.layout.tipo_filme, null);
                TextView tv = (TextView) v.findViewById(R.id.tipo);
                tv.setText(abbreviateSessionType(tipo));
                tiposView.addView(v);
            }
        }

        return itemView;
    }

    private List<SessaoInfo> parseSessions(String scheduleJSON) {
        JSONArray sessions;

        if (scheduleJSON != null) {
            try {
                // The schedule must be a JSON array of objects, each handed to SessaoInfo; one bad
                // element throws JSONException, which drops the whole list and returns null.
                sessions = new JSONArray(scheduleJSON);

                List<SessaoInfo> result = new ArrayList<>();

                for (int i = 0; i < sessions.length(); i++) {
                    SessaoInfo s = new SessaoInfo(sessions.getJSONObject(i));
                    result.add(s);
                }

                return result;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private String abbreviateSessionType(String sessionType) {
        // Keeps at most three characters, upper-cased: "legendado" gives "LEG" and "3d" gives
        // "3D".
        if (sessionType.length() > 3) {
            return sessionType.substring(0, 3).toUpperCase();
        }
        return sessionType.toUpperCase();
    }
}
