/*
 * Opens the farm list (table 1, titled with the farm string) for a result. When that screen
 * answers with result code 1, opens Opcoes with the chosen farm's code and name. It then finishes
 * on any result, so it never stays on the back stack.
 */
package br.com.ralveria.acrmc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import br.com.ralveria.acrmc.cadastroauxiliar.CadastroAuxiliarResultado;

// activity Principal - escolhe a fazenda (tabela 1) e abre o menu Opcoes
public class Principal extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent(this, CadastroAuxiliarResultado.class);
		intent.putExtra("ptabela", 1);
		intent.putExtra("ptitulo", getResources().getString(R.string.strFazendas));
		intent.putExtra("com_result", true);
		// The request code is never checked on return; only the result code decides.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CadastroAuxiliarResultado devolve o código 1 com retorno (código) e retorno2 (descrição)
		if (resultCode == 1) {
			Intent intent = new Intent(this, Opcoes.class);
			intent.putExtra("pfaz_cod", data.getStringExtra("retorno"));
			intent.putExtra("pfaz_nome", data.getStringExtra("retorno2"));
			startActivity(intent);
		}
		// Runs on every result, so cancelling the farm list ends this activity as well.
		finish();
	}
}
